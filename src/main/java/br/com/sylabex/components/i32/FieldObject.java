package br.com.sylabex.components.i32;

import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.script.ScriptEngine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * This class holds the base object data fields obtained from the UFF file
 * and forwards field operations to its FieldBase.
 * 
 * It also holds the other properties in extensible format for our specific need (from CFF file)
 * 
 * When no CFF field properties matched, m_fieldProperties is null.
 */

public class FieldObject  
implements Comparable<FieldObject>
{

	private static final long serialVersionUID = -4545795338788646537L;
	private FieldBase fieldBase;
	/**
	 * The data ID of the field
	 */
	private int dataId;
	/**
	 * The description of the field
	 */
	private String description;
	private RainierImage image;
	
	/**
	 * Field properties extracted from the CFF file (if any)
	 */
	private CffFieldProperties				m_fieldProperties;
	private CffDataProperties				m_datumProperties;
	
	private boolean dialogMode;

	public FieldObject( FieldBase fieldBase )
	{
		this.fieldBase = fieldBase;
	}
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * @return Returns the description.
	 */
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * @param id The id to set.
	 */
	public void setDataId( int id )
	{
		dataId = id;
	}
	
	/**
	 * @return Returns the id.
	 */
	public int getDataId()
	{
		return dataId;
	}

	public FieldBase queryFieldBase() {
		return fieldBase;
	}

	public void setImage( RainierImage image )
	{
		this.image = image;
	}

	public RainierImage getImage()
	{
		return image;
	}

	// --------------------------------------------------------------
	// DATUM PROPERTIES
	// --------------------------------------------------------------
	public CffDataProperties getDatum()
	{
		return m_datumProperties;
	}

	public void setDatum( CffDataProperties datum )
	{
		m_datumProperties = datum;
		mlsFix(datum);
	}
	
	/**
	 * Adjust the data type to NORMAL if needed
	 */
	private void mlsFix(CffDataProperties datum) {
		// Only data type 3 is rewritten. This reads m_fieldProperties, so setProperties must run
		// before setDatum; GSignature.setup keeps that order.
		if ((datum.getDataType() == 3)) {
			String mask = m_fieldProperties.m_formatAddInfo.trim();
			int valToStoreLen = mask.length();
			// for SignSure MLS is stored as NORMAL datum
			if (valToStoreLen > 0) {
				// A non-empty trimmed mask turns the datum into type 0 and can only grow the
				// document limit. For example, a 40-character mask raises a max length of 20 to
				// 40, but a max length of 60 stays 60.
				datum.m_sDataType = 0;
				
				// we need to increase the size according to SignSure MLS
				ZipPlainDocument datumDoc = datum.getData().datumDoc;
				if(datumDoc.getMaxLength() < valToStoreLen)
					datumDoc.setMaxLength(valToStoreLen);
			
				// edit mode
				m_fieldProperties.setNewSignatureEditMode();
			}
		}
	}

	// ------------
	// -- CONDITIONS/VALIDATIONS
	// ----------------------------------------------------------------------------------------------------

	public CffFieldProperties getProperties()
	{
		return m_fieldProperties;
	}
	public void setProperties( CffFieldProperties source )
	{
		m_fieldProperties = source;
		//add pointer to fieldObject
		source.parentField = this;
		
		// The tab-stop flag is copied only when a datum is already attached. If setDatum runs
		// later, this flag is not refreshed here.
		if( m_datumProperties != null )
		{
			m_datumProperties.m_bHasTabStopField = ( m_fieldProperties.m_sTabStop != 1 );
		}
	}

	public void setDialogMode( boolean newMode )
	{
		dialogMode = newMode;
	}

	public boolean isDialogMode()
	{
		return dialogMode;
	}


	public boolean hasFieldMatched()
	{
		return m_fieldProperties != null;
	}

	/**
	 * Orders fields by tab order alone, so both fields need matched properties. Equal tab orders
	 * return 0 even for different fields, so this ordering does not agree with equals.
	 */
	public int compareTo( FieldObject same )
	{
		if( m_fieldProperties.m_sTabOrder == same.m_fieldProperties.m_sTabOrder )
		{
			return 0;
		}
		else if( m_fieldProperties.m_sTabOrder < same.m_fieldProperties.m_sTabOrder )
		{
			return -1;
		}
		return 1;		
	}

	public void fillArea( Graphics2D g2d )
	{
		fieldBase.fillArea( this, g2d );
	}

	public void focusGained( FocusEvent e )
	{
		fieldBase.focusGained( this, e );
	}

	public void focusLost( FocusEvent e, boolean sendChangesToServer )
	{
		fieldBase.focusLost( this, e, sendChangesToServer );
	}

	public GFont getFont()
	{
		return fieldBase.getFont( this );
	}
	
	/**
	 * Returns a properly positioned target for this field
	 * 
	 * @return JPanel
	 */
	public javax.swing.JPanel getTargetAdjusted()
	{
		return fieldBase.getTargetAdjusted( this );
	}

	public void setData( String data )
	{
			fieldBase.setData( this, data );
	}

	public void editUpdate( Container sel )
	{
		fieldBase.editUpdate( this, sel );
	}

	public boolean isDisplayable()
	{
		// With no matched properties, only the FieldBase decides whether the field is displayed.
		if( fieldBase.isDisplayable(this) )
		{
			//make sure there is something valid for the properties...
			boolean displayFlag = m_fieldProperties == null || m_fieldProperties.GetDisplayCond();
			return displayFlag;
		}
		return false;
	}

	public boolean isEditable()
	{
		if( fieldBase.isEditable(this) )
		{
			//make sure there is something valid for the properties...
			boolean tabFlag =!Spyglass.fieldLocked && ( m_fieldProperties == null || m_fieldProperties.GetTabCond() );
			return tabFlag;
		}
		return false;
	}

	public boolean isRoleBased()
	{
		return m_fieldProperties != null && m_fieldProperties.isRoleBased();
	}
	


	
	/**
	 * @return Horizontal alignment based on Win32 DT_LEFT, DT_CENTER, or DT_RIGHT
	 */
	public int getAlignment()
	{
		return fieldBase.getAlignment(this);
	}

	/**
	 * @return true to add \n to the edit control when Enter is pressed
	 */
	public boolean consumesEnter()
	{
		return fieldBase.consumesEnter(this);
	}

	/**
	 * @return true if there is text in the subform property
	 */
	public boolean hasSubform()
	{
		// This needs a datum to be set. Both a null and an empty subform count as none.
		return m_datumProperties.m_SubForm != null && m_datumProperties.m_SubForm.length() > 0; 
	}

	public int getLinesMax()
	{
		return fieldBase.getLinesMax( this );
	}

	public void restoreFont()
	{
		fieldBase.restoreFont(this);
	}

	public void reduceFont()
	{
		fieldBase.reduceFont(this);
	}

	public int testFit( String text )
	{
		return fieldBase.testFit( this, text );
	}

	/**
	 * Checks whether a point is in the field's rectangle
	 * 
	 * @param xPos  Check this X
	 * @param yPos  Check this Y
	 * @return true if the point is inside the rectangle
	 */
	public boolean contains(int xPos, int yPos)
	{
		return fieldBase.contains( this, xPos, yPos );
	}

	public boolean isSpell()
	{
		if( m_datumProperties != null && m_fieldProperties != null )
		{
			// Spell checking requires a text datum, checkSpell equal to 1 and a tab stop of
			// exactly 0. This is stricter than the "not 1" test used in setProperties.
			boolean isTabStopField = m_datumProperties.IsText()
										&& m_datumProperties.m_sEditOptions.checkSpell() == 1 
										&& m_fieldProperties.m_sTabStop == 0;
										
			return isTabStopField;
		}
		return false;
	}

	public String getValue()
	{
		return m_datumProperties.getValue();
	}

	public void setValue( String strVal )
	{
		m_datumProperties.setValue(strVal);
	}


	public javax.swing.JPanel getTarget()
	{
		return fieldBase.getTarget(this);
	}

	public java.awt.event.ActionListener getActionListener()
	{
		return fieldBase.getActionListener(this);
	}

	/**
	 * Run VB or Smart code 
	 */
	public void runCalculationCode()
	{
		// Both branches run the same expression. A non-zero ScriptType also drops the result when
		// the calculation reports a missing result. Any exception leaves modifiedDatum false, so
		// nothing is notified.
		boolean modifiedDatum = false;
		String strScript = getDatum().m_Calculation.getCode();
		if(null != strScript)
		{
			ScriptEngine vbInstance = getImage().getVBinstance();
	
			try
			{
				if(getDatum().m_Calculation.ScriptType != 0)
				{
					String value = vbInstance.executeExpression(strScript, 
							getDatum().getData()._intPage );
					if( ! getDatum().m_Calculation.isMissingResult() && value != null && ! getDatum().getData().getValue().equals(value) )
					{
						getDatum().getData().setValue(value);
						modifiedDatum = true;
					}
				}
				else
				{
					String value = vbInstance.executeExpression(strScript, 
							getDatum().getData()._intPage);
					
					if(null != value && ! getDatum().getData().getValue().equals(value))
					{
						getDatum().getData().setValue(value);
						modifiedDatum = true;
					}
				}
			}
			catch(Exception ex)
			{
			}
		}
		// A result equal to the stored value is not written back, so a rerun with the same outcome
		// does not notify the image again.
		if (modifiedDatum)
		{	// Only notify the change if the result changed
			saveDatumAndCalculate();
		}
	}

	/**
	 * Passes the changed datum to the image when the active form has a container
	 */
	public void saveDatumAndCalculate()
	{
		// The target's parent must be a Spyglass for this cast to succeed. The image learns of the
		// change only when the active form has a container.
		Spyglass spyGlass = (Spyglass)getTarget().getParent();
		if(spyGlass.getActiveForm()._container != null)
			getImage().dataChange( getDatum() );
	}

	public java.awt.Color getTextColor()
	{
		return fieldBase.getTextColor( this );
	}

	public void changeTextColor( java.awt.Color color )
	{
		fieldBase.changeTextColor( this, color );	
	}

	/**
	 * returns Numberformat instance for currency masks
	 */
	public NumberFormat createFormatter()
	{
		// negSymbol 0, and any value other than 1, wraps negatives in parentheses; 1 uses the
		// default leading minus. With 3 decimal places, -1234.5 becomes "(1,234.500)" or
		// "-1,234.500".
		String mask = "#,##0.00;(#,##0.00)";
		int negSymbol = getProperties().m_sFormatOpt.digit_negSymbol();
		
		switch(negSymbol) 
		{
		case 0: 	mask = "#,##0.00;(#,##0.00)"; break;
		case 1: mask = "#,##0.00"; 			  break;
		default:
		}
		
		// Locale.US fixes comma grouping and a dot decimal separator whatever the default locale
		// is.
		NumberFormat formatter = DecimalFormat.getInstance(Locale.US);
		
		((DecimalFormat)formatter).applyPattern(mask);
		formatter.setGroupingUsed(true);
		// These set the fraction digits to exactly m_sDecimalPlaces and override the two digits in
		// the pattern.
		formatter.setMaximumFractionDigits(getDatum().m_sDecimalPlaces);
		formatter.setMinimumFractionDigits(getDatum().m_sDecimalPlaces);
		
		return formatter;
	}

	/**
	 * Updates whether the field's target can take focus
	 */
	public void updateConditions() 
	{
		// Without matched properties the target is never focusable, even though isEditable would
		// accept null properties.
		boolean focusable = false;
		if(null != getProperties())
			focusable = isEditable();
		getTarget().setFocusable(focusable);
	}

	public void drawFastFill( DrawContext dc, Rect updateRect )
	{
		fieldBase.drawFastFill( this, dc, updateRect );
	}

	/**
	 * Find the height of the field's text
	 */
	public int getTextHeight(int option)
	{
		return fieldBase.getTextHeight( this, option );
	}

	public TextBlock getTextBlock()
	{
		return fieldBase.getTextBlock();
	}

	public void detachField()
	{
		fieldBase.detachField( this );
	}

	public boolean shouldVerify()
	{
		return fieldBase.shouldVerify();
	}

	public boolean isBigEdit()
	{
		return m_fieldProperties != null && m_fieldProperties.m_bBigEdit;
	}

	public void actOnSmartScript( Component target, String str, int pageIndex )
	{
		if( m_fieldProperties != null )
		{
			m_fieldProperties.actOnSmartScript( target, str, pageIndex );
		}
	}

	public boolean isRadioButton()
	{
		if( m_fieldProperties != null )
		{
			return m_fieldProperties.isRadioButton();
		}		
		return false;
	}

	public Color getInactiveFieldColor()
	{
		if( m_fieldProperties != null )
		{
			return m_fieldProperties.getInactiveFieldColor();
		}
		// With no matched properties, the colour falls back to the local user's setting.
		return Spyglass.localUser.getInactiveFieldColor();
	}

	public boolean checkRole()
	{
		if( m_fieldProperties != null )
		{
			return m_fieldProperties.checkRole();
		}
		// With no matched properties, the role check passes.
		return true;
	}

	public void notifyRole( Component parentContainer )
	{
		if( m_fieldProperties != null )
		{
			m_fieldProperties.notifyRole( parentContainer );
		}
	}

}
