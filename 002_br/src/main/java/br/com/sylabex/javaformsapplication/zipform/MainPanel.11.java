package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.HtmlInfoMessage;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.FieldsLookUpManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.AddendumDialog;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsAlphaFormItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsPageTreeItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import sun.misc.BASE64Decoder;

public class MainPanel extends JPanel implements ActionListener, KeyListener, ClipboardOwner  {
    // <editor-fold defaultstate="collapsed" desc="VARIABLES">




    protected boolean isDialogMode;
    public SpyglassPanel _spyglassPanel;
    public JScrollBar _scrPaneScrollBar;
    public JTree _treeTransaction;
    public JTree _treeCategorized;
	DefaultTreeCellRenderer renderer;
    public DefaultListModel _alphabeticModel;
    public DefaultListModel _numericModel;
    protected JComboBox _comboLibrary;
    private JComboBox _comboForms;
    private ArrayList<ClsLibraryDetail> combo_libraries;

    public boolean _treeTransactionChanging=false;
    public ClsXmlDocument _Document;

    public static String _strUserPath = "";
    public static String _strTemplatePath = "";
    public static String _strLocalPath = "";
    public static String _strLibraryPath = "";
    public static String _strFontsPath = "";
    public static String _strDatPath = "";
    public static String _strLocalCache = "";
    public static String _strLogoPath = "";
    public static String _strZipForm = "";
	public static String _strClausesPath="";
    public static boolean _isNewInstall = false;

    public LocalUser currentUser;

    // </editor-fold>

    protected void fillAllFormList(ArrayList<ClsFormDetail> formsArray, boolean allLibMode)
    {
        if (formsArray == null) return;

        ArrayList<ClsAlphaFormItem> alphaArray = new  ArrayList<ClsAlphaFormItem>();
        for (ClsFormDetail form : formsArray)
        {
            if (form._isVisible)
            {
                ClsAlphaFormItem frm = new ClsAlphaFormItem(form);
                frm.setAllLibrariesMode(allLibMode);
                frm.setDisplayMode(1);
                alphaArray.add(frm);
            }
        }
        Collections.sort(alphaArray);

        this._alphabeticModel.clear();
		for (ClsAlphaFormItem frmItem : alphaArray) {
			this._alphabeticModel.addElement(frmItem);
		}

        ArrayList<ClsAlphaFormItem> numericArrayItems = new  ArrayList<ClsAlphaFormItem>();

        for (ClsFormDetail form : formsArray)
        {
            if (form._isVisible && form.toString().startsWith("_")) {
                ClsAlphaFormItem frm = new ClsAlphaFormItem(form);
                frm.setAllLibrariesMode(allLibMode);
                frm.setDisplayMode(0);
                numericArrayItems.add(frm);
            }
        }
        Collections.sort(numericArrayItems,new StringLogicalComparer());




        ArrayList<ClsAlphaFormItem> numericArrayNumber = new ArrayList<ClsAlphaFormItem>();

        for (ClsFormDetail form : formsArray)
        {
            if (form._isVisible && !form.toString().startsWith("_")) {
                ClsAlphaFormItem frm = new ClsAlphaFormItem(form);
                frm.setAllLibrariesMode(allLibMode);
                frm.setDisplayMode(0);
                numericArrayNumber.add(frm);
            }
        }

        Collections.sort(numericArrayNumber,new StringLogicalComparer());
        numericArrayItems.addAll(numericArrayNumber);

        this._numericModel.clear();
		for (ClsAlphaFormItem frmItem : numericArrayItems) {
			this._numericModel.addElement(frmItem);
		}


        DefaultMutableTreeNode root = new DefaultMutableTreeNode(Resources.addGlobal("TREE_CATEGORIZED"));
        LinkedHashMap<String,DefaultMutableTreeNode> treeItems = new  LinkedHashMap<String,DefaultMutableTreeNode>();
        for (ClsAlphaFormItem formItem : numericArrayItems)
        {
            ClsFormDetail form = formItem.getFormDetail();
            String[] cats = form._strCategory.split(",");
            if (cats !=null && cats.length > 0)
            {
                for (String cat : cats)
				{
					cat = XmlUtil.xmlDecode(cat);
					cat = cat.trim().replace("\"","");
                    treeItems.put(cat, new DefaultMutableTreeNode(cat));
				}

            }
        }

		for (DefaultMutableTreeNode node : treeItems.values()) {
			root.add(node);
		}

        for (ClsAlphaFormItem formItem :numericArrayItems)
        {
            ClsFormDetail form = formItem.getFormDetail();
			if(_Document != null && _Document.containsForm(form))
			    form.isInTransaction = true;
            String[] categories = form._strCategory.split(",");
			for (String scat : categories) {
				scat = XmlUtil.xmlDecode(scat);
				scat = scat.trim().replace("\"","");
				DefaultMutableTreeNode node = treeItems.get(scat);
				if (node != null) {
					ClsAlphaFormItem frm = new ClsAlphaFormItem(form);
					frm.setAllLibrariesMode(allLibMode);
					frm.setDisplayMode(0);
					DefaultMutableTreeNode child = new DefaultMutableTreeNode(frm);
					node.add(child);

				}
			}
		}

        this._treeCategorized.setModel(new DefaultTreeModel(root));
    }



    public void goToSelectedJump(final String jumpName)
    {
        Thread thread = new Thread()
        {
            public void run()
            {

                if (_Document != null)
                {
                    boolean found=false;
                    //проверить forms в документе
                    if (_Document.data_forms != null && _Document.data_forms.size() > 0)
                    {
                        found = findFormJump(jumpName, (ArrayList<ClsFormDetail>) _Document.data_forms);
                    }

                    //если не нашли, проверить формы в библиотеках
                    if(!found && currentUser.libraries != null)
                    {
						if (currentUser.libraries.size() > 0) {
							for (ClsLibraryDetail library : currentUser.libraries) {
								ArrayList<ClsFormDetail> formsList = library._forms;
								if (formsList != null && formsList.size() > 0) {
									found = findFormJump(jumpName, formsList);
									if (found) {
										break;
									}
								}
							}
						}
                    }
                }
            }
        };
            thread.start();
    }

    public boolean findFormJump(String jumpName, ArrayList<ClsFormDetail> formsList)
    {
        boolean found = false;
		for (ClsFormDetail form : formsList) {
			if (form.toString().equalsIgnoreCase(jumpName)) {
				found = true;
				addTransactionForm(form, true);
				break;
			}
		}
        return found;
    }

    private void openFirstForm() {openFirstForm(false);}
    private boolean openFirstForm(boolean mustBeCover) {
        int size = _Document.data_forms.size();
        boolean found = false;
        if (size > 0) {
            ClsFormDetail form = null;
            for(int j=0 ;j < size;j++)
            {
                form = _Document.data_forms.get(j);
                if (form.isInTheLibrary() && (!mustBeCover || (mustBeCover && form.isCoverSheet()))) {
                    found = true;
                    break;
                }
            }
            selectTreeTransacionForm(found ? form : _Document.data_forms.get(0),true);
        }

        return found;

    }

    private boolean openCoverSheet()
    {
        return openFirstForm(true);
    }

    public void addTransactionForm(ClsFormDetail form, boolean setFocus)
    {
        if (_Document != null && _Document.oTransDetail!=null && _Document.oTransDetail._Locked){
            return;
        }

		// check if auto save is enabled, but not yet initialized
		if(isTimerActive() && !isAutoSaveInitialized()) {
			initializeAutoSave();
		}

        if(_Document == null)
        {
            this.onNewDocument();
            this._Document.isDummy=true;
            _Document.libraries=this.currentUser.libraries;
        }

        boolean transAdded = _Document.addTransactionForm(form);

        if(setFocus) this._scrPaneScrollBar.setValue(0);
        if(transAdded)
        {
            form.isInTransaction = true;
            _comboForms.addItem(form);

            DefaultMutableTreeNode formNode = new DefaultMutableTreeNode(form);

            for (int j = 0; j < form.getPagesCount() ; j++ )
            {
                DefaultMutableTreeNode pageNode;
                pageNode = new DefaultMutableTreeNode(
                        new ClsPageTreeItem(j + 1));

                formNode.add(pageNode);
                form.getPage(j).setNode(pageNode);
            }

            DefaultTreeModel model = (DefaultTreeModel) this._treeTransaction.getModel();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
            int size = root.getChildCount();
            model.insertNodeInto(formNode, root, size);
            model.getPathToRoot(formNode);
            TreePath path = new TreePath(formNode.getPath());

            if(setFocus) {

                repaint();
                this._treeTransaction.clearSelection();
                this._treeTransaction.scrollPathToVisible(path);
                this._treeTransaction.expandPath(path);
                this._treeTransaction.addSelectionPath(path);
                this._treeTransaction.setSelectionPath(path);
                this._spyglassPanel.setActiveForm(form, isDialogMode ? 1 : 0);
                _comboForms.setSelectedItem(form);
                checkIfFormIsSelected();
                setToolbarButtonStatus();
				
            }
			_treeTransaction.setCellRenderer(renderer);
			_treeTransaction.setScrollsOnExpand(false);
			_treeTransaction.scrollPathToVisible(path);
            repaint();
        }
        else
        {
            this._treeTransactionChanging = true;
            _comboForms.setSelectedItem(form);
            selectTreeTransacionForm(form,true);
            this._treeTransactionChanging = false;
            checkIfFormIsSelected();

        }
    }

    public ClsFormDetail removeTransactionForm(String formId)
    {
        DefaultMutableTreeNode node=null;
        ClsFormDetail form1 =null;
        DefaultMutableTreeNode root;
        DefaultTreeModel model = (DefaultTreeModel) _treeTransaction.getModel();
        root = (DefaultMutableTreeNode) model.getRoot();
        for ( Enumeration e = root.children(); e.hasMoreElements() && form1==null; )
        {
            node = (DefaultMutableTreeNode) e.nextElement();
            ClsFormDetail test = (ClsFormDetail)node.getUserObject();
            if(test._strGuId.equalsIgnoreCase(formId)){
                form1 = test;
            }
        }
        if (form1 != null)
        {
            model.removeNodeFromParent(node);
            form1.isInTransaction=false;
            _Document.removeForm(form1);
            _Document.setModified(true);
            populatePages(false);
        }
        return form1;
    }

    protected void removeNodeFromForm(ClsFormDetail form)
    {
        if (form != null )
        {
            DefaultTreeModel model = (DefaultTreeModel) _treeTransaction.getModel();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
            DefaultMutableTreeNode node;
            ClsFormDetail lib = null;
			int size = root.getChildCount();
            for (int i = 0; i < size ; i++ )
            {
                node = (DefaultMutableTreeNode) root.getChildAt(i);
                lib = (ClsFormDetail)node.getUserObject();
                if (lib.toString().equals(form.toString()))
                {
                    model.removeNodeFromParent(node);
                    break;
                }
            }

            this._treeTransaction.expandRow(0);
            this._treeTransaction.repaint();
        }
    }

    private void removeSelectedAddendum() {

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) this._treeTransaction.getLastSelectedPathComponent();

        if (node != null && node.getUserObject().getClass() == ClsPageTreeItem.class) {
            //remove the addendum pages from the document
            ClsPageTreeItem pageItem = (ClsPageTreeItem) node.getUserObject();
            DefaultMutableTreeNode formNode = (DefaultMutableTreeNode) node.getParent();
            ClsFormDetail formDetail = (ClsFormDetail) formNode.getUserObject();

            Integer[] removePages = formDetail.removeAddendum(pageItem.getPageNum());

            if (removePages != null) {

                int [] childIndices = new int[removePages.length];
                Object[] childNodes = new Object[removePages.length];

                int pageIndex = removePages[0] - 1;

                //remove such and such nodes from formNode
                for (int i = 0; i < removePages.length; i++) {
                    TreeNode pageNode = formNode.getChildAt(pageIndex);
                    childNodes[i] = pageNode;
                    childIndices[i] = pageIndex + i;

                    while ((pageNode = formNode.getChildAfter(pageNode)) != null) {
                        ClsPageTreeItem item = (ClsPageTreeItem)((DefaultMutableTreeNode)pageNode).getUserObject();
                        item.decrementPage();
                    }

                    formNode.remove(pageIndex);
                    formDetail.removeAddendumPage(pageIndex);
                    _spyglassPanel.removeSpyglass(pageIndex);

                }

                DefaultTreeModel model = (DefaultTreeModel) this._treeTransaction.getModel();
                model.nodesWereRemoved(formNode, childIndices, childNodes);
                _Document.setModified(true);

            }
        }

    }

    public boolean addPageToSelectedForm() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) this._treeTransaction.getLastSelectedPathComponent();

        DefaultMutableTreeNode formNode = null;

        if (node != null && node.getUserObject().getClass() == ClsFormDetail.class) {
            formNode = node;
        } else if (node != null && node.getUserObject().getClass() == ClsPageTreeItem.class) {
                DefaultMutableTreeNode nodeform = (DefaultMutableTreeNode) node.getParent();
              if(nodeform!=null)
                  formNode = nodeform;
        }

        AddendumDialog addDialog = new AddendumDialog(combo_libraries, this._comboLibrary.getSelectedIndex());
        ClsFormDetail addendum = addDialog.getSelectedAddendum(this);


        int[] addedPages = addPagesToSelectedForm(formNode,addendum);
        if (addedPages != null) {
            ((ClsFormDetail) formNode.getUserObject()).addAddendum(addendum,addedPages);
            _spyglassPanel.notifyNewPages();
            DefaultTreeModel model = (DefaultTreeModel) this._treeTransaction.getModel();
            model.nodesWereInserted(formNode, addedPages);
            return true;
        } else
            return false;
    }

    private int[] addPagesToSelectedForm(DefaultMutableTreeNode formNode, ClsFormDetail addendum) {
        if (formNode != null && addendum != null) {

            ClsFormDetail form = (ClsFormDetail)formNode.getUserObject();
            _Document.populateForm(addendum);

            int[] addedPages = new int [addendum.getPagesCount()];

            for (int i = 0; i < addendum.getPagesCount(); i++) {
                addedPages[i] = form.getPagesCount();
                form.newAddendumPage(addendum,i);
                int j = formNode.getChildCount();
                ClsPageTreeItem item = new ClsPageTreeItem(j + 1);
                item.setAddendum(true);
                DefaultMutableTreeNode pageNode = new DefaultMutableTreeNode(item);
                formNode.add(pageNode);
                form.getPage(j).setNode(pageNode);
            }

            return addedPages;
        }

        return null;
    }

    public static boolean SaveBinString(String sBinText, String aFileName) {

        if(aFileName.indexOf("\\")<0 && aFileName.indexOf("/")<0) aFileName=_strZipForm + File.separator + aFileName;
        
        File mf = new File(aFileName);

        if (mf.exists()) {
            mf.delete();
        }
        try {
            byte[] binaryData = (new BASE64Decoder()).decodeBuffer(sBinText);
            FileOutputStream wr = new FileOutputStream(mf);
            wr.write(binaryData);
            wr.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected void initWorkingDirectory(String memberId) {
        boolean zfHomeCreated = false;

        if (findZipFormFolder()){
            zfHomeCreated = true;
        }else{
            zfHomeCreated = createZipFormFolder();
        }

        if (!zfHomeCreated){
            //if no zipform folder was created then show error dialog and exit
            String msg = MessageFormat.format(Resources.global.getString("ROOT_DIR_CREATE_FAIL"), _strZipForm);
            HtmlInfoMessage msgBox = new HtmlInfoMessage(this,Resources.global.getString("ERROR"),msg);
            msgBox.showMessage();
            System.exit(-1);
        }

        _strLibraryPath = _strLibraryPath + _strZipForm + File.separator + Resources.global.getString("LIB_FOLDER");
        _strFontsPath = _strFontsPath + _strZipForm + File.separator + Resources.global.getString("FONTS_FOLDER");

        File libDirectory = new File(_strLibraryPath);
        if (libDirectory.isDirectory() == false) {
            libDirectory.mkdir();
        }

        File fontsDirectory = new File(_strFontsPath);
        if (fontsDirectory.isDirectory() == false) {
            fontsDirectory.mkdir();
        }
    }

    private boolean findZipFormFolder()
    {
        String userHome = System.getProperty("user.home");
        String userHomePath = userHome + File.separator + Resources.global.getString("ROOT_DIR");
        File zfHome = new File(userHomePath);
        boolean zfHomeExists = false;
        if (zfHome.isDirectory()){
            _strZipForm = userHomePath;
            zfHomeExists = true;
            System.out.println("ZipForm folder exists in user.home: " + _strZipForm);
        }else{
            if (!isMac()){
            //get from USERPROFILE
            String envUserProfile = System.getenv("USERPROFILE");
                if (envUserProfile != null){
                    String userProfilePath = envUserProfile + File.separator + Resources.global.getString("ROOT_DIR");           
                    zfHome = new File(userProfilePath);                
                    if (zfHome.isDirectory()){
                        _strZipForm = userProfilePath;
                        zfHomeExists = true;
                        System.out.println("ZipForm folder exists in USERPROFILE: " + _strZipForm);
                    }   
                }
            }
        }
        return zfHomeExists;
    }
    
    private boolean createZipFormFolder()
    {       
        String userHome = System.getProperty("user.home");
        String userHomePath = userHome + File.separator + Resources.global.getString("ROOT_DIR");
        File zfHome = new File(userHomePath);
        boolean zfHomeCreated = false;
        if (zfHome.mkdir()){
            _strZipForm = userHomePath;
            zfHomeCreated = true;
            System.out.println("ZipForm folder was created in user.home: " + _strZipForm);
        }else{
            if (!isMac()){
            //get from USERPROFILE
            String envUserProfile = System.getenv("USERPROFILE");
            String userProfilePath = envUserProfile + File.separator + Resources.global.getString("ROOT_DIR");
                if (envUserProfile != null){                
                    zfHome = new File(userProfilePath);
                    _strZipForm = userProfilePath;
                    zfHomeCreated = zfHome.mkdir();  
                    System.out.println("ZipForm folder was created in USERPROFILE: " + _strZipForm);
                }        
            }
        }
        return zfHomeCreated;
    }

    protected void initUserFolders(String folderName) {

        _strUserPath = _strUserPath + _strZipForm + File.separator + folderName;
        _strLocalPath = _strLocalPath + _strUserPath + File.separator + Resources.global.getString("TXN_FOLDER");
        _strTemplatePath = _strTemplatePath + _strUserPath + File.separator + Resources.global.getString("TEMPL_FOLDER");
		_strClausesPath = _strClausesPath + _strUserPath + File.separator + Resources.global.getString("CLAUSES_FOLDER");
        _strDatPath = _strDatPath + _strUserPath + File.separator + Resources.global.getString("LOOKUPS_FOLDER");
        _strLocalCache = _strLocalCache + _strUserPath + File.separator + Resources.global.getString("CACHE_FOLDER");
        _strLogoPath = _strLogoPath + _strUserPath + File.separator + Resources.global.getString("LOGOS_FOLDER");

        File userDirectory = new File(_strUserPath);
        if (userDirectory.isDirectory() == false) {
            userDirectory.mkdir();
            _isNewInstall = true;
        }

        File localDirectory = new File(_strLocalPath);
        if (localDirectory.isDirectory() == false) {
            localDirectory.mkdir();
        }

        File templateDirectory = new File(_strTemplatePath);
        if (templateDirectory.isDirectory() == false) {
            templateDirectory.mkdir();
        }
		
        File clausesDirectory=new File(_strClausesPath);
        if (clausesDirectory.isDirectory() == false) clausesDirectory.mkdir();

        File datDirectory = new File(_strDatPath);
        if (datDirectory.isDirectory() == false) {
            datDirectory.mkdir();
        }

        File localCacheDirectory = new File(_strLocalCache);
        if (localCacheDirectory.isDirectory() == false) {
            localCacheDirectory.mkdir();
        }

        File logoDirectory = new File(_strLogoPath);
        if (logoDirectory.isDirectory() == false) {
            logoDirectory.mkdir();
        }

        FieldsLookUpManager.getInstance().start(MainPanel._strDatPath);

    }


    
    public static boolean LoadOldFile()
    {
        boolean _nRet = false;

        String tmpPath=System.getProperty("user.dir");
        File file = new File(tmpPath);


        FilenameFilter filter1 = new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.endsWith(".idx") || name.endsWith(".IDX");
            }
        };

        File[] files = file.listFiles(filter1);

        if(files != null  && files.length > 0){
            _nRet=true;
        }
        return _nRet;
    }



    
}
