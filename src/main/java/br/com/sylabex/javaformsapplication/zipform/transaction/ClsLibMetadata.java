package br.com.sylabex.javaformsapplication.zipform.transaction;

// Library information that a form file carries (its CamberLibraryInfoColl), by library acronym.
public class ClsLibMetadata {
    public String libAcronym = "";
    /**
     * Strikeout stays allowed when the file says nothing for the library.
     */
    public boolean isStrikeoutAllowed = true;
    public String version = "";
    public String addendum = "";     // GUID of the library's addendum form
    public String bigedit = "";      // big edit mode of the library's forms
    public int libFeatures = 0;
}
