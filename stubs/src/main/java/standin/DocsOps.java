// Part of the stand-in server (see StandInServer): the online document storage, the RunCommand
// operation through which com.norralix.docmanager.WebServices sends each of its commands.
// Each account keeps its tree in docs.xml: a Root for each transaction (or template), holding Folders
// and Files, each File its Versions; the content of each version is docs/<file id>_<version>.
// Generated fax cover sheets are written to cdn/coversheets/, mailed documents to the account's outbox/.
// /docs/share?transaction=<guid> is the page that Share opens: it lists the saved transaction's documents.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class DocsOps {

    private DocsOps() {
    }

    static void register(final StandInServer s) {
        s.register("RunCommand", call -> {
            Account a = call.account();
            Map<String, String> p = params(call.text("urlEncodedParams"));
            Document doc = docs(a);
            String result = run(s, a, doc, call.text("command"), p);
            Files.write(a.file("docs.xml").toPath(), Xml.toString(doc).getBytes(StandardCharsets.UTF_8));
            return StandInServer.ok(result);
        });
        s.context("/docs/share", ex -> {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            try {
                byte[] page = share(s, q, ex);
                StandInServer.send(ex, 200, q.containsKey("file") ? "application/octet-stream" : "text/html; charset=utf-8", page);
            } catch (Exception e) {
                StandInServer.send(ex, 404, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** The account's tree, empty before its first document. */
    private static Document docs(Account a) throws Exception {
        File store = a.file("docs.xml");
        return StandInServer.parse(store.exists() ? Files.readAllBytes(store.toPath())
                : "<Docs next=\"1\"/>".getBytes(StandardCharsets.UTF_8));
    }

    /** The parameters of a query; the Base64 data of StoreDocument comes as WebServices sends it, not URL-encoded. */
    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : String.valueOf(query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(pair.substring(0, eq), pair.startsWith("data=") ? pair.substring(eq + 1)
                        : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    /** The page that Share opens: the transaction's stored documents, each a link that downloads its last version. */
    private static byte[] share(StandInServer s, Map<String, String> q, HttpExchange ex) throws Exception {
        String guid = q.getOrDefault("transaction", "");
        Account a = MailOps.owner(s, guid);
        Element root = find(docs(a), "Root", "txn", guid);
        List<Element> files = root == null ? List.<Element>of() : elements(root, "File");
        if (q.containsKey("file")) {
            for (Element file : files)
                if (file.getAttribute("id").equals(q.get("file"))) {
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getAttribute("name") + "\"");
                    return Files.readAllBytes(content(a, file, file.getAttribute("vs")).toPath());
                }
            throw new StandInServer.Refused("NOT_FOUND");
        }
        String name = Xml.child(TxOps.read(TxOps.file(a, guid)).getDocumentElement(), "transaction").getAttribute("name");
        StringBuilder html = new StringBuilder("<html><body><h1>Documents of " + Xml.escape(name) + "</h1><ul>");
        for (Element file : files)
            html.append("<li><a href=\"share?transaction=").append(URLEncoder.encode(guid, StandardCharsets.UTF_8)).append("&amp;file=")
                    .append(file.getAttribute("id")).append("\">").append(Xml.escape(file.getAttribute("name"))).append("</a>, ")
                    .append(file.getAttribute("size")).append(" bytes</li>");
        return html.append(files.isEmpty() ? "<li>No documents</li>" : "").append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String run(StandInServer s, Account a, Document doc, String command, Map<String, String> p)
            throws Exception {
        Element root = find(doc, "Root", "txn", p.getOrDefault("txnId", ""));
        switch (command) {
        case "CreateRoot":
            if (root == null && Boolean.parseBoolean(p.get("add"))) {
                if (p.get("txnId").isEmpty())
                    throw new StandInServer.Refused("TRANSACTION_NOT_SAVED");
                root = newRoot(a, doc, p.get("txnId"));
            }
            return root == null ? "" : string(root.getAttribute("id"));
        case "CreateFolder":
            return string(add(byId(doc, p.get("parentId")), "Folder", p).getAttribute("id"));
        case "MoveFolder":
            return move(byId(doc, p.get("folderId")), byId(doc, p.get("newParentId")), p);
        case "MoveFile":
            return move(byId(doc, p.get("fileId")), byId(doc, p.get("folderId")), p);
        case "ChangePos": {
            Element e = byId(doc, p.get(Boolean.parseBoolean(p.get("isFile")) ? "fileId" : "folderId"));
            e.setAttribute("pos", p.get("pos"));
            place((Element) e.getParentNode(), e);
            return "";
        }
        case "RenameFolder":
        case "RenameFile":
            byId(doc, p.getOrDefault("folderId", p.get("fileId"))).setAttribute("name", name(p));
            return "";
        case "StoreDocument": {
            Element file = "0".equals(p.get("fileId")) ? add(byId(doc, p.get("parentId")), "File", p)
                    : byId(doc, p.get("fileId"));
            file.setAttribute("type", p.get("type"));
            file.setAttribute("owner", p.get("ownerId"));
            addVersion(a, file, p.get("vs"), Base64.getDecoder().decode(p.get("data")));
            return string(file.getAttribute("id"));
        }
        case "GetContent": {
            Element file = byId(doc, p.get("fileId"));
            String vs = "0".equals(p.get("vs")) ? file.getAttribute("vs") : p.get("vs");
            File content = content(a, file, vs);
            if (!content.isFile())
                throw new StandInServer.Refused("NOT_FOUND");
            return string(StartOps.base64(content));
        }
        case "GetVersions":
            return object(elements(byId(doc, p.get("fileId")), "Version"));
        case "GetTree": {
            Element folder = (Element) byId(doc, p.get("folderId")).cloneNode(true);
            if (!Boolean.parseBoolean(p.get("files")))
                for (Element file : elements(folder, "File"))
                    file.getParentNode().removeChild(file);
            return object(children(folder));
        }
        case "DeleteFolder":
            remove(a, byId(doc, p.get("folderId")));
            return "";
        case "DeleteFile": {
            Element file = byId(doc, p.get("fileId"));
            for (Element v : children(file))
                if ("0".equals(p.get("vs")) || v.getAttribute("vs").equals(p.get("vs"))) {
                    content(a, file, v.getAttribute("vs")).delete();
                    file.removeChild(v);
                }
            if (file.getLastChild() == null)
                file.getParentNode().removeChild(file);
            else
                latest(file);
            return "";
        }
        case "GetUsedSpace": {
            long used = 0;
            for (Element v : elements(doc.getDocumentElement(), "Version"))
                used += Long.parseLong(v.getAttribute("size"));
            return string(used + "/" + a.get("docSpace"));
        }
        case "GetExpiration":
            return root == null ? "" : string(root.getAttribute("created") + "/" + root.getAttribute("expires") + "/"
                    + root.getAttribute("override"));
        case "SetExpOverride":
            rootOf(root).setAttribute("override", p.get("newDate"));
            return "";
        case "CopyTree": {
            Element from = rootOf(find(doc, "Root", "txn", p.get("tplId")));
            Element to = root == null ? newRoot(a, doc, p.get("txnId")) : root;
            for (Element child : children(from))
                copy(a, doc, child, to);
            return "";
        }
        case "Transform": {
            Element src = byId(doc, p.get("srcFileId"));
            byte[] data = Files.readAllBytes(content(a, src, p.get("srcVs")).toPath());
            if (!"0".equals(p.get("dstFileId"))) {
                Element dst = byId(doc, p.get("dstFileId"));
                String vs = String.valueOf(Integer.parseInt(dst.getAttribute("vs")) + 1);
                addVersion(a, dst, vs, data);
                return string(vs);
            }
            p.put("name", src.getAttribute("name"));
            Element file = add(byId(doc, p.get("parentId")), "File", p);
            file.setAttribute("type", src.getAttribute("type"));
            file.setAttribute("owner", src.getAttribute("owner"));
            addVersion(a, file, "1", data);
            return string(file.getAttribute("id"));
        }
        case "GetNameSuggestions": {
            Set<String> names = new LinkedHashSet<String>();
            for (Element file : elements(doc.getDocumentElement(), "File"))
                if (file.getAttribute("owner").equals(p.get("ownerId")))
                    names.add("<Name>" + Xml.escape(file.getAttribute("name")) + "</Name>");
            return names.isEmpty() ? "" : "<Object>" + String.join("", names) + "</Object>";
        }
        case "GetEmailToken":
            if (rootOf(root).getAttribute("token").isEmpty())
                root.setAttribute("token", UUID.randomUUID().toString());
            return string(root.getAttribute("token"));
        case "GenFaxCoversheet": {
            List<String> lines = new ArrayList<String>(List.of("Fax cover sheet", "Attn: " + p.get("attn"),
                    "Subject: " + p.get("subj"), "Transaction: " + p.get("txnId"), "Documents:"));
            for (Element file : root == null ? List.<Element>of() : elements(root, "File"))
                lines.add("- " + file.getAttribute("name"));
            String path = "cdn/coversheets/" + p.get("txnId").replaceAll("[^\\w-]", "") + ".pdf";
            s.file(path).getParentFile().mkdirs();
            Files.write(s.file(path).toPath(), pdf(lines));
            return string(s.base + "/" + path);
        }
        case "SendDocumentsEmail": {
            StringBuilder mail = new StringBuilder("To: " + p.get("email") + "\nSubject: " + p.get("subj")
                    + "\nTransaction: " + p.get("name") + "\nProperty: " + p.get("property") + "\n\n" + p.get("body")
                    + "\n\nDocuments:\n");
            for (Element file : elements(rootOf(root), "File"))
                mail.append(file.getAttribute("name")).append('\n');
            File out = a.file("outbox/" + System.currentTimeMillis() + ".txt");
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), mail.toString().getBytes(StandardCharsets.UTF_8));
            return "";
        }
        default:
            throw new StandInServer.Refused("Unknown command " + command);
        }
    }

    /** A one-page PDF that shows the lines. */
    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 740 Td 16 TL");
        for (String line : lines)
            text.append(" (").append(line.replaceAll("[()\\\\]", "\\\\$0")).append(") '");
        text.append(" ET");
        String[] objects = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String string(String value) {
        return "<String>" + Xml.escape(value) + "</String>";
    }

    private static String object(List<Element> elements) throws Exception {
        StringBuilder sb = new StringBuilder("<Object>");
        for (Element e : elements)
            sb.append(Xml.toString(e));
        return sb.append("</Object>").toString();
    }

    private static Element newRoot(Account a, Document doc, String txnId) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        Element root = doc.createElement("Root");
        root.setAttribute("id", nextId(doc));
        root.setAttribute("txn", txnId);
        root.setAttribute("created", f.format(c.getTime()));
        c.add(Calendar.MONTH, Integer.parseInt(a.get("docMonths")));
        root.setAttribute("expires", f.format(c.getTime()));
        root.setAttribute("override", root.getAttribute("expires"));
        doc.getDocumentElement().appendChild(root);
        return root;
    }

    private static String nextId(Document doc) {
        Element docs = doc.getDocumentElement();
        String id = docs.getAttribute("next");
        docs.setAttribute("next", String.valueOf(Long.parseLong(id) + 1));
        return id;
    }

    private static String name(Map<String, String> p) throws StandInServer.Refused {
        String name = p.getOrDefault("name", "").trim();
        if (name.isEmpty())
            throw new StandInServer.Refused("NAME_MISSING");
        return name;
    }

    /** A new Folder or File under the parent, at its position. */
    private static Element add(Element parent, String tag, Map<String, String> p) throws StandInServer.Refused {
        if (!"Root".equals(parent.getTagName()) && !"Folder".equals(parent.getTagName()))
            throw new StandInServer.Refused("NOT_A_FOLDER");
        Element e = parent.getOwnerDocument().createElement(tag);
        e.setAttribute("name", name(p));
        e.setAttribute("id", nextId(parent.getOwnerDocument()));
        e.setAttribute("pos", p.get("pos"));
        place(parent, e);
        return e;
    }

    private static String move(Element e, Element parent, Map<String, String> p) throws StandInServer.Refused {
        if (!p.getOrDefault("name", "").isEmpty())
            e.setAttribute("name", p.get("name"));
        e.setAttribute("pos", p.get("pos"));
        place(parent, e);
        return "";
    }

    /** Puts e among the parent's children before the first one of a higher position. */
    private static void place(Element parent, Element e) {
        Node before = null;
        for (Element sibling : children(parent))
            if (before == null && sibling != e
                    && Float.parseFloat(sibling.getAttribute("pos")) > Float.parseFloat(e.getAttribute("pos")))
                before = sibling;
        parent.insertBefore(e, before);
    }

    private static void addVersion(Account a, Element file, String vs, byte[] data) throws Exception {
        File content = content(a, file, vs);
        content.getParentFile().mkdirs();
        Files.write(content.toPath(), data);
        Element v = file.getOwnerDocument().createElement("Version");
        v.setAttribute("vs", vs);
        v.setAttribute("size", String.valueOf(data.length));
        v.setAttribute("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        file.appendChild(v);
        latest(file);
    }

    /** The file shows the number and size of its last version. */
    private static void latest(Element file) {
        Element last = (Element) file.getLastChild();
        file.setAttribute("vs", last.getAttribute("vs"));
        file.setAttribute("size", last.getAttribute("size"));
    }

    private static File content(Account a, Element file, String vs) {
        return a.file("docs/" + file.getAttribute("id") + "_" + vs);
    }

    private static void remove(Account a, Element e) {
        for (Element v : elements(e, "Version"))
            content(a, (Element) v.getParentNode(), v.getAttribute("vs")).delete();
        e.getParentNode().removeChild(e);
    }

    /** Copies a folder or file, with new ids and its versions' content, under the parent. */
    private static void copy(Account a, Document doc, Element e, Element parent) throws Exception {
        Element c = (Element) e.cloneNode(false);
        c.setAttribute("id", nextId(doc));
        parent.appendChild(c);
        for (Element child : children(e))
            if ("Version".equals(child.getTagName())) {
                c.appendChild(child.cloneNode(false));
                Files.copy(content(a, e, child.getAttribute("vs")).toPath(), content(a, c, child.getAttribute("vs")).toPath());
            } else
                copy(a, doc, child, c);
    }

    private static Element rootOf(Element root) throws StandInServer.Refused {
        if (root == null)
            throw new StandInServer.Refused("NO_DOCUMENTS");
        return root;
    }

    private static Element byId(Document doc, String id) throws StandInServer.Refused {
        for (String tag : new String[] { "Root", "Folder", "File" }) {
            Element e = find(doc, tag, "id", id);
            if (e != null)
                return e;
        }
        throw new StandInServer.Refused("NOT_FOUND");
    }

    private static Element find(Document doc, String tag, String attr, String value) {
        for (Element e : elements(doc.getDocumentElement(), tag))
            if (e.getAttribute(attr).equals(value))
                return e;
        return null;
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++)
            list.add((Element) nodes.item(i));
        return list;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                list.add((Element) n);
        return list;
    }
}
