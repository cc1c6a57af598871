package br.com.sylabex.components;

import br.com.sylabex.components.i32.FieldObject;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The text of one datum. Every field linked to the datum edits this document.
 * A max length of 0 means no limit.
 */
public class ZipPlainDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    private int _intMaxLength = 0;

    private FieldObject _field;

    public int getMaxLength() {
        return _intMaxLength;
    }

    public void setMaxLength(int maxLength) {
        _intMaxLength = maxLength;
    }

    // the field that is editing the document now
    public void setField(FieldObject field) {
        _field = field;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) {
            return;
        }
        // Text past the limit is cut, not refused: with max 10 and 8 chars present, inserting
        // "abcd" keeps "ab". A full document ignores the insert without error.
        if (_intMaxLength > 0) {
            int room = _intMaxLength - getLength();
            if (room <= 0) {
                return;
            }
            if (str.length() > room) {
                str = str.substring(0, room);
            }
        }
        super.insertString(offs, str, a);
    }
}
