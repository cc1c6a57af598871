package br.com.sylabex.components.cff;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.LoadContext;

import java.util.regex.Pattern;

import org.w3c.dom.Node;

/**
 * A script of the CFF: a condition or a calculation. An expression gives its value; a VB script gives it
 * by assigning Result. Binary: at its heap offset (0: no script) a short type, then the heap text.
 * XML: &lt;calculation|tabstopcondition|displaycondition type="0"&gt;text&lt;/...&gt;
 */
public class CffScript
{
    public String m_csText = "";
    // 0: an expression, else a VB script
    public short ScriptType;

    // the text of the script, or null when there is none
    public String getCode()
    {
        // Null and empty text both count as no script.
        if (m_csText == null || m_csText.length() == 0)
            return null;
        return m_csText;
    }

    /**
     * Case is ignored and a word boundary is needed: "Result =" and "result=" match, "myresult ="
     * does not.
     */
    private static final Pattern RESULT = Pattern.compile("(?i)\\bresult\\s*=");

    // true when a VB script sets no result
    public boolean isMissingResult()
    {
        // Only VB scripts can miss a result; an expression always gives its value.
        return ScriptType != 0 && !RESULT.matcher(m_csText).find();
    }

    public void load(LoadContext context, int offset)
    {
        // The type short sits at the offset and the text starts 2 bytes after it; an offset of 0
        // or less reads nothing.
        String text = offset > 0 ? context.readHeapText(offset + 2) : null;
        // Without text the type falls back to 0, an expression.
        ScriptType = text == null ? 0 : context.readHeapShort(offset);
        m_csText = text == null ? "" : text;
    }

    // <... type="0">text</...>; no node: no script
    public void load(Node node)
    {
        // With no node only the text is cleared; ScriptType keeps whatever value it had.
        if (node == null)
        {
            m_csText = "";
            return;
        }
        // A missing type attribute means 0, an expression.
        ScriptType = XmlUtil.getAttribute(node, "type", (short) 0);
        m_csText = node.getTextContent();
    }
}
