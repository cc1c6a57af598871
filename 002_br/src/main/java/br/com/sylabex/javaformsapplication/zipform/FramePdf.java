package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;

/** Exports forms of the transaction to PDF; with tempLocation the files go to a temporary folder. */
public class FramePdf extends FrameBase
{
    private static final long serialVersionUID = 1L;

    private boolean _tempLocation;

    public FramePdf(Frame owner, List<ClsFormDetail> transaction, SpyglassPanel spyglassPanel, boolean tempLocation)
    {
        super(owner, transaction, spyglassPanel);
        _tempLocation = tempLocation;
        setTitle(Resources.global.getString("EXPORT_PDF_TITLE"));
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
        return Resources.global.getString("EXPORT_PDF_NODE");
    }

    @Override
    protected void setGoButton()
    {
        jGoButton.setText(Resources.global.getString("IDEXPORT"));
    }

    /** Exports the selected forms and pages. */
    public void actionPerformed(ActionEvent e)
    {
        throw new UnsupportedOperationException("missing: [output]");
    }
}
