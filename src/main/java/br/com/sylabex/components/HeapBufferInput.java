package br.com.sylabex.components;

import java.nio.charset.StandardCharsets;

/**
 * Reads the little-endian binary records that HeapBufferOutput writes.
 * Reading past the end is an IndexOutOfBoundsException.
 */
public class HeapBufferInput {

    private final byte[] _buffer;
    private int _intPos = 0;

    public HeapBufferInput(byte[] buffer) {
        _buffer = buffer;
    }

    private int next() {
        if (_intPos >= _buffer.length)
            throw new IndexOutOfBoundsException("end of buffer at " + _intPos);
        return _buffer[_intPos++] & 0xFF;
    }

    public int getInt() {
        // Operands are read left to right, so the first byte is the lowest: bytes 01 02 00 00 give
        // 513.
        return next() | (next() << 8) | (next() << 16) | (next() << 24);
    }

    public int getUnsignedByte() {
        return next();
    }

    /** Reads single-byte characters up to a 0 byte (or the end of the buffer). */
    public String getCString() {
        int start = _intPos;
        while (_intPos < _buffer.length && _buffer[_intPos] != 0)
            _intPos++;
        // ISO-8859-1 maps each byte to one char, matching what putCString writes.
        String s = new String(_buffer, start, _intPos - start, StandardCharsets.ISO_8859_1);
        if (_intPos < _buffer.length)
            _intPos++; // the terminating 0
        return s;
    }
}
