package br.com.sylabex.components.i32;

import org.w3c.dom.Node;

// An object of a form image: font, text, field, bitmap, signature...
public abstract class RainierObject
{
    // reads the object from a binary record; returns 0 when it is not valid
    public abstract short read(LoadContext context, short id);

    // reads the object from its XML node; returns false when it is not valid
    public abstract boolean read(XSource source, Node node);

    public abstract void draw(DrawContext context, Rect updateRect);

    /**
     * intersect and getBottom are package-private and abstract, so every subclass must be in this
     * package.
     */
    abstract boolean intersect(Rect updateRect);

    abstract int getBottom();

    // the fields of the object, or null when it has none
    public FieldBase queryFieldBase()
    {
        // Objects without fields keep this.
        return null;
    }
}
