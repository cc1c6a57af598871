package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Reads the objects of an XML page image into an image layer. The page:
 * &lt;page width height units&gt; (size in its units, units per inch, 1000 if not given), holding the lists
 * fonts, rectangles, roundrectangles, lines, bitmaps, bitmapfields, texts, fields, inlinetexts, signatures
 * (see the reader of each object). Lengths are in the page's units, colours RGB.
 */
public class XSource
{
    private Node _page;
    private RainierImageLayer _layer;
    private int _units;
    private int _logicalUnits;

    public XSource(Node page)
    {
        _page = page;
    }

    /**
     * Must be called before getFont or TransformUnits, since both use what it sets.
     */
    public void setLoadInfo(RainierImageLayer layer, int units, int logicalUnits)
    {
        _layer = layer;
        _units = units;
        _logicalUnits = logicalUnits;
    }

    public List<Node> getFonts()
    {
        return XmlUtil.getNodes(_page, "fonts", "font");
    }

    public List<Node> getNodes(String group, String name)
    {
        return XmlUtil.getNodes(_page, group, name);
    }

    // the font of the layer at that index, or null
    public GFont getFont(int index)
    {
        return _layer.getFontSet().getFont(index);
    }

    // converts a length of the page's units to the image's units
    public int TransformUnits(int value)
    {
        // For example, 36 at 72 units per inch becomes 36 * 1000 / 72 = 500 at 1000.
        return I32.MulDiv32(value, _logicalUnits, _units);
    }
}
