/*
 * Writes document information into an iText PDF before it is opened. The form supplies the title
 * and form headers, the transaction supplies the subject and transaction id, and the agent id is
 * added too, each only when present.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

/** The document information of an exported PDF: which agent, transaction and form it comes from. */
public class PdfMetadata
{
    private String _strAgentId;
    private ClsXmlDocument _txn;
    private ClsFormDetail _form;

    public PdfMetadata(String agentId, ClsXmlDocument txn, ClsFormDetail form)
    {
        _strAgentId = agentId;
        _txn = txn;
        _form = form;
    }

    /** Adds the information to the document; must be called before the document is opened. */
    public void write(Document document, PdfWriter writer)
    {
        // A null form skips the title and all four form headers; the transaction and agent parts
        // are tested separately.
        if (_form != null)
        {
            document.addTitle(_form._strName);
            document.addHeader("FormId", _form._strGuId);
            document.addHeader("FormName", _form._strFullName);
            document.addHeader("FormVersion", _form._strVersion);
            document.addHeader("Library", _form._strLibraryName);
        }
        if (_txn != null && _txn.oTransDetail != null)
        {
            document.addSubject(_txn.oTransDetail._strName);
            document.addHeader("TransactionId", _txn.oTransDetail._strGuId);
        }
        if (_strAgentId != null)
            document.addHeader("AgentId", _strAgentId);
        // Creator, producer and creation date are added every time, and the writer also builds XMP
        // metadata from this information.
        document.addCreator("zipForm");
        document.addProducer();
        document.addCreationDate();
        writer.createXmpMetadata();
    }
}
