package br.com.sylabex.components.i32;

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

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Node;

// A data field of a form image: the user fills it in a JBaseField editor.
public class GData extends RainierObject implements FieldBase
{
    private FieldObject field;
    TextBlock textBlock = new TextBlock();
    GFont font;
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
        textBlock.textColour = color.getColor();
    }

    @Override
    public short read(LoadContext context, short id)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    @Override
    public boolean read(XSource source, Node node)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    @Override
    public void draw(DrawContext context, Rect updateRect)
    {
        throw new UnsupportedOperationException("missing: [engine]");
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
        return font;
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
            graphics.fillRect(transform.logicalToDevice((int) ((line.left - area.left) * zoom)),
                    transform.logicalToDevice((int) ((line.top - area.top) * zoom)),
                    transform.logicalToDevice((int) (line.getWidth() * zoom)),
                    transform.logicalToDevice((int) (line.getHeight() * zoom)));
        }
    }

    public void focusGained(FieldObject field, FocusEvent event)
    {
        Spyglass spyglass = (Spyglass) getTarget(field).getParent();
        if (spyglass == null)
            return;
        if (field.hasSubform())
            spyglass.loadSubForm(event, field, spyglass.getActiveForm().get_container());
        else
            spyglass.createHelpButton(field);
    }

    public void focusLost(FieldObject field, FocusEvent event, boolean sendChangesToServer)
    {
        Spyglass spyglass = (Spyglass) getTarget(field).getParent();
        if (spyglass != null)
            spyglass.removeHelpButton();
        if (sendChangesToServer)
            field.saveDatumAndCalculate();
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

    public void drawFastFill(FieldObject field, DrawContext dc, Rect updateRect)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public int getLinesMax(FieldObject field)
    {
        return textBlock.getLinesMax();
    }

    // the editor of the field, made on first use after its kind
    public JPanel getTarget(FieldObject field)
    {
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

    public void reduceFont(FieldObject field)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public void restoreFont(FieldObject field)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public int testFit(FieldObject field, String proposal)
    {
        throw new UnsupportedOperationException("missing: [engine]");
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

    public int getTextHeight(FieldObject field, int option)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    public TextBlock getTextBlock()
    {
        return textBlock;
    }

    public void setData(FieldObject field, String value)
    {
        textBlock.setText(value);
    }

    // the editor checks that the text fits the area
    public boolean shouldVerify()
    {
        return true;
    }
}
