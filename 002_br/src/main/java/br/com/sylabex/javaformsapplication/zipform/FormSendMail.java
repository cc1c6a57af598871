package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JPanel;

/** Sends forms of the transaction as PDF attachments of an email. */
public class FormSendMail extends FormSend
{
    private static final long serialVersionUID = 1L;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public FormSendMail(Frame owner, List<ClsFormDetail> forms, String currentUser, String transactionName,
                        SpyglassPanel spyglassPanel, MainPanel mainPanel)
    {
        super(owner);
        throw new UnsupportedOperationException("missing: [output]");
    }

    /** True when the text is a well formed email address, or a list of them separated by ';' or ','. */
    public static boolean CheckSpell(String email)
    {
        if (email == null || email.trim().length() == 0)
            return false;
        for (String address : email.split("[;,]"))
        {
            if (!EMAIL.matcher(address.trim()).matches())
                return false;
        }
        return true;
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
