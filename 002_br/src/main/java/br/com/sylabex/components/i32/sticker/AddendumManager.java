package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.i32.DrawContext;
import br.com.sylabex.components.i32.Spyglass;

import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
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

    public void load(byte[] stream) {
        _addendums = PageNote.read(stream);
    }

    public void save(ByteArrayOutputStream out) {
        PageNote.write(_addendums, out);
    }

    public boolean hasAddendums() {
        return ! _addendums.isEmpty();
    }

    public void newAddendum(int x, int y, int pageNum) {
        throw new UnsupportedOperationException("missing: [pagetools]");
    }

    public void removeAll() {
        _addendums.clear();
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
        Collections.sort(_addendums, new Comparator<PageNote>() {
            public int compare(PageNote a, PageNote b) {
                return a.y != b.y ? Integer.compare(a.y, b.y) : Integer.compare(a.x, b.x);
            }
        });
    }

    /**
     * Draws the notes' marks on the printed page.
     */
    public void draw(DrawContext context) {
        throw new UnsupportedOperationException("missing: [pagetools]");
    }

    /**
     * Adds each note as {label, text} to the overflow texts that print on the addendum pages.
     */
    public void addOverflows(List<List<String>> overflows) {
        throw new UnsupportedOperationException("missing: [pagetools]");
    }

    /**
     * Writes the notes' marks on the PDF page and adds their texts to the overflows.
     */
    public void writePdf(PdfWriter writer, List<List<String>> overflows) {
        throw new UnsupportedOperationException("missing: [pagetools]");
    }
}
