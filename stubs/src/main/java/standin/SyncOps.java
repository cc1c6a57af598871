// Part of the stand-in server (see StandInServer): what the sync of the client's transactions calls
// besides TxOps. It removes a transaction (RemoveTransaction) and, from the warehouse, those that a
// computer deleted (RemoveTransactionWH): both go to the account's deleted/ folder, and their GUIDs can't
// be saved again. It checks the forms of a transaction against libraries.xml (CheckXZFXForBadVersion).
package standin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class SyncOps {

    private SyncOps() {
    }

    /** Where a removed transaction is kept. */
    static File deleted(Account a, File f) {
        return new File(a.file("deleted"), f.getName());
    }

    static void remove(Account a, File f) throws Exception {
        File to = deleted(a, f);
        to.getParentFile().mkdirs();
        Files.move(f.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The form of libraries.xml with that GUID, or with that number in that library when there is no GUID (as
     * in a transaction converted from an old desktop .zfx); null when no library has it.
     */
    static Element form(StandInServer s, String guid, String library, String number) throws Exception {
        Element libs = StandInServer.parse(StartOps.xmlFile(s, s.file("libraries.xml")).getBytes("UTF-8")).getDocumentElement();
        for (Element lib = Xml.child(libs, "Library"); lib != null; lib = TxOps.next(lib))
            for (Element form = Xml.firstElement(Xml.child(lib, "Forms")); form != null; form = TxOps.next(form))
                if (guid.length() > 0 ? Xml.child(form, "ID").getTextContent().replaceAll("[{}]", "").equalsIgnoreCase(guid.replaceAll("[{}]", ""))
                        : Xml.child(lib, "Name").getTextContent().equalsIgnoreCase(library) && Xml.child(form, "Name").getTextContent().equalsIgnoreCase(number))
                    return form;
        return null;
    }

    /**
     * The forms of the transaction that have another version in the libraries (changed) or that no library
     * holds (removed), with the transaction brought up to date; nothing when all its forms are current.
     */
    static String check(StandInServer s, Document doc) throws Exception {
        Element xzfx = doc.getDocumentElement();
        Element data = Xml.child(xzfx, "data");
        Element forms = data == null ? null : Xml.child(data, "forms");
        Element changed = doc.createElement("changed");
        Element removed = doc.createElement("removed");
        Element next;
        for (Element form = forms == null ? null : Xml.firstElement(forms); form != null; form = next) {
            next = TxOps.next(form);
            String fullName = form.getAttribute("fullName");
            String library = fullName.indexOf('_') > 0 ? fullName.substring(0, fullName.indexOf('_')) : "";
            Element current = form(s, form.getAttribute("GUID"), library, form.getAttribute("number"));
            String version = current == null ? "" : Xml.child(current, "Version").getTextContent();
            if (version.equals(form.getAttribute("version")))
                continue;
            Element item = doc.createElement("form");
            item.setAttribute("number", form.getAttribute("number"));
            item.setAttribute("id", form.getAttribute("GUID"));
            item.setAttribute("libname", library);
            item.setAttribute("version", form.getAttribute("version"));
            if (current == null) {
                removed.appendChild(item);
                forms.removeChild(form);
            } else {
                changed.appendChild(item);
                form.setAttribute("version", version);
                form.setAttribute("fullName", library + "_" + form.getAttribute("number") + "v" + version);
                form.setAttribute("GUID", Xml.child(current, "ID").getTextContent());
            }
        }
        if (!changed.hasChildNodes() && !removed.hasChildNodes())
            return "<Message>OK</Message>";
        Element result = doc.createElement("check");
        result.appendChild(changed);
        result.appendChild(removed);
        result.appendChild(doc.createElement("transactionBody")).appendChild(xzfx);
        return StandInServer.ok("<String>" + Xml.toString(result) + "</String>");
    }

    static void register(final StandInServer s) {
        s.register("RemoveTransaction", call -> {
            File f = TxOps.file(call.account(), call.text("transactionGuid"));
            if (!f.isFile())
                throw new StandInServer.Refused("Transaction " + call.text("transactionGuid") + " not found");
            remove(call.account(), f);
            return StandInServer.ok("");
        });

        s.register("RemoveTransactionWH", call -> {
            for (String guid : call.text("txnList").split(";")) {
                File f = guid.trim().length() == 0 ? null
                        : new File(call.account().file("warehouse"), TxOps.file(call.account(), guid.trim()).getName());
                if (f != null && f.isFile())
                    remove(call.account(), f);
            }
            return StandInServer.ok("");
        });

        s.register("CheckXZFXForBadVersion", call -> {
            call.account();
            return check(s, StandInServer.parse(call.text("txnXZFX").getBytes("UTF-8")));
        });
    }
}
