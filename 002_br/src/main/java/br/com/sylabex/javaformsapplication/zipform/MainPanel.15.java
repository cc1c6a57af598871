package br.com.sylabex.javaformsapplication.zipform;
import br.com.sylabex.components.HtmlInfoMessage;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.sticker.FormLinkSelection;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsPageTreeItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTxHeader;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsZFOTransactionDetail;
import br.com.sylabex.ui.RibbonTabbedPane;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.norralix.docmanager.DocManager;
import java.awt.Frame;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import org.w3c.dom.Node;

public class MainPanel extends JPanel
        implements ActionListener, KeyListener, ClipboardOwner {

    public SpyglassPanel _spyglassPanel = null;
    public JTree _treeTransaction;
    public JSplitPane _splitPaneCenter;
    public RibbonTabbedPane _tabPanelRibbonBar;
    protected JComboBox _comboLibrary;
    private JComboBox _comboForms;
    private ArrayList<ClsLibraryDetail> combo_libraries;
    public boolean _treeTransactionChanging = false;
    public ClsXmlDocument _Document;
    public static String _strLibraryPath = "";
    public static String _strLogoPath = "";
    public String fileNameLastTransaction = "";
    private PopupListener tmpPop = null;
    private PopupListener tmpPop1 = null;
    private static ZipFormServices _webService = null;
    public LocalUser currentUser;
    public Frame _FrameOwner = null;
    public static boolean _FromApplet = false;

    private static DateFormat zipFormatDate = new SimpleDateFormat("yyyyMMdd", Locale.US);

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
}
