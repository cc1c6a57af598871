package br.com.sylabex.javaformsapplication.zipform;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import br.com.sylabex.components.Resources;

/**
 * The small progress panel of a background task, shown in the main panel's task area. Its Cancel button
 * sets isCanceled, which the task reads between its steps.
 */
public class JProgressPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The user asked the background task to stop. */
    public static volatile boolean isCanceled = false;

    public JProgressPanel() {
        super(new BorderLayout(4, 0));
        // The flag is static, so building a new panel clears a cancel left by an earlier task.
        isCanceled = false;
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JButton cancel = new JButton(Resources.global.getString("CANCEL"));
        // One click is enough: the button is disabled and the flag stays set until the next panel
        // is built.
        cancel.addActionListener(e -> {
            isCanceled = true;
            cancel.setEnabled(false);
        });
        add(bar, BorderLayout.CENTER);
        add(cancel, BorderLayout.LINE_END);
    }
}
