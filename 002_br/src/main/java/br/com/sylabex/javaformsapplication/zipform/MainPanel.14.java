package br.com.sylabex.javaformsapplication.zipform;
import br.com.sylabex.components.HiPerfInfiniteProgressPanel;
import br.com.sylabex.components.ListFormRendererItem;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TimerAutoSave;
import br.com.sylabex.components.i32.CScriptInfo;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsAlphaFormItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsPageTreeItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.ui.PlasticTabbedPaneUI;
import br.com.sylabex.ui.RibbonButton;
import br.com.sylabex.ui.RibbonPopupMenu;
import br.com.sylabex.ui.RibbonTabbedPane;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.norralix.docmanager.DocManager;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MainPanel extends JPanel implements ActionListener,KeyListener, ClipboardOwner {
	/*************************************
	 * Fields
	 **************************************/
	protected boolean isDialogMode;

	
	
	public SpyglassPanel _spyglassPanel;
	private HiPerfInfiniteProgressPanel infiniteProgressPanel = 
		new HiPerfInfiniteProgressPanel(false);
	//Contador de processos infinitos
	private int infiniteProcessCount;
	 
	public JPanel _panelLibraryForm;
	public JTree _treeTransaction;
	public JTree _treeCategorized;
	DefaultTreeCellRenderer renderer ;
		
	
	public JList _listAlphabetic;
	public JList _listNumeric;
	public JList _listSearch;
	protected JButton _btnRemoveSelectedForm;
	protected JButton _btnAdd;
	protected JButton _btnMoveFormUp;
	protected JButton _btnMoveFormDown;
	protected static RibbonButton _btnJump;
	protected static RibbonButton _btnSections;	
	public  RibbonTabbedPane _tabbedPane; 
	private JComboBox _comboForms;
	
	public boolean _treeTransactionChanging = false;
	
	
	
	public ClsXmlDocument _Document;
	
	public JPanel _progressPanel;
	
	//Popup menus
	public static RibbonPopupMenu jFilePopup ;
	public static RibbonPopupMenu jEditPopup ;
	public static RibbonPopupMenu jToolsPopup ;
	public static RibbonPopupMenu jHelpPopup ;
	public static RibbonPopupMenu jSavePopup ;
	public static RibbonPopupMenu jNotePopup ; 
	public static RibbonPopupMenu jTemplatePopup ;
	public static RibbonPopupMenu jSpellCheckPopup;
	public static RibbonPopupMenu jPrintPopup;
	public static RibbonPopupMenu jSignaturePopup; 
	public static RibbonPopupMenu jTextCasePopup;
	public static RibbonPopupMenu jFieldColorPopup;
		
	private static ZipFormServices _webService; 
	protected static UsersManager userManager;  
	public LocalUser currentUser;
    public Frame _FrameOwner;
	protected JTextField fieldNavigation;
	//pagina atual	
	protected int _formCurrentPage = 1; 
	protected ListFormRendererItem _listNumericCellRenderer = new ListFormRendererItem();
	
	protected TimerAutoSave timerAutoSave;
	
	public void valueChanged() {
		 
		javax.swing.SwingUtilities.invokeLater(new Runnable(){  
			@Override   
			public void run() {
                _treeTransactionChanging = true;				
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)
				_treeTransaction.getLastSelectedPathComponent(); 
		
	 			if (node != null && node.getUserObject().getClass() == ClsFormDetail.class){ 
	 				ClsFormDetail selected_form = (ClsFormDetail) node.getUserObject(); 
	 			    _FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	
					_spyglassPanel.setActiveForm(selected_form,isDialogMode?1:0);
					_FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); 
 
					ClsFormDetail formCombo = (ClsFormDetail)_comboForms.getSelectedItem();
					if (!formCombo.toString().equalsIgnoreCase(selected_form.toString())) { 
						_comboForms.setSelectedItem(selected_form); 
					}

					if (node.getChildCount() > 0) {
						DefaultMutableTreeNode pagenode = (DefaultMutableTreeNode)node.getFirstChild();
						ClsPageTreeItem pageItem =  (ClsPageTreeItem)pagenode.getUserObject();
						selectPageFromTree(pageItem.getPageNum());						
					} 
				}else
				if (node != null && node.getUserObject().getClass() == ClsPageTreeItem.class) {
					ClsPageTreeItem pageItem =  (ClsPageTreeItem)node.getUserObject();
					DefaultMutableTreeNode nodeform = (DefaultMutableTreeNode)node.getParent(); 
					if (nodeform != null) {
						ClsFormDetail selected_form = (ClsFormDetail)nodeform.getUserObject(); 
						 
						fieldNavigation.setText("");
						 
						if (selected_form.equals(_spyglassPanel._currentForm) == false){
							ClsFormDetail formCombo = (ClsFormDetail)_comboForms.getSelectedItem();
							if (formCombo.equals(selected_form) == false) { 
								_comboForms.setSelectedItem(selected_form); 
								_spyglassPanel.setActiveForm(selected_form,isDialogMode?1:0); 
							} 
							selectPageFromTree(pageItem.getPageNum());
						}
						else{
							selectPageFromTree(pageItem.getPageNum()); 
						}
						
					}
				}
				_treeTransactionChanging = false;	
				_treeTransaction.repaint();
		   }
		});
	} 
	
	protected void selectPageFromTree(int pageNum){
		if(_Document!=null){ 
				  SetCurrentPage(pageNum); 
				  if (_errorScriptInfo==null) _spyglassPanel.grabFocus();  
		}
	}
	
	public void populatePages(Boolean dummy) {
		if(_Document!=null){   
			try {
				_Document.loadFormsPages();
			} catch (RemoteCallFailure ex) {
			}
			DefaultMutableTreeNode parent = null;
			parent = new DefaultMutableTreeNode(_Document);
			_comboForms.setModel(new DefaultComboBoxModel<ClsFormDetail>());
			 
				 
				if (_Document.data_forms.size() > 0) { 
					for (int i = 0; i < _Document.data_forms.size(); i++) { 
					 
						ClsFormDetail form =  (ClsFormDetail)_Document.data_forms.get(i);
						_comboForms.addItem(form);

						// Skip forms that are not visible
						if (form._boolFormVisible == false) continue;
						DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(form);
						
						if(form.isInTheLibrary()){
							// Set each page
							for (int j = 0; j < form.getPagesCount(); j++) { 
									ClsPageTreeItem treeItem = new ClsPageTreeItem(j + 1);
									DefaultMutableTreeNode pageNode = new DefaultMutableTreeNode(treeItem);
									childNode.add(pageNode);
									JLanPage lanPage= form.getPage(j);
									lanPage.setNode(pageNode);
									treeItem.setAddendum(lanPage.getAddendum());
							}
							
							
							boolean mod =_Document.isModifiedData();
							int addCount = form.getAddendumNeededCount();
							
							for (int index=0;index<addCount;index++) {		
								ClsFormDetail addendum = form.getAddendum(index);				
								addPagesToSelectedForm(childNode,addendum);							
							}
							_Document.setModified(mod);
							
							
						}
						parent.add(childNode);
					} 
					Runtime r = Runtime.getRuntime();
					r.gc();
					
					
				}else{
					_spyglassPanel.setActiveForm(null,0);					
				}			
			DefaultTreeModel model = new DefaultTreeModel(parent);
			_treeTransaction.setModel(model);			
			
			DocManager man = useDocManager();
			if(man!=null){
				man.setTransaction(_Document.oTransDetail._strGuId, 
						_Document.oTransDetail._strName,_Document.isTransactionTemplate(), _Document.oHeader.LocationGuid);
			}

			_listNumericCellRenderer.revalidate();
			_listAlphabetic.validate();
			_panelLibraryForm.repaint();
			
	       int row = _treeTransaction.getRowCount() - 1;
	       _treeTransaction.setSelectionRow(row);
	       _treeTransaction.setCellRenderer(renderer);
	       _treeTransaction.expandRow(0);
	       
		  
	       
		}
	}
	
	
	protected HiPerfInfiniteProgressPanel fwait = new HiPerfInfiniteProgressPanel(false);
	public static void ShowBusyBar(boolean show) {		 
		 	 
		if (MainPanel.get_webService() != null) { 
			MainPanel.get_webService().setShowWaitDialog(null);
			HiPerfInfiniteProgressPanel fwait = MainPanel.getInstance().fwait;
			MainPanel.getInstance().getRootPane().setGlassPane(fwait);
			fwait.setVisible(show);
			
		}
	}
	
	public static void showBusyBar(JRootPane rootPane, boolean show) {		 
		if (show) { 
			MainPanel.get_webService().setShowWaitDialog(null);
		}
		HiPerfInfiniteProgressPanel fwait = MainPanel.getInstance().fwait;
		rootPane.setGlassPane(fwait);
		fwait.setVisible(show);
	}
	
	public void set_webService(ZipFormServices _webService) {
		MainPanel._webService = _webService;
	}

	public static ZipFormServices get_webService() {
		return _webService;
	}

	public static void handleRemoteCallFailure() {
		JOptionPane.showMessageDialog(null, Resources.global.getString("GENERIC_REMOTE_CALL_FAILURE"));
	} 
			
	public static boolean isMac(){

		boolean _ismac = false;
		String osName =System.getProperty("os.name");
		if (osName.indexOf("Mac")>=0) _ismac=true;	
		return _ismac;
	}
	
	public static int LatestBuildNumber = -1;
	
	/****************************************************************************************************
	 * 
	 * Retorna os formulários selecionados na aba ativa: ALFA, Numérica, Categorizados, Pesquisa
	 * @return_type: ArrayList<ClsFormDetail> 
	 * ****************************************************************************************************/
	public ArrayList<ClsFormDetail> getFormsByName(String formName){
		int selectedTab = _tabbedPane.getSelectedIndex();
		ArrayList<ClsFormDetail> formsList= new ArrayList<ClsFormDetail>();
		Object[] listObjects= null;
		switch(selectedTab){
		case 0:
			listObjects =  _listAlphabetic.getSelectedValues();
			if( listObjects	!=null && listObjects.length > 0){
				for (Object obj: listObjects){
					ClsAlphaFormItem formItem = (ClsAlphaFormItem) obj;
					formsList.add(formItem.getFormDetail());
				}
			}
			break;
		case 1:
			listObjects =  _listNumeric.getSelectedValues();
			if( listObjects	!=null&& listObjects.length> 0	){
				for (Object obj: listObjects){
					ClsAlphaFormItem formItem = (ClsAlphaFormItem) obj;
					formsList.add(formItem.getFormDetail());
				}
			}
			break;
		case 2:
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)
			_treeCategorized.getLastSelectedPathComponent(); 
			DefaultTreeModel model = (DefaultTreeModel)_treeCategorized.getModel();
			if (model.getRoot() ==  selectedNode) break;
			TreePath[] paths = _treeCategorized.getSelectionPaths();
			_treeCategorized.setSelectionPaths(paths);
			if (paths != null) {
				for(TreePath path: paths){
					selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
					Object obj = selectedNode.getUserObject();
					if( obj!=  null && obj.getClass() == ClsAlphaFormItem.class){
						ClsAlphaFormItem alphaForm = (ClsAlphaFormItem) selectedNode.getUserObject();
						formsList.add(alphaForm.getFormDetail());
					}

				}
			}
			break;
		case 3:
			listObjects=_listSearch.getSelectedValues();
			if( listObjects	!=null&& listObjects.length> 0	){
				for (Object obj: listObjects){
					ClsAlphaFormItem formItem = (ClsAlphaFormItem) obj;
					formsList.add(formItem.getFormDetail());
				}
			}
			break;
		default:
			break;
		}
		// Nunca retorna null
		return formsList;
	}
	
	
	public UsersManager getUserManager(){
		return MainPanel.userManager;
	}
	
	
	/****************************************************************************************************
	 * 
	 * Mostra todos os menus tipo File, Edit e Tols
	 * @return_type: void
	 * ****************************************************************************************************/ 
	public static void showAllMenu(Component component,String name){
	    Point pos = new Point(component.getX(), component.getY()+ (component.getHeight()));
		showAllMenu(component,pos,name);
	}

	/****************************************************************************************************
	 * 
	 * Mostra todos os menus tipo File, Edit e Tols. Esses menus geralmente aparecem quando clicamos no
	 * botão ALL
	 * @return_type: void
	 * ****************************************************************************************************/ 
	public static void showAllMenu(Component component, Point pos, String name){
		if(name.equalsIgnoreCase("showAllFile")){
			
			jFilePopup.show(component, pos.x,pos.y);
		}else if(name.equalsIgnoreCase("showAllEdit")){
			jEditPopup.show(component, pos.x, pos.y);
		}else if(name.equalsIgnoreCase("showAllTools")){
			jToolsPopup.show(component, pos.x, pos.y);
		}else if( name.equalsIgnoreCase("showAllHelp")){
			jHelpPopup.show(component, pos.x, pos.y);
		} 
	}
	
	
	/****************************************************************************************************
	 * 
	 * Mostra todos os menus tipo Save, Template
	 * Este apareçe sob os botões iccons
	 ****************************************************************************************************/ 
	public static void showPopupMenu(Component component, String name,boolean buttonDown){
		/*Seta o status dos botôes na tela principal*/
		getInstance().setToolbarButtonStatus();
		
		ClsXmlDocument doc = getInstance()._Document;
		boolean hasForms = doc!=null && doc.data_forms.size()>0;
		int x=(component.getX()- component.getX());
		int y=component.getY()+  component.getHeight();
		if (buttonDown) y+=10;		
		if(name.equalsIgnoreCase("save32")){
			jSavePopup.show(component, x, y);
		}else if(name.equalsIgnoreCase("notes32")&& hasForms){			
			jNotePopup.show(component, x, y);
		}else if(name.equalsIgnoreCase("print32")&& hasForms){
			jPrintPopup.show(component, x, y);
		}else if(name.equalsIgnoreCase("applyTemplate32")){
			jTemplatePopup.show(component, x, y);
		}else if(name.equalsIgnoreCase("textcase16")&& hasForms){
			jTextCasePopup.show(component, x, y);
		}else if(name.equalsIgnoreCase("fieldcolor")&& hasForms){
			jFieldColorPopup.show(component, x, y);
		}else if(name.equalsIgnoreCase("spellCheck32")&& hasForms){
			jSpellCheckPopup.show(component, x, y);
		}else if( name.equalsIgnoreCase("signature32") && hasForms){
			if (doc.isTransactionTemplate()==false) jSignaturePopup.show(component, x, y);
		} 
	}
	
	
	
	/****************************************************************************************************
	 * 
	 * Retorna o intervalo de verificação do autoSave
	 * @return_type: int
	 * ****************************************************************************************************/ 
	public int getTimeIntervalAutoSave(){
		return currentUser.getTimeIntervalToSave(); 
	}
	

	
	/****************************************************************************************************
	 * 
	 * Inicializa o processo de monitoramento do autosave
	 * @return_type: void
	 * ****************************************************************************************************/
	public void initializeAutoSave(){ 
			getTimerAutoSave().startTimer();
	}
	
	/****************************************************************************************************
	 * 
	 * Verifica se o objeto TimerAutoSave esta com sua thread rodando
	 * ****************************************************************************************************/
	public boolean isAutoSaveInitialized(){
		return getTimerAutoSave().isRunning();
	}
	/****************************************************************************************************
	 * 
	 * Finaliza o processo de monitoramento do autosave
	 * @return_type: void
	 * ****************************************************************************************************/
	public void finalizeAutoSave(){ 
			getTimerAutoSave().stopTimer();
	}
	/****************************************************************************************************
	 * 
	 * Verifica se o intervalo do autoSave é maior que zero
	 * @return_type: boolean 
	 * ****************************************************************************************************/
	public boolean isTimerActive(){
		return getTimeIntervalAutoSave() > 0;
	}
	/****************************************************************************************************
	 * 
	 * Retorna o objeto TimerAutoSave relacionado ao MainPanel
	 * @return_type: TimerAutoSave
	 * ****************************************************************************************************/
	public TimerAutoSave getTimerAutoSave(){ 
		if (timerAutoSave ==null) timerAutoSave= new TimerAutoSave(this);
		return timerAutoSave;
	}
	 
	/****************************************************************************************************
	 * 
	 * Quando uma thread de segundo plano ira iniciar, deverá usar este metodo para tal procedimento
	 * Quando todas as threads(tasks) forem concluidas basta atribuir null o parametro
	 * @param: JProgressPanel syncPanel
	 * @return_type: void
	 * ****************************************************************************************************/ 
	public void addTaskPanel(JProgressPanel syncPanel){ 
		if (syncPanel!=null){
			_progressPanel.removeAll();
			_progressPanel.setVisible(true); 
			RibbonTabbedPane localTab = new RibbonTabbedPane(false); 
			localTab.setUI(new PlasticTabbedPaneUI()); 
			syncPanel.setOpaque(false);
			localTab.add(Resources.global.getString("PROCESSING"),syncPanel);   
			_progressPanel.add(localTab,BorderLayout.EAST);
			syncPanel.revalidate(); 
		}else{
			_progressPanel.setVisible(false);
		}			
	}
	
	/****************************************************************************************************
	 * 
	 * Adiciona um processo infinito na tela principal
	 * @return_type: void
	 * ****************************************************************************************************/
	public void addInifiniteProcess(){
		if (infiniteProcessCount==0){
			getRootPane().setGlassPane(infiniteProgressPanel);
			infiniteProgressPanel.setVisible(true);
		}
		infiniteProcessCount++;
	}
	
	/****************************************************************************************************
	 * 
	 * Remove um processo infinito na tela principal quando não houver mais processos 
	 * este remove o painel da tela principal
	 * @return_type: void
	 * ****************************************************************************************************/
	public void removeInfiniteProcess(){
		if (infiniteProcessCount > 0){
			infiniteProcessCount --;
			if (infiniteProcessCount == 0){
				infiniteProgressPanel.setVisible(false);
			}
		}
	}
	 
	
	public static void showSectionButton(boolean b){
		_btnSections.setVisible(b);
	}
	
	public static void showJumpButton(boolean b){
		_btnJump.setVisible(b);
	}

	
	public void keyPressed(KeyEvent e) {
		
	}

	
	public void keyReleased(KeyEvent e) {
		
	}

	
	public void keyTyped(KeyEvent e) {
		
	}
	
	
	public void pointToErrorField(){				
		if (_errorScriptInfo!=null && _Document!=null) {
			JLanForm _currentForm = _spyglassPanel.get_currentForm();
			if (_currentForm!=null) {
				ClsFormDetail formCombo = (ClsFormDetail)_comboForms.getSelectedItem();
				ClsFormDetail selected_form = _currentForm.get_container(); 
				if (!formCombo.toString().equalsIgnoreCase(selected_form.toString())) {							
					_comboForms.setSelectedItem(selected_form);
				}
				
				int pageCount =_currentForm._pageList.size();
				int pageError = _errorScriptInfo.currentPage -1;
				if (pageError >= 0 && pageError <  pageCount){
					SetCurrentPage(pageError + 1);						
					JLanPage activePage = _currentForm._pageList.get(pageError);
					ArrayList<FieldObject> fields = activePage.getFieldObjects();
					if (fields!=null){
						for (FieldObject field:fields){
							if (field.getDatum().m_sDataId == _errorScriptInfo.m_pRdDatum.m_sDataId){
								_spyglassPanel.grabFocus();
								JPanel target = (JPanel)field.getTarget();
								target.grabFocus();
								break;
							}
						}
					}
				}
			}				
		}			
	}
	
	public int get_formCurrentPage() {
		return _formCurrentPage;
	}
	
	public JLanForm getCurrentForm(){
		return _spyglassPanel.get_currentForm();
	}
	
	public void setFormIsInTransaction(){
		if (_Document==null) return;
		ListModel model = _listNumeric.getModel(); 
		for (int i=0;i<model.getSize();i++){
			Object object = model.getElementAt(i);
			ClsFormDetail form = null;
			if (object .getClass()==ClsAlphaFormItem.class){
				form = ((ClsAlphaFormItem)object).getFormDetail();
			}else
			if (object .getClass()==ClsFormDetail.class){
				form = ((ClsFormDetail)object);
			}	
			form.isInTransaction = _Document.containsFormById(form);
		}
	}
	
	
	public void setFormIsInTransaction(ClsFormDetail form){
		ListModel model = _listNumeric.getModel();	
		setFormIsInTransaction(model,form);
	}
	
	public void setFormIsInTransaction(ListModel model, ClsFormDetail form){
		for (int pos=0;pos<model.getSize();pos++){
			ClsAlphaFormItem alpha = (ClsAlphaFormItem)model.getElementAt(pos);
			if (alpha.getFormDetail()._strGuId.equalsIgnoreCase(form._strGuId)){
				alpha.getFormDetail().isInTransaction =true;
			}
		}			
	}


	private CScriptInfo _errorScriptInfo = null;
	public void setErrorScriptInfo(CScriptInfo scriptInfo) {
		this._errorScriptInfo = scriptInfo;
	}

	
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		
		
	}
	
	
	public static boolean inDesignerMode = true;
	public static boolean isOpenlibraryFile=false;
	public  void SetUIForLockedTransaction(){ 
		boolean tmpLocked = _Document.oTransDetail._Locked; 
		if(inDesignerMode && isOpenlibraryFile){
			_btnAdd.setEnabled(false);
			_btnRemoveSelectedForm.setEnabled(false);
			_btnMoveFormUp.setEnabled(false);
			_btnMoveFormDown.setEnabled(false);
		}else{
			
			_btnRemoveSelectedForm.setEnabled(!tmpLocked);
			_btnAdd.setEnabled(!tmpLocked);
			_btnMoveFormUp.setEnabled(!tmpLocked);
			_btnMoveFormDown.setEnabled(!tmpLocked); 
		}		
	}

	public boolean isDialogMode() {
		return isDialogMode;
	}

	public void setDialogMode(boolean isDialogMode) {
		this.isDialogMode = isDialogMode;
	}
	
	public  static boolean CheckOS(){
		boolean _ISWindows = false;
		String osName =System.getProperty("os.name");
		try {
			if (osName.startsWith("Mac OS")) {
				_ISWindows = false; 
			} else if (osName.startsWith("Windows")) {
				_ISWindows = true;  
			} else {
				_ISWindows = false;	 			
			}
		} catch (Exception ex) {
			javax.swing.JOptionPane.showMessageDialog(null, Resources.global.getString("ERROR") + ":\n" + ex.getLocalizedMessage());
			
		}
		return _ISWindows;
	}
	
	/************************************************************************************
	 * Deletes all files and subdirectories under dir, and dir itself when dirDelete is set.
	 * Returns true if all deletions were successful.
	 * If a deletion fails, the method stops attempting to delete and returns false.
	 *************************************************************************************/
	public static boolean deleteDir(File dir, boolean dirDelete) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			// list() returns null when the directory cannot be read
			if (children == null) {
				return false;
			}
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]),true);
				if (!success) {
					return false;
				}
			}
		}
		if (dirDelete) return dir.delete();
		else return true;
	}
}
