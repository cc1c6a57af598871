package com.norralix.docmanager;

import br.com.sylabex.components.HiPerfInfiniteProgressPanel;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The Documents tab: the documents stored online with the open transaction, as a tree of
 * folders and files, and the commands on them. It talks to the server through WebServices.
 */
public class DocManager implements ActionListener {

    // The commands of the tab and its popup menu; each one's text key is its name.
    private static final String[] COMMANDS = { "ADD_DOCUMENT", "NEW_FOLDER", "OPEN_DOCUMENT", "RENAME", "DELETE",
            "EMAIL_DOCUMENTS" };
    // The commands that change the stored documents, refused on a locked transaction.
    private static final List<String> CHANGING = List.of("ADD_DOCUMENT", "NEW_FOLDER", "RENAME", "DELETE");

    private Frame _owner;
    private MainPanel _mainPanel;
    private HiPerfInfiniteProgressPanel _wait;

    private String _strUserId = "";
    private String _strUserName = "";
    private boolean _isRealFast = false;

    private String _strTransGuid = "";
    private String _strTransName = "";
    private boolean _isTemplate = false;
    private String _strLocationGuid = "";
    private WebServices _webServices = null;

    private DefaultMutableTreeNode _root;
    private DefaultTreeModel _treeModel;
    private JScrollPane _documentComponent = null;
    private JPanel _tabPanel = null;
    private JPopupMenu _tabBarPopupMenu = null;
    private List<AbstractButton> _commandButtons = new ArrayList<AbstractButton>();

    public DocManager(Frame owner, MainPanel mainPanel, HiPerfInfiniteProgressPanel wait, String language) {
        _owner = owner;
        _mainPanel = mainPanel;
        _wait = wait;
        if (language != null && language.length() > 0) {
            Resources.changeLocale(new Locale(language));
        }
        _root = new DefaultMutableTreeNode(Resources.getString("NO_TRANSACTION"));
        _treeModel = new DefaultTreeModel(_root);
        setActionStatus(false, false, false);
    }

    public void setUser(String memberId, String displayName, boolean isRealFast) {
        _strUserId = memberId == null ? "" : memberId;
        _strUserName = displayName == null ? "" : displayName;
        _isRealFast = isRealFast;
        closeTransaction();
    }

    /** The component that the forms-and-documents tab shows: the tree of stored documents. */
    public Component getDocumentComponent() {
        if (_documentComponent == null) {
            JTree tree = new JTree(_treeModel);
            tree.setRootVisible(true);
            _documentComponent = new JScrollPane(tree);
        }
        return _documentComponent;
    }

    /** The ribbon panel of the Documents tab: one button for each command. */
    public JPanel getTabPanel() {
        if (_tabPanel == null) {
            _tabPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            for (String command : COMMANDS) {
                _tabPanel.add(createCommand(new JButton(), command));
            }
        }
        return _tabPanel;
    }

    /** The popup menu of the Documents tab: the same commands. */
    public JPopupMenu getTabBarPopupMenu() {
        if (_tabBarPopupMenu == null) {
            _tabBarPopupMenu = new JPopupMenu();
            for (String command : COMMANDS) {
                _tabBarPopupMenu.add(createCommand(new JMenuItem(), command));
            }
        }
        return _tabBarPopupMenu;
    }

    private AbstractButton createCommand(AbstractButton button, String command) {
        button.setText(Resources.getString(command));
        button.setActionCommand(command);
        button.addActionListener(this);
        button.setEnabled(_webServices != null);
        _commandButtons.add(button);
        return button;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        runCommand(e.getActionCommand());
    }

    private void runCommand(String command) {
        throw new UnsupportedOperationException("missing: [docs]");
    }

    public DefaultTreeModel getTreeModel() {
        return _treeModel;
    }

    /** Shows the documents of the transaction that was opened. */
    public void setTransaction(String guid, String name, boolean isTemplate, String locationGuid) {
        _strTransGuid = guid;
        _strTransName = name;
        _isTemplate = isTemplate;
        _strLocationGuid = locationGuid;
        _webServices = new WebServices(_strUserId, guid);
        _root.setUserObject(name);
        _root.removeAllChildren();
        _treeModel.reload();
        loadTree();
    }

    // Fills the tree with the folders and files that GetRootTree returns.
    private void loadTree() {
        throw new UnsupportedOperationException("missing: [docs]");
    }

    public void closeTransaction() {
        _strTransGuid = "";
        _strTransName = "";
        _isTemplate = false;
        _strLocationGuid = "";
        _webServices = null;
        _root.setUserObject(Resources.getString("NO_TRANSACTION"));
        _root.removeAllChildren();
        _treeModel.reload();
        setActionStatus(false, false, false);
    }

    public void transactionEdited(String name) {
        _strTransName = name;
        if (_webServices != null) {
            _root.setUserObject(name);
            _treeModel.nodeChanged(_root);
        }
    }

    /** The transaction was saved online: a new one has its guid only now. */
    public void transactionSaved(String guid, boolean isTemplate, String locationGuid) {
        _strTransGuid = guid;
        _isTemplate = isTemplate;
        _strLocationGuid = locationGuid;
        if (_webServices == null) {
            _webServices = new WebServices(_strUserId, guid);
        } else {
            _webServices.updateTransId(guid);
        }
    }

    public void setActionStatus(boolean isDocument, boolean hasForms, boolean hasLocked) {
        for (AbstractButton button : _commandButtons) {
            boolean changing = CHANGING.contains(button.getActionCommand());
            button.setEnabled(isDocument && _webServices != null && !(changing && hasLocked));
        }
    }

    /** The dates of the transaction's storage, "created/expires/override", each as yyyyMMdd; "" without a transaction. */
    public String getExpirationDates() {
        if (_webServices == null) {
            return "";
        }
        showBusy(true);
        try {
            return _webServices.GetExpiration();
        } finally {
            showBusy(false);
        }
    }

    public void saveNewDate(Date newDate) {
        if (_webServices == null) {
            return;
        }
        boolean saved;
        showBusy(true);
        try {
            saved = _webServices.SetExpirationOverride(new SimpleDateFormat("yyyyMMdd", Locale.US).format(newDate));
        } finally {
            showBusy(false);
        }
        if (!saved) {
            JOptionPane.showMessageDialog(_owner, _webServices.getMessage());
        }
    }

    public boolean templateHasDocs(String templGuid) {
        showBusy(true);
        try {
            return new WebServices(_strUserId, templGuid).GetRootTree() != null;
        } finally {
            showBusy(false);
        }
    }

    /** Copies the documents tree of the transaction or template sourceGuid to the transaction destGuid. */
    public boolean CopyDocumentsTree(String sourceGuid, String destGuid) {
        showBusy(true);
        try {
            return new WebServices(_strUserId, destGuid).CopyDocumentsTree(sourceGuid);
        } finally {
            showBusy(false);
        }
    }

    /** Whether the storage of the user still has room for the documents of the transaction guid. */
    public boolean checkFreeSpace(String guid) {
        throw new UnsupportedOperationException("missing: [docs]");
    }

    /** The fax cover sheet of the open transaction, as a base-64 PDF. */
    public String getb64Coversheet() {
        throw new UnsupportedOperationException("missing: [docs]");
    }

    public void localeChanged(String language, String country) {
        Resources.changeLocale(new Locale(language, country));
        for (AbstractButton button : _commandButtons) {
            button.setText(Resources.getString(button.getActionCommand()));
        }
        if (_webServices == null) {
            _root.setUserObject(Resources.getString("NO_TRANSACTION"));
            _treeModel.nodeChanged(_root);
        }
    }

    private void showBusy(boolean show) {
        _mainPanel.getRootPane().setGlassPane(_wait);
        _wait.setVisible(show);
    }
}
