/*
 * A dialog that emails some of the transaction's forms. The user types the addresses in a
 * PanelMail at the top. After the addresses pass that panel's check, the email built from the
 * panel goes to the inherited sendForms. The constructor fills the inherited fields before calling
 * initialize(0). The static CheckSpell validates address text on its own and does not depend on
 * any dialog instance.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JPanel;

/** Sends forms of the transaction as PDF attachments of an email. */
public class FormSendMail extends FormSend
{
    private static final long serialVersionUID = 1L;

    private PanelMail jPanelMail = null;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public FormSendMail(Frame owner, List<ClsFormDetail> forms, String currentUser, String transactionName,
                        SpyglassPanel spyglassPanel, MainPanel mainPanel)
    {
        super(owner);
        _FrameOwner = owner;
        _forms = forms;
        _currentuser = currentUser;
        _transactionName = transactionName;
        _spyglassPanel = spyglassPanel;
        _mainPanel = mainPanel;
        _webService = MainPanel.get_webService();
        setTitle(Resources.global.getString("SEND_EMAIL_TITLE"));
        initialize(0);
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
        // The panel is created once and then reused. actionPerformed reads jPanelMail, so this
        // getter must have run before the email button can act.
        if (jPanelMail == null)
            jPanelMail = new PanelMail(_transactionName);
        return jPanelMail;
    }

    @Override
    protected JPanel getJPanelInstructions()
    {
        return getJPanelInstructions("INSTRUCTION_WILL_EMAIL");
    }

    @Override
    protected JPanel getJPanelForms()
    {
        return getFormsPanel();
    }

    @Override
    public String getOkMessage()
    {
        return Resources.global.getString("SEND_EMAIL_IS_OK");
    }

    public void actionPerformed(ActionEvent e)
    {
        // Buttons are told apart by source. The && short-circuits, so the email is only built and
        // sent after checkAddresses returns true. A failed check leaves the dialog open.
        if (e.getSource() == jButtonCancel)
            setVisible(false);
        else if (e.getSource() == jButtonHelp)
            DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_HELP_FILE"));
        else if (e.getSource() == jButtonEmail && jPanelMail.checkAddresses())
            sendForms(jPanelMail.getEmail(_currentuser));
    }
}
