/*
 * Implements the e-signature engine on top of a single DocusignClient that keeps signatures,
 * recipients, credentials and the review flag between calls. getRecipientPanel resets the client
 * and the canceled flag, clears old signature fields and builds the recipient table.
 * proceedWithSigning later reads the review choice from that table, and showPreview and
 * sendDocuments use whatever the client holds at that point. Dialogs for empty selections, failed
 * sends and account restrictions are shown directly from here.
 */
package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.i32.GSignature;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.RainierObject;
import br.com.sylabex.javaformsapplication.zipform.FormRecipientTable;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionDetail;

import com.pelvaren.javaforms.esignatures.preview.SignatureFormPreview;
import com.pelvaren.javaforms.ws.docusign.RecipientTableModel;
import com.pelvaren.javaforms.ws.docusign.SignTab;
import com.pelvaren.javaforms.ws.docusign.SimpleDocusignClientImp;

import java.awt.Frame;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ESignaturesManagerImp implements ESignaturesEngine {

  /**
   * Lazily created on the first getInstance call and shared by every caller afterwards.
   */
  private static ESignaturesManagerImp instance = null;
  private DocusignClient client;
  private boolean canceled;

  /**
   * Set by getRecipientPanel and read by proceedWithSigning; it stays null when the client offered
   * no table model.
   */
  private FormRecipientTable recipientTable;

  private ESignaturesManagerImp() {
    canceled = false;
    client = new SimpleDocusignClientImp();
  }

  public static ESignaturesManagerImp getInstance() {
    if (instance == null)
      instance = new ESignaturesManagerImp();
    return instance;
  }

  public DocusignCredentials[] signIn(DocusignLogin dl) throws Exception {
    // A null login returns null instead of reaching the client.
    if (dl == null)
      return null;

    DocusignCredentials[] apiCredentials = client.getApiCredentials(dl);
    return apiCredentials;
  }

  public JPanel getRecipientPanel(SigActionListener sal, List<ClsFormDetail> trans) {
    // Resets the client and the canceled flag before each new recipient panel is built.
    client.initialize();
    canceled = false;

    //Clear existing signature fields from forms
    for (ClsFormDetail form : trans)
      form.clearSignFields();

    // Signatures are collected from the forms only when the current user's profile enables the
    // DocuSign button.
    if(MainPanel.getInstance().currentUser.userProfile.showDocusignButton())
      client.collectSignatures(trans);

    // Cleared first, so proceedWithSigning never sees a table left over from an earlier panel when
    // no table model is available now.
    recipientTable = null;
    RecipientTableModel tm = client.getRecipientTableModel();
    if(tm != null) {
      recipientTable = new FormRecipientTable(MainPanel.getInstance()._FrameOwner, tm);
      recipientTable.addSigActionListener(sal);
      return recipientTable.getJMainPanel();
    }

    return null;

  }

  @Override
  public JPanel getOtherFilePanel() {
    return null;
  }

  public void showPreview(JDialog parent, List<TransactionFormsSelector.FormSelection> forms) {
    // The preview shows the signatures and recipients the client currently holds.
    List<SignField> signInfos = client.getSignatures();
    List<RecipientBase> memberInfos = client.getRecipients();

    SignatureFormPreview sfp = new SignatureFormPreview(parent, forms, signInfos, memberInfos);
    sfp.setVisible(true);
  }

  public boolean sendDocuments(DocusignCredentials credentials, String transactionId, Map<String, String> filesMap,
                               List<TransactionFormsSelector.FormSelection> forms) throws Exception {
    // The credentials are stored on the client as state, so the following sendFiles call works
    // with these.
    client.setCredentials(credentials);

    return client.sendFiles(transactionId, filesMap, forms);

  }

  public void afterSigning(DocusignCredentials dc) throws Exception {
    client.setCredentials(dc);
    client.afterSigning();

  }

  public void setReview(boolean val) {
    client.setReview(val);

  }

  public void setCanceled(boolean val) {
    canceled = val;

  }

  public boolean isCanceled() {
    return canceled;

  }

  public boolean isFormEligible(ClsFormDetail fd) {
    // Every form is accepted for this engine.
    return true;

  }

  public void showFailMessage(Frame owner) {
    JOptionPane.showMessageDialog(owner, Resources.global.getString("NO_VALID_ENVELOPE_ID"), Resources.global
        .getString("ERROR"), JOptionPane.ERROR_MESSAGE);

  }

  public boolean mustSave() {
    ClsTransactionDetail transDetail = MainPanel.getInstance()._Document.oTransDetail;
    // In designer mode a blank transaction GUID is replaced with a random UUID and no save is
    // required. Outside designer mode a save is needed only while the GUID is null or blank. For
    // example, "  " trims to length 0, so the method returns true.
    if (MainPanel.inDesignerMode) {
      String guid = transDetail._strGuId;
      if (guid == null || guid.trim().length() == 0)
        transDetail._strGuId = UUID.randomUUID().toString();
      return false;
    }

    String transId = transDetail._strGuId;
    if (transId == null || transId.trim().length() == 0)
      return true;

    return false;
  }

  public boolean proceedWithSigning(List<TransactionFormsSelector.FormSelection> forms, DocusignCredentials credentials) {
    // With no recipient table, review defaults to true.
    boolean review = recipientTable != null ? recipientTable.isReview() : true;
    client.setReview(review);
    return true;
  }

  public boolean approveForms(ArrayList<TransactionFormsSelector.FormSelection> forms, Frame owner) {
    // An empty selection shows an alert and blocks signing.
    if (forms.size() == 0) {
      String message = Resources.global.getString("NO_SELECTED_DOCUMENT_FOR_SIGNING");
      JOptionPane.showMessageDialog(owner, message, Resources.global.getString("ALERT"), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }

    return true;
  }

  public boolean isRestricted() {
    UserProfile up = MainPanel.getUserProfile();
    if (up == null)
      return false;

    // A flag of 0 means the account is not held through this service. Restriction then applies
    // unless the server time is still before the grace end. For example, with flag 0 and a grace
    // end next month, the grace message is shown and false is returned. With flag 0 and no grace
    // date, the account message is shown and true is returned.
    int accountThroughUs = up._attrDocusignFlag;
    if (accountThroughUs == 0) {
      // The grace check compares against server time, not the local clock.
      Calendar now = up.getServerTime();
      Calendar grace = up._attrDocusignGraceEnd;

      //Flag says account not through us, but are we still in the grace period?
      if (grace != null && now.before(grace)) {
        // The grace end date is formatted in the default locale's medium style for the message.
        String graceEnd = DateFormat.getDateInstance(DateFormat.MEDIUM).format(grace.getTime());

        Frame owner = MainPanel.getInstance()._FrameOwner;
        String message = MessageFormat.format(Resources.global.getString("DOCUSIGN_GRACE_MESSAGE"), graceEnd);
        JOptionPane.showMessageDialog(owner, message);
        //Still allow transaction
        return false;
      } else {
        Frame owner = MainPanel.getInstance()._FrameOwner;
        String message = Resources.global.getString("DOCUSIGN_ACCT_MESSAGE");
        JOptionPane.showMessageDialog(owner, message);
        return true;
      }
    } else
      return false;

  }

  public void createAddendumSignatures(ClsFormDetail addendum, ClsFormDetail form) {
    // Each signature object on every addendum page gets a new inactive SignTab. Sign-here and
    // initial-here tabs are registered as signatures and added to the form; all other tab types
    // are registered with the client as other tabs.
    for (int p = 0; p < addendum.getPagesCount(); p++) {
      JLanPage page = addendum.getPage(p);
      // 28 is the signature object type
      ArrayList<RainierObject> signFields = page.getObjects((short) 28);
      if (signFields != null && signFields.size() > 0) {
        for (RainierObject obj : signFields) {
          GSignature sig = (GSignature) obj;
          // Every addendum tab gets a page number one past the form's page count, whatever page p
          // it came from. For example, a 3-page form gives 4.
          SignTab tab = new SignTab(form.getPagesCount() + 1);
          tab.setActive(false);
          sig.setSignField(tab);
          if (tab.getTabType() == SignTab.TabTypeCode.SIGNHERE || tab.getTabType() == SignTab.TabTypeCode.INITIALHERE) {
            client.addSignature(tab);
            form.addSignField(tab);
          } else
            client.addOther(tab);
        }
      }
    }

    // Runs once after all pages are processed, on the form's full field list, which now includes
    // the tabs added above.
    client.matchAddendumFields(form.getSignFields());
  }
}
