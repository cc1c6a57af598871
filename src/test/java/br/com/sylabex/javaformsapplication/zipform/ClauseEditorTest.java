package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.FormWait;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsClauseStatus;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.Running;

// The clause editor as the Edit tab's Clauses button opens it, on the sample account's clauses.
class ClauseEditorTest {

    static final String CLAUSES = "accounts/pat.sample/clauses.xml";

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                T t = find(k, type);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** The showing window of that type, or holding a component of that type. */
    static <T> T await(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && find(w, type) != null)
                    return find(w, type);
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Clicks on the event thread, without waiting for the modal dialog that it may open. */
    static void click(Object owner, String button) throws Exception {
        AbstractButton b = field(owner, button);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Waits for what the event thread has queued; twice after a modal dialog closes, for the rest of its opener's handler. */
    static void settle() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    static FormClauseEditor open(String role) throws Exception {
        MainPanel main = Running.program();
        main.currentUser.userProfile._strRole = role;
        FormClauseEditor editor = new FormClauseEditor(main._FrameOwner, main);
        JComboBox<?> levels = field(editor, "jComboBoxLevel");
        for (int i = 0; i < 200 && (levels.getSelectedIndex() < 0 || loading()); i++)
            Thread.sleep(100);
        settle();
        return editor;
    }

    static boolean loading() {
        for (Window w : Window.getWindows())
            if (w instanceof FormWait && w.isShowing())
                return true;
        return false;
    }

    /** Selects the entry that the combo box shows with that text. */
    static void select(FormClauseEditor editor, String combo, String text) throws Exception {
        JComboBox<Object> box = field(editor, combo);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < box.getItemCount(); i++)
                if (((JLabel) box.getRenderer().getListCellRendererComponent(new JList<Object>(), box.getItemAt(i), i, false, false))
                        .getText().equals(text))
                    box.setSelectedIndex(i);
        });
    }

    static void fill(FormNewClause form, String category, String title, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JComboBox<?>) field(form, "jComboBoxCategory")).getEditor().setItem(category);
                ((JTextField) field(form, "jTextFieldTitle")).setText(title);
                ((JTextArea) field(form, "jTextAreaClause")).setText(text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        click(form, "jButtonOK");
    }

    static void seed() throws Exception {
        Running.server().write(CLAUSES, Files.readString(Path.of("stubs/data", CLAUSES)));
    }

    @Test
    void writesBrowsesEditsAndDeletesAClause() throws Exception {
        seed();
        FormClauseEditor editor = open("");
        click(editor, "jButtonNewClause");
        fill(await(FormNewClause.class), "Contingencies", "Inspection", "Subject to a home inspection & report.");
        settle();
        settle();
        assertTrue(Running.server().read(CLAUSES).contains("<Title>Inspection</Title><Text>Subject to a home inspection &amp; report."));

        select(editor, "jComboBoxLevel", Resources.global.getString("BROKER_CLAUSE"));
        JTextArea text = field(editor, "jTextAreaDescription");
        assertTrue(text.getText().startsWith("Buyer will pay the purchase price in cash"));
        assertFalse(((AbstractButton) field(editor, "jButtonEditClause")).isEnabled(), "an agent may not edit broker clauses");

        select(editor, "jComboBoxLevel", Resources.global.getString("AGENT_CLAUSE"));
        assertEquals("Subject to a home inspection & report.", text.getText());
        click(editor, "jButtonEditClause");
        fill(await(FormNewClause.class), "Contingencies", "Inspection", "Subject to an inspection within 10 days.");
        settle();
        settle();
        assertTrue(Running.server().read(CLAUSES).contains("<Text>Subject to an inspection within 10 days."));

        click(editor, "jButtonDeleteClause");
        JOptionPane confirm = await(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
        settle();
        assertFalse(Running.server().read(CLAUSES).contains("memberclause"), "the last agent clause went with its level");
        editor.dispose();
    }

    @Test
    void newClauseWithoutTitleIsRefusedByTheDialog() throws Exception {
        clsClauseStatus member = new clsClauseStatus();
        member._strName = "memberclause";
        FormNewClause form = new FormNewClause(Running.program()._FrameOwner, true, new ArrayList<Reportable>(List.of(member)),
                new ArrayList<Reportable>(), null);
        fill(form, "Repairs", "", "Seller will repair the roof.");
        JOptionPane error = await(JOptionPane.class);
        assertTrue(error.getMessage().toString().endsWith("\n" + Resources.global.getString("TITLE") + "\n"));
        SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
        settle();
        assertFalse(form._isOK);
    }

    @Test
    void theRoleDecidesWhichLevelsMayBeWritten() throws Exception {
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
            Running.program().currentUser.userProfile._strRole = "";
        }
    }
}
