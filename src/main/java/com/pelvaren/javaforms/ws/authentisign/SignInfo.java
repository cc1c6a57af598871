/*
 * A signature field that groups an optional date field and a list of covered fields under a
 * generated name. getChildren builds a fresh list with the date field first. Recipient and live
 * changes are pushed to every child through that list. Names come from a static counter shared by
 * all instances, so resetFieldIndex restarts numbering for the whole class.
 */
package com.pelvaren.javaforms.ws.authentisign;

import com.lowagie.text.pdf.PdfWriter;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class SignInfo extends SignField {

	private String signFieldName;
	private SignField dateField;
	private boolean isAdded = false;
	private SignField oldDateField;
	
	/**
	 * Shared counter: instances created after a reset are named Field1, Field2 and so on, in
	 * creation order.
	 */
	private static int fieldIndex = 1;
	
	private List<SignField> children = new ArrayList<SignField>();

	public SignInfo(int page) {
		super(page);
		signFieldName = "Field" + fieldIndex++;
	}
	
	@Override
	public void initialize(String attrs) {
		super.initialize(attrs);
	}
	
	@Override
	public void setArea(Rectangle rect) {
		super.setArea(rect);
	}
	
	public String getSignFieldName() {
		return signFieldName;
	}

	@Override
	public void updateGroup(boolean moving) {
		
	}
	
	public static void resetFieldIndex() {
		fieldIndex = 1;
	}

	@Override
	public String toXml() {		
		return "";
	}
	
	@Override
	public String toJson() {
		return "";
	}

	@Override
	public void renderSignature(PdfWriter writer) {
		
	}
	
	@Override
	public List<SignField> getChildren() {
		List<SignField> result = new ArrayList<SignField>();
		if (dateField != null) {
			result.add(dateField);
		}
		result.addAll(children);
		return result;
	}

	public SignField getDateField() {
		return dateField;
	}

	public void setDateField(SignField date) {
		this.dateField = date;
	}
	
	public void addCoveredField(SignField field) {
		children.add(field);
	}

	/**
	 * The date field is saved alongside the inherited state, so restoreState reverts a date field
	 * set or cleared since the last storeState.
	 */
	@Override
	public void storeState() {
		super.storeState();
		oldDateField = dateField;			
	}

	@Override
	public void restoreState() {
		super.restoreState();
		dateField = oldDateField;
	}

	@Override
	public boolean isAdded() {
		return isAdded;
	}

	@Override
	public void setAdded(boolean added) {
		isAdded = added;		
	}

	/**
	 * Only clears the date link, and only when the very same object is passed; covered fields stay
	 * in children.
	 */
	public void remove(SignField field) {
		if (dateField == field) {
			dateField = null;
		}
	}
	
	@Override
	public void setRecipient(RecipientBase rec) {
		recipient = rec;
		for (SignField field : getChildren()) {
			field.setRecipient(rec);
		}	
	}

	@Override
	public boolean isLive() {
		return live;
	}

	@Override
	public void setLive(boolean live) {
		this.live = live;
		for (SignField field: getChildren()) {
			field.setLive(live);
		}
	}
	
	/**
	 * Sent only when active and a document is assigned; documentID 0 qualifies, -1 does not.
	 */
	@Override
	public boolean willBeSent() {
		return active
			&& documentID > -1;
	}	
	
}
