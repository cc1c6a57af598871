package com.pelvaren.javaforms.ws.docusign.rest;

import com.pelvaren.javaforms.esignatures.SignField;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sorts an envelope's tabs (with their child tabs) by recipient and by the kind of
 * DocuSign tab list they go in: "signature", "initials", "date", "text", "checkbox", "name",
 * "company", "title", "envelopeid", and one radio group per group name.
 */
public class DocusignRestTabManager
{
    /** The tabs of one list, written as the JSON array's elements (a radio group as one object). */
    public static class TabCollection
    {
        private String groupName;
        private List<SignField> tabs = new ArrayList<SignField>();

        TabCollection(String groupName)
        {
            this.groupName = groupName;
        }

        /**
         * Writes only the array elements or the group object, not the enclosing brackets.
         */
        public void writeTabs(Writer writer)
        {
            StringBuilder sb = new StringBuilder();
            for (SignField tab : tabs)
                sb.append(tab.toJson()); // each sent tab ends with a comma
            // Each tab's JSON ends with a comma, so the last one is dropped to keep the array
            // valid: "{a},{b}," becomes "{a},{b}".
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',')
                sb.setLength(sb.length() - 1);

            PrintWriter pw = new PrintWriter(writer);
            // A radio group is written as one object holding all of its radios.
            if (groupName != null)
                pw.print("{\"groupName\":\"" + groupName + "\",\"radios\":[" + sb + "]}");
            else
                pw.print(sb);
            // The writer is flushed but not closed; the caller owns it.
            pw.flush();
        }
    }

    private Map<Integer, Map<String, TabCollection>> tabsByRecipient = new HashMap<Integer, Map<String, TabCollection>>();
    private Map<Integer, Map<String, TabCollection>> radiosByRecipient = new HashMap<Integer, Map<String, TabCollection>>();

    public DocusignRestTabManager(List<SignField> tabs)
    {
        // A null list leaves both maps empty, so get and getRadioGroups return null.
        if (tabs == null)
            return;
        for (SignField tab : tabs)
        {
            add(tab);
            // Children are filed right after their parent, each under its own type and recipient.
            // Only one level of children is walked.
            for (SignField child : tab.getChildren())
                add(child);
        }
    }

    private void add(SignField tab)
    {
        String kind = kindOf(tab.getRawType());
        // Tabs of a type DocuSign is not sent are dropped.
        if (kind == null)
            return;
        int recipient = tab.getRecipientID();
        Map<Integer, Map<String, TabCollection>> byRecipient = kind.equals("radiobutton") ? radiosByRecipient : tabsByRecipient;
        // Radios are grouped by group name. A null name becomes the string "null", so all unnamed
        // radios of a recipient share one group.
        String key = kind.equals("radiobutton") ? String.valueOf(tab.getRadioGroupName()) : kind;
        Map<String, TabCollection> collections = byRecipient.get(recipient);
        if (collections == null)
        {
            // LinkedHashMap keeps the kinds and groups in the order they were first seen, so the
            // output follows the input order.
            collections = new LinkedHashMap<String, TabCollection>();
            byRecipient.put(recipient, collections);
        }
        TabCollection collection = collections.get(key);
        if (collection == null)
        {
            collection = new TabCollection(kind.equals("radiobutton") ? key : null);
            collections.put(key, collection);
        }
        collection.tabs.add(tab);
    }

    // the tab list a signature field type goes in; null for a type DocuSign is not sent
    private static String kindOf(String type)
    {
        if (type == null)
            return null;
        // Case and spaces are ignored, so "Optional Signature" becomes "optionalsignature" and
        // then "signature".
        String kind = type.toLowerCase().replace(" ", "");
        switch (kind)
        {
            case "signature":
            case "optionalsignature":
                return "signature";
            case "initials":
            case "optionalinitials":
                return "initials";
            // Time tabs go in the text list.
            case "time":
            case "text":
                return "text";
            case "date":
            case "name":
            case "company":
            case "title":
            case "envelopeid":
            case "checkbox":
            case "radiobutton":
                return kind;
            default:
                return null;
        }
    }

    /** The tabs of one kind for a recipient, or null if there are none. */
    public TabCollection get(int recipientId, String kind)
    {
        // Radio groups are never returned here; use getRadioGroups.
        Map<String, TabCollection> collections = tabsByRecipient.get(recipientId);
        return collections == null ? null : collections.get(kind);
    }

    /** The radio groups of a recipient, or null if there are none. */
    public Collection<TabCollection> getRadioGroups(int recipientId)
    {
        Map<String, TabCollection> collections = radiosByRecipient.get(recipientId);
        // This is a live view of the recipient's groups.
        return collections == null ? null : collections.values();
    }
}
