/*
 * Drives one envelope through the signing service for the current transaction. getApiCredentials
 * must run first, since it picks the REST or credential-based service object that every other
 * remote call uses. Signature and initials tabs are gathered from the forms by collectSignatures,
 * addSignature, addOther and matchAddendumFields. Recipients come from the list handed to the
 * recipient table model. sendFiles then numbers the documents, remaps tab pages and creates or
 * sends the envelope, keeping its ID. afterSigning reports the submission to the online service
 * and either opens the envelope in a browser (review mode) or shows a success message. Tabs,
 * recipients, envelope ID and the JSON summaries are shared fields that carry state between these
 * calls.
 */
package com.pelvaren.javaforms.ws.docusign;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.i32.GSignature;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.RainierObject;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import com.pelvaren.javaforms.esignatures.DocusignClient;
import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.ESignaturesUtil;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.pelvaren.javaforms.ws.docusign.soap.ErrorHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public class SimpleDocusignClientImp implements DocusignClient {
	// account information
	private String accountId;
	/**
	 * Set by sendFiles and read by afterSigning and recordOnline, so those must run after a send.
	 */
	private String envelopeId;

	// Docusign web service interface
	private DocusignService docusignWs;
	/**
	 * Null until collectSignatures or addSignature adds a tab; initialize resets it to null.
	 */
	private List<SignField> signTabs;
	private List<RecipientBase> recipients;
	/**
	 * When true, sendFiles only creates the envelope and afterSigning opens it in a browser; when
	 * false, the envelope is sent at once.
	 */
	private boolean review;
	/**
	 * JSON summaries built in sendFiles and passed on by recordOnline.
	 */
	private String SigningParties = "";
	private String SigningDocuments = "" ;
	
	@Override
	public void setCredentials(DocusignCredentials credentials) {
		this.accountId = credentials.getAccountId();
		// Needs docusignWs, which only getApiCredentials creates.
		docusignWs.setCredentials(credentials);
	}
	
	@Override
	public boolean checkService() throws Exception {
		boolean result = docusignWs.ping();
		return result;
	}
	
	@Override
	public String getAccountInfo() throws Exception {
		String result = null;
		// Gives "user name (email)", or null when the service returns no features.
		AccountMembershipFeaturesList features = docusignWs.getAccountMembershipFeaturesList(accountId);
		if (features != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(features.getUserName());
			sb.append(" (");
			sb.append(features.getEmail());
			sb.append(")");
			result = sb.toString();
		}
		return result;
	}

	// This method build Json string that depicts what are the correspondent documents
	private String setSigningDocuments(List<TransactionFormsSelector.FormSelection> documents)  {
		StringBuilder sb = null;
		String mstr = "";		
		boolean addComma = true;
		if (documents != null)  {
			for (TransactionFormsSelector.FormSelection sf : documents)  {
				ClsFormDetail sdf =  sf.getForm();
				String sPages = "";
				ArrayList<Integer> selPages = sf.getPages();
				// Page numbers are listed only when just some pages were chosen: selecting indexes
				// 0 and 2 of a three-page form gives "SelectedPages":[1,3].
				if ( selPages.size() != sdf.getPagesCount() ) { // then one or more pages not selected! Lets import only those selected
					for (int ii=0; ii < selPages.size(); ii++) {
						sPages += String.valueOf(selPages.get(ii)+1) + ",";
					}
					if (sPages.endsWith(",")) {
						sPages = sPages.substring(0, sPages.length()-1);
					}
				}
				
				mstr = "{\"Name\":\"" + sdf._strName + "\",\"FormId\":\"" + sdf._strGuId + "\",\"DocID\":\"\",\"Ver\":\"" + sdf._strVersion + "\"" +
						(sPages.trim().length()>0 ? ",\"SelectedPages\":[" + sPages + "]"  + "" : "" ) +
						"}";
				// The array opens with the first element, which gets no leading comma; every later
				// element is prefixed with one.
				if (sb == null) {
					sb = new StringBuilder();
					sb.append("[");
					addComma = false;
				}
				sb.append((addComma ? "," : "") + mstr);
			
				if (!addComma)  { addComma = true; }
			}			
		}	
		if (sb != null) {
			sb.append("]");
		}
		return (sb != null) ? sb.toString() : "";
	}
	
	// This method build a Json string that depicts who who are the signers
	private String setSigningParties(List<RecipientBase> memberInfos)  {
		StringBuilder  sb = null;
		String mstr = "";
		boolean addComma = true;

		if (memberInfos != null) {
			for (RecipientBase rec: memberInfos)  {
				if (rec.isActive())  {
					int verifyId = 0;
					
					mstr = "{\"Order:\":\"" + String.valueOf(rec.getRoutingOrder()) + "\",\"SignRole\":\"" + rec.getRole() + "\",\"FirstName\":\"" +  rec.getFirst() + "\"," +
							"\"MiddleName\":\"" + rec.getMid() + "\",\"LastName\":\"" + rec.getLast() + 
							"\",\"Email\":\"" + rec.getEmail() + "\",\"VerifyId\":" + String.valueOf(verifyId) + "}";
					if (sb == null) {
						sb = new StringBuilder();
						sb.append("[");
						addComma = false;
					}
					sb.append((addComma ? "," : "") + mstr);
					
					if (!addComma)  { addComma = true; }
				}
			} 
			
		}
		if (sb != null) {
			sb.append("]");
		}
		return (sb!= null) ? sb.toString() : "";
	}
	
	@Override
	public boolean sendFiles(String envelopeSubject, 
	                         Map<String, String> files,
	                         List<TransactionFormsSelector.FormSelection> forms) throws Exception {
		Envelope envelope = new Envelope();
		List<Document> docs = envelope.getDocuments();
		int counter = 1;
		Set<Map.Entry<String, String>> formSet = files.entrySet();
		// The n-th map entry is paired with forms.get(n-1), so files must iterate in the same
		// order as forms and have no more entries than it.
		for (Map.Entry<String, String> form : formSet) {
			Document doc = new Document();
			doc.setName(form.getKey());
			doc.setFileName(form.getValue());
			// Document IDs start at 1 and follow iteration order.
			doc.setID(counter);
			docs.add(doc);
			
			TransactionFormsSelector.FormSelection formSelection = forms.get(counter -1); 
			ArrayList<Integer> pages = formSelection.getPages();

			List<SignField> signs = formSelection.getForm().getSignFields();
			if (signs != null) {
				for (SignField field : signs) {
					field.setDocumentID(counter);
					// Maps a field's 1-based page to its place among the selected pages: page 3
					// (index 2) with pages [0, 2] becomes 2; a page not selected gives -1 + 1 = 0,
					// which SignTab.willBeSent rejects.
					int newPage = pages.indexOf(field.getPageNumber()-1) + 1;
					field.setPageNumber(newPage);
				}
			}
			counter++;
		}
		envelope.setAccountId(this.accountId);
		envelope.setSubject(envelopeSubject);
		envelope.setTabs(signTabs);
		envelope.setRecipients(recipients);
		this.SigningParties = setSigningParties(recipients);
		this.SigningDocuments = setSigningDocuments(forms);
		// Cleared so that an ID left from an earlier send cannot make this call report success.
		envelopeId = null;
		if (this.review) {
			// In review mode success means the envelope reached CREATED; otherwise it must be
			// SENT.
			EnvelopeStatus status = docusignWs.createEnvelope(envelope);
			if (status != null && status.getStatus().equals(EnvelopeStatusCode.CREATED)) {
				envelopeId = status.getEnvelopeID();
			}
		} else {
			EnvelopeStatus status = docusignWs.createAndSendEnvelope(envelope);
			if (status != null && status.getStatus().equals(EnvelopeStatusCode.SENT)) {
				envelopeId = status.getEnvelopeID();
			}
		}
		return envelopeId != null && envelopeId.length() > 0;
	}

	@Override
	public DocusignCredentials[] getApiCredentials(
			DocusignLogin dsLogin) throws Exception {
		DocusignCredentials[] credentials = null;
		LoginResult login = null;
		
		// OAuth is chosen ahead of user credentials; when neither is present, a service chosen by
		// an earlier call stays in place and the exception below is thrown only when none exists
		// yet.
		if (dsLogin.hasOauth()) {
			docusignWs = new DocusignServiceRest();
			
		} else if (dsLogin.hasCredentials()) {
			docusignWs = new DocusignServiceImp();
		}
			
		if (docusignWs == null) {
			throw new DocusignServiceException(
				Resources.global.getString("DOCUSIGN_NO_CREDENTIALS"));
		}
		
		login = docusignWs.login(dsLogin);

		if (login != null && login.isSuccess()) {
			Account[] accounts = login.getAccounts();
			if (accounts != null) {
				// One credential per account, in the same order; the result stays null when the
				// login returns no account array.
				credentials = new DocusignCredentials[accounts.length];
				for (int i = 0; i < accounts.length; i++) {
					Account account = accounts[i];
					DocusignCredentials credential = new DocusignCredentials();
					credential.setAccountId(account.getAccountID());
					credential.setAccountName(account.getAccountName());
					credential.setUserId(account.getUserID());
					credential.setUserName(account.getUserName());
					credential.setBaseUrl(account.getBaseUrl());
					credentials[i] = credential;

					System.out.println("Found Account " + (i+1) + ":");
					System.out.println("\tEmail: " + account.getEmail());
					System.out.println("\tAccount Name: " + account.getAccountName());
					System.out.println("\tAccount ID: " + account.getAccountID());
					System.out.println("\tUser Name: " + account.getUserName());
					System.out.println("\tUser ID: " + account.getUserID());
					System.out.println("\tBase URL: " + account.getBaseUrl());
				}
			}
		} else {
			System.out.println("SimpleDocusignClientImp.getApiCredentials(): login failed.");
			// This code is used when login returned nothing; otherwise the service's own error
			// code picks the message.
			String errCode = "Unspecified_Error";
			if (login != null) {
				System.out.println("Message: " + login.getAuthenticationMessage());
				System.out.println("ErrorCode: " + login.getErrorCode());
				errCode = login.getErrorCode();
			}
			throw new DocusignServiceException(
				ErrorHandler.getLoginErrorMessage(errCode));
		}
		
		return credentials;
	}

	@Override
	public String getAuthenticatedUrl(String envelopId) throws Exception {
		return docusignWs.getAuthenticationToken(envelopId);
	}
	
	@Override
	public void collectSignatures(List<ClsFormDetail> trans) {
		for (int i = 0 ; i < trans.size(); i++)  {
			
			List<SignField> others = new ArrayList<SignField>();
			
			ClsFormDetail form = trans.get(i);
			form.getLanForm().loadPages(true);
			// Tabs get 1-based page numbers from pageIndex + 1, which sendFiles later remaps to
			// the selected pages.
			for (int pageIndex = 0; pageIndex < form.getPagesCount(); pageIndex++) {
				JLanPage page = form.getPage(pageIndex);				
			
				// object type 28: signature fields
				ArrayList<RainierObject> signFields = page.getObjects((short) 28);
				if ( signFields != null && signFields.size() > 0 )   {
					if (signTabs == null) {
						signTabs = new ArrayList<SignField>();
					}
					
					for (RainierObject obj : signFields) {
						GSignature sig = (GSignature) obj;
						SignTab signTab = new SignTab(pageIndex+1);
						sig.setSignField(signTab);
						// Signature and initials tabs become top-level tabs of both the client and
						// the form; every other field waits in others until it is matched.
						if ( signTab.getType().equals("Signature") || signTab.getType().equals("Initials")) {
							signTabs.add(signTab);
							form.addSignField(signTab);
						} else {
							others.add(signTab);
						}
					}
				}
			}
			// now connect the "other" fields
			List<SignField> fields = form.getSignFields();
			// Other fields are matched only against this form's sign fields; an unmatched field is
			// reported and dropped.
			if (fields != null) {
				for (SignField other : others) {
					SignField match = ESignaturesUtil.findMatch(other, fields);
					if ( match != null ) {
						((SignTab) match).addChild(other);
					} else {
						System.out.println("Could not match other field to signature");
					}
				}
			}
		}
	}
	
	@Override
	public void initialize() {
		// Leaves envelopeId, review and addendumOthers as they are.
		recipients = null;
		signTabs = null;
	}

	@Override
	public void setReview(boolean r) {
		this.review = r;
	}

	@Override
	public void afterSigning() throws Exception {
		// The submission is recorded before the browser opens or the message shows.
		recordOnline();
		if (review) {
			String url = getAuthenticatedUrl(envelopeId);
			
			System.out.println("Docusign URL: " + url);
			
			if (url != null && !"".equals(url)) {
				DesktopBrowserLauncher.openUrl(url);
			}
		} else {
			JOptionPane.showMessageDialog(null,
					Resources.global.getString("ESIGNATURES_SEND_ENVELOPE_SUCCESS"),
					Resources.global.getString("ESIGNATURES_SEND_ENVELOPE_SUCCESS_TITLE"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	@Override
	public RecipientTableModel getRecipientTableModel() {
		RecipientTableModel tm = null;
		if (signTabs != null) {
			// A fresh empty list replaces any earlier recipients and is shared with the table
			// model, so sendFiles and matchAddendumFields later see that same list.
			recipients = new ArrayList<RecipientBase>();
			tm = new RecipientTableModel(recipients, signTabs);
		}
		return tm;
	}

	@Override
	public List<SignField> getSignatures() {
		return signTabs;
	}

	@Override
	public List<RecipientBase> getRecipients() {
		return recipients;
	}

	// store the submitted envelope details with the online service
	private void recordOnline() {
		ClsXmlDocument transaction = MainPanel.getInstance()._Document;
		String transactionGuid = transaction.oTransDetail._strGuId;
		// For example account A1 and envelope E9 give "dsacnt=A1;envid=E9".
		String data = "dsacnt=" + accountId + ";envid=" + envelopeId;
		try {
			MainPanel.get_webService().storeDocusignSubmission(transactionGuid, data, SigningParties, SigningDocuments);
		} catch (RemoteCallFailure e) {
			// A failed remote call is only printed, so afterSigning goes on.
			e.printStackTrace();
		}		
	}
	
	@Override
	public void addSignature(SignField tab) {
		if (signTabs == null) {
			signTabs = new ArrayList<SignField>();
		}
		signTabs.add(tab);
	}
	
	/**
	 * Pending non-signature addendum fields, held until matchAddendumFields attaches them.
	 */
	List<SignField> addendumOthers;

	@Override
	public void addOther(SignField tab) {
		if (addendumOthers == null) {
			addendumOthers = new ArrayList<SignField>();
		}
		addendumOthers.add(tab);
	}
	
	/*
	 * Attaches the addendum "other" fields to their matching signature and
	 * links tabs without a recipient to the recipient with the same role.
	 */
	@Override
	public void matchAddendumFields(List<SignField> signFields) {
		if (addendumOthers != null) {
			for (SignField other : addendumOthers) {
				SignField match = ESignaturesUtil.findMatch(other, signFields);
				if ( match != null ) {
					((SignTab) match).addChild(other);
				} else {
					System.out.println("Could not match other field to signature");
				}
			}
			// Cleared so that a second call does not attach the same fields again.
			addendumOthers = null;
		}
		// Both signTabs and recipients must be non-null here.
		for (SignField tab : signTabs) {
			if (tab.getRecipient() == null) {
				String role = tab.getRole();
				// Every recipient with the role gets the tab, but the tab keeps the last one
				// matched as its recipient and takes that recipient's active state for itself and
				// its children.
				for (RecipientBase r : recipients) {
					if (r.getRole().equals(role)) {
						r.addSignField(tab);
						tab.setRecipient(r);
						boolean active = r.isActive();
						tab.setActive(active);
						for (SignField child : tab.getChildren()) {
							child.setActive(active);
						}
					}
				}
			}
		}
	}

}
