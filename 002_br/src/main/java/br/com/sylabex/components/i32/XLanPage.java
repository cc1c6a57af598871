package br.com.sylabex.components.i32;

import org.w3c.dom.Node;

// A page of an XLanForm: its image is the XML node of the page.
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
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void releaseDoc()
    {
        _pageNode = null;
    }
}
