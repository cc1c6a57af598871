/*
 * Modal Swing dialog for buying credits. The constructor resolves the user's NRDS number and
 * contact id, asking for the number and querying the web service when either is missing. It then
 * loads the available SKUs and the last billing data through MainPanel's web service, builds the
 * form and prefills country, state, address and e-mail. Ticking SKU check boxes recomputes the
 * selection and total, redraws the HTML shopping cart, and enables the billing and card fields
 * only when the total is above zero. Continue validates the entries and opens a confirmation
 * dialog; its Submit button sends the order, then a success dialog offers printing. The current*
 * fields carry values from loading and validation through confirmation, sending and printing,
 * while isConnected, updatedNumberCredits and needReload report the outcome.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseFieldPopUpMenu;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsCCType;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsCountry;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsSku;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsState;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;

import org.w3c.dom.Node;

/**
 * The dialog is its own ActionListener and KeyListener, so the OK and Cancel buttons, the country
 * and card-type combos, and the buttons of the secondary option dialogs all route into
 * actionPerformed, where they are told apart by the event source.
 */
public class FormBuyMoreCredits extends JDialog implements ActionListener, KeyListener {
    private static final long serialVersionUID = 1L;
    /**
     * Profile source for the NRDS number, contact id and billing e-mail, and the credit count that
     * sendOrder raises after a successful order.
     */
    private LocalUser localUser = null;
    private JPanel jMainPanel = null;
    private JButton jButtonOK = null;
    private JButton jButtonCancel = null;
    /**
     * Stays -1 until the loading constructor sets it to the SKU count, which then sizes
     * buttonArray.
     */
    private int MAX_BUTTONS = -1;
    /**
     * Holds one check box per SKU, and index i always belongs to _skuList.get(i);
     * fillSelectedSKUList and checkvalidEntry depend on that pairing.
     */
    private JCheckBox[] buttonArray = null;
    private JScrollPane jRadioButtonsScrollPane = null;
    private JPanel jPanelTop = null;
    private JLabel creds = null;
    private JPanel jPanelTopLabel = null;
    private JPanel jCCInfoPanel = null;
    private JPanel jPanelBillingAddress = null;
    private JLabel jLabel = null;
    private JLabel jLabelFirstName = null;
    private JTextField jTextFielFirstName = null;
    private JTextField jTextFielLastName = null;
    private JLabel jLabelLastName = null;
    private JLabel jLabelCountry = null;
    private JComboBox<clsCountry> jComboBoxCountry = null;
    private JLabel jLabelStreet = null;
    private JLabel jLabelStreet1 = null;
    private JTextField jTextFieldStreet = null;
    private JTextField jTextFieldStreet1 = null;
    private JPanel jPanelCCInfo = null;
    private JLabel jLabel1 = null;
    private JLabel jLabelCity = null;
    private JLabel jLabelState = null;
    private JLabel jLabelZip = null;
    private JLabel jLabelEmail = null;
    private JComboBox<clsState> jComboBoxState = null;
    private JTextField jTextFieldCity = null;
    private JTextField jTextFieldZip = null;
    private JTextField jTextFieldEmail = null;
    private JPanel jOrderPanel = null;
    private JLabel jLabelCCType = null;
    private JLabel jLabelCCNumber = null;
    private JLabel jLabelCCSecCode = null;
    private JLabel jLabelCCExpDate = null;
    private JComboBox<clsCCType> jComboBoxCCType = null;
    private JTextField jTextFieldCCNumber = null;
    private JTextField jTextFieldCCSecCode = null;
    private JComboBox<String> jComboBoxCCMonth = null;
    private JComboBox<String> jComboBoxCCYear = null;
    /**
     * Index 0 of this list is a header entry added by fillBillingInfoCountryStateCCType, and the
     * country combo model is built from the list in the same order, so a combo index is also a
     * list index.
     */
    private ArrayList<clsCountry> _countryList = new ArrayList<clsCountry>();
    /**
     * Refers to the States list of the selected country itself, not to a copy, so the header
     * inserted into it in actionPerformed stays in that country's list.
     */
    private ArrayList<clsState> _stateList = new ArrayList<clsState>();
    private ArrayList<clsSku> _skuList = new ArrayList<clsSku>();
    /**
     * Rebuilt from the ticked check boxes by fillSelectedSKUList; confirmation, sending and
     * printing read it in _skuList order.
     */
    private ArrayList<clsSku> _selectedSkuList = new ArrayList<clsSku>();
    /**
     * Card brands parsed from AvailableCCBrands, with a header at index 0; setVerificationData
     * copies this order into CreditCard.cardNames.
     */
    private ArrayList<clsCCType> _ccTypeList = new ArrayList<clsCCType>();
    protected SimpleDateFormat _format;
    /**
     * The current* strings are first filled from the stored billing information, then overwritten
     * with the trimmed form values by checkvalidEntry, and finally read by execConfirm,
     * generateMessage and getOrderToPrint.
     */
    private String currentCCType = "";
    private String currentCCNumber = "";
    private String currentCCVerificationNumber = "";
    private String currentCCExpMonth = "";
    private String currentCCExpYear = "";
    private String currentBillFirstName = "";
    private String currentBillLastName = "";
    private String currentBillStreet = "";
    private String currentBillStreet1 = "";
    private String currentBillCity = "";
    private String currentBillState = "";
    private String currentBillZip = "";
    private String currentBillCountry = "";
    private String currentBillStateAbr = "";
    private String currentBillEmail = "";
    /**
     * Sum of the selected SKU prices, recomputed by fillSelectedSKUList; a total of exactly zero
     * skips billing validation and sends the order without a card.
     */
    private double currentTotal = 0.0;
    /**
     * Set to false on every early return from the loading constructor, so the caller can tell that
     * the dialog has no usable data.
     */
    public boolean isConnected = true;
    /**
     * Stays -1 until sendOrder succeeds, then holds the profile's credit count plus the credits
     * the order added.
     */
    public int updatedNumberCredits = -1;
    public boolean needReload = false;
    /**
     * Text that PlaceOrder writes into its StringBuilder; it is formatted into the success message
     * and the printout.
     */
    private String newLineOrder = "";
    /**
     * HTML shopping cart on the right of the top area, rewritten by ButtonListener each time a
     * check box changes.
     */
    private JEditorPane msgPane = null;
    private JPanel newTop = null;
    /**
     * jSubmit, jPrint and jCancel belong to the secondary option dialogs and are created again
     * each time one of them opens; jCancel is shared by the confirmation and success dialogs.
     */
    private JButton jSubmit = null;
    private JButton jPrint = null;
    private JButton jCancel = null;
    private JOptionPane optionPane = null;
    /**
     * The secondary option dialog currently open; the Submit and Cancel handlers hide it and clear
     * the reference.
     */
    private JDialog dialog = null;
    public JPopupMenu clipboardMenu = null;
    /**
     * Static, so the NRDS number and contactID below are shared by every instance of this dialog
     * and keep their values into the next construction.
     */
    private static String strNRDSNumber = "";
    /**
     * -1 means unknown; when it is 0 the NRDS number is sent to getGetAvailableSKUs and
     * PlaceOrder, and for any other value 0 or an empty string is sent instead.
     */
    private static int contactID = -1;

    /**
     * Gives a text field a clipboard popup from JBaseFieldPopUpMenu; it is used for every
     * free-text and numeric field of the form.
     */
    private void addPopUpMenu(final JTextComponent tmpComp) {
        tmpComp.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Both press and release are checked because platforms differ on which of the two
                // events reports isPopupTrigger.
                maybeShowPopup(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent evt) {
                // Focus moves to the clicked field first, so the menu's actions work on the field
                // that was right-clicked.
                tmpComp.grabFocus();
                // The BUTTON3 test also shows the menu on a plain right click whose event is not
                // flagged as a trigger; each show builds a new menu and stores it in
                // clipboardMenu.
                if (evt.isPopupTrigger() || evt.getButton() == MouseEvent.BUTTON3) {
                    clipboardMenu = new JBaseFieldPopUpMenu(tmpComp, false).getClipBoardMenu();
                    clipboardMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        });
    }

    /**
     * Builds only the layout, with empty lists and no web calls; MAX_BUTTONS stays -1 and
     * buttonArray stays null.
     */
    public FormBuyMoreCredits() {
        initialize();
    }

    public FormBuyMoreCredits(Frame owner, LocalUser user) {
        super(owner);
        localUser = user;
        // The trimmed NRDS number goes into the static field, replacing any value left by an
        // earlier instance.
        strNRDSNumber = localUser.userProfile._strNrdsNumber.trim();
        // The contact id is parsed only when it is not blank; otherwise contactID keeps its
        // previous static value, which starts at -1.
        if (localUser.userProfile._strContactId.trim().length() > 0) {
            contactID = Integer.parseInt(localUser.userProfile._strContactId);
        }

        // Either a missing contact id (below 1) or a blank NRDS number leads into the resolving
        // path; a positive id together with a number skips straight to loading the SKUs.
        if (contactID < 1 || strNRDSNumber.trim().length() == 0) {
            if (strNRDSNumber.trim().length() == 0) {
                // input NRDS number here
                Object[] options = {Resources.global.getString("ID_CONTINUE"), Resources.global.getString("CANCEL")};
                String value = null;
                String strInputNRDS = null;
                int testnumber = -1;
                // The input pane offers two custom options, Continue and Cancel, and setWantsInput
                // adds a text field whose content is read back through getInputValue.
                JOptionPane pane = new JOptionPane(Resources.global.getString("ID_INPUT_NRDS_NUMBER"), JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION,
                        null, options);
                pane.setWantsInput(true);
                JDialog dialog = pane.createDialog(this, Resources.global.getString("ID_NRDS_INPUT_TITLE"));
                // The same dialog is shown again until a non-negative integer or a blank entry is
                // accepted, or the user cancels.
                while (true) {
                    dialog.setVisible(true);
                    if (pane.getValue() != null) {
                        // When getValue returns null the variable keeps its content from the
                        // previous pass of the loop.
                        value = pane.getValue().toString();
                    }
                    if (value != null && value.equalsIgnoreCase(Resources.global.getString("ID_CONTINUE"))) {
                        strInputNRDS = pane.getInputValue().toString();
                        // A non-blank entry must parse as an int: "12345" is accepted, "12a" shows
                        // the integer-only message and loops, and "-5" parses to -5, fails the >
                        // -1 test and loops without a message.
                        if (strInputNRDS.trim().length() > 0) {
                            try {
                                testnumber = Integer.parseInt(strInputNRDS.trim());
                            } catch (NumberFormatException e1) {
                                testnumber = -1;
                                JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, Resources.global.getString("NRDS_NUMBER_ONLY_INTEGER"));
                            }
                            if (testnumber > -1) {
                                strNRDSNumber = strInputNRDS.trim();
                                break;
                            }
                        } else {
                            // A blank entry is accepted as NRDS number "0".
                            strInputNRDS = "0";
                            strNRDSNumber = strInputNRDS.trim();
                            break;
                        }
                    }
                    // Cancel ends construction with isConnected false; the caller gets a hidden
                    // dialog with no loaded data.
                    if (strInputNRDS == null || value.equalsIgnoreCase(Resources.global.getString("CANCEL"))) {
                        dialog.setVisible(false);
                        setVisible(false);
                        isConnected = false;
                        return;
                    }
                }
            }
            // get contactid from web
            try {
                // The service maps the NRDS number to a contact id; parse and remote failures are
                // only printed, so contactID keeps its earlier value and the -1 test below
                // decides.
                contactID = MainPanel.get_webService().CheckContactId(Integer.parseInt(strNRDSNumber));
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            } catch (RemoteCallFailure e1) {
                e1.printStackTrace();
            }
            // A contact id still at -1 means it could not be resolved, so the dialog gives up
            // before any SKU is loaded.
            if (contactID == -1) {
                JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, Resources.global.getString("UNABLE_TOCHECK_CONTACTID"));
                setVisible(false);
                isConnected = false;
                return;
            }
        }
        Node skuNode = null;
        try {
            int tmpNrdsnumber = 0;
            // Only a contact id of 0 sends the NRDS number; for example contactID 0 with number
            // "4711" sends 4711, while contactID 15 sends 0.
            tmpNrdsnumber = contactID == 0 ? Integer.parseInt(strNRDSNumber) : 0;
            skuNode = MainPanel.get_webService().getGetAvailableSKUs(tmpNrdsnumber);
            // fillSkuCredits replaces _skuList, and an empty result ends construction with the
            // no-SKU message.
            fillSkuCredits(skuNode);
            if (_skuList == null || _skuList.size() == 0) {
                JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, Resources.global.getString("NO_SKU_AVIALABLE"));
                setVisible(false);
                isConnected = false;
                return;
            }
            // ----------------get the billing info---------------
            skuNode = MainPanel.get_webService().getBillingInformation();
            fillBillingInfoCountryStateCCType(skuNode);
        } catch (RemoteCallFailure e) {
            JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, Resources.global.getString("NO_INTERNET_CONNECTION"));
            setVisible(false);
            isConnected = false;
            return;
        }
        // The check box array must be sized before initialize(), because
        // getJRadioButtonsScrollPane stores each new box into buttonArray by index while the
        // layout is built.
        MAX_BUTTONS = _skuList.size();
        buttonArray = new JCheckBox[MAX_BUTTONS];
        initialize();
        // ---------------Pre Select Country---------
        int selCountry = 0;
        if (currentBillCountry.trim().length() > 0) {
            int i = 0;
            for (clsCountry tmpCountry : _countryList) {
                if (tmpCountry._strCountry.equalsIgnoreCase(currentBillCountry) || tmpCountry._strShortname.equalsIgnoreCase(currentBillCountry)) {
                    selCountry = i;
                    break;
                }
                i++;
            }
        }
        // The models can only be set after initialize() has created the combos.
        DefaultComboBoxModel<clsCountry> model = new DefaultComboBoxModel<clsCountry>(_countryList.toArray(new clsCountry[0]));
        jComboBoxCountry.setModel(model);
        // preselected country if it is found in the list
        jComboBoxCountry.setSelectedIndex(selCountry);
        // ---------------CC Type list---------
        DefaultComboBoxModel<clsCCType> model1 = new DefaultComboBoxModel<clsCCType>(_ccTypeList.toArray(new clsCCType[0]));
        // The card type model has the header at index 0, which checkvalidEntry treats as "no type
        // chosen".
        jComboBoxCCType.setModel(model1);
        if (currentBillFirstName.trim().length() > 0) {
            jTextFielFirstName.setText(currentBillFirstName);
        }
        if (currentBillLastName.trim().length() > 0) {
            jTextFielLastName.setText(currentBillLastName);
        }
        if (currentBillStreet.trim().length() > 0) {
            jTextFieldStreet.setText(currentBillStreet);
        }
        if (currentBillCity.trim().length() > 0) {
            jTextFieldCity.setText(currentBillCity);
        }
        if (currentBillZip.trim().length() > 0) {
            jTextFieldZip.setText(currentBillZip);
        }
        // The e-mail field is always filled, from the profile address copied at the end of
        // fillBillingInfoCountryStateCCType.
        jTextFieldEmail.setText(currentBillEmail);
        // -----------Select State and country-------------------------
        if (currentBillState.trim().length() > 0 || currentBillStateAbr.trim().length() > 0) {
            int nsel = 0;
            int nCountry = 0;
            boolean isFound = false;
            for (clsCountry tmpCont : _countryList) {
                // The country selection at the start of this block has already put the header at
                // index 0 of that country's States list, so nsel lines up with the state combo: in
                // [header, Alabama, Alaska] an abbreviation "AK" gives nsel 2.
                nsel = 0;
                for (clsState tmState : tmpCont.States) {
                    if (tmState._strState.equalsIgnoreCase(currentBillState) || tmState._strShortname.equalsIgnoreCase(currentBillStateAbr)) {
                        isFound = true;
                        break;
                    }
                    nsel++;
                }
                // search in the next country---------
                if (!isFound) {
                    nCountry++;
                    continue;
                } else {
                    // found Preselect it
                    if (currentBillCountry.trim().length() == 0) {
                        jComboBoxCountry.setSelectedIndex(nCountry);
                    }
                    break;
                }
            }
            // preselect the state for this country------
            if (jComboBoxState.getModel() != null && jComboBoxState.getModel().getSize() > 0) {
                jComboBoxState.setSelectedIndex(nsel);
            }
        }
        // All billing and card fields start disabled and OK is off until a SKU is ticked;
        // ButtonListener turns them back on.
        setUIEnabled(false, false);
    }

    /**
     * Clears the card-type and country lists and every current* value, then refills them from the
     * billing-information XML; the lists gain header entries at index 0 when they are not empty.
     */
    private void fillBillingInfoCountryStateCCType(Node nodeInfo) {
        Node Id;
        String Name;
        _ccTypeList.clear();
        _countryList.clear();
        // initialize information
        currentCCType = "";
        currentCCNumber = "";
        currentCCVerificationNumber = "";
        currentCCExpMonth = "";
        currentCCExpYear = "";
        currentBillFirstName = "";
        currentBillLastName = "";
        currentBillStreet = "";
        currentBillStreet1 = "";
        currentBillCity = "";
        currentBillState = "";
        currentBillZip = "";
        currentBillCountry = "";
        currentBillStateAbr = "";
        currentBillEmail = "";
        clsCCType tmpType = null;
        clsCountry tmpCountry = null;
        clsState tmpStateItem = null;
        // CardType is read first, but when AvailableCCBrands is present its whole text replaces
        // this value a few lines below.
        Id = ClsXmlDocument.getSingleNode(nodeInfo, "CardType");
        if (Id != null) {
            Name = Id.getTextContent();
            currentCCType = Name;
        }
        // all CCTypes-------------------
        Id = ClsXmlDocument.getSingleNode(nodeInfo, "AvailableCCBrands");
        if (Id != null) {
            Name = Id.getTextContent();
            currentCCType = Name;
            // The brand list is comma separated, and each part becomes both name and description:
            // "Visa,MasterCard" gives two entries, then the header at index 0 shifts them to
            // indices 1 and 2.
            String[] ss = Name.split(",");
            for (String s : ss) {
                tmpType = new clsCCType();
                tmpType._strDescription = s;
                tmpType._strName = s;
                _ccTypeList.add(tmpType);
            }
            if (_ccTypeList != null && _ccTypeList.size() > 0) {
                tmpType = new clsCCType();
                tmpType._strDescription = Resources.global.getString("BILLING_HEADER");
                tmpType._strName = Resources.global.getString("BILLING_HEADER");
                _ccTypeList.add(0, tmpType);
            }
        }
        Id = ClsXmlDocument.getSingleNode(nodeInfo, "CardVerificationNumber");
        if (Id != null) {
            Name = Id.getTextContent();
            currentCCVerificationNumber = Name;
        }
        Id = ClsXmlDocument.getSingleNode(nodeInfo, "CardNumber");
        if (Id != null) {
            Name = Id.getTextContent();
            currentCCNumber = Name;
        }
        Id = ClsXmlDocument.getSingleNode(nodeInfo, "ExpirationYear");
        if (Id != null) {
            Name = Id.getTextContent();
            currentCCExpYear = Name;
        }
        Id = ClsXmlDocument.getSingleNode(nodeInfo, "ExpirationMonth");
        if (Id != null) {
            Name = Id.getTextContent();
            currentCCExpMonth = Name;
        }
        //----------------Get the Billing Information of Last Order--------------
        Id = ClsXmlDocument.getSingleNode(nodeInfo, "BillToFirstName");
        if (Id != null) {
            Name = Id.getTextContent();
            currentBillFirstName = Name;
        }
        Id = ClsXmlDocument.getSingleNode(nodeInfo, "BillToLastName");
        if (Id != null) {
            Name = Id.getTextContent();
            currentBillLastName = Name;
        }
        // Every BillingAddress node is read in turn; later nodes overwrite the street, city,
        // state, zip and country, while Address2 text is appended to currentBillStreet1.
        ArrayList<Node> skuNodes = ClsXmlDocument.getNodeList(nodeInfo, "", "BillingAddress");
        for (Node sku : skuNodes) {
            Id = ClsXmlDocument.getSingleNode(sku, "Address1");
            if (Id != null) {
                Name = Id.getTextContent();
                currentBillStreet = Name;
            }
            Id = ClsXmlDocument.getSingleNode(sku, "Address2");
            if (Id != null) {
                Name = Id.getTextContent();
                currentBillStreet1 += Name;
            }
            Id = ClsXmlDocument.getSingleNode(sku, "City");
            if (Id != null) {
                Name = Id.getTextContent();
                currentBillCity = Name;
            }
            // The nested State node supplies both the full name and the abbreviation, which the
            // constructor uses to preselect the state.
            ArrayList<Node> stateNode = ClsXmlDocument.getNodeList(sku, "", "State");
            for (Node tmpState : stateNode) {
                Id = ClsXmlDocument.getSingleNode(tmpState, "StateName");
                if (Id != null) {
                    Name = Id.getTextContent();
                    currentBillState = Name;
                }
                Id = ClsXmlDocument.getSingleNode(tmpState, "StateAbbreviation");
                if (Id != null) {
                    Name = Id.getTextContent();
                    currentBillStateAbr = Name;
                }
            }
            Id = ClsXmlDocument.getSingleNode(sku, "ZipCode");
            if (Id != null) {
                Name = Id.getTextContent();
                currentBillZip = Name;
                // A zip of "0" means none and becomes an empty string.
                if (currentBillZip.equals("0")) {
                    currentBillZip = "";
                }
            }
            Id = ClsXmlDocument.getSingleNode(sku, "ZipFour");
            if (Id != null) {
                String tmp = Id.getTextContent();
                // A ZipFour that is not blank and not "0" is joined with a hyphen: ZipCode "12345"
                // and ZipFour "6789" give "12345-6789", the form that checkvalidEntry and
                // execConfirm split again at the hyphen.
                if (tmp.trim().length() > 0 && !tmp.trim().equals("0")) {
                    currentBillZip += "-" + tmp;
                }
            }
            Id = ClsXmlDocument.getSingleNode(sku, "Country");
            if (Id != null) {
                Name = Id.getTextContent();
                currentBillCountry = Name;
            }
        }
        // ---------Get Country and State-------------
        ArrayList<Node> countryNodes = ClsXmlDocument.getNodeList(nodeInfo, "States", "State");
        for (Node sku : countryNodes) {
            tmpCountry = null;
            Id = ClsXmlDocument.getSingleNode(sku, "RegionName");
            if (Id != null) {
                // only states of the USA are listed
                if (!Id.getTextContent().equalsIgnoreCase("usa")) {
                    continue;
                }
                String mstr = Id.getTextContent();
                // An existing country with the same name is reused, so the states of one region
                // build up in a single States list.
                for (clsCountry tCountry : _countryList) {
                    if (tCountry._strCountry.equalsIgnoreCase(mstr)) {
                        tmpCountry = tCountry;
                        break;
                    }
                }
                if (tmpCountry == null) {
                    tmpCountry = new clsCountry();
                }
                tmpCountry._strCountry = Id.getTextContent();
                tmpCountry._strShortname = Id.getTextContent();
            }
            // ---------State name and abr------------
            tmpStateItem = new clsState();
            Id = ClsXmlDocument.getSingleNode(sku, "StateName");
            if (Id != null) {
                tmpStateItem._strState = Id.getTextContent();
            }
            Id = ClsXmlDocument.getSingleNode(sku, "StateAbbreviation");
            if (Id != null) {
                tmpStateItem._strShortname = Id.getTextContent();
            }
            // States are appended in document order, and that order is the order of the state
            // combo after the header.
            tmpCountry.States.add(tmpStateItem);
            boolean isInList = false;
            // The country object is added to _countryList only the first time its name is seen.
            for (clsCountry tCountry : _countryList) {
                if (tCountry._strCountry.equalsIgnoreCase(tmpCountry._strCountry)) {
                    isInList = true;
                    break;
                }
            }
            if (!isInList) {
                _countryList.add(tmpCountry);
            }
        }
        // insert on country object for Header-----------
        if (_countryList != null && _countryList.size() > 0) {
            clsCountry ttCon = new clsCountry();
            ttCon._strCountry = Resources.global.getString("BILLING_HEADER");
            ttCon._strShortname = Resources.global.getString("BILLING_HEADER");
            _countryList.add(0, ttCon);
        }
        // The billing e-mail always comes from the user profile, not from the XML.
        currentBillEmail = localUser.userProfile._strEMail;
    }

    /**
     * Replaces _skuList with one clsSku per Sku node, copying ID, Name, Description and Price as
     * strings; a missing child node leaves that field of the clsSku at its default.
     */
    private void fillSkuCredits(Node nodeSku) {
        Node Id;
        String Name;
        Node Descr;
        clsSku tmpSku = null;
        //old list-------
        _skuList.clear();
        ArrayList<Node> skuNodes = ClsXmlDocument.getNodeList(nodeSku, "", "Sku");
        for (Node sku : skuNodes) {
            tmpSku = new clsSku();
            Id = ClsXmlDocument.getSingleNode(sku, "ID");
            if (Id != null) {
                Name = Id.getTextContent();
                tmpSku._id = Name;
            }
            Id = ClsXmlDocument.getSingleNode(sku, "Name");
            if (Id != null) {
                Name = Id.getTextContent();
                tmpSku._strName = Name;
            }
            Descr = ClsXmlDocument.getSingleNode(sku, "Description");
            if (Descr != null) {
                Name = Descr.getTextContent();
                tmpSku._strDescription = Name;
            }
            Descr = ClsXmlDocument.getSingleNode(sku, "Price");
            if (Descr != null) {
                Name = Descr.getTextContent();
                tmpSku._price = Name;
            }
            _skuList.add(tmpSku);
        }
        // sort by the natural order of clsSku
        Collections.sort(_skuList, null);
    }

    /**
     * This method initializes this
     * 
     */
    private void initialize() {
        // The dialog has a fixed 880 by 450 size at a fixed position and is modal, so
        // setVisible(true) blocks the caller until the dialog is hidden.
        this.setSize(new Dimension(880, 450));
        this.setLocation(new Point(200, 200));
        this.setResizable(false);
        this.setModal(true);
        // getJMainPanel creates every child component lazily on this first call, so the fields
        // used by the constructor afterwards exist only from here on.
        this.setContentPane(getJMainPanel());
        this.setTitle(Resources.global.getString("BUYMORECREDITS"));
        this.setResizable(false);
        this.setModal(true);
    }

    /**
     * This method initializes jMainPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJMainPanel() {
        if (jMainPanel == null) {
            jMainPanel = new JPanel();
            jMainPanel.setLayout(new BorderLayout());
            jMainPanel.setVisible(true);

            newTop = new JPanel();
            newTop.setLayout(new BorderLayout());
            newTop.setBorder(null);
            newTop.setBackground(Color.WHITE);
            // getJPanelTop must run before getJOrderPanel: it creates the check boxes, and
            // getJOrderPanel calls setOrderText, which walks buttonArray through
            // fillSelectedSKUList.
            newTop.add(getJPanelTop(), BorderLayout.CENTER);
            newTop.add(getJOrderPanel(), BorderLayout.EAST);

            jMainPanel.add(newTop, BorderLayout.NORTH);
            // The top area holds the SKU check boxes on the left and the cart on the right; the
            // billing and card panels fill the rest below.
            jMainPanel.add(getJCCInfoPanel(), BorderLayout.CENTER);
        }
        return jMainPanel;
    }

    /**
     * Returns the cart as HTML and, as a side effect, refreshes _selectedSkuList and currentTotal
     * through fillSelectedSKUList.
     */
    private String setOrderText() {
        NumberFormat moneyFormat = NumberFormat.getNumberInstance(Locale.US);
        // The US number format with at least two fraction digits turns "5" into "5.00" and 1234.5
        // into "1,234.50".
        moneyFormat.setMinimumFractionDigits(2);
        fillSelectedSKUList();
        boolean isSelected = _selectedSkuList.size() > 0;
        String extractline = "";
        // The shopping cart image is embedded by the URL of its resource, so the editor pane loads
        // the picture from that address.
        String imgsrc = Resources.getImageResource(this, "images/shopingcart.png").toString();
        String htmlMessage = "<table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font-weight: bold\" width=\"100%\">" + "<tr></tr> "
                + "<tr> <td align=\"left\" valign=\"top\"></td><td align=\"left\" valign=\"top\"  >" + "<img style=\"border:0\" "
                + "  src=\"" + imgsrc + "\"></img>" + "</td>"
                + "<td><table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font-weight: bold\" width=\"100%\"> <tr> <td align=\"left\" >";

        if (!isSelected) {
            htmlMessage += "<font style=\"font-weight:palin;font-size:14px;color:#4863A0\" >" + Resources.global.getString("SHOPING_CART_EMPTY")
                    + "</font>" + "</td><td></td></tr></table></td></tr></table>";
        } else {
            htmlMessage += "<font style=\"font-weight:bold;font-size:14px;color:#4863A0\" >" + Resources.global.getString("YOUR_ORDER") + "</font>"
                    + "</td><td></td>" + "<td></td></tr>" + "<tr></tr>";

            for (clsSku tmpsku : _selectedSkuList) {
                // extractline is empty, so getmodiLine returns the SKU description unchanged.
                String ss = getmodiLine(tmpsku, extractline);
                double tmpprice = 0.0;
                try {
                    // A price that does not parse is shown as 0.00 instead of stopping the cart.
                    tmpprice = Double.parseDouble(tmpsku._price);
                } catch (Exception e) {
                }
                String strPrice = moneyFormat.format(tmpprice);

                htmlMessage += "<tr>" + "<td align=\"left\" style=\"font-weight: plain\">" + ss + "</td>"
                        + "<td align=\"right\" style=\"font-weight: plain\">" + strPrice + "</td>" + "<td></td></tr>";
            }
            // The total row shows currentTotal as just recomputed by fillSelectedSKUList, not a
            // sum of the formatted row values.
            htmlMessage += "<tr><td align=\"right\" style=\"font-weight: bold\">" + Resources.global.getString("TOTAL_ORDER") + "</td>"
                    + "<td align=\"right\" style=\"font-weight:bold\">" + moneyFormat.format(currentTotal) + "</td><td></td></tr>";
            htmlMessage += "</table></td></tr></table>";
        }
        return htmlMessage;
    }

    private JPanel getJOrderPanel() {
        if (jOrderPanel == null) {
            // The HTML is produced before the pane exists; the same text is set on msgPane further
            // down.
            String htmlMessage = setOrderText();
            jOrderPanel = new JPanel();
            jOrderPanel.setLayout(new BorderLayout());
            jOrderPanel.setBackground(Color.WHITE);
            jOrderPanel.setPreferredSize(new Dimension(400, 100));
            jOrderPanel.setBorder(null);

            // --- Define message pane ---
            msgPane = new JEditorPane();
            msgPane.setBorder(null);
            // Body for message (must be HTML)
            msgPane.setContentType("text/html");
            msgPane.setBackground(Color.WHITE);

            // --- Font for message ---
            Boolean fontStyleNormal = true;
            Font font = UIManager.getFont("Label.font"); //use default Label font
            // The label font goes into the HTML body style so the cart matches the other labels;
            // for Dialog at size 12 the rule reads "body { font-family: Dialog; font-size: 12pt}",
            // and because fontStyleNormal is always true the bold variant is never used.
            String bodyRule = "body { font-family: " + font.getFamily()
                    + "; "
                    + "font-size: "
                    + font.getSize()
                    + "pt"
                    + (fontStyleNormal.booleanValue() ? "}"
                           + "" : ";font-weight:bold}");
            ((HTMLDocument)msgPane.getDocument()).getStyleSheet().addRule(bodyRule);

            msgPane.setEditable(false);
            msgPane.setText(htmlMessage);
            // Putting the caret back at offset 0 keeps the scroll pane showing the top of the
            // cart.
            msgPane.select(0, 0);
            JScrollPane sp = new JScrollPane();
            sp.setPreferredSize(new Dimension(350, 100));
            sp.setViewportView(msgPane);
            sp.setBorder(null);
            // A null constraint places the scroll pane in the centre of the BorderLayout.
            jOrderPanel.add(sp, null);
        }
        return jOrderPanel;
    }

    /**
     * This method initializes jButtonOK
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonOK(int x, int y) {
        // The OK button is placed by absolute coordinates because the card panel has a null
        // layout; a click or Enter on it both go through doSubmit.
        if (jButtonOK == null) {
            jButtonOK = new JButton();
            jButtonOK.setSelected(true);
            jButtonOK.setLocation(new Point(x, y));
            jButtonOK.setSize(new Dimension(120, 26));
            jButtonOK.setText(Resources.global.getString("ID_CONTINUE"));
            jButtonOK.addActionListener(this);
            jButtonOK.addKeyListener(this);
            jButtonOK.setIcon(new ImageIcon(getClass().getResource("/images/continue.png")));
        }
        return jButtonOK;
    }

    /**
     * This method initializes jButtonCancel
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel(int x, int y) {
        // Cancel only hides the modal dialog, so control returns to the code that opened it with
        // the public result fields unchanged.
        if (jButtonCancel == null) {
            jButtonCancel = new JButton();
            jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
            jButtonCancel.setSize(new Dimension(120, 26));
            jButtonCancel.setLocation(new Point(x, y));
            jButtonCancel.addActionListener(this);
            jButtonCancel.addKeyListener(this);
            jButtonCancel.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
        }
        return jButtonCancel;
    }

    /**
     * handle button clicks
     * 
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonCancel) {
            this.setVisible(false);
        } else if (e.getSource() == jButtonOK) {
            doSubmit();
        } else if (e.getSource() == jComboBoxCountry) {
            // add selecting state list acording chosenCountry-------
            clsCountry tmpCountry = (clsCountry)_countryList.get(jComboBoxCountry.getSelectedIndex());
            // _stateList now refers to the country's own States list, so the header inserted below
            // stays in that list.
            _stateList = tmpCountry.States;
            // insert on Sate object for Header-----------
            clsState tmpState = new clsState();
            tmpState._id = "-1";
            tmpState._strState = Resources.global.getString("BILLING_HEADER");
            clsState firstState = _stateList.size() > 0 ? _stateList.get(0) : null;
            // A header is inserted only if index 0 is not one already, so selecting the same
            // country again does not add a second one: [Alabama, Alaska] becomes [header, Alabama,
            // Alaska] once and stays that way.
            if (firstState == null || !firstState._strState.equalsIgnoreCase(tmpState._strState)) {
                _stateList.add(0, tmpState);
            }
            //-----refresh combobox for state selection---------------------
            DefaultComboBoxModel<clsState> model = new DefaultComboBoxModel<clsState>(_stateList.toArray(new clsState[0]));
            jComboBoxState.setModel(model);
        } else if (e.getSource() == jComboBoxCCType) {
            // permit to change cctype
            jTextFieldCCNumber.setText("");
            jTextFieldCCSecCode.setText("");
            jComboBoxCCMonth.setSelectedIndex(0);
            jComboBoxCCYear.setSelectedIndex(0);
        } else if (e.getSource() == jSubmit) {
            // The confirmation dialog is hidden before execConfirm, so the success dialog is not
            // shown on top of it.
            if (dialog != null) {
                dialog.setVisible(false);
                dialog = null;
            }
            execConfirm();
        } else if (e.getSource() == jCancel) {
            if (dialog != null) {
                dialog.setVisible(false);
                dialog = null;
            }
        } else if (e.getSource() == this.jPrint) {
            // The printout includes billing and card details only for a paid order, and it is set
            // in a monospaced font so the padded columns of getOrderToPrint line up.
            String sb = this.getOrderToPrint(currentTotal > 0);
            PrintMe ome = new PrintMe(sb);
            JTextPane jEditorPane = new JTextPane();
            jEditorPane.setFont(new Font("Courier New", Font.PLAIN, 14));
            jEditorPane.setEditable(false);
            jEditorPane.setText(sb);
            // The success message appears only when PrintMe.print reports true.
            if (ome.print(jEditorPane)) {
                JOptionPane.showMessageDialog(this, Resources.global.getString("PRINTING_SUCCESSFULLY"), Resources.global.getString("PRINTING"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
            jEditorPane = null;
        }
    }

    /**
     * Sends the order and returns true when the service reports at least one new credit; the wait
     * cursor is shown on the main frame during the remote call.
     */
    private boolean sendOrder(CreditCard card, int[] skus) {
        StringBuilder smessage = new StringBuilder();

        String message = Resources.global.getString("COULD_NOT_PLACE_ORDER");
        int newNumberOfCredits = -1;

        MainPanel.getInstance()._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The NRDS number goes with the order only when contactID is 0.
            String nrdsnumber = contactID == 0 ? strNRDSNumber : "";
            newNumberOfCredits = MainPanel.get_webService().PlaceOrder(skus, card, nrdsnumber, smessage);
        } catch (RemoteCallFailure e) {
            // A remote failure replaces the generic message with the exception text, and
            // newNumberOfCredits stays -1, so the error branch below runs.
            message = e.getMessage();
        }
        MainPanel.getInstance()._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        if (newNumberOfCredits < 1) {
            JOptionPane.showMessageDialog(this, message, Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            // The new credits are added to the stored count and written back to the profile: 10
            // existing credits and a reply of 5 give 15.
            updatedNumberCredits = localUser.userProfile._attrSignixTokensCount + newNumberOfCredits;
            localUser.userProfile._attrSignixTokensCount = updatedNumberCredits;
            // Text written into smessage by PlaceOrder becomes newLineOrder and appears in the
            // success message and the printout.
            if (smessage.length() > 0) {
                newLineOrder = smessage.toString();
            }
        }

        return true;
    }

    /**
     * Appends one six-space-indented line per error: "" plus "Country:" gives "      Country", and
     * adding "City:" then gives "      Country\n      City". Only a colon at the very end of the
     * whole string is removed.
     */
    private String getErrorString(String strError, String strValue) {
        String ssSpace = new String("      ");
        if (strError.trim().length() > 0) {
            strError += "\n";
        }
        strError += ssSpace + strValue;
        if (strError.endsWith(":")) {
            strError = strError.substring(0, strError.length() - 1);
        }
        return strError;
    }

    /**
     * Returns true when the entries may be confirmed; every problem found is gathered into one
     * message, and on success the checked values are left in the current* fields.
     */
    private boolean checkvalidEntry() {
        boolean nRet = false;

        boolean _skuSelected = false;
        String _strError = "";
        JCheckBox tmpRadio = null;
        // check if sku was selected
        for (int i = 0; i < buttonArray.length; i++) {
            tmpRadio = (JCheckBox)buttonArray[i];
            if (tmpRadio != null && tmpRadio.isSelected()) {
                _skuSelected = true;
                break;
            }
        }

        if (_skuSelected) {
            // A zero total is a free order, so billing and card checks are skipped and true is
            // returned at once.
            if (currentTotal == 0.0) {
                return true;
            }
            // The trimmed field values replace the loaded ones, so confirmation and sending use
            // exactly what the user sees.
            currentBillFirstName = jTextFielFirstName.getText().trim();
            currentBillLastName = jTextFielLastName.getText().trim();
            currentBillStreet = jTextFieldStreet.getText().trim();
            currentBillStreet1 = jTextFieldStreet1.getText().trim();
            currentBillCity = jTextFieldCity.getText().trim();
            currentBillZip = jTextFieldZip.getText().trim();
            currentBillEmail = jTextFieldEmail.getText().trim();
            currentCCNumber = jTextFieldCCNumber.getText().trim();
            currentCCVerificationNumber = jTextFieldCCSecCode.getText().trim();
            // check Country
            if (jComboBoxCountry.getSelectedIndex() <= 0) {
                _strError = getErrorString(_strError, Resources.global.getString("BILLING_COUNTRY"));
            } else {
                currentBillCountry = ((clsCountry)jComboBoxCountry.getSelectedItem())._strCountry;
            }
            // check First name
            if (currentBillFirstName.length() == 0) {
                _strError = getErrorString(_strError, Resources.global.getString("BILLING_FIRST_NAME"));
            }
            // check Last name
            if (currentBillLastName.length() == 0) {
                _strError = getErrorString(_strError, Resources.global.getString("BILLING_LAST_NAME"));
            }
            // check Street Address
            if (currentBillStreet.length() == 0) {
                _strError = getErrorString(_strError, Resources.global.getString("BILLING_STREET_ADDRESS"));
            }
            // check City
            if (currentBillCity.length() == 0) {
                _strError = getErrorString(_strError, Resources.global.getString("BILLING_CITY"));
            }
            // check State
            if (jComboBoxState.getSelectedIndex() <= 0) {
                _strError = getErrorString(_strError, Resources.global.getString("BILLING_STATE"));
            } else {
                // Both the state's name and its abbreviation are kept; the abbreviation appears in
                // the confirmation text and, together with the name, decides the Michigan tax.
                currentBillState = ((clsState)jComboBoxState.getSelectedItem())._strState;
                currentBillStateAbr = ((clsState)jComboBoxState.getSelectedItem())._strShortname;
            }
            // check Zip Code
            if (currentBillZip.length() == 0) {
                _strError = getErrorString(_strError, Resources.global.getString("BILLING_ZIP"));
            } else {
                // Without a hyphen the zip must have exactly five characters; with one, the part
                // before the hyphen needs at least five. "12345" and "12345-6789" pass, while
                // "1234", "123456789" and "123-4567" fail.
                if (currentBillZip.trim().indexOf("-") == -1) {
                    if (currentBillZip.trim().length() != 5) {
                        _strError = getErrorString(_strError, Resources.global.getString("BILLING_ZIP"));
                    }
                }
                if (currentBillZip.trim().indexOf("-") > -1) {
                    if (currentBillZip.trim().substring(0, currentBillZip.trim().indexOf("-")).trim().length() < 5) {
                        _strError = getErrorString(_strError, Resources.global.getString("BILLING_ZIP"));
                    }
                }
            }
            // check E-Mail
            if (currentBillEmail.length() == 0) {
                _strError = getErrorString(_strError, Resources.global.getString("BILLING_EMAIL"));
            } else {
                // FormSendMail.CheckSpell decides whether the address is accepted.
                if (!FormSendMail.CheckSpell(currentBillEmail)) {
                    _strError = getErrorString(_strError, Resources.global.getString("BILLING_EMAIL_WRONG"));
                }
            }
            // check Credit Card Type
            if (jComboBoxCCType.getSelectedIndex() <= 0) {
                _strError = getErrorString(_strError, Resources.global.getString("CC_TYPE"));
            } else {
                currentCCType = ((clsCCType)jComboBoxCCType.getSelectedItem())._strDescription;
            }

            // check Credit Card Number
            if (currentCCNumber.length() == 0) {
                _strError = getErrorString(_strError, Resources.global.getString("CC_NUMBER"));
            } else {
                boolean isValidCCNumber = false;
                try {
                    // CreditCard's name table and type indices are set from _ccTypeList before
                    // validCC is called.
                    setVerificationData();
                    String scardTypeName = "";
                    // Hyphens and spaces are removed, so "1234-5678 9012" becomes "123456789012"
                    // before the digit check.
                    scardTypeName = currentCCNumber.replaceAll("-", "");
                    scardTypeName = scardTypeName.replaceAll(" ", "");
                    if (CreditCard.isNumber(scardTypeName)) {
                        // validCC returns a card type name; a blank result means the number was
                        // not recognised, and isValidCCNumber stays false.
                        scardTypeName = CreditCard.validCC(scardTypeName);
                        if (scardTypeName.trim().length() > 0) {
                            // When the number's type differs from the chosen one, the user is told
                            // and the combo is moved to the detected type.
                            if (!currentCCType.equalsIgnoreCase(scardTypeName)) {
                                String sswrong = "";
                                sswrong = MessageFormat.format(Resources.global.getString("MISMACHT_CC_TYPE"), currentCCType, scardTypeName);
                                JOptionPane.showMessageDialog(this, sswrong, Resources.global.getString("MISSING_ID_MANDATORY_DATA"),
                                        JOptionPane.ERROR_MESSAGE);

                                // find the right index for found CCType
                                int jj = 0;
                                for (clsCCType tmpType : _ccTypeList) {
                                    if (tmpType._strDescription.equalsIgnoreCase(scardTypeName) || tmpType._strName.equalsIgnoreCase(scardTypeName)) {
                                        break;
                                    }
                                    jj++;
                                }
                                // The security code, month and year are saved before the type is
                                // changed, because that change fires actionPerformed, which clears
                                // them; they are restored right after.
                                String tmpCCVer = jTextFieldCCSecCode.getText();
                                int nMonth = jComboBoxCCMonth.getSelectedIndex();
                                int nYear = jComboBoxCCYear.getSelectedIndex();

                                jComboBoxCCType.setSelectedIndex(jj);
                                // for mismatch case reset the search Index and Data
                                jTextFieldCCNumber.setText(currentCCNumber);
                                jTextFieldCCSecCode.setText(tmpCCVer);
                                jComboBoxCCMonth.setSelectedIndex(nMonth);
                                jComboBoxCCYear.setSelectedIndex(nYear);

                                // fix the right CCType
                                currentCCType = scardTypeName;
                            }
                            isValidCCNumber = true;
                        }
                    }
                } catch (Exception e) {
                }

                if (!isValidCCNumber) {
                    _strError = getErrorString(_strError, "Wrong CC Number");
                }
            }
            // check Credit Card Verification Number
            if (currentCCVerificationNumber.length() == 0) {
                _strError = getErrorString(_strError, Resources.global.getString("CC_SEC_CODE"));
            }
            // check Creditcard exp date Month
            if (jComboBoxCCMonth.getSelectedIndex() <= 0) {
                _strError = getErrorString(_strError, Resources.global.getString("CC_EXP_DATE_MONTH"));
            } else {
                // The month is the two-digit string chosen in the combo, for example "07".
                currentCCExpMonth = jComboBoxCCMonth.getSelectedItem().toString();
            }
            // check Creditcard exp date Year
            if (jComboBoxCCYear.getSelectedIndex() <= 0) {
                _strError = getErrorString(_strError, Resources.global.getString("CC_EXP_DATE_YEAR"));
            } else {
                currentCCExpYear = jComboBoxCCYear.getSelectedItem().toString();
            }
        } else {
            _strError = getErrorString(_strError, Resources.global.getString("SKU"));
        }

        // All errors go into a single dialog below a header line, and the method then returns
        // false.
        if (_strError.trim().length() > 0) {
            _strError = Resources.global.getString("MISSING_ID_MANDATORY_DATA") + "\n" + _strError;
            JOptionPane.showMessageDialog(this, _strError, Resources.global.getString("MISSING_ID_MANDATORY_DATA"), JOptionPane.ERROR_MESSAGE);
        } else {
            nRet = true;
        }

        return nRet;
    }

    /**
     * Removes the prefix extractLine from the description and then one leading hyphen: with "Pack"
     * and "Pack - 10 credits" the result is " 10 credits". With an empty prefix, as every caller
     * passes, the description is returned unchanged.
     */
    private String getmodiLine(clsSku skuItem, String extractLine) {
        String ss = skuItem._strDescription;
        if (extractLine.trim().length() > 0) {
            if (ss.startsWith(extractLine)) {
                ss = ss.substring(extractLine.length()).trim();
                if (ss.startsWith("-")) {
                    ss = ss.substring(1);
                }
            }
        }
        return ss;
    }

    /*
     * This method creates the check boxes from the SKU list
     */
    private JScrollPane getJRadioButtonsScrollPane() {
        if (jRadioButtonsScrollPane == null) {

            // More than one SKU gives two columns; GridLayout(0, n) adds rows as needed.
            int twoColumns = _skuList.size() > 1 ? 2 : 1;
            String extractline = "";
            JPanel innerPane = new JPanel(new GridLayout(0, twoColumns));
            innerPane.setBackground(Color.WHITE);
            innerPane.setBorder(null);
            innerPane.setSize(400, 100);

            int i = 0;
            String ss = "";
            JCheckBox tmpRad = null;
            for (clsSku tmpSku : _skuList) {
                ss = getmodiLine(tmpSku, extractline);
                // Each label adds the raw price string, so "10 Credits" priced "25" reads "10
                // Credits ($25)".
                ss = ss + " (" + "$" + tmpSku._price + ")";
                tmpRad = new JCheckBox(ss);
                tmpRad.setBackground(Color.WHITE);
                tmpRad.setToolTipText(Resources.global.getString("PRICE_OF_ONE_SET") + tmpSku._price);
                // Each box gets its own ButtonListener, and storing it at buttonArray[i] keeps the
                // pairing with _skuList.get(i).
                tmpRad.addActionListener(new ButtonListener());
                buttonArray[i] = tmpRad;
                innerPane.add(tmpRad);
                i++;
            }

            jRadioButtonsScrollPane = new JScrollPane(innerPane);
            jRadioButtonsScrollPane.setSize(400, 100);
            jRadioButtonsScrollPane.setBackground(Color.WHITE);

            jRadioButtonsScrollPane.setBorder(null);
        }
        return jRadioButtonsScrollPane;
    }

    /**
     * Runs on every check box change and keeps the cart, the total and the enabled state of the
     * form in step with the selection.
     */
    private class ButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // fill SKU List----------
            fillSelectedSKUList();
            msgPane.setText(setOrderText());
            // Billing and card fields are on only when something is ticked and the total is
            // positive; OK needs only a selection, so a SKU priced "0" enables OK with the fields
            // off.
            setUIEnabled(_selectedSkuList.size() > 0 && currentTotal > 0, _selectedSkuList.size() > 0);
            jRadioButtonsScrollPane.repaint();
            jPanelTop.repaint();
            newTop.repaint();
        }
    }

    /**
     * The first flag enables or disables the billing and card inputs; the second controls only the
     * OK button.
     */
    private void setUIEnabled(boolean flag, boolean enableOK) {
        jComboBoxCCMonth.setEnabled(flag);
        jComboBoxCCType.setEnabled(flag);
        jComboBoxCCYear.setEnabled(flag);
        jComboBoxCountry.setEnabled(flag);
        jComboBoxState.setEnabled(flag);
        jTextFieldCCNumber.setEnabled(flag);
        jTextFieldCCSecCode.setEnabled(flag);
        jTextFieldCity.setEnabled(flag);
        jTextFieldEmail.setEnabled(flag);
        jTextFieldStreet.setEnabled(flag);
        jTextFieldZip.setEnabled(flag);

        jTextFielFirstName.setEnabled(flag);
        jTextFielLastName.setEnabled(flag);
        jButtonOK.setEnabled(enableOK);
    }

    /**
     * This method initializes jPanelTop
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelTop() {
        // The heading label sits at the top and the scrollable check box grid fills the rest of
        // the panel.
        if (jPanelTop == null) {
            jPanelTop = new JPanel();
            jPanelTop.setBackground(Color.WHITE);
            jPanelTop.setLayout(new BorderLayout());
            jPanelTop.setPreferredSize(new Dimension(400, 120));
            jPanelTop.add(getJPanelTopLabel(), BorderLayout.NORTH);
            jPanelTop.add(getJRadioButtonsScrollPane(), BorderLayout.CENTER);

            jPanelTop.setBorder(null);
        }
        return jPanelTop;
    }

    private JLabel getJCred() {
        if (creds == null) {
            creds = new JLabel();
            creds.setText(Resources.global.getString("ID_SELECT_CREDITS"));
            creds.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 16));
            creds.setForeground(new Color(72, 99, 160));
        }
        return creds;
    }

    private JPanel getJPanelTopLabel() {
        if (jPanelTopLabel == null) {
            jPanelTopLabel = new JPanel();
            jPanelTopLabel.setLayout(new BorderLayout());
            jPanelTopLabel.setBackground(Color.WHITE);
            jPanelTopLabel.add(getJCred(), BorderLayout.CENTER);
            jPanelTopLabel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jPanelTopLabel.setBorder(null);
        }
        return jPanelTopLabel;
    }

    // Create UI

    private JPanel getJCCInfoPanel() {
        // Card details sit on the right and the billing address fills the remaining width.
        if (jCCInfoPanel == null) {
            jCCInfoPanel = new JPanel();
            jCCInfoPanel.setLayout(new BorderLayout());
            jCCInfoPanel.setBorder(null);
            jCCInfoPanel.add(getJPanelCCInfo(), java.awt.BorderLayout.EAST);
            jCCInfoPanel.add(getJPanelBillingAddress(), java.awt.BorderLayout.CENTER);
        }
        return jCCInfoPanel;
    }

    /**
     * This method initializes jPanelBillingAddress
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelBillingAddress() {
        // Null layout with fixed bounds: labels at x 2 and 114 px wide, fields at x 121, rows 24
        // px apart from y 48. Red asterisks sit at x 375, or at 225 next to the narrower zip
        // field, and the second street line has none, matching the fields that checkvalidEntry
        // requires.
        if (jPanelBillingAddress == null) {
            jLabelCountry = new JLabel();
            jLabelCountry.setBounds(new Rectangle(2, 48, 114, 20));
            jLabelCountry.setText(Resources.global.getString("BILLING_COUNTRY"));
            jLabelCountry.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelLastName = new JLabel();
            jLabelLastName.setBounds(new Rectangle(2, 96, 114, 20));
            jLabelLastName.setText(Resources.global.getString("BILLING_LAST_NAME"));
            jLabelLastName.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelFirstName = new JLabel();
            jLabelFirstName.setBounds(new Rectangle(2, 72, 114, 20));
            jLabelFirstName.setText(Resources.global.getString("BILLING_FIRST_NAME"));
            jLabelFirstName.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabel = new JLabel();
            jLabel.setBounds(new Rectangle(15, 10, 250, 20));
            jLabel.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 16));
            jLabel.setForeground(new Color(72, 99, 160));
            jLabel.setText(Resources.global.getString("ID_BILLING_INFO"));

            jPanelBillingAddress = new JPanel();
            jPanelBillingAddress.setLayout(null);
            jPanelBillingAddress.setBorder(null);
            jPanelBillingAddress.setFont(new Font("Dialog", Font.PLAIN, 8));
            // create lables
            jLabelStreet = new JLabel();
            jLabelStreet.setBounds(new Rectangle(2, 120, 114, 20));
            jLabelStreet.setText(Resources.global.getString("BILLING_STREET_ADDRESS"));
            jLabelStreet.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelStreet1 = new JLabel();
            jLabelStreet1.setBounds(new Rectangle(2, 144, 114, 20));
            jLabelStreet1.setText(Resources.global.getString("BILLING_STREET_ADDRESS1"));
            jLabelStreet1.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelStreet1.setFont(new Font("Dialog", Font.PLAIN, 12));
            jLabelCity = new JLabel();
            jLabelCity.setBounds(new Rectangle(2, 168, 114, 20));
            jLabelCity.setText(Resources.global.getString("BILLING_CITY"));
            jLabelCity.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelState = new JLabel();
            jLabelState.setBounds(new Rectangle(2, 192, 114, 20));
            jLabelState.setText(Resources.global.getString("BILLING_STATE"));
            jLabelState.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelZip = new JLabel();
            jLabelZip.setBounds(new Rectangle(2, 216, 114, 20));
            jLabelZip.setText(Resources.global.getString("BILLING_ZIP"));
            jLabelZip.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelEmail = new JLabel();
            jLabelEmail.setBounds(new Rectangle(2, 240, 114, 20));
            jLabelEmail.setText(Resources.global.getString("BILLING_EMAIL"));
            jLabelEmail.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jPanelBillingAddress.add(jLabel, null);
            jPanelBillingAddress.add(jLabelCountry, null);
            jPanelBillingAddress.add(getJComboBoxCountry(), null);
            jPanelBillingAddress.add(getMandatoryLabel(375, 48), null);
            jPanelBillingAddress.add(jLabelFirstName, null);
            jPanelBillingAddress.add(getJTextFielFirstName(), null);
            jPanelBillingAddress.add(getMandatoryLabel(375, 72), null);
            jPanelBillingAddress.add(jLabelLastName, null);
            jPanelBillingAddress.add(getJTextFielLastName(), null);
            jPanelBillingAddress.add(getMandatoryLabel(375, 96), null);
            jPanelBillingAddress.add(jLabelStreet, null);
            jPanelBillingAddress.add(getJTextFieldStreet(), null);
            jPanelBillingAddress.add(getMandatoryLabel(375, 120), null);
            jPanelBillingAddress.add(jLabelStreet1, null);
            jPanelBillingAddress.add(getJTextFieldStreet1(), null);
            jPanelBillingAddress.add(jLabelCity, null);
            jPanelBillingAddress.add(getJTextFieldCity(), null);
            jPanelBillingAddress.add(getMandatoryLabel(375, 168), null);
            jPanelBillingAddress.add(jLabelState, null);
            jPanelBillingAddress.add(getJComboBoxState(), null);
            jPanelBillingAddress.add(getMandatoryLabel(375, 192), null);
            jPanelBillingAddress.add(jLabelZip, null);
            jPanelBillingAddress.add(getJTextFieldZip(), null);
            jPanelBillingAddress.add(getMandatoryLabel(225, 216), null);
            jPanelBillingAddress.add(jLabelEmail, null);
            jPanelBillingAddress.add(getJTextFieldEmail(), null);
            jPanelBillingAddress.add(getMandatoryLabel(375, 240), null);
        }
        return jPanelBillingAddress;
    }

    /**
     * Creates a new red asterisk each time it is called, since a Swing component can sit in only
     * one container.
     */
    private JLabel getMandatoryLabel(int x, int y) {
        JLabel mandatory = new JLabel();
        mandatory.setBounds(new Rectangle(x, y, 10, 20));
        mandatory.setText("*");
        mandatory.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        mandatory.setFont(new Font("Dialog", Font.BOLD, 12));
        mandatory.setForeground(Color.RED);
        return mandatory;
    }

    /**
     * This method initializes jTextFielFirstName
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFielFirstName() {
        if (jTextFielFirstName == null) {
            jTextFielFirstName = new JTextField();
            jTextFielFirstName.setBounds(new Rectangle(121, 72, 250, 20));
            addPopUpMenu(jTextFielFirstName);
        }
        return jTextFielFirstName;
    }

    /**
     * This method initializes jTextFielLastName
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFielLastName() {
        if (jTextFielLastName == null) {
            jTextFielLastName = new JTextField();
            jTextFielLastName.setBounds(new Rectangle(121, 96, 250, 20));
            addPopUpMenu(jTextFielLastName);
        }
        return jTextFielLastName;
    }

    /**
     * This method initializes jComboBoxCountry
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox<clsCountry> getJComboBoxCountry() {
        if (jComboBoxCountry == null) {
            jComboBoxCountry = new JComboBox<clsCountry>();
            jComboBoxCountry.setBounds(new Rectangle(121, 48, 250, 20));
            // This listener reloads the state combo every time a country is selected.
            jComboBoxCountry.addActionListener(this);
        }
        return jComboBoxCountry;
    }

    /**
     * This method initializes jTextFieldStreet
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldStreet() {
        if (jTextFieldStreet == null) {
            jTextFieldStreet = new JTextField();
            jTextFieldStreet.setBounds(new Rectangle(121, 120, 250, 20));
            addPopUpMenu(jTextFieldStreet);
        }
        return jTextFieldStreet;
    }

    /**
     * This method initializes jTextFieldStreet1
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldStreet1() {
        if (jTextFieldStreet1 == null) {
            jTextFieldStreet1 = new JTextField();
            jTextFieldStreet1.setBounds(new Rectangle(121, 144, 250, 20));
            addPopUpMenu(jTextFieldStreet1);
        }
        return jTextFieldStreet1;
    }

    /**
     * This method initializes jTextFieldCity
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldCity() {
        if (jTextFieldCity == null) {
            jTextFieldCity = new JTextField();
            jTextFieldCity.setBounds(new Rectangle(121, 168, 250, 20));
            addPopUpMenu(jTextFieldCity);
        }
        return jTextFieldCity;
    }

    /**
     * This method initializes jTextFieldZip
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldZip() {
        if (jTextFieldZip == null) {
            jTextFieldZip = new JTextField();
            jTextFieldZip.setBounds(new Rectangle(121, 216, 100, 20));
            // digits only
            jTextFieldZip.setDocument(new OnlyIntegerDocument(0, true, 10));
            addPopUpMenu(jTextFieldZip);
        }
        return jTextFieldZip;
    }

    /**
     * This method initializes jTextFieldEmail
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldEmail() {
        if (jTextFieldEmail == null) {
            jTextFieldEmail = new JTextField();
            jTextFieldEmail.setBounds(new Rectangle(121, 240, 250, 20));
            addPopUpMenu(jTextFieldEmail);
        }
        return jTextFieldEmail;
    }

    /**
     * This method initializes jComboBoxState
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox<clsState> getJComboBoxState() {
        if (jComboBoxState == null) {
            jComboBoxState = new JComboBox<clsState>();
            jComboBoxState.setBounds(new Rectangle(121, 192, 250, 20));
        }
        return jComboBoxState;
    }

    // Credit card Info

    private JPanel getJPanelCCInfo() {
        if (jPanelCCInfo == null) {
            // The link label takes its URL from Resources.urls and shows the seal image instead of
            // text.
            URLLabel jLabelLink = new URLLabel(Resources.urls.getString("URL_TRUST"), "");
            jLabelLink.setBounds(new Rectangle(264, 210, 121, 79));

            // show image--------------------------------------------------------
            jLabelLink.setIcon(new ImageIcon(getClass().getResource("/images/seal1.png")));

            jLabel1 = new JLabel();
            jLabel1.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 16));
            jLabel1.setText(Resources.global.getString("ID_CC_INFO"));
            jLabel1.setBounds(new Rectangle(5, 10, 250, 20));
            jLabel1.setForeground(new Color(72, 99, 160));

            JLabel tmpl = new JLabel();
            tmpl.setIcon(Resources.getImageResource(this, "images/creditcards.gif"));
            tmpl.setBounds(new Rectangle(270, 10, 143, 20));
            // labels---------------------------------------------------
            jLabelCCType = new JLabel();
            jLabelCCType.setBounds(new Rectangle(14, 48, 141, 20));
            jLabelCCType.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelCCType.setText(Resources.global.getString("CC_TYPE"));
            jLabelCCNumber = new JLabel();
            jLabelCCNumber.setBounds(new Rectangle(14, 72, 141, 20));
            jLabelCCNumber.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelCCNumber.setText(Resources.global.getString("CC_NUMBER"));
            jLabelCCExpDate = new JLabel();
            jLabelCCExpDate.setBounds(new Rectangle(14, 96, 141, 20));
            jLabelCCExpDate.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelCCExpDate.setText(Resources.global.getString("CC_EXP_DATE"));
            jLabelCCSecCode = new JLabel();
            jLabelCCSecCode.setBounds(new Rectangle(14, 120, 141, 20));
            jLabelCCSecCode.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelCCSecCode.setText(Resources.global.getString("CC_SEC_CODE"));
            JLabel jLabelFinal = new JLabel();
            jLabelFinal.setForeground(Color.red);
            jLabelFinal.setBounds(new Rectangle(30, 154, 364, 20));
            jLabelFinal.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
            jLabelFinal.setText(Resources.global.getString("NOTE_FINAL"));
            jPanelCCInfo = new JPanel();
            jPanelCCInfo.setLayout(null);
            jPanelCCInfo.setPreferredSize(new Dimension(400, 200));
            jPanelCCInfo.setBorder(null);
            jPanelCCInfo.add(jLabel1, null);
            jPanelCCInfo.add(tmpl, null);
            jPanelCCInfo.add(jLabelCCType, null);
            jPanelCCInfo.add(getJComboBoxCCType(), null);
            jPanelCCInfo.add(jLabelCCNumber, null);
            jPanelCCInfo.add(getMandatoryLabel(365, 48), null);
            jPanelCCInfo.add(getJTextFieldCCNumber(), null);
            jPanelCCInfo.add(jLabelCCSecCode, null);
            jPanelCCInfo.add(getMandatoryLabel(365, 72), null);
            jPanelCCInfo.add(getJTextFieldCCSecCode(), null);
            jPanelCCInfo.add(getMandatoryLabel(225, 120), null);
            jPanelCCInfo.add(jLabelCCExpDate, null);
            jPanelCCInfo.add(getJComboBoxCCMonth(), null);
            jPanelCCInfo.add(getJComboBoxCCYear(), null);
            jPanelCCInfo.add(getMandatoryLabel(365, 96), null);

            jPanelCCInfo.add(jLabelLink, null);
            jPanelCCInfo.add(jLabelFinal, null);
            // Note:
            // Indicates Manadatory Data
            addManadatoryExpl();
            // The OK and Cancel buttons are created here with their positions, so the first call
            // to getJPanelCCInfo decides where they appear.
            jPanelCCInfo.add(this.getJButtonOK(120, 184), null);
            jPanelCCInfo.add(this.getJButtonCancel(250, 184), null);
        }
        return jPanelCCInfo;
    }

    /**
     * Adds the red asterisk and the "mandatory data" caption that explain the other asterisks.
     */
    private void addManadatoryExpl() {
        JLabel explLabel = new JLabel();
        explLabel.setBounds(new Rectangle(100, 244, 10, 20));
        explLabel.setText("*");
        explLabel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        explLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        explLabel.setForeground(Color.RED);
        jPanelCCInfo.add(explLabel, null);
        explLabel = new JLabel();
        explLabel.setBounds(new Rectangle(115, 244, 100, 20));
        explLabel.setText(Resources.global.getString("ID_MANDATORY_DATA"));
        explLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        jPanelCCInfo.add(explLabel, null);
    }

    /**
     * This method initializes jTextFieldCCNumber
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldCCNumber() {
        if (jTextFieldCCNumber == null) {
            jTextFieldCCNumber = new JTextField();
            jTextFieldCCNumber.setBounds(new Rectangle(160, 72, 200, 20));
            jTextFieldCCNumber.setDocument(new OnlyIntegerDocument(0, true, 19)); // 19 = maximum possible card number length
            addPopUpMenu(jTextFieldCCNumber);
        }
        return jTextFieldCCNumber;
    }

    /**
     * This method initializes jTextFieldCCSecCode
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldCCSecCode() {
        if (jTextFieldCCSecCode == null) {
            jTextFieldCCSecCode = new JTextField();
            jTextFieldCCSecCode.setBounds(new Rectangle(160, 120, 60, 20));
            jTextFieldCCSecCode.setDocument(new OnlyIntegerDocument(0, false, 4));
            addPopUpMenu(jTextFieldCCSecCode);
        }
        return jTextFieldCCSecCode;
    }

    /**
     * This method initializes jComboBoxCCType
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox<clsCCType> getJComboBoxCCType() {
        if (jComboBoxCCType == null) {
            jComboBoxCCType = new JComboBox<clsCCType>();
            jComboBoxCCType.setBounds(new Rectangle(160, 48, 200, 20));
            // This listener clears the card number, code and expiry whenever the card type
            // changes.
            jComboBoxCCType.addActionListener(this);
        }
        return jComboBoxCCType;
    }

    /**
     * This method initializes jComboBoxCCMonth
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox<String> getJComboBoxCCMonth() {
        if (jComboBoxCCMonth == null) {
            jComboBoxCCMonth = new JComboBox<String>();
            jComboBoxCCMonth.setBounds(new Rectangle(160, 96, 100, 20));
            // Index 0 is a prompt and indices 1 to 12 hold "01" to "12", so a selected index
            // equals the month number and index 0 counts as not chosen.
            String[] monthArray = {Resources.global.getString("MONTH"), "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
            DefaultComboBoxModel<String> model1 = new DefaultComboBoxModel<String>(monthArray);
            jComboBoxCCMonth.setModel(model1);
            jComboBoxCCMonth.setSelectedIndex(0);
        }
        return jComboBoxCCMonth;
    }

    /**
     * This method initializes jComboBoxCCYear
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox<String> getJComboBoxCCYear() {
        if (jComboBoxCCYear == null) {
            jComboBoxCCYear = new JComboBox<String>();
            jComboBoxCCYear.setBounds(new Rectangle(270, 96, 90, 20));
            // Index 0 is a prompt, followed by the current year and the nine years after it, read
            // from the system calendar when the combo is first built.
            String[] yearArray = new String[11];
            Calendar cal = Calendar.getInstance();
            int nStart = cal.get(Calendar.YEAR);
            yearArray[0] = Resources.global.getString("YEAR");
            for (int i = 1; i < 11; i++) {
                yearArray[i] = String.valueOf(nStart + i - 1);
            }
            DefaultComboBoxModel<String> model1 = new DefaultComboBoxModel<String>(yearArray);
            jComboBoxCCYear.setModel(model1);
            jComboBoxCCYear.setSelectedIndex(0);
        }
        return jComboBoxCCYear;
    }

    /**
     * Rebuilds _selectedSkuList and currentTotal from the ticked boxes, using index i for both
     * arrays; ticking prices "10" and "2.5" gives a total of 12.5.
     */
    private void fillSelectedSKUList() {
        _selectedSkuList.clear();
        JCheckBox tmpRadio = null;
        currentTotal = 0;
        for (int i = 0; i < buttonArray.length; i++) {
            tmpRadio = (JCheckBox)buttonArray[i];
            if (tmpRadio != null && tmpRadio.isSelected()) {
                _selectedSkuList.add(_skuList.get(i));
                currentTotal += Double.parseDouble(_skuList.get(i)._price);
            }
        }
    }

    /**
     * Replaces every digit except the last four with X: "1234567890123456" becomes
     * "XXXXXXXXXXXX3456".
     */
    private String hideCCNumber() {
        String nRet = currentCCNumber.substring(0, currentCCNumber.length() - 4);
        String nRest = currentCCNumber.substring(currentCCNumber.length() - 4);
        nRet = nRet.replaceAll("[0-9]", "X");
        nRet = nRet + nRest;
        return nRet;
    }

    private void ShowConfirmDialog(boolean showBilling) {
        // The selection is rebuilt first so the summary matches the current check boxes.
        fillSelectedSKUList();

        String strTitle = Resources.global.getString("TITLE_BUY_MORE_CREDITS_CONFIRM");

        String tmpStr = generateMessage(showBilling, true);

        Color defColor = (Color)UIManager.get("OptionPane.background");
        Color defPanel = (Color)UIManager.get("Panel.background");
        // The white UIManager colours are put in place before the JOptionPane is created so that
        // it picks them up; the old values are restored only after the modal dialog is closed.
        UIManager.put("OptionPane.background", Color.WHITE);
        UIManager.put("Panel.background", Color.WHITE);
        optionPane = new JOptionPane();
        optionPane.setBackground(Color.WHITE);
        jSubmit = new JButton(Resources.global.getString("SUBMIT"));
        jSubmit.setIcon(new ImageIcon(getClass().getResource("/images/continue.png")));
        // Submit runs execConfirm from actionPerformed while this method is still blocked in
        // setVisible, so the success dialog is created under the white colours before they are
        // restored here.
        jSubmit.addActionListener(this);
        jCancel = new JButton(Resources.global.getString("CANCEL"));
        jCancel.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
        jCancel.addActionListener(this);
        Object[] options = {jSubmit, jCancel};
        optionPane.setMessage(tmpStr);
        optionPane.setOptions(options);
        dialog = optionPane.createDialog(MainPanel.getInstance()._FrameOwner, strTitle);
        dialog.setBackground(Color.WHITE);
        dialog.setVisible(true);
        UIManager.put("OptionPane.background", defColor);
        UIManager.put("Panel.background", defPanel);
    }

    /**
     * Builds the plain-text receipt for printing; descriptions are left padded to the longest
     * selected description, then padded right to 50 characters, and prices are right aligned in
     * 14.
     */
    public String getOrderToPrint(boolean showBilling) {
        NumberFormat moneyFormat = NumberFormat.getNumberInstance(Locale.US);
        moneyFormat.setMinimumFractionDigits(2);
        double Total = currentTotal;
        String ss = "";
        int maxLen = 0;
        for (clsSku tmpSku : _selectedSkuList) {
            // maxLen is the longest selected description, so padding each label to it right-aligns
            // the labels inside the 50-character column.
            if (maxLen < tmpSku._strDescription.length()) {
                maxLen = tmpSku._strDescription.length();
            }
        }
        StringBuffer sb = new StringBuffer();
        String newLine = "\n";
        sb.append("                    " + Resources.global.getString("THANKS_FOR_YOUR_ORDER"));
        sb.append(newLine);
        sb.append("                " + MessageFormat.format(Resources.global.getString("ORDER_SUCCESS_PLACED_PRINT"), newLineOrder));
        sb.append(newLine);
        sb.append(" --------------------------------------------------------------------------");
        if (showBilling) {
            sb.append(newLine);
            sb.append("          " + Resources.global.getString("BILLING"));
            sb.append(newLine);
            sb.append(currentBillFirstName + " " + currentBillLastName);
            sb.append(newLine);
            sb.append(currentBillStreet);
            if (currentBillStreet1.trim().length() > 0) {
                sb.append(newLine);
                sb.append(currentBillStreet1);
            }
            sb.append(newLine);
            sb.append(currentBillCity + " , " + currentBillState + " " + currentBillZip);
            sb.append(newLine);
            sb.append(" --------------------------------------------------------------------------");
            sb.append(newLine);
            sb.append("          " + Resources.global.getString("CREDIT_CARD"));
            sb.append(newLine);
            sb.append(currentCCType);
            sb.append(newLine);
            sb.append(Resources.global.getString("CC_NUMBER_SHORT") + hideCCNumber());
            sb.append(newLine);
            sb.append(Resources.global.getString("CC_EXP_DATE_SHORT") + currentCCExpMonth + "/" + currentCCExpYear);
            sb.append(newLine);
            sb.append(" --------------------------------------------------------------------------");
            sb.append(newLine);
        }
        sb.append("          " + Resources.global.getString("ORDER_DETAILS"));
        sb.append(newLine);

        for (clsSku tmpSku : _selectedSkuList) {
            double tmpprice = 0.0;
            String ss1 = tmpSku._strDescription;
            ss1 = leftPad(ss1, maxLen, ' ');
            try {
                tmpprice = Double.parseDouble(tmpSku._price);
            } catch (Exception e) {
            }
            String strPrice = moneyFormat.format(tmpprice);
            sb.append(String.format(" %1$-50s", ss1));
            sb.append("  ");
            sb.append(String.format("%1$14s", strPrice));
            sb.append(newLine);
        }
        sb.append(" --------------------------------------------------------------------------");
        sb.append(newLine);
        ss = Resources.global.getString("SUBTOTAL").trim();
        ss = leftPad(ss, maxLen, ' ');
        sb.append(String.format(" %1$-50s", ss));
        sb.append("  ");
        sb.append(String.format("%1$14s", moneyFormat.format(currentTotal)));
        // For a Michigan state (abbreviation "mi" or name "michigan", ignoring case) a 6 percent
        // tax line is added, and the unrounded tax joins Total: 20.00 gives 1.20 and a total of
        // 21.20.
        if (currentBillStateAbr.equalsIgnoreCase("mi") || currentBillState.equalsIgnoreCase("michigan")) {
            sb.append(newLine);
            ss = Resources.global.getString("MICHIGAN_SALE_TAX").trim();
            ss = leftPad(ss, maxLen, ' ');
            sb.append(String.format(" %1$-50s", ss));
            sb.append("  ");
            sb.append(String.format("%1$14s", moneyFormat.format(currentTotal * 0.06)));

            Total += currentTotal * 0.06;
        }
        sb.append(newLine);
        ss = Resources.global.getString("TOTAL").trim();
        ss = leftPad(ss, maxLen, ' ');
        sb.append(String.format(" %1$-50s", ss));
        sb.append("  ");
        sb.append(String.format("%1$14s", moneyFormat.format(Total)));

        return sb.toString();
    }

    /**
     * Returns str unchanged when it is already at least size long, pads with padChar for up to 100
     * characters, and hands larger paddings to the String variant: leftPad("ab", 5, ' ') gives "
     * ab".
     */
    private String leftPad(String str, int size, char padChar) {
        if (str == null) {
            return null;
        }
        int pads = size - str.length();
        if (pads <= 0) {
            return str; // returns original String when possible
        }
        if (pads > 100) {
            return leftPad(str, size, String.valueOf(padChar));
        }
        return padding(pads, padChar).concat(str);
    }

    /**
     * A null or empty pad string is treated as a single space; a single-character pad of up to 100
     * goes back to the char variant, and anything else repeats the pad characters in turn:
     * leftPad("x", 4, "ab") gives "abax".
     */
    private String leftPad(String str, int size, String padStr) {
        if (str == null) {
            return null;
        }
        if (isEmpty(padStr)) {
            padStr = " ";
        }
        int padLen = padStr.length();
        int strLen = str.length();
        int pads = size - strLen;
        if (pads <= 0) {
            return str; // returns original String when possible
        }
        // Paddings above 100 with a one-character pad skip this call and fall through to the loop
        // below, so the two overloads do not call each other forever.
        if (padLen == 1 && pads <= 100) {
            return leftPad(str, size, padStr.charAt(0));
        }

        if (pads == padLen) {
            return padStr.concat(str);
        } else if (pads < padLen) {
            return padStr.substring(0, pads).concat(str);
        } else {
            char[] padding = new char[pads];
            char[] padChars = padStr.toCharArray();
            for (int i = 0; i < pads; i++) {
                padding[i] = padChars[i % padLen];
            }
            return new String(padding).concat(str);
        }
    }

    /**
     * Returns null for a negative count; padding(3, '*') gives "***".
     */
    private String padding(int repeat, char padChar) {
        if (repeat < 0) {
            return null;
        }
        final char[] buf = new char[repeat];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = padChar;
        }
        return new String(buf);
    }

    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Builds the HTML for both the confirmation (isConfirm true) and the success dialog, with the
     * same billing, card and order-detail sections; only the header differs.
     */
    private String generateMessage(boolean showBilling, boolean isConfirm) {
        double Total = currentTotal;
        NumberFormat moneyFormat = NumberFormat.getNumberInstance(Locale.US);
        moneyFormat.setMinimumFractionDigits(2);
        String tmpStr = "";
        if (isConfirm) {
            tmpStr = "<html>" + "<body style=\"background-color:white;\">" + "<p align=\"center\" "
                    + "style=\"font-weight: bold; font-size: 12px; color: #4863A0\">" + Resources.global.getString("TITLE_BUY_MORE_CREDITS_CONFIRM")
                    + "<br><br>" + "</p>"
                    + "<p align=\"center\" style=\"font-weight: bold;font-size: 10px; color: black\"> "
                    + Resources.global.getString("ORDER_INSTRUCTION_TO_PURCHASE");
        } else {
            // final message
            tmpStr = "<html>" + "<body style=\"background-color:white;\">"
                    + "<p align=\"center\" style=\"font-weight: bold; font-size: 12px; color: #4863A0\">"
                    + Resources.global.getString("THANKS_FOR_YOUR_ORDER") + "<br><br>" + "</p>"
                    + "<p align=\"center\" style=\"font-weight: bold; color: black\"> " + Resources.global.getString("ORDER_SUCCESS_PLACED") + "<br>"
                    + "</p>" + "<br><br>" + "<p align=\"center\" style=\"font-weight: bold; font-size: 12px; color: #4863A0\"> "
                    + "<table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" >"
                    + "<tr></tr>"
                    + "<tr>" + "<td style=\"font-weight: bold; font-size: 12px; color: #4863A0\">"
                    + MessageFormat.format(Resources.global.getString("ORDER_NEW_NUMBER"), newLineOrder) + "</td>" + "</tr>"
                    + "</table>";
        }
        // Billing is on the left and card data on the right. When a second street line exists, the
        // expiry shares its row and the city gets a row of its own; otherwise the expiry shares
        // the city row.
        if (showBilling) {
            tmpStr += "<br>"
                    + "<table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" >"
                    + "<tr></tr>"
                    + "<tr>"
                    + "<td style=\"font-weight: bold; font-size: 12px; color: #4863A0\">"
                    + Resources.global.getString("BILLING")
                    + "</td>"
                    + "<td style=\"width:150px\""
                    + "></td>"
                    + "<td style=\"font-weight: bold; font-size: 12px; color: #4863A0\">"
                    + Resources.global.getString("ID_CREDIT_CARD")
                    + "</td>"
                    + "<td style=\"width:10px\""
                    + "></td> "
                    + "</tr><tr><td style=\"font-weight: none; font-size: 10px; color: black\">" + currentBillFirstName + " " + currentBillLastName + "</td>"
                    + "<td></td><td style=\"font-weight: plain; font-size: 10px; color: black\">" + currentCCType + "</td></tr>";
            tmpStr += "<tr><td style=\"font-weight: none; font-size: 10px; color: black\">" + currentBillStreet + "</td><td>"
                    + "                                                    </td><td style=\"font-weight: none; font-size: 10px; color: black\">" + hideCCNumber()
                    + "</td></tr>";
            if (this.currentBillStreet1.trim().length() > 0) {
                tmpStr += "<tr><td style=\"font-weight: none; font-size: 10px; color: black\">" + currentBillStreet1
                        + "</td><td></td><td style=\"font-weight: none; font-size: 10px; color: black\">" + Resources.global.getString("CC_EXP_DATE_SHORT")
                        + currentCCExpMonth + "/" + currentCCExpYear + "</td></tr>";
                tmpStr += "<tr><td></td><td style=\"font-weight: none; font-size: 10px; color: black\">" + currentBillCity + "," + currentBillStateAbr + " "
                        + currentBillZip + "</td></tr></table>";
            } else {
                tmpStr += "<tr><td style=\"font-weight: none; font-size: 10px; color: black\">" + currentBillCity + "," + currentBillStateAbr + " "
                        + currentBillZip + "</td><td></td><td style=\"font-weight: none; font-size: 10px; color: black\">" + Resources.global.getString("CC_EXP_DATE_SHORT")
                        + currentCCExpMonth + "/" + currentCCExpYear + "</td></tr></table>";
            }
        }
        tmpStr += "<br></p>" + "<br>"
                + "<p align=\"center\"><table><tr><td style=\"font-weight: bold; font-size: 12px; color: #4863A0\">"
                + Resources.global.getString("ORDER_DETAILS") + "</td>";

        int nLine = 0;
        for (clsSku tmpSku : _selectedSkuList) {
            double tmpprice = 0.0;
            try {
                tmpprice = Double.parseDouble(tmpSku._price);
            } catch (Exception e) {
            }
            String strPrice = moneyFormat.format(tmpprice);
            // The first SKU is written on the same row as the "order details" heading, and every
            // later SKU starts a new row with an empty first cell.
            if (nLine == 0) {
                tmpStr += "<td style=\"text-align: right;font-weight: none\">" + tmpSku._strDescription
                        + "</td><td style=\"text-align: right;font-weight: none\">$" + strPrice + "</td></tr>";
            } else {
                tmpStr += "<tr style=\"text-align: right;font-weight: none\"><td></td><td style=\"text-align: right;font-weight: none\">"
                        + tmpSku._strDescription + "</td><td style=\"text-align: right;font-weight: none\">$" + strPrice + "</td></tr>";
            }
            nLine++;
        }
        tmpStr += "<tr><td></td><td><hr style=\"TEXT-ALIGN:center;size:1; width:100%\"></hr><td></td></tr>";
        tmpStr += "<tr style=\"text-align: right;font-weight: none\"><td></td>" + "<td style=\"text-align: right;font-weight: none\">"
                + Resources.global.getString("SUBTOTAL") + "</td><td style=\"text-align: right;font-weight: none\">$" + moneyFormat.format(currentTotal)
                + "</td></tr>";
        String taxes;
        if (currentBillStateAbr.equalsIgnoreCase("mi") || currentBillState.equalsIgnoreCase("michigan")) {
            // add Sales State Tax -----------------
            tmpStr += "<tr style=\"text-align: right;color:blue\"><td></td>" + "<td style=\"text-align: right;font-weight: none\">"
                    + Resources.global.getString("MICHIGAN_SALE_TAX") + "</td>";

            // The tax is rounded to two decimals for display and that rounded text is parsed back
            // into Total: a subtotal of 10.05 gives 0.603, shown as 0.60, for a total of 10.65.
            taxes = moneyFormat.format(currentTotal * 0.06);
            tmpStr += "<td style=\"text-align: right;font-weight: none;color:black\">$" + taxes + "</td></tr>";

            // set new Total--------------------------------------
            Total += Double.parseDouble(taxes);
        }
        tmpStr += "<tr style=\"text-align: right\"><td></td>" + "<td style=\"font-size: 10px; color: black\">" + Resources.global.getString("TOTAL")
                + "</td>" + "<td style=\"text-align: right;font-weight: bold;color:black\">$" + moneyFormat.format(Total) + "</td></tr>" + "</table>"
                + "</td></tr><td></td><td></td></table>";
        tmpStr += "<br><br><br></p>" + "</body>" + "<br><br><br><br>" + "</html>";
        return tmpStr;
    }

    /**
     * Shows the success summary with Print and Close buttons using the same colour swap as
     * ShowConfirmDialog; it always returns 0.
     */
    private int showOrderPlacedSuccessDialog(boolean showBilling) {

        fillSelectedSKUList();

        String strTitle = Resources.global.getString("TITLE_BUY_MORE_CREDITS_CONFIRM");

        String tmpStr = generateMessage(showBilling, false);

        Color defColor = (Color)UIManager.get("OptionPane.background");
        Color defPanel = (Color)UIManager.get("Panel.background");
        UIManager.put("OptionPane.background", Color.WHITE);
        UIManager.put("Panel.background", Color.WHITE);
        optionPane = new JOptionPane();
        jPrint = new JButton(Resources.global.getString("IDPRINT"));
        jPrint.setIcon(new ImageIcon(getClass().getResource("/images/printer.png")));
        jPrint.addActionListener(this);
        jCancel = new JButton(Resources.global.getString("IDCLOSE"));
        jCancel.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
        jCancel.addActionListener(this);
        Object[] options = {jPrint, jCancel};
        optionPane.setBackground(Color.WHITE);
        optionPane.setMessage(tmpStr);
        optionPane.setOptions(options);
        dialog = optionPane.createDialog(MainPanel.getInstance()._FrameOwner, strTitle);
        dialog.setBackground(Color.WHITE);
        dialog.setVisible(true);
        UIManager.put("OptionPane.background", defColor);
        UIManager.put("Panel.background", defPanel);
        return 0;
    }

    // =====================helpers============================================

    // special handling for return keys
    @Override
    public void keyPressed(KeyEvent e) {
        // Enter on a focused OK or Cancel button behaves like a click on that button.
        int keyCode = e.getKeyCode();

        if (e.getSource() == jButtonOK) {
            if (keyCode == KeyEvent.VK_ENTER) {
                doSubmit();
            }
        }
        if (e.getSource() == jButtonCancel) {
            if (keyCode == KeyEvent.VK_ENTER) {
                this.setVisible(false);
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * The confirmation includes billing and card details only for a paid order; a failed
     * validation has already shown its errors and nothing more happens.
     */
    private void doSubmit() {
        if (checkvalidEntry()) {
            // take creditcard information
            ShowConfirmDialog(currentTotal > 0);
        }
    }

    /**
     * Builds the card from the validated current* values only for a positive total; for a free
     * order the card stays null and only the SKU ids are sent.
     */
    private void execConfirm() {
        CreditCard tmpCreditCard = null;
        if (currentTotal > 0.0) {
            tmpCreditCard = new CreditCard();
            tmpCreditCard.BillingAddress = tmpCreditCard.new Address();
            tmpCreditCard.BillingAddress.Address1 = currentBillStreet;
            tmpCreditCard.BillingAddress.City = currentBillCity;
            tmpCreditCard.BillingAddress.State = tmpCreditCard.new State();
            tmpCreditCard.BillingAddress.State.Region = currentBillCountry;
            tmpCreditCard.BillingAddress.State.StateName = currentBillState;
            tmpCreditCard.BillingAddress.State.StateAbbreviation = currentBillStateAbr;
            tmpCreditCard.BillingAddress.Country = currentBillCountry;
            // split the column for zip code-----------
            // first 5 char are zip code-------------
            // separate with "-" char after zip code-
            // second 4 char are zip four------------
            if (currentBillZip.trim().length() > 5 && currentBillZip.indexOf("-") == -1) {
                // A zip longer than five characters without a hyphen is split after the fifth one:
                // "123456789" becomes "12345-6789".
                currentBillZip = currentBillZip.substring(0, 5) + "-" + currentBillZip.substring(5);
            }
            // prepare zip
            String tmpzip = "";
            String tmpzipfour = "";
            // The part before the hyphen becomes the zip code and the part after it the ZIP+4,
            // with "0" when there is none; a part that does not parse becomes 0, so "12345" gives
            // 12345 and 0.
            tmpzip = currentBillZip.indexOf("-") > -1 ? currentBillZip.substring(0, currentBillZip.indexOf("-")) : currentBillZip;
            tmpzipfour = currentBillZip.indexOf("-") > -1 ? currentBillZip.substring(currentBillZip.indexOf("-") + 1) : "0";
            try {
                tmpCreditCard.BillingAddress.ZipCode = Integer.parseInt(tmpzip);
            } catch (Exception ex) {
                tmpCreditCard.BillingAddress.ZipCode = 0;
            }
            try {
                tmpCreditCard.BillingAddress.ZipFour = Integer.parseInt(tmpzipfour);
            } catch (Exception ex) {
                tmpCreditCard.BillingAddress.ZipFour = 0;
            }
            tmpCreditCard.BillToFirstName = currentBillFirstName;
            tmpCreditCard.BillToLastName = currentBillLastName;
            tmpCreditCard.CardType = currentCCType;
            tmpCreditCard.CardNumber = currentCCNumber;
            // The security code, year and month are parsed here, after checkvalidEntry has
            // required all three to be filled.
            tmpCreditCard.CardVerificationNumber = Integer.parseInt(currentCCVerificationNumber);
            tmpCreditCard.ExpirationYear = Integer.parseInt(currentCCExpYear);
            tmpCreditCard.ExpirationMonth = Integer.parseInt(currentCCExpMonth);
            tmpCreditCard.BillingEmail = currentBillEmail;
        }
        int[] skuList = new int[this._selectedSkuList.size()];
        int tmpId = 0;
        int i = 0;
        // SKU ids are sent as ints in the order of _selectedSkuList.
        for (clsSku tmpSku : _selectedSkuList) {
            tmpId = Integer.parseInt(tmpSku._id);
            skuList[i] = tmpId;
            i++;
        }

        // The success dialog is modal, so needReload is set and the form is hidden only after the
        // user closes it; on failure sendOrder has already shown the error and the form stays
        // open.
        if (sendOrder(tmpCreditCard, skuList)) {
            showOrderPlacedSuccessDialog(currentTotal > 0);
            needReload = true;
            setVisible(false);
        }
    }

    /**
     * Rewrites CreditCard's static cardNames and type indices from _ccTypeList, header included,
     * so each index equals the card type combo index; "MasterCard" at list index 2 sets MASTERCARD
     * to 2.
     */
    private void setVerificationData() {
        if (_ccTypeList.size() > 0) {
            CreditCard.cardNames = new String[_ccTypeList.size()];
            int i = 0;
            String ssType = "";
            for (clsCCType ss : _ccTypeList) {
                ssType = ss._strDescription;
                CreditCard.cardNames[i] = ssType;
                // set verifications indexes
                if ((ss._strName.toLowerCase().indexOf("visa") > -1) || (ss._strDescription.toLowerCase().indexOf("visa") > -1)) {
                    CreditCard.VISA = i;
                } else if ((ss._strName.toLowerCase().indexOf("mastercard") > -1) || (ss._strDescription.toLowerCase().indexOf("mastercard") > -1)) {
                    CreditCard.MASTERCARD = i;
                } else if ((ss._strName.toLowerCase().indexOf("americanexpress") > -1) || (ss._strDescription.toLowerCase().indexOf("americanexpress") > -1)) {
                    CreditCard.AMERICAN_EXPRESS = i;
                } else if ((ss._strName.toLowerCase().indexOf("en route") > -1) || (ss._strDescription.toLowerCase().indexOf("en route") > -1)) {
                    CreditCard.EN_ROUTE = i;
                } else if ((ss._strName.toLowerCase().indexOf("diner's cLub/carte blanche") > -1) || (ss._strDescription.toLowerCase().indexOf("diner's cLub/carte blanche") > -1)) {
                    CreditCard.DINERS_CLUB = i;
                } else if ((ss._strName.toLowerCase().indexOf("discover") > -1) || (ss._strDescription.toLowerCase().indexOf("discover") > -1)) {
                    CreditCard.DISCOVER = i;
                }
                i++;
            }
        }
    }
} // @jve:decl-index=0:visual-constraint="0,0"
