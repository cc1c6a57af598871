package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

// Bound to the key Y of a confirm dialog: answers Yes.
public class YesAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JOptionPane)
            ((JOptionPane) e.getSource()).setValue(JOptionPane.YES_OPTION);
    }
}
