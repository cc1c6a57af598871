/*
 * Builds a page's image lazily from the XML page node given by addReference. The first load
 * converts the page's size and objects from the node's units into logical units, fills one image
 * layer and indexes its texts.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Node;

// A page of an XLanForm: its image is the XML node of the page (see XSource).
public class XLanPage extends JLanPage
{
    private Node _pageNode;

    public XLanPage(JLanForm parent, int number)
    {
        super(parent, number);
    }

    public void addReference(Node page)
    {
        _pageNode = page;
    }

    @Override
    public void load()
    {
        // The empty-layer check makes later calls do nothing, and a page with no node, or one
        // cleared by releaseDoc, stays empty.
        if (imageLayers.size() == 0 && _pageNode != null)
        {
            int units = XmlUtil.getAttribute(_pageNode, "units", LOGICAL_UNITS);
            imageSize.width = I32.MulDiv32(XmlUtil.getAttribute(_pageNode, "width", 0), LOGICAL_UNITS, units);
            imageSize.height = I32.MulDiv32(XmlUtil.getAttribute(_pageNode, "height", 0), LOGICAL_UNITS, units);
            RainierImageLayer layer = new RainierImageLayer(this);
            imageLayers.add(layer);
            layer.Load(new XSource(_pageNode), units, LOGICAL_UNITS);
            indexTexts();
        }
    }

    public void releaseDoc()
    {
        _pageNode = null;
    }
}
