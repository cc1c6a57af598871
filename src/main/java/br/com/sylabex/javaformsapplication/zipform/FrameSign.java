/*
 * Lets the user choose forms of a transaction and send them for electronic signature through the
 * ESignaturesEngine for the current user. FrameBase supplies the forms selector, button panel and
 * content pane. This class fills them with the selector, an optional extra-file panel,
 * instructions, buttons, an account combo and an optional recipient panel from the engine. Sending
 * starts from actionPerformed or sigActionPerformed, which both call checkAndSend; it validates
 * the choice and passes the work to a background thread. Sending, failing, cancelling and closing
 * the window each end in cleanup, which removes signatures added to the forms and disposes the
 * frame.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.ESignaturesFactory;
import com.pelvaren.javaforms.esignatures.SigActionListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class extends <code>FrameBase</code> to send the selected forms
 * of a transaction for electronic signature.
 */
public class FrameSign extends FrameBase implements SigActionListener
{
    private JPanel jPanelLeft;

    /**
     * Recipient panel supplied by the engine; it stays null when the engine supplies none, and is
     * then left out of the layout.
     */
    private JPanel jPanelRight;

    /**
     * Accounts to send with; with more than one, the user picks from docusignAccountsCombo,
     * otherwise the first entry is used.
     */
    private DocusignCredentials[] docusignCredentials;

    private JLabel signaturesInstructions;

    /**
     * Passed to SpyglassPanel.sendForSigning as the name of the transaction being sent.
     */
    private String transactionName;

    private JComboBox<DocusignCredentials> docusignAccountsCombo;

    private JPanel jPanelOtherPdf;

    /**
     * Creates a <code>FrameSign</code> dialog for the given
     * transaction.
     *
     * @param parent
     *            the parent window
     * @param transaction
     *            the form details for all forms in
     *            the transaction
     * @param spyglassPanel
     *            the spyglass panel used to process the forms
     * @param credentials
     *            the esignature credentials
     * @param transactionName
     *            the transaction name
     */
    public FrameSign(Frame parent, List<ClsFormDetail> transaction, SpyglassPanel spyglassPanel, DocusignCredentials[] credentials,
                        String transactionName)
    {
        super(parent, transaction, spyglassPanel);
        // The close button does nothing by itself; FrameSignListener runs cleanup instead, so
        // closing the window also removes added signatures.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new FrameSignListener());
        this.docusignCredentials = credentials;
        this.transactionName = transactionName;
        setTitle(Resources.global.getString("ESIGNATURES_SEND_TITLE"));

        // Uses docusignAccountsCombo directly, so it relies on the combo having been created
        // through getAccountsCombo while the content pane was filled.
        if (docusignCredentials.length > 1)
        {
            DefaultComboBoxModel<DocusignCredentials> model = new DefaultComboBoxModel<DocusignCredentials>(docusignCredentials);
            docusignAccountsCombo.setModel(model);
        }
        else
        {
            docusignAccountsCombo.setVisible(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        checkAndSend();
    }

    private void checkAndSend()
    {
        ArrayList<TransactionFormsSelector.FormSelection> forms = formsSelector.getSelectedForms();
        ESignaturesEngine sm = ESignaturesFactory.getESignaturesManager(MainPanel.getInstance().currentUser);
        
        // The engine can refuse the chosen forms; when it does, the frame stays open and nothing
        // changes.
        if (!sm.approveForms(forms, owner)) return;
        
        // Close without sending when the selection is not valid
        validateSelection(forms);
        // The flag is checked straight after validateSelection, so that call must come first for
        // the flag to reflect these forms.
        if(_notValidPrinting){
            setVisible(false);
            cleanup();
            return;
        }
        
        DocusignCredentials credentials = getSelectedCredentials();
        // When proceedWithSigning returns false, the frame stays open so the user can change the
        // selection or account.
        if (!sm.proceedWithSigning(forms, credentials)) return;
      
        // The frame is hidden, not disposed, before the thread starts; it is disposed by cleanup
        // once sending ends.
        setVisible(false);
        final FormProgress progress = new FormProgress(MainPanel.getInstance()._FrameOwner);
        progress.setProcessTitle(Resources.global.getString("SENDING"));
        progress.setLocationRelativeTo(null);
        // Sending runs off the event thread, so the interface is not blocked while the progress
        // dialog is shown.
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                sendForSigning(progress, forms);
            }
        };
        t.start();
    }

    private void sendForSigning(FormProgress progress, ArrayList<TransactionFormsSelector.FormSelection> forms)
    {
        try
        {
            // Credentials are read again here from the now-hidden combo, not passed in from
            // checkAndSend.
            DocusignCredentials docusignCredential = getSelectedCredentials();
            boolean success = _spyglassPanel.sendForSigning(transactionName, forms, docusignCredential, progress, transaction);
            ESignaturesEngine sm = ESignaturesFactory.getESignaturesManager(MainPanel.getInstance().currentUser);
            // On success the chosen account goes to afterSigning; on failure the engine's failure
            // message is shown, unless the engine reports that the user cancelled.
            if (success)
            {
                sm.afterSigning(docusignCredential);
            }
            else if (!sm.isCanceled())
            {
                sm.showFailMessage(owner);            
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String message = e.getMessage();
            // A null or blank exception message is replaced by the generic ERROR text, so the
            // error dialog never shows an empty message.
            if ((message == null) || (message.trim().length() == 0))
            {
                message = Resources.global.getString("ERROR");
            }
            JOptionPane.showMessageDialog(owner, message, Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return;
            
        }
        finally {
            // The finally block runs on success, on failure and after the return in the catch, so
            // the progress dialog is always closed and cleanup always runs.
            progress.setVisible(false);
            progress.dispose();
            cleanup();
        }
    }

    private DocusignCredentials getSelectedCredentials()
    {
        DocusignCredentials docusignCredential;
        // With more than one account, the combo's selection is used; otherwise the entry at index
        // 0 is returned, which needs a non-empty array.
        if (docusignCredentials.length > 1)
        {
            docusignCredential = (DocusignCredentials) docusignAccountsCombo.getSelectedItem();
        }
        else
        {
            docusignCredential = docusignCredentials[0];
        }
        return docusignCredential;
    }

    @Override
    public void sigActionPerformed(SigAction action)
    {
        switch (action)
        {
            // SEND and REVIEW take the same path through checkAndSend; CANCEL only cleans up;
            // PREVIEW shows the engine's preview of the current selection without sending.
            case SEND :
                checkAndSend();
                break;
            case CANCEL :
                cleanup();
                break;
            case REVIEW :
                checkAndSend();
                break;
            case PREVIEW :
                ESignaturesEngine sm = ESignaturesFactory.getESignaturesManager(MainPanel.getInstance().currentUser);
                sm.showPreview(this, formsSelector.getSelectedForms());
                break;
        }
    }

    private void cleanup()
    {
        // Removes added signatures from the LAN form of every form in the transaction, not only
        // the selected ones, before disposing the frame.
        for (ClsFormDetail form : transaction)
        {
            form.getLanForm().removeAddedSignatures();
        }
        dispose();
    }

    @Override
    protected void fillContentPane()
    {
        // Lays out left to right: the left panel, a 15-pixel gap, then the recipient panel when
        // the engine supplies one.
        jContentPane.setLayout(new javax.swing.BoxLayout(jContentPane, javax.swing.BoxLayout.X_AXIS));
        jContentPane.add(getJPanelLeft());
        jContentPane.add(Box.createRigidArea(new Dimension(15, 0)));
        JPanel recPane = getRecipientPane();
        if (recPane != null)
        {
            jContentPane.add(recPane);
            // When a recipient panel is present, the frame's own button panel is hidden, even
            // though getJPanelLeft has already added it.
            getJButtonPanel().setVisible(false);
        }
    }

    private JPanel getJPanelLeft()
    {
        if (jPanelLeft == null)
        {
            jPanelLeft = new JPanel();
            BoxLayout layout = new BoxLayout(jPanelLeft, BoxLayout.PAGE_AXIS);
            jPanelLeft.setLayout(layout);
            // The selector's tree is fixed at 320 by 295 before it is added; the vertical glue
            // between the parts shares out any spare height.
            getFormsSelector().setTreeViewSize(new Dimension(320, 295));
            jPanelLeft.add(formsSelector);
            jPanelLeft.add(Box.createVerticalGlue());
            JPanel otherPdf = getJPanelOtherPdf();
            // The extra-file panel, and the glue after it, are added only when the engine supplies
            // one.
            if (otherPdf != null)
            {
                jPanelLeft.add(otherPdf);
                jPanelLeft.add(Box.createVerticalGlue());
            }
            jPanelLeft.add(getInstructionsPane());
            jPanelLeft.add(Box.createVerticalGlue());
            jPanelLeft.add(getJButtonPanel());
            jPanelLeft.add(Box.createVerticalGlue());
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            // The account combo is always added, centred in its own flow panel, but the
            // constructor hides it when there is only one account.
            panel.add(getAccountsCombo());
            jPanelLeft.add(panel);
        }
        return jPanelLeft;
    }

    private JLabel getInstructionsPane()
    {
        if (signaturesInstructions == null)
        {
            signaturesInstructions = new JLabel();
            signaturesInstructions.setAlignmentX(Component.CENTER_ALIGNMENT);
            Font font = signaturesInstructions.getFont();
            signaturesInstructions.setFont(font.deriveFont(Font.PLAIN));
            String text = Resources.global.getString("ESIGNATURES_SEND_INSTRUCT");
            signaturesInstructions.setText(text);
            // Preferred, minimum and maximum sizes are all 310 by 96, so the vertical BoxLayout
            // neither stretches nor shrinks the label.
            signaturesInstructions.setPreferredSize(new Dimension(310, 96));
            signaturesInstructions.setMinimumSize(new Dimension(310, 96));
            signaturesInstructions.setMaximumSize(new Dimension(310, 96));
        }
        return signaturesInstructions;
    }

    private JComboBox<DocusignCredentials> getAccountsCombo()
    {
        if (docusignAccountsCombo == null)
        {
            docusignAccountsCombo = new JComboBox<DocusignCredentials>();
        }
        return docusignAccountsCombo;
    }

    private JPanel getRecipientPane()
    {
        if (jPanelRight == null)
        {
            // The engine is asked only while jPanelRight is null, so a null result is requested
            // again on later calls.
            ESignaturesEngine sm = ESignaturesFactory.getESignaturesManager(MainPanel.getInstance().currentUser);
            jPanelRight = sm.getRecipientPanel(this, transaction);
        }
        return jPanelRight;
    }

    private JPanel getJPanelOtherPdf()
    {
        if (jPanelOtherPdf == null)
        {
            // With no MainPanel instance, or when the engine returns null, the field stays null
            // and the lookup runs again on the next call.
            if (MainPanel.getInstance() != null)
            {
                ESignaturesEngine sm = ESignaturesFactory.getESignaturesManager(MainPanel.getInstance().currentUser);
                jPanelOtherPdf = sm.getOtherFilePanel();
            }
        }
        return jPanelOtherPdf;
    }

    @Override
    protected String getRootLabel()
    {
        return Resources.global.getString("ESIGNATURES_SEND_NODE");
    }

    /**
     * The <code>FrameSignListener</code> class
     * cleans up the form for windows closing.
     */
    class FrameSignListener extends WindowAdapter
    {
        @Override
        public void windowClosing(WindowEvent e)
        {
            // Once cleanup has disposed the frame, isDisplayable is false, so a late closing event
            // does not clean up a second time.
            if (isDisplayable()) cleanup();
        }
    }

    @Override
    protected void setGoButton()
    {
        // Replaces the inherited go button's text and icon with the sign label and an image
        // bundled on the classpath.
        jGoButton.setText(Resources.global.getString("IDSIGN"));
        jGoButton.setIcon(new ImageIcon(getClass().getResource("/images/transferIn.png")));
    }
}
