/*
 * Fills a read-only designer-mode window with one "name: value" line per fact about a field: first
 * the field's own layout, then its datum, then its edit properties. A field without a datum or
 * without properties shows fewer lines, because each of those groups is skipped when its object is
 * null.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;

import java.awt.Frame;
import java.awt.Point;

// Designer mode: the description, datum and properties of a field.
public class DebugFieldInfo extends DebugInfoDialog
{
    private static final long serialVersionUID = 1L;

    public DebugFieldInfo(Frame owner, Point location, FieldObject field)
    {
        super(owner, "Field info", location);
        addLine("Description", field.getDescription());
        addLine("Data id", field.getDataId());
        Rect area = field.getTextBlock().getBlockarea();
        // The area reads as left,top - right,bottom; for example, 10,20 - 110,40 is a block 100
        // units wide and 20 units high.
        addLine("Area", area.left + "," + area.top + " - " + area.right + "," + area.bottom);
        addLine("Lines", field.getLinesMax());
        CffDataProperties datum = field.getDatum();
        if (datum != null)
        {
            addLine("Data type", datum.m_sDataType);
            addLine("Data length", datum.m_sDataLength);
            addLine("Scope", datum.getScope());
            addLine("Mutex group", datum.m_MutexGroup);
            addLine("Sub form", datum.m_SubForm);
            addLine("Calculation", datum.m_Calculation.getCode());
        }
        CffFieldProperties properties = field.getProperties();
        if (properties != null)
        {
            addLine("Tab order", properties.m_sTabOrder);
            addLine("Tab stop", properties.m_sTabStop);
            addLine("Edit mode", properties.m_sEditModeAndOptions.mode());
            addLine("Section", properties.m_sectionHeader);
        }
    }
}
