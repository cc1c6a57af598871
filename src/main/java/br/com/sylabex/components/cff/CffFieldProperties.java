/*
 * Holds one form field's properties: tab-stop and display rules with their condition scripts, edit
 * mode, packed format options, description, section header, unit and fraction names, and a smart
 * script. It is filled either from a binary record through LoadContext or from an XML node. The
 * binary loader reads a fixed header of shorts and heap offsets, whose identifier and
 * second-options words depend on the file version, then reads the texts from the heap at those
 * offsets. Inner classes decode bit fields of the packed shorts for GetTabCond, isDropList and
 * formatDateToDisplay. Role queries go to the smart script.
 */
package br.com.sylabex.components.cff;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.IPersist;
import br.com.sylabex.components.i32.LoadContext;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.esignatures.preview.RoleColorMap;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Node;

public class CffFieldProperties  implements IPersist {

	/**
	 * Tab-stop modes held in m_sTabStop; GetTabCond treats the last three the same way.
	 */
	public static final short CFF_TS_ALWAYS = 0;
	public static final short CFF_TS_NEVER = 1;
	public static final short CFF_TS_CONDITIONAL = 2;
	public static final short CFF_TS_PREVFIELD = 3;
	public static final short CFF_TS_PREVOCCUR = 4;

	public static final int CFF_DO_ALWAYS = 0;
	public static final int CFF_DO_NEVER = 1;
	public static final int CFF_DO_CONDITIONAL = 2;

	/**
	 * Edit-mode codes kept in bits 3:0 of m_sEditModeAndOptions. isDropList tests for 1 and 5, and
	 * isRadioButton tests for 3.
	 */
	public static final short CFF_EM_EDITBOX         = 0;   //  Single line Edit box.
	public static final short CFF_EM_COMBOBOX        = 1;   //  Predefined values in a list.
	public static final short CFF_EM_COMPOUND        = 2;
	public static final short CFF_EM_RADIOBUTTON     = 3;
	public static final short CFF_EM_CHECKBOX        = 4;
	public static final short CFF_EM_COMBOBOX_FORMATTED = 5;
	/**
	 * Combobox styles kept in bits 5:4; isDropList requires 2.
	 */
	public static final short CFF_CB_SIMPLE         =  0;
	public static final short CFF_CB_DROPDOWN       =  1;
	public static final short CFF_CB_DROPLIST       =  2;
	
	public static final int CFF_CO_FREE = 0;              //  Format is not checked.
	public static final int CFF_CO_UPPERCASE = 1;         //  String is upper case.
	public static final int CFF_CO_LOWER = 2;             //  String is lower case.
	public static final int CFF_CO_NOUN = 3;              //  String is Noun case (+lower).
	public static final int CFF_CO_SENTENCE = 4;          //  String is sentence case (+lower).
	public static final int CFF_CO_LAST = CFF_CO_SENTENCE;

	public static final short CFF_SO_LEGAL = 0;
	public static final short CFF_SO_CHECK = 1;
	public static final short CFF_SO_INDEX = 2;
	public static final short CFF_SO_LAST = CFF_SO_INDEX;

	/**
	 * Values of date_displayFormat(), each mapped to a pattern in formatDateToDisplay.
	 */
	public static final short CFF_DF_MMDDYY = 0;
	public static final short CFF_DF_MMDDYYYY = 1;
	public static final short CFF_DF_DDMMYY = 2;
	public static final short CFF_DF_DDMMYYYY = 3;
	public static final short CFF_DF_YYMMDD = 4;
	public static final short CFF_DF_YYYYMMDD = 5;
	public static final short CFF_DF_MMYY = 6;
	public static final short CFF_DF_MMYYYY = 7;
	public static final short CFF_DF_CUSTOM = 8;
	public static final short CFF_DF_LAST = CFF_DF_CUSTOM;

	public static final short CFF_NS_PARENTHESIS = 0;
	public static final short CFF_NS_PRECEDES = 1;
	public static final short CFF_NS_FOLLOWS = 2;
	public static final short CFF_NS_LAST = CFF_NS_FOLLOWS;

	public static final short CFF_CS_NO = 0;
	public static final short CFF_CS_BEFORE = 1;
	public static final short CFF_CS_BEFORE_WITH_SPACE = 2;
	public static final short CFF_CS_AFTER = 3;
	public static final short CFF_CS_AFTER_WITH_SPACE = 4;
	public static final short CFF_CS_LAST = CFF_CS_AFTER_WITH_SPACE;

	public boolean m_bHasMatch = false;
	/**
	 * One short read through several accessor groups whose bit ranges overlap; which group applies
	 * is chosen by the caller.
	 */
	public class un_CFF_FORMAT_OPTIONS
	{
		// Packed format option bits; meaning depends on the field type.
		short all;

		public short txt_caseOption()  { return (short) (all & 0x0007);} // bit 0,1,2
		
		public short number_spelledOut()       { return (short) (all & 0x0001);} // bit 0
		/**
		 * Bits 13:12 as a value from 0 to 3; all = 0x2000 gives 2.
		 */
		public short number_blankIfZero()       { return (short) ((all & 0x00003000)>>12); }
		short number_Rounding()        { return (short) ((all & 0x0000C000)>>14); }

		/**
		 * For all = 0x00B6 the currency symbol is 0x6>>1 = 3, the negative symbol 0x30>>4 = 3 and
		 * the positive symbol 0x80>>6 = 2.
		 */
		public short digit_currencySymbol()   { return (short)((all & 0x000E)>>1); }
		public short digit_negSymbol()        { return (short)((all & 0x0030)>>4); }
		public short digit_posSymbol()        { return (short)((all & 0x00C0)>>6); }
		public short digit_thousandSep()      { return (short)((all & 0x0100)>>8); }
		public short digit_leftZeroes()      { return (short)((all & 0x0600)>>9); }
		public short digit_ordinal()      { return (short)((all & 0x0800)>>11); }

		public short spell_showZeroAfterDecimalPoint() { return (short) ((all & 0x0002)>>1);}
		public short spell_showParenthesis() { return (short) ((all & 0x0004)>>2);}
		public short spell_unitGender() { return (short) ((all & 0x0008)>>3);}
		public short spell_fractionGender() { return (short) ((all & 0x0010)>>4);}
		public short spell_Style() { return (short) ((all & 0x00e0)>>5);}
		public short spell_SaveSpace() { return (short) ((all & 0x0100)>>8);}

		/**
		 * Edit format is in the low nibble and display format in the next one; all = 0x0031 gives
		 * edit 1 and display 3 (CFF_DF_DDMMYYYY).
		 */
		public short date_editFormat()   { return (short)(all & 0x000F); }
		public short date_displayFormat()   { return (short)((all & 0x00F0)>>4); }

		public short timeMode()   { return (short)(all &  0x0001); }
		public short displaymin()   { return (short)((all & 0x0002)>>1); }
		public short time_spellsout()   { return (short)((all & 0x0004)>>2); }
		public short time_displaysec()   { return (short)((all & 0x0008)>>3); }
		
		public short usstate_mode()              { return(short) (all & 0x0001);} // bit 0
		
		public short postalcode_mode()              { return(short) (all & 0x0003);} // bit 0, 1
					
	}

	public class un_CFF_FORMAT_OPTIONS2
	{
			// Bit 0 - part if zero; bits 1,2 - point symbol
			short all;

			public short partifzero()    { return (short) (all & 0x0001);} 
			public short point()    { return (short) ((all & 0x0006)>>1); } 					
	}
	public class un_CFF_EDIT_MODE_AND_OPTIONS
	{
		// bits 3:0 - edit mode (CFF_EM_*), bits 5:4 - combobox style (CFF_CB_*)
		short all;

		public short mode()   { return (short) (all & 0x000F);}
		public short style()   { return (short) ((all & 0x0030)>>4);}
		/**
		 * Unlike style(), this keeps six bits (9:4), so it equals style() only when bits 9:6 are
		 * clear.
		 */
		public short cb()   { return (short) ((all & 0x03F0)>>4);}

	}

	public String m_fieldDesc = "";   
	/**
	 * Assigned from outside and returned by getRainierField.
	 */
	public FieldObject parentField;
		
	public short        m_sTabStop ;
	public CffScript	m_TabCondition = new CffScript();
	
	public short        m_sDisplay ;
	public CffScript	m_DispCondition = new CffScript();
					
	public short		m_sTabOrder ;
	public String       m_sectionHeader = "";
	public short        m_LUIDindex ;
	public short        m_FUIDvalue ;
	public un_CFF_FORMAT_OPTIONS m_sFormatOpt = new un_CFF_FORMAT_OPTIONS();
	  /**
	   * Filled by the binary loader only for file version 14 and later; otherwise it stays 0.
	   */
	  public un_CFF_FORMAT_OPTIONS2 m_sFormatOpt2 = new un_CFF_FORMAT_OPTIONS2();
		
	  public un_CFF_EDIT_MODE_AND_OPTIONS m_sEditModeAndOptions = new un_CFF_EDIT_MODE_AND_OPTIONS();

	  /**
	   * Also holds the custom date pattern for CFF_DF_CUSTOM, and both loaders derive the unit and
	   * fraction names from it.
	   */
	  public String m_formatAddInfo; // newline-separated values
	  	  
	public String  m_valueToStore ;
	
	  public String m_customDateFormat;

	  public String m_UnitNameSing = "";
	  public String m_UnitNamePlural = "";
	  public String m_FractionNameSing = "";
	  public String m_FractionNamePlural = "";
	  public String m_CurrencySymbol;
	  public String m_PercentSuffix; 

	/**
	 * Condition results set from outside through SetTabCond and SetDisplayCond; both start true.
	 */
	boolean m_bTabCondResult = true;
	boolean m_bDispCondResult = true;
	public boolean m_bBigEdit = false;

	/**
	 * Only the XML loader fills this, from the SmartScript child node.
	 */
	public CffSmartScript m_SmartScript = new CffSmartScript();
	
	  public void SetDisplayCond(boolean b){ m_bDispCondResult = b;}
	  public boolean GetDisplayCond(){ return m_bDispCondResult;}

	@Override
	public short getID() {
		return 515;
	}

	@Override
	public short load(LoadContext context) {
		
		int DescOffset 		   = 0;
		int SectionOffset 	   = 0;
		int TabConditionOffset = 0;
		int FormattingOffset   = 0;
		int DisplayCondOffset  = 0;
		
		
		// The reads must follow the record layout exactly: description offset, tab stop and its
		// condition offset, tab order and section offset, display and its condition offset,
		// edit-mode word, format word, formatting offset, then the version-dependent words.
		DescOffset = context.getInt();
		
		m_sTabStop = context.getShort();
		TabConditionOffset = context.getInt();
		
		m_sTabOrder = context.getShort();
		SectionOffset = context.getInt();
		
		m_sDisplay = context.getShort();
		DisplayCondOffset = context.getInt();
		
		m_sEditModeAndOptions.all = context.getShort();
		m_sFormatOpt.all = context.getShort();
		FormattingOffset = context.getInt();
		
		// Versions 11 and 12 pack both identifiers into one int with the LUID in the high 16 bits,
		// so 0x00030007 gives m_LUIDindex 3 and m_FUIDvalue 7. Version 13 and later store two
		// shorts, and older files have neither.
		if (context.getFileVersion() > 10 && context.getFileVersion() <= 12)
		{
			int fuid = context.getInt();
			m_LUIDindex = (short)(fuid >> 16);
			m_FUIDvalue = (short) fuid;
		}
		else if (context.getFileVersion() > 12)
		{
			m_LUIDindex =  context.getShort();
			m_FUIDvalue =  context.getShort();
		}
		else
		{
			m_LUIDindex =  0;
			m_FUIDvalue =  0;
		}
		
		if (context.getFileVersion() >= 14)
		{
			m_sFormatOpt2.all = context.getShort();
		}
		
		// Offset 0 means no text; the description and formatting keep their previous values, while
		// the section header is reset to empty.
		if (DescOffset > 0)
		{
			m_fieldDesc = context.readHeapText(DescOffset);
		}

		// The conditions receive their offsets even when they are 0, unlike the texts.
		m_TabCondition.load(context, TabConditionOffset);
		
		if (SectionOffset > 0)
		{
			m_sectionHeader = context.readHeapText(SectionOffset);
		}
		else
			m_sectionHeader = "";
		
		m_DispCondition.load(context, DisplayCondOffset);
		
		if (FormattingOffset > 0)
		{
			m_formatAddInfo = context.readHeapText(FormattingOffset);
			setUnitAndFractionName(m_formatAddInfo);
		}
		
		return 1;
	}

	public void load(Node node) {
		
		// Missing numeric attributes default to 0.
		m_sTabStop = XmlUtil.getAttribute(node, "tabstop", (short) 0);
		
		m_sTabOrder = XmlUtil.getAttribute(node, "taborder", (short) 0);
				
		short tmpDisp =  XmlUtil.getAttribute(node, "display", (short) 0);
		// Swaps 0 and 1 and keeps larger codes: 1 becomes 0, 0 or a missing attribute becomes 1,
		// and 2 stays 2.
		m_sDisplay = (tmpDisp > 1 ? tmpDisp : (tmpDisp == 1 ? (short) 0 : (short) 1));
				
		// mode is the lowest 4 bits style is the next 2 bits
		short tmpMode  = XmlUtil.getAttribute(node, "editmode", (short) 0);
		short tmpStyle = XmlUtil.getAttribute(node, "comboboxstyle", (short) 0);
		// With editmode 1 and comboboxstyle 2 the word is (2<<4)|1 = 0x21, so mode() is 1, style()
		// is 2 and isDropList is true.
		m_sEditModeAndOptions.all = (short)(tmpStyle << 4 | tmpMode);
				
		m_sFormatOpt.all = XmlUtil.getAttribute(node, "format", (short) 0);
		
		m_fieldDesc = XmlUtil.getAttribute(node, "description");
		
		m_TabCondition.load(XmlUtil.getSingleNode(node, "tabstopcondition"));
		
		// XML records carry no section header, so any earlier value is cleared.
		m_sectionHeader = "";
		
		m_DispCondition.load(XmlUtil.getSingleNode(node, "displaycondition"));

		m_formatAddInfo = XmlUtil.getAttribute(node, "formatstr");
		
		// fall back to valuetostore when there is no formatstr
		if(m_formatAddInfo.length() == 0) {
			// An empty formatstr falls back to valuetostore, and either value then feeds the unit
			// and fraction names.
			m_formatAddInfo = XmlUtil.getAttribute(node, "valuetostore");
		}

		setUnitAndFractionName(m_formatAddInfo);
		
		m_bBigEdit = XmlUtil.getAttribute(node, "bigedit", false);
		
		// if the form may not use an addendum then bigedit must be false too
		ClsFormDetail currentForm  = MainPanel.getInstance()._spyglassPanel._currentForm;
		  
		if(currentForm != null && !currentForm._allowToUseaddendum) {
			m_bBigEdit = false;
		}
		
		m_SmartScript.load(XmlUtil.getSingleNode(node, "SmartScript"));
	}


	/**
	 * "Dollar\nDollars\nCent\nCents" sets all four names in lower case. Two, three or five lines
	 * set only the unit names, one line sets nothing, and splitting on \n alone leaves any \r from
	 * CRLF text in the names.
	 */
	private void setUnitAndFractionName(String formatAddInfo) {
		
		// lines: unit singular, unit plural, then optionally fraction singular and plural
		String values[] = formatAddInfo.split("\n");
				
		if(values != null && values.length > 1) {			
			m_UnitNameSing = values[0].toLowerCase();
			m_UnitNamePlural = values[1].toLowerCase();
			
			if(values.length == 4) { // if fraction names are specified
				m_FractionNameSing = values[2].toLowerCase();
				m_FractionNamePlural = values[3].toLowerCase();
			}
		}
	}
	
	public void setNewSignatureEditMode() {
		// Overwrites the whole word: mode 3 (CFF_EM_RADIOBUTTON) and all style bits cleared.
		m_sEditModeAndOptions.all = 3; // RadioButton
	}
	
	public boolean isDropList() {
		// Modes 1 and 5 are the two combobox modes, and style 2 is CFF_CB_DROPLIST.
		return ((m_sEditModeAndOptions.mode() == 1 || m_sEditModeAndOptions.mode() == 5) && 
				m_sEditModeAndOptions.style() == 2);
	}
	
	public boolean isRadioButton() {
		return m_sEditModeAndOptions.mode() == 3;
	}
	
	public FieldObject getRainierField() {
		return this.parentField;
	}
	
	public void SetTabCond(boolean b){ m_bTabCondResult = b;}
	
	/**
	 * ALWAYS and NEVER ignore the stored result, the three conditional modes return the last value
	 * given to SetTabCond, and any unlisted mode counts as reachable by tab.
	 */
	public boolean GetTabCond(){
	// return true if we should be able to access by tab
			switch(m_sTabStop) 
			{
			case CFF_TS_ALWAYS:
				return true;
			case CFF_TS_NEVER:
				return false;	
			case CFF_TS_CONDITIONAL:
			case CFF_TS_PREVFIELD:
			case CFF_TS_PREVOCCUR:
				return m_bTabCondResult;
			}
			return true;
	}


	  /**
	   * Builds a new DateFormat on each call, with Locale.US for every fixed pattern. Display
	   * codes 9 to 15, which fit the nibble but match no case, fall back to the US long date
	   * style.
	   */
	  public DateFormat formatDateToDisplay()
	  {
		  DateFormat dateFormat = null;
		  
	switch (m_sFormatOpt.date_displayFormat()) {  
	         case CFF_DF_MMDDYY:	//  MM/DD/YY
	             dateFormat =  new SimpleDateFormat ("MM/dd/yy", Locale.US);
	             break;
	         case CFF_DF_MMDDYYYY:	//   MM/DD/YYYY
	        	 dateFormat =  new SimpleDateFormat ("MM/dd/yyyy", Locale.US);
	             break;
	         case CFF_DF_DDMMYY:	//  DD/MM/YY
	        	 dateFormat =  new SimpleDateFormat ("dd/MM/yy", Locale.US);
	             break;
	         case CFF_DF_DDMMYYYY:	//  DD/MM/YYYY
	        	 dateFormat =  new SimpleDateFormat ("dd/MM/yyyy", Locale.US);
	             break;
	         case CFF_DF_YYMMDD:	//  YY/MM/DD 
	        	 dateFormat =  new SimpleDateFormat ("yy/MM/dd", Locale.US);
	            break;
	         case CFF_DF_YYYYMMDD:	//  YYYY/MM/DD 
	        	 dateFormat =  new SimpleDateFormat ("yyyy/MM/dd", Locale.US);
	             break;
	         case CFF_DF_MMYY:	//  MM/YY
	        	 dateFormat =  new SimpleDateFormat ("MM/yy", Locale.US);
	             break;

	         case CFF_DF_MMYYYY:	// MM/YYYY
	        	 dateFormat =  new SimpleDateFormat ("MM/yyyy", Locale.US);
	             break;
	         case CFF_DF_CUSTOM:     //  Custom format is stored in m_formatAddInfo
	         	dateFormat =  new I32DateCustomFormat(m_formatAddInfo);
	         	break;
	         default:
	        	 dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);
	         	break;
	         }
	return dateFormat;
	}
	  

	public void actOnSmartScript(Component field, String xMLName, int pageNumber) {
		m_SmartScript.act(field, xMLName, pageNumber);
	}

	/**
	 * Uses RoleColorMap when the smart script has a role and the local user's inactive color
	 * otherwise.
	 */
	public Color getInactiveFieldColor() {
		String role = m_SmartScript.getRole();
		
		if(role != null) {
			Color color = RoleColorMap.get(role);
			return color;
		}
		
		return Spyglass.localUser.getInactiveFieldColor();
	}
	
	/**
	 * A field without a role passes. A field with a role passes only if it exactly matches one of
	 * the six listed names, case included.
	 */
	public boolean checkRole() {
		String role = m_SmartScript.getRole();
		
		if(role != null) {
			List<String> test = Arrays.asList("practitioner", "listing agent", "selling agent", "transaction coordinator", "broker admin", "location admin");			
			return test.contains(role);
		}
		
		return true;
	}
	
	public void notifyRole(Component parent) {
		m_SmartScript.notifyRole(parent);
	}
	
	public boolean isRoleBased() {
		return m_SmartScript.isEditRole();
	}
}
