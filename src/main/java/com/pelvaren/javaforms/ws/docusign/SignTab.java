/*
 * Describes one e-signature tab and writes it as an XML Tab element or a JSON object for the
 * signing service. The tab type comes from the field's type string via TabTypeCode, and that type
 * decides the scale, the position shifts and, for custom fields, the extra name, label and size
 * data. The field's coordinates are moved by fixed offsets so they line up with the service's own
 * placement. Dependent fields can be attached as children; the overridden setters pass recipient,
 * document and page on to them, and their XML follows the parent's. Nothing is written unless the
 * tab is active and has a positive document ID and page number.
 */
package com.pelvaren.javaforms.ws.docusign;

import com.lowagie.text.pdf.PdfWriter;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.util.ArrayList;
import java.util.List;

public class SignTab extends SignField {
	public TabTypeCode tabType;
	
	/**
	 * Each constant pairs the type name written into the Type element (toString) with a UI label
	 * (toUIString); fromValue looks constants up by that label.
	 */
	public enum TabTypeCode {
		INITIALHERE("InitialHere", "Initials"),
		SIGNHERE("SignHere",       "Signature"),
		FULLNAME("FullName",       "Name"),
		COMPANY("Company",         "Company"),
		TITLE("Title",             "Title"),
		DATESIGNED("DateSigned",   "Date" ),
		INITIALHEREOPTIONAL("InitialHereOptional", "Optional initials"),
		ENVELOPEID("EnvelopeID",   "Envelope ID"),
		CUSTOM("Custom",           "Other"),
		SIGNHEREOPTIONAL("SignHereOptional", "Optional signature");
		
		private final String value;
		private final String fromValue;
		
		private TabTypeCode(String val, String from) {
			value = val;
			fromValue = from;
		}
		
		/**
		 * Compares labels ignoring case, so "signature" gives SIGNHERE and "optional initials"
		 * gives INITIALHEREOPTIONAL; a value that is neither a label nor one of the four custom
		 * types throws IllegalArgumentException carrying the value.
		 */
		public static TabTypeCode fromValue(String val) {
			for (TabTypeCode t : TabTypeCode.values()) {
				if (t.fromValue.equalsIgnoreCase(val)) {
					return t;
				}
			}
			// these field types are sent as custom tabs
			if (val.equalsIgnoreCase("time") ||
				val.equalsIgnoreCase("text") ||
				val.equalsIgnoreCase("radiobutton") ||
				val.equalsIgnoreCase("checkbox")) {
				return TabTypeCode.CUSTOM;
			}
			throw new IllegalArgumentException(val);
		}

		public String toUIString() {
			return fromValue;
		}
		
		public String toString() {
			return value;
		}
	}
	
	/**
	 * Filled through addChild; the setters below copy recipient, document ID and page number onto
	 * every child.
	 */
	private List<SignField> children = new ArrayList<SignField>();
	
	/**
	 * Fixed sizes and offsets used by getScale, getXPosition, getYPosition and the width of text
	 * tabs.
	 */
	private static final float dsFieldFactor = 1.12f;
	private static final float dsSignatureHeight = 45;
	private static final float dsInitialsHeight = 51;
	private static final float dsCheckHeight = 13;
	private static final float dsSignatureFactor = 17;
	private static final float dsInitialsFactor = 10;
	private static final int dsSignatureOffset = 28;
	private static final int dsInitialsOffset = 22;
	private static final int dsCheckOffset = 5;
	private static final int dsCustomOffset = 3;
	
	public SignTab(int page) {
		super(page);
	}
	
	public void initialize(String params) {
		super.initialize(params);
		// The type string set by super.initialize decides tabType, so an unrecognised type makes
		// initialize throw.
		this.tabType = TabTypeCode.fromValue(type.toLowerCase());
	}	

	public TabTypeCode getTabType() {
		return tabType;
	}

	public void setTabType(TabTypeCode tabType) {
		this.tabType = tabType;
	}
	
	public String toXml() {
		if (!willBeSent()) {
			return "";
		}
		// In XML the optional flag is folded into the type: an optional INITIALHERE is sent as
		// INITIALHEREOPTIONAL and an optional SIGNHERE as SIGNHEREOPTIONAL; toJson writes a
		// separate optional attribute instead.
		TabTypeCode typeToSend = tabType;
		if (tabType == TabTypeCode.INITIALHERE && optional) {
			typeToSend = TabTypeCode.INITIALHEREOPTIONAL;
		}
		if (tabType == TabTypeCode.SIGNHERE && optional) {
			typeToSend = TabTypeCode.SIGNHEREOPTIONAL;
		}
		StringBuilder sb = new StringBuilder();
		
		sb.append("<Tab>");
		sb.append("<DocumentID>"+documentID+"</DocumentID>");
		sb.append("<RecipientID>"+getRecipientID()+"</RecipientID>");
		sb.append("<PageNumber>"+pageNumber+"</PageNumber>");
		sb.append("<XPosition>"+getXPosition()+"</XPosition>");
		sb.append("<YPosition>"+getYPosition()+"</YPosition>");
		float scale = getScale();
		// getScale returns 0 for every type outside the signature and initials families, so only
		// those carry a ScaleValue, capped at 1: a scale of 1.71 is written as 1.0.
		if (scale > 0) {
			sb.append("<ScaleValue>"+ Math.min(scale, 1) + "</ScaleValue>");
		}
		sb.append("<Type>"+typeToSend+"</Type>");
		
		if (tabType == TabTypeCode.CUSTOM) {
			if (type.equals("time") || type.equals("text")) {
				addCustomForTime(sb);
			} else if (type.equals("radiobutton")) {
				addCustomForRadio(sb);
			} else if (type.equals("checkbox")) {
				addCustomForCheck(sb);
			}
		}
		
		sb.append("</Tab>");
		
		// Each child is appended after this tab's closing element, so it becomes a sibling Tab,
		// and its own willBeSent check decides whether it adds anything.
		for (SignField child : children) {
			sb.append(child.toXml());
		}
		
		return sb.toString();
	}

	/**
	 * Unlike toXml, writes no type field and no children, and signals optional signatures and
	 * initials with an optional attribute.
	 */
	public String toJson() {
		if (!willBeSent()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		
		sb.append("{\"documentId\":\"" + documentID + "\"");
		sb.append(",\"recipientId\":\"" + getRecipientID() + "\"");
		sb.append(",\"pageNumber\":\"" + pageNumber + "\"");
		sb.append(",\"xPosition\":\"" + getXPosition() + "\"");
		sb.append(",\"yPosition\":\"" + getYPosition() + "\"");
		
		if ((tabType == TabTypeCode.SIGNHERE) || (tabType == TabTypeCode.INITIALHERE)) {
			if (optional) {
				sb.append(",\"optional\":\"true\"");
			} else {
				sb.append(",\"optional\":\"false\"");
			}
		}
		
		float scale = getScale();
		if (scale > 0) {
			sb.append(",\"scaleValue\":" + Math.min(scale, 1));
		}
		
		if (tabType == TabTypeCode.CUSTOM) {
			if (type.equals("time") || type.equals("text")) {
				addCustomForTimeJson(sb);
			} else if (type.equals("radiobutton")) {
				addCustomForRadioJson(sb);
			} else if (type.equals("checkbox")) {
				addCustomForCheckJson(sb);
			}
		}
		
		// The object ends with a comma, so results from several tabs can be joined one after
		// another.
		sb.append("},");
		
		return sb.toString();
	}
	
	private void addCustomForTime(StringBuilder sb) {
		// For example role "Buyer" at x 50, y 120 on page 2 gives "Buyer501202".
		String name =  this.role + xPosition + yPosition + pageNumber;  // a unique name. role + position.
		sb.append("<Name>"+name+"</Name>");
		sb.append("<TabLabel>"+name+"</TabLabel>");
		sb.append("<CustomTabType>Text</CustomTabType>");
		// A width of 100 becomes Math.round(112.0) = 112; the height is written unscaled.
		int dsWidth = Math.round(this.width*dsFieldFactor);
		sb.append("<CustomTabWidth>"+dsWidth+"</CustomTabWidth>");
		sb.append("<CustomTabHeight>"+this.height+"</CustomTabHeight>");
		sb.append("<CustomTabDisableAutoSize>true</CustomTabDisableAutoSize>");
		sb.append("<CustomTabRequired>false</CustomTabRequired>");
	}
	
	/**
	 * Label and group name both come from radioGroup, so all radios with the same group share one
	 * label.
	 */
	private void addCustomForRadio(StringBuilder sb) {
		String name =  this.role + xPosition + yPosition + pageNumber;  // a unique name. role + position.
		sb.append("<Name>"+name+"</Name>");
		sb.append("<TabLabel>"+radioGroup+"</TabLabel>");   // text shown beside the widget
		sb.append("<CustomTabType>Radio</CustomTabType>");
		sb.append("<CustomTabWidth>"+this.width+"</CustomTabWidth>");
		sb.append("<CustomTabHeight>"+this.height+"</CustomTabHeight>");
		sb.append("<CustomTabRadioGroupName>" + radioGroup + "</CustomTabRadioGroupName>");   // should group the radios
	}
	
	private void addCustomForCheck(StringBuilder sb) {
		String name =  this.role + xPosition + yPosition + pageNumber;  // a unique name. role + position.
		sb.append("<Name>"+name+"</Name>");
		sb.append("<TabLabel>"+name+"</TabLabel>");  // text shown beside the widget
		sb.append("<CustomTabType>Checkbox</CustomTabType>");
		sb.append("<CustomTabWidth>"+this.width+"</CustomTabWidth>");
		sb.append("<CustomTabHeight>"+this.height+"</CustomTabHeight>");
	}

	/**
	 * JSON form of addCustomForTime, with the same name and the same 1.12 width factor; the radio
	 * variant below writes no group name.
	 */
	private void addCustomForTimeJson(StringBuilder sb) {
		String name =  this.role + xPosition + yPosition + pageNumber;  // a unique name. role + position.
		sb.append(",\"name\":\"" + name + "\"");
		sb.append(",\"tabLabel\":\"" + name + "\"");
		int dsWidth = Math.round(this.width*dsFieldFactor);
		sb.append(",\"width\":" + dsWidth + "");
		sb.append(",\"height\":" + this.height + "");
		sb.append(",\"disableAutoSize\":\"true\"");
		sb.append(",\"required\":\"false\"");
	}
	
	private void addCustomForRadioJson(StringBuilder sb) {
		String name =  this.role + xPosition + yPosition + pageNumber;  // a unique name. role + position.
		sb.append(",\"name\":\"" + name + "\"");
		sb.append(",\"tabLabel\":\"" + radioGroup + "\"");
		sb.append(",\"width\":" + this.width);
		sb.append(",\"height\":" + this.height);
	}
	
	private void addCustomForCheckJson(StringBuilder sb) {
		String name =  this.role + xPosition + yPosition + pageNumber;  // a unique name. role + position.
		sb.append(",\"name\":\"" + name + "\"");
		sb.append(",\"tabLabel\":\"" + name + "\"");  // text shown beside the widget
		sb.append(",\"width\":" + this.width);
		sb.append(",\"height\":" + this.height);
	}

	/**
	 * Returns the UI label, such as "Signature" or "Initials", which collectSignatures uses to
	 * separate main tabs from dependent ones.
	 */
	public String getType() {
		return tabType.toUIString();
	}
	
	private float getScale() {
		float scale;
		switch (tabType) {
		case SIGNHERE:  // fall through!
		case SIGNHEREOPTIONAL:
			// For a height of 28, (28+17)/45 gives 1.0; for a height of 5, 22/45 = 0.49 is raised
			// to the floor of 0.6.
			scale = Math.max((height+dsSignatureFactor)/dsSignatureHeight, 0.6f);
			break;
		case INITIALHERE:  // fall through!
		case INITIALHEREOPTIONAL:
			// For a height of 20, 30/51 = 0.588 stays above the floor of 0.5.
			scale = Math.max((height+dsInitialsFactor)/dsInitialsHeight, 0.5f);
			break;
		default:
			return 0;
		}
		// Multiplying by 100, rounding and dividing by 100 turns 0.588 into 59/100 = 0.59.
		return Math.round(scale * 100)/100f;   // round to x.xx
	}
	
	private int getXPosition() {
		int xpos = xPosition;
		if (tabType == TabTypeCode.CUSTOM) {
			if (type.equals("checkbox") || type.equals("radiobutton")) {
				// Checkboxes and radios move 5 units left, text and time 3; every other type keeps
				// its x.
				xpos -= dsCheckOffset;
			} else if (type.equals("text") || type.equals("time")) {
				xpos -= dsCustomOffset;
			}
		}
			
		return xpos;
	}
	
	private int getYPosition() {
		int ypos;
		float scale = getScale();
		switch (tabType) {
		case SIGNHERE:  // fall through!
		case SIGNHEREOPTIONAL:
			ypos = yPosition - dsSignatureOffset;
			// With height 60 the scale is 1.71, so for y 100 the result is 100 - 28 + (60 - 45 +
			// 28) = 115; for scales up to 1 it stays at 72.
			if (scale > 1) {
				// Tab position relates to its top-left in DS but the bottom-left in JF
				float delta = height - dsSignatureHeight + dsSignatureOffset;
				ypos += delta;
			}
			break;
		case INITIALHERE:  // fall through!
		case INITIALHEREOPTIONAL:
			ypos = yPosition - dsInitialsOffset;
			if (scale > 1) {
				// See comment in case SIGNHERE
				float delta = height - dsInitialsHeight + dsInitialsOffset;
				ypos += delta;
			}
			break;
		case CUSTOM:
			// checkboxes and radios are shifted by the field height, text and time stay as they are
			if (type.equals("checkbox") || type.equals("radiobutton")) {
				// For y 200 and height 15 this gives 202; the cast drops any fraction.
				ypos = (int) (yPosition + height - dsCheckHeight);
			} else if (type.equals("text") || type.equals("time")) {
				ypos = yPosition;
			} else {
				ypos = yPosition - dsCustomOffset;
			}
			break;
		default:
			ypos = yPosition;
			break;
		}
		// A signature at y 10 would land at -18 and is clamped to 0.
		return Math.max(0, ypos);  // ensure non-negative
	}

	@Override
	public void renderSignature(PdfWriter writer) {
		// Docusign places signature etc automatically
	}
	
	public void addChild(SignField child) {
		children.add(child);
	}

	@Override
	public List<SignField> getChildren() {
		return children;
	}
	
	@Override
	public void setRecipient(RecipientBase r) {
		// Setting the recipient here also sets it on every child, so dependent fields go to the
		// same signer.
		recipient = r;
		for (SignField child : children) {
			child.setRecipient(r);
		}
	}

	@Override
	public void setDocumentID(int docID) {
		documentID = docID;
		for (SignField child : children) {
			child.setDocumentID(docID);
		}
	}
	
	@Override
	public void setPageNumber(int pageNum) {
		pageNumber = pageNum;
		for (SignField child : children) {
			child.setPageNumber(pageNum);
		}
	}

	@Override
	public boolean willBeSent() {
		// sendFiles sets the page to 0 for fields on pages that were not selected, so those tabs
		// and their output are dropped here.
		return this.active && this.documentID > 0 && this.pageNumber > 0;
	}
}
