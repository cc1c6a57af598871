/*
 * Represents one e-signature submission read from an XML node, with its documents and signing
 * parties, and opens its status page in the desktop browser. viewStatus chooses the link source by
 * providerName. For SIGNX, the user's profile option decides between SignixService.getMyDoxLink
 * and the submitterLink that SignixData parses from data. For ASIGN, AuthentisignService supplies
 * a single sign-on URL. Instances compare by timestamp and print as the formatted timestamp, and
 * SignatureHistory uses both to sort and label them.
 */
package com.pelvaren.javaforms.esignatures.status;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.ws.authentisign.AuthentisignService;
import com.pelvaren.javaforms.ws.authentisign.SsoGetResponse;
import com.pelvaren.javaforms.ws.signix.SignixService;
import com.pelvaren.javaforms.ws.signix.SignixServiceException;
import com.pelvaren.javaforms.ws.signix.http.SignixServiceHtmlFactory;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class TransactionSignature implements Comparable<TransactionSignature> {
	
	public int tokenId;
	public String zfoTransactionGuid;
	public String data = "";
	public ZonedDateTime timestamp;
	public boolean charged = false;
	public String providerName;
	public String address = "";
	public String status = "";
	public String submissionName = "";
	public String folderName = "";
	public String externalId = "";
	public int submissionFolderId = -1;
	public List<DocItem> docList = new ArrayList<DocItem>();
	public List<DocItem> vaultList = new ArrayList<DocItem>();
	public List<SignParty> signPartyList = new ArrayList<SignParty>();
	public String ccList = "";
	public String hbPropTypeName = "";
	public String submitterId;
	
	/**
	 * Formats as day name, month name, two-digit day, year, 12-hour time with AM/PM marker and
	 * zone name, using the default locale. One shared instance works because DateTimeFormatter is
	 * immutable.
	 */
	private static DateTimeFormatter format = DateTimeFormatter.ofPattern("EEE',' MMM dd yyyy hh:mm:ss a z");
	
	public TransactionSignature(Node node) {
		// TokenId and SubmissionFolderId have no fallback, so empty or non-numeric text throws
		// NumberFormatException.
		tokenId = Integer.parseInt(XmlUtil.getSingleNodeContent(node, "TokenId"));
		zfoTransactionGuid = XmlUtil.getSingleNodeContent(node, "ZFOTransactionGuid");
		data = XmlUtil.getSingleNodeContent(node, "Data");
		// The raw Data text goes through XmlUtil.xmlDecode before it is stored, so SignixData
		// receives the decoded form.
		data = XmlUtil.xmlDecode(data);
		String strTime = XmlUtil.getSingleNodeContent(node, "TimeStamp");
		// As in DocItem, the text is read as UTC and then shown in the current user's configured
		// zone.
		Instant instant = Instant.parse(strTime + "Z");
		ZoneId zone = ZoneId.of(MainPanel.getInstance().currentUser.getAuthentisignTimeZone());
		timestamp = ZonedDateTime.ofInstant(instant, zone);
		charged = Boolean.parseBoolean(XmlUtil.getSingleNodeContent(node, "Charged"));
		providerName = XmlUtil.getSingleNodeContent(node, "ProviderName");
		address = XmlUtil.getSingleNodeContent(node, "Address");
		status = XmlUtil.getSingleNodeContent(node, "Status");
		submissionName = XmlUtil.getSingleNodeContent(node, "SubmissionName");
		folderName = XmlUtil.getSingleNodeContent(node, "FolderName");
		externalId = XmlUtil.getSingleNodeContent(node, "ExternalId");
		submissionFolderId = Integer.parseInt(XmlUtil.getSingleNodeContent(node, "SubmissionFolderId"));
		
		// Each DocItem element under DocList becomes one entry; an exception from DocItem's own
		// parsing aborts this constructor.
		List<Node> docs = XmlUtil.getNodes(node, "DocList", "DocItem");
		for (Node doc : docs) {
			docList.add(new DocItem(doc));
		}
		
		List<Node> parties = XmlUtil.getNodes(node, "SignPartyList", "SignParty");
		for (Node party : parties) {
			signPartyList.add(new SignParty(party));
		}
	}
	
	public String getForms() {
		// For documents A and B this builds "<html>A<br/>B<br/></html>", which a JLabel renders as
		// two lines.
		StringBuilder sb = new StringBuilder("<html>");
		for (DocItem doc : docList) {
			sb.append(doc.name);
			sb.append("<br/>");
		}
		sb.append("</html>");
		
		return sb.toString();
	}
	
	
	public void viewStatus() throws StatusException {
		String url;
		
		// Provider names are compared exactly and case-sensitively. Any other provider gets a null
		// URL, and nothing happens.
		if (this.providerName.equals("SIGNX")) {
			url = getSignixLink();
		} else if (this.providerName.equals("ASIGN")) {
			url = getAuthentisignLink();
		} else {
			url = null;
		}
		// A null or empty link opens nothing and throws nothing.
		if (url != null && url.length() > 0) {
			DesktopBrowserLauncher.openUrl(url);
		}
	}
	
	private String getAuthentisignLink() {
		AuthentisignService asWs = new AuthentisignService();
		
		MainPanel mainPanel = MainPanel.getInstance();
		// Without a MainPanel instance no link is fetched and null is returned. Otherwise the
		// service is asked for the SSO URL of this submission's externalId for the user's
		// Authentisign id.
		if (mainPanel != null) {
			String userId = mainPanel.currentUser.getAuthentisignId();
			
			SsoGetResponse response = asWs.authentisignDesignSsoGet(this.externalId, userId);
			
			return response.ssoUrl;
		}
		return null;
	}
	
	private String getSignixLink() throws StatusException {
		// The default of 1 means that without a main panel or user, the MyDox web service path is
		// taken.
		int useMyDox = 1;
		
		MainPanel mp = MainPanel.getInstance();
		if (mp != null && mp.currentUser != null) {
			useMyDox = mp.currentUser.userProfile._attrMyDoxOption;
		}
		
		if (useMyDox == 1) {
			SignixServiceHtmlFactory soapFactory = new SignixServiceHtmlFactory();
			SignixService signixWs = new SignixService(soapFactory);
			try {
				String url = signixWs.getMyDoxLink(this.externalId);
				// An empty URL is turned into a SignixServiceException so it leaves through the
				// same catch as service failures and becomes a StatusException with the message
				// "Empty URL".
				if (url.length() == 0) {
					throw new SignixServiceException("Empty URL");
				}
				return url;
			} catch (SignixServiceException e) {
				throw new StatusException(e.getMessage());
			}
		} else {
			// Any other option value reads submitterLink from the parsed data text. That may be
			// null, which viewStatus treats as no link.
			SignixData sdata = new SignixData(this.data, this);
			return sdata.submitterLink;
		}
		
	}
	
	
	@Override
	public String toString() {
		return timestamp.format(format);
	}

	@Override
	public int compareTo(TransactionSignature o) {
		return this.timestamp.compareTo(o.timestamp);
	}
	
	/**
	 * Null, empty and blank addresses all match each other. Otherwise the comparison is exact,
	 * untrimmed and case-sensitive, so "a " does not match "a".
	 */
	public boolean forAddress(String address) {
		return equalz(this.address, address);
	}
	
	private boolean equalz(String s1, String s2) {
		if (isNullOrEmpty(s1)) {
			return isNullOrEmpty(s2);
		} else if (isNullOrEmpty(s2)) {
			return false;
		} else {
			return s1.equals(s2);
		}
	}
	
	private boolean isNullOrEmpty(String s) {
		return (s == null || s.trim().length() == 0);
	}

}
