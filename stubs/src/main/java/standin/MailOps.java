// Part of the stand-in server (see StandInServer): the zipForm service's SendEmail, through which the
// client mails forms and documents, or faxes them through the email-to-fax gateway. Nothing is mailed:
// each message is kept in the account's outbox/<time>/: message.txt (its addresses, subject and body),
// each attachment, and each stored document that it names (docs/<id>_<version> of DocsOps), as files.
// The call carries no credentials: it is the account's whose saved transaction the message names.
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class MailOps {

    private MailOps() {
    }

    static void register(final StandInServer s) {
        s.register("SendEmail", call -> {
            Account a = owner(s, call.text("EmailObj", "TransactionID"));
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
            for (Element group : new Element[] { Xml.child(call.params.get("EmailObj"), "Attachements"),
                    Xml.child(call.params.get("EmailObj"), "Docs") })
                for (Node n = group == null ? null : group.getFirstChild(); n != null; n = n.getNextSibling()) {
                    Element e = (Element) n;
                    if ("clsAttachment".equals(e.getNodeName()))
                        files.put(text(e, "AttachmentName"), Base64.getMimeDecoder().decode(text(e, "AttachmentBody")));
                    else {
                        File doc = a.file("docs/" + text(e, "docId") + "_" + text(e, "version"));
                        if (!doc.isFile())
                            throw new StandInServer.Refused("Document " + text(e, "docName") + " not found");
                        files.put(text(e, "docName"), Files.readAllBytes(doc.toPath()));
                    }
                }
            StringBuilder message = new StringBuilder();
            for (String field : new String[] { "To", "From", "DisplayName", "CC", "BCC", "Subject", "IsFaxing", "TransactionID" })
                message.append(field).append(": ").append(call.text("EmailObj", field)).append('\n');
            message.append('\n').append(call.text("EmailObj", "Body")).append('\n');
            File out = a.file("outbox/" + System.currentTimeMillis());
            out.mkdirs();
            Files.write(new File(out, "message.txt").toPath(), message.toString().getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, byte[]> file : files.entrySet())
                Files.write(new File(out, new File(file.getKey()).getName()).toPath(), file.getValue());
            return StandInServer.ok("");
        });
    }

    private static String text(Element e, String child) {
        Element c = Xml.child(e, child);
        return c == null ? "" : c.getTextContent();
    }

    // The account that keeps the transaction (TxOps); refuses the call when none does.
    static Account owner(StandInServer s, String transactionId) throws Exception {
        File[] folders = s.file("accounts").listFiles(File::isDirectory);
        if (folders != null && transactionId.length() > 0)
            for (File f : folders) {
                Account a = new Account(f);
                if (TxOps.file(a, transactionId).isFile())
                    return a;
            }
        throw new StandInServer.Refused("The transaction is not saved: " + transactionId);
    }
}
