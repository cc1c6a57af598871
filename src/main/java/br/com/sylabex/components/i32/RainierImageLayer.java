/*
 * Holds one image layer's drawable objects in groups, one group per object type, kept in ascending
 * type priority so draw() visits them lowest first. Objects come either from a binary JSource
 * record stream or from an XSource XML tree. Both paths pass each object through AddObject, which
 * binds any fields the object carries to the owning RainierImage before storing it. Signature
 * objects can also be added directly, generated from fields with an edit role, or removed. The
 * font set and Fuidman are per-layer, and the binary loader clears the Fuidman table once its
 * stream ends.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.cff.CffFieldProperties;

import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RainierImageLayer
{
	private RainierImage _image;
	private ArrayList<ObjectGroup> GroupList	= new ArrayList<ObjectGroup>();
	private RainierFontSet			Fontset		= new RainierFontSet(this);
	private RainierFuidman			Fuidman		= new RainierFuidman(this);

	public RainierImageLayer(RainierImage image)
	{
		this._image = image;
	}

	public RainierFuidman GetFuidman()
	{
		return Fuidman;
	}

	/**
	 * QueryGroup creates a missing group instead of returning null, so an unseen type yields a
	 * new, empty list that is now part of the layer.
	 */
	public ArrayList<RainierObject> GetObjects(short id){
		I32.ObjectType  type = I32.queryObjectType(id);
		ObjectGroup  group;
		group = QueryGroup(type);

		if (group != null)
		{
			return group.Group;
		}
		else
		{
		    return null;
		}
	}

	/**
	 * Scans the groups and returns the one with an equal type. Otherwise it stops at the first
	 * group with a higher priority and inserts a new group there. For example, with groups of
	 * priority 1 and 3, asking for a priority-2 type stops at index 1 and gives 1, 2, 3. A new
	 * type is placed after any groups of equal priority.
	 */
	public ObjectGroup QueryGroup(I32.ObjectType type)
	{
		int index;
		for (index = 0; index < GroupList.size(); index++)
		{
			ObjectGroup objGroup;
			objGroup = GroupList.get(index);
			if (objGroup.Type == type)
				return objGroup;

			if (objGroup.Type.priority() > type.priority())
				break;
		}

		ObjectGroup newgroup = new ObjectGroup(type);

		GroupList.add(index, newgroup);
		return newgroup;
	}

	public RainierFontSet getFontSet()
	{
		return Fontset;
	}

	/**
	 * Reads records until one with id 0. For a known type it builds count objects and keeps those
	 * whose read returns nonzero. For an unknown type it skips size × count bytes so the next
	 * header lines up.
	 */
	public void Load(JSource source, int sourceUnits, int targetUnits)
	{
		LoadContext context = new LoadContext(source, this, sourceUnits, targetUnits);
		RecordHeader head = new RecordHeader();
		do
		{
			context.ReadRecord(head);

			if (head.count != 0)
			{
				I32.ObjectType currentType = I32.queryObjectType(head.id);
				ObjectGroup currentgroup;
				if (currentType != null)
				{
					currentgroup = this.QueryGroup(currentType);
					// Post-decrement runs the body exactly count times: a count of 3 gives three
					// objects and leaves count at -1.
					while (head.count-- > 0)
					{
						RainierObject current = currentType.construct();
						if (current.read(context, head.id) != 0)
							AddObject(currentgroup, current);
					}
				}
				else
					source.position(source.position() + head.size * head.count);
			}
		} while (head.id != 0);
		// Runs once, after the terminating record has been read.
		Fuidman.DestructFuidtable();
	}
	
	public void Load(XSource source, int units, int logicalUnits)
	{
		// Fonts are read before any other group. Each font element is given its list position as
		// an "id" attribute in the DOM before its read is called.
		source.setLoadInfo(this, units, logicalUnits);
		{
			List<Node> fonts = source.getFonts();
			I32.ObjectType  currentType;
			ObjectGroup  currentgroup ;
			currentType = I32.queryObjectType((short)7);
			currentgroup = this.QueryGroup(currentType);
			for (int i = 0; i < fonts.size(); ++i)
			{
				Node node = fonts.get(i);
				((Element)node).setAttribute("id", "" + i);
				RainierObject current = currentType.construct();
				if (current.read(source, node))
				{
					AddObject(currentgroup, current);
				}
			}
		}
		
		// LOAD each layer
		LoadGroup(source, "rectangles", "rectangle", (short)2);
		LoadGroup(source, "roundrectangles", "roundrectangle", (short)15);
		LoadGroup(source, "lines", "line", (short)36);
		LoadGroup(source, "bitmaps", "bitmap", (short)11);
		LoadGroup(source, "bitmapfields", "bitmapfield", (short)35);
		LoadGroup(source, "texts", "text", (short)23);
		LoadGroup(source, "fields", "field", (short)38);
		LoadGroup(source, "inlinetexts", "inlinetext", (short)29);
		LoadGroup(source, "signatures", "signature", (short)28);
		
		
	}
	
	private void LoadGroup(XSource source, String group, String name, short id)
	{
		List<Node> nodeList = source.getNodes(group, name);
		I32.ObjectType  currentType = I32.queryObjectType(id);
		ObjectGroup  currentgroup = this.QueryGroup(currentType);
		
		for (Node node : nodeList)
		{
			RainierObject current = currentType.construct();
			if (current.read(source, node))
				AddObject(currentgroup, current);
		}
	}
	
	/**
	 * For every field whose properties carry an edit role, one signature is made. If both area
	 * offsets are zero or less, it covers the whole block. Otherwise one signature is made per
	 * line up to getLinesMax, each lineHeight + leading tall and stacked from the block top. For
	 * example, top 100, height 12 and leading 2 over three lines give bands 100–114, 114–128 and
	 * 128–142, with left and right edges taken per line.
	 */
	public void generateRoleBasedSignatures()
	{
		I32.ObjectType  fieldType = I32.queryObjectType((short)38);
		ObjectGroup  fieldGroup = QueryGroup(fieldType);

		for (RainierObject fieldObj : fieldGroup.Group)
		{
			FieldBase base = fieldObj.queryFieldBase();
			if (base != null)
			{
				for (short currentField = 0; currentField < base.getFieldCount(); ++currentField)
				{
					FieldObject field = base.getFieldByIndex(currentField);
					if (field != null)
					{
                        CffFieldProperties fieldProps = field.getProperties();
                        if (fieldProps != null && fieldProps.m_SmartScript.isEditRole())
                        {
                        	TextBlock textBlock = field.getTextBlock();
                        	if(textBlock.getAreaStartOffset() <= 0 && textBlock.getAreaendOffset() <= 0)
                        		addSignature(null, textBlock.getBlockarea(), fieldProps.m_SmartScript.getSigInfo());
                        	else
                        	{
                        		int top = textBlock.getBlockarea().top;
                        		int lineHeight = textBlock.getLineHeight();
                        		int leading = textBlock.getLeading();
                        		
                        		 for (int i = 0; i < textBlock.getLinesMax(); ++i) 
                        		 {
                        			 int bottom = top + lineHeight + leading;
                        			Rect lineArea = new Rect(textBlock.getArealeft(i), 
                        									top,
                        									textBlock.getArearight(i), 
                        									bottom);
                        			addSignature(null, lineArea, fieldProps.m_SmartScript.getSigInfo());
                                	top = bottom;
                        		 }
                        	}
                        }
					}
				}
			}
		}
    }
	
	public GSignature addSignature(Rectangle2D area, String params)
	{
		return addSignature(area, null, params);
	}
	
	/**
	 * A non-null Rectangle2D wins, and the Rect is used only when it is null. The public overload
	 * always passes a null Rect. The result is null only when id 28 maps to no type.
	 */
	private GSignature addSignature(Rectangle2D area2D, Rect area, String params)
	{
		I32.ObjectType  currentType = I32.queryObjectType((short)28);
		if (currentType != null)
		{
			ObjectGroup  currentgroup = this.QueryGroup(currentType);
			GSignature current = (GSignature) currentType.construct();
			if (area2D == null)
			{
				current.setup(area, params);
			}
			else
			{
				current.setup(area2D,  params);
			}
			AddObject(currentgroup, current);
			return current;
		}
		return null;
	}
	
	/**
	 * Removes the first signature whose sign field is the same object, compared by reference; it
	 * returns quietly when none matches. The cast requires every object in the group to be a
	 * GSignature.
	 */
	public void removeSignature(SignField field)
	{
		I32.ObjectType currentType = I32.queryObjectType((short)28);
		if (currentType != null)
		{
			ObjectGroup currentgroup = this.QueryGroup(currentType);
			Iterator iterator = currentgroup.Group.iterator();
			RainierObject obj;
			GSignature sig;
			do
			{
				if (!iterator.hasNext())
					return;
				obj = (RainierObject)iterator.next();
				sig = (GSignature)obj;
			} while (sig.getSignField() != field);
			currentgroup.Group.remove(obj);
		}
	}
	
	public void removeAddedSignatures()
	{
		I32.ObjectType currentType = I32.queryObjectType((short)28);
		if (currentType != null)
		{
			ObjectGroup currentgroup = this.QueryGroup(currentType);
			// Walking from the end means each removal cannot shift an element that has not been
			// visited yet.
			for (int i = currentgroup.Group.size(); i > 0; --i)
			{
				GSignature sig = (GSignature)currentgroup.Group.get(i-1);
				if (sig.isAdded())
				{
					currentgroup.Group.remove(sig);
				}
			}
		}
	}

	/**
	 * Returns 1 when the id maps to a type and the object was stored, and 0 otherwise.
	 */
	public short 		AddObject(short objectid, RainierObject object)
	{
	    I32.ObjectType currentType = I32.queryObjectType(objectid);

	    if (currentType != null)
	    {
	    	AddObject(QueryGroup(currentType), object);
	    	return 1;
	    }
	    else
	    	return 0;
	}

	/**
	 * Each non-null field is bound to the image and reported through fieldNotify before the object
	 * joins its group.
	 */
	private void AddObject(ObjectGroup  currentgroup, RainierObject current)
	{
		FieldBase fieldInfo = current.queryFieldBase();
		if (fieldInfo != null)
		{
			for (short currentField = 0; currentField < fieldInfo.getFieldCount(); ++currentField)
			{
				FieldObject field = fieldInfo.getFieldByIndex(currentField);
				if (field != null)
				{
					field.setImage(_image);
					_image.fieldNotify(field);
				}
			}
		}
		currentgroup.Group.add(current);
	}

	/**
	 * Groups are drawn in list order, so groups of higher priority paint after those of lower
	 * priority. Only objects that intersect the clip area are drawn.
	 */
	public void draw(DrawContext context, Rect clipArea)
	{
		for(ObjectGroup group : GroupList)
		{
			// groups with priority 0 are not drawn
			if (group.Type.priority() == 0)
				continue;

			for(RainierObject obj : group.Group)
			{
				if (obj.intersect(clipArea))
					obj.draw(context, clipArea);
			}
		}
	}
	
	/**
	 * Takes the largest bottom among the objects in drawn groups; it gives 0 when there are none,
	 * or when every bottom is negative.
	 */
	public int  getMaxY()
	{
		int maxY = 0;

		for(ObjectGroup group : GroupList)
		{
			// groups with priority 0 are not drawn
			if (group.Type.priority() == 0)
				continue;

			for(RainierObject obj : group.Group)
			{
				maxY = Math.max(obj.getBottom(), maxY);
			}
		}
		return maxY;
	}
}
