/*
 * Connects the forms application to a remote e-signature web service, from recipient and file
 * selection through to opening the signing session in a browser. The order of calls matters.
 * getRecipientPanel builds the member list that the charge check, the upload and the annotation
 * step all read, and the optional file panel supplies extra documents. sendDocuments posts a
 * package of participants and document bytes, then copies the returned ids onto the recipients. It
 * then records the submission with the application's own web service and posts the signature field
 * positions. The service-side package id and URL live in fields shared with afterSigning.
 */
package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.TransactionFormsSelector.FormSelection;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import com.pelvaren.javaforms.esignatures.status.TransactionSignature;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.pelvaren.javaforms.util.ZFLogFactory;
import com.pelvaren.javaforms.ws.authentisign.AccountPostBody;
import com.pelvaren.javaforms.ws.authentisign.Annotation;
import com.pelvaren.javaforms.ws.authentisign.AnnotationsPostBody;
import com.pelvaren.javaforms.ws.authentisign.AuthentisignInfo;
import com.pelvaren.javaforms.ws.authentisign.AuthentisignPostBody;
import com.pelvaren.javaforms.ws.authentisign.AuthentisignPostResponse;
import com.pelvaren.javaforms.ws.authentisign.AuthentisignService;
import com.pelvaren.javaforms.ws.authentisign.FormMembers;
import com.pelvaren.javaforms.ws.authentisign.SignInfo;
import com.pelvaren.javaforms.ws.authentisign.SigningDocument;
import com.pelvaren.javaforms.ws.authentisign.SigningDocumentInfo;
import com.pelvaren.javaforms.ws.authentisign.SigningParticipant;
import com.pelvaren.javaforms.ws.authentisign.SsoGetResponse;
import com.pelvaren.javaforms.ws.docusign.ServiceConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class AuthentisignEngine implements ESignaturesEngine {

    /**
     * Lazily created single instance; getInstance is the only way to obtain the engine, so all
     * fields below are shared across every signing session.
     */
    private static AuthentisignEngine instance = null;
    
    private static Logger log = ZFLogFactory.getLogger(AuthentisignEngine.class);

    // frmproperty.ID for PROPERTY ADDRESS
    private static final int PROPERTY_ADDRESS_ID = 401;
    
    /**
     * Built by getRecipientPanel and read later by sendDocuments, checkForCharge and
     * submitAnnotations, so that method must run before any of them.
     */
    private FormMembers formMembers;
    /**
     * Client for the remote signing service, created once in the constructor.
     */
    private AuthentisignService authentisignWs;
    /**
     * Package id and signing URL returned by the last successful sendDocuments; recordOnline and
     * afterSigning read them afterwards.
     */
    private String authentisignId;
    private String authentisignUrl;
    
    // other files panel
    private JPanel jPanelOtherFile;  
    /**
     * Both are null until getOtherFilePanel first runs, which is why the reset and document code
     * check fileListModel for null.
     */
    private JList<File> fileList;
    private DefaultListModel<File> fileListModel;
    
    /**
     * Set when the user declines a charge or a token lookup fails; reported through isCanceled.
     */
    private boolean canceled = false;
    /**
     * Decided by checkForCharge and forwarded to the submission record; every cancel path resets
     * it to false.
     */
    private boolean doCharge = false;
    /**
     * Counts failed recording attempts in recordOnline; a success sets it to 10 so no further
     * retry happens.
     */
    private int retryCount;
    
    private AuthentisignEngine() {
    	authentisignWs = new AuthentisignService ();
    }
    
    public static AuthentisignEngine getInstance() {
    	if (instance == null) {
    		instance = new AuthentisignEngine();
    	}
    	return instance;
    }
        
    /**
     * Returns a one-element credentials array holding the user's service account id, or null when
     * the user does not have the feature enabled. When the user has no id yet, an account is
     * created from the profile's name, email and member code, and the new id is saved before the
     * array is built.
     */
    @Override
    public DocusignCredentials[] signIn(DocusignLogin login) throws Exception {
    	
    	DocusignCredentials[] dsCredentials = null;
    	MainPanel mainPanel = MainPanel.getInstance();
    	LocalUser user = mainPanel.currentUser;
    	
    	if (user.hasAuthentisignEnabled()) {
    		String asUserId = user.getAuthentisignId();
    		if (asUserId == null || asUserId.length() == 0) {
    			// check for Authentisign account here.
    	    	UserProfile up = user.userProfile;    	    	
    	    	
	    		AccountPostBody apb = new AccountPostBody();
	    		apb.firstName = up._strFirstName;
	    		apb.lastName = up._strLastName;
	    		apb.email = up._strEMail;
	    		apb.extranetCode = up._strMemberId;
	    		
	    		asUserId = authentisignWs.accountPost(apb).userGuid;
	    		
	    		// save the user info in user manager
	    		user.setAuthentisignId(asUserId);
    			// Persists the new id so later sessions reuse the account instead of creating
    			// another.
    			mainPanel.getUserManager().save(MainPanel._FromApplet);
    	    }
    		
    		dsCredentials = new DocusignCredentials[1];
    		dsCredentials[0] = new DocusignCredentials();
    		dsCredentials[0].setAccountName(Resources.global.getString("AUTHENTISIGN_RADIO_TEXT"));
    		dsCredentials[0].setUserId(mainPanel.currentUser.getAuthentisignId());
    	}
    	return dsCredentials;
    }

    /**
     * Resets per-session state before the recipient list is rebuilt: the global sign field
     * counter, any extra files chosen earlier and each form's stored sign fields. Without this,
     * fields from a previous attempt would be sent again.
     */
    @Override
    public JPanel getRecipientPanel(SigActionListener listener, List<ClsFormDetail> trans) {
    	
    	SignInfo.resetFieldIndex();    	
    	
    	// reset files list
    	if (fileListModel != null) {
    		fileListModel.clear();
    	}
    	// reset any saved signature fields
    	for (ClsFormDetail form : trans) {
    		form.clearSignFields();
    	}
		
    	// now show list of members
        formMembers = new FormMembers(MainPanel.getInstance()._FrameOwner, trans);
        formMembers.addSigActionListener(listener);
    	return formMembers.getJPanelMain();
    }
    
    /**
     * Builds and posts the signing package, returning true only when the service answers with a
     * signing URL. Expiration defaults to 10 days when the configured value is missing or not a
     * number. If the service rejects the user as unknown, the stored id is cleared and signIn
     * creates a fresh account before a single retry. Any other failure propagates to the caller.
     */
    @Override
    public boolean sendDocuments(DocusignCredentials credentials, String subject, Map<String, String> filesMap, List<TransactionFormsSelector.FormSelection> forms) throws Exception {
    	
    	long expdays;
    	try {
    		expdays = Long.parseLong(ServiceConfig.getProperty("as.expiration.days"));
    	}
    	catch (Exception ex) {
    		expdays = 10;
    	}
    	    	
    	AuthentisignPostBody data = new AuthentisignPostBody();
    	data.userId = credentials.getUserId();
    	data.authentisignName = subject;
    	data.orderType = "SimulSign";
    	data.timeZoneOffset = getTimeZoneOffset();
    	data.applyDST = true;
    	data.expirationDate = LocalDateTime.now().plusDays(expdays);
    	data.preferredLanguage = getLanguage();    	
    	ArrayList<String> roleList = new ArrayList<>();
    	data.participants = processMembers(roleList);
    	// Only signing roles reach this list, lowercased and joined with semicolons, e.g. Seller
    	// and Buyer become "seller;buyer".
    	data.documents = processDocuments(filesMap, forms, String.join(";", roleList));

    	// send data to webservice
    	AuthentisignPostResponse response = null;
    	try {
    		response = authentisignWs.authentisignPost(data);
    	}
    	catch (Exception ex) {
    		// The retry path is chosen only by the exact exception message; any other error is
    		// rethrown unchanged.
    		if (!"InvalidUser".equals(ex.getMessage())) {
    			// other error
    			throw ex;
    		}
    		// the user id is not known to the service, create the account again
    		MainPanel.getInstance().currentUser.setAuthentisignId("");
    		DocusignCredentials[] dscred = signIn(null);
    		credentials.setUserId(dscred[0].getUserId());
    		data.userId = credentials.getUserId();
    		
    		// retry posting
    		response = authentisignWs.authentisignPost(data);
    	}
    	
    	if ( response != null && response.authentisignURL != null ) {
    		
			// Recipients are matched to service participants by email, and the participant id is
			// stored as the recipient's external id. This must happen before setSigningParties and
			// submitAnnotations, which both read those external ids.
			authentisignId = response.info.authentisignId;
    		authentisignUrl = response.authentisignURL;
    		
    		// store the participant ids returned by the service on the matching recipients
    		for( RecipientBase rec : formMembers.getMembers()) {
    			SigningParticipant sp = response.info.participants.stream().filter(participant -> rec.email.equals(participant.email)).findAny().orElse(null);	
				if ( sp != null )
					rec.setExternalId(sp.participantId);
    		}
    		
			String signingParties = setSigningParties(formMembers.getMembers());
    		String signingDocuments = setSigningDocuments(response.info.documents, forms);
    		recordOnline(subject, credentials.getUserId(), signingParties, signingDocuments);
    		
			// submit signature info to the server
			submitAnnotations(credentials.getUserId(), response.info);
			
			return true;
    	}
    	else {
    		return false;
    	}
    }
    
    /**
     * Converts the user's configured time zone to a whole-hour offset for the current moment, so
     * daylight saving is already applied. Integer division truncates: -18000 seconds gives -5, and
     * 19800 seconds (a half-hour zone) gives 5.
     */
    private long getTimeZoneOffset() {
    	
    	ZoneId zone = ZoneId.of( MainPanel.getInstance().currentUser.getAuthentisignTimeZone());
    	
        ZonedDateTime zdt = LocalDateTime.now().atZone(zone);
        ZoneOffset zoneOffset = zdt.getOffset();
    	
        return zoneOffset.getTotalSeconds() / 60 / 60;
    }
    
    /**
     * Maps the user's language setting to the name the service expects. A blank setting falls back
     * to the JVM locale, where "es" picks Spanish. Any value other than "esp" yields English.
     */
    private String getLanguage() {
    	
    	String currLang = MainPanel.getInstance().currentUser.getLanguage();
    	if ( currLang == null || currLang.trim().length() == 0 ) {
    	
    	    String defLang =  Locale.getDefault().getLanguage();
        	if(defLang.equals("es")) {
        		currLang="esp";
        	}
        	else {
        		currLang = "eng";
        	}
    	}

    	if(currLang.equals("esp")) {
    		return "Spanish";
        } else {
        	return "English";
        }
    }
    
    /**
     * Converts each active recipient into a service participant, using the routing order as the
     * signer group. Reviewer and CC recipients keep their own type and are left out of roleList.
     * Every other role is typed Remote and its lowercased name is appended.
     */
    private List<SigningParticipant> processMembers(ArrayList<String> roleList) {       

        List<SigningParticipant> parties = new ArrayList<SigningParticipant>();

        List<RecipientBase> members = formMembers.getMembers();
        for ( RecipientBase member : members) {
        	if ( member.isActive() ) {
        		boolean addRole = true;        
                SigningParticipant party = new SigningParticipant();
                party.email = member.getEmail();
                party.firstName = member.getFirst();
	            party.lastName = member.getLast();
	            party.middleName = member.getMid();
	            party.participantId = "";
	            party.participantRoleId = member.getRole();
	            party.preferredLanguage = getLanguage();
	            party.signerGroupNumber = member.getRoutingOrder();
	            party.status = "Waiting";
	            party.type = "Remote";
	            
	            if ( member.getRole().equals("Reviewer") ) {
	            	addRole = false;
	            	party.type = "Reviewer";
	            }
	            else if ( member.getRole().equals("CC") ) {
	            	addRole = false;
	            	party.type = "CC";
	            }
	            parties.add(party);
	            
	            if ( addRole )
	            	roleList.add(member.getRole().toLowerCase());
	            
        	}
        }
        
        return parties;
    }
    
    /**
     * Collects the form PDFs first and then any extra files, so documents keep their order: form n
     * is document n. The file for each form is taken by position from filesMap's values in
     * iteration order, so the map must hold at least as many entries as there are forms.
     */
    private List<SigningDocument> processDocuments(Map<String, String> filesMap, List<FormSelection> forms, String roles) {
    	List<SigningDocument> documents = new ArrayList<SigningDocument>();
    	
    	int count = 0;
    	List<String> files = new ArrayList<String>(filesMap.values());
    	for ( FormSelection form : forms ) {
    		String fileType = "PDF";
    		SigningDocument doc = new SigningDocument();
    		String name = form.getForm()._strName;
    		doc.name = name;
    		
    		doc.fileName = files.get(count);
    		doc.fileType = fileType;
    		try {
				// If reading fails, the stack trace is printed and the document is still added
				// with whatever content it already had.
				doc.content = Files.readAllBytes(Paths.get(doc.fileName));
			} catch (IOException e) {
				e.printStackTrace();
			}
    		
    		// reset signfields page number
    		ArrayList<Integer> pages = form.getPages();
    		List<SignField> signs = form.getForm().getSignFields();
    		if (signs != null) {
        		for (SignField field : signs) {
        			field.setDocumentID(count);
        			// Sign fields carry 1-based page numbers from the full form, while pages lists
        			// the 0-based indexes of the selected pages. For example, with pages [0,2,5] a
        			// field on page 6 looks up 5, finds it at index 2 and becomes page 3. A field
        			// on an unselected page gets 0.
        			int newPage = pages.indexOf(field.getPageNumber()-1) + 1;
        			field.setPageNumber(newPage);
        		}
    		}
    		
    		documents.add(doc);
    		
    		count ++;
    	}
    	 
    	 // other files
    	if (fileListModel != null) {
	    	for (int i = 0; i  < fileListModel.size(); i ++) {
	    		File file = fileListModel.get(i);
	    		// file name format: [Display name].[Extension]
	    		String name = file.getName();
	    		// "report.pdf" gives name "report" and type "PDF". A name with no dot keeps the
	    		// whole name and defaults to PDF. A trailing dot such as "notes." strips the dot
	    		// and leaves fileType unassigned.
	    		int extIdx = name.lastIndexOf('.');
	    		
		    	SigningDocument doc = new SigningDocument();
	    		if (extIdx > -1) {
	    			doc.name = name.substring(0, extIdx);
	    			if (name.length() > extIdx+1) {
	    				doc.fileType = name.substring(extIdx + 1).toUpperCase();
	    			}
	    		}
	    		else {
	    			doc.name = name;
	    			doc.fileType = "PDF";
	    		}
	    		doc.fileName = file.getAbsolutePath();
				try {
					doc.content = Files.readAllBytes(Paths.get(doc.fileName));
				} catch (IOException e) {
					e.printStackTrace();
				}
			    
				documents.add(doc);
	    	}
    	}
    	return documents;
    }
    
    /**
     * Stores the submission with the application's web service and updates the user's remaining
     * token count when a non-negative count comes back. On a remote failure it logs and, while
     * retryCount is below 3, waits three seconds and calls itself again. Success sets retryCount
     * to 10, which stops the recursion.
     */
    private void recordOnline(String subject, String userId, String signingParties, String signingDocuments) {
    	
    	int tokenCount = -1;
        ClsXmlDocument transaction = MainPanel.getInstance()._Document;
        
        String transactionGuid = transaction.oTransDetail._strGuId;
		String address = transaction.getData(PROPERTY_ADDRESS_ID).getValue();
        try {
            tokenCount = MainPanel.get_webService().storeAuthentisignSubmission(transactionGuid, subject, authentisignId, userId, doCharge, signingParties, signingDocuments, address);            
            if ( tokenCount >= 0 )
            	MainPanel.getInstance().currentUser.setSignixTokens(tokenCount);
            
            recordSubmission();
            retryCount = 10;
        } catch (RemoteCallFailure ex) {
            if ( log.isLoggable(Level.WARNING) ) {
                String msg = "Failed to record submission: " + transactionGuid + " " + authentisignId + " " + doCharge;
                log.log(Level.WARNING, msg, ex);
            }
        }	
        if (retryCount < 3) {
            retryCount++;    
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignore) {}       
            recordOnline(subject, userId, signingParties, signingDocuments);
        }
    }

    /**
     * signedBefore is read before addCyberSecurity changes the transaction, so the save runs only
     * for the first submission. Outside applet mode the transaction is marked modified and saved;
     * in applet mode only the toolbar is refreshed.
     */
    private void recordSubmission() {
        ClsXmlDocument transaction = MainPanel.getInstance()._Document;
        boolean signedBefore = transaction.oTransDetail.hasSubmissionStatus();
        transaction.addCyberSecurity();
        if ( signedBefore == false ) {
            if ( MainPanel._FromApplet == false ) {
                transaction.setModified(true);
                MainPanel.getInstance().saveTransaction(false, true);
            }
            else
                MainPanel.getInstance().setToolbarButtonStatus();
        }
    }
    
    /**
     * Sends positioned signature fields for the package the service just created. docMap lists the
     * returned document ids in response order, matching the positions processDocuments wrote into
     * each field. parMap maps role to participant id, so a later recipient with the same role
     * overwrites an earlier one. radioMap is shared across all fields of one call.
     */
    private void submitAnnotations(String userId, AuthentisignInfo info) {

		List<Annotation> annotations = new ArrayList<>();
		
		String[] docMap = new String[info.documents.size()];
		
		for (int i= 0; i < info.documents.size(); i++) {
			docMap[i] = info.documents.get(i).documentId;
		}
		
		Map<String, String> parMap = new HashMap<>();
		for (RecipientBase rec : formMembers.getMembers()) {
			String extId = rec.getExternalId();
			if ( extId != null && extId.length() > 0)
				parMap.put(rec.getRole(), extId);
		}
		
		Map<String, Integer> radioMap = new HashMap<>();
		
		for (SignField field: formMembers.getSigns()) {
			if (field.willBeSent()) {
				SignInfo si = (SignInfo) field;
				Annotation annotation = Annotation.fromSignInfo(si, docMap, parMap, radioMap);
				// Fields whose conversion yields an empty type are not posted.
				if (annotation.type.length() > 0)
					annotations.add(annotation);
			}
		};
		
		AnnotationsPostBody apb = new AnnotationsPostBody();
		apb.userId = userId;
		apb.authentisignId = info.authentisignId;
		apb.annotations = annotations;

		authentisignWs.annotationsPost(apb);
    }

    /**
     * Asks the service for a fresh single sign-on URL for the stored package instead of reusing
     * the URL saved by sendDocuments, then opens it in the desktop browser.
     */
    @Override
	public void afterSigning(DocusignCredentials credentials) throws Exception {
    	 String url = authentisignUrl; 
    	 
    	 // regenerate the url
		 SsoGetResponse response = authentisignWs.authentisignDesignSsoGet(authentisignId, credentials.getUserId());
		 url = response.ssoUrl;
		 
		 DesktopBrowserLauncher.openUrl(url);
    }
   
	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void setCanceled(boolean cancel) {
		canceled = cancel;		
	}

	@Override
	public void setReview(boolean review) {
	}

	@Override
	public boolean isFormEligible(ClsFormDetail form) {
		return true;
	}

	@Override
	public void showFailMessage(Frame owner) {
	}

	/**
	 * Reports whether the transaction must be saved before signing, which is true when it has no
	 * guid yet. In designer mode a random guid is assigned in place and false is returned, so
	 * nothing is saved.
	 */
	@Override
	public boolean mustSave() {

		// assign guid to transaction before signing if it's empty.
		ClsTransactionDetail transDetail = MainPanel.getInstance()._Document.oTransDetail;
		// designer mode never saves; it only assigns a guid when missing.
		if (MainPanel.inDesignerMode) {
			String guid = transDetail._strGuId;
			if (guid == null || guid.trim().length() == 0) {
				transDetail._strGuId = UUID.randomUUID().toString();
			}
			return false;
		}

		String transId = transDetail._strGuId;
		return transId == null || transId.trim().length() == 0;
	}

	@Override
	public void showPreview(JDialog parent,
			List<FormSelection> selectedForms) {
	}

	@Override
	public boolean proceedWithSigning(List<FormSelection> forms,
			DocusignCredentials credentials) {

		if (checkForCharge()) {
			return true;
		}
		else {
			return false;
		}	
	}

    /**
     * A charge applies when the property address is not found in earlier signature packets, or
     * when any included recipient's email has changed for a role. For example, a previously signed
     * transaction whose buyer email differs gets a charge with one conflicting role. Users with
     * unlimited credits are charged without a prompt.
     */
    private boolean checkForCharge() {
        
        ClsXmlDocument transaction = MainPanel.getInstance()._Document;
        String propAddress = transaction.getData(PROPERTY_ADDRESS_ID).getValue();
        List<TransactionSignature> submissions = transaction.getSignaturePackets();
        SignerHistory history = new SignerHistory(submissions, propAddress);

        HashSet<String> conflictRoles = new HashSet<>();
        List<RecipientBase> memberInfos = formMembers.getMembers();
        if ( memberInfos != null ) {
        	
	        for ( RecipientBase info : memberInfos ) {
	            if ( !info.isIncluded() ) continue;
	            SignerHistory.Status status = history.getStatus(info.getRole(), info.getEmail());
	            if ( status == SignerHistory.Status.CHANGED ) {
	                conflictRoles.add(ESignaturesUtil.capitalize(info.getRole()));
	            }
	        }
        }
        
        doCharge = (history.foundAddress() == false || conflictRoles.size() > 0);
        boolean result = true;
        if ( doCharge && !MainPanel.getInstance().currentUser.userProfile._attrSignixUnlimited) {	
        	result = warnCharge(submissions.size()==0, history.foundAddress(), conflictRoles);
        }
        return result;
    }
    
    /**
     * Asks the user to confirm spending a credit, returning false and cancelling if they decline
     * or the token lookup fails. With no credits, OK opens the profile screen and then re-runs
     * this whole check recursively. Cancel ends signing.
     */
    private boolean warnCharge(boolean noSubmissions, boolean foundAddress, HashSet<String> conflictRoles) {
        
    	Frame owner = MainPanel.getInstance()._FrameOwner; 
        int credit = 0;
		try {
			credit = MainPanel.get_webService().getSignixTokenCount();
		} catch ( RemoteCallFailure ex ) {
			String msg = Resources.global.getString("ESIGNATURE_SERVICE_ERROR");
			JOptionPane.showMessageDialog(owner, msg);
			canceled = true;
			doCharge = false;
			return false;
		}
		
        if ( credit <= 0 ) {
            int result = JOptionPane.showConfirmDialog(owner, 
                    Resources.global.getString("SIGNIX_ZERO_TOKENS"), 
                    Resources.global.getString("SIGNIX_ZERO_TOKENS_TITLE"), 
                    JOptionPane.OK_CANCEL_OPTION);
            if ( result == JOptionPane.OK_OPTION ) {
                MainPanel.getInstance().getUserManager().openEsignaturesProfile();
                return warnCharge(noSubmissions, foundAddress, conflictRoles);
            }
            else {
            	canceled = true;
                doCharge = false;
                return false;
            }
        }
        else {
            String template = Resources.global.getString("SIGNIX_CREDIT_CONSUME");
            String newLine = System.getProperty("line.separator");
            // The reason text starts with a line break. A first submission gets a single
            // new-submission line. Otherwise it gets an address line when the address was not
            // found, plus one line per conflicting role, and is inserted as the template's first
            // argument.
            StringBuilder reason = new StringBuilder(newLine);
            if ( noSubmissions == true ) {
                reason.append(Resources.global.getString("SIGNIX_NEW_SUBMISSON") + newLine);
            }
            else {
                if ( foundAddress == false ) {
                    reason.append( Resources.global.getString("SIGNIX_ADDRESS_CHANGE") );
                    reason.append(newLine);
                }
                for ( String role : conflictRoles ) {
                    reason.append(role);
                    reason.append( Resources.global.getString("SIGNIX_EMAIL_CHANGE") );
                    reason.append(newLine);
                }
            }

            String message = MessageFormat.format(template, reason);
    	    ImageIcon icon = new ImageIcon( getClass().getResource("/images/creditHelp.png") );
    	    
            int res = JOptionPane.showConfirmDialog(owner, message, 
                    Resources.global.getString("SIGNIX_CREDIT_CONSUME_TITLE"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
            // Only an explicit No cancels; any other dialog result proceeds with the charge.
            if ( res == JOptionPane.NO_OPTION ) {
            	canceled = true;
                doCharge = false;
                return false;
            }
            return true;
        }
    }
    
    // generate other files panel if needed.
	@Override
	public javax.swing.JPanel getOtherFilePanel() {

			// Built once and reused, so chosen files survive until getRecipientPanel clears the
			// model.
			if (jPanelOtherFile == null) {
				jPanelOtherFile = new JPanel();
				jPanelOtherFile.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 32));
				jPanelOtherFile.setLayout(new BorderLayout());
				fileListModel = new DefaultListModel<>();
				fileList = new JList<>(fileListModel);
				fileList.setCellRenderer(new FileListCellRender());
				fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				JScrollPane scroll = new JScrollPane(fileList);
				jPanelOtherFile.add(scroll, BorderLayout.CENTER);
				// side buttons
				JButton jButtonAddFile = new JButton();
				jButtonAddFile.setIcon(new ImageIcon(getClass().getResource("/images/open.png")));
				jButtonAddFile.setText(Resources.global.getString("AUTHENTISIGN_ADD_FILE"));
				jButtonAddFile.setFont(jButtonAddFile.getFont().deriveFont(Font.BOLD));
				jButtonAddFile.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						browseFile();
					}
				});
				JButton jButtonRemoveFile = new JButton();
				jButtonRemoveFile.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
				jButtonRemoveFile.setFont(jButtonRemoveFile.getFont().deriveFont(Font.BOLD));
				jButtonRemoveFile.setText(Resources.global.getString("AUTHENTISIGN_REMOVE_FILE"));
				jButtonRemoveFile.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						removeFile();
					}
				});
				GridLayout grid = new GridLayout(1, 2);
				grid.setHgap(5);
				JPanel fileButtons = new JPanel(grid);
				fileButtons.add(jButtonAddFile);
				fileButtons.add(jButtonRemoveFile);
				jPanelOtherFile.add(fileButtons, BorderLayout.SOUTH);
			}
			return jPanelOtherFile;
		}
	    
    /**
     * Lets the user pick one or more extra files and appends them to the list, without checking
     * for duplicates.
     */
    private void browseFile() {
  
        String[] allowedExt = { "bmp", "doc", "docx", "gif", "jpg", "jpeg", "pdf", "png", "xls", "xlsx" }; 
    	JFileChooser jfc = new JFileChooser();
        jfc.setFileFilter(new javax.swing.filechooser.FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f != null) {
                    if (f.isDirectory()) {
                        return true;
                    }
                    String fileName = f.getName();
                    // i > 0 rejects names that start with their only dot, and the upper bound
                    // rejects a trailing dot, so "x.pdf" passes while ".pdf" and "x." do not.
                    int i = fileName.lastIndexOf('.');

                    if (i > 0 && i < fileName.length() - 1) {
                    	String desiredExtension = fileName.substring(i + 1).toLowerCase();
                    	// !!!The list is sorted, therefore, binarySearch
                        if (Arrays.binarySearch(allowedExt, desiredExtension) > -1) {
                            return true;
                        };
                    }
                };
                return false;
            }

            @Override
            public String getDescription() {
                return Resources.global.getString("AUTHENTISIGN_FILES");
            }
        });

        jfc.setMultiSelectionEnabled(true);
        int returnVal = jfc.showOpenDialog(MainPanel.getInstance()._FrameOwner);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File sels[] = jfc.getSelectedFiles();
            for (File sel : sels) {
                fileListModel.addElement(sel);
            }
        }
    }

    /**
     * getSelectedIndices returns ascending indexes, which are reversed so the highest is removed
     * first. Removing index 1 before 3 would shift the later entry and delete the wrong file, so
     * [1,3] becomes [3,1].
     */
    private void removeFile() {
    	int[] indices = fileList.getSelectedIndices();
		int n = indices.length;
		// reverse order
		for (int i = 0; i < n / 2; i++) {
			int temp = indices[i];
			indices[i] = indices[n - i - 1];
			indices[n - i - 1] = temp;
		}
		for (int index : indices) {
			fileListModel.remove(index);
		}
    }
    
    /**
     * Blocks signing when no form is selected, showing an alert and returning false.
     */
    @Override
	public boolean approveForms(ArrayList<FormSelection> forms, Frame owner) {
		
    	// disallow sending form with no selected document
    	if (forms.size() == 0) {
			String message = Resources.global.getString("NO_SELECTED_DOCUMENT_FOR_SIGNING");
			JOptionPane.showMessageDialog(owner, message, Resources.global.getString("ALERT"),
					JOptionPane.INFORMATION_MESSAGE);
    		return false;
    	}
    	return true;
	}

	@Override
	public boolean isRestricted() {
		return false;
	}

	@Override
	public void createAddendumSignatures(ClsFormDetail addendum, ClsFormDetail mainform) {
	}
	
    /**
     * Renders each extra file by its short name, with the full path as tooltip and the list's
     * selection colours.
     */
    class FileListCellRender extends JLabel implements ListCellRenderer<File> {

		private static final long serialVersionUID = 1L;

		public FileListCellRender() {
			setOpaque(true);
			setFont(getFont().deriveFont(Font.PLAIN));
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends File> list, File value, int index,
				boolean isSelected, boolean cellHasFocus) {

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setText(value.getName());
			setToolTipText(value.getAbsolutePath());
			setEnabled(list.isEnabled());
			return this;
		}
	}
	
	/**
	 * Builds a JSON array by string concatenation that describes each document returned by the
	 * service, for the submission record. Documents are paired with forms by index, so the extra
	 * files after the forms get only a name and an external id. An empty list returns "" rather
	 * than "[]".
	 */
	private String setSigningDocuments(List<SigningDocumentInfo> infos, List<FormSelection> forms) {

		StringBuilder sb = null;
		boolean addComma = true;

		for (int i=0; i<infos.size(); i++) {

			SigningDocumentInfo info = infos.get(i);

			FormSelection form = null;
			if (i < forms.size())
				form = forms.get(i);

			// info.documentName may include file extension, so remove it.
			String name = info.documentName;
			int extIdx = name.lastIndexOf('.');
			if (extIdx > -1) {
				name = name.substring(0, extIdx);
			}

			StringBuilder mstr = new StringBuilder();
			mstr.append("{\"Name\":\"" + name + "\",");
			mstr.append("\"ExternalId\":\"" + info.documentId + "\"");
			
			if ( form != null ) {
				ClsFormDetail sdf = form.getForm();
				mstr.append(",\"FormId\":\"" + sdf._strGuId + "\",\"DocID\":\"\",\"Ver\":\"" + sdf._strVersion + "\"");
			}
			
			// SelectedPages is written only when fewer pages than the form has were chosen, and it
			// is converted to 1-based. For example, pages [0,2] of a 4-page form give
			// "SelectedPages":[1,3].
			if (form != null && form.getPages().size() < form.getForm().getPagesCount()) {
				String sPages = "";
				List<Integer> selPages = form.getPages();
				for (int j = 0; j < selPages.size(); j++) {
					sPages += (String.valueOf(selPages.get(j) + 1) + ",");
				}
				if (sPages.endsWith(",")) {
					sPages = sPages.substring(0, sPages.length() - 1);
				}
				mstr.append(",\"SelectedPages\":[" + sPages + "]");
			}
			mstr.append("}");

			if (sb == null) {
				sb = new StringBuilder();
				sb.append("[");
				// no comma before the first record
				addComma = false;
			}
			sb.append((addComma ? "," : "") + mstr);
			if (!addComma)
				addComma = true;
		}
		if (sb != null)
			sb.append("]");

		return (sb != null ? sb.toString() : "");
	}
	
	/**
	 * Builds a JSON array of the active recipients with routing order, role, names, email and the
	 * participant id copied from the service. VerifyId is always 0. A null or all-inactive list
	 * yields "".
	 */
	private String setSigningParties(List<RecipientBase> memberInfos) {

		StringBuilder sb = null;
		String mstr = "";
		boolean addComma = true;

		if (memberInfos != null) {

			for (RecipientBase rec : memberInfos) {
				if (rec.isActive()) {
					
					int verifyId = 0;
				
					mstr = "{\"Order:\":" + rec.getRoutingOrder()
					  + ",\"SignRole\":\"" + rec.getRole() + "\""
					  + ",\"FirstName\":\"" + rec.getFirst() + "\""
					  + ",\"MiddleName\":\"" + rec.getMid() + "\""
					  + ",\"LastName\":\"" + rec.getLast() + "\""
					  + ",\"Email\":\"" + rec.getEmail() + "\""
					  + ",\"ExternalId\":\"" + rec.getExternalId() + "\""
					  + ",\"VerifyId\":" + String.valueOf(verifyId)
					  + "}";

					if (sb == null) {
						sb = new StringBuilder();
						sb.append("[");
						// no comma before the first record
						addComma = false;
					}
					sb.append((addComma ? "," : "") + mstr);
					if (!addComma)
						addComma = true;
				}
			}
		}

		if (sb != null)
			sb.append("]");

		return (sb != null ? sb.toString() : "");
	}
	
	
}
