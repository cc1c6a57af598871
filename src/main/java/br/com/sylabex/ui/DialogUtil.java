package br.com.sylabex.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The plain layout of the program's small dialogs.
 */
public class DialogUtil {

    /** Puts center above a row of the buttons on the right, makes the first button the default one, and packs the dialog. */
    public static void layOut(JDialog dialog, JComponent center, JButton... buttons) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton button : buttons)
            row.add(button);
        JPanel content = new JPanel(new BorderLayout());
        content.add(center, BorderLayout.CENTER);
        content.add(row, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.getRootPane().setDefaultButton(buttons[0]);
        dialog.pack();
    }
}
