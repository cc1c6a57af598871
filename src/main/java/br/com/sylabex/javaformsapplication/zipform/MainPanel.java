package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.ComboFormRendererItem;
import br.com.sylabex.components.HiPerfInfiniteProgressPanel;
import br.com.sylabex.components.HtmlInfoMessage;
import br.com.sylabex.components.IntegerTextField;
import br.com.sylabex.components.JScrollPaneChangeListener;
import br.com.sylabex.components.JTreeTransferHandler;
import br.com.sylabex.components.ListFormRendererItem;
import br.com.sylabex.components.RecentFiles;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TimerAutoSave;
import br.com.sylabex.components.TreeFormRendererItem;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.ZFTextComponentSpellChecker;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.fields.FieldStyledDocument;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.fields.JFieldTextArea;
import br.com.sylabex.components.i32.CScriptInfo;
import br.com.sylabex.components.i32.DrawContext;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.FieldsLookUpManager;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.JLanyard;
import br.com.sylabex.components.i32.SpyGlassFocusTraversalPolicy;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.SubForm;
import br.com.sylabex.components.i32.sticker.FormLinkSelection;
import br.com.sylabex.components.i32.sticker.StickersManager;
import br.com.sylabex.components.i32.strikout.HighlightTool;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.online.FormsApplet;
import br.com.sylabex.javaformsapplication.zipform.transaction.AddendumDialog;
import br.com.sylabex.javaformsapplication.zipform.transaction.CloseAction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsAlphaFormItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsPageTreeItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTxHeader;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsZFOTransactionDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.NoAction;
import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;
import br.com.sylabex.javaformsapplication.zipform.transaction.YesAction;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsIDXFileManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.frmTransactionContacts;
import br.com.sylabex.ui.HighlightChooserPanel;
import br.com.sylabex.ui.PlasticTabbedPaneUI;
import br.com.sylabex.ui.RibbonBar;
import br.com.sylabex.ui.RibbonButton;
import br.com.sylabex.ui.RibbonPopupMenu;
import br.com.sylabex.ui.RibbonTabbedPane;
import com.norralix.docmanager.DocManager;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.ESignaturesFactory;
import com.pelvaren.javaforms.esignatures.status.SignatureHistory;
import com.pelvaren.javaforms.esignatures.status.TransactionSignature;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.util.FontManager;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.pelvaren.javaforms.ws.signix.SignixDocStatus;
import com.swabunga.spell.engine.PropertyConfiguration;
import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.event.StringWordTokenizer;
import dic.DictionarySpell;
import org.apache.poi.poifs.filesystem.Entry;
import org.w3c.dom.Node;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Book;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;
import java.util.zip.ZipInputStream;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.util.Base64;

public class MainPanel extends JPanel implements ActionListener, KeyListener, ClipboardOwner {

    protected static MainPanel instance = null;

    protected boolean isDialogMode;
    public DictionarySpell _dicSpell;
    public Thread _threadSave;
    public SpyglassPanel _spyglassPanel = null;
    public RecentFiles _recentFiles;
    public JScrollPane _scrPane;
    public JScrollPane _scrollPaneTransactionForm;
    private HiPerfInfiniteProgressPanel infiniteProgressPanel = 
		new HiPerfInfiniteProgressPanel(false);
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
    private static ZipFormServices _webService = null;
    public static JLanyard subFormsLibrary;
    protected static UsersManager userManager;
    protected BuyerDefaultsManager buyerManager = new BuyerDefaultsManager();
    protected SellerDefaultsManager sellerManager = new SellerDefaultsManager();
    public LocalUser currentUser;
    public Frame _FrameOwner = null;
    protected JTextField fieldNavigation;
    protected int _formCurrentPage = 1;
    protected static JLabel labelLastPage;
    protected ListFormRendererItem _listAlphabeticCellRenderer = new ListFormRendererItem();
    protected ListFormRendererItem _listNumericCellRenderer = new ListFormRendererItem();
    protected ListFormRendererItem _listSearchCellRenderer = new ListFormRendererItem();
    protected TimerAutoSave timerAutoSave;
    public static boolean _FromApplet = false;
    public static ArrayList<Reportable> tmpWrongTransactions = null;
    private CScriptInfo _errorScriptInfo = null;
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
        _toolBarNavigation.addToolBarPopupButtonGlobal("fieldcolor", "TOOLBAR_HINT_FIELD_COLOR");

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

	protected void CreateSplitPane() {

		CreatePanelTransactionForm();
		CreatePanelLibraryForm();

		_splitPaneLeft = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				_panelTransactionForm, _panelLibraryForm);
		_splitPaneLeft.setMinimumSize(new Dimension(365, 662));
		_splitPaneLeft.setPreferredSize(new Dimension(365, 662));
		_splitPaneLeft.setDividerLocation(260);
		_splitPaneLeft.setOneTouchExpandable(true);

		_scrPaneChangeListener = new JScrollPaneChangeListener();
		_scrPaneChangeListener._mainPanel = this;
		_spyglassPanel = new SpyglassPanel(this);
		_scrPane = new JScrollPane(_spyglassPanel);
		_scrPane.getViewport().setBackground(_spyglassPanel.getBackground());
		_scrPaneScrollBar = _scrPane.getVerticalScrollBar();
		_scrPaneModel = _scrPaneScrollBar.getModel();
		_scrPaneModel.addChangeListener(_scrPaneChangeListener);

		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(_scrPane, BorderLayout.CENTER);
		
		Component splitLeft = null;
		DocManager docMan = null;
		if ((docMan = getDocManager()) == null) {
			splitLeft = _splitPaneLeft;
		} else {
			formsAndDocs = new RibbonTabbedPane(false);
			formsAndDocs.setUI(new PlasticTabbedPaneUI());
			formsAndDocs.addGlobal("FORMS_AND_LIBRARIES", _splitPaneLeft);
			Component docTree = docMan.getDocumentComponent();
			formsAndDocs.addGlobal("OTHER_DOCUMENTS", docTree);
			TabSynchronizer sync = TabSynchronizer.getInstance("DocStorage");
			sync.addEntry(formsAndDocs, docTree);
			formsAndDocs.addChangeListener(sync);
			splitLeft = formsAndDocs;
		}

		_splitPaneCenter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				splitLeft, rightPanel);
		_splitPaneCenter.setOneTouchExpandable(true);

		_splitPaneCenter.addPropertyChangeListener(new PropertyChangeListener() {
			Dimension oldVisibleArea = new Dimension();

			public void propertyChange(PropertyChangeEvent e) {
				if (FormsApplet.getInstance() != null
						&& !FormsApplet.getInstance().isInitialized())
					return;
				if (e.getPropertyName().equals("lastDividerLocation")) {
					Dimension visibleArea = _splitPaneCenter
							.getRightComponent().getSize();
					if (oldVisibleArea.equals(visibleArea)) {
						return;
					}
					oldVisibleArea = visibleArea;
					if (SubForm.getInstance() != null) {
						SubForm.getInstance()
								.closeMode(3);
					}
					final int currentPage = _formCurrentPage;

					_spyglassPanel.setVisibleArea(visibleArea);

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JBaseField f = JBaseField.getLastField();
							if (f != null && f.isEditing()) {
								Spyglass spy = (Spyglass) f.getParent();
								spy.ensureVisible(f.getBounds());
							} else {
								SetCurrentPage(currentPage);
							}
						}
					});
				}
			}
		});

		add(createToolbarNavigation(), BorderLayout.NORTH);
		add(_splitPaneCenter, BorderLayout.CENTER);
		requestFocusInWindow();
	}

	protected void CreatePanelTransactionForm() {
		jTransactionFormsPopup = new RibbonPopupMenu(this);
		jFormsPopupRemoveForm = jTransactionFormsPopup.AddGlobal(
				"POPUP_ITEM_REMOVE_FROM_TRANSACTION", "removeform", true);
		jFormsPopupAddPage = jTransactionFormsPopup.AddGlobal("POPUP_ITEM_ADDENDUM", "addendum16", true);
		jFormsPopupRemovePage = jTransactionFormsPopup.AddGlobal("POPUP_ITEM_REMOVE_PAGE", "removepage", true);
		JMenu print = jTransactionFormsPopup.AddMenuGlobal("POPUP_ITEM_PRINT");
		jTransactionFormsPopup.AddGlobal("POPUP_ITEM_PRINT_SELECTED_FORM",
				"printCurrent", "print16", print, false);
		jTransactionFormsPopupPrintBlank = jTransactionFormsPopup.AddGlobal(
				"POPUP_ITEM_PRINT_BLANK_FORM", "printBlank", "print16", print,
				false);
		jTransactionFormsPopup.AddGlobal("POPUP_ITEM_PRINT_SAMPLE_FORM",
				"printSample", "print16", print, false);

		jTransactionPopup = new RibbonPopupMenu(this);
		jTransactionPopup.AddGlobal("POPUP_ITEM_CLOSE", "closeTransaction",
				true);
		JMenu save = jTransactionPopup.AddMenuGlobal("POPUP_ITEM_SAVE");
		save.setIcon(Resources.getImageResource(this, "images/save16.png"));
		jTransactionPopup.AddGlobal("POPUP_ITEM_SAVE", "save16", save, false);
		jTransactionPopup.AddGlobal("POPUP_ITEM_SAVE_AS", "saveAs16", save,
				false);
		jTransactionPopup.AddGlobal("POPUP_ITEM_SAVE_AS_TEMPLATE",
				"saveAsTemplate", save, false);
		jTransactionPopup.AddGlobal("POPUP_ITEM_EXPORT_TRANSACTION", "exportTransaction16", save, false);
		jTransactionPopup.AddGlobal("POPUP_ITEM_PDF", "exportToPdf", true);
		jTransactionPopup
				.AddGlobal("POPUP_ITEM_PRINT_ALL_FORMS", "printAll", true);
		jTransactionPopup.AddGlobal("POPUP_ITEM_SEND_MAIL", "mail", true);
		jTransactionPopup.AddGlobal("POPUP_ITEM_LOCK_UNLOCK", "lock", true);
		jTransactionPopup
				.AddGlobal("POPUP_ITEM_EDIT_TRANSACTION_HEADER",
						"editTransactionHeader", true);

		_panelTransactionForm = new JPanel(new BorderLayout(2, 2));
		_panelTransactionForm.setBorder(BorderFactory
				.createEmptyBorder(4, 4, 4, 4));
		_panelTransactionForm.setMinimumSize(new Dimension(320, 200));
		_panelTransactionForm.setPreferredSize(new Dimension(320, 300));

		JLabel _lblTransaction = Resources
				.addLabelGlobal("MY_TRANSACTION_FORMS");
		_panelTransactionForm.add(_lblTransaction, BorderLayout.PAGE_START);

		_treeTransaction = new JTree(new DefaultMutableTreeNode(null));
		DefaultTreeModel model = new DefaultTreeModel(null);
		_treeTransaction.setModel(model);
		_treeTransaction.setTransferHandler(new JTreeTransferHandler());
		_treeTransaction.setDragEnabled(true);

		renderer.setClosedIcon(Resources.getImageResource(this,
				"images/treeExpand.png"));
		renderer.setOpenIcon(Resources.getImageResource(this,
				"images/treeCollapse.png"));
		_treeTransaction.setCellRenderer(renderer);
		_treeTransaction.setToggleClickCount(1);
		_treeTransaction.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if ((e.getButton() == 3)) {
					TreePath selPath = _treeTransaction.getPathForLocation(
							e.getX(), e.getY());
					_treeTransaction.setSelectionPath(selPath);
					valueChanged();
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeTransaction
							.getLastSelectedPathComponent();
					if (node != null
							&& (node.getUserObject().getClass() == ClsFormDetail.class || (node
									.getUserObject().getClass() == ClsPageTreeItem.class))) {
						if (jFormsPopupRemovePage != null
								&& node.getUserObject().getClass() == ClsPageTreeItem.class)
							jFormsPopupRemovePage
									.setVisible(((ClsPageTreeItem) node
											.getUserObject()).getAddendum());
						jTransactionFormsPopup.show(e.getComponent(), e.getX(),
								e.getY() + 10);
					} else if (node != null
							&& (node.getUserObject().getClass() == ClsXmlDocument.class && _Document != null))
						jTransactionPopup.show(e.getComponent(), e.getX(),
								e.getY() + 10);
				} else {
					TreePath selPath = _treeTransaction
							.getClosestPathForLocation(e.getX(), e.getY());
					if (selPath != null) {
						_treeTransaction.setSelectionPath(selPath);
						
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
						boolean changeSelection = true;
						if(!node.isLeaf())
						{
							changeSelection = _treeTransaction.isExpanded(selPath);
						}
						
						if (changeSelection) {
							valueChanged();
						}
					}					
				}
			}
		});
		_treeTransaction.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {

			}

			public void focusGained(FocusEvent e) {
				JBaseField
						.removeLastEditor();

			}
		});
		_scrollPaneTransactionForm = new JScrollPane(_treeTransaction);
		_scrollPaneTransactionForm
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		_panelTransactionForm.add(_scrollPaneTransactionForm,
				BorderLayout.CENTER);
		_panelTransactionForm.add(getJPanelUpDown(), BorderLayout.LINE_END);

		_btnRemoveSelectedForm = Resources.addButtonGlobal(
				"IDREMOVESELECTEDFORMS", "images/delete.png");
		_btnRemoveSelectedForm.setActionCommand("removeform");
		_btnRemoveSelectedForm.addActionListener(this);
		_btnRemoveSelectedForm.setPreferredSize(new Dimension(195, 26));
		_btnRemoveSelectedForm.setEnabled(false);
		JPanel south = new JPanel();
		south.add(_btnRemoveSelectedForm, Component.CENTER_ALIGNMENT);
		_panelTransactionForm.add(south, BorderLayout.PAGE_END);
	}

	private JPanel getJPanelUpDown() {

		JPanel panelUpDown = new JPanel();
		panelUpDown.setLayout(new BoxLayout(panelUpDown, BoxLayout.PAGE_AXIS));
		Box inner = Box.createVerticalBox();
		panelUpDown.add(Box.createVerticalGlue());
		panelUpDown.add(inner);
		panelUpDown.add(Box.createVerticalGlue());

		_btnMoveFormUp = new JButton();
		_btnMoveFormUp.setIcon(new ImageIcon(getClass().getResource(
				"/images/up.png")));
		_btnMoveFormUp.setMargin(new Insets(0, 0, 0, 0));
		_btnMoveFormUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveFormNode(-1);
			}
		});
		_btnMoveFormUp.setEnabled(false);

		inner.add(_btnMoveFormUp);
		// Make the divider between components.
		inner.add(Box.createRigidArea(new Dimension(0, 10)));

		_btnMoveFormDown = new JButton();
		_btnMoveFormDown.setIcon(new ImageIcon(getClass().getResource(
				"/images/down.png")));
		_btnMoveFormDown.setMargin(new Insets(0, 0, 0, 0));
		_btnMoveFormDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveFormNode(+1);
			}
		});
		_btnMoveFormDown.setEnabled(false);

		inner.add(_btnMoveFormDown);
		return panelUpDown;
	}

	private void moveFormNode(int direction) {

		TreePath path = _treeTransaction.getSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode selected = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			if (selected.isRoot())
				return;
			if (selected.isLeaf() && ((Object) (selected.getUserObject()) instanceof ClsPageTreeItem)) // Select parent if page is selected
				selected = (DefaultMutableTreeNode) selected.getParent();
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selected
					.getParent();
			int oldIndex = parent.getIndex(selected);
			int newIndex = direction < 0 ? oldIndex - 1 : oldIndex + 1;
			if (-1 < newIndex && newIndex < parent.getChildCount()) {
				DefaultTreeModel model = (DefaultTreeModel) _treeTransaction
						.getModel();
				model.removeNodeFromParent(selected);
				model.insertNodeInto(selected, parent, newIndex);
				// Update document tree
				Collections.swap(_Document.data_forms, newIndex, oldIndex);
				_treeTransaction.setSelectionPath(new TreePath(selected
						.getPath()));
				_Document.setModified(true);
			}
		}
	}

	private void checkIfFormIsSelected() {
		TreePath[] paths = _treeTransaction.getSelectionPaths();
		boolean activeButton = false;
		if (paths != null && paths.length > 0) {
			for (TreePath path : paths) {
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path
						.getLastPathComponent();
				Object obj = selectedNode.getUserObject();
				if (obj != null
						&& (obj.getClass() == ClsFormDetail.class || (obj
								.getClass() == ClsPageTreeItem.class))) {
					activeButton = true;
					break;
				}
			}
		}

		if (_Document != null && _Document.oTransDetail != null
				&& !_Document.oTransDetail._Locked) {

			_btnRemoveSelectedForm.setEnabled(activeButton && !isOpenlibraryFile);
			_btnMoveFormUp.setEnabled(activeButton && !isOpenlibraryFile);
			_btnMoveFormDown.setEnabled(activeButton && !isOpenlibraryFile);
		}

	}

	public void restoreForm() {

		TreePath[] paths = _treeTransaction.getSelectionPaths();
		if (paths != null && paths.length > 0) {
			for (TreePath path : paths) {
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path
						.getLastPathComponent();
				DefaultMutableTreeNode nodeRoot = (DefaultMutableTreeNode) selectedNode
						.getParent();
				if (nodeRoot != null) {
					Object obj = nodeRoot.getUserObject();
					ClsFormDetail currentForm = _spyglassPanel._currentForm;
					if (obj != null && obj.getClass() == ClsFormDetail.class) {
						ClsFormDetail formPath = (ClsFormDetail) obj;
						if (formPath.toString().equalsIgnoreCase(
								currentForm.toString())) {
							_treeTransaction.setSelectionPath(path);
							_treeTransaction.scrollPathToVisible(path);
							valueChanged();
							return;
						}
					}
				}
			}
		}
	}

	private void SelectOnRightClick(JList _workingList, MouseEvent e) {
		int index = _workingList.locationToIndex(e.getPoint());
		if (index >= 0) {
			Object o = _workingList.getModel().getElementAt(index);
			boolean inMultipleSelection = false;
			if (_workingList.getSelectedValues().length > 1)
				for (Object tmpO : _workingList.getSelectedValues())
					if (tmpO.toString().equalsIgnoreCase(o.toString())) {
						inMultipleSelection = true;
						break;
					}
			if (!inMultipleSelection) {
				_workingList.setSelectedIndex(index);
				_workingList.setSelectedValue(o, false);
			}
		}
	}

	protected void CreatePanelLibraryForm() {

		// -/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/
		// Panel de la biblioteca
		// -/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/-/
		_panelLibraryForm = new JPanel(new BorderLayout());
		_panelLibraryForm.setMinimumSize(new Dimension(320, 100));
		_panelLibraryForm.setFocusCycleRoot(true);

		// Etiqueta y botón de agregar formularios
		JPanel _panelNorth = new JPanel(new BorderLayout());
		_panelNorth.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		JLabel _lblLibrary = Resources.addLabelGlobal("LIBRARY_FORMS");

		JPanel _panelAddForm = new JPanel(new BorderLayout());
		_panelAddForm.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		_btnAdd = Resources.addButtonGlobal("IDADDSELECTEDFORMS", "IDADDSELECTEDFORMSTOOLTIP", "images/add.png");
		_btnAdd.setActionCommand("addform");
		_btnAdd.addActionListener(this);
		_btnAdd.setPreferredSize(new Dimension(170, 20));
		_btnAdd.setEnabled(false);

		_panelAddForm.add(_btnAdd, BorderLayout.EAST);
		_panelAddForm.add(_lblLibrary, BorderLayout.WEST);

		_panelNorth.add(_panelAddForm, BorderLayout.NORTH);

		// Combo de selecciones de biblioteca
		_comboLibrary = new JComboBox();
		_comboLibrary.addActionListener(this);
		_comboLibrary.setModel(new DefaultComboBoxModel());

		_panelNorth.add(_comboLibrary, BorderLayout.CENTER);

		// Add to main Panel.
		_panelLibraryForm.add(_panelNorth, BorderLayout.PAGE_START);

		// PopUp menu
		jFormsPopup = new RibbonPopupMenu(this);
		jFormsPopupAddForm = jFormsPopup.AddGlobal("POPUP_ITEM_ADD_TO_TRANSACTION", "addform", "add", true);
		jFormsPopupPrintBlank = jFormsPopup.AddGlobal("POPUP_ITEM_PRINT_BLANK_FORM", "printBlankFromLibrary", "print16", true);

		jFormsPopup.AddGlobal("POPUP_ITEM_PRINT_SAMPLE_FORM", "printSampleFromLibrary", "print16", true);
		jFormsPopup.AddGlobal("POPUP_ITEM_FORM_PREVIEW", "formPreview", "preview16", true);
		jFormsPopup.AddGlobal("POPUP_ITEM_SEARCH_FOR_FORM", "searchForForm", true);
		jFormsPopup.AddGlobal("POPUP_ITEM_CLOSE", "", "exit", true);

		Font fontTabs = new Font("Arial", Font.BOLD, 12);

		// Lista de la biblioteca
		_alphabeticModel = new DefaultListModel();
		_listAlphabetic = new JList(_alphabeticModel);
		_listAlphabetic.setDragEnabled(true);
		_listAlphabetic.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_listAlphabetic.setCellRenderer(_listAlphabeticCellRenderer);
		_listAlphabetic.setFont(fontTabs);
		_listAlphabetic.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 2) {
					if (_listAlphabetic.getSelectedValues().length > 0) {
						ClsAlphaFormItem frm = (ClsAlphaFormItem) _listAlphabetic.getSelectedValue();
						if (frm != null && !isOpenlibraryFile) {
							addTransactionForm(frm.getFormDetail(), true);
						}
					}
				}

				if (e.getClickCount() == 1) {
					if (_Document != null && _Document.oTransDetail != null && _Document.oTransDetail._Locked == true) {
						_btnAdd.setEnabled(false);
					} else {
						_btnAdd.setEnabled(!isOpenlibraryFile);
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)  {

					SelectOnRightClick(_listAlphabetic, e);

					if (_listAlphabetic.getSelectedValues().length > 0) {
						jFormsPopup.show(e.getComponent(), e.getX(), e.getY() + 10);
					}
				}
			}
		});

		_tabbedPane = new RibbonTabbedPane(false);
		_tabbedPane.setUI(new PlasticTabbedPaneUI());

		_scrollPaneListTab = new JScrollPane(_listAlphabetic);
		_scrollPaneListTab.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		_tabbedPane.addGlobal("TAB_ALPHABETIC", _scrollPaneListTab);

		// Numeric list.
		_numericModel = new DefaultListModel();
		_listNumeric = new JList(_numericModel);
		_listNumeric.setDragEnabled(true);
		_listNumeric.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_listNumeric.setFont(fontTabs);
		_listNumeric.setCellRenderer(_listNumericCellRenderer);
		_listNumeric.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 2) {
					if (_listNumeric.getSelectedValues().length > 0) {
						ClsAlphaFormItem frm = (ClsAlphaFormItem) _listNumeric.getSelectedValue();
						if (frm != null && !isOpenlibraryFile) {
							addTransactionForm(frm.getFormDetail(), true);
						}
					}

				}

				if (e.getClickCount() == 1) {
					if (_Document != null && _Document.oTransDetail != null && _Document.oTransDetail._Locked == true) {
						_btnAdd.setEnabled(false);
					} else {
						_btnAdd.setEnabled(!isOpenlibraryFile);
					}
				}

			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {

					SelectOnRightClick(_listNumeric, e);

					if (_listNumeric.getSelectedValues().length > 0) {
						jFormsPopup.show(e.getComponent(), e.getX(), e.getY() + 10);
					}
				}
			}
		});

		_scrollPaneNumericTab = new JScrollPane(_listNumeric);
		_scrollPaneNumericTab.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		_tabbedPane.addGlobal("TAB_NUMERIC", _scrollPaneNumericTab);

		// Árbol de categorías
		_treeCategorized = new JTree();
		_treeCategorized.setFont(fontTabs);

		DefaultTreeModel catmodel = new DefaultTreeModel(new DefaultMutableTreeNode(Resources.addGlobal("TREE_CATEGORY")));

		_treeCategorized.setModel(catmodel);
		_treeCategorized.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		_treeCategorized.setDragEnabled(true);
		_treeCategorized.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				TreePath selPath = _treeCategorized.getPathForLocation(e.getX(), e.getY());
				TreePath paths[] = _treeCategorized.getSelectionPaths();

				if (e.getClickCount() == 2) {
					_treeCategorized.setSelectionPath(selPath);
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeCategorized.getLastSelectedPathComponent();
					if (node != null) {
						if (node.getUserObject().getClass() == ClsAlphaFormItem.class) {
							ClsAlphaFormItem frm = (ClsAlphaFormItem) node.getUserObject();
							if (frm != null && !isOpenlibraryFile) {
								addTransactionForm(frm.getFormDetail(), true);
							}
						}
					}
				} else if (e.getButton() == MouseEvent.BUTTON3) {
					boolean foundPath = false;
					if (paths != null && paths.length > 0) {
						for (TreePath path : paths) {
							if (path.equals(selPath)) {
								foundPath = true;
								break;
							}
						}
					}

					if (!foundPath) {
						_treeCategorized.setSelectionPath(selPath);
					}

					//  show popup.
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeCategorized.getLastSelectedPathComponent();
					if (node != null) {
						if (node.getUserObject().getClass() == ClsAlphaFormItem.class) {
							jFormsPopup.show(e.getComponent(), e.getX(), e.getY() + 10);
						}
					}
				}

				if (e.getClickCount() == 1) {
					_treeCategorized.setSelectionPath(selPath);

					boolean foundPath = false;
					if (paths != null && paths.length > 0) {
						for (TreePath path : paths) {
							if (path.equals(selPath)) {
								foundPath = true;
								_treeCategorized.setSelectionPaths(paths);
								break;
							}
						}
					}

					if (!foundPath) {
						_treeCategorized.setSelectionPath(selPath);
					}

					DefaultMutableTreeNode node = (DefaultMutableTreeNode) _treeCategorized.getLastSelectedPathComponent();
					if (node != null) {
						if (node.getUserObject().getClass() == ClsAlphaFormItem.class) {
							if (_Document != null && _Document.oTransDetail != null && _Document.oTransDetail._Locked == true) {
								_btnAdd.setEnabled(false);
							} else {
								_btnAdd.setEnabled((!isOpenlibraryFile));
							}
						}
					}
				}
			}
		});

		// Árbol de categorías
		_scrollPaneTreeTab = new JScrollPane(_treeCategorized);
		_scrollPaneTreeTab.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		_tabbedPane.addGlobal("TAB_CATEGORIZED", _scrollPaneTreeTab);

		// Panel de busquedas
		JPanel searchHeadPanel = new JPanel(new BorderLayout());
		_searchTextFieldTabbedPane = new JTextField();
		_searchTextFieldTabbedPane.addActionListener(this);

		_btnClearTabbedPane = new JButton(Resources.getImageResource(this, "images/clearAll.png"));
		_btnClearTabbedPane.setActionCommand("clearForm");
		_btnClearTabbedPane.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if ("clearForm".equals(e.getActionCommand())) {
					_searchTextFieldTabbedPane.setText("");
					_searchTextFieldTabbedPane.requestFocus();
					_searchModel.removeAllElements();
					_listSearch.repaint();
				}
			}
		});

		_btnSearchTabbedPane = new JButton(Resources.getImageResource(this, "images/find.png"));
		_btnSearchTabbedPane.setActionCommand("searchForm");
		_btnSearchTabbedPane.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if ("searchForm".equals(e.getActionCommand())) {
					fillListSearch();
				}

			}
		});

		JPanel _rightHeadPanel = new JPanel(new BorderLayout());
		_rightHeadPanel.add(_btnSearchTabbedPane, BorderLayout.WEST);
		_rightHeadPanel.add(_btnClearTabbedPane, BorderLayout.EAST);

		searchHeadPanel.add(_searchTextFieldTabbedPane, BorderLayout.CENTER);;
		searchHeadPanel.add(_rightHeadPanel, BorderLayout.EAST);
		searchHeadPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		_searchModel = new DefaultListModel();
		_listSearch = new JList(_searchModel);
		_listSearch.setDragEnabled(true);
		_listSearch.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_listSearch.setCellRenderer(_listSearchCellRenderer);
		_listSearch.setFont(fontTabs);

		_listSearch.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				if (e.getClickCount() == 2) {
					if (_listSearch.getSelectedValues().length > 0) {
						ClsFormDetail form = ((ClsAlphaFormItem) _listSearch.getSelectedValue()).getFormDetail();
						if (form != null && !isOpenlibraryFile) {
							addTransactionForm(form, true);
						}
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {

					SelectOnRightClick(_listSearch, e);

					if (_listSearch.getSelectedValues().length > 0) {
						jFormsPopup.show(e.getComponent(), e.getX(), e.getY() + 10);
					}
				}
			}
		});

		_scrollPaneSearchTab = new JScrollPane(_listSearch);
		_scrollPaneSearchTab.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Agrega al panel
		searchTabbedpanel = new JPanel(new BorderLayout());
		searchTabbedpanel.add(searchHeadPanel, BorderLayout.PAGE_START);
		searchTabbedpanel.add(_scrollPaneSearchTab, BorderLayout.CENTER);

		// Pestaña de búsqueda
		_tabbedPane.addGlobal("TAB_SEARCH", searchTabbedpanel);
		_tabbedPane.setSelectedIndex(0);

		_panelLibraryForm.add(_tabbedPane, BorderLayout.CENTER);
	}

	protected void fillListSearch() {
		_searchModel.removeAllElements();
		String search = _searchTextFieldTabbedPane.getText().toLowerCase();

		ClsLibraryDetail library = (ClsLibraryDetail) _comboLibrary.getSelectedItem();

		if (library != null) {

			ListModel model = _listAlphabetic.getModel();
			for (int pos = 0; pos < model.getSize(); pos++) {

				ClsAlphaFormItem alpha = (ClsAlphaFormItem) model.getElementAt(pos);
				String formName = alpha.toString().toLowerCase();
				if (formName.contains(search)) {
					ClsAlphaFormItem form = new ClsAlphaFormItem(alpha.getFormDetail());
					form.setAllLibrariesMode(true);
					form.setDisplayMode(1);
					_searchModel.addElement(form);
				}
			}
			_listSearch.setModel(_searchModel);
			_listSearch.repaint();
		}
	}

	public void onTabbedPaneClick() {
		_tabbedPane.revalidate();
		_tabbedPane.repaint();
	}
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
        else if ("openFile".equals(e.getActionCommand()))
            openFile();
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

    public static void showInvatemessage() {
        String ss = "'" + MessageFormat.format(Resources.urls.getString("URL_UPGRADE_FROM_DEMO"),
                MainPanel.getInstance().currentUser.userProfile._strAccountId,
                MainPanel.getInstance().currentUser.userProfile._strContactId) + "'";
        String message = MessageFormat.format(Resources.global.getString("INVATE_TO_UPGRADE"), ss);
        HtmlInfoMessage dlg = new HtmlInfoMessage(MainPanel.getInstance(),
                Resources.global.getString("TITLE_INVATE_TO_UPGRADE"),
                message, true);
        dlg.setLinkHandler(true);
        dlg.showMessage();
        
        if (dlg != null) {
            dlg.close();
        }
    }

 
    private void exportPdf(boolean tempLocation) {
        if (_Document != null) {
            JBaseField.autoRemoveLastEditor(); // close any open field editor
            try {
                if (FormProgress.isProcessing == false) {
                    FramePdf frmPdf = new FramePdf(_FrameOwner,
                            _Document.data_forms,
                            _spyglassPanel,
                            tempLocation);
                    frmPdf.setModal(true);
                    frmPdf.setVisible(true);

                    // to handle the case when we have error in a form script at printing time
                    if (frmPdf != null && frmPdf._notValidPrinting == true && frmPdf._notValidForm != null) {
                        JLanForm errForm = frmPdf._notValidForm.getLanForm();
                        _errorScriptInfo = errForm.getErrorScriptInfo();
                        _spyglassPanel.setActiveForm(frmPdf._notValidForm, 0);
                        frmPdf.dispose();
                        pointToErrorField();
                    }
                } else {
                    javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("PROCESS_RUNNING_WARNING"));
                }
            } catch (Exception ex) {
                System.err.println("Error: " + ex.getMessage());
            }
        } else {
            javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
    }

    /**
     * <p>
     * Return true if the document manager tree has at least one entry. Otherwise, returns false.
     * </p>
     *
     * @return True if the document manager tree has at least one entry
     */
    public boolean hasDocs() {
        boolean nRet = false;

        DocManager docMan = useDocManager();
        if (docMan != null && docMan.getTreeModel() != null && docMan.getTreeModel().getRoot() != null) {
            if (((DefaultMutableTreeNode) docMan.getTreeModel().getRoot()).getChildCount() > 0) {
                nRet = true;
            }
        }

        return nRet;
    }

    public void onSendEmail() {
        if (_Document == null) {
            javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
            return;
        }
        FormSend frm = new FormSendMail(_FrameOwner,
                _Document.data_forms,
                currentUser.userProfile._strEMail,
                _Document.oTransDetail._strName,
                _spyglassPanel, this);
        frm.setLocationRelativeTo(null);
        frm.setVisible(true);

        // to handle the case when we have error in a form script at printing time
        if (frm._notValidPrinting == true && frm._notValidForm != null) {
            JLanForm errForm = frm._notValidForm.getLanForm();
            if (errForm != null) {
                // set the error and point at the end to it
                _errorScriptInfo = errForm.getErrorScriptInfo();
                _spyglassPanel.setActiveForm(frm._notValidForm, 0);
                frm.dispose();
                pointToErrorField();
                return;
            } else {
                // no form layout available, report the form by name
                String strMessage = Resources.global.getString("SEND_WRONG_FORM");
                strMessage = MessageFormat.format(strMessage, frm._notValidForm._strName);
                javax.swing.JOptionPane.showMessageDialog(_FrameOwner, strMessage);
            }
        }

        frm.dispose();
    }

    public void onSendEmailCoverSheet() {
        FormSendMailCoverSheet frm = new FormSendMailCoverSheet(_FrameOwner,
                currentUser.userProfile._strEMail,
                _Document.oTransDetail._strName, this);
        frm.setLocationRelativeTo(null);
        frm.setVisible(true);
        frm.dispose();
    }

    public void onSendFaxCoverSheet() {
        FormSendFaxCoverSheet frm = new FormSendFaxCoverSheet(_FrameOwner,
                currentUser.userProfile._strEMail,
                _Document.oTransDetail._strName, this);
        frm.setLocationRelativeTo(null);
        frm.setVisible(true);
        frm.dispose();
    }

    public void onShare() {
        if (_Document == null) {
            javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
            return;
        }
        if ( FormsApplet.getInstance() == null || !FormsApplet.getInstance().isInitialized())
            return;

        callOnShare = true;

        FormsApplet.getInstance().shareDocs(_Document.oTransDetail);
    }

    /*
     * Opens the fax sending dialog for the current transaction.
     */
    public void onSendFax() {

        if (_Document == null) {
            javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
            return;
        }
        FormSend frm = new FormSendFax(_FrameOwner,
                _Document.data_forms,
                currentUser.userProfile._strEMail,
                _Document.oTransDetail._strName,
                _spyglassPanel,
                this);
        frm.setLocationRelativeTo(null);
        frm.setVisible(true);

        // to handle the case when we have error in a form script at printing time
        if (frm._notValidPrinting == true && frm._notValidForm != null) {
            JLanForm errForm = frm._notValidForm.getLanForm();
            if (errForm != null) {
                // set the error and point at the end to it
                _errorScriptInfo = errForm.getErrorScriptInfo();
                _spyglassPanel.setActiveForm(frm._notValidForm, 0);
                frm.dispose();
                pointToErrorField();
                return;
            } else {
                // no form layout available, report the form by name
                String strMessage = Resources.global.getString("SEND_WRONG_FORM");
                strMessage = MessageFormat.format(strMessage, frm._notValidForm._strName);
                javax.swing.JOptionPane.showMessageDialog(_FrameOwner, strMessage);
            }
        }

        frm.dispose();
    }

    /*
     * This deletes the stickers on the current page of the active form
     */
    private void onDeleteAllNotes() {
        if (_Document != null) {
            JLanForm lanForm = _spyglassPanel.get_currentForm();
            if (lanForm != null) {
                JLanPage jpage = _spyglassPanel.getPage(_formCurrentPage - 1);
                if (jpage != null) {
                    Spyglass spyglass = jpage.get_Component();
                    if (spyglass != null) {
                        StickersManager _stickersManager = spyglass.getStickersManager();
                        if (_stickersManager != null) {

                            int resp = javax.swing.JOptionPane.showConfirmDialog(_FrameOwner,
                                    Resources.global.getString("DELETE_ALL_NOTES_MSG"),
                                    Resources.global.getString("DELETE_ALL_NOTES"),
                                    javax.swing.JOptionPane.YES_NO_OPTION);
                            if (resp == javax.swing.JOptionPane.YES_OPTION) {
                                _stickersManager.deleteAll();
                                _spyglassPanel.repaint();
                                // set document modified
                                _Document.setModified(true);
                            }
                        }
                    }
                }
            } else {
                javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NO_FORM"));
            }
        } else {
            javax.swing.JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
    }

    /**
     * Remove the selected form
     */
    private void onRemoveForm() {
        // supports multiple selection
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) _treeTransaction.getLastSelectedPathComponent();
        DefaultTreeModel model = (DefaultTreeModel) _treeTransaction.getModel();

        if (model.getRoot() != selectedNode) {
            ClsFormDetail form = null;
            TreePath[] paths = _treeTransaction.getSelectionPaths();
            _treeTransaction.setSelectionPaths(paths);

            valueChanged();

            if (paths != null) {
                if (paths.length == 1) {
                    selectedNode = (DefaultMutableTreeNode) paths[0].getLastPathComponent();
                    Object obj = selectedNode.getUserObject();
                    // if user by mistake right click on a page, we want to remove the page form
                    if (obj != null && obj.getClass() == ClsPageTreeItem.class) {
                        selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
                        obj = selectedNode.getUserObject();
                    }
                    if (obj != null && obj.getClass() == ClsFormDetail.class) {

                        form = (ClsFormDetail) selectedNode.getUserObject();

                        String formName = form.toString();
                        // ask for confirmation unless the user turned it off
                        if (currentUser.confirmFormRemove() == true) {
                            FormPleaseNote frmPleaseNote = new FormPleaseNote(_FrameOwner, formName);
                            frmPleaseNote.setLocationRelativeTo(null);
                            frmPleaseNote.setVisible(true);
                            if (frmPleaseNote._isOK == false)
                                return;
                            currentUser.setConfirmFormRemove(frmPleaseNote._dontShowMessage ? false : true);
                        }
                        model.removeNodeFromParent(selectedNode);

                        if (form != null) {
                            // mark the removed form as no longer part of the transaction
                            form.isInTransaction = false;
                            // remove the form form data_forms
                            _Document.removeForm(form);
                            _Document.clearUndoList();
                            _Document.clearRedoList();
                        }
                    }
                } else {
                    if (currentUser.confirmFormRemove() == true) {
                        int resp = javax.swing.JOptionPane.showConfirmDialog(_FrameOwner,
                                Resources.global.getString("SURE_WANT_REMOVE_ALL_FORMS"),
                                Resources.global.getString("REMOVE_FORM"),
                                javax.swing.JOptionPane.YES_NO_OPTION);
                        if (resp != javax.swing.JOptionPane.YES_OPTION)
                            return;
                    }
                    for (TreePath path : paths) {
                        selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                        Object obj = selectedNode.getUserObject();
                        // if user by mistake right click on a page, we want to remove the page form
                        if (obj != null && obj.getClass() == ClsPageTreeItem.class) {
                            selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
                            obj = selectedNode.getUserObject();
                        }
                        if (obj != null && obj.getClass() == ClsFormDetail.class) {

                            form = (ClsFormDetail) selectedNode.getUserObject();

                            model.removeNodeFromParent(selectedNode);

                            if (form != null) {
                                // mark the removed form as no longer part of the transaction
                                form.isInTransaction = false;
                                _Document.removeForm(form);
                            }
                        }
                    }
                }
                _Document.setModified(true);
                // rebuild tree
                populatePages(false);
                checkIfFormIsSelected();
                if (_Document.data_forms.size() == 0) {
                    fieldNavigation.setText("");
                }
            }
        }
    }

    public static SpellDictionary loadDictionary() {
        SpellDictionary dictionary = null;

        InputStream dic1 = DictionarySpell.class.getResourceAsStream("english.0.zip");
        ZipInputStream zip = new ZipInputStream(dic1);
        if (zip != null) {
            try {
                zip.getNextEntry();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                dictionary = new SpellDictionaryHashMap(new BufferedReader(new InputStreamReader(zip)));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                File usrDict = new File(_strUserPath + File.separator + "words.usr");
                if (usrDict.exists()) {
                    ((SpellDictionaryHashMap) dictionary).addDictionary(usrDict);
                } else {
                    usrDict.createNewFile();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return dictionary;
    }

    /*
     * function to Invoke IntelliCopy
     */
    public void onApplyIntelliCopy(boolean checkAllForms, final boolean overWriteNonEmpty) {
        if (_Document != null) {
            final List<ClsFormDetail> forms;
            if (checkAllForms) {
                forms = _Document.data_forms;
            } else {
                forms = new ArrayList<ClsFormDetail>();
                forms.add(_spyglassPanel.getCurrentForm());
            }
            if (forms.size() > 0) {
                // clears anything currently being edited in the spyglass
                JBaseField.saveLastEditorChange();
                JBaseField.autoRemoveLastEditor();
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        if (_FrameOwner != null) {
                            _FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        }
                        ClsFormDetail currentForm = _spyglassPanel.getCurrentForm();
                        int currentPage = _formCurrentPage;
                        for (int k = 0; k < forms.size(); k++) {
                            ClsFormDetail frm = forms.get(k);
                            JLanForm curForm = frm.getLanForm();
                            if (curForm != null && frm.isInTheLibrary()) {
                                curForm.loadPages(true);
                                for (int i = 0; i < curForm._pageList.size(); i++) {
                                    JLanPage jpage = curForm._pageList.get(i);
                                    if (jpage != null) {
                                        ArrayList<FieldObject> fields = jpage.getFieldObjects();
                                        for (FieldObject field : fields) {

                                            if (field.getDatum().Intellifilled()) {
                                                field.getDatum().runIntelliFill(overWriteNonEmpty, field.getProperties());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        loadFormInSpyglass(currentForm);
                        if (_FrameOwner != null) {
                            _FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                        JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("APPLYINTELLICOPYCOMPLETE"));
                        if (currentForm != null) {
                            SetCurrentPage(currentPage);
                        }
                        _treeTransaction.repaint();
                        _spyglassPanel.repaint();
                    }
                };
                t.start();
            }
        }
    }

    /*
     * function to Invoke SpellChecker
     */
    public void onSpellCheck(boolean checkAllForms) {
        if (_Document != null) {
            final List<ClsFormDetail> forms;
            if (checkAllForms) {
                forms = _Document.data_forms;
            } else {
                forms = new ArrayList<ClsFormDetail>();
                forms.add(_spyglassPanel.getCurrentForm());
            }
            if (forms.size() > 0) {
                // clears anything currently being edited in the spyglass
                JBaseField.saveLastEditorChange();
                JBaseField.autoRemoveLastEditor();
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        boolean dirty = false;
                        if (_FrameOwner != null) {
                            _FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        }
                        ClsFormDetail currentForm = _spyglassPanel.getCurrentForm();
                        int currentPage = _formCurrentPage;
                        SpellDictionary dictionary = loadDictionary();
                        File usrDict = new File(_strUserPath + File.separator + "words.usr");
                        // prepare and configure spellchecker
                        ZFTextComponentSpellChecker sc = null;
                        com.swabunga.spell.event.SpellChecker sc2 = null;
                        boolean loaded = false;
                        try {
                            SpellDictionaryHashMap ud = new SpellDictionaryHashMap(usrDict);
                            sc2 = new com.swabunga.spell.event.SpellChecker(dictionary);
                            PropertyConfiguration ocon = (PropertyConfiguration) sc2.getConfiguration();
                            ocon.setBoolean("SPELL_IGNOREUPPERCASE", false);
                            ocon.setBoolean("SPELL_IGNOREINTERNETADDRESS", true);
                            ocon.setBoolean("SPELL_IGNORESENTENCECAPTILIZATION", false);
                            ocon.setBoolean("SPELL_IGNOREMIXEDCASE", false);
                            ocon.save();
                            sc2.setUserDictionary(ud);
                            if (sc2.getConfiguration().getBoolean("SPELL_IGNOREUPPERCASE")) {
                                System.out.println("<<< Ignore Case ");
                            }

                            sc = new ZFTextComponentSpellChecker(dictionary);
                            sc.setUserDictionary(ud);
                            loaded = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (_FrameOwner != null) {
                                _FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                            if (loaded == false) {
                                return;
                            }
                        }
                        JBaseField.isSpellChecking = true;
                        // -2 is the status returned when the user cancels the spell check
                        int exitStatus = -1;
                        for (int k = 0; k < forms.size() && exitStatus != -2; k++) {
                            ClsFormDetail frm = forms.get(k);
                            JLanForm curForm = frm.getLanForm();
                            if (curForm != null && frm.isInTheLibrary()) {
                                curForm.loadPages(true);
                                boolean hasMistakes = false;
                                for (int i = 0; i < curForm._pageList.size(); i++) {
                                    JLanPage jpage = curForm._pageList.get(i);
                                    if (jpage != null) {
                                        ArrayList<FieldObject> fields = jpage.getFieldObjects();
                                        for (FieldObject field : fields) {
                                            if (field.isSpell()) {
                                                String origText = field.getValue();
                                                StringWordTokenizer tokens = new StringWordTokenizer(origText);
                                                int r = sc2.checkSpelling(tokens);
                                                if (r > -1) {
                                                    hasMistakes = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (hasMistakes) {
                                    int pageCount = loadFormInSpyglass(frm);// show the form being checked
                                    for (int i = 0; i < pageCount && exitStatus != -2; i++) {
                                        JLanPage jpage = curForm._pageList.get(i);
                                        if (jpage != null) {

                                            ArrayList<FieldObject> fields = jpage.getFieldObjects();
                                            for (FieldObject field : fields) {
                                                if (exitStatus == -2)
                                                    break;
                                                if (field.isSpell()) {
                                                    String origText = field.getValue();
                                                    StringWordTokenizer tokens = new StringWordTokenizer(origText);
                                                    int r = sc2.checkSpelling(tokens);
                                                    if (r > -1) {
                                                        JPanel target = field.getTarget();

                                                        assert target instanceof JBaseField;
                                                        JBaseField baseField = (JBaseField) target;

                                                        JTextComponent editor;
                                                        String text = baseField.getStringToEdit();
                                                        baseField.isEditingBySC = true;
                                                        if (field.getLinesMax() > 1) {

                                                            editor = new JFieldTextArea(field);

                                                            javax.swing.text.Document doc = editor.getDocument();
                                                            if (doc instanceof FieldStyledDocument) {
                                                                ((FieldStyledDocument) doc).install(field);
                                                            }
                                                        } else {
                                                            editor = new JTextField();
                                                            ((JTextField) editor).setHorizontalAlignment(baseField.getFieldHorizontalAlignment());
                                                        }
                                                        baseField.add(editor, "Center");
                                                        editor.setOpaque(false);

                                                        editor.setBorder(null);
                                                        editor.setForeground(Spyglass.localUser.getActiveTextColor());

                                                        Font font = field.getFont().getFont();

                                                        font = font.deriveFont(field.getFont().getPointSize() * ZFEditorKit.ZOOM_FACTOR);
                                                        editor.setFont(font);
                                                        editor.setText(text);
                                                        Document doc = editor.getDocument();
                                                        if (doc instanceof FieldStyledDocument)
                                                            ((FieldStyledDocument) doc).adjustParagraph();
                                                        baseField.validate();
                                                        ensureVisible(baseField);
                                                        try {
                                                            exitStatus = sc.spellCheck(editor);
                                                        } catch (Exception ex) {
                                                            System.out.println("Exception in spellchecker.");
                                                        } finally {
                                                            if (field.getDatum().getValue().equals(editor.getText()) == false) {
                                                                dirty = true;
                                                                field.getDatum().setValue(editor.getText()); // update model to the
                                                                // newly-edited value
                                                            }
                                                            baseField.remove(editor);
                                                            editor = null;
                                                            baseField.isEditingBySC = false; // make sure that the flag set from last check this time gets reset.
                                                            baseField.repaint();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        JBaseField.isSpellChecking = false;
                        dictionary = null;
                        loadFormInSpyglass(currentForm);
                        JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString((exitStatus == -2) ? "SPELLCHECKCANCELED" : "SPELLCHECKCOMPLETE"));
                        if (currentForm != null) {
                            SetCurrentPage(currentPage);
                        }
                        if (dirty)
                            MainPanel.getInstance()._Document.setModified(true);
                        _treeTransaction.repaint();
                        _spyglassPanel.repaint();
                    }
                };
                t.start();
            }
        }
    }
	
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
						toolBar.setButtonVisible("buyer32", up._attrTarNetSheets > 0);
						toolBar.setButtonVisible("seller32", up._attrTarNetSheets > 0);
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

    protected void toggleOfflineContent() {
        ShowBusyBar(true);

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    if (_transactionManager == null) {
                        _transactionManager = new ClsTransactionManager(getInstance());
                    }

                    syncDatabase = massageSyncTransactions(_transactionManager.includeOfflineTransactions(true));

                    if (syncDatabase != null && syncDatabase.size() > 0) {
                        boolean needToSync = true;

                        if (needToSync) {
                            syncAllTransaction(syncDatabase, true);
                        }
                    }
                } catch (RemoteCallFailure e) {
                    ShowBusyBar(false);

                    String msg = "";

                    if (e.isConnectionError()) {

                        msg = Resources.global.getString("TXN_LOAD_ONLINE_SERVER_ERROR");
                    } else if (e.isServerError()) {
                        msg = Resources.global.getString("TXN_LOAD_ONLINE_NO_CONNECTION");
                    }

                    JOptionPane.showMessageDialog(MainPanel.getInstance(), msg, Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                    syncDatabase = new ArrayList<Reportable>();
                } finally {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Bar needs to be disabled, whether an online error occurred or not.
                    ShowBusyBar(false);
                }
            }
        };

        t.start();
    }

    private boolean showDesktopUserAction() {
        boolean nRet = false;
        String[] options = new String[3];

        options[0] = Resources.global.getString("HAVE_ONLINE_ACCOUNT");
        options[1] = Resources.global.getString("PURCHASE_ONLINE_ACCOUNT");
        options[2] = Resources.global.getString("SYNC_TX_CANCEL");
        String sMes = Resources.global.getString("BENEFITS_TOHAVE_ONLINE_ACCOUNT");

        int result = JOptionPane.showOptionDialog(this, sMes, null, JOptionPane.YES_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
        if (result == 0) {
            if (userManager == null) {
                userManager = getUserManager();
            }

            FormUserProperties frmProp = new FormUserProperties(_FrameOwner, userManager, Resources.global.getString("FORM_USER_PROPERTIES_TAB_USER"));
            frmProp.setModal(true);
            frmProp.setLocationRelativeTo(null);
            frmProp.fromAutoSync = true;
            frmProp.setVisible(true);
            nRet = true;
        } else if (result == 1) {
            String url = Resources.urls.getString("URL_BUY_ZFO");

            url = url.replace("appid=zfd", "appid=zfo");
            DesktopBrowserLauncher.openUrl(url);
        } else if (result == 2) {
            currentUser.setAutoSync(2);
            if (userManager == null) {
                userManager = getUserManager();
            }
            userManager.save(_FromApplet);
        }

        return nRet;
    }

    private boolean showUserAction() {
        boolean nRet = false;
        String[] options = new String[4];
        options[0] = Resources.global.getString("SYNC_TX_ALWAYS");
        options[1] = Resources.global.getString("SYNC_TX_RIGHT_NOW");
        options[2] = Resources.global.getString("SYNC_TX_NEVER");
        options[3] = Resources.global.getString("SYNC_TX_CANCEL");

        String sMes = MessageFormat.format(Resources.global.getString("SYNC_TX_MESSAGE"), syncDatabase.size());
        String sTitle = Resources.global.getString("SYNC_TX_TITLE");

        int result = JOptionPane.showOptionDialog(this, sMes, sTitle, JOptionPane.YES_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

        if (result == 0) {
            setAutoSync(1);
            nRet = true;
        } else if (result == 1) {
            setAutoSync(0);
            nRet = true;
        } else if (result == 2) {
            setAutoSync(2);
        }

        return nRet;
    }

    private void setAutoSync(int value) {
        currentUser.setAutoSync(value);
        if (userManager == null) {
            userManager = getUserManager();
        }
        userManager.save(_FromApplet);
    }

    private ArrayList<Reportable> massageSyncTransactions(ArrayList<Reportable> reportable) {
        ArrayList<Reportable> newReportable = null;

        if (reportable != null && reportable.size() > 0) {
            String sStatus = "";
            boolean needToAdd = false;
            int outOf14Months = 0;

            ClsSyncTransaction.workMode(true);

            for (int i = 0; i < reportable.size(); i++) {
                needToAdd = false;
                ClsSyncTransaction trans = (ClsSyncTransaction) reportable.get(i);
                sStatus = trans.getSyncStatus();

                if (sStatus.equals("only_local"))
                {
                    if (trans.localTransaction != null && !Check14MonthsInterval(trans.localTransaction.DateModified)) // not older than 14 months
                    {
                        trans.setSendOnline();
                        needToAdd = true;
                    }
                    else outOf14Months++;
                } else if (sStatus.equals("only_online") && !_FromApplet) {
                    if (trans.serverTransaction != null && !Check14MonthsInterval(trans.serverTransaction.DateModified)) {
                        trans.setSendToComputer();
                        needToAdd = true;
                    }
                    else outOf14Months++;
                } else if (sStatus.equals("local_older") && !_FromApplet) {
                    if (trans.serverTransaction != null && !Check14MonthsInterval(trans.serverTransaction.DateModified)) {
                        trans.setSendToComputer();
                        needToAdd = true;
                    }
                    else outOf14Months++;
                } else if (sStatus.equals("online_older")) {
                    if (trans.localTransaction != null && !Check14MonthsInterval(trans.localTransaction.DateModified)) {
                        trans.setSendOnline();
                        needToAdd = true;
                    }
                    else outOf14Months++;
                }

                if (needToAdd) {
                    if (newReportable == null) {
                        newReportable = new ArrayList<Reportable>();
                    }
                    newReportable.add(trans);
                }
            }
            if (outOf14Months > 0) {
                FormSomeSyncTransactionsOutOf14Months notice = new FormSomeSyncTransactionsOutOf14Months(_FrameOwner, outOf14Months);
                notice.setLocationRelativeTo(null);
                notice.setVisible(true);
            }
        }

        return newReportable;
    }

    private String getContents(File aFile) {
        StringBuilder contents = new StringBuilder();

        try {
            // use buffering, reading one line at a time
            // FileReader always assumes default encoding is OK!
            BufferedReader input = new BufferedReader(new FileReader(aFile));
            try {
                String line = null; // not declared within while loop
                /*
                 * readLine is a bit quirky :
                 * it returns the content of a line MINUS the newline.
                 * it returns null only for the END of the stream.
                 * it returns an empty String if two newlines appear in a row.
                 */
                while ((line = input.readLine()) != null) {
                    contents.append(line);
                    contents.append(System.getProperty("line.separator"));
                }
            } finally {
                input.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return contents.toString();
    }

    private void setContents(String aContents)
            throws FileNotFoundException, IOException {
        File testFile = new File(_strLocalPath + File.separator + "sh.txt");
        Writer output = new BufferedWriter(new FileWriter(testFile));
        try {
            output.write(aContents);
        } finally {
            output.close();
        }
    }

    private String[] getPreviousSyncs() throws IOException {
        String[] parts = null;

        File testFile = new File(_strLocalPath + File.separator + "sh.txt");
        if (testFile.exists()) {
            parts = getContents(testFile).split(System.getProperty("line.separator"));
        }

        return parts;
    }

    private ArrayList<Reportable> massageSyncTransactionsWH(ArrayList<Reportable> reportable) {

        dskDeletedTxns = "";
        ArrayList<Reportable> newReportable = null;
        String[] prevReportable = null;
        StringBuilder contents = new StringBuilder();

        try {
            prevReportable = getPreviousSyncs();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (reportable != null && reportable.size() > 0) {
            String sStatus = "";
            boolean needToAdd = false;

            ClsSyncTransaction.workMode(true);

            for (int i = 0; i < reportable.size(); i++) {
                needToAdd = false;
                ClsSyncTransaction trans = (ClsSyncTransaction) reportable.get(i);

                contents.append(trans.localTransaction._strGuId + "|" + trans.localTransaction.DateModified);
                contents.append(System.getProperty("line.separator"));

                sStatus = trans.getSyncStatus();

                if (sStatus.equals("only_local"))
                {
                    if (trans.localTransaction != null && !Check14MonthsInterval(trans.localTransaction.DateModified)) // not older than 14 months
                    {
                        trans.setSendOnline();
                        needToAdd = true;
                    }
                } else if (sStatus.equals("only_online") && !_FromApplet) {
                    if (trans.serverTransaction != null && !Check14MonthsInterval(trans.serverTransaction.DateModified)) {
                        trans.setSendToComputer();
                        needToAdd = true;
                    }
                } else if (sStatus.equals("local_older") && !_FromApplet) {
                    if (trans.serverTransaction != null && !Check14MonthsInterval(trans.serverTransaction.DateModified)) {
                        trans.setSendToComputer();
                        needToAdd = true;
                    }
                } else if (sStatus.equals("online_older")) {
                    if (trans.localTransaction != null && !Check14MonthsInterval(trans.localTransaction.DateModified)) {
                        trans.setSendOnline();
                        needToAdd = true;
                    }
                }

                // skip transactions unchanged since the previous sync
                String txnGuid = trans.localTransaction._strGuId.toLowerCase();
                String txnDateMod = trans.localTransaction.DateModified.toString();
                if (prevReportable != null) {
                    for (int ii = 0; ii < prevReportable.length; ii++) {
                        if (prevReportable[ii].toLowerCase().contains(txnGuid)) {
                            String sds = prevReportable[ii].substring(prevReportable[ii].indexOf("|") + 1);
                            if (txnDateMod.equals(sds)) {
                                needToAdd = false;
                                break;
                            }
                        }
                    }
                }

                if (needToAdd) {
                    if (newReportable == null) {
                        newReportable = new ArrayList<Reportable>();
                    }
                    newReportable.add(trans);
                }
            }

            StringBuilder delString = new StringBuilder();
            Boolean inlist = false;
            if (prevReportable != null) {
                for (int ii = 0; ii < prevReportable.length; ii++) {
                    if (prevReportable[ii].length() > 0 && prevReportable[ii].indexOf("|") > -1) {
                        String sds = prevReportable[ii].substring(0, prevReportable[ii].indexOf("|"));
                        inlist = false;

                        for (int i = 0; i < reportable.size(); i++) {
                            ClsSyncTransaction trans = (ClsSyncTransaction) reportable.get(i);
                            String txnGuid = trans.localTransaction._strGuId.toLowerCase();
                            if (txnGuid.equalsIgnoreCase(sds)) {
                                inlist = true;
                                break;
                            }
                        }
                        if (!inlist) {
                            delString.append(sds + ";");
                        }
                    }
                }
            }

            dskDeletedTxns = delString.toString();

        } else {
            if (prevReportable != null) {
                StringBuilder delString = new StringBuilder();
                for (int ii = 0; ii < prevReportable.length; ii++) {
                    if (prevReportable[ii].indexOf("|") > -1) {
                        String sds = prevReportable[ii].substring(0, prevReportable[ii].indexOf("|"));
                        delString.append(sds + ";");
                    }
                }
                dskDeletedTxns = delString.toString();
            }
        }

        try {
            setContents(contents.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return newReportable;
    }

    private boolean Check14MonthsInterval(Date transactionLastModifiedDate) {
        Date tmpDateApp = transactionLastModifiedDate;
        GregorianCalendar thisday = new GregorianCalendar();
        thisday.add(Calendar.YEAR, -1);
        thisday.add(Calendar.MONTH, -2);
        Calendar cal = Calendar.getInstance();
        cal.setTime(tmpDateApp);
        return cal.before(thisday);
    }

    private void syncAllTransaction(final ArrayList<Reportable> transactionList,
            final boolean showSuccess) {
        if (transactionList == null || transactionList.size() <= 0) {
            // nothing to sync
        } else {
            String progressMsg = "";
            progressMsg = Resources.global.getString("PROGRESS_SYNC");

            final FormProgress formProgress = new FormProgress(_FrameOwner);/* Frame parent */
            if (showSuccess) {
                formProgress.setProcessTitle(progressMsg);
                formProgress.setProgressLimit(transactionList.size());
                formProgress.setLocationRelativeTo(null);
                formProgress.setProgressValue(0);
                formProgress.setVisible(true);
            }
            Thread thread = new Thread() {
                @Override
                public void run() {
                    boolean isError = false;
                    for (int i = 0; i < transactionList.size(); i++) {
                        if (JProgressPanel.isCanceled) {
                            MainPanel.getInstance().addTaskPanel(null);
                            break;
                        }
                        if (showSuccess) {
                            formProgress.setProgressValue(i);
                        }
                        ClsSyncTransaction transaction = (ClsSyncTransaction) transactionList.get(i);
                        if (!transaction.isSetToDoNothing()) {
                            try {
                                transaction.Sync();
                                transaction.setToMostRecent();
                                if (showSuccess) {
                                    formProgress.setProgressValue(i + 1);
                                }
                                if (MainPanel._FromApplet) {
                                    deleteSyncLocal(transaction);
                                }
                            } catch (RemoteCallFailure e) {
                                if (e.isUpdateDeleted()) {
                                    specialCaseSync(transaction);
                                    if (showSuccess) {
                                        formProgress.setVisible(true);
                                    }
                                } else {
                                    if (showSuccess) {
                                        formProgress.setVisible(false);
                                    }
                                    JOptionPane.showMessageDialog(MainPanel.getInstance(), e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                                    isError = true;
                                    break;
                                }
                            } finally {
                                Runtime.getRuntime().gc();
                            }
                        }
                    }

                    if (showSuccess) {
                        formProgress.setFinished();
                        formProgress.setVisible(false);
                    }

                    if (!isError && showSuccess) {
                        String sMes = MessageFormat.format(Resources.global.getString("SYNC_SCREEN_TITLE"), syncDatabase.size());
                        clsSyncTXScreen formManager = new clsSyncTXScreen(syncDatabase, sMes);
                        formManager.setLocationRelativeTo(null);
                        formManager.setModal(true);
                        formManager.setVisible(true);
                        formManager = null;
                    }
                }
            };
            thread.start();
        }
    }

    private void syncDelTransactionWH() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean isError = false;
                try {
                    isError = !MainPanel.get_webService().removeTransactionWH(dskDeletedTxns);
                } catch (RemoteCallFailure failure) {
                    return;
                } finally {
                    Runtime.getRuntime().gc();
                }
            }
        };
        thread.start();
    }

    private void checkTxnForBadVersion(String txnXZFX) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                boolean isError = false;
                try {
                    MainPanel.get_webService().checkZFOXzfx(txnXZFX);
                } catch (RemoteCallFailure failure) {
                    return;
                } finally {
                    Runtime.getRuntime().gc();
                }
            }
        };
        thread.start();
    }

    private void syncAllTransactionWH(final ArrayList<Reportable> transactionList,
            final boolean showSuccess) {
        if (transactionList == null || transactionList.size() <= 0) {
            // nothing to sync
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    boolean isError = false;
                    for (int i = 0; i < transactionList.size(); i++) {
                        ClsSyncTransaction transaction = (ClsSyncTransaction) transactionList.get(i);
                        if (!transaction.isSetToDoNothing()) {
                            try {
                                transaction.SyncWH();
                            } catch (RemoteCallFailure e) {
                                if (e.isUpdateDeleted()) {
                                    specialCaseSync(transaction);
                                } else {
                                    JOptionPane.showMessageDialog(MainPanel.getInstance(), e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                                    isError = true;
                                    break;
                                }
                            } finally {
                                Runtime.getRuntime().gc();
                            }
                        }
                    }

                    if (!isError && showSuccess) {
                        String sMes = MessageFormat.format(Resources.global.getString("SYNC_SCREEN_TITLE"), syncDatabase.size());
                        clsSyncTXScreen formManager = new clsSyncTXScreen(syncDatabase, sMes);
                        formManager.setLocationRelativeTo(null);
                        formManager.setModal(true);
                        formManager.setVisible(true);
                        formManager = null;
                    }
                }
            };
            thread.start();
        }
    }

    protected void specialCaseSync(ClsSyncTransaction transaction) {
        if (transaction.localTransaction.getStoredFile() != null) {
            _Document = new ClsXmlDocument(this);
            _Document.loadXmlDocument(transaction.localTransaction.getStoredFile());
            try {
                _Document.oTransDetail._strGuId = ""; // clear the GUID before saving again

                _Document.setModified(true);
                _Document.setModifiedHeader(true);
                _Document.saveTransactionOnline();

                if (!_FromApplet) {
                    _Document.saveTransactionPath(_strLocalPath, currentUser.getName(), false);
                }

                deleteSyncLocal(transaction);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            _Document = null;
        }
    }

    /**
     * Deletes the locally stored file of a synchronized transaction.
     *
     * @param tran The transaction whose local file is deleted.
     * @return false if an existing file could not be deleted, true otherwise
     */
    protected boolean deleteSyncLocal(ClsSyncTransaction tran) {
        boolean delSuccess = true;
        if (tran.localTransaction != null
                && tran.localTransaction.getStoredFile() != null
                && tran.localTransaction.getStoredFile().exists()) {
            Boolean success = tran.localTransaction.getStoredFile().delete();
            if (!success) {
                delSuccess = false;
            }
        }
        return delSuccess;
    }

    protected boolean allowPrintBlankInFormsList() {
        ClsLibraryDetail lib = (ClsLibraryDetail) _comboLibrary.getSelectedItem();
        if (lib != null && lib._strName.length() > 0) {
            String ca = Resources.global.getString("PRINT_BLANK_DISALLOWED_FORMS");
            String str = "," + lib._strName.replace("(", "").replace(")", "") + ",";
            if (ca.indexOf(str.toUpperCase()) >= 0) {
                return (false);
            }
        }
        return (true);
    }

    protected boolean allowStrikeoutEnabled() {
        List<ClsFormDetail> selected = getSelectedFormsInTransactionTree();
        for (ClsFormDetail f : selected) {
            if (f._isStrikeoutAllowed) {
                return (true);
            }
        }
        return (false);
    }

    protected boolean allowPrintBlankInTxnTree() {
        return allowPrintBlankInTxnTree(getSelectedFormsInTransactionTree());
    }

    protected boolean allowPrintBlankInTxnTree(List<ClsFormDetail> selected) {
        if (selected == null || selected.size() == 0) {
            return (false);
        }
        String ca = Resources.global.getString("PRINT_BLANK_DISALLOWED_FORMS");
        for (ClsFormDetail f : selected) {
            String str = "," + f._strLibraryName.replace("(", "").replace(")", "") + ",";
            if (ca.indexOf(str.toUpperCase()) >= 0) {
                return (false);
            }
        }
        return (true);
    }

    /**
     * Check if changing field colors is allowed for the selected forms
     */
    protected boolean allowFieldColorChange() {
        List<ClsFormDetail> forms = getSelectedFormsInTransactionTree();

        for (ClsFormDetail form : forms) {
            String[] libs = Resources.global.getString("CHANGE_FIELD_COLOR_DISALLOWED").split(",");
            Arrays.sort(libs);
            String libName = form._strLibraryName.replace("(", "").replace(")", "");

            if (Arrays.binarySearch(libs, libName) >= 0) {
                return (false);
            }
        }

        return (true);
    }

    /**
     * Get the selected forms in TreeTransaction
     * @return The selected forms
     */
    protected ArrayList<ClsFormDetail> getSelectedFormsInTransactionTree() {
        ArrayList<ClsFormDetail> arr = new ArrayList<ClsFormDetail>();

        TreePath[] paths = _treeTransaction.getSelectionPaths();
        if (paths != null && paths.length > 0) {
            for (TreePath path : paths) {
                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                if (selectedNode == null) {
                    continue;
                }
                Object obj = selectedNode.getUserObject();
                if (obj == null) {
                    continue;
                }

                if (obj.getClass() == ClsFormDetail.class) {
                    ClsFormDetail form = (ClsFormDetail) obj;
                    arr.add(form);
                } else if (selectedNode.getParent() != null) {
                    obj = ((DefaultMutableTreeNode) selectedNode.getParent()).getUserObject();
                    if (obj != null && obj.getClass() == ClsFormDetail.class) {
                        ClsFormDetail form = (ClsFormDetail) obj;
                        arr.add(form);
                    }
                }
            }
        }

        return (arr);
    }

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

    /*
     * File open
     */
    public File zfxToXzfx(File zfxFile) {
        if (zfxFile.exists()) {
            data_fixed_d = new LinkedHashMap<Integer, ClsData>();
            this._Document = new ClsXmlDocument(this);
            this._Document.openZFX(zfxFile);
            _Document.setfromImportZFX(true);
            String name = zfxFile.getName();
            name = name.substring(0, name.length() - 4);
            if (this._Document.oTransDetail._strZfxFileName.trim().length() > 0) {
                name = this._Document.oTransDetail._strZfxFileName;
            }
            this._Document.oTransDetail._strName = name;
            this._Document.oTransDetail.DateModified = new Date(zfxFile.lastModified());

            this._Document.saveTransactionPath(_strLocalPath, currentUser.getName(), false);
            _Document.setfromImportZFX(false);
            this._Document.setModified(false);
            return new File(this.fileNameLastTransaction);
        }
        return null;
    }

    /*
     * Opens a library .zfx file.
     */
    public void zfxLibrary(File zfxFile) {
        if (zfxFile.exists()) {
            isOpenlibraryFile = true;
            ShowBusyBar(true);
            data_fixed_d = new LinkedHashMap<Integer, ClsData>();
            this._Document = new ClsXmlDocument(this);
            this._Document.openZFX(zfxFile);
        }
    }

    private void saveLocalTransaction(boolean isAutoSave) {
        if (!addFromImportBulk) {
            _Document.oTransDetail.DateModified = new Date();
        }
        boolean saved = false;
        if (_Document._strFileToSavePath != null && _Document._strFileToSavePath.length() > 0) {
            if (_Document.saveTransactionPath(_Document._strFileToSavePath)) {
                this._Document.setModified(false);
                saved = true;
            }
        } else {
            if (_Document.saveTransactionPath(_strLocalPath, currentUser.getDisplayName(), false)) {
                this._Document.setModified(false);
                saved = true;
            }
        }
        SyncOnline();

        if (!isAutoSave) {
            String msg = saved ? Resources.global.getString("TXN_SAVED") : Resources.global.getString("TXN_NOT_SAVED");
            JOptionPane.showMessageDialog(this._FrameOwner, msg);
        } else {
            String success = saved ? "successfull" : "not successfull";
            String timestamp = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
            System.out.println("Auto save local " + success + " on " + timestamp);
        }
    }

    private void saveLocalTemplate(boolean isAutoSave) {
        if (!addFromImportBulk) {
            _Document.oTransDetail.DateModified = new Date();
        }
        boolean saved = false;
        if (_Document._strFileToSavePath != null && _Document._strFileToSavePath.length() > 0) {
            if (_Document.saveTransactionPath(_Document._strFileToSavePath)) {
                this._Document.setModified(false);
                saved = true;
            }
        } else {
            if (_Document.saveTransactionPath(_strTemplatePath, currentUser.getDisplayName(), true)) {
                this._Document.setModified(false);
                this._Document.isDummy = false;
                saved = true;
            }
        }

        if (!isAutoSave) {
            String msg = saved ? Resources.global.getString("TEMP_SAVED") : Resources.global.getString("TEMP_NOT_SAVED");
            JOptionPane.showMessageDialog(this._FrameOwner, msg);
        } else {
            String success = saved ? "successfull" : "not successfull";
            String timestamp = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
            System.out.println("Auto save local " + success + " on " + timestamp);
        }
    }

    protected void saveTransactionAs() {
        if (this._Document != null) {
            JBaseField.autoRemoveLastEditor();
            if (_Document.data_forms.size() == 0) {
                if (currentUser != null) {
                    if (currentUser.userProfile != null) {
                        if (currentUser.userProfile._attrHideFormControls < 1) {
                            JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("TXN_NO_FORM"));
                            return;
                        }
                    }
                }
            }

            if (this.editTransaction()) {
                if (_FromApplet) {
                    if (!checkDocStorageUsage(this._Document.oTransDetail._strGuId)) {
                        this.showExeedlimitMessage(0);
                        return;
                    }
                }

                String oldGuid = this._Document.oTransDetail._strGuId;
                _Document.oTransDetail._strGuId = UUID.randomUUID().toString();
                _Document._strFileToSavePath = null;
                _Document.clearSubmissions();
                this._Document.setModified(true);
                this._Document.setModifiedHeader(true);

                this.saveTransaction(false, false);

                if (_FromApplet) {
                    CopyDocsToTransaction(oldGuid, _Document.oTransDetail._strGuId);
                }

                _treeTransaction.repaint();
            }
        } else {
            JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("NOT_HAVE_TXN"));
        }
    }

    public boolean saveOnline(boolean closeAfterSave, boolean isAutoSave) {

        if (!isAutoSave) {
            this._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        _spyglassPanel.ensureSavedStreams();
        _Document.oTransDetail.DateModified = new Date();
        _Document.oTransDetail._strModifiedBy = currentUser.getDisplayName();

        String s = "OK";

        try {
            s = _Document.saveTransactionOnline();
            DocManager docMan = useDocManager();
            if (docMan != null) {
                docMan.transactionSaved(_Document.oTransDetail._strGuId, _Document.isTransactionTemplate(),
                        _Document.oHeader.LocationGuid);
            }
        } catch (RemoteCallFailure e) {
            if (e.isConnectionError())
                s = "CONNECTION_ERROR";
            else if (e.isServerError())
                s = "SERVER_ERROR";
        }

        this._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        if ("OK".equalsIgnoreCase(s)) {
            this._Document.setModified(false);

            if (!isAutoSave) {
                if (_Document.isTransactionTemplate())
                    JOptionPane.showMessageDialog(this._FrameOwner, Resources.global.getString("TEMP_SAVED"));
                else
                    JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, Resources.global.getString("TXN_SAVED"));
            } else {
                String timestamp = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
                System.out.println("Auto save online successfull on " + timestamp);
            }

        } else {
            handleSaveOnlineErrors(s, isAutoSave);
        }
        if (closeAfterSave) {
            doCleaningOnDocumentClose();
        }
        return true;
    }

    private void handleSaveOnlineErrors(String s, boolean isAutoSave) {
        if (!isAutoSave) {
            String errorMsg = "";
            if (!_Document.isTransactionTemplate()) {
                if ("SERVER_ERROR".equalsIgnoreCase(s))
                    errorMsg = Resources.global.getString("TXN_SAVE_ONLINE_ONLY_SERVER_ERROR");
                else if ("CONNECTION_ERROR".equalsIgnoreCase(s))
                    errorMsg = Resources.global.getString("TXN_SAVE_ONLINE_ONLY_NO_CONNECTION");
                errorMsg = MessageFormat.format(errorMsg, _strLocalPath);
                // Offer a local save instead
                int resp = JOptionPane.showConfirmDialog(this._FrameOwner, errorMsg,
                        Resources.global.getString("SAVE_TXN"), JOptionPane.YES_NO_OPTION);
                if (resp == JOptionPane.YES_OPTION) {
                    saveLocalTransaction(isAutoSave);
                }
            } else {
                if ("SERVER_ERROR".equalsIgnoreCase(s))
                    errorMsg = Resources.global.getString("TEMP_SAVE_ONLINE_ONLY_SERVER_ERROR");
                else if ("CONNECTION_ERROR".equalsIgnoreCase(s))
                    errorMsg = Resources.global.getString("TEMP_SAVE_ONLINE_ONLY_NO_CONNECTION");
                JOptionPane.showMessageDialog(this._FrameOwner, errorMsg);
            }
        } else {
            System.out.println("Error occured during auto save.");
        }
    }

    public void OnOpenXZFX(File file) {
        OnOpenXZFX(file, true);
    }

    /*
     * Checks whether the transaction is locked by another user
     */
    public boolean IsLockedTXN(File file) {
        boolean nRet = false;
        if (file.exists()) {
            this._Document = new ClsXmlDocument(this);
            this._Document.loadXmlDocument(file);
            if (!this._Document.oTransDetail._strModifiedBy.equalsIgnoreCase(currentUser.getDisplayName())) {
                nRet = this._Document.oTransDetail._Locked;
            }
            this._Document = null;
        } else {
            JOptionPane.showMessageDialog(null, Resources.global.getString("FILE_NOT_FOUND"));
        }
        return nRet;
    }

    public boolean IsLockedTXN(Node xzfx) {
        boolean nRet = false;
        this._Document = new ClsXmlDocument(this);
        this._Document.loadXmlDocument(xzfx, true);
        if (!this._Document.oTransDetail._strModifiedBy.equalsIgnoreCase(currentUser.getDisplayName())) {
            nRet = this._Document.oTransDetail._Locked;
        }
        this._Document = null;

        return nRet;
    }

    public void OnOpenXZFX(File file, boolean invokeWait) {

        if (file.exists()) {
            if (this._Document != null) {
                if (!closeTransaction())
                    return;
            }

            isOpenlibraryFile = false;
            Cursor curWait = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            this._FrameOwner.setCursor(curWait);

            ShowBusyBar(true);

            fileNameLastTransaction = file.getAbsolutePath();
            currentUser.setFilenameLastTransaction(file);
            if (userManager != null)
                userManager.save();
            resetComboFormsModelAndIconsForms();

            this._Document = new ClsXmlDocument(this);
            org.w3c.dom.Document docLoc = this._Document.loadXmlDocument(file);

            this._Document.clearUndoList();
            this._Document.clearRedoList();
            Transformer transformer;

            // Use a Transformer for output.
            TransformerFactory tf = TransformerFactory.newInstance();
            StringWriter writer = new StringWriter();

            try {
                transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                try {
                    transformer.transform(new DOMSource(docLoc), new StreamResult(writer));
                } catch (TransformerException e) {
                    e.printStackTrace();
                }
            } catch (TransformerConfigurationException e1) {
                e1.printStackTrace();
            }

            String output = writer.getBuffer().toString().replaceAll("\n|\r", "");
            output = XmlUtil.xmlEncode(output, true);
            try {
                Node xzfx = get_webService().checkZFOXzfx(output);
                if (null != xzfx) {
                    ArrayList<Node> nodeList = ClsXmlDocument.getNodeList(xzfx, "changed", "form");
                    if (null != nodeList && nodeList.size() > 0) {
                        if (null == this.updatedFormsTmp)
                            this.updatedFormsTmp = new ArrayList<ClsFormDetail>();
                        for (Node n : nodeList) {
                            ClsFormDetail of = new ClsFormDetail(null);
                            of._strNumber = ClsXmlDocument.getNamedAttribute(n, "number", "");
                            of._strGuId = ClsXmlDocument.getNamedAttribute(n, "id", "");
                            of._strLibraryName = ClsXmlDocument.getNamedAttribute(n, "libname", "");
                            of._strVersion = ClsXmlDocument.getNamedAttribute(n, "version", "");
                            this.updatedFormsTmp.add(of);
                        }
                    }
                    nodeList = ClsXmlDocument.getNodeList(xzfx, "removed", "form");
                    if (null != nodeList && nodeList.size() > 0) {
                        if (null == this.removedFormsTmp)
                            this.removedFormsTmp = new ArrayList<ClsFormDetail>();
                        for (Node n : nodeList) {
                            ClsFormDetail of = new ClsFormDetail(null);
                            of._strNumber = ClsXmlDocument.getNamedAttribute(n, "number", "");
                            of._strGuId = ClsXmlDocument.getNamedAttribute(n, "id", "");
                            of._strLibraryName = ClsXmlDocument.getNamedAttribute(n, "libname", "");
                            of._strVersion = ClsXmlDocument.getNamedAttribute(n, "version", "");
                            this.removedFormsTmp.add(of);
                        }
                    }

                    Node nXZFX = ClsXmlDocument.getSingleNode(xzfx, "transactionBody/XZFX");
                    if (null != nXZFX) {
                        this._Document = new ClsXmlDocument(this);
                        this._Document.loadXmlDocument(nXZFX, false);
                        this.saveTransaction(false, true); // silent mode

                        if ((null != updatedFormsTmp && updatedFormsTmp.size() > 0)
                                || (null != removedFormsTmp && removedFormsTmp.size() > 0)) {
                            ShowBusyBar(false);
                            String message = Resources.global.getString("AT_INVALID_FORMS_HEADER_VER");
                            if ((null != updatedFormsTmp && updatedFormsTmp.size() > 0))
                                for (ClsFormDetail f : this.updatedFormsTmp) {
                                    message += Resources.global.getString("AT_INVALID_FORMS_ROW_VER")
                                            .replace("<p1>", f._strLibraryName)
                                            .replace("<p0>", f._strNumber)
                                            .replace("<p2>", f._strVersion).replace("<p3>", "X");
                                }
                            if ((null != removedFormsTmp && removedFormsTmp.size() > 0)) {
                                for (ClsFormDetail f : this.removedFormsTmp) {
                                    message += Resources.global.getString("AT_INVALID_FORMS_ROW_VER")
                                            .replace("<p1>", f._strLibraryName)
                                            .replace("<p0>", f._strNumber)
                                            .replace("<p2>", f._strVersion).replace("<p4>", "X");
                                }
                            }
                            message += Resources.global.getString("AT_INVALID_FORMS_FOOTER_VER");
                            HtmlInfoMessage dlg = new HtmlInfoMessage(
                                    MainPanel.getInstance(),
                                    Resources.global.getString("template_auto_upgrade_title"), message,
                                    true);
                            dlg.setLinkHandler(true);
                            String[] options = new String[1];
                            options[0] = Resources.global.getString("IDUNDESTOOD");
                            dlg.showScrollableMessage(480, 180, options);
                            MainPanel.getInstance().updatedFormsTmp = null;
                            MainPanel.getInstance().removedFormsTmp = null;
                        }

                    }
                }
            } catch (RemoteCallFailure f) {
            }

            try {
                this._Document.fillNotEditableFields(true);
                this._Document.loadFormsPages();
            } catch (RemoteCallFailure e) {
                System.out.println("Error loading form pages: " + e.getMessage());
            }

            if (invokeWait) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            populatePages(false);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                populatePages(false);
            }

            this._Document._strFileToSavePath = file.getAbsolutePath();
            setFormIsInTransaction();
            if (this.data_fixed_d != null) {
                this.data_fixed_d = null;
            }

            ShowBusyBar(false);
            boolean coverFound = false;
            if (currentUser.autoOpenCoverSheet()) {
                coverFound = openCoverSheet();
            }
            if (!coverFound) {
                openFirstForm();
            }

            SetUIForLockedTransaction();
            setToolbarButtonStatus();

            this._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } else {
            JOptionPane.showMessageDialog(null, Resources.global.getString("FILE_NOT_FOUND"));
        }
    }

    /*
     * Loads a transaction from an XZFX node
     */
    public boolean OnOpenXZFX(Node xzfx, boolean isFromServer, boolean isTemplate) {
        if (this._Document != null) {
            if (!closeTransaction())
                return false;
        }
        if (this._Document != null) {
            this._Document.clear();
            if (this.data_fixed_d != null) {
                this.data_fixed_d.clear();
            }
        }

        ShowBusyBar(true);
        resetComboFormsModelAndIconsForms();
        this._Document = new ClsXmlDocument(this);
        this._Document.loadXmlDocument(xzfx, isFromServer);
        this._Document.clearUndoList();
        this._Document.clearRedoList();

        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    populatePages(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        setFormIsInTransaction();

        // Fill Default Values...
        if (this._Document != null) {
            this._Document.fillNotEditableFields();

            boolean coverFound = false;
            if (currentUser.autoOpenCoverSheet()) {
                coverFound = openCoverSheet();
            }
            if (!coverFound) {
                openFirstForm();
            }
        }

        SetUIForLockedTransaction();
        setToolbarButtonStatus();
        ShowBusyBar(false);

        return true;
    }

    public void openFile() {
        final JFileChooser _openFileChooser = new JFileChooser();

        // The same extension array is reused for both filters
        String[] extensions = new String[2];
        extensions[0] = ".xzfx";
        extensions[1] = ".XZFX";
        FileFilter type1 = new ExtensionFilter("xzfx files", extensions);
        _openFileChooser.addChoosableFileFilter(type1);

        extensions[0] = ".zfx";
        extensions[1] = ".ZFX";
        FileFilter type2 = new ExtensionFilter("zfx files", extensions);
        _openFileChooser.addChoosableFileFilter(type2);

        _openFileChooser.setFileFilter(type1);

        int returnVal = _openFileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            Thread thread = new Thread() {
                public void run() {
                    Cursor curWait = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
                    _FrameOwner.setCursor(curWait);

                    get_webService().setShowWaitDialog(getRootPane());
                    File file = _openFileChooser.getSelectedFile();
                    String fileName = file.getAbsolutePath();
                    if (fileName.toLowerCase().endsWith(".xzfx")) {
                        _spyglassPanel.clear();
                        OnOpenXZFX(file);
                    } else if (fileName.toLowerCase().endsWith(".zfx")) {
                        _spyglassPanel.clear();
                        OnImportZFX(file);
                    }

                    if (_Document != null) {
                        _Document._strFileToSavePath = fileName;
                        _Document.setFromBrowse(true);
                    }

                    get_webService().setShowWaitDialog(null);

                    _FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            };
            thread.start();
        }
    }

    public void openTemplate() {
        final JFileChooser _openFileChooser = new JFileChooser();

        FileFilter type1 = new ExtensionFilter("xzfx files", ".xzfx");
        _openFileChooser.addChoosableFileFilter(type1);
        _openFileChooser.setFileFilter(type1);

        int returnVal = _openFileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = _openFileChooser.getSelectedFile();
            OnOpenXZFX(file);

            // Refill the form list for the selected library
            ClsLibraryDetail library = (ClsLibraryDetail) this._comboLibrary.getSelectedItem();
            fillAllFormList(library._forms, false);
        }
    }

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
            byte[] binaryData = Base64.getMimeDecoder().decode(sBinText);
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
        jFilePopup.AddGlobal("POPUP_ITEM_OPEN_FILE","openFile",true);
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
        jEditPopup.AddGlobal("POPUP_ITEM_TODAY_DATE","todayDate",false);

        jTextCasePopup = new RibbonPopupMenu(this);
        jTextCasePopup.AddGlobal("POPUP_ITEM_UPPER_CASE","u",false);
        jTextCasePopup.AddGlobal("POPUP_ITEM_LOWER_CASE","l",false);
        jTextCasePopup.AddGlobal("POPUP_ITEM_CAPITALIZE","c",false);
        jFieldColorPopup = new RibbonPopupMenu(this);
        jFieldColorPopup.AddGlobal("POPUP_ITEM_COLOR_FIELD","colorField",false);
        jFieldColorPopup.AddGlobal("POPUP_ITEM_COLOR_FIELDS","colorFields",false);
        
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
         if (LoadOldFile()== true) 
         {
             jToolsPopup.AddGlobal("POPUP_ITEM_IMPORT_PREVIOUS_DESKTOP_FILES", "oldDesktopFiles",true);
             jToolsPopup.addSeparator();            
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
	public void setErrorScriptInfo(CScriptInfo scriptInfo) {
		this._errorScriptInfo = scriptInfo;
	}

	
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		
		
	}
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

    private void removeLibraryForms() {
        String smessage;
        File fdir;
        if (_strLibraryPath.trim().length() > 0) {
            smessage = "Library Forms deleted successfully.";
            fdir = new File(_strLibraryPath);
            if (!(deleteDir(fdir, false))) {
                smessage = "Unable to delete library Forms.";
            }
            JOptionPane.showMessageDialog(null, smessage);
        }
    }

    private void removeLogos() {
        String smessage;
        File fdir;

        if (_strLogoPath.trim().length() > 0) {
            smessage = "Logo(s) deleted successfully.";
            fdir = new File(_strLogoPath);

            if (fdir == null) {
                smessage = "Unable to delete logo files.";
            } else {
                if (!(deleteDir(fdir, false))) {
                    smessage = "Unable to delete logo files.";
                }
            }
            JOptionPane.showMessageDialog(null, smessage);
        }
    }

    private boolean confirmToRemove(int whatToDelete) {
        String confirmMsg = "";
        if (whatToDelete == 0) {
            confirmMsg = Resources.global.getString("LOGOS_CONFIRM_DELETE");
        } else {
            confirmMsg = Resources.global.getString("LIBRARY_FORMS_CONFIRM_DELETE");

        }
        int confirm = JOptionPane.showConfirmDialog(
                this,
                confirmMsg,
                Resources.global.getString("MANAGE_FILES_CONFIRM_DELETE"),
                JOptionPane.YES_NO_OPTION);

        return (confirm == 0);
    }

    

    public void refreshDocumentFormsAfterChangingEntitlements() {
        boolean was, is;
        int rows = _treeTransaction.getRowCount();
        for (int j = rows - 1; j >= 0; j--) {
            _treeTransaction.collapseRow(j);
        }

        if (_Document == null || _Document.data_forms == null) {
            return;
        }

        for (ClsFormDetail f : _Document.data_forms) {

            was = f._strLibraryId.length() > 0;
            is = f.isInTheLibrary();
            if (was ^ is) {
                DefaultTreeModel model = (DefaultTreeModel) _treeTransaction.getModel();
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

                int size = root.getChildCount();
                DefaultMutableTreeNode node;
                for (int i = 0; i < size; i++) {
                    node = (DefaultMutableTreeNode) root.getChildAt(i);
                    if (((ClsFormDetail) node.getUserObject()).toString().equals(f.toString())) {
                        node.removeAllChildren();
                        try {
                            if (is && get_webService().getZFOFormZFX(f, false) == true) {
                                for (int j = 0; j < f.getPagesCount(); j++) {
                                    ClsPageTreeItem treeItem = new ClsPageTreeItem(j + 1);
                                    DefaultMutableTreeNode pageNode = new DefaultMutableTreeNode(treeItem);
                                    node.add(pageNode);
                                    JLanPage lanPage = f.getPage(j);
                                    lanPage.setNode(pageNode);
                                    treeItem.setAddendum(lanPage.getAddendum());
                                }
                                model.reload(node);
                            }
                        } catch (RemoteCallFailure ex) {
                        }
                        break;
                    }
                }
            }
        }
        openFirstForm();
    }

    public void refreshDocumentFormsAfterChangingName() {
        ClsFormDetail currentForm = this._spyglassPanel._currentForm;
        
        int rows = _treeTransaction.getRowCount();
        for (int j = rows - 1; j >= 0; j--) {
            _treeTransaction.collapseRow(j);
        }

        if (_Document == null || _Document.data_forms == null) {
            return;
        }

        for (ClsFormDetail f : _Document.data_forms) {

            DefaultTreeModel model = (DefaultTreeModel) _treeTransaction.getModel();
            if (model != null) {
            
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
            if (root != null) {
            
            int size = root.getChildCount();
            DefaultMutableTreeNode node;
            for (int i = 0; i < size; i++) {
                node = (DefaultMutableTreeNode) root.getChildAt(i);
                if (((ClsFormDetail) node.getUserObject()).toString().equals(f.toString())) {
                    node.removeAllChildren();
                    try {
                        if (get_webService().getZFOFormZFX(f, false) == true) {
                            for (int j = 0; j < f.getPagesCount(); j++) {
                                ClsPageTreeItem treeItem = new ClsPageTreeItem(j + 1);
                                DefaultMutableTreeNode pageNode = new DefaultMutableTreeNode(treeItem);
                                node.add(pageNode);
                                JLanPage lanPage = f.getPage(j);
                                lanPage.setNode(pageNode);
                                treeItem.setAddendum(lanPage.getAddendum());
                            }
                            model.reload(node);
                        }

                    } catch (RemoteCallFailure ex) {
                    }
                    break;
                }
            }
            } //root
            } //model
        }
        if (currentForm != null) {
            openLastForm(currentForm);
        }
    }

    private boolean openLastForm(ClsFormDetail currentForm) {
        final int size = _Document.data_forms.size();
        boolean found = false;
        if (size > 0) {
            ClsFormDetail formPath = currentForm;
            selectTreeTransacionForm(currentForm, true);
            reloadFormInSpyglass(currentForm);
        }
        return found;
    }

    protected int reloadFormInSpyglass(ClsFormDetail frm) {
        _spyglassPanel.ensureSavedStreams();
        if (frm == null) {
            _spyglassPanel.clear();
            return 0;
        }

        JLanForm curForm = frm.getLanForm();

        selectTreeTransacionForm(frm, false);
        _treeTransactionChanging = true;
        _comboForms.setSelectedItem(frm);
        _comboForms.repaint();
        _treeTransactionChanging = false;

        _spyglassPanel.clear(frm);
        _spyglassPanel.setDisplayMode(0);

        curForm._FrameOwner = getInstance()._FrameOwner;

        int pageCount = curForm._pageList.size();
        for (int p = 0; p < pageCount; p++) {
            JLanPage page = curForm._pageList.get(p);
            Spyglass spyPage = new Spyglass(_spyglassPanel, curForm, page, p + 1, 0);
            _spyglassPanel.getSpyglassList().add(spyPage);
        }

        _spyglassPanel.layoutPages();
        curForm.recalcAll(1);

        return pageCount;
    }

    public FormLinkSelection getFormSelectionDialog() {
        if (_Document == null) {
            return null;
        }
        return new FormLinkSelection(_Document.data_forms, combo_libraries, _comboLibrary.getSelectedIndex());
    }

    /**
     * Returns the list of the exported files. When requested, the transaction
     * is saved to a temporary XZFX file which is appended to the list.
     *
     * @param inclTxn include the transaction files (XZFX)
     * @return the array of the files exported, or null on error
     */
    public File[] getExportList(boolean inclTxn) {
        promptForSave();
        File xzfxFile = null;
        if (inclTxn && _Document != null) {
            try {
                Node xzfx = _webService.getZFOXzfx(_Document.oTransDetail._strGuId);
                ClsXmlDocument doc = new ClsXmlDocument(this);
                doc.loadXmlDocument(xzfx, true);
                File temp = null;
                temp = File.createTempFile("zip", ".xzfx");
                temp.delete();
                String dirPathToSave = temp.getParentFile().getAbsolutePath();
                doc.saveTransactionPath(dirPathToSave + File.separator + _Document.oTransDetail._strName);
                xzfxFile = new File(fileNameLastTransaction);
                xzfxFile.deleteOnExit();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.getMessage(),
                        Resources.global.getString("ERROR"),
                        JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }

        exportPdf(true);
        File[] result = _spyglassPanel.getExportedFiles();
        if (xzfxFile != null) {
            if (result == null) {
                result = new File[]{xzfxFile};
            } else {
                File[] newResult = new File[result.length + 1];
                System.arraycopy(result, 0, newResult, 0, result.length);
                newResult[result.length] = xzfxFile;
                result = newResult;
            }
        }
        return result;
    }

    public String[] getAboutText(ClsZFOTransactionDetail detail) {
        String[] result = new String[3];
        String addr = String.format("%s %s, %s %s", detail._strAddress, detail._strCity, detail._strState, detail._strZip);
        result[0] = "Address: " + addr;
        String person = detail._strBuyer;
        result[1] = "Buyer: " + person;
        person = detail._strSeller;
        result[2] = "Seller: " + person;

        return result;
    }

    public String[] getAboutText() {
        String[] result = new String[3];
        ClsTxHeader header = this._Document.oHeader;
        String addr = String.format("%s %s, %s %s", header.Address._strAddress, header.Address._strCity, header.Address._strState, header.Address._strZip);
        result[0] = "Address: " + addr;
        String person = header.Buyer1._strFirstName;
        if (header.Buyer1._strMiddleName.trim().length() > 0)
            person += " " + header.Buyer1._strMiddleName;
        person += " " + header.Buyer1._strLastName;
        result[1] = "Buyer: " + person;

        person = header.Seller1._strFirstName;
        if (header.Seller1._strMiddleName.trim().length() > 0)
            person += " " + header.Seller1._strMiddleName;
        person += " " + header.Seller1._strLastName;
        result[2] = "Seller: " + person;

        return result;
    }

    public void handleArchiveTxn(File txnFile) {
        boolean loadTxn = true;

        if (_Document != null) {
            String[] options = new String[2];
            options[0] = Resources.global.getString("TXN_IN_ARCHIVE_NEW");
            options[1] = Resources.global.getString("TXN_IN_ARCHIVE_ADD");
            int result = JOptionPane.showOptionDialog(this, Resources.global.getString("TXN_IN_ARCHIVE"), null,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null,
                    options, options[0]);
            if (result == 0) { //NEW
                promptForSave();
                loadTxn = true;
            } else {
                loadTxn = false;
            }
        }

        if (loadTxn) {
            OnOpenXZFX(txnFile, false);
            _Document.oTransDetail._strGuId = "";
            _Document.setModifiedHeader(true);
            _Document.setModified(true);
            try {
                _Document.saveTransactionOnline();
            } catch (RemoteCallFailure ex) {
            }

            DocManager docMan = getDocManager();
            docMan.setTransaction(_Document.oTransDetail._strGuId,
                    _Document.oTransDetail._strName,
                    _Document.isTransactionTemplate(),
                    _Document.oHeader.LocationGuid);
        }
        
        txnFile.delete();
    }

    public static void showHelp(String url) 
    {
        DesktopBrowserLauncher.openUrl(url);
    }
    private void setNewExpirationDate(String sDates,
            DocManager docMan, Date newOverDate) {
        Date transCreatedDate = null;
        Date transExpiredDate = null;
        Date transOverDate = null;
        Date transModify = new Date();
        if (newOverDate != null) {
            docMan.saveNewDate(newOverDate);
            _Document.oTransDetail.expirationOverride = newOverDate;
        } else if (sDates != null && sDates.trim().length() > 0) {
            String[] sss = sDates.split("/");
            if (sss.length == 3) {
                transCreatedDate = getRightDate(sss[0].trim());
                transExpiredDate = getRightDate(sss[1].trim());
                transOverDate = getRightDate(sss[2].trim());
                if (_Document.oTransDetail._Locked) {
                    //if transaction locked set the expiration date at 12 months earlier
                    Calendar c = Calendar.getInstance();
                    Calendar c2 = Calendar.getInstance();
                    c.setTime(transCreatedDate);
                    c2.setTime(transExpiredDate);
                    int m1 = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
                    int m2 = c2.get(Calendar.YEAR) * 12 + c2.get(Calendar.MONTH);
                    int nDifferenceInMonths = m2 - m1 + 1;
                    nDifferenceInMonths -= 12;
                    Calendar c1 = Calendar.getInstance();
                    c1.setTime(transModify);

                    c1.add(Calendar.MONTH, nDifferenceInMonths);

                    int results = c1.compareTo(c2);
                    Date setDateNew = results <= 0 ? c1.getTime() : c2.getTime();
                    docMan.saveNewDate(setDateNew);
                    _Document.oTransDetail.expirationOverride = setDateNew;


                } else {
                    docMan.saveNewDate(transOverDate);
                    _Document.oTransDetail.expirationOverride = transOverDate;
                }
            }
        }
    }

    public static Date getRightDate(String sDate) {
        Date nRet = null;

        try {
            nRet = (Date) zipFormatDate.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return nRet;
    }

    private boolean templateHasDocs(String templGuid, String templName) {

        boolean nRet = false;

        DocManager odoc = useDocManager();

        if (odoc != null) {
            nRet = odoc.templateHasDocs(templGuid);
        }
        return nRet;
    }

    public boolean CopyDocsToTransaction(String sourceGuid, String destGuid) {
        boolean nRet = false;

        DocManager odoc = useDocManager();

        if (odoc != null) {
            nRet = odoc.CopyDocumentsTree(sourceGuid, destGuid);
        }

        return nRet;
    }

    public boolean checkDocStorageUsage(String Guid) {
        boolean nRet = true;
        DocManager odoc = useDocManager();
        if (odoc != null) {
            nRet = odoc.checkFreeSpace(Guid);
        }
        return nRet;
    }

    public void showExeedlimitMessage(int what) {
        String sMes = "";
        String title = "";
        Date transCreatedDate = null;
        Date transExpiredDate = null;
        SimpleDateFormat _format = new SimpleDateFormat("MM/dd/yyyy");

        if (what == 0) {
            sMes = MessageFormat.format(Resources.global.getString("EXEED_LIMIT"),
                    Resources.urls.getString("URL_BUY_MORE_SPACE_DOCS")
                    + currentUser.userProfile._strMemberId);
            title = Resources.global.getString("EXEED_LIMIT_TITLE");
        } else {
            DocManager docMan = useDocManager();
            if (docMan != null) {
                String sDates = docMan.getExpirationDates();
                if (sDates != null && sDates.trim().length() > 0) {
                    String[] sss = sDates.split("/");
                    if (sss.length == 3) {
                        boolean isUnlimitedDate = (sss[0].trim()).equalsIgnoreCase(sss[1].trim());
                        transCreatedDate = getRightDate(sss[0].trim());
                        transExpiredDate = getRightDate(sss[1].trim());
                        if (!isUnlimitedDate) {
                            sMes = Resources.global.getString("DocManager.DateOutOfLimit");
                            sMes = MessageFormat.format(sMes, _format.format(transCreatedDate),
                                    _format.format(transExpiredDate),
                                    Resources.urls.getString("URL_BUY_MORE_TIME_DOCS")
                                    + currentUser.userProfile._strMemberId);
                        } else {
                            sMes = Resources.global.getString("DocManager.DateOutOfLimitUnlimit");
                        }
                    }
                }
            }
        }

        HyperlinkListener linkHandler = new HyperlinkListener() {

            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    DesktopBrowserLauncher.openUrl(e.getURL().toString());
                }
            }
        };

        HtmlInfoMessage htmlTextMessage = new HtmlInfoMessage(getInstance()._FrameOwner,
                title, sMes, false, linkHandler);
        htmlTextMessage.showMessage();
    }

    public boolean ApplyTemplate(final ClsXmlDocument doc, boolean forceToSave) {
        boolean nRet = true;
        doc.fillNotEditableFields(true);

        if (templateHasDocs(doc.oTransDetail._strGuId, doc.oTransDetail._strName)) {
            if (checkDocStorageUsage(doc.oTransDetail._strGuId)) {
                boolean isNew = (_Document.oTransDetail._strGuId.trim().length() == 0);
                if (isNew || _Document.oTransDetail._strName.trim().length() == 0
                        || _Document.oTransDetail._strName.equalsIgnoreCase(Resources.global.getString("DEFAULT_TXN_NAME"))
                        || forceToSave) {
                    String strMes = MessageFormat.format(
                            Resources.global.getString("FORCE_TO_SAVE"),
                            _Document.isTransactionTemplate()
                            ? Resources.global.getString("TEMPLATE_NEW")
                            : Resources.global.getString("TRANSACTION"));
                    if (JOptionPane.showConfirmDialog(this._FrameOwner, strMes, "", JOptionPane.YES_NO_CANCEL_OPTION) == 0) {
                        boolean saveHeader = true;
                        if (_Document != null && _Document.isDummy) {
                            saveHeader = editTransaction();
                        }
                        if (saveHeader) {
                            _Document.applyTemplate(doc, currentUser.useTemplateData());
                            saveTransaction(false, false);
                            if (_FromApplet) {
                                CopyDocsToTransaction(doc.oTransDetail._strGuId,
                                        _Document.oTransDetail._strGuId);
                            }
                        } else {
                            nRet = false;
                        }
                    } else {
                        nRet = false;
                    }
                } else {
                    _Document.applyTemplate(doc, currentUser.useTemplateData());
                    if (_FromApplet) {
                        CopyDocsToTransaction(doc.oTransDetail._strGuId,
                                _Document.oTransDetail._strGuId);
                    }
                }
            } else {
                showExeedlimitMessage(0);
            }
        } else // no docs in template
        {
            _Document.applyTemplate(doc, currentUser.useTemplateData());
        }

        return nRet;
    }

    private boolean ishasAnyDocs(DocManager odoc) {
        boolean nRet = false;

        if (odoc != null) {
            final DefaultTreeModel tmpMod = odoc.getTreeModel();
            if (tmpMod.getRoot() != null
                    && tmpMod.getChildCount(tmpMod.getRoot()) > 0) {
                nRet = true;
            }
        }

        return nRet;
    }

    public void setEnabledDocTab(boolean isEnabled, boolean showPopup) {
        int i = 0;
        while (i < _splitPaneCenter.getComponentCount()) {
            if (_splitPaneCenter.getComponent(i) instanceof JTabbedPane) {
                final JTabbedPane formsDoc = (JTabbedPane) getInstance()._splitPaneCenter.getComponent(i);
                formsDoc.setEnabledAt(1, isEnabled);
                if (isEnabled == false && showPopup == true) {
                    tmpPop = new PopupListener(1);
                    formsDoc.addMouseListener(tmpPop);
                } else {
                    if (tmpPop != null) {
                        formsDoc.removeMouseListener(tmpPop);
                    }
                }
                formsDoc.setSelectedIndex(0);
                break;
            }
            i++;
        }

        i = 0;

        while (i < _tabPanelRibbonBar.getComponentCount()) {

            final String ss = _tabPanelRibbonBar.getTitleAt(i);
            if (ss.equalsIgnoreCase(Resources.global.getString("TAB_DOCUMENTS"))) {
                _tabPanelRibbonBar.setEnabledAt(i, isEnabled);
                if (isEnabled == false && showPopup == true) {
                    tmpPop1 = new PopupListener(3);
                    _tabPanelRibbonBar.addMouseListener(tmpPop1);
                } else {
                    if (tmpPop1 != null) {
                        _tabPanelRibbonBar.removeMouseListener(tmpPop1);
                    }
                }
                _tabPanelRibbonBar.setSelectedIndex(0);
                break;
            }
            i++;
        }
    }
	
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
