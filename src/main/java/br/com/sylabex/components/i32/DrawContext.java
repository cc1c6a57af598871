package br.com.sylabex.components.i32;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

// Where and how a page image is drawn: screen, printer or PDF.
public class DrawContext
{
    /**
     * Shared by all contexts, built on the first request.
     */
    private static DefaultFontMapper fontMapper;

    private UnitTransform transform;
    private Graphics2D graphics;
    private Spyglass spyglass;
    private boolean printingOrPreview;
    private boolean printBlank;
    private Document pdfDocument;
    private PdfTemplate pdfTemplate;
    private PdfContentByte pdfContent;
    private ESignaturesEngine sigsManager;
    private boolean isAddendum;
    // texts that did not fit their field: {field, text}
    private List<List<String>> overflows;
    private String bigEditMode;
    private String continuationType;

    public DrawContext(UnitTransform transform, Graphics2D graphics, Spyglass spyglass)
    {
        this.transform = transform;
        this.graphics = graphics;
        this.spyglass = spyglass;
    }

    // the font mapper of PDF output, with the fonts of the program's fonts folder
    public static synchronized DefaultFontMapper getRegisteredFontMapper()
    {
        if (fontMapper == null)
        {
            fontMapper = new DefaultFontMapper();
            // The fonts path is read only on the first call; later changes to it are not seen.
            fontMapper.insertDirectory(MainPanel._strFontsPath);
        }
        return fontMapper;
    }

    public void setPrintingOrPreviewMode(boolean printingOrPreview)
    {
        this.printingOrPreview = printingOrPreview;
    }

    /**
     * True for preview as well as for printing.
     */
    public boolean isPrinting()
    {
        return printingOrPreview;
    }

    // fields are drawn without their data
    public void setPrintBlank(boolean printBlank)
    {
        this.printBlank = printBlank;
    }

    public void installPdfContext(Document document, PdfTemplate template, PdfContentByte content)
    {
        pdfDocument = document;
        pdfTemplate = template;
        pdfContent = content;
    }

    public boolean isPdfContext()
    {
        // Only the document decides; the template and content are installed along with it.
        return pdfDocument != null;
    }

    public void installSigsManager(ESignaturesEngine sigs)
    {
        sigsManager = sigs;
    }

    /**
     * Once set, the flag is never cleared for this context.
     */
    public void setIsAddendum()
    {
        isAddendum = true;
    }

    public void setOverflows(List<List<String>> overflows)
    {
        this.overflows = overflows;
    }

    public void setBigEditMode(String bigEditMode)
    {
        this.bigEditMode = bigEditMode;
    }

    // the library whose continuation (addendum) takes the text that overflows
    public void setContinuationType(String continuationType)
    {
        this.continuationType = continuationType;
    }

    public Graphics2D getGraphics()
    {
        return graphics;
    }

    public UnitTransform getTransform()
    {
        return transform;
    }

    public boolean isPrintBlank()
    {
        return printBlank;
    }

    // a text that did not fit its field goes to the continuation when the form is printed
    public void addOverflow(String field, String text)
    {
        // Without an overflow list, the overflow is dropped. Each entry is a two-element list:
        // field, then text.
        if (overflows != null)
        {
            List<String> overflow = new ArrayList<String>();
            overflow.add(field);
            overflow.add(text);
            overflows.add(overflow);
        }
    }

    /**
     * On screen a signature area is a light box; in a PDF for signing the sign field draws its tab,
     * printed it is left blank.
     */
    public void renderSignature(int left, int top, int right, int bottom, SignField signField)
    {
        // Every other case draws a box on screen only. Printing or preview leaves the area blank,
        // and so does a PDF unless its sign field is drawn here.
        if (isPdfContext() && sigsManager != null && signField != null)
            signField.renderSignature(pdfContent.getPdfWriter());
        else if (!printingOrPreview)
        {
            // Page units go to device units. Width and height are converted as lengths from the
            // differences.
            Rectangle2D.Double area = new Rectangle2D.Double(transform.toDevice(left), transform.toDevice(top),
                    transform.toDevice(right - left), transform.toDevice(bottom - top));
            graphics.setColor(new Color(230, 238, 255));
            graphics.fill(area);
            graphics.setColor(new Color(90, 120, 200));
            graphics.setStroke(new BasicStroke(0.5f));
            graphics.draw(area);
        }
    }
}
