package br.com.sylabex.components.i32;

// The fonts of an image layer.
public class RainierFontSet
{
    private RainierImageLayer _layer;

    public RainierFontSet(RainierImageLayer layer)
    {
        _layer = layer;
    }
}
