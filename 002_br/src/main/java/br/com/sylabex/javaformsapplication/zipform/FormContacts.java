package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;

import java.awt.Frame;

import javax.swing.JDialog;

/** The user's address book: lists, edits and saves the contacts kept by the zipForm service. */
public class FormContacts extends JDialog
{
    private static final long serialVersionUID = 1L;

    // false when the contacts could not be loaded from the service
    public boolean isConnected = false;

    /** likeContact filters the contacts that are listed; null lists them all. */
    public FormContacts(Frame owner, clsContact likeContact)
    {
        super(owner);
        throw new UnsupportedOperationException("missing: [account]");
    }

    public void setTransactionList(boolean fromTransaction, boolean showAll)
    {
        throw new UnsupportedOperationException("missing: [account]");
    }

    public void showDialog()
    {
        throw new UnsupportedOperationException("missing: [account]");
    }
}
