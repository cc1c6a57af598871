/*
 * Declares the operations every e-signature back end offers to the forms application: signing in
 * to get credentials, building a recipient panel for a list of forms, previewing, approving and
 * sending the selected forms, follow-up after signing, and the cancel and review flags. The engine
 * returned by ESignaturesFactory is used only through these methods, so each back end can keep its
 * own client state between calls.
 */
package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;

public interface ESignaturesEngine {
    public DocusignCredentials[] signIn(DocusignLogin dl) throws Exception;

    public JPanel getRecipientPanel(SigActionListener sal,
                                    List<ClsFormDetail> trans);

    /**
     * Returns the back end's success flag for the send, taking the credentials, the transaction
     * id, a map of files and the selected forms.
     */
    public boolean sendDocuments(DocusignCredentials reuseCredentials,
                             String transactionId, Map<String, String> filesMap,
                             List<TransactionFormsSelector.FormSelection> forms) throws Exception;

    public void afterSigning(DocusignCredentials dc) throws Exception;

    public boolean isCanceled();

    public void setCanceled(boolean b);

    public void setReview(boolean b);

    public boolean isFormEligible(ClsFormDetail fd);

    public void showFailMessage(Frame owner);

    public boolean mustSave();

    public void showPreview(JDialog currentDialog, List<TransactionFormsSelector.FormSelection> list);

    public boolean proceedWithSigning(List<TransactionFormsSelector.FormSelection> forms,
                                      DocusignCredentials reuseCredentials);

    public JPanel getOtherFilePanel();

    public boolean approveForms(ArrayList<TransactionFormsSelector.FormSelection> forms, Frame owner);

    public boolean isRestricted();

    /**
     * Attaches signature fields found on an addendum to the form the addendum belongs to.
     */
    public void createAddendumSignatures(ClsFormDetail addendum, ClsFormDetail form);
}
