package br.com.sylabex.components.i32;

// Object types of a form image, and the arithmetic of the I32 engine.
public class I32
{
    /**
     * Declared in priority order, so values() lists the types in drawing order.
     */
    public enum ObjectType
    {
        // id in the files, drawing priority (0: not drawn); declared in drawing order
        FONT((short) 7, 0),
        RECTANGLE((short) 2, 1),
        ROUNDRECTANGLE((short) 15, 2),
        LINE((short) 36, 3),
        BITMAP((short) 11, 4),
        BITMAPFIELD((short) 35, 5),
        TEXT((short) 23, 6),
        FIELD((short) 38, 7),
        INLINETEXT((short) 29, 8),
        SIGNATURE((short) 28, 9);

        private final short _id;
        private final int _priority;

        ObjectType(short id, int priority)
        {
            _id = id;
            _priority = priority;
        }

        public int priority()
        {
            return _priority;
        }

        public RainierObject construct()
        {
            switch (this)
            {
            case FONT:
                return new GFont();
            case BITMAP:
                return new GBitmap();
            case TEXT:
                return new GText();
            case FIELD:
                return new GData();
            case SIGNATURE:
                return new GSignature();
            case BITMAPFIELD:
                return new GBitmap();
            case INLINETEXT:
                return new GText();
            default:
                return new GShape(this);
            }
        }
    }

    // Returns the type of an object id, or null when the id is not known.
    public static ObjectType queryObjectType(short id)
    {
        // older signature records (GSignature1, GSignature2)
        if (id == 12 || id == 20)
            return ObjectType.SIGNATURE;
        for (ObjectType type : ObjectType.values())
        {
            if (type._id == id)
                return type;
        }
        return null;
    }

    // number * numerator / denominator, rounded to the nearest integer, as Win32 MulDiv does
    public static int MulDiv32(int number, int numerator, int denominator)
    {
        // A zero denominator returns -1, as MulDiv does.
        if (denominator == 0)
            return -1;
        // The product is taken in long so that two large ints do not overflow.
        long product = (long) number * numerator;
        long half = denominator / 2;
        // Halves are rounded away from zero: MulDiv32(5, 1, 2) is 3, and MulDiv32(-5, 1, 2) is -3.
        if ((product < 0) != (denominator < 0))
            return (int) ((product - half) / denominator);
        return (int) ((product + half) / denominator);
    }
}
