/*
 * Loads the manager and fills a two-column table from its items map; the user can edit only the
 * amount column. OK first commits any cell still being edited. It then checks each amount row by
 * row, writes the valid ones into manager.items and finally calls the manager's save. A bad amount
 * selects its row, names its item and keeps the dialog open. Cancel hides the dialog without
 * touching the manager.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

/**
 * The net sheet defaults of one side of a deal: each cost item with its default amount. OK checks the
 * amounts and saves them through the manager.
 */
public class FormNetSheetDefaults extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;

    private NetSheetDefaultsManager _manager;
    private DefaultTableModel _model = new DefaultTableModel(new Object[] {
            Resources.global.getString("NETSHEET_ITEM"), Resources.global.getString("NETSHEET_AMOUNT") }, 0)
    {
        private static final long serialVersionUID = 1L;

        public boolean isCellEditable(int row, int column)
        {
            // Item names are fixed; only amounts can be changed.
            return column == 1;
        }
    };
    private JTable jTableItems = new JTable(_model);
    private JButton jButtonOK = new JButton(Resources.global.getString("IDOK"));
    private JButton jButtonCancel = new JButton(Resources.global.getString("IDCANCEL"));

    protected FormNetSheetDefaults(Frame owner, NetSheetDefaultsManager manager, String titleKey)
    {
        super(owner, Resources.global.getString(titleKey), true);
        _manager = manager;
        try
        {
            // If loading fails, the error is shown and the table is filled from whatever items the
            // manager already holds.
            _manager.load();
        }
        catch (IOException e)
        {
            JOptionPane.showMessageDialog(owner, e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
        // Rows follow the iteration order of the manager's items map.
        for (Map.Entry<String, String> item : _manager.items.entrySet())
            _model.addRow(new Object[] { item.getKey(), item.getValue() });

        JScrollPane jScrollItems = new JScrollPane(jTableItems);
        jScrollItems.setPreferredSize(new Dimension(420, 220));
        JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        for (JButton button : new JButton[] { jButtonOK, jButtonCancel })
        {
            button.addActionListener(this);
            jPanelButtons.add(button);
        }
        JPanel jContentPane = new JPanel(new BorderLayout(0, 10));
        jContentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
        jContentPane.add(jScrollItems, BorderLayout.CENTER);
        jContentPane.add(jPanelButtons, BorderLayout.SOUTH);
        setContentPane(jContentPane);
        getRootPane().setDefaultButton(jButtonOK);
        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        // A failed save keeps the dialog open; Cancel and a successful OK hide it.
        if (e.getSource() == jButtonOK && !save())
            return;
        setVisible(false);
    }

    /** Takes the amounts into the manager and saves them; tells the user and returns false when one is not a number. */
    private boolean save()
    {
        // Without this, a value still in the cell editor would not yet be in the model, and its
        // old value would be checked and saved.
        if (jTableItems.isEditing())
            jTableItems.getCellEditor().stopCellEditing();
        for (int row = 0; row < _model.getRowCount(); row++)
        {
            // A null cell becomes the text "null" and fails the check below.
            String amount = String.valueOf(_model.getValueAt(row, 1)).trim();
            try
            {
                // Only checks the text; the trimmed string, not the parsed number, is what gets
                // stored.
                Double.parseDouble(amount);
            }
            catch (NumberFormatException ex)
            {
                jTableItems.setRowSelectionInterval(row, row);
                JOptionPane.showMessageDialog(this, MessageFormat.format(Resources.global.getString("NETSHEET_INVALID_AMOUNT"),
                        _model.getValueAt(row, 0)), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                // Rows above the bad one are already in manager.items, but the manager is not
                // saved.
                return false;
            }
            // The item name is the map key, so this replaces the existing entry.
            _manager.items.put((String) _model.getValueAt(row, 0), amount);
        }
        try
        {
            _manager.save();
            return true;
        }
        catch (IOException ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
