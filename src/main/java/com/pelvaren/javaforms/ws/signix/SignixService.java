package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.components.XmlUtil;

import com.pelvaren.javaforms.ws.signix.http.SignixServiceHtmlFactory;

import org.w3c.dom.Element;

/**
 * The calls to the Signix service. The requests are built by the factory.
 */
public class SignixService {

	private SignixServiceHtmlFactory factory;

	public SignixService(SignixServiceHtmlFactory factory) {
		this.factory = factory;
	}

	/** Sends the submission; with previewMyDox the documents are prepared in MyDox first. */
	public SubmissionStatus submitDocument(Submission submission, boolean previewMyDox) throws SignixServiceException {
		Element rs = factory.send("SubmitDocument", factory.submitDocument(submission, previewMyDox));
		// Read before the status check, so a failed call still carries Signix's description.
		String desc = XmlUtil.getSingleNodeContent(rs, "Status/StatusDesc");
		if (!succeeded(rs)) {
			return new SubmissionStatus(SubmissionStatusCode.SC_ERROR, desc, null, null);
		}
		return new SubmissionStatus(SubmissionStatusCode.SC_OK, desc, XmlUtil.getSingleNodeContent(rs, "Data/DocumentSetID"),
				XmlUtil.getSingleNodeContent(rs, "Data/SubmitterLink"));
	}

	/** The MyDox link of a document set, or "" when Signix has none yet. */
	public String getMyDoxLink(String documentSetId) throws SignixServiceException {
		Element rs = factory.send("GetAccessLink", factory.getAccessLink(documentSetId));
		if (!succeeded(rs)) {
			throw new SignixServiceException(XmlUtil.getSingleNodeContent(rs, "Status/StatusDesc"));
		}
		// Trimmed, so a link of only whitespace comes back as "".
		return XmlUtil.getSingleNodeContent(rs, "Data/Link").trim();
	}

	private static boolean succeeded(Element rs) {
		// Compared as trimmed text: any code but "0" counts as failure.
		return XmlUtil.getSingleNodeContent(rs, "Status/StatusCode").trim().equals("0");
	}
}
