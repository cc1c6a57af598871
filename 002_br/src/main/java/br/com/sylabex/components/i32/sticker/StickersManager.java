package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.i32.Spyglass;

import com.lowagie.text.pdf.PdfWriter;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker notes of one page.
 */
public class StickersManager {

    private final Spyglass _spyglass;
    private final Frame _FrameOwner;
    private List<PageNote> _stickers = new ArrayList<PageNote>();

    public StickersManager(Spyglass spyglass, Frame owner) {
        _spyglass = spyglass;
        _FrameOwner = owner;
    }

    public void load(byte[] stream) {
        _stickers = PageNote.read(stream);
    }

    public void save(ByteArrayOutputStream out) {
        PageNote.write(_stickers, out);
    }

    /**
     * Adds a note at x, y (pixels of the page); referencedPage is the page that the note
     * points to, 0 for none.
     */
    public void newSticker(int x, int y, int referencedPage) {
        throw new UnsupportedOperationException("missing: [pagetools]");
    }

    public void showAll() {
        setAllVisible(true);
    }

    public void hideAll() {
        setAllVisible(false);
    }

    private void setAllVisible(boolean visible) {
        for (PageNote sticker : _stickers) {
            sticker.visible = visible;
        }
        _spyglass.repaint();
    }

    public void deleteAll() {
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
     * Adds the notes of the page to the page of the PDF being written.
     */
    public void writePDF(PdfWriter writer) {
        throw new UnsupportedOperationException("missing: [pagetools]");
    }
}
