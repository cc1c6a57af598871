package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.print.Book;

/** The pages of a form printed blank, or as a sample, from the form that the service sends. */
public class PrintSampleBlank
{
    public PrintSampleBlank(ClsFormDetail form, boolean isSample, ZipFormServices webService) throws RemoteCallFailure
    {
        throw new UnsupportedOperationException("missing: [output]");
    }

    /** Appends the form's pages to the book. */
    public void setPrintablePages(Book book)
    {
        throw new UnsupportedOperationException("missing: [output]");
    }
}
