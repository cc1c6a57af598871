/*
 * Specialises the signature form preview only in how a legend item is made: the item for a
 * recipient and its colour is built as usual, then marked as not DocuSign through
 * setDocusign(false). The dialog, forms, fields and recipients pass unchanged to the superclass.
 */
package com.pelvaren.javaforms.esignatures.preview;

import br.com.sylabex.components.TransactionFormsSelector.FormSelection;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.Color;
import java.util.List;

import javax.swing.JDialog;

/**
 * The preview of the signature fields of a Signix submission.
 */
public class SignixFormPreview extends SignatureFormPreview {
	private static final long serialVersionUID = 1L;

	public SignixFormPreview(JDialog parent, List<FormSelection> forms, List<SignField> signInfos, List<RecipientBase> memberInfos) {
		super(parent, forms, signInfos, memberInfos);
	}

	@Override
	protected LegendItem createLegendItem(Color curColor, RecipientBase rec) {
		LegendItem item = new LegendItem(curColor, rec);
		item.setDocusign(false);
		return item;
	}
}
