package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.ZFEditorKit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A note placed on a page (a sticker or an addendum). In memory its place is in pixels of the
 * page at the current zoom; in the stream it is at zoom 1, so it does not depend on the zoom.
 * Stream: an int count, then per note the ints x, y, page, a boolean visible and the UTF text.
 */
class PageNote {
    int x;
    int y;
    int page;
    boolean visible = true;
    String text = "";
    NoteView view;      // the note on its page, or null

    /**
     * ratio is the new zoom over the old, e.g. x 100 at ratio 1.5 gives 150. Each zoom rounds
     * again, so repeated zooming can shift a note by a pixel.
     */
    void relocate(float ratio) {
        x = Math.round(x * ratio);
        y = Math.round(y * ratio);
        if (view != null)
            view.setLocation(x, y);
    }

    static List<PageNote> read(byte[] stream) {
        List<PageNote> notes = new ArrayList<PageNote>();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream));
            // An empty stream reads as no notes.
            int count = stream.length == 0 ? 0 : in.readInt();
            for (int i = 0; i < count; i++) {
                PageNote note = new PageNote();
                // The stream keeps zoom 1 positions, so they are multiplied up to the pixels of
                // the current zoom.
                note.x = Math.round(in.readInt() * ZFEditorKit.ZOOM_FACTOR);
                note.y = Math.round(in.readInt() * ZFEditorKit.ZOOM_FACTOR);
                note.page = in.readInt();
                note.visible = in.readBoolean();
                // readUTF and writeUTF use a 2-byte length. writeUTF throws on text that encodes
                // to more than 65535 bytes, which surfaces as UncheckedIOException.
                note.text = in.readUTF();
                notes.add(note);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Damaged stream of page notes", e);
        }
        return notes;
    }

    static void write(List<PageNote> notes, ByteArrayOutputStream out) {
        try {
            DataOutputStream data = new DataOutputStream(out);
            data.writeInt(notes.size());
            for (PageNote note : notes) {
                // Rounding back to zoom 1 can move a note by a pixel after a save and load.
                data.writeInt(Math.round(note.x / ZFEditorKit.ZOOM_FACTOR));
                data.writeInt(Math.round(note.y / ZFEditorKit.ZOOM_FACTOR));
                data.writeInt(note.page);
                data.writeBoolean(note.visible);
                data.writeUTF(note.text);
            }
            data.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
