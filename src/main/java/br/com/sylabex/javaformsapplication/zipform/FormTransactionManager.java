/*
 * A modal dialog lists the user's online transactions and opens the one the user picks. The list
 * is fetched from the server before the table is built; on failure an error is shown and the table
 * stays empty. Opening, by button or double-click, closes the dialog and does nothing more if that
 * transaction is already open. Otherwise it fetches the transaction's document on a separate
 * thread and passes it to MainPanel.OnOpenXZFX.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsZFOTransactionDetail;
import br.com.sylabex.ui.DialogUtil;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Node;

// The user's online transactions; the chosen one is opened.
public class FormTransactionManager extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    private final MainPanel _mainPanel = MainPanel.getInstance();
    /**
     * The list starts empty, so a failed or null load still gives an empty table.
     */
    private ArrayList<ClsZFOTransactionDetail> _transactions = new ArrayList<ClsZFOTransactionDetail>();
    private JTable jTable;
    private JButton jButtonOpen;
    private JButton jButtonClose;

    public FormTransactionManager() {
        super(MainPanel.getInstance()._FrameOwner, true);
        // Loading must come first, because initialize builds the table rows from _transactions.
        loadTransactions();
        initialize();
    }

    private void loadTransactions() {
        ClsTransactionManager manager = new ClsTransactionManager(_mainPanel);
        try {
            manager.loadServerTransactions();
        } catch (RemoteCallFailure e) {
            // A connection failure and a server error get different messages. The list stays
            // empty, and the dialog is still built.
            showError(e.isConnectionError() ? "TXN_LOAD_ONLINE_NO_CONNECTION" : "TXN_LOAD_ONLINE_SERVER_ERROR");
            return;
        }
        if (manager.getServerTransactionsList() != null)
            _transactions = manager.getServerTransactionsList();
    }

    private void showError(String key) {
        JOptionPane.showMessageDialog(_mainPanel, Resources.global.getString(key),
                Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
    }

    private void initialize() {
        setTitle(Resources.global.getString("TXN_MANAGER_TITLE"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        String[] columns = {
            Resources.global.getString("TRANSACTION"),
            Resources.global.getString("TXN_MANAGER_BUYER"),
            Resources.global.getString("TXN_MANAGER_SELLER"),
            Resources.global.getString("ADDRESS"),
            Resources.global.getString("TXN_MANAGER_MODIFIED")
        };
        DefaultTableModel model = new DefaultTableModel(columns, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        for (ClsZFOTransactionDetail txn : _transactions) {
            // The four address parts are joined with spaces and then trimmed. For example, "12
            // Main St", "Springfield", "IL", "62701" gives "12 Main St Springfield IL 62701".
            String address = (txn._strAddress + " " + txn._strCity + " " + txn._strState + " " + txn._strZip).trim();
            String modified = txn.DateModified == null ? "" : dateFormat.format(txn.DateModified);
            model.addRow(new Object[] {txn._strName, txn._strBuyer, txn._strSeller, address, modified});
        }
        jTable = new JTable(model);
        // Single selection means there is at most one row to open.
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable.getTableHeader().setReorderingAllowed(false);
        // Open is enabled only while a row is selected. The listener uses jButtonOpen, which is
        // created further down; that works because selection events only arrive after initialize
        // has finished.
        jTable.getSelectionModel().addListSelectionListener(e -> jButtonOpen.setEnabled(jTable.getSelectedRow() >= 0));
        jTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click on a selected row opens it, just like the Open button.
                if (e.getClickCount() == 2 && jTable.getSelectedRow() >= 0)
                    openSelected();
            }
        });
        JScrollPane scroll = new JScrollPane(jTable);
        scroll.setPreferredSize(new Dimension(700, 320));
        JPanel center = new JPanel(new BorderLayout());
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        center.add(scroll, BorderLayout.CENTER);

        jButtonOpen = new JButton(Resources.global.getString("TXN_MANAGER_OPEN"));
        jButtonOpen.setEnabled(false);
        jButtonOpen.addActionListener(this);
        jButtonClose = new JButton(Resources.global.getString("IDCLOSE"));
        jButtonClose.addActionListener(this);
        DialogUtil.layOut(this, center, jButtonOpen, jButtonClose);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonOpen)
            openSelected();
        else
            dispose();
    }

    private void openSelected() {
        // The view row is converted to a model row, which equals the list index because rows were
        // added in list order.
        final ClsZFOTransactionDetail txn = _transactions.get(jTable.convertRowIndexToModel(jTable.getSelectedRow()));
        dispose();
        // Transaction ids are compared case-insensitively against the document already open.
        if (_mainPanel._Document != null && _mainPanel._Document.oTransDetail._strGuId.equalsIgnoreCase(txn._strGuId))
            return;     // already open
        // OnOpenXZFX waits for the event thread, so the opening runs beside it, as MainPanel.openFile's does
        new Thread() {
            public void run() {
                open(txn._strGuId);
            }
        }.start();
    }

    private void open(String guid) {
        Node xzfx;
        try {
            xzfx = MainPanel.get_webService().getZFOXzfx(guid);
        } catch (RemoteCallFailure e) {
            showError(e.isConnectionError() ? "TXN_LOAD_ONLINE_NO_CONNECTION" : "TXN_LOAD_ONLINE_SERVER_ERROR");
            return;
        }
        // When the server returns no document, it is reported as a server error and nothing is
        // opened.
        if (xzfx == null)
            showError("TXN_LOAD_ONLINE_SERVER_ERROR");
        else
            _mainPanel.OnOpenXZFX(xzfx, true, false);
    }
}
