/*
 * Keeps a page's field color items in memory and converts them to and from the stream format
 * above. load replaces the whole list, save appends to the stream it is given, and getItems hands
 * out the live list.
 */
package br.com.sylabex.components.i32.fieldcolor;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

/**
 * The field colors of one page, kept in the transaction as a stream:
 * an int count, then per item the ints field index and RGB color (big-endian).
 */
public class FieldColorManager {

    private final ArrayList<FieldColorItem> _items = new ArrayList<FieldColorItem>();

    public void load(byte[] stream) {
        _items.clear();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream));
            // An empty array means no colors and gives an empty list instead of an EOFException.
            int count = stream.length == 0 ? 0 : in.readInt();
            for (int i = 0; i < count; i++) {
                int index = in.readInt();
                // The color int is read with its alpha byte, matching getRGB in save, so a round
                // trip keeps transparency.
                FieldColorItem item = new FieldColorItem(new Color(in.readInt(), true));
                item.setIndex(index);
                _items.add(item);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Damaged stream of field colors", e);
        }
    }

    public ByteArrayOutputStream save(ByteArrayOutputStream out) {
        try {
            DataOutputStream data = new DataOutputStream(out);
            // The count comes first so that load knows how many pairs follow; two items take 4 + 2
            // × 8 = 20 bytes.
            data.writeInt(_items.size());
            for (FieldColorItem item : _items) {
                data.writeInt(item.getIndex());
                data.writeInt(item.getColor().getRGB());
            }
            data.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    public void clear() {
        _items.clear();
    }

    public void add(FieldColorItem item) {
        _items.add(item);
    }

    public ArrayList<FieldColorItem> getItems() {
        return _items;
    }
}
