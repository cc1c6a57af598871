package br.com.sylabex.components.i32;

// Converts between logical units (form units per inch) and device units (points per inch).
public class UnitTransform
{
    private int _logicalPerInch;
    private int _devicePerInch;

    public UnitTransform(int logicalPerInch, int devicePerInch)
    {
        _logicalPerInch = logicalPerInch;
        _devicePerInch = devicePerInch;
    }

    public int logicalToDevice(int value)
    {
        // Rounded to ints: 8500 logical units give 612 points at 1000 and 72 per inch.
        return I32.MulDiv32(value, _devicePerInch, _logicalPerInch);
    }

    public int deviceToLogical(int value)
    {
        return I32.MulDiv32(value, _logicalPerInch, _devicePerInch);
    }

    // without rounding, for drawing
    public double toDevice(double value)
    {
        // For example, 500 logical units give 36.0 points, and 1 gives 0.072.
        return value * _devicePerInch / _logicalPerInch;
    }
}
