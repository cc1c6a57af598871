/*
 * Holds one office location of the user's profile as public fields and writes them as child
 * elements of a node the caller supplies. save appends one child per field, in a fixed order,
 * through addNode; _addressId, the only int, is written as its decimal text.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** An office location of the user's profile. */
public class clsLocations
{
    public String _locationId = "";
    public String _statusId = "";
    public String _statusName = "";
    public String _statusClass = "";
    public String _statusDescription = "";
    public String _name = "";
    public String _description = "";
    public String _address = "";
    public String _city = "";
    public String _state = "";
    public String _zip = "";
    public String _phone = "";
    public String _phoneExt = "";
    public String _fax = "";
    public String _created = "";
    public int _addressId = 0;

    /** Writes the location into its ZFOLocation node, with the names that UserProfile reads. */
    public void save(Element location, Document doc)
    {
        // The caller creates and owns the location element. Each call appends new children, so
        // saving twice into the same element leaves every field in it twice.
        addNode(location, doc, "LocationId", _locationId);
        addNode(location, doc, "StatusId", _statusId);
        addNode(location, doc, "StatusName", _statusName);
        addNode(location, doc, "StatusClass", _statusClass);
        addNode(location, doc, "StatusDescription", _statusDescription);
        addNode(location, doc, "Name", _name);
        addNode(location, doc, "Description", _description);
        addNode(location, doc, "Address", _address);
        addNode(location, doc, "City", _city);
        addNode(location, doc, "State", _state);
        addNode(location, doc, "Zip", _zip);
        addNode(location, doc, "Phone", _phone);
        addNode(location, doc, "PhoneExt", _phoneExt);
        addNode(location, doc, "Fax", _fax);
        addNode(location, doc, "Created", _created);
        addNode(location, doc, "AddressId", String.valueOf(_addressId));
    }

    /**
     * setTextContent stores the value as text, so markup characters in it are escaped when the
     * document is serialized rather than read as elements.
     */
    private static void addNode(Element parent, Document doc, String name, String value)
    {
        Element node = doc.createElement(name);
        node.setTextContent(value);
        parent.appendChild(node);
    }

    /**
     * The name is what a list of locations shows.
     */
    public String toString()
    {
        return _name;
    }
}
