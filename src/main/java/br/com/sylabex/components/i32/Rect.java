/*
 * Holds a rectangle's four edges and fills them either from four consecutive ints of a binary
 * record or from four XML attributes, each defaulting to 0 when absent. Edges are half-open: left
 * and top lie inside, right and bottom just outside.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Node;

// A rectangle in logical units, as a Win32 RECT.
public class Rect
{
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect()
    {
    }

    public Rect(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getWidth()
    {
        return right - left;
    }

    public int getHeight()
    {
        return bottom - top;
    }

    public boolean contains(int x, int y)
    {
        return x >= left && x < right && y >= top && y < bottom;
    }

    public boolean intersects(Rect other)
    {
        // Rectangles that only touch do not intersect: with this right 10 and other left 10, 10 <
        // 10 fails.
        return left < other.right && other.left < right && top < other.bottom && other.top < bottom;
    }

    // four ints: left, top, right, bottom
    public void read(LoadContext context)
    {
        // Advances the source by 16 bytes; values stay in the file's units, with no TransformUnits
        // conversion.
        left = context.getInt();
        top = context.getInt();
        right = context.getInt();
        bottom = context.getInt();
    }

    public void read(XSource source, Node node)
    {
        left = XmlUtil.getAttribute(node, "left", 0);
        top = XmlUtil.getAttribute(node, "top", 0);
        right = XmlUtil.getAttribute(node, "right", 0);
        bottom = XmlUtil.getAttribute(node, "bottom", 0);
    }
}
