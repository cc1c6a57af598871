package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.TextBlock;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Document of the multi-line field editor (JFieldTextArea): its paragraphs follow
 * the alignment of the field they edit.
 */
public class FieldStyledDocument extends DefaultStyledDocument {
    private static final long serialVersionUID = 1L;

    private FieldObject _field;

    /**
     * The field's alignment and first line start apply at once, not only after the next edit.
     */
    public void install(FieldObject field) {
        _field = field;
        adjustParagraph();
    }

    // a new paragraph takes the attributes of the one it was split from: the indent is set again
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        super.insertString(offs, str, a);
        // Only text containing a newline creates paragraphs, so other inserts skip the re-layout.
        if (str.indexOf('\n') >= 0) {
            adjustParagraph();
        }
    }

    /**
     * Applies the field's alignment to every paragraph, and its first line's start to the first (again after the text or font changed).
     */
    public void adjustParagraph() {
        int align = StyleConstants.ALIGN_LEFT;
        if (_field != null) {
            int alignment = _field.getAlignment();
            // When both bits are set, centre takes precedence over right.
            if ((alignment & TextBlock.AL_POSCENTER) > 0) {
                align = StyleConstants.ALIGN_CENTER;
            } else if ((alignment & TextBlock.AL_POSRIGHT) > 0) {
                align = StyleConstants.ALIGN_RIGHT;
            }
        }
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setAlignment(attrs, align);
        // Every indent goes back to 0 first, so a paragraph split from the first one does not keep
        // its first line start.
        StyleConstants.setFirstLineIndent(attrs, 0);
        setParagraphAttributes(0, getLength() + 1, attrs, false); // + 1: the last paragraph too
        if (_field != null) {
            // the first line starts where the field's first line starts
            TextBlock block = _field.getTextBlock();
            SimpleAttributeSet first = new SimpleAttributeSet();
            // The indent is how far the first line's left edge lies inside the block area, scaled
            // by the zoom factor and converted to device units.
            StyleConstants.setFirstLineIndent(first, _field.getImage().getTransform().logicalToDevice(
                    (int) ((block.getArealeft(0) - block.getBlockarea().left) * ZFEditorKit.ZOOM_FACTOR)));
            // A range of length 0 at offset 0 touches only the first paragraph.
            setParagraphAttributes(0, 0, first, false);
        }
    }
}
