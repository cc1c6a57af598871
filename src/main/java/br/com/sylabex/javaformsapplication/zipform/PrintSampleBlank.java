package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.print.Book;
import java.awt.print.PageFormat;

/** The pages of a form printed blank, or as a sample, from the form that the service sends. */
public class PrintSampleBlank
{
    private ClsFormDetail _form;
    private boolean _isSample;

    public PrintSampleBlank(ClsFormDetail form, boolean isSample, ZipFormServices webService) throws RemoteCallFailure
    {
        _form = form;
        _isSample = isSample;
        // The form is only fetched from the service when it has no LanForm yet. A failed fetch
        // throws with code 0.
        if (form.getLanForm() == null && !webService.GetFormZFX(form))
            throw new RemoteCallFailure(0, Resources.global.getString("ADDFORM_NO_REPLY_FROM_SERVER"));
        // Loading the pages here fills _pageList, which setPrintablePages reads.
        form.getLanForm().loadPages(true);
    }

    /** Appends the form's pages to the book: without the field values, a sample's with the watermark. */
    public void setPrintablePages(Book book)
    {
        JLanForm lanForm = _form.getLanForm();
        for (int p = 0; p < lanForm._pageList.size(); p++)
        {
            // The list index p counts from 0; the page number passed counts from 1.
            Spyglass spyglass = new Spyglass(null, lanForm, lanForm._pageList.get(p), p + 1, Spyglass.MODE_PREVIEW);
            spyglass.setPrintBlank(true);
            spyglass.setPrintSample(_isSample);
            // Each page gets its own PageFormat filled by its Spyglass, so the pages need not
            // share one size or orientation.
            PageFormat pageFormat = new PageFormat();
            spyglass.getPageFormat(pageFormat);
            book.append(spyglass, pageFormat);
        }
    }
}
