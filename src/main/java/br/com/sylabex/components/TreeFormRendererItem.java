package br.com.sylabex.components;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

/**
 * Shows the forms of a tree, with an icon telling whether the form's file is already on this computer.
 */
public class TreeFormRendererItem extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;

    /** The icon of a form whose file is not yet on this computer. */
    public static ImageIcon offline;
    /** The icon of a form whose file is on this computer. */
    public static ImageIcon online;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // The super call sets the text, colours and the default leaf or folder icon. Only form
        // rows get their icon replaced.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // The value may be a node wrapping the form, or the form itself.
        Object obj = (value instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        if (obj instanceof ClsFormDetail)
            setIcon(ListFormRendererItem.isLocal((ClsFormDetail) obj) ? online : offline);
        return this;
    }
}
