package br.com.sylabex.components.i32.fieldcolor;

import java.awt.Color;

/**
 * The text color that the user gave to one field of a page.
 */
public class FieldColorItem {

    private int _intIndex;       // the field's index among the page's fields
    private final Color _color;

    /**
     * The index stays 0 until setIndex is called. The color is fixed when the item is made.
     */
    public FieldColorItem(Color color) {
        _color = color;
    }

    public int getIndex() {
        return _intIndex;
    }

    public void setIndex(int index) {
        _intIndex = index;
    }

    public Color getColor() {
        return _color;
    }
}
