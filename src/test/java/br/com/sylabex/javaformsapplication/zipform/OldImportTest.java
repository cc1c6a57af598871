/*
 * Drives the program's two routes for bringing in files of the previous desktop version, against
 * one running program shared by both tests. The first test builds an old desktop tree, a templates
 * folder and an install folder under a temporary directory. It then points user.dir at the install
 * folder and runs the import dialog twice: once cancelled, once confirmed with logos unchecked. It
 * checks what landed in the local, template, data and logo folders and on the server. The second
 * test opens a legacy .zfx through the file chooser and checks the converted form. After each test
 * any open transaction is marked unmodified and closed.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.LegacyZfxTest;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Running;
import standin.Ui;

// The old desktop version's files as a user brings them in: Tools > Import files of the previous version
// (the installer leaves pathToOldDesktop.txt and the .idx in the program's folder), and File > Open a file
// on a legacy .zfx.
class OldImportTest {

    static MainPanel main;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        main = Running.program();
        // Waits for the program's save thread to end before any test acts on it.
        main._threadSave.join();
    }

    @AfterEach
    void closeWithoutSaving() throws Exception {
        // Does nothing when no transaction is open. Otherwise the modified flag is cleared first,
        // so closeTransaction sees an unchanged document, and the test thread waits for the close
        // to finish on the event thread.
        if (main._Document != null) {
            main._Document.setModified(false);
            SwingUtilities.invokeAndWait(() -> main.closeTransaction());
        }
    }

    /**
     * Posts the menu command to the event queue and returns at once, which leaves the test thread
     * free to find and press the dialog the command brings up.
     */
    static void command(String name) {
        SwingUtilities.invokeLater(() -> main.actionPerformed(new ActionEvent(main, 0, name)));
    }

    /**
     * Imported files are saved under the name followed by two underscores; for example "Smith"
     * matches "Smith__…" but not "Smithson.zfx". Returns null when there are no matches or
     * several.
     */
    static File saved(String folder, String name) {
        File[] files = new File(folder).listFiles((d, n) -> n.startsWith(name + "__"));
        return files.length == 1 ? files[0] : null;
    }

    @Test
    void theChosenKindsOfOldFilesAreImportedAndTheTransactionsConverted() throws Exception {
        // Three roots: the old desktop tree, a forms folder whose Templates/SAMPLE holds a
        // template, and the folder that plays the program's own folder.
        Path desk = dir.resolve("desktop"), templates = dir.resolve("forms/Templates/SAMPLE"), inst = dir.resolve("inst");
        for (String d : new String[] {"Transactions", "Clauses", "Logos", "DAT"})
            Files.createDirectories(desk.resolve(d));
        Files.createDirectories(templates);
        Files.createDirectories(inst);
        Path tx = desk.resolve("Transactions");
        // Smith's transaction is unlocked with no password, while Baker's is locked with the
        // password oak77, which the loaded copy must keep.
        LegacyZfxTest.legacyZfx(tx.resolve("Smith.zfx").toFile(), "Smith purchase", "Smith", false, "");
        LegacyZfxTest.legacyZfx(tx.resolve("Baker.zfx").toFile(), "Baker listing", "Baker", true, "oak77");
        LegacyZfxTest.legacyZfx(templates.resolve("Counter.zfx").toFile(), "Counter", "", false, "");
        Files.write(desk.resolve("Clauses/deposit.cls"), "[clause]\ncategory=Escrow\ntitle=Old deposit\n[ml1]\nline1=Buyer deposits $2,000.\n".getBytes(UTF_8));
        Files.write(desk.resolve("Logos/OFFICE.cus"), new byte[] {1, 2, 3});
        Files.write(desk.resolve("DAT/city.dat"), "Springfield\n".getBytes(UTF_8));
        // The path file names the old desktop folder on its first line and the forms folder on its
        // second.
        Files.write(inst.resolve("pathToOldDesktop.txt"), (desk + "\n" + dir.resolve("forms") + "\n").getBytes(UTF_8));
        // Index rows are tab separated: file name, full path, then names, address and two numbers.
        // The Gone.zfx row has only a name and a path to a file that does not exist, so nothing
        // may be saved for it.
        Files.write(inst.resolve("old.idx"), ("Smith.zfx\t" + tx.resolve("Smith.zfx") + "\tSmith\tJones\t12 Elm Street\t2\t1\nBaker.zfx\t"
                + tx.resolve("Baker.zfx") + "\tBaker\tMiller\t7 Oak Avenue\t1\t2\nGone.zfx\t" + tx.resolve("Gone.zfx") + "\n").getBytes(UTF_8));

        String userDir = System.getProperty("user.dir");
        // Before user.dir moves, the program's folder has no .idx, so LoadOldFile reports false.
        assertFalse(MainPanel.LoadOldFile(), "no .idx in the program's folder, nothing to import");
        // user.dir is a JVM-wide property; the finally block puts it back so that later tests in
        // the same JVM see the real folder.
        System.setProperty("user.dir", inst.toString());
        try {
            assertTrue(MainPanel.LoadOldFile());
            command("oldDesktopFiles");
            // First pass: Cancel in the choice dialog must leave nothing saved.
            Ui.click(Ui.window(FormActionOldFiles.class), Resources.global.getString("IDCANCEL"));
            Ui.settle();
            assertEquals(null, saved(MainPanel._strLocalPath, "Smith"), "cancelled, nothing imported");

            command("oldDesktopFiles");
            FormActionOldFiles choose = Ui.window(FormActionOldFiles.class);
            Ui.edt(() -> {
                // Only the logos kind is unchecked; every other kind stays as the dialog shows it.
                Ui.find(choose, JCheckBox.class, b -> b.getText().equals(Resources.global.getString("OLD_FILES_LOGOS"))).setSelected(false);
                return null;
            });
            Ui.click(choose, Resources.global.getString("IDOK"));
            assertEquals(Resources.global.getString("IMPORT_OLD_SUCCESSFUL"), Ui.message());
        } finally {
            System.setProperty("user.dir", userDir);
        }
        // Reads the saved Baker file into its own ClsXmlDocument rather than opening it in the
        // main window. It checks that the lock, password and buyer survived conversion and that
        // the address and property type come from Baker's index row.
        ClsXmlDocument baker = new ClsXmlDocument(main);
        baker.loadXmlDocument(saved(MainPanel._strLocalPath, "Baker"));
        assertTrue(baker.oTransDetail._Locked);
        assertEquals("oak77", baker.oTransDetail._strPassword);
        assertEquals("Baker", baker.oHeader.Buyer1._strLastName);
        assertEquals("7 Oak Avenue", baker.oTransDetail._strAddress, "the index's address");
        assertEquals(1, baker.oHeader._intPropertType);
        // Field 1050 of the first form holds the price that LegacyZfxTest writes into every legacy
        // file.
        assertEquals("Price 450,000", baker.data_forms.get(0).getData(1050, 0).getValue());
        // Smith was imported; Gone, which is listed in the index but has no file, was not.
        assertTrue(saved(MainPanel._strLocalPath, "Smith") != null && saved(MainPanel._strLocalPath, "Gone") == null);
        assertTrue(saved(MainPanel._strTemplatePath, "Counter") != null);
        // Clauses go to the account's clauses.xml on the server rather than to a local folder.
        assertTrue(Running.server().read("accounts/pat.sample/clauses.xml").contains("Old deposit"));
        assertTrue(new File(MainPanel._strDatPath, "city.dat").exists());
        assertFalse(new File(MainPanel._strLogoPath, "OFFICE.cus").exists(), "logos were not chosen");
    }

    @Test
    void openAFileConvertsALegacyZfxAndOpensItWithTheLibrarysForm() throws Exception {
        File zfx = LegacyZfxTest.legacyZfx(dir.resolve("Old.zfx").toFile(), "Old purchase", "Smith", false, "");
        command("openFile");
        JFileChooser chooser = null;
        // Polls up to 150 times at 100 ms, about 15 seconds, for a showing window that holds a
        // JFileChooser. If none appears, chooser stays null and the following step fails.
        for (int i = 0; i < 150 && chooser == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && Ui.find(w, JFileChooser.class, c -> true) != null)
                    chooser = Ui.find(w, JFileChooser.class, c -> true);
        // Copied into an effectively final local so that the lambda can capture it.
        JFileChooser open = chooser;
        Ui.edt(() -> {
            open.setSelectedFile(zfx);
            open.approveSelection();
            return null;
        });
        // the server (SyncOps.check) gives the converted form the library's id and version
        Window upgraded = null;
        // Same polling, this time for the notice window, recognised by its IDUNDESTOOD button.
        for (int i = 0; i < 150 && upgraded == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && Ui.find(w, javax.swing.AbstractButton.class,
                        b -> Resources.global.getString("IDUNDESTOOD").equals(b.getText())) != null)
                    upgraded = w;
        Ui.shown();
        Ui.click(upgraded, Resources.global.getString("IDUNDESTOOD"));
        // Waits up to about 15 seconds until a document is open and its first form has loaded;
        // while _Document is still null the loop keeps waiting.
        for (int i = 0; i < 150 && !(main._Document != null && main._Document.data_forms.get(0).isLoadedForm()); i++)
            Thread.sleep(100);
        ClsFormDetail form = main._Document.data_forms.get(0);
        // The id and version are the library form's, not the legacy file's.
        assertEquals("{5A3C0001-0000-4000-8000-00000000F003}", form._strGuId);
        assertEquals("1.0", form._strVersion);
        assertEquals("Old purchase", main._Document.oTransDetail._strName);
        assertEquals("2", main._Document.oTransDetail._strPropertyType);
        assertEquals("Price 450,000", form.getData(1050, 0).getValue());
    }
}
