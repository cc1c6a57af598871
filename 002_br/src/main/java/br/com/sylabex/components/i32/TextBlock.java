package br.com.sylabex.components.i32;

import java.awt.Color;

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

    // breaks the text into the lines of the area and counts what does not fit
    public void updateLayout()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }
}
