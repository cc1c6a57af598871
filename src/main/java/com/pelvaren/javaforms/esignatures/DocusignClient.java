/*
 * Declares what the e-signature screens need from a DocuSign client: choosing the account to send
 * with, checking the service, sending a transaction's forms, and building the recipients and
 * signature fields that go with them. The service, account and sending methods declare Exception,
 * so callers must handle their failures; the recipient and field methods declare none.
 */
package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.ws.docusign.RecipientTableModel;

import java.util.List;
import java.util.Map;

/**
 * A client that sends a transaction's forms to DocuSign.
 */
public interface DocusignClient {

    public void setCredentials(DocusignCredentials credentials);

    public boolean checkService() throws Exception;

    public String getAccountInfo() throws Exception;

    public boolean sendFiles(String envelopeSubject, Map<String, String> files,
                             List<TransactionFormsSelector.FormSelection> forms) throws Exception;

    /**
     * Turns one sign-in into the accounts it can send with, each of which can be passed to
     * setCredentials.
     */
    public DocusignCredentials[] getApiCredentials(DocusignLogin dsLogin) throws Exception;

    public String getAuthenticatedUrl(String envelopeId) throws Exception;

    public void collectSignatures(List<ClsFormDetail> trans);

    public void initialize();

    public void setReview(boolean review);

    public void afterSigning() throws Exception;

    public RecipientTableModel getRecipientTableModel();

    public List<SignField> getSignatures();

    public List<RecipientBase> getRecipients();

    public void addSignature(SignField tab);

    public void addOther(SignField tab);

    public void matchAddendumFields(List<SignField> signFields);
}
