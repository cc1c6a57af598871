package br.com.sylabex.components.cff;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;

import org.w3c.dom.Node;

// The properties of a datum (one value of a form) as the CFF gives them, linked to its transaction data.
public class CffDataProperties
{
    public class un_CFF_EDIT_OPTIONS
    {
        // bit 0: the text is spell checked
        short all;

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
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public ClsData getData()
    {
        return m_data;
    }

    public void setData(ClsData data)
    {
        m_data = data;
    }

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

    public boolean AcceptFreeText()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public boolean IsText()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public boolean IsNumeric()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public boolean IsDate()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public boolean IsTextMask()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public boolean hasTextMask()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    // the mask of a masked text datum, or null
    public String getTextMask()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    // true when the datum is filled from the user's defaults (IntelliFill)
    public boolean Intellifilled()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void setIntelliCopyValue()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void runIntelliFill(boolean overWriteNonEmpty, CffFieldProperties properties)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }
}
