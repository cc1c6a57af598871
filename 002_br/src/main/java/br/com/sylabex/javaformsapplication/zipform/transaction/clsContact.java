package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;

/** A contact of the user's address book, as the contacts web service sends and saves it. */
public class clsContact implements Reportable
{
    public int ID = 0;
    public String _strMemberID = "";
    public String _strPrefix = "";
    public String _strFirstName = "";
    public String _strMiddleName = "";
    public String _strLastName = "";
    public String _strSuffix = "";
    public String _strEmail = "";
    public String _strCompanyName = "";
    public String _strBusinessPhone = "";
    public String _strHomePhone = "";
    public String _strMobilePhone = "";
    public String _strHomeFax = "";
    public String _strBusinessFax = "";
    public String _strWebPage = "";
    public String _strAddress1 = "";
    public String _strAddress2 = "";
    public String _strCity = "";
    public String _strState = "";
    public String _strZipCode = "";
    public String _strNotes = "";
    public String _strCategory = "";
    public boolean markForDelete = false;
}
