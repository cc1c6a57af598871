package br.com.sylabex.javaformsapplication.zipform.transaction;

/** One clause: its title and text, under a category of a clause level. */
public class ClsTitle
{
    /**
     * ClsLevel.save takes the category from the owning ClsCategories, not from this field.
     */
    public String _strCategory = "";
    public String _strLevel = "";
    public String _strTitle = "";
    public String _strText = "";

    public String toString()
    {
        return _strTitle;
    }
}
