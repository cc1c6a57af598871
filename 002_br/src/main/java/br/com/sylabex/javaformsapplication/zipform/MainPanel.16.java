package br.com.sylabex.javaformsapplication.zipform;
import br.com.sylabex.components.HtmlInfoMessage;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.strikout.HighlightTool;
import br.com.sylabex.ui.RibbonButton;
import br.com.sylabex.ui.RibbonTabbedPane;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.norralix.docmanager.DocManager;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

@SuppressWarnings("serial")
public class MainPanel extends JPanel implements ActionListener,  KeyListener, ClipboardOwner {
	
	protected static MainPanel instance = null;
	public javax.swing.JTree _treeCategorized;
	public javax.swing.JSplitPane _splitPaneCenter;
	protected static RibbonButton _btnHighlight;
	
	public RibbonTabbedPane _tabPanelRibbonBar;
	public LocalUser currentUser;
	
	public void setEnabledFormLibraryTab(boolean isEnabled) {
		for (int i = 0; i < _splitPaneCenter.getComponentCount(); i++) {
			if(_splitPaneCenter.getComponent(i) instanceof JTabbedPane) {
				JTabbedPane formsDoc = (JTabbedPane) getInstance()._splitPaneCenter.getComponent(i);			
				formsDoc.setEnabledAt(0, isEnabled);
				int nSel = 0;
				if(currentUser != null && currentUser.userProfile != null && currentUser.userProfile._attrHideFormControls > 0)
					nSel = 1;
				formsDoc.setSelectedIndex(nSel);
			
				break;
			}				
		}
		
		for (int i = 0; i < _tabPanelRibbonBar.getComponentCount(); i++) {
			String ss = _tabPanelRibbonBar.getTitleAt(i);

			if (ss.equalsIgnoreCase(Resources.global.getString("TAB_EDIT"))) {
				_tabPanelRibbonBar.setEnabledAt(i, isEnabled);
				_tabPanelRibbonBar.setSelectedIndex(0);

				break;
			}
		}
		
	}

	// Tab 1 lives in the tabbed pane of the center split pane; other tabs belong to the ribbon bar.
	private JTabbedPane getjTabPane(int tabNum) {		
		JTabbedPane tabbedPane =null;
		if(tabNum == 1) {
			for (int i = 0; i < _splitPaneCenter.getComponentCount(); i++) {
				if(_splitPaneCenter.getComponent(i) instanceof JTabbedPane) {
					tabbedPane = (JTabbedPane) _splitPaneCenter.getComponent(i);			
					break;
				}				
			}	
		}
		else {
			tabbedPane = _tabPanelRibbonBar;
		}		
		
		return tabbedPane;
		
	}
	
	private boolean mouseOverTab(int x, int y, int tabNum) {
		Rectangle tabBounds = null;
		JTabbedPane tabbedPane = null;
		
		tabbedPane = getjTabPane(tabNum);
		tabBounds = tabbedPane.getBoundsAt(tabNum);
				
		if (tabBounds.contains(x, y)) 
			return true;
		else 
			return false;
	}
	
    private void maybeShowPopup(MouseEvent evt, int tabNum) {
        int x = evt.getX();
        int y = evt.getY();
        
        if (mouseOverTab(x, y, tabNum)) {
        	String sMes = "";
			String title = "";
			sMes = MessageFormat.format(Resources.global.getString("BUY_DOCS_STORAGE")
			            , Resources.global.getString("OTHER_DOCUMENTS")
			             , Resources.urls.getString("URL_BUY_MORE_SPACE_DOCS") + currentUser.userProfile._strMemberId );
            title =  MessageFormat.format(Resources.global.getString("OTHER_DOCUMENTS"),
            												Resources.global.getString("BUY_DOCS_STORAGE_TITLE"));
            HyperlinkListener linkHandler = new HyperlinkListener() {	            
				 public void hyperlinkUpdate(HyperlinkEvent e) {
				        if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
				        	DesktopBrowserLauncher.openUrl(e.getURL().toString());
				    }
	         };	            
	         HtmlInfoMessage htmlTextMessage = new HtmlInfoMessage(getInstance()._FrameOwner,
	        		 														title,sMes, false, linkHandler);
	        htmlTextMessage.showMessage();
        }
    }

    class PopupListener extends MouseAdapter {
    	private int _tabNum = -1;
    	
    	public PopupListener(int tabNum) {
    		_tabNum = tabNum;
    	}
    	
        public void mouseReleased(MouseEvent e) {
        }
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e, _tabNum);
        }
    }	
	
	/**
	 * Change the localization of our UI.
	 *
	 * @param language to load resources for.
	 * @param country to load resources for.
	 */
	public void changeLocale(String language, String country) {
		Resources.changeLocale(language, country);
		DefaultTreeModel model = (DefaultTreeModel) _treeCategorized.getModel();
		model.nodeChanged((TreeNode) model.getRoot());
		// now notify the DocManager to do the same.
		DocManager docMan = useDocManager();
		if (docMan != null) {
			docMan.localeChanged(language, country);
		}
	}
	    	
	public void updateHilightColor(Color hiColor) {
		_btnHighlight.setFocusColor(hiColor);
		HighlightTool.setColor(hiColor.getRGB());
	}

	/**
	 * Get the currently logged user profile.
	 *
	 * @return the user profile.
	 */
	public static UserProfile getUserProfile() {
		if ((instance != null) && (instance.currentUser != null) && (instance.currentUser.userProfile != null)) {
			return instance.currentUser.userProfile;
		}
		return null;
	}

	
}
