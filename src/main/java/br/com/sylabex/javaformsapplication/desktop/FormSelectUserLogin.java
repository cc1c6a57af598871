/*
 * Modal sign-in dialog that collects one credential pair, chosen by tab: last name plus NRDS
 * number, user ID plus password, or two association fields with an association picked from a combo
 * box. Sign In checks only the fields of the selected tab and blanks the others. In activation
 * mode (setToActivation) it builds and downloads a new LocalUser; otherwise it tries each known
 * local user in the UsersManager, downloading profiles as needed. Success sets isAutenticated,
 * makes the user current and hides the dialog. Failure maps the server message to a localized
 * error and may open an order page; setUsersManager must be called before Sign In is pressed.
 */
package br.com.sylabex.javaformsapplication.desktop;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsAssociation;
import br.com.sylabex.ui.PlasticTabbedPaneUI;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

//
//  Form to get the user credentials. Configured with first tab with NRDS data,
//  second tab with UserID/Password and third tab with associationID/code
//
public class FormSelectUserLogin extends JDialog implements ActionListener, HyperlinkListener, ItemListener{

	/**
	 * Tab identifiers in the same order the tabs are added in getJTabbedPane; actionPerformed maps
	 * the selected tab index to a value by ordinal, so reordering either the enum or the tabs
	 * breaks the mapping.
	 */
	private enum SelTab
	{
		NRDS,
		CREDS,
		ASSOCIATION
	}
	
	private JPanel jContentPane = null;
	private JButton jButtonSignIn = null;
	private JPasswordField jPasswordField = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabelFloat1 = null;
	private JLabel jLabelFloat2 = null;
	private JPanel jAssociationTabPanel = null;
	private JTextField jTextFieldLabel1 = null;
	private JPasswordField jTextFieldLabel2 = null;
	/**
	 * Display names of the two credential fields for the selected association, taken from its
	 * _credNames by itemStateChanged; both empty means no association with credential names is
	 * selected, and the association text fields are then hidden.
	 */
	private String _label1Name="";
	private String _label2Name="";
	private JComboBox jAssociationComboBox = null;
	/**
	 * Associations loaded by fillAssociationCombo; the combo box model is built from this list in
	 * the same order, so a combo index can be used directly as a list index.
	 */
	public ArrayList<clsAssociation> _associations=null;

	// Set when the user has signed in successfully, so callers can check the result
	// after the modal dialog is hidden
	public boolean isAutenticated=false;
	/**
	 * When true, Sign In creates and downloads a new profile instead of checking the existing
	 * local users; only setToActivation sets it.
	 */
	public boolean checkActivation=false;
	
	// Reference to the Users manager object
	private UsersManager usersManager;
	private JButton jButtonCancel = null;
	private JTextField jUsernameField = null;
	private JEditorPane jEditorPane = null;

	private JTabbedPane jTabbedPane = null;
	
	private JPanel jNrdsPanel = null;
	
	private JPanel jIdPanel = null;  
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JTextField jLastNameField = null;
	private JTextField jNrdsNumberField = null;
	private JEditorPane jEditorPaneNrds = null;
	private JEditorPane jEditorPaneCred = null;
	private JEditorPane jEditorPaneAssoc=null;
	/**
	 * Constructor
	 */
	public FormSelectUserLogin(Frame owner) {
		super(owner);
		initialize();
        
        // Set after initialize so jButtonSignIn already exists; pressing Enter in any field then
        // triggers Sign In.
        getRootPane().setDefaultButton(jButtonSignIn);
	}

	/**
	 * Sets the UsersManager object
	 * 
	 * @param obj
	 */
	public void setUsersManager(UsersManager obj) {
		usersManager = obj;
	}

	
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {

		// Child components use absolute bounds (null layouts), so this size is what fits them: the
		// tab pane ends at x=384 (6+378) and the buttons at y=399 (373+26).
		this.setSize(new Dimension(395, 436));
		this.setMinimumSize(new Dimension(317, 182));
		this.setMaximumSize(new Dimension(317, 182));
		this.setPreferredSize(new Dimension(317, 182));
		this.setResizable(false);			
		// Building the content pane builds every tab, and building the association tab calls the
		// web service to load the associations.
		this.setContentPane(getJContentPane());
		this.setModal(true);
		this.setTitle(Resources.global.getString("FORM_SELECT_USER_LOGIN_TITLE_C"));
	 
	}

	/**
	 * Switches the dialog to activation mode; call it before showing the dialog, since
	 * actionPerformed reads checkActivation only when Sign In is pressed.
	 */
	public void setToActivation(){
		
		this.setTitle(Resources.global.getString("FORM_SELECT_USER_LOGIN_TITLE_A"));
		jButtonSignIn.setText(Resources.global.getString("IDACTIVATE"));
		this.checkActivation=true;
	}
	
	/**
	 * Handles both buttons. For Sign In it reads all fields, validates only the selected tab,
	 * blanks the values belonging to the other tabs so only one credential pair reaches the
	 * server, then runs either the activation path or the search over known local users.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == jButtonSignIn) {
			
			// holders to restore a profile's original values after a failed attempt
			String tmpActivationLastName = "";
			String tmpActivationNrdsNum = "";
			String tmpActivationUser = "";
			String tmpActivationPassword = "";
			String tmpId1 = "";
			String tmpId2 = "";
			
			//
			// Get text, selected tab, and initial validation
			//
			String password = new String(jPasswordField.getPassword());
			String userid = jUsernameField.getText().trim();
			String lastname = jLastNameField.getText().trim();
			String nrdsnum = jNrdsNumberField.getText().trim();
			String id1 = jTextFieldLabel1.getText().trim();
			String id2 = new String(jTextFieldLabel2.getPassword());
			String AssocID=getAssocID();
			// Ordinal lookup: tab index 0 is NRDS, 1 is CREDS, 2 is ASSOCIATION.
			SelTab selTab = SelTab.values()[jTabbedPane.getSelectedIndex()];
			
			//Check that text provided is valid
			switch(selTab)
			{
			case NRDS:
				// Make sure we would have something...
				if(lastname.trim().length() == 0)
				{
						String mess = Resources.global.getString("NO_REQIRED_FIELD");
						mess = MessageFormat.format(mess, Resources.global.getString("LAST_NAME"));
						JOptionPane.showMessageDialog(this, mess, Resources.global.getString("INVALID_INPUT"), JOptionPane.ERROR_MESSAGE);
						return;					
				}
				
				// Should be a non-negative number
				try{
					// parseInt accepts a leading minus sign, so negatives are caught separately.
					// Example: "-5" gets the not-positive message, while "12a", an empty field or
					// a value above Integer.MAX_VALUE throws and gets the not-a-number message.
					int nNum = Integer.parseInt(nrdsnum); 
					if(nNum < 0)
					{
						JOptionPane.showMessageDialog(this, Resources.global.getString("NRDS_NOT_POSITIVE_NUMBER"), Resources.global.getString("INVALID_INPUT"), JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				catch(NumberFormatException nfe){

					// Not a number. Report error making sure that we don't try to send an invalid code
					JOptionPane.showMessageDialog(this, Resources.global.getString("NRDS_NOT_NUMBER"), Resources.global.getString("INVALID_INPUT"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Clear the other tabs' values so the server sees only the NRDS pair.
				password="";
				userid="";
				id1="";
				id2="";
				AssocID="";
				break;
				
			case CREDS:
				// This tab has no local check: an empty user ID or password is passed on as is.
				lastname="";
				nrdsnum="";
				id1="";
				id2="";
				AssocID="";
				break;
				
			case ASSOCIATION:
				// getAssocID is empty when the first combo entry is selected or the chosen
				// association has no credential names.
				if(getAssocID().trim().length()==0)
				{
					JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECT_ASSOCIATION"), Resources.global.getString("INVALID_INPUT"), JOptionPane.ERROR_MESSAGE);
					return;
				}

				// id2 comes from a password field and is not trimmed, so spaces alone count as
				// input there, while id1 is trimmed.
				if(id1.length()==0 || id2.length()==0)
				{
					String message="";
					if(id1.length()==0 && id2.length()==0)
					{
						message = Resources.global.getString("NO_REQIRED_FIELDS");
						message = MessageFormat.format(message, _label1Name,_label2Name);
					}
					else
					{
						message = Resources.global.getString("NO_REQIRED_FIELD");
						
						// Only one of the two is empty at this point, so testing id1 decides which
						// label the message names.
						if(id1.trim().length()==0)
							message = MessageFormat.format(message, _label1Name);
						else
							message = MessageFormat.format(message, _label2Name);
					}
						
					JOptionPane.showMessageDialog(this, message, Resources.global.getString("INVALID_INPUT"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				password="";
				userid="";
				lastname="";
				nrdsnum="";
				break;
				
			default:
				break;
			}
			
			// Activation: a fresh LocalUser is loaded with the selected tab's values and its
			// profile downloaded; a non-empty member ID in the downloaded profile means the
			// account exists.
			if (checkActivation ) {
				LocalUser user = new LocalUser();
				
				// Initialize user object
				ZipFormServices service = MainPanel.get_webService();
				// The credentials' tagObject is cleared before ResetCredentials points the service
				// at this user's values.
				service.getCredentials().tagObject = "";
				
				// Set activation parameters to verify if exists
				user.setActivationLastName(lastname);
				user.setActivationNrdsNum(nrdsnum);
				user._strActivationUser = userid;
				user._strActivationPassword = password;
				user.setID1(id1);
				user.setID2(id2);
				user.setAssociationID(AssocID);
				service.ResetCredentials(user);
				
				// Create profile
				try {
					// The wait dialog is attached to the main window's root pane for the length of
					// the download.
					service.setShowWaitDialog(MainPanel.getInstance().getRootPane());
					user.downloadProfile(service);
					service.setShowWaitDialog(null);
				} catch (RemoteCallFailure e1) {
					// Error creating profile
					displayError(selTab, e1.getMessage());
				}

				// Does the account exist?
				if (user.userProfile._strMemberId.length() > 0) {
					// yes, mark as first user just created
					usersManager.isFirstUserJustCreated = true;

					// Add it to the list of known accounts
					usersManager.localUsers.add(user);
					// Appended to localUsers before becoming current, so later sign-ins in normal
					// mode find this user in the loop.
					usersManager.setCurrentUser(user);
					
					isAutenticated=true;
					setVisible(false);
					
					if(checkActivation)
					{
						// The dialog is already hidden, so this notice about account setup is
						// shown with no parent and a single Continue option.
						String[] options = new String[1];
						options[0] = Resources.global.getString("IDCONTINUE");
						JOptionPane.showOptionDialog(
								null,
								Resources.global.getString("WAIT_FOR_ACCT_SETUP_INFO"),
								Resources.global.getString("WAIT_FOR_ACCT_SETUP_TITLE"),
								JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE,
								null,options,options[0]);	
					}
		
					return;
				}

			} else {
				// Pick the pair that LocalUser.validate compares, matching the selected tab.
				String test1="";
				String test2="";
			
				switch(selTab)
				{
				case NRDS:
					test1=lastname;
					test2=nrdsnum;
					break;
					
				case CREDS:
					test1=userid;
					test2=password;
					break;
					
				case ASSOCIATION:
					test1=id1;
					test2=id2;
					break;
					
				default:
					break;
				}
				
				// Holds the message of the last failed download. It stays empty if no download
				// threw or localUsers is empty, and displayError then shows the tab's generic
				// invalid-input text.
				String lastError = "";
				// Try each known local user, downloading its profile with the entered credentials if needed
				for (LocalUser user : usersManager.localUsers) 
				{
					// First check against the profile the user already holds, with no network
					// call.
					if (user.validate(test1, test2)) {
						usersManager.setCurrentUser(user);
						isAutenticated=true;
						setVisible(false);
						return;
					}

					// Store temps for recover
					tmpActivationLastName = user.getActivationLastName();
					tmpActivationNrdsNum = user.getActivationNrdsNum();
					tmpActivationUser = user.getActivationUser();
					tmpActivationPassword = user.getActivationPassword();
					tmpId1 = user.getID1();
					tmpId2 = user.getID2();
					// Saved with the other temps so resetUserInfo can restore the association ID
					// as well.
					String tmpAssocID = user.getAssociationID();
					
					// Set activation parameters to verify if exists
					user.setActivationLastName(lastname);
					user.setActivationNrdsNum(nrdsnum);
					user._strActivationUser = userid;
					user._strActivationPassword = password;
					user.setID1(id1);
					user.setID2(id2);
					user.setAssociationID(AssocID);
					ZipFormServices service = MainPanel.get_webService();
					service.getCredentials().tagObject = "";
					service.ResetCredentials(user);
					
					// Create profile
					try {
							service.setShowWaitDialog(MainPanel.getInstance().getRootPane());
							user.downloadProfile(service);
							service.setShowWaitDialog(null);
							
							// Re-check after the download, since the profile fetched with the
							// entered values may now match.
							if (user.validate(test1, test2)) 
							{
								usersManager.setCurrentUser(user);
								isAutenticated=true;
								setVisible(false);
								return;
							}
							
							// this particular profile didn't validate, restore the user's 
							// original info before the next iteration
							resetUserInfo(user, tmpActivationLastName, tmpActivationNrdsNum, tmpActivationUser, tmpActivationPassword, tmpId1, tmpId2, tmpAssocID);
					} catch (RemoteCallFailure e1) {
						// A null exception message becomes an empty string because displayError
						// calls contains on it.
						lastError = e1.getMessage() != null ? e1.getMessage() : "";
						resetUserInfo(user, tmpActivationLastName, tmpActivationNrdsNum, tmpActivationUser, tmpActivationPassword, tmpId1, tmpId2, tmpAssocID);
					}
				}
			
				// No user validated; report the error

				displayError(selTab, lastError);
			}
		} else if (e.getSource() == jButtonCancel) {
			// Cancel hides the dialog leaving isAutenticated false, which callers read once the
			// modal display returns.
			setVisible(false);
		}
	}
	
	/**
	 * Writes back the activation fields saved before a trial download, so a local user whose
	 * profile did not match keeps its stored values for later attempts.
	 */
	private void resetUserInfo(LocalUser user, String tmpActivationLastName, String tmpActivationNrdsNum, String tmpActivationUser, String tmpActivationPassword, String tmpId1, String tmpId2, String tmpAssocID)
	{
		user.setActivationLastName(tmpActivationLastName);
		user.setActivationNrdsNum(tmpActivationNrdsNum);
		user.setActivationUser(tmpActivationUser);
		user.setActivationPassword(tmpActivationPassword);
		user.setID1(tmpId1);
		user.setID2(tmpId2);
		user.setAssociationID(tmpAssocID);
	}
		/**
		 * Maps a server error message to a localized dialog text by substring matching, chosen per
		 * tab, and in some cases opens the order page in the browser with the NRDS number and last
		 * name filled in. A connection failure takes priority over every tab.
		 */
		private void displayError(SelTab selTab, String message) {
		String dMessage = "";
		String strLastName = "";
		String strNRDSNumber = "";
		boolean showUrl = false;

		if(message.contains("Could not establish connection")){
		// We cannot establish an Internet connection. 
			dMessage = Resources.global.getString("NO_INTERNET_CONNECTION");

		} else {
			switch(selTab)
			{
			case NRDS:
				// These values are used for the order URL if showUrl ends up true.
				strLastName = jLastNameField.getText().trim();
				strNRDSNumber = jNrdsNumberField.getText().trim();

				if (message.contains("Missing mandatory data"))  { 
					// This NRDS record exists but we do not have a valid order on the account
	
					dMessage = Resources.global.getString("NRDS_VALID_NO_ORDER");
					showUrl=true;
				} else {
					if (message.contains("paired")) {
						// This NRDS record exists but was not paired with a valid on line account
						dMessage = Resources.global.getString("NRDS_VALID_NO_ACCOUNT");
						showUrl=true;

					} else {
						// The provided code was not a valid NRDS code
	
						dMessage = Resources.global.getString("INVALID_LASTNAME_OR_NRDS");
						showUrl=false;
					}
				}
				break;
				
			case CREDS:
				dMessage = Resources.global.getString("INVALID_USERNAME_OR_PASSWORD");
				showUrl=false;
				break;
				
			case ASSOCIATION:
				// The checks are case-sensitive and INVALID is tested first, so a message
				// containing both words gets the invalid text.
				if(message.contains("INVALID"))
				{
					dMessage = Resources.global.getString("INVALID_ASSOCIATION");
					dMessage = MessageFormat.format(dMessage,_label1Name, jTextFieldLabel1.getText().trim());
				}
				else if(message.contains("INACTIVE"))
				{
					dMessage = Resources.global.getString("INACTIVE_ASSOCIATION");
					dMessage = MessageFormat.format(dMessage,_label1Name, jTextFieldLabel1.getText().trim());
				}
				else
				{
					dMessage = Resources.global.getString("ERROR_ASSOCIATION");
					dMessage = MessageFormat.format(dMessage, message);
				}

				// Parse
				if(message.toLowerCase().indexOf("nrds record is valid but not paired with norralix yet") >-1)
				{
					int nStart = message.toLowerCase().indexOf("nrds:");
					if(nStart >-1)
					{
						String strSS = message.substring(nStart).trim();
						String[] ss = strSS.split("\\,");
						for(int i=0; i<ss.length;i++)
						{
							String[] sss = ss[i].split("\\:");
							if(sss.length>1 && i==0) strNRDSNumber = sss[1];
							if(sss.length>1 && i==1) strLastName = sss[1];
						}

						dMessage = Resources.global.getString("ASSOCIATION_VALID_NO_ACCOUNT");
						showUrl = true;
					}
				}
				break;
				
			default:
				break;
			}
		}
	
			// The message dialog is modal, so the browser opens only after the user closes it.
			JOptionPane.showMessageDialog(this, dMessage);
			
			if (showUrl) {
				String url = Resources.urls.getString("URL_ORDER_PROCESS");
				
				// format with arguments, the nrds number and the last name
				url = MessageFormat.format(url, strNRDSNumber, strLastName);

				// The association tab appends an extra parameter taken from the URL resources.
				if(selTab==SelTab.ASSOCIATION){
					url+=Resources.urls.getString("URL_ORDER_PROCESS_ASSOCIATION_PARAMETER");
				}
				
				DesktopBrowserLauncher.openUrl(url);
			
			}
	}	
	
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Null layout: each child is placed by its own setBounds, so the sizes here and in
		// initialize must stay consistent.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(getJEditorPane(), null);
			jContentPane.add(getJTabbedPane(), null);
			jContentPane.add(getJButton(), null);
			jContentPane.add(getJButton1(), null);
		}
		return jContentPane;
	}


	/**
	 * This method initializes jEditorPane
	 * 
	 * @return javax.swing.JEditorPane
	 */
	private JEditorPane getJEditorPane() {
		if (jEditorPane == null) {
			jEditorPane = new JEditorPane();

			jEditorPane.setBounds(new Rectangle(9, 14, 369, 75));
			jEditorPane.setContentType("text/html");
			jEditorPane.setText(Resources.global.getString("SIGNIN_INSTRUCTIONS"));
			jEditorPane.setEditable(false);

			// Set rendering of HTML to use system font for consistent look.
			jEditorPane.setBackground(UIManager.getColor("Panel.background"));
			Font font = UIManager.getFont("Label.font");
			String bodyRule = "body { font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; }";
			((HTMLDocument)jEditorPane.getDocument()).getStyleSheet().addRule(bodyRule);
			// Links in the instructions are opened by hyperlinkUpdate.
			jEditorPane.addHyperlinkListener(this);
		}

		return jEditorPane;
	}


	/**
	 * This method initializes jTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setUI(new PlasticTabbedPaneUI());

			jTabbedPane.setBounds(new Rectangle(6, 91, 378, 269));
			// Tabs are added in SelTab order. The association tab is built with the label names as
			// they are now, which are empty at construction, so its labels start blank until
			// itemStateChanged fills them.
			jTabbedPane.addTab(Resources.global.getString("NRDS_INFO_TAB"), null, getJNrdsPanel(), null);
			jTabbedPane.addTab(Resources.global.getString("CREDENTIALS_TAB"), null, getJIdPanel(), null);
			jTabbedPane.addTab(Resources.global.getString("ASSOCIATION_TAB"), null, getJAssociationTabPanel(_label1Name,_label2Name), null);
		}
		return jTabbedPane;
	}


	/**
	 * This method initializes jNrdsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJNrdsPanel() {
		if (jNrdsPanel == null) {
			// The labels sit below the instruction pane, which covers the panel's top area from
			// y=6 to y=149.
			jLabel2 = new JLabel();
			jLabel2.setBounds(new Rectangle(4, 171, 105, 16));
			jLabel2.setText(Resources.global.getString("LAST_NAME"));
			jLabel3 = new JLabel();
			jLabel3.setBounds(new Rectangle(4, 206, 105, 16));
			jLabel3.setText(Resources.global.getString("NRDS_NUMBER") );
			jNrdsPanel = new JPanel();
			jNrdsPanel.setLayout(null);
			jNrdsPanel.add(jLabel2, null);
			jNrdsPanel.add(jLabel3, null);
			jNrdsPanel.add(getJLastNameField(), null);
			jNrdsPanel.add(getJNrdsNumberField(), null);
			jNrdsPanel.add(getJEditorPaneNrds(), null);
		}
		return jNrdsPanel;
	}


	/**
	 * This method initializes jLastNameField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJLastNameField() {
		if (jLastNameField == null) {
			jLastNameField = new JTextField();
			jLastNameField.setBounds(new Rectangle(110, 167, 256, 25));
		}
		return jLastNameField;
	}

	/**
	 * This method initializes jNrdsNumberField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJNrdsNumberField() {
		if (jNrdsNumberField == null) {
			jNrdsNumberField = new JTextField();
			jNrdsNumberField.setBounds(new Rectangle(110, 201, 256, 25));
		}
		return jNrdsNumberField;
	}
	
	
	/**
	 * This method initializes jIdPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJIdPanel() {
		if (jIdPanel == null) {
			// The labels sit below the instruction pane, which covers y=6 to y=95 of this panel.
			jLabel = new JLabel();
			jLabel.setText(Resources.global.getString("USER"));
			jLabel.setBounds(new Rectangle(4, 108, 86, 16));
			jLabel1 = new JLabel();
			jLabel1.setText(Resources.global.getString("PASSWORD"));
			jLabel1.setBounds(new Rectangle(4, 143, 87, 16));
			jIdPanel = new JPanel();
			jIdPanel.setLayout(null);
			jIdPanel.add(jLabel, null);
			jIdPanel.add(jLabel1, null);
			jIdPanel.add(getJUsernameField(), null);
			jIdPanel.add(getJPasswordField(), null);
			jIdPanel.add(getJEditorPaneCred(), null);
		}
		return jIdPanel;
	}


	/**
	 * This method initializes jUsernameField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJUsernameField() {
		if (jUsernameField == null) {
			jUsernameField = new JTextField();
			jUsernameField.setBounds(new Rectangle(94, 104, 270, 25));
		}
		return jUsernameField;
	}

	/**
	 * This method initializes jPasswordField	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField getJPasswordField() {
		if (jPasswordField == null) {
			jPasswordField = new JPasswordField();
			jPasswordField.setBounds(new Rectangle(94, 138, 271, 25));
		}
		return jPasswordField;
	}


	
	/**
	 * This method initializes jButtonSignIn
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButtonSignIn == null) {
			jButtonSignIn = new JButton();
			jButtonSignIn.setBounds(new Rectangle(111, 373, 95, 26));
			jButtonSignIn.setText(Resources.global.getString("IDSIGNIN"));
			jButtonSignIn.addActionListener(this);
		}
		return jButtonSignIn;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(215, 373, 97, 26));
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}
	
	private JEditorPane getJEditorPaneNrds() {
		if (jEditorPaneNrds == null) {
			jEditorPaneNrds = new JEditorPane();
			jEditorPaneNrds.setContentType("text/html");
			jEditorPaneNrds.setEditable(false);
			jEditorPaneNrds.setLocation(new Point(7, 6));
			jEditorPaneNrds.setSize(new Dimension(359, 143));

			// Set rendering of HTML to use system font for consistent look.
			jEditorPaneNrds.setBackground(UIManager.getColor("Panel.background"));
			Font font = UIManager.getFont("Label.font");
			String bodyRule = "body { font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; }";
			((HTMLDocument)jEditorPaneNrds.getDocument()).getStyleSheet().addRule(bodyRule);
			jEditorPaneNrds.setText(Resources.global.getString("SIGNIN_NRDS_INSTRUCTIONS"));
			jEditorPaneNrds.addHyperlinkListener(this);
		}

		return jEditorPaneNrds;
	}

	private JEditorPane getJEditorPaneCred() {
		if (jEditorPaneCred == null) {
			jEditorPaneCred = new JEditorPane();
			jEditorPaneCred.setBounds(new Rectangle(7, 6, 357, 89));
			jEditorPaneCred.setContentType("text/html");
			
			jEditorPaneCred.setEditable(false);

			// Set rendering of HTML to use system font for consistent look.
			jEditorPaneCred.setBackground(UIManager.getColor("Panel.background"));
			Font font = UIManager.getFont("Label.font");
			String bodyRule = "body { font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; }";
			((HTMLDocument)jEditorPaneCred.getDocument()).getStyleSheet().addRule(bodyRule);
			String ss=Resources.global.getString("SIGNIN_CREDS_INSTRUCTIONS"); // link {0} goes here
			// The configured sign-in URL is substituted for {0}, so the link in the text points at
			// that page.
			ss = MessageFormat.format(ss, Resources.urls.getString("URL_SIGN_CREDS"));
			jEditorPaneCred.setText(ss);
			jEditorPaneCred.addHyperlinkListener(this);
		}

		return jEditorPaneCred;
	}

	/**
	 * Opens up the link in the default browser
	 *
	 * @pre e != null
	*/
	public void hyperlinkUpdate(HyperlinkEvent e) {

		URL url = null;
	
		// Only ACTIVATED events (clicks) open a browser; hover ENTERED and EXITED events are
		// ignored. A link whose href cannot be parsed as a URL has a null getURL and is skipped.
		if(e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
		
			url = e.getURL();
			if(url != null){
				DesktopBrowserLauncher.openUrl(url.toString());
			}
		}

	}

	/**
	 * This method initializes jAssociationTabPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJAssociationTabPanel(String label1Name,String label2Name) {
		
		// The text fields and combo box are created before fillAssociationCombo fills the combo,
		// and getJEditorPaneAssoc runs last because it reads the text field references to hide or
		// show them.
		if (jAssociationTabPanel == null) {
					
			jLabelFloat1 = new JLabel();		
			jLabelFloat1.setBounds(new Rectangle(5, 125, 115, 16));
			jLabelFloat1.setText(label1Name);
		
			jLabelFloat2 = new JLabel();
			jLabelFloat2.setText(label2Name);
			jLabelFloat2.setBounds(new Rectangle(5, 150, 115, 16));

			jAssociationTabPanel = new JPanel();
			jAssociationTabPanel .setLayout(null);
		
			jAssociationTabPanel .add(jLabelFloat1, null);
			jAssociationTabPanel .add(jLabelFloat2, null);
			jAssociationTabPanel .add(getJTextFieldLabel1(), null);
			jAssociationTabPanel .add(getJTextFieldLabel2(), null);
			jAssociationTabPanel .add(getJAssociationComboBox(), null);
			
			fillAssociationCombo();
	
			jAssociationTabPanel .add(getJEditorPaneAssoc(), null);
		}
		
		return jAssociationTabPanel;
	}

	private JEditorPane getJEditorPaneAssoc() {
		if (jEditorPaneAssoc == null) {
			jEditorPaneAssoc = new JEditorPane();
			jEditorPaneAssoc.setBounds(new Rectangle(7, 6, 360, 89));
			jEditorPaneAssoc.setContentType("text/html");
			
			jEditorPaneAssoc.setEditable(false);
			
			// Set rendering of HTML to use system font for consistent look.
			jEditorPaneAssoc.setBackground(UIManager.getColor("Panel.background"));
			Font font = UIManager.getFont("Label.font");
			String bodyRule = "body { font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; }";
			((HTMLDocument)jEditorPaneAssoc.getDocument()).getStyleSheet().addRule(bodyRule);
			String message="";
			// Both names empty means no association with credentials is chosen, so the two fields
			// are hidden and the first-step instructions are shown; at construction this branch is
			// taken because the names start empty.
			if(_label1Name.trim().length()==0 && _label2Name.trim().length()==0)
			{
				message = Resources.global.getString("SIGNIN_ASSOC_INSTRUCTIONS_FIRST");	
				jTextFieldLabel1.setVisible(false);
				jTextFieldLabel2.setVisible(false);
			}
			else
			{
				message = Resources.global.getString("SIGNIN_ASSOC_INSTRUCTIONS");
				message = MessageFormat.format(message, _label1Name, _label2Name);
				jTextFieldLabel1.setVisible(true);
				jTextFieldLabel2.setVisible(true);
			}
			jEditorPaneAssoc.setText(message);
			jEditorPaneAssoc.addHyperlinkListener(this);
		}

		return jEditorPaneAssoc;
	}

	/**
	 * Loads the association list from the web service and installs it as the combo model,
	 * selecting entry 0. If the call fails the list keeps its previous value, null on first load,
	 * and the combo is left empty.
	 */
	private void fillAssociationCombo() {
		SelTab selTab = SelTab.values()[2];
		
		try {
			_associations = MainPanel.get_webService().getAssociationsWSpecialLogin();
		} catch (RemoteCallFailure e) {
		}
	
		if(_associations!=null)
		{
			// The model holds the list's objects in the list's order, which getAssocID and
			// itemStateChanged rely on when they index _associations by combo index.
			DefaultComboBoxModel model = new DefaultComboBoxModel(_associations.toArray());
			jAssociationComboBox.setModel(model);
			jAssociationComboBox.setSelectedIndex(0);	
			repaint();
		}
	}

	private JTextField getJTextFieldLabel1() {
		if(jTextFieldLabel1==null)
		{
			jTextFieldLabel1 = new JTextField();
			jTextFieldLabel1.setBounds(new Rectangle(122, 124, 245, 20));
		}
		return 	jTextFieldLabel1;	
	}

	private JTextField getJTextFieldLabel2() {
		if(jTextFieldLabel2==null)
		{
			// A password field, so actionPerformed reads it through getPassword.
			jTextFieldLabel2 = new JPasswordField();
			jTextFieldLabel2.setBounds(new Rectangle(122, 149, 245, 20));
		}
		return 	jTextFieldLabel2;	
	}

	private JComboBox getJAssociationComboBox() {
		if(jAssociationComboBox==null)
		{
			jAssociationComboBox = new JComboBox();
			jAssociationComboBox.setBounds(new Rectangle(6, 96, 362, 22));
			jAssociationComboBox.addItemListener(this);
		}
		return 	jAssociationComboBox;	
	}

	/**
	 * Returns the GUID of the selected association, or empty when index 0 or nothing (-1) is
	 * selected or the association has no credential names; index 0 is never returned as a choice.
	 * Example: selecting entry 3 with _credNames "A|B" returns its _associationGUID.
	 */
	private String getAssocID() 
	{
		String nRet="";
		int nSelect=jAssociationComboBox.getSelectedIndex();
		
		if(nSelect>0)
		{
			clsAssociation oAssoc=(clsAssociation) _associations.get(nSelect);
			
			if (oAssoc!=null && oAssoc._credNames.trim().length()>0)
			{
				nRet=oAssoc._associationGUID;
			}
		}
		
		return nRet;
	}

	/**
	 * Runs on every item event, both deselection and selection, and rebuilds the association tab
	 * from the current selection: label names, field visibility and instruction text.
	 */
	public void itemStateChanged(ItemEvent arg0) {
		
		_label1Name="";
		_label2Name="";
		
		int nSelect=jAssociationComboBox.getSelectedIndex();
		if(nSelect>0)
		{
			clsAssociation oAssoc=(clsAssociation) _associations.get(nSelect);
			if(oAssoc!=null && oAssoc._credNames.trim().length()>0)
			{
				// _credNames holds the two labels separated by "|"; both must be non-blank,
				// otherwise the names stay empty and the fields are hidden. Example: "Member
				// ID|PIN" gives the labels "Member ID" and "PIN".
				String[] labels=oAssoc._credNames.split("\\|");
				
				if(labels[0].trim().length()>0 && labels[1].trim().length()>0)
				{
					_label1Name=labels[0];
					_label2Name=labels[1];
				}
			}
		}
		
		// Update labels text
		jLabelFloat1.setText(_label1Name);
		jLabelFloat2.setText(_label2Name);
		
		// Update bottom string
		String message="";
		if(_label1Name.trim().length()==0 && _label2Name.trim().length()==0)
		{
			message = Resources.global.getString("SIGNIN_ASSOC_INSTRUCTIONS_FIRST");
			// Clears values typed for a previously selected association before the fields are
			// hidden.
			jTextFieldLabel1.setText("");
			jTextFieldLabel2.setText("");
			jTextFieldLabel1.setVisible(false);
			jTextFieldLabel2.setVisible(false);
		}
		else
		{
			message = Resources.global.getString("SIGNIN_ASSOC_INSTRUCTIONS");
			message = MessageFormat.format(message, _label1Name, _label2Name);
			jTextFieldLabel1.setVisible(true);
			jTextFieldLabel2.setVisible(true);
		}
		
		jEditorPaneAssoc.setText(message);
	}
}
