package com.pelvaren.javaforms.ws.signix;

/**
 * A Signix call that failed or gave no usable answer.
 */
public class SignixServiceException extends Exception {

	/**
	 * Exception is Serializable; the fixed id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	public SignixServiceException(String message) {
		super(message);
	}
}
