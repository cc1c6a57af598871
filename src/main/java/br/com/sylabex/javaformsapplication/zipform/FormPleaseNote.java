/*
 * A modal dialog that warns before a form is removed, naming the form, and offers OK, Cancel and a
 * "don't show again" check box. Either button goes through close, which stores the answer and the
 * check box state in the public fields and then disposes the window. Because the dialog is modal,
 * a caller's setVisible(true) returns only after that, and the caller can then read _isOK and
 * _dontShowMessage.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import br.com.sylabex.components.Resources;

/**
 * Asks before a form is removed from the transaction. _isOK tells the answer; _dontShowMessage that the user
 * does not want to be asked again.
 */
public class FormPleaseNote extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Stays false when the window is closed from its title bar, because only the two buttons go
     * through close.
     */
    public boolean _isOK = false;
    public boolean _dontShowMessage = false;

    private final String _strFormName;
    private JCheckBox jCheckBoxDontShow = null;

    public FormPleaseNote(Frame owner, String formName) {
        super(owner, true);
        _strFormName = formName;
        initialize();
    }

    private void initialize() {
        setTitle(Resources.global.getString("REMOVE_FORM"));
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The name is escaped before it goes into the HTML label, so a name like "A<B & C" shows
        // as typed instead of being read as markup. & is replaced first so that the &amp; in the
        // &lt; added next is not escaped again. The fixed 300px body width makes long text wrap.
        JLabel message = new JLabel("<html><body style='width:300px'>"
                + Resources.formatGlobal("PLEASE_NOTE_REMOVE_FORM", _strFormName.replace("&", "&amp;").replace("<", "&lt;")) + "</body></html>");
        jCheckBoxDontShow = new JCheckBox(Resources.global.getString("PLEASE_NOTE_DONT_SHOW"));

        JButton jButtonOK = new JButton(Resources.global.getString("IDOK"));
        jButtonOK.addActionListener(e -> close(true));
        JButton jButtonCancel = new JButton(Resources.global.getString("CANCEL"));
        jButtonCancel.addActionListener(e -> close(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jButtonOK);
        buttons.add(jButtonCancel);

        JPanel south = new JPanel(new BorderLayout());
        south.add(jCheckBoxDontShow, BorderLayout.LINE_START);
        south.add(buttons, BorderLayout.PAGE_END);

        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 12));
        content.add(message, BorderLayout.CENTER);
        content.add(south, BorderLayout.PAGE_END);
        setContentPane(content);
        // Enter in the dialog presses OK.
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    private void close(boolean ok) {
        _isOK = ok;
        // The check box is read on Cancel too, so "don't show again" is recorded whatever the
        // answer.
        _dontShowMessage = jCheckBoxDontShow.isSelected();
        setVisible(false);
        dispose();
    }
}
