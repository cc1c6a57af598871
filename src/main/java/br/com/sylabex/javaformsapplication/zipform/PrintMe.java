package br.com.sylabex.javaformsapplication.zipform;

import java.awt.print.PrinterException;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import br.com.sylabex.components.Resources;

/**
 * Prints a text (an order receipt) through a text component, after the print dialog.
 */
public class PrintMe {

    private final String _strText;

    public PrintMe(String text) {
        _strText = text;
    }

    /** @return true when the text went to the printer; false when the user cancelled or printing failed */
    public boolean print(JTextComponent component) {
        // Replaces the component's own text, so the component given should serve only for
        // printing.
        component.setText(_strText);
        try {
            // Shows the print dialog and waits. It returns false when the user cancels.
            return component.print();
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(component, Resources.global.getString("PRINTING_FAILED") + "\n" + e.getMessage(),
                    Resources.global.getString("PRINTING"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
