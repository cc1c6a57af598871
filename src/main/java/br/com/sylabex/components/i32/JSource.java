package br.com.sylabex.components.i32;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A binary image (UFF, CDD) or CFF stream in memory, read little-endian. Layout:
 * short file version, int units per inch, int width, int height (page size in those units),
 * then the records (see LoadContext), then the heap. A heap entry is found by its offset from the
 * start of the stream (0: none): int byte length, then the bytes (texts in UTF-8).
 */
public class JSource
{
    private ByteBuffer _buffer;
    private short _version;
    /**
     * Stays 1000 until readHeader replaces it with the stream's value.
     */
    private int _units = 1000;
    private int _width;
    private int _height;

    public JSource(byte[] bytes)
    {
        _buffer = ByteBuffer.wrap(bytes);
        _buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public void readHeader()
    {
        // Rewinds first, so readHeader works from any position; afterwards the position is 14 (2 +
        // 4 + 4 + 4), the first record.
        _buffer.position(0);
        _version = _buffer.getShort();
        _units = _buffer.getInt();
        _width = _buffer.getInt();
        _height = _buffer.getInt();
    }

    public short getVersion()
    {
        return _version;
    }

    public int getUnits()
    {
        return _units;
    }

    public int getWidth()
    {
        return _width;
    }

    public int getHeight()
    {
        return _height;
    }

    public int position()
    {
        return _buffer.position();
    }

    public void position(int newPosition)
    {
        _buffer.position(newPosition);
    }

    /**
     * Relative reads: each advances the position, by 4 here and by 2 for getShort.
     */
    int getInt()
    {
        return _buffer.getInt();
    }

    short getShort()
    {
        return _buffer.getShort();
    }

    /**
     * Absolute read: the position is left where it was.
     */
    short getShortAt(int offset)
    {
        return _buffer.getShort(offset);
    }

    // the bytes of the heap entry at offset, or null when there is none
    byte[] getHeapBytes(int offset)
    {
        // Offset 0 means no entry, and the 4-byte length must fit: with limit 100, offset 97
        // returns null.
        if (offset <= 0 || offset + 4 > _buffer.limit())
            return null;
        int length = _buffer.getInt(offset);
        if (length < 0 || offset + 4 + length > _buffer.limit())
            return null;
        byte[] bytes = new byte[length];
        // Absolute gets keep the position, so reading records can go on after a heap lookup.
        for (int i = 0; i < length; i++)
            bytes[i] = _buffer.get(offset + 4 + i);
        return bytes;
    }

    String getHeapText(int offset)
    {
        byte[] bytes = getHeapBytes(offset);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
