package br.com.sylabex.components.i32;

import java.util.HashSet;

// The field unique ids (FUID) of a binary image while it loads: a FUID stands once in an image.
public class RainierFuidman
{
    private RainierImageLayer _layer;
    private HashSet<Short> _fuids = new HashSet<Short>();

    public RainierFuidman(RainierImageLayer layer)
    {
        _layer = layer;
    }

    // false when the id was already taken in this load: the record is then a duplicate
    public boolean register(short fuid)
    {
        // HashSet.add returns false for an id it already holds.
        return _fuids.add(fuid);
    }

    public void DestructFuidtable()
    {
        // Empties the set so the next load accepts every id again.
        _fuids.clear();
    }
}
