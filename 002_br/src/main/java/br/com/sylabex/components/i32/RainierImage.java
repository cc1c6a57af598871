package br.com.sylabex.components.i32;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.script.ScriptEngine;

import java.util.ArrayList;

// A page image: its layers of objects and the fields that they hold.
public abstract class RainierImage
{
    protected ArrayList<RainierImageLayer> imageLayers = new ArrayList<RainierImageLayer>();
    protected ArrayList<FieldObject> fields = new ArrayList<FieldObject>();
    protected Size imageSize = new Size();
    // 1000 form units per inch, 72 points per inch
    protected UnitTransform transform = new UnitTransform(1000, 72);

    public abstract void renewDatumValue(FieldObject field);

    public abstract ScriptEngine getVBinstance();

    public abstract void dataChange(CffDataProperties datum);

    public abstract boolean recalcAll(int initialize);

    // reads the page image (UFF) as the first layer
    public void LoadUff(JSource source)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    // reads an overlay (CDD: logos, custom data) as one more layer
    public void LoadCdd(JSource source)
    {
        throw new UnsupportedOperationException("missing: [engine]");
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

    // draws the fields one under the other, as the dialog mode lays them out
    public void drawDialogFields(DrawContext context, Rect clipArea)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    // counts the checked boxes of the field's mutex group on this image
    public int countMultiMutex(FieldObject field)
    {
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
        return value.length() > 0 && !value.equals("0");
    }
}
