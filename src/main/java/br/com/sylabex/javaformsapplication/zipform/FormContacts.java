/*
 * Shows contacts in a single-selection table backed by _contacts, which setTransactionList fills
 * in this order: the open transaction's named parties, then the user's own contacts, then, when
 * asked, the service providers' contacts. The table stays empty until the caller runs
 * setTransactionList, since neither constructor fills _contacts. Only entries that are also in
 * _ownContacts can be edited: selecting one copies its values into the editor fields. Save or
 * Delete sends that single contact to the web service. After each successful save the own contacts
 * are read again, the list is rebuilt with the options last used, and the saved contact is
 * selected again.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTxHeader;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;
import br.com.sylabex.javaformsapplication.zipform.transaction.frmTransactionContacts;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Node;

/** The user's address book: lists, edits and saves the contacts kept by the zipForm service. */
public class FormContacts extends JDialog implements ActionListener, ListSelectionListener
{
    private static final long serialVersionUID = 1L;
    // the labels of the fields, in the order of clsContact.getValues
    private static final String[] FIELD_KEYS = { "CONTACT_PREFIX", "CONTACT_FIRST_NAME", "CONTACT_MIDDLE_NAME",
            "LAST_NAME", "CONTACT_SUFFIX", "EMAIL_ADDRESS", "COMPANY_NAME", "CONTACT_BUSINESS_PHONE", "CONTACT_HOME_PHONE",
            "CONTACT_MOBILE_PHONE", "CONTACT_BUSINESS_FAX", "CONTACT_HOME_FAX", "CONTACT_WEB_PAGE", "ADDRESS",
            "CONTACT_ADDRESS2", "CITY", "STATE", "ZIP", "CATEGORY", "CONTACT_NOTES" };
    /**
     * Column 0 is filled from getName rather than from the values, so its -1 entry is never used
     * as an index; the other entries index into both getValues and FIELD_KEYS.
     */
    private static final int[] COLUMNS = { -1, 6, 5, 7 };   // name, company, email, business phone

    // false when the contacts could not be loaded from the service
    public boolean isConnected = false;

    protected ArrayList<clsContact> _contacts = new ArrayList<clsContact>();    // the listed ones
    private ArrayList<clsContact> _ownContacts = new ArrayList<clsContact>();   // the user's, which can be edited
    private clsContact _likeContact;
    /**
     * When set, no own contacts are loaded, so nothing listed is editable, and the providers'
     * contacts are always added.
     */
    private boolean _serviceProviders;
    /**
     * Kept so that save can rebuild the list with the same options after a change.
     */
    private boolean _fromTransaction = false;
    private boolean _showAll = true;
    protected JTable jTableContacts;
    protected JPanel jPanelButtons = new JPanel(new GridLayout(0, 1, 0, 6));
    private JTextField[] jTextFields = new JTextField[FIELD_KEYS.length];
    private JButton jButtonNew, jButtonSave, jButtonDelete, jButtonClose;

    /** likeContact filters the contacts that are listed; null lists them all. */
    public FormContacts(Frame owner, clsContact likeContact)
    {
        this(owner, likeContact, false);
        setTitle(Resources.global.getString("CONTACTS_TITLE"));
        JPanel jPanelEditor = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.fill = GridBagConstraints.HORIZONTAL;
        for (int i = 0; i < FIELD_KEYS.length; i++)
        {
            // Two label and field pairs go in each grid row. For i = 5 (email), gridy is 2 and the
            // label and field take gridx 2 and 3; the twenty keys give ten rows.
            c.gridy = i / 2;
            c.gridx = (i % 2) * 2;
            jPanelEditor.add(new JLabel(Resources.global.getString(FIELD_KEYS[i])), c);
            c.gridx++;
            jPanelEditor.add(jTextFields[i] = new JTextField(14), c);
        }
        getContentPane().add(jPanelEditor, BorderLayout.SOUTH);
        // The buttons are appended to jPanelButtons in this order, one per row of its
        // single-column grid.
        jButtonNew = addButton("CONTACT_NEW");
        jButtonSave = addButton("CONTACT_SAVE");
        jButtonDelete = addButton("CONTACT_DELETE");
        jButtonClose = addButton("IDCLOSE");
        // Starts with empty, read-only fields and with Save and Delete disabled, until New is
        // pressed or an own contact is selected; the buttons must already exist at this point.
        showContact(null, false);
        pack();
    }

    /** The list of contacts; serviceProviders lists the service providers' contacts instead of the user's. */
    protected FormContacts(Frame owner, clsContact likeContact, boolean serviceProviders)
    {
        super(owner, true);
        // A null filter becomes an empty clsContact, so the service calls below always receive an
        // object.
        _likeContact = likeContact == null ? new clsContact() : likeContact;
        _serviceProviders = serviceProviders;
        // The model reads _contacts live, so after that list changes fireTableDataChanged must be
        // called for the table to show it.
        jTableContacts = new JTable(new AbstractTableModel()
        {
            private static final long serialVersionUID = 1L;

            public int getRowCount()
            {
                return _contacts.size();
            }

            public int getColumnCount()
            {
                return COLUMNS.length;
            }

            public String getColumnName(int column)
            {
                // Column 0 has its own heading key. For column 1, COLUMNS gives 6, so the heading
                // is FIELD_KEYS[6], COMPANY_NAME.
                return Resources.global.getString(column == 0 ? "CONTACT_NAME" : FIELD_KEYS[COLUMNS[column]]);
            }

            public Object getValueAt(int row, int column)
            {
                clsContact contact = _contacts.get(row);
                return column == 0 ? contact.getName() : contact.getValues()[COLUMNS[column]];
            }
        });
        jTableContacts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Registered before the editor exists; valueChanged checks jButtonSave for null because of
        // this.
        jTableContacts.getSelectionModel().addListSelectionListener(this);
        JScrollPane jScrollContacts = new JScrollPane(jTableContacts);
        jScrollContacts.setPreferredSize(new Dimension(600, 220));
        JPanel jContentPane = new JPanel(new BorderLayout(10, 10));
        jContentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
        jContentPane.add(jScrollContacts, BorderLayout.CENTER);
        setContentPane(jContentPane);
        JPanel jPanelEast = new JPanel(new BorderLayout());
        jPanelEast.add(jPanelButtons, BorderLayout.NORTH);
        jContentPane.add(jPanelEast, BorderLayout.EAST);
        // If loading fails, the error is shown, _ownContacts keeps its initial empty list and the
        // dialog is still built.
        isConnected = loadOwnContacts();
    }

    /**
     * This dialog is the listener of every added button, so actionPerformed must tell them apart
     * by source.
     */
    protected JButton addButton(String key)
    {
        JButton button = new JButton(Resources.global.getString(key));
        button.addActionListener(this);
        jPanelButtons.add(button);
        return button;
    }

    private boolean loadOwnContacts()
    {
        try
        {
            // With serviceProviders set, no own contacts are fetched; otherwise the service is
            // asked for the user's contacts that match _likeContact.
            _ownContacts = _serviceProviders ? new ArrayList<clsContact>()
                    : read(MainPanel.get_webService().getContacts(_likeContact, true));
            return true;
        }
        catch (RemoteCallFailure e)
        {
            JOptionPane.showMessageDialog(getOwner(), e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            // The assignment above never ran, so _ownContacts is left as it was before the call.
            return false;
        }
    }

    /** The contacts of a contacts service's reply. */
    static ArrayList<clsContact> read(Node contacts)
    {
        ArrayList<clsContact> list = new ArrayList<clsContact>();
        // Each child node of the reply becomes one contact, in document order; a null reply gives
        // an empty list.
        for (Node n = contacts == null ? null : contacts.getFirstChild(); n != null; n = n.getNextSibling())
            list.add(clsContact.fromXml(n));
        return list;
    }

    /**
     * What the list holds besides the user's contacts: fromTransaction puts the open transaction's buyers and
     * sellers first, showAll adds the service providers' contacts.
     */
    public void setTransactionList(boolean fromTransaction, boolean showAll)
    {
        _fromTransaction = fromTransaction;
        _showAll = showAll;
        // The list is rebuilt from scratch on every call, so calling again with the same flags
        // refreshes it.
        _contacts.clear();
        ClsTxHeader.ClsPerson[] parties = frmTransactionContacts.parties();
        // Parties are copied only when fromTransaction is set. The role label at the same index of
        // ROLE_KEYS becomes the party's category.
        for (int i = 0; _fromTransaction && i < parties.length; i++)
        {
            clsContact party = new clsContact();
            party._strFirstName = parties[i]._strFirstName;
            party._strMiddleName = parties[i]._strMiddleName;
            party._strLastName = parties[i]._strLastName;
            party._strCategory = Resources.global.getString(frmTransactionContacts.ROLE_KEYS[i]);
            // Parties with an empty name are left out, so an unfilled party slot adds no row.
            if (party.getName().length() > 0)
                _contacts.add(party);
        }
        // These are the same objects as in _ownContacts, and valueChanged and save rely on
        // contains to recognise them as editable.
        _contacts.addAll(_ownContacts);
        if (_showAll || _serviceProviders)
        {
            try
            {
                // If the providers' contacts fail to load, the error is shown and the list keeps
                // the parties and the own contacts.
                _contacts.addAll(read(MainPanel.get_webService().getServiceProvidertsContacts(_likeContact, true)));
            }
            catch (RemoteCallFailure e)
            {
                JOptionPane.showMessageDialog(this, e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            }
        }
        ((AbstractTableModel) jTableContacts.getModel()).fireTableDataChanged();
    }

    public void showDialog()
    {
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    protected clsContact getSelectedContact()
    {
        int row = jTableContacts.getSelectedRow();
        // The row index is used directly in _contacts, since no sorter is set on the table.
        return row < 0 ? null : _contacts.get(row);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        clsContact contact = getSelectedContact();
        // Skips events while the selection is still changing, a selection cleared to none, and a
        // table built without the editor (jButtonSave null). Contacts that are not the user's own
        // are shown read-only.
        if (!e.getValueIsAdjusting() && jButtonSave != null && contact != null)
            showContact(contact, _ownContacts.contains(contact));
    }

    // shows a contact (null: a new one) in the fields; only the user's own can be changed
    private void showContact(clsContact contact, boolean editable)
    {
        // A null contact shows the values of a new, empty clsContact.
        String[] values = (contact == null ? new clsContact() : contact).getValues();
        for (int i = 0; i < values.length; i++)
        {
            jTextFields[i].setText(values[i]);
            jTextFields[i].setEditable(editable);
        }
        jButtonSave.setEnabled(editable);
        // Delete needs an existing own contact; a new entry only gets Save.
        jButtonDelete.setEnabled(editable && contact != null);
    }

    public void actionPerformed(ActionEvent e)
    {
        // For Save, this decides whether the selected contact's ID is kept or the entry is sent as
        // new.
        clsContact selected = getSelectedContact();
        if (e.getSource() == jButtonClose)
        {
            setVisible(false);
        }
        else if (e.getSource() == jButtonNew)
        {
            // With no selection, Save sends ID 0. Focus goes to the first-name field.
            jTableContacts.clearSelection();
            showContact(null, true);
            jTextFields[1].requestFocusInWindow();
        }
        else if (e.getSource() == jButtonSave)
        {
            String[] values = new String[jTextFields.length];
            for (int i = 0; i < values.length; i++)
                values[i] = jTextFields[i].getText().trim();
            // Only an entry with neither a first name nor a last name is refused; either one alone
            // is enough.
            if (values[1].length() == 0 && values[3].length() == 0)
            {
                JOptionPane.showMessageDialog(this, Resources.global.getString("CONTACT_NAME_EMPTY"),
                        Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A fresh object carries the edits, so the listed contact itself is not changed by
            // them.
            clsContact contact = new clsContact();
            // ID 0 marks a new contact; otherwise the selected contact's ID is kept.
            contact.ID = selected == null ? 0 : selected.ID;
            contact.setValues(values);
            save(contact);
        }
        else if (e.getSource() == jButtonDelete && selected != null
                && JOptionPane.showConfirmDialog(this, MessageFormat.format(Resources.global.getString("CONTACT_DELETE_CONFIRM"),
                        selected.getName()), getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            // The flag goes to the service with this contact in the same saveContacts call. It
            // stays set after success, which stops save from selecting a row again.
            selected.markForDelete = true;
            save(selected);
        }
    }

    // sends one added, changed or deleted contact to the service, then lists the contacts again with it selected
    private void save(clsContact contact)
    {
        // saveContacts takes a list; here it holds the one contact.
        ArrayList<Reportable> list = new ArrayList<Reportable>();
        list.add(contact);
        try
        {
            // A false reply takes the same path as a thrown failure, using the service's last
            // message.
            if (!MainPanel.get_webService().saveContacts(list))
                throw new RemoteCallFailure(0, MainPanel.get_webService()._sMessage);
        }
        catch (RemoteCallFailure ex)
        {
            // Clearing the flag leaves the contact as it was before the delete attempt.
            contact.markForDelete = false;
            JOptionPane.showMessageDialog(this, ex.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The ID that was sent is kept. For a new contact it is 0 and is worked out in the loop
        // below.
        int id = contact.ID;
        loadOwnContacts();
        // Rebuilds the list with the options last used, then resets the editor to a blank,
        // editable entry.
        setTransactionList(_fromTransaction, _showAll);
        showContact(null, true);
        // For a new contact, the highest ID among the reloaded own contacts is taken as its ID.
        // For example, with own IDs 4, 9 and 12 after saving, the row with ID 12 is chosen. An
        // updated contact keeps its own ID.
        for (clsContact c : _ownContacts)
            id = contact.ID == 0 ? Math.max(id, c.ID) : id;
        // Nothing is selected after a delete. Otherwise the matching own contact's row is
        // selected, and through valueChanged it appears in the editor.
        for (int row = 0; row < _contacts.size() && !contact.markForDelete; row++)
            if (_ownContacts.contains(_contacts.get(row)) && _contacts.get(row).ID == id)
                jTableContacts.setRowSelectionInterval(row, row);
    }
}
