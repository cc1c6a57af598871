package com.pelvaren.javaforms.ws.signix.http;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.ws.authentisign.MemberInfo;
import com.pelvaren.javaforms.ws.authentisign.ViewItem;
import com.pelvaren.javaforms.ws.docusign.ServiceConfig;
import com.pelvaren.javaforms.ws.signix.SignForm;
import com.pelvaren.javaforms.ws.signix.SignixGroups;
import com.pelvaren.javaforms.ws.signix.SignixServiceException;
import com.pelvaren.javaforms.ws.signix.Submission;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Builds the requests that SignixService sends to Signix, and sends them. A request is an XML document
 * &lt;Method&gt;Rq posted to the service (signix.service.url of resources/esignatures-config.properties)
 * with the method in its "method" header. Its CustInfo names zipForm's account at Signix and the member
 * who sends; its Data holds what the method needs. The answer is &lt;Method&gt;Rs with a Status
 * (StatusCode 0 when the call went well, and StatusDesc) and Data.
 */
public class SignixServiceHtmlFactory {

	/** The request of a submission: the signers, then the documents with their signature lines. */
	public String submitDocument(Submission submission, boolean previewMyDox) throws SignixServiceException {
		StringBuilder sb = open("SubmitDocument");
		add(sb, "TransactionID", submission.getID());
		add(sb, "DocSetDescription", submission.getSubject());
		add(sb, "SubmitterName", submission.getSenderName());
		add(sb, "SubmitterEmail", submission.getSenderEmail());
		add(sb, "EmailContent", submission.getSenderMessage());
		// with MyDox the document set waits there for the sender before it goes to the signers
		add(sb, "SuspendOnStart", previewMyDox ? "yes" : "no");
		add(sb, "Charge", String.valueOf(submission.getCharge()));
		for (RecipientBase rec : submission.getMemberInfos()) {
			// Only included recipients go out, and each must be a MemberInfo or the cast fails.
			if (rec.isIncluded()) {
				MemberInfo info = (MemberInfo) rec;
				sb.append("<MemberInfo>");
				// The id that ViewLine and SignatureLine point back to through MemberInfoNumber.
				add(sb, "Number", String.valueOf(rec.getId()));
				add(sb, "RefID", rec.getRole());
				add(sb, "Order", String.valueOf(rec.getRoutingOrder()));
				add(sb, "FirstName", rec.getFirst());
				add(sb, "MiddleName", rec.getMid());
				add(sb, "LastName", rec.getLast());
				add(sb, "Email", rec.getEmail());
				add(sb, "IDVerification", info.getEnableIdentityVerification() ? "yes" : "no");
				add(sb, "SMSVerification", info.getEnableIdentitySMS() ? "yes" : "no");
				// Empty unless SMS verification is on; the phone is then trimmed.
				add(sb, "MobileNumber", info.getEnableIdentitySMS() ? info.getEnableIdentitySMSPhone().trim() : "");
				sb.append("</MemberInfo>");
			}
		}
		for (SignForm form : submission.getForms()) {
			sb.append("<Form>");
			add(sb, "RefID", form.getRefID());
			add(sb, "Desc", form.getDesc());
			add(sb, "Detail", form.getDetail());
			add(sb, "Version", form.getVersion());
			add(sb, "SelectedPages", form.getSelectedpages());
			// Only the base name is sent; the full path is read for the Data below.
			add(sb, "FileName", new File(form.getFileName()).getName());
			add(sb, "MimeType", "application/pdf");
			if (form.getViews() != null) {
				for (Map.Entry<RecipientBase, ViewItem> view : form.getViews().entrySet()) {
					sb.append("<ViewLine>");
					add(sb, "MemberInfoNumber", String.valueOf(view.getKey().getId()));
					add(sb, "Access", view.getValue().toXml());
					sb.append("</ViewLine>");
				}
			}
			for (SignField field : submission.getSignInfos()) {
				// Only fields of this form, marked to be sent and placed on a page (numbered from
				// 1) become signature lines.
				if (field.getDocumentID() == form.getId() && field.willBeSent() && field.getPageNumber() > 0) {
					line(sb, "SignatureLine", field);
				}
			}
			try {
				// The whole PDF is read into memory; one unreadable file aborts the submission,
				// named by the form's description.
				add(sb, "Data", Base64.getEncoder().encodeToString(Files.readAllBytes(new File(form.getFileName()).toPath())));
			} catch (IOException e) {
				throw new SignixServiceException(form.getDesc() + ": " + e.getMessage());
			}
			sb.append("</Form>");
		}
		return close(sb, "SubmitDocument");
	}

	/** The request of the MyDox link of a document set. */
	public String getAccessLink(String documentSetId) {
		StringBuilder sb = open("GetAccessLink");
		add(sb, "DocumentSetID", documentSetId);
		add(sb, "Type", "MyDox");
		return close(sb, "GetAccessLink");
	}

	/** Posts a request and returns the root of the answer. */
	public Element send(String method, String request) throws SignixServiceException {
		try {
			// A missing or malformed URL raises MalformedURLException, an IOException, caught
			// below.
			HttpURLConnection con = (HttpURLConnection) new URL(ServiceConfig.getProperty("signix.service.url")).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("method", method);
			try (OutputStream out = con.getOutputStream()) {
				out.write(request.getBytes(StandardCharsets.UTF_8));
			}
			// Anything but 200 is a failure, other 2xx codes included.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new SignixServiceException(method + ": " + con.getResponseCode() + " " + con.getResponseMessage());
			}
			return XmlUtil.getDOMDocument(con.getInputStream()).getDocumentElement();
		} catch (IOException | IllegalArgumentException e) {
			throw new SignixServiceException(method + ": " + e.getMessage());
		}
	}

	// a signature line and the fields that go with it (date signed, name, ...), in the form's own units
	private void line(StringBuilder sb, String tag, SignField field) {
		// Raw bounds, sent without scaling.
		Rectangle r = field.getRawBounds();
		sb.append('<').append(tag).append('>');
		add(sb, "MemberInfoNumber", String.valueOf(field.getRecipientID()));
		add(sb, "Type", field.getType());
		add(sb, "Page", String.valueOf(field.getPageNumber()));
		add(sb, "Left", String.valueOf(r.x));
		add(sb, "Top", String.valueOf(r.y));
		add(sb, "Width", String.valueOf(r.width));
		add(sb, "Height", String.valueOf(r.height));
		// A field that is required but also optional is sent as not required.
		add(sb, "Required", field.isRequired() && !field.isOptional() ? "yes" : "no");
		if (field.getRadioGroupName() != null) {
			// Numbers come from the static SignixGroups, so the caller has to clear it before each
			// submission for groups to start at 1.
			add(sb, "Group", String.valueOf(SignixGroups.number(field)));
		}
		// Active children nest inside their parent as Field elements, recursively.
		for (SignField child : field.getChildren()) {
			if (child.isActive()) {
				line(sb, "Field", child);
			}
		}
		sb.append("</").append(tag).append('>');
	}

	private StringBuilder open(String method) {
		// Every request carries the configured account and the current user's member id, so a
		// logged-in MainPanel user is needed.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><" + method + "Rq><CustInfo>");
		add(sb, "Sponsor", ServiceConfig.getProperty("signix.sponsor"));
		add(sb, "Client", ServiceConfig.getProperty("signix.client"));
		add(sb, "Pswd", ServiceConfig.getProperty("signix.password"));
		add(sb, "UserId", MainPanel.getInstance().currentUser.userProfile._strMemberId);
		return sb.append("</CustInfo><Data>");
	}

	private String close(StringBuilder sb, String method) {
		// Must close with the same method name that open() used.
		return sb.append("</Data></").append(method).append("Rq>").toString();
	}

	private void add(StringBuilder sb, String name, String value) {
		// Every value is XML-escaped; tag names are written as given.
		sb.append('<').append(name).append('>').append(XmlUtil.xmlEncode(value, false)).append("</").append(name).append('>');
	}
}
