package com.pelvaren.javaforms.ws.signix;

/**
 * Signix's answer to a submission: its outcome and, when it went through, the document set
 * and the link where the submitter follows it.
 */
public class SubmissionStatus {

	private SubmissionStatusCode status;
	private String statusDesc;
	private String documentSetID;
	private String submitterLink;

	/**
	 * On SC_ERROR documentSetID and submitterLink are null; statusDesc is Signix's text either
	 * way.
	 */
	public SubmissionStatus(SubmissionStatusCode status, String statusDesc, String documentSetID, String submitterLink) {
		this.status = status;
		this.statusDesc = statusDesc;
		this.documentSetID = documentSetID;
		this.submitterLink = submitterLink;
	}

	public SubmissionStatusCode getStatus() {
		return status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public String getDocumentSetID() {
		return documentSetID;
	}

	public String getSubmitterLink() {
		return submitterLink;
	}
}
