package br.com.sylabex.components.i32;

// The table of field unique ids that a binary image uses while it loads.
public class RainierFuidman
{
    private RainierImageLayer _layer;

    public RainierFuidman(RainierImageLayer layer)
    {
        _layer = layer;
    }

    public void DestructFuidtable()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }
}
