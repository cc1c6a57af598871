package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Sends an email (or a fax through the email gateway) with the zipForm service's SendEmail call. */
public class SendEmail
{
    // true while a send runs in the background
    public static boolean isProcessing = false;

    /** The email as ZipFormServices.sendZFOEmail sends it. */
    public static class ZFOEmail
    {
        public String To = "";
        public String From = "";
        public String DisplayName = "";
        public String CC = "";
        public String BCC = "";
        public String Subject = "";
        public String Comments = "";
        public String Body = "";
        public String transactionID = "";
        public boolean isFaxing = false;
        public ArrayList<clsAttachment> Attachements = new ArrayList<clsAttachment>();
        public ArrayList<clsOtherDocument> otherDocs = null;
    }

    /** A file attached to the email, its body in base 64. */
    public static class clsAttachment
    {
        public String AttachmentName = "";
        public String AttachmentBody = "";
    }

    private Frame _FrameOwner;
    private MainPanel _mainPanel;
    private List<ClsFormDetail> _forms;
    private SpyglassPanel _spyglassPanel;
    private ZFOEmail _email;
    private FormSend _formSend;

    public SendEmail(Frame owner, MainPanel mainPanel, List<ClsFormDetail> forms, SpyglassPanel spyglassPanel,
                     ZFOEmail email, FormSend formSend)
    {
        _FrameOwner = owner;
        _mainPanel = mainPanel;
        _forms = forms;
        _spyglassPanel = spyglassPanel;
        _email = email;
        _formSend = formSend;
    }

    /** Sends the email, whose only attachment is the cover sheet, in the background and tells the user the outcome. */
    public void sendCoverSheet()
    {
        isProcessing = true;
        Thread t = new Thread()
        {
            public void run()
            {
                boolean sent = false;
                String error = null;
                try
                {
                    sent = MainPanel.get_webService().sendZFOEmail(_email);
                    if (!sent)
                        error = MainPanel.get_webService()._sMessage;
                }
                catch (RemoteCallFailure e)
                {
                    error = e.getMessage();
                }
                finally
                {
                    isProcessing = false;
                }
                final boolean ok = sent;
                final String message = sent ? _formSend.getOkMessage() : error;
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (ok)
                            JOptionPane.showMessageDialog(_FrameOwner, message, Resources.global.getString("ALERT"),
                                                          JOptionPane.INFORMATION_MESSAGE);
                        else
                            JOptionPane.showMessageDialog(_FrameOwner, message, Resources.global.getString("ERROR"),
                                                          JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        };
        t.start();
    }
}
