/*
 * Holds what is sent as one envelope: the account, the subject, the documents, the signature tabs
 * and the recipients. The documents list starts empty and has no setter, so callers add documents
 * to the list that getDocuments returns. Tabs and recipients stay null until their setters are
 * called.
 */
package com.pelvaren.javaforms.ws.docusign;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.util.ArrayList;
import java.util.List;

/**
 * A DocuSign envelope: the documents, their signature tabs and the recipients.
 */
public class Envelope {
    private String accountId;
    private String subject;
    private List<Document> documents = new ArrayList<Document>();
    private List<SignField> tabs;
    private List<RecipientBase> recipients;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Returns the live list, so documents added through it become part of this envelope.
     */
    public List<Document> getDocuments() {
        return documents;
    }

    public List<SignField> getTabs() {
        return tabs;
    }

    public void setTabs(List<SignField> tabs) {
        this.tabs = tabs;
    }

    public List<RecipientBase> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<RecipientBase> recipients) {
        this.recipients = recipients;
    }
}
