package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.ComboFormRendererItem;
import br.com.sylabex.components.HiPerfInfiniteProgressPanel;
import br.com.sylabex.components.IntegerTextField;
import br.com.sylabex.components.JScrollPaneChangeListener;
import br.com.sylabex.components.ListFormRendererItem;
import br.com.sylabex.components.RecentFiles;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TimerAutoSave;
import br.com.sylabex.components.TreeFormRendererItem;
import br.com.sylabex.components.i32.CScriptInfo;
import br.com.sylabex.components.i32.JLanyard;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.ui.HighlightChooserPanel;
import br.com.sylabex.ui.RibbonBar;
import br.com.sylabex.ui.RibbonButton;
import br.com.sylabex.ui.RibbonPopupMenu;
import br.com.sylabex.ui.RibbonTabbedPane;
import com.norralix.docmanager.DocManager;

import dic.DictionarySpell;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultTreeCellRenderer;

public class MainPanel extends JPanel implements ActionListener, KeyListener, ClipboardOwner {

    protected static MainPanel instance = null;

    protected boolean isDialogMode;
    public DictionarySpell _dicSpell;
    public Thread _threadSave;
    public SpyglassPanel _spyglassPanel;
    public RecentFiles _recentFiles;
    public JScrollPane _scrPane;
    public JScrollPane _scrollPaneTransactionForm;
    private HiPerfInfiniteProgressPanel infiniteProgressPanel;
    private int infiniteProcessCount;
    public JScrollPaneChangeListener _scrPaneChangeListener;
    public BoundedRangeModel _scrPaneModel;
    public JScrollBar _scrPaneScrollBar;
    public JPanel _panelTransactionForm;
    public JPanel _panelLibraryForm;
    public JPanel searchTabbedpanel;
    public JTree _treeTransaction;
    public JTree _treeCategorized;
    DefaultTreeCellRenderer renderer;
    public JList _listAlphabetic;
    public JList _listNumeric;
    public JList _listSearch;
    public DefaultListModel _alphabeticModel;
    public DefaultListModel _numericModel;
    public DefaultListModel _searchModel;
    public JScrollPane _scrollPaneListTab;
    public JScrollPane _scrollPaneNumericTab;
    public JScrollPane _scrollPaneSearchTab;
    public JScrollPane _scrollPaneTreeTab;
    public JSplitPane _splitPaneLeft;
    public JSplitPane _splitPaneCenter;
    protected JButton _btnRemoveSelectedForm;
    protected JButton _btnAdd;
    protected JButton _btnClearTabbedPane;
    protected JButton _btnSearchTabbedPane;
    protected JButton _btnMoveFormUp;
    protected JButton _btnMoveFormDown;
    protected static RibbonButton _btnShowHide;
    protected static RibbonButton _btnJump;
    protected static RibbonButton _btnSections;
    protected static RibbonButton _btnFormViewQuickFill;
    protected static RibbonButton _btnFormViewQuickFill16;
    protected static RibbonButton _btnStrikeout;
    protected static RibbonButton _btnHighlight;
    public RibbonTabbedPane _tabPanelRibbonBar;
    public RibbonTabbedPane _tabbedPane;
    protected RibbonTabbedPane formsAndDocs;
    public RibbonBar fileBar;
    public RibbonBar editBar;
    public RibbonBar toolBar;
    public RibbonBar helpBar;
    public RibbonBar _toolBarNavigation;
    private JComboBox btnZoom;
    protected JComboBox _comboLibrary;
    private JComboBox _comboForms;
    private ArrayList<ClsLibraryDetail> combo_libraries;
    public boolean _treeTransactionChanging = false;
    public JTextField _searchTextFieldTabbedPane;
    public ClsXmlDocument _Document;
    public String _strOldZfxFile = "";
    public boolean _isEmpty;
    public static String _strUserPath = "";
    public static String _strTemplatePath = "";
    public static String _strLocalPath = "";
    public static String _strLibraryPath = "";
    public static String _strFontsPath = "";
    public static String _strDatPath = "";
    public static String _strLocalCache = "";
    public static String _strLogoPath = "";
    public static String _strZipForm = "";
    public static String _strClausesPath = "";
    public String fileNameLastTransaction = "";
    public String _FormNAString = "N/A";
    public JPanel _progressPanel;
    public static boolean _WorkingWithTemplate = false;
    public static boolean _isNewInstall = false;
    private MainPanel.PopupListener tmpPop = null;
    private MainPanel.PopupListener tmpPop1 = null;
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
    public static RibbonPopupMenu jFormsPopup;
    public static RibbonPopupMenu jSectionPopup;
    public static RibbonPopupMenu jJumpPopup;
    public static RibbonPopupMenu jTransactionPopup;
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
    private static ZipFormServices _webService;
    public static JLanyard subFormsLibrary;
    protected static UsersManager userManager;
    protected BuyerDefaultsManager buyerManager;
    protected SellerDefaultsManager sellerManager;
    public LocalUser currentUser;
    public Frame _FrameOwner;
    protected JTextField fieldNavigation;
    protected int _formCurrentPage;
    protected static JLabel labelLastPage;
    protected ListFormRendererItem _listAlphabeticCellRenderer;
    protected ListFormRendererItem _listNumericCellRenderer;
    protected ListFormRendererItem _listSearchCellRenderer;
    protected TimerAutoSave timerAutoSave;
    public static boolean _FromApplet = false;
    public static ArrayList<Reportable> tmpWrongTransactions = null;
    private CScriptInfo _errorScriptInfo;
    public LinkedHashMap<Integer, ClsData> data_fixed_d = null;
    private static boolean addFromImportBulk = false;
    public static String pathToVirtualStore = "";
    public static boolean inDesignerMode = true;
    public static boolean isOpenlibraryFile = false;

    class PopupListener extends MouseAdapter {
        private int _tabNum = -1;

        public PopupListener(int tabNum) {
            _tabNum = tabNum;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e, _tabNum);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }
    }

    public static boolean allowedScriptEditing;
    private static DateFormat zipFormatDate = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public boolean isApplyTemplate = false;
    public String strSelectedLocation = "";
    private ClsTransactionManager _transactionManager;
    private ArrayList<Reportable> syncDatabase = null;
    public boolean callOnShare = false;
    public String dskDeletedTxns = "";
    public List<ClsFormDetail> missingFormsTmp = null;
    public List<ClsFormDetail> updatedFormsTmp = null;
    public List<ClsFormDetail> removedFormsTmp = null;

    protected MainPanel(LayoutManager arg0) {
        super(arg0);
        infiniteProgressPanel = new HiPerfInfiniteProgressPanel(false);
        infiniteProcessCount = 0;
        buyerManager = new BuyerDefaultsManager();
        sellerManager = new SellerDefaultsManager();
        setOpaque(false);

        // initialize renderer icons
        TreeFormRendererItem.offline = Resources.getImageResource(this, "images/offlineform.png");
        TreeFormRendererItem.online = Resources.getImageResource(this, "images/localform.png");

        ListFormRendererItem.offline = Resources.getImageResource(this, "images/offlineform.png");
        ListFormRendererItem.online = Resources.getImageResource(this, "images/localform.png");

        reset();

        UIManager.put("ToolTip.background", ColorUIResource.YELLOW);
    }

    public static synchronized MainPanel getInstance() {
        return instance;
    }
    
    public void reset() {
        isDialogMode = false;
        _dicSpell = null;
        if (_threadSave != null) {
            if (_threadSave.isAlive()) {
                _threadSave.interrupt();
            }
            _threadSave = null;
        }
        _spyglassPanel = null;
        _recentFiles = null;
        _scrPane = null;
        _scrollPaneTransactionForm = null;
        infiniteProgressPanel = new HiPerfInfiniteProgressPanel(false);
        infiniteProcessCount = 0;
        _scrPaneChangeListener = null;
        _scrPaneModel = null;
        _scrPaneScrollBar = null;
        _panelTransactionForm = null;
        _panelLibraryForm = null;
        searchTabbedpanel = null;
        _treeTransaction = null;
        _treeCategorized = null;
        renderer = new TransactionTreeCellRenderer();
        _listAlphabetic = null;
        _listNumeric = null;
        _listSearch = null;
        _alphabeticModel = null;
        _numericModel = null;
        _searchModel = null;

        _scrollPaneListTab = null;
        _scrollPaneNumericTab = null;
        _scrollPaneSearchTab = null;
        _scrollPaneTreeTab = null;

        _splitPaneLeft = null;
        _splitPaneCenter = null;
        _btnMoveFormUp = null;
        _btnMoveFormDown = null;
        _btnRemoveSelectedForm = null;
        _btnAdd = null;
        _btnClearTabbedPane = null;
        _btnSearchTabbedPane = null;
        _btnShowHide = null;
        _btnJump = null;
        _btnSections = null;
        _btnFormViewQuickFill = null;
        _btnFormViewQuickFill16 = null;
        _btnStrikeout = null;
        _btnHighlight = null;

        _tabPanelRibbonBar = null;
        _tabbedPane = null;
        fileBar = null;
        editBar = null;
        toolBar = null;
        helpBar = null;
        _toolBarNavigation = null;

        btnZoom = null;
        _comboLibrary = null;
        _comboForms = null;
        combo_libraries = null;
        _treeTransactionChanging = false;
        _searchTextFieldTabbedPane = null;
        _Document = null;
        _strOldZfxFile = "";
        _isEmpty = false;
        fileNameLastTransaction = "";
        _FormNAString = "N/A";
        _progressPanel = null;
        jFilePopup = null;
        jEditPopup = null;
        jToolsPopup = null;
        jHelpPopup = null;
        jSavePopup = null;
        jNotePopup = null;
        jTemplatePopup = null;
        jSpellCheckPopup = null;
        jPrintPopup = null;
        jSignaturePopup = null;
        jFormsPopup = null;
        jSectionPopup = null;
        jJumpPopup = null;
        jTransactionPopup = null;
        jTransactionFormsPopup = null;
        jTextCasePopup = null;
        jFieldColorPopup = null;
        
        _webService = null;
        subFormsLibrary = null;
        userManager = null;
        
        buyerManager = new BuyerDefaultsManager();
        sellerManager = new SellerDefaultsManager();
        currentUser = null;
        
        _FrameOwner = null;
        fieldNavigation = null;
        _formCurrentPage = 1;
        labelLastPage = null;
        _listAlphabeticCellRenderer = new ListFormRendererItem();
        _listNumericCellRenderer = new ListFormRendererItem();
        _listSearchCellRenderer = new ListFormRendererItem();
        
        timerAutoSave = null;

        _strUserPath = "";
        _strTemplatePath = "";
        _strLocalPath = "";
        _strLibraryPath = "";
        _strDatPath = "";
        _strLocalCache = "";
        _strLogoPath = "";
        _strZipForm = "";
        _strClausesPath = "";
    }

    protected JPanel createToolbarNavigation() {
        _toolBarNavigation = new RibbonBar(this);
        _toolBarNavigation.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));

        ComboFormRendererItem comboCategoryRenderer = new ComboFormRendererItem();
        _comboForms = new JComboBox();
        _comboForms.setMaximumSize(new Dimension(370, 25));
        _comboForms.setPreferredSize(new Dimension(367, 25));
        _comboForms.setRenderer(comboCategoryRenderer);
        _comboForms.addActionListener(this);
        _toolBarNavigation.addComponent(_comboForms);

        jJumpPopup = new RibbonPopupMenu(this);

        jJumpPopup.Add("Jump");

        jSectionPopup = new RibbonPopupMenu(this);

        _btnSections = _toolBarNavigation.addToolBarButtonGlobal("section16", "TOOLBAR_HINT_SECTION");
        _btnSections.setVisible(false);
        _btnJump = _toolBarNavigation.addToolBarButtonGlobal("jump16", "TOOLBAR_HINT_JUMP");
        _btnJump.setVisible(false);
        _btnShowHide = _toolBarNavigation.addToolBarButtonGlobal("hidemanager", "MAXIMIZE_FORM_MANAGER");

        _toolBarNavigation.addToolBarButtonGlobal("go2first", "TOOLBAR_HINT_FIRST_PAGE");
        _toolBarNavigation.addToolBarButtonGlobal("previous", "TOOLBAR_HINT_PREVIOUS_PAGE");

        fieldNavigation = new IntegerTextField(0, 2);
        fieldNavigation.addActionListener(this);
        _toolBarNavigation.addComponent(fieldNavigation);
        labelLastPage = new JLabel();
        labelLastPage.setPreferredSize(new Dimension(25, 16));
        labelLastPage.setText(" ");
        _toolBarNavigation.addComponent(labelLastPage);
        _toolBarNavigation.addToolBarButtonGlobal("next", "TOOLBAR_HINT_NEXT_PAGE");
        _toolBarNavigation.addToolBarButtonGlobal("go2last", "TOOLBAR_HINT_LAST_PAGE");

        btnZoom = new JComboBox();
        btnZoom.addItem("500%");
        btnZoom.addItem("200%");
        btnZoom.addItem("150%");
        btnZoom.addItem("125%");
        btnZoom.addItem("100%");
        btnZoom.addItem("75%");
        btnZoom.addItem("50%");
        btnZoom.addItem(Resources.addGlobal("TOOLBAR_HINT_SCALE_WIDTH"));  //Scale to Width 
        btnZoom.addItem(Resources.addGlobal("TOOLBAR_HINT_SCALE_HEIGHT"));  //Scale to Height 
        btnZoom.addItem(Resources.addGlobal("TOOLBAR_HINT_SCALE_TO_FIT"));  //Scale to Fit 
        btnZoom.setSelectedIndex(7);

        btnZoom.addActionListener(this);
        _toolBarNavigation.addComponent(btnZoom);

        _toolBarNavigation.addToolBarButtonGlobal("cut", "TOOLBAR_HINT_CUT");
        _toolBarNavigation.addToolBarButtonGlobal("copy", "TOOLBAR_HINT_COPY");
        _toolBarNavigation.addToolBarButtonGlobal("paste", "TOOLBAR_HINT_PASTE");
        _btnStrikeout = _toolBarNavigation.addToolBarButtonGlobal("strikeThrough", "TOOLBAR_HINT_STRIKETHROUGH");
        _toolBarNavigation.addToolBarPopupButtonGlobal("textcase16", "POPUP_ITEM_CHANGE_TEXT_CASE");

        _toolBarNavigation.addToolBarButtonGlobal("NA", "TOOLBAR_HINT_NA");
        _toolBarNavigation.addToolBarButtonGlobal("newNote", "TOOLBAR_HINT_NEW_NOTE");
        _btnFormViewQuickFill16 = _toolBarNavigation.addToolBarButtonGlobal("dialogView", "TOOLBAR_HINT_QUICK_FILL");
        _toolBarNavigation.addToolBarButtonGlobal("undo16", "TOOLBAR_HINT_UNDO");
        _toolBarNavigation.addToolBarButtonGlobal("redo16", "TOOLBAR_HINT_REDO");
        _btnHighlight = _toolBarNavigation.addToolBarOptButtonGlobal("highlight", "TOOLBAR_HINT_HIGHLIGHT");
        _btnHighlight.setFocusColor(HighlightChooserPanel.getDefaultColor());
        return _toolBarNavigation;
    }

    public void Initialize() {
        _progressPanel = new JPanel();
        _progressPanel.setBorder(null);
        _progressPanel.setLayout(new BorderLayout());
        _progressPanel.setOpaque(true);

        CreateSplitPane();
        setDebugMode();
    }

    protected boolean processLine(String aLine) {
        boolean nRet = false;
        //use a second Scanner to parse the content of each line 
        String strCompare = Resources.global.getString("ID_ALLOWED_SCRIPT_EDITING");
        String sName = "";
        String sValue = "";
        if (aLine != null && aLine.length() > 0) {
            Scanner scanner = new Scanner(aLine);
            scanner.useDelimiter("=");
            if (scanner.hasNext()) {
                //assumes the line has a certain structure
                sName = scanner.next();
                if (sName.equalsIgnoreCase(strCompare)) {
                    sValue = scanner.next();
                    allowedScriptEditing = sValue.equalsIgnoreCase("true");
                    nRet = true;
                }
            }
            scanner.close();
            scanner = null;
        }
        return nRet;
    }

    private void setDebugMode() {
        // a debug file in the working directory turns on designer mode
        String tmpPath = System.getProperty("user.dir");
        if (!tmpPath.endsWith(File.separator)) {
            tmpPath += File.separator;
        }
        File file = new File(tmpPath + Resources.global.getString("DEBUG_FILE_NAME"));
        inDesignerMode = file.exists();
        if (inDesignerMode) {
            try {
                Scanner scan = new Scanner(file);
                while (scan.hasNextLine()) {
                    if (processLine(scan.nextLine())) {
                        break;
                    }
                }
                scan.close();
                scan = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void onNewDocument() {

        if (_Document != null) {
            _Document.clear();
        }
        _Document = new ClsXmlDocument(this);
        _Document.StartDocument();
        _Document.fillNotEditableFields(true);
        populatePages(true);
    }

    public DocManager getDocManager() {
       return null;
    }
 
    public DocManager useDocManager() {
        return null;
    }

}
