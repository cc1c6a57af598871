package com.pelvaren.javaforms.esignatures;

/**
 * The e-signature service refused a recipient's e-mail address.
 */
public class EmailException extends Exception {
    /**
     * Exceptions are Serializable, and a fixed id keeps serialized instances compatible.
     */
    private static final long serialVersionUID = 1L;

    public EmailException(String message) {
        super(message);
    }
}
