/*
 * Reads one document entry of a service reply into two strings. Any documentId value is turned
 * into its text, so a JSON number, which json-simple parses as a Long, still becomes a string id.
 * A missing key leaves the field null.
 */
package com.pelvaren.javaforms.ws.authentisign;

import org.json.simple.JSONObject;

/**
 * A document of an Authentisign order, as the service answers it.
 */
public class SigningDocumentInfo
{
    public String documentId;
    public String documentName;

    public static SigningDocumentInfo fromJson(JSONObject obj)
    {
        SigningDocumentInfo info = new SigningDocumentInfo();
        Object id = obj.get("documentId");
        info.documentId = id == null ? null : id.toString();
        info.documentName = (String) obj.get("documentName");
        return info;
    }

    @Override
    public String toString()
    {
        return "SigningDocumentInfo {" + documentId + ", " + documentName + "}";
    }
}
