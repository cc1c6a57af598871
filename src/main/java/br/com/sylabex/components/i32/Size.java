package br.com.sylabex.components.i32;

// Size of a page image, in logical units.
public class Size
{
    /**
     * Stays 0 until a page header or the page's XML gives a size.
     */
    public int width;
    public int height;
}
