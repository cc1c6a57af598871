package br.com.sylabex.components.i32;

// Header of a record of a binary image, 10 bytes: short object id, int size of one object, int number of objects.
public class RecordHeader
{
    /**
     * Fields in the order of their bytes: 2 + 4 + 4 = 10.
     */
    public short id;
    public int size;
    public int count;
}
