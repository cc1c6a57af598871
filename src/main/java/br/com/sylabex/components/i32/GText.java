package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.strikout.StrikoutItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A static text of a form image; the user may strike out or highlight parts of it.
 * Binary record (id 23 text, 29 inline text; 28 bytes): Rect area, short font index, short alignment
 * (TextBlock AL_ flags), int colour (RGB), int text (heap).
 * XML: &lt;text left top right bottom font align color value/&gt;
 */
public class GText extends RainierObject
{
    TextBlock textBlock = new TextBlock();
    GFont font;
    // 1-based index of the text on its page, the key of its strikeouts and highlights
    private int textIndex;
    int pageNumber;
    private List<StrikoutItem> strikeouts;
    private List<StrikoutItem> highlights;
    // the characters being selected, or -1
    private int selStart = -1;
    private int selEnd = -1;

    public void setTextIndex(int index, int pageNumber)
    {
        textIndex = index;
        this.pageNumber = pageNumber;
    }

    public int getTextIndex()
    {
        return textIndex;
    }

    public void installStrikeOut(List<StrikoutItem> items)
    {
        strikeouts = items;
    }

    public List<StrikoutItem> getStrikeouts()
    {
        return strikeouts;
    }

    public void installHighlight(List<StrikoutItem> items)
    {
        highlights = items;
    }

    public List<StrikoutItem> getHighlights()
    {
        return highlights;
    }

    // the index of the character at a logical point, or -1
    private int indexAt(int x, int y, UnitTransform transform)
    {
        if (!textBlock.blockarea.contains(x, y))
            return -1;
        int line = textBlock.lineAt(y);
        return line < 0 ? -1 : textBlock.indexAt(transform, line, x);
    }

    // starts a strikeout selection when the point is in this text
    public boolean startSelection(int x, int y, UnitTransform transform)
    {
        selStart = indexAt(x, y, transform);
        selEnd = selStart;
        return selStart >= 0;
    }

    public void moveSelection(int x, int y, UnitTransform transform)
    {
        // Nothing happens unless startSelection found a character, and a text with no lines has
        // nothing to select.
        if (selStart < 0 || textBlock.lines.isEmpty())
            return;
        // A point above the block counts as being on the first line, and a point below the last
        // line counts as being on the last line, so dragging past the text still extends the
        // selection.
        int line = textBlock.lineAt(Math.max(y, textBlock.blockarea.top));
        if (line < 0)
            line = textBlock.lines.size() - 1;
        selEnd = textBlock.indexAt(transform, line, x);
    }

    // the selected characters become a strikeout
    public void endSelection(int x, int y, UnitTransform transform)
    {
        moveSelection(x, y, transform);
        strikeouts = endSelection(strikeouts, 0);
    }

    // the selected characters become a highlight of that colour
    public void endHighlight(int color)
    {
        highlights = endSelection(highlights, color);
    }

    private List<StrikoutItem> endSelection(List<StrikoutItem> items, int color)
    {
        // A click with no drag leaves start equal to end and adds nothing. The list is created
        // only when the first item is added, so null means there are no items.
        if (selStart >= 0 && selEnd != selStart)
        {
            if (items == null)
                items = new ArrayList<StrikoutItem>();
            // The item is stored with start before end and the end exclusive, so dragging back
            // from 9 to 4 stores 4 to 9.
            items.add(new StrikoutItem(textIndex, Math.min(selStart, selEnd), Math.max(selStart, selEnd), color));
        }
        // The selection is reset whether or not an item was added.
        selStart = selEnd = -1;
        return items;
    }

    public void clearStrikeout(int x, int y, UnitTransform transform)
    {
        clear(strikeouts, indexAt(x, y, transform));
    }

    public void clearHighlight(int x, int y, UnitTransform transform)
    {
        clear(highlights, indexAt(x, y, transform));
    }

    // removes the items over a character
    private static void clear(List<StrikoutItem> items, int index)
    {
        if (items == null || index < 0)
            return;
        for (Iterator<StrikoutItem> it = items.iterator(); it.hasNext();)
        {
            StrikoutItem item = it.next();
            // The end is exclusive: an item from 4 to 9 covers characters 4 to 8.
            if (item.getStart() <= index && index < item.getEnd())
                it.remove();
        }
    }

    @Override
    public short read(LoadContext context, short id)
    {
        textBlock.blockarea.read(context);
        font = context.getFont(context.getShort());
        textBlock.alignment = context.getShort();
        textBlock.textColour = new Color(context.getInt());
        String text = context.readHeapText(context.getInt());
        Rect area = textBlock.blockarea;
        // The area is converted to logical units before setup, so the layout is done in the same
        // units as the mouse points.
        area.left = context.TransformUnits(area.left);
        area.top = context.TransformUnits(area.top);
        area.right = context.TransformUnits(area.right);
        area.bottom = context.TransformUnits(area.bottom);
        // A missing heap text is laid out as an empty text.
        setup(text == null ? "" : text);
        return 1;
    }

    @Override
    public boolean read(XSource source, Node node)
    {
        textBlock.blockarea.read(source, node);
        font = source.getFont(XmlUtil.getAttribute(node, "font", 0));
        textBlock.alignment = XmlUtil.getAttribute(node, "align", 0);
        textBlock.textColour = new Color(XmlUtil.getAttribute(node, "color", 0));
        Rect area = textBlock.blockarea;
        area.left = source.TransformUnits(area.left);
        area.top = source.TransformUnits(area.top);
        area.right = source.TransformUnits(area.right);
        area.bottom = source.TransformUnits(area.bottom);
        setup(XmlUtil.getAttribute(node, "value"));
        return true;
    }

    // lays the text out in lines of the font's height
    private void setup(String text)
    {
        // With no font, a default GFont keeps layout and drawing working.
        if (font == null)
            font = new GFont();
        textBlock.font = font;
        // The number of lines is not capped.
        textBlock.linesMax = Short.MAX_VALUE;
        LineMetrics metrics = font.getFont().getLineMetrics("Xg", TextBlock.FRC);
        // Converts points to logical units, rounding up: a 14.4 pt line gives 14.4 * 1000 / 72 =
        // 200.
        textBlock.lineHeight = (int) Math.ceil(metrics.getHeight() * 1000 / 72);
        textBlock.setText(text);
        textBlock.updateLayout();
    }

    @Override
    public void draw(DrawContext context, Rect updateRect)
    {
        Graphics2D g = context.getGraphics();
        UnitTransform t = context.getTransform();
        double height = t.toDevice(textBlock.lineHeight);
        // Highlights are filled before the text is drawn, so the text stays visible over them.
        if (highlights != null)
        {
            for (StrikoutItem item : highlights)
            {
                g.setColor(new Color(item.getColor()));
                for (Rectangle2D.Double run : runs(item, t))
                    g.fill(new Rectangle2D.Double(run.x, run.y, run.width, height));
            }
        }
        textBlock.draw(g, t);
        if (strikeouts != null)
        {
            // a line through the middle of the small letters, over the baseline
            LineMetrics metrics = font.getFont().getLineMetrics("X", TextBlock.FRC);
            // This is the height of the stroke above the bottom of the line box: ascent 9 and
            // descent 3 give 3 + 9 / 3 = 6.
            double above = metrics.getDescent() + metrics.getAscent() / 3;
            // The stroke is a twelfth of the point size, and never thinner than 0.5: 12 pt gives
            // 1.
            g.setStroke(new BasicStroke(Math.max(0.5f, font.getPointSize() / 12)));
            for (StrikoutItem item : strikeouts)
            {
                for (Rectangle2D.Double run : runs(item, t))
                    g.draw(new Line2D.Double(run.x, run.y + height - above, run.x + run.width, run.y + height - above));
            }
        }
    }

    // the part of each line that an item covers: x, line top and width in device units
    private ArrayList<Rectangle2D.Double> runs(StrikoutItem item, UnitTransform t)
    {
        ArrayList<Rectangle2D.Double> runs = new ArrayList<Rectangle2D.Double>();
        for (int i = 0; i < textBlock.lines.size(); i++)
        {
            int start = textBlock.lineStarts.get(i);
            int end = start + textBlock.lines.get(i).length();
            // The item is clipped to this line's characters; lines it does not reach give no run.
            int from = Math.max(start, item.getStart());
            int to = Math.min(end, item.getEnd());
            if (from < to)
            {
                double x1 = textBlock.charX(t, i, from);
                // The height is 0 here; draw adds the line height itself.
                runs.add(new Rectangle2D.Double(x1, textBlock.lineTop(t, i), textBlock.charX(t, i, to) - x1, 0));
            }
        }
        return runs;
    }

    @Override
    boolean intersect(Rect updateRect)
    {
        return textBlock.blockarea.intersects(updateRect);
    }

    @Override
    int getBottom()
    {
        return textBlock.blockarea.bottom;
    }
}
