package br.com.sylabex.components.fields;

import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.TextBlock;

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

    public void install(FieldObject field) {
        _field = field;
        adjustParagraph();
    }

    /**
     * Applies the field's alignment to every paragraph (again after the text or font changed).
     */
    public void adjustParagraph() {
        int align = StyleConstants.ALIGN_LEFT;
        if (_field != null) {
            int alignment = _field.getAlignment();
            if ((alignment & TextBlock.AL_POSCENTER) > 0) {
                align = StyleConstants.ALIGN_CENTER;
            } else if ((alignment & TextBlock.AL_POSRIGHT) > 0) {
                align = StyleConstants.ALIGN_RIGHT;
            }
        }
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setAlignment(attrs, align);
        setParagraphAttributes(0, getLength(), attrs, false);
    }
}
