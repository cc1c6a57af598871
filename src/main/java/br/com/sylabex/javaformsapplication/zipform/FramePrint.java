/*
 * Turns the base selection dialog into printing. The chosen forms and pages are checked with
 * validateSelection, and if none fails, each page's Spyglass is appended to a Book for one
 * PrinterJob. Printing makes each chosen form the SpyglassPanel's active form in turn. print
 * therefore saves the current form and page first and restores them in its finally block, whether
 * the job prints, is cancelled or throws. printFormDirectly skips the dialog and its validation
 * and prints whatever the selector holds.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;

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
        ArrayList<TransactionFormsSelector.FormSelection> forms = formsSelector.getSelectedForms();
        validateSelection(forms);
        setVisible(false);
        // The dialog is hidden either way; a failing form leaves nothing printed.
        if (!_notValidPrinting)
            print(forms);
    }

    /** Prints the given forms without showing the dialog. */
    public void printFormDirectly()
    {
        // Unlike actionPerformed, this runs no validateSelection, so forms whose scripts fail
        // still print.
        print(formsSelector.getSelectedForms());
    }

    // One print job of the pages as the print mode draws them; a trial account's pages carry the sample watermark.
    private void print(List<TransactionFormsSelector.FormSelection> forms)
    {
        ClsFormDetail currentForm = _spyglassPanel.getCurrentForm();
        // Saved so the view can be put back after the loop below switches forms.
        int currentPage = MainPanel.getInstance().get_formCurrentPage();
        PrinterJob prtJob = PrinterJob.getPrinterJob();
        prtJob.setJobName("ZipForm");
        Book book = new Book();
        for (TransactionFormsSelector.FormSelection form : forms)
        {
            // Each form is made active, with mode 2, before its pages are looked up in
            // getSpyglassList by the selector's page numbers.
            _spyglassPanel.setActiveForm(form.getForm(), 2);
            for (int page : form.getPages())
            {
                Spyglass spyglass = _spyglassPanel.getSpyglassList().get(page);
                if (MainPanel.getInstance().currentUser.userProfile._attrDemo > 0)
                    spyglass.setPrintSample(true);
                PageFormat pageFormat = prtJob.defaultPage();
                // Starts from the job's default page and lets the spyglass set it for its page, so
                // each Book entry carries its own format.
                spyglass.getPageFormat(pageFormat);
                book.append(spyglass, pageFormat);
            }
        }
        prtJob.setPageable(book);
        boolean printed = false;
        try
        {
            // printDialog returns false when the user cancels, which leaves printed false and
            // shows no success message.
            if (prtJob.printDialog())
            {
                prtJob.print();
                printed = true;
            }
        }
        catch (PrinterException ex)
        {
            JOptionPane.showMessageDialog(owner, Resources.global.getString("PRINTING_FAILED") + "\n" + ex.getMessage(),
                                          Resources.global.getString("PRINTING"), JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            // This runs even when printing throws. With no form active beforehand, the view stays
            // on the last form printed.
            if (currentForm != null)
            {
                _spyglassPanel.setActiveForm(currentForm, 0, true);
                MainPanel.getInstance().SetCurrentPage(currentPage);
            }
        }
        // Shown only when print returned normally; a PrinterException shows the error dialog
        // instead.
        if (printed)
            JOptionPane.showMessageDialog(owner, Resources.global.getString("PRINTING_SUCCESSFULLY"),
                                          Resources.global.getString("PRINTING"), JOptionPane.INFORMATION_MESSAGE);
    }
}
