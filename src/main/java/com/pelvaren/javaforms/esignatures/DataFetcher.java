package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import org.w3c.dom.Node;

/**
 * Fetches a signer's name and e-mail for a role from the current transaction: "buyer" (or "buyer one")
 * is its first buyer, "buyer two" its second, and so for the sellers. The e-mail is that of the user's
 * contact of that name. Null when the transaction has no such party, or the contacts no such e-mail.
 */
public class DataFetcher {

    // the data ids of the first, middle and last names of buyer 1, buyer 2, seller 1 and seller 2
    private static final int[][] NAME_IDS = { { 297, 298, 299 }, { 294, 295, 296 }, { 397, 398, 399 }, { 394, 395, 396 } };

    public String getEmail(String role) {
        String name = getName(role);
        if (name == null)
            return null;
        try {
            Node contacts = MainPanel.get_webService().getContacts(new clsContact(), true);
            for (Node n = contacts == null ? null : contacts.getFirstChild(); n != null; n = n.getNextSibling()) {
                clsContact contact = clsContact.fromXml(n);
                // Whitespace in the contact's name is collapsed to match the form getName returns.
                // The first match with a non-blank e-mail wins.
                if (contact.getName().replaceAll("\\s+", " ").equalsIgnoreCase(name) && contact._strEmail.trim().length() > 0)
                    return contact._strEmail.trim();
            }
        } catch (RemoteCallFailure e) {
            // A failed contacts call is logged and treated as no e-mail.
            e.printStackTrace();
        }
        return null;
    }

    public String getName(String role) {
        MainPanel mainPanel = MainPanel.getInstance();
        String[] words = role.trim().toLowerCase().split("\\s+");
        // Picks the row of NAME_IDS: 0 for buyer one, 2 for seller one. Any other first word gives
        // null.
        int party = words[0].equals("buyer") ? 0 : words[0].equals("seller") ? 2 : -1;
        if (party < 0 || mainPanel == null || mainPanel._Document == null)
            return null;
        // A second word of "two" or "2" moves to the next row. Any other second word keeps the
        // first party.
        if (words.length > 1 && (words[1].equals("two") || words[1].equals("2")))
            party++;
        StringBuilder name = new StringBuilder();
        for (int id : NAME_IDS[party])
            name.append(' ').append(mainPanel._Document.getData(id).getValue().trim());
        // Blank parts leave no extra spaces, e.g. "Ann", "", "Lee" -> "Ann Lee". If every part is
        // blank, the result is null.
        String result = name.toString().replaceAll("\\s+", " ").trim();
        return result.length() > 0 ? result : null;
    }
}
