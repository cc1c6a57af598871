// Part of the stand-in server (see StandInServer): CheckXZFXForBadVersion, which the client sends a
// transaction file of the computer when it opens one (one converted from an old desktop .zfx names its forms
// only by library and number). Each form is looked up in libraries.xml, by its GUID, else by the library that
// starts its fullName and its number. A form whose GUID or version is not the library's is brought up to it
// and listed as changed; a form that no library holds is taken out and listed as removed. The reply carries
// the transaction so brought up to date, or no result when no form changed.
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class OldImportOps {

    private OldImportOps() {
    }

    static String text(Element e, String child) {
        return Xml.child(e, child).getTextContent().trim();
    }

    static String entry(String number, String id, String lib, String version) {
        return "<form number=\"" + Xml.escape(number) + "\" id=\"" + Xml.escape(id) + "\" libname=\"" + Xml.escape(lib)
                + "\" version=\"" + Xml.escape(version) + "\"/>";
    }

    static void register(final StandInServer s) {
        s.register("CheckXZFXForBadVersion", call -> {
            call.account();
            Document doc = StandInServer.parse(call.text("txnXZFX").getBytes("UTF-8"));
            Element libs = StandInServer.parse(StartOps.xmlFile(s, s.file("libraries.xml")).getBytes("UTF-8")).getDocumentElement();
            Element data = Xml.child(doc.getDocumentElement(), "data");
            Element forms = data == null ? null : Xml.child(data, "forms");
            StringBuilder changed = new StringBuilder(), removed = new StringBuilder();
            for (Element form = forms == null ? null : Xml.child(forms, "form"), next; form != null; form = next) {
                next = TxOps.next(form);
                String guid = form.getAttribute("GUID"), fullName = form.getAttribute("fullName");
                String libName = fullName.substring(0, Math.max(0, fullName.indexOf('_')));
                Element lib = null, found = null;
                for (Element l = Xml.child(libs, "Library"); l != null && found == null; l = TxOps.next(l))
                    for (Element f = Xml.child(Xml.child(l, "Forms"), "Form"); f != null && found == null; f = TxOps.next(f))
                        if (guid.length() > 0 ? text(f, "ID").equalsIgnoreCase(guid)
                                : text(l, "Name").equalsIgnoreCase(libName) && text(f, "Name").equalsIgnoreCase(form.getAttribute("number"))) {
                            lib = l;
                            found = f;
                        }
                if (found == null) {
                    removed.append(entry(form.getAttribute("number"), guid, libName, form.getAttribute("version")));
                    forms.removeChild(form);
                } else if (!text(found, "ID").equalsIgnoreCase(guid) || !text(found, "Version").equals(form.getAttribute("version"))) {
                    String number = text(found, "Name"), version = text(found, "Version");
                    form.setAttribute("GUID", text(found, "ID"));
                    form.setAttribute("version", version);
                    form.setAttribute("name", text(found, "Description"));
                    form.setAttribute("fullName", text(lib, "Name") + "_" + number + "v" + version);
                    form.setAttribute("category", text(found, "FormCategory"));
                    form.setAttribute("SortFormNumber", text(found, "SortFormNumber"));
                    form.setAttribute("SortTitle", text(found, "SortTitle"));
                    changed.append(entry(number, text(found, "ID"), text(lib, "Name"), version));
                }
            }
            if (changed.length() + removed.length() == 0)
                return StandInServer.ok("");
            return StandInServer.ok("<String><Check><changed>" + changed + "</changed><removed>" + removed + "</removed><transactionBody>"
                    + Xml.toString(doc.getDocumentElement()) + "</transactionBody></Check></String>");
        });
    }
}
