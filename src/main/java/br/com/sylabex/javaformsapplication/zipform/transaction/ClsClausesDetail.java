package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;

/** One clause flattened with the data of its level, as listed by the clauses manager. */
public class ClsClausesDetail implements Reportable
{
    /**
     * fillClausesList copies every field from a level, category or title; empty strings, never
     * null, are the defaults.
     */
    public String _strLibraryName = "";
    public String _strVersion = "";
    public String _strTitle = "";
    public String _strCategory = "";
    public String _strStatusId = "";
    public String _strStatusClass = "";
    public String _strStatusName = "";
    public String _strSupportId = "";
    public String _strParentNode = "";
    public String _strLibraryId = "";
    public String _strLocationId = "";
    public String _strMemberId = "";
    public String _strDescription = "";

    public String toString()
    {
        return _strTitle;
    }
}
