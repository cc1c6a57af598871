package br.com.sylabex.components;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.ws.authentisign.ViewItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A tree of the forms of a transaction and their pages, each with a check box,
 * from which the user picks the forms and pages to print, export or send.
 */
public class TransactionFormsSelector extends JPanel {
    private static final long serialVersionUID = 1L;

    /** A selected form with the zero-based indexes of its selected pages. */
    public static class FormSelection {
        private ClsFormDetail _form;
        private ArrayList<Integer> _pages;
        // the owner password of the PDF made from this selection (it locks the PDF against changes)
        private String _strDetail = UUID.randomUUID().toString();
        // the recipients who view the form without signing it
        private Map<RecipientBase, ViewItem> _views = new LinkedHashMap<RecipientBase, ViewItem>();
        // a form that nobody signs can only be sent once somebody views it
        private boolean _needsView = true;

        public FormSelection(ClsFormDetail form, ArrayList<Integer> pages) {
            _form = form;
            _pages = pages;
        }

        public ClsFormDetail getForm() {
            return _form;
        }

        public ArrayList<Integer> getPages() {
            return _pages;
        }

        public String getDetail() {
            return _strDetail;
        }

        public Map<RecipientBase, ViewItem> getViews() {
            return _views;
        }

        public void setView(RecipientBase recipient, ViewItem view) {
            _views.put(recipient, view);
        }

        public void setNeedsView(boolean needsView) {
            _needsView = needsView;
        }

        /** Whether the form can be sent: it needs no viewer, has one, or has an active signature on a selected page. */
        public boolean isEligible() {
            if (!_needsView || !_views.isEmpty())
                return true;
            List<SignField> fields = _form.getSignFields();
            if (fields != null) {
                for (SignField field : fields) {
                    // Sign field pages are one-based, the selected pages zero-based. The int is
                    // boxed, so contains compares page numbers, not list positions.
                    if (field.isActive() && field.isLive() && _pages.contains(field.getPageNumber() - 1))
                        return true;
                }
            }
            return false;
        }
    }

    // the item of a tree node: the root, a form or one of its pages
    private static class CheckItem {
        String _strLabel;
        /**
         * Every box starts checked, so the whole transaction is selected until the user unchecks
         * something.
         */
        boolean _selected = true;
        ClsFormDetail _form;
        /**
         * -1 marks the root and form nodes, which stand for no single page.
         */
        int _intPage = -1;

        CheckItem(String label, ClsFormDetail form, int page) {
            _strLabel = label;
            _form = form;
            _intPage = page;
        }

        @Override
        public String toString() {
            return _strLabel;
        }
    }

    private DefaultMutableTreeNode root;
    private DefaultTreeModel treeModel;
    private JTree jTree;
    private JScrollPane jScrollPane;

    public TransactionFormsSelector(String rootLabel, List<ClsFormDetail> forms) {
        root = new DefaultMutableTreeNode(new CheckItem(rootLabel, null, -1));
        for (ClsFormDetail form : forms) {
            DefaultMutableTreeNode formNode = new DefaultMutableTreeNode(new CheckItem(form.toString(), form, -1));
            // A form with no pages becomes a leaf node, which getSelectedForms handles on its own.
            int pages = form.getPageCountWithoutOpen();
            for (int p = 0; p < pages; p++) {
                // Page labels are one-based, e.g. the page at index 0 shows as TREE_PAGE + " 1".
                String label = Resources.global.getString("TREE_PAGE") + " " + (p + 1);
                formNode.add(new DefaultMutableTreeNode(new CheckItem(label, form, p)));
            }
            root.add(formNode);
        }
        treeModel = new DefaultTreeModel(root);
        jbInit();
    }

    private void jbInit() {
        setLayout(new BorderLayout());
        jTree = new JTree(treeModel);
        jTree.setCellRenderer(new CheckRenderer());
        jTree.setRootVisible(true);
        jTree.setShowsRootHandles(true);
        // getPathForLocation returns null outside a node's label, so clicks on the expand handles
        // or on empty space toggle nothing.
        jTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                TreePath path = jTree.getPathForLocation(e.getX(), e.getY());
                if (path != null)
                    toggle((DefaultMutableTreeNode) path.getLastPathComponent());
            }
        });
        // getRowCount grows as rows expand, so this loop also reaches the rows it makes visible
        // and opens every level.
        for (int i = 0; i < jTree.getRowCount(); i++)
            jTree.expandRow(i);
        jScrollPane = new JScrollPane(jTree);
        add(jScrollPane, BorderLayout.CENTER);
    }

    public void setTreeViewSize(Dimension size) {
        // Setting the same preferred, minimum and maximum size keeps layouts from resizing the
        // tree.
        jScrollPane.setPreferredSize(size);
        jScrollPane.setMinimumSize(size);
        jScrollPane.setMaximumSize(size);
        revalidate();
    }

    /** The checked forms, each with its checked pages; a form without a checked page is left out. */
    public ArrayList<FormSelection> getSelectedForms() {
        ArrayList<FormSelection> result = new ArrayList<FormSelection>();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode formNode = (DefaultMutableTreeNode) root.getChildAt(i);
            CheckItem formItem = item(formNode);
            ArrayList<Integer> pages = new ArrayList<Integer>();
            for (int p = 0; p < formNode.getChildCount(); p++) {
                CheckItem pageItem = item((DefaultMutableTreeNode) formNode.getChildAt(p));
                if (pageItem._selected)
                    pages.add(pageItem._intPage);
            }
            // A form that has pages is taken when any page is checked. A form without pages is
            // taken when its own box is checked, and then has an empty page list.
            if (pages.size() > 0 || (formNode.getChildCount() == 0 && formItem._selected))
                result.add(new FormSelection(formItem._form, pages));
        }
        return result;
    }

    private void toggle(DefaultMutableTreeNode node) {
        // The clicked node's new state is forced on everything below it, even on a form whose
        // pages were mixed.
        boolean selected = !item(node)._selected;
        // the node and everything below it
        Enumeration<?> below = node.breadthFirstEnumeration();
        while (below.hasMoreElements())
            item((DefaultMutableTreeNode) below.nextElement())._selected = selected;
        // the nodes above it are checked while any of their children is
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        // Each ancestor is checked exactly when at least one of its children is. Unchecking a
        // form's last page therefore unchecks the form, and the root once no form is left.
        while (parent != null) {
            boolean any = false;
            for (int i = 0; i < parent.getChildCount(); i++)
                any |= item((DefaultMutableTreeNode) parent.getChildAt(i))._selected;
            item(parent)._selected = any;
            parent = (DefaultMutableTreeNode) parent.getParent();
        }
        // The check state lives in the items, not the model, so no change event is fired. The tree
        // must be repainted by hand.
        jTree.repaint();
    }

    private static CheckItem item(DefaultMutableTreeNode node) {
        return (CheckItem) node.getUserObject();
    }

    private static class CheckRenderer implements TreeCellRenderer {
        /**
         * One check box is used to paint every row, so each call must set all of its state. The
         * tree's selection is not shown.
         */
        private JCheckBox check = new JCheckBox();

        CheckRenderer() {
            check.setOpaque(false);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            CheckItem item = item((DefaultMutableTreeNode) value);
            check.setText(item._strLabel);
            check.setSelected(item._selected);
            check.setFont(tree.getFont());
            return check;
        }
    }
}
