/*
 * Adapts the shared main form panel for use inside an applet, driven by a server-side web service
 * and a per-member local folder. getAppletPanelInstance hands out a single panel, and
 * startApplication sets up menus, the web service and the local user before a background thread
 * loads libraries, subforms and logos, then calls setDocsTab and optionally opens a transaction by
 * guid. setDocsTab computes isAllowed from the user profile and the static agentGuid, and that
 * flag gates useDocManager. actionPerformed dispatches ribbon and menu commands whose names match
 * the action commands registered in creaRibbonBar, and passes any command it does not handle to
 * the superclass.
 */
package br.com.sylabex.javaformsapplication.online;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.SubForm;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.FormBuyerDefaults;
import br.com.sylabex.javaformsapplication.zipform.FormSellerDefaults;
import br.com.sylabex.javaformsapplication.zipform.FormTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.TabSynchronizer;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.ui.PlasticTabbedPaneUI;
import br.com.sylabex.ui.RibbonBar;
import br.com.sylabex.ui.RibbonTabbedPane;

import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.norralix.docmanager.DocManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.w3c.dom.Node;

public class AppletPanel extends MainPanel {

    /**
     * When non-blank, setDocsTab asks the server whether this agent uses document management, and
     * the document manager is bound to this guid and agentEmail instead of the current user's
     * member id.
     */
    public static String agentGuid = "";
    public static String agentEmail = "";
    /**
     * Recomputed from false on every setDocsTab call; useDocManager returns null unless it is
     * true.
     */
    private boolean isAllowed = false;
    
    /**
     * Read only when getDocManager first builds the DocManager, so a later change does not reach
     * an existing manager.
     */
    public String _sLang;

    /**
     * returns the shared instance, resetting it when it already exists
     */
    public static synchronized AppletPanel getAppletPanelInstance() {
	// The first call builds the panel; later calls reset and return the same instance, so callers
	// share one panel until destroy clears it.
	if (instance == null) {
	    System.out.println("Creating new AppletPanel instance.");
	    instance = new AppletPanel(new BorderLayout());
	} else if (instance != null) {
	    instance.reset();
	    System.out.println("AppletPanel instance already exist. Reseting");
	} else {
	    System.out.println("Creating new AppletPanel instance.");
	    instance = new AppletPanel(new BorderLayout());
	}
	return (AppletPanel) instance;
    }

    /**
     * constructor
     */
    private AppletPanel(LayoutManager arg0) {
	super(arg0);
	_FromApplet = true;
    }

    @Override
    public void onNewDocument() {

	// Clears data_fixed_d before the superclass builds the new document; afterwards the new
	// document is flagged as coming from the server, which requires super.onNewDocument to leave
	// _Document non-null.
	if (data_fixed_d != null)
	    data_fixed_d = null;

	super.onNewDocument();
	_Document.setFromServer(true);
    }

    public void openTransaction() {
	FormTransactionManager formManager = new FormTransactionManager();
	formManager.setLocationRelativeTo(null);
	formManager.setModal(true);
	// The dialog is modal, so setVisible blocks until it closes and repaint runs afterwards.
	formManager.setVisible(true);
	formManager.repaint();
    }

    /**
     * Created lazily by getDocManager and cached for the panel's life; getDocManager ignores
     * isAllowed, while useDocManager applies it.
     */
    private DocManager docManager = null;

    @Override
    public DocManager getDocManager() {
	if (docManager == null) {
	    docManager = new DocManager(_FrameOwner, this, fwait, _sLang);
	}
	return docManager;
    }

    @Override
    public DocManager useDocManager() {
	if (isAllowed) {
	    return getDocManager();
	} else {
	    return null;
	}
    }

    /**
     * handle the menu commands
     */
    @Override
    public void actionPerformed(ActionEvent e) {
	// While a SubForm is open, every command except cut, copy, paste and the text-case commands
	// (textcase16, c, u, l) closes it with mode 3 before the command is dispatched.
	if (SubForm.getInstance() != null) {
	    if (!("cut".equalsIgnoreCase(e.getActionCommand()) || "copy".equalsIgnoreCase(e.getActionCommand())
	            || "paste".equalsIgnoreCase(e.getActionCommand())
	            || "textcase16".equalsIgnoreCase(e.getActionCommand()) || "c".equalsIgnoreCase(e.getActionCommand())
	            || "u".equalsIgnoreCase(e.getActionCommand()) || "l".equalsIgnoreCase(e.getActionCommand()))) {
		SubForm.getInstance().closeMode(3);
	    }
	}
	// -- New
	if ((e.getActionCommand().compareTo("new32") == 0) || (e.getActionCommand().compareTo("new") == 0)) { // New
	    // transaction
	    _WorkingWithTemplate = false;
	    createDocument();
	}
	// -- Open
	else if ("openTransaction32".equals(e.getActionCommand()) || "open".equals(e.getActionCommand())) {
	    // The transaction dialog opens only when saveOpen returns true.
	    boolean open = saveOpen();
	    if (open) {
		openTransaction();
	    }
	} // Edit
	else if (((e.getActionCommand().compareToIgnoreCase("editTransactionHeader32")) == 0)
	        || ((e.getActionCommand().compareToIgnoreCase("editTransactionHeader")) == 0)) { // Edit
	    // transaction
	    // header

	    editTransaction();
	} // About
	else if ("aboutApplet".equals(e.getActionCommand()) || "aboutApplet32".equals(e.getActionCommand())) {
	    FormAboutOnline formabout = new FormAboutOnline(_FrameOwner);
	    formabout.setLocationRelativeTo(null);
	    formabout.setModal(true);
	    formabout.setVisible(true);
	} else if ("saveToServer32".equals(e.getActionCommand()) || "saveToServer".equals(e.getActionCommand())) {
	    // Save
	    JBaseField.autoRemoveLastEditor();
	    if (_Document != null) {
		// After the save the document is marked unmodified, and auto-save is started if its timer
		// is active but not yet running.
		saveOnline(false, false);
		_Document.setModified(false);
		if (isTimerActive() && !isAutoSaveInitialized()) {
		    initializeAutoSave();
		}
	    } else
		JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
	    // Save As
	} else if ("saveAs16".equals(e.getActionCommand())) {
	    saveTransactionAs();
	}

	// Save
	else if ("save16".equals(e.getActionCommand()) || "save32".equals(e.getActionCommand())) {
	    // isSave skips the save for a missing document and for a dummy transaction whose header
	    // edit does not return true.
	    if (isSave()) {
		saveTransaction(false, false);
		if (isTimerActive() && !isAutoSaveInitialized()) {
		    initializeAutoSave();
		}
	    }
	} // Save as template
	else if ("saveAsTemplate".equals(e.getActionCommand())) {
	    if (_Document != null) {
		saveTransactionTemplate();
	    } else
		JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
	}

	// Users manager
	else if ((e.getActionCommand().compareToIgnoreCase("usersManager32")) == 0
	        || (e.getActionCommand().compareToIgnoreCase("usersManager")) == 0) {
	    // After the user manager closes, the possibly changed current user is copied here and to
	    // Spyglass, and auto-save is aligned with the new user's timer setting: restarted or
	    // started when active, stopped when inactive.
	    userManager.openUserManager(true);
	    currentUser = userManager.currentUser;
	    Spyglass.localUser = currentUser;
	    if (isTimerActive()) {
		getTimerAutoSave().resetTimerInterval();
		if (!isAutoSaveInitialized()) {
		    initializeAutoSave();
		}
	    } else {
		if (isAutoSaveInitialized()) {
		    finalizeAutoSave();
		}
	    }
	} else if ("buyer32".equals(e.getActionCommand())) { // buyer list
	    // The buyer and seller dialogs are not set modal here, unlike the transaction and about
	    // dialogs.
	    FormBuyerDefaults formBuyer = new FormBuyerDefaults(_FrameOwner, buyerManager);
	    formBuyer.setLocationRelativeTo(null);
	    formBuyer.setVisible(true);

	} else if ("seller32".equals(e.getActionCommand())) { // seller list
	    FormSellerDefaults formSeller = new FormSellerDefaults(_FrameOwner, sellerManager);
	    formSeller.setLocationRelativeTo(null);
	    formSeller.setVisible(true);

	} else
	    super.actionPerformed(e);

	// Runs after every command, including those delegated to the superclass, so button states
	// reflect the result.
	setToolbarButtonStatus();
    }

    /**
     * what to save if anything
     */

    private boolean isSave() {

	// Short-circuit order matters: isDummyTransaction dereferences _Document, so it is reached
	// only when a document exists.
	return _Document != null && !isDummyTransaction();
    }

    /**
     * is it a dummy
     */
    private boolean isDummyTransaction() {
	// For a dummy document this opens the header edit through editTransaction; the document counts
	// as dummy only when that call returns false.
	return _Document.isDummy && !editTransaction();
    }

    /**
     * build the ribbon bar
     */
    public void creaRibbonBar() {
	// Tabs are added in the order File, Edit, Tools, then Documents when a DocManager exists, then
	// Help; selectTab relies on this order through fixed indices.
	_tabPanelRibbonBar = new RibbonTabbedPane(true);
	PlasticTabbedPaneUI tabui = new PlasticTabbedPaneUI();
	tabui.setUserTabWidth(140);
	_tabPanelRibbonBar.setUI(tabui);

	fileBar = new RibbonBar(this, jFilePopup);
	_tabPanelRibbonBar.addGlobal("TAB_FILE", fileBar);

	// The second argument is also the action command; for example "new32", "save32" and "buyer32"
	// are matched in actionPerformed, and commands not handled there go to MainPanel.
	fileBar.addButtonGlobal("TOOLBAR_BUTTON_NEW", "new32", "new32over", "TOOLBAR_HINT_NEW");
	fileBar.addButtonGlobal("TOOLBAR_BUTTON_TXCONTACTS", "TXContact_main", "TXContact_over",
	        "TOOLBAR_HINT_TXCONTACTS");

	fileBar.addPopupButtonGlobal("applyTemplate32", "applyTemplate32over", "TOOLBAR_BUTTON_APPLY_TEMPLATE",
	        "applyTemplate32over", "TOOLBAR_HINT_APPLY_TEMPLATE");

	fileBar.addButtonGlobal("TOOLBAR_BUTTON_OPEN", "openTransaction32", "openTransaction32over",
	        "TOOLBAR_HINT_OPEN");
	fileBar.addButtonGlobal("TOOLBAR_BUTTON_CLOSE", "closeTransaction32", "closeTransaction32over",
	        "TOOLBAR_HINT_CLOSE");

	fileBar.addButtonGlobal("TOOLBAR_BUTTON_SAVE", "save32", "save32over", "TOOLBAR_HINT_SAVE");
	fileBar.addButtonGlobal("TOOLBAR_BUTTON_SAVE_AS_PDF", "exportToPdf32", "exportToPdf32over",
	        "TOOLBAR_HINT_SAVE_AS_PDF");

	fileBar.addPopupButtonGlobal("print32", "print32over", "TOOLBAR_BUTTON_PRINT", "print32",
	        "TOOLBAR_HINT_PRINT");
	fileBar.addButtonGlobal("TOOLBAR_BUTTON_SEND_MAIL", "mail32", "mail32over", "TOOLBAR_HINT_SEND_MAIL");
	fileBar.addButtonGlobal("TOOLBAR_BUTTON_SEND_FAX", "fax32", "fax32over", "TOOLBAR_HINT_SEND_FAX");

	fileBar.addPopupButtonGlobal("signature32", "signature32over", "TOOLBAR_BUTTON_ESIGNATURE", "signature32",
	        "TOOLBAR_HINT_ESIGNATURE");
	fileBar.addButtonGlobal("TOOLBAR_BUTTON_FILE_MENU", "help32File", "help32overFile", "TOOLBAR_HINT_HELP");

	editBar = new RibbonBar(this, jEditPopup);
	_tabPanelRibbonBar.addGlobal("TAB_EDIT", editBar);

	editBar.addButtonGlobal("TOOLBAR_BUTTON_EDIT", "editTransactionHeader32", "editTransactionHeader32over",
	        "TOOLBAR_HINT_EDIT");

	editBar.addButtonGlobal("TOOLBAR_BUTTON_CLAUSES", "clauseEditor32", "clauseEditor32over",
	        "TOOLBAR_HINT_CLAUSES");
	editBar.addPopupButtonGlobal("notes32", "notes32over", "TOOLBAR_BUTTON_NOTES", "showNote",
	        "TOOLBAR_HINT_NOTES");
	editBar.addButtonGlobal("TOOLBAR_BUTTON_LOOK_UP_FIELDS", "lookUp32", "lookUp32over",
	        "TOOLBAR_HINT_LOOK_UP_FIELDS");
	// The quick-fill button is kept in a field so other code can reach it after the ribbon is
	// built.
	_btnFormViewQuickFill = editBar.addButtonGlobal("TOOLBAR_BUTTON_QUICK_FILL", "dialogView32", "dialogView32over",
	        "TOOLBAR_HINT_QUICK_FILL");

	editBar.addButtonGlobal("TOOLBAR_BUTTON_EDIT_MENU", "help32Edit", "help32overEdit", "TOOLBAR_HINT_HELP");

	toolBar = new RibbonBar(this, jToolsPopup);
	_tabPanelRibbonBar.addGlobal("TAB_TOOLS", toolBar);

	toolBar.addPopupButtonGlobal("spellCheck32", "spellCheck32over", "TOOLBAR_BUTTON_SPELL_CHECK", "spellCheck32",
	        "TOOLBAR_HINT_SPELL_CHECK");
	toolBar.addButtonGlobal("TOOLBAR_BUTTON_CALCULATOR", "calculator32", "calculator32over",
	        "TOOLBAR_HINT_CALCULATOR");
	toolBar.addButtonGlobal("TOOLBAR_BUTTON_MLS_CONNECT", "mlsconnect32", "mlsconnect32over",
	        "TOOLBAR_HINT_MLS_CONNECT");
	toolBar.addButtonGlobal("TOOLBAR_BUTTON_BUYER", "buyer32", "buyer32over", "TOOLBAR_HINT_BUYER");
	toolBar.addButtonGlobal("TOOLBAR_BUTTON_SELLER", "seller32", "seller32over", "TOOLBAR_HINT_SELLER");
	toolBar.addButtonGlobal("TOOLBAR_BUTTON_USER_PROFILE", "usersManager32", "usersManager32over",
	        "TOOLBAR_HINT_USER_PROFILE");
	toolBar.addButtonGlobal("TOOLBAR_BUTTON_CONTACTS", "contacts_main", "contacts_over", "TOOLBAR_HINT_CONTACTS");

	toolBar.addButtonGlobal("TOOLBAR_BUTTON_TOOLS_MENU", "help32Tools", "help32overTools", "TOOLBAR_HINT_HELP");

	DocManager docManager = getDocManager();
	if (docManager != null) {
	    JPopupMenu jDocPopup = docManager.getTabBarPopupMenu();
	    JPanel tabPanel = docManager.getTabPanel();
	    // The documents bar has no listener panel and uses the DocManager's own popup and tab
	    // panel. Registering it with the "DocStorage" synchronizer, and adding the synchronizer as
	    // a change listener, ties ribbon tab changes to that bar.
	    RibbonBar docBar = new RibbonBar(null, jDocPopup, tabPanel);
	    _tabPanelRibbonBar.addGlobal("TAB_DOCUMENTS", docBar);
	    TabSynchronizer sync = TabSynchronizer.getInstance("DocStorage");
	    sync.addEntry(_tabPanelRibbonBar, docBar);
	    _tabPanelRibbonBar.addChangeListener(sync);
	}

	helpBar = new RibbonBar(this, jHelpPopup);
	_tabPanelRibbonBar.addGlobal("TAB_HELP", helpBar);

	helpBar.addButtonGlobal("TOOLBAR_BUTTON_FAQ", "faq32", "faq32over", "TOOLBAR_HINT_FAQ");
	helpBar.addButtonGlobal("TOOLBAR_BUTTON_GLOBAL_HELP", "globalHelp32", "globalHelp32over",
	        "TOOLBAR_HINT_GLOBAL_HELP");
	helpBar.addButtonGlobal("TOOLBAR_BUTTON_ZIPFORM_STORE", "zipformStore32", "zipformStore32over",
	        "TOOLBAR_HINT_ZIPFORM_STORE");
	helpBar.addButtonGlobal("TOOLBAR_BUTTON_TRAINING_MOVIES", "navMediaPlay32", "navMediaPlay32over",
	        "TOOLBAR_HINT_TRAINING_MOVIES");
	helpBar.addButtonGlobal("TOOLBAR_BUTTON_ABOUT", "aboutApplet32", "aboutApplet32over", "TOOLBAR_HINT_ABOUT");
	helpBar.addButtonGlobal("TOOLBAR_BUTTON_HELP", "helphelp32", "helphelp32over", "TOOLBAR_HINT_HELP");

    }

    /**
     * @param guid
     *            doc guid
     * @return true if the transaction was opened
     */
    public boolean openTransactionGuid(String guid) {
	// Null or empty guids return false. When a document is open, a guid found as a substring of
	// its stored guid is treated as the same document and not reopened; for example, "abc" matches
	// a stored "{abc}".
	callOnShare = false;
	if (guid == null || guid.length() == 0)
	    return false;
	if (_Document == null) {
	    return startNewGuid(guid);
	} else {
	    // make sure we are not trying to reopen the same document
	    if (!_Document.oTransDetail._strGuId.contains(guid))
		return startNewGuid(guid);// open the guid
	    else
		return false;
	}
    }

    /**
     * @param guid
     *            doc guid
     * @return true if the document was found
     */
    protected boolean startNewGuid(String guid) {
	// A RemoteCallFailure is swallowed and leaves the node null, so the method returns false. Once
	// a node arrives it returns true even if OnOpenXZFX fails, and the form list is refilled only
	// when form controls are not hidden.
	get_webService().setShowWaitDialog(getRootPane());
	System.out.println("->Calling transaction from ZFO: " + guid);
	Node xzfxNode = null;
	try {
	    xzfxNode = get_webService().getZFOXzfx(guid);
	} catch (RemoteCallFailure e) {
	}

	if (xzfxNode != null) {
	    if (OnOpenXZFX(xzfxNode, true, false)) {
		if ((MainPanel.getInstance() != null)
		        && (MainPanel.getInstance().currentUser != null)
		        && (MainPanel.getInstance().currentUser.userProfile != null)
		        && (MainPanel.getInstance().currentUser.userProfile._attrHideFormControls < 1)) {
		    ClsLibraryDetail library = (ClsLibraryDetail) _comboLibrary.getSelectedItem();
		    fillAllFormList(library._forms, false);
		}
	    }
	    return true;
	} else
	    return false;
    }

    @Override
    public boolean startApplication(Frame owner, String guId, String userId, String memberId) {
	// The four-argument entry point always runs as a normal start, not an upgrade.
	return startApplication(owner, guId, userId, memberId, false);
    }

    public boolean startApplication(Frame owner, String guId, String userId, String memberId, boolean fromUpgrade) {
	// The superclass runs first; the popup items below are appended after whatever it adds.
	super.startApplication(owner, guId, userId, memberId);

	jToolsPopup.AddGlobal("POPUP_ITEM_USER_PROFILE", "usersManager", true);
	jToolsPopup.AddGlobal("POPUP_ITEM_CONTACTS", "contacts16_main", true);
	jToolsPopup.AddGlobal("POPUP_ITEM_HELP", "helpTools", true);

	jHelpPopup.AddGlobal("POPUP_ITEM_FAQ", "faq", true);
	jHelpPopup.AddGlobal("POPUP_ITEM_GLOBAL_HELP", "globalHelp", true);
	jHelpPopup.AddGlobal("POPUP_ITEM_SHOW_FORM_VERSION", "showformversion", true);
	jHelpPopup.AddGlobal("POPUP_ITEM_TRAINING_MOVIES", "navMediaPlay", true);
	jHelpPopup.AddGlobal("POPUP_ITEM_ZIPFORM_STORE", "zipformStore", true);
	jHelpPopup.AddGlobal("POPUP_ITEM_ABOUT", "aboutApplet", true);
	jHelpPopup.AddGlobal("POPUP_ITEM_HELP", "helphelp", true);

	jHelpPopup.addSeparator();

	jHelpPopup.AddGlobal("POPUP_ITEM_REMOVE_FORMS", "formsDelete", true);
	jHelpPopup.AddGlobal("POPUP_ITEM_REMOVE_LOGOS", "logosDelete", true);

	// The web service and member id are set before UsersManager is built and before any profile
	// call that uses them.
	set_webService(new ZipFormServices(_FrameOwner));
	get_webService().getCredentials().userId = memberId;
	get_webService().updateZFOMemberId(memberId);
	userManager = new UsersManager(_FrameOwner, _strUserPath, userId, memberId);

	ArrayList<LocalUser> localUsers = userManager.localUsers;
	boolean haveProfile = false;
	// go look for current user to be used
	if (!fromUpgrade) {
	    // Takes the first local user whose id matches case-insensitively. On an upgrade the search
	    // is skipped, so an admin user is always created.
	    for (LocalUser user : localUsers) {
		if (user._strUserID.equalsIgnoreCase(userId)) {
		    userManager.setCurrentUser(user);
		    haveProfile = true;
		    break;
		}
	    }
	}
	// if we don't have a user set one
	if (!haveProfile) {
	    userManager.createAdminUser(userId, memberId);
	}

	currentUser = userManager.currentUser;

	get_webService().setShowWaitDialog(getRootPane());
	try {
	    // The profile download, the online options and the font check share one try block, so a
	    // failure skips the remaining steps and is only printed.
	    currentUser.downloadProfile(get_webService());

	    currentUser.loadOnlineOptions();
	    // Load up the fonts we need
	    get_webService().checkFonts();

	} catch (RemoteCallFailure remoteCallFailure) {
	    remoteCallFailure.printStackTrace();
	}
	get_webService().setShowWaitDialog(null);
	// The remaining setup runs on this thread, and the method returns true before it finishes;
	// FormsApplet is marked initialized only near the thread's end.
	_threadSave = new Thread() {
	    @Override
	    public void run() {
		get_webService().setShowWaitDialog(getRootPane());
		try {
		    // Libraries are fetched only when form controls are shown and none are loaded yet;
		    // join waits for the fetching thread to finish.
		    if ((currentUser != null) && (currentUser.userProfile != null)
			    && (currentUser.userProfile._attrHideFormControls < 1)
			    && ((currentUser.libraries == null) || (currentUser.libraries.size() == 0))) {
			try {
			    currentUser.getlibrariesFromServer(get_webService()).join();
			} catch (InterruptedException ex) {
			    ex.printStackTrace();
			}
		    }

		} catch (RemoteCallFailure e) {
		}
		get_webService().setShowWaitDialog(null);

		Spyglass.localUser = userManager.currentUser;
		DocManager docMan = getDocManager();
		if (docMan != null) {
		    docMan.setUser(currentUser.userProfile._strMemberId, currentUser.getDisplayName(),
			    currentUser.isRealFast());
		}
		userManager.save();
		if ((currentUser != null) && (currentUser.userProfile != null)
		        && (currentUser.userProfile._attrHideFormControls < 1)) {

		    // A failed subform download leaves subFormsLibrary unchanged.
		    if ((currentUser.userProfile._strMemberId != null) && (currentUser.userProfile._strMemberId.length() > 0)) {
			get_webService().setZFMemberId(currentUser.userProfile._strMemberId);
			try {
			    subFormsLibrary = get_webService().GetZFOSubformsZFX();
			} catch (RemoteCallFailure failure) {
			}

		    }

		    if ((currentUser.userProfile._strMemberId != null) && (currentUser.userProfile._strMemberId.length() > 0)) {
			get_webService().setZFMemberId(currentUser.userProfile._strMemberId);
			// download the member's logos

			try {
			    // _strLogos is a comma-separated list. For example, "a, ,b" requests "a" and "b"
			    // and skips the blank entry. A false result shows a message per logo, while a
			    // RemoteCallFailure abandons the remaining logos.
			    String Logos = currentUser.userProfile._strLogos;
			    String ss = "";
			    String[] Logoarray = Logos.split(",");
			    for (int i = 0; i < Logoarray.length; i++) {
				ss = Logoarray[i].trim();
				if (ss.length() > 0) {
				    if (!get_webService().getZFOLogo(ss)) {
					JOptionPane.showMessageDialog(_FrameOwner, Resources.global
					        .getString("UNABLE_TO_LOAD_LOGO") + " : " + ss);
				    }

				}
			    }
			} catch (RemoteCallFailure failure) {
			}

		    }

		    // fill library combo box
		    SwingUtilities.invokeLater(new Runnable() {
			// The combo is filled through invokeLater because this code runs on the background
			// thread rather than the Swing event thread.
			@Override
			public void run() {
			    fillComboLibraries();
			}
		    });

		}
		// These steps run whether or not form controls are hidden, after libraries and logos have
		// been handled.
		registerFonts();
		MainPanel.getInstance().setFeatureVisibility();
		FormsApplet.getInstance().setAppletIsInitialized(true);

		setDocsTab();

		MainPanel.getInstance().setToolbarButtonStatus();

		// check if guid was passed into applet
		if ((guId != null) && (guId.trim().length() > 0)) {
		    // The guid passed at start-up is opened last, after the documents tab and library
		    // combo have been set up.
		    openTransactionGuid(guId);
		}
	    }
	};

	_threadSave.start(); // and start it running
	return true;
    }

    /**
     * sets up what should be shown for the doc tab
     */
    public void setDocsTab() {

	// Closes any open transaction and clears isAllowed before the rules below set it again.
	closeTransaction();
	boolean agentBuyHimself = false;
	isAllowed = false;

	// With a profile that hides the vault while showing form controls, the documents tabs are
	// removed and isAllowed stays false.
	if ((currentUser != null) && (currentUser.userProfile != null)
	        && (currentUser.userProfile._attrShowZipVault == 0) && (currentUser.userProfile._attrHideFormControls < 1)) {
	    removeDocStorageTabs();
	} else {

	    boolean hasProfile = currentUser != null && currentUser.userProfile != null;
	    if (hasProfile) {
		// Rules apply in order and later ones override. Example: _DocManagerAllowed true, agent
		// set, server says the agent does document management, _CanViewOtherDocMgt false and form
		// controls shown gives false. Any positive _attrHideFormControls forces true.
		isAllowed = currentUser.userProfile._DocManagerAllowed;
	    }

	    if (agentGuid != null && agentGuid.trim().length() > 0) {
		try {
		    agentBuyHimself = get_webService().CheckUserDoesDocMgt(agentGuid);
		} catch (RemoteCallFailure remoteCallFailure) {
		    remoteCallFailure.printStackTrace();
		}
	    }
	    if (hasProfile) {
		if (currentUser.userProfile._CanViewOtherDocMgt == true && agentBuyHimself == true) {
		    isAllowed = currentUser.userProfile._CanViewOtherDocMgt;
		}
	    }
	    if (agentGuid != null && agentGuid.trim().length() > 0
	            && hasProfile && currentUser.userProfile._CanViewOtherDocMgt == false && agentBuyHimself == true) {
		isAllowed = false;
	    }

	    if (agentGuid != null && agentGuid.trim().length() > 0
	            && hasProfile && currentUser.userProfile._attrHideFormControls > 0) {
		isAllowed = true;
	    }

	    if (hasProfile && currentUser.userProfile._attrHideFormControls > 0)
		isAllowed = true;

	    // The second argument is true only when no agent guid is set.
	    setEnabledDocTab(isAllowed, agentGuid == null || agentGuid.trim().length() == 0);

	    DocManager docMan = getDocManager();
	    if (docMan != null && hasProfile) {
		// Binds the document manager to the user's own member id when there is no agent, otherwise
		// to the agent's guid and email.
		if (agentGuid == null || agentGuid.trim().length() == 0)
		    docMan.setUser(currentUser.userProfile._strMemberId, currentUser.getDisplayName(),
		            currentUser.isRealFast());
		else if (agentGuid != null && agentGuid.trim().length() > 0)
		    docMan.setUser(agentGuid, agentEmail, currentUser.isRealFast());
	    }

	    // local library allowed
	    if (hasProfile)
		setEnabledFormLibraryTab(currentUser.userProfile._attrHideFormControls < 1);

	    // Hiding form controls also hides the form list on the right of the center split pane, and
	    // validate re-lays out the panel.
	    if (hasProfile && currentUser.userProfile._attrHideFormControls > 0) {
		// disable form list
		_splitPaneCenter.getRightComponent().setVisible(false);

		validate();
	    }
	}
    }

    @Override
    protected void initWorkingDirectory(String memberId) {
	// Strips braces from the member id; for example "{ABC}" becomes "ABC", the form compared
	// against folder entries below.
	if (memberId.startsWith("{")) {
	    memberId = memberId.replaceAll("[{}]", "");
	}
	super.initWorkingDirectory(memberId);
	// find the user folder whose first guid entry matches this member
	File rootDir = new File(_strZipForm);
	String userFolder = "";
	// Only folders whose names contain the ZFO_USER_DIR_BASE text are scanned, through
	// AppletUserDirectoryFilter.
	File[] dirList = rootDir.listFiles(new AppletUserDirectoryFilter());
	loops:
	for (File dir : dirList) {
	    String[] names = dir.list();
	    boolean found = false;
	    // Only the first entry that starts with "{" in each folder is examined, with its first and
	    // last characters removed; the inner loop stops there whether or not it matches, and the
	    // comparison ignores case.
	    for (String name : names) {
		if (name.startsWith("{")) {
		    String guid = name.substring(1, name.length() - 1);
		    if (memberId.equalsIgnoreCase(guid)) {
			userFolder = dir.getName();
			found = true;
		    }
		    break;
		}
	    }
	    if (found) {
		break loops;
	    }
	}
	if (userFolder.length() == 0) {
	    // no folder found for this member, generate a folder name
	    // base name is get from the localization resource bundle. 
	    // The way it's built should avoid collision between existing directory names and generated one
	    for (int i = 1;; i++) {
		userFolder = Resources.global.getString("ZFO_USER_DIR_BASE") + i;
		String userFolderPath = _strZipForm + File.separator + userFolder;
		File file = new File(userFolderPath);
		if (!file.exists()) {
		    file.mkdir();
		    // create a directory with guid name, so the folder can be matched to the member later
		    String guidFolder = userFolderPath + File.separator + "{" + memberId + "}";
		    File gf = new File(guidFolder);
		    gf.mkdir();
		    break;
		}
	    }
	}
	// initialize user folders with user dir name
	initUserFolders(userFolder);
    }

    /**
     * Tabs are looked up by localized title; a missing tab gives -1 and nothing is removed.
     */
    private void removeDocStorageTabs() {
	int index = -1;
	if (formsAndDocs != null) {
	    index = formsAndDocs.indexOfTab(Resources.global.getString("OTHER_DOCUMENTS"));
	    if (index > -1) {
		formsAndDocs.removeTabAt(index);
	    }
	}
	index = _tabPanelRibbonBar.indexOfTab(Resources.global.getString("TAB_DOCUMENTS"));
	if (index > -1) {
	    _tabPanelRibbonBar.removeTabAt(index);
	}
    }
    
    /**
     * Accepts any name containing the base text anywhere, not only as a prefix, so generated
     * folders such as base plus a number always match.
     */
    private class AppletUserDirectoryFilter
            implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String name) {
        	boolean accept = name.indexOf(Resources.global.getString("ZFO_USER_DIR_BASE")) != -1;
            return accept;
        }
    }
      
    @Override
    public void finalize() throws Throwable {
	super.finalize();
	System.out.println("AppletPanel.finalize() called");
    }

    /**
     * Clearing the static instance makes the next getAppletPanelInstance build a new panel instead
     * of resetting this one.
     */
    public void destroy() {
	System.out.println("AppletPanel.destroy() called. Setting instance to null");
	try {
	    if (instance != null) {
		instance = null;
	    }
	} catch (Exception e) {
	}

    }

    public void selectTab(FormsApplet.SelectTab _selectTab) {

	// Indices follow the tab order from creaRibbonBar. Help uses the last index, so it stays
	// correct when the documents tab is absent, while VAULT assumes the documents tab sits at
	// index 3.
	switch (_selectTab) {
	case FILE:
	    _tabPanelRibbonBar.setSelectedIndex(0);
	    break;
	case EDIT:
	    _tabPanelRibbonBar.setSelectedIndex(1);
	    break;
	case TOOLS:
	    _tabPanelRibbonBar.setSelectedIndex(2);
	    break;
	case VAULT:
	    _tabPanelRibbonBar.setSelectedIndex(3);
	    break;
	case HELP:
	    int index = _tabPanelRibbonBar.getTabCount() - 1;
	    _tabPanelRibbonBar.setSelectedIndex(index);
	    break;
	}
	// Every choice except VAULT also returns formsAndDocs to its first tab.
	if (_selectTab != FormsApplet.SelectTab.VAULT) {
	    if (formsAndDocs != null) {
		formsAndDocs.setSelectedIndex(0);
	    }
	}
    }

    /**
     * reloads the current user's profile from the server
     * @return true if the profile loaded ok otherwise false
     */

    public boolean reloadProfile() {
	// Returns false when there is no current user or the download fails; the failure is printed.
	if (currentUser != null) {
	    try {
		currentUser.downloadProfile(get_webService());
		return true;
	    } catch (RemoteCallFailure e) {
		e.printStackTrace();
		return false;
	    }
	}
	return false;
    }

    /**
     * reloads the libraries combo box in a new order.<br>
     * <b>Ensure profile is first loaded with reloadProfile first</b>
     * 
     * @param _newLibsOrder
     *            comma delimited integer string containing indicies of new
     *            library order
     * @return true if the reorder was successful otherwise false
     */

    public boolean reloadLibsCombo(String _newLibsOrder) {
	// Each entry is an index into the loaded libraries. Example: libraries [A,B,C] with "2,0"
	// gives [C,A], and B is dropped. Entries that do not parse and negative numbers are skipped,
	// and "1,1" adds B twice.
	if (currentUser != null && _newLibsOrder != null && _newLibsOrder.trim().length() > 0) {
	    try {
		String ss = "";
		int nOrder = -1;
		ClsLibraryDetail tmpLib = null;
		String[] orders = _newLibsOrder.split(",");
		// Use loaded libraries purposely
		ArrayList<ClsLibraryDetail> libs = currentUser.getLoadedLibraries();
		if (libs == null || libs.size() <= 0) {
		    return false;
		}
		ArrayList<ClsLibraryDetail> newLibs = null;
		for (int i = 0; i < orders.length; i++) {
		    ss = orders[i].trim();
		    if (ss.length() > 0) {
			try {
			    nOrder = Integer.parseInt(ss.trim());
			} catch (NumberFormatException nfe) {
			    System.out.println("NumberFormatException: " + nfe.getMessage());
			    nOrder = -1;
			}
			if (nOrder > -1) {
			    // An out-of-range index throws here. The outer catch returns false before the
			    // combo or currentUser.libraries are touched.
			    tmpLib = libs.get(nOrder);
			    if (tmpLib != null) {
				if (newLibs == null)
				    newLibs = new ArrayList<ClsLibraryDetail>();
				newLibs.add(tmpLib);
			    }
			}
		    }
		}
		// When no entry yields a library, newLibs is still null, and null is both passed to the
		// combo and stored as the user's libraries.
		fillComboLibraries(newLibs);
		currentUser.libraries = newLibs;
		return true;
	    } catch (Exception e) {
		e.printStackTrace();
		return false;
	    }
	}
	return false;
    }
}
