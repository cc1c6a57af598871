/*
 * Represents one page of a form. EnumRead fills the reference list from the "Image" entry of a POI
 * directory, and load() builds the page from those references: the first is passed to LoadUff, and
 * the rest are passed to LoadCdd on top of it. After loading, the page's text objects are
 * numbered, and the strikeout and highlight managers look texts up by those numbers, so they
 * depend on that numbering having run. Datum lookups check the page's own datums before falling
 * back to the parent JLanForm, and recalculation and data changes are forwarded to the form.
 * Signature calls all act on the first image layer, so at least one layer must exist.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.cff.CffFormPage;
import br.com.sylabex.components.i32.fieldcolor.FieldColorItem;
import br.com.sylabex.components.i32.fieldcolor.FieldColorManager;
import br.com.sylabex.components.i32.strikout.HighlightManager;
import br.com.sylabex.components.i32.strikout.StrikeoutManager;
import br.com.sylabex.components.i32.strikout.StrikoutItem;
import br.com.sylabex.components.script.ScriptEngine;

import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.geom.Rectangle2D;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;

public class JLanPage extends RainierImage
{
	protected JLanForm _parent = null;
	protected CffFormPage	m_cffPage;
	protected int pageNumber;
	/**
	 * References in the order EnumRead read them; index 0 feeds LoadUff and every later index
	 * feeds LoadCdd.
	 */
	protected ArrayList<JReference> _refSet = new ArrayList<JReference>();
	private Spyglass _spyglass = null;
	private DefaultMutableTreeNode pageNode;
	private boolean isAddendum = false;

	public JLanPage(JLanForm parent, int number)
	{
		_parent = parent;
		pageNumber = number;
		m_cffPage = new CffFormPage(parent, this);

	}

	public ArrayList<JReference> getReferenceList()
	{
		return _refSet;
	}

	/**
	 * Reads the whole stream, then loops: each pass reads a 2-byte length and then that many
	 * bytes, and turns them into one JReference. The loop ends when RWScramble returns false. It
	 * returns true even when an exception stops parsing; references read before the failure stay
	 * in the list.
	 */
	protected boolean EnumRead(DirectoryEntry dir)
	{
		try
		{
			
			DocumentEntry img = (DocumentEntry)dir.getEntry("Image");
			DocumentInputStream docStream = new DocumentInputStream(img);
			byte[] bufDescr = new byte[docStream.available()];
			docStream.read(bufDescr);
			docStream.close();
			 	  
			//parse the reference set
			ByteBuffer stream = ByteBuffer.wrap(bufDescr);
			byte[] target = new byte[4];
			ByteBuffer bfTarget = ByteBuffer.wrap(target);
			// Byte order matters only for the getShort call on this reused 4-byte buffer.
			bfTarget.order(ByteOrder.LITTLE_ENDIAN);
		    while (_parent._parent.RWScramble(false, bfTarget, 2, stream))
		    {
		    	// The same buffer is reused on every pass, so rewinding makes getShort read its
		    	// first two bytes regardless of where the previous write left the position.
		    	bfTarget.rewind();
		    	// The length is a signed short, so a stored 0xFFFF reads as -1; new byte[-1] then
		    	// throws, and the catch ends the parse.
		    	short len = bfTarget.getShort(); 
		    	ByteBuffer bb = ByteBuffer.wrap(new byte[len]);
		    	_parent._parent.RWScramble(false, bb, len, stream);
				// The bytes are decoded with the platform default charset.
				_refSet.add(new JReference(new String(bb.array()), _parent._parent));
		    }

		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	public void load()
	{
		// Runs only while no layers exist, so repeated calls after a successful load do nothing.
		if (imageLayers.size() == 0)
		{		
			
			byte[] uffBytes = _refSet.get(0).resolveEmbedded();
			// With no base bytes the page returns early, skipping the overlays and text numbering.
			if(uffBytes == null || uffBytes.length==0)
			{
				return;
			}
			
			// parse UFF
			JSource source = new JSource(uffBytes);
			try
			{
				LoadUff(source);
			}
			catch(Exception e)
			{
				// A failed base load shows a message but still goes on to load the overlays and
				// number the texts.
				JOptionPane.showMessageDialog(null, Resources.global.getString("CANT_LOAD_UFF"));
				e.printStackTrace();
			}
			
			// parse CDD 
			if (_refSet.size() > 1)
			{
				// Each remaining reference is loaded in list order; a failure in one is only
				// printed, and the loop continues with the next.
				for (int index = 1; index < _refSet.size(); index++)
				{
					uffBytes = _refSet.get(index).resolveEmbedded();
					source = new JSource(uffBytes);
					try
					{
						LoadCdd(source);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			
			// Numbering comes after every reference is loaded, so texts from the base and from all
			// overlays get indexes.
			indexTexts();
		}
	}
	public void set_Component(Spyglass spyglass)
	{
		this._spyglass = spyglass;
	}
	public Spyglass get_Component()
	{
		if(_spyglass!=null)
		{
			return _spyglass;
		}else
		{
		  return null;	
		}
	}

	@Override
	public void renewDatumValue(FieldObject field)
	{
		_parent.CalculateField(field, this, 2, true);
	}
	
	/**
	 * Gives the source properties to the first field that has not yet matched and whose
	 * description equals m_fieldDesc exactly. At most one field changes per call, and the result
	 * is true on every path.
	 */
	public boolean SetMatchField(CffFieldProperties source)
	{
		if(fields.size() == 0){
			return true;
		}

		for(FieldObject field : fields){
			if ( !field.hasFieldMatched() && field.getDescription().compareTo(source.m_fieldDesc) == 0 )
			{
				field.setProperties(source);
				return true;
			}
		}
		return true;
	}
	
	public JLanForm getForm()
	{
		return _parent;
	}

	public DataCollection getDatums()
	{
		return m_cffPage.m_pDatumRecGroup.m_datums;
	}

    public ArrayList<FieldObject> getFieldsFromId(int dataId)
    {
        // Stays null when no field has the id, so callers get null rather than an empty list;
        // initFields checks for this.
        ArrayList<FieldObject> found_fields = null;

		for(FieldObject field : fields){
			if (field.getDataId() == dataId)
			{
				if (found_fields == null)
					found_fields = new ArrayList<FieldObject>();
				found_fields.add(field);
			}
		}

		return found_fields;
    }
    
    public void linkFieldsToDatum(CffDataProperties oDatum)
    {

		for(FieldObject field : fields){
			if (field.getDataId() == oDatum.m_sDataId)
			{
				field.setDatum(oDatum);
			}
		}
    }
    
    /**
     * A field takes properties from each addendum field that has the same data id and an equal
     * description. Each such match also makes the form match that addendum datum for this page.
     * The final sort uses FieldObject's natural ordering.
     */
    public void initFields(JLanPage addendum)
    {
		for(FieldObject field : fields){
            ArrayList<FieldObject> addFields = addendum.getFieldsFromId(field.getDataId());

            if (addFields != null)
            {
        		for(FieldObject addField : addFields){
        			if (addField.getDescription().equals(field.getDescription()))
        			{
        				field.setProperties(addField.getProperties());
        				_parent.SetMatchDatum(addField.getDatum(), this);                            
        			}
        		}
            }
		}
		
		// re-sort the list
		Collections.sort(fields);	
    }

	/**
	 * The page's datums win; if m_cffPage is null or has no entry for the id, the form's datum is
	 * returned, and that may itself be null.
	 */
	public CffDataProperties getDatum(int dataId)
	{
		CffDataProperties datum = null;
		if(m_cffPage != null)
		   datum = m_cffPage.m_pDatumRecGroup.m_datums.get(dataId);
		if (datum != null)
			return datum;
		return _parent.getDatum(dataId);
	}   

	public void getSectionHeaders(ArrayList<SectionHeader> list)
	{
		for(FieldObject field : fields)
		{
			// Fields with no properties, an empty header or the header "Section" in any letter
			// case produce no entry.
			if((field.getProperties() != null) &&
					(field.getProperties().m_sectionHeader.length() > 0) &&
					(!(field.getProperties().m_sectionHeader.equalsIgnoreCase("Section")))) 
				list.add(new SectionHeader(pageNumber, field, null,_spyglass));
		}
	}
	
	@Override
	public ScriptEngine getVBinstance()
	{
		return _parent.vbInstance;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}
	
	/**
	 * Texts are re-stamped with the new page number: when page 3 becomes page 2, every text is
	 * indexed again with page 2.
	 */
	public void decrementPageNumber()
	{
		pageNumber--;
		indexTexts();
	}

	@Override
	public void dataChange(CffDataProperties oDatum)
	{
		_parent.dataChange(oDatum, this);
		
	}

	@Override
	public boolean recalcAll(int initialize)
	{
		return _parent.recalcAll(initialize);	
	}

	public CffFormPage getcffPage()
	{
		return m_cffPage;
	}
	
	public void setNode(DefaultMutableTreeNode pageNode)
	{
		this.pageNode = pageNode;
	}

	public DefaultMutableTreeNode getNode()
	{
		return pageNode;
	}
	
	public void setAddendum(boolean isAddendum)
	{
		this.isAddendum = isAddendum;		
	}
	
	public boolean getAddendum()
	{
		return isAddendum;
	}

	/**
	 * Numbers texts 1, 2, 3… in getTexts order. The cast requires every text object to be a GText.
	 */
	void indexTexts()
	{
		ArrayList<RainierObject> texts = getTexts();
		int index = 1;
		for(RainierObject obj : texts)
		{
			GText text = (GText)obj;
			text.setTextIndex(index++, this.pageNumber);
		}
	}

	public void installStrikeout(StrikeoutManager manager)
	{
		// Each text's index from indexTexts selects its items; a null list means that text has
		// none.
		ArrayList<RainierObject> fields = getTexts();

		for(RainierObject obj : fields)
		{
			GText text = (GText)obj;

			List<StrikoutItem> items = manager.getItemsForIndex(text.getTextIndex());
			if (items != null)	
				text.installStrikeOut(items);
		}
	}
	
	public void installColorChanges(FieldColorManager manager)
	{
		ArrayList<FieldColorItem> colors;
		
		colors = manager.getItems();
		// Each color index is a zero-based position in the objects with id 38, the same id the
		// layer loads "field" nodes under. An index at or past the list size throws.
		ArrayList<RainierObject> fieldObjs = getObjects((short)38);
		
		for( FieldColorItem color : colors )
		{
			GData oField = (GData) fieldObjs.get(color.getIndex());
			oField.installColorChange(color);
		}
	}
	
	public void installHighlight(HighlightManager manager)
	{
		ArrayList<RainierObject> texts = getTexts();
		for(RainierObject obj : texts)
		{
			GText text = (GText)obj;
			List<StrikoutItem> items = manager.getItemsForIndex(text.getTextIndex());
			if (items != null)	
				text.installHighlight(items);
		}
	}
	
	public GSignature addSignature(Rectangle2D area, String params)
	{
		// Uses only the first layer; with no layers loaded, get(0) throws
		// IndexOutOfBoundsException.
		RainierImageLayer layer = imageLayers.get(0);
		return layer.addSignature(area, params);
	}
	
    public void removeSignature(SignField field)
    {
        RainierImageLayer layer = imageLayers.get(0);
        layer.removeSignature(field);
    }
    
    public void removeAddedSignatures()
    {
        RainierImageLayer layer = imageLayers.get(0);
        layer.removeAddedSignatures();
    }

	public void generateRoleBasedSignatures()
	{
		RainierImageLayer layer = imageLayers.get(0);
		layer.generateRoleBasedSignatures();
    }
}
