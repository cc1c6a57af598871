package br.com.sylabex.javaformsapplication.zipform.transaction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// The agent named in the transaction (the <user> node); empty means the signed-in user's profile.
public class ClsUserDetail {
    public String _strFirstName = "";
    public String _strLastName = "";

    /**
     * Both names are written even when empty. When both are blank, setSystemFields uses the
     * profile's name instead.
     */
    public void saveXml(Element node, Document doc) {
        node.setAttribute("firstName", _strFirstName);
        node.setAttribute("lastName", _strLastName);
    }

    public void loadXml(Element node, ClsXmlDocument document) {
        _strFirstName = ClsXmlDocument.getNamedAttribute(node, "firstName", "");
        _strLastName = ClsXmlDocument.getNamedAttribute(node, "lastName", "");
    }
}
