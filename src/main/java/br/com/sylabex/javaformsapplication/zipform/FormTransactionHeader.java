/*
 * A modal dialog edits a transaction's header, or gathers one for a new document. With a document,
 * fillFields loads the header (after refreshing the parties from the forms), and OK writes the
 * values back and marks the document modified. Without one, OK creates a new document, first
 * opening the chosen template if there is one. The caller can then read the public isOk, doc, doc1
 * and strSelectedLocation fields. A location row appears only when the user profile has more than
 * one location, and the template row only for a new document. Pressing OK with an empty name shows
 * a message and leaves the dialog open.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionBase;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTxHeader;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsLocations;
import br.com.sylabex.ui.DialogUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

// The header of a transaction (or template): its name, parties, property address, transaction and
// property type, and office location. Without a document it makes a new one (doc), which may start from a template (doc1).
public class FormTransactionHeader extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * A location whose id equals this value is matched by its address id in strSelectedLocation.
     */
    private static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    /**
     * isOk becomes true only after OK has stored the values. Cancel or closing the window leaves
     * it false.
     */
    public boolean isOk = false;
    public ClsXmlDocument doc = null;
    /**
     * doc1 is set only for a new document when a template was chosen and opened successfully.
     */
    public ClsXmlDocument doc1 = null;
    /**
     * The location stays empty unless a location row was shown.
     */
    public String strSelectedLocation = "";

    private final MainPanel _mainPanel;
    private final boolean _isNew;
    /**
     * The list stays empty, and no location row is built, unless the profile has more than one
     * location.
     */
    private ArrayList<clsLocations> _locations = new ArrayList<clsLocations>();
    private ArrayList<ClsSyncTransaction> _templates = new ArrayList<ClsSyncTransaction>();

    private final JTextField jTextName = new JTextField(30);
    private final JTextField[][] jTextParties = new JTextField[4][3];   // buyer 1, 2, seller 1, 2: first, middle, last
    private final JTextField jTextAddress = new JTextField(30);
    private final JTextField jTextCity = new JTextField(15);
    private final JTextField jTextState = new JTextField(4);
    private final JTextField jTextZip = new JTextField(8);
    private final JTextField jTextTransactionType = new JTextField(15);
    private final JTextField jTextPropertyType = new JTextField(15);
    private final JComboBox<String> jComboLocation = new JComboBox<String>();
    private final JComboBox<String> jComboTemplate = new JComboBox<String>();
    private JButton jButtonOK;
    private JButton jButtonCancel;

    public FormTransactionHeader(Frame owner, MainPanel mainPanel) {
        this(owner, mainPanel, null);
    }

    public FormTransactionHeader(Frame owner, MainPanel mainPanel, ClsXmlDocument document) {
        super(owner, true);
        _mainPanel = mainPanel;
        doc = document;
        // _isNew decides the title, the template row, what fillFields loads, and whether store
        // marks the document modified.
        _isNew = document == null;
        UserProfile profile = mainPanel.currentUser.userProfile;
        if (profile != null && profile.Locations != null && profile.Locations.size() > 1)
            _locations = profile.Locations;
        if (_isNew)
            _templates = FormApplyTemplate.loadTemplates(mainPanel);
        initialize();
    }

    private void initialize() {
        setTitle(Resources.global.getString(_isNew ? "TXN_HEADER_TITLE_NEW" : "TXN_HEADER_TITLE_EDIT"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        int row = 0;
        addRow(fields, row++, "TXN_HEADER_NAME", jTextName);

        // This row has no label. It places the First, Middle and Last captions above columns 1 to
        // 3 of the party rows.
        addRow(fields, row++, null, new JLabel(Resources.global.getString("TXN_HEADER_FIRST")),
                new JLabel(Resources.global.getString("TXN_HEADER_MIDDLE")),
                new JLabel(Resources.global.getString("LAST_NAME")));
        String[] parties = {"TXN_HEADER_BUYER1", "TXN_HEADER_BUYER2", "TXN_HEADER_SELLER1", "TXN_HEADER_SELLER2"};
        for (int p = 0; p < parties.length; p++) {
            for (int n = 0; n < 3; n++)
                jTextParties[p][n] = new JTextField(n == 1 ? 6 : 12);
            addRow(fields, row++, parties[p], jTextParties[p]);
        }

        addRow(fields, row++, "ADDRESS", jTextAddress);
        addRow(fields, row++, "CITY", jTextCity, new JLabel(Resources.global.getString("STATE")), jTextState);
        addRow(fields, row++, "ZIP", jTextZip);
        addRow(fields, row++, "TXN_HEADER_TRANSACTION_TYPE", jTextTransactionType);
        addRow(fields, row++, "TXN_HEADER_PROPERTY_TYPE", jTextPropertyType);

        if (_locations.size() > 0) {
            for (clsLocations location : _locations)
                jComboLocation.addItem(location._name);
            addRow(fields, row++, "TXN_HEADER_LOCATION", jComboLocation);
        }
        if (_isNew) {
            // The first item means "no template", so combo index i (for i > 0) refers to
            // _templates.get(i - 1).
            jComboTemplate.addItem(Resources.global.getString("TXN_HEADER_NO_TEMPLATE"));
            for (ClsSyncTransaction template : _templates)
                jComboTemplate.addItem(FormApplyTemplate.nameOf(template));
            addRow(fields, row++, "TXN_HEADER_TEMPLATE", jComboTemplate);
        }
        // The combos must be filled before this call, because fillFields selects a location by its
        // index.
        fillFields();

        jButtonOK = new JButton(Resources.global.getString("IDOK"));
        jButtonOK.addActionListener(this);
        jButtonCancel = new JButton(Resources.global.getString("IDCANCEL"));
        jButtonCancel.addActionListener(this);
        setResizable(false);
        DialogUtil.layOut(this, fields, jButtonOK, jButtonCancel);
    }

    // a label (key, or none) and the components of one row; a single component spans the row
    private static void addRow(JPanel panel, int row, String labelKey, JComponent... components) {
        // The label goes in column 0 and the components start at column 1. A single component gets
        // gridwidth 3 so it lines up with the three name columns. For example, the City row has
        // three components, so each takes one column.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 3, 2, 3);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = row;
        c.gridx = 0;
        if (labelKey != null)
            panel.add(new JLabel(Resources.global.getString(labelKey)), c);
        for (int i = 0; i < components.length; i++) {
            c.gridx = i + 1;
            c.gridwidth = components.length == 1 ? 3 : 1;
            panel.add(components[i], c);
        }
    }

    private ClsTxHeader.ClsPerson[] partiesOf(ClsTxHeader header) {
        return new ClsTxHeader.ClsPerson[] {header.Buyer1, header.Buyer2, header.Seller1, header.Seller2};
    }

    private void fillFields() {
        // A new document only gets the default name; every other field stays blank.
        if (_isNew) {
            jTextName.setText(Resources.global.getString("DEFAULT_TXN_NAME"));
            return;
        }
        jTextName.setText(doc.oTransDetail._strName);
        // the header shows what the forms' fields hold now
        doc.fillBuyerSellerHeaderFromForm();
        ClsTxHeader.ClsPerson[] persons = partiesOf(doc.oHeader);
        for (int p = 0; p < persons.length; p++) {
            jTextParties[p][0].setText(persons[p]._strFirstName);
            jTextParties[p][1].setText(persons[p]._strMiddleName);
            jTextParties[p][2].setText(persons[p]._strLastName);
        }
        jTextAddress.setText(doc.oHeader.Address._strAddress);
        jTextCity.setText(doc.oHeader.Address._strCity);
        jTextState.setText(doc.oHeader.Address._strState);
        jTextZip.setText(doc.oHeader.Address._strZip);
        jTextTransactionType.setText(doc.oHeader.TransactionType);
        jTextPropertyType.setText(doc.oHeader.PropertyType);
        // Location ids are compared case-insensitively. If none matches, the combo keeps the first
        // location it was given; if several match, the last one wins.
        for (int i = 0; i < _locations.size(); i++) {
            if (_locations.get(i)._locationId.equalsIgnoreCase(doc.oHeader.LocationGuid))
                jComboLocation.setSelectedIndex(i);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonCancel) {
            dispose();
            return;
        }
        String name = jTextName.getText().trim();
        // An empty or blank name shows a message, and the dialog stays open.
        if (name.length() == 0) {
            JOptionPane.showMessageDialog(this, Resources.global.getString("TXN_HEADER_NAME_EMPTY"));
            return;
        }
        // The template is opened before the new document is made. If it fails to open, the handler
        // returns with nothing created or stored, and the dialog stays open.
        if (_isNew && jComboTemplate.getSelectedIndex() > 0) {
            doc1 = FormApplyTemplate.openTemplate(this, _mainPanel, _templates.get(jComboTemplate.getSelectedIndex() - 1));
            if (doc1 == null)
                return;
        }
        // When editing, doc is the document that was passed in, changed in place.
        if (_isNew)
            doc = newDocument();
        store(name);
        isOk = true;
        dispose();
    }

    private ClsXmlDocument newDocument() {
        ClsXmlDocument newDoc = new ClsXmlDocument(_mainPanel);
        // The status is "Agent" while MainPanel is working with templates and "Active" otherwise.
        // The creation text is formatted from the same Date as DateModified.
        newDoc.oTransDetail._strStatus = MainPanel._WorkingWithTemplate ? "Agent" : "Active";
        newDoc.oTransDetail.DateModified = new Date();
        newDoc.oTransDetail._strCreated = ClsTransactionBase.formatDate(newDoc.oTransDetail.DateModified);
        newDoc.oTransDetail._strModifiedBy = _mainPanel.currentUser.getDisplayName();
        return newDoc;
    }

    // puts the dialog's values in the header and in the fields that show them
    private void store(String name) {
        doc.oTransDetail._strName = name;
        ClsTxHeader.ClsPerson[] persons = partiesOf(doc.oHeader);
        for (int p = 0; p < persons.length; p++) {
            // Party and address values are trimmed before they are stored. The two type fields are
            // passed to their setters untrimmed.
            persons[p]._strFirstName = jTextParties[p][0].getText().trim();
            persons[p]._strMiddleName = jTextParties[p][1].getText().trim();
            persons[p]._strLastName = jTextParties[p][2].getText().trim();
        }
        ClsTxHeader.ClsAddress address = doc.oHeader.Address;
        address._strAddress = jTextAddress.getText().trim();
        address._strCity = jTextCity.getText().trim();
        address._strState = jTextState.getText().trim();
        address._strZip = jTextZip.getText().trim();
        doc.fillBuyerSellerHeaderFromXml();
        // The address is set in the header first and then copied into the document's data fields
        // with these ids.
        doc.getData(401).setValue(address._strAddress);
        doc.getData(402).setValue(address._strCity);
        doc.getData(405).setValue(address._strState);
        doc.getData(406).setValue(address._strZip);
        doc.oHeader.setTransactionType(jTextTransactionType.getText());
        doc.oHeader.setPropertyType(jTextPropertyType.getText());
        // The detail copies whatever the header's setters stored, not the raw field text.
        doc.oTransDetail._strTransactionType = doc.oHeader.TransactionType;
        doc.oTransDetail._strPropertyType = doc.oHeader.PropertyType;

        if (_locations.size() > 0) {
            // The combo's items were added in the same order as _locations, so its selected index
            // is also the list index.
            clsLocations location = _locations.get(jComboLocation.getSelectedIndex());
            // the system fields match a location by its id, or by its address id when it has none
            strSelectedLocation = EMPTY_GUID.equals(location._locationId) ? String.valueOf(location._addressId)
                    : location._locationId;
            // The header and detail always take the location id, even when it equals EMPTY_GUID.
            doc.oHeader.LocationGuid = location._locationId;
            doc.oTransDetail._strLocationOwnerId = location._locationId;
        }
        // Only an edited document is flagged as modified. A new document is returned without these
        // flags.
        if (!_isNew) {
            doc.setModifiedHeader(true);
            doc.setModified(true);
        }
    }
}
