/*
 * Parses the semicolon-separated key/value text of a TransactionSignature into named fields, a
 * list of form names and a map of the remaining keys. It then fills each still-empty field from
 * the packet's own XML-derived values. getSignixLink builds one to read submitterLink when the
 * MyDox option is off.
 */
package com.pelvaren.javaforms.esignatures.status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignixData {
	
	public String address;
	public String submitterLink;
	public String signTransId;
	public String docSetId;
	public List<String> forms = new ArrayList<String>();
	public Map<String, String> parties = new HashMap<String, String>();
	public String submissionName;
	public String docusignAccount;
	public String envelopeId;

	
	public SignixData(String data, TransactionSignature st) {
		String tmpData = data;
		String[] keyVals = tmpData.split(";");
		// st must be non-null, because its provider name is read here. Upper-casing makes ds match
		// DS too. For example, "envid:=E;forms:=A~B" from a non-DS provider gives envelopeId E and
		// forms A and B.
		String delim = ("DS".equals(st.providerName.toUpperCase()) ? "=" : ":=");
		for (String keyVal : keyVals) {
			// Entries with no delimiter or an empty value give one piece and are skipped. In
			// "k:=a:=b" only "a" is kept, because anything after a second delimiter is dropped.
			String[] pair = keyVal.split(delim);
			if (pair.length > 1) {
				switch (pair[0]) {
					case "address":
						address = pair[1];
						break;
					case "submitterLink":
						submitterLink = pair[1];
						break;
					case "signTransId":
						signTransId = pair[1];
						break;
					case "docSetId":
						docSetId = pair[1];
						break;
					case "dsacnt":
						docusignAccount = pair[1];
						break;
					case "envid":
						envelopeId = pair[1];
						break;
					case "forms":
						// Leading or doubled tildes produce empty pieces, which are skipped.
						String[] formnames = pair[1].split("~");
						for (String form : formnames) {
							if (form.length() > 0) {
								forms.add(form);
							}
						}
						break;
					default:
						// Unrecognised keys go into parties, the same map the fallback below fills
						// with role-to-email pairs.
						this.parties.put(pair[0], pair[1]);
						break;
				}
			}
		}
		
		if (st != null) {
			// Each fallback applies only when the text left the value unset and the packet's value
			// is non-empty. The parser never sets submissionName, so it always comes from the
			// packet. docSetId falls back to externalId.
			this.address = (this.address == null && st.address.length() > 0 ? st.address : this.address);
			this.submissionName = (this.submissionName == null && st.submissionName.length() > 0 ? st.submissionName : this.submissionName);
			this.docSetId = (this.docSetId == null && st.externalId.length() > 0 ? st.externalId : this.docSetId);
			if (this.forms.size() == 0 && st.docList.size() > 0) {
				for (DocItem di : st.docList) {
					this.forms.add(di.name);
				}
			}
			// HashMap.put overwrites, so when two parties share a role, the later email wins.
			if (this.parties.size() == 0 && st.signPartyList.size() > 0) {
				for (SignParty sp : st.signPartyList) {
					this.parties.put(sp.signRole, sp.email);
				}
			}
		}
	}

}
