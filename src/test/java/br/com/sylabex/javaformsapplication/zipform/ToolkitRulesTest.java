/*
 * Checks two small rules without the running program: StringLogicalComparer orders names by
 * numeric value ignoring case, and OnlyIntegerDocument refuses inserts that are not accepted as
 * integers or exceed its length.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

class ToolkitRulesTest {

    @Test
    void logicalOrderComparesNumbersByValueAndIgnoresCase() {
        List<String> names = Arrays.asList("form 10", "Form 2", "form 02a", "Form 1");
        names.sort(new StringLogicalComparer());
        assertEquals(Arrays.asList("Form 1", "Form 2", "form 02a", "form 10"), names);
    }

    @Test
    void integerDocumentRefusesLettersAndTooLongInput() throws BadLocationException {
        OnlyIntegerDocument doc = new OnlyIntegerDocument(0, true, 6);
        doc.insertString(0, "12a", null);
        doc.insertString(0, "-1", null);
        doc.insertString(0, "12-34", null);
        // Only "12-34" remains; inserting "56" at offset 5 would give 7 characters against the
        // limit of 6.
        doc.insertString(5, "56", null);
        assertEquals("12-34", doc.getText(0, doc.getLength()));
    }
}
