package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsPageTreeItem;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

// Renders the transaction tree: the transaction, its forms (marked when not in the user's
// libraries) and their pages (addendum pages marked).
public class TransactionTreeCellRenderer extends DefaultTreeCellRenderer {
    private static final long serialVersionUID = 1L;

    /**
     * The icons load once per renderer. The same component is returned for every row, so only the
     * icon changes between rows.
     */
    private final Icon _formIcon = Resources.getImageResource(this, "images/localform.png");
    private final Icon _offlineFormIcon = Resources.getImageResource(this, "images/offlineform.png");
    private final Icon _addendumIcon = Resources.getImageResource(this, "images/addendum16.png");

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The super call sets the text, colours and default folder or leaf icon first. The
        // branches below only replace the icon, so every other node type keeps the default.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // A value that is not a DefaultMutableTreeNode gives null, which matches neither branch.
        Object item = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (item instanceof ClsFormDetail) {
            ClsFormDetail form = (ClsFormDetail) item;
            // the library id stays empty for a form that none of the user's libraries holds
            setIcon(form._strLibraryId.length() > 0 ? _formIcon : _offlineFormIcon);
        } else if (item instanceof ClsPageTreeItem && ((ClsPageTreeItem) item).getAddendum()) {
            setIcon(_addendumIcon);
        }
        // The super call at the top resets the state this shared component carries over from the
        // previous row.
        return this;
    }
}
