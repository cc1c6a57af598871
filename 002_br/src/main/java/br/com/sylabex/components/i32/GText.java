package br.com.sylabex.components.i32;

import br.com.sylabex.components.i32.strikout.StrikoutItem;

import java.util.List;

import org.w3c.dom.Node;

// A static text of a form image; the user may strike out or highlight parts of it.
public class GText extends RainierObject
{
    TextBlock textBlock = new TextBlock();
    GFont font;
    // 1-based index of the text on its page, the key of its strikeouts and highlights
    private int textIndex;
    int pageNumber;
    private List<StrikoutItem> strikeouts;
    private List<StrikoutItem> highlights;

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

    // starts a strikeout or highlight selection when the point is in this text
    public boolean startSelection(int x, int y, UnitTransform transform)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void moveSelection(int x, int y, UnitTransform transform)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void endSelection(int x, int y, UnitTransform transform)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void clearStrikeout(int x, int y, UnitTransform transform)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void clearHighlight(int x, int y, UnitTransform transform)
    {
        throw new UnsupportedOperationException("missing: [engine]");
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
        return textBlock.blockarea.intersects(updateRect);
    }

    @Override
    int getBottom()
    {
        return textBlock.blockarea.bottom;
    }
}
