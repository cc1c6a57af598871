package br.com.sylabex.javaformsapplication.zipform;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.CScriptInfo;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.ui.RibbonBar;
import br.com.sylabex.ui.RibbonButton;
import br.com.sylabex.ui.RibbonPopupMenu;
import com.norralix.docmanager.DocManager;
import java.awt.Component;
import java.awt.Frame;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MainPanel extends JPanel implements ActionListener, KeyListener, ClipboardOwner
{
	protected boolean isDialogMode;
	public SpyglassPanel _spyglassPanel;
	public JScrollPane _scrPane;
	public JTree _treeTransaction;
	
	protected static RibbonButton _btnFormViewQuickFill;
	protected static RibbonButton _btnHighlight;
	
	public RibbonBar fileBar;
	public RibbonBar toolBar;	
	public RibbonBar helpBar;
	public RibbonBar _toolBarNavigation;
	private JComboBox _comboForms;
	
	
	public boolean _treeTransactionChanging = false;
	
	public ClsXmlDocument _Document;
	public String _FormNAString = "N/A";
	
	public static RibbonPopupMenu jFilePopup;
	public static RibbonPopupMenu jToolsPopup;
	private static ZipFormServices _webService;
	
	public LocalUser currentUser;
	
	public Frame _FrameOwner;
	
	protected int _formCurrentPage = 1;
	
	public static boolean _FromApplet	 = false;
	
	private CScriptInfo _errorScriptInfo = null;
	
	public static boolean isOpenlibraryFile=false;
	
	public boolean isApplyTemplate=false;
	
	public String strSelectedLocation = "";
	
	//--------------------------------------------------------------------------------
		protected int loadFormInSpyglass(ClsFormDetail frm)
		{
			_spyglassPanel.ensureSavedStreams();	
			
			if (frm == null)
			{
				_spyglassPanel.clear();
				return 0;
			}
			if (_spyglassPanel.get_currentForm() != null)
				if (frm.toString().equals(_spyglassPanel.getCurrentForm().toString()))
					return frm.getPagesCount();
			JLanForm curForm = frm.getLanForm();
			this.selectTreeTransacionForm(frm, false);
			
			_treeTransactionChanging = true;
				
				_comboForms.setSelectedItem(frm);
				
				_comboForms.repaint();
				
				_treeTransactionChanging = false;
				
			_spyglassPanel.clear(frm);
			_spyglassPanel.setDisplayMode(0);
			
			curForm._FrameOwner = MainPanel.getInstance()._FrameOwner;
			
			int pageCount = curForm._pageList.size();
			for (int p = 0; p < pageCount; p++)
			{
				JLanPage page = curForm._pageList.get(p);
				Spyglass spyPage = new Spyglass(_spyglassPanel, curForm, page, p + 1, 0);
				_spyglassPanel.getSpyglassList().add(spyPage);
			}
			
			_spyglassPanel.layoutPages();
			curForm.recalcAll(1);
			return pageCount;
		}
		//--------------------------------------------------------------------------------
		protected void ensureVisible(JBaseField f)
		{
			_treeTransactionChanging = true;
			Spyglass spy = (Spyglass)f.getParent();
			spy.ensureVisible(f.getBounds());
			spy.repaint();
			_treeTransactionChanging = false;
		}
		//--------------------------------------------------------------------------------
		private void onApplyNA()
		{
			if (_Document != null)
			{
				FormNA frm = new FormNA(_FrameOwner, _FormNAString);
				frm.setLocationRelativeTo(null);
				frm.setVisible(true);
				String action = frm._action;
				if (action.equalsIgnoreCase("apply") || action.equalsIgnoreCase("remove"))
				{
					_Document.setModified(true);
					_FormNAString = frm._text;
					
					JLanForm curForm = _spyglassPanel.get_currentForm();
					
					if (curForm != null)
					{
						for (int i = 0; i < curForm._pageList.size(); i++)
						{
						    JLanPage jpage = _spyglassPanel.getPage(i);
							if (jpage != null)
							{
								ArrayList<FieldObject> fields = jpage.getFieldObjects();
								for (FieldObject field : fields)
								{
                                    int nDataId = field.getDataId();
	                                if (nDataId == 2 || nDataId == 10 || nDataId == 15 || nDataId == 16 || nDataId == 50 || nDataId == 55) continue;
		                            
		                            if (field.getDatum() == null) 
		                                continue;
		                                
		                            short dataType = field.getDatum().m_sDataType;
		                            String strSubform = "";
		                            strSubform = field.getDatum().m_SubForm;
		                            strSubform = strSubform.trim();
		                            
									// only plain text fields that are not part of a subform
									if (dataType == 0 && strSubform.length() == 0)
									{
										JBaseField target = (JBaseField)field.getTarget();
										if (target != null)
										{
											if (action.equalsIgnoreCase("apply"))
											{
												if (target.getDatumText().length() == 0)
												{
													CffDataProperties oDatum = field.getDatum();
								
													if (oDatum.IsTextMask()) {
														
														if (oDatum.getTextMask() != null)
														{
															if (!oDatum.getFreeTextMode())
																oDatum.setFreeTextMode(true);
												
															oDatum.setValue(this._FormNAString);
														} 
														else if (target.getFormatter() != null && oDatum != null) {
														
															if (!oDatum.getFreeTextMode())
																oDatum.setFreeTextMode(true);
												
															oDatum.setValue(this._FormNAString);
														}
													}
													else
														oDatum.setValue(this._FormNAString);
													
												}
											}
											else
											{
												if (action.equalsIgnoreCase("remove"))
												{
													if (target.getDatumText().equalsIgnoreCase(this._FormNAString))
													{
														CffDataProperties oDatum = field.getDatum();
														if (oDatum.IsTextMask() && oDatum.getTextMask() != null)
															oDatum.setFreeTextMode(false);
														oDatum.setValue("");
													}
													
												}
											}
											
			                               
										}
									}
								}
							}
						}
					}
				}
			}
			else
			{
				JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));

			}
		}
		
		

		//--------------------------------------------------------------------------------
		public boolean validPrinting()
		{
			if (_Document!= null)
			{
				JLanForm curForm = _spyglassPanel.get_currentForm();
				if (curForm != null && !curForm.evaluateAll()) 
				{
					_errorScriptInfo = curForm.getErrorScriptInfo();
					return false;
				} 
				else
				{
					return true;
				}
			}
			else
			{
				JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
				return true;
			}
			
				
		}
		//--------------------------------------------------------------------------------
		public boolean promptForSaveIfIsEmpty(String strMessage)
		{
		    JBaseField.saveLastEditorChange();
            JBaseField.autoRemoveLastEditor();
            
			boolean open = true;
			if (_Document != null) 
			{
				if (_Document.data_forms.size() > 0)
				{
					if (_Document.isModified())
					{
						int resp = -1;
							resp = JOptionPane.showConfirmDialog(_FrameOwner , 
															strMessage,
															Resources.global.getString("SAVE_TXN"),  
															JOptionPane.YES_NO_OPTION);
					
						if (resp == JOptionPane.YES_OPTION)
						{
							if (_Document.isDummy)
							{
								if (this.editTransaction())
									this.saveTransaction(false, false);
								else
									open = false;
							}
							else
							{
								this.saveTransaction(false, false);
							}
						}
						else
							open = false;
					}	
					
				}
			}	
			return open;
		}
		
		//--------------------------------------------------------------------------------
		public boolean promptForSave()
		{
			JBaseField.saveLastEditorChange();
			JBaseField.autoRemoveLastEditor();
			
			boolean open = true;
			if (_Document != null) 
			{
				if (_Document.data_forms.size() > 0)
				{
					if (_Document.isModified())
					{
						int resp = -1;
						if (!_Document.isTransactionTemplate())
							resp = JOptionPane.showConfirmDialog(_FrameOwner,
																Resources.global.getString("WANT_SAVE_TXN"),
																Resources.global.getString("SAVE_TXN"),
																JOptionPane.YES_NO_OPTION);
						else
							resp = JOptionPane.showConfirmDialog(_FrameOwner, 
																Resources.global.getString("WANT_SAVE_TEMP"),
																Resources.global.getString("SAVE_TEMP"),  
																JOptionPane.YES_NO_OPTION);
					
						if (resp == JOptionPane.YES_OPTION)
						{
							if (_Document.isDummy)
							{
								if (this.editTransaction())
									this.saveTransaction(false, false);
								else
									open = false;
							}
							else
							{
								this.saveTransaction(false, false);
							}
						}
						else
							open = false;
					}	
				}
			}	
			return open;
		}
	    //--------------------------------------------------------------------------------
		protected boolean saveOpen(){
			JBaseField.saveLastEditorChange();
			JBaseField.autoRemoveLastEditor();
			
			boolean open = true;
			if (isOpenlibraryFile==false)
			{
				if (_Document != null) 
				{
					if (_Document.data_forms.size() > 0)
					{
						if (_Document.isModified())
						{
							int resp = -1;
							if (!_Document.isTransactionTemplate())
								resp = JOptionPane.showConfirmDialog(_FrameOwner,
																	Resources.global.getString("WANT_SAVE_TXN"),
																	Resources.global.getString("SAVE_TXN"),
																	JOptionPane.YES_NO_CANCEL_OPTION);
							else
								resp = JOptionPane.showConfirmDialog(_FrameOwner,
																	Resources.global.getString("WANT_SAVE_TEMP"),
																	Resources.global.getString("SAVE_TEMP"),
																	JOptionPane.YES_NO_CANCEL_OPTION);
						
							if (resp == JOptionPane.YES_OPTION)
							{
								if (_Document.isDummy)
								{
									if (this.editTransaction())
										this.saveTransaction(false, false);
								}
								else
								{
									this.saveTransaction(false, false);
								}
							}
							else if (resp == JOptionPane.CANCEL_OPTION)
								return open = false;
							else	
								_Document.setModified(false);						
						}	
					}
				}
			}
			return open;
			
		}
		//--------------------------------------------------------------------------------
		public void createDocument()
		{

			boolean open = saveOpen();
			
			if (open)
			{
				if (_Document != null)
				{
					_Document.clear();
					_Document = null;
					_treeTransaction.setModel(null);
					_spyglassPanel.detachStrikeOut();
					_spyglassPanel.detachHighlight();
					resetComboFormsModelAndIconsForms();
					checkIfFormIsSelected();
					
					DocManager docMan = this.useDocManager();
					if (docMan != null)
						docMan.closeTransaction();
					
					Runtime.getRuntime().gc();
					
					this.repaint();
				}
				
				this.strSelectedLocation = "";
				
				
				FormTransactionHeader frm = new FormTransactionHeader(_FrameOwner, this);
				frm.setLocationRelativeTo(null);
				frm.setModal(true);
				frm.setVisible(true);
				
				this.isApplyTemplate=false;
								
				if (frm.isOk)
				{
					_spyglassPanel.setActiveForm(null, 0);
					_Document = frm.doc;
					
					if (frm.doc1==null)
					{
						this.strSelectedLocation = frm.strSelectedLocation;
						_Document.fillNotEditableFields(true);
					}
					
					populatePages(false);
					
					

					if (frm.doc1!=null)//Criado nova transacao a partir de outra
					{
						this.isApplyTemplate = ApplyTemplate(frm.doc1, true);
											
						this.strSelectedLocation = frm.strSelectedLocation;
						
						if (_Document!=null)
							_Document.fillNotEditableFields(true);
						
						populatePages(false);
						
						frm.doc1 = null;
						
						boolean coverFound = false;
						if (this.currentUser.autoOpenCoverSheet())
							coverFound = openCoverSheet();
                        if (!coverFound)
							openFirstForm();
					}
					
				}
				frm.dispose();
			}
		}
		//--------------------------------------------------------------------------------
		public void goToFirstPage()
		{
			if (_formCurrentPage > 1)
				SetCurrentPage(1);
			_scrPane.setEnabled(false);
		}
		//--------------------------------------------------------------------------------
		public void goToLastPage()
		{
			JLanForm curForm = _spyglassPanel.get_currentForm();
			if (curForm != null) 
			{
				
				if (_formCurrentPage < _spyglassPanel.get_currentForm()._pageList.size())
					SetCurrentPage(_spyglassPanel.get_currentForm()._pageList.size());
				_scrPane.setEnabled(false);
			}
			
		}
		//--------------------------------------------------------------------------------
		public void goToPreviousPage()
		{
			if (_formCurrentPage > 1)
				SetCurrentPage(_formCurrentPage - 1);
			_scrPane.setEnabled(false);
		}
		//--------------------------------------------------------------------------------
		public void goToNextPage()
		{
			JLanForm curForm = _spyglassPanel.get_currentForm();
			if (curForm != null) 
			{
				if (_formCurrentPage < curForm._pageList.size())
				{
					SetCurrentPage(_formCurrentPage + 1);
					_scrPane.setEnabled(false);
				}
				_scrPane.setEnabled(false);
			}
		}
		//--------------------------------------------------------------------------------
		void changeSpyglassEditMode()
		{
			isDialogMode = !isDialogMode;
			
			JBaseField lastField = JBaseField.getLastField();
			
			if (lastField != null && lastField.isEditing())
				lastField.setRemoveEditorOnFocusLost(true);
			
			
				if (isDialogMode)
					_btnFormViewQuickFill.setText(Resources.global.getString("TOOLBAR_BUTTON_FORM_VIEW"));
				else if (!isDialogMode)
					_btnFormViewQuickFill.setText(Resources.global.getString("TOOLBAR_BUTTON_QUICK_FILL"));
			
			
			
			if (_spyglassPanel._currentForm != null)
			{
				_spyglassPanel.setActiveForm(_spyglassPanel._currentForm, isDialogMode ? 1 : 0);
				
				SetCurrentPage(_formCurrentPage);
			}
			
		}
		//--------------------------------------------------------------------------------
		
		private void FormPreview(ClsFormDetail frm)
		{
			new GlassFormPreview(this, frm);
		}
		//--------------------------------------------------------------------------------
		
		private void selectFormFromComboForm()
		{
			ClsFormDetail frm = null;
			int index = _comboForms.getSelectedIndex();
			if (index >= 0)
			{
				
				frm = (ClsFormDetail)_comboForms.getSelectedItem();
			}
			if (frm != null)
			{
				_comboForms.setToolTipText(frm.toString());
				if (!_treeTransactionChanging)
					selectTreeTransacionForm(frm, true);
			}
		}
		
		public void selectTreeTransacionForm(ClsFormDetail frm, boolean changeTree)
		{
			TreePath path;
			DefaultTreeModel model = (DefaultTreeModel)_treeTransaction.getModel();
			if (model != null)
			{
				DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
				if (root != null)
				{
					int size = root.getChildCount();
					for (int i = 0; i < size; i++)
					{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
						ClsFormDetail lib = (ClsFormDetail)node.getUserObject();
						if (lib.toString().equals(frm.toString()))
						{
							path = new TreePath(node.getPath());
							_treeTransaction.setSelectionPath(path);
							_treeTransaction.scrollPathToVisible(path);
							
							_treeTransaction.repaint();
							if (JBaseField.isSpellChecking)
								return;
								
							if (changeTree)
								valueChanged();
							return;
						}
					}
				}

			}
		}
		
		
		
		/**
		 * Aplica a visibilidade dos recursos conforme o perfil de restrições
		 * do usuário atual e ativa o conteúdo online ou offline.
		 */
		public void setFeatureVisibility()
		{
			if (currentUser != null)
			{
				UserProfile up = currentUser.userProfile;
				
				if (helpBar != null)
				{
					helpBar.setButtonVisible("zipformStore32", up._attrZipformStore > 0); 
				}
			
				if (toolBar != null)
				{
					if (up._attrHideFormControls > 0) {
						
						toolBar.setButtonVisible("exportToPdf32", false);
						toolBar.setButtonVisible("print32", false);
						toolBar.setButtonVisible("fax32", false);
						toolBar.setButtonVisible("signature32", false);
						toolBar.setButtonVisible("spellCheck32", false);
						toolBar.setButtonVisible("calculator32", false);
						toolBar.setButtonVisible("mlsconnect32", false);
						toolBar.setButtonVisible("formsAdvisor32", false);
						
					} else {
						toolBar.setButtonVisible("mlsconnect32", up._attrMLSConnect > 0);
						toolBar.setButtonVisible("formsAdvisor32", up._attrFormsAdvisor > 0);
					}
						
				}
				
				if (jToolsPopup != null)
				{
					int nc =  jToolsPopup.getComponentCount();
					
					String tmpMstr = "";
					JMenuItem tmpItem = null;
					Component components[] = jToolsPopup.getComponents();
					for (int i = 0; i < nc; i++)
					{
						try
						{
							tmpItem = (JMenuItem) components[i];
							
							if (tmpItem != null)
							{
								tmpMstr = tmpItem.getActionCommand();
								
								if (tmpMstr.equalsIgnoreCase("buyernetsheet") || tmpMstr.equalsIgnoreCase("sellernetsheet"))
									components[i].setVisible(up._attrTarNetSheets > 0); 
								
								if (tmpMstr.equalsIgnoreCase("mlsconnect"))
									components[i].setVisible(up._attrMLSConnect > 0); 
								
								if (currentUser != null && currentUser.userProfile != null && currentUser.userProfile._attrHideFormControls > 0) {
									
									if (tmpMstr.equalsIgnoreCase("calculator") || tmpMstr.equalsIgnoreCase("spell check"))
										components[i].setVisible(up._attrHideFormControls < 1);
									
								}
										
							}														
						}
						catch (Exception ex)
						{
							components[i].setVisible(up._attrTarNetSheets > 0);
						}
					}
				}
				
				if (fileBar != null)
				{
					boolean visible = up.showDocusignInfo() || up.showSignixInfo() || up.showAuthentisignInfo();
					fileBar.setButtonVisible("signature32", visible);
					fileBar.setButtonVisible("TXContact_main", currentUser.userProfile._attrHideFormControls < 1);
				}
				
				if (jFilePopup != null)
				{
					boolean visible = up.showDocusignInfo() || up.showSignixInfo() || up.showAuthentisignInfo();
					Component components[] = jFilePopup.getComponents();
					for (Component comp: components)
					{
						try
						{
							JMenuItem tmpItem = (JMenuItem) comp;
							
							String tmpMstr = tmpItem.getActionCommand();
							if (tmpMstr.equalsIgnoreCase("digital signature")){
								comp.setVisible(visible);
							}
							if (tmpMstr.equalsIgnoreCase("TXContact16")){
								comp.setVisible(currentUser.userProfile._attrHideFormControls < 1);
							}									
						}
						catch (Exception ex)
						{
							// it's only a blank menu item that could be here
						}
					}
				}
				if (_btnHighlight != null)
				{
					_btnHighlight.setFocusColor(currentUser.getHilightColor()); 
				}

				if (currentUser.userProfile._attrHideFormControls > 0 && MainPanel._FromApplet)
					_toolBarNavigation.setVisible(false);
				
				validate();
			
				
				if (MainPanel._FromApplet)
				{
					toggleOfflineContent();
				}
				else
				{
					if ((currentUser.getAutoSync() != 2) && this.isConnected())
					{
						if (currentUser._strUserID.trim().length() > 0 && currentUser._strPassword.trim().length() > 0
								&& (currentUser.getAutoSync() == 0 || currentUser.getAutoSync() == 1))
						{
							toggleOnlineContent(true);
						}
						else if (currentUser.getAutoSync() != 2)
						{
							showDesktopUserAction();
							if (currentUser._strUserID.trim().length() > 0 && currentUser._strPassword.trim().length() > 0 && currentUser.zfoMemberGuid.trim().length() > 0)
								toggleOnlineContent(true);
						}
					}
					else if (currentUser.getAutoSync() == 2 
							&& this.isConnected())
					{
						toggleOnlineContentWH(false);
					}
			
				}	
			}
			
		}
		public boolean isConnected()
		{
			
			// evita NPE quando o servico ainda nao foi inicializado
			if (_webService == null)            
				return false;
			return _webService.pingServer();
			
		}
		
		
		public boolean zipVaultOnly()
		{
			
			boolean onlyZipVault = MainPanel._FromApplet 
							   	   && currentUser != null 
							   	   && currentUser.userProfile != null 
							   	   && currentUser.userProfile._attrHideFormControls > 0;
			
			return onlyZipVault;
		}
		
	}
