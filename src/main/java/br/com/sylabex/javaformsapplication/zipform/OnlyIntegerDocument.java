package br.com.sylabex.javaformsapplication.zipform;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that takes digits only, up to a maximum length.
 */
public class OnlyIntegerDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int _intMinValue;
    private final boolean _bSeparators;
    private final int _intMaxLength;

    /**
     * @param minValue     below 0, a leading minus sign is allowed too
     * @param separators   whether spaces and dashes may stand between the digits (ZIP+4, card numbers)
     * @param maxLength    the most characters the field takes
     */
    public OnlyIntegerDocument(int minValue, boolean separators, int maxLength) {
        _intMinValue = minValue;
        _bSeparators = separators;
        _intMaxLength = maxLength;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // The whole insert is refused, not cut, when it would pass the maximum. With a limit of 5
        // and "123" typed, pasting "456" adds nothing.
        if (str == null || getLength() + str.length() > _intMaxLength)
            return;
        // One bad character rejects the entire string.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Separators may not come first; a minus may only come first. With separators, "12-34"
            // is taken but "-12" is not unless minValue is below 0.
            boolean ok = Character.isDigit(c)
                    || (_bSeparators && (c == ' ' || c == '-') && offs + i > 0)
                    || (_intMinValue < 0 && c == '-' && offs + i == 0);
            if (!ok)
                return;
        }
        super.insertString(offs, str, a);
    }
}
