package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import javax.swing.JDialog;

/** The contacts (buyers, sellers, agents…) of the open transaction. */
public class frmTransactionContacts extends JDialog
{
    private static final long serialVersionUID = 1L;

    public frmTransactionContacts()
    {
        super(MainPanel.getInstance()._FrameOwner);
        throw new UnsupportedOperationException("missing: [account]");
    }

    public void showDialog()
    {
        throw new UnsupportedOperationException("missing: [account]");
    }
}
