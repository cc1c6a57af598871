/*
 * Immutable record of one account that a sign-in returned: the account and user ids and names, the
 * e-mail and the base address of the account's API service. All of these are set once in the
 * constructor and read through getters.
 */
package com.pelvaren.javaforms.ws.docusign;

/**
 * A DocuSign account that the signed-in user belongs to.
 */
public class Account {
    private String accountID;
    private String accountName;
    private String userID;
    private String userName;
    private String email;
    /**
     * DocusignServiceImp's login fills this from the BaseUrl element of the Login reply.
     */
    private String baseUrl;

    public Account(String accountID, String accountName, String userID, String userName, String email,
                   String baseUrl) {
        this.accountID = accountID;
        this.accountName = accountName;
        this.userID = userID;
        this.userName = userName;
        this.email = email;
        this.baseUrl = baseUrl;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
