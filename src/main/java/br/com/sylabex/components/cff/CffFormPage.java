package br.com.sylabex.components.cff;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;

import java.util.Collections;
import java.util.Comparator;

import org.w3c.dom.Node;

/**
 * The CFF of one page: the properties of its fields and its datums.
 * XML: &lt;page&gt;&lt;fields&gt;&lt;field description taborder tabstop display editmode ... section/&gt;&lt;/fields&gt;
 * &lt;datums&gt;...&lt;/datums&gt;&lt;/page&gt;; section names the entry of the sections menu that the field starts.
 */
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
            properties.m_sectionHeader = XmlUtil.getAttribute(node, "section");
            _page.SetMatchField(properties);
        }
        // Sorting runs after every field has been matched, because the order depends on the
        // properties each field has just received.
        sortFields();
    }

    // puts the fields of the page in tab order; fields without properties go last
    public void sortFields()
    {
        // Collections.sort is stable, so fields that compare equal keep their current order in the
        // page's list.
        Collections.sort(_page.getFieldObjects(), new Comparator<FieldObject>()
        {
            public int compare(FieldObject a, FieldObject b)
            {
                if (a.getProperties() == null || b.getProperties() == null)
                    return (a.getProperties() == null ? 1 : 0) - (b.getProperties() == null ? 1 : 0);
                // Both sides have properties here, so FieldObject's own ordering decides.
                return a.compareTo(b);
            }
        });
    }
}
