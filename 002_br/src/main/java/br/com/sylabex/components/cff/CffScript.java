package br.com.sylabex.components.cff;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.LoadContext;

import org.w3c.dom.Node;

// A script of the CFF: a condition or a calculation.
public class CffScript
{
    public String m_csText = "";
    // 0: an expression, else a VB script
    public short ScriptType;

    // the text of the script, or null when there is none
    public String getCode()
    {
        if (m_csText == null || m_csText.length() == 0)
            return null;
        return m_csText;
    }

    // true when a VB script sets no result
    public boolean isMissingResult()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void load(LoadContext context, int offset)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    // <... type="0">text</...>; no node: no script
    public void load(Node node)
    {
        if (node == null)
        {
            m_csText = "";
            return;
        }
        ScriptType = XmlUtil.getAttribute(node, "type", (short) 0);
        m_csText = node.getTextContent();
    }
}
