package br.com.sylabex.javaformsapplication.zipform;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.ui.RibbonBar;
import br.com.sylabex.ui.RibbonButton;
import br.com.sylabex.ui.RibbonPopupMenu;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.norralix.docmanager.DocManager;
import java.awt.Component;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements ActionListener, KeyListener, ClipboardOwner 
{
	public SpyglassPanel _spyglassPanel;
	protected static RibbonButton _btnStrikeout;
	protected static RibbonButton _btnHighlight;
	public RibbonBar		fileBar;
	public RibbonBar		editBar;
	public RibbonBar		toolBar;
	public RibbonBar		_toolBarNavigation;
	public ClsXmlDocument 	_Document;
	public static RibbonPopupMenu jFilePopup;
	public static RibbonPopupMenu jEditPopup;
	public static RibbonPopupMenu jToolsPopup;
	public static RibbonPopupMenu jHelpPopup;
	public static RibbonPopupMenu jSavePopup;
	public static RibbonPopupMenu jNotePopup;
	public static RibbonPopupMenu jTemplatePopup;
	public static RibbonPopupMenu jSpellCheckPopup;
	public static RibbonPopupMenu jPrintPopup;
	public static RibbonPopupMenu jSignaturePopup;
	public static RibbonPopupMenu jTransactionFormsPopup;
	public static RibbonPopupMenu jTextCasePopup;
	public static RibbonPopupMenu jFieldColorPopup;
	JMenuItem filePrintBlank = null;
	JMenuItem jPrintPopupPrintBlank = null;
	JMenuItem jTransactionFormsPopupPrintBlank = null;
	JMenuItem jFormsPopupPrintBlank = null;
	JMenuItem jFormsPopupAddForm = null;
	JMenuItem jFormsPopupRemoveForm = null;
	JMenuItem jFormsPopupAddPage = null;
	JMenuItem jFormsPopupRemovePage = null;
	public LocalUser currentUser;
	public static boolean inDesignerMode = true;
	public static boolean isOpenlibraryFile = false;
	private ClsTransactionManager _transactionManager;
	private ArrayList <Reportable> syncDatabase = null;
	public String dskDeletedTxns = "";

	public void setToolbarButtonStatus() 
	{
		final boolean isDocument 		= (_Document != null);
		final boolean hasForms			= isDocument && _Document.data_forms.size() > 0;
		final boolean onlyZipVault		= zipVaultOnly();
		boolean hasLocked = false;
		
		if (_Document != null && _Document.oTransDetail != null)
		{
			if (_Document.oTransDetail._Locked)
				hasLocked = true;
		}

		if (this.fileBar != null)
		{
			this.fileBar.setButtonStatus("lock32", isDocument);
			this.fileBar.setButtonStatus("closeTransaction32", isDocument);
			this.fileBar.setButtonStatus("print32", hasForms && !onlyZipVault);
			this.fileBar.setButtonStatus("save32", hasForms && _Document.isModified());
			this.fileBar.setButtonStatus("exportToPdf32", hasForms && !onlyZipVault);
			if (!onlyZipVault)
			{
				this.fileBar.setButtonStatus("mail32", hasForms);
				this.fileBar.setButtonStatus("fax32", hasForms);
			}
			else
			{
				this.fileBar.setButtonStatus("mail32", hasDocs());
				this.fileBar.setButtonStatus("fax32", hasDocs());
			}
			this.fileBar.setButtonStatus("signature32", hasForms && !_Document.isTransactionTemplate() && !onlyZipVault);
		}
		final boolean isOfficeOrGlobal 	= hasForms && _Document.isTransactionTemplate() && !_Document.oTransDetail._strStatus.equalsIgnoreCase("agent");
		if (this.editBar != null) {
			if (hasLocked)
			{
				this.editBar.setButtonStatus("editTransactionHeader32", false);
				this.editBar.setButtonStatus("applyTemplate32", false);
				this.editBar.setButtonStatus("notes32", false);
				this.editBar.setButtonStatus("addendum32", false);
				if (jNotePopup != null)
				{
					jNotePopup.SetMenuItemStatus("newNote", false);
					jNotePopup.SetMenuItemStatus("showAllNotes", false);
					jNotePopup.SetMenuItemStatus("hideAllNotes", false);
					jNotePopup.SetMenuItemStatus("deleteAllNotes", false);
				}
			}
			else
			{
				this.editBar.setButtonStatus("editTransactionHeader32", isDocument);
				this.editBar.setButtonStatus("applyTemplate32", isDocument);
				this.editBar.setButtonStatus("notes32", hasForms && !onlyZipVault);
				this.editBar.setButtonStatus("addendum32", hasForms && hasAddendum() && !onlyZipVault);
				if (jNotePopup != null)
				{
					jNotePopup.SetMenuItemStatus("newNote", hasForms && !onlyZipVault);
					jNotePopup.SetMenuItemStatus("showAllNotes", hasForms && !onlyZipVault);
					jNotePopup.SetMenuItemStatus("hideAllNotes", hasForms && !onlyZipVault);
					jNotePopup.SetMenuItemStatus("deleteAllNotes", hasForms && !onlyZipVault);
				}
			}
			this.editBar.setButtonStatus("dialogView32", hasForms);
		}
		
		if (this.toolBar != null)
		{
			if (hasLocked)
			{
				this.toolBar.setButtonStatus("spellCheck32", false);
				jSpellCheckPopup.SetMenuItemStatus("spellCheckSelected", false);
				jSpellCheckPopup.SetMenuItemStatus("spellCheckAll", false);
				this.toolBar.setButtonStatus("mlsconnect32", false);
			}
			else
			{
				this.toolBar.setButtonStatus("spellCheck32", hasForms && !onlyZipVault);
				jSpellCheckPopup.SetMenuItemStatus("spellCheckSelected", hasForms && !onlyZipVault);
				jSpellCheckPopup.SetMenuItemStatus("spellCheckAll", hasForms && !onlyZipVault);
				this.toolBar.setButtonStatus("mlsconnect32", isDocument);
			}
			
		}
		
		final boolean enabled = allowStrikeoutEnabled();
		// update the input panel tool bar only when a user is set and form controls are not hidden
		if (_toolBarNavigation != null && currentUser != null && currentUser.userProfile != null && currentUser.userProfile._attrHideFormControls < 1)
		{
			_btnStrikeout.setOpaque(_spyglassPanel.isStrikeoutTool() && enabled);
			_btnStrikeout.setContentAreaFilled(_btnStrikeout.isOpaque() && enabled);
			_btnStrikeout.setBackground(_btnStrikeout.getFocusColor());
			_btnStrikeout.repaint();

			_btnHighlight.setOpaque(_spyglassPanel.isHighlightTool() && hasForms);
			_btnHighlight.setContentAreaFilled(_btnHighlight.isOpaque() && hasForms);
			_btnHighlight.setBackground(_btnHighlight.getFocusColor());
			_btnHighlight.repaint();
			
			if (hasLocked)
			{
				this._toolBarNavigation.setButtonStatus("cut", false);
				this._toolBarNavigation.setButtonStatus("copy", false);
				this._toolBarNavigation.setButtonStatus("paste", false);
				this._toolBarNavigation.setButtonStatus("strikeThrough", false);
				this._toolBarNavigation.setButtonStatus("NA", false);
				this._toolBarNavigation.setButtonStatus("newNote", false);
				this._toolBarNavigation.setButtonStatus("textcase16", false);
				if (jTextCasePopup != null)
				{
					jTextCasePopup.SetMenuItemStatus("u", false);
					jTextCasePopup.SetMenuItemStatus("l", false);
					jTextCasePopup.SetMenuItemStatus("c", false);
				}
				this._toolBarNavigation.setButtonStatus("fieldcolor", false);
				if (jFieldColorPopup != null) {
					jFieldColorPopup.SetMenuItemStatus("colorField", false);
					jFieldColorPopup.SetMenuItemStatus("colorFields", false);
				}
				this._toolBarNavigation.setButtonStatus("undo16", false);
				this._toolBarNavigation.setButtonStatus("redo16", false);
				this._toolBarNavigation.setButtonStatus("highlight", false);
			}
			else
			{
				this._toolBarNavigation.setButtonStatus("cut", hasForms);
				this._toolBarNavigation.setButtonStatus("copy", hasForms);
				this._toolBarNavigation.setButtonStatus("paste", hasForms);
				this._toolBarNavigation.setButtonStatus("strikeThrough", hasForms && enabled);
				this._toolBarNavigation.setButtonStatus("NA", hasForms);
				this._toolBarNavigation.setButtonStatus("newNote", hasForms);
				this._toolBarNavigation.setButtonStatus("textcase16", hasForms);
				if (jTextCasePopup != null)
				{
					jTextCasePopup.SetMenuItemStatus("u", hasForms);
					jTextCasePopup.SetMenuItemStatus("l", hasForms);
					jTextCasePopup.SetMenuItemStatus("c", hasForms);
				}
				final boolean fieldColorAllowed = allowFieldColorChange();
				this._toolBarNavigation.setButtonStatus("fieldcolor", hasForms && fieldColorAllowed);
				if (jFieldColorPopup != null) {
					jFieldColorPopup.SetMenuItemStatus("colorField", fieldColorAllowed);
					jFieldColorPopup.SetMenuItemStatus("colorFields", fieldColorAllowed);
				}
				this._toolBarNavigation.setButtonStatus("undo16", hasForms);
				this._toolBarNavigation.setButtonStatus("redo16", hasForms);
				this._toolBarNavigation.setButtonStatus("highlight", hasForms);
			}

			this._toolBarNavigation.setButtonStatus("dialogView", hasForms);
		}
		
		if (jFilePopup != null) {
			if (hasLocked)
				jFilePopup.SetMenuItemStatus("applyTemplate", false, true);
			else
				jFilePopup.SetMenuItemStatus("applyTemplate", isDocument, true);
			jFilePopup.SetMenuItemStatus("printCurrent", hasForms && !onlyZipVault);
			jFilePopup.SetMenuItemStatus("save16", hasForms && _Document.isModified(), true);

			if (!onlyZipVault)
			{
				jFilePopup.SetMenuItemStatus("mail", hasForms);
				jFilePopup.SetMenuItemStatus("fax", hasForms);
			}
			else
			{
				jFilePopup.SetMenuItemStatus("mail", hasDocs());
				jFilePopup.SetMenuItemStatus("fax", hasDocs());
			}

			jFilePopup.SetMenuItemStatus("signature", hasForms && !_Document.isTransactionTemplate() && !onlyZipVault);
			jFilePopup.SetMenuItemStatus("exportToPdf", hasForms && !onlyZipVault);
			jFilePopup.SetMenuItemStatus("lock", isDocument);			
			jFilePopup.SetMenuItemStatus("saveAs16", !isOfficeOrGlobal, true);
			jFilePopup.SetMenuItemStatus("saveAsTemplate", !isOfficeOrGlobal, true);
		}
		
		if (jSavePopup != null) {
			jSavePopup.SetMenuItemStatus("saveAs16", !isOfficeOrGlobal, true);
			jSavePopup.SetMenuItemStatus("saveAsTemplate", !isOfficeOrGlobal, true);
		}

		List<ClsFormDetail> selected = getSelectedFormsInTransactionTree();
		boolean allowPrintBlank = allowPrintBlankInTxnTree(selected);
		
		if (jPrintPopup != null && jFilePopup != null && jTransactionFormsPopup != null && selected != null && selected.size() > 0 && !onlyZipVault) {
			boolean printSel = selected.get(0).isInTheLibrary();
			if(!printSel)
				allowPrintBlank = false;
			Component[] components = jPrintPopup.getComponents();
			for (int j = 0; j < components.length; j++) {
				components[j].setEnabled(printSel);
			}
			jPrintPopup.SetMenuItemStatus("printAll", true);
			jFilePopup.SetMenuItemStatus("printCurrent", printSel);
			jFilePopup.SetMenuItemStatus("printSample", printSel);
			
			jTransactionFormsPopup.SetMenuItemStatus("printCurrent", printSel);
			jTransactionFormsPopup.SetMenuItemStatus("printSample", printSel);
		}
		
		if (filePrintBlank != null)
			filePrintBlank.setEnabled(allowPrintBlank);
		if (jPrintPopupPrintBlank != null)
			jPrintPopupPrintBlank.setEnabled(allowPrintBlank);
		if (jSignaturePopup != null) {
			boolean hasSubmissions = false;
			if (_Document != null && _Document.oTransDetail != null)
				hasSubmissions = _Document.oTransDetail.hasSubmissionStatus();

			jFilePopup.SetMenuItemStatus("signStatus", hasSubmissions && !onlyZipVault, true);
			jSignaturePopup.SetMenuItemStatus("signStatus", hasSubmissions && !onlyZipVault);
		}
		
		if (jTransactionFormsPopupPrintBlank != null) {
			jTransactionFormsPopupPrintBlank.setEnabled(allowPrintBlank);
		}
		if (jFormsPopupPrintBlank != null)
			jFormsPopupPrintBlank.setEnabled(allowPrintBlankInFormsList());
		
		if (jFormsPopupAddForm != null)
		{
			if (inDesignerMode && isOpenlibraryFile)
				jFormsPopupAddForm.setEnabled(false);
			else
				jFormsPopupAddForm.setEnabled(!hasLocked);
		}
		if (jFormsPopupRemoveForm != null)
		{
			if (inDesignerMode && isOpenlibraryFile)
				jFormsPopupRemoveForm.setEnabled(false);
			else
				jFormsPopupRemoveForm.setEnabled(!hasLocked);
		}
		
		if (jFormsPopupAddPage != null)
		{
			jFormsPopupAddPage.setEnabled(!hasLocked && hasAddendum());
		}
		
		if (jFormsPopupRemovePage != null)
		{
			jFormsPopupRemovePage.setEnabled(!hasLocked);
		}
		
		if (jEditPopup != null) {
			if (hasLocked)
			{
				jEditPopup.SetMenuItemStatus("editTransactionHeader", false);
				jEditPopup.SetMenuItemStatus("cut", false);
				jEditPopup.SetMenuItemStatus("copy", false);
				jEditPopup.SetMenuItemStatus("paste", false);
				jEditPopup.SetMenuItemStatus("u", false);
				jEditPopup.SetMenuItemStatus("colorField", false);
				jEditPopup.SetMenuItemStatus("strikeThrough", false);
				jEditPopup.SetMenuItemStatus("NA", false);
				jEditPopup.SetMenuItemStatus("newNote", false);
				jEditPopup.SetMenuItemStatus("undo16", false);
				jEditPopup.SetMenuItemStatus("redo16", false);
				jEditPopup.SetMenuItemStatus("addendum16", false);
				jEditPopup.SetMenuItemStatus("intelliCopy16", false);
			}
			else
			{
				jEditPopup.SetMenuItemStatus("editTransactionHeader", isDocument);
				jEditPopup.SetMenuItemStatus("cut", hasForms);
				jEditPopup.SetMenuItemStatus("copy", hasForms);
				jEditPopup.SetMenuItemStatus("paste", hasForms);
				jEditPopup.SetMenuItemStatus("u", hasForms);

				jEditPopup.SetMenuItemStatus("colorField", hasForms && allowFieldColorChange());
				jEditPopup.SetMenuItemStatus("strikeThrough", hasForms && enabled);
				jEditPopup.SetMenuItemStatus("NA", hasForms);
				jEditPopup.SetMenuItemStatus("newNote", hasForms);
				jEditPopup.SetMenuItemStatus("undo16", hasForms);
				jEditPopup.SetMenuItemStatus("redo16", hasForms);
				jEditPopup.SetMenuItemStatus("addendum16", hasForms && hasAddendum());
				jEditPopup.SetMenuItemStatus("intelliCopy16", hasForms);
			}
			jEditPopup.SetMenuItemStatus("dialogView", hasForms);

		}
		
		if (jToolsPopup != null) {
			if (hasLocked)
			{
				jToolsPopup.SetMenuItemStatus("spellCheck", false);
				jToolsPopup.SetMenuItemStatus("mlsConnect", false);
				jToolsPopup.SetMenuItemStatus("spellCheckSelected", false);
				jToolsPopup.SetMenuItemStatus("spellCheckAll", false);
			}
			else
			{
				jToolsPopup.SetMenuItemStatus("spellCheck", hasForms);
				jToolsPopup.SetMenuItemStatus("mlsConnect", isDocument);
				jToolsPopup.SetMenuItemStatus("spellCheckSelected", hasForms);
				jToolsPopup.SetMenuItemStatus("spellCheckAll", hasForms);
			}
			if (currentUser != null &&
					currentUser.userProfile != null &&
					currentUser.userProfile._attrHideFormControls > 0)
				jToolsPopup.SetMenuItemStatus("calculator", false);
		}
		if (jHelpPopup != null) {
			jHelpPopup.SetMenuItemStatus("showformversion", hasForms);
		}
		if (jTemplatePopup != null)
		{
			if (hasLocked)
				jTemplatePopup.SetMenuItemStatus("applyTemplate", false);
			else
				jTemplatePopup.SetMenuItemStatus("applyTemplate", isDocument);
		}
		DocManager docMan = useDocManager();
		if (docMan != null)
			docMan.setActionStatus(isDocument, hasForms, hasLocked);
		
	}
	
	protected void toggleOnlineContent(final boolean showSuccess ) {
		
		MainPanel.ShowBusyBar(true);
		Thread t  = new Thread() {
			public void run() {
				try {

					if (MainPanel.this._transactionManager == null) {
						MainPanel.this._transactionManager = new ClsTransactionManager( MainPanel.getInstance());
					}
					
					if (!showSuccess)
					{
						final ArrayList<Reportable> onlineList = MainPanel.this._transactionManager.includeOfflineTransactions(true);
						final ArrayList<Reportable>newList = new ArrayList <Reportable>();
						final ClsTransactionDetail tr = MainPanel.this._Document.oTransDetail;
						
						ClsSyncTransaction syncTrans = new ClsSyncTransaction();
						
						for (int j=0; j < onlineList.size(); j++)
						{
							ClsSyncTransaction serverTrans = (ClsSyncTransaction) onlineList.get(j);
							if (serverTrans.localTransaction == null)
								continue;
							if (tr._strGuId.equalsIgnoreCase(serverTrans.localTransaction._strGuId))
							{
								syncTrans.localTransaction = serverTrans.localTransaction;
								break;
							}
						}
						
						newList.add(syncTrans);
						
						MainPanel.this.syncDatabase = MainPanel.this.massageSyncTransactions(newList);
					}	
					else
						MainPanel.this.syncDatabase = massageSyncTransactions(MainPanel.this._transactionManager.includeOnlineTransactions(true));
					boolean needToSync = true; // default sync all
					int sync;
					if (syncDatabase != null && syncDatabase.size() > 0) {
						sync = MainPanel.this.currentUser.getAutoSync();
						// if sync all is prohibit do not sync else do sync
						needToSync = sync != 2; 
						if (sync == 1 && showSuccess) {
							// ask the user whether to sync
							MainPanel.ShowBusyBar(false);
							needToSync = MainPanel.this.showUserAction();
						}
						if (needToSync) // sync if necessary
							MainPanel.this.syncAllTransaction(syncDatabase,showSuccess);
					}
						
				} catch (RemoteCallFailure e) {
					MainPanel.ShowBusyBar(false);
					JOptionPane.showMessageDialog(MainPanel.getInstance(), e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
					MainPanel.this.syncDatabase = MainPanel.this._transactionManager.includeOnlineFailed();
				} finally {
					MainPanel.ShowBusyBar(false);
				}
			}
			
		};
		t.start();
	}
	
	protected void toggleOnlineContentWH(final boolean showSuccess ) {
		
		
		Thread t  = new Thread() {
			public void run() {
				try {

					if (MainPanel.this._transactionManager == null) {
						MainPanel.this._transactionManager = new ClsTransactionManager( MainPanel.getInstance());
					}
					MainPanel.this.syncDatabase = massageSyncTransactionsWH(MainPanel.this._transactionManager.includeOnlineTransactions(false));
					boolean needToSync = true; // default sync all
					if (syncDatabase != null && syncDatabase.size() > 0) {
						MainPanel.this.currentUser.getAutoSync();
						if (needToSync)
							MainPanel.this.syncAllTransactionWH(syncDatabase, showSuccess);
					}
						// process the deleted transactions after the sync
					if (MainPanel.this.dskDeletedTxns.trim().length() > 0)
						syncDelTransactionWH();
					
				} catch (RemoteCallFailure e) {
					
					JOptionPane.showMessageDialog(MainPanel.getInstance(), e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
					MainPanel.this.syncDatabase = MainPanel.this._transactionManager.includeOnlineFailed();
				}
			}
			
		};
		t.start();
	}
	
}
