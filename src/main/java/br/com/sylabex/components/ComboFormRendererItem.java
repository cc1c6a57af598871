/*
 * Renders combo box entries with the default text and adds the form's library name as the tooltip.
 * Entries may be ClsAlphaFormItem wrappers or ClsFormDetail values; ListFormRendererItem.formOf
 * accepts both.
 */
package br.com.sylabex.components;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

/**
 * Shows the forms of a combo box, with the form's library as tooltip.
 */
public class ComboFormRendererItem extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        ClsFormDetail form = ListFormRendererItem.formOf(value);
        // The single renderer instance draws every cell, so a non-form entry must clear the
        // tooltip or it would keep the previous cell's.
        setToolTipText(form == null ? null : form._strLibraryName);
        return this;
    }
}
