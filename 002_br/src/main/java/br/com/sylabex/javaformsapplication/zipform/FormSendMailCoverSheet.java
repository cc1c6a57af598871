package br.com.sylabex.javaformsapplication.zipform;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/** Emails the transaction's cover sheet. */
public class FormSendMailCoverSheet extends FormSend
{
    private static final long serialVersionUID = 1L;

    public FormSendMailCoverSheet(Frame owner, String currentUser, String transactionName, MainPanel mainPanel)
    {
        super(owner);
        throw new UnsupportedOperationException("missing: [output]");
    }

    @Override
    protected JPanel getJPanelTop()
    {
        throw new UnsupportedOperationException("missing: [output]");
    }

    @Override
    protected JPanel getJPanelInstructions()
    {
        throw new UnsupportedOperationException("missing: [output]");
    }

    @Override
    protected JPanel getJPanelForms()
    {
        throw new UnsupportedOperationException("missing: [output]");
    }

    @Override
    public String getOkMessage()
    {
        throw new UnsupportedOperationException("missing: [output]");
    }

    public void actionPerformed(ActionEvent e)
    {
        throw new UnsupportedOperationException("missing: [output]");
    }
}
