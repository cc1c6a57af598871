package br.com.sylabex.components.i32;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// A binary image (UFF/CDD) in memory, read little-endian.
public class JSource
{
    private ByteBuffer _buffer;

    public JSource(byte[] bytes)
    {
        _buffer = ByteBuffer.wrap(bytes);
        _buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public int position()
    {
        return _buffer.position();
    }

    public void position(int newPosition)
    {
        _buffer.position(newPosition);
    }

    int getInt()
    {
        return _buffer.getInt();
    }

    short getShort()
    {
        return _buffer.getShort();
    }
}
