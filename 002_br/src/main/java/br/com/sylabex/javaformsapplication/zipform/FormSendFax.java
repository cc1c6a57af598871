package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JPanel;

/** Faxes forms of the transaction, sent as PDF attachments through the email-to-fax gateway. */
public class FormSendFax extends FormSend
{
    private static final long serialVersionUID = 1L;

    public FormSendFax(Frame owner, List<ClsFormDetail> forms, String currentUser, String transactionName,
                       SpyglassPanel spyglassPanel, MainPanel mainPanel)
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
