/*
 * Runs the page tools the way a user does. Commands are queued to MainPanel's actionPerformed on
 * the event thread, dialogs are found among the showing windows and their buttons clicked, and
 * polling helpers wait for each effect. Each test makes a new transaction holding SPA-1, then
 * saves, closes and reopens it so the form belongs to the transaction, and works on the texts and
 * fields of page 1. After each test, any open transaction is marked unmodified and closed on the
 * event thread.
 */
package br.com.sylabex.components.i32;

import static org.junit.jupiter.api.Assertions.*;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector.FormSelection;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.sticker.FormLinkSelection;
import br.com.sylabex.components.i32.strikout.StrikoutItem;
import br.com.sylabex.javaformsapplication.zipform.FormTransactionHeader;
import br.com.sylabex.javaformsapplication.zipform.FormTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.SpyglassPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.ui.HighlightChooserPanel;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Running;
import standin.Ui;

// The page tools as a user runs them on a transaction's form: strikeout, highlight, notes, addendum notes
// and pages, field colours; the marks kept with the transaction and written in its PDF.
class PageToolsTest {

    /**
     * The running program, shared by all tests.
     */
    static MainPanel main;

    @BeforeAll
    static void start() throws Exception {
        main = Running.program();
    }

    @AfterEach
    void close() throws Exception {
        // Runs only when a test left a transaction open; the modified flag is cleared before
        // closeTransaction is called.
        if (main._Document != null) {
            main._Document.setModified(false);
            SwingUtilities.invokeAndWait(() -> main.closeTransaction());
        }
    }

    static void command(Object source, String command) {
        ActionEvent e = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command);
        // Queued with invokeLater because a command may open a modal dialog, which would block an
        // invokeAndWait caller until the dialog closes.
        SwingUtilities.invokeLater(() -> ((ActionListener) source).actionPerformed(e));
    }

    static <T extends Component> T showing(Class<T> type, Predicate<T> test) throws Exception {
        // Polls every showing window up to 200 times, 50 ms apart (about 10 s); fail always
        // throws, so its return only satisfies the compiler.
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? Ui.find(w, type, test) : null;
                if (found != null)
                    return found;
            }
        return fail("no " + type.getSimpleName());
    }

    static void click(Component root, String text) {
        AbstractButton button = Ui.find(root, AbstractButton.class, b -> text.equals(b.getText()));
        // Clicks the first button under root with exactly that text, queued like command; a
        // missing button throws NullPointerException when the method reference is made.
        SwingUtilities.invokeLater(button::doClick);
    }

    static void await(BooleanSupplier done) throws Exception {
        // Polls up to 400 times, 50 ms apart (about 20 s), then checks once more so that a timeout
        // fails with its message.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(done.getAsBoolean(), "timed out");
    }

    // New with the header dialog, then SPA-1 of the library, saved and opened again so that the
    // transaction's form is its own
    static ClsFormDetail newTransactionWithSpa1(String name) throws Exception {
        // new32 opens the header dialog; the typed name later finds the transaction in the
        // manager's list.
        command(main, "new32");
        FormTransactionHeader header = showing(FormTransactionHeader.class, w -> true);
        Ui.edt(() -> { Ui.find(header, JTextComponent.class, f -> true).setText(name); return null; });
        click(header, Resources.global.getString("IDOK"));
        await(() -> main._Document != null && main._Document.oTransDetail._strName.equals(name));
        for (ClsFormDetail f : main.currentUser.libraries.get(0)._forms)
            if (f._strNumber.equals("SPA-1"))
                Ui.edt(() -> { main.addTransactionForm(f, true); return null; });
        return saveCloseOpen(name);
    }

    static ClsFormDetail saveCloseOpen(String name) throws Exception {
        command(main, "save32");
        // Saving must show the TXN_SAVED message.
        assertEquals(Resources.global.getString("TXN_SAVED"), Ui.message());
        main._Document.setModified(false);
        Ui.edt(() -> main.closeTransaction());
        // Reopens through the transaction manager, selecting the row whose first column equals the
        // name.
        command(main, "openTransaction32");
        FormTransactionManager manager = showing(FormTransactionManager.class, w -> true);
        JTable list = Ui.find(manager, JTable.class, t -> true);
        await(() -> list.getRowCount() > 0);
        Ui.edt(() -> {
            for (int row = 0; row < list.getRowCount(); row++)
                if (list.getValueAt(row, 0).equals(name))
                    list.setRowSelectionInterval(row, row);
            return null;
        });
        click(manager, Resources.global.getString("TXN_MANAGER_OPEN"));
        // Waits until the reopened document holds one form and the spyglass panel shows it.
        await(() -> main._Document != null && main._Document.data_forms.size() == 1
                && main._spyglassPanel.getCurrentForm() == main._Document.getFormItem(0));
        Ui.settle();
        return main._Document.getFormItem(0);
    }

    static Spyglass page1() {
        // The spyglass component of the current form's first page.
        return main._spyglassPanel.getPage(0).get_Component();
    }

    // the text of page 1 that starts so
    static GText text(String start) {
        // Matches on the first line of each text block of page 1; no match fails with the start as
        // its message.
        for (RainierObject o : main._spyglassPanel.getPage(0).getTexts())
            if (((GText) o).textBlock.lines.get(0).startsWith(start))
                return (GText) o;
        return fail(start);
    }

    // the pixel of the spyglass over a logical point of the text, right of its left side
    static Point at(GText text, int right) {
        // x is right logical units in from the block's left, y is half a line below its top, both
        // turned into pixels through the page transform and the zoom factor; right 0 gives the
        // block's left edge.
        UnitTransform t = main._spyglassPanel.getPage(0).getTransform();
        Rect area = text.textBlock.blockarea;
        return new Point((int) (t.toDevice(area.left + right) * ZFEditorKit.ZOOM_FACTOR),
                (int) (t.toDevice(area.top + text.textBlock.lineHeight / 2) * ZFEditorKit.ZOOM_FACTOR));
    }

    // what the page's templates draw
    static String drawn(PdfReader reader, int page) throws Exception {
        StringBuilder drawn = new StringBuilder();
        // Appends the decoded stream of each XObject of the page as ISO-8859-1, so the tests can
        // look for text operators such as (...)Tj.
        PdfDictionary templates = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        for (Object name : templates.getKeys())
            drawn.append(new String(PdfReader.getStreamBytes((PRStream) templates.getAsStream((PdfName) name)), "ISO-8859-1"));
        return drawn.toString();
    }

    static void drag(Spyglass spyglass, Point from, Point to) throws Exception {
        Ui.edt(() -> {
            // Only a press and a release are sent, at from and at to; the same point twice makes a
            // click.
            spyglass.dispatchEvent(new MouseEvent(spyglass, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                    from.x, from.y, 1, false, MouseEvent.BUTTON1));
            spyglass.dispatchEvent(new MouseEvent(spyglass, MouseEvent.MOUSE_RELEASED, 0, 0, to.x, to.y, 1, false,
                    MouseEvent.BUTTON1));
            return null;
        });
    }

    // in the form picker that shows, the first list's form at that index, then OK or Cancel
    static void pick(int index, String button) throws Exception {
        FormLinkSelection picker = showing(FormLinkSelection.class, d -> true);
        Ui.edt(() -> { Ui.find(picker, JList.class, l -> true).setSelectedIndex(index); return null; });
        click(picker, UIManager.getString(button));
        // Waits until the picker closes, so the next step sees its result.
        await(() -> !picker.isShowing());
    }

    static JTextArea note(Spyglass spyglass, String text) {
        // Notes and addendum notes are text areas inside the page; this finds the first one whose
        // text starts so.
        return Ui.find(spyglass, JTextArea.class, a -> a.getText().startsWith(text));
    }

    static JTextArea blank(Spyglass spyglass) {
        return Ui.find(spyglass, JTextArea.class, a -> a.getText().isEmpty());
    }

    // a new note or addendum note, the user writes its text
    static void write(Spyglass spyglass, String text) throws Exception {
        // A new note shows up as an empty text area; this waits for it and writes into the first
        // empty one.
        await(() -> blank(spyglass) != null);
        Ui.edt(() -> { blank(spyglass).setText(text); return null; });
    }

    @Test
    void theMarksOfEachToolComeBackWhenTheTransactionIsOpenedAgain() throws Exception {
        newTransactionWithSpa1("Marked deal");
        Spyglass spyglass = page1();

        // strikeThrough switches the panel to the strikeout tool; the drag spans The Buyer line
        // from 20 to 1200 units in.
        command(main, "strikeThrough");
        Ui.settle();
        assertTrue(main._spyglassPanel.isStrikeoutTool());
        drag(spyglass, at(text("The Buyer"), 20), at(text("The Buyer"), 1200));
        command(main, "highlight");
        Ui.settle();
        drag(spyglass, at(text("8. Additional"), 20), at(text("8. Additional"), 900));

        command(main, "newNote");
        write(spyglass, "Call the seller");
        // The note's ... button opens the form picker; OK on the first form appends a link text to
        // the note, which the reopened note must show.
        click(spyglass, "...");
        pick(0, "OptionPane.okButtonText");
        await(() -> note(spyglass, "Call the seller\n") != null);

        Point place = at(text("1. Buyer"), 0);
        Ui.edt(() -> {
            // A right-button press flagged as a popup trigger, at the left of 1. Buyer, opens the
            // context menu whose new-addendum item places an addendum note at that point.
            spyglass.dispatchEvent(new MouseEvent(spyglass, MouseEvent.MOUSE_PRESSED, 0, 0, place.x, place.y, 1, true,
                    MouseEvent.BUTTON3));
            return null;
        });
        JMenuItem item = showing(JMenuItem.class, i -> i.getText().equals(Resources.global.getString("POPUP_ITEM_NEW_ADDENDUM")));
        Ui.edt(() -> { item.doClick(); return null; });
        write(spyglass, "The shed stays");

        // colorFields opens a colour chooser; red then becomes the text colour of every field on
        // page 1.
        command(main, "colorFields");
        JColorChooser chooser = showing(JColorChooser.class, c -> true);
        Ui.edt(() -> { chooser.setColor(Color.red); return null; });
        click(SwingUtilities.getWindowAncestor(chooser), UIManager.getString("ColorChooser.okText"));
        await(() -> !chooser.isShowing());

        ClsFormDetail form = saveCloseOpen("Marked deal");
        // After reopening: one strikeout from position 0 with colour 0, the highlight in the
        // default colour and none on the struck text, the note with its link, the addendum at the
        // clicked point, and red field text.
        List<StrikoutItem> struck = text("The Buyer").getStrikeouts();
        assertEquals(1, struck.size());
        assertEquals(0, struck.get(0).getStart());
        assertEquals(0, struck.get(0).getColor());
        List<StrikoutItem> lit = text("8. Additional").getHighlights();
        assertEquals(HighlightChooserPanel.getDefaultColor().getRGB(), lit.get(0).getColor());
        assertNull(text("The Buyer").getHighlights());
        assertEquals("Call the seller\n" + Resources.formatGlobal("STICKER_LINK_TEXT", form), note(page1(), "Call").getText());
        JComponent addendum = (JComponent) note(page1(), "The shed stays").getParent();
        assertEquals(place, addendum.getLocation());
        for (FieldObject field : main._spyglassPanel.getPage(0).getFieldObjects())
            assertEquals(Color.red.getRGB(), field.getTextColor().getRGB(), field.getDescription());

        // a click on struck-out text clears it
        command(main, "strikeThrough");
        Ui.settle();
        // The point 300 units in lies within the struck span from 20 to 1200.
        drag(page1(), at(text("The Buyer"), 300), at(text("The Buyer"), 300));
        assertTrue(text("The Buyer").getStrikeouts().isEmpty());
    }

    @Test
    void notesAreShownHiddenAndDeletedTogether() throws Exception {
        newTransactionWithSpa1("Noted deal");
        command(main, "newNote");
        write(page1(), "First");
        command(main, "newNote");
        write(page1(), "Second");
        JComponent first = (JComponent) note(page1(), "First").getParent();
        JComponent second = (JComponent) note(page1(), "Second").getParent();
        // Hiding and showing act on both note components at once.
        command(main, "hideAllNotes");
        Ui.settle();
        assertFalse(first.isVisible() || second.isVisible());
        command(main, "showAllNotes");
        Ui.settle();
        assertTrue(first.isVisible() && second.isVisible());
        command(main, "deleteAllNotes");
        // deleteAllNotes asks first; setting the pane's value to YES_OPTION answers it.
        JOptionPane question = Ui.pane();
        assertEquals(Resources.global.getString("DELETE_ALL_NOTES_MSG"), question.getMessage());
        Ui.edt(() -> { question.setValue(JOptionPane.YES_OPTION); return null; });
        await(() -> note(page1(), "") == null);
        ByteArrayOutputStream saved = Ui.edt(() -> page1().getPageStickersStream());
        // With every note gone, the page's sticker stream is four zero bytes.
        assertArrayEquals(new byte[4], saved.toByteArray(), "a count of no notes");
    }

    @Test
    void strikeoutIsOfferedOnlyWhereTheLibraryAllowsIt() throws Exception {
        ClsFormDetail form = newTransactionWithSpa1("Strict deal");
        AbstractButton strike = Ui.field(main, "_btnStrikeout");
        Ui.edt(() -> { main.setToolbarButtonStatus(); return null; });
        assertTrue(strike.isEnabled());
        // The button's enabled state follows the form's _isStrikeoutAllowed flag each time
        // setToolbarButtonStatus runs.
        form._isStrikeoutAllowed = false;
        Ui.edt(() -> { main.setToolbarButtonStatus(); return null; });
        assertFalse(strike.isEnabled());
    }

    @Test
    void theAddendumDialogAddsThePagesOfTheFormPicked() throws Exception {
        ClsFormDetail form = newTransactionWithSpa1("Addendum deal");
        command(main, "addendum16");
        // Cancel must leave the form at its 2 pages; OK on the form at index 2 adds one page, and
        // that form's GUID is stored as the first addendum.
        pick(2, "OptionPane.cancelButtonText");
        Ui.settle();
        assertEquals(2, form.getPagesCount(), "cancelled, nothing is added");
        command(main, "addendum16");
        pick(2, "OptionPane.okButtonText");
        await(() -> form.getPagesCount() == 3);
        assertEquals(3, main._spyglassPanel.getSpyglassList().size());
        assertEquals("{5A3C0001-0000-4000-8000-00000000F003}", form.getAddendum(0)._strGuId.toUpperCase());
    }

    @Test
    void textThatOverflowsItsFieldAndAddendumNotesPrintOnAnAddendumPage() throws Exception {
        ClsFormDetail form = newTransactionWithSpa1("Overflow deal");
        // Thirty copies of the sentence overflow the 3-line Additional Terms field, so the rest of
        // the text prints on an addendum page.
        String terms = String.join(" ", Collections.nCopies(30, "The seller leaves the curtains."));
        for (FieldObject f : main._spyglassPanel.getPage(0).getFieldObjects())
            if (f.getDescription().equals("Additional Terms"))
                Ui.edt(() -> { f.setValue(terms); return null; });
        command(main, "newNote");
        write(page1(), "Call the seller");
        Point place = at(text("1. Buyer"), 0);
        // An addendum note placed directly through the addendum manager at the point left of 1.
        // Buyer.
        Ui.edt(() -> { page1().getAddendumManager().newAddendum(place.x, place.y, 1); return null; });
        write(page1(), "The shed stays");

        // The static flag is set only around the export and cleared right after, so later exports
        // don't inherit it.
        SpyglassPanel._printWithStickerNotes = true;
        // Exports pages 0 and 1 of the form to PDF and takes the first file returned.
        File pdf = Ui.edt(() -> main._spyglassPanel.exportToPDFForEmail(new ArrayList<FormSelection>(Arrays.asList(
                new FormSelection(form, new ArrayList<Integer>(Arrays.asList(0, 1))))), null, "overflow")[0]);
        SpyglassPanel._printWithStickerNotes = false;
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(3, reader.getNumberOfPages(), "the form's two pages and an addendum page");
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        String label = Resources.formatGlobal("ADDENDUM_NOTE_LABEL", 1, 1);
        // Page 1 must show the ADDENDUM_NOTE_MARK text built from the addendum note's label.
        assertTrue(extractor.getTextFromPage(1).contains(Resources.formatGlobal("ADDENDUM_NOTE_MARK", label)));
        String addendum = drawn(reader, 3);
        // Page 3's templates list the overflowing field as item 1 and the addendum note as item 2;
        // a PDF string literal escapes its closing parenthesis with a backslash.
        assertTrue(addendum.contains("(1\\) Additional Terms)Tj"), addendum);
        assertTrue(addendum.contains("(The seller leaves the curtains. The seller"), addendum);
        assertTrue(addendum.contains("(2\\) " + label + ")Tj"), addendum);
        assertTrue(addendum.contains("(The shed stays)Tj"), addendum);
        // The sticker note is exported as the first annotation of page 1, with its text as
        // Contents.
        PdfDictionary annotation = reader.getPageN(1).getAsArray(PdfName.ANNOTS).getAsDict(0);
        assertEquals("Call the seller", annotation.getAsString(PdfName.CONTENTS).toUnicodeString());
        reader.close();
    }
}
