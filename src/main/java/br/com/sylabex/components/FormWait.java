/*
 * Shows a small undecorated, non-modal dialog over its owner, holding a spinning progress panel
 * above a localized "please wait" label.
 */
package br.com.sylabex.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A small window with a busy wheel, shown while work goes on in the background.
 */
public class FormWait extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Built without its own text, since the label below already shows it.
     */
    public HiPerfInfiniteProgressPanel _progressPanel = new HiPerfInfiniteProgressPanel(false);

    public FormWait(Frame owner) {
        // false makes the dialog non-modal, so showing it does not block the caller that goes on
        // to start the work.
        super(owner, false);
        jbInit();
    }

    private void jbInit() {
        setUndecorated(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_progressPanel, BorderLayout.CENTER);
        JLabel label = new JLabel(Resources.global.getString("PLEASE_WAIT"), SwingConstants.CENTER);
        getContentPane().add(label, BorderLayout.PAGE_END);
        setSize(new Dimension(180, 140));
        // Centering uses the dialog's size, so setSize has to come first.
        setLocationRelativeTo(getOwner());
    }
}
