/*
 * Sends a ZFOEmail through the service's sendZFOEmail call on a background thread. When forms were
 * chosen, the spyglass panel first exports them to temporary PDF files, which are read into base
 * 64 attachments and then cleared. The static isProcessing flag is set for the whole run. The
 * outcome is shown on the Swing event thread, either as an information dialog with the sending
 * dialog's OK message or as an error dialog with the failure text.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.XmlUtil;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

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
        /**
         * Starts empty, and attachForms appends one entry per exported PDF, so attachments already
         * added to the email are kept.
         */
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
    private ArrayList<TransactionFormsSelector.FormSelection> _forms;
    private SpyglassPanel _spyglassPanel;
    private ZFOEmail _email;
    private FormSend _formSend;

    public SendEmail(Frame owner, MainPanel mainPanel, ArrayList<TransactionFormsSelector.FormSelection> forms, SpyglassPanel spyglassPanel,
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
        // Takes the same path as send: with no forms chosen, attachForms is skipped and only what
        // the email already carries goes out.
        send();
    }

    /** Sends the email in the background, the chosen forms (if any) first made its PDF attachments, and tells the user the outcome. */
    public void send()
    {
        // Static, so every send in the program shares it; the finally block clears it whether the
        // send succeeds, fails or is cancelled.
        isProcessing = true;
        Thread t = new Thread()
        {
            public void run()
            {
                boolean sent = false;
                String error = null;
                try
                {
                    // Returning here after a cancelled export still runs the finally block, but no
                    // dialog is shown at all.
                    if (_forms != null && !attachForms())
                        return;
                    sent = MainPanel.get_webService().sendZFOEmail(_email);
                    // On a false result, the failure text is the service's last message.
                    if (!sent)
                        error = MainPanel.get_webService()._sMessage;
                }
                catch (RemoteCallFailure | IOException e)
                {
                    error = e.getMessage();
                }
                finally
                {
                    isProcessing = false;
                }
                final boolean ok = sent;
                final String message = sent ? _formSend.getOkMessage() : error;
                // The dialogs are shown on the Swing event thread, not on this worker thread.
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

    // Exports the chosen forms to PDF files and attaches them; false when the user cancels.
    private boolean attachForms() throws IOException
    {
        FormProgress progress = new FormProgress(_FrameOwner);
        progress.setProcessTitle(Resources.global.getString("SENDING"));
        progress.setLocationRelativeTo(null);
        // The progress limit is the sum of the chosen forms' page counts; for example, forms of 3
        // and 5 pages give 8.
        int pages = 0;
        for (TransactionFormsSelector.FormSelection form : _forms)
            pages += form.getPages().size();
        progress.setProgressLimit(pages);
        progress.setVisible(true);
        File[] pdfs = null;
        try
        {
            pdfs = _spyglassPanel.exportToPDFForEmail(_forms, progress, null);
            for (int i = 0; pdfs != null && i < pdfs.length; i++)
            {
                clsAttachment oAttach = new clsAttachment();
                oAttach.AttachmentName = XmlUtil.xmlEncode(pdfs[i].getName(), false);
                // Each file is read whole into memory and encoded as base 64, and its name is
                // XML-encoded.
                oAttach.AttachmentBody = Base64.getEncoder().encodeToString(Files.readAllBytes(pdfs[i].toPath()));
                _email.Attachements.add(oAttach);
            }
        }
        finally
        {
            progress.setVisible(false);
            progress.dispose();
            // Runs even when the export or the reading fails, and receives null when nothing was
            // exported.
            _spyglassPanel.clearTmpPdf(pdfs);
        }
        // A null result from the export is what counts as the user cancelling.
        return pdfs != null;
    }
}
