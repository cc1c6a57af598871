/*
 * Pairs the envelope ID the service returned with its parsed status code; both are set once in the
 * constructor and only read afterwards.
 */
package com.pelvaren.javaforms.ws.docusign;

/**
 * The service's answer to a created envelope.
 */
public class EnvelopeStatus {
    private String envelopeID;
    private EnvelopeStatusCode status;

    public EnvelopeStatus(String envelopeID, EnvelopeStatusCode status) {
        this.envelopeID = envelopeID;
        this.status = status;
    }

    public String getEnvelopeID() {
        return envelopeID;
    }

    public EnvelopeStatusCode getStatus() {
        return status;
    }
}
