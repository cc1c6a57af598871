package br.com.sylabex.components.i32;

// Header of a record of a binary image: object id, size of one object, number of objects.
public class RecordHeader
{
    public short id;
    public int size;
    public int count;
}
