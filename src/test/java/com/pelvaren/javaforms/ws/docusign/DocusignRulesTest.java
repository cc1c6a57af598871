/*
 * Tests three DocuSign rules on the running program. The first is the JSON for creating and
 * sending an envelope, built from hand-made sign tabs and the recipient table. The second is the
 * refresh of an expired login. The third is whether the account may send. The program starts once
 * before all the tests, because the last test works on the main panel's user profile.
 */
package com.pelvaren.javaforms.ws.docusign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.DocusignSigningTest;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;

import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.ESignaturesManagerImp;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.ws.docusign.rest.DocusignServiceJsonFactory;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Running;
import standin.Ui;

// The rules under the DocuSign jobs: the envelope's JSON and its tabs, the token refresh, and
// which accounts may send (isRestricted).
class DocusignRulesTest {

    @BeforeAll
    static void start() throws Exception {
        Running.program();
    }

    /**
     * A tab on page 1 of document 1, 120 by 20 at the given point, and marked included.
     */
    static SignTab tab(String params, int x, int y) {
        SignTab tab = new SignTab(1);
        tab.initialize(params);
        tab.setArea(new Rectangle(x, y, 120, 20));
        tab.setDocumentID(1);
        tab.setIncluded(true);
        return tab;
    }

    /**
     * The tabs object of the signer at that index in the JSON's signers array.
     */
    static JSONObject tabs(JSONArray signers, int index) {
        return (JSONObject) ((JSONObject) signers.get(index)).get("tabs");
    }

    @Test
    void theEnvelopeJsonHoldsTheActiveSignersWithTheirTabsByKind() throws Exception {
        SignTab buyer = tab("role=buyer;type=signature;optional=true", 50, 700);
        buyer.addChild(tab("role=buyer;type=date", 200, 700));
        buyer.addChild(tab("role=buyer;type=text", 300, 700));
        SignTab seller = tab("role=seller;type=initials", 50, 600);
        seller.addChild(tab("role=seller;type=radiobutton;radiogroup=terms", 60, 500));
        seller.addChild(tab("role=seller;type=radiobutton;radiogroup=terms", 60, 480));
        seller.addChild(tab("role=seller;type=checkbox", 60, 460));
        List<SignField> signTabs = new ArrayList<SignField>(List.of(buyer, seller, tab("role=broker;type=signature", 50, 400)));
        List<RecipientBase> recipients = new ArrayList<RecipientBase>();
        // The model takes its rows from the tabs' roles into recipients. The rows used below are
        // the broker at 0 and the buyer at 1.
        RecipientTableModel model = new RecipientTableModel(recipients, signTabs);
        model.setValueAt(false, 0, RecipientTableModel.ENABLED_INDEX);     // the broker (sorted first) does not sign
        // A name with double quotes, which must come back unchanged after the JSON is written and
        // parsed.
        model.setValueAt("Jo \"Buyer\" Smith", 1, RecipientTableModel.FNAME_INDEX);
        model.setValueAt("jo@example.com", 1, RecipientTableModel.EMAIL_INDEX);

        Envelope envelope = new Envelope();
        envelope.setSubject("Please sign: Oak Street");
        Document doc = new Document();
        doc.setID(1);
        doc.setName("Purchase Agreement");
        envelope.getDocuments().add(doc);
        envelope.setTabs(signTabs);
        envelope.setRecipients(recipients);
        // The factory writes the JSON to a file and returns that file, which is parsed back here.
        File file = new DocusignServiceJsonFactory().getCreateAndSendEnvelopeJson(envelope);
        JSONObject json = (JSONObject) new JSONParser().parse(new FileReader(file));

        assertEquals("sent", json.get("status"));
        assertEquals("Purchase Agreement", ((JSONObject) ((JSONArray) json.get("documents")).get(0)).get("name"));
        JSONArray signers = (JSONArray) ((JSONObject) json.get("recipients")).get("signers");
        // Only two signers, because the broker was disabled in the table.
        assertEquals(2, signers.size());
        assertEquals("Jo \"Buyer\" Smith", ((JSONObject) signers.get(0)).get("name"));
        // The buyer is first in the list, yet the test expects recipientId "2".
        assertEquals("2", ((JSONObject) signers.get(0)).get("recipientId"));

        JSONObject sign = (JSONObject) ((JSONArray) tabs(signers, 0).get("signHereTabs")).get(0);
        assertEquals("true", sign.get("optional"));
        // The yPosition is 700 - 28. Positions and optional are JSON strings, while scaleValue is
        // a double and width a number.
        assertEquals("672", sign.get("yPosition"));         // DocuSign's signature sits 28 points higher
        assertEquals(0.82, sign.get("scaleValue"));
        assertEquals(1, ((JSONArray) tabs(signers, 0).get("dateSignedTabs")).size());
        assertEquals(134L, ((JSONObject) ((JSONArray) tabs(signers, 0).get("textTabs")).get(0)).get("width"));
        // A signer with no radio buttons has no radioGroupTabs key at all, not an empty array.
        assertNull(tabs(signers, 0).get("radioGroupTabs"));

        JSONObject group = (JSONObject) ((JSONArray) tabs(signers, 1).get("radioGroupTabs")).get(0);
        assertEquals("terms", group.get("groupName"));
        // The two radio buttons with the group name "terms" are expected in one group with two
        // radios.
        assertEquals(2, ((JSONArray) group.get("radios")).size());
        assertEquals(1, ((JSONArray) tabs(signers, 1).get("checkboxTabs")).size());
        // The seller's initials had no optional parameter, so they come out as "false".
        assertEquals("false", ((JSONObject) ((JSONArray) tabs(signers, 1).get("initialHereTabs")).get(0)).get("optional"));
    }

    @Test
    void anExpiredTokenIsRefreshedThroughTheProxyOnceOnly() throws Exception {
        DocusignLogin login = DocusignSigningTest.link();
        String oldRefresh = login.getRefreshToken();
        // An expiry of 0 makes the login refresh before it is used.
        login.setExpiresIn(0);
        LoginResult result = new DocusignServiceRest().login(login);
        assertTrue(result.isSuccess());
        assertEquals("Sample Realty", result.getAccounts()[0].getAccountName());
        assertNotEquals(oldRefresh, login.getRefreshToken());
        // The refresh sets a new refresh token and an expiry of more than an hour.
        assertTrue(login.getExpiresIn() > 3600);

        DocusignLogin stale = new DocusignLogin();
        stale.setRefreshToken(oldRefresh);      // a refresh token serves once
        // Logging in with the used refresh token gives null and leaves the login without OAuth.
        assertNull(new DocusignServiceRest().login(stale));
        assertFalse(stale.hasOauth());
    }

    @Test
    void anAccountNotThroughUsMaySendOnlyInItsGracePeriod() throws Exception {
        UserProfile up = MainPanel.getUserProfile();
        ESignaturesManagerImp engine = ESignaturesManagerImp.getInstance();
        try {
            up._attrDocusignFlag = 0;
            // The grace period ends ten days after the server's time.
            up._attrDocusignGraceEnd = up.getServerTime();
            up._attrDocusignGraceEnd.add(Calendar.DAY_OF_MONTH, 10);
            // The restriction check shows a message, so it runs on another thread while Ui.message
            // reads the message and closes it. Only then is the result read.
            CompletableFuture<Boolean> restricted = CompletableFuture.supplyAsync(engine::isRestricted);
            assertTrue(Ui.message().startsWith("Your DocuSign subscription has ended. You can still send documents until "));
            assertFalse(restricted.get());

            // With no grace end, the account message is shown and sending is restricted.
            up._attrDocusignGraceEnd = null;
            restricted = CompletableFuture.supplyAsync(engine::isRestricted);
            assertEquals(Resources.global.getString("DOCUSIGN_ACCT_MESSAGE"), Ui.message());
            assertTrue(restricted.get());
        } finally {
            // Restores the flag even when an assertion fails, so later tests see the account as it
            // was.
            up._attrDocusignFlag = 1;
        }
        // With the flag at 1, the check is called directly and the test expects no restriction.
        assertFalse(engine.isRestricted());
    }
}
