/*
 * Runs a modal dialog with one text field prefilled from the caller. Apply and Remove store the
 * trimmed text in _text and the chosen action in _action, then hide the dialog. Cancel only resets
 * _action. The caller passes the current text in and reads both public fields after setVisible
 * returns.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the "N/A" text and whether to put it in every empty text field of the form
 * ("apply") or take it out again ("remove"). The caller reads _action and _text.
 */
public class FormNA extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Stays "cancel" when the dialog is closed from its title bar, since only the buttons change
     * it.
     */
    public String _action = "cancel";
    public String _text;

    private JTextField jTextNA = null;
    private JButton jButtonApply = null;
    private JButton jButtonRemove = null;
    private JButton jButtonCancel = null;

    public FormNA(Frame owner, String text) {
        super(owner);
        // Prefills the field; on cancel, _text keeps this value.
        _text = text;
        initialize();
    }

    private void initialize() {
        setModal(true);
        setResizable(false);
        setTitle(Resources.global.getString("NA_TITLE"));

        jTextNA = new JTextField(_text, 20);
        jButtonApply = createButton("NA_APPLY");
        jButtonRemove = createButton("NA_REMOVE");
        jButtonCancel = createButton("IDCANCEL");

        JPanel text = new JPanel(new BorderLayout(5, 5));
        text.add(new JLabel(Resources.global.getString("NA_TEXT")), BorderLayout.NORTH);
        text.add(jTextNA, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jButtonApply);
        buttons.add(jButtonRemove);
        buttons.add(jButtonCancel);

        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        content.add(text, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Pressing Enter chooses Apply.
        getRootPane().setDefaultButton(jButtonApply);
        pack();
    }

    private JButton createButton(String key) {
        JButton button = new JButton(Resources.global.getString(key));
        button.addActionListener(this);
        return button;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonApply || e.getSource() == jButtonRemove) {
            String text = jTextNA.getText().trim();
            // An empty or blank entry keeps the dialog open and returns focus to the field, for
            // both Apply and Remove.
            if (text.length() == 0) {
                jTextNA.requestFocusInWindow();
                return;
            }
            _text = text;
            _action = e.getSource() == jButtonApply ? "apply" : "remove";
        } else {
            _action = "cancel";
        }
        setVisible(false);
    }
}
