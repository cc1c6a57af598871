package br.com.sylabex.components.cff;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.LoadContext;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import org.w3c.dom.Node;

/**
 * The properties of a datum (one value of a form) as the CFF gives them, linked to its transaction data.
 * XML: &lt;datum dataid type length decimals scope editoptions caption hint help listitems mutexgroup
 * subform mask intellicopy&gt;&lt;calculation type&gt;script&lt;/calculation&gt;&lt;/datum&gt;
 * Binary record (id 516, 50 bytes): int data id, short type, short length, short decimals, short scope,
 * short edit options, int intellicopy, then heap offsets of caption, hint, help, list items, mutex group,
 * sub form, mask and the calculation script.
 */
public class CffDataProperties
{
    public static final short TYPE_TEXT = 0;
    public static final short TYPE_NUMBER = 1;
    // a number that is written out in words
    public static final short TYPE_AMOUNT = 2;
    // a check box: "1" or "0"
    public static final short TYPE_BOOLEAN = 3;
    public static final short TYPE_DATE = 4;
    public static final short RECORD_ID = 516;

    public class un_CFF_EDIT_OPTIONS
    {
        // bit 0: the text is spell checked
        short all;

        /**
         * Returns the bit as 1 or 0, not a boolean.
         */
        public short checkSpell()    { return (short) (all & 0x0001); }
    }

    public int m_sDataId;
    public short m_sDataType;
    public short m_sDataLength;
    public short m_sDecimalPlaces;
    // 1: the datum belongs to its page only
    public int m_sScope;
    public un_CFF_EDIT_OPTIONS m_sEditOptions = new un_CFF_EDIT_OPTIONS();
    public String m_Caption = "";
    public String m_hint;
    public String m_help;
    public String m_ListItems = "";
    public String m_MutexGroup = "";
    public String m_SubForm = "";
    // the input mask of a text datum (JMaskedTextField characters), "" for none
    public String m_TextMask = "";
    // IntelliCopy: the data id whose value this datum copies, 0 for none
    public int m_IntelliCopyId;
    public CffScript m_Calculation = new CffScript();
    public boolean m_bHasTabStopField;

    private ClsData m_data;
    // the user typed over the format: the text is kept as typed
    private boolean m_bFreeTextMode;

    public CffDataProperties(int dataId)
    {
        m_sDataId = dataId;
    }

    public void load(Node node)
    {
        m_sDataType = XmlUtil.getAttribute(node, "type", TYPE_TEXT);
        m_sDataLength = XmlUtil.getAttribute(node, "length", (short) 0);
        m_sDecimalPlaces = XmlUtil.getAttribute(node, "decimals", (short) 0);
        m_sScope = XmlUtil.getAttribute(node, "scope", 0);
        m_sEditOptions.all = XmlUtil.getAttribute(node, "editoptions", (short) 0);
        m_IntelliCopyId = XmlUtil.getAttribute(node, "intellicopy", 0);
        m_Caption = XmlUtil.getAttribute(node, "caption");
        m_hint = XmlUtil.getAttribute(node, "hint");
        m_help = XmlUtil.getAttribute(node, "help");
        m_ListItems = XmlUtil.getAttribute(node, "listitems");
        m_MutexGroup = XmlUtil.getAttribute(node, "mutexgroup");
        m_SubForm = XmlUtil.getAttribute(node, "subform");
        m_TextMask = XmlUtil.getAttribute(node, "mask");
        m_Calculation.load(XmlUtil.getSingleNode(node, "calculation"));
    }

    public void load(LoadContext context)
    {
        // The reads must follow the record layout above, field by field. The binary record also
        // sets the data id, which the XML path takes from the constructor.
        m_sDataId = context.getInt();
        m_sDataType = context.getShort();
        m_sDataLength = context.getShort();
        m_sDecimalPlaces = context.getShort();
        m_sScope = context.getShort();
        m_sEditOptions.all = context.getShort();
        m_IntelliCopyId = context.getInt();
        m_Caption = text(context);
        m_hint = text(context);
        m_help = text(context);
        m_ListItems = text(context);
        m_MutexGroup = text(context);
        m_SubForm = text(context);
        m_TextMask = text(context);
        // The calculation's heap offset comes last in the record, after the seven text offsets.
        m_Calculation.load(context, context.getInt());
    }

    private static String text(LoadContext context)
    {
        // A missing heap text becomes "", so the text fields are never null after a binary load.
        String text = context.readHeapText(context.getInt());
        return text == null ? "" : text;
    }

    public ClsData getData()
    {
        return m_data;
    }

    public void setData(ClsData data)
    {
        m_data = data;
    }

    /**
     * setData must come first; an unlinked datum has no value to read or write.
     */
    public String getValue()
    {
        return m_data.getValue();
    }

    public void setValue(String value)
    {
        m_data.setValue(value);
    }

    public short getDataType()
    {
        return m_sDataType;
    }

    public int getScope()
    {
        return m_sScope;
    }

    public boolean getFreeTextMode()
    {
        return m_bFreeTextMode;
    }

    public void setFreeTextMode(boolean freeTextMode)
    {
        m_bFreeTextMode = freeTextMode;
    }

    // override mode is the free text mode
    public boolean isOverride()
    {
        return m_bFreeTextMode;
    }

    // the user may type over the format of numbers, dates and masked texts
    public boolean AcceptFreeText()
    {
        // Amounts count as numeric, and a text datum counts only when it has a mask.
        return IsNumeric() || IsDate() || IsTextMask();
    }

    public boolean IsText()
    {
        return m_sDataType == TYPE_TEXT;
    }

    public boolean IsNumeric()
    {
        return m_sDataType == TYPE_NUMBER || m_sDataType == TYPE_AMOUNT;
    }

    public boolean IsDate()
    {
        return m_sDataType == TYPE_DATE;
    }

    public boolean IsTextMask()
    {
        // "" is the no-mask value; m_TextMask must not be null here.
        return IsText() && m_TextMask.length() > 0;
    }

    public boolean hasTextMask()
    {
        // Same result as IsTextMask.
        return getTextMask() != null;
    }

    // the mask of a masked text datum, or null
    public String getTextMask()
    {
        return IsTextMask() ? m_TextMask : null;
    }

    // true when the datum copies the value of another datum of the transaction (IntelliCopy)
    public boolean Intellifilled()
    {
        // Only a positive id counts; 0 or a negative id means no copy.
        return m_IntelliCopyId > 0;
    }

    // copies the value of the IntelliCopy datum of the open transaction, when it has one
    public void setIntelliCopyValue()
    {
        // Nothing happens without an open transaction, or before the datum is linked with setData.
        ClsXmlDocument doc = MainPanel.getInstance()._Document;
        if (doc == null || m_data == null)
            return;
        // The form data of the transaction are searched before the global data. A datum never
        // copies its own value.
        ClsData source = doc.getDataForms(m_IntelliCopyId);
        if (source == null)
            source = doc.getDataGlobal(m_IntelliCopyId);
        if (source != null && source != m_data)
            setValue(source.getValue());
    }

    // copies the IntelliCopy value into an empty datum, or into any when overWriteNonEmpty; not into a field the user cannot reach
    public void runIntelliFill(boolean overWriteNonEmpty, CffFieldProperties properties)
    {
        // A field the user cannot tab to is left alone; with no field properties the tab check is
        // skipped.
        if (m_data == null || (properties != null && !properties.GetTabCond()))
            return;
        if (overWriteNonEmpty || m_data.isEmptyValue())
            setIntelliCopyValue();
    }
}
