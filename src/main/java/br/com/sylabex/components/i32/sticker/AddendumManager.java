package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.DrawContext;
import br.com.sylabex.components.i32.Spyglass;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The addendum notes of one page: text placed at a point of the page whose content
 * prints on the addendum pages after the form.
 */
public class AddendumManager {

    private final Spyglass _spyglass;
    private List<PageNote> _addendums = new ArrayList<PageNote>();

    public AddendumManager(Spyglass spyglass) {
        _spyglass = spyglass;
    }

    private static final Color ADDENDUM_COLOR = new Color(200, 225, 255);
    private static final int MARK_SIZE = 8;       // points of the marks' font

    /**
     * The list is replaced by the notes of the stream, and each one gets a view on the page.
     */
    public void load(byte[] stream) {
        _addendums = PageNote.read(stream);
        for (PageNote addendum : _addendums) {
            show(addendum);
        }
    }

    private NoteView show(PageNote addendum) {
        return new NoteView(_spyglass, addendum, Resources.global.getString("ADDENDUM_NOTE_TITLE"), ADDENDUM_COLOR, false);
    }

    public void save(ByteArrayOutputStream out) {
        PageNote.write(_addendums, out);
    }

    public boolean hasAddendums() {
        return ! _addendums.isEmpty();
    }

    /**
     * x and y are pixels of the page at the current zoom, as PageNote keeps them. The page number
     * shows in the note's label.
     */
    public void newAddendum(int x, int y, int pageNum) {
        PageNote addendum = new PageNote();
        addendum.x = x;
        addendum.y = y;
        addendum.page = pageNum;
        _addendums.add(addendum);
        show(addendum).edit();
        // Unlike a drag or a text change, adding a note marks the page modified here.
        _spyglass.setModified(true);
    }

    public void removeAll() {
        for (PageNote addendum : _addendums) {
            if (addendum.view != null)
                addendum.view.discard();
        }
        _addendums.clear();
        _spyglass.setModified(true);
        _spyglass.repaint();
    }

    // the zoom changed by this ratio
    public void relocateAll(float ratio) {
        for (PageNote addendum : _addendums) {
            addendum.relocate(ratio);
        }
    }

    // puts the notes in reading order: top to bottom, then left to right
    public void sort() {
        // Labels number the notes by their place in this list, so sorting renumbers them. Notes
        // with the same y keep left to right order.
        Collections.sort(_addendums, new Comparator<PageNote>() {
            public int compare(PageNote a, PageNote b) {
                return a.y != b.y ? Integer.compare(a.y, b.y) : Integer.compare(a.x, b.x);
            }
        });
    }

    // the name of the note in the addendum, "Page 1, addendum note 2"
    private String label(int index) {
        // The numbers start at 1 in list order, so label(0) is the first note.
        return Resources.formatGlobal("ADDENDUM_NOTE_LABEL", _addendums.get(index).page, index + 1);
    }

    // what the page shows at the note's place
    private String mark(int index) {
        return Resources.formatGlobal("ADDENDUM_NOTE_MARK", label(index));
    }

    /**
     * Draws the notes' marks on the printed page.
     */
    public void draw(DrawContext context) {
        Graphics2D g = context.getGraphics();
        g.setColor(Color.black);
        g.setFont(new Font("Arial", Font.ITALIC, MARK_SIZE));
        for (int i = 0; i < _addendums.size(); i++) {
            PageNote addendum = _addendums.get(i);
            // Dividing by ZOOM_FACTOR takes the zoomed pixels back to page units. drawString
            // places the baseline at y, so MARK_SIZE is added to bring the text's top to the
            // note's place.
            g.drawString(mark(i), addendum.x / ZFEditorKit.ZOOM_FACTOR, addendum.y / ZFEditorKit.ZOOM_FACTOR + MARK_SIZE);
        }
    }

    /**
     * Adds each note as {label, text} to the overflow texts that print on the addendum pages.
     */
    public void addOverflows(List<List<String>> overflows) {
        for (int i = 0; i < _addendums.size(); i++) {
            overflows.add(Arrays.asList(label(i), _addendums.get(i).text));
        }
    }

    /**
     * Writes the notes' marks on the PDF page and adds their texts to the overflows.
     */
    public void writePdf(PdfWriter writer, List<List<String>> overflows) {
        // PDF y grows upward from the bottom, so y is taken from the page height. Subtracting
        // MARK_SIZE puts the baseline one font size below the note's place, as in draw.
        float height = writer.getPageSize().getHeight();
        PdfContentByte content = writer.getDirectContent();
        try {
            content.beginText();
            content.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA_OBLIQUE, BaseFont.WINANSI, false), MARK_SIZE);
        } catch (Exception e) {
            // A font that cannot be made stops the writing of the page.
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < _addendums.size(); i++) {
            PageNote addendum = _addendums.get(i);
            content.showTextAligned(Element.ALIGN_LEFT, mark(i), addendum.x / ZFEditorKit.ZOOM_FACTOR,
                    height - addendum.y / ZFEditorKit.ZOOM_FACTOR - MARK_SIZE, 0);
        }
        content.endText();
        // The overflows are added in the same order as the marks, so each mark's label matches its
        // text in the addendum.
        addOverflows(overflows);
    }
}
