/*
 * The seller form of the net sheet defaults dialog: it hands the base class the seller manager and
 * the title resource key.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.awt.Frame;

/** Edits the seller net sheet defaults. */
public class FormSellerDefaults extends FormNetSheetDefaults
{
    private static final long serialVersionUID = 1L;

    public FormSellerDefaults(Frame owner, SellerDefaultsManager manager)
    {
        super(owner, manager, "SELLER_DEFAULTS_TITLE");
    }
}
