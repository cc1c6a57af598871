package br.com.sylabex.javaformsapplication.zipform;

/** A document of the online document storage that is sent along with an email or fax. */
public class clsOtherDocument
{
    public String Name = "";
    /**
     * Starts at -1, not 0, until an id is assigned.
     */
    public int docID = -1;
    public int docVersion = 0;
}
