/*
 * Keeps the sticker notes of one page as a list of PageNote, read from and written to a stream
 * through PageNote, with each loaded or new note shown through a NoteView on the spyglass. Show,
 * hide and delete change the notes and their views together, then repaint. Note positions are page
 * pixels at the current zoom, so relocateAll needs each zoom ratio to keep them in place.
 */
package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.Spyglass;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker notes of one page.
 */
public class StickersManager {

    private static final Color STICKER_COLOR = new Color(255, 250, 160);

    private final Spyglass _spyglass;
    private final Frame _FrameOwner;
    private List<PageNote> _stickers = new ArrayList<PageNote>();

    public StickersManager(Spyglass spyglass, Frame owner) {
        _spyglass = spyglass;
        _FrameOwner = owner;
    }

    public void load(byte[] stream) {
        // An empty stream gives an empty list, so no notes are shown.
        _stickers = PageNote.read(stream);
        for (PageNote sticker : _stickers) {
            show(sticker);
        }
    }

    public void save(ByteArrayOutputStream out) {
        PageNote.write(_stickers, out);
    }

    private NoteView show(PageNote sticker) {
        // A page above 0 is the page the note points to, so the title names it.
        String title = sticker.page > 0 ? Resources.formatGlobal("STICKER_TITLE_PAGE", sticker.page)
                                        : Resources.global.getString("STICKER_TITLE");
        return new NoteView(_spyglass, sticker, title, STICKER_COLOR, true);
    }

    /**
     * Adds a note at x, y (pixels of the page); referencedPage is the page that the note
     * points to, 0 for none.
     */
    public void newSticker(int x, int y, int referencedPage) {
        PageNote sticker = new PageNote();
        sticker.x = x;
        sticker.y = y;
        sticker.page = referencedPage;
        _stickers.add(sticker);
        // The returned view lets a new note open for editing at once.
        show(sticker).edit();
    }

    public void showAll() {
        setAllVisible(true);
    }

    public void hideAll() {
        setAllVisible(false);
    }

    private void setAllVisible(boolean visible) {
        for (PageNote sticker : _stickers) {
            // The flag is kept on the note too, so it is saved in the stream and becomes the PDF
            // note's open state.
            sticker.visible = visible;
            if (sticker.view != null)
                sticker.view.setVisible(visible);
        }
        _spyglass.repaint();
    }

    public void deleteAll() {
        for (PageNote sticker : _stickers) {
            if (sticker.view != null)
                sticker.view.discard();
        }
        // The list is cleared only after every view has been discarded.
        _stickers.clear();
        _spyglass.repaint();
    }

    // the zoom changed by this ratio
    public void relocateAll(float ratio) {
        for (PageNote sticker : _stickers) {
            sticker.relocate(ratio);
        }
    }

    /**
     * Adds the notes of the page to the page of the PDF being written, as text notes at their place.
     */
    public void writePDF(PdfWriter writer) {
        float height = writer.getPageSize().getHeight();
        for (PageNote sticker : _stickers) {
            // PDF space is at zoom 1 with y rising from the bottom, so y is flipped: at a factor
            // of 2, a note at pixel y 100 on a page 792 high lands at 742.
            float x = sticker.x / ZFEditorKit.ZOOM_FACTOR;
            float y = height - sticker.y / ZFEditorKit.ZOOM_FACTOR;
            // The 20 by 20 box hangs below and to the right of the note's point.
            PdfAnnotation note = PdfAnnotation.createText(writer, new Rectangle(x, y - 20, x + 20, y),
                    Resources.global.getString("STICKER_TITLE"), sticker.text, sticker.visible, "Note");
            // This flag makes the note print with the page.
            note.setFlags(PdfAnnotation.FLAGS_PRINT);
            writer.addAnnotation(note);
        }
    }
}
