/*
 * Holds the fields that list a transaction and maps each one to a same-named attribute of a
 * <transaction> element. Dates are written and read with one ISO 8601 pattern with offset; an
 * empty or unparsable date becomes null and is written back as an empty string. loadXml first
 * takes every attribute, then, when given a document, lets non-blank header values replace the
 * buyer, seller and address fields, so the header wins over what was saved. saveXml writes every
 * field back as it stands, empty ones included.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// What describes a transaction or template in a list, local (ClsTransactionDetail) or on the
// server (ClsZFOTransactionDetail). Both read the same <transaction> attributes.
public class ClsTransactionBase {
    public String _strGuId = "";
    public String _strName = "";
    public String _strStatus = "";          // Active, Locked; templates: Agent, Office, Global
    public String _strBuyer = "";
    public String _strSeller = "";
    public String _strAddress = "";
    public String _strCity = "";
    public String _strState = "";
    public String _strZip = "";
    public String _strPropertyType = "";
    public String _strTransactionType = "";
    public String _strCreated = "";
    public String _strModifiedBy = "";
    /**
     * Null when the attribute was empty or unreadable; ClsSyncTransaction compares it in whole
     * seconds and treats null as 0.
     */
    public Date DateModified = null;
    public boolean _hasSignixStatus = false;   // has been sent for signature
    public boolean _hasCyberSecurity = false;

    public static String formatDate(Date date) {
        return date == null ? "" : dateFormat().format(date);
    }

    // an empty or unreadable date is no date
    protected static Date parseDate(String text) {
        // Blank text is treated as no date before any parse is tried.
        if (text.trim().length() == 0)
            return null;
        try {
            // Trimming keeps surrounding spaces from failing the parse; DateFormat.parse(String)
            // reads from the start and may leave trailing text unused.
            return dateFormat().parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A fresh formatter on each call avoids sharing a SimpleDateFormat, which is not thread-safe;
     * XXX writes the offset as hours and minutes with a colon, or Z for UTC.
     */
    private static DateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
    }

    // reads the attributes of a <transaction> node; with a document, parties and address come from its header
    public void loadXml(Node node, ClsXmlDocument document) {
        _strGuId = ClsXmlDocument.getNamedAttribute(node, "GUID", "");
        _strName = ClsXmlDocument.getNamedAttribute(node, "name", "");
        _strStatus = ClsXmlDocument.getNamedAttribute(node, "status", "");
        _strBuyer = ClsXmlDocument.getNamedAttribute(node, "buyer", "");
        _strSeller = ClsXmlDocument.getNamedAttribute(node, "seller", "");
        _strAddress = ClsXmlDocument.getNamedAttribute(node, "address", "");
        _strCity = ClsXmlDocument.getNamedAttribute(node, "city", "");
        _strState = ClsXmlDocument.getNamedAttribute(node, "state", "");
        _strZip = ClsXmlDocument.getNamedAttribute(node, "zip", "");
        _strPropertyType = ClsXmlDocument.getNamedAttribute(node, "propertyType", "");
        _strTransactionType = ClsXmlDocument.getNamedAttribute(node, "transactionType", "");
        _strCreated = ClsXmlDocument.getNamedAttribute(node, "created", "");
        _strModifiedBy = ClsXmlDocument.getNamedAttribute(node, "modifiedBy", "");
        DateModified = parseDate(ClsXmlDocument.getNamedAttribute(node, "modified", ""));
        // parseBoolean is true only for "true" in any case, so any other text, including an empty
        // string, reads as false.
        _hasSignixStatus = Boolean.parseBoolean(ClsXmlDocument.getNamedAttribute(node, "hasSignixStatus", "false"));
        _hasCyberSecurity = Boolean.parseBoolean(ClsXmlDocument.getNamedAttribute(node, "hasCyberSecurity", "false"));

        // Without a document only the saved attributes are used.
        if (document != null) {
            ClsTxHeader header = document.oHeader;
            // A party's full name is built from the header's first buyer or seller; if all its
            // name parts are blank the saved attribute stays.
            _strBuyer = pick(fullName(header.Buyer1), _strBuyer);
            _strSeller = pick(fullName(header.Seller1), _strSeller);
            _strAddress = pick(header.Address._strAddress, _strAddress);
            _strCity = pick(header.Address._strCity, _strCity);
            _strState = pick(header.Address._strState, _strState);
            _strZip = pick(header.Address._strZip, _strZip);
        }
    }

    public void saveXml(Element node, Document doc) {
        node.setAttribute("GUID", _strGuId);
        node.setAttribute("name", _strName);
        node.setAttribute("status", _strStatus);
        node.setAttribute("buyer", _strBuyer);
        node.setAttribute("seller", _strSeller);
        node.setAttribute("address", _strAddress);
        node.setAttribute("city", _strCity);
        node.setAttribute("state", _strState);
        node.setAttribute("zip", _strZip);
        node.setAttribute("propertyType", _strPropertyType);
        node.setAttribute("transactionType", _strTransactionType);
        node.setAttribute("created", _strCreated);
        node.setAttribute("modifiedBy", _strModifiedBy);
        // formatDate(null) gives "", which parseDate reads back as null, so an absent date
        // survives a save and load.
        node.setAttribute("modified", formatDate(DateModified));
        node.setAttribute("hasSignixStatus", String.valueOf(_hasSignixStatus));
        node.setAttribute("hasCyberSecurity", String.valueOf(_hasCyberSecurity));
    }

    /**
     * A header value of only spaces counts as empty; the chosen header value comes back trimmed,
     * while the saved value is returned as it was.
     */
    private static String pick(String fromHeader, String saved) {
        return fromHeader.trim().length() > 0 ? fromHeader.trim() : saved;
    }

    /**
     * Example: first "First", middle blank, last "Last" gives "First Last"; with middle "M" it
     * gives "First M Last"; with only a last name the final trim drops the leading space.
     */
    private static String fullName(ClsTxHeader.ClsPerson person) {
        String name = person._strFirstName.trim();
        if (person._strMiddleName.trim().length() > 0)
            name += " " + person._strMiddleName.trim();
        return (name + " " + person._strLastName.trim()).trim();
    }
}
