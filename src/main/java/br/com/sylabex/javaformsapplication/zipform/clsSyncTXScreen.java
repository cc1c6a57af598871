/*
 * Builds a dialog owned by the main frame that shows a message above a scrolling two-column table
 * of synced transactions, with name and modification time. The OK button and the window's close
 * box both dispose of it.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.ui.DialogUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// Lists the transactions that a sync has just sent online or to the computer
public class clsSyncTXScreen extends JDialog {
    private static final long serialVersionUID = 1L;

    public clsSyncTXScreen(ArrayList<Reportable> syncedTransactions, String message) {
        // The owner comes from MainPanel's single instance, so that instance and its frame must
        // exist before this dialog is built.
        super(MainPanel.getInstance()._FrameOwner);
        setTitle(Resources.global.getString("SYNC_TX_TITLE"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JTable jTable = FormSync.table("SYNC_NAME", "TXN_MANAGER_MODIFIED");
        for (Reportable item : syncedTransactions) {
            // Every item must be a ClsSyncTransaction, or this cast throws ClassCastException. The
            // modified column uses the local copy when there is one and falls back to the server
            // copy.
            ClsSyncTransaction trans = (ClsSyncTransaction) item;
            ((DefaultTableModel) jTable.getModel()).addRow(new Object[] {FormApplyTemplate.nameOf(trans),
                    FormSync.modified(trans.localTransaction != null ? trans.localTransaction : trans.serverTransaction)});
        }
        JScrollPane scroll = new JScrollPane(jTable);
        // The fixed preferred size of 560 by 200 pixels sets the table area's starting size
        // whatever the row count.
        scroll.setPreferredSize(new Dimension(560, 200));
        JPanel center = new JPanel(new BorderLayout(0, 8));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        center.add(new JLabel(message), BorderLayout.NORTH);
        center.add(scroll, BorderLayout.CENTER);

        JButton jButtonOK = new JButton(Resources.global.getString("IDOK"));
        jButtonOK.addActionListener(e -> dispose());
        DialogUtil.layOut(this, center, jButtonOK);
    }
}
