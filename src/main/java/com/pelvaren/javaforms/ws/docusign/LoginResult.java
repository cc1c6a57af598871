/*
 * Carries the outcome of a sign-in: the accounts on success, otherwise an error code and a
 * message; all four values are set in the constructor.
 */
package com.pelvaren.javaforms.ws.docusign;

/**
 * The result of signing in to DocuSign: the user's accounts, or why it failed.
 */
public class LoginResult {
    private boolean success;
    private Account[] accounts;
    private String errorCode;
    private String authenticationMessage;

    public LoginResult(boolean success, Account[] accounts, String errorCode, String authenticationMessage) {
        this.success = success;
        this.accounts = accounts;
        this.errorCode = errorCode;
        this.authenticationMessage = authenticationMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns the array itself; the REST processor gives an empty array, not null, when the answer
     * lists no accounts.
     */
    public Account[] getAccounts() {
        return accounts;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getAuthenticationMessage() {
        return authenticationMessage;
    }
}
