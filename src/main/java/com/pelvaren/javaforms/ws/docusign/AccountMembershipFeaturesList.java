package com.pelvaren.javaforms.ws.docusign;

/**
 * The member of a DocuSign account, as the account information shows it.
 */
public class AccountMembershipFeaturesList {
    private String userName;
    private String email;

    /**
     * Only the user name and e-mail of the answer are kept.
     */
    public AccountMembershipFeaturesList(String userName, String email) {
        this.userName = userName;
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }
}
