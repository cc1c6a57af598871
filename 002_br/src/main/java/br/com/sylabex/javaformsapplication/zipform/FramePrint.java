package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;

/** Prints forms of the transaction: the dialog picks forms and pages, or the given form prints directly. */
public class FramePrint extends FrameBase
{
    private static final long serialVersionUID = 1L;

    public FramePrint(Frame owner, List<ClsFormDetail> transaction, SpyglassPanel spyglassPanel)
    {
        super(owner, transaction, spyglassPanel);
        setTitle(Resources.global.getString("IDPRINT"));
    }

    @Override
    protected void fillContentPane()
    {
        jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.PAGE_AXIS));
        getFormsSelector().setTreeViewSize(new Dimension(320, 295));
        jContentPane.add(formsSelector);
        jContentPane.add(Box.createRigidArea(new Dimension(0, 10)));
        jContentPane.add(getJButtonPanel());
    }

    @Override
    protected String getRootLabel()
    {
        return Resources.global.getString("PRINT_NODE");
    }

    @Override
    protected void setGoButton()
    {
        jGoButton.setText(Resources.global.getString("IDPRINT"));
    }

    /** Prints the selected forms and pages. */
    public void actionPerformed(ActionEvent e)
    {
        throw new UnsupportedOperationException("missing: [output]");
    }

    /** Prints the given forms without showing the dialog. */
    public void printFormDirectly()
    {
        throw new UnsupportedOperationException("missing: [output]");
    }
}
