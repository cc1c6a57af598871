package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.fields.JBooleanField;
import br.com.sylabex.components.fields.JDateField;
import br.com.sylabex.components.fields.JRadioField;
import br.com.sylabex.components.i32.fieldcolor.FieldColorItem;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * A data field of a form image: the user fills it in a JBaseField editor; the page draws its value.
 * Binary record (id 38, 44 bytes): int data id, Rect area, short font index, short alignment,
 * short lines, short FUID (0: none), int text colour (RGB), int start offset of the first line,
 * int end offset of the last line, int description (heap). Each line is area height / lines high.
 * XML: &lt;field dataid description left top right bottom font align lines color startoffset endoffset/&gt;
 */
public class GData extends RainierObject implements FieldBase
{
    // the smallest size that reduceFont goes down to
    private static final float MIN_POINT_SIZE = 6;

    /**
     * Each GData holds exactly one field, so getFieldCount returns 1 and getFieldByIndex ignores
     * the index.
     */
    private FieldObject field;
    TextBlock textBlock = new TextBlock();
    GFont font;
    // the font made smaller so that the value fits, or null
    private GFont reducedFont;
    private JBaseField target;
    private FieldColorItem fieldColorItem;

    public GData()
    {
        field = new FieldObject(this);
    }

    public FieldColorItem getFieldColorItem()
    {
        return fieldColorItem;
    }

    // the user's colour for the field's text
    public void installColorChange(FieldColorItem color)
    {
        fieldColorItem = color;
        // The user's colour replaces the colour read from the record.
        textBlock.textColour = color.getColor();
    }

    @Override
    public short read(LoadContext context, short id)
    {
        // The reads follow the record layout order exactly; reordering them would shift every
        // later value.
        field.setDataId(context.getInt());
        Rect area = textBlock.blockarea;
        area.read(context);
        font = context.getFont(context.getShort());
        textBlock.alignment = context.getShort();
        short lines = context.getShort();
        short fuid = context.getShort();
        // new Color(int) uses only the low 24 bits and makes the colour opaque.
        textBlock.textColour = new Color(context.getInt());
        textBlock.areaStartOffset = context.TransformUnits(context.getInt());
        textBlock.areaEndOffset = context.TransformUnits(context.getInt());
        String description = context.readHeapText(context.getInt());
        area.left = context.TransformUnits(area.left);
        area.top = context.TransformUnits(area.top);
        area.right = context.TransformUnits(area.right);
        area.bottom = context.TransformUnits(area.bottom);
        // The record is dropped when it has no description or when the FUID manager's register
        // returns false.
        if (description == null || (fuid != 0 && !context.getLayer().GetFuidman().register(fuid)))
            return 0;
        field.setDescription(description);
        setup(lines);
        return 1;
    }

    @Override
    public boolean read(XSource source, Node node)
    {
        field.setDataId(XmlUtil.getAttribute(node, "dataid", 0));
        field.setDescription(XmlUtil.getAttribute(node, "description"));
        Rect area = textBlock.blockarea;
        area.read(source, node);
        font = source.getFont(XmlUtil.getAttribute(node, "font", 0));
        textBlock.alignment = XmlUtil.getAttribute(node, "align", 0);
        textBlock.textColour = new Color(XmlUtil.getAttribute(node, "color", 0));
        textBlock.areaStartOffset = source.TransformUnits(XmlUtil.getAttribute(node, "startoffset", 0));
        textBlock.areaEndOffset = source.TransformUnits(XmlUtil.getAttribute(node, "endoffset", 0));
        area.left = source.TransformUnits(area.left);
        area.top = source.TransformUnits(area.top);
        area.right = source.TransformUnits(area.right);
        area.bottom = source.TransformUnits(area.bottom);
        // XML defaults to one line, and setup also clamps to at least one.
        setup(XmlUtil.getAttribute(node, "lines", 1));
        return true;
    }

    private void setup(int lines)
    {
        // With no font at that index, the default Arial 10 is used.
        if (font == null)
            font = new GFont();
        textBlock.font = font;
        textBlock.linesMax = Math.max(1, lines);
        // For example, an area 300 high with 3 lines gives each line a height of 100.
        textBlock.lineHeight = textBlock.blockarea.getHeight() / textBlock.linesMax;
    }

    // the value as the field shows it: a check box shows X, a date its format...
    private String displayText()
    {
        CffDataProperties datum = field.getDatum();
        if (datum == null || datum.getData() == null)
            return "";
        // With field properties the editor formats the value, so drawing can create the editor
        // through getTarget.
        if (field.getProperties() != null)
            return ((JBaseField) getTarget(field)).getFormattedString();
        return datum.getValue();
    }

    @Override
    public void draw(DrawContext context, Rect updateRect)
    {
        if (context.isPrintBlank() || !field.isDisplayable())
            return;
        // while the user edits the field, its editor shows the text
        if (target != null && target.isAutoDraw() && !context.isPrinting())
            return;
        String text = displayText();
        if (text.length() == 0)
            return;
        textBlock.setText(text);
        textBlock.updateLayout();
        // An overflow is recorded only when printing a big-edit field, and the whole text is
        // recorded.
        if (context.isPrinting() && textBlock.getOverflow() > 0 && field.isBigEdit())
            context.addOverflow(field.getDescription(), text);
        textBlock.draw(context.getGraphics(), context.getTransform());
    }

    @Override
    boolean intersect(Rect updateRect)
    {
        return textBlock.blockarea.intersects(updateRect);
    }

    @Override
    int getBottom()
    {
        return textBlock.blockarea.bottom;
    }

    @Override
    public FieldBase queryFieldBase()
    {
        return this;
    }

    public short getFieldCount()
    {
        return 1;
    }

    public FieldObject getFieldByIndex(short idx)
    {
        return field;
    }

    public GFont getFont(FieldObject field)
    {
        return reducedFont != null ? reducedFont : font;
    }

    public int getAlignment(FieldObject field)
    {
        return textBlock.getAlignment();
    }

    // the point is relative to the editor, in device units
    public boolean contains(FieldObject field, int xPos, int yPos)
    {
        UnitTransform transform = field.getImage().getTransform();
        Rect area = textBlock.blockarea;
        // This is the inverse of fillArea: device units to logical, then the zoom is removed, then
        // the area's origin is added.
        int x = area.left + (int) (transform.deviceToLogical(xPos) / ZFEditorKit.ZOOM_FACTOR);
        int y = area.top + (int) (transform.deviceToLogical(yPos) / ZFEditorKit.ZOOM_FACTOR);
        for (Rect line : lineAreas())
        {
            if (line.contains(x, y))
                return true;
        }
        return false;
    }

    // the areas of the lines: the whole block, or one per line when the first or last line is shorter
    private Rect[] lineAreas()
    {
        Rect area = textBlock.blockarea;
        // When neither offset is positive, the block is one rectangle. Otherwise each line is
        // lineHeight plus leading high, with its own left and right.
        if (textBlock.getAreaStartOffset() <= 0 && textBlock.getAreaendOffset() <= 0)
            return new Rect[] { area };
        Rect[] lines = new Rect[textBlock.getLinesMax()];
        int top = area.top;
        for (int i = 0; i < lines.length; ++i)
        {
            int bottom = top + textBlock.getLineHeight() + textBlock.getLeading();
            lines[i] = new Rect(textBlock.getArealeft(i), top, textBlock.getArearight(i), bottom);
            top = bottom;
        }
        return lines;
    }

    // the editor is made again on the next getTarget
    public void detachField(FieldObject field)
    {
        // The next getTarget builds a fresh editor, picking its kind again.
        target = null;
    }

    public void editUpdate(FieldObject field, Container sel)
    {
        if (sel != null)
            sel.repaint();
    }

    // fills the lines of the area, in the editor's device units, with the graphics' colour
    public void fillArea(FieldObject field, Graphics2D graphics)
    {
        UnitTransform transform = field.getImage().getTransform();
        float zoom = ZFEditorKit.ZOOM_FACTOR;
        Rect area = textBlock.blockarea;
        for (Rect line : lineAreas())
        {
            // Coordinates are relative to the area's origin, because getTargetAdjusted places the
            // editor there. Zoom is applied in logical units before the device conversion, as in
            // getTargetAdjusted.
            graphics.fillRect(transform.logicalToDevice((int) ((line.left - area.left) * zoom)),
                    transform.logicalToDevice((int) ((line.top - area.top) * zoom)),
                    transform.logicalToDevice((int) (line.getWidth() * zoom)),
                    transform.logicalToDevice((int) (line.getHeight() * zoom)));
        }
    }

    public void focusGained(FieldObject field, FocusEvent event)
    {
        // lays out the editor that the field has just made
        getTarget(field).validate();
        // The editor's parent is expected to be a Spyglass, or null when the editor has not been
        // placed.
        Spyglass spyglass = (Spyglass) getTarget(field).getParent();
        if (spyglass == null)
            return;
        // A field with a subform loads the subform instead of getting a help button.
        if (field.hasSubform())
            spyglass.loadSubForm(event, field, spyglass.getActiveForm().get_container());
        else
            spyglass.createHelpButton(field);
    }

    public void focusLost(FieldObject field, FocusEvent event, boolean sendChangesToServer)
    {
        // The help button is removed even when the changes are not sent.
        Spyglass spyglass = (Spyglass) getTarget(field).getParent();
        if (spyglass != null)
            spyglass.removeHelpButton();
        if (sendChangesToServer)
        {
            // The datum is saved before dataChanged so that the spyglass sees the new data.
            field.saveDatumAndCalculate();
            if (spyglass != null)
                spyglass.dataChanged(field.getDatum().getData());
        }
    }

    // a field of more than one line takes Enter as a new line
    public boolean consumesEnter(FieldObject field)
    {
        return textBlock.getLinesMax() > 1;
    }

    public Color getTextColor(FieldObject field)
    {
        return textBlock.getTextColour();
    }

    public void changeTextColor(FieldObject field, Color color)
    {
        installColorChange(new FieldColorItem(color));
    }

    // fills the lines of the field with its inactive colour, in the page's device units
    public void drawFastFill(FieldObject field, DrawContext dc, Rect updateRect)
    {
        UnitTransform t = dc.getTransform();
        // Only the lines that meet updateRect are filled.
        dc.getGraphics().setColor(field.getInactiveFieldColor());
        for (Rect line : lineAreas())
        {
            if (line.intersects(updateRect))
                dc.getGraphics().fill(new Rectangle2D.Double(t.toDevice(line.left), t.toDevice(line.top),
                        t.toDevice(line.getWidth()), t.toDevice(line.getHeight())));
        }
    }

    public int getLinesMax(FieldObject field)
    {
        return textBlock.getLinesMax();
    }

    // the editor of the field, made on first use after its kind
    public JPanel getTarget(FieldObject field)
    {
        // The editor's kind is chosen once, in this order: radio, check box, date, then plain
        // text. The radio test comes before the check-box mode.
        if (target == null)
        {
            CffFieldProperties properties = field.getProperties();
            CffDataProperties datum = field.getDatum();
            if (properties != null && properties.isRadioButton())
                target = new JRadioField(field);
            else if (properties != null && properties.m_sEditModeAndOptions.mode() == CffFieldProperties.CFF_EM_CHECKBOX)
                target = new JBooleanField(field);
            else if (datum != null && datum.IsDate())
                target = new JDateField(field);
            else
                target = new JBaseField(field);
        }
        return target;
    }

    // the editor, placed over the field's area at the current zoom
    public JPanel getTargetAdjusted(FieldObject field)
    {
        JPanel panel = getTarget(field);
        UnitTransform transform = field.getImage().getTransform();
        float zoom = ZFEditorKit.ZOOM_FACTOR;
        Rect area = textBlock.blockarea;
        panel.setBounds(transform.logicalToDevice((int) (area.left * zoom)),
                transform.logicalToDevice((int) (area.top * zoom)),
                transform.logicalToDevice((int) (area.getWidth() * zoom)),
                transform.logicalToDevice((int) (area.getHeight() * zoom)));
        return panel;
    }

    public boolean isDisplayable(FieldObject field)
    {
        return true;
    }

    public boolean isEditable(FieldObject field)
    {
        return true;
    }

    // makes the font smaller, half a point at a time, until the value fits the field
    public void reduceFont(FieldObject field)
    {
        // This starts from the current, possibly already reduced, font, so it never grows the font
        // back. Call restoreFont first to start from full size.
        textBlock.font = getFont(field);
        textBlock.updateLayout();
        float size = textBlock.font.getPointSize();
        // The loop stops at MIN_POINT_SIZE even if the text still overflows. From 10 points it
        // tries 9.5, 9 and so on down to 6, at most 8 steps.
        while (textBlock.getOverflow() > 0 && size > MIN_POINT_SIZE)
        {
            size -= 0.5f;
            // Each size is derived from the full font, not from the previous reduction.
            textBlock.font = font.derive(size);
            textBlock.updateLayout();
        }
        // When nothing shrank, reducedFont stays null so that getFont falls back to font.
        reducedFont = size < font.getPointSize() ? textBlock.font : null;
    }

    public void restoreFont(FieldObject field)
    {
        reducedFont = null;
        textBlock.font = font;
    }

    // the number of characters of the proposal that would not fit the field
    public int testFit(FieldObject field, String proposal)
    {
        // The current text is saved and restored so that measuring leaves the layout as it was.
        String text = textBlock.text;
        textBlock.setText(proposal);
        textBlock.updateLayout();
        int overflow = textBlock.getOverflow();
        textBlock.setText(text);
        textBlock.updateLayout();
        return overflow;
    }

    // the help button of the field shows the datum's help
    public ActionListener getActionListener(final FieldObject field)
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if ("help".equals(e.getActionCommand()))
                    JOptionPane.showMessageDialog(target, field.getDatum().m_help);
            }
        };
    }

    // option 0: the height of the value's lines; else the height of all the lines of the field
    public int getTextHeight(FieldObject field, int option)
    {
        // The layout is updated first because the line count depends on the current text.
        if (option == 0)
            textBlock.updateLayout();
        int lines = option == 0 ? textBlock.lines.size() : textBlock.getLinesMax();
        // For example, 3 lines of 100 with a leading of 10 give 330.
        return lines * (textBlock.getLineHeight() + textBlock.getLeading());
    }

    public TextBlock getTextBlock()
    {
        return textBlock;
    }

    public void setData(FieldObject field, String value)
    {
        // Only the text is set; the layout is updated when the field is drawn or measured.
        textBlock.setText(value);
    }

    // the editor checks that the text fits the area
    public boolean shouldVerify()
    {
        return true;
    }
}
