package br.com.sylabex.components.i32;

import java.util.ArrayList;

// The fonts of an image layer: texts and fields name a font by its index among them.
public class RainierFontSet
{
    private RainierImageLayer _layer;

    public RainierFontSet(RainierImageLayer layer)
    {
        _layer = layer;
    }

    // the font of that index, or null
    public GFont getFont(int index)
    {
        // Objects of type 7 are the fonts; a negative index, an out-of-range one, or no fonts
        // gives null.
        ArrayList<RainierObject> fonts = _layer.GetObjects((short) 7);
        if (fonts == null || index < 0 || index >= fonts.size())
            return null;
        return (GFont) fonts.get(index);
    }
}
