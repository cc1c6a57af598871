package com.pelvaren.javaforms.esignatures.preview;

import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

/**
 * The context menu of a tab in the preview; its items are handled by the listener.
 */
public class PreviewPopupMenu extends JPopupMenu {
    private static final long serialVersionUID = 1L;

    public PreviewPopupMenu(ActionListener listener) {
        throw new UnsupportedOperationException("missing: [docusign]");
    }
}
