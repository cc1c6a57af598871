/*
 * Checks two parts of the Authentisign client: the signed token that each API call carries, and
 * how a signature field with its date and covered fields becomes an annotation. The token test
 * makes one account call against the local server, reads the client's token by reflection, and
 * verifies it with the configured key. The field test builds SignInfo fields by hand and converts
 * them with fromSignInfo.
 */
package com.pelvaren.javaforms.ws.authentisign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelvaren.javaforms.ws.docusign.ServiceConfig;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureException;

import java.awt.Rectangle;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.Running;
import standin.Ui;

class AuthentisignApiTest {

    @Test
    void eachCallCarriesAnHs256TokenOfTheConfiguredKeyForTheApp() throws Exception {
        // The server has to be up before the client calls it.
        Running.server();
        AsApiClient client = new AsApiClient();
        AccountPostBody body = new AccountPostBody();
        body.firstName = "Jo";
        body.lastName = "Token";
        body.email = "jo@example.com";
        body.extranetCode = "{JWT-TEST}";
        // The call must succeed before accessToken is read, because the token is checked after it.
        assertEquals(200, client.callApi("account", "POST", null, client.serialize(body)).statusCode);

        String token = Ui.field(client, "accessToken");
        // The key is the UTF-8 bytes of the configured string. parseClaimsJws throws on a wrong
        // signature or an expired token, so getting past it proves both hold.
        byte[] key = ServiceConfig.getProperty("lwt.auth.hs256key").getBytes(StandardCharsets.UTF_8);
        Jws<Claims> jws = Jwts.parser().setSigningKey(key).parseClaimsJws(token);
        assertEquals("HS256", jws.getHeader().getAlgorithm());
        assertEquals(ServiceConfig.getProperty("lwt.auth.appid"), jws.getBody().getAudience());
        // Whole days left, rounded down: a ten-day token checked a moment after it was made has
        // just under 240 hours left, and 239.9 / 24 gives 9.
        long days = (jws.getBody().getExpiration().getTime() - System.currentTimeMillis()) / 3_600_000 / 24;
        assertEquals(9, days, "valid for ten days");
        assertThrows(SignatureException.class, () -> Jwts.parser().setSigningKey("another key".getBytes()).parseClaimsJws(token));
    }

    /**
     * A field on the given page, set up from its parameter string, with a 50 by 20 area at that x
     * and at y 400, so fields differ only in page and x.
     */
    static SignInfo field(String params, int page, int x) {
        SignInfo field = new SignInfo(page);
        field.initialize(params);
        field.setArea(new Rectangle(x, 400, 50, 20));
        return field;
    }

    // a signature field with its children: on the document and page of the PDF that it was sent in
    @Test
    void aSignatureFieldBecomesAnAnnotationWithItsDateAndCoveredFields() {
        // The initials are on page 2 and their children on page 5. The assertions expect each
        // child to take the parent's page and document.
        SignInfo initials = field("role=buyer one;type=initials;required=true", 2, 54);
        initials.setDocumentID(1);
        initials.setDateField(field("role=buyer one;type=date", 5, 110));
        initials.addCoveredField(field("role=buyer one;type=radiobutton;radiogroup=Financing", 5, 170));
        initials.addCoveredField(field("role=buyer one;type=radiobutton;radiogroup=Financing", 5, 230));
        initials.addCoveredField(field("role=buyer one;type=stamp", 5, 290));
        // A mutable map that already holds one group with id 1, so the new Financing group is
        // expected to get 2, and its name in lower case.
        Map<String, Integer> groups = new HashMap<>(Map.of("inspection", 1));

        // Document id 1 picks "doc-b", the zero-based second entry, and the role "buyer one" maps
        // to participant "p-7".
        Annotation a = Annotation.fromSignInfo(initials, new String[] { "doc-a", "doc-b" }, Map.of("buyer one", "p-7"), groups);
        assertEquals(List.of("Initials", "doc-b", "p-7", 2, 54, 400, true), List.of(a.type, a.documentId, a.participantId, a.pageNumber, a.x,
                a.y, a.required));
        assertNull(a.groupName);
        // Four covered fields plus the date give four children, but the stamp is dropped, leaving
        // three.
        assertEquals(3, a.children.size(), "a field type that Authentisign does not take is left out");
        Annotation date = a.children.get(0), radio = a.children.get(1);
        assertEquals(List.of("DateSigned", "doc-b", 2, 110, false), List.of(date.type, date.documentId, date.pageNumber, date.x, date.required));
        assertEquals(List.of("RadioButton", "financing", 2), List.of(radio.type, radio.groupName, radio.groupId));
        assertEquals(2, a.children.get(2).groupId, "one id for the group");
        assertEquals(3, ((List<?>) a.toJson().get("children")).size());
    }
}
