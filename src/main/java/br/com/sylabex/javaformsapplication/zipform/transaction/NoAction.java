package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

// Bound to the key N of a confirm dialog: answers No.
public class NoAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
        // Only a JOptionPane source can take the answer; from any other source the key does
        // nothing.
        if (e.getSource() instanceof JOptionPane)
            ((JOptionPane) e.getSource()).setValue(JOptionPane.NO_OPTION);
    }
}
