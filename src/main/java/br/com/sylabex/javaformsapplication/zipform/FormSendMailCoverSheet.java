/*
 * A dialog that emails the open transaction's cover sheet as a single PDF attachment, with no list
 * of forms. The address panel and button handling follow the same shape as the form-sending
 * dialog. A send proceeds only when the addresses pass their check and SendEmail is not already
 * processing. An unsaved document must first be saved after a prompt. The cover sheet is then
 * fetched from the document manager, attached, and handed to a new SendEmail.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/** Emails the transaction's cover sheet. */
public class FormSendMailCoverSheet extends FormSend
{
    private static final long serialVersionUID = 1L;

    private PanelMail jPanelMail = null;

    public FormSendMailCoverSheet(Frame owner, String currentUser, String transactionName, MainPanel mainPanel)
    {
        super(owner);
        _FrameOwner = owner;
        _currentuser = currentUser;
        _transactionName = transactionName;
        _mainPanel = mainPanel;
        _webService = MainPanel.get_webService();
        setTitle(Resources.global.getString("SEND_EMAIL_TITLE_COVERSHEET"));
        initialize(0);
    }

    @Override
    protected JPanel getJPanelTop()
    {
        if (jPanelMail == null)
            jPanelMail = new PanelMail(_transactionName);
        return jPanelMail;
    }

    @Override
    protected JPanel getJPanelInstructions()
    {
        return getJPanelInstructions("INSTRUCTION_WILL_EMAIL_COVERSHEET");
    }

    @Override
    protected JPanel getJPanelForms()
    {
        // There is no form list here, so an empty panel fills the forms slot.
        return new JPanel();
    }

    @Override
    public String getOkMessage()
    {
        return Resources.global.getString("SEND_EMAIL_IS_OK");
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == jButtonCancel)
            setVisible(false);
        else if (e.getSource() == jButtonHelp)
            DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_SEND_FAXCOVERSHEET_HELP"));
        else if (e.getSource() == jButtonEmail && jPanelMail.checkAddresses() && !SendEmail.isProcessing)
        {
            // an unsaved document must be saved (as template or transaction) before its cover sheet is sent
            if (_mainPanel._Document.oTransDetail._strGuId.trim().length() == 0
                && !_mainPanel.promptForSaveIfIsEmpty(Resources.global.getString(_mainPanel._Document.isTransactionTemplate()
                                                      ? "WANT_SAVE_ISEMPTYEMAILCOVERSHEETTEMPL" : "WANT_SAVE_ISEMPTYEMAILCOVERSHEETTXN")))
                return;
            // A null cover sheet ends the handler with the dialog still open and nothing sent.
            String sb64Coversheet = _mainPanel.useDocManager().getb64Coversheet();
            if (sb64Coversheet == null)
                return;
            // The email built from the panel's addresses gets exactly one attachment, named
            // "Coversheet.pdf", whose body is the cover sheet text.
            SendEmail.ZFOEmail oEmail = jPanelMail.getEmail(_currentuser);
            SendEmail.clsAttachment oAttach = new SendEmail.clsAttachment();
            oAttach.AttachmentName = "Coversheet.pdf";
            oAttach.AttachmentBody = sb64Coversheet;
            oEmail.Attachements.add(oAttach);
            // The dialog is hidden before the send starts. It is passed to SendEmail as the last
            // argument, and null is passed where this class has no values.
            setVisible(false);
            new SendEmail(_FrameOwner, _mainPanel, null, null, oEmail, this).sendCoverSheet();
        }
    }
}
