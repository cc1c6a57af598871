package br.com.sylabex.components;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the little-endian binary records of the form engine's streams.
 */
public class HeapBufferOutput {

    private final OutputStream _out;

    public HeapBufferOutput(OutputStream out) {
        _out = out;
    }

    public void putInt(int value) throws IOException {
        // Low byte first: 513 is written as 01 02 00 00.
        _out.write(value & 0xFF);
        _out.write((value >>> 8) & 0xFF);
        _out.write((value >>> 16) & 0xFF);
        _out.write((value >>> 24) & 0xFF);
    }

    public void putUnsignedByte(int value) throws IOException {
        _out.write(value & 0xFF);
    }

    /** Writes the text as single bytes followed by a 0 byte. */
    public void putCString(String value) throws IOException {
        // Characters beyond ISO-8859-1 are written as '?'. A 0 char inside the text would end the
        // string early when read back.
        _out.write(value.getBytes(StandardCharsets.ISO_8859_1));
        _out.write(0);
    }
}
