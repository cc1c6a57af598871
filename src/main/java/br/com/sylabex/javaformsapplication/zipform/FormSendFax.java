/*
 * The fax variant of FormSend. The constructor fills the shared protected fields, then calls
 * initialize(1) so the send button reads as a fax. The address panel is a PanelFax, and the forms
 * panel is the shared one. On send it checks the number, builds a ZFOEmail from the current user's
 * profile and the open transaction, and passes it to sendForms, which does the rest. Cancel hides
 * the dialog and Help opens the help page.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** Faxes forms of the transaction, sent as PDF attachments through the email-to-fax gateway. */
public class FormSendFax extends FormSend
{
    private static final long serialVersionUID = 1L;

    public FormSendFax(Frame owner, List<ClsFormDetail> forms, String currentUser, String transactionName,
                       SpyglassPanel spyglassPanel, MainPanel mainPanel)
    {
        super(owner);
        _FrameOwner = owner;
        _forms = forms;
        _currentuser = currentUser;
        _transactionName = transactionName;
        _spyglassPanel = spyglassPanel;
        _mainPanel = mainPanel;
        // These fields must be set before initialize, because initialize builds the forms panel,
        // which reads _forms and _mainPanel.
        _webService = MainPanel.get_webService();
        setTitle(Resources.global.getString("SEND_FAX_TITLE"));
        initialize(1);
    }

    @Override
    protected JPanel getJPanelTop()
    {
        // Created during initialize. actionPerformed later reads jPanelTop directly and relies on
        // that.
        if (jPanelTop == null)
            jPanelTop = new PanelFax(this);
        return jPanelTop;
    }

    @Override
    protected JPanel getJPanelInstructions()
    {
        return getJPanelInstructions("INSTRUCTION_WILL_FAX");
    }

    @Override
    protected JPanel getJPanelForms()
    {
        return getFormsPanel();
    }

    @Override
    public String getOkMessage()
    {
        return Resources.global.getString("SEND_FAX_IS_OK");
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == jButtonCancel)
            setVisible(false);
        else if (e.getSource() == jButtonHelp)
            DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_HELP_FILE"));
        else if (e.getSource() == jButtonEmail)
        {
            String sfaxNumber = jPanelTop.getPhone();
            // An empty number stops here with an alert, and the dialog stays open for another try.
            if (sfaxNumber.length() == 0)
            {
                JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("SENDTOFAX_IS_EMPTY"),
                                              Resources.global.getString("ALERT"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            UserProfile oProfile = MainPanel.getInstance().currentUser.userProfile;
            SendEmail.ZFOEmail oEmail = new SendEmail.ZFOEmail();
            // First and last name are joined by a space, so "Ann" and "Lee" become "Ann Lee"
            // before encoding.
            oEmail.DisplayName = XmlUtil.xmlEncode(oProfile._strFirstName + " " + oProfile._strLastName, false);
            // the gateway takes the number, with the country code, as the address's name
            oEmail.To = "1" + sfaxNumber + "@outbound.i-fax.com";
            oEmail.From = Resources.global.getString("NO_REPLY_ADDRESS");
            oEmail.Body = XmlUtil.xmlEncode(jPanelTop.getBody(), true);
            oEmail.transactionID = MainPanel.getInstance()._Document.oTransDetail._strGuId;
            oEmail.isFaxing = true;
            // sendForms hides the dialog and returns without sending when a chosen form fails its
            // scripts or SendEmail.isProcessing is set. Otherwise it attaches the checked
            // documents and starts SendEmail.
            sendForms(oEmail);
        }
    }
}
