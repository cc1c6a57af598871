/*
 * Runs the e-signature flow with the user's engine set to SIGNIX and the account given 100 credits
 * on the server; @AfterAll restores the default engine and zero credits. It reuses
 * TransactionsTest's helpers and assigns the same MainPanel into TransactionsTest.main so they act
 * on this program. transaction builds and saves a two-form transaction, and open posts the
 * SIGNATURE command and fills the member table. sign also presses the send button, and pay fills
 * and submits the verification billing form. Results are checked in the server's account folder:
 * one signix subfolder per document set, its docset.xml and PDFs, and the stored transaction.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;

import com.pelvaren.javaforms.esignatures.preview.SignixFormPreview;
import com.pelvaren.javaforms.esignatures.status.SignatureHistory;
import com.pelvaren.javaforms.esignatures.status.TransactionSignature;
import com.pelvaren.javaforms.ws.authentisign.MemberInfo;
import com.pelvaren.javaforms.ws.authentisign.MemberTableModel;
import com.pelvaren.javaforms.ws.signix.FormPayIDV;
import com.pelvaren.javaforms.ws.signix.SignForm;
import com.pelvaren.javaforms.ws.signix.SignixEngine;
import com.pelvaren.javaforms.ws.signix.SignixService;
import com.pelvaren.javaforms.ws.signix.Submission;
import com.pelvaren.javaforms.ws.signix.http.SignixServiceHtmlFactory;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.AccountOps;
import standin.Running;
import standin.Ui;

// Sending a transaction's forms through Signix from the e-signature window, as it opens once the trial
// check has passed (CommandHandler's SIGNATURE command); paying for SMS verification; the signature status.
class SignixTest {

    static MainPanel main;

    @BeforeAll
    static void start() throws Exception {
        main = TransactionsTest.main = Running.program();
        main._threadSave.join();
        main.currentUser.setSelectedSignatureEngine(LocalUser.SignEngine.SIGNIX);
        credits("100");
    }

    // the default engine and no credits, for the other tests
    @AfterAll
    static void reset() throws Exception {
        main.currentUser.setSelectedSignatureEngine(null);
        credits("0");
    }

    /**
     * Writes the count, as text, into the account's credits file on the server.
     */
    static void credits(String credits) throws Exception {
        Running.server().write("accounts/pat.sample/credits", credits);
    }

    @AfterEach
    void close() throws Exception {
        // Orders go back to being refused, so only a test that turns them on has its payment
        // accepted. The transaction is then closed unsaved.
        AccountOps.acceptOrders = false;
        new TransactionsTest().closeWithoutSaving();
    }

    static String[] sets() {
        // A missing folder lists as null and is counted as zero sets.
        String[] sets = new File(Running.server.data, "accounts/pat.sample/signix").list();
        return sets == null ? new String[0] : sets;
    }

    static String read(String path) throws Exception {
        // Paths are relative to the account folder and read as UTF-8.
        return new String(Files.readAllBytes(new File(Running.server.data, "accounts/pat.sample/" + path).toPath()), "UTF-8");
    }

    /** A saved transaction with two forms. */
    static void transaction(String name) throws Exception {
        TransactionsTest.newTransaction(name, "John", "Smith", "Mary", "Jones");
        TransactionsTest.add("SLD-2", "SCA-3");
        TransactionsTest.later("save32");
        // Answers OK to the dialog that the save brings up.
        TransactionsTest.answer(JOptionPane.OK_OPTION);
    }

    /** The e-signature window on the open transaction, its buyer's and seller's e-mail and SMS phone typed in. */
    static FrameSign open(String buyerEmail, String buyerPhone) throws Exception {
        SwingUtilities.invokeLater(() -> CommandHandler.handleCommand(CommandHandler.SIGNATURE));
        FrameSign frame = Ui.window(FrameSign.class);
        // The signer table is the one whose model is a MemberTableModel.
        JTable table = Ui.find(frame, JTable.class, t -> t.getModel() instanceof MemberTableModel);
        Ui.edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                boolean buyer = table.getValueAt(row, MemberTableModel.ROLE_INDEX).equals("Buyer");
                table.setValueAt(buyer ? buyerEmail : "mary@example.com", row, MemberTableModel.EMAIL_INDEX);
                table.setValueAt(buyer ? buyerPhone : "", row, MemberTableModel.SMS_PHONE_INDEX);
            }
            return null;
        });
        return frame;
    }

    static FrameSign sign(String buyerEmail, String buyerPhone) throws Exception {
        FrameSign frame = open(buyerEmail, buyerPhone);
        Ui.click(frame, Resources.global.getString("RECIPIENT_AUTHENTISIGN"));
        return frame;
    }

    /** Answers yes to the question that comes up; returns its text. */
    static String yes() throws Exception {
        // Returns the pane's message after pressing Yes, so callers can check what was asked.
        JOptionPane pane = Ui.pane();
        Ui.click(pane, "Yes");
        return String.valueOf(pane.getMessage());
    }

    /** Fills the verification's billing form, and submits it. */
    static void pay(FormPayIDV form) throws Exception {
        // Fields are looked up by their names in FormPayIDV, so renaming them there breaks this
        // helper.
        String[][] fields = { { "jTextFielFirstName", "Pat" }, { "jTextFielLastName", "Sample" }, { "jTextFieldStreet", "100 Main Street" },
                { "jTextFieldCity", "Springfield" }, { "jTextFieldZip", "62701" }, { "jTextFieldCCNumber", "4111111111111111" },
                { "jTextFieldCCSecCode", "123" } };
        Ui.edt(() -> {
            for (String combo : new String[] { "jComboBoxCountry", "jComboBoxState", "jComboBoxCCType", "jComboBoxCCMonth", "jComboBoxCCYear" })
                ((JComboBox<?>) Ui.field(form, combo)).setSelectedIndex(combo.equals("jComboBoxState") ? 2 : 1);
            for (String[] f : fields)
                ((JTextField) Ui.field(form, f[0])).setText(f[1]);
            return null;
        });
        // Continue on the billing form, then Submit on the confirmation that follows.
        Ui.click(form, Resources.global.getString("ID_CONTINUE"));
        Ui.click(Ui.pane(), Resources.global.getString("SUBMIT"));
    }

    @Test
    void twoFormsGoToTwoSignersOneVerifiedBySmsAndGoAgainToTheSameSignersForNoCredit() throws Exception {
        // Credits and set count are read first so that the asserts below are relative to them.
        int credits = MainPanel.get_webService().getSignixTokenCount(), before = sets().length;
        transaction("Signix sale");
        FrameSign frame = sign("john@example.com", "217-555-0199");
        // The first submission asks before spending a credit.
        assertTrue(yes().contains(Resources.global.getString("SIGNIX_NEW_SUBMISSON")), "a credit for the first submission");
        FormPayIDV form = Ui.window(FormPayIDV.class);
        // Orders are accepted from here on, so the payment goes through.
        AccountOps.acceptOrders = true;
        pay(form);
        Ui.click(Ui.pane(), Resources.global.getString("ID_CONTINUE"));
        // The window closes once the documents have been sent.
        TransactionsTest.await(() -> !frame.isDisplayable());     // sent, and the window gone
        assertEquals(1, main._Document.getSubmissions().size());
        assertEquals(before + 1, sets().length);
        assertEquals(credits - 1, MainPanel.get_webService().getSignixTokenCount());

        String set = main._Document.getSubmissions().get(0).get(SignixSubmission.Names.DOC);
        String docSet = read("signix/" + set + "/docset.xml");
        // The buyer, who was given a phone, gets SMS verification and a mobile number; with no
        // middle name the element stays empty.
        assertTrue(docSet.contains("<RefID>buyer</RefID><Order>1</Order><FirstName>John</FirstName><MiddleName/><LastName>Smith</LastName>"
                + "<Email>john@example.com</Email><IDVerification>no</IDVerification><SMSVerification>yes</SMSVerification>"
                + "<MobileNumber>217-555-0199</MobileNumber>"), docSet);
        assertTrue(docSet.contains("<Desc>Sample Listing Disclosure</Desc>") && docSet.contains("<Desc>Sample Counter Addendum</Desc>"));
        // Member 2 is the seller, whose signature line on page 1 is followed by its date field.
        assertTrue(docSet.contains("<SignatureLine><MemberInfoNumber>2</MemberInfoNumber><Type>signature</Type><Page>1</Page>"
                + "<Left>324</Left><Top>418</Top><Width>176</Width><Height>36</Height><Required>yes</Required><Field>"
                + "<MemberInfoNumber>2</MemberInfoNumber><Type>date</Type>"), "the seller's signature and its date");
        // A PDF begins with '%', so a first byte of '%' shows that a PDF was written.
        assertTrue(Files.readAllBytes(new File(Running.server.data, "accounts/pat.sample/signix/" + set + "/2.pdf").toPath())[0] == '%');
        String stored = read("transactions/" + main._Document.oTransDetail._strGuId + ".xzfx");
        assertTrue(stored.contains("hasCyberSecurity=\"true\"") && stored.contains("hasSignixStatus=\"true\""));

        // The same signers a second time: no question, no payment, no credit spent, but a new
        // document set.
        FrameSign again = sign("john@example.com", "217-555-0199");      // no charge, and the verification is paid for
        TransactionsTest.await(() -> !again.isDisplayable());
        assertEquals(2, main._Document.getSubmissions().size());
        assertEquals(credits - 1, MainPanel.get_webService().getSignixTokenCount());
        assertEquals(before + 2, sets().length);
    }

    @Test
    void aChangedSignerCostsACreditAndARefusedVerificationPaymentStopsTheSigning() throws Exception {
        transaction("Signix refused");
        MainPanel.get_webService().signTransaction(main._Document.oTransDetail._strGuId,
                "address:=12 Oak Street;signTransId:=;buyer:=old@example.com;", false, "[]", "[]");
        main._Document.clearSubmissions();
        int before = sets().length;
        FrameSign frame = sign("john@example.com", "(217) 555 0199");
        String question = yes();
        assertTrue(question.contains("Buyer" + Resources.global.getString("SIGNIX_EMAIL_CHANGE")), question);
        FormPayIDV form = Ui.window(FormPayIDV.class);
        // The total on the billing form is 5.0, the cost of the buyer's one SMS verification.
        assertEquals(5.0, (double) Ui.field(form, "currentTotal"), "one SMS verification");
        pay(form);
        // Orders are refused in this test, so the payment is declined.
        assertEquals("The payment was declined: no order was placed", Ui.message());
        Ui.click(form, Resources.global.getString("IDCANCEL"));
        Ui.settle();
        // Cancelling the billing form cancels the engine, and no document set is created.
        assertTrue(SignixEngine.getInstance().isCanceled());
        assertEquals(before, sets().length);
        Ui.click(frame, Resources.global.getString("IDCANCEL"));
    }

    @Test
    void theFieldsArePreviewedAndASignerVerifiedBySmsNeedsAPhoneNumber() throws Exception {
        transaction("Signix no phone");
        // The buyer's phone is left blank.
        FrameSign frame = open("john@example.com", "");
        Ui.click(frame, Resources.global.getString("RECIPIENT_PREVIEW"));
        Ui.click(Ui.window(SignixFormPreview.class), Resources.global.getString("IDCANCEL"));
        Ui.click(frame, Resources.global.getString("SMS_VERIFICATION"));
        Ui.click(frame, Resources.global.getString("RECIPIENT_AUTHENTISIGN"));
        Ui.settle();
        // The fill message is read from the engine's formMembers window, which names the signer
        // whose data is missing.
        JLabel message = Ui.field(Ui.field(SignixEngine.getInstance(), "formMembers"), "jLabelFillMessage");
        assertEquals(Resources.global.getString("SIGNIX_MISSING_DATA") + " for Buyer", message.getText());
        assertTrue(frame.isShowing());
        Ui.click(frame, Resources.global.getString("IDCANCEL"));
    }

    @Test
    void theStatusListsTheSignixSubmissionsAndOpensOneInMyDox() throws Exception {
        transaction("Signix status");
        // A file holding only a PDF header stands as the signed document.
        File pdf = new File(Running.server.data, "signed.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes("UTF-8"));
        Submission submission = new Submission();
        SignForm form = new SignForm();
        form.setDesc("Sample Listing Disclosure");
        form.setFileName(pdf.getPath());
        submission.addForm(form);
        MemberInfo signer = new MemberInfo();
        signer.setFullName("John Smith");
        signer.setEmail("john@example.com");
        submission.setMemberInfos(Arrays.asList(signer));
        submission.setSignInfos(Arrays.asList());
        // Submits directly through SignixService to get a document set id for the status to list.
        String set = new SignixService(new SignixServiceHtmlFactory()).submitDocument(submission, true).getDocumentSetID();
        // Records the set on the transaction along with two form names, one of which, Seller's
        // Notes, was not part of the submission; the label below shows both.
        MainPanel.get_webService().signTransaction(main._Document.oTransDetail._strGuId, "signTransId:=;docSetId:=" + set + ";", false,
                "[]", "[{\"Name\":\"Sample Listing Disclosure\"},{\"Name\":\"Seller's Notes\"}]");
        // Marks the transaction as having a status, so signStatus has something to list.
        main._Document.oTransDetail.setHasSubmissionStatus(true);

        TransactionsTest.later("signStatus");
        SignatureHistory history = Ui.window(SignatureHistory.class);
        JList<?> list = Ui.find(history, JList.class, l -> true);
        assertEquals(1, list.getModel().getSize());
        // Each form name is followed by a line break inside one HTML label.
        assertEquals("<html>Sample Listing Disclosure<br/>Seller's Notes<br/></html>", ((JLabel) Ui.field(history, "jFormLabel")).getText());
        // Opens the getMyDoxLink link for the listed submission's external id and checks that the
        // page names the form and the signer.
        String link = new SignixService(new SignixServiceHtmlFactory()).getMyDoxLink(((TransactionSignature) list.getModel().getElementAt(0)).externalId);
        String page = new String(new URL(link).openStream().readAllBytes(), "UTF-8");
        assertTrue(page.contains("Sample Listing Disclosure") && page.contains("John Smith"), page);
        Ui.click(history, Resources.global.getString("IDCLOSE"));
    }
}
