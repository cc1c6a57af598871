package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.norralix.docmanager.DocManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Base of the dialogs that send the transaction by email or fax: the address panel on top,
 * the instructions and the forms in the middle, and the Send, Cancel and Help buttons.
 */
public abstract class FormSend extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;

    protected Frame _FrameOwner = null;
    protected String _currentuser = "";
    protected String _transactionName = "";
    protected MainPanel _mainPanel = null;
    protected ZipFormServices _webService = null;

    // set when a form's script fails while it is printed for sending
    public boolean _notValidPrinting = false;
    public ClsFormDetail _notValidForm = null;

    // documents of the online document storage sent along
    protected ArrayList<clsOtherDocument> otherDocuments = new ArrayList<clsOtherDocument>();

    // the transaction's forms, the spyglass panel that makes their PDF files, and the choice of forms and pages
    protected List<ClsFormDetail> _forms = null;
    protected SpyglassPanel _spyglassPanel = null;
    protected TransactionFormsSelector formsSelector = null;
    private ArrayList<JCheckBox> jCheckBoxDocs = new ArrayList<JCheckBox>();

    protected PanelFax jPanelTop = null;
    protected JPanel jPanelInstructions = null;
    protected JButton jButtonEmail = null;
    protected JButton jButtonCancel = null;
    protected JButton jButtonHelp = null;

    public FormSend(Frame owner)
    {
        super(owner);
    }

    /** Lays the dialog out; fromFax is 1 when the dialog sends a fax, 0 for an email. */
    protected void initialize(int fromFax)
    {
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel jContentPane = new JPanel(new BorderLayout(0, 10));
        jContentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
        jContentPane.add(getJPanelTop(), BorderLayout.NORTH);

        JPanel jPanelCenter = new JPanel(new BorderLayout(0, 10));
        jPanelCenter.add(getJPanelInstructions(), BorderLayout.NORTH);
        jPanelCenter.add(getJPanelForms(), BorderLayout.CENTER);
        jContentPane.add(jPanelCenter, BorderLayout.CENTER);

        JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        // fromFax only chooses the send button text.
        jButtonEmail = new JButton(Resources.global.getString(fromFax == 1 ? "IDFAX" : "IDSEND"));
        jButtonCancel = new JButton(Resources.global.getString("IDCANCEL"));
        jButtonHelp = new JButton(Resources.global.getString("IDHELP"));
        for (JButton button : new JButton[] { jButtonEmail, jButtonCancel, jButtonHelp })
        {
            button.addActionListener(this);
            jPanelButtons.add(button);
        }
        jContentPane.add(jPanelButtons, BorderLayout.SOUTH);

        setContentPane(jContentPane);
        // Enter sends.
        getRootPane().setDefaultButton(jButtonEmail);
        pack();
    }

    /** The forms and pages of the transaction, and the documents of the online storage, to choose from. */
    protected JPanel getFormsPanel()
    {
        JPanel jPanelForms = new JPanel(new BorderLayout(0, 5));
        formsSelector = new TransactionFormsSelector(Resources.global.getString("SEND_NODE"), _forms);
        formsSelector.setTreeViewSize(new Dimension(320, 200));
        jPanelForms.add(formsSelector, BorderLayout.CENTER);
        JPanel jPanelDocs = new JPanel(new GridLayout(0, 1));
        DocManager docManager = _mainPanel.useDocManager();
        // Without a document manager no document checkboxes are shown.
        for (clsOtherDocument doc : docManager == null ? new ArrayList<clsOtherDocument>() : docManager.getDocuments())
        {
            JCheckBox check = new JCheckBox(doc.Name);
            // The document rides on its checkbox, keyed by class, and sendForms reads it back.
            check.putClientProperty(clsOtherDocument.class, doc);
            jCheckBoxDocs.add(check);
            jPanelDocs.add(check);
        }
        jPanelForms.add(jPanelDocs, BorderLayout.SOUTH);
        return jPanelForms;
    }

    /**
     * Closes the dialog and sends the email with the chosen forms and pages as PDF attachments, and the
     * chosen documents; when a chosen form's scripts fail, nothing is sent and the form is kept in _notValidForm.
     */
    protected void sendForms(SendEmail.ZFOEmail email)
    {
        ArrayList<TransactionFormsSelector.FormSelection> forms = formsSelector.getSelectedForms();
        // The chosen forms are checked first. If one fails, nothing further happens.
        _notValidForm = FrameBase.firstNotValid(forms);
        _notValidPrinting = _notValidForm != null;
        // Hidden in every case, even when nothing is sent because a form failed or a send is
        // already running.
        setVisible(false);
        if (_notValidPrinting || SendEmail.isProcessing)
            return;
        for (JCheckBox check : jCheckBoxDocs)
        {
            if (check.isSelected())
                otherDocuments.add((clsOtherDocument) check.getClientProperty(clsOtherDocument.class));
        }
        email.otherDocs = otherDocuments;
        new SendEmail(_FrameOwner, _mainPanel, forms, _spyglassPanel, email, this).send();
    }

    /** The address panel: fax number or email addresses, and the message. */
    protected abstract JPanel getJPanelTop();

    protected abstract JPanel getJPanelInstructions();

    /** The instructions panel of one line of text, made once. */
    protected JPanel getJPanelInstructions(String key)
    {
        // The key is read only on the first call. Later calls return the panel already built.
        if (jPanelInstructions == null)
        {
            jPanelInstructions = new JPanel(new BorderLayout());
            jPanelInstructions.add(new JLabel(Resources.global.getString(key)));
        }
        return jPanelInstructions;
    }

    /** The forms to send. */
    protected abstract JPanel getJPanelForms();

    /** The message shown once the send went through. */
    public abstract String getOkMessage();
}
