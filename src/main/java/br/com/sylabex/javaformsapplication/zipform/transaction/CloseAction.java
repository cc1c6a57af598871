package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

// Bound to Escape and the key C of a confirm dialog: closes it without an answer, as Cancel.
public class CloseAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
        // Any other source is ignored; CLOSED_OPTION makes the pane return as if its window were
        // closed.
        if (e.getSource() instanceof JOptionPane)
            ((JOptionPane) e.getSource()).setValue(JOptionPane.CLOSED_OPTION);
    }
}
