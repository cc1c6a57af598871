/*
 * Handles drag and drop on the transaction tree, whose root stands for the transaction and whose
 * direct children are the form nodes. A selected form node is exported as the node object itself,
 * and dropping it reorders the root's children in the tree model and tells MainPanel through
 * moveForm. A string drop instead makes MainPanel run its "addform" action. canImport picks
 * between the two, and importData checks it again before acting.
 */
package br.com.sylabex.components;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

/**
 * Drag and drop on the transaction tree: a form dragged inside the tree moves to the drop place;
 * forms dragged from the library lists are added to the transaction.
 */
public class JTreeTransferHandler extends TransferHandler {

    private static final long serialVersionUID = 1L;
    /**
     * The JVM-local MIME type hands the node object itself to importData rather than a copy, so
     * these drags only work within this program.
     */
    private static final DataFlavor FORM_NODE = localFlavor();

    private static DataFlavor localFlavor() {
        try {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + DefaultMutableTreeNode.class.getName());
        } catch (ClassNotFoundException e) {
            // Thrown while the class is being initialised; that only happens if
            // DefaultMutableTreeNode cannot be loaded from its own name.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Only MOVE is offered, so a drag out of the tree can never copy a form.
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        TreePath path = ((JTree) c).getSelectionPath();
        if (path == null)
            return null;
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        // Returning null cancels the drag, so only nodes holding a ClsFormDetail, the form nodes,
        // can be dragged.
        if (!(node.getUserObject() instanceof ClsFormDetail))
            return null;
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { FORM_NODE };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return FORM_NODE.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor))
                    throw new UnsupportedFlavorException(flavor);
                // Hands over the live node, which importData then removes from the tree and
                // inserts again.
                return node;
            }
        };
    }

    @Override
    public boolean canImport(TransferSupport support) {
        if (!support.isDrop() || !(support.getComponent() instanceof JTree))
            return false;
        if (support.isDataFlavorSupported(FORM_NODE))
            return dropTarget(support) != null;
        // String drops are accepted anywhere on the tree; dropTarget only restricts node drops.
        return support.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    // the transaction node or the form node under the drop, or null when the drop lands elsewhere
    private static DefaultMutableTreeNode dropTarget(TransferSupport support) {
        JTree tree = (JTree) support.getComponent();
        TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
        if (path == null)
            return null;
        Object root = tree.getModel().getRoot();
        DefaultMutableTreeNode target = (DefaultMutableTreeNode) path.getLastPathComponent();
        // Only the root or one of its direct children is a valid place; a drop on a deeper node is
        // refused.
        return (target == root || target.getParent() == root) ? target : null;
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support))
            return false;
        MainPanel mainPanel = MainPanel.getInstance();
        if (!support.isDataFlavorSupported(FORM_NODE)) {
            // a drag from the library lists: their selection is what gets added
            mainPanel.actionPerformed(new ActionEvent(support.getComponent(), ActionEvent.ACTION_PERFORMED, "addform"));
            return true;
        }
        DefaultMutableTreeNode node;
        try {
            node = (DefaultMutableTreeNode) support.getTransferable().getTransferData(FORM_NODE);
        } catch (UnsupportedFlavorException | IOException e) {
            return false;
        }
        JTree tree = (JTree) support.getComponent();
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        DefaultMutableTreeNode target = dropTarget(support);
        int oldIndex = root.getIndex(node);
        // oldIndex is -1 when the dragged node is not a direct child of the root.
        if (target == null || oldIndex < 0)
            return false;
        // dropped on the transaction: to the end; on a form: after it when moving down, before it when moving up
        int index = root.getChildCount();
        if (target != root) {
            int t = root.getIndex(target);
            // With children A, B, C, D at 0..3, dragging A (0) onto C (2) moves down, so index =
            // 3; dragging D (3) onto B (1) moves up, so index = 1. Both indexes count positions
            // before the node is removed.
            index = (oldIndex < t) ? t + 1 : t;
        }
        // Both values leave the node where it is: B dropped on itself gives 1 = oldIndex, and the
        // last node dropped on the root gives childCount = oldIndex + 1.
        if (index == oldIndex || index == oldIndex + 1)
            return false;
        model.removeNodeFromParent(node);
        // Removing the node shifts the later children up by one, so a downward target drops by
        // one: A to 3 is inserted at 2, giving B, C, A, D.
        model.insertNodeInto(node, root, (oldIndex < index) ? index - 1 : index);
        // MainPanel gets the index counted before removal (3 in that example), not the insert
        // position used on the model.
        mainPanel.moveForm(node, index);
        return true;
    }
}
