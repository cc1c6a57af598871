package com.pelvaren.javaforms.ws.docusign;

/**
 * An e-signature service call failed; the message is shown to the user.
 */
public class DocusignServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Callers pass either an ErrorHandler text or the service's own fault string.
     */
    public DocusignServiceException(String message) {
        super(message);
    }
}
