/*
 * Parses a JSON reply holding an "ids" array into annotation ids, each with its own list of child
 * ids.
 */
package com.pelvaren.javaforms.ws.authentisign;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AnnotationsPostResponse
{
	public List<AnnotationId> ids;
	
	/**
	 * Builds a new ids list on each call. Numbers are cast to Long, which json-simple yields for
	 * whole numbers. A missing "ids" or "childIds" array makes the for-each throw
	 * NullPointerException.
	 */
	public void fromJson(String content) throws ParseException
	{
		JSONParser parser = new JSONParser();
		Object obj = parser.parse(content);
		JSONObject jobj = (JSONObject)obj;
		JSONArray jids = (JSONArray)jobj.get("ids");	
		this.ids = new ArrayList<AnnotationId>();
		
		for(Object objId : jids)
		{
			JSONObject jobjId = (JSONObject)objId;
			AnnotationId aid = new AnnotationId();
			aid.id = (Long)jobjId.get("id");
			JSONArray jchildren = (JSONArray)jobjId.get("childIds");
			aid.childIds = new ArrayList<Long>();
			for(Object objChildId:jchildren)
			{
				aid.childIds.add((Long)objChildId);
			}
			this.ids.add(aid);
		}
	}
	
	public class AnnotationId
	{
		public long id;
		public List<Long> childIds;
	}
}
