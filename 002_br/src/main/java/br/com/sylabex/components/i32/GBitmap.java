package br.com.sylabex.components.i32;

import java.awt.Image;

import org.w3c.dom.Node;

// A picture of a form image.
public class GBitmap extends RainierObject
{
    Rect area = new Rect();
    // the decoded picture, made when it is first drawn
    Image image;

    // drops the decoded picture; it is made again when drawn
    public void clear()
    {
        image = null;
    }

    @Override
    public short read(LoadContext context, short id)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    @Override
    public boolean read(XSource source, Node node)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    @Override
    public void draw(DrawContext context, Rect updateRect)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    @Override
    boolean intersect(Rect updateRect)
    {
        return area.intersects(updateRect);
    }

    @Override
    int getBottom()
    {
        return area.bottom;
    }
}
