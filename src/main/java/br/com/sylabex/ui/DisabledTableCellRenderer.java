package br.com.sylabex.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of a table whose first column (a Boolean) tells whether the row is enabled:
 * the cells of a disabled row are greyed and a little darker.
 */
public class DisabledTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    /** @return the colour a disabled row's background gets */
    public static Color darker(Color color) {
        return new Color(Math.max(0, color.getRed() - 24), Math.max(0, color.getGreen() - 24),
                Math.max(0, color.getBlue() - 24), color.getAlpha());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Object first = table.getModel().getValueAt(table.convertRowIndexToModel(row), 0);
        boolean rowEnabled = !(first instanceof Boolean) || (Boolean) first;
        setEnabled(rowEnabled && table.isEnabled());
        Color bg = isSelected ? table.getSelectionBackground() : table.getBackground();
        setBackground(rowEnabled ? bg : darker(bg));
        return this;
    }
}
