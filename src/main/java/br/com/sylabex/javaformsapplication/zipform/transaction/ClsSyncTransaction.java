package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import org.w3c.dom.Node;

// Pairs a local transaction with the server's copy of it and decides which side is sent where.
public class ClsSyncTransaction implements Reportable {

    private enum SyncAction {
        NOTHING,
        SEND_ONLINE,
        SEND_TO_COMPUTER
    }

    // sync actions only run while the work mode is on
    private static boolean _isWorkMode = false;

    public ClsTransactionDetail localTransaction = null;
    public ClsZFOTransactionDetail serverTransaction = null;

    private SyncAction _action = SyncAction.NOTHING;
    private boolean _isStatusUnavailable = false;
    private boolean _isSynchronized = false;

    public static void workMode(boolean isWorkMode) {
        _isWorkMode = isWorkMode;
    }

    /**
     * @return only_local, only_online, local_older, online_older, same or unavailable
     */
    public String getSyncStatus() {
        // Unavailable wins over every other state.
        if (_isStatusUnavailable) {
            return "unavailable";
        }
        if (localTransaction != null && serverTransaction == null) {
            return "only_local";
        }
        if (localTransaction == null && serverTransaction != null) {
            return "only_online";
        }
        // Two null sides also read as "same", as does a pair marked by setToMostRecent.
        if (localTransaction == null || _isSynchronized) {
            return "same";
        }
        // the server keeps whole seconds
        long local = localTransaction.DateModified == null ? 0 : localTransaction.DateModified.getTime() / 1000;
        // Example: local 12:00:00.900 and server 12:00:00.100 are both second 43200 of that day,
        // so "same". A missing date counts as 0, older than any date.
        long server = serverTransaction.DateModified == null ? 0 : serverTransaction.DateModified.getTime() / 1000;
        if (local < server) {
            return "local_older";
        }
        if (local > server) {
            return "online_older";
        }
        return "same";
    }

    public void setSyncStatusUnavailable() {
        _isStatusUnavailable = true;
    }

    public void setSendOnline() {
        _action = SyncAction.SEND_ONLINE;
    }

    public void setSendToComputer() {
        _action = SyncAction.SEND_TO_COMPUTER;
    }

    public boolean isSetToDoNothing() {
        // Outside work mode this is true whatever action was chosen.
        return !_isWorkMode || _action == SyncAction.NOTHING;
    }

    // after a sync both sides hold the same transaction
    public void setToMostRecent() {
        _action = SyncAction.NOTHING;
        _isSynchronized = true;
    }

    public void Sync() throws RemoteCallFailure {
        sync(false);
    }

    // as Sync, but what goes online goes to the warehouse, the backup of a computer that doesn't sync
    public void SyncWH() throws RemoteCallFailure {
        sync(true);
    }

    /**
     * NOTHING does nothing. Work mode is not checked here, and the action is not reset afterwards.
     */
    private void sync(boolean toWarehouse) throws RemoteCallFailure {
        ClsXmlDocument doc = new ClsXmlDocument(MainPanel.getInstance());
        if (_action == SyncAction.SEND_ONLINE) {
            // SEND_ONLINE needs a local transaction; a null one throws NullPointerException here.
            doc.loadXmlDocument(localTransaction.getStoredFile());
            doc.setModified(true);
            doc.setModifiedHeader(true);
            if (toWarehouse)
                doc.saveTransactionOnlineWH();
            else
                doc.saveTransactionOnline();
        } else if (_action == SyncAction.SEND_TO_COMPUTER) {
            Node xzfx = MainPanel.get_webService().getZFOXzfx(serverTransaction._strGuId);
            // A null reply is turned into a server error so the caller sees the failure.
            if (xzfx == null)
                throw new RemoteCallFailure(RemoteCallFailure.SERVER_ERROR, Resources.global.getString("TXN_LOAD_ONLINE_SERVER_ERROR"));
            doc.loadXmlDocument(xzfx, true);
            // the local copy keeps its file; a new one is named after the transaction
            if (localTransaction != null)
                doc._strFileToSavePath = localTransaction.getStoredFile().getAbsolutePath();
            // Templates are saved under the template path, other transactions under the local
            // path.
            doc.saveTransactionPath(doc.isTransactionTemplate() ? MainPanel._strTemplatePath : MainPanel._strLocalPath, null, false);
        }
    }
}
