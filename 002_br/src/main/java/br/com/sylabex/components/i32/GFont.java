package br.com.sylabex.components.i32;

import java.awt.Font;

import org.w3c.dom.Node;

// A font of a form image; texts and fields refer to it. Fonts are not drawn (priority 0).
public class GFont extends RainierObject
{
    String faceName = "Arial";
    int style = Font.PLAIN;
    float pointSize = 10;
    private Font font;

    public Font getFont()
    {
        if (font == null)
            font = new Font(faceName, style, 1).deriveFont(pointSize);
        return font;
    }

    public float getPointSize()
    {
        return pointSize;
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
        throw new IllegalStateException("a font is not drawn");
    }

    // a font has no place on the page
    @Override
    boolean intersect(Rect updateRect)
    {
        return false;
    }

    @Override
    int getBottom()
    {
        return 0;
    }
}
