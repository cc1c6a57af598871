/*
 * Carries one Signix submission from the code that fills it to
 * SignixServiceHtmlFactory.submitDocument, which reads every field into the SubmitDocument
 * request. forms starts empty and grows through addForm, while signInfos and memberInfos stay null
 * until their setters run. submitDocument loops over memberInfos every time and over signInfos
 * once per form, so both must be set before a submission with forms is built.
 */
package com.pelvaren.javaforms.ws.signix;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What is sent to Signix in one submission: the documents, the signature fields, the
 * recipients and the sender.
 */
public class Submission {

	/**
	 * A random UUID made once per object; submitDocument sends it as the TransactionID.
	 */
	private String id = UUID.randomUUID().toString();
	private List<SignForm> forms = new ArrayList<SignForm>();
	private String subject;
	private List<SignField> signInfos;
	private List<RecipientBase> memberInfos;
	private String senderEmail;
	private String senderName;
	private String senderMessage;
	/**
	 * Sent as the Charge element, as the text true or false.
	 */
	private boolean charge;

	public String getID() {
		return id;
	}

	public List<SignForm> getForms() {
		return forms;
	}

	public void addForm(SignForm form) {
		forms.add(form);
	}

	public String getSubject() {
		return subject;
	}

	public List<SignField> getSignInfos() {
		return signInfos;
	}

	public List<RecipientBase> getMemberInfos() {
		return memberInfos;
	}

	public String getSenderEmail() {
		return senderEmail;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderMessage() {
		return senderMessage;
	}

	public boolean getCharge() {
		return charge;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSignInfos(List<SignField> signInfos) {
		this.signInfos = signInfos;
	}

	public void setMemberInfos(List<RecipientBase> memberInfos) {
		this.memberInfos = memberInfos;
	}

	public void setSenderEmail(String senderEmail) {
		this.senderEmail = senderEmail;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSenderMessage(String senderMessage) {
		this.senderMessage = senderMessage;
	}

	public void setCharge(boolean charge) {
		this.charge = charge;
	}
}
