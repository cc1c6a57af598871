/*
 * Marks types that can give their data as a json-simple object, which the client turns into a
 * request body.
 */
package com.pelvaren.javaforms.ws.authentisign;

import org.json.simple.JSONObject;

public interface IJsonable
{
	public JSONObject toJson();
}
