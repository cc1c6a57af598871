package br.com.sylabex.javaformsapplication.zipform.transaction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// An <mls> node of the transaction (listing data brought in from an MLS). The client does not
// read it; it keeps the node as it came and writes it back unchanged.
public class ClsMlsDetail {
    private Element _node;

    public void loadXml(Element node, ClsXmlDocument document) {
        _node = (Element) node.cloneNode(true);
    }

    public void saveXml(Element node, Document doc) {
        if (_node == null)
            return;
        NamedNodeMap attrs = _node.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            node.setAttribute(attr.getNodeName(), attr.getNodeValue());
        }
        for (Node child = _node.getFirstChild(); child != null; child = child.getNextSibling())
            node.appendChild(doc.importNode(child, true));
    }
}
