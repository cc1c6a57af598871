package com.pelvaren.javaforms.ws.authentisign;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The answer to the "account" call: the id of the user's Authentisign account.
 */
public class AccountPostResponse
{
    public String userGuid;

    public void fromJson(String content) throws ParseException
    {
        // Valid JSON that is not an object throws ClassCastException; a missing userGuid leaves
        // null.
        JSONObject jobj = (JSONObject) new JSONParser().parse(content);
        this.userGuid = (String) jobj.get("userGuid");
    }
}
