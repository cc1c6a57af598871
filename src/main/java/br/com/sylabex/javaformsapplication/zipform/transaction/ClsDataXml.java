package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.XmlUtil;

import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Node;

// Reads the <d id="...">value</d> nodes of a transaction into a data collection.
public class ClsDataXml {

    public static void loadXml(List<Node> nodeList, LinkedHashMap<Integer, ClsData> data) {
        for (Node n : nodeList) {
            // A missing id reads as 0. A non-numeric id throws NumberFormatException.
            int id = Integer.parseInt(ClsXmlDocument.getNamedAttribute(n, "id", "0").trim());
            String value = XmlUtil.xmlDecode(n.getTextContent());
            // normalise line breaks to CRLF, as ClsFormDetail does
            if (value.contains("\n\n")) {
                value = value.replace("\r", "");
                value = value.replace("\n", "\r\n");
            }
            // keep an existing item: it may already be linked to form fields
            ClsData oData = data.get(id);
            if (oData == null) {
                oData = new ClsData();
                oData._intDataId = id;
                data.put(id, oData);
            }
            // setValue does nothing when the text is unchanged.
            oData.setValue(value);
        }
    }
}
