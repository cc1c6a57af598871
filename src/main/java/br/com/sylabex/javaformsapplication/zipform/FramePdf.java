/*
 * Turns the base selection dialog into a PDF export that adds a separate-files check box. The
 * chosen forms are checked with validateSelection, then a destination is picked and handed to
 * SpyglassPanel.exportToPDF. With tempLocation the destination is a tmppdf folder under
 * MainPanel._strZipForm; otherwise a save dialog asks for a file or, for separate files, a folder.
 * The base constructor calls fillContentPane and setGoButton before this constructor's body runs,
 * so those overrides see _tempLocation still false.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

/** Exports forms of the transaction to PDF; with tempLocation the files go to a temporary folder. */
public class FramePdf extends FrameBase
{
    private static final long serialVersionUID = 1L;

    private boolean _tempLocation;

    // one PDF file for each form, in a chosen folder, instead of one file
    private JCheckBox jCheckBoxSeparate;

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
        // getFormsSelector builds the selector on its first call, which is why the next line can
        // use the formsSelector field directly.
        getFormsSelector().setTreeViewSize(new Dimension(320, 295));
        jContentPane.add(formsSelector);
        jContentPane.add(Box.createRigidArea(new Dimension(0, 10)));
        // This runs inside the base constructor. The field has no initializer, so the assignment
        // is not wiped once super returns.
        jCheckBoxSeparate = new JCheckBox(Resources.global.getString("PDF_SEPARATE_FILES"));
        jCheckBoxSeparate.setAlignmentX(Component.CENTER_ALIGNMENT);
        jContentPane.add(jCheckBoxSeparate);
        // getJButtonPanel creates jGoButton, which setGoButton relabels right after
        // fillContentPane, so the panel must be added here.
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

    /** Exports the selected forms and pages, to the file or folder that the user chooses, or to the temporary folder. */
    public void actionPerformed(ActionEvent e)
    {
        ArrayList<TransactionFormsSelector.FormSelection> forms = formsSelector.getSelectedForms();
        validateSelection(forms);
        // The dialog hides before the result is checked, so a failing form ends the action with
        // nothing exported and the dialog gone.
        setVisible(false);
        if (_notValidPrinting)
            return;
        boolean separate = jCheckBoxSeparate.isSelected();
        String name = ClsFormDetail.stripFileChars(MainPanel.getInstance()._Document.oTransDetail._strName) + ".pdf";
        File location;
        if (_tempLocation)
        {
            location = new File(MainPanel._strZipForm, "tmppdf");
            // The folder is created if absent; in one-file mode the next line then names a file
            // inside it, taken from the transaction name.
            location.mkdirs();
            if (!separate)
                location = new File(location, name);
        }
        else
        {
            JFileChooser chooser = new JFileChooser();
            if (separate)
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            else
            {
                chooser.setFileFilter(new ExtensionFilter(Resources.global.getString("PDF_FILES"), ".pdf"));
                chooser.setSelectedFile(new File(name));
            }
            // Cancelling the chooser ends the action without exporting.
            if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION)
                return;
            location = chooser.getSelectedFile();
        }
        // The mode argument is 1 for one file per form and 0 for a single file, and location is a
        // folder or a file to match.
        _spyglassPanel.exportToPDF(location, forms, separate ? 1 : 0, _tempLocation);
    }
}
