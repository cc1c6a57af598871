package com.pelvaren.javaforms.esignatures;

/**
 * Fetches a signer's name and e-mail for a role from the current transaction.
 */
public class DataFetcher {

    public String getEmail(String role) {
        throw new UnsupportedOperationException("missing: [esign]");
    }

    public String getName(String role) {
        throw new UnsupportedOperationException("missing: [esign]");
    }
}
