/*
 * Turns the JSON bodies of DocuSign REST answers into the application's result objects, and error
 * answers into exceptions. Each public method parses the whole stream through parse as one UTF-8
 * JSON object and reads fixed keys from it. One shared instance is handed out by getInstance.
 */
package com.pelvaren.javaforms.ws.docusign.rest;

import com.pelvaren.javaforms.esignatures.EmailException;
import com.pelvaren.javaforms.ws.docusign.Account;
import com.pelvaren.javaforms.ws.docusign.DocusignServiceException;
import com.pelvaren.javaforms.ws.docusign.EnvelopeStatus;
import com.pelvaren.javaforms.ws.docusign.EnvelopeStatusCode;
import com.pelvaren.javaforms.ws.docusign.LoginResult;
import com.pelvaren.javaforms.ws.docusign.soap.ErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reads the JSON answers of the DocuSign REST service.
 */
public class DocusignRestResponseProcessor
{
    /**
     * Created lazily by getInstance; the class keeps no other state.
     */
    private static DocusignRestResponseProcessor instance;

    private DocusignRestResponseProcessor()
    {
    }

    public static DocusignRestResponseProcessor getInstance()
    {
        if (instance == null)
            instance = new DocusignRestResponseProcessor();
        return instance;
    }

    /** The answer to "envelopes": {"envelopeId": …, "status": …}. */
    public EnvelopeStatus processCreateEnvelopeResponse(InputStream is) throws IOException, ParseException
    {
        JSONObject jobj = parse(is);
        // A missing envelopeId gives a null ID, while a missing or unknown status makes fromValue
        // throw IllegalArgumentException.
        return new EnvelopeStatus((String) jobj.get("envelopeId"),
                EnvelopeStatusCode.fromValue((String) jobj.get("status")));
    }

    /** The answer to "oauth/userinfo": the user and the accounts they belong to. */
    public LoginResult processLoginResponse(InputStream is) throws IOException, ParseException
    {
        JSONObject jobj = parse(is);
        // The user's sub, name and email are copied into every Account built below.
        String userId = (String) jobj.get("sub");
        String userName = (String) jobj.get("name");
        String email = (String) jobj.get("email");
        JSONArray jaccounts = (JSONArray) jobj.get("accounts");
        // A missing accounts key gives an empty array rather than null.
        Account[] accounts = new Account[jaccounts == null ? 0 : jaccounts.size()];
        for (int i = 0; i < accounts.length; i++)
        {
            JSONObject jacc = (JSONObject) jaccounts.get(i);
            // A key missing from an account entry leaves that field null.
            accounts[i] = new Account((String) jacc.get("account_id"), (String) jacc.get("account_name"),
                    userId, userName, email, (String) jacc.get("base_uri"));
        }
        // Reached only when the answer parsed, so success is true here and there is no error code
        // or message.
        return new LoginResult(true, accounts, null, null);
    }

    /** The answer to "envelopes/{id}/views/sender": the address that opens the envelope. */
    public String processGetAuthenticationTokenResponse(InputStream is) throws IOException, ParseException
    {
        // Null when the answer has no url key.
        return (String) parse(is).get("url");
    }

    /**
     * Turns an error answer ({"errorCode": …, "message": …}) into an exception; a refused
     * e-mail address gives an EmailException.
     */
    public void processError(int responseCode, InputStream is) throws DocusignServiceException, EmailException
    {
        String errorCode = null;
        String message = null;
        // A null stream, or a body that is not a JSON object with string fields, leaves both
        // values null, so the generic message below is used.
        if (is != null)
        {
            try
            {
                JSONObject jobj = parse(is);
                errorCode = (String) jobj.get("errorCode");
                message = (String) jobj.get("message");
            }
            catch (IOException | ParseException | ClassCastException e)
            {
                e.printStackTrace();
            }
        }
        // Any error code containing EMAIL, in any case, becomes an EmailException. Its text is the
        // message when there is one, otherwise the code.
        if (errorCode != null && errorCode.toUpperCase().contains("EMAIL"))
            throw new EmailException(message != null ? message : errorCode);
        if (message == null)
            message = ErrorHandler.getGenericErrorMessage() + " (HTTP " + responseCode + ")";
        throw new DocusignServiceException(message);
    }

    private JSONObject parse(InputStream is) throws IOException, ParseException
    {
        // Throws ClassCastException when the top-level JSON value is not an object; only
        // processError catches it.
        return (JSONObject) new JSONParser().parse(new InputStreamReader(is, StandardCharsets.UTF_8));
    }
}
