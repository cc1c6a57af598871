/*
 * Builds a panel around the given recipient model the first time getJMainPanel is called, with a
 * table and four buttons. Each button press becomes one SigAction, which is passed to every
 * registered listener in the order they were added. The panel must be built before any action
 * arrives, since actionPerformed reads the table. review keeps whether the last Review or Send
 * press was Review, and callers read it through isReview.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.ui.DisabledTableCellRenderer;

import com.pelvaren.javaforms.esignatures.SigActionListener;
import com.pelvaren.javaforms.ws.docusign.RecipientTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The DocuSign recipients panel of the e-signature window: the recipients table
 * and the buttons that send, preview or cancel.
 */
public class FormRecipientTable implements ActionListener
{
    private Frame owner;
    private RecipientTableModel model;
    /**
     * Kept in the order added; a listener added twice is called twice for each press.
     */
    private List<SigActionListener> sigListeners = new ArrayList<SigActionListener>();
    /**
     * Starts true, so isReview answers true until Send is pressed. Preview and Cancel leave it
     * unchanged.
     */
    private boolean review = true;
    private JPanel jMainPanel = null;
    private JTable jTableRecipients = null;
    private JButton jButtonPreview = null;
    private JButton jButtonReview = null;
    private JButton jButtonSend = null;
    private JButton jButtonCancel = null;

    public FormRecipientTable(Frame owner, RecipientTableModel model)
    {
        this.owner = owner;
        this.model = model;
    }

    public void addSigActionListener(SigActionListener listener)
    {
        sigListeners.add(listener);
    }

    public JPanel getJMainPanel()
    {
        // Built once. Later calls return the same panel, and the table and button fields are set
        // only after the first call.
        if (jMainPanel == null)
        {
            jMainPanel = new JPanel(new BorderLayout(0, 10));
            jMainPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
            jMainPanel.add(new JLabel(Resources.global.getString("DOCUSIGN_RECIPIENTS_INST")), BorderLayout.NORTH);
            jTableRecipients = new JTable(model);
            jTableRecipients.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            jTableRecipients.setDefaultRenderer(Object.class, new DisabledTableCellRenderer());
            ((DefaultCellEditor) jTableRecipients.getDefaultEditor(Object.class)).setClickCountToStart(1);
            jTableRecipients.getColumnModel().getColumn(RecipientTableModel.ENABLED_INDEX).setMaxWidth(40);
            jTableRecipients.getColumnModel().getColumn(RecipientTableModel.EMAIL_INDEX).setPreferredWidth(160);
            jTableRecipients.getColumnModel().getColumn(RecipientTableModel.ORDER_INDEX).setMaxWidth(45);
            // The viewport is eight rows tall; with a row height of 16 that is 128 pixels.
            jTableRecipients.setPreferredScrollableViewportSize(new Dimension(560, jTableRecipients.getRowHeight() * 8));
            jMainPanel.add(new JScrollPane(jTableRecipients), BorderLayout.CENTER);

            JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            jButtonPreview = addButton(jPanelButtons, "POPUP_ITEM_FORM_PREVIEW", "/images/preview16.png");
            jButtonReview = addButton(jPanelButtons, "DOCUSIGN_REVIEW", "/images/find.png");
            jButtonSend = addButton(jPanelButtons, "IDSEND", "/images/transferIn.png");
            jButtonCancel = addButton(jPanelButtons, "IDCANCEL", "/images/cancel.png");
            jButtonReview.setToolTipText(Resources.global.getString("DOCUSIGN_REVIEW_TOOLTIP"));
            jMainPanel.add(jPanelButtons, BorderLayout.SOUTH);
        }
        return jMainPanel;
    }

    private JButton addButton(JPanel panel, String key, String icon)
    {
        // The label comes from the global resources by key. The icon path is looked up as a class
        // path resource relative to this class.
        JButton button = new JButton(Resources.global.getString(key), new ImageIcon(getClass().getResource(icon)));
        button.addActionListener(this);
        panel.add(button);
        return button;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Commits a cell still being edited, so the model holds the typed value before the
        // listeners read it.
        if (jTableRecipients.isEditing())
            jTableRecipients.getCellEditor().stopCellEditing();
        // Preview maps to PREVIEW and Cancel keeps CANCEL. Any other source sets review, so a Send
        // press gives review false and action SEND, and a Review press gives true and REVIEW.
        SigActionListener.SigAction action = SigActionListener.SigAction.CANCEL;
        if (e.getSource() == jButtonPreview)
            action = SigActionListener.SigAction.PREVIEW;
        else if (e.getSource() != jButtonCancel)
        {
            review = e.getSource() == jButtonReview;
            action = review ? SigActionListener.SigAction.REVIEW : SigActionListener.SigAction.SEND;
        }
        // Listeners run on the event thread, one after another, in the order they were added.
        for (SigActionListener l : sigListeners)
            l.sigActionPerformed(action);
    }

    /** Whether the envelope is opened for review in DocuSign before it is sent. */
    public boolean isReview()
    {
        return review;
    }
}
