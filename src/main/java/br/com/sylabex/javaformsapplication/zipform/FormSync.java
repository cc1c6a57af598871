/*
 * A modal dialog lists transactions and templates in two tabs. Each row shows the name, the local
 * and online modified dates, and a sync status. The lists come from a ClsTransactionManager; the
 * transactions are paired with their online side, falling back to local data when the server call
 * fails. The Sync and remove buttons act on the selected rows of the visible tab. After every
 * action except Close, loadLists refills both tables. Table rows are always rebuilt in list order,
 * which lets selected() map a table row straight to a list index.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionBase;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// The "manage files" dialog: the transactions and templates on this computer and online side by side,
// with each one's sync status, to sync them either way or remove them from either side
public class FormSync extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Kept for local deletes and for the warehouse notice that follows them.
     */
    private final MainPanel _mainPanel;
    private final ClsTransactionManager _manager;
    /**
     * Each list's order matches the rows of its table. Both are replaced on every reload, so row
     * indexes from before a reload must not be reused.
     */
    private ArrayList<Reportable> _transactions;
    private ArrayList<Reportable> _templates;
    private final JTabbedPane jTabbedPane = new JTabbedPane();
    /**
     * Both tables share the same four columns: name, local date, online date and status.
     */
    private final JTable jTableTransactions = table("SYNC_NAME", "SYNC_LOCAL", "SYNC_ONLINE", "SYNC_STATUS");
    private final JTable jTableTemplates = table("SYNC_NAME", "SYNC_LOCAL", "SYNC_ONLINE", "SYNC_STATUS");
    private JButton jButtonSync;
    private JButton jButtonRemoveLocal;
    private JButton jButtonRemoveOnline;
    private JButton jButtonClose;

    public FormSync(Frame owner, MainPanel mainPanel) {
        super(owner, true);
        _mainPanel = mainPanel;
        _manager = new ClsTransactionManager(mainPanel);
        initialize();
        loadLists();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    // a table of the given column titles that the user can't edit
    static JTable table(String... columnKeys) {
        String[] columns = new String[columnKeys.length];
        for (int i = 0; i < columns.length; i++)
            columns[i] = Resources.global.getString(columnKeys[i]);
        // Overriding isCellEditable to return false makes every cell read-only. Rows can still be
        // selected.
        JTable table = new JTable(new DefaultTableModel(columns, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // Columns cannot be dragged, so each column index keeps its fixed meaning.
        table.getTableHeader().setReorderingAllowed(false);
        return table;
    }

    static String modified(ClsTransactionBase transaction) {
        // When a side is missing (a null transaction) or has no date, the cell is empty. Otherwise
        // the date is shown as a short date and time in the default locale.
        if (transaction == null || transaction.DateModified == null)
            return "";
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(transaction.DateModified);
    }

    private void initialize() {
        setTitle(Resources.global.getString("POPUP_ITEM_MANAGE_FILE"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The transactions tab is added first and templates second. selected() relies on this
        // order to treat tab index 1 as templates.
        jTabbedPane.addTab(Resources.global.getString("SYNC_TRANSACTIONS"), new JScrollPane(jTableTransactions));
        jTabbedPane.addTab(Resources.global.getString("SYNC_TEMPLATES"), new JScrollPane(jTableTemplates));
        jTabbedPane.setPreferredSize(new Dimension(720, 320));
        JPanel center = new JPanel(new BorderLayout());
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        center.add(jTabbedPane, BorderLayout.CENTER);

        jButtonSync = new JButton(Resources.global.getString("SYNC_BUTTON"));
        jButtonRemoveLocal = new JButton(Resources.global.getString("SYNC_REMOVE_LOCAL"));
        jButtonRemoveOnline = new JButton(Resources.global.getString("SYNC_REMOVE_ONLINE"));
        jButtonClose = new JButton(Resources.global.getString("IDCLOSE"));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // All four buttons share this dialog as their listener, and actionPerformed tells them
        // apart by source.
        for (JButton button : new JButton[] {jButtonSync, jButtonRemoveLocal, jButtonRemoveOnline, jButtonClose}) {
            button.addActionListener(this);
            buttons.add(button);
        }

        JPanel content = new JPanel(new BorderLayout());
        content.add(center, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
    }

    // both sides of each transaction and template; the computer's alone when the server can't be reached
    private void loadLists() {
        try {
            _transactions = _manager.includeOnlineTransactions(true);
        } catch (RemoteCallFailure e) {
            showError(e.getMessage());
            // When the online call fails, its message is shown and the list from
            // includeOnlineFailed is used instead, so the dialog still opens.
            _transactions = _manager.includeOnlineFailed();
        }
        // Templates are loaded into the manager first and then read back as a list.
        _manager.loadAllTemplates(true);
        _templates = _manager.getAllTemplates();
        fill(jTableTransactions, _transactions);
        fill(jTableTemplates, _templates);
    }

    private static void fill(JTable table, ArrayList<Reportable> rows) {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        // Clearing the model first means a reload replaces the rows instead of appending
        // duplicates.
        model.setRowCount(0);
        for (Reportable row : rows) {
            // The cast expects every entry in both lists to be a ClsSyncTransaction.
            ClsSyncTransaction trans = (ClsSyncTransaction) row;
            model.addRow(new Object[] {FormApplyTemplate.nameOf(trans), modified(trans.localTransaction),
                    modified(trans.serverTransaction),
                    Resources.global.getString("SYNC_STATUS_" + trans.getSyncStatus().toUpperCase())});
        }
    }

    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
    }

    // the rows selected in the tab shown
    private ArrayList<ClsSyncTransaction> selected() {
        // Index 1 is the templates tab because of the order the tabs were added in initialize.
        boolean templates = jTabbedPane.getSelectedIndex() == 1;
        JTable table = templates ? jTableTemplates : jTableTransactions;
        ArrayList<ClsSyncTransaction> selected = new ArrayList<ClsSyncTransaction>();
        for (int row : table.getSelectedRows())
            selected.add((ClsSyncTransaction) (templates ? _templates : _transactions).get(table.convertRowIndexToModel(row)));
        return selected;
    }

    public void actionPerformed(ActionEvent e) {
        // Close disposes the dialog without reloading.
        if (e.getSource() == jButtonClose) {
            dispose();
            return;
        }
        ArrayList<ClsSyncTransaction> selected = selected();
        // With no rows selected, no button does anything and the lists are not reloaded.
        if (selected.isEmpty())
            return;
        if (e.getSource() == jButtonSync)
            sync(selected);
        else if (confirmRemove(e.getSource() == jButtonRemoveLocal ? "SYNC_CONFIRM_REMOVE_LOCAL" : "SYNC_CONFIRM_REMOVE_ONLINE", selected.size()))
            remove(selected, e.getSource() == jButtonRemoveLocal);
        // The lists are reloaded after a sync or a remove, and also after a declined removal.
        loadLists();
    }

    // each one goes to the side where it is missing or older
    private void sync(ArrayList<ClsSyncTransaction> selected) {
        ArrayList<Reportable> synced = new ArrayList<Reportable>();
        for (ClsSyncTransaction trans : selected) {
            String status = trans.getSyncStatus();
            // A local-only or newer-local item is sent online. An online-only or newer-online item
            // is copied to the computer. Any other status is skipped and not counted.
            if (status.equals("only_local") || status.equals("online_older"))
                trans.setSendOnline();
            else if (status.equals("only_online") || status.equals("local_older"))
                trans.setSendToComputer();
            else
                continue;
            // The first failed sync shows its error and stops the loop. Items synced before it
            // stay in the result list and are still shown.
            try {
                trans.Sync();
            } catch (RemoteCallFailure e) {
                showError(e.getMessage());
                break;
            }
            trans.setToMostRecent();
            synced.add(trans);
        }
        // The result screen appears only when at least one item was synced, and its title is
        // formatted with that count as the first argument.
        if (synced.size() > 0) {
            clsSyncTXScreen formManager = new clsSyncTXScreen(synced,
                    MessageFormat.format(Resources.global.getString("SYNC_SCREEN_TITLE"), synced.size()));
            formManager.setLocationRelativeTo(null);
            formManager.setModal(true);
            formManager.setVisible(true);
        }
    }

    private boolean confirmRemove(String key, int count) {
        // Only a YES answer returns true; NO or closing the dialog counts as a refusal. The count
        // is the first format argument of the question.
        return JOptionPane.showConfirmDialog(this, MessageFormat.format(Resources.global.getString(key), count),
                Resources.global.getString("MANAGE_FILES_CONFIRM_DELETE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    // from this computer the files go, and a computer that doesn't sync tells the warehouse; online, the server removes them
    private void remove(ArrayList<ClsSyncTransaction> selected, boolean local) {
        for (ClsSyncTransaction trans : selected) {
            try {
                // When a local delete fails, its stored file name is shown and the loop moves on
                // to the next item. For an online removal, items with no online side are skipped
                // without notice.
                if (local && !_mainPanel.deleteSyncLocal(trans))
                    showError(Resources.global.getString("FILE_NOT_DELETED") + trans.localTransaction.getStoredFile());
                else if (!local && trans.serverTransaction != null)
                    MainPanel.get_webService().removeTransaction(trans.serverTransaction._strGuId);
            } catch (RemoteCallFailure e) {
                // A failed server call shows its message and returns at once. The remaining items
                // are left alone, and syncDelWH does not run.
                showError(e.getMessage());
                return;
            }
        }
        // The warehouse notice runs only after a local removal loop finishes without a server
        // failure.
        if (local)
            _mainPanel.syncDelWH();
    }
}
