/*
 * Maps the <header> element: four party children (buyer1, buyer2, seller1, seller2) carrying name
 * attributes, a <property> child carrying the address with the property and transaction types as
 * names and numeric codes, and a location attribute on the header itself. saveXml appends new
 * children without removing any already there. The type setters keep each name and its code in
 * step: numeric text also updates the code, while a name leaves the previous code as it was.
 * loadXml reads the same layout back.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// The <header> node: parties, property address, property and transaction type, location.
public class ClsTxHeader {

    /**
     * A party's name parts, each starting as an empty string and saved as attributes of that
     * party's own element.
     */
    public static class ClsPerson {
        public String _strFirstName = "";
        public String _strMiddleName = "";
        public String _strLastName = "";

        void saveXml(Element node) {
            node.setAttribute("firstName", _strFirstName);
            node.setAttribute("middleName", _strMiddleName);
            node.setAttribute("lastName", _strLastName);
        }

        void loadXml(Node node) {
            _strFirstName = ClsXmlDocument.getNamedAttribute(node, "firstName", "");
            _strMiddleName = ClsXmlDocument.getNamedAttribute(node, "middleName", "");
            _strLastName = ClsXmlDocument.getNamedAttribute(node, "lastName", "");
        }
    }

    /**
     * The address parts, saved as attributes of the <property> element, which also receives the
     * type attributes from ClsTxHeader.saveXml.
     */
    public static class ClsAddress {
        public String _strAddress = "";
        public String _strCity = "";
        public String _strState = "";
        public String _strZip = "";

        void saveXml(Element node) {
            node.setAttribute("address", _strAddress);
            node.setAttribute("city", _strCity);
            node.setAttribute("state", _strState);
            node.setAttribute("zip", _strZip);
        }

        void loadXml(Node node) {
            _strAddress = ClsXmlDocument.getNamedAttribute(node, "address", "");
            _strCity = ClsXmlDocument.getNamedAttribute(node, "city", "");
            _strState = ClsXmlDocument.getNamedAttribute(node, "state", "");
            _strZip = ClsXmlDocument.getNamedAttribute(node, "zip", "");
        }
    }

    public ClsPerson Buyer1 = new ClsPerson();
    public ClsPerson Buyer2 = new ClsPerson();
    public ClsPerson Seller1 = new ClsPerson();
    public ClsPerson Seller2 = new ClsPerson();
    public ClsAddress Address = new ClsAddress();
    public String LocationGuid = "";
    public String PropertyType = "";
    public String TransactionType = "";
    /**
     * Kept beside the names so a type given only by its code still writes a number into the *Code
     * attributes.
     */
    public int _intPropertType = 0;       // numeric codes of the old desktop files
    public int _intTransactiontype = 0;

    /**
     * Example: " 12 " stores "12" and sets the code to 12; a name with letters stores that name
     * and keeps the previous code.
     */
    public void setPropertyType(String type) {
        PropertyType = type.trim();
        _intPropertType = toCode(PropertyType, _intPropertType);
    }

    public void setTransactionType(String type) {
        TransactionType = type.trim();
        _intTransactiontype = toCode(TransactionType, _intTransactiontype);
    }

    /**
     * Integer.parseInt rejects empty text, letters, inner spaces and values beyond the int range,
     * and each of these keeps the current code; a leading sign is accepted.
     */
    private static int toCode(String type, int current) {
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return current;     // a name, not a code
        }
    }

    /**
     * Children are appended in a fixed order: buyer1, buyer2, seller1, seller2, then property.
     */
    public void saveXml(Element node, Document doc) {
        saveParty(node, doc, "buyer1", Buyer1);
        saveParty(node, doc, "buyer2", Buyer2);
        saveParty(node, doc, "seller1", Seller1);
        saveParty(node, doc, "seller2", Seller2);
        // One element holds both the address and the type names and codes, so loadXml reads both
        // from it.
        Element address = doc.createElement("property");
        Address.saveXml(address);
        address.setAttribute("propertyType", PropertyType);
        address.setAttribute("propertyTypeCode", String.valueOf(_intPropertType));
        address.setAttribute("transactionType", TransactionType);
        address.setAttribute("transactionTypeCode", String.valueOf(_intTransactiontype));
        node.appendChild(address);
        node.setAttribute("location", LocationGuid);
    }

    private static void saveParty(Element node, Document doc, String name, ClsPerson person) {
        Element party = doc.createElement(name);
        person.saveXml(party);
        node.appendChild(party);
    }

    public void loadXml(Element node, ClsXmlDocument document) {
        // a missing node leaves the part empty
        Buyer1.loadXml(ClsXmlDocument.getFirstNamedChild(node, "buyer1"));
        Buyer2.loadXml(ClsXmlDocument.getFirstNamedChild(node, "buyer2"));
        Seller1.loadXml(ClsXmlDocument.getFirstNamedChild(node, "seller1"));
        Seller2.loadXml(ClsXmlDocument.getFirstNamedChild(node, "seller2"));
        // This one property element is read twice: by Address for the address parts, then here for
        // the types.
        Node address = ClsXmlDocument.getFirstNamedChild(node, "property");
        Address.loadXml(address);
        PropertyType = ClsXmlDocument.getNamedAttribute(address, "propertyType", "");
        // Unlike the setters, a missing or non-numeric code here becomes 0 instead of keeping the
        // previous value.
        _intPropertType = toCode(ClsXmlDocument.getNamedAttribute(address, "propertyTypeCode", "0"), 0);
        TransactionType = ClsXmlDocument.getNamedAttribute(address, "transactionType", "");
        _intTransactiontype = toCode(ClsXmlDocument.getNamedAttribute(address, "transactionTypeCode", "0"), 0);
        // The location is an attribute of the header element itself, not of a child.
        LocationGuid = ClsXmlDocument.getNamedAttribute(node, "location", "");
    }
}
