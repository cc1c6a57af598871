package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.FieldObject;

import java.awt.KeyboardFocusManager;

import javax.swing.JTextPane;

/**
 * Multi-line editor of a field: a text pane whose document is a FieldStyledDocument
 * bound to the field.
 */
public class JFieldTextArea extends JTextPane {
    private static final long serialVersionUID = 1L;

    public JFieldTextArea(FieldObject field) {
        // This must come first. Setting the kit replaces the document with one the kit creates,
        // and the next line casts that to FieldStyledDocument.
        setEditorKit(new ZFEditorKit());
        ((FieldStyledDocument) getDocument()).install(field);
        // Tab and Shift+Tab move between the fields, as in the single-line editors
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
    }
}
