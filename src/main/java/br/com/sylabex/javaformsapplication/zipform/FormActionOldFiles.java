/*
 * Shows a modal dialog with one check box per kind of old file, all checked at start, and blocks
 * in its constructor until the dialog is hidden. The caller then reads RetValue, which is
 * OK_OPTION only after OK. It also reads getArrayManualSelect, whose entries follow the order of
 * KINDS.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

// Asks which kinds of files of the old desktop version to import:
// transactions, templates, clauses, logos and look-up fields, in that order
public class FormActionOldFiles extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Resource keys of the kinds. Their order fixes both the order of the check boxes and the
     * positions in getArrayManualSelect.
     */
    private static final String[] KINDS = { "OLD_FILES_TRANSACTIONS", "OLD_FILES_TEMPLATES", "OLD_FILES_CLAUSES",
            "OLD_FILES_LOGOS", "OLD_FILES_LOOKUPS" };

    // -1 when the user cancelled
    public int RetValue = -1;

    /**
     * Filled by initialize, with one box per entry of KINDS.
     */
    private JCheckBox[] jCheckBoxKinds = new JCheckBox[KINDS.length];
    private JButton jButtonOK = null;
    private JButton jButtonCancel = null;

    // shows itself, modal; RetValue and getArrayManualSelect give the answer
    public FormActionOldFiles(Frame owner) {
        super(owner);
        initialize();
        setLocationRelativeTo(owner);
        // Returns only after the dialog is hidden, since it is modal.
        setVisible(true);
    }

    private void initialize() {
        setModal(true);
        setResizable(false);
        setTitle(Resources.global.getString("POPUP_ITEM_IMPORT_PREVIOUS_DESKTOP_FILES"));

        JPanel kinds = new JPanel(new GridLayout(0, 1, 0, 2));
        kinds.add(new JLabel(Resources.global.getString("OLD_FILES_TEXT")));
        for (int i = 0; i < KINDS.length; i++) {
            jCheckBoxKinds[i] = new JCheckBox(Resources.global.getString(KINDS[i]), true);
            kinds.add(jCheckBoxKinds[i]);
        }

        jButtonOK = new JButton(Resources.global.getString("IDOK"));
        jButtonOK.addActionListener(this);
        jButtonCancel = new JButton(Resources.global.getString("IDCANCEL"));
        jButtonCancel.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jButtonOK);
        buttons.add(jButtonCancel);

        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        content.add(kinds, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        // Any button other than OK gives -1, and closing the window fires no action, so RetValue
        // then keeps its starting -1. The dialog is only hidden, so its boxes can still be read.
        RetValue = e.getSource() == jButtonOK ? JOptionPane.OK_OPTION : -1;
        setVisible(false);
    }

    // one entry per kind, 1 when it is to be imported
    public int[] getArrayManualSelect() {
        // E.g. with only templates and logos unchecked it gives {1, 0, 1, 0, 1}. It can be read
        // even after Cancel.
        int[] selected = new int[KINDS.length];
        for (int i = 0; i < KINDS.length; i++)
            selected[i] = jCheckBoxKinds[i].isSelected() ? 1 : 0;
        return selected;
    }
}
