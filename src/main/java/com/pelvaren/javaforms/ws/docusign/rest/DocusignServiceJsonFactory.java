/*
 * Builds the JSON body of an envelope request by hand and writes it to a file in a tmpjson folder
 * under the directory named by MainPanel._strZipForm. The two public entry points differ only in
 * the status they write, created or sent. After the status come the subject, the documents, then
 * the active signers with their tabs grouped by kind. Commas are placed by hand: most properties
 * carry a trailing comma, and the last member of each object or array is written without one.
 */
package com.pelvaren.javaforms.ws.docusign.rest;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.ws.docusign.Document;
import com.pelvaren.javaforms.ws.docusign.Envelope;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.List;

public class DocusignServiceJsonFactory
{
    /**
     * The int template still quotes the number, so routing order 2 is written as
     * "routingOrder":"2".
     */
    private static final String PROP_TEMPLATE_STR = "\"%s\":\"%s\"";
    private static final String PROP_TEMPLATE_INT = "\"%s\":\"%d\"";

    public DocusignServiceJsonFactory()
    {
    }
    
    public File getCreateEnvelopeJson(Envelope envelope)
        throws IOException
    {
        return getEnvelopeJson(envelope, "created");
    }
    
    public File getCreateAndSendEnvelopeJson(Envelope envelope)
        throws IOException
    {
        return getEnvelopeJson(envelope, "sent");
    }

    /**
     * Every call writes to the same createEnvelope.json, overwriting the last one; mkdir's result
     * is ignored, so an existing folder is fine, and a folder that can't be made shows up as the
     * FileNotFoundException from PrintWriter.
     */
    private File getEnvelopeJson(Envelope envelope, String status)
            throws IOException
    {
        // This creates the temporary directory for the upload json file  
        String tmpJsonPath = MainPanel._strZipForm + File.separator + "tmpjson";        
        File jsonDir = new File(tmpJsonPath);        
        jsonDir.mkdir();
        
        File jsonFile = new File(tmpJsonPath + File.separator + "createEnvelope.json");
        PrintWriter pw = new PrintWriter(jsonFile);
        
        pw.print("{");
        pw.print(createProperty("status", status));

        pw.print(createProperty("emailSubject", envelope.getSubject()));

        writeDocuments(envelope, pw);
        
        pw.print("}");
        
        pw.close();
        
        return jsonFile;
    }
    
    /**
     * The recipients object is written only when the list is non-null; each signer's tabs are
     * fetched from the tab manager by recipient id and kind.
     */
    private void writeDocuments(Envelope envelope, PrintWriter pw)
    {
        List<Document> docs = envelope.getDocuments();
        pw.print("\"documents\": [");
        boolean first = true;
        for (Document doc : docs)
        {
            if (!first)
                pw.print(",");
            first = false;
            pw.print("{");
            pw.print(createProperty("documentId", doc.getID()));
            pw.print(createProperty("name", doc.getName()));
            // fileExtension is the last property of a document object, so the three-argument form
            // is used, which adds no trailing comma; every document is declared as pdf.
            pw.print(createProperty("fileExtension", "pdf", true));
            pw.print("}");
        }
        pw.print("]");

        DocusignRestTabManager tabMan = new DocusignRestTabManager(envelope.getTabs());
        List<RecipientBase> recs = envelope.getRecipients();

        if (recs != null)
        {
            pw.print(",\"recipients\":{");
            pw.print("\"signers\":[");
            first = true;
            for (RecipientBase rec : recs)
            {
                // Inactive recipients are skipped before the comma logic, so they leave no empty
                // slot or stray comma.
                if (!rec.isActive())
                    continue;
                if (!first)
                    pw.print(",");
                first = false;
                
                pw.print("{");
                
                pw.print(createProperty("email", rec.getEmail()));
                pw.print(createProperty("name", rec.getFullName()));
                pw.print(createProperty("recipientId", rec.getId()));
                pw.print(createProperty("routingOrder", rec.getRoutingOrder()));
                pw.print(createProperty("roleName", rec.getRole()));
                
                // Each tab kind that is present leaves a trailing comma, and the approveTabs
                // array, always empty, closes the tabs object so that comma stays valid.
                pw.print("\"tabs\":{");
                writeTabs(pw, tabMan.get(rec.getId(), "signature"), "signHereTabs");
                writeTabs(pw, tabMan.get(rec.getId(), "initials"), "initialHereTabs");
                writeTabs(pw, tabMan.get(rec.getId(), "date"), "dateSignedTabs");
                writeTabs(pw, tabMan.get(rec.getId(), "text"), "textTabs");
                writeTabs(pw, tabMan.get(rec.getId(), "checkbox"), "checkboxTabs");
                writeTabs(pw, tabMan.get(rec.getId(), "name"), "fullNameTabs");
                writeTabs(pw, tabMan.get(rec.getId(), "company"), "companyTabs");
                writeTabs(pw, tabMan.get(rec.getId(), "title"), "titleTabs");
                writeTabs(pw, tabMan.get(rec.getId(), "envelopeid"), "envelopeIdTabs");
                Collection<DocusignRestTabManager.TabCollection> radioGroups = tabMan.getRadioGroups(rec.getId());
                if (radioGroups != null && radioGroups.size() > 0)
                {
                    pw.print("\"radioGroupTabs\":[");
                    // Groups are buffered so the final comma can be cut off: two groups A and B
                    // give "A,B," and are written as "A,B".
                    StringWriter sw = new StringWriter();
                    for (DocusignRestTabManager.TabCollection tabColl : radioGroups)
                    {
                        tabColl.writeTabs(sw);
                        sw.append(',');
                    }
                    String strTabs = sw.toString();
                    if (strTabs.length() > 0)
                        pw.print(strTabs.substring(0, strTabs.length() - 1));
                    pw.print("],");
                }
                pw.print("\"approveTabs\":[]}}");
            }
            pw.print("]}");
        }
    }
    
    /**
     * A null collection omits the key entirely instead of writing an empty array.
     */
    private void writeTabs(PrintWriter pw, DocusignRestTabManager.TabCollection tabs, String name)
    {
        if (tabs != null)
        {
            pw.print("\"" + name + "\":[");
            tabs.writeTabs(pw);
            pw.print("],");
        }
    }
    
    /**
     * The two-argument forms append the comma that separates this pair from the next property.
     */
    private String createProperty(String name, String value)
    {
        return createProperty(name, value, true) + ",";
    }
    
    private String createProperty(String name, int value)
    {
        return createProperty(name, value, true) + ",";
    }
    
    /**
     * The boolean only selects this overload; the pair is returned without a comma.
     */
    private String createProperty(String name, String value, boolean last)
    {
        return String.format(PROP_TEMPLATE_STR, escapeJson(name), escapeJson(value));
    }
    
    private static String escapeJson(String value)
    {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029')
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * The name is not escaped, and the number is written inside quotes.
     */
    private String createProperty(String name, int value, boolean last)
    {
        return String.format(PROP_TEMPLATE_INT, name, value);
    }
    
    /**
     * REST path fragments; the sender one has a %s slot to fill in with String.format.
     */
    public static final String ENVELOPES_ENDPOINT = "envelopes";
    public static final String SENDER_ENDPOINT = "envelopes/%s/views/sender";    
}
