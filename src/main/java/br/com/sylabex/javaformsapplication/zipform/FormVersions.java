/*
 * Fills a modal dialog with a read-only table of the forms in a ClsXmlDocument's data_forms list,
 * one row each, showing number, name, version and a library cell joined from library name and
 * version. The constructor stores the document and builds everything at once, so the rows show the
 * list as it stood then. The close button's action disposes the dialog.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.ui.DialogUtil;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// Lists the forms of the transaction with their version and library.
public class FormVersions extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    private final ClsXmlDocument _doc;

    public FormVersions(Frame owner, ClsXmlDocument doc) {
        super(owner, true);
        _doc = doc;
        // _doc is assigned first because initialize reads it to fill the rows.
        initialize();
    }

    private void initialize() {
        setTitle(Resources.global.getString("FORM_VERSIONS_TITLE"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        String[] columns = {
            Resources.global.getString("FORM_VERSIONS_NUMBER"),
            Resources.global.getString("FORM_VERSIONS_NAME"),
            Resources.global.getString("FORM_VERSIONS_VERSION"),
            Resources.global.getString("FORM_VERSIONS_LIBRARY")
        };
        // isCellEditable returns false for every cell, so the table is display-only and nothing
        // typed reaches the model.
        DefaultTableModel model = new DefaultTableModel(columns, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (ClsFormDetail form : _doc.data_forms) {
            // Joining with a space and then trimming drops the space when a part is empty: library
            // "Base" with an empty version gives "Base", and two empty parts give an empty cell.
            String library = (form._strLibraryName + " " + form._strLibraryVersion).trim();
            // The row values follow the column order above: number, name, version, library.
            model.addRow(new Object[] {form._strNumber, form._strName, form._strVersion, library});
        }
        JTable table = new JTable(model);
        table.getTableHeader().setReorderingAllowed(false);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(560, 240));
        // The empty border leaves 10 pixels around the table, with 5 below it above the button.
        scroll.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

        JButton jButtonClose = new JButton(Resources.global.getString("IDCLOSE"));
        jButtonClose.addActionListener(this);
        DialogUtil.layOut(this, scroll, jButtonClose);
    }

    /**
     * Only the close button is registered, so any action means close; dispose matches the
     * DISPOSE_ON_CLOSE set for the close box.
     */
    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
