package br.com.sylabex.javaformsapplication.zipform;

import java.awt.Frame;

import javax.swing.JDialog;

/** Edits the seller net sheet defaults. */
public class FormSellerDefaults extends JDialog
{
    private static final long serialVersionUID = 1L;

    public FormSellerDefaults(Frame owner, SellerDefaultsManager manager)
    {
        super(owner);
        throw new UnsupportedOperationException("missing: [account]");
    }
}
