/*
 * Looks up the failure messages shown to users in the global resource bundle.
 */
package com.pelvaren.javaforms.ws.docusign.soap;

import br.com.sylabex.components.Resources;

/**
 * The messages shown to the user when an e-signature service call fails.
 */
public class ErrorHandler {

    private ErrorHandler() {
    }

    public static String getGenericErrorMessage() {
        return Resources.global.getString("ESIGNATURE_SERVICE_ERROR");
    }

    public static String getConnectionFailedMessage() {
        return Resources.global.getString("NO_INTERNET_CONNECTION");
    }

    /**
     * With code X the result is the credentials-check text followed by " (X)"; a null code shows
     * as "(null)".
     */
    public static String getLoginErrorMessage(String errorCode) {
        return Resources.global.getString("ESIGNATURES_CREDENTIALS_CHECK_FAILED") + " (" + errorCode + ")";
    }
}
