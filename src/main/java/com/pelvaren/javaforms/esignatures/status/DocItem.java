/*
 * Holds one document entry read from a DocItem XML node, with each child element's text copied
 * into a public field. The sort order and id are parsed as numbers, and the creation time is
 * converted into the current user's time zone. TransactionSignature builds these from its DocList;
 * getForms and SignixData read the name field.
 */
package com.pelvaren.javaforms.esignatures.status;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import org.w3c.dom.Node;

public class DocItem {
	
	public int transactionSignatureId;
	public String formId;
	public String formNumber;
	public String ver;
	public String name;
	public String docId;
	public String fileName;
	public List<Integer> selectedPages;
	public int order;
	public ZonedDateTime created;
	public String refId;
	public String externalId;
	
	public DocItem(Node doc) {
		String tsid = XmlUtil.getSingleNodeContent(doc, "TransactionSignatureId");
		// An empty id becomes -1, so the field is always set; any other non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		if (tsid.length() > 0) {
			transactionSignatureId = Integer.parseInt(tsid);
		} else {
			transactionSignatureId = -1;
		}
		
		formId = XmlUtil.getSingleNodeContent(doc, "FormID");
		formNumber = XmlUtil.getSingleNodeContent(doc, "FormNumber");
		ver = XmlUtil.getSingleNodeContent(doc, "Ver");
		name = XmlUtil.getSingleNodeContent(doc, "Name");
		docId = XmlUtil.getSingleNodeContent(doc, "DocID");
		fileName = XmlUtil.getSingleNodeContent(doc, "FileName");
		// Order has no fallback, so empty or non-numeric text throws NumberFormatException and
		// aborts the whole constructor.
		order = Integer.parseInt(XmlUtil.getSingleNodeContent(doc, "Order"));
		String strTime = XmlUtil.getSingleNodeContent(doc, "Created");
		// The stored text has no offset, so a Z is appended to read it as UTC; Instant.parse
		// throws DateTimeParseException if the result is not an ISO-8601 instant.
		Instant instant = Instant.parse(strTime + "Z");
		// This needs MainPanel's instance and current user to exist, and ZoneId.of rejects an
		// unknown zone id.
		ZoneId zone = ZoneId.of(MainPanel.getInstance().currentUser.getAuthentisignTimeZone());
		created = ZonedDateTime.ofInstant(instant, zone);
		refId = XmlUtil.getSingleNodeContent(doc, "RefID");
		externalId = XmlUtil.getSingleNodeContent(doc, "ExternalId");
	}

}
