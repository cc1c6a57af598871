package br.com.sylabex.components;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsAlphaFormItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

/**
 * Shows the forms of a library list, with an icon telling whether the form's file is already on this computer.
 */
public class ListFormRendererItem extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    /** The icon of a form whose file is not yet on this computer. */
    public static ImageIcon offline;
    /** The icon of a form whose file is on this computer. */
    public static ImageIcon online;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The super call sets the text, the colours and the selection look of the row. The icon
        // and tooltip below are set only after it, so a form row always ends with its own icon.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        ClsFormDetail form = formOf(value);
        if (form != null) {
            setIcon(isLocal(form) ? online : offline);
            setToolTipText(form._strLibraryName);
        }
        return this;
    }

    /**
     * Unwraps a ClsAlphaFormItem to its form. Any value other than these two types gives null, and
     * the row keeps what the super call set.
     */
    static ClsFormDetail formOf(Object value) {
        if (value instanceof ClsAlphaFormItem)
            return ((ClsAlphaFormItem) value).getFormDetail();
        return (value instanceof ClsFormDetail) ? (ClsFormDetail) value : null;
    }

    /** @return whether the form's file is in the local library folder */
    static boolean isLocal(ClsFormDetail form) {
        // A form counts as local when either its XML file or its cache file is present.
        return form.getXmlFile().exists() || form.getCacheFile().exists();
    }
}
