package br.com.sylabex.javaformsapplication.zipform;
import br.com.sylabex.components.RecentFiles;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.CScriptInfo;
import br.com.sylabex.components.i32.FieldsLookUpManager;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.SubForm;
import br.com.sylabex.javaformsapplication.zipform.transaction.CloseAction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsAlphaFormItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.NoAction;
import br.com.sylabex.javaformsapplication.zipform.transaction.YesAction;
import br.com.sylabex.ui.RibbonPopupMenu;
import br.com.sylabex.ui.RibbonTabbedPane;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.norralix.docmanager.DocManager;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.print.Book;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MainPanel extends JPanel 
implements ActionListener, KeyListener, ClipboardOwner
{
	public Thread _threadSave;
	public SpyglassPanel _spyglassPanel;
	public RecentFiles _recentFiles;
	public JScrollPane _scrPane;
	public JTree _treeTransaction;
	public JTree _treeCategorized;
	public JList _listAlphabetic;
	public JList _listNumeric; 
	public JList _listSearch; 
	public JSplitPane _splitPaneCenter;
	protected JButton _btnRemoveSelectedForm;
	protected JButton _btnAdd;
	protected JButton _btnMoveFormUp;
	protected JButton _btnMoveFormDown;
	
	public RibbonTabbedPane _tabbedPane;
	private JComboBox _comboForms; 
	private ArrayList<ClsLibraryDetail> combo_libraries;
	public ClsXmlDocument _Document;
	public static String _strTemplatePath = "";
	public String fileNameLastTransaction = "";
	public static RibbonPopupMenu jFilePopup;
	
	public LocalUser currentUser;
	public Frame _FrameOwner;
	
	
	protected JTextField fieldNavigation;
	protected int _formCurrentPage = 1;
	private CScriptInfo _errorScriptInfo = null;

	protected boolean hasAddendum() {
		if (combo_libraries == null) {
			return false;
		}
		for (ClsLibraryDetail library : combo_libraries) {
			if(library.hasAddendum()) {
				return true;
			}
		}
		return false;
	}

	
public static boolean _FromApplet = false;

	public ClsFormDetail getFormDetail(String formId)
	{
		if (this.combo_libraries == null) return null;
		
		for (ClsLibraryDetail library : this.combo_libraries)
		{
			for (ClsFormDetail form : library._forms)
			{
				if (form._strGuId.equalsIgnoreCase(formId))
				{
					return (form);
				}
			}
		}
		return (null);
	}
	
	
	
	
	public void PrintSampleOrBlank(boolean isSample, List<ClsFormDetail> forms)
	{
		ClsFormDetail form = null;
		if(forms != null && forms.size() > 0)
		{
			form = forms.get(0);
		}
		
		
		// disable any background editors
		JBaseField.autoRemoveLastEditor();
		
	
		boolean printform = false;
		try {
			if(forms != null)
			{
			    PrinterJob prtJob = PrinterJob.getPrinterJob();
			    prtJob.setJobName("ZipForm");
			    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			    

			    Book book = new Book();
			    for(ClsFormDetail frm: forms)
			    {
			    	PrintSampleBlank printBlank = new PrintSampleBlank(frm, isSample, get_webService());
			    	printBlank.setPrintablePages(book);

			    }
		    prtJob.setPageable(book);
			
			
			    // get a print dialog
			    if (prtJob.printDialog()) {
			     prtJob.print();
			     printform = true;
			    }
			}
		    } catch (PrinterException ex) {
		     System.err.println("Printing error: " + ex.getMessage());
		     
		     
		    }catch(RemoteCallFailure ex)
		    {
		    	
		    }
		finally{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			if(_spyglassPanel.getCurrentForm() != null && _spyglassPanel.getCurrentForm() == form)
			{
				_spyglassPanel.setActiveForm(form, 0, true);
			}
			getInstance().restoreForm();
			 if(printform)
		    {
		    	JOptionPane.showMessageDialog(this, Resources.global.getString("PRINTING_SUCCESSFULLY"), Resources.global.getString("PRINTING"), JOptionPane.INFORMATION_MESSAGE );
				
		    }
		}}
	

	
	
	
	
	private ArrayList<ClsFormDetail> getSelectedFormFromLibrary() {
		ArrayList<ClsFormDetail> formList = new ArrayList<ClsFormDetail>();
		Object[] objs = null;
		switch (this._tabbedPane.getSelectedIndex()) {
		case 0:
			objs = this._listAlphabetic.getSelectedValues();
			for(Object obj: objs) {
				ClsFormDetail frm = ((ClsAlphaFormItem)obj).getFormDetail();
				formList.add(frm);
			}
			
			break;
		case 1:
			objs = this._listNumeric.getSelectedValues();
			for(Object obj: objs) {
				ClsFormDetail frm = null;
				frm = ((ClsAlphaFormItem)obj).getFormDetail();
				formList.add(frm);
			}

			break;
		case 2:
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeCategorized.getLastSelectedPathComponent();
			if ((node != null) && (node.getUserObject().getClass() == ClsFormDetail.class)) {
				ClsFormDetail frm = ((ClsFormDetail) node.getUserObject());
				formList.add(frm);
			} else if ((node != null) && (node.getUserObject().getClass() == ClsAlphaFormItem.class)) {
				// Code for multiple selection
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) _treeCategorized.getLastSelectedPathComponent();
				DefaultTreeModel model = (DefaultTreeModel) _treeCategorized.getModel();
				
				if (model.getRoot() != selectedNode) {
					 TreePath[] paths = _treeCategorized.getSelectionPaths();
					
					_treeCategorized.setSelectionPaths(paths);
					// paths can be null 
					if (paths != null) { 
						for (TreePath path : paths) {
							selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent(); 
							Object obj = selectedNode.getUserObject();
							 if ((obj != null) && (obj.getClass() == ClsAlphaFormItem.class)) {
								 ClsAlphaFormItem alphaForm = (ClsAlphaFormItem) selectedNode.getUserObject();
								 formList.add(alphaForm.getFormDetail());
							 }
						} 
						
					}
				}
			}
			break;
		case 3:
			objs = this._listSearch.getSelectedValues();
			for(Object obj: objs) {
				ClsFormDetail frm = null;
				frm = ((ClsAlphaFormItem)obj).getFormDetail();
				formList.add(frm);
			}

			break;
		default:

			break;
		}
		return formList;
	}
	
	
	
	public void SetCurrentPage(int page) {
		
		if (SubForm.getInstance() != null && _errorScriptInfo == null) {
			SubForm.getInstance().closeMode(3);
		}
		if (this._spyglassPanel.isPageRendered()) {
			JScrollBar verticalScrollBar = _scrPane.getVerticalScrollBar();
			JLanForm lanForm = this._spyglassPanel.get_currentForm();

			int pageCount = 0;
			if (lanForm != null) {
				pageCount = lanForm._pageList.size();
				if ((page < 1) || (page > pageCount)) {
					return;
				}

				JLanPage jpage = _spyglassPanel.getPage(page - 1);
				if (jpage != null) {
					Spyglass spyglass = jpage.get_Component();
					
					if (spyglass != null) {
						Point pagePoint = spyglass.getLocation();
						
						verticalScrollBar.setValue(pagePoint.y);
					}
					
					fieldNavigation.setText(page + "");
					_formCurrentPage = page;
					
					DefaultMutableTreeNode pageNode = jpage.getNode();
					if (pageNode != null) {
						TreePath path = new TreePath(pageNode.getPath());
						_treeTransaction.setSelectionPath(path);
						_treeTransaction.scrollPathToVisible(path);
					}

				}
			}
			else
			{
				// no current form: reset the spyglass panel
				_spyglassPanel.setActiveForm(null, 0);
			}

			
		} else {
			_spyglassPanel.setPageIndexWaitingRender(page);
		}

		
	}
	
	public void updateCurrentPage(int value) {
		
		JLanForm lanForm = this._spyglassPanel.get_currentForm();
		
		DefaultMutableTreeNode pageNode = null;
		if (lanForm == null) {
			fieldNavigation.setText("");
			
		} else {
			int middleHeight = _splitPaneCenter.getHeight() / 2;
			int page = 1;
			
			JLanPage jpage = _spyglassPanel.getPage(0);
			if (jpage != null) {
				
				pageNode = jpage.getNode();
			}

			if ((value > 0) && (lanForm != null)) {
				for (int i = 0; i < lanForm._pageList.size(); i++) {
					jpage = _spyglassPanel.getPage(i);
					if (jpage != null) {
						Spyglass spy = jpage.get_Component();
						if (spy != null) {
							Point pt = spy.getLocation();
							if (pt != null) {
								
								if ((middleHeight + value) > pt.y) {
									page = i + 1; 
									pageNode = jpage.getNode();
								}
							}
						}
					}
				}
			}
			if (pageNode != null) {
				TreePath path = new TreePath(pageNode.getPath());
				_treeTransaction.setSelectionPath(path);
				_treeTransaction.scrollPathToVisible(path);
			}
			
			_formCurrentPage = page;
			fieldNavigation.setText(_formCurrentPage + ""); 
		}
		checkIfFormIsSelected();
	}
	
	public void moveForm(DefaultMutableTreeNode formNode, int index) {
		Object obj = formNode.getUserObject();
		if (obj instanceof ClsFormDetail) {
			ClsFormDetail formDeet = (ClsFormDetail) obj;
			int oldIndex =_Document.data_forms.indexOf(formDeet);
			if (oldIndex < index) {
				--index;
			}
			_Document.data_forms.remove(formDeet);
			_Document.data_forms.add(index, formDeet);
			
			JLanForm lanForm = formDeet.getLanForm();
			for (int i = 0; i < formNode.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) formNode.getChildAt(i);
				JLanPage page = lanForm.getPageIndex(i);
				page.setNode(child);
			}
			
		}
		_Document.setModified(true);
		_treeTransaction.setSelectionPath(new TreePath(formNode.getPath()));
	}
	
	public static boolean isOpenlibraryFile = false;
	public String strSelectedLocation = "";
	public boolean callOnShare = false;
	public boolean closeTransaction() {
		return closeTransaction(true);
	}
	public boolean closeTransaction(boolean cancelOption) {
		if (_Document != null) {
			JBaseField.saveLastEditorChange();
			// disable any background editors
			JBaseField.autoRemoveLastEditor();
			boolean userOptedToSave = false;
			
			if(!isOpenlibraryFile){
			
				if (_Document.data_forms.size() > 0 
						&& _Document.isModified()) {
					int resp = -1;
					if (!_Document.isTransactionTemplate()) {
						ActionMap map = (ActionMap)UIManager.get("OptionPane.actionMap");
						if(map == null){
					    	map = new ActionMap();
					    	UIManager.put("OptionPane.actionMap", map);
					    }
						
					    if(cancelOption){
							map.put("close", new CloseAction());
					    }
					    map.put("yes", new YesAction());
					    map.put("no", new NoAction());
					    
						Object[] options = null; 
								
					    if(cancelOption){
					    	 options = new Object[]{
					    		    "ESCAPE", "close",
					    		    KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), "close",
					    		    KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0), "yes",
					    		    KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), "no"};

					    }else {
					    	 options = new Object[]{
								    		    KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0), "yes",
								    		    KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), "no"};						    	
						    }
					    
					    UIManager.put("OptionPane.windowBindings", options);
					    int option = cancelOption ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
					    Component parentComp = cancelOption ? _FrameOwner : null;
						resp = JOptionPane.showConfirmDialog(parentComp, Resources.global.getString("WANT_SAVE_TXN"), 
								Resources.global.getString("SAVE_TXN"),option);
						
						
						
					} else {
					    int option = cancelOption ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
					    Component parentComp = cancelOption ? _FrameOwner : null;
						resp = JOptionPane.showConfirmDialog(parentComp, Resources.global.getString("WANT_SAVE_TEMP"), 
								Resources.global.getString("SAVE_TEMP"), option);
					}
					if (resp == JOptionPane.YES_OPTION) {
						
						if (_Document.isDummy) {
							if (!editTransaction()) {
								// The user cancelled the header dialog.
								String msg = _Document.isTransactionTemplate() ? 
										Resources.global.getString("TEMP_NOT_SAVED") 
										: Resources.global.getString("TXN_NOT_SAVED");
								JOptionPane.showMessageDialog(_FrameOwner, msg);
								return false;
							}
						}
						
						userOptedToSave = true;
						if(callOnShare)
						{
							saveTransaction(false, false); // keep the transaction open while sharing
						}
						else
						{
							saveTransaction(true, false); 
						}
						

						if (_threadSave != null) {
							try {
								_threadSave.join(60000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else if (resp == JOptionPane.CANCEL_OPTION || resp == -1) {
						return false; 
						// The user decided to cancel
					}
					UIManager.put("OptionPane.actionMap", null);
				}
				if(!userOptedToSave && !callOnShare){
					doCleaningOnDocumentClose();
				}
			}else{
				isOpenlibraryFile = false;
				if(!callOnShare)
				{
					doCleaningOnDocumentClose();
				}
			}
		} 
		
		
		strSelectedLocation = "";
		callOnShare = false;
		return true;
	}

	
	
	private void doCleaningOnDocumentClose() {
		// add one successfully opened file to the list		
		if(_FromApplet == false)
		{
			String sss = fileNameLastTransaction;
			File file = new File(sss); 						 
			if (_recentFiles != null) {
				_recentFiles.addPath(file);
				_recentFiles.save();
			}
		}
		JScrollBar verticalScrollBar = _scrPane.getVerticalScrollBar();
		if (verticalScrollBar != null) {
			verticalScrollBar.setValue(0);
		}
		
		
		if (_Document != null) {
			_Document.clear();
			_Document = null;
		}
		
		_spyglassPanel.detachStrikeOut();
		_spyglassPanel.detachHighlight();
		
		_treeTransaction.setModel(null);
		DocManager docMan = useDocManager();
		if (docMan != null) {
			docMan.closeTransaction();
		}
		resetComboFormsModelAndIconsForms();
		fieldNavigation.setText("");
		
		this._btnRemoveSelectedForm.setEnabled(false);
		this._btnAdd.setEnabled(false);
		this._btnMoveFormUp.setEnabled(false);
		this._btnMoveFormDown.setEnabled(false);
		
		FieldsLookUpManager.getInstance().disposeAll();
		Runtime.getRuntime().gc();
		// rebuild the recent files menu
		if (_FromApplet == false &&	jFilePopup  != null)
		{
			JMenu Recent = (JMenu)jFilePopup.getComponent(jFilePopup.getComponentCount() - 1);
			Recent.removeAll();
			_recentFiles = new RecentFiles(this);
			_recentFiles.load();
			jFilePopup.Populate((Object[]) _recentFiles.getRecentFiles().clone(), Recent);
		}
		
		repaint();

	}
	
	private void resetComboFormsModelAndIconsForms() {
		ListModel model = _listNumeric.getModel();
		
		for (int i = 0; i < model.getSize(); ++i) {
			Object object = model.getElementAt(i);
			
			ClsFormDetail form = null;
			if (object.getClass() == ClsFormDetail.class) {
				form = (ClsFormDetail) object;
			} else if (object.getClass() == ClsAlphaFormItem.class) {
				form = ((ClsAlphaFormItem) object).getFormDetail();
			}
			
			form.isInTransaction = false;
		}

		_comboForms.setModel(new DefaultComboBoxModel<ClsFormDetail>());
		
		this._spyglassPanel.clear(); // clear the form view!
		Spyglass.fieldLocked = false;
	}
	protected void saveTransactionTemplate() {
		// Saves the current transaction as a template.
		if (_Document != null) {
			JBaseField.autoRemoveLastEditor();
			if (_Document.data_forms.size() == 0 && currentUser != null && currentUser.userProfile != null && currentUser.userProfile._attrHideFormControls < 1) {
				JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("TEMP_NO_FORM"));
				return;
			}
			
			if (!editTransaction()) {
				// The user decided to cancel the dialog
				JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("TEMP_NOT_SAVED"));
				return;
			}
			
			if (_Document.libraries == null || _Document.libraries.size() == 0) {
				for(ClsLibraryDetail lib : this.currentUser.libraries)
				{
					_Document.libraries.add(lib);
				}
			}
			
			// check the online storage limit before saving
			if(MainPanel._FromApplet){
				if (checkDocStorageUsage(_Document.oTransDetail._strGuId) == false)
				{
					showExeedlimitMessage(0);					
					return;
				}		
			}
			
			
			// the template always gets a new GUID
			String oldGuid = _Document.oTransDetail._strGuId;
			_Document.oTransDetail._strGuId = UUID.randomUUID().toString();
			_Document.oTransDetail._strStatus = "Agent";
			
			boolean success = false;
			if (_FromApplet) {
				_Document.setModified(true);
				_Document.setModifiedHeader(true);
				success = saveOnline(false, false);
				if(oldGuid.trim().length() > 0){
					CopyDocsToTransaction(oldGuid, _Document.oTransDetail._strGuId);
				}
				
			} else {
				_spyglassPanel.ensureSavedStreams();
				_Document.oTransDetail.DateModified = new Date();
				success = _Document.saveTransactionPath(_strTemplatePath, currentUser.getDisplayName(), true);
				
				JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString(success ? "TEMP_SAVED" : "TEMP_NOT_SAVED"));
			}
			if (success) {
				_Document.isDummy = false;
				_Document.setModified(false);
			}
			_Document.clearUndoList();
			_Document.clearRedoList();
			
		}
	}
	
	public boolean editTransaction() {
		if (_Document != null) {
			JBaseField.saveLastEditorChange();
            // disable any background editors
            JBaseField.autoRemoveLastEditor();
            strSelectedLocation = "";
            
			FormTransactionHeader frm = new FormTransactionHeader(_FrameOwner, this, _Document);
			frm.setModal(true);
			frm.setLocationRelativeTo(null);
			frm.setVisible(true);
			if (frm.isOk) {
				strSelectedLocation = frm.strSelectedLocation;
				if(strSelectedLocation != null 
						&& strSelectedLocation.trim().length() > 0)
				{
					_Document.fillNotEditableFields(true);
				}
				DefaultTreeModel model = (DefaultTreeModel) this._treeTransaction.getModel();
				model.nodeChanged((TreeNode) model.getRoot());
				DocManager docMan = useDocManager();
				if (docMan != null) {
					docMan.transactionEdited(_Document.oTransDetail._strName);
				}
				return true;
			} 
			return false;
		} else {
			JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
			return false;
		}
	}
	public void autoSave() {
		
		if (_Document != null && _Document.isModified()) {
			boolean save = true;
			if (_Document.isDummy) {
				save = false;
			}
			if (save) {
				saveTransaction(false, true);
			}
		}
		
	}
	public synchronized void saveTransaction(boolean closeAfterSave, boolean isAutoSave) {
		if (_Document != null) {
			JBaseField.saveLastEditorChange();
			if (!isAutoSave) {
				// disable any background editors
				JBaseField.autoRemoveLastEditor();
			}
			_Document.isDummy = false;
			
			if (!(_Document.oTransDetail.isTemplate())) {
				_Document.oTransDetail._strStatus = 
					_Document.oTransDetail._Locked ? "Locked" : "Active";
			}
			
			if (_Document.libraries == null || _Document.libraries.size() == 0) {
				_Document.libraries = currentUser.libraries;
			}
			_spyglassPanel.ensureSavedStreams();
			if (_FromApplet) {
				_Document.oTransDetail.retention = currentUser.userProfile._attrRetentionPolicy;
				saveOnline(closeAfterSave, isAutoSave);
			} else {
				if (!(_Document.oTransDetail.isTemplate())) {
					saveLocalTransaction(isAutoSave);
				} else {
					saveLocalTemplate(isAutoSave);
				}
				if (closeAfterSave) {
					doCleaningOnDocumentClose(); 
				}
				
			}
		}
	}
	
	
	public void syncDelWH() {
		if(!_FromApplet){
			if ((currentUser.getAutoSync() == 2) && (isConnected())) {
					toggleOnlineContentWH(false);
			}
		}	
	}
	
	// sync online content according to the user's auto sync setting
	private void SyncOnline() {
		if(!_FromApplet){
			if((currentUser.getAutoSync() <2) && isConnected()) {
				if(currentUser._strUserID.trim().length() > 0
						&& currentUser._strPassword.trim().length() > 0){
					
					if(currentUser.getAutoSync() == 0 
							|| currentUser.getAutoSync() ==1){
						toggleOnlineContent(false);
					}
					
				}

	    }

		if ((currentUser.getAutoSync() == 2) && (isConnected())) {
				toggleOnlineContentWH(false);
			}
		}
				
	}

}
