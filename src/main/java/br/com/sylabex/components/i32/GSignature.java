/*
 * Serves as both the drawable signature object and the FieldBase of its single FieldObject, so
 * calls made on that field come back here. Its rectangle, pen and shadow colours and description
 * are loaded either from one of three binary record layouts, chosen by record id, or from an XML
 * node, and the edges are then passed through the loader's TransformUnits. setup instead creates
 * an added signature at run time, with placeholder field and datum properties whose ids are -1.
 * setSignField converts the current area from thousandths of an inch to 72-per-inch points, so the
 * area must be set before it is called. Most FieldBase callbacks do nothing or return null, zero
 * or false.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;

import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public class GSignature 
extends RainierObject
implements FieldBase
{
	/**
	 * Layout for record id 12: a short data id, then the area, pen colour, shadow colour and
	 * description offset; this layout has no element id offset, so it is set to zero.
	 */
	static final class GSignature1 {
		public static short size() {
				return 30;
		}

		private static void load(GSignature me, LoadContext context)
		{
			me.field.setDataId( context.getShort() );
			me.area.read( context );
			me.penColour = context.getInt();
			me.shadowColour = context.getInt();
			me.descOffset = context.getInt();
			me.elementIDOffset = 0;
		}
	}

	static final class GSignature2 {
		public static short size() {
			return 34;
		}
	
		/**
		 * Same order as the id 12 layout, plus an element id offset read from the stream.
		 */
		private static void load(GSignature me, LoadContext context)
		{
			me.field.setDataId( context.getShort() );
			me.area.read( context );
			me.penColour = context.getInt();
			me.shadowColour = context.getInt();
			me.descOffset = context.getInt();
			me.elementIDOffset = context.getInt();
		}
	}

	static final class GSignature3 {
		public static short size() {
				return 36;
		}

		/**
		 * Reads the data id as an int instead of a short; otherwise it matches the id 20 layout.
		 */
		private static void load(GSignature me, LoadContext context)
		{
			me.field.setDataId( context.getInt() );
			me.area.read( context );
			me.penColour = context.getInt();
			me.shadowColour = context.getInt();
			me.descOffset = context.getInt();
			me.elementIDOffset = context.getInt();
		}
	}

	/**
	 * The one field of this object; getFieldByIndex and getFieldCount expose it as index 0 of a
	 * count of 1.
	 */
	private FieldObject field;

	private Rect area = new Rect();
	private int penColour;
	private int shadowColour;
	private int descOffset;
	private int elementIDOffset;
	/**
	 * Specific information stored in a SignSure type field
	 */
	private SignField signField;
	/**
	 * Indicate if this is a SignSure added field
	 */
	private boolean isAdded = false;
	public GSignature()
	{
		// Passing this makes every FieldObject forward call land on the FieldBase methods below.
		field = new FieldObject( this );
	}

	/*
	 * Create a Signature Field in specified rectangle at specified location with SignSure params
	 */
	public void setup( Rectangle2D crect, String params )
	{
		// Create a uff rectangle and call the route method
		// convert the rectangle in pixel to units

		// Convert point to units: 0.001 in
		int pixelPerInch = 72;
		int unitPerInch	 = 1000;
		double left   = crect.getX();
		double top    = crect.getY();
		double right  = left + crect.getWidth();
		double bottom = top + crect.getHeight();

		Rect uffrect = new Rect();
		// Each edge is scaled from points to thousandths of an inch and rounded; for example, x 36
		// with width 72 gives left 500 and right 1500.
		uffrect.left   = (int)Math.round(left   * unitPerInch / pixelPerInch);
		uffrect.top    = (int)Math.round(top    * unitPerInch / pixelPerInch);
		uffrect.right  = (int)Math.round(right  * unitPerInch / pixelPerInch);
		uffrect.bottom = (int)Math.round(bottom * unitPerInch / pixelPerInch);

		setup( uffrect, params );
		// Set after delegating, so only rectangles given in points are marked as added; a direct
		// call with a Rect leaves the flag as it was.
		isAdded = true;
	}


	/* Sets up a signature field without an associated datum in the given UFF rectangle,
	 * using the given SignSure params
	 */
	public void setup( Rect rect, String params)
	{
		// The field and its placeholder datum both use id -1.
		field.setDataId( -1 );
		area = rect;
		
		field.setDescription( "AddedSig" );
		
		/* Add status Properties in FieldObject */
		CffFieldProperties bogusFieldInfo = new CffFieldProperties();
		bogusFieldInfo.setNewSignatureEditMode();
		bogusFieldInfo.m_formatAddInfo = params;
		// The field properties are set before the datum because setDatum may read m_formatAddInfo
		// from them; setProperties also links them back to this field.
		field.setProperties( bogusFieldInfo );

		/* Add Datum Properties in FieldObject */
		int id = -1;
		CffDataProperties bogusDatumInfo = new CffDataProperties(	id );
		bogusDatumInfo.m_MutexGroup = "";
		bogusDatumInfo.setData( new ClsData());
		field.setDatum( bogusDatumInfo );
	}

	public SignField getSignField()
	{
		return signField;
	}

	public void setSignField( SignField sField )
	{
		// getParams may return null here when there are no properties or the format info is empty.
		signField = sField;
		// Initialize that required parameters
		signField.initialize( getParams() );
		
		// Convert units to point: 0.001 in --> 1 in
		// Calculate the size
		java.awt.Rectangle actualArea = new java.awt.Rectangle();
		int pixelPerInch = 72;
		int unitPerInch	 = 1000;
		// MulDiv32 converts thousandths of an inch back to points; for example, an area 1000 units
		// wide becomes 72 wide, and width and height come from edge differences.
		actualArea.x      = I32.MulDiv32( area.left, pixelPerInch, unitPerInch );
		actualArea.y      = I32.MulDiv32( area.top, pixelPerInch, unitPerInch );
		actualArea.width  = I32.MulDiv32( area.right-area.left, pixelPerInch, unitPerInch );
		actualArea.height = I32.MulDiv32( area.bottom-area.top, pixelPerInch, unitPerInch );
		// Set bounds according to actual area on screen
		signField.setArea( actualArea );
		signField.setAdded( isAdded );
	}
	
	/**
	 * Get CFF parameters
	 * 
	 * @return parameters
	 */
	public String getParams()
	{
		// Null, not an empty string, is returned when there are no properties or the format info
		// is empty.
		String params = null;
		CffFieldProperties fieldInfo = field.getProperties();
		if( fieldInfo != null )
		{
			// Get the parameters
			if( fieldInfo.m_formatAddInfo != null && fieldInfo.m_formatAddInfo.length() > 0 )
			{
				params = fieldInfo.m_formatAddInfo;
			}
		}
		return params; 
	}
	
	public boolean isAdded()
	{
		return isAdded;
	}
	
	/**
	 * The area is passed in its stored units, together with whatever SignField was last set.
	 */
	public void draw( DrawContext dc, Rect updateRect )
	{
		// We have to ask signField to draw
		dc.renderSignature( area.left, area.top, area.right, area.bottom, signField );
	}

	public short read(LoadContext context, short id )
	{
		// Ids 12, 20 and 28 select the layout; any other id loads nothing, yet the existing edges
		// are still transformed below.
		switch (id) {
			case 12: GSignature1.load(this, context); break;
			case 20: GSignature2.load(this, context); break;
			case 28: GSignature3.load(this, context); break;
			default: break;
		}
		
		area.left = context.TransformUnits( area.left );
		area.top  = context.TransformUnits( area.top );
		area.right  = context.TransformUnits( area.right );
		area.bottom = context.TransformUnits( area.bottom );

		String description = context.readHeapText( descOffset );
		// Returns 0 when the description cannot be read, before element ids are handled; success
		// returns 1.
		if( description == null )
		{
			return 0;
		}
		field.setDescription(description);

		v5LoadElementids( elementIDOffset );
		return 1;
	}

	public boolean read( XSource xread, org.w3c.dom.Node me )
	{
		// Missing dataid, pencolor and shadowcolor attributes default to 0; no element id offset
		// is read from XML, and this method returns true in every case.
		field.setDataId( XmlUtil.getAttribute( me, "dataid", 0 ) );
		area.read( xread, XmlUtil.getSingleNode( me, "area" ) );

		penColour = XmlUtil.getAttribute(me,"pencolor",0);
		shadowColour = XmlUtil.getAttribute(me,"shadowcolor",0);

		field.setDescription( XmlUtil.getAttribute( me, "description" ) );
		
		area.left = xread.TransformUnits( area.left );
		area.top  = xread.TransformUnits( area.top );
		area.right  = xread.TransformUnits( area.right );
		area.bottom = xread.TransformUnits( area.bottom );


		return true;
	}

	/**
	 * Element IDs of the signature are not loaded
	 */
	private void v5LoadElementids( int loadPtr_ofi ) {
	}

	public FieldBase queryFieldBase() {
		return this;
	}

	public FieldObject getFieldByIndex( short idx )
	{
		// The assertion only runs when assertions are enabled; otherwise any index returns the
		// same field.
		assert idx == 0;
		return field;
	}

	public short getFieldCount()
	{
		return 1;
	}

	/**
	 * Matches the newest record id that read accepts.
	 */
	short getID() {
		return 28;
	}

	boolean intersect( Rect updateRect )
	{
		return area.intersects( updateRect );
	}

	int getBottom()
	{
		return area.bottom;
	}


	public GFont getFont( FieldObject field )
	{
		return null;
	}

	public int getAlignment( FieldObject field )
	{
		return 0;
	}

	public boolean contains( FieldObject field, int xPos, int yPos )
	{
		return false;
	}

	public void detachField( FieldObject field )
	{
	}

	public void editUpdate( FieldObject field, Container sel )
	{
	}

	public void fillArea( FieldObject field, Graphics2D graphics )
	{
	}

	public void focusGained( FieldObject field, FocusEvent event )
	{
	}

	public void focusLost( FieldObject field, FocusEvent event, boolean sendChangesToServer )
	{
	}

	public boolean consumesEnter( FieldObject field )
	{
		return false;
	}

	public Color getTextColor( FieldObject field )
	{
		return null;
	}

	public void changeTextColor( FieldObject field, Color color )
	{
	}

	public void drawFastFill( FieldObject field, DrawContext dc, Rect updateRect )
	{
	}

	public int getLinesMax( FieldObject field )
	{
		return 0;
	}

	public JPanel getTarget( FieldObject field )
	{
		return null;
	}
	public JPanel getTargetAdjusted( FieldObject field ) 
	{
		return null;
	}
	/**
	 * Because this returns false, FieldObject.isDisplayable is false for signatures whatever their
	 * properties say.
	 */
	public boolean isDisplayable( FieldObject field )
	{
		return false;
	}

	/**
	 * Likewise FieldObject.isEditable is always false, so updateConditions makes the target
	 * unfocusable.
	 */
	public boolean isEditable( FieldObject field )
	{
		return false;
	}

	public void reduceFont( FieldObject field )
	{
	}

	public void restoreFont( FieldObject field )
	{
	}

	public int testFit( FieldObject field, String proposal )
	{
		return 0;
	}

	public ActionListener getActionListener( FieldObject field )
	{
		return null;
	}

	public int getTextHeight( FieldObject field, int option )
	{
		return 0;
	}

	public TextBlock getTextBlock()
	{
		return null;
	}

	public void setData( FieldObject field, String value )
	{
	}

	public boolean shouldVerify()
	{
		return false;
	}

	public int getPenColor() {
		return penColour;
	}


	public int getShadowColor() {
		return shadowColour;
	}

}
