package br.com.sylabex.components.i32.strikout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The strikeouts of one page, kept in the transaction as a stream:
 * an int count, then per item the ints text index, start, end and color (big-endian).
 */
public class StrikeoutManager {

    /**
     * Protected so that HighlightManager keeps its highlights in the same list and stream.
     */
    protected final List<StrikoutItem> _items = new ArrayList<StrikoutItem>();

    public void load(byte[] stream) {
        _items.clear();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream));
            // An empty stream reads as no items. The error message names the subclass, so it tells
            // highlights from strikeouts.
            int count = stream.length == 0 ? 0 : in.readInt();
            for (int i = 0; i < count; i++) {
                // Java evaluates arguments left to right, so the four ints fill text index, start,
                // end and color in stream order.
                _items.add(new StrikoutItem(in.readInt(), in.readInt(), in.readInt(), in.readInt()));
            }
        } catch (IOException e) {
            // Items read before the failure stay in the list.
            throw new IllegalArgumentException("Damaged stream of " + getClass().getSimpleName(), e);
        }
    }

    public void save(ByteArrayOutputStream out) {
        try {
            DataOutputStream data = new DataOutputStream(out);
            data.writeInt(_items.size());
            for (StrikoutItem item : _items) {
                data.writeInt(item.getTextIndex());
                data.writeInt(item.getStart());
                data.writeInt(item.getEnd());
                data.writeInt(item.getColor());
            }
            data.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void clear() {
        _items.clear();
    }

    public void add(List<StrikoutItem> items) {
        _items.addAll(items);
    }

    /**
     * @return the items of the text with this index, or null when it has none
     */
    public List<StrikoutItem> getItemsForIndex(int textIndex) {
        // null, not an empty list, means no items, so callers must check. Items keep list order.
        List<StrikoutItem> found = null;
        for (StrikoutItem item : _items) {
            if (item.getTextIndex() == textIndex) {
                if (found == null) {
                    found = new ArrayList<StrikoutItem>();
                }
                found.add(item);
            }
        }
        return found;
    }
}
