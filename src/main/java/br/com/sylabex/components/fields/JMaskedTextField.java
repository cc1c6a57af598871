package br.com.sylabex.components.fields;

import java.awt.Toolkit;
import java.util.Arrays;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Single-line editor that makes typed and pasted text follow an input mask.
 * Mask characters (as in the forms' data dictionary):
 * '#' or '9' a digit, '?' a letter, 'A' or 'a' a letter or digit, '&', 'C' or '*' any character,
 * '>' upper case from here on, '<' lower case from here on, '\' makes the next character a literal.
 * Every other character is a literal that is filled in by itself.
 * With the mask disabled (free text mode) the field takes any text.
 */
public class JMaskedTextField extends JTextField {
    private static final long serialVersionUID = 1L;

    /**
     * replaceSelection also uses 0 to mark a typed character as used up, so a typed NUL is
     * dropped.
     */
    private static final char LITERAL = 0;

    private final char[] _slots;     // placeholder per position, LITERAL for a literal
    private final char[] _literals;  // the literal per position
    private final int[] _case;       // 0 as typed, 1 upper, 2 lower

    private boolean _maskEnabled = true;

    /**
     * For example ">??-99" gives five positions: two letters, the literal '-' and two digits, all
     * upper case. '>' and '<' take no position. A trailing '\' is itself a literal.
     */
    public JMaskedTextField(String mask) {
        int n = 0;
        char[] slots = new char[mask.length()];
        char[] literals = new char[mask.length()];
        int[] cases = new int[mask.length()];
        int caseMode = 0;
        for (int i = 0; i < mask.length(); i++) {
            char m = mask.charAt(i);
            if (m == '>') {
                caseMode = 1;
            } else if (m == '<') {
                caseMode = 2;
            } else {
                if (m == '\\' && i + 1 < mask.length()) {
                    slots[n] = LITERAL;
                    literals[n] = mask.charAt(++i);
                } else if ("#9?Aa&C*".indexOf(m) >= 0) {
                    slots[n] = m;
                } else {
                    slots[n] = LITERAL;
                    literals[n] = m;
                }
                // The case mode holds for every later position until the next '>' or '<'.
                cases[n++] = caseMode;
            }
        }
        // Trims to the real number of positions, which is fewer than the mask length when the mask
        // has '>', '<' or '\'.
        _slots = Arrays.copyOf(slots, n);
        _literals = Arrays.copyOf(literals, n);
        _case = Arrays.copyOf(cases, n);
    }

    public void enableMask(boolean enable) {
        _maskEnabled = enable;
    }

    @Override
    public void replaceSelection(String content) {
        // Free text mode, a read-only field and null fall back to plain JTextField behaviour.
        if (! _maskEnabled || ! isEditable() || content == null) {
            super.replaceSelection(content);
            return;
        }
        Document doc = getDocument();
        try {
            int start = getSelectionStart();
            int end = getSelectionEnd();
            StringBuilder text = new StringBuilder(doc.getText(0, doc.getLength()));
            if (end > start) {
                // typing over a selection types the field again from the selection on
                text.setLength(start);
            }
            int pos = start;
            for (int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);
                // Literals ahead of pos are filled in by themselves. A typed character equal to
                // the literal just filled is used up by it. With mask "99-99", both "1234" and
                // "12-34" give "12-34".
                while (pos < _slots.length && _slots[pos] == LITERAL) {
                    setAt(text, pos, _literals[pos]);
                    pos++;
                    if (c == _literals[pos - 1]) {
                        c = 0;
                        break;
                    }
                }
                if (c == 0) {
                    continue;
                }
                // A character past the end of the mask, or of the wrong kind, beeps and is
                // dropped; the rest of the content is still typed.
                if (pos >= _slots.length || ! accepts(_slots[pos], c)) {
                    Toolkit.getDefaultToolkit().beep();
                    continue;
                }
                if (_case[pos] == 1) {
                    c = Character.toUpperCase(c);
                } else if (_case[pos] == 2) {
                    c = Character.toLowerCase(c);
                }
                setAt(text, pos++, c);
            }
            // The document is rewritten only when the text changed, so a rejected keystroke fires
            // no document events.
            if (! text.toString().equals(doc.getText(0, doc.getLength()))) {
                doc.remove(0, doc.getLength());
                doc.insertString(0, text.toString(), null);
            }
            // Clamped because pos can point past the end of the text.
            setCaretPosition(Math.min(pos, doc.getLength()));
        } catch (BadLocationException e) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * pos is never beyond text.length(), so appending puts c exactly at pos.
     */
    private static void setAt(StringBuilder text, int pos, char c) {
        if (pos < text.length()) {
            text.setCharAt(pos, c);
        } else {
            text.append(c);
        }
    }

    private static boolean accepts(char slot, char c) {
        switch (slot) {
            case '#':
            case '9':
                return Character.isDigit(c);
            case '?':
                return Character.isLetter(c);
            case 'A':
            case 'a':
                return Character.isLetterOrDigit(c);
            // Covers '&', 'C' and '*', which take any character.
            default:
                return true;
        }
    }
}
