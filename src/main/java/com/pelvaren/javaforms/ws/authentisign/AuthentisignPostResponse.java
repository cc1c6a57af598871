/*
 * Pairs a signing record with its URL and converts the pair to and from JSON, handing the record
 * to its own toJson and fromJson.
 */
package com.pelvaren.javaforms.ws.authentisign;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AuthentisignPostResponse
{
	public AuthentisignInfo info;
	public String authentisignURL;
	
	@Override
	public String toString()  {
	
		StringBuilder sb = new StringBuilder();
	    sb.append("class AuthentisignPostResponse {\n");
	    sb.append("  info: ").append(this.info).append("\n");
	    sb.append("  authentisignURL: ").append(this.authentisignURL).append("\n");
	    sb.append("}\n");
	    
	    return sb.toString();
	}
	
	/**
	 * Requires info to be set, since its toJson is called directly.
	 */
	public JSONObject toJson()
	{
		JSONObject obj = new JSONObject();
		obj.put("authentisignURL", this.authentisignURL);
		obj.put("info", this.info.toJson());
	
		return obj;
	}
	
	/**
	 * Parses the reply text and overwrites both fields. The "info" object must be present because
	 * the record parser reads its keys directly.
	 */
	public void fromJson(String content) throws ParseException
	{
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(content);
		JSONObject jobj = (JSONObject)obj;
		
		this.authentisignURL = (String)jobj.get("authentisignURL");
		
		JSONObject objInfo = (JSONObject)jobj.get("info");
		this.info = AuthentisignInfo.fromJson(objInfo);
	}
}
