// Part of the stand-in server (see StandInServer): Signix, and the zipForm service's record of the
// Signix submissions of a transaction.
// - Stand-in for the Signix service (/signix/api): an XML request <Method>Rq whose "method" header names
//   the call (SubmitDocument, GetAccessLink), answered by <Method>Rs with a Status and Data. Its CustInfo
//   must carry the sponsor, client and password of resources/esignatures-config.properties and the member
//   id of an account. Each document set lives in the account's signix/<document set id>/: docset.xml (the
//   request without the documents' data, with its status) and the documents 1.pdf, 2.pdf, ... Its MyDox page
//   /signix/mydox/<id> shows the set, its signers and its documents (/signix/mydox/<id>/<n>).
// - The zipForm service's operations of Signix submissions, kept in the account's signatures.xml as
//   GetTransactionSignatureHistory returns them: CreateInitialSignixSignature, SignZFOTransaction (a charged
//   submission takes one of the account's credits, and is refused when there is none),
//   UpdateTransactionSignatureStatus; GetSignixStatus's submissions (see AccountOps); and
//   UpdateTransactionCyberSecurity, which marks a stored transaction as paid for ID verification.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class SignixOps {

    private static final ResourceBundle CONFIG = ResourceBundle.getBundle("resources/esignatures-config");

    private SignixOps() {
    }

    static String text(Node parent, String name) {
        return AccountOps.text(parent, name);
    }

    /** The account that the request's CustInfo names: zipForm's own client at Signix, and one of its members. */
    static Account customer(StandInServer s, Element info) throws Exception {
        if (info == null || !text(info, "Sponsor").equals(CONFIG.getString("signix.sponsor"))
                || !text(info, "Client").equals(CONFIG.getString("signix.client"))
                || !text(info, "Pswd").equals(CONFIG.getString("signix.password")))
            throw new StandInServer.Refused("Invalid client credentials");
        Account a = Account.find(s, "memberId", text(info, "UserId"));
        if (a == null)
            throw new StandInServer.Refused("Unknown user " + text(info, "UserId"));
        return a;
    }

    static File docSet(Account a, String id) throws StandInServer.Refused {
        File set = a.file("signix/" + new File(id.trim()).getName());
        if (id.trim().length() == 0 || !new File(set, "docset.xml").isFile())
            throw new StandInServer.Refused("No document set " + id);
        return set;
    }

    // checks the signers and documents, keeps the set, and answers its id and the submitter's link
    static String submit(StandInServer s, Account a, Element data) throws Exception {
        String numbers = ",";
        int n = 0;
        for (Element m = Xml.child(data, "MemberInfo"); m != null; m = TxOps.next(m)) {
            if (!m.getNodeName().equals("MemberInfo"))
                continue;
            n++;
            if (!text(m, "Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw new StandInServer.Refused("Signer " + n + " has no valid email");
            if (text(m, "SMSVerification").equals("yes") && text(m, "MobileNumber").replaceAll("\\D", "").length() != 10)
                throw new StandInServer.Refused("Signer " + n + " is verified by SMS but has no mobile number");
            numbers += text(m, "Number") + ",";
        }
        if (n == 0 || Xml.child(data, "Form") == null)
            throw new StandInServer.Refused("A document set needs signers and documents");
        List<byte[]> docs = new ArrayList<byte[]>();
        for (Element f = Xml.child(data, "Form"); f != null; f = TxOps.next(f)) {
            if (!f.getNodeName().equals("Form"))
                continue;
            Element content = Xml.child(f, "Data");
            if (content == null || content.getTextContent().trim().length() == 0)
                throw new StandInServer.Refused("Document " + text(f, "Desc") + " has no data");
            for (Node line = f.getFirstChild(); line != null; line = line.getNextSibling())
                if (line.getNodeName().matches("SignatureLine|ViewLine") && !numbers.contains("," + text(line, "MemberInfoNumber") + ","))
                    throw new StandInServer.Refused("A line of " + text(f, "Desc") + " is for no signer of the set");
            docs.add(Base64.getDecoder().decode(content.getTextContent().trim()));
            f.removeChild(content);
        }
        String id = UUID.randomUUID().toString();
        File set = a.file("signix/" + id);
        set.mkdirs();
        for (int i = 0; i < docs.size(); i++)
            Files.write(new File(set, (i + 1) + ".pdf").toPath(), docs.get(i));
        EsignOps.fill(data, "DocumentSetID", id, "Created", now(),
                "Status", text(data, "SuspendOnStart").equals("yes") ? "In MyDox, waiting for the sender" : "Sent to the signers");
        Files.write(new File(set, "docset.xml").toPath(), Xml.toString(data).getBytes(StandardCharsets.UTF_8));
        return "<DocumentSetID>" + id + "</DocumentSetID><SubmitterLink>" + s.base + "/signix/mydox/" + id + "</SubmitterLink>";
    }

    // the MyDox page of a document set, or one of its documents
    static byte[] myDox(StandInServer s, String path) throws Exception {
        String[] parts = path.split("/");
        File[] accounts = s.file("accounts").listFiles(File::isDirectory);
        for (File folder : accounts == null ? new File[0] : accounts) {
            File set = new File(folder, "signix/" + new File(parts[0]).getName());
            if (!new File(set, "docset.xml").isFile())
                continue;
            if (parts.length > 1)
                return Files.readAllBytes(new File(set, new File(parts[1]).getName() + ".pdf").toPath());
            Element d = AccountOps.load(new File(set, "docset.xml"), "Data").getDocumentElement();
            StringBuilder html = new StringBuilder("<html><body><h1>MyDox: " + Xml.escape(text(d, "DocSetDescription")) + "</h1><p>"
                    + Xml.escape(text(d, "Status")) + " since " + text(d, "Created") + ", from " + Xml.escape(text(d, "SubmitterName"))
                    + "</p><h2>Signers</h2><ol>");
            for (Element m = Xml.child(d, "MemberInfo"); m != null; m = TxOps.next(m))
                if (m.getNodeName().equals("MemberInfo"))
                    html.append("<li>").append(Xml.escape(text(m, "RefID") + ": " + text(m, "FirstName") + " " + text(m, "LastName") + " <"
                            + text(m, "Email") + ">" + (text(m, "SMSVerification").equals("yes") ? ", SMS to " + text(m, "MobileNumber") : "")))
                            .append("</li>");
            html.append("</ol><h2>Documents</h2><ol>");
            int n = 0;
            for (Element f = Xml.child(d, "Form"); f != null; f = TxOps.next(f))
                if (f.getNodeName().equals("Form"))
                    html.append("<li><a href=\"").append(parts[0]).append('/').append(++n).append("\">").append(Xml.escape(text(f, "Desc")))
                            .append("</a>, ").append(f.getElementsByTagName("SignatureLine").getLength()).append(" signature lines</li>");
            return html.append("</ol></body></html>").toString().getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    static String now() {
        // with its seconds even when they are 0, which LocalDateTime.toString() leaves out and the client's parse needs
        return DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.now(ZoneOffset.UTC).withNano(0));
    }

    /** The record of a Signix submission in signatures.xml by its id; a new one when the id is none of them. */
    static Element record(Document doc, String id) {
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
            if (text(n, "TokenId").equals(id.trim()))
                return (Element) n;
        Element sig = EsignOps.add(doc.getDocumentElement(), "TransactionSignature");
        EsignOps.fill(sig, "TokenId", String.valueOf(doc.getDocumentElement().getChildNodes().getLength()), "ZFOTransactionGuid", "",
                "Data", "", "TimeStamp", now(), "Charged", "false", "ProviderName", "SIGNX", "Address", "", "Status", "Pending",
                "SubmissionName", "", "FolderName", "", "ExternalId", "", "SubmissionFolderId", "-1");
        EsignOps.add(sig, "DocList");
        EsignOps.add(sig, "SignPartyList");
        return sig;
    }

    static void set(Element record, String name, String value) {
        Xml.child(record, name).setTextContent(value);
    }

    // the record's transaction, charge, documents (each given a RefID when it has no form id) and parties
    @SuppressWarnings("unchecked")
    static JSONArray parts(Element sig, StandInServer.Call call) throws Exception {
        set(sig, "ZFOTransactionGuid", call.text("transactionId"));
        set(sig, "Charged", String.valueOf(Boolean.parseBoolean(call.text("charge").trim())));
        Element docs = Xml.child(sig, "DocList"), parties = Xml.child(sig, "SignPartyList");
        while (docs.getFirstChild() != null)
            docs.removeChild(docs.getFirstChild());
        while (parties.getFirstChild() != null)
            parties.removeChild(parties.getFirstChild());
        JSONArray list = (JSONArray) JSONValue.parse(call.text("doclist")), refs = new JSONArray();
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject d = (JSONObject) list.get(i);
            String form = String.valueOf(d.getOrDefault("FormId", "")), ref = form.length() > 0 ? form : UUID.randomUUID().toString();
            EsignOps.fill(EsignOps.add(docs, "DocItem"), "TransactionSignatureId", text(sig, "TokenId"), "FormID", form, "FormNumber", "",
                    "Ver", String.valueOf(d.getOrDefault("Ver", "")), "Name", String.valueOf(d.get("Name")), "DocID", "", "FileName", "",
                    "Order", String.valueOf(i + 1), "Created", now(), "RefID", ref, "ExternalId", "");
            refs.add(EsignOps.object("FormID", form, "Name", d.get("Name"), "RefID", ref));
        }
        list = (JSONArray) JSONValue.parse(call.text("recipients"));
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject p = (JSONObject) list.get(i);
            EsignOps.fill(EsignOps.add(parties, "SignParty"), "SignRole", String.valueOf(p.get("SignRole")), "FirstName",
                    String.valueOf(p.get("FirstName")), "LastName", String.valueOf(p.get("LastName")), "Email", String.valueOf(p.get("Email")),
                    "ExternalId", "");
        }
        return refs;
    }

    /** Sets an attribute of a transaction that the account keeps online. */
    static void mark(Account a, String guid, String attribute) throws Exception {
        File f = TxOps.file(a, guid);
        if (!f.isFile())
            throw new StandInServer.Refused("Transaction " + guid + " not found");
        Document doc = TxOps.read(f);
        Xml.child(doc.getDocumentElement(), "transaction").setAttribute(attribute, "true");
        Files.write(f.toPath(), Xml.toString(doc.getDocumentElement()).getBytes("UTF-8"));
    }

    static void register(final StandInServer s) {
        s.context("/signix/api", ex -> {
            String method = String.valueOf(ex.getRequestHeaders().getFirst("method"));
            String code = "0", desc = "OK", data = "";
            try {
                Element rq = StandInServer.parse(ex.getRequestBody().readAllBytes()).getDocumentElement();
                Account a = customer(s, Xml.child(rq, "CustInfo"));
                Element in = Xml.child(rq, "Data");
                if (!rq.getNodeName().equals(method + "Rq") || in == null)
                    throw new StandInServer.Refused("The request is not a " + method + " request");
                if (method.equals("SubmitDocument"))
                    data = submit(s, a, in);
                else if (method.equals("GetAccessLink"))
                    data = "<Link>" + s.base + "/signix/mydox/" + docSet(a, text(in, "DocumentSetID")).getName() + "</Link>";
                else
                    throw new StandInServer.Refused("Unknown method " + method);
            } catch (StandInServer.Refused r) {
                code = "1";
                desc = r.getMessage();
            } catch (Exception e) {
                code = "2";
                desc = String.valueOf(e);
            }
            method = method.matches("\\w+") ? method : "Unknown";
            String rs = "<" + method + "Rs><Status><StatusCode>" + code + "</StatusCode><StatusDesc>" + Xml.escape(desc)
                    + "</StatusDesc></Status><Data>" + data + "</Data></" + method + "Rs>";
            StandInServer.send(ex, 200, "text/xml; charset=utf-8", rs.getBytes(StandardCharsets.UTF_8));
        });

        s.context("/signix/mydox/", ex -> {
            String path = ex.getRequestURI().getPath().substring("/signix/mydox/".length());
            byte[] page;
            try {
                page = myDox(s, path);
            } catch (Exception e) {
                page = null;
            }
            if (page == null)
                StandInServer.send(ex, 404, "text/plain", "No such document set".getBytes(StandardCharsets.UTF_8));
            else
                StandInServer.send(ex, 200, path.contains("/") ? "application/pdf" : "text/html; charset=utf-8", page);
        });

        s.register("CreateInitialSignixSignature", call -> {
            Account a = call.account();
            Document doc = AccountOps.load(a.file("signatures.xml"), "Signatures");
            Element sig = record(doc, "");
            JSONArray refs = parts(sig, call);
            set(sig, "Address", call.text("address"));
            AccountOps.save(doc, a.file("signatures.xml"));
            return StandInServer.ok("<String>" + text(sig, "TokenId") + "</String><Object>" + Xml.escape(refs.toJSONString()) + "</Object>");
        });

        // the submission went through Signix: its signing data, its document set; a charged one takes a credit
        s.register("SignZFOTransaction", call -> {
            Account a = call.account();
            boolean charge = Boolean.parseBoolean(call.text("charge").trim());
            int credits = AccountOps.balance(a);
            if (charge && credits <= 0)
                throw new StandInServer.Refused("No e-signature credits are left");
            String id = "", docSet = "", address = "";
            for (String pair : call.text("data").split(";")) {
                String[] kv = pair.split(":=", 2);
                id = kv[0].equals("signTransId") && kv.length > 1 ? kv[1] : id;
                docSet = kv[0].equals("docSetId") && kv.length > 1 ? kv[1] : docSet;
                address = kv[0].equals("address") && kv.length > 1 ? kv[1] : address;
            }
            Document doc = AccountOps.load(a.file("signatures.xml"), "Signatures");
            Element sig = record(doc, id);
            parts(sig, call);
            set(sig, "Data", call.text("data"));
            set(sig, "Status", "Sent");
            set(sig, "ExternalId", docSet);
            set(sig, "Address", address);
            AccountOps.save(doc, a.file("signatures.xml"));
            if (TxOps.file(a, call.text("transactionId")).isFile())
                mark(a, call.text("transactionId"), "hasSignixStatus");
            if (charge)
                s.write("accounts/" + a.folder.getName() + "/credits", String.valueOf(--credits));
            return StandInServer.ok("<Integer>" + credits + "</Integer>");
        });

        s.register("UpdateTransactionSignatureStatus", call -> {
            Account a = call.account();
            Document doc = AccountOps.load(a.file("signatures.xml"), "Signatures");
            Element sig = record(doc, call.text("signatureId"));
            if (!text(sig, "TokenId").equals(call.text("signatureId").trim()))
                throw new StandInServer.Refused("No signature " + call.text("signatureId"));
            set(sig, "Status", call.text("status"));
            AccountOps.save(doc, a.file("signatures.xml"));
            return StandInServer.ok("");
        });

        s.register("UpdateTransactionCyberSecurity", call -> {
            mark(call.account(), call.text("transactionId"), "hasCyberSecurity");
            return StandInServer.ok("");
        });
    }

    /** The Signix submissions of a transaction that went through, as GetSignixStatus returns them. */
    static String submissions(Account a, String guid) throws Exception {
        StringBuilder out = new StringBuilder("<Object>");
        for (Node n = AccountOps.load(a.file("signatures.xml"), "Signatures").getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
            if (text(n, "ProviderName").equals("SIGNX") && text(n, "Status").equals("Sent")
                    && text(n, "ZFOTransactionGuid").replaceAll("[{}]", "").equalsIgnoreCase(guid.replaceAll("[{}]", "")))
                out.append(Xml.toString(n));
        return StandInServer.ok(out.append("</Object>").toString());
    }
}
