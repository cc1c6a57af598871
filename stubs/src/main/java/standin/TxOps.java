// Part of the stand-in server (see StandInServer): the transactions and templates that the client
// saves online, one XZFX file each, named by its GUID, in the account's transactions/ folder (or, sent
// to the warehouse, in its warehouse/ folder): save, update, list (by the client's filter), list named
// ones, return. And the status of a library of libraries.xml, and whether its forms may take addenda.
package standin;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class TxOps {

    private TxOps() {
    }

    static File file(Account a, String guid) throws StandInServer.Refused {
        String name = guid.replaceAll("[{}]", "").toLowerCase();
        if (!name.matches("[0-9a-f-]+"))
            throw new StandInServer.Refused("Invalid transaction id " + guid);
        return new File(a.file("transactions"), name + ".xzfx");
    }

    static Document read(File f) throws Exception {
        return StandInServer.parse(Files.readAllBytes(f.toPath()));
    }

    /** SaveTransaction stores the whole XZFX; an update puts the parts it carries in place of the stored ones. */
    static String save(StandInServer.Call call, boolean whole) throws Exception {
        Account a = call.account();
        Document doc = StandInServer.parse(call.text("xzfx").getBytes("UTF-8"));
        Element tx = Xml.child(doc.getDocumentElement(), "transaction");
        if (tx == null)
            throw new StandInServer.Refused("No transaction in the XZFX");
        if (whole && tx.getAttribute("GUID").length() == 0)
            tx.setAttribute("GUID", UUID.randomUUID().toString());
        String guid = tx.getAttribute("GUID");
        File f = file(a, guid);
        if (Boolean.parseBoolean(call.text("saveToWH")))
            f = new File(a.file("warehouse"), f.getName());
        if (!f.isFile() && SyncOps.deleted(a, f).isFile())
            throw new StandInServer.Refused("Transaction " + guid + " was deleted");
        if (!whole) {
            if (!f.isFile())
                throw new StandInServer.Refused("Transaction " + guid + " not found");
            Document stored = read(f);
            Element root = stored.getDocumentElement();
            for (Element part = Xml.firstElement(doc.getDocumentElement()); part != null; part = next(part)) {
                Element old = Xml.child(root, part.getNodeName());
                Node copy = stored.importNode(part, true);
                if (old == null)
                    root.appendChild(copy);
                else
                    root.replaceChild(copy, old);
            }
            doc = stored;
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), Xml.toString(doc.getDocumentElement()).getBytes("UTF-8"));
        return StandInServer.ok("<String>" + Xml.escape(guid) + "</String>");
    }

    static Element next(Node n) {
        for (n = n.getNextSibling(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        return null;
    }

    /** The list entry of a stored transaction: its transaction attributes, parties and property from its header. */
    static Element entry(Document out, File f) throws Exception {
        Element xzfx = read(f).getDocumentElement();
        Element item = out.createElement("Transaction");
        NamedNodeMap attrs = Xml.child(xzfx, "transaction").getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
            if (!attrs.item(i).getNodeName().equals("password"))
                item.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        Element header = Xml.child(xzfx, "header");
        if (header != null) {
            item.setAttribute("buyer", person(Xml.child(header, "buyer1")));
            item.setAttribute("seller", person(Xml.child(header, "seller1")));
            Element property = Xml.child(header, "property");
            if (property != null)
                for (String name : new String[] {"address", "city", "state", "zip", "propertyType", "transactionType"})
                    item.setAttribute(name, property.getAttribute(name));
        }
        return item;
    }

    static String person(Element e) {
        if (e == null)
            return "";
        return ((e.getAttribute("firstName") + " " + e.getAttribute("middleName")).trim() + " " + e.getAttribute("lastName")).trim();
    }

    static Date date(String xsd) {
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(xsd.trim()).toGregorianCalendar().getTime();
        } catch (Exception e) {
            return new Date(0);
        }
    }

    static List<String> texts(Element parent) {
        List<String> list = new ArrayList<String>();
        for (Element e = parent == null ? null : Xml.firstElement(parent); e != null; e = next(e))
            list.add(e.getTextContent().trim());
        return list;
    }

    static boolean chosen(List<String> choices, String value) {
        for (String c : choices)
            if (c.equalsIgnoreCase(value))
                return true;
        return choices.isEmpty();
    }

    static String list(List<Element> items, int total) throws Exception {
        StringBuilder sb = new StringBuilder("<Integer>" + total + "</Integer><Object>");
        for (Element item : items)
            sb.append(Xml.toString(item));
        return StandInServer.ok(sb + "</Object>");
    }

    /** The library of libraries.xml with that id, or with that name when no id is given. */
    static Element library(StandInServer s, String id, String name) throws Exception {
        Element libs = StandInServer.parse(StartOps.xmlFile(s, s.file("libraries.xml")).getBytes("UTF-8")).getDocumentElement();
        for (Element lib = Xml.child(libs, "Library"); lib != null; lib = next(lib)) {
            String guid = Xml.child(lib, "ProductGuid").getTextContent().replaceAll("[{}]", "");
            if (id.length() > 0 ? guid.equalsIgnoreCase(id.replaceAll("[{}]", ""))
                    : Xml.child(lib, "Name").getTextContent().equalsIgnoreCase(name))
                return lib;
        }
        throw new StandInServer.Refused("Library " + name + " " + id + " not found");
    }

    static String field(Element lib, String name) {
        Element e = Xml.child(lib, name);
        return e == null ? "" : Xml.escape(e.getTextContent());
    }

    static void register(final StandInServer s) {
        s.register("SaveTransaction", call -> save(call, true));
        s.register("UpdateTransactionData", call -> save(call, false));
        s.register("UpdateTransactionHeader", call -> save(call, false));

        s.register("GetXZFX", call -> {
            File f = file(call.account(), call.text("transactionId"));
            if (!f.isFile())
                throw new StandInServer.Refused("Transaction " + call.text("transactionId") + " not found");
            return StandInServer.ok("<String>" + Xml.toString(read(f).getDocumentElement()) + "</String>");
        });

        s.register("GetZFOTransactionList", call -> {
            Element filter = call.params.get("filter");
            List<String> statuses = texts(Xml.child(filter, "TransactionStatusChoices"));
            List<String> propertyTypes = texts(Xml.child(filter, "PropertyTypeChoices"));
            List<String> types = texts(Xml.child(filter, "TransactionTypeChoices"));
            Date since = date(call.text("filter", "SinceDate"));
            Document out = StandInServer.parse("<Object/>".getBytes("UTF-8"));
            List<Element> items = new ArrayList<Element>();
            File[] files = call.account().file("transactions").listFiles();
            for (File f : files == null ? new File[0] : files) {
                Element item = entry(out, f);
                if (chosen(statuses, item.getAttribute("status")) && chosen(propertyTypes, item.getAttribute("propertyType"))
                        && chosen(types, item.getAttribute("transactionType")) && !date(item.getAttribute("modified")).before(since))
                    items.add(item);
            }
            Comparator<Element> order = call.text("filter", "OrderBy").equalsIgnoreCase("DateModified")
                    ? Comparator.comparing((Element e) -> date(e.getAttribute("modified")))
                    : Comparator.comparing((Element e) -> e.getAttribute("name").toLowerCase());
            items.sort(Boolean.parseBoolean(call.text("filter", "ReverseOrder")) ? order.reversed() : order);
            int size = Integer.parseInt(call.text("filter", "ItemsPerPage").trim());
            int from = Math.min(items.size(), (Integer.parseInt(call.text("filter", "PageNumber").trim()) - 1) * size);
            return list(items.subList(from, Math.min(items.size(), from + size)), items.size());
        });

        s.register("GetTransactionListMetadata", call -> {
            Document out = StandInServer.parse("<Object/>".getBytes("UTF-8"));
            List<Element> items = new ArrayList<Element>();
            for (String guid : call.text("csvListOfTxnGuid").split(",")) {
                File f = file(call.account(), guid.trim());
                if (f.isFile())
                    items.add(entry(out, f));
            }
            return list(items, items.size());
        });

        s.register("GetLibraryStatus", call -> {
            call.account();
            Element lib = library(s, call.text("libraryId"), call.text("acronym"));
            Element forms = Xml.child(lib, "Forms");
            return StandInServer.ok("<Object><Name>" + field(lib, "Name") + "</Name><Description>" + field(lib, "Description")
                    + "</Description><Version>" + field(lib, "Version") + "</Version><ID>" + field(lib, "ProductGuid")
                    + "</ID><ReplacedProductId>" + field(lib, "ReplacedBy") + "</ReplacedProductId><Status>"
                    + field(lib, "Status") + "</Status>" + (forms == null ? "" : Xml.toString(forms)) + "</Object>");
        });

        s.register("GetAllowUseAddendum", call -> {
            call.account();
            Element lib = library(s, call.text("libraryId"), "");
            return StandInServer.ok("<Integer>" + (Boolean.parseBoolean(field(lib, "notUseAddenda")) ? 0 : 1) + "</Integer>");
        });
    }
}
