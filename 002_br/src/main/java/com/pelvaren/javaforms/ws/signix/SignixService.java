package com.pelvaren.javaforms.ws.signix;

import com.pelvaren.javaforms.ws.signix.http.SignixServiceHtmlFactory;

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
		throw new UnsupportedOperationException("missing: [signix]");
	}

	/** The MyDox link of a document set, or "" when Signix has none yet. */
	public String getMyDoxLink(String documentSetId) throws SignixServiceException {
		throw new UnsupportedOperationException("missing: [signix]");
	}
}
