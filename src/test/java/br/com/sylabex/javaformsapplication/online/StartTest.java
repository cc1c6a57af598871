/*
 * Checks that the program started by Running comes up through FormsApplet with the sample account
 * and its library, that downloading a profile refuses a wrong password and then accepts the right
 * one, and that a failed sign-in in the user dialog leaves the stored user unchanged. Every test
 * shares the one program and web service that Running.program starts once per JVM. Each test that
 * changes the service's credentials or the current user therefore puts them back in a finally
 * block, through restoreCredentials, so the tests can run in any order.
 */
package br.com.sylabex.javaformsapplication.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.desktop.FormSelectUserLogin;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.Running;
import standin.Ui;

class StartTest {

    /** The service's credentials back to the started program's member. */
    static void restoreCredentials(ZipFormServices service) {
        // MEMBER_ID is the memberId parameter that Running.program hands the applet, so the user
        // id goes back to the one the program started with.
        service.getCredentials().userName = "";
        service.getCredentials().password = "";
        service.getCredentials().userId = Running.MEMBER_ID;
    }

    @Test
    void startsThroughFormsAppletWithTheSampleLibrary() throws Exception {
        // The first call also waits up to 60 seconds for the start's save thread, so the user and
        // libraries checked below are already loaded.
        MainPanel main = Running.program();
        assertTrue(FormsApplet.getInstance().isInitialized());
        LocalUser user = main.currentUser;
        assertEquals("Pat Sample", user.getDisplayName());
        assertEquals(1, user.userProfile._attrDemo, "the sample account is a trial account");
        ClsLibraryDetail lib = user.libraries.get(0);
        assertEquals("SAMPLE", lib._strName);
        // Name, library and form count come from the sample data that Running.server copies from
        // stubs/data before the program starts.
        assertEquals(4, lib._forms.size());
    }

    @Test
    void signInRefusesAWrongPassword() throws Exception {
        Running.program();
        // The service comes from a static accessor and is shared with the running program; its
        // credentials are changed here, hence the finally block.
        ZipFormServices service = MainPanel.get_webService();
        LocalUser user = new LocalUser();
        user._strActivationUser = "pat.sample";
        user._strActivationPassword = "wrong";
        service.ResetCredentials(user);
        try {
            // After the refused call, the same LocalUser must still sign in once its password is
            // corrected, so a failure does not spoil the object for a retry.
            assertThrows(RemoteCallFailure.class, () -> user.downloadProfile(service));
            user._strActivationPassword = "Sample#2026";
            service.ResetCredentials(user);
            user.downloadProfile(service);
            // The downloaded profile must belong to the member the program itself was started for.
            assertEquals(Running.MEMBER_ID, user.userProfile._strMemberId);
        } finally {
            restoreCredentials(service);
        }
    }

    @Test
    void aFailedSignInInTheDialogLeavesTheStoredUserAsItWas() throws Exception {
        MainPanel main = Running.program();
        LocalUser user = main.currentUser;
        // A known association id is set before the dialog opens, so the assertions can show that
        // the failed sign-in did not overwrite it.
        user.setAssociationID("{A55C0001-0000-4000-8000-000000000001}");
        try {
            // invokeLater returns at once, so the test thread stays free to drive the dialog while
            // it is open.
            SwingUtilities.invokeLater(() -> main.getUserManager().openUserManager(false));
            FormSelectUserLogin login = Ui.window(FormSelectUserLogin.class);
            Ui.edt(() -> {
                ((JTabbedPane) Ui.field(login, "jTabbedPane")).setSelectedIndex(1);
                ((JTextField) Ui.field(login, "jUsernameField")).setText("pat.sample");
                ((JTextField) Ui.field(login, "jPasswordField")).setText("wrong");
                return null;
            });
            Ui.click(login, Resources.global.getString("IDSIGNIN"));
            assertEquals(Resources.global.getString("INVALID_USERNAME_OR_PASSWORD"), Ui.message());
            Ui.click(login, Resources.global.getString("IDCANCEL"));
            assertEquals("{A55C0001-0000-4000-8000-000000000001}", user.getAssociationID());
            // The typed password must not have been kept on the stored user after the refusal.
            assertEquals("", user.getActivationPassword());
        } finally {
            user.setAssociationID("");
            restoreCredentials(MainPanel.get_webService());
        }
    }
}
