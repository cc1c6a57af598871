package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.FieldObject;

import javax.swing.JTextPane;

/**
 * Multi-line editor of a field: a text pane whose document is a FieldStyledDocument
 * bound to the field.
 */
public class JFieldTextArea extends JTextPane {
    private static final long serialVersionUID = 1L;

    public JFieldTextArea(FieldObject field) {
        setEditorKit(new ZFEditorKit());
        ((FieldStyledDocument) getDocument()).install(field);
    }
}
