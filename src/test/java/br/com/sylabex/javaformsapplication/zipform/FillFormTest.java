/*
 * Fills the sample forms through their field editors as keys, clicks and commands would, then
 * checks the stored datum text. Each test opens a new transaction with fill, finds a field's
 * editor by its description with field, loading the form into the viewer first, and changes it
 * through edit, type or toggle, each run to completion on the event thread. close saves the last
 * editor change and closes the unmodified transaction after every test. The shared main and
 * helpers such as newTransaction, add, await, later, click, showing, all and answer come from
 * TransactionsTest by static import.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static br.com.sylabex.javaformsapplication.zipform.TransactionsTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.fields.JDateField;
import br.com.sylabex.components.fields.JFieldTextArea;
import br.com.sylabex.components.fields.JMaskedTextField;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Running;

// Filling the sample forms as a user does: typing, dates, check boxes, calculations and scripts, the commands.
class FillFormTest {

    /**
     * Computed once in yyyyMMdd, the form date datums are stored in; substring(0, 4) gives the
     * year and substring(0, 6) the year and month.
     */
    static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @BeforeAll
    static void start() throws Exception {
        main = Running.program();
        // The save thread is joined only if one was started.
        if (main._threadSave != null)
            main._threadSave.join();
        main.currentUser.setDoNotShowSmartScriptHelp(true);
    }

    @AfterEach
    void close() throws Exception {
        // On the event thread the pending editor change is saved first and then the document is
        // marked unmodified, so closing finds no unsaved work; await then blocks until
        // main._Document is null.
        SwingUtilities.invokeLater(() -> {
            JBaseField.saveLastEditorChange();
            main._Document.setModified(false);
            main.closeTransaction();
        });
        await(() -> main._Document == null);
    }

    static void fill(String... numbers) throws Exception {
        // A transaction named Fill with the four names left blank, to which the given forms are
        // added.
        newTransaction("Fill", "", "", "", "");
        add(numbers);
    }

    /**
     * Returns null when no form of that number is in the transaction, which tests use to show a
     * form was removed.
     */
    static ClsFormDetail form(String number) {
        for (ClsFormDetail f : main._Document.data_forms)
            if (f._strNumber.equals(number))
                return f;
        return null;
    }

    // the editor of a field of the transaction, on its form shown in the viewer
    static JBaseField field(String number, String description) {
        ClsFormDetail form = form(number);
        // The editors are read from the form shown in the viewer, so the form is loaded there
        // unless it is already current.
        if (main._spyglassPanel.getCurrentForm() != form)
            edt(() -> main.loadFormInSpyglass(form));
        for (JLanPage page : form.getLanForm().getPages())
            for (FieldObject f : page.getFieldObjects())
                if (f.getDescription().equals(description))
                    return (JBaseField) f.getTarget();
        // An unknown description fails the test with the description as its message.
        throw new AssertionError(description);
    }

    /**
     * invokeAndWait runs r to completion before returning and must be called off the event thread;
     * a checked failure from it is rethrown unchecked.
     */
    static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // enters the field, acts on its editor and leaves the field, in one go: the toolkit's own focus events come later
    static void edit(JBaseField f, Consumer<JTextComponent> action) {
        edt(() -> {
            // Null stands for the focus event; getActiveEditor is read after focus is gained, and
            // saveOnFocusLost stores the editor's text in the datum.
            f.baseFieldfocusGained(null);
            action.accept(JBaseField.getActiveEditor());
            f.saveOnFocusLost(null);
        });
    }

    // types over the field's text as the keyboard does
    static void type(JBaseField f, String text) {
        edit(f, editor -> {
            editor.selectAll();
            editor.replaceSelection(text);
        });
    }

    static void toggle(JBaseField box) {
        // One simulated click with a null event; a second call undoes the first, as the Roof test
        // shows.
        edt(() -> box.mouseClicked(null));
    }

    static void command(String command) {
        // The command reaches main's action handler directly on the calling thread; every caller
        // here sends it inside edit, on the event thread.
        main.actionPerformed(new java.awt.event.ActionEvent(main, 0, command));
    }

    static KeyEvent key(int id, int code, char c) {
        // Built on the active editor, so keys can only be made while a field is being edited.
        return new KeyEvent(JBaseField.getActiveEditor(), id, 0, 0, code, c);
    }

    @Test
    void typesIntoMaskedMultiLineAndFreeTextFieldsAndWarnsOfOverflow() throws Exception {
        fill("SPA-1", "SLD-2");
        JBaseField phone = field("SLD-2", "Seller Phone");
        // The mask keeps the digits only: "555x1234567" loses the x and is stored as (555)
        // 123-4567.
        type(phone, "555x1234567");
        assertTrue(phone.getEditor() instanceof JMaskedTextField);
        assertEquals("(555) 123-4567", phone.getDatumText());
        JBaseField terms = field("SPA-1", "Additional Terms");
        type(terms, "Curtains stay.\nRugs go.");
        assertTrue(terms.getEditor() instanceof JFieldTextArea);
        assertEquals("Curtains stay.\nRugs go.", terms.getDatumText(), "saved on focus lost");
        JBaseField price = field("SPA-1", "Purchase Price");
        edit(price, editor -> {
            editor.selectAll();
            // KEY_TYPED events pass through the editor's own key handling, so the x is dropped
            // there, unlike text set with replaceSelection.
            for (char c : "35x000".toCharArray())
                editor.dispatchEvent(key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c));
        });
        assertEquals("35000", price.getDatumText(), "a letter is not typed outside free text");
        // The deposit is 10% of the price and the balance the rest: 35000 gives 3500.00 and
        // 31500.00.
        assertEquals("3500.00", field("SPA-1", "Deposit").getDatumText());
        assertEquals("31500.00", field("SPA-1", "Balance Due").getDatumText());
        edit(price, editor -> {
            editor.selectAll();
            price.keyTyped(key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, ' '));
            assertTrue(price.isOverride(), "a space in a number turns on free text");
            editor.replaceSelection("about 250000");
            price.keyPressed(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            assertFalse(price.isOverride());
        });
        assertEquals("250000", price.getDatumText(), "Escape keeps the number only");
        JBaseField seller = field("SPA-1", "Seller");
        // Queued with invokeLater because verifying shows the overflow warning, which answer
        // dismisses with OK while reading its message.
        SwingUtilities.invokeLater(() -> {
            seller.baseFieldfocusGained(null);
            JTextComponent editor = JBaseField.getActiveEditor();
            // "Seller Whitmore, " has 17 characters, so 30 repeats make 510, more than the Seller
            // field holds.
            editor.setText("Seller Whitmore, ".repeat(30));
            editor.getInputVerifier().verify(editor);
        });
        assertEquals(Resources.formatGlobal("DATA_OVERFLOW", (short) 80, 1), answer(JOptionPane.OK_OPTION));
    }

    @Test
    void datesAreCompletedStoredAsYyyymmddAndPickedInTheCalendar() throws Exception {
        fill("SPA-1");
        JDateField date = (JDateField) field("SPA-1", "Closing Date");
        String year = TODAY.substring(0, 4);
        // "615" is read as month 6, day 15 of the current year, stored after the year as 0615 and
        // shown MM/dd/yyyy.
        type(date, "615");
        assertEquals(year + "0615", date.getDatumText());
        assertEquals("06/15/" + year, date.getFormattedString());
        // Month, day and a two-digit year separated by dashes give month 3 and day 4 of a full
        // year in yyyyMMdd.
        type(date, "3-4-27");
        assertEquals("20270304", date.getDatumText());
        // Month 13 and day 45 do not make a date, so the datum is left empty.
        type(date, "13/45/26");
        assertEquals("", date.getDatumText(), "a bad date is not kept");
        edt(() -> {
            date.baseFieldfocusGained(null);
            // The calendar shows the current month, so the button labelled 16 stores day 16 of
            // TODAY's year and month.
            date.showCalendar();
            for (JButton day : all(date.getPopupCalendar(), JButton.class))
                if (day.getText().equals("16"))
                    day.doClick();
            date.saveOnFocusLost(null);
        });
        assertEquals(TODAY.substring(0, 6) + "16", date.getDatumText());
    }

    @Test
    void checkBoxGroupsRadioButtonsAndTheirSmartScripts() throws Exception {
        fill("SPA-1", "SLD-2");
        // All three boxes are checked in turn; the form lets the first two stand and leaves the
        // third unchecked.
        for (String box : new String[] { "Home Inspection", "Termite Inspection", "Radon Inspection" })
            toggle(field("SPA-1", box));
        assertEquals("1", field("SPA-1", "Termite Inspection").getDatumText());
        assertEquals("", field("SPA-1", "Radon Inspection").getDatumText(), "two at most");
        toggle(field("SLD-2", "Defects Known"));
        toggle(field("SLD-2", "No Defects"));
        assertEquals("0", field("SLD-2", "Defects Known").getDatumText(), "one of the group only");

        // The field object, not the editor, carries the editable and displayable state that the
        // smart scripts set.
        FieldObject loanAmount = field("SPA-1", "Loan Amount").getDataField();
        assertFalse(loanAmount.isEditable(), "no tab until a loan is chosen");
        toggle(field("SPA-1", "Financing Loan"));
        // The two financing boxes share one datum, so choosing Loan stores LOAN in the Financing
        // Cash datum.
        assertEquals("LOAN", field("SPA-1", "Financing Cash").getDatumText());
        assertTrue(loanAmount.isEditable() && loanAmount.isDisplayable());
        assertTrue(form("SCA-3") != null, "a loan adds the counter addendum");
        // Choosing Cash again hides the loan amount and takes the SCA-3 addendum out of the
        // transaction.
        toggle(field("SPA-1", "Financing Cash"));
        assertFalse(loanAmount.isDisplayable());
        assertNull(form("SCA-3"));
    }

    @Test
    void aCalculationChainRunsAfterEachChangeAndSpellsOutThePrice() throws Exception {
        fill("SPA-1");
        JBaseField price = field("SPA-1", "Purchase Price");
        assertEquals("", field("SPA-1", "Deposit").getDatumText(), "no price, no deposit");
        // 10% of 412345.67 is 41234.567, rounded to 41234.57, and 412345.67 − 41234.57 = 371111.10
        // for the balance.
        type(price, "412345.67");
        assertEquals("41234.57", field("SPA-1", "Deposit").getDatumText(), "rounded to the datum's two decimals");
        assertEquals("371111.10", field("SPA-1", "Balance Due").getDatumText());
        // 250000.50 gives a deposit of 25000.05 and a balance of 250000.50 − 25000.05 = 225000.45.
        type(price, "250000.50");
        assertEquals("25000.05", field("SPA-1", "Deposit").getDatumText());
        assertEquals("225000.45", field("SPA-1", "Balance Due").getDatumText(), "the price less the deposit");
        assertEquals("Two Hundred Fifty Thousand dollars and Fifty cents", field("SPA-1", "Price In Words").getFormattedString());
        // The letter o makes the calculation fail: the deposit keeps its last value and the form
        // records datum 1008's calculation as the failing script.
        type(price, "25o000");
        assertEquals("25000.05", field("SPA-1", "Deposit").getDatumText(), "the failing script changes nothing");
        assertSame(form("SPA-1").getLanForm().getDatum(1008).m_Calculation,
                form("SPA-1").getLanForm().getErrorScriptInfo().m_pScript, "and is recorded");
    }

    @Test
    void intelliCopyFillsLikeNamedData() throws Exception {
        fill("SPA-1", "SLD-2");
        type(field("SPA-1", "Purchase Price"), "250000");
        JBaseField listing = field("SLD-2", "Listing Price");
        // F5 fills the listing price from the like-named datum of the other form, the purchase
        // price 250000.
        edit(listing, editor -> listing.keyPressed(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED)));
        assertEquals("250000", listing.getDatumText());
        type(listing, "1");
        FieldObject f = listing.getDataField();
        // runIntelliFill(false, …) keeps a value typed in the field, while true overwrites it with
        // the copied one.
        edt(() -> f.getDatum().runIntelliFill(false, f.getProperties()));
        assertEquals("1", listing.getDatumText(), "the command keeps a value of its own");
        edt(() -> f.getDatum().runIntelliFill(true, f.getProperties()));
        assertEquals("250000", listing.getDatumText(), "unless told to overwrite it");
    }

    @Test
    void commandsChangeTheCaseInsertTodayCopyAndPasteAndFillNA() throws Exception {
        fill("SPA-1");
        JBaseField seller = field("SPA-1", "Seller");
        edit(seller, editor -> {
            // Command "c" capitalizes each word, turning "sam van seller" into "Sam Van Seller",
            // and "u" then upper-cases it all.
            editor.setText("sam van seller");
            command("c");
            assertEquals("Sam Van Seller", seller.getDatumText());
            command("u");
            editor.selectAll();
            // The selected text is copied through the field's clipboard menu and pasted into
            // Property Address below.
            menu(seller, "copy");
        });
        assertEquals("SAM VAN SELLER", seller.getDatumText());
        JBaseField address = field("SPA-1", "Property Address");
        edit(address, editor -> {
            editor.selectAll();
            menu(address, "paste");
        });
        assertEquals("SAM VAN SELLER", address.getDatumText());
        JBaseField date = field("SPA-1", "Closing Date");
        // The todayDate command writes TODAY into the date field in yyyyMMdd.
        edit(date, editor -> command("todayDate"));
        assertEquals(TODAY, date.getDatumText());

        // The NA command is queued so its FormNA dialog can be waited for; applying writes N/A
        // into Additional Terms but not into Buyer, and removing clears it again.
        later("NA");
        click(showing(FormNA.class), "NA_APPLY");
        await(() -> "N/A".equals(field("SPA-1", "Additional Terms").getDatumText()));
        assertEquals("", field("SPA-1", "Buyer").getDatumText(), "not a field of a sub form");
        later("NA");
        click(showing(FormNA.class), "NA_REMOVE");
        await(() -> field("SPA-1", "Additional Terms").getDatumText().isEmpty());
    }

    static void menu(JBaseField f, String command) {
        // Every JMenuItem of the field's clipboard menu with that action command is clicked; the
        // menu need not be showing.
        for (Component item : f.clipboardMenu.getComponents())
            if (item instanceof JMenuItem && ((JMenuItem) item).getActionCommand().equals(command))
                ((JMenuItem) item).doClick();
    }

    /**
     * Waits until a showing dialog has the lookup title for Seller; if several match, the last one
     * in getWindows order is kept.
     */
    static Window lookUps() throws Exception {
        String title = Resources.formatGlobal("LOOKUP_TITLE", "Seller");
        Window[] found = new Window[1];
        await(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
                    found[0] = w;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    void lookUpListsKeepTheValuesOfAField() throws Exception {
        fill("SPA-1");
        JBaseField seller = field("SPA-1", "Seller");
        edit(seller, editor -> {
            editor.setText("Sam Seller");
            command("lookUp32");
        });
        Window window = lookUps();
        click(window, "LOOKUP_ADD");
        // The lookup list for this field is saved as 397.dat in the data folder, one value per
        // line.
        File list = new File(MainPanel._strDatPath, "397.dat");
        await(list::exists);
        assertEquals("[Sam Seller]", Files.readAllLines(list.toPath()).toString());
        click(window, "IDCLOSE");
        await(() -> !window.isShowing());
        edit(seller, editor -> {
            editor.setText("Pat Other");
            command("lookUp32");
        });
        Window again = lookUps();
        // Selecting the first entry and using it puts the value saved earlier back into the field,
        // replacing the typed one.
        edt(() -> all(again, JList.class).get(0).setSelectedIndex(0));
        click(again, "LOOKUP_USE");
        await(() -> seller.getDatumText().equals("Sam Seller"));
        click(again, "IDCLOSE");
    }

    @Test
    void theTarFormDatesTheBoxesThatAreChecked() throws Exception {
        fill("TAR-1936");
        // Checking Roof dates it today, typing a Plumbing Date checks Plumbing, and unchecking
        // Roof clears its date again.
        toggle(field("TAR-1936", "Roof"));
        assertEquals(TODAY, field("TAR-1936", "Roof Date").getDatumText());
        type(field("TAR-1936", "Plumbing Date"), "0301");
        assertEquals("1", field("TAR-1936", "Plumbing").getDatumText());
        toggle(field("TAR-1936", "Roof"));
        assertEquals("", field("TAR-1936", "Roof Date").getDatumText());
        assertFalse(field("TAR-1936", "Seller Remarks").getDataField().checkRole(), "the seller's field (EditRole)");
    }
}
