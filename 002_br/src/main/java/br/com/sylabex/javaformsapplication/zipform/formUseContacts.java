package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JTextField;

/** Picks a contact of the address book and copies its email and names into the given fields. */
public class formUseContacts extends JDialog
{
    private static final long serialVersionUID = 1L;

    // false when the contacts could not be loaded from the service
    public boolean isConnected = false;
    public ArrayList<clsContact> _selContList = null;

    public formUseContacts(Frame owner, boolean serviceProviders, JTextField email, JTextField firstName,
                           JTextField middleName, JTextField lastName)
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
