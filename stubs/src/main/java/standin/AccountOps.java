// Part of the stand-in server (see StandInServer): the zipForm service's operations of an account's own
// things: its address book (accounts/<name>/contacts.xml) and the service providers' contacts
// (serviceproviders.xml), its member and company information (profile.xml), the credentials log, the
// MLS listings and pick lists (mls/<tag>/, also through the MLS search service), and billing for
// e-signature credits and verifications (billing.xml: products, states, card brands; the account's credits,
// last billing address and orders). GetSignixStatus gives the balance, or a transaction's Signix submissions.
// Billing answers unpaid: PlaceOrder is refused and the balance stays 0, unless a test's own call
// sets acceptOrders.
package standin;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class AccountOps {

    /** Whether PlaceOrder takes payments; only tests set it. */
    public static volatile boolean acceptOrders = false;

    private static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";
    // profile.xml's element for each element of UpdateZFOMemberAndCompanyInfo's data
    private static final String[][] PROFILE = { { "address", "Address" }, { "city", "City" }, { "state", "State" },
            { "zip", "Zip" }, { "phone", "Phone" }, { "phoneExt", "PhoneExt" }, { "fax", "Fax" }, { "email", "Email" },
            { "companyName", "CompanyName" }, { "firstName", "FirstName" }, { "lastName", "LastName" } };

    private AccountOps() {
    }

    /** A data file of XML without the blanks between its elements, or an empty root when it is missing. */
    static Document load(File file, String root) throws Exception {
        String xml = file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "<" + root + "/>";
        return StandInServer.parse(xml.trim().replaceAll(">\\s+<", "><").getBytes("UTF-8"));
    }

    static void save(Document doc, File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Xml.toString(doc.getDocumentElement()).getBytes("UTF-8"));
    }

    static String text(Node parent, String name) {
        Element e = Xml.child(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The contacts of a file that match the call's likeContact. */
    static String contacts(StandInServer.Call call, File file) throws Exception {
        Element like = call.params.get("likeContact");
        StringBuilder out = new StringBuilder("<Object>");
        for (Node c = load(file, "Contacts").getDocumentElement().getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && matches(c, like))
                out.append(Xml.toString(c));
        }
        return StandInServer.ok(out.append("</Object>").toString());
    }

    // each filled field of likeContact is part of the contact's field (ID by equality)
    static boolean matches(Node contact, Element like) {
        if (like == null)
            return true;
        for (Node f = like.getFirstChild(); f != null; f = f.getNextSibling()) {
            String name = Xml.localName(f), value = f.getTextContent().trim();
            if (!(f instanceof Element) || value.length() == 0 || name.equals("Selected") || name.equals("MemberId"))
                continue;
            if (name.equals("ID") ? number(value) > 0 && number(value) != number(text(contact, "ID"))
                    : !text(contact, name).toLowerCase().contains(value.toLowerCase()))
                return false;
        }
        return true;
    }

    static void register(final StandInServer s) {
        s.register("GetUserContacts", call -> contacts(call, call.account().file("contacts.xml")));

        s.register("GetServiceProvidersContacts", call -> {
            call.account();
            return contacts(call, s.file("serviceproviders.xml"));
        });

        // adds (ID 0), replaces (by ID) or deletes (Selected) the account's contacts
        s.register("ModUserContacts", call -> {
            Account a = call.account();
            File file = a.file("contacts.xml");
            Document doc = load(file, "Contacts");
            Element root = doc.getDocumentElement();
            int last = 0;
            for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling())
                last = Math.max(last, number(text(c, "ID")));
            Element list = call.params.get("list");
            for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element))
                    continue;
                Element contact = (Element) doc.importNode(n, true);
                int id = number(text(contact, "ID"));
                Node old = null;
                for (Node c = root.getFirstChild(); c != null && id > 0; c = c.getNextSibling())
                    if (number(text(c, "ID")) == id)
                        old = c;
                if (id > 0 && old == null)
                    throw new StandInServer.Refused("Contact " + id + " not found");
                if (old != null)
                    root.removeChild(old);
                if (Boolean.parseBoolean(text(contact, "Selected")))
                    continue;
                if (id == 0)
                    Xml.child(contact, "ID").setTextContent(String.valueOf(++last));
                Xml.child(contact, "MemberId").setTextContent(a.memberId());
                root.appendChild(contact);
            }
            save(doc, file);
            return StandInServer.ok("");
        });

        s.register("UpdateZFOMemberAndCompanyInfo", call -> {
            Account a = call.account();
            Element data = StandInServer.parse(call.text("xmlData").getBytes("UTF-8")).getDocumentElement();
            if (!text(data, "memberGuid").equalsIgnoreCase(a.memberId()))
                throw new StandInServer.Refused("The member is not the caller");
            Document profile = load(a.file("profile.xml"), "Object");
            for (String[] p : PROFILE) {
                Element value = Xml.child(data, p[0]);
                if (value == null)
                    continue;
                Element e = Xml.child(profile.getDocumentElement(), p[1]);
                if (e == null)
                    e = (Element) profile.getDocumentElement().appendChild(profile.createElement(p[1]));
                e.setTextContent(value.getTextContent());
            }
            save(profile, a.file("profile.xml"));
            return StandInServer.ok("");
        });

        s.register("LogMemberCredentials", call -> {
            String line = new Date() + "\t" + call.text("appName") + "\t" + call.text("userName") + "\n";
            Files.write(call.account().file("credentials.log").toPath(), line.getBytes("UTF-8"),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return StandInServer.ok("");
        });

        // the pick lists of an MLS (mls/<tag>/lookups.xml); the call carries no credentials
        s.register("GetMLSLookups", call -> {
            File file = mlsFile(s, call.text("mls"), "lookups");
            if (!file.isFile())
                throw new StandInServer.Refused("No lookups for MLS " + call.text("mls"));
            return "<Message>OK</Message>" + StartOps.xmlFile(s, file);
        });

        // the MLS search service (the profile's MlsSearchServiceUrl): a listing (mls/<tag>/<number>.xml)
        // for a member of this server
        s.context("/mls/search", ex -> {
            Map<String, String> query = new HashMap<String, String>();
            for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&"))
                if (pair.indexOf('=') > 0)
                    query.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            File listing = mlsFile(s, query.getOrDefault("mls", ""), query.getOrDefault("listing", ""));
            if (Account.find(s, "memberId", query.getOrDefault("memberId", "")) == null)
                StandInServer.send(ex, 403, "text/plain", "unknown member".getBytes("UTF-8"));
            else if (!listing.isFile())
                StandInServer.send(ex, 404, "text/plain", "no such listing".getBytes("UTF-8"));
            else
                StandInServer.send(ex, 200, "text/xml; charset=utf-8", Files.readAllBytes(listing.toPath()));
        });

        // ---- billing

        // the account's billing contact, when the NRDS number is the caller's; 0 when it has none
        s.register("CheckContactId", call -> {
            Account a = call.account();
            String id = a.get("nrdsNumber").equals(call.text("nrdsNumber").trim()) ? a.get("contactId") : "";
            return "<Message/>" + number(id);
        });

        s.register("GetAvailableSKUs", call -> {
            call.account();
            StringBuilder out = new StringBuilder("<Object>");
            for (Node sku : skus(s))
                if (text(sku, "Product").equalsIgnoreCase(call.text("productName")))
                    out.append(Xml.toString(sku));
            return StandInServer.ok(out.append("</Object>").toString());
        });

        s.register("GetBillingInformation", call -> {
            Account a = call.account();
            Element billing = load(s.file("billing.xml"), "Billing").getDocumentElement();
            StringBuilder out = new StringBuilder("<Object>");
            File last = a.file("billing.xml");
            if (last.isFile())
                for (Node n = load(last, "Billing").getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
                    out.append(Xml.toString(n));
            out.append(Xml.toString(Xml.child(billing, "States"))).append(Xml.toString(Xml.child(billing, "AvailableCCBrands")));
            return StandInServer.ok(out.append("</Object>").toString());
        });

        // the credits of the ordered SKUs go to the account's balance; the order and its billing address are kept
        s.register("PlaceOrder", call -> {
            Account a = call.account();
            if (!acceptOrders)
                throw new StandInServer.Refused("The payment was declined: no order was placed");
            int credits = 0;
            Element list = call.params.get("skuList");
            for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
                Node sku = null;
                for (Node k : skus(s))
                    if (text(k, "ID").equals(n.getTextContent().trim()))
                        sku = k;
                if (sku == null)
                    throw new StandInServer.Refused("Unknown product " + n.getTextContent());
                credits += number(text(sku, "Credits"));
            }
            Element cc = call.params.get("cc");
            if (cc != null) {
                Document billing = load(a.file("billing.xml"), "Billing");
                for (String name : new String[] { "BillToFirstName", "BillToLastName", "BillingEmail", "BillingAddress" })
                    billing.getDocumentElement().appendChild(billing.importNode(Xml.child(cc, name), true));
                save(billing, a.file("billing.xml"));
            }
            File[] orders = a.file("orders").listFiles();
            int order = 1 + (orders == null ? 0 : orders.length);
            s.write("accounts/" + a.folder.getName() + "/orders/" + order + ".xml", "<Order>" + Xml.toString(list) + "</Order>");
            s.write("accounts/" + a.folder.getName() + "/credits", String.valueOf(balance(a) + credits));
            return StandInServer.ok("<Integer>" + credits + "</Integer><Number>" + order + "</Number>");
        });

        // the credit balance (the zero transaction id), or the Signix submissions of a transaction
        s.register("GetSignixStatus", call -> {
            Account a = call.account();
            if (!call.text("transactionId").equals(ZERO_ID))
                return SignixOps.submissions(a, call.text("transactionId"));
            return StandInServer.ok("<Integer>" + balance(a) + "</Integer>");
        });
    }

    static File mlsFile(StandInServer s, String mls, String name) {
        return s.file("mls/" + new File(mls.toLowerCase()).getName() + "/" + new File(name).getName() + ".xml");
    }

    static List<Node> skus(StandInServer s) throws Exception {
        List<Node> list = new ArrayList<Node>();
        Element skus = Xml.child(load(s.file("billing.xml"), "Billing").getDocumentElement(), "Skus");
        for (Node n = skus == null ? null : skus.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                list.add(n);
        return list;
    }

    static int balance(Account a) throws Exception {
        File f = a.file("credits");
        return f.isFile() ? number(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : 0;
    }
}
