package br.com.sylabex.javaformsapplication.zipform;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.DrawContext;
import br.com.sylabex.components.i32.SpyGlassFocusTraversalPolicy;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.ui.RibbonPopupMenu;
import com.pelvaren.javaforms.util.FontManager;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.poi.poifs.filesystem.Entry;

public class MainPanel  extends javax.swing.JPanel implements ActionListener
                                         , KeyListener, ClipboardOwner
{

    public SpyglassPanel _spyglassPanel;
    public DefaultListModel _alphabeticModel; //list of forms of a open library in the combobox
    protected javax.swing.JComboBox _comboLibrary;
    private ArrayList<ClsLibraryDetail> combo_libraries;
    public ClsXmlDocument _Document; //Transaction
    
    public static String _strFontsPath = ""; //path to the fonts directory
    public static String _strDatPath = ""; //path to the DAT directory  (for saving)

    public static RibbonPopupMenu jFilePopup; //Popup menu for File in Ribbon tool bar
    public static RibbonPopupMenu jEditPopup; //Popup menu for Edit in Ribbon tool bar
    public static RibbonPopupMenu jToolsPopup; //Popup menu for Tools in Ribbon tool bar
    public static RibbonPopupMenu jSavePopup; //Popup menu for Save in ribbon tool bar
    public static RibbonPopupMenu jNotePopup; //Popup menu for Note in Ribbon tool bar
    public static RibbonPopupMenu jTemplatePopup; //Popup menu for Template in Ribbon tool bar
    public static RibbonPopupMenu jSpellCheckPopup; //Popup menu for SpellCheck in Ribbon tool bar
    public static RibbonPopupMenu jPrintPopup; //Popup menu for Print in Ribbon tool bar
    public static RibbonPopupMenu jSignaturePopup; //Popup menu for Signature in Ribbon tool bar
    public static RibbonPopupMenu jTextCasePopup; //TextCase popup

    JMenuItem filePrintBlank = null;
    JMenuItem jPrintPopupPrintBlank = null;

    protected static  UsersManager userManager;
    public LocalUser currentUser;

    public Frame _FrameOwner;
    
    public static boolean _FromApplet = false;

    //DATA FIXED TABLE
    public LinkedHashMap<Integer, ClsData> data_fixed_d = null;  
    
    public static String pathToVirtualStore = "";     
    public static boolean isOpenlibraryFile = false;


    //Copies the lookup (.dat) files of an older desktop installation
    //into the current DAT folder
    
    private static void ImportOldLookUpFields() throws NumberFormatException, IOException, ParseException {
        pathToVirtualStore = GetVirtualStorePath();
        
       FilenameFilter filter1 = new FilenameFilter() {
           @Override
           public boolean accept(File dir, String name) {
               return name.endsWith(".dat") || name.endsWith(".DAT");
           }
       };
       
        String tmpPath = System.getProperty("user.dir");
        String[] strPaths = null;
        String PathToDesktopFolder = "";
            
        //First check to see if there is a user defined path
        File file = new File(tmpPath+File.separator + "pathToOldDesktop.txt");
        if(file.exists())
        {
            strPaths = readPathFile(tmpPath+File.separator + "pathToOldDesktop.txt");
            if(strPaths.length > 0)
            {
                PathToDesktopFolder = strPaths[0] + File.separator + "DAT";
            }
        }
        if(PathToDesktopFolder.trim().length() > 0)
        {
            file = new File(PathToDesktopFolder);
            
            String instDir = _strDatPath;
            if (file.isDirectory()) 
            {
                ArrayList<File> files = GetListOfFiles(file, pathToVirtualStore, filter1);
                if(files != null && files.size() > 0)
                {
                    FormProgress frm = new FormProgress(MainPanel.getInstance()._FrameOwner);
                    frm.setLocationRelativeTo(null);         
                    frm.setProgressLimit(100);
                    frm.setTitle(Resources.global.getString("CONVERTING_PREVIOUS_DESKTOP_LOOKUPS"));
                    frm.setVisible(true);

                    int cnt = 0;
                    String tmpNewFileName = "";
                    for (File file1 : files) 
                    {
                        if(++cnt > 100)
                        {
                            cnt = 0;
                        }
                        frm.setProgressValue(cnt);
                        frm.setProcessTitle(file1.getName());
                        
                        tmpNewFileName = instDir + File.separator + file1.getName();
                        try {
                            copy(file1.getAbsolutePath(), tmpNewFileName) ;
                        } catch (IOException e) {

                            System.err.println(e.getMessage());
                        }
                    }
                    frm.setVisible(false);
                    frm.dispose();
                }
            }
        }
    }

    public static void copy(String fromFileName, String toFileName) throws IOException {
      File fromFile = new File(fromFileName);
      File toFile = new File(toFileName);

      if (!fromFile.exists())
          return;
      
      if(!fromFile.isFile())
            return;
            
      if(!fromFile.canRead())
            return;
        
      String parent = toFile.getParent();
      if (parent == null)
              parent = System.getProperty("user.dir");

      File dir = new File(parent);
      if(!dir.canWrite())
            return;

      FileInputStream from = null;
      FileOutputStream to = null;
      try {
        from = new FileInputStream(fromFile);
        to = new FileOutputStream(toFile);
        byte[] buffer = new byte[4096];
        int bytesRead;

        while ((bytesRead = from.read(buffer)) != -1)
          to.write(buffer, 0, bytesRead); // write
      } finally {
        if (from != null)
          try {
            from.close();
          } catch (IOException e) {
            ;
          }
        if (to != null)
          try {
            to.close();
          } catch (IOException e) {
            ;
          }
      }
    }

    public static String[] readPathFile(String strZipForm) throws NumberFormatException, IOException, ParseException {
        String[] strRet = new String[2];
        File file = new File(strZipForm);
        String localFile = file.getAbsolutePath();
        if (file.exists()) {
            BufferedReader fh = new BufferedReader(new FileReader(localFile));
            String s = "";
            int i = 0;
                while ((s = fh.readLine()) != null) {
                strRet[i] = s; 
                i++;
            }
            fh.close();
        }

        return strRet;
    }
    
    private void createShowAllMenu()
    {
        //POPUP FILE
        jFilePopup.AddGlobal("POPUP_ITEM_NEW","new",true);
        jFilePopup.AddGlobal("POPUP_ITEM_TXCONTACTS","TXContact16",true);
         //Template
        JMenu template = jFilePopup.AddMenuGlobal("POPUP_ITEM_TEMPLATE");
        template.setIcon(Resources.getImageResource(this, "images/applyTemplate16.png"));                    
        jFilePopup.AddGlobal("POPUP_ITEM_CREATE_TEMPLATE", "newtemplate16", template,false);
        jFilePopup.AddGlobal("POPUP_ITEM_APPLY_TEMPLATE", "applyTemplate", template, false);
        jFilePopup.AddGlobal("POPUP_ITEM_OPEN","open",true);
        jFilePopup.AddGlobal("POPUP_ITEM_CLOSE","closeTransaction",true);
        //Save
        jFilePopup.addSeparator();
        JMenu save = jFilePopup.AddMenuGlobal("POPUP_ITEM_SAVE");
        save.setIcon(Resources.getImageResource(this, "images/save16.png"));
        jFilePopup.AddGlobal("POPUP_ITEM_SAVE","save16",save,false);
        jFilePopup.AddGlobal("POPUP_ITEM_SAVE_AS","saveAs16", save, false);
        jFilePopup.AddGlobal("POPUP_ITEM_SAVE_AS_TEMPLATE", "saveAsTemplate", save, false);              
        jFilePopup.AddGlobal("POPUP_ITEM_PDF", "exportToPdf", true); 
        jFilePopup.addSeparator();
        jFilePopup.AddGlobal("POPUP_ITEM_MANAGE_FILE", "manageFiles16", true);
        jFilePopup.addSeparator();

        //duplicate save entries in the save popup
        jSavePopup.AddGlobal("POPUP_ITEM_SAVE","save16",false);
        jSavePopup.AddGlobal("POPUP_ITEM_SAVE_AS","saveAs16", false);
        jSavePopup.AddGlobal("POPUP_ITEM_SAVE_AS_TEMPLATE", "saveAsTemplate", false);              
        //Print
        JMenu filePopupPrint = jFilePopup.AddMenuGlobal("POPUP_ITEM_PRINT");
        filePopupPrint.setIcon(Resources.getImageResource(this, "images/print16.png"));
        jFilePopup.AddGlobal("POPUP_ITEM_PRINT_SELECTED_FORM", "printCurrent", "print16", filePopupPrint, false);        
        jFilePopup.AddGlobal("POPUP_ITEM_PRINT_ALL_FORMS", "printAll","print16",filePopupPrint, false);
        filePrintBlank = jFilePopup.AddGlobal("POPUP_ITEM_PRINT_BLANK_FORM", "printBlank", "print16", filePopupPrint, false);
        jFilePopup.AddGlobal("POPUP_ITEM_PRINT_SAMPLE_FORM", "printSample", "print16",filePopupPrint, false);  
        jFilePopup.addSeparator();
        jFilePopup.AddGlobal("POPUP_ITEM_SEND_MAIL","mail",true); 
        jFilePopup.AddGlobal("POPUP_ITEM_SEND_FAX","fax",true); 
        //Signature
        JMenu filePopupSign = jFilePopup.AddMenuGlobal("POPUP_ITEM_SIGNATURE");
        filePopupSign.setIcon(Resources.getImageResource(this, "images/signature.png"));        
        jFilePopup.AddGlobal("POPUP_ITEM_SIGNATURE_SIGN","signature","signature",filePopupSign,false);
        jFilePopup.AddGlobal("POPUP_ITEM_SIGNATURE_STATUS","signStatus","signature",filePopupSign,false);
        jFilePopup.AddGlobal("POPUP_ITEM_LOCK_UNLOCK","lock",true);
        jFilePopup.AddGlobal("POPUP_ITEM_HELP","helpFile",true);                        

        jFilePopup.addSeparator();
        //POPUP EDIT
        jEditPopup.AddGlobal("POPUP_ITEM_EDIT_TRANSACTION_HEADER", "editTransactionHeader",true);
        jEditPopup.addSeparator();
        jEditPopup.AddGlobal("POPUP_ITEM_CUT","cut",true);
        jEditPopup.AddGlobal("POPUP_ITEM_COPY","copy",true);
        jEditPopup.AddGlobal("POPUP_ITEM_PASTE","paste",true);
        jEditPopup.addSeparator();
        JMenuItem undoItem = jEditPopup.AddGlobal("POPUP_ITEM_UNDO","undo16",true);
        undoItem.setMnemonic(KeyEvent.VK_T);
        JMenuItem redoItem = jEditPopup.AddGlobal("POPUP_ITEM_REDO","redo16",true);
        redoItem.setMnemonic(KeyEvent.VK_R);
        jEditPopup.addSeparator();
        //TEXT CASE
        JMenu changeTextCase = jEditPopup.AddMenuGlobal("POPUP_ITEM_CHANGE_TEXT_CASE");
        changeTextCase.setIcon(Resources.getImageResource(this, "images/textcase16.png"));        
        jEditPopup.AddGlobal("POPUP_ITEM_UPPER_CASE","u", changeTextCase, false);
        jEditPopup.AddGlobal("POPUP_ITEM_LOWER_CASE","l",changeTextCase,false);
        jEditPopup.AddGlobal("POPUP_ITEM_CAPITALIZE","c", changeTextCase,false);

        jTextCasePopup = new RibbonPopupMenu(this);
        jTextCasePopup.AddGlobal("POPUP_ITEM_UPPER_CASE","u",false);
        jTextCasePopup.AddGlobal("POPUP_ITEM_LOWER_CASE","l",false);
        jTextCasePopup.AddGlobal("POPUP_ITEM_CAPITALIZE","c",false);
        
        //STRIKETHROUGH
        jEditPopup.addSeparator();
        jEditPopup.AddGlobal("POPUP_ITEM_STRIKETHROUGH", "strikeThrough", true);
        jEditPopup.AddGlobal("POPUP_ITEM_NA","NA",true);        
        jEditPopup.AddGlobal("POPUP_ITEM_CLAUSES","clauseEditor",true);
        //Note
        JMenu notes = jEditPopup.AddMenuGlobal("POPUP_ITEM_NOTES");
        notes.setIcon(Resources.getImageResource(this, "images/notes16.png"));        
        jEditPopup.AddGlobal("POPUP_ITEM_NEW_NOTE","newNote", notes, false);
        jEditPopup.AddGlobal("POPUP_ITEM_SHOW_ALL_NOTE","showAllNotes",notes,false);
        jEditPopup.AddGlobal("POPUP_ITEM_HIDE_ALL_NOTE","hideAllNotes",notes,false);
        jEditPopup.AddGlobal("POPUP_ITEM_DELETE_ALL_NOTE","deleteAllNotes",notes,false);
        jEditPopup.AddGlobal("POPUP_ITEM_LOOK_UP_FIELD","lookUp",true);                        
        jEditPopup.AddGlobal("POPUP_ITEM_DIALOG_VIEW","dialogView",true);                        
        jEditPopup.AddGlobal("POPUP_ITEM_HELP","helpEdit",true);                        
        jEditPopup.AddGlobal("POPUP_ITEM_INTELLIFIELD","intelliCopy16",true);                        

        
        //POPUP TOOLS
        //Spell Check
        JMenu sc = jToolsPopup.AddMenuGlobal("POPUP_ITEM_SPELLCHECK");
        sc.setIcon(Resources.getImageResource(this, "images/spellcheck.png"));         
        jToolsPopup.AddGlobal("POPUP_ITEM_SPELLCHECK_SELECTED","spellCheckSelected",sc,false);
        jToolsPopup.AddGlobal("POPUP_ITEM_SPELLCHECK_ALL","spellCheckAll",sc,false);
        jToolsPopup.AddGlobal("POPUP_ITEM_CALCULATOR","calculator",true);                         
        jToolsPopup.AddGlobal("POPUP_ITEM_MSLCONNECT","mlsconnect",true);                                 
        jToolsPopup.addSeparator();
        jToolsPopup.AddGlobal("POPUP_ITEM_BUYERNETSHEET","buyernetsheet",true);                                 
        jToolsPopup.AddGlobal("POPUP_ITEM_SELLERNETSHEET","sellernetsheet",true);                                 
        jToolsPopup.addSeparator();
        
        //OLD IMPORT
        if(_FromApplet == false)
        {
         if (LoadOldFile()== true) 
         {
             jToolsPopup.AddGlobal("POPUP_ITEM_IMPORT_PREVIOUS_DESKTOP_FILES", "oldDesktopFiles",true);
             jToolsPopup.addSeparator();            
         }
        }
        
        jNotePopup.AddGlobal("POPUP_ITEM_NEW_NOTE","newNote",false);
        jNotePopup.AddGlobal("POPUP_ITEM_SHOW_ALL_NOTE","showAllNotes",false);
        jNotePopup.AddGlobal("POPUP_ITEM_HIDE_ALL_NOTE","hideAllNotes",false);
        jNotePopup.AddGlobal("POPUP_ITEM_DELETE_ALL_NOTE","deleteAllNotes",false);       
        
        jPrintPopup.AddGlobal("POPUP_ITEM_PRINT_SELECTED_FORM", "printCurrent", "print16",false);        
        jPrintPopup.AddGlobal("POPUP_ITEM_PRINT_ALL_FORMS", "printAll","print16", false);
        jPrintPopupPrintBlank = jPrintPopup.AddGlobal("POPUP_ITEM_PRINT_BLANK_FORM", "printBlank","print16", false); 
        jPrintPopup.AddGlobal("POPUP_ITEM_PRINT_SAMPLE_FORM", "printSample","print16", false);        

        
        jTemplatePopup.AddGlobal("POPUP_ITEM_CREATE_TEMPLATE", "newTemplate16","newTemplate16", false);              
        jTemplatePopup.AddGlobal("POPUP_ITEM_APPLY_TEMPLATE", "applyTemplate","applyTemplate16",false);
        
        jSpellCheckPopup.AddGlobal("POPUP_ITEM_SPELLCHECK_SELECTED", "spellCheckSelected","spellCheck", false);
        jSpellCheckPopup.AddGlobal("POPUP_ITEM_SPELLCHECK_ALL", "spellCheckAll","spellCheck", false);

        jSignaturePopup.AddGlobal("POPUP_ITEM_SIGNATURE_SIGN","signature",false);
        jSignaturePopup.AddGlobal("POPUP_ITEM_SIGNATURE_STATUS","signStatus",false);
    }        
    public boolean startApplication(Frame owner, String guId, String userName, String memberId) 
    {

        if (owner != null) {
            _FrameOwner = owner;
            if (_spyglassPanel != null) {
                _spyglassPanel.setFocusable(true);
                _spyglassPanel.setFocusCycleRoot(true);
                _spyglassPanel.setFocusTraversalPolicy(new SpyGlassFocusTraversalPolicy());
            }
        }
        
        if( memberId != null ) {
            initWorkingDirectory(memberId);
        }
        
        createShowAllMenu();
        
        return true;
    }

    protected void registerFonts() 
    {
        new Thread() 
        {
            public void run() 
            {
                Method registerFont = null;
                GraphicsEnvironment ge = null;
                try {
                    registerFont = GraphicsEnvironment.class.getMethod("registerFont", new Class[]{Font.class});
                    ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                } catch (Exception ex) {
                }

                File fontsDir = new File(_strFontsPath);
                                
                File[] fontFiles = fontsDir.listFiles();
                if( fontFiles != null ) {
                    for( File file : fontFiles ) {
                        if( registerFont != null ) {
                            try {
                                Font f = Font.createFont(Font.TRUETYPE_FONT, file);
                                System.out.println("registering font... "+f.getFontName(Locale.getDefault()));
                                registerFont.invoke(ge, new Object[]{ f });
                            } catch (Exception e1) {
                                System.out.println("MainPanel.registerFonts(): "+e1.getMessage());
                            }
                        }
                        else {
                            sun.font.PhysicalFont f = FontManager.registerFontFile(file.getAbsolutePath());
                            if( f != null ) {
                                System.out.println("registering font... "+f.getFontName(Locale.getDefault()));
                            }
                            else {
                                System.out.println("MainPanel.registerFonts(): font is null");
                            }
                        }
                    }
                }
                DrawContext.getRegisteredFontMapper();        
            }; /* end of run */
        }.start();
        
    } /* end of method */
    

    protected boolean loadLastTransaction()
    {
        if(userManager.currentUser.autoLoadLastTransaction())
        {
            File fileName = userManager.currentUser.getFilenameLastTransaction();

            System.out.println("Loading last txn. Current user: "+userManager.currentUser._strUserID+" File: "+fileName.getAbsolutePath()+"");
            System.out.println("File exists: "+fileName.exists());
            OnOpenXZFX(fileName);        
            return true;
        }
        return false;
    }

    protected void fillComboLibraries()
    {
        fillComboLibraries( currentUser.getLoadedLibraries());
    }
    
    protected void fillComboLibraries(ArrayList<ClsLibraryDetail> libraries) 
    {
        combo_libraries = new ArrayList<ClsLibraryDetail>();

        //Add All Lib             
        ClsLibraryDetail allLib = null;
        if (libraries != null && libraries.size() > 0) {

            allLib = new ClsLibraryDetail();
            allLib._strName = Resources.global.getString("ALL_LIBRARIES");
            combo_libraries.add(allLib);

            for (ClsLibraryDetail lib : libraries) {
                combo_libraries.add(lib);
                
                for(int i=0;i<lib._forms.size();i++)
                {
                    ClsFormDetail oForm = lib._forms.get(i);
                    oForm._strLibraryName ="(" + lib._strName +")";
                    allLib._forms.add(oForm);
                }
            }
        }

        if (combo_libraries != null && combo_libraries.size() > 0) 
        {
            DefaultComboBoxModel model = (DefaultComboBoxModel) _comboLibrary.getModel();
            model.removeAllElements();
            for (ClsLibraryDetail lib : combo_libraries) {
                model.addElement(lib);
            }
            try
            {
                    _comboLibrary.setModel(model);

                    if (model.getSize() > 0) {
                        _comboLibrary.setSelectedIndex(1);
                    }
                
            }
            catch(Exception e)
            {
                
            }
        }
    }

    @Override
    public void finalize() throws Throwable
    {
        super.finalize();
        System.out.println("MainPanel.finalize(): called");
    };
    
    private void testZFX()
    {        
        populatePages(true);
        if (data_fixed_d != null)
        {
            data_fixed_d = null;
        }

        _Document.fillNotEditableFields();

        ShowBusyBar(false);
        _spyglassPanel.setDisplayMode(1); 
        openFirstForm();
        setToolbarButtonStatus();
        _FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    protected void OnImportZFX(File file)
    {
        if (closeTransaction())
        {
            MainPanel.isOpenlibraryFile = false;

            File newFile = zfxToXzfx(file);

            if (newFile != null) 
            {                
                OnOpenXZFX(newFile);
                data_fixed_d = null;                
            }
        }
    }

    protected void OnImportLibraryZFX(File file)
    {
        if (closeTransaction())
        {
            zfxLibrary(file);
            Collections.sort(_Document.data_forms);
            testZFX();
        }
    }

    protected void PopulateForms(Entry item, DefaultMutableTreeNode node)
    {
        if (item.getName().compareToIgnoreCase("Long Names") != 0)
        {           
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(item.getName());
            node.add(child);       
            _alphabeticModel.addElement(child);
        }
    }

}
