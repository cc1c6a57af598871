// Part of the stand-in server (see StandInServer): stands in for DocuSign, which can't be had here. Its
// OAuth sign-in page (/docusign/oauth/auth) and userinfo, the REST API's envelopes and sender view
// (/docusign/restapi/v2/accounts/<id>/), the sender view page (/docusign/sender), and the SOAP API that
// the e-mail and password path calls (/docusign/api/3.0/credential.asmx and api.asmx). It also stands in
// for the zipForm server's DocuSign token proxy (/docusign/oauth/proxy, which holds the app's secret:
// it trades a sign-in's code for tokens and refreshes them) and answers StoreDocusignSubmission.
// Its state is under docusign/ of the data folder: users.xml (the DocuSign users, their passwords and
// accounts), tokens.properties (the codes and tokens given out), envelopes/<id>/ (envelope.properties,
// the request as sent, and the PDFs). An account's submissions go to accounts/<name>/docusign.xml.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class DocusignOps {

    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final String API = "http://www.docusign.net/API/3.0";
    private static final long LIFETIME = 8 * 3600;

    /** A refused call: its HTTP status, DocuSign's error code and message. */
    static class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private DocusignOps() {
    }

    static void register(final StandInServer s) {
        s.context("/docusign/", ex -> {
            String path = ex.getRequestURI().getPath().substring("/docusign/".length());
            boolean soap = path.startsWith("api/");
            try {
                route(s, ex, path, soap);
            } catch (Failure f) {
                String body = soap ? envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + Xml.escape(f.getMessage())
                        + "</faultstring><detail><ErrorCode>" + f.code + "</ErrorCode></detail></soap:Fault>")
                        : "{\"errorCode\":\"" + f.code + "\",\"message\":\"" + f.getMessage().replace("\"", "'") + "\"}";
                StandInServer.send(ex, f.status, soap ? "text/xml; charset=utf-8" : "application/json", body.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                StandInServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });

        // the zipForm service keeps each submission of the account's envelopes; returns its number
        s.register("StoreDocusignSubmission", call -> {
            File file = call.account().file("docusign.xml");
            Document doc = AccountOps.load(file, "Submissions");
            Element sub = doc.createElement("Submission");
            sub.setAttribute("number", String.valueOf(doc.getDocumentElement().getChildNodes().getLength() + 1));
            for (String name : new String[] { "transactionId", "data", "recipients", "doclist" })
                sub.setAttribute(name, call.text(name));
            doc.getDocumentElement().appendChild(sub);
            AccountOps.save(doc, file);
            return StandInServer.ok("<Integer>" + sub.getAttribute("number") + "</Integer>");
        });
    }

    private static void route(StandInServer s, HttpExchange ex, String path, boolean soap) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        boolean post = ex.getRequestMethod().equals("POST");
        // The sign-in page ignores client_id, scope and response_type, which DocuSign requires on
        // its authorization request; it only checks the e-mail and password against users.xml and
        // then redirects with a code and the state.
        if (path.equals("oauth/auth")) {
            if (post) {
                q = form(new String(body, StandardCharsets.UTF_8));
                Element user = user(s, q.get("email"));
                if (user != null && user.getAttribute("password").equals(q.get("password"))) {
                    redirect(ex, q.get("redirect_uri") + "?code=" + issue(s, "code", user) + "&state=" + enc(q.get("state")));
                    return;
                }
                q.put("message", "Wrong e-mail address or password.");
            }
            html(ex, "Sign in to DocuSign to let zipForm send envelopes for you.", q.getOrDefault("message", ""),
                    "<form method='post' action='/docusign/oauth/auth'>" + hidden(q, "redirect_uri") + hidden(q, "state")
                    + "<p>E-mail <input name='email'></p><p>Password <input type='password' name='password'></p>"
                    + "<p><input type='submit' value='Allow access'></p></form>");
        } else if (path.equals("oauth/proxy")) {
            // the zipForm server's proxy: a code from the sign-in, or a refresh token, for new tokens
            boolean refresh = q.containsKey("refresh_token");
            Element user = user(s, taken(s, refresh ? "refresh" : "code", q.get(refresh ? "refresh_token" : "code")));
            if (user == null)
                throw new Failure(400, "invalid_grant", "The code or refresh token is not valid.");
            String access = issue(s, "access", user), next = issue(s, "refresh", user);
            if (refresh)
                json(ex, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"refresh_token\":\"" + next
                        + "\",\"expires_in\":" + LIFETIME + "}");
            else
                redirect(ex, q.get("state") + "?access_token=" + access + "&refresh_token=" + next + "&expires_in=" + LIFETIME);
        } else if (path.equals("oauth/userinfo")) {
            Element user = bearer(s, ex);
            StringBuilder out = new StringBuilder("{\"sub\":\"" + user.getAttribute("id") + "\",\"name\":\"" + user.getAttribute("name")
                    + "\",\"email\":\"" + user.getAttribute("email") + "\",\"accounts\":[");
            // The accounts carry no is_default flag, which DocuSign's userinfo gives each account,
            // and every base_uri names this server's /docusign rather than a DocuSign host.
            for (Element a : children(user))
                out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"account_id\":\"" + a.getAttribute("id")
                        + "\",\"account_name\":\"" + a.getAttribute("name") + "\",\"base_uri\":\"" + s.base + "/docusign\"}");
            json(ex, 200, out + "]}");
        } else if (path.startsWith("restapi/v2/accounts/")) {
            rest(s, ex, bearer(s, ex), path.substring("restapi/v2/accounts/".length()).split("/"), body);
        } else if (path.equals("sender")) {
            File env = s.file("docusign/envelopes/" + new File(q.getOrDefault("envelope", "-")).getName());
            String[] view = String.valueOf(taken(s, "view", q.get("token"))).split("\\|", 2);
            if (!view[0].equals(env.getName()))
                throw new Failure(401, "INVALID_TOKEN", "This address has expired; ask for a new one.");
            Properties p = props(new File(env, "envelope.properties"));
            if (post) {
                p.setProperty("status", "sent");
                try (OutputStream out = new FileOutputStream(new File(env, "envelope.properties"))) {
                    p.store(out, null);
                }
                // Send only sets status=sent in envelope.properties and returns to the caller's
                // address with event=Send; no e-mail goes to the recipients, as it would from
                // DocuSign.
                redirect(ex, view[1] + "?event=Send&envelopeId=" + env.getName());
                return;
            }
            // The page shows only the subject, status, documents and recipients with a Send
            // button, whereas DocuSign's sender view lets the sender change documents, recipients
            // and tabs before sending.
            html(ex, "Envelope \"" + p.getProperty("subject") + "\" (" + p.getProperty("status") + ")",
                    Xml.escape("Documents: " + p.getProperty("documents")) + "<br>" + Xml.escape("Recipients: " + p.getProperty("recipients")),
                    "<form method='post' action='/docusign/sender?envelope=" + env.getName() + "&token=" + issue(s, "view", env.getName() + "|" + view[1])
                    + "'><input type='submit' value='Send'></form>");
        } else if (soap) {
            soap(s, ex, path, StandInServer.parse(body));
        } else {
            throw new Failure(404, "NOT_FOUND", "No such resource: " + path);
        }
    }

    // ---- REST: envelopes/ and envelopes/<id>/views/sender of an account
    private static void rest(StandInServer s, HttpExchange ex, Element user, String[] parts, byte[] body) throws Exception {
        // Only a multipart body yields an envelope here. A plain JSON body whose documents carry
        // documentBase64, which DocuSign accepts, has no part with a blank-line header, so env
        // stays null and the call ends in INVALID_REQUEST_BODY.
        if (parts.length == 2 && parts[1].equals("envelopes")) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            Map<?, ?> env = null;
            String request = null;
            Map<String, byte[]> pdfs = new LinkedHashMap<String, byte[]>();
            for (String part : raw.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0)
                    continue;
                String content = part.substring(head + 4).replaceAll("(\r\n)+$", "");
                if (part.substring(0, head).contains("application/json"))
                    env = (Map<?, ?>) json(request = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), new int[1]);
                else
                    pdfs.put(part.substring(0, head).replaceAll("(?s).*documentid=(\\d+).*", "$1"), content.getBytes(StandardCharsets.ISO_8859_1));
            }
            if (env == null)
                throw new Failure(400, "INVALID_REQUEST_BODY", "The request holds no envelope.");
            List<String[]> recipients = new ArrayList<String[]>();
            Map<?, ?> recs = (Map<?, ?>) env.get("recipients");
            // Only signers are read, and each must have a tabs object. Other recipient kinds such
            // as carbonCopies, which DocuSign accepts, are left out of the count and of the stored
            // list.
            for (Object o : recs == null ? new ArrayList<Object>() : (List<?>) recs.get("signers")) {
                Map<?, ?> r = (Map<?, ?>) o;
                int tabs = 0;
                for (Object list : ((Map<?, ?>) r.get("tabs")).values())
                    tabs += ((List<?>) list).size();
                recipients.add(new String[] { (String) r.get("name"), (String) r.get("email"), (String) r.get("recipientId"), String.valueOf(tabs) });
            }
            Map<String, byte[]> docs = new LinkedHashMap<String, byte[]>();
            for (Object o : (List<?>) env.get("documents"))
                docs.put(((Map<?, ?>) o).get("name") + "", pdfs.get(((Map<?, ?>) o).get("documentId")));
            String id = store(s, user, parts[0], (String) env.get("emailSubject"), (String) env.get("status"), recipients, docs, "request.json", request);
            // The reply holds envelopeId, status and uri but no statusDateTime, which DocuSign's
            // reply includes. An envelope created with status "sent" is only recorded, and no
            // recipient gets mail.
            json(ex, 201, "{\"envelopeId\":\"" + id + "\",\"status\":\"" + env.get("status") + "\",\"uri\":\"/envelopes/" + id + "\"}");
        } else if (parts.length == 5 && parts[4].equals("sender")) {
            String ret = (String) ((Map<?, ?>) json(new String(body, StandardCharsets.UTF_8), new int[1])).get("returnUrl");
            json(ex, 201, "{\"url\":\"" + senderView(s, user, parts[0], parts[2], ret) + "\"}");
        } else {
            throw new Failure(404, "NOT_FOUND", "No such resource.");
        }
    }

    // ---- SOAP: the Credential service's Login, the API service's envelope calls
    private static void soap(StandInServer s, HttpExchange ex, String path, Document doc) throws Exception {
        Element op = Xml.firstElement(Xml.child(doc.getDocumentElement(), "Body"));
        String name = Xml.localName(op), result;
        if (path.endsWith("credential.asmx") && name.equals("Login")) {
            Element user = user(s, text(op, "Email"));
            if (user == null || !user.getAttribute("password").equals(text(op, "Password"))) {
                result = "<Success>false</Success><ErrorCode>Invalid_User_Name_Or_Password</ErrorCode>"
                        + "<AuthenticationMessage>The e-mail address or password is not valid.</AuthenticationMessage>";
            } else {
                result = "<Success>true</Success><ErrorCode>Success</ErrorCode><AuthenticationMessage>Successful authentication</AuthenticationMessage><Accounts>";
                for (Element a : children(user))
                    result += "<Account><AccountID>" + a.getAttribute("id") + "</AccountID><AccountName>" + a.getAttribute("name")
                            + "</AccountName><UserID>" + user.getAttribute("id") + "</UserID><UserName>" + user.getAttribute("name")
                            + "</UserName><Email>" + user.getAttribute("email") + "</Email><BaseUrl>" + s.base
                            + "/docusign/api/3.0/api.asmx</BaseUrl></Account>";
                result += "</Accounts>";
            }
        } else if (path.endsWith("api.asmx")) {
            Element cred = StandInServer.parse(String.valueOf(ex.getRequestHeaders().getFirst("X-DocuSign-Authentication")).getBytes(StandardCharsets.UTF_8)).getDocumentElement();
            Element user = user(s, text(cred, "Username"));
            if (user == null || !user.getAttribute("password").equals(text(cred, "Password")))
                throw new Failure(500, "USER_AUTHENTICATION_FAILED", "The user name or password is not valid.");
            if (name.equals("Ping")) {
                result = "true";
            } else if (name.equals("GetAccountMembershipFeaturesList")) {
                member(user, text(op, "AccountId"));
                result = "<UserName>" + user.getAttribute("name") + "</UserName><Email>" + user.getAttribute("email") + "</Email>";
            } else if (name.equals("RequestSenderToken")) {
                result = Xml.escape(senderView(s, user, text(op, "AccountID"), text(op, "EnvelopeID"), text(op, "ReturnURL")));
            } else if (name.endsWith("Envelope")) {
                Element env = Xml.child(op, "Envelope");
                List<String[]> recipients = new ArrayList<String[]>();
                for (Element r : children(Xml.child(env, "Recipients"))) {
                    int tabs = 0;
                    for (Element t : children(Xml.child(env, "Tabs")))
                        tabs += text(t, "RecipientID").equals(text(r, "ID")) ? 1 : 0;
                    recipients.add(new String[] { text(r, "UserName"), text(r, "Email"), text(r, "ID"), String.valueOf(tabs) });
                }
                Map<String, byte[]> docs = new LinkedHashMap<String, byte[]>();
                for (Element d : children(Xml.child(env, "Documents"))) {
                    docs.put(text(d, "Name"), Base64.getDecoder().decode(text(d, "PDFBytes")));
                    d.removeChild(Xml.child(d, "PDFBytes"));
                }
                // CreateEnvelope keeps the envelope as created, and any other operation ending in
                // Envelope records it as sent; like the REST path, nothing is e-mailed.
                String status = name.equals("CreateEnvelope") ? "created" : "sent";
                String id = store(s, user, text(env, "AccountId"), text(env, "Subject"), status, recipients, docs, "request.xml", Xml.toString(env));
                result = "<EnvelopeID>" + id + "</EnvelopeID><Status>" + status.substring(0, 1).toUpperCase() + status.substring(1) + "</Status>";
            } else {
                throw new Failure(500, "UNKNOWN_OPERATION", "Unknown operation " + name);
            }
        } else {
            throw new Failure(500, "UNKNOWN_OPERATION", "Unknown operation " + name);
        }
        StandInServer.send(ex, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"" + API + "\"><" + name + "Result>"
                + result + "</" + name + "Result></" + name + "Response>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- envelopes

    /** Keeps a new envelope of the user's account, once its recipients' addresses are valid; returns its id. */
    private static String store(StandInServer s, Element user, String account, String subject, String status, List<String[]> recipients,
                                Map<String, byte[]> docs, String requestName, String request) throws Exception {
        member(user, account);
        if (recipients.isEmpty())
            throw new Failure(400, "ENVELOPE_IS_INCOMPLETE", "The envelope has no recipient.");
        StringBuilder names = new StringBuilder();
        for (String[] r : recipients) {
            if (r[1] == null || !r[1].matches(EMAIL))
                throw new Failure(400, "INVALID_EMAIL_ADDRESS_FOR_RECIPIENT", "The email address for the recipient "
                        + r[0] + " (" + r[1] + ") is invalid.");
            names.append(names.length() > 0 ? "; " : "").append(r[0] + " <" + r[1] + "> (" + r[3] + " tabs)");
        }
        if (docs.isEmpty() || docs.containsValue(null))
            throw new Failure(400, "ENVELOPE_IS_INCOMPLETE", "A document of the envelope is missing.");
        String id = UUID.randomUUID().toString();
        File dir = s.file("docusign/envelopes/" + id);
        dir.mkdirs();
        int n = 0;
        for (byte[] pdf : docs.values())
            Files.write(new File(dir, ++n + ".pdf").toPath(), pdf);
        Files.write(new File(dir, requestName).toPath(), request.getBytes(StandardCharsets.UTF_8));
        Properties p = new Properties();
        p.setProperty("account", account);
        p.setProperty("sender", user.getAttribute("email"));
        p.setProperty("subject", String.valueOf(subject));
        p.setProperty("status", status);
        p.setProperty("created", new Date().toString());
        p.setProperty("documents", String.join("; ", docs.keySet()));
        p.setProperty("recipients", names.toString());
        try (OutputStream out = new FileOutputStream(new File(dir, "envelope.properties"))) {
            p.store(out, null);
        }
        return id;
    }

    // the address of the page where the sender reviews and sends an envelope of the account
    private static String senderView(StandInServer s, Element user, String account, String envelopeId, String returnUrl) throws Exception {
        member(user, account);
        File env = s.file("docusign/envelopes/" + new File(envelopeId).getName());
        if (!env.isDirectory() || !props(new File(env, "envelope.properties")).getProperty("account").equals(account))
            throw new Failure(404, "ENVELOPE_DOES_NOT_EXIST", "The envelope " + envelopeId + " does not exist.");
        return s.base + "/docusign/sender?envelope=" + env.getName() + "&token=" + issue(s, "view", env.getName() + "|" + returnUrl);
    }

    // ---- users and tokens

    private static Element user(StandInServer s, String email) throws Exception {
        for (Element u : children(AccountOps.load(s.file("docusign/users.xml"), "Users").getDocumentElement()))
            if (u.getAttribute("email").equalsIgnoreCase(String.valueOf(email)))
                return u;
        return null;
    }

    private static void member(Element user, String account) throws Failure {
        for (Element a : children(user))
            if (a.getAttribute("id").equals(account))
                return;
        throw new Failure(400, "USER_LACKS_MEMBERSHIP", "The user is not a member of the account " + account + ".");
    }

    /** The user that a valid access token in the Authorization header names. */
    private static Element bearer(StandInServer s, HttpExchange ex) throws Exception {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String[] entry = String.valueOf(tokens(s).getProperty(auth.replaceFirst("^Bearer ", ""))).split("\\|");
        if (entry.length < 3 || !entry[0].equals("access") || Long.parseLong(entry[2]) < System.currentTimeMillis())
            throw new Failure(401, "AUTHORIZATION_INVALID_TOKEN", "The access token provided is expired, revoked or malformed.");
        return user(s, entry[1]);
    }

    private static synchronized Properties tokens(StandInServer s) throws Exception {
        return props(s.file("docusign/tokens.properties"));
    }

    /** A new token of that kind for a user (or for a view: envelope|return address). */
    private static synchronized String issue(StandInServer s, String kind, Object owner) throws Exception {
        Properties p = tokens(s);
        String token = UUID.randomUUID().toString().replace("-", "");
        String who = owner instanceof Element ? ((Element) owner).getAttribute("email") : owner.toString();
        p.setProperty(token, kind + "|" + who + "|" + (System.currentTimeMillis() + LIFETIME * 1000));
        s.file("docusign").mkdirs();
        try (OutputStream out = new FileOutputStream(s.file("docusign/tokens.properties"))) {
            p.store(out, null);
        }
        return token;
    }

    /** Takes back a code, refresh or view token of that kind; returns whom it was given for, or null. */
    private static synchronized String taken(StandInServer s, String kind, String token) throws Exception {
        Properties p = tokens(s);
        String entry = token == null ? null : p.getProperty(token);
        if (entry == null || !entry.startsWith(kind + "|"))
            return null;
        p.remove(token);
        try (OutputStream out = new FileOutputStream(s.file("docusign/tokens.properties"))) {
            p.store(out, null);
        }
        return entry.substring(kind.length() + 1, entry.lastIndexOf('|'));
    }

    // ---- small helpers

    /** Reads the JSON value at at[0]: an object as a map, an array as a list, anything else as its text. */
    static Object json(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0])))
            at[0]++;
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            List<Object> list = new ArrayList<Object>();
            for (at[0]++; ; at[0]++) {
                while (Character.isWhitespace(s.charAt(at[0])))
                    at[0]++;
                if (s.charAt(at[0]) == (c == '{' ? '}' : ']'))
                    break;
                Object value = json(s, at);
                if (c == '{') {
                    at[0] = s.indexOf(':', at[0]) + 1;
                    map.put((String) value, json(s, at));
                } else
                    list.add(value);
                while (Character.isWhitespace(s.charAt(at[0])))
                    at[0]++;
                if (s.charAt(at[0]) != ',')
                    at[0]--;
            }
            at[0]++;
            return c == '{' ? map : list;
        }
        StringBuilder text = new StringBuilder();
        if (c == '"')
            for (at[0]++; (c = s.charAt(at[0]++)) != '"'; )
                if (c != '\\')
                    text.append(c);
                else if ((c = s.charAt(at[0]++)) == 'u')
                    text.append((char) Integer.parseInt(s.substring(at[0], at[0] += 4), 16));
                else
                    text.append("btnfr".indexOf(c) < 0 ? c : "\b\t\n\f\r".charAt("btnfr".indexOf(c)));
        else
            while (",}] \r\n\t".indexOf(s.charAt(at[0])) < 0)
                text.append(s.charAt(at[0]++));
        return text.toString();
    }

    private static Properties props(File file) throws Exception {
        Properties p = new Properties();
        if (file.isFile())
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        return p;
    }

    private static List<Element> children(Node parent) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                list.add((Element) n);
        return list;
    }

    private static String text(Node parent, String name) {
        return AccountOps.text(parent, name);
    }

    private static Map<String, String> form(String query) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : String.valueOf(query).split("&"))
            if (pair.indexOf('=') > 0)
                map.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        return map;
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    private static String hidden(Map<String, String> q, String name) {
        return "<input type='hidden' name='" + name + "' value='" + Xml.escape(q.getOrDefault(name, "")).replace("'", "&#39;") + "'>";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static void json(HttpExchange ex, int status, String json) throws Exception {
        StandInServer.send(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String title, String message, String body) throws Exception {
        StandInServer.send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>DocuSign</title></head><body><h2>" + Xml.escape(title)
                + "</h2><p>" + message + "</p>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange ex, String location) throws Exception {
        ex.getResponseHeaders().set("Location", location);
        StandInServer.send(ex, 302, "text/plain", new byte[0]);
    }
}
