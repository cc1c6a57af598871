package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// An <mls> node of the transaction: a listing brought in from an MLS (MLS Connect), whose tag
// attribute names the MLS and whose <d id=".."> children are data of the transaction. It is kept as it
// came and written back unchanged.
public class ClsMlsDetail {
    private Element _node;

    public void loadXml(Element node, ClsXmlDocument document) {
        // A deep copy, so later edits to the source document don't change what is written back.
        _node = (Element) node.cloneNode(true);
    }

    public void saveXml(Element node, Document doc) {
        // Nothing loaded: the node is left as it is.
        if (_node == null)
            return;
        NamedNodeMap attrs = _node.getAttributes();
        // Copied attributes overwrite any of the same name already on the node.
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            node.setAttribute(attr.getNodeName(), attr.getNodeValue());
        }
        for (Node child = _node.getFirstChild(); child != null; child = child.getNextSibling())
            node.appendChild(doc.importNode(child, true));
    }

    /**
     * Brings a listing into the transaction: it replaces the listing of the same MLS, its data go into
     * the transaction's, and the header follows them (the property address).
     */
    public static void addListing(ClsXmlDocument document, Element listing) {
        // The loop runs over a copy because removing from the list being iterated would throw.
        // Tags match ignoring case, and every match is removed.
        for (ClsMlsDetail old : new ArrayList<ClsMlsDetail>(document.mlsDetail))
            if (old._node.getAttribute("tag").equalsIgnoreCase(listing.getAttribute("tag")))
                document.mlsDetail.remove(old);
        ClsMlsDetail detail = new ClsMlsDetail();
        detail.loadXml(listing, document);
        document.mlsDetail.add(detail);
        for (Node n = listing.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Text and comment nodes between the data are skipped.
            if (!(n instanceof Element))
                continue;
            // A child without an id gives "" here, which throws NumberFormatException.
            int id = Integer.parseInt(((Element) n).getAttribute("id"));
            ClsData datum = document.isDatumGlobal(id) ? document.getDataGlobal(id) : document.getData(id);
            // An id unknown at both levels is added as global data.
            if (datum == null) {
                datum = new ClsData();
                datum._intDataId = id;
                document.data_global_d.put(id, datum);
            }
            datum.setValue(n.getTextContent());
        }
        // Runs after the data are set, so the header picks up the new values.
        document.fillBuyerSellerHeaderFromForm();
        document.setModified(true);
    }
}
