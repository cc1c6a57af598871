/*
 * Holds one address-book contact as public fields and moves it to and from the contacts service's
 * XML. getValues, setValues and XML_NAMES share one fixed order of twenty fields, so entry i of a
 * value array always pairs with XML_NAMES[i]. fromXml builds such an array by looking up each name
 * as a child of the node, passes it to setValues, and then reads ID and MemberId on their own,
 * since they are outside that array.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;

import org.w3c.dom.Node;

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

    // the service's names of the fields, in the order of getValues
    public static final String[] XML_NAMES = { "Title", "FirstName", "MiddleName", "LastName", "Suffix", "Email",
            "CompanyName", "BusinessPhone", "HomePhone", "MobilePhone", "BusinessFax", "HomeFax", "WebPage", "Address",
            "Address2", "City", "State", "ZipCode", "Category", "Description" };

    /**
     * Builds a new array on each call. Some names differ from the service's: "Title" is
     * _strPrefix, "Address" is _strAddress1 and "Description" is _strNotes.
     */
    public String[] getValues()
    {
        return new String[] { _strPrefix, _strFirstName, _strMiddleName, _strLastName, _strSuffix, _strEmail,
                _strCompanyName, _strBusinessPhone, _strHomePhone, _strMobilePhone, _strBusinessFax, _strHomeFax,
                _strWebPage, _strAddress1, _strAddress2, _strCity, _strState, _strZipCode, _strCategory, _strNotes };
    }

    /**
     * Needs at least twenty entries in getValues order; a shorter array throws
     * ArrayIndexOutOfBoundsException after the earlier fields are already set. Values are stored
     * as given, with no trimming.
     */
    public void setValues(String[] v)
    {
        _strPrefix = v[0]; _strFirstName = v[1]; _strMiddleName = v[2]; _strLastName = v[3]; _strSuffix = v[4];
        _strEmail = v[5]; _strCompanyName = v[6]; _strBusinessPhone = v[7]; _strHomePhone = v[8];
        _strMobilePhone = v[9]; _strBusinessFax = v[10]; _strHomeFax = v[11]; _strWebPage = v[12];
        _strAddress1 = v[13]; _strAddress2 = v[14]; _strCity = v[15]; _strState = v[16]; _strZipCode = v[17];
        _strCategory = v[18]; _strNotes = v[19];
    }

    /** A contact as the contacts services send it (a UserContact node). */
    public static clsContact fromXml(Node node)
    {
        // The array is filled by looking up each entry of XML_NAMES in turn, so adding a field
        // means extending XML_NAMES, getValues and setValues at the same index.
        clsContact contact = new clsContact();
        String[] values = new String[XML_NAMES.length];
        for (int i = 0; i < values.length; i++)
            values[i] = ClsXmlDocument.getChildValue(node, XML_NAMES[i]);
        contact.setValues(values);
        // The ID text is trimmed before parsing; text that is still not an integer throws
        // NumberFormatException, and no contact is returned.
        contact.ID = Integer.parseInt(ClsXmlDocument.getChildValue(node, "ID").trim());
        contact._strMemberID = ClsXmlDocument.getChildValue(node, "MemberId");
        return contact;
    }

    /** First, middle and last name, or the company when it has none. */
    public String getName()
    {
        // Trimming first and middle before adding the last name avoids a double space: "Ann", ""
        // and "Lee" give "Ann" + " " + "Lee" = "Ann Lee". When all three are empty the result is "
        // ", which trims to empty, so the company name is used instead.
        String name = (_strFirstName + " " + _strMiddleName).trim() + " " + _strLastName;
        return name.trim().length() > 0 ? name.trim() : _strCompanyName;
    }
}
