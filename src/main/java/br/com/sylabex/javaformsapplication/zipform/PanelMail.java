/*
 * Builds the email panel: labelled To, CC and Subject fields above a word-wrapping message area.
 * The dialog first calls checkAddresses and, when it passes, getEmail. getEmail copies the fields
 * into a ZFOEmail together with the current user's name and the open transaction's id.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** The top panel of the email dialogs: the addresses, the subject and the message. */
public class PanelMail extends JPanel
{
    private static final long serialVersionUID = 1L;

    private JTextField jTextFieldTo = new JTextField();
    private JTextField jTextFieldCC = new JTextField();
    private JTextField jTextFieldSubject = new JTextField();
    private JTextArea jTextAreaBody = null;

    public PanelMail(String subject)
    {
        jbInit(subject);
    }

    private void jbInit(String subject)
    {
        setLayout(new BorderLayout(0, 5));

        // Two single-column grids with the same row gap keep each label level with its field, row
        // i of one beside row i of the other.
        JPanel jPanelLabels = new JPanel(new GridLayout(0, 1, 0, 5));
        JPanel jPanelFields = new JPanel(new GridLayout(0, 1, 0, 5));
        // Label keys and fields are paired by index, so reordering one array without the other
        // would put the wrong label beside a field.
        String[] labels = { "EMAIL_TO", "EMAIL_CC", "EMAIL_SUBJECT" };
        JTextField[] fields = { jTextFieldTo, jTextFieldCC, jTextFieldSubject };
        for (int i = 0; i < labels.length; i++)
        {
            jPanelLabels.add(new JLabel(Resources.global.getString(labels[i])));
            jPanelFields.add(fields[i]);
        }
        // The given subject is only a starting value that the user may edit.
        jTextFieldSubject.setText(subject);
        JPanel jPanelAddress = new JPanel(new BorderLayout(10, 0));
        jPanelAddress.add(jPanelLabels, BorderLayout.WEST);
        jPanelAddress.add(jPanelFields, BorderLayout.CENTER);
        add(jPanelAddress, BorderLayout.NORTH);

        jTextAreaBody = new JTextArea(6, 40);
        jTextAreaBody.setLineWrap(true);
        jTextAreaBody.setWrapStyleWord(true);
        JScrollPane jScrollPane = new JScrollPane(jTextAreaBody);
        jScrollPane.setPreferredSize(new Dimension(540, 120));
        add(jScrollPane, BorderLayout.CENTER);
    }

    /** True when the addresses are well formed (the copy may be empty); otherwise the user is told. */
    public boolean checkAddresses()
    {
        // Only the copy is trimmed before the empty test, so a CC of spaces counts as empty and is
        // not checked, while To is always checked as typed.
        String cc = jTextFieldCC.getText().trim();
        if (FormSendMail.CheckSpell(jTextFieldTo.getText()) && (cc.length() == 0 || FormSendMail.CheckSpell(cc)))
            return true;
        JOptionPane.showMessageDialog(this, Resources.global.getString("SENDTOEMAIL_IS_EMPTY"),
                                      Resources.global.getString("ALERT"), JOptionPane.INFORMATION_MESSAGE);
        return false;
    }

    /** The email of the open transaction from the user (whose address is given) to the panel's addresses. */
    public SendEmail.ZFOEmail getEmail(String from)
    {
        SendEmail.ZFOEmail oEmail = new SendEmail.ZFOEmail();
        // The sender's display name is the logged-in user's first name, a space and the last name.
        UserProfile oProfile = MainPanel.getInstance().currentUser.userProfile;
        oEmail.DisplayName = XmlUtil.xmlEncode(oProfile._strFirstName + " " + oProfile._strLastName, false);
        oEmail.From = XmlUtil.xmlEncode(from, false);
        oEmail.To = XmlUtil.xmlEncode(jTextFieldTo.getText().trim(), false);
        oEmail.CC = XmlUtil.xmlEncode(jTextFieldCC.getText().trim(), false);
        // Subject and body are encoded with true as the second argument, while the addresses and
        // the name use false.
        oEmail.Subject = XmlUtil.xmlEncode(jTextFieldSubject.getText(), true);
        oEmail.Body = XmlUtil.xmlEncode(jTextAreaBody.getText(), true);
        // Ties the email to the transaction of the document open in the main panel; BCC and
        // Comments keep their empty defaults.
        oEmail.transactionID = MainPanel.getInstance()._Document.oTransDetail._strGuId;
        return oEmail;
    }
}
