package br.com.sylabex.javaformsapplication.zipform;

import com.pelvaren.javaforms.esignatures.SigActionListener;
import com.pelvaren.javaforms.ws.docusign.RecipientTableModel;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * The DocuSign recipients panel of the e-signature window: the recipients table
 * and the buttons that send, preview or cancel.
 */
public class FormRecipientTable
{
    private Frame owner;
    private RecipientTableModel model;
    private List<SigActionListener> sigListeners = new ArrayList<SigActionListener>();

    public FormRecipientTable(Frame owner, RecipientTableModel model)
    {
        this.owner = owner;
        this.model = model;
    }

    public void addSigActionListener(SigActionListener listener)
    {
        sigListeners.add(listener);
    }

    public JPanel getJMainPanel()
    {
        throw new UnsupportedOperationException("missing: [docusign]");
    }

    /** Whether the envelope is opened for review in DocuSign before it is sent. */
    public boolean isReview()
    {
        throw new UnsupportedOperationException("missing: [docusign]");
    }
}
