package br.com.sylabex.components.i32;

import java.awt.Frame;
import java.awt.Point;

// Designer mode: the index and area of a text, which strikeouts and highlights refer to.
public class DebugTextInfo extends DebugInfoDialog
{
    private static final long serialVersionUID = 1L;

    public DebugTextInfo(Frame owner, GText text, Point location)
    {
        super(owner, "Text info", location);
        addLine("Page", text.pageNumber);
        addLine("Text index", text.getTextIndex());
        Rect area = text.textBlock.getBlockarea();
        // Same left,top - right,bottom format as the field info window.
        addLine("Area", area.left + "," + area.top + " - " + area.right + "," + area.bottom);
        addLine("Lines", text.textBlock.getLinesMax());
    }
}
