package br.com.sylabex.javaformsapplication.zipform;
import br.com.sylabex.components.RecentFiles;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.CScriptInfo;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.FieldsLookUpManager;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.sticker.StickersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;
import br.com.sylabex.javaformsapplication.zipform.transaction.frmTransactionContacts;
import br.com.sylabex.ui.RibbonButton;
import br.com.sylabex.ui.RibbonPopupMenu;
import br.com.sylabex.ui.RibbonTabbedPane;

import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.ESignaturesFactory;
import com.pelvaren.javaforms.esignatures.status.SignatureHistory;
import com.pelvaren.javaforms.esignatures.status.TransactionSignature;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.pelvaren.javaforms.ws.signix.SignixDocStatus;
import com.norralix.docmanager.DocManager;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class MainPanel extends javax.swing.JPanel implements java.awt.event.ActionListener, java.awt.event.KeyListener , java.awt.datatransfer.ClipboardOwner
{
    public SpyglassPanel _spyglassPanel;
    public RecentFiles _recentFiles;
    public JTree _treeTransaction;    
    public JScrollPane _scrollPaneListTab;
    public JScrollPane _scrollPaneNumericTab;
    public JSplitPane _splitPaneCenter;
    protected javax.swing.JButton _btnRemoveSelectedForm;
    protected javax.swing.JButton _btnAdd;
    protected javax.swing.JButton _btnMoveFormUp;
    protected javax.swing.JButton _btnMoveFormDown;
    protected static RibbonButton _btnShowHide,_btnHighlight;
    
    public RibbonTabbedPane _tabPanelRibbonBar;
    
    private javax.swing.JComboBox btnZoom;
    protected javax.swing.JComboBox _comboLibrary;        
    private javax.swing.JComboBox _comboForms;
    public javax.swing.JTextField _searchTextFieldTabbedPane;
    
    public ClsXmlDocument _Document;
    public static boolean _WorkingWithTemplate = false;

    public static RibbonPopupMenu jSectionPopup;
    public static RibbonPopupMenu jJumpPopup;
    
    protected BuyerDefaultsManager buyerManager = new BuyerDefaultsManager();
	protected SellerDefaultsManager sellerManager = new SellerDefaultsManager();

    public LocalUser currentUser;
    
    public java.awt.Frame _FrameOwner;

    protected JTextField fieldNavigation;
    protected int _formCurrentPage = 1;

    public static boolean _FromApplet = false;

    private CScriptInfo _errorScriptInfo = null;
    public static boolean isOpenlibraryFile = false;
	/**
	 * Command Handler.
	 *  
	 */
    @Override
	public void actionPerformed(ActionEvent e)
	{
        SpyglassPanel._printWithStickerNotes = false;
        
		if (e.getActionCommand().equalsIgnoreCase("helphelp32") || e.getActionCommand().equalsIgnoreCase("helphelp"))
        {
            DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_HELP_HELP"));           
        }
        else if (e.getActionCommand().equalsIgnoreCase("globalHelp32") || e.getActionCommand().equalsIgnoreCase("globalhelp"))
		{
            DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_HELP_GLOBAL"));
        }
        else if (e.getActionCommand().equalsIgnoreCase("contacts_main") || e.getActionCommand().equalsIgnoreCase("contacts16_main"))
        {
          FormContacts _Contacts = null;
            
          _Contacts = new FormContacts(null, null);
                                    
          if (_Contacts.isConnected)
          {           
              _Contacts.setTransactionList(false, true);
              _Contacts.showDialog();
          }  
        } 
        else if (e.getActionCommand().equalsIgnoreCase("TXContact_main") ||
                 e.getActionCommand().equalsIgnoreCase("TXContact16"))
        {
            if (_Document != null && _Document.oTransDetail._Locked)
            {
                if (_Document.oTransDetail._Locked)
                    JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("TXCONTACT_LOCKED"));
            }
            else
            {
        	ShowBusyBar(true);
                frmTransactionContacts form = new frmTransactionContacts();
                form.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                ShowBusyBar(false);
                form.showDialog();      
            }
        }
        else if (e.getActionCommand().equalsIgnoreCase("help32File") ||
                 e.getActionCommand().equalsIgnoreCase("helpFile"))
        {
            DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_HELP_FILE"));
        }
        else if (e.getActionCommand().equalsIgnoreCase("help32Edit") ||
                 e.getActionCommand().equalsIgnoreCase("helpEdit"))
        {
        	DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_HELP_EDIT"));
        }
        else if (e.getActionCommand().equalsIgnoreCase("help32Tools") ||
                 e.getActionCommand().equalsIgnoreCase("helpTools"))
        {
        	DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_HELP_TOOLS"));
        }
        else if (e.getActionCommand().equalsIgnoreCase("beta32"))
        {
        	DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_BETA_FEEDBACK"));
        }
        else if (e.getActionCommand().equalsIgnoreCase("faq32") ||
                 e.getActionCommand().equalsIgnoreCase("faq"))
        {
        	DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_FAQ"));
        }
        else if (e.getActionCommand().equalsIgnoreCase("navMediaPlay32") ||
                 e.getActionCommand().equalsIgnoreCase("navMediaPlay"))
        {
            DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_NAV_MEDIA_PLAY"));
        }
        else if (e.getActionCommand().equalsIgnoreCase("jump16"))
        {
            if(jJumpPopup != null)
            {
                Rectangle rect = ((JButton)(e.getSource())).getBounds();
                jJumpPopup.show((Component)e.getSource(), 0, (rect.height));
            }
        }
        else if (e.getActionCommand().equalsIgnoreCase("section16"))
        {
            if(jSectionPopup != null)
            {
                Rectangle rect = ((JButton)(e.getSource())).getBounds();
                jSectionPopup.show((Component)e.getSource(), 0, (rect.height));
            }
        }
        else if (e.getActionCommand().compareTo("closeTransaction32") == 0 ||
         e.getActionCommand().compareTo("closeTransaction") == 0)
        {
          closeTransaction();
          isOpenlibraryFile = false;
        }
        else if (e.getActionCommand().compareTo("undo16") == 0)
        {
          if (_Document != null)
            _Document.executeUndo();
        }
        else if (e.getActionCommand().compareTo("redo16") == 0)
        {
          if (_Document != null)
            _Document.executeRedo();
        }
        else if (e.getActionCommand().startsWith("recent_"))
        {
          if (_recentFiles != null)
          {
            String sindex = e.getActionCommand().substring(7);
            OnOpenXZFX(_recentFiles.getAt(Integer.parseInt(sindex)), false);
          } 
        }
        else if ("lookUp".equals(e.getActionCommand()) || "lookUp32".equals(e.getActionCommand()))
        {
            JBaseField.autoRemoveLastEditor();
            FieldsLookUpManager._FrameOwner = this._FrameOwner;
            FieldsLookUpManager.displayManager();            
        }
        else if (e.getActionCommand().compareTo("printSetup") == 0)
        {
        }
        else if ("manageFiles16".equals(e.getActionCommand()) || "manageFiles32".equals(e.getActionCommand()))
        {
            boolean open = saveOpen();
            if (open)
                new FormSync(this._FrameOwner, this);
        }
        else if ("exportTransaction16".equals(e.getActionCommand()))
        {  
            JBaseField.autoRemoveLastEditor();
            // open a file chooser
            JFileChooser _openFileChooser = new JFileChooser(this._Document.oTransDetail._strName);
            FileFilter type1 = new ExtensionFilter("xzfx files", ".xzfx");

            _openFileChooser.addChoosableFileFilter(type1);
            _openFileChooser.setFileFilter(type1);
            _openFileChooser.setSelectedFile(new File(this._Document.oTransDetail._strName));

            int returnVal = _openFileChooser.showSaveDialog(this);

            if (returnVal == JFileChooser.APPROVE_OPTION) 
            {
              File file = _openFileChooser.getSelectedFile();
              _Document.oTransDetail.DateModified = new Date();
              boolean result = _Document.saveTransactionPath(file.getAbsolutePath());
              if (result)
              {
                _Document._strFileToSavePath = file.getAbsolutePath();
                
                _Document.setModified(false);
                JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("TXN_SAVED"));       
              }
            }    
        }
        else if ("NA".equals(e.getActionCommand()))
        {
            onApplyNA();
        }
        else if ("applyIntelliSelected".equals(e.getActionCommand()) || "applyIntelliAll".equals(e.getActionCommand()) ||
                 "intelliCopy16".equals(e.getActionCommand()))
        {
            boolean changeAll = "applyIntelliAll".equals(e.getActionCommand());
            boolean overWriteNonEmpty = false;
            onApplyIntelliCopy(changeAll, overWriteNonEmpty);
        }
        else if ("spellCheck".equals(e.getActionCommand()) || "spellCheck32".equals(e.getActionCommand()))
        {
        	onSpellCheck(true);
        }
        else if ("spellCheckSelected".equals(e.getActionCommand()))
        {
        	onSpellCheck(false);
        }
        else if ("spellCheckAll".equals(e.getActionCommand()))
        {
        	onSpellCheck(true);
        }
        else if ("cut".equals(e.getActionCommand()))
        {                                              
          if (_Document != null)
          {
            if (JBaseField.getLastField() != null)
                JBaseField.getLastField().cut();
          }
          else JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
        else if ("copy".equals(e.getActionCommand()))
        {                                              
          if (_Document != null)
          {
            if (JBaseField.getLastField() != null)
                JBaseField.getLastField().copy();
          }
          else JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
        else if ("paste".equals(e.getActionCommand()))
        {                                              
          if (_Document != null)
          {
            if (JBaseField.getLastField() != null)
            {
            	JBaseField.getLastField().paste();
            	ensureVisible(JBaseField.getLastField());
            }
          }
          else JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
        else if ("todayDate".equals(e.getActionCommand()))
        {
          if (_Document != null)
          {
            Date date = new Date();
            if (JBaseField.getLastField().getDataField().getProperties() != null)
            {
              DateFormat dateFormat = JBaseField.getLastField().getDataField().getProperties().formatDateToDisplay();
              JBaseField.getLastField().setEditorText(dateFormat.format(date) + JBaseField.getLastField().getEditorText());
            }
            else JBaseField.getLastField().setEditorText(DateFormat.getInstance().format(date) + JBaseField.getLastField().getEditorText());            
          }    
          else JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
        else if ("u".equals(e.getActionCommand()))
        {
          if (_Document != null && JBaseField.getLastField() != null)
            JBaseField.getLastField().setEditorText(JBaseField.getLastField().getEditorText().toUpperCase());                          
        }
        else if ("l".equals(e.getActionCommand()))
        {
          if (_Document != null && JBaseField.getLastField() != null)
            JBaseField.getLastField().setEditorText(JBaseField.getLastField().getEditorText().toLowerCase());                     
        } 
        else if ("c".equals(e.getActionCommand()))
        {
          if (_Document != null && JBaseField.getLastField() != null)
          {
            // capitalize the first letter of each space-separated word
            String curText = JBaseField.getLastField().getEditorText();
            String newTetx = "";
            String curChar = "";
            boolean changed = true;
            for(int i = 0; i < curText.length(); i++)
            {
              curChar = "" + curText.charAt(i);
              if(!" ".equals(curChar))
              {
                if (changed)
                {
                  curChar = curChar.toUpperCase();
                  changed = false;
                }
                else curChar = curChar.toLowerCase();
              }
              else changed = true;
              newTetx += curChar;
            }
            JBaseField.getLastField().setEditorText(newTetx);
            
          }                     
        }                 
        else if("colorField".equals(e.getActionCommand()))
        {
          if (_Document != null  && JBaseField.getLastField() != null)
          {
            FieldObject f = JBaseField.getLastField().getDataField();
            Color curColor = f.getTextColor();              
            Color selColor = javax.swing.JColorChooser.showDialog(this, null, curColor);
            if(selColor != null)
            {
              f.changeTextColor(selColor);
              JBaseField.getLastField().repaint();
            }
            _Document.setModified(true);                        
          }            
        }
        else if("colorFields".equals(e.getActionCommand()))
        {
          if (_Document != null)
          {
            Color selColor = javax.swing.JColorChooser.showDialog(this, null, null);
            if(selColor != null)
            {
              JLanForm lf = _spyglassPanel.get_currentForm();
              for (JLanPage jp : lf.getPages()) 
              {
                ArrayList<FieldObject> fields = jp.getFieldObjects();
                for (FieldObject f : fields)  
                  f.changeTextColor(selColor);  
              }
              _spyglassPanel.repaint(); 
              _Document.setModified(true);              
            }
          }            
        }
        else if("option32".equals(e.getActionCommand()) || "option".equals(e.getActionCommand()))
        {            
        }
        else if("printCurrent".equals(e.getActionCommand()))
        {                                              
          if (_Document != null)
          {    
            JBaseField.autoRemoveLastEditor();                 
            try 
            {  
                if (!validPrinting())
                {
                    pointToErrorField();
                    return;
                }
                List<ClsFormDetail> data_forms = new ArrayList<ClsFormDetail>();
                data_forms.add(_spyglassPanel._currentForm);
                FramePrint frmPrint = new FramePrint(_FrameOwner, data_forms, _spyglassPanel);
                frmPrint.printFormDirectly();
                restoreForm();
              } 
            catch (Exception ex)
            {
              System.err.println("Error: " + ex.getMessage());
            }                
          }
          else JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
        else if("printAll".equals(e.getActionCommand()))
        {                                              
          if (_Document != null)
          {
            JBaseField.autoRemoveLastEditor();
            try 
            {
              FramePrint frmPrint = new FramePrint(_FrameOwner, _Document.data_forms, _spyglassPanel);
              frmPrint.setModal(true);
              frmPrint.setVisible(true);
              if (frmPrint != null && frmPrint._notValidPrinting && frmPrint._notValidForm != null)
              {
                JLanForm errForm = frmPrint._notValidForm.getLanForm();
                _errorScriptInfo = errForm.getErrorScriptInfo();
                this._spyglassPanel.setActiveForm(frmPrint._notValidForm, 0);
                frmPrint.dispose();
                pointToErrorField();
                return;
              }
              else
                frmPrint.dispose();
              
            } 
            catch (Exception ex)
            {
              System.err.println("Error: " + ex.getMessage());
            }              
          }
          else JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
        else if ("printBlankFromLibrary".equals(e.getActionCommand()))
        {
          List<ClsFormDetail> forms = getSelectedFormFromLibrary();
          this.PrintSampleOrBlank(currentUser.userProfile._attrDemo > 0, forms);
        } 
        else if ("printSampleFromLibrary".equals(e.getActionCommand()))
        {
          List<ClsFormDetail> forms = getSelectedFormFromLibrary();
          PrintSampleOrBlank(true, forms);
        }    
        else if ("printBlank".equals(e.getActionCommand())) 
        {
          if (!validPrinting())
          {
              pointToErrorField();
              return;
          }            
          List<ClsFormDetail> data_forms = getSelectedFormsInTransactionTree();
          if (data_forms.size() > 0)
            PrintSampleOrBlank(currentUser.userProfile._attrDemo > 0, data_forms);
        }
        else if ("printSample".equals(e.getActionCommand()))
        {
            List<ClsFormDetail> data_forms = getSelectedFormsInTransactionTree();
            if (data_forms.size() > 0)
              PrintSampleOrBlank(true, data_forms);
        }      
        else if ("formPreview".equals(e.getActionCommand()))
        {  
          JBaseField.autoRemoveLastEditor();
          ClsFormDetail frm = getSelectedFormFromLibrary().get(0);
          if (frm != null)
          {
            if (_Document != null && _Document.data_forms != null && _Document.data_forms.size() > 0)
            {
              for(ClsFormDetail fm : _Document.data_forms)  
              {
                 if (frm.toString().equalsIgnoreCase(fm.toString()))
                 {
                    JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("CANNOT_FORM_PREVIEW"));
                    return;
                 }
              }
            }
            FormPreview(frm);              
          }
        }
        else if("exportToPdf".equals(e.getActionCommand()) || "exportToPdf32".equals(e.getActionCommand()))
        {
        	exportPdf(false);
        }
        else if("signature".equals(e.getActionCommand()) || "signature32".equals(e.getActionCommand()))
        {
            if (_Document != null)
            {
              if (currentUser.userProfile._attrDemo < 1)
              {
            	  JBaseField.autoRemoveLastEditor();
                  if (!FormProgress.isProcessing)
                  {              
                	  ESignaturesEngine signaturesManager = ESignaturesFactory.getESignaturesManager(this.currentUser);
                	  
            		  if (signaturesManager.mustSave()) 
            		  {
            			  if (!this.promptForSave())
            				  return;
            		  }
            		  CommandHandler.handleCommand(1);
                  }
                  else JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("PROCESS_RUNNING_WARNING"));
              }
              else {showInvatemessage();}             
            } 
            else JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
            
        }
        else if ("signStatus".equals(e.getActionCommand()))
        {
          if (_Document != null)
          {
        	  // foo is fixed at 1, so the signature history is always shown
        	  int foo = 1;
        	  if (foo == 0)
        	  {
        		  List<SignixSubmission> subs = _Document.getSubmissions();
        		  SignixDocStatus status = new SignixDocStatus(_FrameOwner, subs);
        		  status.setVisible(true);
        	  }
        	  else 
        	  {
        		  List<TransactionSignature> packets = _Document.getSignaturePackets();
        		  SignatureHistory history = new SignatureHistory(_FrameOwner, packets);
        		  history.setVisible(true);
        	  }
          }
          else JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
        else if ("searchForForm".equals(e.getActionCommand()))
        {
          FormSearchOptions frm = new FormSearchOptions(_FrameOwner, this);
          frm.setLocationRelativeTo(null);
          frm.setVisible(true);
        }
        else if ("mail32".equals(e.getActionCommand()) || "mail".equals(e.getActionCommand()))
        {
          if (_Document != null)
          {
              JBaseField.autoRemoveLastEditor();
              onSendEmail();
          }                               
          else JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
        else if ("fax32".equals(e.getActionCommand()) || "fax".equals(e.getActionCommand()))
        {
          if (_Document != null)
          {
        	  JBaseField.autoRemoveLastEditor();
              onSendFax();
          }
          else JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
        else if ("lock32".equals(e.getActionCommand()) || "lock".equals(e.getActionCommand()))
        {
          if (_Document != null)
          {
            JBaseField.autoRemoveLastEditor();
            FormLockTransaction frm = new FormLockTransaction(_FrameOwner, _Document);
            frm.setLocationRelativeTo(null);
            frm.setVisible(true);
            if (frm._isOK)
            {
              populatePages(false);
              _spyglassPanel.repaint();
              
              DocManager docMan = this.useDocManager();
              if (docMan != null)
              {
            	  String sDates = docMan.getExpirationDates();
                  
            	  if (_Document.oTransDetail._Locked && ishasAnyDocs(docMan))
                  {
                      FormAdjustExpDate adjustNewDate = new FormAdjustExpDate(getInstance()._FrameOwner, sDates);
                      int response = adjustNewDate.RetValue;
                      
                      if (response == 1)
                      	setNewExpirationDate(sDates, docMan, null);
                          
                      else if (response == 2)
                      	setNewExpirationDate(sDates, docMan, adjustNewDate.getManualDate());
                  }
                  else
                      setNewExpirationDate(sDates, docMan, null);
              }
              
              if (!_Document.isTransactionTemplate())
                _Document.oTransDetail._strStatus = _Document.oTransDetail._Locked ? "Locked" : "Active";
              
              if (this.zipVaultOnly())
              {  
            	  String oldGuid = _Document.oTransDetail._strGuId;
                  _Document.oTransDetail._strGuId = java.util.UUID.randomUUID().toString(); 
                  _Document._strFileToSavePath = null;
                  _Document.clearSubmissions();
                                    
                  this._Document.setModified(true);
                  this._Document.setModifiedHeader(true);
                  
                saveTransaction(false, false);
                                                     
                if (_FromApplet)
                {
                    this.CopyDocsToTransaction(oldGuid, this._Document.oTransDetail._strGuId);
                    try
                    {
                      get_webService().removeTransaction(oldGuid);
                    } catch (RemoteCallFailure e1) { e1.printStackTrace(); }
                }
              
                _treeTransaction.repaint();
              }
              
            }
            
            if (!this._Document.isTransactionTemplate())
              this._Document.oTransDetail._strStatus = (this._Document.oTransDetail._Locked ? "Locked" : "Active");
      
            setToolbarButtonStatus();
            this._btnRemoveSelectedForm.setEnabled(!this._Document.oTransDetail._Locked);
            this._btnAdd.setEnabled(!this._Document.oTransDetail._Locked);
            this._btnMoveFormUp.setEnabled(!this._Document.oTransDetail._Locked);
            this._btnMoveFormDown.setEnabled(!this._Document.oTransDetail._Locked);
          }
          else JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
         else if("applyTemplate".equals(e.getActionCommand()))
        {
          if (_Document != null)
          {
        	  JBaseField.autoRemoveLastEditor();
            FormApplyTemplate frmTemplate = new FormApplyTemplate(_FrameOwner, this);
            frmTemplate.setModal(true);
            frmTemplate.setLocationRelativeTo(null);
            frmTemplate.setVisible(true);
          }
          else JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
        else if("newTemplate16".equalsIgnoreCase(e.getActionCommand()))
        {
            _WorkingWithTemplate = true;
            createDocument();
        }   
        else if(e.getActionCommand().compareTo("comboBoxChanged") == 0)
        {
          if (e.getSource() == _comboLibrary)
          {
        	  ClsLibraryDetail library = (ClsLibraryDetail)_comboLibrary.getSelectedItem();
              String libName = Resources.global.getString("ALL_LIBRARIES");
              if (library != null)
              {
                  ArrayList<ClsFormDetail> actualFormsList = library._forms;
                  this.fillAllFormList(actualFormsList, library.toString().startsWith(libName));
                  JScrollBar vScrollBar = _scrollPaneListTab.getVerticalScrollBar();
                  vScrollBar.setValue(0);
                  vScrollBar = _scrollPaneNumericTab.getVerticalScrollBar();
                  vScrollBar.setValue(0);
              }    
              this.setFormIsInTransaction();
          }
          else if(e.getSource() == btnZoom)
          {
                final int selectedPage = _formCurrentPage;
                btnZoom.setSelectedIndex(_spyglassPanel.SetZoomIndex(btnZoom.getSelectedIndex()));
                SwingUtilities.invokeLater(new Runnable() 
                {
                    public void run() 
                    {
                        JBaseField f = JBaseField.getLastField();
                        if(f != null && f.isEditing())
                        {
                            Spyglass spy = ((Spyglass)f.getParent());
                            spy.ensureVisible((f.getBounds()));
                        }
                        else
                        	SetCurrentPage(selectedPage);
                    }
                });                
          }
          else if(e.getSource() == _comboForms)
            selectFormFromComboForm();
        }
        else if(e.getSource() == fieldNavigation)
        {
          int page = Integer.parseInt(fieldNavigation.getText());
          JLanForm curForm = _spyglassPanel.get_currentForm();          
          if (curForm != null)
          {
            if (page <= curForm._pageList.size())
            {  
              SetCurrentPage(page);
            }
          }
        }
        else if(e.getSource() == _searchTextFieldTabbedPane)
        {
        	fillListSearch();
        }
        else if (e.getActionCommand().compareTo("addform") == 0)
        {
            ArrayList<ClsFormDetail> forms = getSelectedFormFromLibrary();
            if (forms != null && forms.size() > 0)
            {
            	for(ClsFormDetail frm : forms)
            	{
	                addTransactionForm(frm, true);
            	}
            }
        }
        else if (e.getActionCommand().compareTo("removeform") == 0)
        {
          onRemoveForm();
        } 
        else if (e.getActionCommand().compareToIgnoreCase("info32") == 0)
        {            
            FormSystemInfo systemInfo;
            systemInfo = new FormSystemInfo(this._FrameOwner);
            systemInfo.setModal(true);
            systemInfo.setLocationRelativeTo(null);
            systemInfo.setVisible(true);
        }
        else if (e.getActionCommand().compareToIgnoreCase("go2first") == 0)
        {
            goToFirstPage();            
        }
        else if (e.getActionCommand().compareToIgnoreCase("previous") == 0)
        {
            goToPreviousPage();
        }
        else if (e.getActionCommand().compareToIgnoreCase("Next") == 0)
        {
        	goToNextPage();            
        } 
        else if (e.getActionCommand().compareToIgnoreCase("go2last") == 0)
        {
        	goToLastPage();          
        } 
        else if (e.getActionCommand().compareToIgnoreCase("hidemanager") == 0)
        {            
            _splitPaneCenter.setDividerLocation(0);
            _tabPanelRibbonBar.setVisible(false);
            _btnShowHide.setActionCommand("showmanager");
            _btnShowHide.setIcon(Resources.getImageResource(this, "images/minimizeform.png"));
            _btnShowHide.setToolTipText(Resources.global.getString("MINIMIZE_FORM_MANAGER"));
        }
        else if (e.getActionCommand().compareToIgnoreCase("showmanager") == 0)
        {
            _splitPaneCenter.setDividerLocation(365);
            _tabPanelRibbonBar.setVisible(true);
            _btnShowHide.setActionCommand("hidemanager");
            _btnShowHide.setIcon(Resources.getImageResource(this, "images/maximizeform.png"));
            _btnShowHide.setToolTipText(Resources.global.getString("MAXIMIZE_FORM_MANAGER"));
        }     
        else if (e.getActionCommand().compareToIgnoreCase("newNote") == 0)
        {
          if (_Document != null)
          {
            JLanForm lanForm = _spyglassPanel.get_currentForm();
            if (lanForm != null)
            {
              JLanPage jpage = _spyglassPanel.getPage(_formCurrentPage - 1);
              if (jpage != null)
              {
                Spyglass spyglass = jpage.get_Component();
                if (spyglass != null)
                {
                  Point pt = spyglass.getTopLeftVisibleArea();
                  spyglass.createSticker(pt.x + 10, pt.y + 10);
                }
              }
            }            
            else JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("NO_FORM")); 
          }
          else JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));          
        }
        else if(e.getActionCommand().compareToIgnoreCase("showAllNotes") == 0)
        {
            if (_Document != null)
            {            
              JLanForm lanForm = _spyglassPanel.get_currentForm();
              if (lanForm != null)
              {
                JLanPage jpage = _spyglassPanel.getPage(_formCurrentPage - 1);
                if (jpage != null)
                {
                  Spyglass spyglass = jpage.get_Component();
                  if (spyglass != null)
                  {
                    StickersManager _stickersManager = spyglass.getStickersManager();
                    if (_stickersManager != null)
                    {                      
                      _stickersManager.showAll();
                      this._spyglassPanel.repaint();
                      _Document.setModified(true);
                    }
                  }
                }
              }            
              else JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NO_FORM")); 
            }
            else JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));           
        } 
        else if(e.getActionCommand().compareToIgnoreCase("hideAllNotes") == 0)
        {
            if (_Document != null)
            {              
              JLanForm lanForm = _spyglassPanel.get_currentForm();
              if (lanForm != null)
              {
                JLanPage jpage = _spyglassPanel.getPage(_formCurrentPage - 1);
                if (jpage != null)
                {
                  Spyglass spyglass = jpage.get_Component();
                  if (spyglass != null)
                  {
                    StickersManager _stickersManager = spyglass.getStickersManager();
                    if (_stickersManager != null)
                    {
                      _stickersManager.hideAll();
                      this._spyglassPanel.repaint();
                      _Document.setModified(true);
                    }
                  }
                }
              }            
              else JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NO_FORM")); 
            }
            else JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));      
        }             
        else if(e.getActionCommand().compareToIgnoreCase("deleteAllNotes") == 0)
        {
            onDeleteAllNotes();
        }   
        else if(e.getActionCommand().compareToIgnoreCase("clauseEditor32") == 0 ||
                e.getActionCommand().compareToIgnoreCase("clauseEditor") == 0)
        {
          FormClauseEditor formClause = new FormClauseEditor(_FrameOwner, this);
          formClause.setLocationRelativeTo(null);
          formClause.setVisible(true);
          if (formClause._isOK)
          {
              JBaseField f = JBaseField.getLastField();
              if (f != null && f.getEditor() != null)
              {
              	f.getEditor().grabFocus();
                  String text = formClause.getClause();
                  StringSelection data = new StringSelection(text);
                  Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                  clipboard.setContents(data, data);
                  f.getEditor().paste();
            		ensureVisible(f);
              }
              else 
                  JOptionPane.showMessageDialog(null, Resources.global.getString("A_FIELD_MUST_BE_SELECTED"));
          }
          formClause.dispose();
          formClause = null;
        }
        else if(e.getActionCommand().compareToIgnoreCase("calculator32") == 0 ||
                e.getActionCommand().compareToIgnoreCase("calculator") == 0)
        {
          FormMortgageCalculator dlgCalc = new FormMortgageCalculator(this);
          dlgCalc.setModal(true);
          dlgCalc.setLocationRelativeTo(null);
          dlgCalc.setVisible(true);
          if (dlgCalc._isOK)
          {
              JBaseField f = JBaseField.getLastField();
              if(f != null && f.getEditor() != null)
              {
              	f.getEditor().grabFocus();
                  String text = dlgCalc.getPaste();
                  StringSelection data = new StringSelection(text);
                  Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                  clipboard.setContents(data, data);
                  f.getEditor().paste();
            		ensureVisible(f);
              }
              dlgCalc.dispose();
              dlgCalc = null;
          }    
        }
        else if(e.getActionCommand().compareToIgnoreCase("buyernetsheet") == 0 ||
                e.getActionCommand().compareToIgnoreCase("sellernetsheet") == 0)
        {
          JDialog JNetSheet;
          if (e.getActionCommand().compareToIgnoreCase("buyernetsheet") == 0)
          {
            JNetSheet = new FormBuyerDefaults(_FrameOwner, buyerManager);
            JNetSheet.setLocationRelativeTo(null);
            JNetSheet.setVisible(true);
            ((FormBuyerDefaults)JNetSheet).dispose();
            JNetSheet = null;
          }
          else // == "sellernetsheet"
          {
            JNetSheet = new FormSellerDefaults(_FrameOwner, sellerManager);
            JNetSheet.setLocationRelativeTo(null);
            JNetSheet.setVisible(true);            
            ((FormSellerDefaults)JNetSheet).dispose();
            JNetSheet = null;            
          }   
                      
        }
        else if(e.getActionCommand().compareToIgnoreCase("olddesktopfiles") == 0)
        {
        	if (LoadOldFile())
        		ShowOldFile();
        }
        else if(e.getActionCommand().equalsIgnoreCase("dialogView32") || 
                e.getActionCommand().equalsIgnoreCase("dialogView"))
        {
            changeSpyglassEditMode();
        }
        else if(e.getActionCommand().equalsIgnoreCase("addendum32") || 
                e.getActionCommand().equalsIgnoreCase("addendum16"))
        {          
          if (_Document != null)
          {
        	  JLanForm lanForm = _spyglassPanel.get_currentForm();
        	  if (lanForm != null)
        	  {
                 addPageToSelectedForm();
        	  }
        	  else JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("NO_FORM"));
          }
          else JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
        else if (e.getActionCommand().equalsIgnoreCase("removepage"))
        {
          removeSelectedAddendum();  
        }
        else if(e.getActionCommand().equalsIgnoreCase("zipformStore") || 
                e.getActionCommand().equalsIgnoreCase("zipformStore32"))
        {            
            String url = Resources.urls.getString("URL_ZIPFORM_STORE");
            if (_FromApplet)
                url = url.replace("appid=zfd", "appid=zfo");
            
            url += currentUser.userProfile._strMemberId;
            DesktopBrowserLauncher.openUrl(url);      
        }    
        else if(e.getActionCommand().equalsIgnoreCase("showformversion"))
        {
          if (_Document != null)
          {
            FormVersions frm = new FormVersions(_FrameOwner, _Document);
            frm.setLocationRelativeTo(null);
            frm.setVisible(true);
          }
          else JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("NOT_HAVE_TXN")); 
        }  
        else if(e.getActionCommand().equalsIgnoreCase("strikeThrough"))
        {
        	if (_spyglassPanel.isHighlightTool())
        		_spyglassPanel.toggleHighlight(0);

        	_spyglassPanel.toggleStrike();
        }
        else if(e.getActionCommand().equalsIgnoreCase("highlight"))
        {
        	if (_spyglassPanel.isStrikeoutTool())
        		_spyglassPanel.toggleStrike();

        	_spyglassPanel.toggleHighlight(_btnHighlight.getFocusColor().getRGB());
        }
        else if(e.getActionCommand().equalsIgnoreCase("formsDelete"))
        {        	
        	if (confirmToRemove(1))
	        	removeLibraryForms();
        }
        else if(e.getActionCommand().equalsIgnoreCase("logosDelete"))
        {        	
        	if (confirmToRemove(0))
	        	removeLogos();
        } 
        else if(e.getActionCommand().equalsIgnoreCase("mlsconnect32") || e.getActionCommand().equalsIgnoreCase("mlsconnect"))  
        {
        	CommandHandler.handleCommand(0);  
        }          
                   
        if(_spyglassPanel != null && _errorScriptInfo == null)
        {
        }
        
	}	

}
