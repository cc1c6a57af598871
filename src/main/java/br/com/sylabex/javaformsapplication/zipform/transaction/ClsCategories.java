package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.util.ArrayList;

/** A clause category of a level, holding its clause titles. */
public class ClsCategories
{
    public String _strCategory = "";
    public String _strLevel = "";
    public String _strLocationId = "";
    /**
     * Replaced by a sorted list each time ClsClausesManager loads clauses.
     */
    public ArrayList<ClsTitle> Titles = new ArrayList<ClsTitle>();

    public String toString()
    {
        return _strCategory;
    }
}
