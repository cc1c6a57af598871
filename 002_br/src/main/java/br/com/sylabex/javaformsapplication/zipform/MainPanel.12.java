package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsIDXFileManager;
import java.awt.Frame;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements ActionListener, KeyListener, ClipboardOwner {

    public SpyglassPanel _spyglassPanel;
    public ClsXmlDocument _Document;
    public static String _strTemplatePath = "";
    public static String _strLocalPath = "";
    public static String _strLogoPath = "";
    public LocalUser currentUser;
    public Frame _FrameOwner;
    
    public static ArrayList<Reportable> tmpWrongTransactions=null;
    private static boolean addFromImportBulk = false;
    public static String pathToVirtualStore ="";
    
    private static String GetVirtualStorePath()
    {
        String tmppathToVirtualStore ="";
        if(CheckOS())
        {
            String localAppData = System.getenv("LOCALAPPDATA");
            if(localAppData != null)
            {
                tmppathToVirtualStore = localAppData.trim();
                if(tmppathToVirtualStore.length()>0)
                {
                    if(!tmppathToVirtualStore.substring(tmppathToVirtualStore.length()).equalsIgnoreCase(File.separator))
                    {
                        tmppathToVirtualStore = tmppathToVirtualStore + File.separator; 
                        if(tmppathToVirtualStore.toLowerCase().indexOf(File.separator+"virtualstore"+File.separator)==-1)
                        {
                            tmppathToVirtualStore = tmppathToVirtualStore + "VirtualStore" + File.separator; 
                        }
                    }
                }
            }
        }
        return tmppathToVirtualStore;
    }
    
    
    /***
     * Checks for *.idx files in the working directory.
     * If there are any, a dialog lets the user choose what to import
     * (transactions, templates, clauses, logos, lookup fields);
     * each checked item is imported in a background thread.
     * 
     * @return true if old index files were found
     */
    public static boolean ShowOldFile()
    {
        pathToVirtualStore = GetVirtualStorePath();
        boolean _nRet=false;
        String tmpPath = System.getProperty("user.dir");
        File file = new File(tmpPath);
        FilenameFilter filter1 = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return (name.endsWith(".idx") || name.endsWith(".IDX"));
                    }
                };  
        File[] files = file.listFiles(filter1);
        String tmpFileName="";
        
        if(files!=null&&files.length>0)
        {
            _nRet=true;
          
            clsIDXFileManager IDXManager = new clsIDXFileManager();
            for (File file1 : files) {
                tmpFileName = file1.getAbsolutePath();
                try {
                    IDXManager.loadFile(tmpFileName,pathToVirtualStore); 
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            FormActionOldFiles oldFilesDialog = new FormActionOldFiles(getInstance()._FrameOwner);
            int response1 = oldFilesDialog.RetValue;
            if(response1!=-1)
            {
                final int[] tmpArray = oldFilesDialog.getArrayManualSelect();
                oldFilesDialog.dispose();
                oldFilesDialog=null;
                
                if(tmpArray!=null)
                {
                    Thread th = new Thread(){
                        @Override
                        public void run()
                        {
                            for(int i=0;i<tmpArray.length;i++)
                            {
                                if(i==0&&tmpArray[i]==1)
                                {
                                    ImportOldTransactions();  
                                    get_webService().setShowWaitDialog(null);
                                }
                                if(i==1&&tmpArray[i]==1)
                                    ImportOldTemplate();
                                if(i==2&&tmpArray[i]==1)
                                {
                                    try {
                                        ImportOldClauses();
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(i==3&&tmpArray[i]==1)
                                {
                                    try {
                                        ImportOldLogos();
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(i==4&&tmpArray[i]==1)
                                {
                                    try {
                                        ImportOldLookUpFields();
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            JOptionPane.showMessageDialog(null, Resources.global.getString("IMPORT_OLD_SUCCESSFUL"));
                            if(tmpWrongTransactions!=null&&tmpWrongTransactions.size()>0)
                            {
                            }
                        }
                    };
                    th.start();
                }
            }
        }   
        return _nRet;
    }
    
    protected synchronized void saveTransactionForConvertion(boolean isTemplate){
        if(_Document != null && _Document.data_forms.size()>0){
            _Document.isDummy = false;
            if(_Document.libraries == null || _Document.libraries.size() == 0) {
                _Document.libraries = currentUser.libraries;
            }
            _spyglassPanel.ensureSavedStreams();
            if(!isTemplate) saveLocalTransaction(true);
            else saveLocalTemplate(true);
        }
    }
    
    private static void ImportOldTransactions()
    {
        addFromImportBulk =true;
        pathToVirtualStore = GetVirtualStorePath();
        String tmpPath = System.getProperty("user.dir");
        MainPanel _mainPanel = getInstance();
        File file = new File(tmpPath);
        FilenameFilter filter1 = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return (name.endsWith(".idx") || name.endsWith(".IDX"));
                    }
                };  
        
        File[] files = file.listFiles(filter1);
        
        if(files!=null&&files.length>0)
        {
            
            FormProgress frm = new FormProgress(getInstance()._FrameOwner);
            frm.setLocationRelativeTo(null);
            frm.setProgressLimit(100);
            frm.setTitle(Resources.global.getString("CONVERTING_PREVIOUS_DESKTOP_TRANSACTIONS"));
            frm.setVisible(true);
                
            ArrayList<Reportable> tmpList=null;
            String tmpFileName="";
            int cnt=0;
            clsIDXFileManager IDXManager = new clsIDXFileManager();
            for (File file1 : files) {
                tmpFileName = file1.getAbsolutePath();
                try {
                    IDXManager.loadFile(tmpFileName,pathToVirtualStore);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tmpList=IDXManager.IDXFile;
                File tmpFileZFX = null;
                clsIDXFileStruct tmpFile = null;
                for(int i=0;i<tmpList.size();i++){
                    tmpFile = (clsIDXFileStruct)tmpList.get(i);
                    if (tmpFile == null) 
                        continue;
                    tmpFileZFX = new File(tmpFile._strFullName);
                    if(tmpFileZFX.exists())
                    {
                        cnt++;
                        if(cnt>100)
                            cnt=0;
                        frm.setProgressValue(cnt);
                        frm.setProcessTitle(tmpFileZFX.getName());
                        
                        if(_mainPanel._Document != null) _mainPanel._Document.clear();
                        _mainPanel._Document =new ClsXmlDocument(_mainPanel);
                        try {
                            _mainPanel._Document.openZFX(tmpFileZFX);
                            if(_mainPanel._Document.data_forms.size()>0)
                            {
                                String oldZFXName = tmpFile._strName;
                                if(oldZFXName.endsWith(".zfx")||oldZFXName.endsWith(".ZFX"))
                                    oldZFXName=oldZFXName.substring(0,oldZFXName.length()-4);
                                
                                String newXZFXName = _mainPanel._Document.toString();
                                newXZFXName = oldZFXName;
                                File _exist = new File(_strLocalPath);
                                boolean _isFound = false;
                                File[] _existFiles = _exist.listFiles();
                                for (int k = 0; k < _existFiles.length; k++) {
                                    File tmpExist = _existFiles[k];
                                    String ss = tmpExist.getName();
                                    if(ss.indexOf("__")>-1)
                                        ss=ss.substring(0,ss.indexOf("__"));
                                    if(ss.equalsIgnoreCase(newXZFXName)){
                                            _isFound=true;
                                            break;
                                    }
                                }
            
                                if(!_isFound){
                                    _mainPanel._Document._strFileToSavePath = _strLocalPath + File.separator + newXZFXName + ".xzfx";
                                    _mainPanel._Document.oTransDetail._strName=newXZFXName;
                                    _mainPanel._Document.oHeader.Buyer1._strLastName=tmpFile._strBuyer1;
                                    _mainPanel._Document.oHeader.Seller1._strLastName=tmpFile._strSeller1;
                                    _mainPanel._Document.oTransDetail._strAddress=tmpFile._strAddress;
                                    _mainPanel._Document.oTransDetail._strPropertyType=tmpFile._strPropertyType;
                                    _mainPanel._Document.oTransDetail._strTransactionType=tmpFile._strTransactionType;
                                    _mainPanel._Document.oTransDetail.DateModified = new Date(tmpFileZFX.lastModified());
                                    _mainPanel._Document.setfromImportZFX(true);
                                    
                                    if(tmpFile._strPropertyType.trim().length()>0)
                                    {
                                        
                                        _mainPanel._Document.oHeader._intPropertType = Integer.parseInt(tmpFile._strPropertyType);
                                    }
                                    if(tmpFile._strTransactionType.trim().length()>0)
                                    {
                                        
                                        _mainPanel._Document.oHeader._intTransactiontype = Integer.parseInt(tmpFile._strTransactionType);
                                    }
                                    _mainPanel.saveTransactionForConvertion(false);
                                    _mainPanel._Document.setfromImportZFX(false);
                                }
                            }else{//Unsuccessful file import
                                tmpFile._strErrorDuringConvertion="No Forms";
                                if(tmpWrongTransactions==null)
                                    tmpWrongTransactions = new ArrayList<Reportable>();
                                tmpWrongTransactions.add(tmpFile);
                            }
                            _mainPanel._Document.setModified(false);
                            _mainPanel._Document.setModifiedHeader(false);
                            _mainPanel.closeTransaction();
                        } catch (Exception e) {
                        }
                  }
                }
            }
            
            addFromImportBulk = false;
            frm.setVisible(false);
            frm.dispose();
        }
    }
    
    public static ArrayList<File> GetListOfFiles(File file,String pathToVirtualStore,FilenameFilter filter)
    {
       ArrayList<File> newFileList = new ArrayList<File> ();
       File[] tmpVirtualList=null;
       File[] tmpFiles =file.listFiles(filter);
       if(pathToVirtualStore!=null&&pathToVirtualStore.trim().length()>0)
       {
             String filePath="";
             String pathToDir = file.getAbsolutePath();
             if(pathToDir.indexOf(":"+File.separator)>-1)
             {
                filePath = pathToDir.substring(pathToDir.indexOf(":"+File.separator)+2);
                filePath = pathToVirtualStore+filePath;
                File tmpFileDir = new File(filePath);
                if(tmpFileDir.exists()&&tmpFileDir.isDirectory())
                    tmpVirtualList =tmpFileDir.listFiles(filter);
            }
       } 
        File tmpFile=null;
        File tmpFile1=null;
        boolean isFound=false;
        if(tmpVirtualList!=null)
        {
            for(int i=0;i<tmpFiles.length;i++)
            {
               tmpFile = tmpFiles[i];
               isFound=false;
               for(int j=0;j<tmpVirtualList.length;j++)
               {
                   tmpFile1 = tmpVirtualList[j];
                   if(tmpFile.getName().equalsIgnoreCase(tmpFile1.getName()))
                   {
                       isFound =true;
                       if(tmpFile.lastModified()<tmpFile1.lastModified())
                       {
                           newFileList.add(tmpFile1);
                       }else
                       {
                           newFileList.add(tmpFile);
                       }
                       break;
                   }
               }
               if(!isFound&&tmpFile!=null) 
                   newFileList.add(tmpFile);
            }
        
            for(int i=0;i<tmpVirtualList.length;i++)
            {
               tmpFile = tmpVirtualList[i];
               isFound=false;
               for(int j=0;j<tmpFiles.length;j++)
               {
                   tmpFile1 = tmpFiles[j];
                   if(tmpFile.getName().equalsIgnoreCase(tmpFile1.getName()))
                   {
                       isFound =true;
                       break;
                   }
               }
               if(!isFound&&tmpFile!=null) 
                   newFileList.add(tmpFile);
            }
       }else{
            if(tmpFiles!=null)
            {
                for(int i=0;i<tmpFiles.length;i++)
                {
                    tmpFile = tmpFiles[i];
                    newFileList.add(tmpFile);
                }
            }            
       }
       return newFileList;
    }

    private static void ImportOldTemplate()
    {
        addFromImportBulk = true;
        pathToVirtualStore = GetVirtualStorePath();
        FilenameFilter filter1 = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return (name.endsWith(".zfx") || name.endsWith(".ZFX"));
                    }
                };  
        String tmpPath = System.getProperty("user.dir");
        String[] strPaths =null;
        String PathToDesktopFolder="";
        File file = new File(tmpPath+File.separator+"pathToOldDesktop.txt");
        if(file.exists())
        {
            try {
                strPaths =readPathFile(tmpPath+File.separator+"pathToOldDesktop.txt");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(strPaths.length>0)
            {
                PathToDesktopFolder = strPaths[1]+File.separator+"Templates";
                if(PathToDesktopFolder.trim().length()>0)
                {
                    file = new File(PathToDesktopFolder);
                    if(file.isDirectory())
                    {
                        FormProgress frm = new FormProgress(getInstance()._FrameOwner);
                        frm.setLocationRelativeTo(null);
                        frm.setProgressLimit(100);
                        frm.setTitle(Resources.global.getString("CONVERTING_PREVIOUS_DESKTOP_TEMPLATES"));
                        frm.setVisible(true);
                        int cnt=0;
                        
                        File[] tmpDir = file.listFiles();
                        if(tmpDir!=null&&tmpDir.length>0)
                        {
                            for(int j=0;j<tmpDir.length;j++)
                            {
                                if(tmpDir[j].isDirectory())
                                {
                                    ArrayList<File> files =GetListOfFiles(tmpDir[j],pathToVirtualStore,filter1);
                                    if(files!=null&&files.size()>0)
                                    {       
                                         for(int i=0;i<files.size();i++)
                                         {
                                    File tmpFile = files.get(i);
                                    if(tmpFile!=null&&tmpFile.exists())
                                    {
                                        cnt++;
                                        if(cnt>100)
                                            cnt=0;
                                        frm.setProgressValue(cnt);
                                        frm.setProcessTitle(tmpFile.getName());
                                        if(getInstance()._Document!=null)
                                            getInstance()._Document.clear();
                                        getInstance()._Document = new ClsXmlDocument(getInstance());
                                        getInstance()._Document.openZFX(tmpFile);
                                        getInstance()._Document.oTransDetail._strStatus = "agent";
                                        if(getInstance()._Document.data_forms.size()>0)
                                        {
                                            String oldZFXName = tmpFile.getName();
                                            if(oldZFXName.endsWith(".zfx")||oldZFXName.endsWith(".ZFX"))
                                                oldZFXName=oldZFXName.substring(0,oldZFXName.length()-4);
                                            
                                            String newXZFXName = getInstance()._Document.toString();
                                            newXZFXName = oldZFXName;
                                            File _exist = new File(_strTemplatePath);
                                            boolean _isFound = false;
                                            File[] _existFiles = _exist.listFiles();
                                            for (int k = 0; k < _existFiles.length; k++) {
                                                File tmpExist = _existFiles[k];
                                                String ss = tmpExist.getName();
                                                if(ss.indexOf("__")>-1)
                                                    ss=ss.substring(0,ss.indexOf("__"));
                                                if(ss.equalsIgnoreCase(newXZFXName)){
                                                        _isFound=true;
                                                        break;
                                                }
                                            }
                                            
                                            if(!_isFound){
                                                if(getInstance()._Document.oTransDetail._strZfxFileName.trim().length()>0)
                                                    newXZFXName = getInstance()._Document.oTransDetail._strZfxFileName;
                                                getInstance()._Document.oTransDetail._strName=newXZFXName;
                                                getInstance()._Document._strFileToSavePath = _strTemplatePath + File.separator + newXZFXName + ".xzfx";
                                                getInstance()._Document.oTransDetail.DateModified = new Date(tmpFile.lastModified());
                                                getInstance().saveTransactionForConvertion(true);
                                            }
                                        }

                                        getInstance().closeTransaction();
                                    }   
                                }
                            
                                }
                            }
                        }
                        }
                        addFromImportBulk = false;
                        frm.setVisible(false);
                        frm.dispose();
                    }      
                }
            }
        }
    }
    
    private static void ImportOldClauses() throws NumberFormatException, IOException, ParseException
    {
        pathToVirtualStore = GetVirtualStorePath();
        FilenameFilter filter1 = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return (name.endsWith(".cls") || name.endsWith(".CLS"));
                    }
                };  
        String tmpPath = System.getProperty("user.dir");
        String[] strPaths =null;
        String PathToDesktopFolder="";
        File file = new File(tmpPath+File.separator+"pathToOldDesktop.txt");
        if(file.exists())
        {
            strPaths =readPathFile(tmpPath+File.separator+"pathToOldDesktop.txt");
            if(strPaths.length>0)
            {
                PathToDesktopFolder = strPaths[0]+File.separator+"Clauses";
                if(PathToDesktopFolder.trim().length()>0)
                {
                    file = new File(PathToDesktopFolder);
                    if(file.isDirectory())
                    {
                       ArrayList<File> files =GetListOfFiles(file,pathToVirtualStore,filter1);
                       if(files!=null&&files.size()>0)
                       {
                           ClsClausesManager cm = new ClsClausesManager(getInstance());
                           cm.ImportClauses(files,true);
                           cm = null;
                       }
                    }
                }
            }
        }
    }
    
    
    private static void ImportOldLogos() throws NumberFormatException, IOException, ParseException
    {
        pathToVirtualStore = GetVirtualStorePath();
        FilenameFilter filter1 = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return (name.endsWith(".cus") || name.endsWith(".CUS"));
                    }
                };  
        String tmpPath = System.getProperty("user.dir");
        String[] strPaths =null;
        String PathToDesktopFolder="";
        File file = new File(tmpPath+File.separator+"pathToOldDesktop.txt");
        if(file.exists())
        {
            strPaths =readPathFile(tmpPath+File.separator+"pathToOldDesktop.txt");
            if(strPaths.length>0)
            {
                PathToDesktopFolder = strPaths[0]+File.separator+"Logos";
                if(PathToDesktopFolder.trim().length()>0)
                {
                    file = new File(PathToDesktopFolder);
                    String instDir = _strLogoPath;
                    
                    if(file.isDirectory())
                    {
                       ArrayList<File> files =GetListOfFiles(file,pathToVirtualStore,filter1);
                       if(files!=null&&files.size()>0)
                       {
                           FormProgress frm = new FormProgress(getInstance()._FrameOwner);
                           frm.setLocationRelativeTo(null);
                           frm.setProgressLimit(100);
                           frm.setTitle(Resources.global.getString("CONVERTING_PREVIOUS_DESKTOP_LOGOS"));
                           frm.setVisible(true);
                           
                           int cnt=0;
                           
                           String tmpNewFileName="";                           
                           
                       //Files to copy
                           for (File file1 : files) {
                               cnt++;
                               if(cnt>100)
                                   cnt=0;
                               frm.setProgressValue(cnt);
                               frm.setProcessTitle(file1.getName());
                               tmpNewFileName = instDir + File.separator + file1.getName();
                               try {
                                   copy(file1.getAbsolutePath(), tmpNewFileName);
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
        }
    }

}
