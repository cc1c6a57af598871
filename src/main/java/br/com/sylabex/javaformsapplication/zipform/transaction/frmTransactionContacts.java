/*
 * Modal dialog for editing the names of the open transaction's four parties. The constructor fills
 * one table row per party from parties(), in the order of ROLE_KEYS. The contacts button copies a
 * contact picked in the address book into a row. OK writes every row back into the same ClsPerson
 * objects, then has the document refresh its buyer and seller header and marks it modified. Row i
 * of the table and element i of parties() must refer to the same party, so ROLE_KEYS and the array
 * that parties() builds must keep the same order.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.formUseContacts;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

/**
 * The contacts (buyers and sellers) of the open transaction: their names, which may be typed or taken
 * from the address book. OK puts them in the transaction's header and data.
 */
public class frmTransactionContacts extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
    public static final String[] ROLE_KEYS = { "TXN_HEADER_BUYER1", "TXN_HEADER_BUYER2", "TXN_HEADER_SELLER1",
            "TXN_HEADER_SELLER2" };

    /**
     * Four columns: role, first, middle and last name; only the role column is read-only.
     */
    private DefaultTableModel _model = new DefaultTableModel(new Object[] { Resources.global.getString("TXCONTACTS_ROLE"),
            Resources.global.getString("TXN_HEADER_FIRST"), Resources.global.getString("TXN_HEADER_MIDDLE"),
            Resources.global.getString("LAST_NAME") }, 0)
    {
        private static final long serialVersionUID = 1L;

        public boolean isCellEditable(int row, int column)
        {
            return column > 0;
        }
    };
    private JTable jTableParties = new JTable(_model);
    private JButton jButtonContacts = new JButton(Resources.global.getString("TXCONTACTS_FROM_CONTACTS"));
    private JButton jButtonOK = new JButton(Resources.global.getString("IDOK"));
    private JButton jButtonCancel = new JButton(Resources.global.getString("IDCANCEL"));

    /** The buyers and sellers of the open transaction, in the order of ROLE_KEYS; none without a transaction. */
    public static ClsTxHeader.ClsPerson[] parties()
    {
        MainPanel mainPanel = MainPanel.getInstance();
        if (mainPanel == null || mainPanel._Document == null)
            return new ClsTxHeader.ClsPerson[0];
        ClsTxHeader header = mainPanel._Document.oHeader;
        // The array holds the header's own person objects, so setting their fields on OK changes
        // the header directly.
        return new ClsTxHeader.ClsPerson[] { header.Buyer1, header.Buyer2, header.Seller1, header.Seller2 };
    }

    public frmTransactionContacts()
    {
        // The owner frame comes from MainPanel.getInstance(), so a main panel must exist before
        // the dialog is built, even though parties() allows for none.
        super(MainPanel.getInstance()._FrameOwner, Resources.global.getString("TXCONTACTS_TITLE"), true);
        // Without an open transaction the array is empty and the table gets no rows; showDialog
        // then reports this and disposes the dialog instead of showing it.
        ClsTxHeader.ClsPerson[] parties = parties();
        for (int i = 0; i < parties.length; i++)
            _model.addRow(new Object[] { Resources.global.getString(ROLE_KEYS[i]), parties[i]._strFirstName,
                    parties[i]._strMiddleName, parties[i]._strLastName });
        jTableParties.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane jScrollParties = new JScrollPane(jTableParties);
        jScrollParties.setPreferredSize(new Dimension(480, 100));
        JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        for (JButton button : new JButton[] { jButtonContacts, jButtonOK, jButtonCancel })
        {
            button.addActionListener(this);
            jPanelButtons.add(button);
        }
        JPanel jContentPane = new JPanel(new BorderLayout(0, 10));
        jContentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
        jContentPane.add(jScrollParties, BorderLayout.CENTER);
        jContentPane.add(jPanelButtons, BorderLayout.SOUTH);
        setContentPane(jContentPane);
        pack();
    }

    public void showDialog()
    {
        // Checked again when the dialog is shown, so it is never shown with an empty table.
        if (MainPanel.getInstance()._Document == null)
        {
            JOptionPane.showMessageDialog(getOwner(), Resources.global.getString("NOT_HAVE_TXN"));
            dispose();
            return;
        }
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        // Commits a cell that is still being typed into the model first; otherwise OK or the
        // contacts button would read that cell's previous value.
        if (jTableParties.isEditing())
            jTableParties.getCellEditor().stopCellEditing();
        if (e.getSource() == jButtonContacts)
        {
            // the picked contact's names go to the selected party, the first one when none is selected
            int row = Math.max(jTableParties.getSelectedRow(), 0);
            // The form is given these three fields to fill, and their texts are read back
            // afterwards. Their order, first, middle, last, matches table columns 1 to 3.
            JTextField[] names = { new JTextField(), new JTextField(), new JTextField() };
            formUseContacts form = new formUseContacts(MainPanel.getInstance()._FrameOwner, false, new JTextField(),
                    names[0], names[1], names[2]);
            // Without a connection the form is never shown, and the row changes only if
            // _selContList was set.
            if (form.isConnected)
            {
                form.setTransactionList(false, true);
                form.showDialog();
            }
            // The null test in the loop condition skips the copy when no contact list was
            // selected; i + 1 skips the read-only role column.
            for (int i = 0; form._selContList != null && i < names.length; i++)
                _model.setValueAt(names[i].getText(), row, i + 1);
            form.dispose();
        }
        else if (e.getSource() == jButtonOK)
        {
            ClsXmlDocument document = MainPanel.getInstance()._Document;
            ClsTxHeader.ClsPerson[] parties = parties();
            for (int i = 0; i < parties.length; i++)
            {
                // Each name is trimmed before being stored, so stray spaces typed in a cell do not
                // reach the header.
                parties[i]._strFirstName = String.valueOf(_model.getValueAt(i, 1)).trim();
                parties[i]._strMiddleName = String.valueOf(_model.getValueAt(i, 2)).trim();
                parties[i]._strLastName = String.valueOf(_model.getValueAt(i, 3)).trim();
            }
            // The person fields are set before the header is refreshed from them, and the document
            // is then marked modified so the change is saved.
            document.fillBuyerSellerHeaderFromXml();
            document.setModifiedHeader(true);
            document.setModified(true);
            setVisible(false);
        }
        else
        {
            // Cancel writes nothing back; edits left in the table are discarded.
            setVisible(false);
        }
    }
}
