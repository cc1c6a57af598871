/*
 * Runs whole transaction jobs against the program's MainPanel the way a user would. Commands are
 * posted to actionPerformed on the event dispatch thread, dialogs are found among the showing
 * windows, and buttons are matched by their text from Resources.global. newTransaction, add and
 * price build a transaction from library forms and reach its datum 1004, and answer replies to
 * whichever JOptionPane is shown. After each test the open transaction is closed with its modified
 * flags cleared, so no save question carries over. The later tests cover the .xzfx round trip,
 * file naming and the password lock.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsPageStream;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsZFOTransactionDetail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Running;

// The transaction jobs as a user runs them: the commands of the ribbon, the dialogs they open.
class TransactionsTest {

    /**
     * One program instance shared by all tests; its open document carries over unless
     * closeWithoutSaving closes it.
     */
    static MainPanel main;

    /**
     * A fresh folder for each test, used for files saved or named by saveTransactionPath and
     * generateFileName.
     */
    @TempDir
    File dir;

    @BeforeAll
    static void start() throws Exception {
        main = Running.program();
        main._threadSave.join();    // the start's last steps close whatever transaction is open
    }

    @AfterEach
    void closeWithoutSaving() throws Exception {
        // Runs only when a transaction is open, and invokeAndWait ensures it finishes on the event
        // dispatch thread before the next test begins.
        if (main._Document != null)
            SwingUtilities.invokeAndWait(() -> {
                // what closeTransaction does first, so that no edit is left to ask about
                JBaseField.saveLastEditorChange();
                JBaseField.autoRemoveLastEditor();
                main._Document.setModified(false);
                main._Document.setModifiedHeader(false);
                main.closeTransaction();
            });
    }

    // ---- the user's hands: commands, dialogs, fields, buttons

    static void later(String command) {
        // Posted with invokeLater, not invokeAndWait: a command that opens a modal dialog would
        // otherwise hold the test thread until the dialog closed, and the test could never answer
        // it.
        SwingUtilities.invokeLater(() -> main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, command)));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 400 rounds, about 20 seconds, then asserts once more so a
        // timeout fails with "timed out".
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(done.getAsBoolean(), "timed out");
    }

    static <T extends Component> List<T> all(Container c, Class<T> type, List<T> found) {
        // A depth-first walk. A match that is also a Container is searched inside as well, so
        // nested matches are all collected.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                all((Container) child, type, found);
        }
        return found;
    }

    static <T extends Component> List<T> all(Container c, Class<T> type) {
        return all(c, type, new ArrayList<T>());
    }

    /** The showing window that holds a component of that type (or is one). */
    static Window showing(Class<? extends Component> type) throws InterruptedException {
        // Rescans every showing window each 50 ms for about 20 seconds. fail never returns
        // normally; its generic return type lets it end the method.
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && (type.isInstance(w) || !all(w, type).isEmpty()))
                    return w;
            Thread.sleep(50);
        }
        return fail("no " + type.getSimpleName() + " shown");
    }

    static void click(Container c, String key) {
        // Matches the button's text against the resource string for the key. The click is posted
        // with invokeLater because it may open another dialog.
        for (AbstractButton b : all(c, AbstractButton.class))
            if (b.getText().equals(Resources.global.getString(key))) {
                SwingUtilities.invokeLater(b::doClick);
                return;
            }
        fail("no button " + key);
    }

    /** Answers the message or question shown with the option given; returns its text. */
    static String answer(int option) throws Exception {
        JOptionPane pane = standin.Ui.pane();
        // Setting the pane's value to the option as an Integer is what a JOptionPane reports for
        // its standard buttons; that ends the wait of the code that showed it.
        SwingUtilities.invokeAndWait(() -> pane.setValue(option));
        SwingUtilities.invokeAndWait(() -> { });   // the command that asked goes on first
        // String.valueOf turns any non-string message into its toString.
        return String.valueOf(pane.getMessage());
    }

    static void type(Container c, String... texts) throws Exception {
        // Fields are addressed by their order in the component tree: the i-th text goes into the
        // i-th text component, and a null skips that field.
        List<JTextComponent> fields = all(c, JTextComponent.class);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < texts.length; i++)
                if (texts[i] != null)
                    fields.get(i).setText(texts[i]);
        });
    }

    /** New, with the header dialog: name, buyer's first and last name, seller's (or none). */
    static void newTransaction(String name, String buyer, String buyerLast, String seller, String sellerLast)
            throws Exception {
        later("new32");
        Window dialog = showing(FormTransactionHeader.class);
        // Index 0 is the name, 1 and 3 the buyer's first and last name, 7 and 9 the seller's, then
        // address, city, state and zip at 13 to 16, and transaction and property type at 17 and
        // 18. Each null leaves a field untouched.
        type(dialog, name, buyer, null, buyerLast, null, null, null, seller, null, sellerLast, null, null, null,
                "12 Oak Street", "Springfield", "IL", "62704", "Purchase", "Residential");
        click(dialog, "IDOK");
        // Waiting on the name as well as a non-null document tells the new transaction apart from
        // any document still open.
        await(() -> main._Document != null && main._Document.oTransDetail._strName.equals(name));
    }

    static ClsFormDetail libraryForm(String number) {
        // Searches the first library only. A missing number fails the test.
        for (ClsFormDetail f : main.currentUser.libraries.get(0)._forms)
            if (f._strNumber.equals(number))
                return f;
        return fail(number);
    }

    static void add(String... numbers) throws Exception {
        for (String n : numbers)
            SwingUtilities.invokeAndWait(() -> main.addTransactionForm(libraryForm(n), true));
    }

    static ClsData price(ClsXmlDocument doc) {
        // Reads datum 1004, index 0, of the first form, so the first form added decides which
        // field this is.
        return doc.getFormItem(0).getData(1004, 0);
    }

    static ClsXmlDocument load(File file) {
        ClsXmlDocument doc = new ClsXmlDocument(main);
        // A null from loadXmlDocument fails the test at once instead of surfacing later.
        assertNotNull(doc.loadXmlDocument(file));
        return doc;
    }

    // ---- the jobs

    @Test
    void aTransactionWithTwoFormsIsSavedOnlineClosedAndOpenedAgain() throws Exception {
        newTransaction("Smith purchase", "John", "Smith", "Mary", "Jones");
        add("SPA-1", "SLD-2");
        price(main._Document).setValue("250000");
        main._Document.setModified(true);
        later("save32");
        assertEquals(Resources.global.getString("TXN_SAVED"), answer(JOptionPane.OK_OPTION));
        // Kept to check that reopening finds the same transaction and not a copy.
        String guid = main._Document.oTransDetail._strGuId;

        price(main._Document).setValue("260000");
        main._Document.setModified(true);
        later("closeTransaction32");
        // Yes saves the second change, and the next OK dismisses the save confirmation; the close
        // completes only after both.
        assertEquals(Resources.global.getString("WANT_SAVE_TXN"), answer(JOptionPane.YES_OPTION));
        answer(JOptionPane.OK_OPTION);
        await(() -> main._Document == null);

        later("openTransaction32");
        Window manager = showing(FormTransactionManager.class);
        JTable list = all(manager, JTable.class).get(0);
        // Selects the row whose first column is the name, on the event dispatch thread. With
        // duplicate names the last one stays selected.
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < list.getRowCount(); row++)
                if (list.getValueAt(row, 0).equals("Smith purchase"))
                    list.setRowSelectionInterval(row, row);
        });
        click(manager, "TXN_MANAGER_OPEN");
        await(() -> main._Document != null && main._Document.data_forms.size() == 2);
        ClsXmlDocument doc = main._Document;
        assertEquals(guid, doc.oTransDetail._strGuId);
        assertEquals("SPA-1", doc.getFormItem(0)._strNumber);
        assertEquals("SLD-2", doc.getFormItem(1)._strNumber);
        // 260000 rather than 250000 shows that answering Yes on closing saved the later change.
        assertEquals("260000", price(doc).getValue());
        assertEquals("John", doc.oHeader.Buyer1._strFirstName);
        assertEquals("Residential", doc.oHeader.PropertyType);
    }

    @Test
    void theHeaderDialogWantsANameButNoBuyer() throws Exception {
        later("new32");
        Window dialog = showing(FormTransactionHeader.class);
        type(dialog, "");
        click(dialog, "IDOK");
        assertEquals(Resources.global.getString("TXN_HEADER_NAME_EMPTY"), answer(JOptionPane.OK_OPTION));
        assertTrue(dialog.isShowing());
        // Only the name is typed; the buyer fields stay empty and must be accepted.
        type(dialog, "No buyer yet");
        click(dialog, "IDOK");
        await(() -> main._Document != null);
        // An untouched buyer comes out as an empty string rather than null.
        assertEquals("", main._Document.oHeader.Buyer1._strLastName);
        assertEquals("Active", main._Document.oTransDetail._strStatus);
    }

    @Test
    void editingTheHeaderKeepsWhatTheFieldsHold() throws Exception {
        newTransaction("Elm", "John", "Smith", "", "");
        add("SPA-1");
        // Datum 401 is set on the document directly and the header dialog is then confirmed
        // unchanged. The header address must take the field's value, and the field must keep it.
        main._Document.getData(401).setValue("7 Elm Road");
        later("editTransactionHeader32");
        click(showing(FormTransactionHeader.class), "IDOK");
        await(() -> "7 Elm Road".equals(main._Document.oHeader.Address._strAddress));
        assertEquals("7 Elm Road", main._Document.getData(401).getValue());
    }

    @Test
    void aTemplateMadeFromATransactionIsAppliedToANewOne() throws Exception {
        newTransaction("Jones sale", "", "", "Mary", "Jones");
        add("SPA-1");
        price(main._Document).setValue("199000");
        later("saveAsTemplate");
        Window header = showing(FormTransactionHeader.class);
        // The name typed in this header becomes the template's name, listed later in
        // FormApplyTemplate.
        type(header, "Sale template");
        click(header, "IDOK");
        assertEquals(Resources.global.getString("TEMP_SAVED"), answer(JOptionPane.OK_OPTION));
        assertEquals("Agent", main._Document.oTransDetail._strStatus);
        // The server's list, filtered to status Active, must not contain the template, whose
        // status is now Agent.
        ZipFormServices.TransactionFilter transactions = MainPanel.get_webService().getFilter();
        transactions.addStatusList("Active");
        for (ClsZFOTransactionDetail t : MainPanel.get_webService().getZFOTransactionList(transactions).getTransactions())
            assertFalse(t._strName.equals("Sale template"), "a template is no transaction");
        SwingUtilities.invokeAndWait(() -> main.closeTransaction());

        newTransaction("Brown sale", "Ann", "Brown", "", "");
        later("applyTemplate");
        Window apply = showing(FormApplyTemplate.class);
        // all returns a raw JList here, cast to JList<String>, hence the suppressed warning.
        @SuppressWarnings("unchecked")
        JList<String> templates = all(apply, JList.class).get(0);
        SwingUtilities.invokeAndWait(() -> templates.setSelectedValue("Sale template", false));
        click(apply, "IDOK");
        await(() -> main._Document.data_forms.size() == 1);
        assertEquals("199000", price(main._Document).getValue());
        // Datum 297 holds Ann, typed for this transaction. 397 was empty here and takes Mary from
        // the template, which was made with Mary as seller.
        assertEquals("Ann", main._Document.getDatumValue(297), "the transaction's own values stay");
        assertEquals("Mary", main._Document.getDatumValue(397), "empty ones take the template's");
    }

    @Test
    void undoAndRedoAFieldChange() throws Exception {
        newTransaction("Undo", "John", "Smith", "", "");
        // Both lists are emptied first, so the steps below meet only the entries this test
        // records.
        main._Document.clearUndoList();
        main._Document.clearRedoList();
        add("SPA-1");
        FieldObject field = null;
        // Compares by identity: the field whose datum's data is the very ClsData object that price
        // returns.
        for (FieldObject f : main._spyglassPanel.getPage(0).getFieldObjects())
            if (f.getDatum() != null && f.getDatum().getData() == price(main._Document))
                field = f;
        FieldObject price = field;
        SwingUtilities.invokeAndWait(() -> {
            price.getDatum().setValue("100");
            // The value is set first and the change then recorded with its old and new text.
            ClsXmlDocument.addUndo(price, "", "100");
            price.getDatum().setValue("200");
            ClsXmlDocument.addUndo(price, "100", "200");
        });
        String[] seen = new String[4];
        SwingUtilities.invokeAndWait(() -> {
            main._Document.executeUndo();
            seen[0] = price.getDatum().getValue();
            main._Document.executeUndo();
            seen[1] = price.getDatum().getValue();
            main._Document.executeRedo();
            seen[2] = price.getDatum().getValue();
            main._Document.executeRedo();
            seen[3] = price.getDatum().getValue();
        });
        // Trace: the value is 200; undo gives 100, a second undo gives the empty start, redo gives
        // 100, redo again gives 200.
        assertArrayEquals(new String[] {"100", "", "100", "200"}, seen);
    }

    // ---- the rules the jobs rest on

    @Test
    void theXzfxFileKeepsFormsDataStreamsAndHeader() throws Exception {
        newTransaction("Round trip", "John", "Smith", "", "");
        add("SPA-1");
        ClsXmlDocument doc = main._Document;
        price(doc).setValue("250000");
        // A page stream with a three-byte body checks that binary streams survive the save and
        // load.
        ClsPageStream note = new ClsPageStream();
        note._page = 1;
        note._streamName = "SPA-11_hi";
        note._body = new byte[] {1, 2, 3};
        doc.getFormItem(0)._colStream.add(note);
        // The path has no GUID or extension. The saved file gets
        // name__first-8-GUID-characters.xzfx, built the same way below, and lastransaction.xzfx is
        // written to the local cache.
        assertTrue(doc.saveTransactionPath(dir + File.separator + "Round trip"));

        File file = new File(dir, "Round trip__" + doc.oTransDetail._strGuId.substring(0, 8) + ".xzfx");
        assertTrue(new File(MainPanel._strLocalCache, "lastransaction.xzfx").isFile());
        ClsXmlDocument back = load(file);
        assertEquals(doc.oTransDetail._strGuId, back.oTransDetail._strGuId);
        assertEquals("Round trip", back.oTransDetail._strName);
        assertEquals("Smith", back.oHeader.Buyer1._strLastName);
        assertEquals("Purchase", back.oHeader.TransactionType);
        assertEquals("12 Oak Street", back.getDatumValue(401));
        assertEquals("250000", price(back).getValue());
        assertTrue(back.getFormItem(0)._colStream.stream()
                .anyMatch(s -> s._page == 1 && s._streamName.equals("SPA-11_hi") && Arrays.equals(s._body, note._body)));

        // a character that XML does not allow is taken out of the file, and the rest of its text stays as it was
        Files.writeString(file.toPath(), Files.readString(file.toPath())
                .replace("firstName=\"John\"", "firstName=\"Zoë&#1;\""));
        // The load runs on its own thread because it shows a message ending in HAVE_BAD_CHAR,
        // which must be read before the load can finish.
        Thread repair = new Thread(() -> load(file));
        repair.start();
        assertTrue(standin.Ui.message().endsWith(Resources.global.getString("HAVE_BAD_CHAR")));
        repair.join();
        assertEquals("Zoë", load(file).oHeader.Buyer1._strFirstName);
    }

    @Test
    void fileNamesTakeTheGuidAndLoseForbiddenCharacters() {
        ClsXmlDocument doc = new ClsXmlDocument(main);
        // Each of ':', '?' and '*' becomes '_', and __ plus the first 8 GUID characters and .xzfx
        // are appended; with a GUID starting 1a2b3c4d the result is a_b_c_d__1a2b3c4d.xzfx in dir.
        String path = doc.generateFileName(dir + File.separator + "a:b?c*d");
        String guid = doc.oTransDetail._strGuId;
        assertEquals(new File(dir, "a_b_c_d__" + guid.substring(0, 8) + ".xzfx").getPath(), path);
        assertEquals(path, doc.generateFileName(path), "a name that has the GUID keeps it once");
        // Cutting the 5-character ".xzfx" leaves a name already ending in the GUID part, so only
        // the extension is put back.
        assertEquals(path, doc.generateFileName(path.substring(0, path.length() - 5)));
    }

    @Test
    void aLockNeedsTheSamePasswordTwiceAndOpensOnlyWithIt() throws Exception {
        // A new in-memory document is enough for the lock dialog; nothing needs to be saved first.
        ClsXmlDocument doc = new ClsXmlDocument(main);
        doc.oTransDetail._strName = "Locked";
        FormLockTransaction lock = new FormLockTransaction(main._FrameOwner, doc);
        // The first field is the password, the second its confirmation.
        type(lock, "secret", "other");
        click(lock, "IDOK");
        assertEquals(Resources.global.getString("LOCK_TXN_PASSWORD_MISMATCH"), answer(JOptionPane.OK_OPTION));
        type(lock, "", "");
        click(lock, "IDOK");
        assertEquals(Resources.global.getString("PASSWORD_NOT_NULL"), answer(JOptionPane.OK_OPTION));
        // Neither refused attempt may set the lock.
        assertFalse(doc.oTransDetail._Locked);
        type(lock, "secret", "secret");
        click(lock, "IDOK");
        await(() -> lock._isOK);
        assertNotNull(doc.getCamberStream(-1), "the lock goes into the transaction info stream too");
        assertTrue(doc.saveTransactionPath(dir + File.separator + "Locked"));

        // Reloads the file whose path main.fileNameLastTransaction holds after the save.
        ClsXmlDocument back = load(new File(main.fileNameLastTransaction));
        assertTrue(back.oTransDetail._Locked);
        FormLockTransaction unlock = new FormLockTransaction(main._FrameOwner, back);
        // On a locked document the same dialog asks for one password and unlocks with it.
        type(unlock, "wrong");
        click(unlock, "IDOK");
        assertEquals(Resources.global.getString("LOCK_TXN_WRONG_PASSWORD"), answer(JOptionPane.OK_OPTION));
        assertTrue(back.oTransDetail._Locked);
        type(unlock, "secret");
        click(unlock, "IDOK");
        await(() -> unlock._isOK);
        assertFalse(back.oTransDetail._Locked);
        // A successful unlock leaves an empty string as the stored password.
        assertEquals("", back.oTransDetail._strPassword);
    }
}
