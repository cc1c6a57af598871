/*
 * Shows a modal password dialog whose mode is fixed when it is built, by whether the transaction
 * detail is already locked. Locking asks for a non-empty password twice. Unlocking compares the
 * entry with the stored password. On success, apply writes the new state to the transaction detail
 * and to the transaction info data, flags the document as modified, and the dialog sets _isOK and
 * disposes itself. Cancel or a failed check leaves the document untouched.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.ui.DialogUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

// Locks a transaction with a password, or unlocks a locked one when the password is given.
public class FormLockTransaction extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Becomes true only after apply has run; callers read it once the modal dialog returns.
     */
    public boolean _isOK = false;

    private final ClsXmlDocument _doc;
    private final boolean _unlock;
    private final JPasswordField jPassword = new JPasswordField(20);
    private final JPasswordField jConfirm = new JPasswordField(20);
    private JButton jButtonOK;
    private JButton jButtonCancel;

    public FormLockTransaction(Frame owner, ClsXmlDocument doc) {
        super(owner, true);
        _doc = doc;
        // Read once, so the dialog stays in the mode it opened in even though apply changes
        // _Locked.
        _unlock = doc.oTransDetail._Locked;
        initialize();
    }

    private void initialize() {
        setTitle(Resources.global.getString(_unlock ? "UNLOCK_TXN_TITLE" : "LOCK_TXN_TITLE"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        fields.add(new JLabel(Resources.global.getString("PASSWORD")), c);
        fields.add(jPassword, c);
        // The confirm field is added only when locking, so in unlock mode it is never shown or
        // read.
        if (!_unlock) {
            c.gridy = 1;
            fields.add(new JLabel(Resources.global.getString("LOCK_TXN_CONFIRM_PASSWORD")), c);
            fields.add(jConfirm, c);
        }

        jButtonOK = new JButton(Resources.global.getString("IDOK"));
        jButtonOK.addActionListener(this);
        jButtonCancel = new JButton(Resources.global.getString("IDCANCEL"));
        jButtonCancel.addActionListener(this);
        setResizable(false);
        DialogUtil.layOut(this, fields, jButtonOK, jButtonCancel);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonCancel) {
            dispose();
            return;
        }
        // The entry is compared as typed, without trimming.
        String password = new String(jPassword.getPassword());
        if (_unlock) {
            if (!password.equals(_doc.oTransDetail._strPassword)) {
                JOptionPane.showMessageDialog(this, Resources.global.getString("LOCK_TXN_WRONG_PASSWORD"));
                // After a wrong password the field is cleared and the dialog stays open for
                // another try.
                jPassword.setText("");
                return;
            }
            // Unlocking stores an empty password along with the cleared lock flag.
            apply(false, "");
        } else {
            // An empty password is refused only when locking.
            if (password.length() == 0) {
                JOptionPane.showMessageDialog(this, Resources.global.getString("PASSWORD_NOT_NULL"));
                return;
            }
            if (!password.equals(new String(jConfirm.getPassword()))) {
                JOptionPane.showMessageDialog(this, Resources.global.getString("LOCK_TXN_PASSWORD_MISMATCH"));
                // On a mismatch only the confirmation is cleared; the first entry is kept.
                jConfirm.setText("");
                return;
            }
            apply(true, password);
        }
        _isOK = true;
        dispose();
    }

    // the lock is kept in the transaction detail and in its Camber transaction info stream
    private void apply(boolean locked, String password) {
        // The detail fields are set before saveCamberTransactionInfoData, which receives the same
        // password and flag.
        _doc.oTransDetail._Locked = locked;
        _doc.oTransDetail._strPassword = password;
        _doc.saveCamberTransactionInfoData(password, locked);
        _doc.setModifiedHeader(true);
        _doc.setModified(true);
    }
}
