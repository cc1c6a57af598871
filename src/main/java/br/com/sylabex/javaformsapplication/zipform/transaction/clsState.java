package br.com.sylabex.javaformsapplication.zipform.transaction;

/** A billing state of a country. */
public class clsState
{
    public String _id = "";
    public String _strState = "";
    public String _strShortname = "";

    public String toString()
    {
        return _strState;
    }
}
