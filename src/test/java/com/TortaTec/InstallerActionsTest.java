/*
 * Runs two installer custom actions with InstallerProxy objects whose variables point into a JUnit
 * temporary directory. ExecuteCommandAsRoot is installed with and without an old forms path, then
 * uninstalled; the test checks the text file it writes and the .idx files it copies and then
 * removes. CopyLibraryForms is checked for how it renames an extracted library folder under the
 * user's home directory.
 */
package com.TortaTec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BriraLia.com.zerog.ia.customcode.unix.ExecuteCommandAsRoot;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallerActionsTest {

    @TempDir
    Path tmp;

    /**
     * Every proxy gets the same four variables and only the old files path varies; an empty path
     * stands for having no old files.
     */
    private InstallerProxy proxy(String oldFiles) {
        InstallerProxy ip = new InstallerProxy();
        ip.setVariable("$EXTRACTOR_DIR$", tmp.resolve("extract").toString());
        ip.setVariable("$USER_INSTALL_DIR$", tmp.resolve("install").toString());
        ip.setVariable("$PATHTOOLDFILES$", oldFiles);
        ip.setVariable("$PATH_TO_OLD_DESKTOP_FOLDER$", tmp.resolve("olddesk").toString());
        return ip;
    }

    @Test
    void executeCommandAsRootCopiesTheOldIndexesAndRemovesThem() throws Exception {
        // the action's path handling is Windows': the old forms folder's name holds a backslash
        Path old = tmp.resolve("Old\\Forms");
        Files.createDirectories(old.resolve("libA"));
        Files.createDirectories(tmp.resolve("install"));
        Files.writeString(old.resolve("libA/trans.idx"), "idx");
        Path install = tmp.resolve("install");

        ExecuteCommandAsRoot action = new ExecuteCommandAsRoot();
        action.install(proxy(""));
        assertFalse(Files.exists(install.resolve("pathToOldDesktop.txt")), "no old files, nothing written");

        InstallerProxy ip = proxy(old.toString());
        action.install(ip);
        // The file's two lines are the old desktop folder and the old forms path cut at its
        // backslash, so tmp/Old\Forms gives tmp/Old.
        assertEquals(List.of(tmp.resolve("olddesk").toString(), tmp.resolve("Old").toString()),
                Files.readAllLines(install.resolve("pathToOldDesktop.txt")));
        // The .idx file from the libA subfolder lands directly in the install directory.
        assertTrue(Files.exists(install.resolve("trans.idx")));

        // The UninstallerProxy is built from the same installer proxy, so it sees the same
        // variables, and uninstalling must leave the install directory empty.
        action.uninstall(new UninstallerProxy(ip));
        assertEquals(0, install.toFile().list().length);

        // an old forms folder of this system, whose path holds no backslash
        Path unix = tmp.resolve("OldForms");
        Files.createDirectories(unix.resolve("libB"));
        Files.writeString(unix.resolve("libB/other.idx"), "idx");
        // With no backslash in the path, the whole path is used, and other.idx is copied out of
        // libB.
        action.install(proxy(unix.toString()));
        assertTrue(Files.exists(install.resolve("other.idx")));
    }

    @Test
    void copyLibraryFormsRenamesTheLibraryFolders() throws Exception {
        Files.createDirectories(tmp.resolve("extract/LibForms/ABC_v_1_2"));
        Files.writeString(tmp.resolve("extract/LibForms/ABC_v_1_2/form.bin"), "form");
        // The action writes under the user.home system property, so that folder is created in case
        // it is missing.
        File home = new File(System.getProperty("user.home"));
        home.mkdirs();
        new CopyLibraryForms().install(proxy(""));
        File libs = new File(home, "ZipForm/FormLibraries");
        // ABC_v_1_2 becomes {ABC}1.2: the part before _v_ goes in braces, then the version follows
        // with its underscore turned into a dot. The file name is wrapped in braces as well.
        assertTrue(new File(libs, "{ABC}1.2/{form.bin}").isFile());
    }
}
