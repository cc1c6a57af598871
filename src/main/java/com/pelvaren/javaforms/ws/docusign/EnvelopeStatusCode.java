/*
 * Lists the envelope states, each with the lowercase text the service uses for it.
 */
package com.pelvaren.javaforms.ws.docusign;

/**
 * The status of a DocuSign envelope.
 */
public enum EnvelopeStatusCode {
    CREATED("created"),
    SENT("sent"),
    DELIVERED("delivered"),
    SIGNED("signed"),
    COMPLETED("completed"),
    DECLINED("declined"),
    VOIDED("voided");

    private final String value;

    private EnvelopeStatusCode(String value) {
        this.value = value;
    }

    /**
     * The match ignores case, so "Sent" gives SENT. A null or unknown value matches nothing and
     * throws IllegalArgumentException carrying that value.
     */
    public static EnvelopeStatusCode fromValue(String value) {
        for (EnvelopeStatusCode code : values()) {
            if (code.value.equalsIgnoreCase(value)) {
                return code;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
