/*
 * Drives the running program through sending a transaction's forms for signature, then checks the
 * result in the server's files and in the web service's records. The transaction helper builds a
 * two-form transaction on the event thread, credits sets the account's credit count on the server,
 * and close undoes both after each test so that one test's transaction or credits never reach the
 * next. The first test goes from the command through the signer window and its question to the
 * written package. The second calls proceedWithSigning through proceed and answers each question
 * it raises.
 */
package com.pelvaren.javaforms.esignatures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.javaformsapplication.zipform.CommandHandler;
import br.com.sylabex.javaformsapplication.zipform.FrameSign;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;

import com.pelvaren.javaforms.esignatures.status.TransactionSignature;
import com.pelvaren.javaforms.ws.authentisign.FormMembers;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Running;
import standin.Ui;

// Sending a transaction's forms for signature through Authentisign, from the command that the
// E-Sign button runs once the trial check has passed, and the credit check before the sending.
class AuthentisignEngineTest {

    /**
     * The tests give these e-mails to the buyer and seller roles, and the package, packets and
     * questions are checked against them.
     */
    static final String BUYER = "alice.buyer@example.com", SELLER = "sam.seller@example.com";

    // a new transaction of SLD-2 (signature and date for buyer and seller) and SCA-3, saved under that id
    static ClsXmlDocument transaction(MainPanel main, String guid, String address) throws Exception {
        // Runs on the event thread because it replaces the main panel's document, and clearing the
        // old one first leaves only the forms added here.
        return Ui.edt(() -> {
            if (main._Document != null)
                main._Document.clear();
            main._Document = null;
            // Only the first library is searched, and a form number that is not found adds
            // nothing.
            for (ClsFormDetail form : main.currentUser.libraries.get(0)._forms)
                if (List.of("SLD-2", "SCA-3").contains(form._strNumber))
                    main.addTransactionForm(form, true);
            // Id and value pairs read two at a time: the even index is parsed to an int field id
            // and the next index is its value. The last pair puts the address parameter in its
            // field.
            String[] data = { "297", "Alice", "299", "Buyer", "397", "Sam", "399", "Seller", "401", address };
            for (int i = 0; i < data.length; i += 2)
                main._Document.getData(Integer.parseInt(data[i])).setValue(data[i + 1]);
            // The test's own random id, under which getSignaturePackets and
            // storeAuthentisignSubmission later find this transaction.
            main._Document.oTransDetail._strGuId = guid;
            return main._Document;
        });
    }

    // the transaction closed, its forms released, and the account without credits, for the other tests
    @AfterEach
    void close() throws Exception {
        // The same program the tests use, so this clears whatever document a test left on the main
        // panel.
        MainPanel main = Running.program();
        Ui.edt(() -> {
            if (main._Document != null)
                main._Document.clear();
            main._Document = null;
            return null;
        });
        // Back to zero, so a test that needs a credit has to grant it itself.
        credits(0);
    }

    /**
     * Writes the count as plain text into the account's credits entry in the server's data.
     */
    static void credits(int credits) throws Exception {
        Running.server().write("accounts/pat.sample/credits", String.valueOf(credits));
    }

    /**
     * Parses a JSON file into json-simple objects, and try-with-resources closes the reader even
     * when parsing throws.
     */
    static Object json(File file) throws Exception {
        try (FileReader in = new FileReader(file)) {
            return new JSONParser().parse(in);
        }
    }

    /**
     * Returns the first row whose second column equals the role. A role that is not found fails
     * the test with the role as its message instead of returning -1.
     */
    static int row(JTable table, String role) {
        for (int i = 0; i < table.getRowCount(); i++)
            if (table.getValueAt(i, 1).equals(role))
                return i;
        throw new AssertionError(role);
    }

    @Test
    void sendsTheFormsAsANewAccountWhenTheServiceNoLongerKnowsTheUser() throws Exception {
        MainPanel main = Running.program();
        // A saved contact with the buyer's name lets the signer window fill in her e-mail. The
        // seller has no contact, so his e-mail cell starts empty, as asserted below.
        clsContact alice = new clsContact();
        alice._strFirstName = "Alice";
        alice._strLastName = "Buyer";
        alice._strEmail = BUYER;
        assertTrue(MainPanel.get_webService().saveContacts(new ArrayList<>(List.of(alice))));
        String guid = UUID.randomUUID().toString(), stale = UUID.randomUUID().toString();
        transaction(main, guid, "12 Elm Street");
        credits(1);
        // An id the server has never seen, so the sending has to make the account again.
        main.currentUser.setAuthentisignId(stale);

        // invokeLater, not invokeAndWait, because the command opens a window. The test thread
        // stays free to wait for that window.
        SwingUtilities.invokeLater(() -> CommandHandler.handleCommand(CommandHandler.SIGNATURE));
        FrameSign frame = Ui.window(FrameSign.class);
        JTable table = Ui.find(frame, JTable.class, t -> true);
        int buyer = row(table, "Buyer"), seller = row(table, "Seller");
        assertEquals(BUYER, table.getValueAt(buyer, 3), "the buyer's e-mail from the contact of her name");
        assertEquals("Alice", table.getValueAt(buyer, 4));
        assertEquals("", table.getValueAt(seller, 3));
        // This first Continue has no seller e-mail, so the window must stay open and show the
        // missing-information label.
        Ui.click(frame, "Continue");
        Ui.settle();
        assertNotNull(Ui.find(frame, JLabel.class, l -> l.isShowing() && "Some required information is missing for Seller".equals(l.getText())));

        Ui.edt(() -> {
            // Swing models are changed on the event thread.
            table.setValueAt(SELLER, seller, 3);
            return null;
        });
        Ui.click(frame, "Continue");
        // No submission was stored under this id, so the program asks whether this is a new one.
        JOptionPane question = Ui.pane();
        assertTrue(String.valueOf(question.getMessage()).contains("This is a new submission."));
        Ui.click(question, "Yes");
        // Polls up to 300 times at 100 ms, about 30 seconds, for the window to close once the
        // sending ends.
        for (int i = 0; i < 300 && frame.isDisplayable(); i++)
            Thread.sleep(100);
        assertFalse(frame.isDisplayable());

        // the account made again, and its package: participants, documents, fields
        String user = main.currentUser.getAuthentisignId();
        assertNotEquals(stale, user);
        // The server keeps one folder per package under the account's id, so exactly one folder
        // means exactly one send.
        File[] packages = new File(Running.server().file("authentisign"), user).listFiles(File::isDirectory);
        assertEquals(1, packages.length);
        JSONObject info = (JSONObject) json(new File(packages[0], "package.json"));
        JSONArray participants = (JSONArray) info.get("participants"), documents = (JSONArray) info.get("documents");
        assertEquals(List.of("buyer", "seller"), List.of(((JSONObject) participants.get(0)).get("participantRoleId"),
                ((JSONObject) participants.get(1)).get("participantRoleId")));
        assertEquals(SELLER, ((JSONObject) participants.get(1)).get("email"));
        assertEquals("Sample Listing Disclosure.pdf", ((JSONObject) documents.get(0)).get("documentName"));
        assertEquals(2, documents.size());
        // Keeps only participant "1", the buyer. Her date is a child of her signature, so the
        // signature is her only top-level field.
        List<?> fields = ((JSONArray) json(new File(packages[0], "annotations.json"))).stream()
                .filter(field -> "1".equals(((JSONObject) field).get("participantId"))).toList();
        assertEquals(1, fields.size(), "the buyer's one signature");
        JSONObject sign = (JSONObject) fields.get(0), date = (JSONObject) ((JSONArray) sign.get("children")).get(0);
        // json-simple parses JSON integers as Long, hence 1L, 54L and 418L.
        assertEquals(List.of("Signature", "1", "1", 1L, 54L, 418L, true),
                List.of(sign.get("type"), sign.get("documentId"), sign.get("participantId"), sign.get("pageNumber"), sign.get("x"),
                        sign.get("y"), sign.get("required")));
        assertEquals(List.of("DateSigned", "1", "1", 1L), List.of(date.get("type"), date.get("documentId"), date.get("participantId"),
                date.get("pageNumber")));

        // the submission, recorded for the transaction: charged
        List<TransactionSignature> packets = MainPanel.get_webService().getSignaturePackets(guid);
        // The one credit is spent: the packet is marked charged, and both the user's count and the
        // service's count are now 0.
        assertEquals(1, packets.size());
        assertTrue(packets.get(0).charged);
        assertEquals("12 Elm Street", packets.get(0).address);
        assertEquals(packages[0].getName(), packets.get(0).externalId);
        assertEquals(SELLER, packets.get(0).signPartyList.get(1).email);
        assertEquals(0, main.currentUser.getSignixTokens());
        assertEquals(0, MainPanel.get_webService().getSignixTokenCount());
    }

    // the check of proceedWithSigning, as FrameSign runs it, on the recipients of the panel
    static CompletableFuture<Boolean> proceed(MainPanel main, String guid, String sellerEmail) throws Exception {
        // Builds a transaction at a fixed address and lets the engine build its recipient panel,
        // which fills formMembers with the members it finds. The buyer role gets BUYER and every
        // other role gets sellerEmail. The check then runs later on the event thread, and the
        // returned future completes with its answer, so the caller can answer the questions it
        // shows.
        AuthentisignEngine engine = AuthentisignEngine.getInstance();
        ClsXmlDocument doc = transaction(main, guid, "9 Oak Lane");
        Ui.edt(() -> engine.getRecipientPanel(action -> { }, doc.data_forms));
        // Read by reflection, whatever the field's access.
        FormMembers members = Ui.field(engine, "formMembers");
        for (RecipientBase member : members.getMembers())
            member.setEmail(member.getRole().equals("buyer") ? BUYER : sellerEmail);
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> result.complete(engine.proceedWithSigning(new ArrayList<>(), null)));
        return result;
    }

    @Test
    void aSendingTakesACreditUnlessItsAddressAndSignersWereSentBefore() throws Exception {
        MainPanel main = Running.program();
        String guid = UUID.randomUUID().toString();
        credits(0);
        CompletableFuture<Boolean> sent = proceed(main, guid, SELLER);
        JOptionPane question = Ui.pane();
        assertEquals("You have no Signix credits left. Do you want to buy more?", question.getMessage());
        Ui.click(question, "Cancel");
        assertFalse(sent.get(10, TimeUnit.SECONDS));
        assertTrue(AuthentisignEngine.getInstance().isCanceled());

        // Records an earlier, uncharged submission for this id with the same buyer and seller
        // e-mails, as signer JSON, and the same address that proceed uses.
        MainPanel.get_webService().storeAuthentisignSubmission(guid, "Earlier", "x", "u", false, "[{\"SignRole\":\"buyer\",\"Email\":\""
                + BUYER + "\"},{\"SignRole\":\"seller\",\"Email\":\"" + SELLER + "\"}]", "[]", "9 Oak Lane");
        // Credits are still 0 here, so passing shows that a repeat of the same sending needs no
        // credit.
        assertTrue(proceed(main, guid, SELLER).get(10, TimeUnit.SECONDS), "the same signers of the same address: nothing asked");

        credits(1);
        // One credit, but a seller e-mail that differs from the recorded one.
        sent = proceed(main, guid, "sam@example.org");
        question = Ui.pane();
        assertTrue(String.valueOf(question.getMessage()).contains("Seller email address has changed."), String.valueOf(question.getMessage()));
        Ui.click(question, "No");
        assertFalse(sent.get(10, TimeUnit.SECONDS));
    }
}
