/*
 * Shows a modal dialog in which a LocalUser's stored options are edited: activation and account
 * logins, preferences such as colors, autosave and language, the e-signature engine, and company
 * details. The constructor builds the component tree through lazy getters that create each widget
 * once and cache it in a field, and onStart then copies the user's stored values into those
 * widgets. Pressing OK runs updateAndSave, which validates the visible tab, writes widget values
 * back into the LocalUser, may call the web service, and saves through the UsersManager; Cancel
 * only clears the change flags and hides the dialog. When MainPanel._FromApplet is true the user
 * and company tabs are never built, and onStart and updateAndSave test that flag before filling or
 * validating their widgets. Company changes go to the server on a separate thread and reach the
 * profile only after the server accepts them.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsAssociation;
import br.com.sylabex.ui.HighlightChooserPanel;
import br.com.sylabex.ui.Placeholder;
import br.com.sylabex.ui.PlasticTabbedPaneUI;

import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.DocusignOauth;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.ESignaturesFactory;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.html.HTMLDocument;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * JDialog that is the single ActionListener for its buttons, the color pickers and the time-zone
 * combo, and the callback for the browser-based OAuth link flow through complete. Being modal, it
 * blocks its opener until hidden; the public fields isUserChanged, isMemberChanged,
 * isLanguageChanged and selectedOption carry the outcome after that.
 */
public class FormUserProperties extends JDialog implements ActionListener, DocusignOauth.OauthComplete {
	/**
	 * Shared 11-point plain font for preference labels, check boxes, combos and radio buttons, so
	 * they all render at one size.
	 */
	private static final Font PLAIN_FONT = new Font("Dialog", Font.PLAIN, 11); 	
	private static final long serialVersionUID = 1L;
	/**
	 * Document that keeps typed input a decimal number: decimalPrecision caps the digits after the
	 * point when above zero, and allowNegative decides whether a leading minus may be typed. Only
	 * single-character inserts are filtered; text placed with setText or a multi-character paste
	 * arrives as one string and is stored unchecked.
	 */
	public class NumericDocument extends PlainDocument {
		/**
		 * Zero turns the fraction limit off; the interest-rate field passes 3.
		 */
		protected int decimalPrecision = 0;
		protected boolean allowNegative = false;

		public NumericDocument(int decimalPrecision, boolean negativeAllowed) {
			this.decimalPrecision = decimalPrecision;
			this.allowNegative = negativeAllowed;
		}

		/**
		 * Refuses a keystroke with a system beep instead of inserting it. For a one-character
		 * string the rules run in order: anything that is not a digit, point or minus is refused;
		 * a second point is refused; a character typed after the point is refused once the
		 * fraction is full; a minus is refused unless it goes at offset 0 and negatives are
		 * allowed.
		 */
		@Override
		public void insertString(int offset, String str, AttributeSet attr)
				throws BadLocationException {
			// A null string is dropped silently, with no beep.
			if (str == null) {
				return;
			}
			boolean isNumeric = isValid(str);
			// The length test uses the trimmed string, so only single characters are checked; any
			// longer string skips every rule below.
			if (str.trim().length() == 1) {

				if (!isNumeric && !str.equals(".") && !str.equals("-")) {
					Toolkit.getDefaultToolkit().beep();
					return;
				} else if (str.equals(".") && super.getText(0, super.getLength()).contains(".")) {
					Toolkit.getDefaultToolkit().beep();
					return;
				} else if (isNumeric && super.getText(0, super.getLength()).indexOf(".") != -1
						&& offset > super.getText(0, super.getLength()).indexOf(".")
						&& (super.getLength() - super.getText(0, super.getLength()).indexOf(".")) > decimalPrecision
						&& decimalPrecision > 0) {

					// Worked example with decimalPrecision 3 and text "5.125": the point is at
					// index 1 and the length is 5, so 5 - 1 = 4 exceeds 3 and a fourth fraction
					// digit is refused; with "5.12" the difference is 3, not above 3, so the third
					// digit is accepted. Digits typed before the point are never limited.
					Toolkit.getDefaultToolkit().beep();
					return;
				} else if (str.equals("-") && (offset != 0 || !allowNegative)) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}

			// Reached by every accepted character and every multi-character string.
			super.insertString(offset, str, attr);
		}

		/**
		 * Decides whether a string counts as numeric for insertString. "." and "-" count as
		 * numeric here so they reach their own rules there. Otherwise the string must parse with
		 * Integer.parseInt, and the NumberFormatException from that call, overflow past the int
		 * range included, is the false result. For one character, "7" gives true and "a" gives
		 * false.
		 */
		public boolean isValid(String strCheck) {
			try {
				if (strCheck.equals(".") || strCheck.equals("-")) {
					return true;
				}
				if (strCheck.trim().length() > 1) {
					try {
						// A string longer than one trimmed character is first parsed and
						// reformatted with the US number format; a ParseException leaves it as it
						// was for the integer parse below.
						NumberFormat amountDisplayFormat = NumberFormat.getNumberInstance(Locale.US);
						String strtt = amountDisplayFormat.format(
								amountDisplayFormat.parse(strCheck).doubleValue());
						strCheck = strtt;
					} catch (java.text.ParseException pe) {
					}
				}

				Integer.parseInt(strCheck);

				return true;

			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	private JPanel jMainPanel = null;
	private JTabbedPane jTabbedPaneMain = null;
	private JPanel jPanelAccount = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private JPasswordField jPassword = null;
	private JTextField jUserId = null;
	private JPanel jPanePreferences = null;

	private JCheckBox jCheckBoxAutoLoadLastTransaction = null;
	private JCheckBox jCheckBoxUseTemplateData = null;
	private JCheckBox jCheckBoxAutoLogin1 = null;
	private JCheckBox jCheckBoxAutoOpen1 = null;
	private JCheckBox jCheckBoxConfirmFormRemove = null;
	private JTextField jTextFieldDefaultInterest = null;
	private JTextField jTextActiveFieldColor = null;
	private JTextField jTextActiveTextColor = null;
	private JTextField jTextFieldBackGround = null;
	private JTextField jTextFieldHilight = null;
	private JButton jButtonActiveFieldColor = null;
	private JButton jButtonActiveTextColor = null;
	private JButton jButtonFieldBackGround = null;
	private JButton jButtonHilight = null;
	private JPanel jPanelSignatures = null;
	private JPanel jPanelSignMethod = null;
	private JPanel jPanelSignInfo = null;
	// enables input of docusign credentials
	private boolean showDsCreds = false;
	/**
	 * Built only by getDocusignCredentials, which runs only when showDsCreds is true; otherwise
	 * this field and jDsPassword stay null, which is why onStart and eSignatureLogin test
	 * showDsCreds before reading them.
	 */
	private JTextField jTextFieldDsEmail = null;
	private JPasswordField jDsPassword = null;
	private JPanel jCreateDocusignAccount = null;
	private JLabel jLabelFloat1 = null;
	private JLabel jLabelFloat2 = null;
	private JPanel jPanelCompanyInformation = null;
	private JTextField jTextFieldCompanyAddress = null;
	private JTextField jTextFieldCompanyCity = null;
	private JTextField jTextFieldCompanyState = null;
	private JTextField jTextFieldCompanyZip = null;
	private JTextField jTextFieldCompanyPhoneNumber = null;
	private JTextField jTextFieldCompanyFaxNumber = null;
	private JTextField jTextFieldCompanyEmailAddress = null;
	private JTextField jTextFieldCompanyName = null;
	private JPanel jPanelNorraLixAccount = null;
	private JTextField jTextFieldActivationUser = null;
	private JPasswordField jTextFieldActivationPassword = null;
	private JTextField jTextFieldAgentName = null;	
	private JComboBox<String> jComboTimeInterval = null;
	private JComboBox<String> jComboLang = null;
	private JPanel jPanelProAccount = null;
	private JPanel jPanelProInfo = null;
	private JEditorPane jHowToGetZFOLink = null;
	private JEditorPane jWarningText = null;
	private JTextField jTextFieldAgentNameLast = null;
	private JTabbedPane jTabbedPaneLoginMethod = null;
	private JPanel jCredTabPanel = null;
	private JPanel jNrdsTabPanel = null;
	private JPanel jAssociationTabPanel = null;
	private JTextField jTextFieldLastName = null;			  
	private JTextField jTextFieldNrdsNum = null;
	private JTextField jTextFieldLabel1 = null;
	private JPasswordField jTextFieldLabel2 = null;
	/**
	 * Entries keep the same positions as in _associations, so a combo index is used directly as a
	 * list index in getAssocID, onStart and associationComboStateChanged.
	 */
	private JComboBox<clsAssociation> jAssociationComboBox = null;
	private JCheckBox jchkAssociation = null;
	private JButton jButtonResoreToDefaults = null;
	private JPanel jSignixCreditsPanel = null;
	private JLabel jSignixCredits = null;
	private JPanel jDocusignPanel = null;
	private JPanel jAuthentisignPanel = null;
	private JComboBox<TimeZoneItem> jComboTimeZone;
	private JRadioButton jAuthentisignRadioButton = null;
	private JRadioButton jSignixRadioButton = null;
	private JRadioButton jDocusignRadioButton = null;
	private JPanel jSignixPanel = null;
	private JButton jButtonBuyMoreCredits = null;
	private JButton jCreateDocusignAccountButton = null;
	private JPanel jDocusignCredentials = null;
	private JPanel jPanelDocusignOauth = null;
	private JButton jButtonLinkDocusign = null;
	private JTextField jTextFieldExt = null;
	private JEditorPane jEditorPaneCred = null;
	private JCheckBox jCheckBoxSendNotif = null;
	private JPanel jPanelButtons = null;
	/**
	 * Wraps the two association credential fields; it starts hidden and
	 * associationComboStateChanged shows it only when an entry past index 0 is selected.
	 */
	private Placeholder assocHolder = null;	

	/**
	 * Set to true by handleCredentials when the account login or the association check box differs
	 * from the stored values; only the Cancel button sets it back to false.
	 */
	public boolean isUserChanged;
	/**
	 * Set to true by handleCredentials when any activation group changes; while true, and unless
	 * fromAutoSync is set, updateAndSave skips the save.
	 */
	public boolean isMemberChanged;
	/**
	 * Set when the chosen language differs from the stored one, or from the one derived from the
	 * default locale when none is stored.
	 */
	public boolean isLanguageChanged;

	private static final String USER = Resources
			.global.getString("FORM_USER_PROPERTIES_TAB_USER");
	private static final String PREFERENCES = Resources
			.global.getString("FORM_USER_PROPERTIES_TAB_PREFERENCES");
	private static final String COMPANY_INFORMATION = Resources
			.global.getString("FORM_USER_PROPERTIES_TAB_COMPANY_INFORMATION");
	private static final String ESIGNATURES =
			Resources.global.getString("ESIGNATURES_TAB");
	/**
	 * CardLayout names for the three engine panels; showSignatureCard passes them to
	 * CardLayout.show and eSignatureLogin maps the current one back to a LocalUser.SignEngine.
	 */
	private static final String DOCUSIGNCARD = "Docusign Card";
	private static final String SIGNIXCARD = "Signix Card";
	private static final String AUTHENTISIGNCARD = "Authentisign Card";
	/**
	 * Starts on the AUTHENTISIGN card name and changes only through showSignatureCard, so if no
	 * engine radio button is ever selected, OK records SignEngine.AUTHENTISIGN.
	 */
	private String currentCard = "Authentisign Card";

	/**
	 * The user being edited; onStart fills widgets from it and OK writes widget values straight
	 * into it, so its fields hold the new values before anything is saved.
	 */
	private LocalUser localUser;
    private UsersManager _usersManager;
    private String activeTab;
    /**
     * Captions for the two association credential fields, split from the selected association's
     * _credNames; handleCredentials puts them into its missing-field messages, and both are empty
     * when no usable association is selected.
     */
    private String _label1Name = "";
	private String _label2Name = "";
	/**
	 * Associations from the web service, in combo order; fillAssociationCombo sets this to null
	 * when the call fails, and onStart checks for null before matching the stored association.
	 */
	private ArrayList<clsAssociation> _associations = new ArrayList<clsAssociation>();
    /**
     * Owner frame kept so buyMoreCredits can parent its purchase dialog on it.
     */
    protected Frame _owner;
	private JComponent optionsPanel;
	private JRadioButton optAskToSync;
	private JRadioButton optAutoSync;
	private JRadioButton optNeverSync;
	/**
	 * Initialised from localUser.getAutoSync() when the preferences tab is built and recomputed
	 * from the radio buttons on OK; updateAndSave also uses it to require an account login for the
	 * ask-to-sync choice.
	 */
	public int selectedOption;
	/**
	 * When true, the next OK re-authenticates the account login through the web service, reports
	 * the result, and then sets this back to false.
	 */
	public boolean fromAutoSync = false;
	private JPanel jPanelAuthentisignCredits;
	private JLabel jLabelAuthentisignCredits;
	private JButton jButtonBuyMoreCreditsAuthentisign;
	
	/**
	 * Edits the manager's current user and opens on the preferences tab.
	 */
	public FormUserProperties(Frame owner, UsersManager usersManager) {
		this(owner, usersManager, usersManager.currentUser, PREFERENCES);
	}

	/**
	 * Edits the given user instead of the current one, still opening on the preferences tab.
	 */
	public FormUserProperties(Frame owner, LocalUser User, UsersManager usersManager) {
		this(owner, usersManager, User, PREFERENCES);
	}

	/**
	 * Opens on the tab whose title equals activeTab; it must be one of the tab title constants for
	 * setActiveTab to find it.
	 */
	public FormUserProperties(Frame owner, UsersManager usersManager, String activeTab) {
		this(owner, usersManager, usersManager.currentUser, activeTab);
	}

	/**
	 * Every constructor ends here. localUser and _usersManager must be set before initialize,
	 * because building the tabs reads the user's profile flags, and initialize must finish before
	 * onStart, which fills widgets that exist only once the tree is built.
	 */
	public FormUserProperties(Frame owner, UsersManager usersManager,
	                           LocalUser user, String activeTab) {
		super(owner);
		_owner = owner;
		this.activeTab = activeTab;
		
		// Creates the OK button first so Enter triggers it; getJPanelButtons later gets this same
		// instance because the getter caches it.
		getRootPane().setDefaultButton(getJButtonOK());

		localUser = user;

		_usersManager = usersManager;

		initialize();

		onStart();
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize() {
		// Modal, so the opener's setVisible(true) blocks until the dialog hides itself; pack sizes
		// the window to its content, enlarged to the minimum size when smaller.
		this.setResizable(false);
		this.setModal(true);
		this.setMinimumSize(new Dimension(575, 510));
		this.setContentPane(getJMainPanel());
		this.setTitle(Resources.global.getString("IDOPTIONS"));
		this.pack();
	}

	/**
	 * Copies stored values into the widgets. Preferences are always filled; account and company
	 * widgets only when _FromApplet is false; engine radio buttons and the link button only under
	 * the same conditions that added the e-signatures tab.
	 */
	private void onStart() {
		fillPreferencesField();
		// The account and company widgets exist only in this case, because getJTabbedPaneMain adds
		// their tabs only when _FromApplet is false.
		if (!MainPanel._FromApplet){
			fillCompanyInformation();
	
	        jUserId.setText(localUser._strUserID);
	        jPassword.setText(localUser._strPassword);
	
			if (jchkAssociation != null)
				jchkAssociation.setSelected(localUser._strFromAssociation);
	        
	        jTextFieldActivationUser.setText(localUser._strActivationUser);
	        jTextFieldActivationPassword.setText(localUser._strActivationPassword);
	        jTextFieldLastName.setText(localUser.getActivationLastName());
	        jTextFieldNrdsNum.setText(localUser.getActivationNrdsNum());
	        
	        // Picks the login tab to show: index 1 when an activation user is stored, and index 2,
	        // overriding it, when ID1, ID2 and an association ID are all stored; otherwise tab 0
	        // stays selected.
	        if (localUser._strActivationUser.length() > 0 )
	        	jTabbedPaneLoginMethod.setSelectedIndex(1);
	        
			if (localUser.getID1().trim().length() > 0 && 
					localUser.getID2().trim().length() > 0 &&
					localUser.getAssociationID().trim().length() > 0) {
		        jTabbedPaneLoginMethod.setSelectedIndex(2);
		        if (localUser != null &&  localUser.getAssociationID().trim().length() > 0){
		        	int nSelect = 0;
		        	// Counts entries until one's GUID matches the stored association ID, ignoring
		        	// case, and uses that count as the combo index; for example a match on the
		        	// third entry gives nSelect 2. The match and the two ID fields are filled only
		        	// when more than one association was loaded.
		        	if(_associations != null && _associations.size() > 1) {
						for(clsAssociation oAssoc : _associations) {
		                    if (oAssoc._associationGUID.equalsIgnoreCase(localUser.getAssociationID())) {
		                    	break;
		                    }
		                    nSelect++;
		            	}
			            jAssociationComboBox.setSelectedIndex(nSelect);
			            jTextFieldLabel1.setText(localUser.getID1());
			            jTextFieldLabel2.setText(localUser.getID2());
	        		}
		        }
			} 
	    }
   
		// Selecting a radio button fires its item listener, which calls showSignatureCard, so this
		// also sets currentCard to the stored engine.
		if (localUser.showESignaturesTab() &&
                localUser.userProfile._attrHideFormControls < 1 &&
                localUser.userProfile._attrDemo < 1) {
            if (localUser.getSelectedSignatureEngine() == LocalUser.SignEngine.SIGNIX) {
                jSignixRadioButton.setSelected(true);
            } else if (localUser.getSelectedSignatureEngine() == LocalUser.SignEngine.DOCUSIGN) {
                jDocusignRadioButton.setSelected(true);
            } else if (localUser.getSelectedSignatureEngine() == LocalUser.SignEngine.AUTHENTISIGN) {
                jAuthentisignRadioButton.setSelected(true);
			}

	        // The stored email and password are shown only when credential entry is enabled and
	        // the stored login has credentials.
	        DocusignLogin dsLogin = localUser.getDocusignLogin();
	        if (showDsCreds && dsLogin.hasCredentials()) {
                jTextFieldDsEmail.setText(dsLogin.getEmail());
                jDsPassword.setText(dsLogin.getPassword());
            }
            setJButtonLinkDocusignStatus();
        }
	}

	/**
	 * Sets the preference widgets from localUser; restoreToDefaults does the same from a fresh
	 * LocalUser, so the two lists must stay in step.
	 */
	private void fillPreferencesField() {
        jCheckBoxAutoLoadLastTransaction.setSelected(localUser.autoLoadLastTransaction());
        jCheckBoxUseTemplateData.setSelected(localUser.useTemplateData());
        jCheckBoxConfirmFormRemove.setSelected(localUser.confirmFormRemove());
        jCheckBoxAutoLogin1.setSelected(localUser.isAutoLogin());
        jCheckBoxAutoOpen1.setSelected(localUser.getAutoOpenCS());

        // Each color is held as the background of a read-only text field; updateAndSave reads the
        // colors back from those backgrounds, so until OK the edited colors live only there.
        jTextActiveTextColor.setBackground(localUser.getActiveTextColor());
        jTextActiveFieldColor.setBackground(localUser.getActiveFieldColor());
        jTextFieldBackGround.setBackground(localUser.getInactiveFieldColor());
        jTextFieldHilight.setBackground(localUser.getHilightColor());
        // The interval is matched by its text against the combo items. A value with no entry, such
        // as 0, leaves the selection unchanged, which on a freshly built combo is the first item,
        // the localized OFF entry.
        jComboTimeInterval.setSelectedItem("" + localUser.getTimeIntervalToSave());
		jTextFieldDefaultInterest.setText(localUser._strDefaultInterestRate);
		
		// An empty stored language falls back to the JVM default locale: "es" gives "esp" and
		// anything else "eng". updateAndSave repeats this derivation, so both must agree.
		String currLang = localUser._strLanguage; 
		if (currLang == null || currLang.trim().length() == 0){			
			String defLang = Locale.getDefault().getLanguage();
			if (defLang.equals("es")){
				currLang = "esp";
			}
			else {
				currLang = "eng";
			}
		}

		// Only "esp", in any case, selects index 1, the Spanish entry; every other code selects
		// index 0.
		int selLang = (currLang.trim().equalsIgnoreCase("esp")?1:0);
		
		if (jComboLang != null)
			jComboLang.setSelectedIndex(selLang);
		
		// The notification check box exists only when _FromApplet is true.
		if (MainPanel._FromApplet && jCheckBoxSendNotif != null)
			jCheckBoxSendNotif.setSelected(localUser.getSendNotifications());
		
	}

	/**
	 * Downloads the profile and reloads the online options. A RemoteCallFailure is swallowed and
	 * gives false, as does a null user; buyMoreCredits calls this and ignores the result.
	 */
	private boolean reloadProfile() {
		if (localUser != null) {
			try {
				localUser.downloadProfile(MainPanel.get_webService());
				localUser.loadOnlineOptions();
				return true;
			} catch (RemoteCallFailure fault) {	}
		}
		return false;
	}
	
	/**
	 * Fills the company tab from userProfile; onStart calls it only when _FromApplet is false, the
	 * only case in which that tab exists.
	 */
	private void fillCompanyInformation()
	{
		jTextFieldAgentName.setText(localUser.userProfile._strFirstName);
		jTextFieldAgentNameLast.setText(localUser.userProfile._strLastName);
		jTextFieldCompanyAddress.setText(localUser.userProfile._strAddress);
		jTextFieldCompanyCity.setText(localUser.userProfile._strCity);
		jTextFieldCompanyState.setText(localUser.userProfile._strState);
		jTextFieldCompanyZip.setText(localUser.userProfile._strZip);
		jTextFieldCompanyPhoneNumber.setText(localUser.userProfile._strPhone);
		jTextFieldCompanyFaxNumber.setText(localUser.userProfile._strFax);
		jTextFieldCompanyEmailAddress.setText(localUser.userProfile._strEMail);
		jTextFieldCompanyName.setText(localUser.userProfile._strCompanyName);		
		jTextFieldExt.setText(localUser.userProfile._strPhoneExt);
	}
	

	/**
	 * Looks the tab up by title; when no tab has that title, for example ESIGNATURES when that tab
	 * was not added, the current selection stays.
	 */
	private void setActiveTab() {
		int i = jTabbedPaneMain.indexOfTab(activeTab);
		if (i != -1) {
			jTabbedPaneMain.setSelectedIndex(i);
		}
	}

	/**
	 * JColorChooser.showDialog returns null when the chooser is cancelled, and the callers then
	 * keep the previous color.
	 */
	private Color colorChooser(ActionEvent e, Color initColor) {
		Color color = JColorChooser.showDialog(
								((Component)e.getSource()).getParent(),
								Resources.global.getString("CHOOSE_COLOR"),
								initColor);
		return color;
	}

	/**
	 * Same as colorChooser but with the highlight chooser panel; callers likewise ignore a null
	 * result.
	 */
	private Color hilightChooser(ActionEvent e, Color initColor) {
		Color color = HighlightChooserPanel.showDialog(
								((Component)e.getSource()).getParent(),
								Resources.global.getString("CHOOSE_COLOR"),
								initColor);
		return color;
	}

	/**
	 * Returns the selected association's GUID, or an empty string when index 0 is selected or the
	 * entry has no credential names. Index 0 never counts as a choice, and handleCredentials
	 * treats the empty result as no association selected.
	 */
	private String getAssocID() {
		String nRet = "";
		int nSelect = jAssociationComboBox.getSelectedIndex();
		if (nSelect > 0) {
			clsAssociation oAssoc = _associations.get(nSelect);
			if (oAssoc != null && oAssoc._credNames.trim().length() > 0)
				nRet = oAssoc._associationGUID;
		}
		return nRet;
	}

	/**
	 * Dispatches on the event source. Only the OK branch applies the dialog, through
	 * updateAndSave; the create-account and link or unlink branches save on their own, and the
	 * time-zone branch writes into localUser at once, so Cancel does not undo any of those.
	 */
	public void actionPerformed(ActionEvent e) {
		// Hides without writing widgets back; localUser changes made earlier by other branches
		// stay in memory.
		if (e.getSource() == jButtonCancel) {
			isUserChanged = false;
			isMemberChanged = false;
			isLanguageChanged = false;
			this.setVisible(false);
		} else if (e.getSource() == jButtonOK) {
			updateAndSave();
		} else if (e.getSource() == jButtonActiveFieldColor) {
			Color color = colorChooser(e, jTextActiveFieldColor.getBackground());
			if (color != null)
				jTextActiveFieldColor.setBackground(color);
		} else if (e.getSource() == jButtonActiveTextColor) {
			Color color = colorChooser(e, jTextActiveTextColor.getBackground());
			if (color != null) {
				jTextActiveTextColor.setBackground(color);
			}
		} else if (e.getSource() == jButtonFieldBackGround) {
			Color color = colorChooser(e, jTextFieldBackGround.getBackground());
			if (color != null)
				jTextFieldBackGround.setBackground(color);
		} else if (e.getSource() == jButtonHilight) {
			Color color = hilightChooser(e, jTextFieldHilight.getBackground());
			if (color != null) {
				jTextFieldHilight.setBackground(color);
			}
		} else if (e.getSource() == jButtonResoreToDefaults) {
			restoreToDefaults();
		} else if (e.getSource() == jButtonBuyMoreCredits) {
            buyMoreCredits();
        } else if (e.getSource() == jButtonBuyMoreCreditsAuthentisign) {
            buyMoreCredits();
        } else if (e.getSource() == jCreateDocusignAccountButton) {
            // Opens the order page when an NRDS number can be obtained, then records the engine,
            // saves and closes without running updateAndSave, so other edits in the dialog are not
            // applied; the engine is recorded and saved even when the order page did not open.
            callMiniOrder();
            localUser.setSelectedSignatureEngine(LocalUser.SignEngine.DOCUSIGN);
            _usersManager.save(MainPanel._FromApplet);
            this.setVisible(false);
        } else if (e.getSource() == jButtonLinkDocusign) {
            // With no OAuth token stored, starts the browser login flow with this dialog as the
            // callback, so the result arrives in complete; with a token, removes it, relabels the
            // button and saves at once.
            DocusignLogin dsLogin = localUser.getDocusignLogin();
            if (! dsLogin.hasOauth()) {
                    DocusignOauth.execute(this);
            } else {
            dsLogin.removeOauth();
                    setJButtonLinkDocusignStatus();
                    _usersManager.save(MainPanel._FromApplet);
            }
		} else if (e.getSource() == jComboTimeZone) {
			// TimeZoneItem.value is the key from the TIME_ZONES resource; it is stored
			// immediately, not on OK.
			TimeZoneItem tzi = (TimeZoneItem) jComboTimeZone.getSelectedItem();
			localUser.setAuthentisignTimeZone(tzi.value);
		}
    }

	/**
	 * Applies the dialog on OK. Steps run in order and a failed check returns early with the
	 * dialog still open: tab validation, engine sign-in, then copying preferences, sync option,
	 * colors and language into localUser, then the optional re-authentication and the save. Values
	 * already written into localUser before an early return stay in memory.
	 */
	private void updateAndSave() {

		if (!MainPanel._FromApplet){
			// When the company tab is visible but the profile does not allow editing it
			// (_attrMyInfoTab 0), OK only shows the warning and applies nothing.
			if (jTabbedPaneMain.getSelectedComponent() == jPanelCompanyInformation &&
					localUser.userProfile._attrMyInfoTab == 0) {
				JOptionPane.showMessageDialog(this, 
						Resources.global.getString("COMPANY_INFORMATION_WARNING_LOCAL"));
				return;
			}
			
	
			// Only the visible tab is processed: from the company tab, login fields are neither
			// validated nor applied; from any other tab, company fields are ignored.
			if (jTabbedPaneMain.getSelectedComponent() == jPanelCompanyInformation) {
				handleCompanyInfo();
			} else {
				if (!handleCredentials())
					return;
			}
	
			// Auto-login is stored here, so it is applied only when _FromApplet is false.
			localUser.setAutoLogin(jCheckBoxAutoLogin1.isSelected());
			if (!checkMultipleAutoLogin())
				return;
		}

		// A false result means the engine sign-in failed; eSignatureLogin has already shown the
		// error and switched to the e-signatures tab.
		if (localUser.showESignaturesTab() &&
                localUser.userProfile._attrHideFormControls < 1 &&
                !eSignatureLogin())
			return;

        // These preferences are copied in both modes; the notification flag only when _FromApplet
        // is true, where its check box exists.
        localUser._strDefaultInterestRate = jTextFieldDefaultInterest.getText().trim();
		localUser.setAutoLoadLastTransaction(jCheckBoxAutoLoadLastTransaction.isSelected());
		localUser.setUseTemplateData(jCheckBoxUseTemplateData.isSelected());
		localUser.setConfirmFormRemove(jCheckBoxConfirmFormRemove.isSelected());
		localUser.setAutoOpenCS(jCheckBoxAutoOpen1.isSelected());
		if (MainPanel._FromApplet && jCheckBoxSendNotif != null)
			localUser.setSendNotifications(jCheckBoxSendNotif.isSelected());
		
		// The sync radio buttons exist only when _FromApplet is false; if none is selected,
		// selectedOption keeps its initial value.
		if (!MainPanel._FromApplet){
			// 0 = auto sync, 1 = ask to sync, 2 = never sync
			if (optAskToSync.isSelected()) {
				selectedOption = 1;
			} else if (optAutoSync.isSelected()) {
				selectedOption = 0;
			} else if (optNeverSync.isSelected()) {
				selectedOption = 2;
			}
			localUser.setAutoSync(selectedOption);
		}
		
		localUser.setActiveFieldColor(jTextActiveFieldColor.getBackground());
		localUser.setActiveTextColor(jTextActiveTextColor.getBackground());
		localUser.setInactiveFieldColor(jTextFieldBackGround.getBackground());
		localUser.setHilightColor(jTextFieldHilight.getBackground());

		// Pushes the new active text color to the open editor and repaints, then hands the new
		// highlight color to MainPanel.
		updateFieldColor();
		MainPanel.getInstance().updateHilightColor(jTextFieldHilight.getBackground());

		// The language is compared only when neither the account login nor the activation data
		// changed during this OK. Example: no stored language and default locale "es" give
		// currLang "esp"; with the combo on index 0, sLang is "eng", the codes differ, so "eng" is
		// stored and isLanguageChanged is set.
		if (!isUserChanged && !isMemberChanged && !MainPanel._FromApplet){
			String currLang = localUser._strLanguage; 
			if (currLang == null || currLang.trim().length() == 0){			
				String defLang = Locale.getDefault().getLanguage();
				if (defLang.equals("es")){
					currLang = "esp";
				}
				else {
					currLang = "eng";
				}
			}
			
			String sLang = "";
			// Index 0 maps to "eng" and index 1 to "esp", the order of the combo's ENGLISH and
			// SPANISH entries.
			switch(jComboLang.getSelectedIndex()){
				case 0:
					sLang = "eng";
					break;
				case 1:
					sLang = "esp";
					break;
			}

			if (!currLang.equalsIgnoreCase(sLang)){
				localUser._strLanguage = sLang;			
				isLanguageChanged = true;
			}
		}

		// The combo holds strings: "30" parses to 30, while any non-numeric entry such as OFF
		// fails to parse and becomes 0.
		int timeInterval;
		try{
			timeInterval = Integer.parseInt(jComboTimeInterval.getSelectedItem().toString());
		}
		catch (Exception e1){
			timeInterval = 0;
		}
		
		localUser.setTimeIntervalToSave(timeInterval);
		
		// Cleared below after a failed re-authentication or an ask-to-sync choice without a login,
		// so the user can correct the fields in the still-open dialog.
		boolean allowClose = true;
		
		// Runs when the activation data did not change, or when this OK follows an automatic sync
		// request. If activation data changed otherwise, _usersManager.save is not called here and
		// the updated localUser stays only in memory.
		if (!isMemberChanged || fromAutoSync){
			
			if (fromAutoSync){
				// Both the account user ID and password must be non-empty to authenticate;
				// otherwise the member GUID is cleared.
				boolean isUserFilled = (localUser._strUserID.length() > 0) && (localUser._strPassword.length() > 0);
				
				if (isUserFilled) {
					// The member ID is sent only when the user logs in through an association;
					// otherwise an empty string is sent.
					String strMemberID = localUser._strFromAssociation ? localUser.userProfile._strMemberId : "";
					localUser.zfoMemberGuid = MainPanel.get_webService().authenticateZFOUser(localUser._strUserID, localUser._strPassword, strMemberID);
				}
				else{
					localUser.zfoMemberGuid = "";
				}
				
				if (localUser._strUserID.trim().length() > 0){
					// An empty returned GUID counts as a failed login. On failure the ID, password
					// and GUID are cleared in localUser and in the widgets, and the dialog stays
					// open.
					String key = localUser.zfoMemberGuid.trim().length() > 0 ? "ZFO_ACCT_CHANGED_OK" : "ZFO_ACCT_CHANGED_FAILED";
					String msg = Resources.global.getString(key);
					// The localized text carries %1, replaced here by the user ID.
					msg = msg.replace("%1", localUser._strUserID);

					JOptionPane.showMessageDialog(this, msg);
					
					if (key.equalsIgnoreCase("ZFO_ACCT_CHANGED_FAILED")){
						localUser.zfoMemberGuid = "";
						localUser._strUserID = "";
						localUser._strPassword = "";
						jUserId.setText(localUser._strUserID);
						jPassword.setText(localUser._strPassword);
						allowClose = false;
					}
					
				}

				fromAutoSync = false;
			}
			
			// With ask-to-sync chosen and both account ID and password empty, a warning is shown
			// and the dialog stays open, but the save below still runs.
			if (selectedOption == 1){
				if (localUser._strUserID.trim().length() == 0 && localUser._strPassword.trim().length() == 0){
					JOptionPane.showMessageDialog(MainPanel.getInstance(), 
							Resources.global.getString("AUTO_SYNC_WITHOUT_ZFO_USER"));
					allowClose = false;
				}
			}

			_usersManager.save(MainPanel._FromApplet);
		}


		
		// allowClose is false only after a failed re-authentication or an ask-to-sync choice
		// without a login.
		if (allowClose)
			this.setVisible(false);
	}
		
	/**
	 * Validates the selected login tab, then compares the fields of all three login tabs with the
	 * stored values and writes the results into localUser. Returns false, after a message, only
	 * when validation fails, and in that case nothing has been written yet.
	 */
	private boolean handleCredentials() {
        String aUsername = jTextFieldActivationUser.getText().trim();
        String aPassword = new String(jTextFieldActivationPassword.getPassword()).trim();
        String lastName = jTextFieldLastName.getText().trim();
        String nrdsNum = jTextFieldNrdsNum.getText().trim();
        String zfoUsername = jUserId.getText().trim();
		String id1 = jTextFieldLabel1.getText().trim();
		// Read without trimming, unlike the other inputs; the change comparison and the value
		// passed to setID2 keep any surrounding spaces.
		String id2 = new String(jTextFieldLabel2.getPassword());
		String zfoPassword = new String(jPassword.getPassword()).trim();
        
        // Tab 0 needs both NRDS fields, and the number must parse as a non-negative int. "00123"
        // passes as 123, "-5" gives NRDS_NOT_POSITIVE_NUMBER, and "12a" or a value beyond the int
        // range gives NRDS_NOT_NUMBER. The trimmed text, not the parsed int, is what gets stored.
        if (jTabbedPaneLoginMethod.getSelectedIndex() == 0) {
        	if (lastName.length() == 0 || nrdsNum.length() == 0) {
        		JOptionPane.showMessageDialog(this, Resources.global.getString("PASSWORD_NOT_NULL"));
        		return false;
        	}
        	else {
        		try {
					int nNum = Integer.parseInt(nrdsNum);
					if( nNum < 0) {
						JOptionPane.showMessageDialog(this, 
								Resources.global.getString("NRDS_NOT_POSITIVE_NUMBER"),
								Resources.global.getString("INVALID_INPUT"),
								JOptionPane.ERROR_MESSAGE);
						return false;
					}
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(this, 
							Resources.global.getString("NRDS_NOT_NUMBER"),
							Resources.global.getString("INVALID_INPUT"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
        	}
        }
        else if (jTabbedPaneLoginMethod.getSelectedIndex() == 1) {
			// Tab 1 needs both the activation user and password.
			if (aUsername.length() == 0 || aPassword.length() == 0) {
				JOptionPane.showMessageDialog(this, Resources.global.getString("PASSWORD_NOT_NULL"));
				return false;
			}
        }
        else if (jTabbedPaneLoginMethod.getSelectedIndex() == 2) {
			// Tab 2 needs an association with credential names, then both IDs; the message names
			// whichever caption is missing, or both through NO_REQIRED_FIELDS.
			if (getAssocID().trim().length() == 0) {
				JOptionPane.showMessageDialog(this, 
						Resources.global.getString("NO_SELECT_ASSOCIATION"),
						Resources.global.getString("INVALID_INPUT"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else if (id1.length() == 0 || id2.length() == 0){
				// MessageFormat fills the placeholders of the localized text with the captions
				// from _label1Name and _label2Name.
				String message = "";
				if (id1.length() == 0 && id2.length() == 0) {
					message = Resources.global.getString("NO_REQIRED_FIELDS");
					message = MessageFormat.format(message, _label1Name, _label2Name);
				}
				else {
					message = Resources.global.getString("NO_REQIRED_FIELD");
					if (id1.trim().length() == 0)
						message = MessageFormat.format(message, _label1Name);
					else message = MessageFormat.format(message, _label2Name);
				}
				JOptionPane.showMessageDialog(this, 
						message,
						Resources.global.getString("INVALID_INPUT"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
        }
        	        

		// Compared against the stored ID, password and association flag; a difference only sets
		// isUserChanged, and the values are stored below either way.
		if (!localUser._strUserID.equals(zfoUsername) ||
                !localUser._strPassword.equals(zfoPassword) ||
				(jchkAssociation != null && (localUser._strFromAssociation != jchkAssociation.isSelected()) )){

			isUserChanged = true;
		}
		
		
		// The three activation methods exclude each other: each changed group is written and
		// clears the other two. Fields of tabs that are not selected are compared too, since all
		// three tabs hold the values loaded in onStart.
		boolean credsChanged = false;
        boolean nrdsChanged = false;
        boolean assocChanged = false;

		// Any difference in activation user or password, including clearing both fields, marks the
		// credentials as changed.
		if (!localUser._strActivationUser.equals(aUsername) ||
				!localUser._strActivationPassword.equals(aPassword)) {
			credsChanged = true;
			isMemberChanged = true;
		}
		
		if (!localUser.getActivationLastName().equals(lastName) ||
                !localUser.getActivationNrdsNum().equals(nrdsNum) ) {
			nrdsChanged = true;
			isMemberChanged = true;
		}

		// Association IDs count as changed only when both are non-empty, so emptying them never
		// clears the stored IDs through this group.
		if (id1.trim().length() > 0 && 
				id2.trim().length() > 0) {
			if (!localUser.getID1().equals(id1) ||
		            !localUser.getID2().equals(id2) ) {
				assocChanged = true;
				isMemberChanged = true;
			}
		}

		// The account login is stored whether or not it changed.
		localUser._strUserID = zfoUsername;
		localUser._strPassword = zfoPassword;
		localUser._strFromAssociation = jchkAssociation != null ? jchkAssociation.isSelected() : false;

		// The blocks run in order and a later one overwrites an earlier one. Example: with both
		// the activation user and the NRDS number edited, this block stores the user, then the
		// NRDS block clears user and password, so only the NRDS data survives.
		if (credsChanged) {
            localUser.setActivationUser(aUsername);
            localUser.setActivationPassword(aPassword);
            localUser.setActivationLastName("");
            localUser.setActivationNrdsNum("");
            localUser.setID1("");
            localUser.setID2("");
            localUser.setAssociationID("");
		}

        if (nrdsChanged) {
        	localUser.setActivationLastName(lastName);
        	localUser.setActivationNrdsNum(nrdsNum);
        	localUser.setActivationUser("");
        	localUser.setActivationPassword("");
        	localUser.setID1("");
        	localUser.setID2("");
        	localUser.setAssociationID("");
        }
        
        // Stores whatever getAssocID returns, which is empty when no association is selected.
        if (assocChanged) {
        	localUser.setActivationUser("");
        	localUser.setActivationPassword("");
        	localUser.setActivationLastName("");
        	localUser.setActivationNrdsNum("");
        	localUser.setID1(id1);
            localUser.setID2(id2);
            localUser.setAssociationID(getAssocID());
        }
        
		return true;
	}
	
	/**
	 * jumpout is set to true, so this returns true at once and updateAndSave never stops at this
	 * check.
	 */
	private boolean checkMultipleAutoLogin() {
		boolean jumpout = true;

		if (jumpout)
			return true;

		localUser.setAutoLogin(jCheckBoxAutoLogin1.isSelected());
		boolean existingAutoLogin = false;
		LocalUser userCheck = null;

		for(LocalUser user : _usersManager.localUsers){
			if (user.isAutoLogin()){
				userCheck = user;
				existingAutoLogin = user.isAutoLogin();
				_usersManager.setCurrentUser(user);
				break;
			}
		}

		if (!existingAutoLogin){
			localUser.setAutoLogin(jCheckBoxAutoLogin1.isSelected());
		}
		else if (!userCheck.getName().equalsIgnoreCase(localUser.getName())
				&& jCheckBoxAutoLogin1.isSelected()){
			JOptionPane.showMessageDialog(this, 
					Resources.global.getString("USER_WITH_AUTOLOGIN_ALREADY_SET"));
			jCheckBoxAutoLogin1.setSelected(false);
			return false;
		}

		return true;
	}
	
	/**
	 * Builds an XML update of the company details and sends it on a background thread, only when
	 * the profile has a member ID and at least one field differs from the stored profile. Example:
	 * if only the city changed, the payload holds the memberGuid element, a city element and the
	 * nrdsNumber element. The stored profile is not modified here.
	 */
	private void handleCompanyInfo() {
    	final UserProfile up   = localUser.userProfile;
    	// tmp collects every current value, changed or not, because updateCompanyInfo copies all
    	// of them back into the profile.
    	final UserProfile tmp = new UserProfile();
    	
    	// With no member ID nothing is sent and no message is shown.
    	if (up._strMemberId.length() > 0) {
    		
    		String xmlData = "<root><memberGuid>" + up._strMemberId + "</memberGuid>";
    		Boolean isChanged = false;
    				
    		String t = jTextFieldCompanyAddress.getText().trim();
    		tmp._strAddress = t;
    		// Each field is trimmed, compared with the stored value and added as an XML-encoded
    		// element only when it differs.
    		if (!t.equals(up._strAddress)) {
    			xmlData += "<address>" + XmlUtil.xmlEncode(t, true) + "</address>";
    			isChanged = true;
    		}

    		t = jTextFieldCompanyCity.getText().trim();
    		tmp._strCity = t;
    		if (!t.equals(up._strCity)) {
    			xmlData += "<city>" + XmlUtil.xmlEncode(t, true) + "</city>";
    			isChanged = true;
    		}

    		t = jTextFieldCompanyState.getText().trim();
    		tmp._strState = t;
    		if (!t.equals(up._strState)) {
    			xmlData += "<state>" + XmlUtil.xmlEncode(t, true) + "</state>";
    			isChanged = true;
    		}

    		t = jTextFieldCompanyZip.getText().trim();
    		tmp._strZip = t;
    		if (!t.equals(up._strZip)) {
    			xmlData += "<zip>" + XmlUtil.xmlEncode(t, true) + "</zip>";
    			isChanged = true;
    		}

    		t = jTextFieldCompanyPhoneNumber.getText().trim();
    		tmp._strPhone = t;
    		if (!t.equals(up._strPhone)) {
    			xmlData += "<phone>" + XmlUtil.xmlEncode(t, true) + "</phone>";
    			isChanged = true;
    		}
    		
    		t = jTextFieldExt.getText().trim();
    		tmp._strPhoneExt = t;
    		if (!t.equals(up._strPhoneExt)) {
    			xmlData += "<phoneExt>" + XmlUtil.xmlEncode(t, true) + "</phoneExt>";
    			isChanged = true;
    		}
    		
    		t = jTextFieldCompanyFaxNumber.getText().trim();
    		tmp._strFax = t;
    		if (!t.equals(up._strFax)) {
    			xmlData += "<fax>" + XmlUtil.xmlEncode(t, true) + "</fax>";
    			isChanged = true;
    		}

    		t = jTextFieldCompanyEmailAddress.getText().trim();
    		tmp._strEMail = t;
    		if (!t.equals(up._strEMail)) {
    			xmlData += "<email>" + XmlUtil.xmlEncode(t, true) + "</email>";
    			isChanged = true;
    		}

    		t = jTextFieldCompanyName.getText().trim();
    		tmp._strCompanyName = t;
    		if (!t.equals(up._strCompanyName)) {
    			xmlData += "<companyName>" + XmlUtil.xmlEncode(t, true) + "</companyName>";
    			isChanged = true;
    		}

    		// an empty name field keeps the stored name
           	t = jTextFieldAgentName.getText().trim();
    		if (t.length() > 0)	{
    			tmp._strFirstName = t;
    			if (!t.equals(up._strFirstName)) {
    				xmlData += "<firstName>" + XmlUtil.xmlEncode(t, true) + "</firstName>";
    				isChanged = true;
    			}
    		}
    		else {
    			tmp._strFirstName = up._strFirstName;
				jTextFieldAgentName.setText(up._strFirstName);
    		}
    		
    		t = jTextFieldAgentNameLast.getText().trim();
    		if (t.length() > 0)	{
    			tmp._strLastName = t;
    			if (!t.equals(up._strLastName)) {
    				xmlData += "<lastName>" + XmlUtil.xmlEncode(t, true) + "</lastName>";
    				isChanged = true;
    			}
    		}
    		else {
    			tmp._strLastName = up._strLastName;
  				jTextFieldAgentNameLast.setText(up._strLastName);
    		}

           	// we always include the value
    		xmlData += "<nrdsNumber>" + up._strNrdsNumber + "</nrdsNumber>";
    		
    		final String finXmlData = xmlData + "</root>";
    		
    		// The thread is started and this method returns at once, so updateAndSave may close
    		// the dialog before the server answers; updateCompanyInfo reports the result itself.
    		if (isChanged) {
    			new Thread() {
    				public void run() {
                        updateCompanyInfo(tmp, finXmlData);
                    }
    			}.start();
    		}
    	}
    }

    /**
     * Runs on the thread started by handleCompanyInfo. A false return or a RemoteCallFailure
     * without LAST NAME in its message counts as failure and shows UPDATE_MY_INFO_FAILED. On
     * success the values in tmp are copied into the profile and the user list is saved.
     */
    private void updateCompanyInfo(UserProfile tmp, String finXmlData) {
        boolean success = false;
        boolean didLastName = true;
        
        try {
            success = MainPanel.get_webService().
                    updateZFOMemberAndCompanyInfo(finXmlData);
        } catch (RemoteCallFailure e) {
            // a last name failure still counts as a successful update of the rest
            if (e.getMessage().indexOf("LAST NAME") > -1) {
                success = true;
                didLastName = false;
                JOptionPane.showMessageDialog(null, 
                        Resources.global.getString("UPDATE_DONE_EXCEPT_LAST_NAME"));
            }
        }
        
        
        if (!success) {
        	JOptionPane.showMessageDialog(null, 
        			Resources.global.getString("UPDATE_MY_INFO_FAILED"));
        } 
        else {
            System.out.println("Company info updated successfully.");
            // apply the changes back into our memory
            UserProfile up = MainPanel.
                    getInstance().currentUser.userProfile;
            // These writes go to MainPanel's current user, not to localUser, so they land on the
            // edited user only when it is the current one.
            up._strAddress = tmp._strAddress;
            up._strCity = tmp._strCity;
            up._strEMail = tmp._strEMail;
            up._strPhone = tmp._strPhone;
            up._strPhoneExt = tmp._strPhoneExt;
            up._strFax = tmp._strFax;
            up._strCompanyName = tmp._strCompanyName;
            up._strState = tmp._strState;
            up._strZip = tmp._strZip;
            up._strFirstName = tmp._strFirstName;
            // Skipped when the server rejected only the last name.
            if (didLastName)
                up._strLastName = tmp._strLastName;
            MainPanel.userManager.save();
        }
    }

	/**
	 * Records the engine whose card is showing, then, when credential entry is enabled and the
	 * credentials differ, signs in with them. Returns false after an error message and a switch to
	 * the e-signatures tab when sign-in throws; otherwise true, which is the only result when
	 * showDsCreds is false.
	 */
	private boolean eSignatureLogin() {
		// currentCard is the last card shown by showSignatureCard, which the radio buttons drive.
		if (currentCard.equals(DOCUSIGNCARD)) {
            localUser.setSelectedSignatureEngine(LocalUser.SignEngine.DOCUSIGN);
        } else if (currentCard.equals(SIGNIXCARD)) {
            localUser.setSelectedSignatureEngine(LocalUser.SignEngine.SIGNIX);
        } else if (currentCard.equals(AUTHENTISIGNCARD)) {
            localUser.setSelectedSignatureEngine(LocalUser.SignEngine.AUTHENTISIGN);
		}

        if (showDsCreds && eSignaturesCredentialsChanged()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ESignaturesEngine signaturesManager = ESignaturesFactory.getESignaturesManager();
			try {
				String email = jTextFieldDsEmail.getText().trim();
				String pswd = new String(jDsPassword.getPassword());

                // The new login starts from the stored one plus the new email and password;
                // localUser.setDocusignLogin is reached only after signIn returns, so when signIn
                // throws localUser keeps its current login object.
                DocusignLogin newDsLogin = new DocusignLogin(localUser.getDocusignLogin());
				newDsLogin.setEmail(email);
				newDsLogin.setPassword(pswd);
                signaturesManager.signIn(newDsLogin);
                localUser.setDocusignLogin(newDsLogin);
				MainPanel.get_webService().logCredentialsChange("DOCUSIGN", email, pswd);

			} catch (Exception de) {
				// The wait cursor set above is reset on both the failure and the success path.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(this,
						de.getMessage(),
                        Resources.global.getString("ESIGNATURES_CREDENTIALS_CHECK_FAILED"),
                        JOptionPane.ERROR_MESSAGE);
				// Switching activeTab and calling setActiveTab brings the failing credentials into
				// view; updateAndSave then returns before copying preferences.
				activeTab = ESIGNATURES;
				setActiveTab();
				return false;
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		return true;
	}
	
	/**
	 * Compares the entered email and password with the stored ones, the email ignoring case and
	 * the password exactly. When both inputs are empty it removes the stored credentials as a side
	 * effect and still reports no change, so no sign-in is attempted.
	 */
	private boolean eSignaturesCredentialsChanged() {
        boolean changed = false;
        DocusignLogin oldCreds = localUser.getDocusignLogin();
        String oldEmail = oldCreds.getEmail();
        String oldPswd = oldCreds.getPassword();
		String email = jTextFieldDsEmail.getText().trim();
		String pswd = new String(jDsPassword.getPassword());
		if (email.length() <= 0 && pswd.length() <= 0) {
            oldCreds.removeCredentials();
		} else if (! oldEmail.equalsIgnoreCase(email) || !oldPswd.equals(pswd)) {
			changed = true;
		}
		return changed;
	}

	/**
	 * Refreshes the editor JBaseField reports as active so the new active text color applies to
	 * it, then repaints the spyglass panel; with no active editor only the repaint happens.
	 */
	private void updateFieldColor() {
		JTextComponent comp = JBaseField.getActiveEditor();
		
		if (comp != null)
		{
			// Re-sets the editor's own text before changing its foreground and repainting.
			comp.setText(comp.getText());
			comp.setForeground(localUser.getActiveTextColor());
			comp.repaint();
		}
		
		MainPanel.getInstance()._spyglassPanel.repaint();
	}

	/**
	 * Loads the associations from the web service and installs them as the combo's model,
	 * selecting the first entry. On a RemoteCallFailure it shows NO_INTERNET_CONNECTION and leaves
	 * _associations null and the combo empty.
	 */
	private void fillAssociationCombo() {
		try {
			_associations = MainPanel.get_webService().getAssociationsWSpecialLogin();
		} catch (RemoteCallFailure e2) {
			String dMessage = Resources.global.getString("NO_INTERNET_CONNECTION");
			
			JOptionPane.showMessageDialog(this, dMessage);
			// onStart tests _associations for null before using it.
			_associations = null;
			return;
		}
		if (_associations != null) {
			clsAssociation[] associations = new clsAssociation[_associations.size()];
			associations = _associations.toArray(associations);
			DefaultComboBoxModel<clsAssociation> model = new DefaultComboBoxModel<clsAssociation>(
					associations);
			jAssociationComboBox.setModel(model);
			// Selecting index 0 can fire the item listener, which needs assocHolder and the two
			// caption labels; getJAssociationTabPanel creates those before it builds the combo.
			jAssociationComboBox.setSelectedIndex(0);
			repaint();
		}
	}

	/**
	 * Recomputes the association captions from the selection. Index 0 hides the credential fields
	 * and clears the captions; any later index shows them. _credNames holds two captions joined by
	 * a pipe, so "A|B" gives captions A and B; if either part is blank, both captions stay empty
	 * while the fields are still shown.
	 */
	private void associationComboStateChanged() {
		_label1Name = "";
		_label2Name = ""; 
		assocHolder.hideComponent();
		int nSelect = jAssociationComboBox.getSelectedIndex();
		if (nSelect > 0) {
			clsAssociation oAssoc = _associations.get(nSelect);
			if (oAssoc != null && oAssoc._credNames.trim().length() > 0) {
				// split takes a regular expression, so the pipe is escaped.
				String[] labels = (oAssoc._credNames).split("\\|");
				if (labels[0].trim().length() > 0 && labels[1].trim().length() > 0) {
					_label1Name = labels[0]; 
					_label2Name = labels[1];
				}
			}
			assocHolder.showComponent();
		}
		jLabelFloat1.setText(_label1Name);
		jLabelFloat2.setText(_label2Name);
	}

	/**
	 * Shows the named card and remembers it for eSignatureLogin; CardLayout.show ignores a name
	 * that was never added, though currentCard still records it.
	 */
	private void showSignatureCard(String cardName) {
		currentCard = cardName;
		CardLayout cl = (CardLayout)(jPanelSignInfo.getLayout());
		cl.show(jPanelSignInfo, currentCard);
	}

	/**
	 * Opens the purchase dialog only when it reports a connection. Afterwards an
	 * updatedNumberCredits above -1 refreshes the SIGNIX balance label from
	 * localUser.getSignixTokens(), and needReload reloads the profile and removes the credits row
	 * once the account is unlimited. Both buy buttons share this method, so the refresh always
	 * targets the SIGNIX label.
	 */
	private void buyMoreCredits() {
        FormBuyMoreCredits fBuyMoreCredits =
				new FormBuyMoreCredits(_owner, localUser);
		if (fBuyMoreCredits.isConnected) {
			fBuyMoreCredits.setVisible(true);
			if (fBuyMoreCredits.updatedNumberCredits > -1) {
				String text = Resources.global.getString("SIGNIX_BALANCE");
				text += " " +  localUser.getSignixTokens();
				jSignixCredits.setText(text);
			}

			if (fBuyMoreCredits.needReload) {
				reloadProfile();
				boolean hideCredits = localUser.userProfile._attrSignixUnlimited;
				if (hideCredits)
					jSignixPanel.remove(jSignixCreditsPanel);
			}
		}
	}

	/**
	 * Returns the stored NRDS number when present. Otherwise it prompts until Continue is pressed
	 * with an integer of zero or more, which is returned, or the prompt is cancelled, giving null.
	 * Examples: "42" is returned; "abc" shows NRDS_NUMBER_ONLY_INTEGER and prompts again; "-3"
	 * parses but fails the check and prompts again silently; " 42" fails because Integer.parseInt
	 * does not trim.
	 */
	private String checkForNRDSNumber() {
		String strNRDSNumber = localUser.userProfile._strNrdsNumber.trim();
		if (strNRDSNumber.length() == 0) {
			Object[] options = {Resources.global.
								getString("ID_CONTINUE"),
								Resources.global.getString("CANCEL")};
			String value = null;
			String strInputNRDS = null;
			int testnumber = -1;

			JOptionPane pane = new JOptionPane(Resources.global.
										getString("ID_INPUT_NRDS_NUMBER_MINI"),
						   				JOptionPane.INFORMATION_MESSAGE,
						   				JOptionPane.YES_NO_OPTION,
						   				null, options);
			pane.setWantsInput(true);
			JDialog dialog = pane.createDialog(this,
									Resources.global.getString("ID_NRDS_INPUT_TITLE"));

			// One dialog is reused on every pass; getValue holds the pressed option's text and
			// getInputValue the typed text.
			do {
				dialog.setVisible(true);
				if (pane.getValue() != null)
					value = pane.getValue().toString();

				// The typed value is examined only when the pressed option is the Continue
				// caption.
				if ((value != null) && (value.equalsIgnoreCase(Resources.global.getString("ID_CONTINUE")))) {

					strInputNRDS = pane.getInputValue().toString();

					if (strInputNRDS.trim().length() > 0) {
						try {
							testnumber = Integer.parseInt(strInputNRDS);
						} catch (NumberFormatException e1) {
							testnumber = -1;
							JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, 
									Resources.global.getString("NRDS_NUMBER_ONLY_INTEGER"));
						}


						if (testnumber > -1) {
							strNRDSNumber = strInputNRDS.trim();
							return strNRDSNumber;
						}
					}
				}

			} while ((strInputNRDS != null) && (!value.equalsIgnoreCase(Resources.global.
																				getString("CANCEL"))));

			dialog.setVisible(false);
			return null;
		}
		return strNRDSNumber;
	}

	/**
	 * Needs a connection; then opens URL_TO_MINI_ORDER in the browser with the member ID filling
	 * the first placeholder and the NRDS number the second. Nothing opens when the NRDS prompt is
	 * cancelled.
	 */
	private void callMiniOrder(){
		if (!MainPanel.getInstance().isConnected()){
			JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, 
					Resources.global.getString("NO_INTERNET_CONNECTION"));
			return;
		}
		String strNRDSN = checkForNRDSNumber();	
		
		if (strNRDSN != null ) {
			String sUrl = MessageFormat.format(Resources.urls.getString("URL_TO_MINI_ORDER"),
					localUser.userProfile._strMemberId, strNRDSN);
			DesktopBrowserLauncher.openUrl(sUrl);
		}
	}

	/**
	 * Callback from the OAuth flow started in actionPerformed: copies the access token, expiry and
	 * refresh token into the stored login, relabels the link button and saves immediately.
	 */
	public void complete(DocusignLogin tokenResponse) {
        DocusignLogin dsLogin = localUser.getDocusignLogin();
        dsLogin.setAccessToken(tokenResponse.getAccessToken());
        dsLogin.setExpiration(tokenResponse.getExpiration());
        dsLogin.setRefreshToken(tokenResponse.getRefreshToken());
        setJButtonLinkDocusignStatus();
        _usersManager.save(MainPanel._FromApplet);
	}

	/**
	 * Resets only the preference widgets to the values of a newly constructed LocalUser; language,
	 * sync and notification choices are untouched, and nothing is stored until OK.
	 */
	private void restoreToDefaults() {
		LocalUser newLocUser = new LocalUser();
		jCheckBoxAutoLoadLastTransaction.setSelected(newLocUser.autoLoadLastTransaction());
		jCheckBoxUseTemplateData.setSelected(newLocUser.useTemplateData());
		jCheckBoxConfirmFormRemove.setSelected(newLocUser.confirmFormRemove());
		jCheckBoxAutoLogin1.setSelected(newLocUser.isAutoLogin());
		jCheckBoxAutoOpen1.setSelected(newLocUser.getAutoOpenCS());
        jTextActiveTextColor.setBackground(newLocUser.getActiveTextColor());
        jTextActiveFieldColor.setBackground(newLocUser.getActiveFieldColor());
        jTextFieldBackGround.setBackground(newLocUser.getInactiveFieldColor());
        jTextFieldHilight.setBackground(newLocUser.getHilightColor());

        // An interval of 0 has no combo entry, so index 0, the OFF entry, is chosen explicitly;
        // other values are matched by their text.
        if (newLocUser.getTimeIntervalToSave() == 0) {
        	jComboTimeInterval.setSelectedIndex(0);
        }
        else {
         jComboTimeInterval.setSelectedItem("" + newLocUser.getTimeIntervalToSave());
        }
        
		jTextFieldDefaultInterest.setText(newLocUser._strDefaultInterestRate);
		repaint();
	}

	/**
	 * This method initializes jMainPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJMainPanel() {
		// Root of the lazy component tree; like the other getters here it builds its widget on the
		// first call and returns the cached instance afterwards, so building this panel builds the
		// whole dialog.
		if (jMainPanel == null) {
			jMainPanel = new JPanel();
			jMainPanel.setLayout(new BorderLayout());
			jMainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			jMainPanel.add(getJTabbedPaneMain(), BorderLayout.CENTER);
			jMainPanel.add(getJPanelButtons(), BorderLayout.SOUTH);
		}
		return jMainPanel;
	}

	/**
	 * This method initializes jTabbedPaneMain
	 *
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPaneMain() {
		// Tabs are added in the order user, preferences, e-signatures, company; user and company
		// only when _FromApplet is false, e-signatures only when the profile allows it.
		if (jTabbedPaneMain == null) {
			jTabbedPaneMain = new JTabbedPane();
			jTabbedPaneMain.setUI(new PlasticTabbedPaneUI());
			
			if (!MainPanel._FromApplet){
				jTabbedPaneMain.addTab(USER, getJPanelAccount());
			}
			
			jTabbedPaneMain.addTab(PREFERENCES, getJPanePreferences());
			// Same condition as the engine part of onStart; the widgets used there exist only when
			// this holds.
			if (localUser.showESignaturesTab() &&
                    localUser.userProfile._attrHideFormControls < 1 &&
                    localUser.userProfile._attrHideFormControls < 1 &&
					localUser.userProfile._attrDemo < 1) {
				jTabbedPaneMain.addTab(ESIGNATURES, getJPanelSignatures());
			}
			if (!MainPanel._FromApplet){
				jTabbedPaneMain.addTab(COMPANY_INFORMATION, getJPanelCompanyInformation());
			}			
			
			// Must run after every addTab call, since it searches the tab titles.
			setActiveTab();
		}
		
		return jTabbedPaneMain;
	}

	/**
	 * This method initializes jPanelAccount
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelAccount() {
		if (jPanelAccount == null) {																							
			jPanelAccount = new JPanel();
			// A single column with 40-pixel gaps between the activation box and the account box.
			jPanelAccount.setLayout(new GridLayout(0, 1, 0, 40));
			jPanelAccount.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			jPanelAccount.add(getJPanelNorraLixAccount());
			jPanelAccount.add(getJPanelProAccount());
		}
		return jPanelAccount;
	}

	private JPanel getJPanelNorraLixAccount() {
		if (jPanelNorraLixAccount == null) {
			jPanelNorraLixAccount = new JPanel(new BorderLayout());

			jPanelNorraLixAccount.setBorder(BorderFactory.createTitledBorder(null,
					Resources.global.getString("ACTIVATION_ACCOUNT"),
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12),
					new Color(51, 51, 51)));

            jPanelNorraLixAccount.add(getJTabbedPaneLoginMethod(), BorderLayout.CENTER);
		}

		return jPanelNorraLixAccount;
	}
	
	/**
	 * This method initializes jTabbedPaneLoginMethod
	 *
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPaneLoginMethod() {
		// Tab order matters: index 0 is NRDS, 1 activation credentials and 2 association, and
		// onStart and handleCredentials use these indexes directly.
		if (jTabbedPaneLoginMethod == null) {
			
			jTabbedPaneLoginMethod = new JTabbedPane();
			jTabbedPaneLoginMethod.setUI(new PlasticTabbedPaneUI());
			jTabbedPaneLoginMethod.addTab(Resources.global.getString("NRDS_INFO_TAB"), 
			                              getJNrdsTabPanel());
			jTabbedPaneLoginMethod.addTab(Resources.global.getString("CREDENTIALS_TAB"), 
										  getJCredTabPanel());
			jTabbedPaneLoginMethod.addTab(Resources.global.getString("ASSOCIATION_TAB"),
										  getJAssociationTabPanel());
		}
		
		return jTabbedPaneLoginMethod;
	}

	private JPanel getJNrdsTabPanel() {
		if (jNrdsTabPanel == null) {
			JLabel jLabelLast = new JLabel();
			jLabelLast.setText(Resources.global.getString("LAST_NAME"));
			JLabel jLabelNrds = new JLabel();
			jLabelNrds.setText(Resources.global.getString("NRDS_NUMBER"));
			jNrdsTabPanel = new JPanel();
			jNrdsTabPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
			// 40 is the horizontal gap between the label column and the field column; padTop
			// centres the rows vertically.
			fillCredentialPanel(jNrdsTabPanel, jLabelLast, jLabelNrds,
							getJTextFieldLastName(), getJTextFieldNrdsNum(), 40, true);
		}
		return jNrdsTabPanel;
	}
	
	/**
	 * This method initializes jTextField last name
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldLastName() {
		if (jTextFieldLastName == null) {
			jTextFieldLastName = new JTextField();
			fixComponentHeight(jTextFieldLastName);
		}
		return jTextFieldLastName;
	}

	
	/**
	 * This method initializes jTextField nrds number
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldNrdsNum() {
		if (jTextFieldNrdsNum == null) {
			jTextFieldNrdsNum = new JTextField();
			fixComponentHeight(jTextFieldNrdsNum);
		}
		return jTextFieldNrdsNum;
	}

	private JPanel getJCredTabPanel() {
		if (jCredTabPanel == null) {
			JLabel jLabelUser = new JLabel();
			jLabelUser.setText(Resources.global.getString("USER"));
			JLabel jLabelPassword = new JLabel();
			jLabelPassword.setText(Resources.global.getString("PASSWORD"));
			jCredTabPanel = new JPanel();
			jCredTabPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
			fillCredentialPanel(jCredTabPanel, jLabelUser, jLabelPassword, 
							getJTextFieldActivationUser(), getJPasswordField2(), 40, true);
		}
		return jCredTabPanel;
	}

	/**
	 * This method initializes jTextFieldActivationPassword
	 *
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPasswordField2() {
		if (jTextFieldActivationPassword == null) {
			jTextFieldActivationPassword = new JPasswordField();
			fixComponentHeight(jTextFieldActivationPassword);
		}
		return jTextFieldActivationPassword;
	}

	/**
	 * This method initializes jTextFieldActivationUser
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldActivationUser() {
		if (jTextFieldActivationUser == null) {
			jTextFieldActivationUser = new JTextField();
			fixComponentHeight(jTextFieldActivationUser);
		}
		return jTextFieldActivationUser;
	}

	/**
	 * This method initializes jPanelProAccount
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelProAccount() {
		if (jPanelProAccount == null) {
			jPanelProAccount = new JPanel();
			jPanelProAccount.setLayout(new BoxLayout(
					jPanelProAccount, BoxLayout.PAGE_AXIS));
			jPanelProAccount.setBorder(BorderFactory.createTitledBorder(null,
					Resources.global.getString("ZFO_ACCOUNT"),
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12),
					new Color(51, 51, 51)));
			
			JPanel center = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			center.add(getJchkAssociation());
			Placeholder holder = new Placeholder(center);
			
			// The association check box shows only when the profile supplies its label text in
			// _attrAssociationLogin.
			if (localUser.userProfile._attrAssociationLogin.length() == 0)
				holder.hideComponent();
			
			fixComponentHeight(holder);
			jPanelProAccount.add(holder);
			jPanelProAccount.add(getJPanelProInfo());
			JPanel center2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			center2.add(getJHowToGetZFOLink());
			jPanelProAccount.add(center2);
			jPanelProAccount.add(Box.createRigidArea(new Dimension(0, 20)));
		}
		
		return jPanelProAccount;
	}

	/**
	 * This method initializes jPanelProInfo
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelProInfo() {
		if (jPanelProInfo == null) {
			JLabel jLabelLogin = new JLabel();
			jLabelLogin.setText(Resources.global.getString("LOGIN_NAME"));
			JLabel jLabelPassword = new JLabel();
			jLabelPassword.setText(Resources.global.getString("PASSWORD"));
			jPanelProInfo = new JPanel();

			jPanelProInfo.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
			fillCredentialPanel(jPanelProInfo, jLabelLogin, jLabelPassword,
								getJTextField(), getJPasswordField(), 40, false);
		}
		return jPanelProInfo;
	}
	
	/**
	 * This method initializes jUserId
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField() {
		if (jUserId == null) {
			jUserId = new JTextField();
			fixComponentHeight(jUserId);
		}
		return jUserId;
	}
	
	/**
	 * This method initializes jPassword
	 *
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJPasswordField() {
		if (jPassword == null) {
			jPassword = new JPasswordField();
			fixComponentHeight(jPassword);
		}
		return jPassword;
	}

	/**
	 * This method initializes jHowToGetZFOLink
	 *
	 * @return javax.swing.JEditorPane
	 */
	private JEditorPane getJHowToGetZFOLink() {
		if (jHowToGetZFOLink == null) {
			jHowToGetZFOLink = new JEditorPane();

			// HTML text from the resource bundle; the style rule gives its body the label font so
			// it matches the surrounding labels, and activated links open in the system browser.
			jHowToGetZFOLink.setContentType("text/html");
			jHowToGetZFOLink.setText(Resources.global.getString("HOW_TO_GET_ZFO_CREDENTIALS"));

			jHowToGetZFOLink.setEditable(false);
			jHowToGetZFOLink.setBackground(UIManager.getColor("Panel.background"));

			Font font = UIManager.getFont("Label.font");
			String bodyRule = "body { font-family: " + font.getFamily() + "; " +
							"font-size: " + font.getSize() + "pt; }";
			((HTMLDocument)jHowToGetZFOLink.getDocument()).getStyleSheet().addRule(bodyRule);

			jHowToGetZFOLink.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED) && e.getURL() != null) {
						DesktopBrowserLauncher.openUrl(e.getURL().toString());
					}
				}
			});
		}
		
		return jHowToGetZFOLink;
	}
	
	private JCheckBox getJchkAssociation() {
		if (jchkAssociation == null) {
			jchkAssociation = new JCheckBox();
			// Labelled with the profile's association-login text and initialised from the stored
			// flag; onStart sets the flag again.
			jchkAssociation.setText(localUser.userProfile._attrAssociationLogin);
			jchkAssociation.setSelected(localUser._strFromAssociation);
		}
		
		return jchkAssociation;
	}

	/**
	 * This method initializes jAssociationTabPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJAssociationTabPanel() {
		if (jAssociationTabPanel == null) {
			jLabelFloat1 = new JLabel();
			jLabelFloat2 = new JLabel();
			
			JPanel creds = new JPanel();
			fillCredentialPanel(creds, jLabelFloat1, jLabelFloat2,
							getJTextFieldLabel1(), getJTextFieldLabel2(), 40, true);

			// Created before getJAssociationComboBox is called below, because filling that combo
			// can reach associationComboStateChanged, which uses this holder and both labels.
			assocHolder  = new Placeholder(creds);
			assocHolder.hideComponent();

			jAssociationTabPanel = new JPanel();
			jAssociationTabPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			jAssociationTabPanel.setLayout(
					new BoxLayout(jAssociationTabPanel, BoxLayout.PAGE_AXIS));
			jAssociationTabPanel.add(getJAssociationComboBox());
			jAssociationTabPanel.add(assocHolder);
		}
		return jAssociationTabPanel;
	}
	
	private JComboBox<clsAssociation> getJAssociationComboBox() {
		if(jAssociationComboBox == null ) {
			jAssociationComboBox = new JComboBox<clsAssociation>();
			jAssociationComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					if (event.getStateChange() == ItemEvent.SELECTED) {
						associationComboStateChanged();
					}
				}
			});
			// The listener is attached first, so the combo's initial selection can already pass
			// through associationComboStateChanged.
			fillAssociationCombo();
		}
		return jAssociationComboBox;
	}

	private JTextField getJTextFieldLabel1() {
		if (jTextFieldLabel1 == null) {
			jTextFieldLabel1 = new JTextField();
			fixComponentHeight(jTextFieldLabel1);
		}
		return jTextFieldLabel1;
	}

	private JTextField getJTextFieldLabel2() {
		if (jTextFieldLabel2 == null) {
			// A password field behind a JTextField return type; handleCredentials reads it through
			// getPassword.
			jTextFieldLabel2 = new JPasswordField();
			fixComponentHeight(jTextFieldLabel2);
		}
		return jTextFieldLabel2;
	}
	
	/**
	 * This method initializes jPanePreferences
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanePreferences() {
		if (jPanePreferences == null) {

			JLabel jLabelActiveFieldColor = new JLabel();
			jLabelActiveFieldColor.setText(Resources.global.getString("ACTIVE_FIELD_COLOR"));
			jLabelActiveFieldColor.setFont(PLAIN_FONT);

			JLabel jLabelActiveTextColor = new JLabel();
			jLabelActiveTextColor.setText(Resources.global.getString("ACTIVE_TEXT_COLOR"));
			jLabelActiveTextColor.setFont(PLAIN_FONT);
			
			JLabel jLabelFieldBackground = new JLabel();
			jLabelFieldBackground.setText(Resources.global.getString("FIELD_BACKGROUND"));
			jLabelFieldBackground.setFont(PLAIN_FONT);

			JLabel jLabelHilightColor = new JLabel();
			jLabelHilightColor.setText(Resources.global.getString("HILIGHT_COLOR"));
			jLabelHilightColor.setFont(PLAIN_FONT);

			JLabel jLabelTimeIntervalForAutosave = new JLabel();
			jLabelTimeIntervalForAutosave.setText(Resources.global.getString("TIME_INTERVAL_TO_SAVE"));
			jLabelTimeIntervalForAutosave.setFont(PLAIN_FONT);

			JLabel jLabelDefaultInterestRate = new JLabel();
			jLabelDefaultInterestRate.setText(Resources.global.getString("DEFAULT_INTEREST_RATE"));
			jLabelDefaultInterestRate.setFont(PLAIN_FONT);

			JLabel jLabelLang = new JLabel();
			jLabelLang.setText(Resources.global.getString("SELECT_LANGUAGE"));
			jLabelLang.setFont(PLAIN_FONT);

			// Pads whichever of the interest-rate and language labels is narrower so both inputs
			// start at the same x. Example: rate label 120 px and language label 90 px give
			// alignDiff 30, so rateAdj 0 and langAdj 30, gaps of 30 and 60, and both inputs at
			// 150.
			Dimension dimRate = jLabelDefaultInterestRate.getPreferredSize();
            Dimension dimLang = jLabelLang.getPreferredSize();
            int alignDiff = dimRate.width - dimLang.width;
            int rateAdj = Math.abs(Math.min(0, alignDiff));
            int langAdj = Math.max(0, alignDiff);

			JPanel checks = new JPanel();
			checks.setLayout(new GridLayout(0, 2, 0, 5));
			checks.add(getJCheckBoxUseTemplateData());
			checks.add(getJCheckBoxAutoLoadLast());
			checks.add(getJCheckBoxConfirmForm());
			checks.add(getJCheckBoxAutoLogin());
			checks.add(getJCheckBoxAutoOpen());
			
			JPanel labels = new JPanel();
			labels.setLayout(new BoxLayout(
					labels, BoxLayout.PAGE_AXIS));
			labels.add(Box.createVerticalGlue());
			labels.add(jLabelActiveFieldColor);
			labels.add(Box.createVerticalGlue());
			labels.add(jLabelActiveTextColor);
			labels.add(Box.createVerticalGlue());
			labels.add(jLabelFieldBackground);
			labels.add(Box.createVerticalGlue());
			labels.add(jLabelHilightColor);
			labels.add(Box.createVerticalGlue());

			JPanel samples = new JPanel();
			samples.setLayout(new BoxLayout(
					samples, BoxLayout.PAGE_AXIS));
			samples.add(Box.createVerticalGlue());
			samples.add(getJTextActiveFieldColor());
			samples.add(Box.createVerticalGlue());
			samples.add(getJTextActiveTextColor());
			samples.add(Box.createVerticalGlue());
			samples.add(getJTextFieldBackGround());
			samples.add(Box.createVerticalGlue());
			samples.add(getJTextFieldHilight());
			samples.add(Box.createVerticalGlue());

			JPanel btns = new JPanel();
			btns.setLayout(new BoxLayout(
					btns, BoxLayout.PAGE_AXIS));
			btns.add(Box.createVerticalGlue());
			btns.add(getJButtonActiveFieldColor());
			btns.add(Box.createVerticalGlue());
			btns.add(getJButtonActiveTextColor());
			btns.add(Box.createVerticalGlue());
			btns.add(getJButtonFieldBackGround());
			btns.add(Box.createVerticalGlue());
			btns.add(getJButtonHilight());
			btns.add(Box.createVerticalGlue());

			JPanel colors = new JPanel();
			colors.setLayout(new BoxLayout(
					colors, BoxLayout.LINE_AXIS));
			colors.add(labels);
			colors.add(Box.createRigidArea(new Dimension(30, 0)));
			colors.add(samples);
			colors.add(Box.createRigidArea(new Dimension(10, 0)));
			colors.add(btns);

			JPanel autosave = new JPanel();
			autosave.setLayout(new BoxLayout(
					autosave, BoxLayout.LINE_AXIS));
			autosave.add(jLabelTimeIntervalForAutosave);
			autosave.add(Box.createRigidArea(new Dimension(30, 0)));
			autosave.add(getJComboTimeInterval());

			JPanel rate = new JPanel();
			rate.setLayout(new BoxLayout(
					rate, BoxLayout.LINE_AXIS));
			rate.add(jLabelDefaultInterestRate);
			rate.add(Box.createRigidArea(new Dimension(30 + rateAdj, 0)));
			rate.add(getJTextFieldDefaultInterest());
			rate.add(Box.createRigidArea(new Dimension(80, 0)));
			rate.add(getJButtonResoreToDefaults());

			JPanel lang = new JPanel();
			lang.setLayout(new BoxLayout(
					lang, BoxLayout.LINE_AXIS));
			lang.add(jLabelLang);
			lang.add(Box.createRigidArea(new Dimension(30 + langAdj, 0)));
			lang.add(getJComboLang());

			// The language row is wrapped so it can be hidden when _FromApplet is true, where the
			// notification box takes its place.
			Placeholder langph = new Placeholder(lang);
			fixComponentSize(langph, 400);

			JPanel notify = null;
			if (MainPanel._FromApplet){				
				langph.hideComponent();
				notify = new JPanel();
				notify.setLayout(new BoxLayout(
						notify, BoxLayout.LINE_AXIS));
				notify.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
				notify.add(getJCheckBoxSendNotif());
			}

			JPanel autosync = null;
			if (!MainPanel._FromApplet){
				autosync = new JPanel();
				autosync.setLayout(new BoxLayout(
						autosync, BoxLayout.PAGE_AXIS));
				autosync.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	
				JLabel jLabelAutoSync = new JLabel();
				jLabelAutoSync.setText(Resources.global.getString("AUTO_SYNC_TITLE"));
				jLabelAutoSync.setFont(new Font("Dialog", Font.BOLD, 11));
	
				JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
				Box box = Box.createVerticalBox();
				box.add(jLabelAutoSync);
				titlePanel.add(box);
	
				autosync.add(titlePanel);
	
				autosync.add(getOptionsPanel());
	
				ButtonGroup group = new ButtonGroup();
				group.add(optAutoSync);
				group.add(optAskToSync);
				group.add(optNeverSync);
	
				// The stored sync mode picks the radio button: 0 auto, 1 ask, any other value
				// never.
				selectedOption = localUser.getAutoSync();
	
				if (selectedOption == 0) {
					group.setSelected(optAutoSync.getModel(), true);
				} else if (selectedOption == 1) {
					group.setSelected(optAskToSync.getModel(), true);
				} else {
					group.setSelected(optNeverSync.getModel(), true);
				}
			}
			
			jPanePreferences = new JPanel();
			jPanePreferences.setLayout(new BoxLayout(
					jPanePreferences, BoxLayout.PAGE_AXIS));
			jPanePreferences.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			jPanePreferences.add(checks);
			jPanePreferences.add(Box.createVerticalGlue());
			jPanePreferences.add(colors);
			jPanePreferences.add(Box.createVerticalGlue());
			jPanePreferences.add(autosave);
			jPanePreferences.add(Box.createVerticalGlue());
			jPanePreferences.add(rate);
			jPanePreferences.add(langph);
			jPanePreferences.add(Box.createVerticalGlue());
			if (MainPanel._FromApplet)
				jPanePreferences.add(notify);
			
			if (!MainPanel._FromApplet)
				jPanePreferences.add(autosync);

			// BoxLayout along the page axis aligns rows by alignmentX, so every row gets the left
			// alignment to stay flush.
			for (Component comp : jPanePreferences.getComponents())
				((JComponent)comp).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		
		return jPanePreferences;
	}

	/**
	 * This method initializes autoLoadLast
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxAutoLoadLast() {
		if (jCheckBoxAutoLoadLastTransaction == null) {
			jCheckBoxAutoLoadLastTransaction = new JCheckBox();
			
			jCheckBoxAutoLoadLastTransaction.setText(
					Resources.global.getString("AUTO_LOAD_LAST_TRANSACTION_LOGIN"));
			jCheckBoxAutoLoadLastTransaction.setFont(PLAIN_FONT);
			jCheckBoxAutoLoadLastTransaction.setVisible(!MainPanel._FromApplet);
		}
		
		return jCheckBoxAutoLoadLastTransaction;
	}
	
	/**
	 * This method initializes useTemplate
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxUseTemplateData() {
		if (jCheckBoxUseTemplateData == null) {
			jCheckBoxUseTemplateData = new JCheckBox();
			jCheckBoxUseTemplateData.setText(Resources.global.getString("USE_TEMPLATE_DATA"));
			jCheckBoxUseTemplateData.setFont(PLAIN_FONT);
		}

		// This check sits outside the null test, so every call re-applies the disabled state when
		// form controls are hidden; the other preference getters use the same pattern.
		if (localUser.userProfile._attrHideFormControls > 0)
			jCheckBoxUseTemplateData.setEnabled(false);

		return jCheckBoxUseTemplateData;
	}

	/**
	 * This method initializes autoLogin
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxAutoLogin() {
		if (jCheckBoxAutoLogin1 == null) {
			jCheckBoxAutoLogin1 = new JCheckBox();
			jCheckBoxAutoLogin1.setText(Resources.global.getString("AUTO_LOGIN"));			
			jCheckBoxAutoLogin1.setFont(PLAIN_FONT);
			// Starts checked; fillPreferencesField replaces this with the stored value.
			jCheckBoxAutoLogin1.setSelected(true);
			jCheckBoxAutoLogin1.setVisible(!MainPanel._FromApplet);
		}

		return jCheckBoxAutoLogin1;
	}
	
	/**
	 * This method initializes autoOpen
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxAutoOpen() {
		if (jCheckBoxAutoOpen1 == null) {
			jCheckBoxAutoOpen1 = new JCheckBox();
			jCheckBoxAutoOpen1.setText(Resources.global.getString("AUTO_OPEN_COVER_SHEET"));
			jCheckBoxAutoOpen1.setFont(PLAIN_FONT);
		}
		
		if (localUser.userProfile._attrHideFormControls > 0)
			jCheckBoxAutoOpen1.setEnabled(false);
		
		return jCheckBoxAutoOpen1;
	}
	
	/**
	 * This method initializes confirmForm
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxConfirmForm() {
		if (jCheckBoxConfirmFormRemove == null) {
			jCheckBoxConfirmFormRemove = new JCheckBox();
			jCheckBoxConfirmFormRemove.setText(Resources.global.getString("CONFIRM_FORM_REMOVE"));
			jCheckBoxConfirmFormRemove.setFont(PLAIN_FONT);
		}

		if (localUser.userProfile._attrHideFormControls > 0)
			jCheckBoxConfirmFormRemove.setEnabled(false);

		return jCheckBoxConfirmFormRemove;
	}

	private JTextField getJTextFieldDefaultInterest() {
		if (jTextFieldDefaultInterest == null) {
			jTextFieldDefaultInterest = new JTextField();
			// Allows three decimal places and a leading minus. The stored rate loaded with setText
			// arrives as one string and so bypasses the per-keystroke rules.
			jTextFieldDefaultInterest.setDocument(new NumericDocument(3, true));
			jTextFieldDefaultInterest.setHorizontalAlignment(JTextField.RIGHT);
			fixComponentSize(jTextFieldDefaultInterest, 96);
		}

		if (localUser.userProfile._attrHideFormControls > 0)
			jTextFieldDefaultInterest.setEnabled(false);
		
		return jTextFieldDefaultInterest;
	}

	private JButton getJButtonResoreToDefaults() {
		if (jButtonResoreToDefaults == null) {
			jButtonResoreToDefaults = new JButton();
			jButtonResoreToDefaults.setText(Resources.global.getString("RESTORE_TO_DEFAULTS"));
			jButtonResoreToDefaults.addActionListener(this);
		}
		
		if (localUser.userProfile._attrHideFormControls > 0)
			jButtonResoreToDefaults.setEnabled(false);

		return jButtonResoreToDefaults;
	}
	
	private JComboBox<String> getJComboLang() {
		if (jComboLang == null) {
			jComboLang = new JComboBox<String>();
			jComboLang.setFont(PLAIN_FONT);
			String[] choices = { 
					Resources.global.getString("ENGLISH"),
					Resources.global.getString("SPANISH") };
			jComboLang.setModel(new DefaultComboBoxModel<String>(choices));
			fixComponentSize(jComboLang, 96);
		}
		
		return jComboLang;
	}

	private JCheckBox getJCheckBoxSendNotif() {
		if (jCheckBoxSendNotif == null) {
			jCheckBoxSendNotif = new JCheckBox();
			jCheckBoxSendNotif.setFont(PLAIN_FONT);
			jCheckBoxSendNotif.setSelected(true);
			jCheckBoxSendNotif.setText(Resources.global.getString("OPTION_SEND_NOTIFICATIONS"));
			// Visible when the profile allows the document manager, and forced visible when form
			// controls are hidden.
			jCheckBoxSendNotif.setVisible(localUser.userProfile._DocManagerAllowed);
			
			if (localUser.userProfile._attrHideFormControls > 0)
				jCheckBoxSendNotif.setVisible(true);
		}
		
		return jCheckBoxSendNotif;
	}
	
	private JComponent getOptionsPanel() {
		if (optionsPanel == null) {
			optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			Box box = Box.createVerticalBox();
			// Fixed-size bordered box stacking the three sync options, each sized 300 by 20 to
			// fill its width.
			box.setPreferredSize(new Dimension(300, 70));
			box.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			box.add(getOptAutoSync());
			box.add(getOptAskToSync());
			box.add(getOptNeverSync());
			optionsPanel.add(box);
		}
		return optionsPanel;
	}
	
	private JRadioButton getOptAskToSync() {
		if (optAskToSync == null) {
			optAskToSync = new JRadioButton(Resources.global.getString("ASK_TO_SYNC"));
			optAskToSync.setPreferredSize(new Dimension(300,20));
			optAskToSync.setMinimumSize(new Dimension(300,20));
			optAskToSync.setMaximumSize(new Dimension(300,20));
			optAskToSync.setAlignmentX(JRadioButton.CENTER_ALIGNMENT);
			optAskToSync.setFont(PLAIN_FONT);
		}
		return optAskToSync;
	}

	private JRadioButton getOptAutoSync() {
		if (optAutoSync == null) {
			optAutoSync = new JRadioButton(Resources.global.getString("AUTO_SYNC"));
			optAutoSync.setPreferredSize(new Dimension(300,20));
			optAutoSync.setMinimumSize(new Dimension(300,20));
			optAutoSync.setMaximumSize(new Dimension(300,20));
			optAutoSync.setAlignmentX(JRadioButton.CENTER_ALIGNMENT);
			optAutoSync.setFont(PLAIN_FONT);
		}
		return optAutoSync;
	}

	private JRadioButton getOptNeverSync() {
		if (optNeverSync == null) {
			optNeverSync = new JRadioButton(Resources.global.getString("NEVER_SYNC"));
			optNeverSync.setPreferredSize(new Dimension(300,20));
			optNeverSync.setMinimumSize(new Dimension(300,20));
			optNeverSync.setMaximumSize(new Dimension(300,20));
			optNeverSync.setAlignmentX(JRadioButton.CENTER_ALIGNMENT);
			optNeverSync.setFont(PLAIN_FONT);
		}
		return optNeverSync;
	}

	private JTextField getJTextActiveFieldColor() {
		if (jTextActiveFieldColor == null) {
			jTextActiveFieldColor = new JTextField();
			// The swatches are read-only; only the buttons beside them change their backgrounds.
			jTextActiveFieldColor.setEditable(false);
			jTextActiveFieldColor.setMaximumSize(new Dimension(140, 20));
		}
		return jTextActiveFieldColor;
	}

	private JTextField getJTextActiveTextColor() {
		if (jTextActiveTextColor == null) {
			jTextActiveTextColor = new JTextField();
			jTextActiveTextColor.setMaximumSize(new Dimension(140, 20));
			jTextActiveTextColor.setEditable(false);
		}
		return jTextActiveTextColor;
	}
	
	private JTextField getJTextFieldBackGround() {
		if (jTextFieldBackGround == null) {
			jTextFieldBackGround = new JTextField();
			jTextFieldBackGround.setMaximumSize(new Dimension(140, 20));
			jTextFieldBackGround.setEditable(false);
		}
		return jTextFieldBackGround;
	}
	
	private JTextField getJTextFieldHilight() {
		if (jTextFieldHilight == null) {
			jTextFieldHilight = new JTextField();
			jTextFieldHilight.setMaximumSize(new Dimension(140, 20));
			jTextFieldHilight.setEditable(false);
		}
		return jTextFieldHilight;
	}

	/**
	 * This method initializes jButtonActiveFieldColor
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonActiveFieldColor() {
		if (jButtonActiveFieldColor == null) {
			jButtonActiveFieldColor = new JButton();
			jButtonActiveFieldColor.setMaximumSize(new Dimension(39, 20));
			jButtonActiveFieldColor.setText(". . .");
			jButtonActiveFieldColor.addActionListener(this);
		}
		
		if (localUser.userProfile._attrHideFormControls > 0)
			jButtonActiveFieldColor.setEnabled(false);
		
		return jButtonActiveFieldColor;
	}

	/**
	 * This method initializes jButtonActiveTextColor
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonActiveTextColor() {
		if (jButtonActiveTextColor == null) {
			jButtonActiveTextColor = new JButton();
			jButtonActiveTextColor.setMaximumSize(new Dimension(39, 20));
			jButtonActiveTextColor.setText(". . .");
			jButtonActiveTextColor.addActionListener(this);
		}
		
		if (localUser.userProfile._attrHideFormControls > 0)
			jButtonActiveTextColor.setEnabled(false);
		
		return jButtonActiveTextColor;
	}

	/**
	 * This method initializes jButtonFieldBackGround
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonFieldBackGround() {
		if (jButtonFieldBackGround == null) {
			jButtonFieldBackGround = new JButton();			
			jButtonFieldBackGround.setMaximumSize(new Dimension(39, 20));
			jButtonFieldBackGround.setText(". . .");
			jButtonFieldBackGround.addActionListener(this);
		}

		if (localUser.userProfile._attrHideFormControls > 0)
			jButtonFieldBackGround.setEnabled(false);
		
		return jButtonFieldBackGround;
	}

	/**
	 * This method initializes jButtonHilight
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonHilight() {
		if (jButtonHilight == null) {
			jButtonHilight = new JButton();
			jButtonHilight.setMaximumSize(new Dimension(39, 20));
			jButtonHilight.setText(". . .");
			jButtonHilight.addActionListener(this);
		}
		
		if (localUser.userProfile._attrHideFormControls > 0)
			jButtonHilight.setEnabled(false);
		
		return jButtonHilight;
	}

	/**
	 * This method initializes comboTimeInterval
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getJComboTimeInterval() {
		if (jComboTimeInterval == null) {
			jComboTimeInterval = new JComboBox<String>();
			jComboTimeInterval.setFont(PLAIN_FONT);
			// The first entry is the localized OFF text; the numeric entries are what
			// updateAndSave parses into the interval.
			String[] choices = { Resources.global.getString("OFF"), "15", "20", "25", "30", "60" };
			jComboTimeInterval.setModel(new DefaultComboBoxModel<String>(choices));
			// set the width to correspond to the longest entry
			int width = Math.max(jComboTimeInterval.getPreferredSize().width, 70);
			fixComponentSize(jComboTimeInterval, width);
		}
		
		if (localUser.userProfile._attrHideFormControls > 0)
			jComboTimeInterval.setEnabled(false);
		
		return jComboTimeInterval;
	}

	private JPanel getJPanelSignatures() {
		if (jPanelSignatures == null) {
            jPanelSignatures = new JPanel();
            jPanelSignatures.setLayout(new BorderLayout());
			// Built even when not added below, so the engine radio buttons always exist for
			// onStart.
			getJPanelSignMethod();
            // The engine selector appears only when more than one engine is available; with one
            // engine only its card shows.
            if (localUser.getAvailableSignEngines().size() > 1) {
                jPanelSignatures.add(jPanelSignMethod, BorderLayout.NORTH);
            }
			jPanelSignatures.add(getJSignInfoPanel(), BorderLayout.CENTER);
		}
		return jPanelSignatures;
	}

	private JPanel getJPanelSignMethod() {
		if (jPanelSignMethod == null) {
			jPanelSignMethod = new JPanel();
			// Three rows, one per engine. All three radio buttons are created, but only available
			// engines join this panel and the button group.
			jPanelSignMethod.setLayout(new GridLayout(3, 1, 0, 8));
			Border empty = BorderFactory.createEmptyBorder(10, 10, 10, 10);
			Border border = BorderFactory.
					createTitledBorder(Resources.global.getString("ESIGNATURES_METHOD"));
			Border spacer = BorderFactory.createEmptyBorder(0, 40, 0, 0);
			Border first = BorderFactory.createCompoundBorder(empty, border);
			jPanelSignMethod.setBorder(BorderFactory.createCompoundBorder(first, spacer));
            getJDocusignRadioButton();
            getJSignixRadioButton();
			getJAuthentisignRadioButton();
			ButtonGroup group = new ButtonGroup();
            List<LocalUser.SignEngine> engines =
                    localUser.getAvailableSignEngines();
            if (engines.contains(LocalUser.SignEngine.DOCUSIGN)) {
                jPanelSignMethod.add(jDocusignRadioButton);
                group.add(jDocusignRadioButton);
            }
            if (engines.contains(LocalUser.SignEngine.SIGNIX)) {
            	jPanelSignMethod.add(jSignixRadioButton);
                group.add(jSignixRadioButton);
			}
			if (engines.contains(LocalUser.SignEngine.AUTHENTISIGN)) {
				jPanelSignMethod.add(jAuthentisignRadioButton);
				group.add(jAuthentisignRadioButton);
			}
		}
		return jPanelSignMethod;
	}

	/**
	 * This method initializes jSignixRadioButton
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJSignixRadioButton() {
		if (jSignixRadioButton == null) {
			jSignixRadioButton = new JRadioButton();
			jSignixRadioButton.setText(Resources.global.getString("SIGNIX_RADIO_TEXT"));
			jSignixRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					if (event.getStateChange() == ItemEvent.SELECTED) {
						showSignatureCard(SIGNIXCARD);
					}
				}
			});
		}
		return jSignixRadioButton;
	}

	private JRadioButton getJDocusignRadioButton() {
		if (jDocusignRadioButton == null) {
			jDocusignRadioButton = new JRadioButton();
			jDocusignRadioButton.setText(Resources.global.getString("DOCUSIGN_RADIO_TEXT"));
			jDocusignRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					if (event.getStateChange() == ItemEvent.SELECTED) {
						showSignatureCard(DOCUSIGNCARD);
					}
				}
			});
		}
		return jDocusignRadioButton;
	}

	private JRadioButton getJAuthentisignRadioButton() {
		if (jAuthentisignRadioButton == null) {
			jAuthentisignRadioButton = new JRadioButton();
			jAuthentisignRadioButton.setText(Resources.global.getString("AUTHENTISIGN_RADIO_TEXT"));
			jAuthentisignRadioButton.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					if (event.getStateChange() == ItemEvent.SELECTED) {
						showSignatureCard(AUTHENTISIGNCARD);
					}
				}
			});
		}
		return jAuthentisignRadioButton;
	}

	private JPanel getJSignInfoPanel() {
		if (jPanelSignInfo == null) {
			jPanelSignInfo = new JPanel();
			// One card per available engine, keyed by the card-name constants; CardLayout shows
			// the first card added until a radio button selects another.
			jPanelSignInfo.setLayout(new CardLayout());
			jPanelSignInfo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			getJDocusignPanel();
			getJSignixPanel();
			getJAuthentisignPanel();

			List<LocalUser.SignEngine> engines =
                    localUser.getAvailableSignEngines();
            if (engines.contains(LocalUser.SignEngine.DOCUSIGN)) {
                jPanelSignInfo.add(jDocusignPanel, DOCUSIGNCARD);
            }
            if (engines.contains(LocalUser.SignEngine.SIGNIX)) {
			     jPanelSignInfo.add(jSignixPanel, SIGNIXCARD);
			}
			if (engines.contains(LocalUser.SignEngine.AUTHENTISIGN)) {
				jPanelSignInfo.add(jAuthentisignPanel, AUTHENTISIGNCARD);
		}
        }
		return jPanelSignInfo;
	}

	private JPanel getJDocusignPanel() {
		if (jDocusignPanel == null) {
			jDocusignPanel = new JPanel();
			jDocusignPanel.setLayout(new BorderLayout());
			// Holds the create-account button, hidden when the profile says that button should not
			// show.
			Placeholder ph = new Placeholder(getCreateDocusignAccount());
            if (! localUser.userProfile.showDocusignButton()) {
                ph.hideComponent();
            }
			jDocusignPanel.add(ph, BorderLayout.PAGE_START);
			// Credential fields are added only when showDsCreds is set; the OAuth link button is
			// always added.
			if (showDsCreds)
				jDocusignPanel.add(getDocusignCredentials(), BorderLayout.CENTER);
			jDocusignPanel.add(getJPanelDocusignOauth(), BorderLayout.PAGE_END);
		}
		return jDocusignPanel;
	}

	private JPanel getCreateDocusignAccount() {
		if (jCreateDocusignAccount == null) {
			jCreateDocusignAccount = new JPanel();
			jCreateDocusignAccount.add(getJDocuSignCreateAccountButton());
		}
		return jCreateDocusignAccount;
	}

	private JButton getJDocuSignCreateAccountButton() {
		if (jCreateDocusignAccountButton == null) {
			jCreateDocusignAccountButton = new JButton();
			jCreateDocusignAccountButton.setText(Resources.global.
														getString("CREATE_DOCUSIGN_ACCOUNT_ID"));
			jCreateDocusignAccountButton.setIcon(new ImageIcon(
					getClass().getResource("/images/symbolAdd.png")));
			jCreateDocusignAccountButton.addActionListener(this);
		}
		return jCreateDocusignAccountButton;
	}

	private JPanel getDocusignCredentials() {
		if (jDocusignCredentials == null) {
			JLabel lUserId = new JLabel();
			lUserId.setText(Resources.global.getString("ESIGNATURES_USER_ID"));
			JLabel lPassword = new JLabel();
			lPassword.setText(Resources.global.getString("ESIGNATURES_PASSWORD"));

			JPanel labels = new JPanel();
			labels.setLayout(new BoxLayout(
					labels, BoxLayout.PAGE_AXIS));
			labels.setBorder(BorderFactory.createEmptyBorder(0, 40, 0, 0));
			labels.add(Box.createVerticalGlue());
			labels.add(lUserId);
			labels.add(Box.createRigidArea(new Dimension(0, 30)));
			labels.add(lPassword);
			labels.add(Box.createVerticalGlue());

			JPanel input = new JPanel();
			input.setLayout(new BoxLayout(
					input, BoxLayout.PAGE_AXIS));
			input.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 40));
			input.add(Box.createVerticalGlue());
			input.add(getJTextFieldDsEmail());
			input.add(Box.createRigidArea(new Dimension(0, 30)));
			input.add(getJDsPassword());
			input.add(Box.createVerticalGlue());

			jDocusignCredentials = new JPanel();
			jDocusignCredentials.setLayout(new BoxLayout(
					jDocusignCredentials, BoxLayout.LINE_AXIS));
			jDocusignCredentials.add(labels);
			jDocusignCredentials.add(Box.createRigidArea(new Dimension(30, 0)));
			jDocusignCredentials.add(input);
		}
		return jDocusignCredentials;
	}

	private JPanel getJPanelDocusignOauth(){
		if (jPanelDocusignOauth == null) {
			// The button must exist before setJButtonLinkDocusignStatus, which sets its text and
			// icon from the stored OAuth state.
			jButtonLinkDocusign = new JButton();
			setJButtonLinkDocusignStatus();
			jButtonLinkDocusign.addActionListener(this);
			jPanelDocusignOauth = new JPanel();
			jPanelDocusignOauth.add(jButtonLinkDocusign);
		}
		return jPanelDocusignOauth;
	}

	private void setJButtonLinkDocusignStatus() {
		// Unlink text and delete icon when a token is stored, link text and continue icon
		// otherwise; called again in onStart, after unlinking and from complete.
		if (localUser.getDocusignLogin().hasOauth()) {
            jButtonLinkDocusign.setText(Resources.
                    global.getString("DOCUSIGN_OAUTH_UNLINK"));
            jButtonLinkDocusign.setIcon(new ImageIcon(
                    getClass().getResource("/images/delete.png")));
        } else {
            jButtonLinkDocusign.setText(Resources.
                    global.getString("DOCUSIGN_OAUTH_LINK"));
            jButtonLinkDocusign.setIcon(new ImageIcon(
					getClass().getResource("/images/continue.png")));
		}
	}
	/**
	 * This method initializes jTextFieldDsEmail
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldDsEmail() {
		if (jTextFieldDsEmail == null) {
			jTextFieldDsEmail = new JTextField();
			fixComponentHeight(jTextFieldDsEmail);
		}
		return jTextFieldDsEmail;
	}
	
	/**
	 * This method initializes jDsPassword
	 *
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getJDsPassword() {
		if (jDsPassword == null) {
			jDsPassword = new JPasswordField();
			fixComponentHeight(jDsPassword);
		}
		return jDsPassword;
	}

    private JPanel getJSignixPanel() {
        if (jSignixPanel == null) {
        	jSignixPanel = new JPanel();
            jSignixPanel.setLayout(new BoxLayout(jSignixPanel, BoxLayout.Y_AXIS));
			// Unlimited accounts get no balance row, so jSignixCreditsPanel may never be created.
			boolean hideCredits = localUser.userProfile._attrSignixUnlimited;
			if (!hideCredits) {
            	jSignixPanel.add(getJSignixCreditsPanel(), null);
			}
            jSignixPanel.add(getJEditorPaneCred(), null);
        }
        return jSignixPanel;
    }

	private JPanel getJSignixCreditsPanel() {
		if (jSignixCreditsPanel == null) {
			jSignixCreditsPanel = new JPanel();
			jSignixCreditsPanel.setLayout(new BoxLayout(
					jSignixCreditsPanel, BoxLayout.X_AXIS));
			jSignixCreditsPanel.add(getJSignixCredits(), null);
			jSignixCreditsPanel.add(Box.createHorizontalGlue());
			jSignixCreditsPanel.add(getJButtonBuyMoreCredits(), null);
		}
		return jSignixCreditsPanel;
	}

	private JLabel getJSignixCredits() {
		if (jSignixCredits == null) {
			jSignixCredits = new JLabel();
			jSignixCredits.setAlignmentY(0.0F);
			String text = Resources.global.getString("SIGNIX_BALANCE");
			int tokenCount = 0;
			try {
				// Fetches the balance from the web service while building the label and caches it
				// in localUser; on RemoteCallFailure the cached count is shown instead.
				tokenCount = MainPanel.get_webService().getSignixTokenCount();
				localUser.setSignixTokens(tokenCount);
			} catch (RemoteCallFailure e) {
				tokenCount = localUser.getSignixTokens();
				e.printStackTrace();
			}
			text += " " + tokenCount;
			jSignixCredits.setText(text);
			jSignixCredits.setIcon(new ImageIcon(
					getClass().getResource("/images/smCredits.png")));
		}
		return jSignixCredits;
	}

	private JButton getJButtonBuyMoreCredits() {
		if (jButtonBuyMoreCredits == null) {
			jButtonBuyMoreCredits = new JButton();
			jButtonBuyMoreCredits.setAlignmentY(0.0F);
			jButtonBuyMoreCredits.
					setText(Resources.global.getString("BUY_MORE_CREDITS"));
			jButtonBuyMoreCredits.setIcon(new ImageIcon(
					getClass().getResource("/images/symbolAdd.png")));
			jButtonBuyMoreCredits.addActionListener(this);
			// Disabled when the profile does not enable SIGNIX.
			if (localUser.userProfile._attrShowSignix <= 0)
				jButtonBuyMoreCredits.setEnabled(false);
		}
		return jButtonBuyMoreCredits;
	}
	
	private JEditorPane getJEditorPaneCred() {
		if (jEditorPaneCred == null) {
			jEditorPaneCred = new JEditorPane();

			jEditorPaneCred.setContentType("text/html");
			jEditorPaneCred.setEditable(false);
			jEditorPaneCred.setBackground(UIManager.getColor("Panel.background"));

			Font font = UIManager.getFont("Label.font");
			String bodyRule = "body { font-family: " + font.getFamily() + "; " +
							"font-size: " + font.getSize() + "pt; }";
			((HTMLDocument)jEditorPaneCred.getDocument()).getStyleSheet().addRule(bodyRule);
			// The resource text's placeholder is filled with the digital product page URL;
			// activated links open in the system browser.
			String ss = MessageFormat.format(Resources.global.
												getString("SIGNIX_CRED_NOTE"),
												Resources.urls.
													getString("URL_DIGITAL_PRODUCT_PAGE"));
			
			jEditorPaneCred.setText(ss);
			
			jEditorPaneCred.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
						if (e.getURL() != null)
							DesktopBrowserLauncher.openUrl(e.getURL().toString());
					}
				}
			});
		}
		return jEditorPaneCred;
	}

	private JPanel getJAuthentisignPanel() {
		if (jAuthentisignPanel == null) {
			jAuthentisignPanel = new JPanel();
			jAuthentisignPanel.setLayout(new BoxLayout(jAuthentisignPanel, BoxLayout.Y_AXIS));
			// The credits row follows the same unlimited flag as the SIGNIX panel.
			boolean hideCredits = localUser.userProfile._attrSignixUnlimited;
			if (!hideCredits) {
				jAuthentisignPanel.add(getJAuthentisignCreditsPanel(), null);
				jAuthentisignPanel.add(Box.createVerticalStrut(20));
			}

			JPanel panel = new JPanel();
			JLabel timezone = new JLabel(Resources.global.getString("AUTHENTISIGN_TIMEZONE_LABEL"));
			panel.add(timezone);
			TimeZoneItems tzi = new TimeZoneItems();
			// The model loads the zone list in its constructor; choosing an entry reaches
			// actionPerformed, which stores it right away.
			jComboTimeZone = new JComboBox<TimeZoneItem>(tzi);
			jComboTimeZone.addActionListener(this);
			panel.add(jComboTimeZone);
			jAuthentisignPanel.add(panel);
		}
		return jAuthentisignPanel;
	}

	private JPanel getJAuthentisignCreditsPanel() {
		if (jPanelAuthentisignCredits == null) {
			jPanelAuthentisignCredits = new JPanel();
			jPanelAuthentisignCredits.setLayout(new BoxLayout(
					jPanelAuthentisignCredits, BoxLayout.X_AXIS));
			jPanelAuthentisignCredits.add(getJAuthentisignCredits(), null);
			jPanelAuthentisignCredits.add(Box.createHorizontalGlue());
			jPanelAuthentisignCredits.add(getJButtonBuyMoreCreditsAuthentisign(), null);
		}
		return jPanelAuthentisignCredits;
	}

	private JLabel getJAuthentisignCredits() {
		if (jLabelAuthentisignCredits == null) {
			jLabelAuthentisignCredits = new JLabel();
			jLabelAuthentisignCredits.setAlignmentY(0.0F);
			String text = Resources.global.getString("SIGNIX_BALANCE");
			int tokenCount = 0;
			try {
				// Same fetch-and-cache as getJSignixCredits, so building both panels makes two
				// balance calls.
				tokenCount = MainPanel.get_webService().getSignixTokenCount();
				localUser.setSignixTokens(tokenCount);
			} catch (RemoteCallFailure e) {
				tokenCount = localUser.getSignixTokens();
				e.printStackTrace();
			}
			text += " " + tokenCount;
			jLabelAuthentisignCredits.setText(text);
			jLabelAuthentisignCredits.setIcon(new ImageIcon(
					getClass().getResource("/images/smCredits.png")));
		}
		return jLabelAuthentisignCredits;
	}

	private JButton getJButtonBuyMoreCreditsAuthentisign() {
		if (jButtonBuyMoreCreditsAuthentisign == null) {
			jButtonBuyMoreCreditsAuthentisign = new JButton();
			jButtonBuyMoreCreditsAuthentisign.setAlignmentY(0.0F);
			jButtonBuyMoreCreditsAuthentisign.
					setText(Resources.global.getString("BUY_MORE_CREDITS"));
			jButtonBuyMoreCreditsAuthentisign.setIcon(new ImageIcon(
					getClass().getResource("/images/symbolAdd.png")));
			jButtonBuyMoreCreditsAuthentisign.addActionListener(this);
		}
		return jButtonBuyMoreCreditsAuthentisign;
	}

	private JPanel getJPanelCompanyInformation() {
		if (jPanelCompanyInformation == null) {
			JLabel jLabelFirst = new JLabel();
			jLabelFirst.setText(Resources.global.getString("AGENT_NAME"));
			JLabel jLabelLast = new JLabel();
			jLabelLast.setText(Resources.global.getString("AGENT_NAME_LAST"));
			JLabel jLabelAddr = new JLabel();
			jLabelAddr.setText(Resources.global.getString("ADDRESS"));
			JLabel jLabelCity = new JLabel();
			jLabelCity.setText(Resources.global.getString("CITY"));
			JLabel jLabelState = new JLabel();
			jLabelState.setText(Resources.global.getString("STATE"));
			JLabel jLabelZip = new JLabel();
			jLabelZip.setText(Resources.global.getString("ZIP"));
			JLabel jLabelPhone = new JLabel();
			jLabelPhone.setText(Resources.global.getString("PHONE_NUMBER"));
			JLabel jLabelExt = new JLabel();
			jLabelExt.setText(Resources.global.getString("EXT"));
			JLabel jLabelFax = new JLabel();
			jLabelFax.setText(Resources.global.getString("FAX_NUMBER"));
			JLabel jLabelEmail = new JLabel();
			jLabelEmail.setText(Resources.global.getString("EMAIL_ADDRESS"));
			JLabel jLabelCompany = new JLabel();
			jLabelCompany.setText(Resources.global.getString("COMPANY_NAME"));

			// Eight labels: first name, address, city, state, phone, fax, email and company,
			// matching the eight rows of the input column so the glue keeps them level.
			JPanel labels = new JPanel();
			labels.setLayout(new BoxLayout(
					labels, BoxLayout.PAGE_AXIS));
			labels.add(jLabelFirst);
			labels.add(Box.createVerticalGlue());
			labels.add(jLabelAddr);
			labels.add(Box.createVerticalGlue());
			labels.add(jLabelCity);
			labels.add(Box.createVerticalGlue());
			labels.add(jLabelState);
			labels.add(Box.createVerticalGlue());
			labels.add(jLabelPhone);
			labels.add(Box.createVerticalGlue());
			labels.add(jLabelFax);
			labels.add(Box.createVerticalGlue());
			labels.add(jLabelEmail);
			labels.add(Box.createVerticalGlue());
			labels.add(jLabelCompany);

			JPanel input = new JPanel();
			input.setLayout(new BoxLayout(
					input, BoxLayout.PAGE_AXIS));
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(
					panel, BoxLayout.LINE_AXIS));
			panel.add(getJTextFieldAgentName());
			panel.add(Box.createRigidArea(new Dimension(8, 0)));
			panel.add(jLabelLast);
			panel.add(Box.createRigidArea(new Dimension(5, 0)));
			panel.add(getJTextFieldAgentNameLast());
			input.add(panel);
			input.add(Box.createVerticalGlue());
			input.add(box(getJTextFieldCompanyAddress()));
			input.add(Box.createVerticalGlue());
			input.add(box(getJTextFieldCompanyCity()));
			input.add(Box.createVerticalGlue());
			panel = new JPanel();
			panel.setLayout(new BoxLayout(
					panel, BoxLayout.LINE_AXIS));
			input.add(panel);
			input.add(Box.createVerticalGlue());
			JPanel panel2 = new JPanel();
			panel2.setLayout(new BoxLayout(
					panel2, BoxLayout.PAGE_AXIS));
			panel2.add(getJTextFieldCompanyState());
			panel2.add(Box.createVerticalGlue());
			panel2.add(getJTextFieldCompanyFoneNumber());
			panel2.add(Box.createVerticalGlue());
			panel2.add(getJTextFieldCompanyFaxNumber());
			panel.add(panel2);
			panel.add(Box.createRigidArea(new Dimension(8, 0)));
			panel2 = new JPanel();
			panel2.setLayout(new BoxLayout(
					panel2, BoxLayout.PAGE_AXIS));
			panel2.add(jLabelZip);
			panel2.add(Box.createVerticalGlue());
			panel2.add(jLabelExt);
			panel2.add(Box.createVerticalGlue());
			// A blank label keeps this column at three rows so zip and extension line up with
			// state and phone.
			panel2.add(new JLabel(" "));
			panel.add(panel2);
			panel.add(Box.createRigidArea(new Dimension(5, 0)));
			panel2 = new JPanel();
			panel2.setLayout(new BoxLayout(
					panel2, BoxLayout.PAGE_AXIS));
			panel2.add(getJTextFieldCompanyZip());
			panel2.add(Box.createVerticalGlue());
			panel2.add(getJTextFieldExt());
			panel2.add(Box.createVerticalGlue());
			panel2.add(new JLabel(" "));
			panel.add(panel2);

			input.add(box(getJTextFieldCompanyEmailAddress()));
			input.add(Box.createVerticalGlue());
			input.add(box(getJTextFieldCompanyName()));
			
			jPanelCompanyInformation = new JPanel();
			jPanelCompanyInformation.setLayout(new BorderLayout(40, 30));
			jPanelCompanyInformation.setBorder(
					BorderFactory.createEmptyBorder(10, 10, 60, 10));
			jPanelCompanyInformation.add(getJWarningText(),BorderLayout.PAGE_START);
			jPanelCompanyInformation.add(labels, BorderLayout.LINE_START);
			jPanelCompanyInformation.add(input, BorderLayout.CENTER);
		}
		return jPanelCompanyInformation;
	}

	private JEditorPane getJWarningText() {
		if (jWarningText == null) {
			jWarningText = new JEditorPane();

			jWarningText.setContentType("text/html");

			// When editing is not allowed, the COMPANY_INFORMATION_WARNING_LOCAL text appears here
			// in bold; updateAndSave shows the same text as a message when OK is pressed on this
			// tab.
			String mstr = (localUser.userProfile._attrMyInfoTab > 0 ?
                                    Resources.global.getString("COMPANY_INFORMATION_WARNING") :
                                            "<b>" + Resources.global.getString("COMPANY_INFORMATION_WARNING_LOCAL") + "</b>");

            jWarningText.setText(mstr);

			jWarningText.setEditable(false);
			jWarningText.setBackground(UIManager.getColor("Panel.background"));

			Font font = UIManager.getFont("Label.font");
			String bodyRule = "body { font-family: " + font.getFamily() + "; " +
							"font-size: " + font.getSize() + "pt; }";
			((HTMLDocument)jWarningText.getDocument()).getStyleSheet().addRule(bodyRule);
		}

		return jWarningText;
	}

	private JTextField getJTextFieldAgentName() {
		if (jTextFieldAgentName == null) {
			jTextFieldAgentName = new JTextField();
			// Editable only when the company tab is editable and the profile allows changing the
			// name.
			boolean editable = localUser.userProfile._attrMyInfoTab == 0 ? false :
													localUser.userProfile._canModifyZFOName;
			jTextFieldAgentName.setEditable(editable);
			fixComponentHeight(jTextFieldAgentName);
		}
		return jTextFieldAgentName;
	}

	private JTextField getJTextFieldAgentNameLast() {
		if (jTextFieldAgentNameLast == null) {
			jTextFieldAgentNameLast = new JTextField();
			boolean editable = localUser.userProfile._attrMyInfoTab == 0 ? false :
													localUser.userProfile._canModifyZFOName;
			jTextFieldAgentNameLast.setEditable(editable);
			fixComponentHeight(jTextFieldAgentNameLast);
		}
		return jTextFieldAgentNameLast;
	}

	private JTextField getJTextFieldCompanyAddress() {
		if (jTextFieldCompanyAddress == null) {
			jTextFieldCompanyAddress = new JTextField();
			// Editable exactly when _attrMyInfoTab is non-zero; the other company fields follow
			// the same rule.
			jTextFieldCompanyAddress.setEditable(localUser.userProfile._attrMyInfoTab == 0 ? false : true);
			fixComponentHeight(jTextFieldCompanyAddress);
		}
		return jTextFieldCompanyAddress;
	}
	
	private JTextField getJTextFieldCompanyCity() {
		if (jTextFieldCompanyCity == null) {
			jTextFieldCompanyCity = new JTextField();
			jTextFieldCompanyCity.setEditable(localUser.userProfile._attrMyInfoTab == 0 ? false : true);
			fixComponentHeight(jTextFieldCompanyCity);
		}
		return jTextFieldCompanyCity;
	}
	
	private JTextField getJTextFieldCompanyState() {
		if (jTextFieldCompanyState == null) {
			jTextFieldCompanyState = new JTextField();
			jTextFieldCompanyState.setEditable(localUser.userProfile._attrMyInfoTab == 0 ? false : true);
			fixComponentHeight(jTextFieldCompanyState);
		}
		return jTextFieldCompanyState;
	}
	
	private JTextField getJTextFieldCompanyZip() {
		if (jTextFieldCompanyZip == null) {
			jTextFieldCompanyZip = new JTextField();
			jTextFieldCompanyZip.setEditable(localUser.userProfile._attrMyInfoTab == 0 ? false : true);
			fixComponentHeight(jTextFieldCompanyZip);
		}
		return jTextFieldCompanyZip;
	}
	
	private JTextField getJTextFieldCompanyFoneNumber() {
		if (jTextFieldCompanyPhoneNumber == null) {
			jTextFieldCompanyPhoneNumber = new JTextField();
			jTextFieldCompanyPhoneNumber.setEditable(localUser.userProfile._attrMyInfoTab == 0 ? false : true);
			fixComponentHeight(jTextFieldCompanyPhoneNumber);
		}
		return jTextFieldCompanyPhoneNumber;
	}
	
	private JTextField getJTextFieldExt() {
		if (jTextFieldExt == null) {
			jTextFieldExt = new JTextField();
			jTextFieldExt.setEditable(localUser.userProfile._attrMyInfoTab == 0 ? false : true);
			fixComponentHeight(jTextFieldExt);
		}
		return jTextFieldExt;
	}
	
	private JTextField getJTextFieldCompanyFaxNumber() {
		if (jTextFieldCompanyFaxNumber == null) {
			jTextFieldCompanyFaxNumber = new JTextField();
			jTextFieldCompanyFaxNumber.setEditable(localUser.userProfile._attrMyInfoTab == 0 ? false : true);
			fixComponentHeight(jTextFieldCompanyFaxNumber);
		}
		return jTextFieldCompanyFaxNumber;
	}
	
	private JTextField getJTextFieldCompanyEmailAddress() {
		if (jTextFieldCompanyEmailAddress == null) {
			jTextFieldCompanyEmailAddress = new JTextField();
			jTextFieldCompanyEmailAddress.setEditable(localUser.userProfile._attrMyInfoTab == 0 ? false : true);
			fixComponentHeight(jTextFieldCompanyEmailAddress);
		}
		return jTextFieldCompanyEmailAddress;
	}
	
	private JTextField getJTextFieldCompanyName() {
		if (jTextFieldCompanyName == null) {
			jTextFieldCompanyName = new JTextField();
			jTextFieldCompanyName.setEditable(localUser.userProfile._attrMyInfoTab == 0 ? false : true);
			fixComponentHeight(jTextFieldCompanyName);
		}
		return jTextFieldCompanyName;
	}

	private JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			jPanelButtons = new JPanel();
			jPanelButtons.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
			JPanel inner = new JPanel(new GridLayout(1, 2, 10, 0));
			inner.add(getJButtonOK());
			inner.add(getJButtonCancel());
			jPanelButtons.add(inner);
		}
		return jPanelButtons;
	}

	/**
	 * This method initializes jButtonOK
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			// Created first by the constructor's setDefaultButton call.
			jButtonOK.setSelected(true);
			jButtonOK.setText(Resources.global.getString("IDOK"));
			jButtonOK.setIcon(new ImageIcon(getClass().getResource("/images/check.png")));
			jButtonOK.addActionListener(this);
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButtonCancel
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
			jButtonCancel.addActionListener(this);			
		}
		return jButtonCancel;
	}

	private void fixComponentHeight(JComponent comp) {
		// Keeps the preferred height as the maximum with unlimited width, so BoxLayout may stretch
		// the component sideways but not vertically.
		fixComponentSize(comp, Integer.MAX_VALUE);
	}

	private void fixComponentSize(JComponent comp, int width) {
		// Caps the maximum size at the preferred height and the given width; width 96, for
		// example, lets the component grow no wider than 96 pixels.
		Dimension dim = comp.getPreferredSize();
		dim.width = width;
		comp.setMaximumSize(dim);
	}

	private void fillCredentialPanel(JPanel panel, JLabel label1, JLabel label2,
							JTextField field1, JTextField field2, int gap, boolean padTop) {
		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(
				left, BoxLayout.PAGE_AXIS));
		// With padTop the two rows sit between glue above, between and below; without it they
		// start at the top.
		if (padTop)
			left.add(Box.createVerticalGlue());
		left.add(label1);
		left.add(Box.createVerticalGlue());
		left.add(label2);
		left.add(Box.createVerticalGlue());
		
		JPanel right = new JPanel();
		right.setLayout(new BoxLayout(
				right, BoxLayout.PAGE_AXIS));
		if (padTop)
			right.add(Box.createVerticalGlue());
		right.add(field1);
		right.add(Box.createVerticalGlue());
		right.add(field2);
		right.add(Box.createVerticalGlue());

		panel.setLayout(new BorderLayout(gap, 0));
		panel.add(left, BorderLayout.LINE_START);
		panel.add(right, BorderLayout.CENTER);
	}
	
	private Component box(Component comp) {
		Box result = Box.createHorizontalBox();
		result.add(comp);
		return result;
	}

	/**
	 * Combo model for the time zones, filled from the TIME_ZONES resource, a JSON object whose
	 * keys are stored values and whose values are display labels. The entry whose key equals the
	 * user's stored zone starts selected; with no match, or after a ParseException, nothing is
	 * selected. json-simple's JSONObject is a HashMap, so the list follows its key iteration
	 * order.
	 */
	public class TimeZoneItems extends AbstractListModel<TimeZoneItem> implements ComboBoxModel<TimeZoneItem> {
		private static final long serialVersionUID = -7871915242370177916L;
		private List<TimeZoneItem> items = new ArrayList<TimeZoneItem>();
		private TimeZoneItem selected;
		public TimeZoneItems() {
			try {
				String zonelist = Resources.global.getString("TIME_ZONES");
				JSONParser parser = new JSONParser();
				Object obj = parser.parse(zonelist);
				JSONObject jobj = (JSONObject) obj;
				@SuppressWarnings("rawtypes")
				Iterator keys = jobj.keySet().iterator();
				String currentTz = localUser.getAuthentisignTimeZone();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					String value = (String) jobj.get(key);
					TimeZoneItem item = new TimeZoneItem(key, value);
					if (key.equals(currentTz)) {
						selected = item;
					}
					items.add(item);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		@Override
		public TimeZoneItem getElementAt(int index) {
			return items.get(index);
		}
		@Override
		public int getSize() {
			return items.size();
		}
		@Override
		public Object getSelectedItem() {
			return selected;
		}
		/**
		 * The cast means only a TimeZoneItem or null may be passed.
		 */
		@Override
		public void setSelectedItem(Object item) {
			selected = (TimeZoneItem) item;
		}
	}

	/**
	 * One time zone: value is the key stored in localUser, and label is what the combo displays
	 * through toString.
	 */
	public class TimeZoneItem {
		private String value;
		private String label;

		public TimeZoneItem(String value, String label) {
			this.value = value;
			this.label = label;
		}
		
		public String getValue() {
			return value;
		}

		public String toString() {
			return label;
		}
	}
	
}
