package br.com.sylabex.components.i32.strikout;

/**
 * A struck-out (or highlighted) run of characters of one text of a page.
 */
public class StrikoutItem {

    private final int _intTextIndex;  // the text's index on its page (GText.getTextIndex)
    private final int _intStart;      // first character
    private final int _intEnd;        // one past the last character
    private final int _intColor;      // RGB of a highlight; 0 for a strikeout

    /**
     * Values are kept as given, with no check that start <= end or that the text exists.
     */
    public StrikoutItem(int textIndex, int start, int end, int color) {
        _intTextIndex = textIndex;
        _intStart = start;
        _intEnd = end;
        _intColor = color;
    }

    public int getTextIndex() {
        return _intTextIndex;
    }

    public int getStart() {
        return _intStart;
    }

    public int getEnd() {
        return _intEnd;
    }

    public int getColor() {
        return _intColor;
    }
}
