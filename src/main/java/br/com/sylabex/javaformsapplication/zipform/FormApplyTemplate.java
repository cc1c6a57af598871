/*
 * Lists the user's templates, local or online, in a modal dialog and applies the chosen one to the
 * main panel's document. The list is loaded once in the constructor, and its rows follow the order
 * of the loaded templates. OK, enabled only while a row is selected, or a double click loads the
 * chosen template's document. When the load works, the dialog closes, applies the template and
 * repopulates the pages; when it fails, the user is told and the dialog stays open. The static
 * helpers load, name and open templates without needing the dialog.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.ui.DialogUtil;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Node;

// Lets the user pick one of his templates and applies it to the open transaction.
public class FormApplyTemplate extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    private final MainPanel _mainPanel;
    private final ArrayList<ClsSyncTransaction> _templates;
    private final JList<String> jListTemplates = new JList<String>(new DefaultListModel<String>());
    private JButton jButtonOK;
    private JButton jButtonCancel;

    public FormApplyTemplate(Frame owner, MainPanel mainPanel) {
        super(owner, true);
        _mainPanel = mainPanel;
        _templates = loadTemplates(mainPanel);
        initialize();
    }

    // the templates the user may use, local or online
    static ArrayList<ClsSyncTransaction> loadTemplates(MainPanel mainPanel) {
        ClsTransactionManager manager = new ClsTransactionManager(mainPanel);
        manager.loadTemplates(true);
        ArrayList<ClsSyncTransaction> templates = new ArrayList<ClsSyncTransaction>();
        for (Reportable item : manager.getAllTemplates())
            templates.add((ClsSyncTransaction) item);
        return templates;
    }

    static String nameOf(ClsSyncTransaction template) {
        // The local copy's name wins when both a local and a server transaction exist.
        return template.localTransaction != null ? template.localTransaction._strName
                : template.serverTransaction._strName;
    }

    // loads the template's document, from its local file or from the server; null (said to the user) when it can't
    static ClsXmlDocument openTemplate(Component parent, MainPanel mainPanel, ClsSyncTransaction template) {
        ClsXmlDocument doc = new ClsXmlDocument(mainPanel);
        // When getStoredFile gives a file, the template is read only from it; otherwise it is
        // fetched from the server by its GUID.
        File file = template.localTransaction != null ? template.localTransaction.getStoredFile() : null;
        if (file != null) {
            if (!file.exists()) {
                // The missing path is appended straight to the message text.
                JOptionPane.showMessageDialog(parent, Resources.global.getString("FILE_NOT_FOUND") + file.getAbsolutePath());
                return null;
            }
            // loadXmlDocument returning null makes the whole result null.
            return doc.loadXmlDocument(file) != null ? doc : null;
        }
        String msg;
        try {
            // Needs a non-null node and a successful load. If either fails, control falls through
            // to the server-error message.
            Node xzfx = MainPanel.get_webService().getZFOXzfx(template.serverTransaction._strGuId);
            if (xzfx != null && doc.loadXmlDocument(xzfx, true))
                return doc;
            msg = Resources.global.getString("TXN_LOAD_ONLINE_SERVER_ERROR");
        } catch (RemoteCallFailure e) {
            // A connection error gets its own message, and any other remote failure counts as a
            // server error.
            msg = Resources.global.getString(e.isConnectionError()
                    ? "TXN_LOAD_ONLINE_NO_CONNECTION" : "TXN_LOAD_ONLINE_SERVER_ERROR");
        }
        JOptionPane.showMessageDialog(parent, msg, Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
        return null;
    }

    private void initialize() {
        setTitle(Resources.global.getString("POPUP_ITEM_APPLY_TEMPLATE"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        DefaultListModel<String> model = (DefaultListModel<String>) jListTemplates.getModel();
        for (ClsSyncTransaction template : _templates)
            model.addElement(nameOf(template));
        jListTemplates.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Keeps OK disabled while nothing is selected.
        jListTemplates.addListSelectionListener(e -> jButtonOK.setEnabled(jListTemplates.getSelectedIndex() >= 0));
        jListTemplates.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The first click of a double click has already selected the row, so the index is
                // valid here.
                if (e.getClickCount() == 2 && jListTemplates.getSelectedIndex() >= 0)
                    applySelected();
            }
        });
        JScrollPane scroll = new JScrollPane(jListTemplates);
        scroll.setPreferredSize(new Dimension(360, 220));
        JPanel center = new JPanel(new BorderLayout());
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        center.add(scroll, BorderLayout.CENTER);

        jButtonOK = new JButton(Resources.global.getString("IDOK"));
        jButtonOK.setEnabled(false);
        jButtonOK.addActionListener(this);
        jButtonCancel = new JButton(Resources.global.getString("IDCANCEL"));
        jButtonCancel.addActionListener(this);
        DialogUtil.layOut(this, center, jButtonOK, jButtonCancel);
    }

    public void actionPerformed(ActionEvent e) {
        // Cancel, or any other source, closes the dialog without applying.
        if (e.getSource() == jButtonOK)
            applySelected();
        else
            dispose();
    }

    private void applySelected() {
        // The row index also indexes _templates, because the list rows were added in the same
        // order.
        ClsXmlDocument template = openTemplate(this, _mainPanel, _templates.get(jListTemplates.getSelectedIndex()));
        if (template == null)
            return;
        // Closed before applying, so the dialog is gone while the document is changed.
        dispose();
        // The result of applying is stored in isApplyTemplate, and the pages are repopulated
        // either way.
        _mainPanel.isApplyTemplate = _mainPanel.ApplyTemplate(template, false);
        _mainPanel.populatePages(false);
    }
}
