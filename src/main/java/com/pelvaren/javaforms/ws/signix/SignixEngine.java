/*
 * Runs the Signix e-signature workflow from Swing dialogs. It builds the recipient and extra-PDF
 * panels, checks the selected forms and recipients, warns about token charges, submits the
 * documents and records the result with the web service. The flow goes getRecipientPanel (which
 * creates formMembers), then approveForms (which sets previewMyDox), then proceedWithSigning, then
 * sendDocuments, then afterSigning. Each step reads fields that earlier steps left on the shared
 * singleton: formMembers, doCharge, previewMyDox, signixTransId, SigningParties, SigningDocuments
 * and currentSubmission. Calling these methods out of order therefore sees stale or null state.
 */
package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector.FormSelection;
import br.com.sylabex.components.i32.GSignature;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.RainierObject;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.ESignaturesUtil;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SigActionListener;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.esignatures.SignerHistory;
import com.pelvaren.javaforms.esignatures.preview.FormCreateField;
import com.pelvaren.javaforms.esignatures.preview.SignixFormPreview;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.pelvaren.javaforms.util.ZFLogFactory;
import com.pelvaren.javaforms.ws.authentisign.FormMembers;
import com.pelvaren.javaforms.ws.authentisign.MemberInfo;
import com.pelvaren.javaforms.ws.authentisign.SignInfo;
import com.pelvaren.javaforms.ws.authentisign.ViewItem;
import com.pelvaren.javaforms.ws.signix.http.SignixServiceHtmlFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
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
import javax.swing.filechooser.FileFilter;

/**
 * A single shared engine holds all per-send state in instance fields, so one signing session must
 * finish before another starts.
 */
public class SignixEngine implements ESignaturesEngine {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SignixEngine instance = null;
	/**
	 * Data id for reading the property address from the transaction; checkForCharge,
	 * createSubmission and recordOnlineFirst all read it.
	 */
	private static final int PROPERTY_ADDRESS_ID = 401;

	private static Logger log = ZFLogFactory.getLogger(SignixEngine.class);

	private String senderEmail;
	private String senderName;
	private String senderMessage;
	/**
	 * Service that performs the actual submission and the MyDox link lookup; it is built over
	 * _SoapFactory in the constructor.
	 */
	private SignixService _signixWs;
	private SignixServiceHtmlFactory _SoapFactory;
	/**
	 * Set only when sendDocuments succeeds and cleared when it fails; afterSigning does nothing
	 * while this is null.
	 */
	private SignixSubmission currentSubmission;
	/**
	 * Status of the last failed submission, shown by showFailMessage; it can be null when
	 * submitDocument itself returned null.
	 */
	private SubmissionStatus failStatus;
	/**
	 * JSON array text of the included recipients, built in sendDocuments and sent both to
	 * recordOnlineFirst and to recordOnline.
	 */
	private String SigningParties = "" ;
	/**
	 * JSON array text of the documents; it is rebuilt after processRecording so that it carries
	 * the RefIDs taken from the server reply.
	 */
	private String SigningDocuments = "" ;
	/**
	 * Id returned by the first online recording; it stays empty when that call fails or its reply
	 * is not "OK".
	 */
	private String signixTransId = "" ;
	
	/**
	 * Computed by checkForCharge and forced back to false whenever warnCharge ends in a cancel.
	 */
	private boolean doCharge;
	/**
	 * Raised when the user backs out of a charge or identity-verification dialog; only setCanceled
	 * lowers it again.
	 */
	private boolean _bCanceled;
	private boolean previewMyDox;
	
	private FormMembers formMembers;
	private JPanel jPanelOtherPdf;
	private JList<File> pdfList;
	private DefaultListModel<File> pdfListModel;
	/**
	 * Bounds the recursive retries in recordOnline: it starts at 0 in afterSigning and is set to
	 * 10 on success to stop further attempts.
	 */
	private int retryCount ;
	
	private SignixEngine() {
		_SoapFactory = new SignixServiceHtmlFactory();
		_signixWs = new SignixService(_SoapFactory);
	}

	public static SignixEngine getInstance() {
		if (instance == null) {
			instance = new SignixEngine();
		}
		
		return instance;
	}

	/**
	 * Returns a one-element array labelled with the Signix account name when the current user has
	 * Signix enabled, and null otherwise.
	 */
	public DocusignCredentials[]  signIn(DocusignLogin credentials) throws Exception {
		DocusignCredentials[] dsCredentials = null;
		MainPanel mainPanel = MainPanel.getInstance();
		if (mainPanel.currentUser.hasSignixEnabled()) {
			dsCredentials = new DocusignCredentials[1];
			dsCredentials[0] = new DocusignCredentials();
			dsCredentials[0].setAccountName(Resources.global.getString("SIGNIX_RADIO_TEXT"));
		}
		
		return dsCredentials;
	}

	/**
	 * Starts a fresh session: it clears the static field state, the extra PDFs and every form's
	 * sign fields, then creates the FormMembers that the later steps read. It must run before
	 * showPreview, approveForms, proceedWithSigning or sendDocuments, because those dereference
	 * formMembers.
	 */
	public JPanel getRecipientPanel(SigActionListener listener, List<ClsFormDetail> trans) {
		FormCreateField.clearLastValues();
		SignInfo.resetFieldIndex();

		if (pdfListModel != null) {
			pdfListModel.clear();
		}
		
		for(ClsFormDetail form : trans) {
			form.clearSignFields();
		}
		
		// Clears the static group data so that groups from a previous session do not carry over
		// into this one.
		SignixGroups.clear();
		
		formMembers = new FormMembers(MainPanel.getInstance()._FrameOwner, trans);
		formMembers.addSigActionListener(listener);
		
		return formMembers.getJPanelMain();
	}
	
	/**
	 * Built lazily, once, and only when the user has the MyDox option; otherwise it returns null
	 * and pdfListModel stays null, which is why the other methods null-check it.
	 */
	public JPanel getOtherFilePanel() {
		if (jPanelOtherPdf == null && hasMyDoxOption()) {
			jPanelOtherPdf = new JPanel();
			jPanelOtherPdf.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 32));
			jPanelOtherPdf.setLayout(new BorderLayout());
			
			pdfListModel = new DefaultListModel<File>(); 
			pdfList = new JList<File>(pdfListModel);
			pdfList.setCellRenderer(new PdfListCellRender());
			pdfList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			JScrollPane scroll = new JScrollPane(pdfList);
			jPanelOtherPdf.add(scroll, BorderLayout.CENTER);
			
			JButton jButtonAddPdf = new JButton();
			jButtonAddPdf.setIcon(new ImageIcon(getClass().getResource("/images/exportToPdf.png")));
			jButtonAddPdf.setText(Resources.global.getString("SIGNIX_ADD_PDF"));
			jButtonAddPdf.setFont(jButtonAddPdf.getFont().deriveFont(Font.BOLD));
			jButtonAddPdf.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					browsePdf();
				}
			});
			
			JButton jButtonRemovePdf = new JButton();
			jButtonRemovePdf.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
			jButtonRemovePdf.setFont(jButtonRemovePdf.getFont().deriveFont(Font.BOLD));
			jButtonRemovePdf.setText(Resources.global.getString("SIGNIX_REMOVE_PDF"));
			jButtonRemovePdf.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removePdf();
				}
			});
			
			Box pdfButtons = new Box(BoxLayout.LINE_AXIS);
			pdfButtons.add(jButtonAddPdf);
			pdfButtons.add(Box.createHorizontalStrut(5));
			pdfButtons.add(jButtonRemovePdf);
			jPanelOtherPdf.add(pdfButtons, BorderLayout.SOUTH);			
		}
		
		return jPanelOtherPdf;
	}
	
	/**
	 * Checks each link of the MainPanel, user and profile chain, so a missing object gives false
	 * rather than an exception; a positive attribute value gives true.
	 */
	private boolean hasMyDoxOption() {
		if (MainPanel.getInstance() == null ) return false;
		if (MainPanel.getInstance().currentUser == null) return false;
		if (MainPanel.getInstance().currentUser.userProfile == null) return false;
		return MainPanel.getInstance().currentUser.userProfile._attrMyDoxOption > 0;
	}
	
	/**
	 * Opens a multi-select file chooser and appends each chosen file to the extra-PDF list in the
	 * order chosen, with no check for duplicates.
	 */
	private void browsePdf() {
		JFileChooser jfc = new JFileChooser();
		jfc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Directories are accepted so the user can navigate; among plain files only those
				// whose extension is "pdf", ignoring case, are shown.
				if (f != null) {
					if (f.isDirectory()) {
						return true;
					}
					
					String fileName = f.getName(); 
					int i = fileName.lastIndexOf('.');
					// The dot must be neither first nor last: "a.PDF" passes, while ".pdf" (dot at
					// index 0) and "a." (nothing after the dot) are rejected.
					if (i > 0 &&  i < fileName.length() - 1) {
						String desiredExtension = fileName.substring(i+1).toLowerCase();
						if (desiredExtension.equals("pdf")) {
							return true;
						}
					}
				}
				
				return false;
			}
			
			@Override
			public String getDescription() {
				return "PDF Files";
			}
		});
		
		jfc.setMultiSelectionEnabled(true);
		int returnVal = jfc.showOpenDialog(MainPanel.getInstance()._FrameOwner);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File[] sels = jfc.getSelectedFiles();
		    for(File sel : sels) {
		    	pdfListModel.addElement(sel);
		    }
		}
	}
	
	/**
	 * JList returns the selected indices in ascending order, so they are reversed first. Removing
	 * from the end keeps the remaining indices valid: a selection of [1,3] removes 3 and then 1,
	 * whereas removing 1 first would shift the old item 3 down to index 2.
	 */
	private void removePdf() {
		int[] indices = pdfList.getSelectedIndices();
		int n = indices.length;
		for (int i = 0; i < n / 2; i++) {
			int temp = indices[i];
			indices[i] = indices[n - i - 1];
			indices[n - i - 1] = temp;
	    }
		
		for(int index : indices) {
			pdfListModel.remove(index);
		}
	}
	
	@Override
	public void showPreview(JDialog parent, List<FormSelection> forms) {
		List<SignField> signInfos = formMembers.getSigns();
		List<RecipientBase> memberInfos = formMembers.getMembers();
		SignixFormPreview sfp = new SignixFormPreview(parent, forms, signInfos, memberInfos);
		sfp.setVisible(true);
	}
	
	/**
	 * Stores previewMyDox for the later steps. Outside preview mode it needs at least one selected
	 * form, and any extra PDFs are discarded only once the user confirms; cancelling returns false
	 * and keeps them.
	 */
	public boolean approveForms(ArrayList<FormSelection> forms, Frame owner) {
		previewMyDox = formMembers.getPreviewMyDox();
		if (!previewMyDox && forms.size() == 0) {
			String message = Resources.global.getString("NO_SELECTED_DOCUMENT_FOR_SIGNING");
			JOptionPane.showMessageDialog(owner, message, Resources.global.getString("ALERT"),
					                      JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		if (!previewMyDox && pdfListModel != null && !pdfListModel.isEmpty()) {
			String message = Resources.global.getString("SEND_NOW_WITHOUT_PDF");
			int result = JOptionPane.showConfirmDialog(owner, message, Resources.global.getString("ALERT"),
					 								   JOptionPane.OK_CANCEL_OPTION);
			if (result == JOptionPane.OK_OPTION) {
				pdfListModel.clear();
			}
			else return false;
		}
		
		return true;
	}
	
	/**
	 * Takes the sender details from the panel, then runs three checks whose && short-circuits. The
	 * charge warning therefore appears only after the form and recipient checks pass, and the
	 * identity-verification dialog only after the charge is accepted.
	 */
	public boolean proceedWithSigning(List<FormSelection> forms, DocusignCredentials credentials) {
		senderEmail = formMembers.getSenderEmail();
		senderName = formMembers.getSenderName();
		senderMessage = formMembers.getSenderMessage();
		
		if (handleUnsignedForms(forms) && checkForCharge() && chargeIdentityVerification()) {
			return true;
		}
		
		return false;		
	}
	
	private boolean handleUnsignedForms(List<FormSelection> forms) {
		// Include only the signatures on selected pages
		for(SignField known : formMembers.getSigns()) {
			known.setIncluded(false);
		}
		
		for(FormSelection curr : forms) {
			List<SignField> signInfos = curr.getForm().getSignFields();
			if (signInfos != null) {
				for(SignField field : signInfos) {
					// Sign-field page numbers are 1-based while the selected pages are 0-based, so
					// a field on page 3 is included when the selection contains 2.
					if (curr.getPages().contains(field.getPageNumber() - 1)) {
						field.setIncluded(true);
					}
				}
			}
		}
		
		// We no more need unmatched forms to appear unsigned.
		for(int i = 0; i < forms.size(); i++) {
			FormSelection testForm = forms.get(i);
			testForm.setNeedsView(false);
		}

		// In MyDox preview every active recipient not otherwise included gets view rights on
		// page-independent view item 1, and the remaining checks are skipped.
		if (previewMyDox) {
			List<RecipientBase> memberInfos = formMembers.getMembers();
			for(RecipientBase rec : memberInfos ) {
				if (rec.isActive() && !rec.isIncluded()) {
					rec.setView(1, 
								new ViewItem("FormViewForm.CanView", "can-view")); // Give all forms can-view
				}
			}
			return true;
		}
		
		// Form not signed by any included member should be viewed by someone
		ArrayList<FormSelection> unsignedForms = new ArrayList<FormSelection>();
		for(int i = 0; i < forms.size(); i++) {
			FormSelection testForm = forms.get(i);

			boolean active = false;
			List<SignField> signInfos = testForm.getForm().getSignFields();
			if (signInfos != null) {
				for(SignField field : signInfos) {
					if (field.isActive() && field.isLive()) {
						active = true;
						break;
					}
				}
			}
		
			if (!active) {
				unsignedForms.add(testForm);
			}
		}
		
		List<RecipientBase> memberInfos = formMembers.getMembers();
		// The first active recipient, in list order, gets can-view on each such form. When no
		// recipient is active the loop breaks at once and those forms get no viewer.
		if (!unsignedForms.isEmpty()) {
			RecipientBase firstActive = null;
			for(RecipientBase testRec : memberInfos) {
				if (testRec.isActive()) {
					firstActive = testRec;
					break;
				}
			}
			
			ViewItem defaultView = new ViewItem("FormViewForm.CanView", "can-view");
			for(FormSelection dForm : unsignedForms) {
				if (firstActive == null) break;
				firstActive.setView(1, defaultView);
				dForm.setView(firstActive, defaultView);
			}
		}
		
		// Lists the active recipients who have nothing to sign and asks the user to confirm
		// sending anyway.
		List<RecipientBase> unsignedRecs = new ArrayList<RecipientBase>();
		for(RecipientBase rec : memberInfos) {
			if (rec.isActive() && rec.unsigned()) {
				unsignedRecs.add(rec);
			}
		}
		
		if (!unsignedRecs.isEmpty()) {
			String newLine = System.getProperty("line.separator");
			String msg = Resources.global.getString("EMPTY_RECIPIENT_1") + newLine;
			for(RecipientBase uRec : unsignedRecs ) {
				msg += uRec.getFullName() + newLine;
			}
			msg +=  Resources.global.getString("EMPTY_RECIPIENT_2");
			
			int dialogResult = JOptionPane.showConfirmDialog(null, msg, 
					Resources.global.getString("EMPTY_RECIPIENT_TITLE"), JOptionPane.OK_CANCEL_OPTION);
			// Only an explicit Cancel aborts; closing the dialog returns CLOSED_OPTION, and the
			// send continues.
			if (dialogResult == JOptionPane.CANCEL_OPTION) {
				return false;
			}
		}
		
		// At least one eligible form must remain; otherwise the user is told and the send stops.
		boolean activeForm = false;
		for(FormSelection form : forms) {
			if (form.isEligible()) {
				activeForm = true;
				break;
			}
		}
		
		if (!activeForm) {
			String message = Resources.global.getString("SIGNIX_NOTHING_TO_DO_FORM");
			JOptionPane.showMessageDialog(null, message);
			return false;
		}
		
		// At least one recipient must be included for the envelope to go out.
		boolean activeRec = false;
		for(RecipientBase member : memberInfos) {
			if (member.isIncluded()) {
				activeRec = true;
				break;
			}
		}
		
		if (!activeRec) {
			String message = Resources.global.getString("SIGNIX_NOTHING_TO_DO_REC");
			JOptionPane.showMessageDialog(null, message);
			return false;
		}
		
		return true;
	}

	/**
	 * Checks the property address and each included recipient against the stored submission
	 * history. A charge applies when the address is not found, or when any included role is marked
	 * CHANGED for its email. Users with unlimited Signix skip the warning, but doCharge stays true
	 * for them.
	 */
	private boolean checkForCharge() {
		ClsXmlDocument transaction = MainPanel.getInstance()._Document;
		String propAddress = transaction.getData(PROPERTY_ADDRESS_ID).getValue();
		
		List<SignixSubmission> submissions = transaction.getSubmissions();
		SignerHistory history = new SignerHistory(submissions, propAddress);
		
		HashSet<String> conflictRoles = new HashSet<String>();
		List<RecipientBase> memberInfos = formMembers.getMembers();
		if (memberInfos != null) {
			for(RecipientBase info : memberInfos) {
				if (info.isIncluded()) {
					if (history.getStatus(info.getRole(), info.getEmail()) == SignerHistory.Status.CHANGED) {
						conflictRoles.add(ESignaturesUtil.capitalize(info.getRole()));
					}
				}
			}
		}
		
		doCharge = !history.foundAddress() || conflictRoles.size() > 0;

		boolean result = true;
		if (doCharge && !MainPanel.getInstance().currentUser.userProfile._attrSignixUnlimited) {
			// The first argument is true when the transaction has never been submitted, which
			// picks the new-submission reason in the warning text.
			result = warnCharge(submissions.size() == 0, history.foundAddress(), conflictRoles);
		}
		
		return result;
	}
	
	/**
	 * Returns true with no dialog when there are no members or the transaction already has cyber
	 * security. Only SMS verification is counted: nSMS becomes 1 if any included member enables
	 * it, however many do, and nChecked stays 0.
	 */
	private boolean chargeIdentityVerification() {
		List<RecipientBase> memberInfos = formMembers.getMembers();
		
		if( memberInfos == null ) {
			return true;
		}
		
		ClsXmlDocument transaction = MainPanel.getInstance()._Document;
		if (transaction.oTransDetail._hasCyberSecurity ) {
			return true;
		}
		
		int nChecked = 0;
		int nSMS = 0;
		for(RecipientBase rec : memberInfos) {

			// Every recipient is cast to MemberInfo here, so a recipient of another RecipientBase
			// type would throw ClassCastException.
			MemberInfo info =  (MemberInfo)rec ;
			if( info.isIncluded() ) {
				if( info.getEnableIdentitySMS() ){
					nSMS =1 ;
				}
			}
		}
		if( nChecked ==0 && nSMS ==0 ){
			return true;
		}
				
		if( MainPanel.getInstance()== null ) {
			return true;
		}
		
		FormPayIDV fPayIDV = new FormPayIDV(MainPanel.getInstance()._FrameOwner, nChecked, nSMS );
		
		// The payment dialog is shown only when it reports a connection; otherwise the send
		// continues without it.
		if( fPayIDV.isConnected ) {
			
			fPayIDV.setVisible(true);
			if (fPayIDV.isCanceled ) {
	    		_bCanceled = true;
	    		return false;
	    	}
		}
		
		return true;
	}

	/**
	 * Builds a JSON array by string concatenation, with a null RefID or version written as "". For
	 * example, "Deed" with RefID "r1", version "2" and pages "1,3" gives
	 * [{"Name":"Deed","FormId":"r1","DocID":"","Ver":"2","SelectedPages":[1,3]}]. An empty list
	 * gives "" rather than "[]".
	 */
	private String setSigningDocuments( List<SignForm> documents ){
		
		StringBuilder sb = null ;
		
		
		for(SignForm sf :documents){
			StringBuilder mstr = new StringBuilder() ;
			
			mstr.append( "{\"Name\":\"" + sf.getDesc() );
			mstr.append( "\",\"FormId\":\"" + (sf.getRefID()!=null?sf.getRefID():"" ) );
			mstr.append( "\",\"DocID\":\"" + "" );
			mstr.append( "\",\"Ver\":\"" + (sf.getVersion()!=null?sf.getVersion():"" ) );
			mstr.append( "\"" );
			
			if( sf.getSelectedpages() !=null && sf.getSelectedpages().trim().length() >0 ){
				mstr.append( ",\"SelectedPages\":[" + sf.getSelectedpages()+"]" );
			}

			mstr.append( "}" );
			// The builder is created on the first element, so only later elements get a leading
			// comma.
			if( sb==null ) {
				sb = new StringBuilder() ;
				sb.append("[");
				sb.append( mstr );
			}else{
				sb.append( "," + mstr );
			}
		}
		if( sb !=null ){ 
			sb.append("]");
		}

		return  sb !=null? sb.toString():"";
	}

	/**
	 * Writes one JSON object per included recipient, in list order, and returns "" when none is
	 * included. SMS and VerifyId are written as unquoted booleans, and Phone is filled only when
	 * SMS verification is on.
	 */
	private String setSigningParties ( List<RecipientBase> memberInfos){
		StringBuilder sb = null ;
		for(RecipientBase rec : memberInfos) {
			if( rec.isIncluded() ) {
				MemberInfo info =  (MemberInfo)rec ;
				boolean verifyId = info.getEnableIdentityVerification();
				boolean verifySMS = info.getEnableIdentitySMS();
				String smsPhone = verifySMS ? info.getEnableIdentitySMSPhone() : "";
				StringBuilder mstr = new StringBuilder() ;
				
				mstr.append( "{\"Order:\":\"" + rec.getRoutingOrder());
				mstr.append( "\",\"SignRole\":\"" + rec.getRole());
				mstr.append( "\",\"FirstName\":\"" + rec.getFirst() );
				mstr.append( "\",\"MiddleName\":\"" + rec.getMid());
				mstr.append( "\",\"LastName\":\"" + rec.getLast());
				mstr.append( "\",\"Email\":\"" + rec.getEmail());
				mstr.append( "\",\"SMS\":" + verifySMS );
				mstr.append( ",\"Phone\":\"" + smsPhone);
				mstr.append( "\",\"VerifyId\":" + verifyId +"}");
				if( sb ==null ){
					sb = new StringBuilder();
					sb.append("[");
					sb.append( mstr );
				}else{
					sb.append( "," +mstr );;
				}
				
			}
		}
		if( sb!=null ){
			sb.append("]");
		}

		return  sb !=null? sb.toString():"";

	}
	/**
	 * Strips at most one leading and one trailing double quote, so "\"abc\"" becomes abc and an
	 * unquoted string is returned unchanged.
	 */
	private String removeQuotes( String str ){
		if( str.startsWith("\"") ) {
			str = str.substring(1) ;			
		}
		if( str.endsWith("\"") ) {
			str = str.substring(0,str.length()-1) ;			
		}

		return str ;
	}

	public boolean sendDocuments(DocusignCredentials credentials, String subject, Map<String,String> filesMap, List<FormSelection> forms) throws Exception {
		List<RecipientBase> memberInfos = formMembers.getMembers();
		// Numbers the included recipients 1, 2, 3 and so on in list order; excluded ones keep
		// whatever id they had.
		int i = 1;
		for(RecipientBase rec : memberInfos) {
			if (rec.isIncluded()) {
				rec.setId(i++);
			}
		}
		
		// c advances for every form, including skipped ineligible ones, so each document id and
		// files.get(c - 1) follow the form's position in forms. The file order is whatever order
		// filesMap.values() iterates in.
		int c = 0;
		List<String> files = new ArrayList<String>(filesMap.values());
		
		String sPages = "";
		Submission submission = new Submission();
		for(FormSelection form : forms ) {
			c++;
			
			if (!form.isEligible()) {
				continue;
			}
			
			String name = form.getForm()._strName;
			SignForm doc = new SignForm();		
			
			String refID =  form.getForm()._strGuId;		
			 // Drops the first and last character of the form's stored GUID; a GUID shorter than
			 // two characters would make substring throw.
			 refID = refID.substring(1,refID.length()-1);
						
			doc.setRefID( refID);			
			doc.setDesc(name);			
			doc.setFileName(files.get(c - 1));
			doc.setDetail(form.getDetail());
			doc.setId(c);
			doc.setVersion(form.getForm()._strVersion);
			sPages ="" ;
			ArrayList<Integer> selPages = form.getPages() ;
			// Page numbers are sent only for a partial selection. For example, pages [0,2] of a
			// 4-page form give "1,3", while selecting all pages leaves the string empty and omits
			// SelectedPages.
			if( selPages.size() != form.getForm().getPagesCount() ){
				for( int ii=0; ii<selPages.size(); ii++) {
					sPages +=  String.valueOf(selPages.get(ii)+1) + "," ;					
				}
				if( sPages.endsWith(",")){
					sPages = sPages.substring(0, sPages.length()-1 );
				}
			}
			if( sPages.trim().length() > 0 ){
				doc.setSelectedpages(sPages);
			}
			doc.setViews(form.getViews());
			List<SignField> signs = form.getForm().getSignFields();
			if (signs != null) {
				for(SignField field : signs) {
					// Each field records its document id, and fields on unselected pages are
					// marked with page -1.
					field.setDocumentID(c);
					if (!form.getPages().contains(field.getPageNumber() - 1)) {
						field.setPageNumber(-1);
					}
				}
			}
		submission.addForm(doc);
		}
		
		// Extra PDFs continue the id sequence after the forms and start without a RefID, so
		// processRecording may later assign one by matching the file name.
		if (pdfListModel != null) {
			for(i = 0; i < pdfListModel.size(); i++) {
				File pdf = pdfListModel.get(i);
				c++;
				String name = pdf.getName();			
				SignForm doc = new SignForm();
				doc.setDesc(name);				
				doc.setFileName(pdf.getAbsolutePath());
				doc.setId(c);
				submission.addForm(doc);		
				
			}
		}
		// The order matters here. The id is cleared, the party and document text is built and
		// recorded online first, processRecording fills signixTransId and the missing RefIDs from
		// the reply, and the document text is rebuilt before the submission is sent.
		signixTransId = "" ;
		SigningParties = setSigningParties( memberInfos ) ;
		SigningDocuments = setSigningDocuments( submission.getForms() );
		ArrayList<String> nret =recordOnlineFirst();
		
		processRecording( submission, nret );	
	
		
		SigningDocuments = setSigningDocuments( submission.getForms() );

		submission.setSubject(subject);
		submission.setSignInfos(formMembers.getSigns());
		submission.setMemberInfos(memberInfos);
		submission.setSenderEmail(senderEmail);
		submission.setSenderName(senderName);
		submission.setSenderMessage(senderMessage);
		submission.setCharge(doCharge);
		
		SubmissionStatus status = null;
		status = _signixWs.submitDocument(submission, previewMyDox);

		// On success the local history entry is built for afterSigning. On failure, a known server
		// record is marked "failed", and failStatus is kept for showFailMessage.
		if (status != null && status.getStatus().equals(SubmissionStatusCode.SC_OK)) {
			currentSubmission = createSubmission(submission.getID(),status, forms);
			return true;
		}
		// Here we have fail status
		if( signixTransId.length() > 0 ) {
			long signatureId = Long.parseLong( signixTransId );
			MainPanel.get_webService().updateTransactionSignatureStatus( signatureId, "failed" );
		}
		failStatus = status;
		currentSubmission = null;
		return false;
	}
	
	/**
	 * Runs only after a successful send: it records the submission online and then opens the MyDox
	 * link or shows the success message. For the link, the first two empty results ask whether to
	 * retry, and a third empty result shows a "try later" message and stops.
	 */
	public void afterSigning(DocusignCredentials credentials) throws Exception {
		if (currentSubmission != null) {
			retryCount = 0;
			recordOnline();
			if (previewMyDox) {
				int tries = 0;
				boolean tryAgain = true;
				while(tryAgain) {
					String url = _signixWs.getMyDoxLink(currentSubmission.get(SignixSubmission.Names.DOC));
					tries ++;
					if (url.length() > 0) {
						tryAgain = false;
						DesktopBrowserLauncher.openUrl(url);
					}
					else {
						if (tries < 3) {
							String msg = Resources.global.getString("SIGNIX_MYDOX_LINK_FAIL");
							int result = JOptionPane.showConfirmDialog(null, msg, null, JOptionPane.YES_NO_OPTION);
							tryAgain = (result == JOptionPane.YES_OPTION);
						}
						else {
							String msg = Resources.global.getString("SIGNIX_MYDOX_LINK_LATER");
							JOptionPane.showMessageDialog(null, msg);
							tryAgain = false;
						}
					}
				}
			}
			else {
				String msg = Resources.global.getString("ESIGNATURES_SEND_ENVELOPE_SUCCESS");
				String title = Resources.global.getString("ESIGNATURES_SEND_ENVELOPE_SUCCESS_TITLE");
				JOptionPane.showMessageDialog(null, msg, title, JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	public void showFailMessage(Frame owner) {
		String message = "";
		if (failStatus != null) {
			// The service's description is added on its own line only when a fail status exists;
			// otherwise only the generic message appears.
			message = System.getProperty("line.separator") + failStatus.getStatusDesc();
		}

		JOptionPane.showMessageDialog(owner, Resources.global.getString("NO_SUCCESS_RESPONSE") + message, 
				                      Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
	}
	
	public boolean isCanceled() {
		return _bCanceled;
	}
	public void setCanceled(boolean value) {
		_bCanceled = value ;
	}
	
	public boolean isRestricted() {
		return false;
	}
	
	public void setReview(boolean review) {
	}

	public boolean isFormEligible(ClsFormDetail form) {
		return true;
	}
	
	/**
	 * For each signature object on each addendum page, creates an included but inactive SignInfo
	 * sized to the form's page count and attaches it to the object. Signatures and initials go to
	 * both formMembers and the form, while dates and other types go only to formMembers. The
	 * addendum fields are then matched against the form's fields and linked to the members.
	 */
	public void createAddendumSignatures(ClsFormDetail addendum, ClsFormDetail form) {
		for(int p = 0; p < addendum.getPagesCount(); p ++) {
			JLanPage page = addendum.getPage(p);
			// 28 is the signature object type
			ArrayList<RainierObject> signFields = page.getObjects((short) 28);
			if (signFields != null && signFields.size() > 0) {
				for(RainierObject obj : signFields) { 
					GSignature sig = (GSignature) obj;
					SignInfo info = new SignInfo(form.getPagesCount());
					info.setIncluded(true);
					info.setActive(false);
					sig.setSignField(info);
					if (info.getType().equals("signature") || info.getType().equals("initials")) {
						formMembers.addSignature(info);
						form.addSignField(info);
					}
					else if (info.getType().equals("date")) {
						formMembers.addDate(info);
						continue;
					}
					else {
						formMembers.addOther(info);
						continue;
					}
				}
			}
		}

		formMembers.matchAddendumFields(form.getSignFields());
		formMembers.associateSignsWithMembers();
	}

	/**
	 * In designer mode a blank GUID is replaced with a random UUID and no save is required;
	 * otherwise a save is required exactly when the transaction GUID is blank or whitespace.
	 */
	public boolean mustSave() {
		ClsTransactionDetail transDetail = MainPanel.getInstance()._Document.oTransDetail;

		if (MainPanel.inDesignerMode) {
			String guid = transDetail._strGuId;
			if (guid == null || guid.trim().length() == 0) {
				transDetail._strGuId = UUID.randomUUID().toString();
			}
			return false;
		}
		
		String transId = transDetail._strGuId;
		return (transId == null || transId.trim().length() == 0);
	}
	
	/**
	 * Fetches the token count, and a service failure cancels the send. With zero or fewer tokens,
	 * OK opens the e-signatures profile and calls this method again to re-check the count,
	 * repeating until tokens exist or the user cancels. It then lists the reasons for the charge
	 * and asks for confirmation.
	 */
	private boolean warnCharge( boolean noSubmissions, boolean foundAddress, HashSet<String> conflictRoles ) {
		Frame owner = MainPanel.getInstance()._FrameOwner;
		int credit = 0 ;
		try {
			credit = MainPanel.get_webService().getSignixTokenCount();
		} catch (RemoteCallFailure e3) {
			String msg = Resources.global.getString("ESIGNATURE_SERVICE_ERROR");
			JOptionPane.showMessageDialog(owner, msg);
			_bCanceled = true;
			doCharge = false;
			return false;
		}
		
		if (credit <= 0) {
			int result = JOptionPane.showConfirmDialog(owner, Resources.global.getString("SIGNIX_ZERO_TOKENS"), 
					Resources.global.getString("SIGNIX_ZERO_TOKENS_TITLE"), 
					JOptionPane.OK_CANCEL_OPTION);
			if (result == JOptionPane.OK_OPTION) {
				MainPanel.getInstance().getUserManager().openEsignaturesProfile();
				return warnCharge(noSubmissions, foundAddress, conflictRoles);
			}
			else {
				_bCanceled = true;
				doCharge = false;
				return false;
			}
		}
		
		String template = Resources.global.getString("SIGNIX_CREDIT_CONSUME");
		String newLine = System.getProperty("line.separator");
		StringBuilder reason = new StringBuilder(newLine);
		// A first submission gives the single new-submission reason; otherwise there is one line
		// for a changed address plus one line per conflicting role.
		if (noSubmissions) {
			reason.append(Resources.global.getString("SIGNIX_NEW_SUBMISSON") + newLine);
		}
		else {
			if (!foundAddress) {
				reason.append(Resources.global.getString("SIGNIX_ADDRESS_CHANGE"));
				reason.append(newLine);
			}
			for(String role : conflictRoles) {
				reason.append(role);
				reason.append(Resources.global.getString("SIGNIX_EMAIL_CHANGE"));
				reason.append(newLine);
			}
		}
		// MessageFormat fills the template's argument with the reason text built above.
		String message = MessageFormat.format(template, reason);
		
		ImageIcon icon = new ImageIcon(getClass().getResource("/images/creditHelp.png"));
		int res = JOptionPane.showConfirmDialog(owner, message, 
                							    Resources.global.getString("SIGNIX_CREDIT_CONSUME_TITLE"), 
        							            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
		// Only an explicit No cancels; closing the dialog counts as agreement.
		if( res == JOptionPane.NO_OPTION ) {
			_bCanceled = true;
			doCharge = false;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds the local history entry with the current date: property address, transaction id,
	 * document set id, submitter link, members and the names of every form in the list, including
	 * ineligible ones. checkForCharge later reads these entries through the transaction's
	 * submissions.
	 */
	private SignixSubmission createSubmission(String signTransId, SubmissionStatus status, 
										 	  List<FormSelection> forms) {
		SignixSubmission submission = new SignixSubmission(new Date());
		ClsXmlDocument transaction = MainPanel.getInstance()._Document;
		String propAddress = transaction.getData(PROPERTY_ADDRESS_ID).getValue();
		submission.add(SignixSubmission.Names.ADDRESS, propAddress);
		submission.add(SignixSubmission.Names.TRANS, signTransId);
		submission.add(SignixSubmission.Names.DOC, status.getDocumentSetID());
		submission.add(SignixSubmission.Names.LINK, status.getSubmitterLink());
		submission.add(formMembers.getMembers());
		for(FormSelection form : forms) {
			submission.addForm(form.getForm()._strName);
		}
		
		return submission;
	}
	
	/**
	 * Sends the signing data to the web service with signTransId set to the current id, updates
	 * the user's token count when it is not negative, and saves the submission locally. On failure
	 * it waits 3 seconds and recurses while retryCount is below 3. Starting from 0 that allows at
	 * most four attempts, all on the calling thread.
	 */
	private void recordOnline() {
		int tokenCount = -1;
		ClsXmlDocument transaction = MainPanel.getInstance()._Document;
		String transactionGuid = transaction.oTransDetail._strGuId;
		
		try {
			String signData = currentSubmission.getSigningData();
			
			// Rewrites the signTransId entry. For example, with id 77, "a:=1;signTransId:=;"
			// splits into ["a:=1","signTransId:="] and rejoins as "a:=1;signTransId:=77;". When
			// the entry is missing, it is appended at the end.
			String[] ss = signData.split(";");
			boolean isfound = false ;
			for( int j=0; j<ss.length; j++ ){
				if( ss[j].indexOf("signTransId:=") >-1 ) {
					String[] sss = ss[j].split(":=");
					ss[j] = sss[0] + ":=" + signixTransId ;		
					isfound = true ;
				}								
			}
			signData = "" ;
			for( int j=0; j<ss.length; j++ ){
				signData = signData + ss[j] + ";" ;
			}
			if( !isfound ) {
				signData = signData + "signTransId:=" + signixTransId + ";" ;				
			}
			
			tokenCount = MainPanel.get_webService().signTransaction(transactionGuid, signData, doCharge, SigningParties, SigningDocuments );
			
			if( tokenCount >= 0) {
				MainPanel.getInstance().currentUser.setSignixTokens(tokenCount);
			}
			recordSubmission();
			// Setting the counter above the limit stops the retry check below, including in each
			// caller up the recursion.
			retryCount = 10;
		} catch (RemoteCallFailure e2) {
			// Nothing to do, the call is retried below a few times.
			if (log.isLoggable(Level.WARNING)) {
				String msg = "Failed to record submission: " + 
						     transactionGuid + " " + 
						     currentSubmission.getSigningData() + " " + doCharge;
				log.log(Level.WARNING, msg, e2);
			}
		}
		
		if (retryCount < 3) {
			retryCount ++;
			try {
				Thread.sleep(3000);
			}
			catch(InterruptedException e3) {
			}
			recordOnline();
		}
	}
		
	/**
	 * Registers the send with the server before submission and returns its reply list. A
	 * RemoteCallFailure is logged and yields null, which processRecording ignores.
	 */
	private ArrayList<String>  recordOnlineFirst() {
		ArrayList<String> nret = null ;
		
		ClsXmlDocument transaction = MainPanel.getInstance()._Document;
		
		String transactionGuid = transaction.oTransDetail._strGuId;
		String address = transaction.getData(PROPERTY_ADDRESS_ID).getValue();
		try {
			nret = MainPanel.get_webService().createInitialSignixSignature ( transactionGuid, address, doCharge, SigningParties, SigningDocuments );
		}catch (RemoteCallFailure e2) {
			if (log.isLoggable(Level.WARNING)) {
				String msg = "Failed to record submission: " + 
						     transactionGuid  + " " + doCharge;
				log.log(Level.WARNING, msg, e2);
			}
		}
		return nret;
	}
	
	
	/**
	 * Expects the reply to be "OK", then the transaction id, then an array text whose outer first
	 * and last characters are dropped. Each RefID found is given to every form that has no RefID
	 * and whose description equals the Name, ignoring case. A FormID or Name must be present for
	 * an entry to count, but only the Name is used for matching.
	 */
	private void processRecording( Submission submission,  ArrayList<String> nret ){ 
		if ( nret==null ) return ;
		
		if( nret.get(0).equalsIgnoreCase( "OK" ) ) {	
			signixTransId = nret.get(1);
			
			String docRef = nret.get(2).substring(1);
			docRef = docRef.substring(0,docRef.length()-1);
			// Splitting on "}" leaves later pieces starting with ",{", so the comma split yields
			// an empty first token, which the length check skips, and the leading brace is removed
			// further down. For example, {"Name":"Deed","RefID":"R1"} gives Name Deed and RefID
			// R1.
			String[] sref = docRef.split("}");
			
			for( int j=0; j<sref.length; j++ ){
				
				String[] sss = sref[j].split(",");
				String sName = "", sId="", sRefID="" ;
			
				for( int jj=0; jj<sss.length; jj++ ){
				
					if( sss[jj].trim().length() > 0 ){
					
						if( sss[jj].startsWith("{") ) {
							sss[jj] = sss[jj].substring(1) ;						
						}
						String sd = sss[jj] ;
						if( sd.indexOf("\"FormID\":") > -1 ) {
							String[] sde = sd.split(":");
							sId = removeQuotes( sde[1] );
						}
						if( sd.indexOf("\"Name\":") > -1 ) {
							String[] sde = sd.split(":");
							sName = removeQuotes( sde[1] );
						}
						
						if( sd.indexOf("\"RefID\":") > -1 ) {
							String[] sde = sd.split(":");
							sRefID = removeQuotes( sde[1] );
						}

					}
				
				}
				
				if( (sId.trim().length() > 0 || sName.trim().length() > 0 ) && sRefID.trim().length() > 0 ){
								
					for(SignForm sf :submission.getForms() ){
						if( sf.getRefID() == null )  {
							if( sf.getDesc().equalsIgnoreCase(sName) ) {
								sf.setRefID(sRefID);
							}
						}
					}
			
				}
				
			}
		}

	}
	
	/**
	 * Checks the earlier submission status before adding the new entry. Only the first submission
	 * triggers a save, or a toolbar refresh when running from the applet; later submissions just
	 * add their entry.
	 */
	private void recordSubmission() {
		ClsXmlDocument transaction = MainPanel.getInstance()._Document;

		boolean signedBefore = transaction.oTransDetail.hasSubmissionStatus();
		transaction.addSubmission(currentSubmission);
		transaction.addCyberSecurity();
		if (!signedBefore) {
			if (!MainPanel._FromApplet) {
				transaction.setModified(true);
				MainPanel.getInstance().saveTransaction(false, true);
			}
			else {
				MainPanel.getInstance().setToolbarButtonStatus();
			}
		}		
	}
	
	/**
	 * Uses one label for every cell, showing the file name, the full path as tooltip and the
	 * list's selection colours.
	 */
	class PdfListCellRender extends JLabel implements ListCellRenderer<File> {

		private static final long serialVersionUID = 1L;
		
		public PdfListCellRender() {
			setOpaque(true);
			setFont(getFont().deriveFont(Font.PLAIN));
		}
		
	 	@Override
		public Component getListCellRendererComponent(JList<? extends File> list, 
	                                       File value, int index,  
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
}
