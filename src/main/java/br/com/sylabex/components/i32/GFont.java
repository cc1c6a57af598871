package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import java.awt.Font;

import org.w3c.dom.Node;

/**
 * A font of a form image; texts and fields refer to it by its index. Fonts are not drawn (priority 0).
 * Binary record (id 7, 8 bytes): int face (heap text), short size in tenths of a point,
 * short style (bit 0 bold, bit 1 italic).
 * XML: &lt;font face="Arial" size="10" bold="1" italic="0"/&gt;
 */
public class GFont extends RainierObject
{
    String faceName = "Arial";
    int style = Font.PLAIN;
    float pointSize = 10;
    /**
     * The AWT font is cached on first getFont. derive builds a new GFont, so cached sizes do not
     * leak between instances.
     */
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

    // the same font in another size
    GFont derive(float size)
    {
        GFont other = new GFont();
        other.faceName = faceName;
        other.style = style;
        other.pointSize = size;
        return other;
    }

    @Override
    public short read(LoadContext context, short id)
    {
        String face = context.readHeapText(context.getInt());
        // For example, 105 tenths gives 10.5 points.
        pointSize = context.getShort() / 10f;
        // Only the bold and italic bits are kept; other style bits are dropped.
        style = context.getShort() & (Font.BOLD | Font.ITALIC);
        // A missing or empty face keeps the default Arial.
        if (face != null && face.length() > 0)
            faceName = face;
        return 1;
    }

    @Override
    public boolean read(XSource source, Node node)
    {
        String face = XmlUtil.getAttribute(node, "face");
        if (face.length() > 0)
            faceName = face;
        String size = XmlUtil.getAttribute(node, "size");
        if (size.length() > 0)
            pointSize = Float.parseFloat(size);
        style = (XmlUtil.getAttribute(node, "bold", false) ? Font.BOLD : 0)
                | (XmlUtil.getAttribute(node, "italic", false) ? Font.ITALIC : 0);
        return true;
    }

    @Override
    public void draw(DrawContext context, Rect updateRect)
    {
        // Calling draw on a font is always an error.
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
