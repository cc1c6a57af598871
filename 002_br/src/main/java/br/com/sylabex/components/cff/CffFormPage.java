package br.com.sylabex.components.cff;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;

import org.w3c.dom.Node;

// The CFF of one page: the properties of its fields and its datums.
public class CffFormPage
{
    public int pageNumber;
    public CffDatumRecGroup m_pDatumRecGroup;
    private JLanPage _page;

    public CffFormPage(JLanForm parent, JLanPage page)
    {
        _page = page;
        m_pDatumRecGroup = new CffDatumRecGroup(parent, page);
    }

    // gives each field of the page the properties of the same description
    public void load(Node page)
    {
        for (Node node : XmlUtil.getNodes(page, "fields", "field"))
        {
            CffFieldProperties properties = new CffFieldProperties();
            properties.load(node);
            _page.SetMatchField(properties);
        }
    }
}
