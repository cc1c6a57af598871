package br.com.sylabex.javaformsapplication.zipform;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.desktop.UsersManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import java.awt.Frame;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class MainPanel extends JPanel implements ActionListener, KeyListener, ClipboardOwner {
    public JTree _treeTransaction;
    protected JComboBox _comboLibrary;
    public ClsXmlDocument _Document;
    public static String _strLocalPath = "";
    protected static UsersManager userManager;
    public LocalUser currentUser;
    public Frame _FrameOwner;
    public static boolean _FromApplet = false;
    private ClsTransactionManager _transactionManager;
    private ArrayList<Reportable> syncDatabase = null;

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

                if (needToAdd) {
                    if (newReportable == null) {
                        newReportable = new ArrayList<Reportable>();
                    }
                    newReportable.add(trans);
                }
            }
        }

        return newReportable;
    }

    public String dskDeletedTxns = "";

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
}
