package com.norralix.docmanager;

import br.com.sylabex.components.HiPerfInfiniteProgressPanel;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.clsOtherDocument;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Documents tab: the documents stored online with the open transaction, as a tree of
 * folders and files, and the commands on them. It talks to the server through WebServices.
 */
public class DocManager implements ActionListener {

    // The commands of the tab and its popup menu; each one's text key is its name.
    private static final String[] COMMANDS = { "ADD_DOCUMENT", "NEW_FOLDER", "OPEN_DOCUMENT", "VERSIONS", "RENAME",
            "MOVE", "DELETE", "EMAIL_DOCUMENTS" };
    // The commands of the popup menu only, which the main panel carries out for the open transaction.
    private static final String[] MAIN_PANEL_COMMANDS = { "FAX_COVER_SHEET", "EMAIL_COVER_SHEET", "SHARE" };
    // The commands that change the stored documents, refused on a locked transaction.
    private static final List<String> CHANGING = List.of("ADD_DOCUMENT", "NEW_FOLDER", "RENAME", "MOVE", "DELETE");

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
    private JTree _tree = null;
    private JLabel _ownerLabel = new JLabel();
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
        _treeModel = new DefaultTreeModel(_root, true);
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
            _tree = new JTree(_treeModel);
            _tree.setRootVisible(true);
            _documentComponent = new JScrollPane(_tree);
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
            _tabPanel.add(_ownerLabel);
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
            _tabBarPopupMenu.addSeparator();
            for (String command : MAIN_PANEL_COMMANDS) {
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
        if ("FAX_COVER_SHEET".equals(command)) {
            _mainPanel.onSendFaxCoverSheet();
            return;
        } else if ("EMAIL_COVER_SHEET".equals(command)) {
            _mainPanel.onSendEmailCoverSheet();
            return;
        } else if ("SHARE".equals(command)) {
            _mainPanel.onShare();
            return;
        }
        // the selected folder or file; what is added goes to the selected folder, or to the selected file's folder
        DefaultMutableTreeNode node = _tree == null || _tree.getSelectionPath() == null ? _root
                : (DefaultMutableTreeNode) _tree.getSelectionPath().getLastPathComponent();
        DocItem item = node == _root ? null : (DocItem) node.getUserObject();
        DefaultMutableTreeNode folder = item == null || item._isFolder ? node : (DefaultMutableTreeNode) node.getParent();
        boolean done = true;
        try {
            if ("EMAIL_DOCUMENTS".equals(command)) {
                String address = JOptionPane.showInputDialog(_owner, Resources.getString("EMAIL_ADDRESS"));
                if (address == null) {
                    return;
                }
                done = _webServices.SendDocumentsEmail(address, _strTransName, "", _strTransName,
                        _mainPanel._Document.oHeader.Address._strAddress);
                if (done) {
                    JOptionPane.showMessageDialog(_owner, Resources.getString("EMAIL_SENT"));
                }
            } else if ("NEW_FOLDER".equals(command)) {
                String name = JOptionPane.showInputDialog(_owner, Resources.getString("FOLDER_NAME"));
                if (name == null) {
                    return;
                }
                done = _webServices.CreateFolder(name, idOf(folder), folder.getChildCount() + 1) > 0;
            } else if ("ADD_DOCUMENT".equals(command)) {
                JFileChooser chooser = new JFileChooser();
                if (chooser.showOpenDialog(_owner) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                done = addDocument(chooser.getSelectedFile(), folder);
            } else if (item == null || (item._isFolder && ("OPEN_DOCUMENT".equals(command) || "VERSIONS".equals(command)))) {
                JOptionPane.showMessageDialog(_owner, Resources.getString("SELECT_DOCUMENT"));
                return;
            } else if ("OPEN_DOCUMENT".equals(command)) {
                done = openDocument(item, item._nVersion);
            } else if ("VERSIONS".equals(command)) {
                Node versions = _webServices.GetFileVersions(item._id);
                done = versions != null;
                if (done) {
                    List<String> list = new ArrayList<String>();
                    for (Node n = versions.getFirstChild(); n != null; n = n.getNextSibling()) {
                        Element v = (Element) n;
                        list.add(MessageFormat.format(Resources.getString("VERSION"), v.getAttribute("vs"),
                                v.getAttribute("date"), v.getAttribute("size")));
                    }
                    Object chosen = JOptionPane.showInputDialog(_owner, Resources.getString("VERSIONS"), item._strName,
                            JOptionPane.PLAIN_MESSAGE, null, list.toArray(), list.get(list.size() - 1));
                    if (chosen != null) {
                        Element v = (Element) versions.getChildNodes().item(list.indexOf(chosen));
                        done = openDocument(item, Integer.parseInt(v.getAttribute("vs")));
                    }
                }
            } else if ("RENAME".equals(command)) {
                String name = (String) JOptionPane.showInputDialog(_owner, Resources.getString("NEW_NAME"), item._strName);
                if (name == null) {
                    return;
                }
                done = item._isFolder ? _webServices.RenameFolder(item._id, name)
                        : _webServices.RenameFile(item._id, item._nVersion, idOf(folder), name, _strUserId);
            } else if ("MOVE".equals(command)) {
                // any folder that is not the moved one or inside it
                List<DefaultMutableTreeNode> folders = new ArrayList<DefaultMutableTreeNode>();
                for (Object n : Collections.list(_root.preorderEnumeration())) {
                    DefaultMutableTreeNode other = (DefaultMutableTreeNode) n;
                    if (other.getAllowsChildren() && !other.isNodeAncestor(node)) {
                        folders.add(other);
                    }
                }
                DefaultMutableTreeNode to = (DefaultMutableTreeNode) JOptionPane.showInputDialog(_owner,
                        Resources.getString("MOVE_TO"), item._strName, JOptionPane.PLAIN_MESSAGE, null, folders.toArray(), folder);
                if (to == null) {
                    return;
                }
                done = item._isFolder ? _webServices.MoveFolder(item._id, idOf(to), to.getChildCount() + 1, item._strName)
                        : _webServices.MoveFile(item._id, idOf(to), to.getChildCount() + 1, item._strName);
            } else if ("DELETE".equals(command)) {
                if (JOptionPane.showConfirmDialog(_owner, MessageFormat.format(Resources.getString("DELETE_CONFIRM"),
                        item._strName), "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
                done = item._isFolder ? _webServices.DeleteFolder(item._id, item._nSize)
                        : _webServices.DeleteFile(item._id, 0, item._nSize);
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(_owner, e.getLocalizedMessage());
            return;
        }
        if (!done) {
            JOptionPane.showMessageDialog(_owner, _webServices.getMessage());
        } else if (CHANGING.contains(command)) {
            loadTree();
        }
    }

    // The server's id of a folder node; the root's is the tree's base folder.
    private long idOf(DefaultMutableTreeNode folder) {
        return folder == _root ? _webServices.getBaseFolderId() : ((DocItem) folder.getUserObject())._id;
    }

    // Stores the file in the folder; a file of the same name there gets it as its next version.
    private boolean addDocument(File file, DefaultMutableTreeNode folder) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        DocItem same = null;
        for (Object child : Collections.list(folder.children())) {
            DocItem other = (DocItem) ((DefaultMutableTreeNode) child).getUserObject();
            if (!other._isFolder && other._strName.equals(file.getName())) {
                same = other;
            }
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        showBusy(true);
        try {
            return _webServices.StoreDocument(same == null ? 0 : same._id, same == null ? 1 : same._nVersion + 1,
                    file.getName(), idOf(folder), Base64.getEncoder().encodeToString(data),
                    type == null ? "application/octet-stream" : type, data.length, folder.getChildCount() + 1, _strUserId) > 0;
        } finally {
            showBusy(false);
        }
    }

    // Opens a version of a file: its content is written, under its name, to a folder of its own.
    private boolean openDocument(DocItem item, int version) throws IOException {
        String content = _webServices.GetDocumentContent(item._id, version);
        if (content.length() == 0) {
            return false;
        }
        File file = new File(Files.createTempDirectory("docs").toFile(), new File(item._strName).getName());
        Files.write(file.toPath(), Base64.getDecoder().decode(content));
        DesktopBrowserLauncher.openUrl(file.toURI().toString());
        return true;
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
        Node tree;
        showBusy(true);
        try {
            tree = _webServices.GetRootTree();
        } finally {
            showBusy(false);
        }
        _root.removeAllChildren();
        if (tree != null) {
            addNodes(_root, tree);
        }
        _treeModel.reload();
        for (int row = 0; _tree != null && row < _tree.getRowCount(); row++) {
            _tree.expandRow(row);
        }
        showOwner();
    }

    private void addNodes(DefaultMutableTreeNode parent, Node node) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!"Version".equals(n.getNodeName())) {
                DocItem item = new DocItem((Element) n);
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(item, item._isFolder);
                parent.add(child);
                addNodes(child, n);
            }
        }
    }

    // Shows whose documents these are and, with a transaction open, the storage space that they use.
    private void showOwner() {
        long[] space = _webServices == null ? null : usedSpace(_webServices);
        _ownerLabel.setText(space == null ? MessageFormat.format(Resources.getString("DOCUMENTS_OF"), _strUserName)
                : MessageFormat.format(Resources.getString("USED_SPACE"), _strUserName, space[0] / 1024.0, space[1] / 1024.0));
    }

    // The storage space used and the space there is, in bytes; null when the server does not tell.
    private static long[] usedSpace(WebServices webServices) {
        String[] space = webServices.GetUsedSpace().split("/");
        return space.length == 2 ? new long[] { Long.parseLong(space[0]), Long.parseLong(space[1]) } : null;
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
        showOwner();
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
        boolean isOther = !guid.equals(_strTransGuid);
        _strTransGuid = guid;
        _isTemplate = isTemplate;
        _strLocationGuid = locationGuid;
        // another transaction (saved as a new one) has a tree of its own
        if (_webServices == null || isOther) {
            _webServices = new WebServices(_strUserId, guid);
            loadTree();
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
        boolean copied;
        showBusy(true);
        try {
            copied = new WebServices(_strUserId, destGuid).CopyDocumentsTree(sourceGuid);
        } finally {
            showBusy(false);
        }
        if (copied && destGuid.equals(_strTransGuid)) {
            loadTree();
        }
        return copied;
    }

    /** Whether the storage of the user still has room for the documents of the transaction guid. */
    public boolean checkFreeSpace(String guid) {
        WebServices webServices = new WebServices(_strUserId, guid);
        long[] space;
        long size = 0;
        showBusy(true);
        try {
            space = usedSpace(webServices);
            Node tree = webServices.GetRootTree();
            NodeList versions = tree == null ? null : ((Element) tree).getElementsByTagName("Version");
            for (int i = 0; versions != null && i < versions.getLength(); i++) {
                size += Long.parseLong(((Element) versions.item(i)).getAttribute("size"));
            }
        } finally {
            showBusy(false);
        }
        return space != null && space[0] + size <= space[1];
    }

    /** The files of the open transaction's documents, each in its last version, to send along with an email or fax. */
    public List<clsOtherDocument> getDocuments() {
        List<clsOtherDocument> docs = new ArrayList<clsOtherDocument>();
        for (Object n : Collections.list(_root.preorderEnumeration())) {
            Object item = ((DefaultMutableTreeNode) n).getUserObject();
            if (item instanceof DocItem && !((DocItem) item)._isFolder) {
                clsOtherDocument doc = new clsOtherDocument();
                doc.Name = ((DocItem) item)._strName;
                doc.docID = (int) ((DocItem) item)._id;
                doc.docVersion = ((DocItem) item)._nVersion;
                docs.add(doc);
            }
        }
        return docs;
    }

    /** The fax cover sheet of the open transaction, as a base-64 PDF. */
    public String getb64Coversheet() {
        String message;
        showBusy(true);
        try {
            String url = _webServices.GenerateFaxCoversheet(_strTransGuid, _strUserName, _strTransName);
            if (url != null) {
                try (InputStream in = new URL(url).openStream()) {
                    return Base64.getEncoder().encodeToString(in.readAllBytes());
                }
            }
            message = _webServices.getMessage();
        } catch (IOException e) {
            message = e.getLocalizedMessage();
        } finally {
            showBusy(false);
        }
        JOptionPane.showMessageDialog(_owner, message);
        return null;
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
        showOwner();
    }

    private void showBusy(boolean show) {
        _mainPanel.getRootPane().setGlassPane(_wait);
        _wait.setVisible(show);
    }

    /** A folder or file of the tree, as GetTree describes it. */
    private static class DocItem {
        private long _id;
        private String _strName;
        private boolean _isFolder;
        private int _nVersion;
        private long _nSize;

        DocItem(Element e) {
            _id = Long.parseLong(e.getAttribute("id"));
            _strName = e.getAttribute("name");
            _isFolder = "Folder".equals(e.getNodeName());
            _nVersion = _isFolder ? 0 : Integer.parseInt(e.getAttribute("vs"));
            _nSize = _isFolder ? 0 : Long.parseLong(e.getAttribute("size"));
        }

        @Override
        public String toString() {
            return _strName;
        }
    }
}
