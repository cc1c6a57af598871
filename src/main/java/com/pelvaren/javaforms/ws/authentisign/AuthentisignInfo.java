/*
 * Holds one signing record in public fields and converts it to and from json-simple objects and a
 * multi-line string. fromJson fills the id, name, both dates, the deleted flag, order type,
 * status, participants and documents, handing each list element to that element type's fromJson.
 * It leaves the versioned documents, separate documents and annotation values null. toJson stores
 * every field as it stands, without converting nested lists or dates.
 */
package com.pelvaren.javaforms.ws.authentisign;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AuthentisignInfo
{
	public String authentisignId;
	public String authentisignName;
	public LocalDateTime dateCreated;
	public String status;
	public LocalDateTime expirationDate;
	public String orderType;
	public List<SigningParticipant> participants;
	public List<SigningDocumentInfo> documents;
	public List<VersionedDocumentInfo> versionedDocuments;
	public List<SeparateDocumentInfo> separateDocuments;
	public List<AnnotationValue> annotationValues;
	public boolean isDeleted;

	/**
	 * Prints one field per line; lists print through their elements' toString.
	 */
	@Override
	public String toString()  {
	
		StringBuilder sb = new StringBuilder();
	    sb.append("class AuthentisignInfo {\n");
	    
	    sb.append("  authentisignId: ").append(this.authentisignId).append("\n");
	    sb.append("  authentisignName: ").append(this.authentisignName).append("\n");
	    sb.append("  dateCreated: ").append(this.dateCreated).append("\n");
	    sb.append("  status: ").append(this.status).append("\n");
	    sb.append("  expirationDate: ").append(this.expirationDate).append("\n");
	    sb.append("  orderType: ").append(this.orderType).append("\n");
	    sb.append("  participants: ").append(this.participants).append("\n");
	    sb.append("  documents: ").append(this.documents).append("\n");
	    sb.append("  versionedDocuments: ").append(this.versionedDocuments).append("\n");
	    sb.append("  separateDocuments: ").append(this.separateDocuments).append("\n");
	    sb.append("  annotationValues: ").append(this.annotationValues).append("\n");
	    sb.append("  isDeleted: ").append(this.isDeleted).append("\n");
	    sb.append("}\n");
	    
	    
	    return sb.toString();
	}
	
	/**
	 * Values go in unconverted: the dates stay LocalDateTime objects, the lists keep their element
	 * objects rather than their JSON forms, and isDeleted is boxed to Boolean.
	 */
	public JSONObject toJson()
	{
		JSONObject obj = new JSONObject();
		obj.put("authentisignId", this.authentisignId);
		obj.put("authentisignName", this.authentisignName);
		obj.put("dateCreated", this.dateCreated);
		obj.put("status", this.status);
		obj.put("expirationDate", this.expirationDate);
		obj.put("orderType", this.orderType);
		obj.put("participants", this.participants);
		obj.put("documents", this.documents);
		obj.put("versionedDocuments", this.versionedDocuments);
		obj.put("separateDocuments", this.separateDocuments);
		obj.put("annotationValues", this.annotationValues);
		obj.put("isDeleted", this.isDeleted);
		
		return obj;
	}
	
	/**
	 * Requires the "dateCreated", "expirationDate", "isDeleted", "orderType", "status",
	 * "participants" and "documents" keys to be present. The record's own fields are read
	 * directly, so a missing key throws.
	 */
	public static AuthentisignInfo fromJson(JSONObject objInfo)
	{
		AuthentisignInfo info = new AuthentisignInfo();
		info.authentisignId = (String)objInfo.get("authentisignId");
		info.authentisignName = (String)objInfo.get("authentisignName");
		
		// Both dates must be ISO-8601 local date-time text with no offset, or LocalDateTime.parse
		// throws DateTimeParseException.
		info.dateCreated = LocalDateTime.parse((String)objInfo.get("dateCreated"));
		info.expirationDate = LocalDateTime.parse((String)objInfo.get("expirationDate"));
		// Casts to Boolean and unboxes, so a missing key throws NullPointerException.
		info.isDeleted = (Boolean)objInfo.get("isDeleted");
		
		// Uses toString rather than a cast, so these two accept any JSON value type; a number 2
		// becomes "2".
		info.orderType = objInfo.get("orderType").toString();
		info.status = objInfo.get("status").toString();
		
		info.participants = new ArrayList<SigningParticipant>();
		JSONArray arrParticipants = (JSONArray)objInfo.get("participants");
		for(Object objParticipant:arrParticipants)
		{
			SigningParticipant participant = SigningParticipant.fromJson((JSONObject)objParticipant);
			info.participants.add(participant);
		}
		
		JSONArray arrDocuments = (JSONArray)objInfo.get("documents");
		info.documents = new ArrayList<SigningDocumentInfo>();
		for(Object objDocument:arrDocuments)
		{
			SigningDocumentInfo document = SigningDocumentInfo.fromJson((JSONObject)objDocument);
			info.documents.add(document);
		}	
		
		return info;
	}
}
