/*
 * Runs the spell check through MainPanel.onSpellCheck on form SPA-1 from the first library. It
 * adds that form to a fresh transaction, puts a misspelling in Property Address and an unknown
 * surname in Additional Terms, then answers each question through the Ui helpers. Change takes the
 * first suggestion into its field. Add must write the word to words.usr in the user path, so a
 * second run asks nothing.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import standin.Running;
import standin.Ui;

// The spell check of the selected form, as F6/F7 and the Spell check menu start it, on the sample library's SPA-1.
class SpellCheckTest {

    /**
     * Searches only the first page of the form. An unknown description fails the test with that
     * description as the message instead of returning null.
     */
    static FieldObject field(ClsFormDetail form, String description) {
        for (FieldObject f : form.getLanForm().getPages().get(0).getFieldObjects())
            if (f.getDescription().equals(description))
                return f;
        throw new AssertionError(description);
    }

    @Test
    void asksAboutEachWrongWordChangesOneAndAddsTheOtherToTheUserWords() throws Exception {
        MainPanel main = Running.program();
        ClsFormDetail form = null;
        for (ClsFormDetail f : main.currentUser.libraries.get(0)._forms)
            if (f._strNumber.equals("SPA-1"))
                form = f;
        // Copied to a final local so the lambdas run by Ui.edt can capture it.
        final ClsFormDetail spa = form;
        Ui.edt(() -> {
            // _Document is set to null here and again in the finally block, so the form goes into
            // a new document and none is left open for later tests.
            main._Document = null;
            main.addTransactionForm(spa, true);
            return null;
        });
        FieldObject address = field(spa, "Property Address"), terms = field(spa, "Additional Terms");
        Ui.edt(() -> {
            address.setValue("12 Maple Stret");
            terms.setValue("Buyer pays the Kowalczyk survey.");
            return null;
        });
        try {
            // The check starts from the test thread; its questions are then picked up with Ui.pane
            // and answered with Ui.click.
            main.onSpellCheck(false);
            JOptionPane pane = Ui.pane();
            assertNotNull(Ui.find(pane, JLabel.class, l -> "Not in the dictionary: Stret".equals(l.getText())));
            // The first suggestion is the one Change is expected to put in, which the check of the
            // address value below confirms.
            assertEquals("Street", String.valueOf(Ui.find(pane, JList.class, l -> true).getModel().getElementAt(0)));
            Ui.click(pane, "Change");
            pane = Ui.pane();
            assertNotNull(Ui.find(pane, JLabel.class, l -> "Not in the dictionary: Kowalczyk".equals(l.getText())));
            Ui.click(pane, "Add");
            assertEquals("The spell check is complete.", Ui.message());
            assertEquals("12 Maple Street", address.getValue());
            assertEquals("Buyer pays the Kowalczyk survey.", terms.getValue());
            // Add must leave exactly one line in words.usr, so the file is expected to hold no
            // words before this test.
            assertEquals(List.of("Kowalczyk"), Files.readAllLines(new File(MainPanel._strUserPath, "words.usr").toPath()));

            // checked again, nothing is asked: the word is the user's now
            main.onSpellCheck(false);
            assertEquals("The spell check is complete.", Ui.message());
        } finally {
            main._Document = null;
        }
    }
}
