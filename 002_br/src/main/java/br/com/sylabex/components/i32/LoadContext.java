package br.com.sylabex.components.i32;

// Reads the records of a binary image into an image layer.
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
        return I32.MulDiv32(value, _targetUnits, _sourceUnits);
    }

    public int getFileVersion()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public String readHeapText(int offset)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void ReadRecord(RecordHeader head)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }
}
