/*
 * A text field whose document drops any insert that holds a non-digit. Typing, pasting and the
 * initial text all pass through insertString, so they all meet the same check.
 */
package br.com.sylabex.components;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes digits only.
 */
public class IntegerTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    public IntegerTextField(int value, int columns) {
        super(new PlainDocument() {
            private static final long serialVersionUID = 1L;

            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                // The insert is taken or dropped whole, not filtered: pasting "12a" inserts
                // nothing. An empty string passes, since allMatch is true on no characters.
                if (str != null && str.chars().allMatch(Character::isDigit))
                    super.insertString(offs, str, a);
            }
        }, String.valueOf(value), columns);
    }
}
