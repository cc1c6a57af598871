package com.pelvaren.javaforms.esignatures;

/**
 * The account that e-signature requests are sent with (a DocuSign account,
 * or the user's Authentisign or Signix account).
 */
public class DocusignCredentials {
    /**
     * A plain holder with no checks. Any field may be null until it is set.
     */
    private String accountId;
    private String accountName;
    private String userId;
    private String userName;
    private String baseUrl;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    // shown in the accounts combo box
    @Override
    public String toString() {
        // accountName is used whenever it is set, even when empty. userName is used only while
        // accountName is null.
        return accountName != null ? accountName : userName;
    }
}
