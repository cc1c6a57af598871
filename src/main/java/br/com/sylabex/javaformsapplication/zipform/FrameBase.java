package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The base of the dialogs that act on a choice of the transaction's forms and pages:
 * a forms selector, a "go" button (handled by {@link #actionPerformed}) and a cancel button.
 * Subclasses lay out the content pane in {@link #fillContentPane()}.
 */
public abstract class FrameBase extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;

    protected Frame owner;

    protected List<ClsFormDetail> transaction;

    protected SpyglassPanel _spyglassPanel;

    protected TransactionFormsSelector formsSelector;

    protected JPanel jContentPane;

    protected JButton jGoButton;

    private JButton jCancelButton;

    private JPanel jButtonPanel;

    // set by validateSelection when a selected form fails its scripts
    public boolean _notValidPrinting = false;

    public ClsFormDetail _notValidForm = null;

    /**
     * JDialog(Frame) is modeless. The layout is built here, during the subclass's super call, so
     * fillContentPane and getRootLabel run before the subclass constructor body and its field
     * initializers.
     */
    public FrameBase(Frame parent, List<ClsFormDetail> transaction, SpyglassPanel spyglassPanel)
    {
        super(parent);
        this.owner = parent;
        this.transaction = transaction;
        this._spyglassPanel = spyglassPanel;
        jbInit();
    }

    private void jbInit()
    {
        jContentPane = new JPanel();
        jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setContentPane(jContentPane);
        fillContentPane();
        // This must follow fillContentPane: jGoButton only exists once getJButtonPanel has been
        // called from there.
        setGoButton();
        // Pack first, so the dialog is centred using its final size.
        pack();
        setLocationRelativeTo(owner);
    }

    /** Lays out jContentPane. */
    protected abstract void fillContentPane();

    /** The label of the forms tree's root. */
    protected abstract String getRootLabel();

    protected void setGoButton()
    {
        jGoButton.setText(Resources.global.getString("IDOK"));
    }

    protected TransactionFormsSelector getFormsSelector()
    {
        // Created on first use, because fillContentPane asks for it while the base constructor is
        // still running.
        if (formsSelector == null)
        {
            formsSelector = new TransactionFormsSelector(getRootLabel(), transaction);
        }
        return formsSelector;
    }

    protected JPanel getJButtonPanel()
    {
        if (jButtonPanel == null)
        {
            jGoButton = new JButton();
            jGoButton.addActionListener(this);
            jCancelButton = new JButton(Resources.global.getString("IDCANCEL"));
            // closing goes through the window listeners, so subclasses clean up as on the close box
            jCancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    dispatchEvent(new WindowEvent(FrameBase.this, WindowEvent.WINDOW_CLOSING));
                }
            });
            jButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            jButtonPanel.add(jGoButton);
            jButtonPanel.add(jCancelButton);
        }
        return jButtonPanel;
    }

    /** Runs the scripts of the selected forms; the first form that fails is kept in _notValidForm. */
    protected void validateSelection(List<TransactionFormsSelector.FormSelection> forms)
    {
        _notValidForm = firstNotValid(forms);
        // Both fields are overwritten on every call, so a passing selection clears an earlier
        // failure.
        _notValidPrinting = _notValidForm != null;
    }

    /** The first of the selected forms whose scripts fail, or null. */
    static ClsFormDetail firstNotValid(List<TransactionFormsSelector.FormSelection> forms)
    {
        // The search stops at the first failing form, so later forms' scripts are not run. A form
        // whose LanForm is not loaded counts as valid. An empty list gives null.
        for (TransactionFormsSelector.FormSelection selection : forms)
        {
            JLanForm lanForm = selection.getForm().getLanForm();
            if (lanForm != null && !lanForm.evaluateAll())
                return selection.getForm();
        }
        return null;
    }
}
