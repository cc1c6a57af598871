package com.pelvaren.javaforms.ws.signix;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.ws.authentisign.ViewItem;

import java.util.Map;

/**
 * One document of a Signix submission: a form of the transaction or an added PDF.
 */
public class SignForm {

	/**
	 * In SignixEngine this is the form's 1-based position in the selection, with added PDFs
	 * numbered after it.
	 */
	private int id;
	/**
	 * This stays null for added PDFs until SignixEngine fills it from the initial online record,
	 * matching by description.
	 */
	private String refID;
	private String desc;
	private String fileName;
	private String detail;
	private String version;
	private String selectedpages;
	/**
	 * The views are keyed by recipient.
	 */
	private Map<RecipientBase, ViewItem> views;

	public int getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDetail() {
		return detail;
	}

	public Map<RecipientBase, ViewItem> getViews() {
		return views;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRefID() {
		return refID;
	}

	public void setRefID(String refID) {
		this.refID = refID;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSelectedpages() {
		return selectedpages;
	}

	/** The selected pages, 1-based and comma-separated; null when all pages are sent. */
	public void setSelectedpages(String selectedpages) {
		this.selectedpages = selectedpages;
	}

	/** Who views this document, and how, besides its signers. */
	public void setViews(Map<RecipientBase, ViewItem> views) {
		this.views = views;
	}
}
