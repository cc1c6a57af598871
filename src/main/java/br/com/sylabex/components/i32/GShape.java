package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import org.w3c.dom.Node;

/**
 * A rectangle, a round rectangle or a line of a form image. A line goes from (left, top) to (right, bottom).
 * Binary records: rectangle (id 2, 28 bytes): Rect area, int pen width, int pen colour, int fill colour
 * (-1: none); round rectangle (id 15, 32 bytes): the same, then int corner radius;
 * line (id 36, 24 bytes): Rect ends, int pen width, int pen colour. Colours are RGB.
 * XML: &lt;rectangle|roundrectangle|line left top right bottom pen color fill radius/&gt;
 */
public class GShape extends RainierObject
{
    private I32.ObjectType type;
    private Rect area = new Rect();
    private int pen;
    private int penColour;
    private int fillColour = -1;
    private int radius;

    public GShape(I32.ObjectType type)
    {
        this.type = type;
    }

    @Override
    public short read(LoadContext context, short id)
    {
        area.read(context);
        pen = context.getInt();
        penColour = context.getInt();
        // Line records have no fill colour and only round rectangles have a radius, so the reads
        // must follow the type's record layout.
        if (type != I32.ObjectType.LINE)
            fillColour = context.getInt();
        if (type == I32.ObjectType.ROUNDRECTANGLE)
            radius = context.getInt();
        area.left = context.TransformUnits(area.left);
        area.top = context.TransformUnits(area.top);
        area.right = context.TransformUnits(area.right);
        area.bottom = context.TransformUnits(area.bottom);
        pen = context.TransformUnits(pen);
        // The radius is converted even when it is 0 for other types.
        radius = context.TransformUnits(radius);
        return 1;
    }

    @Override
    public boolean read(XSource source, Node node)
    {
        area.read(source, node);
        // In XML the pen defaults to 10 units before conversion.
        pen = source.TransformUnits(XmlUtil.getAttribute(node, "pen", 10));
        penColour = XmlUtil.getAttribute(node, "color", 0);
        fillColour = XmlUtil.getAttribute(node, "fill", -1);
        radius = source.TransformUnits(XmlUtil.getAttribute(node, "radius", 0));
        area.left = source.TransformUnits(area.left);
        area.top = source.TransformUnits(area.top);
        area.right = source.TransformUnits(area.right);
        area.bottom = source.TransformUnits(area.bottom);
        return true;
    }

    @Override
    public void draw(DrawContext context, Rect updateRect)
    {
        Graphics2D g = context.getGraphics();
        UnitTransform t = context.getTransform();
        double x = t.toDevice(area.left);
        double y = t.toDevice(area.top);
        Shape shape;
        if (type == I32.ObjectType.LINE)
            shape = new Line2D.Double(x, y, t.toDevice(area.right), t.toDevice(area.bottom));
        else if (type == I32.ObjectType.ROUNDRECTANGLE)
            shape = new RoundRectangle2D.Double(x, y, t.toDevice(area.getWidth()), t.toDevice(area.getHeight()),
                    t.toDevice(2 * radius), t.toDevice(2 * radius));
        else
            shape = new Rectangle2D.Double(x, y, t.toDevice(area.getWidth()), t.toDevice(area.getHeight()));
        // A negative fill, including any value with bit 31 set, means no fill. Lines are never
        // filled.
        if (fillColour >= 0 && type != I32.ObjectType.LINE)
        {
            g.setColor(new Color(fillColour));
            g.fill(shape);
        }
        // A pen of 0 draws no outline, so a shape with no fill and no pen draws nothing.
        if (pen > 0)
        {
            g.setColor(new Color(penColour));
            // The stroke is left set on the graphics after drawing.
            g.setStroke(new BasicStroke((float) t.toDevice(pen)));
            g.draw(shape);
        }
    }

    // a line's area may run in any direction
    @Override
    boolean intersect(Rect updateRect)
    {
        // The box is widened by the pen on each side, plus 1. For example, a vertical line with a
        // pen of 0 still gets a box 1 unit wide.
        Rect box = new Rect(Math.min(area.left, area.right) - pen, Math.min(area.top, area.bottom) - pen,
                Math.max(area.left, area.right) + pen + 1, Math.max(area.top, area.bottom) + pen + 1);
        return box.intersects(updateRect);
    }

    @Override
    int getBottom()
    {
        // A line may run upward, so the bottom is the larger of its two ends.
        return Math.max(area.top, area.bottom);
    }
}
