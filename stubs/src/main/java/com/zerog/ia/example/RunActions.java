// Example standing in for InstallAnywhere, the installer host, which can't be had: it does the
// installer's part for its two custom actions and no more. It sets the $...$
// variables that the actions read, then calls install, then uninstall, of each action.
//
//   java com.zerog.ia.example.RunActions EXTRACTOR_DIR USER_INSTALL_DIR [OLD_FILES [OLD_DESKTOP_DIR]]
//
// EXTRACTOR_DIR    where the installer unpacked; CopyLibraryForms copies its LibForms/ folder to
//                  ~/ZipForm/FormLibraries/.
// USER_INSTALL_DIR the install folder; ExecuteCommandAsRoot copies the old .idx files into it and
//                  both actions remove them on uninstall.
// OLD_FILES        the old desktop version's forms folder ($PATHTOOLDFILES$). The installer gives a
//                  Windows path: the action cuts it at its last backslash.
// OLD_DESKTOP_DIR  the old desktop version's folder, written to pathToOldDesktop.txt.
package com.zerog.ia.example;

import BriraLia.com.zerog.ia.customcode.unix.ExecuteCommandAsRoot;

import com.TortaTec.CopyLibraryForms;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class RunActions {

    public static void main(String[] args) throws InstallException, IOException {
        if (args.length < 2) {
            System.err.println("usage: RunActions EXTRACTOR_DIR USER_INSTALL_DIR [OLD_FILES [OLD_DESKTOP_DIR]]");
            System.exit(2);
        }
        String oldFiles = args.length > 2 ? args[2] : "";
        InstallerProxy ip = new InstallerProxy();
        ip.setVariable("$EXTRACTOR_DIR$", args[0]);
        ip.setVariable("$USER_INSTALL_DIR$", args[1]);
        ip.setVariable("$PATHTOOLDFILES$", oldFiles);
        ip.setVariable("$PATHTOOLDFILESEXISTS$", String.valueOf(oldFiles.length() > 0 && new File(oldFiles).exists()));
        ip.setVariable("$PATH_TO_OLD_DESKTOP_FOLDER$", args.length > 3 ? args[3] : "");

        CustomCodeAction[] actions = { new CopyLibraryForms(), new ExecuteCommandAsRoot() };
        for (CustomCodeAction action : actions) {
            System.out.println(action.getClass().getSimpleName() + ": " + action.getInstallStatusMessage());
            action.install(ip);
        }
        show(args[1]);
        UninstallerProxy up = new UninstallerProxy(ip);
        for (CustomCodeAction action : actions) {
            System.out.println(action.getClass().getSimpleName() + ": " + action.getUninstallStatusMessage());
            action.uninstall(up);
        }
        show(args[1]);
    }

    // what the install folder and the user's form libraries hold now
    private static void show(String installDir) throws IOException {
        for (String dir : new String[] { installDir, System.getProperty("user.home") + "/ZipForm/FormLibraries" }) {
            System.out.println("  " + dir + ":");
            Path root = Paths.get(dir);
            if (Files.isDirectory(root))
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(p -> !p.equals(root)).forEach(p -> System.out.println("    " + root.relativize(p)));
                }
        }
    }
}
