/*
 * Starts the online client inside an applet. init reads the page parameters, sets up the shared
 * AppletPanel with the language and owner frame, and builds the ribbon popups and bar. It then
 * lays out the ribbon, panel and progress bar, and only then starts the application with the
 * transaction, user and member ids. A static instance points at the running applet, and the
 * initialized flag stays false until AppletPanel reports that it is ready. destroy and CloseMe
 * tear it down, and shareDocs opens a share page in the browser.
 */
package br.com.sylabex.javaformsapplication.online;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionDetail;
import br.com.sylabex.ui.RibbonPopupMenu;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

//
// The online client as an applet. Its parameters: userId, memberId, guid (a transaction to open),
// lang, agentGuid and agentEmail (documents of another agent).
//
public class FormsApplet extends JApplet {

    // the ribbon tab that the page asks for
    public enum SelectTab {
        FILE,
        EDIT,
        TOOLS,
        VAULT,
        HELP
    }

    /**
     * The applet whose init ran last; it is null again after that applet's destroy.
     */
    private static FormsApplet instance = null;

    private AppletPanel _appletPanel = null;
    private boolean _isInitialized = false;

    public static FormsApplet getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return _isInitialized;
    }

    // AppletPanel calls it once the user, libraries and tabs are loaded
    public void setAppletIsInitialized(boolean isInitialized) {
        _isInitialized = isInitialized;
    }

    /**
     * Missing parameters become "", so callers never see null, and values are trimmed, e.g. " en "
     * gives "en".
     */
    private String getParameterValue(String name) {
        String value = getParameter(name);
        return value == null ? "" : value.trim();
    }

    @Override
    public void init() {
        instance = this;
        _isInitialized = false;

        // These static fields are set before the panel instance is fetched and started.
        AppletPanel.agentGuid = getParameterValue("agentGuid");
        AppletPanel.agentEmail = getParameterValue("agentEmail");

        Frame owner = JOptionPane.getFrameForComponent(this);
        _appletPanel = AppletPanel.getAppletPanelInstance();
        _appletPanel._sLang = getParameterValue("lang");
        _appletPanel._FrameOwner = owner;

        // The popups are created before the ribbon bar is built and before Initialize runs, so
        // they exist when either of them runs.
        createPopupMenus(_appletPanel);
        _appletPanel.creaRibbonBar();
        _appletPanel.Initialize();

        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_appletPanel._tabPanelRibbonBar, BorderLayout.NORTH);
        getContentPane().add(_appletPanel, BorderLayout.CENTER);
        getContentPane().add(_appletPanel._progressPanel, BorderLayout.SOUTH);
        // Re-lays out the content pane after its components were replaced.
        validate();

        // Comes last, once the panel and its ribbon and progress bar are in the content pane.
        _appletPanel.startApplication(owner, getParameterValue("guid"), getParameterValue("userId"),
                getParameterValue("memberId"));
    }

    // the ribbon's popup menus; MainPanel and AppletPanel fill them when the application starts
    private void createPopupMenus(MainPanel panel) {
        MainPanel.jFilePopup = new RibbonPopupMenu(panel);
        MainPanel.jEditPopup = new RibbonPopupMenu(panel);
        MainPanel.jToolsPopup = new RibbonPopupMenu(panel);
        MainPanel.jHelpPopup = new RibbonPopupMenu(panel);
        MainPanel.jSavePopup = new RibbonPopupMenu(panel);
        MainPanel.jNotePopup = new RibbonPopupMenu(panel);
        MainPanel.jTemplatePopup = new RibbonPopupMenu(panel);
        MainPanel.jSpellCheckPopup = new RibbonPopupMenu(panel);
        MainPanel.jPrintPopup = new RibbonPopupMenu(panel);
        MainPanel.jSignaturePopup = new RibbonPopupMenu(panel);
    }

    @Override
    public void destroy() {
        _isInitialized = false;
        if (_appletPanel != null) {
            _appletPanel.destroy();
            _appletPanel = null;
        }
        // Clears the shared reference only if it still points here, so tearing down an older
        // applet does not lose a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    // closes the page that hosts the applet
    public void CloseMe() {
        // Looked up before destroy. It is null when the applet has no window ancestor, and then
        // only destroy runs.
        Window host = SwingUtilities.getWindowAncestor(this);
        destroy();
        if (host != null) {
            host.dispose();
        }
    }

    // hands the transaction to the page, which shares its documents
    public void shareDocs(ClsTransactionDetail transaction) {
        // The transaction's GUID fills argument 0 of the URL pattern from the url resources.
        DesktopBrowserLauncher.openUrl(MessageFormat.format(Resources.urls.getString("URL_SHARE_DOCS"), transaction._strGuId));
    }
}
