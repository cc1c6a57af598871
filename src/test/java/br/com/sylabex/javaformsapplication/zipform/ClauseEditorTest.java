/*
 * Drives the clause editor and its new-or-edit dialog on the running program, then checks the
 * results both in the widgets and in the account's clauses.xml on the server that Running starts.
 * Each test that changes clauses first calls seed, which overwrites that file with the copy from
 * stubs/data, so no test depends on another's writes. open writes the role into the shared profile
 * before it builds the editor, and the role decides which clause levels the editor offers. loaded
 * then polls until the editor has a selected level and no wait form is showing. Only after that do
 * the tests click, select and read the editor's fields.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.FormWait;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsClauseStatus;

import java.awt.Window;
import java.io.File;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Running;
import standin.Ui;

// The clause editor as the Edit tab's Clauses button opens it, on the sample account's clauses.
class ClauseEditorTest {

    /**
     * The path is relative to the server's data folder, and the same relative path under
     * stubs/data holds the copy that seed restores.
     */
    static final String CLAUSES = "accounts/pat.sample/clauses.xml";

    static FormClauseEditor open(String role) throws Exception {
        MainPanel main = Running.program();
        // The role must be set before the editor is constructed; the role test shows that the
        // listed levels follow it.
        main.currentUser.userProfile._strRole = role;
        return loaded(new FormClauseEditor(main._FrameOwner, main));
    }

    /** The editor once its clauses are loaded (behind its wait form). */
    static FormClauseEditor loaded(FormClauseEditor editor) throws Exception {
        JComboBox<?> levels = Ui.field(editor, "jComboBoxLevel");
        // Polls every 100 ms for at most 200 rounds, about 20 seconds, until a level is selected
        // and no wait form shows; at the limit it returns anyway and the later assertions fail.
        for (int i = 0; i < 200 && (levels.getSelectedIndex() < 0 || loading()); i++)
            Thread.sleep(100);
        Ui.settle();
        return editor;
    }

    static boolean loading() {
        // Any showing FormWait counts, whether or not the editor owns it.
        for (Window w : Window.getWindows())
            if (w instanceof FormWait && w.isShowing())
                return true;
        return false;
    }

    /** Selects the entry that the combo box shows with that text. */
    static void select(FormClauseEditor editor, String combo, String text) throws Exception {
        JComboBox<Object> box = Ui.field(editor, combo);
        SwingUtilities.invokeAndWait(() -> {
            // Items are matched on the text their renderer shows rather than on toString, which
            // relies on the renderer returning a JLabel; if several items match, the last one
            // stays selected, and if none does, the selection is unchanged.
            for (int i = 0; i < box.getItemCount(); i++)
                if (((JLabel) box.getRenderer().getListCellRendererComponent(new JList<Object>(), box.getItemAt(i), i, false, false))
                        .getText().equals(text))
                    box.setSelectedIndex(i);
        });
    }

    /** Fills the new-clause dialog and clicks OK; the handler that opened the dialog is then done. */
    static void fill(FormNewClause form, String category, String title, String text) throws Exception {
        Ui.edt(() -> {
            ((JComboBox<?>) Ui.field(form, "jComboBoxCategory")).getEditor().setItem(category);
            ((JTextField) Ui.field(form, "jTextFieldTitle")).setText(title);
            ((JTextArea) Ui.field(form, "jTextAreaClause")).setText(text);
            return null;
        });
        Ui.click(form, Resources.global.getString("IDOK"));
        Ui.settle();
        Ui.settle();
    }

    /** Deletes the shown clause, as the user confirms it. */
    static void delete(FormClauseEditor editor) throws Exception {
        Ui.click(editor, Resources.global.getString("IDDELETE_CLAUSE"));
        JOptionPane confirm = Ui.pane();
        // Setting the pane's value answers the confirmation as a click on Yes would.
        SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
        Ui.settle();
    }

    static void seed() throws Exception {
        // Server() starts the server first if no test has done so yet; then the account's clauses
        // file is replaced with the copy from stubs/data.
        Running.server().write(CLAUSES, Files.readString(Path.of("stubs/data", CLAUSES)));
    }

    @Test
    void writesBrowsesEditsAndDeletesAClause() throws Exception {
        seed();
        FormClauseEditor editor = open("");
        Ui.click(editor, Resources.global.getString("IDNEW_CLAUSE"));
        fill(Ui.window(FormNewClause.class), "Contingencies", "Inspection", "Subject to a home inspection & report.");
        // The ampersand is stored escaped as &amp; in the XML, and the check after the level
        // change shows that it reads back unescaped.
        assertTrue(Running.server().read(CLAUSES).contains("<Title>Inspection</Title><Text>Subject to a home inspection &amp; report."));

        select(editor, "jComboBoxLevel", Resources.global.getString("BROKER_CLAUSE"));
        JTextArea text = Ui.field(editor, "jTextAreaDescription");
        assertTrue(text.getText().startsWith("Buyer will pay the purchase price in cash"));
        assertFalse(((AbstractButton) Ui.field(editor, "jButtonEditClause")).isEnabled(), "an agent may not edit broker clauses");

        select(editor, "jComboBoxLevel", Resources.global.getString("AGENT_CLAUSE"));
        assertEquals("Subject to a home inspection & report.", text.getText());
        Ui.click(editor, Resources.global.getString("IDEDIT_CLAUSE"));
        fill(Ui.window(FormNewClause.class), "Contingencies", "Inspection", "Subject to an inspection within 10 days.");
        assertTrue(Running.server().read(CLAUSES).contains("<Text>Subject to an inspection within 10 days."));

        delete(editor);
        // memberclause is the only level that an empty role may write, as the role test shows, so
        // deleting its one clause removes the whole level from the file.
        assertFalse(Running.server().read(CLAUSES).contains("memberclause"), "the last agent clause went with its level");
        editor.dispose();
    }

    @Test
    void exportsAnEditedClauseThenDeletesItOnce(@TempDir Path dir) throws Exception {
        seed();
        FormClauseEditor editor = open("");
        Ui.click(editor, Resources.global.getString("IDNEW_CLAUSE"));
        fill(Ui.window(FormNewClause.class), "Contingencies", "Inspection", "Subject to a home inspection.");
        select(editor, "jComboBoxLevel", Resources.global.getString("AGENT_CLAUSE"));
        Ui.click(editor, Resources.global.getString("IDEDIT_CLAUSE"));
        fill(Ui.window(FormNewClause.class), "Contingencies", "Walk-through 48h", "Buyer may walk through 48 hours before closing.");

        select(editor, "jComboBoxLevel", Resources.global.getString("AGENT_CLAUSE"));
        Ui.click(editor, Resources.global.getString("IDEXPORT"));
        OutputTest.choose(dir.toFile());
        Ui.settle();
        // The export writes agentclauses.cls into the chosen folder, and the file carries the
        // edited title, not the first one.
        assertTrue(Files.readString(dir.resolve("agentclauses.cls")).contains("<Title>Walk-through 48h</Title>"));

        delete(editor);
        assertFalse(Running.server().read(CLAUSES).contains("Walk-through 48h"));
        // Besides the server file, the local copy under MainPanel._strClausesPath goes once the
        // level has no clauses left.
        assertFalse(Files.exists(Path.of(MainPanel._strClausesPath, "memberclause.cls")), "the local level went with its last clause");
        JComboBox<?> titles = Ui.field(editor, "jComboBoxTitle");
        for (int i = 0; i < titles.getItemCount(); i++)
            assertFalse(titles.getItemAt(i).toString().contains("Walk-through"));

        Ui.click(editor, Resources.global.getString("IDIMPORT"));
        JFileChooser chooser = Ui.find(Ui.window(JDialog.class), JFileChooser.class, c -> true);
        // Selecting the file and approving it on the event thread does what the user's Open click
        // would.
        Ui.edt(() -> { chooser.setSelectedFiles(new File[] { dir.resolve("agentclauses.cls").toFile() }); chooser.approveSelection(); return null; });
        Ui.settle();
        // The import brings the clause back on the server with both its edited title and its
        // edited text, which completes the round trip through the exported file.
        assertTrue(Running.server().read(CLAUSES).contains("<Title>Walk-through 48h</Title>"));
        select(editor, "jComboBoxLevel", Resources.global.getString("AGENT_CLAUSE"));
        assertEquals("Buyer may walk through 48 hours before closing.", ((JTextArea) Ui.field(editor, "jTextAreaDescription")).getText());
        editor.dispose();
    }

    @Test
    void deletingUnderAllShowsTheNextClauseUntilTheLastIsGone() throws Exception {
        seed();
        // REFN_MASTER may write all three levels, so every clause in the sample file can be
        // deleted here.
        FormClauseEditor editor = open("REFN_MASTER");
        JComboBox<?> levels = Ui.field(editor, "jComboBoxLevel"), categories = Ui.field(editor, "jComboBoxCategory");
        JTextArea text = Ui.field(editor, "jTextAreaDescription");
        List<Throwable> thrown = new ArrayList<Throwable>();
        // The default handler collects exceptions from any thread, including the event thread, so
        // the assertion at the end can demand that none occurred; the finally block clears it to
        // null, the JVM default.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            // Level 0 with the last category is the view the test name calls All; the shown clause
            // is the library level's only one.
            Ui.edt(() -> { levels.setSelectedIndex(0); categories.setSelectedIndex(categories.getItemCount() - 1); return null; });
            assertEquals("Seller will deliver possession of the property to Buyer at closing.", text.getText());
            delete(editor);
            // Deleting the last clause of the list sends the category back to index 0 and shows
            // the next clause, the broker cash clause.
            assertEquals(0, categories.getSelectedIndex(), "the library level went with its only clause, last under All");
            assertTrue(text.getText().startsWith("Buyer will pay the purchase price in cash"));
            delete(editor);
            // After the last ZFOClause is gone, the editor must fall back to level 0 with an empty
            // text rather than fail.
            assertFalse(Running.server().read(CLAUSES).contains("<ZFOClause>"));
            assertEquals(0, levels.getSelectedIndex());
            assertEquals("", text.getText());
            // An empty ArrayList prints as [], so a failure message lists any exception thrown on
            // the way.
            assertEquals("[]", thrown.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
            editor.dispose();
        }
    }

    @Test
    void usesAClauseInTheSelectedFieldOfTheOpenForm() throws Exception {
        seed();
        MainPanel main = Running.program();
        // Opens form SLD-2 from the first library as a transaction on the event thread; without
        // that number nothing opens and the field search below fails.
        for (ClsFormDetail form : main.currentUser.libraries.get(0)._forms)
            if (form._strNumber.equals("SLD-2"))
                Ui.edt(() -> { main.addTransactionForm(form, true); return null; });
        JBaseField address = Ui.find(main, JBaseField.class, f -> f.getDataField().getDescription().equals("Property Address"));
        // The focus handler is called directly in place of a real focus event, so that this field
        // counts as the selected one.
        Ui.edt(() -> { address.baseFieldfocusGained(null); return null; });
        SwingUtilities.invokeLater(() -> main.actionPerformed(new ActionEvent(main, 0, "clauseEditor32")));
        // The first clause that the editor shows is the broker cash clause, and using it must put
        // that text into the selected field.
        Ui.click(loaded(Ui.window(FormClauseEditor.class)), Resources.global.getString("IDUSE_CLAUSE"));
        Ui.settle();
        Ui.settle();
        try {
            assertTrue(address.getEditor().getText().contains("Buyer will pay the purchase price in cash"));
        } finally {
            // Closing posts a save prompt, and answering No closes the transaction unsaved, so the
            // form does not stay open for later tests.
            SwingUtilities.invokeLater(() -> main.closeTransaction(false));
            JOptionPane save = Ui.pane();
            SwingUtilities.invokeAndWait(() -> save.setValue(JOptionPane.NO_OPTION));
            Ui.settle();
        }
    }

    @Test
    void newClauseWithoutTitleIsRefusedByTheDialog() throws Exception {
        clsClauseStatus member = new clsClauseStatus();
        member._strName = "memberclause";
        // The dialog gets one writable level, memberclause, an empty second list and null as its
        // last argument.
        FormNewClause form = new FormNewClause(Running.program()._FrameOwner, true, new ArrayList<Reportable>(List.of(member)),
                new ArrayList<Reportable>(), null);
        fill(form, "Repairs", "", "Seller will repair the roof.");
        // The refusal message must end with a line that names the Title field, the one left empty.
        assertTrue(Ui.message().endsWith("\n" + Resources.global.getString("TITLE") + "\n"));
        // _isOK stays false after the refusal, so the dialog reports no clause to its caller.
        assertFalse(form._isOK);
    }

    @Test
    void theRoleDecidesWhichLevelsMayBeWritten() throws Exception {
        // Each case pairs a role with the level names expected, in order. For example, PowerUSER
        // gets two levels, so the expected text is the SELECT_LEVEL prompt, then memberclause
        // locationclause; the empty role gets one level and no prompt.
        String[][] cases = { { "", "memberclause" }, { "PowerUSER", "memberclause locationclause" },
                { "LOCATIONADMIN", "memberclause locationclause globalclause" }, { "REFN_MASTER", "memberclause locationclause globalclause" } };
        try {
            for (String[] c : cases) {
                List<String> names = new ArrayList<String>();
                for (Reportable r : open(c[0])._ClausesStatusList)
                    names.add(r.toString());
                String expected = (names.size() > 1 ? Resources.global.getString("SELECT_LEVEL") + " " : "") + c[1];
                assertEquals(expected, String.join(" ", names), "role '" + c[0] + "'");
            }
        } finally {
            // Puts the shared profile's role back to empty, the role that open("") uses in the
            // other tests.
            Running.program().currentUser.userProfile._strRole = "";
        }
    }
}
