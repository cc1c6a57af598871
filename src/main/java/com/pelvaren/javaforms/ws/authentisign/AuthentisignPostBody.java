/*
 * Holds the fields of a new signing order and flattens them into one JSON object. Participants and
 * documents each become an array built through their own toJson methods. Scalar fields go in as
 * they are, and the expiration date goes in as text.
 */
package com.pelvaren.javaforms.ws.authentisign;

import java.time.LocalDateTime;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The body of the "authentisign" call, which creates a signing order with its participants and documents.
 */
public class AuthentisignPostBody implements IJsonable
{
    public String userId;
    public String authentisignName;
    public String orderType;
    public long timeZoneOffset; // hours from UTC
    public boolean applyDST;
    public LocalDateTime expirationDate;
    public String preferredLanguage;
    public List<SigningParticipant> participants;
    public List<SigningDocument> documents;

    @SuppressWarnings("unchecked")
    @Override
    public JSONObject toJson()
    {
        JSONObject obj = new JSONObject();
        obj.put("userId", this.userId);
        obj.put("authentisignName", this.authentisignName);
        obj.put("orderType", this.orderType);
        obj.put("timeZoneOffset", this.timeZoneOffset);
        obj.put("applyDST", this.applyDST);
        // LocalDateTime.toString gives ISO-8601 text with no zone, year-month-dayThour:minute,
        // with seconds only when they are not zero; no date gives a JSON null.
        obj.put("expirationDate", this.expirationDate == null ? null : this.expirationDate.toString());
        obj.put("preferredLanguage", this.preferredLanguage);

        JSONArray arrParticipants = new JSONArray();
        // A null list gives an empty array, so both "participants" and "documents" are always
        // present in the body.
        if (this.participants != null)
        {
            for (SigningParticipant participant : this.participants)
                arrParticipants.add(participant.toJson());
        }
        obj.put("participants", arrParticipants);

        JSONArray arrDocuments = new JSONArray();
        if (this.documents != null)
        {
            for (SigningDocument document : this.documents)
                arrDocuments.add(document.toJson());
        }
        obj.put("documents", arrDocuments);
        return obj;
    }
}
