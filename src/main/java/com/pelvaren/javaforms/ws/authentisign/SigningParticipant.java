/*
 * Maps one participant of a signing order between its fields and a JSON object, in both directions
 * with the same ten keys. toJson writes every field, nulls included. fromJson reads each key back
 * and turns any value into text, so numeric ids survive. It reads signerGroupNumber from any JSON
 * number.
 */
package com.pelvaren.javaforms.ws.authentisign;

import org.json.simple.JSONObject;

/**
 * A participant of an Authentisign order.
 */
public class SigningParticipant
{
    public String participantId;
    public String participantRoleId;
    public String email;
    public String firstName;
    public String middleName;
    public String lastName;
    public String preferredLanguage;
    public int signerGroupNumber;
    public String status;
    public String type;

    @SuppressWarnings("unchecked")
    public JSONObject toJson()
    {
        JSONObject obj = new JSONObject();
        obj.put("participantId", this.participantId);
        obj.put("participantRoleId", this.participantRoleId);
        obj.put("email", this.email);
        obj.put("firstName", this.firstName);
        obj.put("middleName", this.middleName);
        obj.put("lastName", this.lastName);
        obj.put("preferredLanguage", this.preferredLanguage);
        obj.put("signerGroupNumber", this.signerGroupNumber);
        obj.put("status", this.status);
        obj.put("type", this.type);
        return obj;
    }

    public static SigningParticipant fromJson(JSONObject obj)
    {
        SigningParticipant participant = new SigningParticipant();
        participant.participantId = asString(obj.get("participantId"));
        participant.participantRoleId = asString(obj.get("participantRoleId"));
        participant.email = asString(obj.get("email"));
        participant.firstName = asString(obj.get("firstName"));
        participant.middleName = asString(obj.get("middleName"));
        participant.lastName = asString(obj.get("lastName"));
        participant.preferredLanguage = asString(obj.get("preferredLanguage"));
        Object group = obj.get("signerGroupNumber");
        // json-simple parses integers as Long, so the Number check covers them. A missing or
        // non-numeric value gives 0; for example, "2" sent as a string yields 0, not 2.
        participant.signerGroupNumber = group instanceof Number ? ((Number) group).intValue() : 0;
        participant.status = asString(obj.get("status"));
        participant.type = asString(obj.get("type"));
        return participant;
    }

    private static String asString(Object value)
    {
        // Keeps null as null rather than the text "null", so a key that is missing from the reply
        // leaves its field unset.
        return value == null ? null : value.toString();
    }

    @Override
    public String toString()
    {
        return "SigningParticipant {" + participantRoleId + ", " + email + ", " + participantId + "}";
    }
}
