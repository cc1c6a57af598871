/*
 * Holds one signing party's role and email from a SignParty XML node; SignixData maps role to
 * email.
 */
package com.pelvaren.javaforms.esignatures.status;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Node;

public class SignParty {
	
	public String signRole;
	public String email;
	
	public SignParty(Node party) {
		signRole = XmlUtil.getSingleNodeContent(party, "SignRole");
		email = XmlUtil.getSingleNodeContent(party, "Email");
	}

}
