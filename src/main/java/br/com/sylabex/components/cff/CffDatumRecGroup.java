package br.com.sylabex.components.cff;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.DataCollection;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;

import java.util.List;

import org.w3c.dom.Node;

// The datums of a form or of one of its pages, as the CFF gives them.
public class CffDatumRecGroup
{
    public DataCollection m_datums = new DataCollection();
    private JLanForm _form;
    // null for the datums of the form
    private JLanPage _page;

    public CffDatumRecGroup(JLanForm form, JLanPage page)
    {
        _form = form;
        _page = page;
    }

    public CffDataProperties getDatum(int dataId)
    {
        return m_datums.get(dataId);
    }

    // reads the datum nodes and links each datum to the fields that show it
    public void load(List<Node> datums)
    {
        for (Node node : datums)
        {
            // A node without dataid gives id 0.
            CffDataProperties datum = new CffDataProperties(XmlUtil.getAttribute(node, "dataid", 0));
            datum.load(node);
            add(datum);
        }
    }

    // keeps a datum and links it to the fields that show it
    public void add(CffDataProperties datum)
    {
        // A later datum of the same id replaces the earlier one in this group.
        m_datums.put(datum.m_sDataId, datum);
        if (_page != null)
            _form.SetMatchDatum(datum, _page);
        else
        {
            // a datum of a page comes before the form's datum of the same id
            for (JLanPage page : _form._pageList)
            {
                // The check runs when the datum is added, so page datums must already be loaded to
                // take precedence. Pages with no field for the id are skipped.
                if (page.getDatums().get(datum.m_sDataId) == null && page.getFieldsFromId(datum.m_sDataId) != null)
                    _form.SetMatchDatum(datum, page);
            }
        }
    }
}
