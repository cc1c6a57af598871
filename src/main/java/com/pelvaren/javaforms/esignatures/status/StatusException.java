/*
 * Checked exception carrying only a message, thrown when a status link fails.
 */
package com.pelvaren.javaforms.esignatures.status;

public class StatusException extends Exception {

	private static final long serialVersionUID = 6528300577446398404L;

	public StatusException(String message) {
		super(message);
	}
	
}
