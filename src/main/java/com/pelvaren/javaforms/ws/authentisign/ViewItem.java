/*
 * Pairs a label localized through Messages with a raw value; toString shows the label and toXml
 * returns the value.
 */
package com.pelvaren.javaforms.ws.authentisign;

import com.pelvaren.javaforms.esignatures.preview.Messages;

public class ViewItem {
	
	private String display;
	private String value;
	
	public ViewItem(String stringLabel, String value) {
		this.display = Messages.getString(stringLabel);
		this.value = value;
	}

	@Override
	public String toString() {
		return display;
	}
	
	public String toXml() {
		return value;
	}

}
