/*
 * Opens the shared net sheet defaults dialog for the buyer side, with the buyer title and the
 * given buyer defaults manager.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.awt.Frame;

/** Edits the buyer net sheet defaults. */
public class FormBuyerDefaults extends FormNetSheetDefaults
{
    private static final long serialVersionUID = 1L;

    public FormBuyerDefaults(Frame owner, BuyerDefaultsManager manager)
    {
        super(owner, manager, "BUYER_DEFAULTS_TITLE");
    }
}
