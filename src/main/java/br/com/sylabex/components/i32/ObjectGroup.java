package br.com.sylabex.components.i32;

import java.util.ArrayList;

// The objects of one type in an image layer.
public class ObjectGroup
{
    /**
     * Set once by the constructor; Group starts empty.
     */
    public I32.ObjectType Type;
    public ArrayList<RainierObject> Group = new ArrayList<RainierObject>();

    public ObjectGroup(I32.ObjectType type)
    {
        Type = type;
    }
}
