/*
 * Turns RestResponse objects into typed reply objects by one pattern. A null response gives an
 * empty reply object. A response carrying an error message also gives an empty reply object, and
 * that error text is printed to standard error. Otherwise the content is parsed into the reply
 * object, and a ParseException is printed, leaving that object unfilled or only partly filled.
 */
package com.pelvaren.javaforms.ws.authentisign;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AuthentisignResponseProcessor
{
	public static AccountPostResponse processAccountResponse(RestResponse response)
	{
		AccountPostResponse apr = new AccountPostResponse();
		if(response == null)
		{
			return apr;
		}
		else if(response.errorMessage != null)
		{
			System.err.println(response.errorMessage);
			return apr;
		}
		
		// Reaching this point means the client saw status 200 or 201, so content holds the reply
		// body.
		try 
		{
			apr.fromJson(response.content);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}

		return apr;
	}
	
	public static AuthentisignPostResponse processPostResponse(RestResponse response)
	{
		AuthentisignPostResponse apr = new AuthentisignPostResponse();
		if(response == null)
		{
			return apr;
		}
		else if(response.errorMessage != null)
		{
			System.err.println(response.errorMessage);
			return apr;
		}
		
		try 
		{
			apr.fromJson(response.content);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}

		return apr;
	}
	
	public static AnnotationsPostResponse processAnnotationsResponse(RestResponse response)
	{
		AnnotationsPostResponse apr = new AnnotationsPostResponse();
		if(response == null)
		{
			return apr;
		}
		else if(response.errorMessage != null)
		{
			System.err.println(response.errorMessage);
			return apr;
		}
		
		try 
		{
			apr.fromJson(response.content);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}

		return apr;
	}

	/**
	 * Reads only the "ssoUrl" string from the reply; a missing key leaves it null.
	 */
	public static SsoGetResponse processSsoGetResponse(RestResponse response)
	{
		SsoGetResponse sgr = new SsoGetResponse();
		if(response == null)
		{
			return sgr;
		}
		else if(response.errorMessage != null)
		{
			System.err.println(response.errorMessage);
			return sgr;
		}
				
		try 
		{
			JSONParser parser = new JSONParser();
			Object obj = parser.parse(response.content);
			JSONObject jobj = (JSONObject)obj;
			
			sgr.ssoUrl = (String)jobj.get("ssoUrl");
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}

		return sgr;
	}
}
