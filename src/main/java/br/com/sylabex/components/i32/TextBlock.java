package br.com.sylabex.components.i32;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.ArrayList;

// The area of a text or field, its lines and the text laid out in it.
public class TextBlock
{
    // horizontal alignment flags, as Win32 DT_CENTER and DT_RIGHT
    public static final int AL_POSCENTER = 0x0001;
    public static final int AL_POSRIGHT = 0x0002;

    public Rect blockarea = new Rect();
    // the first line starts this far right of the area, the last line ends this far left of it
    int areaStartOffset;
    int areaEndOffset;
    int lineHeight;
    int leading;
    int linesMax = 1;
    int alignment;
    Color textColour = Color.black;
    String text = "";
    // characters of the text that do not fit in the area
    int overflow;
    // the font that lays out the text; without one the text is one line
    GFont font;
    // the laid out lines, and the index in the text of the first character of each
    ArrayList<String> lines = new ArrayList<String>();
    ArrayList<Integer> lineStarts = new ArrayList<Integer>();

    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    public Rect getBlockarea()
    {
        return blockarea;
    }

    public int getAreaStartOffset()
    {
        return areaStartOffset;
    }

    public int getAreaendOffset()
    {
        return areaEndOffset;
    }

    public int getLineHeight()
    {
        return lineHeight;
    }

    public int getLeading()
    {
        return leading;
    }

    public int getLinesMax()
    {
        return linesMax;
    }

    int getAlignment()
    {
        return alignment;
    }

    // left edge of a line
    public int getArealeft(int line)
    {
        return line == 0 ? blockarea.left + areaStartOffset : blockarea.left;
    }

    // right edge of a line
    public int getArearight(int line)
    {
        return line == linesMax - 1 ? blockarea.right - areaEndOffset : blockarea.right;
    }

    public Color getTextColour()
    {
        return textColour;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public int getOverflow()
    {
        return overflow;
    }

    // breaks the text into the lines of the area (at spaces and line breaks) and counts what does not fit
    public void updateLayout()
    {
        lines.clear();
        lineStarts.clear();
        overflow = 0;
        int pos = 0;
        int n = text.length();
        while (pos < n)
        {
            if (lines.size() >= linesMax)
            {
                overflow = n - pos;
                break;
            }
            int line = lines.size();
            double width = toPoints(getArearight(line) - getArealeft(line));
            int end = pos;
            int lastSpace = -1;
            while (end < n && !isBreak(text.charAt(end)))
            {
                if (text.charAt(end) == ' ')
                    lastSpace = end;
                if (font != null && end > pos && width(text.substring(pos, end + 1)) > width)
                    break;
                end++;
            }
            int next = end;
            if (end < n && !isBreak(text.charAt(end)) && lastSpace > pos)
            {
                end = lastSpace;
                next = lastSpace + 1;
            }
            lines.add(text.substring(pos, end));
            lineStarts.add(pos);
            if (next < n && text.charAt(next) == '\r')
                next++;
            if (next < n && text.charAt(next) == '\n')
                next++;
            pos = next;
        }
    }

    private static boolean isBreak(char c)
    {
        return c == '\n' || c == '\r';
    }

    // width of a text in points
    double width(String s)
    {
        return font.getFont().getStringBounds(s, FRC).getWidth();
    }

    // logical units (1000 per inch) to points
    static double toPoints(int logical)
    {
        return logical * 72.0 / 1000;
    }

    // device x where line i starts once aligned
    double lineX(UnitTransform t, int i)
    {
        double left = t.toDevice(getArealeft(i));
        double right = t.toDevice(getArearight(i));
        double w = width(lines.get(i));
        if ((alignment & AL_POSCENTER) != 0)
            return left + (right - left - w) / 2;
        if ((alignment & AL_POSRIGHT) != 0)
            return right - w;
        return left;
    }

    // device y of the top of line i
    double lineTop(UnitTransform t, int i)
    {
        return t.toDevice(blockarea.top + i * (lineHeight + leading));
    }

    // device x of the character of the text at index, which stands on line i
    double charX(UnitTransform t, int i, int index)
    {
        String line = lines.get(i);
        int n = Math.max(0, Math.min(line.length(), index - lineStarts.get(i)));
        return lineX(t, i) + width(line.substring(0, n));
    }

    // the line at a logical y, or -1
    int lineAt(int y)
    {
        if (y < blockarea.top || lineHeight + leading <= 0)
            return -1;
        int i = (y - blockarea.top) / (lineHeight + leading);
        return i < lines.size() ? i : -1;
    }

    // the index in the text of the character under a logical x on line i
    int indexAt(UnitTransform t, int i, int x)
    {
        String line = lines.get(i);
        double dx = t.toDevice(x);
        int n = 0;
        while (n < line.length() && charX(t, i, lineStarts.get(i) + n + 1) <= dx)
            n++;
        return lineStarts.get(i) + n;
    }

    // draws the laid out lines; each line stands on the bottom of its height
    void draw(Graphics2D g, UnitTransform t)
    {
        Font f = font.getFont();
        LineMetrics metrics = f.getLineMetrics("Xg", FRC);
        g.setFont(f);
        g.setColor(textColour);
        for (int i = 0; i < lines.size(); i++)
        {
            double baseline = lineTop(t, i) + t.toDevice(lineHeight) - metrics.getDescent();
            g.drawString(lines.get(i), (float) lineX(t, i), (float) baseline);
        }
    }
}
