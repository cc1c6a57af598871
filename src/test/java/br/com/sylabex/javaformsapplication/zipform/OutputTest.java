/*
 * Exercises the output paths of one transaction built once in savedTransaction: named "Output
 * test", buyer Alex, forms SLD-2 and SCA-3 added from the user's first library, then saved. Each
 * test posts a command with later, drives the window it opens through Ui, and checks the result
 * where it lands. Printed jobs are read back from the printer's folder as PostScript with their
 * hex strings decoded. PDFs are opened with PdfReader, and mail and fax messages are read from the
 * account's outbox on the server. All tests share the open document and its form order (index 0
 * SLD-2, index 1 SCA-3), which @AfterAll discards unsaved.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.FilePrinter;
import standin.Running;
import standin.Ui;

// Print, PDF, email and fax of a saved transaction with two forms (SLD-2, SCA-3), as the user runs them.
class OutputTest {

    static MainPanel main;

    @BeforeAll
    static void savedTransaction() throws Exception {
        main = Running.program();
        main._threadSave.join();
        later(main, "new32");
        Window header = Ui.window(FormTransactionHeader.class);
        Ui.edt(() -> {
            Ui.find(header, JTextField.class, f -> true).setText("Output test");
            // Must run after the name is typed: the first still-empty text field is then the
            // buyer's, not the name's.
            Ui.find(header, JTextField.class, f -> f.getText().isEmpty()).setText("Alex");   // the buyer
            return null;
        });
        Ui.click(header, Resources.global.getString("IDOK"));
        // Waits up to about 10 seconds for the transaction to open before adding forms to it.
        for (int i = 0; i < 100 && main._Document == null; i++)
            Thread.sleep(100);
        // Each number is searched in the first library only. A number not found is skipped without
        // error, and a number found twice is added twice.
        for (String number : new String[] { "SLD-2", "SCA-3" })
            for (ClsFormDetail f : main.currentUser.libraries.get(0)._forms)
                if (f._strNumber.equals(number))
                    Ui.edt(() -> { main.addTransactionForm(f, true); return null; });
        later(main, "save32");
        // Waits for the save to be confirmed, so every test starts from a saved transaction.
        assertEquals(Resources.global.getString("TXN_SAVED"), Ui.message());
    }

    @AfterAll
    static void close() throws Exception {
        main._Document.setModified(false);
        Ui.edt(() -> main.closeTransaction());
    }

    /**
     * Posts the command to the event queue, so the caller can go on to find and press the window
     * the command opens.
     */
    static void later(java.awt.event.ActionListener target, String command) {
        SwingUtilities.invokeLater(() -> target.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, command)));
    }

    /**
     * The form's toString text, which is also the label of its row in the dialogs' trees.
     */
    static String form(int i) {
        return main._Document.data_forms.get(i).toString();
    }

    // the value that the form's Buyer field shows ("Alex", from the header)
    static String buyer(int i) {
        // Only the first page's fields are searched, and the first field described as Buyer wins.
        for (FieldObject f : main._Document.data_forms.get(i).getLanForm().getPages().get(0).getFieldObjects())
            if (f.getDescription().equals("Buyer"))
                return f.getValue();
        throw new AssertionError("no Buyer field");
    }

    // unchecks a form (and its pages) in the dialog's tree, as a click on it does
    static void uncheck(Window w, String label) throws Exception {
        // The first JTree in the window is taken to be the forms tree.
        JTree tree = Ui.find(w, JTree.class, t -> true);
        Ui.edt(() -> {
            // Every row whose label matches gets one press 5 pixels inside its top-left corner. A
            // press with no release is enough here, and a label shown in several rows is pressed
            // in each.
            for (int row = 0; row < tree.getRowCount(); row++)
                if (tree.getPathForRow(row).getLastPathComponent().toString().equals(label)) {
                    Rectangle r = tree.getRowBounds(row);
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + 5, 1, false));
                }
            return null;
        });
    }

    // the file chooser that came up chooses the file
    static void choose(File file) throws Exception {
        // Polls about 15 seconds, every 100 ms, over all windows. The first showing window holding
        // a chooser gets the file and the approval on the event thread.
        for (int i = 0; i < 150; i++, Thread.sleep(100))
            for (Window w : Window.getWindows()) {
                JFileChooser chooser = w.isShowing() ? Ui.find(w, JFileChooser.class, c -> true) : null;
                if (chooser != null) {
                    Ui.edt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
                    return;
                }
            }
        throw new AssertionError("no file chooser");
    }

    // presses Print in the print dialog (the stand-in printer's), and returns the texts of the job's pages
    static List<String> printed() throws Exception {
        // The print dialog is found by its class name rather than by a type, polling up to about
        // 15 seconds.
        Window dialog = null;
        for (int i = 0; i < 150 && dialog == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && w.getClass().getName().endsWith("ServiceDialog"))
                    dialog = w;
        Ui.click(dialog, "Print");
        assertEquals(Resources.global.getString("PRINTING_SUCCESSFULLY"), Ui.message());
        // Jobs are sorted by file name and the last one taken, so the newest job must also be the
        // last by name.
        String[] jobs = FilePrinter.folder().list();
        Arrays.sort(jobs);
        String ps = Files.readString(new File(FilePrinter.folder(), jobs[jobs.length - 1]).toPath(), StandardCharsets.ISO_8859_1);
        // each page ends with showpage; the texts are hex strings
        String[] pages = ps.substring(ps.indexOf("%%Page:")).split("showpage");
        StringBuilder texts = new StringBuilder();
        for (String page : Arrays.copyOf(pages, pages.length - 1)) {
            // Only hex strings of lowercase digit pairs are decoded, each pair to one character;
            // for example <4142> becomes "AB".
            Matcher m = Pattern.compile("<((?:[0-9a-f]{2})+)>").matcher(page);
            while (m.find())
                for (int i = 0; i < m.group(1).length(); i += 2)
                    texts.append((char) Integer.parseInt(m.group(1).substring(i, i + 2), 16));
            // Pages are joined with form feeds and split again. split drops trailing empty
            // strings, so a last page with no text is not counted.
            texts.append('\f');
        }
        return Arrays.asList(texts.toString().split("\f"));
    }

    static File lastMail() {
        // The newest message is taken to be the last name in sort order.
        String[] mails = Running.server.file("accounts/pat.sample/outbox").list();
        Arrays.sort(mails);
        return Running.server.file("accounts/pat.sample/outbox/" + mails[mails.length - 1]);
    }

    // the drawing of a page of the PDF: its content is in the page's templates
    static String pdfText(File pdf, int page) throws Exception {
        // Concatenates the raw content streams of the page's XObjects; drawn text appears there as
        // PDF literal strings, which is why the tests look for "(text)".
        PdfReader reader = new PdfReader(pdf.getPath());
        PdfDictionary templates = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        StringBuilder text = new StringBuilder();
        for (Object name : templates.getKeys())
            text.append(new String(PdfReader.getStreamBytes((PRStream) templates.getAsStream((PdfName) name)), StandardCharsets.ISO_8859_1));
        return text.toString();
    }

    @Test
    void printsTheChosenPagesAndTheCurrentFormWithTheTrialWatermark() throws Exception {
        later(main, "printAll");
        Window frame = Ui.window(FramePrint.class);
        // With SLD-2 unchecked, only SCA-3's single page is printed.
        uncheck(frame, form(0));
        Ui.click(frame, Resources.global.getString("IDPRINT"));
        List<String> pages = printed();
        assertEquals(1, pages.size(), "SCA-3's page only");
        // A trial account's print begins with the spaced-out SAMPLE watermark.
        assertTrue(pages.get(0).startsWith("S A M P L E"), "a trial account's print");
        assertTrue(pages.get(0).contains("SAMPLE COUNTER ADDENDUM") && pages.get(0).contains(buyer(1)), pages.get(0));

        // Makes SLD-2 the active form, so printCurrent prints it rather than whichever form was
        // last shown.
        Ui.edt(() -> { main._spyglassPanel.setActiveForm(main._Document.data_forms.get(0), 0); return null; });
        later(main, "printCurrent");
        pages = printed();
        assertEquals(1, pages.size());
        assertTrue(pages.get(0).contains("SAMPLE LISTING DISCLOSURE") && pages.get(0).contains(buyer(0)), pages.get(0));
    }

    @Test
    void printsFormsBlankOrAsASample() throws Exception {
        List<ClsFormDetail> forms = List.of(main._Document.data_forms.get(1));
        // false prints the form blank: its label text but no values and no watermark.
        SwingUtilities.invokeLater(() -> main.PrintSampleOrBlank(false, forms));
        String page = printed().get(0);
        assertTrue(page.contains("SAMPLE COUNTER ADDENDUM"));
        assertFalse(page.contains(buyer(1)) || page.contains("S A M P L E"), "blank: no values, no watermark");

        // SPA-1 is not in the transaction; it is passed straight from the library, and printed as
        // a sample it gives two pages, the second with the watermark.
        List<ClsFormDetail> library = new ArrayList<ClsFormDetail>();    // a library form, as the service sends it
        for (ClsFormDetail f : main.currentUser.libraries.get(0)._forms)
            if (f._strNumber.equals("SPA-1"))
                library.add(f);
        SwingUtilities.invokeLater(() -> main.PrintSampleOrBlank(true, library));
        List<String> pages = printed();
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).contains("SAMPLE PURCHASE AGREEMENT") && pages.get(1).startsWith("S A M P L E"));
    }

    @Test
    void exportsTheChosenPagesToOnePdfOrAFileForEachForm() throws Exception {
        // A new folder for each run, so the file count below starts from zero.
        File dir = Files.createTempDirectory("pdf").toFile();
        later(main, "exportToPdf32");
        Window frame = Ui.window(FramePdf.class);
        // Unchecking SCA-3 leaves one page, so the single PDF takes its title from SLD-2.
        uncheck(frame, form(1));
        Ui.click(frame, Resources.global.getString("IDEXPORT"));
        choose(new File(dir, "deal.pdf"));
        main._spyglassPanel.getExportedFiles();
        PdfReader pdf = new PdfReader(new File(dir, "deal.pdf").getPath());
        assertEquals(1, pdf.getNumberOfPages());
        assertEquals("Sample Listing Disclosure", pdf.getInfo().get("Title"));
        String text = pdfText(new File(dir, "deal.pdf"), 1);
        assertTrue(text.contains("(SAMPLE LISTING DISCLOSURE)") && text.contains("(" + buyer(0) + ")"), text);

        later(main, "exportToPdf32");
        frame = Ui.window(FramePdf.class);
        // The first checkbox in the PDF window is the one-file-per-form option.
        JCheckBox separate = Ui.find(frame, JCheckBox.class, c -> true);
        Ui.edt(() -> { separate.setSelected(true); return null; });
        Ui.click(frame, Resources.global.getString("IDEXPORT"));
        // With separate files, the chooser is given the folder rather than a file name.
        choose(dir);
        main._spyglassPanel.getExportedFiles();
        assertTrue(new File(dir, main._Document.data_forms.get(1).toFileString() + ".pdf").isFile());
        // deal.pdf from the first export plus one file for each form.
        assertEquals(3, dir.list().length);

        later(main, "exportToPdf32");
        Ui.click(Ui.window(FramePdf.class), Resources.global.getString("IDEXPORT"));
        choose(new File(dir, "terms"));
        // The name typed without an extension, terms, comes back with .pdf added.
        assertEquals(new File(dir, "terms.pdf"), main._spyglassPanel.getExportedFiles()[0], "the file as it was written");
    }

    @Test
    void mailsTheFormsAsPdfAttachmentsOnceTheAddressIsValid() throws Exception {
        later(main, "mail32");
        Window dialog = Ui.window(FormSendMail.class);
        // Send with no address is refused with the empty-address message before anything is sent.
        Ui.click(dialog, Resources.global.getString("IDSEND"));
        assertEquals(Resources.global.getString("SENDTOEMAIL_IS_EMPTY"), Ui.message());
        Ui.edt(() -> {
            Ui.find(dialog, JTextField.class, f -> true).setText("alex@example.com");
            Ui.find(dialog, JTextArea.class, f -> true).setText("The forms & the terms");
            return null;
        });
        Ui.click(dialog, Resources.global.getString("IDSEND"));
        assertEquals(Resources.global.getString("SEND_EMAIL_IS_OK"), Ui.message());
        File mail = lastMail();
        String message = Files.readString(new File(mail, "message.txt").toPath());
        // The header lines come in this order: To, then From with the account's address.
        assertTrue(message.startsWith("To: alex@example.com\nFrom: pat.sample@example.com\n"), message);
        assertTrue(message.contains("Subject: Output test\n") && message.endsWith("\nThe forms & the terms\n"), message);
        // Each form is attached as its own PDF, named by toFileString, with the buyer's value
        // drawn on page 1.
        for (int i = 0; i < 2; i++) {
            File pdf = new File(mail, main._Document.data_forms.get(i).toFileString() + ".pdf");
            assertTrue(pdfText(pdf, 1).contains("(" + buyer(i) + ")"));
        }
    }

    @Test
    void addressesAreCheckedOneByOne() {
        // Addresses may be separated by ";" or "," with or without a space, and an apostrophe is
        // accepted in the local part. The rejected cases are an empty string, a blank, a domain
        // with no dot, a doubled @ and a space in the local part.
        assertTrue(FormSendMail.CheckSpell("a.b@example.com; o'neil@mail.example.org,c@x.io"));
        for (String wrong : new String[] { "", " ", "a@b", "a@@b.com", "a b@c.com" })
            assertFalse(FormSendMail.CheckSpell(wrong), wrong);
    }

    @Test
    void faxesTheFormsAndAStoredDocumentThroughTheGateway() throws Exception {
        File doc = File.createTempFile("inspection", ".txt");
        Files.writeString(doc.toPath(), "The roof is sound.");
        // Documents are added through the document manager, not the main panel; the loop below
        // waits up to about 10 seconds for it to list the file.
        later(main.useDocManager(), "ADD_DOCUMENT");
        choose(doc);
        for (int i = 0; i < 100 && main.useDocManager().getDocuments().isEmpty(); i++)
            Thread.sleep(100);
        later(main, "fax32");
        Window dialog = Ui.window(FormSendFax.class);
        Ui.click(dialog, Resources.global.getString("IDFAX"));
        assertEquals(Resources.global.getString("SENDTOFAX_IS_EMPTY"), Ui.message());
        Ui.edt(() -> {
            // The typed number is reduced to its digits with a leading 1 to form the fax address:
            // "(555) 123-4567" becomes 15551234567.
            Ui.find(dialog, JTextField.class, f -> true).setText("(555) 123-4567");
            // The stored document is offered as a checkbox labelled with its file name.
            Ui.find(dialog, JCheckBox.class, c -> c.getText().equals(doc.getName())).setSelected(true);
            return null;
        });
        // Unchecking SLD-2 leaves SCA-3 as the only form sent.
        uncheck(dialog, form(0));
        Ui.click(dialog, Resources.global.getString("IDFAX"));
        assertEquals(Resources.global.getString("SEND_FAX_IS_OK"), Ui.message());
        File fax = lastMail();
        String message = Files.readString(new File(fax, "message.txt").toPath());
        assertTrue(message.startsWith("To: 15551234567@outbound.i-fax.com\n") && message.contains("IsFaxing: true\n"), message);
        assertEquals("The roof is sound.", Files.readString(new File(fax, doc.getName()).toPath()));
        // The message file, SCA-3's PDF and the chosen document.
        assertEquals(3, fax.list().length, "the message, SCA-3 and the document");
    }

    @Test
    void mailsTheCoverSheet() throws Exception {
        // The cover-sheet mail is started from the document manager.
        later(main.useDocManager(), "EMAIL_COVER_SHEET");
        Window dialog = Ui.window(FormSendMailCoverSheet.class);
        Ui.edt(() -> { Ui.find(dialog, JTextField.class, f -> true).setText("title@example.com"); return null; });
        Ui.click(dialog, Resources.global.getString("IDSEND"));
        assertEquals(Resources.global.getString("SEND_EMAIL_IS_OK"), Ui.message());
        File mail = lastMail();
        assertTrue(Files.readString(new File(mail, "message.txt").toPath()).startsWith("To: title@example.com\n"));
        // Coversheet.pdf is read as text; its subject line carries the transaction's name.
        assertTrue(Files.readString(new File(mail, "Coversheet.pdf").toPath()).contains("Subject: Output test"));
    }
}
