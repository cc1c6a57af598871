package br.com.sylabex.components.i32;

import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.script.ScriptEngine;

import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JPanel;

// A page image: its layers of objects and the fields that they hold.
public abstract class RainierImage
{
    protected ArrayList<RainierImageLayer> imageLayers = new ArrayList<RainierImageLayer>();
    /**
     * Filled by fieldNotify while the layers load, in load order. The mutex methods and
     * drawDialogFields walk only this list.
     */
    protected ArrayList<FieldObject> fields = new ArrayList<FieldObject>();
    protected Size imageSize = new Size();
    // 1000 form units per inch, 72 points per inch
    public static final int LOGICAL_UNITS = 1000;
    /**
     * Logical units to points: 1000 logical units become 72 points.
     */
    protected UnitTransform transform = new UnitTransform(LOGICAL_UNITS, 72);

    public abstract void renewDatumValue(FieldObject field);

    public abstract ScriptEngine getVBinstance();

    public abstract void dataChange(CffDataProperties datum);

    public abstract boolean recalcAll(int initialize);

    // reads the page image (UFF, see JSource) as the first layer; its header gives the page size
    public void LoadUff(JSource source)
    {
        // The header must be read before the size and units are asked for.
        source.readHeader();
        // Page size into logical units. For example, 612 wide at 72 units per inch gives 612 *
        // 1000 / 72 = 8500.
        imageSize.width = I32.MulDiv32(source.getWidth(), LOGICAL_UNITS, source.getUnits());
        imageSize.height = I32.MulDiv32(source.getHeight(), LOGICAL_UNITS, source.getUnits());
        loadLayer(source);
    }

    // reads an overlay (CDD: logos, custom data; laid out as a UFF, its size is not used) as one more layer
    public void LoadCdd(JSource source)
    {
        source.readHeader();
        // The size in this header is ignored; only LoadUff sets the page size.
        loadLayer(source);
    }

    private void loadLayer(JSource source)
    {
        RainierImageLayer layer = new RainierImageLayer(this);
        imageLayers.add(layer);
        layer.Load(source, source.getUnits(), LOGICAL_UNITS);
    }

    // a layer tells the image about each field it holds
    public void fieldNotify(FieldObject field)
    {
        fields.add(field);
    }

    public ArrayList<FieldObject> getFieldObjects()
    {
        return fields;
    }

    public Size getImageSize()
    {
        return imageSize;
    }

    public UnitTransform getTransform()
    {
        return transform;
    }

    // the objects of one type id, from all layers
    public ArrayList<RainierObject> getObjects(short id)
    {
        // A new list, in layer order. A layer with no objects of the id gives null and is skipped.
        ArrayList<RainierObject> objects = new ArrayList<RainierObject>();
        for (RainierImageLayer layer : imageLayers)
        {
            ArrayList<RainierObject> group = layer.GetObjects(id);
            if (group != null)
                objects.addAll(group);
        }
        return objects;
    }

    public ArrayList<RainierObject> getTexts()
    {
        return getObjects((short) 23);
    }

    public ArrayList<RainierObject> getPics()
    {
        return getObjects((short) 11);
    }

    public int getMaxY()
    {
        // Stays 0 when there are no layers.
        int maxY = 0;
        for (RainierImageLayer layer : imageLayers)
            maxY = Math.max(maxY, layer.getMaxY());
        return maxY;
    }

    public void draw(DrawContext context, Rect clipArea)
    {
        for (RainierImageLayer layer : imageLayers)
            layer.draw(context, clipArea);
    }

    /**
     * Draws the values of the fields where the dialog mode laid out their editors (one under the other).
     * The graphics are scaled by the zoom, the editors' bounds are not.
     */
    public void drawDialogFields(DrawContext context, Rect clipArea)
    {
        Graphics2D g = context.getGraphics();
        float zoom = ZFEditorKit.ZOOM_FACTOR;
        for (FieldObject field : fields)
        {
            JPanel target = field.getTarget();
            // Only GData fields are drawn, and only when their editor exists and sits in a
            // container.
            if (!(field.queryFieldBase() instanceof GData) || target == null || target.getParent() == null)
                continue;
            Rect area = field.getTextBlock().getBlockarea();
            // The editor's position is in zoomed pixels and the area's in logical units. For
            // example, x 200 at zoom 2 with left 1000 gives 100 - 72 = 28 points.
            double dx = target.getX() / zoom - transform.toDevice(area.left);
            double dy = target.getY() / zoom - transform.toDevice(area.top);
            g.translate(dx, dy);
            ((GData) field.queryFieldBase()).draw(context, area);
            // Undo the shift so that the next field starts from the same origin.
            g.translate(-dx, -dy);
        }
    }

    // counts the checked boxes of the field's mutex group on this image
    public int countMultiMutex(FieldObject field)
    {
        // The field itself counts when it is checked. The field must have a datum.
        int count = 0;
        CffDataProperties datum = field.getDatum();
        for (FieldObject other : fields)
        {
            CffDataProperties odatum = other.getDatum();
            if (odatum != null && odatum.m_MutexGroup.equals(datum.m_MutexGroup) && isChecked(odatum))
                count++;
        }
        return count;
    }

    /**
     * Clears the other checked boxes of the field's mutex group on this image.
     * @return the last field that was cleared, or null
     */
    public FieldObject setExclusiveDataBack(FieldObject field)
    {
        FieldObject cleared = null;
        CffDataProperties datum = field.getDatum();
        for (FieldObject other : fields)
        {
            CffDataProperties odatum = other.getDatum();
            // Skips the field itself, and any field bound to the same datum or the same data, so
            // the field is never cleared along with the others.
            if (other == field || odatum == null || odatum == datum || odatum.getData() == datum.getData())
                continue;
            if (!odatum.m_MutexGroup.equals(datum.m_MutexGroup) || !isChecked(odatum))
                continue;
            // a radio button stores its value when set, a check box "1"
            odatum.setValue(other.isRadioButton() ? "" : "0");
            cleared = other;
        }
        return cleared;
    }

    private static boolean isChecked(CffDataProperties datum)
    {
        String value = datum.getValue();
        // Empty and "0" read as unchecked; any other value reads as checked. So both values that
        // setExclusiveDataBack writes count as unchecked.
        return value.length() > 0 && !value.equals("0");
    }
}
