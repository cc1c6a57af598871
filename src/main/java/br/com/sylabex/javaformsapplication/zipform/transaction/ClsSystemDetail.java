package br.com.sylabex.javaformsapplication.zipform.transaction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// The <system> node: how the transaction was opened, and whether its fields are locked.
// Messages that the server puts under system/messages are read by ClsXmlDocument itself.
public class ClsSystemDetail {
    public String _strModeType = "";
    public String _strModeText = "";
    public boolean _isLocked = false;

    public void saveXml(Element node, Document doc) {
        node.setAttribute("modeType", _strModeType);
        node.setAttribute("modeText", _strModeText);
        // Written as "true" or "false".
        node.setAttribute("locked", String.valueOf(_isLocked));
    }

    public void loadXml(Element node, ClsXmlDocument document) {
        // Missing attributes keep the current mode values.
        _strModeType = ClsXmlDocument.getNamedAttribute(node, "modeType", _strModeType);
        _strModeText = ClsXmlDocument.getNamedAttribute(node, "modeText", _strModeText);
        // Only "true", in any case, locks. A missing or other value unlocks.
        _isLocked = Boolean.parseBoolean(ClsXmlDocument.getNamedAttribute(node, "locked", "false"));
    }
}
