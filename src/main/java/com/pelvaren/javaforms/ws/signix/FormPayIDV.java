/*
 * Modal Swing dialog that takes billing address and card details to pay for a number of
 * identity-verification checks and SMS messages, and then places the order through the web
 * service. The constructor prices the two order lines from the user profile's IDV and SMS skus,
 * fetches the stored billing data and parses it into the currentXxx fields and the country, state
 * and card-type lists, builds the lazily created UI, and then prefills it. Control runs from OK
 * through doSubmit, checkvalidEntry and ShowConfirmDialog; the confirm dialog's Submit button
 * leads to execConfirm, sendOrder and the success dialog, which offers printing. The currentXxx
 * fields are the shared state: they are loaded from the server, overwritten from the form during
 * validation, and read by the message builders and by execConfirm. Callers read the public
 * isConnected and isCanceled flags after the modal dialog closes.
 */
package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseFieldPopUpMenu;
import br.com.sylabex.javaformsapplication.zipform.CreditCard;
import br.com.sylabex.javaformsapplication.zipform.FormSendMail;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.OnlyIntegerDocument;
import br.com.sylabex.javaformsapplication.zipform.PrintMe;
import br.com.sylabex.javaformsapplication.zipform.URLLabel;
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
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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

public class FormPayIDV extends JDialog implements ActionListener, KeyListener
{

    private static final long serialVersionUID = 1L;
    
    /**
     * Profile of the signed-in user, taken from MainPanel by the full constructor. It supplies the
     * IDV and SMS skus, the contact id, the NRDS number and the billing email. The default
     * constructor leaves it null.
     */
    private LocalUser localUser = null;
    private JPanel jMainPanel = null;
    private JButton jButtonOK = null;
    private JButton jButtonCancel = null;
    private JPanel jCCInfoPanel = null;
    private JPanel jPanelBillingAddress = null;
    private JLabel jLabel = null;
    private JLabel jLabelFirstName = null;
    private JTextField jTextFielFirstName = null;
    private JTextField jTextFielLastName = null;
    private JLabel jLabelLastName = null;
    private JLabel jLabelCountry = null;
    private JComboBox jComboBoxCountry = null;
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
    private JComboBox jComboBoxState = null;
    private JTextField jTextFieldCity = null;
    private JTextField jTextFieldZip = null;
    private JTextField jTextFieldEmail = null;
    private JPanel jOrderPanel = null;
    private JLabel jLabelCCType = null;
    private JLabel jLabelCCNumber = null;
    private JLabel jLabelCCSecCode = null;
    private JLabel jLabelCCExpDate = null;
    private JComboBox jComboBoxCCType = null;
    private JTextField jTextFieldCCNumber = null;
    private JTextField jTextFieldCCSecCode = null;
    private JComboBox jComboBoxCCMonth = null;
    private JComboBox jComboBoxCCYear = null;
    /**
     * Countries offered in the country combo. After parsing, index 0 is a BILLING_HEADER prompt
     * entry, so combo index 0 means "nothing chosen". The parser only creates a real entry for the
     * region "usa".
     */
    private ArrayList<clsCountry> _countryList = new ArrayList<clsCountry>();
    /**
     * Points at the States list of the country selected last. The list is not copied, so inserting
     * the prompt state changes that clsCountry itself.
     */
    private ArrayList<clsState> _stateList = new ArrayList<clsState>();
    private ArrayList<clsSku> _skuList = new ArrayList<clsSku>();
    /**
     * Holds exactly two entries once the full constructor has run: position 0 is the IDV line and
     * position 1 is the SMS line. setOrderText, getOrderToPrint and generateMessage all pick the
     * count and unit price by this position (nLine 0 or 1), not by the sku's content.
     */
    private ArrayList<clsSku> _selectedSkuList = new ArrayList<clsSku>();
    /**
     * Card types from the AvailableCCBrands list, with a prompt entry at index 0.
     * setVerificationData also uses these positions as the index values it stores in CreditCard.
     */
    private ArrayList<clsCCType> _ccTypeList = new ArrayList<clsCCType>();
    protected SimpleDateFormat _format;

    /**
     * Card values. They are first filled from the server's billing node, then overwritten from the
     * form by checkvalidEntry. ShowConfirmDialog, getOrderToPrint and execConfirm read whatever
     * checkvalidEntry left here.
     */
    private String currentCCType = "";
    private String currentCCNumber = "";
    private String currentCCVerificationNumber = "";
    private String currentCCExpMonth = "";
    private String currentCCExpYear = "";

    /**
     * Billing address values, handled the same way as the card values above. currentBillZip may
     * hold "12345" or "12345-6789", because the parser joins ZipCode and ZipFour with a dash.
     */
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
     * Amount due for the order. The constructor sets it, and setOrderText recomputes it from the
     * unit prices times the counts. When it is 0, validation is skipped and no card is sent.
     */
    private double currentTotal = 0;
    /**
     * Set to false when the billing fetch fails. In that case the constructor returns before the
     * UI is built, so callers must check this before showing the dialog.
     */
    public boolean isConnected = true;
    /**
     * Starts true. Only a successful order in execConfirm sets it to false, so closing the dialog
     * any other way reports a cancel.
     */
    public boolean isCanceled = true;
    public int updatedNumberCredits = -1;
    /**
     * Order text that the web service writes into the StringBuilder passed to PlaceOrder. It is
     * placed into the success message and the printout through MessageFormat argument {0}.
     */
    private String newLineOrder = "";
    private JEditorPane msgPane = null;
    private JPanel newTop = null;

    private JButton jSubmit = null;
    private JButton jPrint = null;
    private JButton jCancel = null;
    private JButton jOk = null;
    /**
     * Option pane and dialog of the confirm or success popup shown at that moment. The Submit and
     * Cancel handlers hide the dialog and clear this field.
     */
    private JOptionPane optionPane = null;
    private JDialog dialog = null;
    public JPopupMenu clipboardMenu = null;
    /**
     * Static fields, so their values carry over between instances. contactID keeps its last value,
     * starting at -1, when a profile has a blank contact id. sendOrder sends the NRDS number only
     * when contactID is exactly 0.
     */
    private static String strNRDSNumber = "";
    private static int contactID = -1;

    /**
     * Descriptions and unit prices of the IDV line and the SMS line, together with their ordered
     * counts. They stay empty or 0 when the matching sku is missing from the profile.
     */
    private String _orderLine = "";
    private String _orderLineSMS = "";
    private int _numberChecked = 0;
    private int _numberSMS = 0;
    private double _verificationprice = 0;
    private double _verificationpriceSMS = 0;
    /**
     * Number format with US grouping. Each formatter raises the minimum fraction digits to 2
     * before use, so 12.5 prints as 12.50 and 1234 as 1,234.00.
     */
    private NumberFormat moneyFormat = NumberFormat.getNumberInstance(Locale.US);

    /**
     * Adds a right-click clipboard menu to a text component. Both the press and the release events
     * are checked because platforms differ in which of them reports isPopupTrigger; BUTTON3 is
     * also accepted directly.
     */
    private void addPopUpMenu(final JTextComponent tmpComp)
    {
        tmpComp.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e);
            }

            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e);
            }

            private void maybeShowPopup(MouseEvent evt)
            {
                // Focus moves to the field on every press or release, left clicks included, so the
                // menu's clipboard actions apply to the field that was clicked.
                tmpComp.grabFocus();
                if (evt.isPopupTrigger() || evt.getButton() == MouseEvent.BUTTON3)
                {
                    JBaseFieldPopUpMenu clsMenu = new JBaseFieldPopUpMenu(tmpComp, false);
                    // A new menu is built on each trigger, and the last one is kept in the public
                    // clipboardMenu field.
                    clipboardMenu = clsMenu.getClipBoardMenu();
                    clipboardMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        });
    }

    /**
     * This is the default constructor
     */
    public FormPayIDV()
    {
        // Builds only the window and its panels. No pricing, no billing fetch and no prefill
        // happen, so the combos stay empty and the cart shows the empty message.
        super();
        this.initialize();

    }

    /**
     * Full constructor. It prices the order, loads billing data, and builds and prefills the form.
     * numberChecked and numberSMS are the quantities of the IDV line and the SMS line.
     */
    public FormPayIDV(java.awt.Frame owner, int numberChecked, int numberSMS)
    {
        super(owner);

        localUser = MainPanel.getInstance().currentUser;
        // Example: an IDV price "4.95" with 3 checks sets currentTotal to 14.85. An SMS price
        // "0.10" with 5 messages then adds 0.50, giving 15.35. A price that is not numeric makes
        // Double.parseDouble throw out of the constructor.
        if (localUser.userProfile.IDVSku != null)
        {
            double verificationPrice = Double.parseDouble(localUser.userProfile.IDVSku._price);
            currentTotal = verificationPrice * numberChecked;
            _verificationprice = verificationPrice;
            _orderLine = localUser.userProfile.IDVSku._strDescription;
        }
        if (localUser.userProfile.SMSSku != null)
        {
            double verificationPrice = Double.parseDouble(localUser.userProfile.SMSSku._price);
            currentTotal += verificationPrice * numberSMS;
            _verificationpriceSMS = verificationPrice;
            _orderLineSMS = localUser.userProfile.SMSSku._strDescription;
        }
        _numberChecked = numberChecked;
        _numberSMS = numberSMS;
        strNRDSNumber = localUser.userProfile._strNrdsNumber.trim();
        // contactID is parsed only when the profile's contact id is not blank; otherwise the
        // static value stays as it was.
        if (localUser.userProfile._strContactId.trim().length() > 0)
            contactID = Integer.parseInt(localUser.userProfile._strContactId);
        Node skuNode = null;
        try
        {
             // If the fetch fails, a message is shown and the constructor returns before
             // initialize. The fields, combos and content pane are then never created, which is
             // why isConnected must be checked.
             skuNode = MainPanel.get_webService().getBillingInformation();
            fillBillingInfoCountryStateCCType(skuNode);
        }
        catch (RemoteCallFailure e)
        {
            JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, Resources.global.getString("NO_INTERNET_CONNECTION"));
            setVisible(false);
            isConnected = false;
            return;
        }

        clsSku tmpSku = null;
        _skuList.size();

        // Both order lines are always added, even when a sku is missing, in which case the price
        // is "0.0" and the description is empty. This keeps the IDV line at position 0 and the SMS
        // line at position 1, as the formatters expect.
        tmpSku = new clsSku();
        tmpSku._price = String.valueOf(_verificationprice);
        tmpSku._strDescription = _orderLine;
        _selectedSkuList.add(tmpSku);

        tmpSku = new clsSku();
        tmpSku._price = String.valueOf(_verificationpriceSMS);
        tmpSku._strDescription = _orderLineSMS;
        _selectedSkuList.add(tmpSku);

        // Must run after _selectedSkuList is filled, because building the order panel calls
        // setOrderText, which reads that list and recomputes currentTotal.
        this.initialize();

        // Preselect the billing country
        int selCountry = 0;
        int i = 0;
        // The match is found by full name or short name, ignoring case. When nothing matches,
        // selCountry stays 0, which is the prompt entry.
        if (currentBillCountry.trim().length() > 0)
        {
            for (clsCountry tmpCountry : _countryList)
            {
                if (tmpCountry._strCountry.equalsIgnoreCase(currentBillCountry) || tmpCountry._strShortname.equalsIgnoreCase(currentBillCountry))
                {
                    selCountry = i;
                    break;
                }
                i++;
            }
        }
        DefaultComboBoxModel model = new DefaultComboBoxModel(_countryList.toArray());
        jComboBoxCountry.setModel(model);
        // setSelectedIndex fires an action event, so the jComboBoxCountry branch of
        // actionPerformed runs now. It fills the state combo from the chosen country before the
        // state preselection below.
        jComboBoxCountry.setSelectedIndex(selCountry);
        // Load CC Types
        model = new DefaultComboBoxModel(_ccTypeList.toArray());
        jComboBoxCCType.setModel(model);
        if (currentBillFirstName.trim().length() > 0)
            jTextFielFirstName.setText(currentBillFirstName);
        if (currentBillLastName.trim().length() > 0)
            jTextFielLastName.setText(currentBillLastName);
        if (currentBillStreet.trim().length() > 0)
            jTextFieldStreet.setText(currentBillStreet);
        if (currentBillCity.trim().length() > 0)
            jTextFieldCity.setText(currentBillCity);
        if (currentBillZip.trim().length() > 0)
            jTextFieldZip.setText(currentBillZip);
        // The email is set without a blank check, since the parser always copies it from the
        // profile's email.
        jTextFieldEmail.setText(currentBillEmail);
        // Searches every country's States list for the stored state name or abbreviation. nsel
        // ends as the position inside that country's list. For the selected country, that list
        // already starts with the prompt state inserted by the country handler, so nsel lines up
        // with the state combo's rows.
        if (currentBillState.trim().length() > 0 || currentBillStateAbr.trim().length() > 0)
        {
            boolean isFound = false;
            int nsel = 0;
            int nCountry = 0;
            for (clsCountry tmpCont : _countryList)
            {
                nsel = 0;
                for (clsState tmState : tmpCont.States)
                {
                    if (tmState._strState.equalsIgnoreCase(currentBillState) || tmState._strShortname.equalsIgnoreCase(currentBillStateAbr))
                    {
                        isFound = true;
                        break;
                    }
                    nsel++;
                }
                if (isFound)
                {
                    // A country found through the state is applied only when the billing data
                    // named no country. Applying it fires the country handler again and rebuilds
                    // the state model.
                    if (currentBillCountry.trim().length() == 0)
                        jComboBoxCountry.setSelectedIndex(nCountry);
                    break;
                }
                nCountry++;
            }
            if (jComboBoxState.getModel() != null && jComboBoxState.getModel().getSize() > 0)
            {
                jComboBoxState.setSelectedIndex(nsel);
            }
        }
        // The two adds above make the list size 2, so both the inputs and the OK button are
        // enabled here.
        setUIEnabled(_selectedSkuList.size() > 0, _selectedSkuList.size() > 0);

    }

    /**
     * Resets every current field and both lists, then reads the billing node returned by
     * getBillingInformation. Card fields come from direct children, the address from
     * BillingAddress children, and the country/state lists from States/State entries.
     */
    private void fillBillingInfoCountryStateCCType(Node nodeInfo)
    {

        _ccTypeList.clear();
        _countryList.clear();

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

        // CardType
        Node Id = ClsXmlDocument.getSingleNode(nodeInfo, "CardType");
        if (Id != null)
            currentCCType = Id.getTextContent();

        Id = ClsXmlDocument.getSingleNode(nodeInfo, "AvailableCCBrands");
        if (Id != null)
        {
            // The whole comma-separated brand text is split into one card type per item, with no
            // trimming. For example, "VISA,MASTERCARD" gives two types, and the prompt is then
            // inserted at index 0, giving three combo rows.
            currentCCType = Id.getTextContent();
            String strTypes = Id.getTextContent();
            String ss[] = strTypes.split(",");
            for (String s : ss)
            {
                tmpType = new clsCCType();
                tmpType._strDescription = s;
                tmpType._strName = s;
                _ccTypeList.add(tmpType);
            }
            if (_ccTypeList != null && _ccTypeList.size() > 0)
            {
                tmpType = new clsCCType();
                tmpType._strDescription = Resources.global.getString("BILLING_HEADER");
                tmpType._strName = Resources.global.getString("BILLING_HEADER");
                _ccTypeList.add(0, tmpType);
            }
        }
        Id = ClsXmlDocument.getSingleNode(nodeInfo, "CardVerificationNumber");
        if (Id != null)
            currentCCVerificationNumber = Id.getTextContent();

        Id = ClsXmlDocument.getSingleNode(nodeInfo, "CardNumber");
        if (Id != null)
            currentCCNumber = Id.getTextContent();

        Id = ClsXmlDocument.getSingleNode(nodeInfo, "ExpirationYear");
        if (Id != null)
            currentCCExpYear = Id.getTextContent();

        Id = ClsXmlDocument.getSingleNode(nodeInfo, "ExpirationMonth");
        if (Id != null)
            currentCCExpMonth = Id.getTextContent();

        Id = ClsXmlDocument.getSingleNode(nodeInfo, "BillToFirstName");
        if (Id != null)
            currentBillFirstName = Id.getTextContent();

        Id = ClsXmlDocument.getSingleNode(nodeInfo, "BillToLastName");
        if (Id != null)
            currentBillLastName = Id.getTextContent();

        // BillingAddress
        ArrayList<Node> skuNodes = ClsXmlDocument.getNodeList(nodeInfo, "", "BillingAddress");
        // With several BillingAddress nodes, each later one overwrites street, city, state, zip
        // and country. Address2 is appended instead, so the texts are joined.
        for (Node sku : skuNodes)
        {

            Id = ClsXmlDocument.getSingleNode(sku, "Address1");
            if (Id != null)
                currentBillStreet = Id.getTextContent();
            Id = ClsXmlDocument.getSingleNode(sku, "Address2");
            if (Id != null)
                currentBillStreet1 += Id.getTextContent();
            Id = ClsXmlDocument.getSingleNode(sku, "City");
            if (Id != null)
                currentBillCity = Id.getTextContent();

            // State token
            ArrayList<Node> stateNode = ClsXmlDocument.getNodeList(sku, "", "State");
            for (Node tmpState : stateNode)
            {
                Id = ClsXmlDocument.getSingleNode(tmpState, "StateName");
                if (Id != null)
                    currentBillState = Id.getTextContent();
                Id = ClsXmlDocument.getSingleNode(tmpState, "StateAbbreviation");
                if (Id != null)
                    currentBillStateAbr = Id.getTextContent();
            }

            Id = ClsXmlDocument.getSingleNode(sku, "ZipCode");
            if (Id != null)
            {
                currentBillZip = Id.getTextContent();
                // A ZipCode of "0" is treated as absent. A ZipFour other than blank or "0" is
                // appended after a dash: ZipCode "12345" with ZipFour "6789" gives "12345-6789".
                if (currentBillZip.equals("0"))
                    currentBillZip = "";
            }
            Id = ClsXmlDocument.getSingleNode(sku, "ZipFour");
            if (Id != null)
            {
                String tmp = Id.getTextContent();
                if (tmp.trim().length() > 0 && !tmp.trim().equals("0"))
                {
                    currentBillZip += "-" + tmp;
                }
            }
            Id = ClsXmlDocument.getSingleNode(sku, "Country");
            if (Id != null)
                currentBillCountry = Id.getTextContent();

        }
        // State token
        ArrayList<Node> countryNodes = ClsXmlDocument.getNodeList(nodeInfo, "States", "State");
        // Only State entries whose RegionName is "usa" (ignoring case) are kept; entries with
        // another region are skipped by the continue. States of the same region reuse one
        // clsCountry, so they all collect in its States list.
        for (Node sku : countryNodes)
        {
            tmpCountry = null;
            Id = ClsXmlDocument.getSingleNode(sku, "RegionName");
            if (Id != null)
            {
                if (Id.getTextContent().equalsIgnoreCase("usa"))
                {
                    String mstr = Id.getTextContent();
                    for (clsCountry tCountry : _countryList)
                    {
                        if (tCountry._strCountry.equalsIgnoreCase(mstr))
                        {
                            tmpCountry = tCountry;
                            break;
                        }
                    }
                    if (tmpCountry == null)
                        tmpCountry = new clsCountry();
                    tmpCountry._strCountry = Id.getTextContent();
                    tmpCountry._strShortname = Id.getTextContent();
                }
                else
                    continue;

            }
            tmpStateItem = new clsState();
            Id = ClsXmlDocument.getSingleNode(sku, "StateName");
            if (Id != null)
                tmpStateItem._strState = Id.getTextContent();
            Id = ClsXmlDocument.getSingleNode(sku, "StateAbbreviation");
            if (Id != null)
                tmpStateItem._strShortname = Id.getTextContent();

            tmpCountry.States.add(tmpStateItem);
            // The country is added to the list only the first time, found by case-insensitive
            // name; later states of that region just extend its States list.
            boolean isInList = false;
            for (clsCountry tCountry : _countryList)
            {
                if (tCountry._strCountry.equalsIgnoreCase(tmpCountry._strCountry))
                {
                    isInList = true;
                    break;
                }
            }
            if (!isInList)
                _countryList.add(tmpCountry);

        }
        // Puts the prompt country at index 0 only when at least one real country was found.
        // Validation treats index 0 as "no country chosen".
        if (_countryList != null && _countryList.size() > 0)
        {
            clsCountry ttCon = new clsCountry();
            ttCon._strCountry = Resources.global.getString("BILLING_HEADER");
            ttCon._strShortname = Resources.global.getString("BILLING_HEADER");
            _countryList.add(0, ttCon);
        }
        // The billing email always comes from the user profile, not from the billing node.
        currentBillEmail = localUser.userProfile._strEMail;
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize()
    {
        this.setSize(new Dimension(880, 450));
        this.setLocation(new java.awt.Point(200, 200));
        this.setResizable(false);
        this.setModal(true);
        this.setContentPane(getJMainPanel());
        this.setTitle(Resources.global.getString("ORDER_IDENTIFY_VERIFICATION"));
        this.setResizable(false);
        this.setModal(true);
    }

    /**
     * This method initializes jMainPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJMainPanel()
    {
        // Puts the cart summary in the top-right corner of the window and places the billing and
        // card panels below it.
        if (jMainPanel == null)
        {

            jMainPanel = new JPanel();
            jMainPanel.setLayout(new BorderLayout());

            jMainPanel.setVisible(true);

            newTop = new JPanel();
            newTop.setLayout(new BorderLayout());
            newTop.setBorder(null);
            newTop.setBackground(Color.WHITE);

            newTop.add(getJOrderPanel(), BorderLayout.EAST);
            jMainPanel.add(newTop, BorderLayout.NORTH);

            jMainPanel.add(getJCCInfoPanel(), BorderLayout.CENTER);

        }
        return jMainPanel;
    }

    /**
     * Builds the HTML cart table and recomputes currentTotal as the IDV unit price times
     * _numberChecked plus the SMS unit price times _numberSMS. A line with a count of 0 gets no
     * row, but it adds nothing to the total either. With 3 checks at 4.95 and no SMS, one row "3 x
     * 4.95" appears, followed by a total of 14.85.
     */
    private String setOrderText()
    {
        moneyFormat.setMinimumFractionDigits(2);
        currentTotal = 0;
        boolean isSelected = _selectedSkuList.size() > 0;

        String strPrice = "";
        String extractline = "";
        String imgsrc = Resources.getImageResource(this, "images/shopingcart.png").toString();
        String htmlMessage = "<table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font-weight: bold\" width=\"100%\"><tr></tr> <tr> <td align=\"left\" valign=\"top\"></td>"
                + "<td align=\"left\" valign=\"top\"  ><img style=\"border:0\"   src=\"" + imgsrc + "\"></img></td>"
                + "<td><table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font-weight: bold\" width=\"100%\"> <tr> <td align=\"left\" >";

        // The list is empty only after the default constructor; the full constructor always adds
        // two lines.
        if (!isSelected)
        {
            htmlMessage += "<font style=\"font-weight:palin;font-size:14px;color:#4863A0\" >" + Resources.global.getString("SHOPING_CART_EMPTY")
                    + "</font></td><td></td></tr></table></td></tr></table>";
        }
        else
        {
            htmlMessage += "<font style=\"font-weight:bold;font-size:14px;color:#4863A0\" >" + Resources.global.getString("YOUR_ORDER")
                    + "</font></td><td></td><td></td></tr><tr></tr>";
            int nLine = 0;
            for (clsSku tmpsku : _selectedSkuList)
            {
                // extractline is empty here, so getmodiLine returns the sku description unchanged.
                String ss = getmodiLine(tmpsku, extractline);
                double tmpprice = 0;
                try
                {
                    tmpprice = nLine == 0 ? _verificationprice : _verificationpriceSMS;
                    currentTotal += nLine == 0 ? _verificationprice * _numberChecked : _verificationpriceSMS * _numberSMS;
                }
                catch (Exception e)
                {

                }
                // Count and unit price are chosen by position in the list, for example "5 x 0.10"
                // for the SMS line at nLine 1.
                strPrice = (nLine == 0 ? String.valueOf(_numberChecked) : String.valueOf(_numberSMS)) + " x " + moneyFormat.format(tmpprice);
                if ((nLine == 0 && _numberChecked == 0) || (nLine == 1 && _numberSMS == 0))
                    strPrice = "";

                if (strPrice.trim().length() > 0)
                {
                    htmlMessage += "<tr><td align=\"left\" style=\"font-weight: plain\">" + ss + "</td><td align=\"right\" style=\"font-weight: plain\">"
                            + strPrice + "</td><td></td></tr>";
                }
                nLine++;

            }
            htmlMessage += "<tr><td align=\"right\" style=\"font-weight: bold\">" + Resources.global.getString("TOTAL_ORDER")
                    + "</td><td align=\"right\" style=\"font-weight:bold\">" + moneyFormat.format(currentTotal) + "</td><td></td></tr></table></td></tr></table>";
        }

        return htmlMessage;
    }

    /**
     * Shows the cart HTML in a read-only JEditorPane. A body CSS rule copies the family and size
     * of the Look and Feel's Label.font, so the HTML text matches the other labels.
     * fontStyleNormal is always true, so no bold rule is added.
     */
    private JPanel getJOrderPanel()
    {
        if (jOrderPanel == null)
        {
            String htmlMessage = setOrderText();
            jOrderPanel = new JPanel();
            jOrderPanel.setLayout(new BorderLayout());
            jOrderPanel.setBackground(Color.WHITE);
            jOrderPanel.setPreferredSize(new Dimension(400, 100));
            jOrderPanel.setBorder(null);

            msgPane = new JEditorPane();
            msgPane.setBorder(null);
            msgPane.setContentType("text/html");
            msgPane.setBackground(Color.WHITE);
            java.lang.Boolean fontStyleNormal = Boolean.valueOf(true);
            Font font = UIManager.getFont("Label.font");
            String bodyRule = "body { font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt"
                    + (fontStyleNormal.booleanValue() ? "}" : ";font-weight:bold}");
            ((HTMLDocument) msgPane.getDocument()).getStyleSheet().addRule(bodyRule);
            msgPane.setEditable(false);
            msgPane.setText(htmlMessage);
            // Puts the caret at the start of the text, so no text is left selected.
            msgPane.select(0, 0);
            JScrollPane sp = new JScrollPane();
            sp.setPreferredSize(new Dimension(350, 100));
            sp.setViewportView(msgPane);
            sp.setBorder(null);
            jOrderPanel.add(sp, null);
        }
        return jOrderPanel;
    }

    /**
     * This method initializes jButtonOK
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonOK(int x, int y)
    {
        if (jButtonOK == null)
        {
            jButtonOK = new JButton();
            jButtonOK.setSelected(true);
            jButtonOK.setLocation(new java.awt.Point(x, y));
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
    private JButton getJButtonCancel(int x, int y)
    {
        if (jButtonCancel == null)
        {
            jButtonCancel = new JButton();
            jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
            jButtonCancel.setSize(new Dimension(120, 26));
            jButtonCancel.setLocation(new java.awt.Point(x, y));
            jButtonCancel.addActionListener(this);
            jButtonCancel.addKeyListener(this);
            jButtonCancel.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
        }
        return jButtonCancel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == jButtonCancel)
        {
            isCanceled = true;
            this.setVisible(false);
        }
        else if (e.getSource() == jButtonOK)
        {
            doSubmit();

        }
        else if (e.getSource() == jComboBoxCountry)
        {
            // The selected index maps straight into _countryList, because the combo model was
            // built from that list in the same order.
            clsCountry tmpCountry = _countryList.get(jComboBoxCountry.getSelectedIndex());
            _stateList = tmpCountry.States;
            clsState tmpState = new clsState();
            tmpState._id = "-1";
            tmpState._strState = Resources.global.getString("BILLING_HEADER");

            clsState firstState = _stateList.size() > 0 ? _stateList.get(0) : null;
            // The prompt state is inserted into the country's own States list, and only when the
            // first entry is not already it. Selecting the same country again therefore does not
            // stack prompts. Example: states [Ohio, Texas] become [prompt, Ohio, Texas], so combo
            // index 0 means "no state".
            if (firstState == null || !(firstState)._strState.equalsIgnoreCase(tmpState._strState))
                _stateList.add(0, tmpState);
            DefaultComboBoxModel model = new DefaultComboBoxModel(_stateList.toArray());
            jComboBoxState.setModel(model);
        }
        else if (e.getSource() == jComboBoxCCType)
        {
            // Changing the card type clears the number and security code and resets month and year
            // to their prompt rows. checkvalidEntry therefore saves and restores these when it
            // changes the type itself.
            jTextFieldCCNumber.setText("");
            jTextFieldCCSecCode.setText("");
            jComboBoxCCMonth.setSelectedIndex(0);
            jComboBoxCCYear.setSelectedIndex(0);
        }
        else if (e.getSource() == jSubmit)
        {
            // The confirm dialog is hidden before the order is sent. execConfirm then opens the
            // success dialog while this handler is still running.
            if (dialog != null)
            {
                dialog.setVisible(false);
                dialog = null;
            }
            execConfirm();
        }
        else if (e.getSource() == jCancel)
        {
            if (dialog != null)
            {
                dialog.setVisible(false);
                dialog = null;
            }
        }
        else if (e.getSource() == jPrint)
        {

            // Prints the plain-text receipt. The monospaced Courier New font keeps the fixed-width
            // columns made by getOrderToPrint aligned. A message appears only when PrintMe.print
            // returns true.
            String sb = getOrderToPrint(currentTotal > 0);
            PrintMe ome = new PrintMe(sb);
            JTextPane mPane = new JTextPane();
            mPane.setFont(new Font("Courier New", Font.PLAIN, 14));
            mPane.setEditable(false);
            mPane.setText(sb);
            if (ome.print(mPane))
                JOptionPane.showMessageDialog(this, Resources.global.getString("PRINTING_SUCCESSFULLY"), Resources.global.getString("PRINTING"),
                        JOptionPane.INFORMATION_MESSAGE);
            mPane = null;
        }

    }

    /**
     * Calls PlaceOrder with a wait cursor shown on the main frame. It returns false only when the
     * service throws RemoteCallFailure, after that message has been shown. Any text the service
     * puts into smessage becomes newLineOrder.
     */
    private boolean sendOrder(CreditCard card, int[] skus)
    {
        boolean nRet = true;
        StringBuilder smessage = new StringBuilder();
        String message = Resources.global.getString("COULD_NOT_PLACE_ORDER");
        int newNumberOfCredits = -1;
        MainPanel.getInstance()._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            // The NRDS number is sent only when the static contactID is exactly 0; otherwise an
            // empty string is sent.
            String nrdsnumber = contactID == 0 ? strNRDSNumber : "";
            newNumberOfCredits = MainPanel.get_webService().PlaceOrder(skus, card, nrdsnumber, smessage);
        }
        catch (RemoteCallFailure e)
        {
            message = e.getMessage();
            JOptionPane.showMessageDialog(this, message, Resources.global.getString("COULD_NOT_PLACE_ORDER"), JOptionPane.ERROR_MESSAGE);
            nRet = false;
        }
        MainPanel.getInstance()._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        if (smessage.length() > 0)
            newLineOrder = smessage.toString();

        return nRet;
    }

    /**
     * Adds one indented entry to a newline-separated error list and drops a trailing colon taken
     * from the label text. Example: "" with "City:" gives "      City"; adding "Zip:" then gives "
     * City\n      Zip".
     */
    private String getErrorString(String strError, String strValue)
    {
        String ssSpace = new String("      ");
        if (strError.trim().length() > 0)
            strError += "\n";
        strError += ssSpace + strValue;
        if (strError.endsWith(":"))
            strError = strError.substring(0, strError.length() - 1);
        return strError;
    }

    /**
     * Returns true at once when nothing is owed. Otherwise it copies the trimmed form values into
     * the current fields, collects every problem into one message shown in a single dialog, and
     * returns true only when that message is empty. Combo index 0 or less means the prompt row or
     * no selection.
     */
    private boolean checkvalidEntry()
    {
        boolean nRet = false;
        String _strError = "";
        if (currentTotal == 0)
            return true;
        currentBillFirstName = jTextFielFirstName.getText().trim();
        currentBillLastName = jTextFielLastName.getText().trim();
        currentBillStreet = jTextFieldStreet.getText().trim();
        currentBillStreet1 = jTextFieldStreet1.getText().trim();
        currentBillCity = jTextFieldCity.getText().trim();
        currentBillZip = jTextFieldZip.getText().trim();
        currentBillEmail = jTextFieldEmail.getText().trim();
        currentCCNumber = jTextFieldCCNumber.getText().trim();
        currentCCVerificationNumber = jTextFieldCCSecCode.getText().trim();

        if (jComboBoxCountry.getSelectedIndex() <= 0)
        {
            _strError = getErrorString(_strError, Resources.global.getString("BILLING_COUNTRY"));
        }
        else
            currentBillCountry = ((clsCountry) jComboBoxCountry.getSelectedItem())._strCountry;
        // BILLING DATA
        if (currentBillFirstName.length() == 0)
        {
            _strError = getErrorString(_strError, Resources.global.getString("BILLING_FIRST_NAME"));
        }

        if (currentBillLastName.length() == 0)
        {
            _strError = getErrorString(_strError, Resources.global.getString("BILLING_LAST_NAME"));
        }

        if (currentBillStreet.length() == 0)
        {
            _strError = getErrorString(_strError, Resources.global.getString("BILLING_STREET_ADDRESS"));
        }

        if (currentBillCity.length() == 0)
        {
            _strError = getErrorString(_strError, Resources.global.getString("BILLING_CITY"));
        }

        if (jComboBoxState.getSelectedIndex() <= 0)
        {
            _strError = getErrorString(_strError, Resources.global.getString("BILLING_STATE"));
        }
        else
        {
            currentBillState = ((clsState) jComboBoxState.getSelectedItem())._strState;
            currentBillStateAbr = ((clsState) jComboBoxState.getSelectedItem())._strShortname;
        }

        if (currentBillZip.length() == 0)
        {
            _strError = getErrorString(_strError, Resources.global.getString("BILLING_ZIP"));
        }
        else
        {
            // first check for mask
            if (currentBillZip.trim().indexOf("-") == -1 && currentBillZip.trim().length() != 5)
            {
                _strError = getErrorString(_strError, Resources.global.getString("BILLING_ZIP"));
            }
            if (currentBillZip.trim().indexOf("-") > -1)
            {
                if (currentBillZip.trim().substring(0, currentBillZip.trim().indexOf("-")).trim().length() < 5)
                {
                    _strError = getErrorString(_strError, Resources.global.getString("BILLING_ZIP"));
                }
            }
        }
        // check for email and format
        if (currentBillEmail.length() == 0)
        {
            _strError = getErrorString(_strError, Resources.global.getString("BILLING_EMAIL"));
        }
        else
        {
            // Whether the email format is accepted is decided entirely by FormSendMail.CheckSpell.
            if (!FormSendMail.CheckSpell(currentBillEmail))
                _strError = getErrorString(_strError, Resources.global.getString("BILLING_EMAIL_WRONG"));
        }

        // CREDIT CARD DATA
        if (jComboBoxCCType.getSelectedIndex() <= 0)
        {
            _strError = getErrorString(_strError, Resources.global.getString("CC_TYPE"));
        }
        else
            currentCCType = ((clsCCType) jComboBoxCCType.getSelectedItem())._strDescription;

        if (currentCCNumber.length() == 0)
        {
            _strError = getErrorString(_strError, Resources.global.getString("CC_NUMBER"));
        }
        else
        {
            // validate number;
            boolean isValidCCNumber = false;
            try
            {
                // Maps the card-type list to CreditCard's static type indexes first, so that
                // validCC names types as they appear in this list. Dashes and spaces are removed
                // only for the check; currentCCNumber keeps them.
                setVerificationData();
                String scardTypeName = currentCCNumber.replaceAll("-", "");
                scardTypeName = scardTypeName.replaceAll(" ", "");
                if (CreditCard.isNumber(scardTypeName))
                {
                    scardTypeName = CreditCard.validCC(scardTypeName);
                    if (scardTypeName.trim().length() > 0)
                    {
                        // The number matches a type other than the one chosen. The user is told,
                        // the combo is switched to the detected type, and the field values cleared
                        // by the type-change handler are restored. The number still counts as
                        // valid, and currentCCType takes the detected name.
                        if (!currentCCType.equalsIgnoreCase(scardTypeName))
                        {
                            String sswrong = MessageFormat.format(Resources.global.getString("MISMACHT_CC_TYPE"), currentCCType, scardTypeName);
                            JOptionPane.showMessageDialog(this, sswrong, Resources.global.getString("MISSING_ID_MANDATORY_DATA"), JOptionPane.ERROR_MESSAGE);
                            int jj = 0;
                            for (clsCCType tmpType : _ccTypeList)
                            {
                                if (tmpType._strDescription.equalsIgnoreCase(scardTypeName) || tmpType._strName.equalsIgnoreCase(scardTypeName))
                                    break;
                                jj++;
                            }
                            String tmpCCVer = jTextFieldCCSecCode.getText();
                            int nMonth = jComboBoxCCMonth.getSelectedIndex();
                            int nYear = jComboBoxCCYear.getSelectedIndex();

                            // jj is the detected type's position in _ccTypeList, which is also its
                            // combo row. If no entry matches, jj equals the list size and the call
                            // throws; the catch below then leaves the number marked invalid.
                            jComboBoxCCType.setSelectedIndex(jj);
                            jTextFieldCCNumber.setText(currentCCNumber);
                            jTextFieldCCSecCode.setText(tmpCCVer);
                            jComboBoxCCMonth.setSelectedIndex(nMonth);
                            jComboBoxCCYear.setSelectedIndex(nYear);
                            currentCCType = scardTypeName;
                        }
                        isValidCCNumber = true;
                    }
                }
            }
            catch (Exception e)
            {
            }
            // The number is rejected when it is not all digits, when validCC returns an empty
            // name, or when any exception occurs in the block above.
            if (!isValidCCNumber)
                _strError = getErrorString(_strError, "Wrong CC Number");

        }

        if (currentCCVerificationNumber.length() == 0)
        {
            _strError = getErrorString(_strError, Resources.global.getString("CC_SEC_CODE"));
        }

        // Month and year rows 0 are the "Month" and "Year" prompts, so index 0 or less is reported
        // as missing.
        if (jComboBoxCCMonth.getSelectedIndex() <= 0)
            _strError = getErrorString(_strError, Resources.global.getString("CC_EXP_DATE_MONTH"));
        else
        {
            currentCCExpMonth = jComboBoxCCMonth.getSelectedItem().toString();
        }

        if (jComboBoxCCYear.getSelectedIndex() <= 0)
            _strError = getErrorString(_strError, Resources.global.getString("CC_EXP_DATE_YEAR"));
        else
        {
            currentCCExpYear = jComboBoxCCYear.getSelectedItem().toString();
        }

        if (_strError.trim().length() > 0)
        {
            _strError = Resources.global.getString("MISSING_ID_MANDATORY_DATA") + "\n" + _strError;
            JOptionPane.showMessageDialog(this, _strError, Resources.global.getString("MISSING_ID_MANDATORY_DATA"), JOptionPane.ERROR_MESSAGE);
        }
        else
            nRet = true;
        return nRet;
    }

    /**
     * Removes a leading prefix and a following dash from a sku description. Example: "Pack -
     * Basic" with prefix "Pack" gives "- Basic" after trimming, and then " Basic" with its leading
     * space kept. An empty prefix leaves the text unchanged.
     */
    private String getmodiLine(clsSku skuItem, String extractLine)
    {
        String ss = skuItem._strDescription;
        if (extractLine.trim().length() > 0)
        {
            if (ss.startsWith(extractLine))
            {
                ss = ss.substring(extractLine.length()).trim();
                if (ss.startsWith("-"))
                    ss = ss.substring(1);
            }
        }
        return ss;
    }

    /**
     * flag turns the billing and card inputs on or off, and enableOK does the same for the OK
     * button. The second street field is not part of this set.
     */
    private void setUIEnabled(boolean flag, boolean enableOK)
    {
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
     * This method initializes jCCInfoPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJCCInfoPanel()
    {
        if (jCCInfoPanel == null)
        {
            jCCInfoPanel = new JPanel();

            jCCInfoPanel.setLayout(new BorderLayout());
            jCCInfoPanel.setBorder(null);

            jCCInfoPanel.add(getJPanelCCInfo(), BorderLayout.EAST);
            jCCInfoPanel.add(getJPanelBillingAddress(), BorderLayout.CENTER);

        }
        return jCCInfoPanel;
    }

    /**
     * This method initializes jPanelBillingAddress
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelBillingAddress()
    {
        if (jPanelBillingAddress == null)
        {
            jLabelCountry = new JLabel();
            jLabelCountry.setBounds(new java.awt.Rectangle(2, 48, 114, 20));
            jLabelCountry.setText(Resources.global.getString("BILLING_COUNTRY"));
            jLabelCountry.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelLastName = new JLabel();
            jLabelLastName.setBounds(new java.awt.Rectangle(2, 96, 114, 20));
            jLabelLastName.setText(Resources.global.getString("BILLING_LAST_NAME"));
            jLabelLastName.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelFirstName = new JLabel();
            jLabelFirstName.setBounds(new java.awt.Rectangle(2, 72, 114, 20));
            jLabelFirstName.setText(Resources.global.getString("BILLING_FIRST_NAME"));
            jLabelFirstName.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabel = new JLabel();
            jLabel.setBounds(new java.awt.Rectangle(15, 10, 200, 20));
            jLabel.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 16));
            jLabel.setForeground(new Color(72, 99, 160));
            jLabel.setText(Resources.global.getString("ID_BILLING_INFO"));

            jPanelBillingAddress = new JPanel();
            jPanelBillingAddress.setLayout(null);
            jPanelBillingAddress.setBorder(null);
            jPanelBillingAddress.setFont(new Font("Dialog", Font.PLAIN, 8));

            jLabelStreet = new JLabel();
            jLabelStreet.setBounds(new java.awt.Rectangle(2, 120, 114, 20));
            jLabelStreet.setText(Resources.global.getString("BILLING_STREET_ADDRESS"));
            jLabelStreet.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

            jLabelStreet1 = new JLabel();
            jLabelStreet1.setBounds(new java.awt.Rectangle(2, 144, 114, 20));
            jLabelStreet1.setText(Resources.global.getString("BILLING_STREET_ADDRESS1"));
            jLabelStreet1.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelStreet1.setFont(new Font("Dialog", Font.PLAIN, 12));

            jLabelCity = new JLabel();
            jLabelCity.setBounds(new java.awt.Rectangle(2, 168, 114, 20));
            jLabelCity.setText(Resources.global.getString("BILLING_CITY"));
            jLabelCity.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

            jLabelState = new JLabel();
            jLabelState.setBounds(new java.awt.Rectangle(2, 192, 114, 20));
            jLabelState.setText(Resources.global.getString("BILLING_STATE"));
            jLabelState.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

            jLabelZip = new JLabel();
            jLabelZip.setBounds(new java.awt.Rectangle(2, 216, 114, 20));
            jLabelZip.setText(Resources.global.getString("BILLING_ZIP"));
            jLabelZip.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

            jLabelEmail = new JLabel();
            jLabelEmail.setBounds(new java.awt.Rectangle(2, 240, 114, 20));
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
     * Returns a new 10x20 red asterisk each time. The labels are not cached, so each call adds a
     * separate component.
     */
    private JLabel getMandatoryLabel(int x, int y)
    {
        JLabel jMandatory = new JLabel();
        jMandatory.setBounds(new java.awt.Rectangle(x, y, 10, 20));
        jMandatory.setText("*");
        jMandatory.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        jMandatory.setFont(new Font("Dialog", Font.BOLD, 12));
        jMandatory.setForeground(Color.RED);
        return jMandatory;
    }

    /**
     * This method initializes jTextFielFirstName
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFielFirstName()
    {
        if (jTextFielFirstName == null)
        {
            jTextFielFirstName = new JTextField();
            jTextFielFirstName.setBounds(new java.awt.Rectangle(121, 72, 250, 20));
            addPopUpMenu(jTextFielFirstName);
        }
        return jTextFielFirstName;
    }

    /**
     * This method initializes jTextFielLastName
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFielLastName()
    {
        if (jTextFielLastName == null)
        {
            jTextFielLastName = new JTextField();
            jTextFielLastName.setBounds(new java.awt.Rectangle(121, 96, 250, 20));
            addPopUpMenu(jTextFielLastName);
        }
        return jTextFielLastName;
    }

    /**
     * This method initializes jComboBoxCountry
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBoxCountry()
    {
        if (jComboBoxCountry == null)
        {
            jComboBoxCountry = new JComboBox();
            jComboBoxCountry.setBounds(new java.awt.Rectangle(121, 48, 250, 20));
            jComboBoxCountry.addActionListener(this);
        }
        return jComboBoxCountry;
    }

    /**
     * This method initializes jTextFieldStreet
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldStreet()
    {
        if (jTextFieldStreet == null)
        {
            jTextFieldStreet = new JTextField();
            jTextFieldStreet.setBounds(new java.awt.Rectangle(121, 120, 250, 20));
            addPopUpMenu(jTextFieldStreet);
        }
        return jTextFieldStreet;
    }

    /**
     * This method initializes jTextFieldStreet1
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldStreet1()
    {
        if (jTextFieldStreet1 == null)
        {
            jTextFieldStreet1 = new JTextField();
            jTextFieldStreet1.setBounds(new java.awt.Rectangle(121, 144, 250, 20));
            addPopUpMenu(jTextFieldStreet1);
        }
        return jTextFieldStreet1;
    }

    /**
     * This method initializes jTextFieldCity
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldCity()
    {
        if (jTextFieldCity == null)
        {
            jTextFieldCity = new JTextField();
            jTextFieldCity.setBounds(new java.awt.Rectangle(121, 168, 250, 20));
            addPopUpMenu(jTextFieldCity);
        }
        return jTextFieldCity;
    }

    /**
     * This method initializes jTextFieldZip
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldZip()
    {
        if (jTextFieldZip == null)
        {
            jTextFieldZip = new JTextField();
            jTextFieldZip.setBounds(new java.awt.Rectangle(121, 216, 100, 20));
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
    private JTextField getJTextFieldEmail()
    {
        if (jTextFieldEmail == null)
        {
            jTextFieldEmail = new JTextField();
            jTextFieldEmail.setBounds(new java.awt.Rectangle(121, 240, 250, 20));
            addPopUpMenu(jTextFieldEmail);
        }
        return jTextFieldEmail;
    }

    /**
     * This method initializes jComboBoxState
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBoxState()
    {
        // No listener is attached; the state selection is read only during validation in
        // checkvalidEntry.
        if (jComboBoxState == null)
        {
            jComboBoxState = new JComboBox();
            jComboBoxState.setBounds(new java.awt.Rectangle(121, 192, 250, 20));
        }
        return jComboBoxState;
    }

    /**
     * This method initializes jPanelCCInfo
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelCCInfo()
    {
        if (jPanelCCInfo == null)
        {
            URLLabel jLabelLink = new URLLabel(Resources.urls.getString("URL_TRUST"), "");
            jLabelLink.setBounds(new java.awt.Rectangle(264, 210, 121, 79));
            jLabelLink.setIcon(new ImageIcon(getClass().getResource("/images/seal1.png")));

            jLabel1 = new JLabel();
            jLabel1.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 16));
            jLabel1.setText(Resources.global.getString("ID_CC_INFO"));
            jLabel1.setBounds(new java.awt.Rectangle(15, 10, 200, 20));
            jLabel1.setForeground(new Color(72, 99, 160));

            JLabel tmpl = new JLabel();
            tmpl.setIcon(Resources.getImageResource(this, "images/creditcards.gif"));
            tmpl.setBounds(new java.awt.Rectangle(230, 10, 143, 20));

            jLabelCCType = new JLabel();
            jLabelCCType.setBounds(new java.awt.Rectangle(14, 48, 141, 20));
            jLabelCCType.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelCCType.setText(Resources.global.getString("CC_TYPE"));

            jLabelCCNumber = new JLabel();
            jLabelCCNumber.setBounds(new java.awt.Rectangle(14, 72, 141, 20));
            jLabelCCNumber.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelCCNumber.setText(Resources.global.getString("CC_NUMBER"));

            jLabelCCExpDate = new JLabel();
            jLabelCCExpDate.setBounds(new java.awt.Rectangle(14, 96, 141, 20));
            jLabelCCExpDate.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelCCExpDate.setText(Resources.global.getString("CC_EXP_DATE"));

            jLabelCCSecCode = new JLabel();
            jLabelCCSecCode.setBounds(new java.awt.Rectangle(14, 120, 141, 20));
            jLabelCCSecCode.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
            jLabelCCSecCode.setText(Resources.global.getString("CC_SEC_CODE"));

            JLabel jLabelFinal = new JLabel();
            jLabelFinal.setForeground(Color.red);

            jLabelFinal.setBounds(new java.awt.Rectangle(74, 154, 320, 20));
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

            // Must run after jPanelCCInfo is assigned above, because addManadatoryExpl adds its
            // labels to that field directly.
            addManadatoryExpl();

            jPanelCCInfo.add(getJButtonOK(120, 184), null);
            jPanelCCInfo.add(getJButtonCancel(250, 184), null);
        }
        return jPanelCCInfo;
    }

    /**
     * Adds the legend at the bottom of the card panel: a red asterisk followed by the
     * ID_MANDATORY_DATA text.
     */
    private void addManadatoryExpl()
    {
        JLabel explLabel = new JLabel();
        explLabel.setBounds(new java.awt.Rectangle(100, 244, 10, 20));
        explLabel.setText("*");
        explLabel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        explLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        explLabel.setForeground(Color.RED);
        jPanelCCInfo.add(explLabel, null);

        explLabel = new JLabel();
        explLabel.setBounds(new java.awt.Rectangle(115, 244, 100, 20));
        explLabel.setText(Resources.global.getString("ID_MANDATORY_DATA"));
        explLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        jPanelCCInfo.add(explLabel, null);

    }

    /**
     * This method initializes jTextFieldCCNumber
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldCCNumber()
    {
        if (jTextFieldCCNumber == null)
        {
            jTextFieldCCNumber = new JTextField();
            jTextFieldCCNumber.setBounds(new java.awt.Rectangle(160, 72, 200, 20));
            jTextFieldCCNumber.setDocument(new OnlyIntegerDocument(0, true, 19));
            addPopUpMenu(jTextFieldCCNumber);
        }
        return jTextFieldCCNumber;
    }

    /**
     * This method initializes jTextFieldCCSecCode
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldCCSecCode()
    {
        if (jTextFieldCCSecCode == null)
        {
            jTextFieldCCSecCode = new JTextField();
            jTextFieldCCSecCode.setBounds(new java.awt.Rectangle(160, 120, 60, 20));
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
    private JComboBox getJComboBoxCCType()
    {
        if (jComboBoxCCType == null)
        {
            jComboBoxCCType = new JComboBox();
            jComboBoxCCType.setBounds(new java.awt.Rectangle(160, 48, 200, 20));
            jComboBoxCCType.addActionListener(this);
        }
        return jComboBoxCCType;
    }

    /**
     * This method initializes jComboBoxCCMonth
     * 
     * @return javax.swing.JComboBox
     */
    private JComboBox getJComboBoxCCMonth()
    {
        if (jComboBoxCCMonth == null)
        {
            // Row 0 is the "Month" prompt, and rows 1 to 12 are two-digit strings. execConfirm
            // parses the chosen string with Integer.parseInt, so "09" becomes 9.
            jComboBoxCCMonth = new JComboBox();
            jComboBoxCCMonth.setBounds(new java.awt.Rectangle(160, 96, 100, 20));
            String[] monthArray = { "Month", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
            DefaultComboBoxModel model1 = new DefaultComboBoxModel(monthArray);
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
    private JComboBox getJComboBoxCCYear()
    {
        if (jComboBoxCCYear == null)
        {
            // Row 0 is the "Year" prompt, followed by ten years counted from the calendar year
            // when the combo is built: if that year is Y, the rows run from Y to Y+9.
            jComboBoxCCYear = new JComboBox();
            jComboBoxCCYear.setBounds(new java.awt.Rectangle(270, 96, 90, 20));
            String[] yearArray = new String[11];
            Calendar cal = Calendar.getInstance();
            int nStart = cal.get(Calendar.YEAR);
            yearArray[0] = "Year";
            for (int i = 1; i < 11; i++)
                yearArray[i] = String.valueOf(nStart + i - 1);
            DefaultComboBoxModel model1 = new DefaultComboBoxModel(yearArray);
            jComboBoxCCYear.setModel(model1);
            jComboBoxCCYear.setSelectedIndex(0);
        }
        return jComboBoxCCYear;
    }

    /**
     * Replaces every digit except the last four characters with X and keeps separators. For
     * example, "1234 5678 9012" becomes "XXXX XXXX 9012". It expects at least four characters.
     */
    private String hideCCNumber()
    {
        String nRet = currentCCNumber.substring(0, currentCCNumber.length() - 4);
        String nRest = currentCCNumber.substring(currentCCNumber.length() - 4);
        nRet = nRet.replaceAll("[0-9]", "X");

        return nRet + nRest;
    }

    /**
     * Shows the modal confirm popup with custom Submit and Cancel buttons. Because the options are
     * components, the pane does not close on a click, so the handlers in actionPerformed hide it.
     * The UIManager background defaults are set to white only while the pane is created and shown,
     * and are restored once setVisible returns.
     */
    private void ShowConfirmDialog(boolean showBilling)
    {
        String strTitle = Resources.global.getString("TITLE_BUY_MORE_CREDITS_CONFIRM");
        String tmpStr = generateMessage(showBilling, true);

        Color defColor = (Color) UIManager.get("OptionPane.background");
        Color defPanel = (Color) UIManager.get("Panel.background");
        UIManager.put("OptionPane.background", Color.WHITE);
        UIManager.put("Panel.background", Color.WHITE);
        optionPane = new JOptionPane();
        optionPane.setBackground(Color.WHITE);
        jSubmit = new JButton(Resources.global.getString("SUBMIT"));
        jSubmit.setIcon(new ImageIcon(getClass().getResource("/images/continue.png")));
        jSubmit.addActionListener(this);
        jCancel = new JButton(Resources.global.getString("CANCEL"));
        jCancel.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
        jCancel.addActionListener(this);
        JButton[] options = { jSubmit, jCancel };
        optionPane.setMessage(tmpStr);
        optionPane.setOptions(options);
        dialog = optionPane.createDialog(MainPanel.getInstance()._FrameOwner, strTitle);
        dialog.setBackground(Color.WHITE);
        dialog.setVisible(true);
        UIManager.put("OptionPane.background", defColor);
        UIManager.put("Panel.background", defPanel);

    }

    /**
     * Builds the fixed-width text receipt. Descriptions are left-padded to the longest
     * description, then padded to a 50-column left-aligned field followed by a 14-column
     * right-aligned amount. Lines with a count of 0 are skipped. Each amount is the unit price
     * times the count, for example 3 x 4.95 gives 14.85.
     */
    public String getOrderToPrint(boolean showBilling)
    {
        moneyFormat.setMinimumFractionDigits(2);
        double Total = currentTotal;
        int maxLen = 0;
        double tmpprice = 0;
        int nLine = 0;
        for (clsSku tmpSku : _selectedSkuList)
        {
            if (maxLen < tmpSku._strDescription.length())
                maxLen = tmpSku._strDescription.length();
        }

        StringBuffer sb = new StringBuffer();
        String newLine = "\n";
        sb.append("                    " + Resources.global.getString("THANKS_FOR_YOUR_ORDER"));
        sb.append(newLine);
        sb.append("                " + MessageFormat.format(Resources.global.getString("ORDER_SUCCESS_PLACED_PRINT"), newLineOrder));
        sb.append(newLine);
        sb.append(" --------------------------------------------------------------------------");
        if (showBilling)
        {
            sb.append(newLine);
            sb.append("          " + Resources.global.getString("BILLING"));
            sb.append(newLine);
            sb.append(currentBillFirstName + " " + currentBillLastName);
            sb.append(newLine);
            sb.append(currentBillStreet);
            if (currentBillStreet1.trim().length() > 0)
            {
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
        String strPrice = "";
        for (clsSku tmpSku : _selectedSkuList)
        {
            // The line's position decides which count applies: 0 is the check count and 1 is the
            // SMS count.
            if ((nLine == 0 && _numberChecked == 0) || (nLine == 1 && _numberSMS == 0))
            {
                nLine++;
                continue;
            }
            tmpprice = 0;
            String ss1 = tmpSku._strDescription;
            ss1 = leftPad(ss1, maxLen, ' ');
            try
            {
                tmpprice = Double.parseDouble(tmpSku._price);
            }
            catch (Exception e)
            {

            }
            tmpprice = nLine == 0 ? tmpprice * _numberChecked : tmpprice * _numberSMS;
            strPrice = moneyFormat.format(tmpprice);
            sb.append(String.format(" %1$-50s", ss1));
            sb.append("  ");
            sb.append(String.format("%1$14s", strPrice));

            sb.append(newLine);
            nLine++;
        }

        sb.append(" --------------------------------------------------------------------------");
        sb.append(newLine);
        String ss = Resources.global.getString("SUBTOTAL").trim();
        ss = leftPad(ss, maxLen, ' ');
        sb.append(String.format(" %1$-50s", ss));
        sb.append("  ");
        sb.append(String.format("%1$14s", moneyFormat.format(currentTotal)));

        // Calculate Michigan sale Tax
        if (currentBillStateAbr.equalsIgnoreCase("mi") || currentBillState.equalsIgnoreCase("michigan"))
        {
            sb.append(newLine);
            ss = Resources.global.getString("MICHIGAN_SALE_TAX").trim();
            ss = leftPad(ss, maxLen, ' ');
            sb.append(String.format(" %1$-50s", ss));
            sb.append("  ");

            sb.append(String.format("%1$14s", moneyFormat.format(currentTotal * 0.06)));
            Total = Total + currentTotal * 0.06;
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
     * Pads on the left with padChar up to size characters. Example: ("abc", 5, ' ') gives "  abc".
     * Strings already long enough are returned as they are. More than 100 pads go to the String
     * version, whose loop branch handles that count without calling back here.
     */
    public static String leftPad(String str, int size, char padChar)
    {
        if (str == null)
        {
            return null;
        }
        int pads = size - str.length();
        if (pads <= 0)
        {
            return str;
        }
        if (pads > 100)
        {
            return leftPad(str, size, String.valueOf(padChar));
        }
        return padding(pads, padChar).concat(str);
    }

    /**
     * Pads on the left by repeating padStr; a null or empty padStr becomes a single space.
     * Example: ("7", 4, "ab") needs 3 pads and gives "aba7". ("7", 2, "xyz") needs 1 pad and gives
     * "x7".
     */
    public static String leftPad(String str, int size, String padStr)
    {
        if (str == null)
        {
            return null;
        }
        if (isEmpty(padStr))
        {
            padStr = " ";
        }
        int padLen = padStr.length();
        int strLen = str.length();
        int pads = size - strLen;
        if (pads <= 0)
        {
            return str; // returns original String when possible
        }
        if (padLen == 1 && pads <= 100)
        {
            return leftPad(str, size, padStr.charAt(0));
        }

        if (pads == padLen)
        {
            return padStr.concat(str);
        }
        else if (pads < padLen)
        {
            return padStr.substring(0, pads).concat(str);
        }
        else
        {
            char[] padding = new char[pads];
            char[] padChars = padStr.toCharArray();
            for (int i = 0; i < pads; i++)
            {
                padding[i] = padChars[i % padLen];
            }
            return new String(padding).concat(str);
        }
    }

    /**
     * Returns repeat copies of padChar, an empty string for 0, and null for a negative count.
     */
    private static String padding(int repeat, char padChar)
    {
        if (repeat < 0)
        {
            return null;
        }
        final char[] buf = new char[repeat];
        for (int i = 0; i < buf.length; i++)
        {
            buf[i] = padChar;
        }
        return new String(buf);
    }

    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    /**
     * Builds the HTML for the confirm popup (isConfirm true) or the success popup, where the
     * success version adds the order text from newLineOrder. With showBilling, a two-column table
     * shows the billing address beside the card type, masked number and expiry. The order rows
     * show "count x $price" for lines with a count above zero.
     */
    private String generateMessage(boolean showBilling, boolean isConfirm)
    {
        double Total = currentTotal;
        moneyFormat.setMinimumFractionDigits(2);

        String tmpStr = "";
        if (isConfirm)
            tmpStr = "<html><body style=\"background-color:white;\"><p align=\"center\" style=\"font-weight: bold; font-size: 12px; color: #4863A0\">"
                    + Resources.global.getString("TITLE_BUY_MORE_CREDITS_CONFIRM")
                    + "<br><br></p>"
                    + "<p align=\"center\" style=\"font-weight: bold;font-size: 10px; color: black\"> "
                    + Resources.global.getString("ORDER_INSTRUCTION_TO_PURCHASE");
        else
            tmpStr = "<html><body style=\"background-color:white;\"><p align=\"center\" style=\"font-weight: bold; font-size: 12px; color: #4863A0\">"
                    + Resources.global.getString("THANKS_FOR_YOUR_ORDER")
                    + "<br><br></p>"
                    + "<p align=\"center\" style=\"font-weight: bold; color: black\"> "
                    + Resources.global.getString("ORDER_SUCCESS_PLACED")
                    + "<br></p>" + "<br><br>"
                    + "<p align=\"center\" style=\"font-weight: bold; font-size: 12px; color: #4863A0\"> "
                    + "<table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" >"
                    + "<tr></tr>"
                    + "<tr><td style=\"font-weight: bold; font-size: 12px; color: #4863A0\">"
                    + MessageFormat.format(Resources.global.getString("ORDER_NEW_NUMBER"), newLineOrder) + "</td></tr>" + "</table>";

        if (showBilling)
        {
            tmpStr = tmpStr
                    + "<br>"
                    + "<table  border=\"0\" cellpadding=\"0\" cellspacing=\"0\" >"
                    + "<tr></tr>"
                    + "<tr>"
                    + "<td style=\"font-weight: bold; font-size: 12px; color: #4863A0\">"
                    + Resources.global.getString("BILLING")
                    + "</td>"
                    + "<td style=\"width:150px\"></td>"
                    + "<td style=\"font-weight: bold; font-size: 12px; color: #4863A0\">"
                    + Resources.global.getString("ID_CREDIT_CARD")
                    + "</td>"
                    + "<td style=\"width:10px\"></td> "
                    + "</tr>"
                    + "<tr>"
                    + "<td style=\"font-weight: none; font-size: 10px; color: black\">"
                    + currentBillFirstName
                    + " "
                    + currentBillLastName
                    + "</td>"
                    + "<td></td>"
                    + "<td style=\"font-weight: plain; font-size: 10px; color: black\">"
                    + currentCCType
                    + "</td>"
                    + "</tr>"
                    + "<tr>"
                    + "<td style=\"font-weight: none; font-size: 10px; color: black\">"
                    + currentBillStreet
                    + "</td>"
                    + "<td>                                                    </td>"
                    + "<td style=\"font-weight: none; font-size: 10px; color: black\">"
                    + hideCCNumber()
                    + "</td>"
                    + "</tr>";
            if (currentBillStreet1.trim().length() > 0)
            {
                tmpStr = tmpStr + "<tr>" + "<td style=\"font-weight: none; font-size: 10px; color: black\">" + currentBillStreet1 + "</td>"
                        + "<td></td>" + "<td style=\"font-weight: none; font-size: 10px; color: black\">"
                        + Resources.global.getString("CC_EXP_DATE_SHORT") + currentCCExpMonth + "/" + currentCCExpYear + "</td>" + "</tr>" + "<tr>"
                        + "<td></td>" + "<td style=\"font-weight: none; font-size: 10px; color: black\">" + currentBillCity + ","
                        + currentBillStateAbr + " " + currentBillZip + "</td>" + "</tr>" + "</table>";

            }
            else
            {
                tmpStr = tmpStr + "<tr>" + "<td style=\"font-weight: none; font-size: 10px; color: black\">" + currentBillCity + ","
                        + currentBillStateAbr + " " + currentBillZip + "</td>" + "<td></td>"
                        + "<td style=\"font-weight: none; font-size: 10px; color: black\">" + Resources.global.getString("CC_EXP_DATE_SHORT")
                        + currentCCExpMonth + "/" + currentCCExpYear + "</td>" + "</tr>" + "</table>";
            }
        }

        tmpStr = tmpStr
                + "<br></p><br>"
                + "<p align=\"center\"><table><tr><td style=\"font-weight: bold; font-size: 12px; color: #4863A0\">"
                + Resources.global.getString("ORDER_DETAILS") + "</td>";
        String strPrice = "";
        double tmpprice = 0;
        int nLine = 0;
        for (clsSku tmpSku : _selectedSkuList)
        {
            tmpprice = 0;
            try
            {
                tmpprice = Double.parseDouble(tmpSku._price);
            }
            catch (Exception e)
            {

            }
            strPrice = (nLine == 0 ? String.valueOf(_numberChecked) : String.valueOf(_numberSMS)) + " x $" + moneyFormat.format(tmpprice);
            if ((_numberChecked == 0 && nLine == 0) || (_numberSMS == 0 && nLine == 1))
                strPrice = "";
            if (strPrice.trim().length() > 0)
            {
                if (nLine == 0)
                    tmpStr = tmpStr + "<td style=\"text-align: right;font-weight: none\">" + tmpSku._strDescription
                            + "</td><td style=\"text-align: right;font-weight: none\">" + strPrice + "</td></tr>";
                else
                    tmpStr = tmpStr + "<tr style=\"text-align: right;font-weight: none\"><td></td><td style=\"text-align: right;font-weight: none\">"
                            + tmpSku._strDescription + "</td><td style=\"text-align: right;font-weight: none\">" + strPrice + "</td></tr>";

            }
            nLine++;
        }

        tmpStr += "<tr>" + "<td></td>" + "<td><hr style=\"TEXT-ALIGN:center;size:1; width:100%\"></hr><td></td>" + "</tr>";

        // The subtotal is recomputed from the unit prices and counts; this gives the same value
        // that setOrderText stored in currentTotal.
        tmpStr = tmpStr
                + "<tr style=\"text-align: right;font-weight: none\"><td></td><td style=\"text-align: right;font-weight: none\">"
                + Resources.global.getString("SUBTOTAL")
                + "</td><td style=\"text-align: right;font-weight: none\">$"
                + moneyFormat.format(_verificationprice * _numberChecked + _verificationpriceSMS * _numberSMS) + "</td></tr>";
        // Calculate Michigan sale Tax
        if (currentBillStateAbr.equalsIgnoreCase("mi") || currentBillState.equalsIgnoreCase("michigan"))
        {
            tmpStr = tmpStr + "<tr style=\"text-align: right;color:blue\">" + "<td></td>"
                    + "<td style=\"text-align: right;font-weight: none\">" + Resources.global.getString("MICHIGAN_SALE_TAX") + "</td>";
            // The tax is added to Total as its formatted string parsed back, so the total uses the
            // displayed figure. Example: currentTotal 10.00 gives "0.60", and the total is 10.60.
            String taxes = moneyFormat.format(currentTotal * 0.06);
            tmpStr = tmpStr + "<td style=\"text-align: right;font-weight: none;color:black\">$" + taxes + "</td></tr>";
            Total = Total + Double.parseDouble(taxes);
        }

        tmpStr = tmpStr + "<tr style=\"text-align: right\">" + "<td></td>" + "<td style=\"font-size: 10px; color: black\">"
                + Resources.global.getString("TOTAL") + "</td>" + "<td style=\"text-align: right;font-weight: bold;color:black\">$"
                + moneyFormat.format(Total) + "</td></tr>" + "</table></td></tr>" + "<td></td><td></td></table>";
        tmpStr += "<br><br><br></p></body><br><br><br><br></html>";
        return tmpStr;

    }

    /**
     * Shows the modal success popup with Print and Continue buttons. Continue is stored in jCancel
     * so that the existing jCancel branch closes the popup, while Print keeps the popup open. The
     * UIManager colours are swapped as in ShowConfirmDialog, and the method always returns 0.
     */
    private int ShowOrderPlacedSuccessDialog(boolean showBilling)
    {
        int nRet = 0;
        String strTitle = Resources.global.getString("TITLE_BUY_MORE_CREDITS_CONFIRM");
        String tmpStr = generateMessage(showBilling, false);

        Color defColor = (Color) UIManager.get("OptionPane.background");
        Color defPanel = (Color) UIManager.get("Panel.background");
        UIManager.put("OptionPane.background", Color.WHITE);
        UIManager.put("Panel.background", Color.WHITE);
        optionPane = new JOptionPane();
        jPrint = new JButton(Resources.global.getString("IDPRINT"));
        jPrint.setIcon(new ImageIcon(getClass().getResource("/images/printer.png")));
        jPrint.addActionListener(this);

        jCancel = new JButton(Resources.global.getString("ID_CONTINUE"));
        jCancel.setIcon(new ImageIcon(getClass().getResource("/images/continue.png")));
        jCancel.addActionListener(this);
        JButton[] options = { jPrint, jCancel };
        optionPane.setBackground(Color.WHITE);
        optionPane.setMessage(tmpStr);
        optionPane.setOptions(options);
        dialog = optionPane.createDialog(MainPanel.getInstance()._FrameOwner, strTitle);
        dialog.setBackground(Color.WHITE);
        dialog.setVisible(true);

        UIManager.put("OptionPane.background", defColor);
        UIManager.put("Panel.background", defPanel);
        return nRet;
    }

    /**
     * Enter on the focused OK or Cancel button does the same thing as clicking it. All other keys
     * are ignored.
     */
    public void keyPressed(KeyEvent e)
    {
        int keyCode = e.getKeyCode();

        if (e.getSource() == jButtonOK)
        {
            if (keyCode == KeyEvent.VK_ENTER)
                doSubmit();
        }
        if (e.getSource() == jButtonCancel)
        {
            if (keyCode == KeyEvent.VK_ENTER)
            {
                isCanceled = true;
                this.setVisible(false);
            }
        }

    }

    public void keyReleased(KeyEvent e)
    {

    }

    public void keyTyped(KeyEvent e)
    {

    }

    /**
     * When the form passes validation, the confirm popup opens; its billing section appears only
     * when there is an amount to pay.
     */
    private void doSubmit()
    {
        if (checkvalidEntry())
        {
            ShowConfirmDialog(currentTotal > 0 ? true : false);
        }
    }

    /**
     * Builds the card object when money is owed, expands the ordered quantities into a list of sku
     * ids, and places the order. On success it shows the success popup, reports the current
     * transaction's GUID to the web service, marks the dialog as not canceled and hides it. On
     * failure the dialog stays open for another try.
     */
    private void execConfirm()
    {
        CreditCard tmpCreditCard = null;
        // Card data is only sent when there is something to pay
        if (currentTotal > 0)
        {
            tmpCreditCard = new CreditCard();
            tmpCreditCard.BillingAddress = tmpCreditCard.new Address();
            tmpCreditCard.BillingAddress.Address1 = currentBillStreet;
            tmpCreditCard.BillingAddress.City = currentBillCity;
            tmpCreditCard.BillingAddress.State = tmpCreditCard.new State();
            tmpCreditCard.BillingAddress.State.Region = currentBillCountry;
            tmpCreditCard.BillingAddress.State.StateName = currentBillState;
            tmpCreditCard.BillingAddress.State.StateAbbreviation = currentBillStateAbr;
            tmpCreditCard.BillingAddress.Country = currentBillCountry;

            // Split the ZIP into the 5 digit code and the 4 digit extension
            if (currentBillZip.trim().length() > 5 && currentBillZip.indexOf("-") == -1)
                currentBillZip = currentBillZip.substring(0, 5) + "-" + currentBillZip.substring(5);
            // Example: "12345-6789" gives ZipCode 12345 and ZipFour 6789, and "12345" gives
            // ZipFour 0. Text that cannot be parsed becomes 0.
            String tmpzip = currentBillZip.indexOf("-") > -1 ? currentBillZip.substring(0, currentBillZip.indexOf("-")) : currentBillZip;
            String tmpzipfour = currentBillZip.indexOf("-") > -1 ? currentBillZip.substring(currentBillZip.indexOf("-") + 1) : "0";

            try
            {
                tmpCreditCard.BillingAddress.ZipCode = Integer.parseInt(tmpzip);
            }
            catch (Exception ex)
            {
                tmpCreditCard.BillingAddress.ZipCode = 0;
            }
            try
            {
                tmpCreditCard.BillingAddress.ZipFour = Integer.parseInt(tmpzipfour);
            }
            catch (Exception ex)
            {
                tmpCreditCard.BillingAddress.ZipFour = 0;
            }

            tmpCreditCard.BillToFirstName = currentBillFirstName;
            tmpCreditCard.BillToLastName = currentBillLastName;
            tmpCreditCard.CardType = currentCCType;
            tmpCreditCard.CardNumber = currentCCNumber;
            // These parses rely on checkvalidEntry having filled the security code and chosen a
            // month and a year.
            tmpCreditCard.CardVerificationNumber = Integer.parseInt(currentCCVerificationNumber);
            tmpCreditCard.ExpirationYear = Integer.parseInt(currentCCExpYear);
            tmpCreditCard.ExpirationMonth = Integer.parseInt(currentCCExpMonth);
            tmpCreditCard.BillingEmail = currentBillEmail;
            // Calculate Michigan sale Tax
            if (currentBillStateAbr.equalsIgnoreCase("mi") || currentBillState.equalsIgnoreCase("michigan"))
            {
                String taxes = moneyFormat.format(currentTotal * 0.06);
                Double.valueOf(Double.parseDouble(taxes));
            }

        }

        int tmpId = 0;
        int[] skuList = null;
        // One id per ordered unit, with the IDV ids first and then the SMS ids. Example: 2 checks
        // and 1 SMS give [idv, idv, sms]. When the profile has neither sku, null is sent.
        if (localUser.userProfile.IDVSku != null || localUser.userProfile.SMSSku != null)
        {
            tmpId = Integer.parseInt(localUser.userProfile.IDVSku._id);
            skuList = new int[_numberChecked + _numberSMS];
            int i = 0;
            for (i = 0; i < _numberChecked; i++)
            {
                skuList[i] = tmpId;
            }
            int tmpIdSMS = Integer.parseInt(localUser.userProfile.SMSSku._id);
            for (; i < _numberChecked + _numberSMS; i++)
                skuList[i] = tmpIdSMS;
        }

        if (sendOrder(tmpCreditCard, skuList))
        {
            ShowOrderPlacedSuccessDialog(currentTotal > 0 ? true : false);

            // The web-service call is made once the success popup has closed, with the GUID of the
            // transaction document currently loaded in MainPanel.
            ClsXmlDocument transaction = MainPanel.getInstance()._Document;
            String message = Resources.global.getString("COULD_NOT_PLACE_ORDER");
            MainPanel.getInstance()._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try
            {
                MainPanel.get_webService().UpdateTransactionCyberSecurity(transaction.oTransDetail._strGuId);
            }
            catch (RemoteCallFailure e)
            {
                message = e.getMessage();
            }
            MainPanel.getInstance()._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            isCanceled = false;
            setVisible(false);

        }

    }

    /**
     * Rewrites the static CreditCard.cardNames and type-index fields to match positions in
     * _ccTypeList, prompt included. Example: [prompt, VISA, MASTERCARD] sets VISA to 1 and
     * MASTERCARD to 2. Matching is by lowercase substring in the name or description, and the
     * first keyword that matches wins for each entry. Types missing from the list keep their
     * earlier static values, and the changes affect every other user of CreditCard.
     */
    private void setVerificationData()
    {
        if (_ccTypeList.size() > 0)
        {
            CreditCard.cardNames = new String[_ccTypeList.size()];
            int i = 0;
            for (clsCCType ssType : _ccTypeList)
            {
                CreditCard.cardNames[i] = ssType._strDescription;
                if (ssType._strName.toLowerCase().indexOf("visa") > -1 || ssType._strDescription.toLowerCase().indexOf("visa") > -1)
                    CreditCard.VISA = i;
                else if (ssType._strName.toLowerCase().indexOf("mastercard") > -1 || ssType._strDescription.toLowerCase().indexOf("mastercard") > -1)
                    CreditCard.MASTERCARD = i;
                else if (ssType._strName.toLowerCase().indexOf("americanexpress") > -1 || ssType._strDescription.toLowerCase().indexOf("americanexpress") > -1)
                    CreditCard.AMERICAN_EXPRESS = i;
                else if (ssType._strName.toLowerCase().indexOf("en route") > -1 || ssType._strDescription.toLowerCase().indexOf("en route") > -1)
                    CreditCard.EN_ROUTE = i;
                else if (ssType._strName.toLowerCase().indexOf("diner's cLub/carte blanche") > -1
                        || ssType._strDescription.toLowerCase().indexOf("diner's cLub/carte blanche") > -1)
                    CreditCard.DINERS_CLUB = i;
                else if (ssType._strName.toLowerCase().indexOf("discover") > -1 || ssType._strDescription.toLowerCase().indexOf("discover") > -1)
                    CreditCard.DISCOVER = i;
                i++;
            }
        }

    }

}
