package br.com.sylabex.components.cff;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.CScriptInfo;
import br.com.sylabex.components.i32.Variant;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.ui.PopupMessageManager;

import com.pelvaren.javaforms.esignatures.ESignaturesUtil;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.w3c.dom.Node;

/**
 * Holds one smart script read from XML attributes; act runs the action named in m_Action when the
 * field's value satisfies m_Trigger.
 */
public class CffSmartScript {
    private String m_Action = "";
    private String m_Trigger = "";
    private String m_Guid = "";
    private String m_Audit = "";
    private String m_Text = "";
    private String m_Link = "";
    
    private PopupMessageManager manager = PopupMessageManager.getInstance();

    public void load(Node node) {
        if (node != null) {
            m_Action = XmlUtil.getAttribute(node, "action");
            m_Trigger = XmlUtil.getAttribute(node, "trigger");
            m_Guid = XmlUtil.getAttribute(node, "guid");
            m_Audit = XmlUtil.getAttribute(node, "audit");
            m_Text = XmlUtil.getAttribute(node, "text");
            m_Link = XmlUtil.getAttribute(node, "link");
            
            if (m_Link.length() > 0 && m_Link.indexOf("http") < 0) {
                m_Link = "http://" + m_Link;
            }
        }
    }

    /***
     * Carry out the Smart Script.
     * 
     * @param field
     *            the field which triggers the script
     * @param value
     *            the string value of the field
     * @param pageNumber
     *            the page the field is on
     */
    public void act(Component field, String value, int pageNumber) {
        // An empty action does nothing and skips audit. A non-empty action that matches no branch,
        // such as "EditRole", still reaches audit.
        if (m_Action.length() > 0) {
            if (m_Action.equals("AddForm")) {
                performAddForm(field, value, pageNumber);
            } else if (m_Action.equals("RemForm")) {
                performRemoveForm(field, value, pageNumber);
            } else if (m_Action.equals("PopUpMsg")) {
                performPopUpMsg(field, value, pageNumber);
            }

            // Audit runs for every non-empty action, whether or not the trigger fired.
            audit();
        }
    }

    /**
     * Auditing of Smart Script activity; currently does nothing.
     */
    public void audit() {
        if ("true".equals(m_Audit)) {
        }
    }

    public boolean isEditRole() {
        return m_Action.equals("EditRole");
    }

    /***
     * Return the name of the role that is required to edit the form, if this is
     * a role-based script.
     * 
     * @return an internal name value such as "current", "insured", OR null, if
     *         this is not a role-based script
     */
    public String getRole() {
        if (isEditRole()) {

            // The trigger is lowercased first, so "Role=Insured;x" yields "insured". The role
            // value stops at the first ';'.
            Pattern p = Pattern.compile("role=([^;]*)");
            Matcher m = p.matcher(m_Trigger.toLowerCase());

            if (m.find()) {
                return m.group(1).trim();
            }
        }

        return null;
    }

    /***
     * Return info on each of the signature requirements for this role, if this
     * is a role-based script.
     * 
     * @return a string such as "current|name|FIRST,CURRENT#supervisor|name|
     *         FIRST,SUPERVISOR", OR an empty string, if this is not a
     *         role-based script
     */
    public String getSigInfo() {
        if (isEditRole()) {
            return m_Trigger;
        }
        return "";
    }

    /***
     * Tells the user which role may edit the form, if this is a role-based
     * script.
     * 
     * @param parent
     */
    public void notifyRole(Component parent) {
        if (isEditRole()) {
            String displayRole = ESignaturesUtil.capitalize(getRole());
            String msg = Resources.formatGlobal("ROLE_BASED_EDITABLE", displayRole);
            manager.showMessage(parent, msg);
        }
    }

    private void performAddForm(Component field, String value, int pageNumber) {

        if (pullTrigger(value, pageNumber)) {
            MainPanel mp = MainPanel.getInstance();
            // Form lookups use the guid wrapped in braces. m_Guid is stored without them.
            String guid = "{" + m_Guid + "}";
            ClsFormDetail form = mp.getFormDetail(guid);

            if (form != null) {
                // A form already in the transaction is not added again, and no message or help is
                // shown.
                if (form.isInTransaction == false) {
                    mp.addTransactionForm(form, false);
                    
                    manager.showMessage(field, Resources
                            .formatGlobal("SMART_ADDED_FORM", form._strName));
                    
                    smartHelp(true, form._strName);
                }
            }
        }
    }

    private void performRemoveForm(Component field, String value, int pageNumber) {

        if (pullTrigger(value, pageNumber)) {
            ClsFormDetail form = MainPanel.getInstance().removeTransactionForm("{" + m_Guid + "}");

            // Message and help appear only when the removal call returns a form.
            if (form != null) {                
                manager.showMessage(field, Resources
                        .formatGlobal("SMART_REMOVED_FORM", form._strName));
                
                smartHelp(false, form._strName);
            }
        }
    }

    private void performPopUpMsg(Component field, String value, int pageNumber) {
        if (pullTrigger(value, pageNumber)) {
            String message = null;

            // A link takes precedence and is formatted together with the text, even if the text is
            // empty. With neither a link nor text, nothing is shown.
            if (m_Link.length() > 0) {
                message = Resources.formatGlobal("SMART_POPUP_MSG", m_Text, m_Link);

            } else if (m_Text.length() > 0) {
                message = m_Text;
            }

            if (message != null) {
                manager.showMessage(field, message);
            }

        }
    }

    /**
     * Builds the expression "value op trigger" and evaluates it with the current form's script
     * engine. If the script fails to run, the trigger counts as not pulled.
     */
    private boolean pullTrigger(String value, int pageNumber) {
        boolean ret = false;

        Variant result = new Variant();
        CScriptInfo scriptInfo = new CScriptInfo();
        scriptInfo.currentPage = pageNumber;
        scriptInfo.m_pScript = new CffScript();
        
        // A trigger without its own comparison operator is compared for equality
        String op = " = ";
        // Any '=', '<' or '>' anywhere in the trigger counts as an operator. Value "7" with
        // trigger ">5" gives "7 >5", while trigger "true" with value "true" gives "true = true".
        if(Pattern.compile("[=<>]").matcher(m_Trigger).find()) {
            op = " ";
        }        
        scriptInfo.m_pScript.m_csText = value + op + m_Trigger;
        scriptInfo.m_pScript.ScriptType = 0;

        if (MainPanel.getInstance().getCurrentForm().RunScript(result, scriptInfo)) {
            ret = result.bVal();
        }

        return ret;
    }

    /**
     * Show a simple help page describing what happened when the form was
     * added to or removed from the transaction, unless the user has chosen
     * not to see it again.
     */
    private void smartHelp(boolean isAdd, String formName) {
        LocalUser user = MainPanel.getInstance().currentUser;
        // Returns before any dialog is built once the user has opted out.
        if (user.doNotShowSmartScriptHelp()) {
            return;
        }

        // We have to pick the message based on what you just did
        String key = isAdd ? "SMART_SCRIPT_ADD_HELP" : "SMART_SCRIPT_REM_HELP";
        String content = Resources.global.getString(key);
        // Every occurrence of the "[Form Name]" placeholder is replaced.
        content = content.replace("[Form Name]", formName);

        // Simple HTML-enabled pane that contains a CheckBox
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        JEditorPane jep = new JEditorPane("text/html", content);
        jep.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks (ACTIVATED) open the browser. Hover events are ignored.
                if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    DesktopBrowserLauncher.openUrl(e.getURL().toString());
                }
            }
        });
        jep.setEditable(false);
        // Make it look like a normal label; it's too big according to the
        // usual OptionPane builder func.
        jep.setBackground(Color.getColor("Label.background"));
        jep.setFont(Font.getFont("Label.font"));
        panel.add(jep);

        JCheckBox checkbox = new JCheckBox(Resources.global.getString("SMART_SCRIPT_DONT_SHOW"));
        panel.add(checkbox);

        String title = Resources.global.getString("SMART_SCRIPT_HELP_TITLE");
        // The dialog is modal, so the checkbox is read only after it is dismissed.
        JOptionPane.showMessageDialog(MainPanel.getInstance(), panel, title,
                JOptionPane.INFORMATION_MESSAGE);

        // The opt-out is stored only when ticked. Nothing in this method turns help back on.
        if (checkbox.isSelected()) {
            user.setDoNotShowSmartScriptHelp(true);
            MainPanel.getInstance().getUserManager().save(MainPanel._FromApplet);
        }
    }
}
