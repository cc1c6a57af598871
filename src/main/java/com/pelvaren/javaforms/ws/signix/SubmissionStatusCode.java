package com.pelvaren.javaforms.ws.signix;

/**
 * The outcome of a Signix submission.
 */
public enum SubmissionStatusCode {
	/**
	 * SC_ERROR is a non-zero StatusCode from Signix; failed HTTP calls throw instead.
	 */
	SC_OK, SC_ERROR
}
