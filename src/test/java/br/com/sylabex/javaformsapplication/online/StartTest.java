/*
 * Starts the whole program through Running.program() and checks the signed-in sample account and
 * its first library. It then signs in again against the shared web service, first with a wrong
 * password and then with the right one.
 */
package br.com.sylabex.javaformsapplication.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import org.junit.jupiter.api.Test;

import standin.Running;

class StartTest {

    @Test
    void startsThroughFormsAppletWithTheSampleLibrary() throws Exception {
        MainPanel main = Running.program();
        assertTrue(FormsApplet.getInstance().isInitialized());
        LocalUser user = main.currentUser;
        assertEquals("Pat Sample", user.getDisplayName());
        // An _attrDemo of 1 marks the trial account, which other tests set to 0 and then back to
        // 1.
        assertEquals(1, user.userProfile._attrDemo, "the sample account is a trial account");
        ClsLibraryDetail lib = user.libraries.get(0);
        assertEquals("SAMPLE", lib._strName);
        assertEquals(4, lib._forms.size());
    }

    @Test
    void signInRefusesAWrongPassword() throws Exception {
        Running.program();
        ZipFormServices service = MainPanel.get_webService();
        LocalUser user = new LocalUser();
        user._strActivationUser = "pat.sample";
        user._strActivationPassword = "wrong";
        // ResetCredentials puts the user's activation name and password on the service before
        // downloadProfile uses them.
        service.ResetCredentials(user);
        try {
            assertThrows(RemoteCallFailure.class, () -> user.downloadProfile(service));
            user._strActivationPassword = "Sample#2026";
            service.ResetCredentials(user);
            user.downloadProfile(service);
            assertEquals(Running.MEMBER_ID, user.userProfile._strMemberId);
        } finally {
            // The service is shared by every test in the running program, so its credentials go
            // back to a blank name and password with the sample member id, even when an assertion
            // fails.
            service.getCredentials().userName = "";
            service.getCredentials().password = "";
            service.getCredentials().userId = Running.MEMBER_ID;
        }
    }
}
