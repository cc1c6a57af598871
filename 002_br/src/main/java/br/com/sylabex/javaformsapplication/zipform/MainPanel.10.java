package br.com.sylabex.javaformsapplication.zipform;
import br.com.sylabex.components.HtmlInfoMessage;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.norralix.docmanager.DocManager;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Node;

public class MainPanel extends JPanel implements ActionListener, KeyListener, ClipboardOwner {
    public SpyglassPanel _spyglassPanel;
    public JTree _treeTransaction;
    protected JComboBox _comboLibrary;
    public ClsXmlDocument _Document;
    public static String _strTemplatePath = "";
    public static String _strLocalPath = "";
    public String fileNameLastTransaction = "";
    protected static UsersManager userManager;
    public LocalUser currentUser;
    public Frame _FrameOwner;
    public static boolean _FromApplet = false;
    public LinkedHashMap<Integer, ClsData> data_fixed_d = null;

    // When set, a local save keeps the transaction's Date Modified as it is
    private static boolean addFromImportBulk = false;
    public static boolean isOpenlibraryFile = false;
    /*
     * Outdated Forms handling
     */
    public List<ClsFormDetail> updatedFormsTmp = null;
    public List<ClsFormDetail> removedFormsTmp = null;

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

}
