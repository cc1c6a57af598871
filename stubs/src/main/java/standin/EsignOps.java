// Part of the stand-in server (see StandInServer): the e-signature services.
// - Stand-in for the Authentisign REST service (/authentisign/api/: account, authentisign, annotations,
//   authentisign/design-sso) and its design page (/authentisign/design/<package id>). Each call must carry
//   an HS256 bearer token signed with the key of resources/esignatures-config.properties, for its app id,
//   not expired. Accounts and packages live under authentisign/<user id>/ in the data folder: account.json,
//   and for each package <package id>/package.json, its documents and annotations.json.
// - The zipForm service's record of the e-signature submissions of a transaction (StoreAuthentisignSubmission,
//   GetTransactionSignatureHistory), in the account's signatures.xml. A charged submission takes one of
//   the account's credits, and is refused when there is none.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class EsignOps {

    private static final ResourceBundle CONFIG = ResourceBundle.getBundle("resources/esignatures-config");
    private static final String API = "/authentisign/api/";

    /** A refused REST call: its status and message. */
    static class Failed extends Exception {
        final int status;

        Failed(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private EsignOps() {
    }

    static JSONObject json(byte[] text) throws Exception {
        return (JSONObject) new JSONParser().parse(new String(text, StandardCharsets.UTF_8));
    }

    static JSONObject read(File file) throws Exception {
        return json(Files.readAllBytes(file.toPath()));
    }

    static void write(File file, Object json) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), JSONValue.toJSONString(json).getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    static JSONObject object(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2)
            o.put(pairs[i], pairs[i + 1]);
        return o;
    }

    /** The bearer token must be HS256, signed with the configured key, for the configured app, not expired. */
    static void checkToken(String authorization) throws Exception {
        String[] parts = (authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "").split("\\.");
        if (parts.length != 3)
            throw new Failed(401, "No bearer token");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(CONFIG.getString("lwt.auth.hs256key").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] signature = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
        Base64.Decoder b64 = Base64.getUrlDecoder();
        JSONObject header = json(b64.decode(parts[0])), claims = json(b64.decode(parts[1]));
        if (!"HS256".equals(header.get("alg")) || !MessageDigest.isEqual(signature, b64.decode(parts[2])))
            throw new Failed(401, "The token's signature is not valid");
        Object exp = claims.get("exp");
        if (!CONFIG.getString("lwt.auth.appid").equals(claims.get("aud")) || !(exp instanceof Number)
                || ((Number) exp).longValue() * 1000 < System.currentTimeMillis())
            throw new Failed(401, "The token is expired or not for this service");
    }

    /** A folder under authentisign/ named by ids that the service gave. */
    static File folder(StandInServer s, String... ids) {
        String path = "authentisign";
        for (String id : ids)
            path += "/" + (String.valueOf(id).matches("[0-9a-f-]+") ? id : "-");
        return s.file(path);
    }

    static File user(StandInServer s, Object userId) throws Failed {
        File user = folder(s, String.valueOf(userId));
        if (!new File(user, "account.json").isFile())
            throw new Failed(400, "This UserId is invalid.");
        return user;
    }

    static File pack(StandInServer s, Object userId, Object id) throws Failed {
        user(s, userId);
        File pack = folder(s, String.valueOf(userId), String.valueOf(id));
        if (!new File(pack, "package.json").isFile())
            throw new Failed(404, "No package " + id + " for this user");
        return pack;
    }

    static String text(JSONObject o, String key) {
        return o.get(key) == null ? "" : o.get(key).toString();
    }

    // one account for each member (its extranet code)
    static Object account(StandInServer s, JSONObject body) throws Exception {
        if (text(body, "email").length() == 0 || text(body, "extranetCode").length() == 0)
            throw new Failed(400, "An account needs an e-mail and an extranet code");
        File[] users = folder(s).listFiles(u -> new File(u, "account.json").isFile());
        for (File u : users == null ? new File[0] : users)
            if (text(read(new File(u, "account.json")), "extranetCode").equals(text(body, "extranetCode")))
                return object("userGuid", u.getName());
        String guid = UUID.randomUUID().toString();
        write(new File(folder(s, guid), "account.json"), body);
        return object("userGuid", guid);
    }

    // a package of the user's, with its participants and documents, each given an id
    @SuppressWarnings("unchecked")
    static Object post(StandInServer s, JSONObject body) throws Exception {
        File user = user(s, body.get("userId"));
        JSONArray participants = (JSONArray) body.get("participants"), documents = (JSONArray) body.get("documents");
        if (participants == null || participants.isEmpty() || documents == null || documents.isEmpty())
            throw new Failed(400, "A package needs participants and documents");
        String id = UUID.randomUUID().toString();
        File pack = new File(user, id);
        for (int i = 0; i < participants.size(); i++) {
            JSONObject p = (JSONObject) participants.get(i);
            if (!text(p, "email").matches("[^@\\s]+@[^@\\s]+"))
                throw new Failed(400, "Participant " + (i + 1) + " has no valid e-mail");
            p.put("participantId", String.valueOf(i + 1));
        }
        JSONArray infos = new JSONArray();
        for (int i = 0; i < documents.size(); i++) {
            JSONObject d = (JSONObject) documents.get(i);
            if (text(d, "content").length() == 0)
                throw new Failed(400, "Document " + (i + 1) + " has no content");
            String name = text(d, "name") + "." + text(d, "fileType").toLowerCase();
            pack.mkdirs();
            Files.write(new File(pack, (i + 1) + "-" + new File(name).getName()).toPath(), Base64.getDecoder().decode(text(d, "content")));
            infos.add(object("documentId", String.valueOf(i + 1), "documentName", name));
        }
        JSONObject info = object("authentisignId", id, "authentisignName", body.get("authentisignName"),
                "dateCreated", LocalDateTime.now().withNano(0).toString(), "expirationDate", body.get("expirationDate"),
                "status", "Draft", "orderType", body.get("orderType"), "participants", participants, "documents", infos,
                "isDeleted", false);
        write(new File(pack, "package.json"), info);
        return object("info", info, "authentisignURL", s.base + "/authentisign/design/" + id);
    }

    // the fields of a package's documents, each for one of its participants; each is given an id
    @SuppressWarnings("unchecked")
    static Object annotations(StandInServer s, JSONObject body) throws Exception {
        File pack = pack(s, body.get("userId"), body.get("authentisignId"));
        JSONObject info = read(new File(pack, "package.json"));
        JSONArray annotations = (JSONArray) body.get("annotations"), ids = new JSONArray();
        long next = 1;
        for (Object o : annotations) {
            JSONObject a = (JSONObject) o;
            JSONArray childIds = new JSONArray();
            a.put("id", next++);
            for (Object c : (JSONArray) a.get("children")) {
                check(info, (JSONObject) c);
                ((JSONObject) c).put("id", next);
                childIds.add(next++);
            }
            check(info, a);
            ids.add(object("id", a.get("id"), "childIds", childIds));
        }
        write(new File(pack, "annotations.json"), annotations);
        return object("ids", ids);
    }

    static void check(JSONObject info, JSONObject annotation) throws Failed {
        if (text(annotation, "type").length() == 0 || !has(info, "documents", "documentId", annotation.get("documentId"))
                || !has(info, "participants", "participantId", annotation.get("participantId")))
            throw new Failed(400, "A field has no type, or is not on a document for a participant of the package");
    }

    static boolean has(JSONObject info, String list, String key, Object value) {
        for (Object o : (JSONArray) info.get(list))
            if (text((JSONObject) o, key).equals(String.valueOf(value)))
                return true;
        return false;
    }

    static String param(HttpExchange ex, String name) throws Exception {
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&"))
            if (pair.startsWith(name + "="))
                return java.net.URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        return "";
    }

    static void register(final StandInServer s) {
        s.context(API, ex -> {
            int status = 200;
            Object reply;
            try {
                checkToken(ex.getRequestHeaders().getFirst("Authorization"));
                String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring(API.length());
                JSONObject body = ex.getRequestMethod().equals("POST") ? json(ex.getRequestBody().readAllBytes()) : null;
                if (call.equals("POST account"))
                    reply = account(s, body);
                else if (call.equals("POST authentisign"))
                    reply = post(s, body);
                else if (call.equals("POST annotations"))
                    reply = annotations(s, body);
                else if (call.equals("GET authentisign/design-sso")) {
                    String id = param(ex, "authentisignId"), user = param(ex, "userId");
                    pack(s, user, id);
                    reply = object("ssoUrl", s.base + "/authentisign/design/" + id + "?userId=" + user);
                } else
                    throw new Failed(404, "No call " + call);
            } catch (Failed f) {
                status = f.status;
                reply = object("message", f.getMessage());
            } catch (Exception e) {
                status = 400;
                reply = object("message", String.valueOf(e));
            }
            StandInServer.send(ex, status, "application/json; charset=utf-8", JSONValue.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
        });

        // the design page that design-sso leads to: the package, its participants, documents and fields
        s.context("/authentisign/design/", ex -> {
            try {
                String id = ex.getRequestURI().getPath().substring("/authentisign/design/".length());
                File pack = pack(s, param(ex, "userId"), id);
                JSONObject info = read(new File(pack, "package.json"));
                File fields = new File(pack, "annotations.json");
                StringBuilder html = new StringBuilder("<html><body><h1>" + Xml.escape(text(info, "authentisignName")) + "</h1><p>"
                        + text(info, "status") + ", expires " + text(info, "expirationDate") + "</p><h2>Participants</h2><ul>");
                for (Object o : (JSONArray) info.get("participants"))
                    html.append("<li>").append(Xml.escape(text((JSONObject) o, "participantRoleId") + ": " + text((JSONObject) o, "firstName")
                            + " " + text((JSONObject) o, "lastName") + " <" + text((JSONObject) o, "email") + ">")).append("</li>");
                html.append("</ul><h2>Documents</h2><ul>");
                for (Object o : (JSONArray) info.get("documents"))
                    html.append("<li>").append(Xml.escape(text((JSONObject) o, "documentName"))).append("</li>");
                html.append("</ul><p>").append(fields.isFile() ? ((JSONArray) JSONValue.parse(new String(Files.readAllBytes(fields.toPath()),
                        StandardCharsets.UTF_8))).size() : 0).append(" fields placed</p></body></html>");
                StandInServer.send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                StandInServer.send(ex, 404, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        });

        s.register("StoreAuthentisignSubmission", call -> {
            Account a = call.account();
            boolean charge = Boolean.parseBoolean(call.text("charge").trim());
            int credits = AccountOps.balance(a);
            if (charge && credits <= 0)
                throw new StandInServer.Refused("No e-signature credits are left");
            File file = a.file("signatures.xml");
            Document doc = AccountOps.load(file, "Signatures");
            Element sig = doc.createElement("TransactionSignature");
            String now = SignixOps.now();
            String token = String.valueOf(doc.getDocumentElement().getChildNodes().getLength() + 1);
            fill(sig, "TokenId", token, "ZFOTransactionGuid", call.text("transactionId"), "Data", "", "TimeStamp", now,
                    "Charged", String.valueOf(charge), "ProviderName", "ASIGN", "Address", call.text("address"), "Status", "Sent",
                    "SubmissionName", call.text("submissionName"), "FolderName", "", "ExternalId", call.text("externalId"),
                    "SubmissionFolderId", "-1");
            Element docs = add(sig, "DocList"), parties = add(sig, "SignPartyList");
            JSONArray list = (JSONArray) JSONValue.parse(call.text("doclist"));
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject d = (JSONObject) list.get(i);
                fill(add(docs, "DocItem"), "TransactionSignatureId", token, "FormID", text(d, "FormId"), "FormNumber", "", "Ver",
                        text(d, "Ver"), "Name", text(d, "Name"), "DocID", text(d, "DocID"), "FileName", "", "Order", String.valueOf(i + 1),
                        "Created", now, "RefID", "", "ExternalId", text(d, "ExternalId"));
            }
            list = (JSONArray) JSONValue.parse(call.text("recipients"));
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject p = (JSONObject) list.get(i);
                fill(add(parties, "SignParty"), "SignRole", text(p, "SignRole"), "FirstName", text(p, "FirstName"), "LastName",
                        text(p, "LastName"), "Email", text(p, "Email"), "ExternalId", text(p, "ExternalId"));
            }
            doc.getDocumentElement().appendChild(sig);
            AccountOps.save(doc, file);
            if (charge)
                s.write("accounts/" + a.folder.getName() + "/credits", String.valueOf(--credits));
            return StandInServer.ok("<Number>" + credits + "</Number>");
        });

        s.register("GetTransactionSignatureHistory", call -> {
            Account a = call.account();
            StringBuilder out = new StringBuilder("<Object>");
            String guid = call.text("transactionId").replaceAll("[{}]", "");
            for (Node n = AccountOps.load(a.file("signatures.xml"), "Signatures").getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
                if (guid.length() > 0 && AccountOps.text(n, "ZFOTransactionGuid").replaceAll("[{}]", "").equalsIgnoreCase(guid))
                    out.append(Xml.toString(n));
            return StandInServer.ok(out.append("</Object>").toString());
        });
    }

    static Element add(Element parent, String name) {
        return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
    }

    /** Gives the element children of these names and texts. */
    static void fill(Element e, String... texts) {
        for (int i = 0; i < texts.length; i += 2)
            add(e, texts[i]).setTextContent(texts[i + 1]);
    }
}
