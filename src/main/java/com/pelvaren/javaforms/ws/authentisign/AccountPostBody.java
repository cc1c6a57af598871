/*
 * Carries the four account-creation fields and turns them into a flat JSON object with one key per
 * field, named as the field. A null field still gets its key, holding a JSON null.
 */
package com.pelvaren.javaforms.ws.authentisign;

import org.json.simple.JSONObject;

/**
 * The body of the "account" call, which creates the user's Authentisign account.
 */
public class AccountPostBody implements IJsonable
{
    public String firstName;
    public String lastName;
    public String email;
    public String extranetCode;

    @SuppressWarnings("unchecked")
    @Override
    public JSONObject toJson()
    {
        JSONObject obj = new JSONObject();
        obj.put("firstName", this.firstName);
        obj.put("lastName", this.lastName);
        obj.put("email", this.email);
        obj.put("extranetCode", this.extranetCode);
        return obj;
    }
}
