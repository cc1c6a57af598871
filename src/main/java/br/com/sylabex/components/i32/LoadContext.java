package br.com.sylabex.components.i32;

/**
 * Reads the records of a binary image or CFF (see JSource) into an image layer.
 * A record is a RecordHeader: short id, int size of one object, int count of objects; then the
 * objects, each of size bytes. A record of id 0 ends the list. Lengths are in the stream's units.
 */
public class LoadContext
{
    private JSource _source;
    private RainierImageLayer _layer;
    private int _sourceUnits;
    private int _targetUnits;

    public LoadContext(JSource source, RainierImageLayer layer, int sourceUnits, int targetUnits)
    {
        _source = source;
        _layer = layer;
        _sourceUnits = sourceUnits;
        _targetUnits = targetUnits;
    }

    public int getInt()
    {
        return _source.getInt();
    }

    public short getShort()
    {
        return _source.getShort();
    }

    // converts a length of the file's units to the image's units
    public int TransformUnits(int value)
    {
        // Scales by targetUnits over sourceUnits; sourceUnits is the file's units per inch.
        return I32.MulDiv32(value, _targetUnits, _sourceUnits);
    }

    public int getFileVersion()
    {
        return _source.getVersion();
    }

    // the text of the heap at offset, or null when there is none
    public String readHeapText(int offset)
    {
        return _source.getHeapText(offset);
    }

    public byte[] readHeapBytes(int offset)
    {
        return _source.getHeapBytes(offset);
    }

    /**
     * Reads the short stored at offset itself, with no length prefix as heap texts have, and
     * leaves the position unchanged.
     */
    public short readHeapShort(int offset)
    {
        return _source.getShortAt(offset);
    }

    // the font of the layer at that index, or null
    public GFont getFont(int index)
    {
        // Null when the index is outside the layer's fonts.
        return _layer.getFontSet().getFont(index);
    }

    public RainierImageLayer getLayer()
    {
        return _layer;
    }

    /**
     * Consumes 10 bytes (2 + 4 + 4); the caller must then read or skip size * count bytes before
     * the next header.
     */
    public void ReadRecord(RecordHeader head)
    {
        head.id = _source.getShort();
        head.size = _source.getInt();
        head.count = _source.getInt();
    }
}
