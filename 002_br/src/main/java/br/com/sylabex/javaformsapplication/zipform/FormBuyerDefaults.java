package br.com.sylabex.javaformsapplication.zipform;

import java.awt.Frame;

import javax.swing.JDialog;

/** Edits the buyer net sheet defaults. */
public class FormBuyerDefaults extends JDialog
{
    private static final long serialVersionUID = 1L;

    public FormBuyerDefaults(Frame owner, BuyerDefaultsManager manager)
    {
        super(owner);
        throw new UnsupportedOperationException("missing: [account]");
    }
}
