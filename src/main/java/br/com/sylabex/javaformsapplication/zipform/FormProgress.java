/*
 * A non-modal progress window for a long job. It talks to the job through static volatile flags,
 * so a worker thread can poll them without a reference to the window. The title, maximum and value
 * setters hop onto the event thread, so a worker may call them directly. Building a window resets
 * isCanceled, and setVisible and setFinished keep isProcessing in step.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import br.com.sylabex.components.Resources;

/**
 * The progress window of a long job (sync, PDF export, sending). Its Cancel button sets isCanceled,
 * which the job reads between its steps.
 */
public class FormProgress extends JDialog {

    private static final long serialVersionUID = 1L;

    /** The user asked the running job to stop. */
    public static volatile boolean isCanceled = false;
    /** A progress window is showing. */
    public static volatile boolean isProcessing = false;

    private JLabel jLabelTitle = null;
    private JProgressBar jProgressBar = null;
    private JButton jButtonCancel = null;

    public FormProgress(Frame owner) {
        // Non-modal, so setVisible returns at once and the caller can go on with the job while the
        // window shows.
        super(owner, false);
        // The flag is static, so a cancel left over from the last window would otherwise stop the
        // next job at once.
        isCanceled = false;
        initialize();
    }

    private void initialize() {
        setTitle(Resources.global.getString("PROCESSING"));
        // The title bar's close does nothing, so only code can take the window away, and the user
        // stops the job through Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setResizable(false);
        jLabelTitle = new JLabel(Resources.global.getString("PROCESSING"));
        // setProgressLimit replaces the maximum of 100, so with a maximum of 6 a value of 3 paints
        // 50%.
        jProgressBar = new JProgressBar(0, 100);
        jProgressBar.setStringPainted(true);
        jButtonCancel = new JButton(Resources.global.getString("CANCEL"));
        jButtonCancel.addActionListener(e -> {
            isCanceled = true;
            // Only the flag is set and the window stays open; the job stops at its next check, and
            // the disabled button shows the request was taken.
            jButtonCancel.setEnabled(false);
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jButtonCancel);
        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));
        content.add(jLabelTitle, BorderLayout.PAGE_START);
        content.add(jProgressBar, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.PAGE_END);
        setContentPane(content);
        setSize(380, 140);
    }

    /**
     * Runs the update at once when already on the event thread; from any other thread it is queued
     * and runs later.
     */
    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }

    public void setProcessTitle(final String title) {
        onEdt(() -> jLabelTitle.setText(title));
    }

    public void setProgressLimit(final int limit) {
        onEdt(() -> jProgressBar.setMaximum(limit));
    }

    public void setProgressValue(final int value) {
        onEdt(() -> jProgressBar.setValue(value));
    }

    /** The job is done: the bar is full and no job is running any more. */
    public void setFinished() {
        // Cleared at once on the calling thread, while the bar update below may run later on the
        // event thread.
        isProcessing = false;
        onEdt(() -> {
            jProgressBar.setValue(jProgressBar.getMaximum());
            jButtonCancel.setEnabled(false);
        });
    }

    @Override
    public void setVisible(boolean visible) {
        // isProcessing follows the window's visibility, so hiding it also clears the flag.
        isProcessing = visible;
        super.setVisible(visible);
    }
}
