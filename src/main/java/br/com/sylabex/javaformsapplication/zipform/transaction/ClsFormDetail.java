/*
 * Represents one form inside a transaction document: its header attributes, its field values keyed
 * by data id and page, its per-page binary streams, and its addendum records. loadZfx or
 * loadXmlForm attach a JLanForm that supplies the layout pages, and they also read library flags
 * such as strikeout and addendum permission. saveXml and loadXml write and read all of this as a
 * "form" XML element, with the addendum list packed into one binary stream. A field value is
 * looked up on its page first, then at form level, then in the parent ClsXmlDocument's global
 * collection. linkDatum and unlinkDatum route datums between this form and that parent.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.HeapBufferInput;
import br.com.sylabex.components.HeapBufferOutput;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.JLanyard;
import br.com.sylabex.components.i32.XLanForm;
import br.com.sylabex.components.i32.XLanyard;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Cursor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Instances sort by toString, so by form number and then by name as plain text.
 */
public class ClsFormDetail implements Comparable<ClsFormDetail>, Reportable
{
	/**
	 * Kept in brace form by MakeEmbrace on load; the file and CDN name builders strip the braces
	 * again.
	 */
	public String _strGuId="";
	public String _strName="";       		// Alias 
	public String _strFullName="";       	// Form Unique name AJC01_FR
	public String _strNumber="";       		// Number of Form 
	public String _strVersion="";       	// doucment format version AGC
	public String _strCategory="";			// category  
	public String _strLibraryName="";	// name of the library
	/**
	 * Set to false on load unless the "visible" attribute is "true", and written back by saveXml.
	 */
	public Boolean _boolFormVisible=true;	// whether form is visible or not
	public String _strLanDocName="";			// document name if as in the xml
	public String _strLibraryVersion="";		// Library Version
	public String _strLogos="";				// LOGOS if  any
	public boolean _isVisible = true;
	public boolean _isStrikeoutAllowed = true;
	/**
	 * Cleared by loadXmlForm when addenda are not allowed for the library;
	 * getAllowRightClickAddendum needs it non-empty.
	 */
	public String _addendum = "";
	public boolean _allowToUseaddendum = true;
	public String _strBigEditMode = "";
	public int _libFeatures = 0;
	public String _strMlsMeta = "";
	public String _strSortTitle = "";
	public String _strSortFormNumber = "";
	public String _strMessage = "";
	public String _strUsingSubForms = "";
	public String _strOther = "";
	public String _strLibraryId = "";
	public int _FormType = 0; // 0: regular form, 1: Cover Sheet
	/**
	 * Keyed by each ClsData's toString, which is looked up through ClsData.Key(id, page); page 0
	 * holds form-level values. The LinkedHashMap keeps load order, so saveXml writes values in
	 * that order.
	 */
	public LinkedHashMap<String, ClsData> _colData = new LinkedHashMap<String, ClsData>();
	/**
	 * Page 0 holds form-level streams. The set*Stream methods reuse the first stream of a kind on
	 * a page, so each page normally has one stream of each kind.
	 */
	public ArrayList<ClsPageStream> _colStream = new ArrayList<ClsPageStream>();
	/**
	 * True when built with a parent document; clear() resets it.
	 */
	public boolean isInTransaction = false;
	
	/**
	 * When the library file is open the answer is always true; otherwise the parent fills in
	 * _strLibraryId first, and the answer depends on whether it ended up non-empty.
	 */
	public boolean isInTheLibrary()
	{	
		MainPanel mp	=	MainPanel.getInstance();
		if ( mp.isOpenlibraryFile == false )
		{
			if ( null != _parent )
				_parent.fillInLibraryId(this);
			return _strLibraryId.length() > 0;
		}
		return true;
	}
	/**
	 * Null for the placeholders built by getAddendum and after clear(); several methods reach the
	 * parent without checking.
	 */
	protected ClsXmlDocument _parent;		// Our Document
	public ClsFormDetail(ClsXmlDocument parent)
	{
		this._parent=parent;
		isInTransaction = (parent != null);
	}
														
	public void	set_Parent(ClsXmlDocument parent)
	{
		this._parent=parent;	
	}
	protected JLanForm _lanForm;
	/**
	 * Also points the form back at this container; passing null detaches the old form without
	 * clearing it.
	 */
	public void	set_lanForm(JLanForm PAForm)
	{
		_lanForm=PAForm;	
		if ( null != PAForm )
			PAForm.set_container( this );
	}
	public JLanForm getLanForm()
	{
		return _lanForm;
	}
	public int getPagesCount()
	{
		if(_lanForm!=null)
		{
			// we are simply working off of _pageList in JLanForm, push code down
			return _lanForm._pageList.size();
		}
		else
			return 0;
	}
	/**
	 * PageNumber is used directly as a zero-based list index; a form must be loaded first.
	 */
	public JLanPage getPage(int PageNumber)
	{
		return _lanForm._pageList.get(PageNumber);
	}
	
	/**
	 * Lookup order, e.g. id 7 on page 3: key (7,3), then the form-level key (7,0), then the
	 * document's global value for 7; null only when all three miss.
	 */
	public ClsData getData(int DataId, int PageNumber)
	{
		ClsData oData = _colData.get( ClsData.Key( DataId, PageNumber ) );
		if(oData == null)	// fall back to the form-level data
			oData = _colData.get( ClsData.Key( DataId, 0 ) );
		if ( null != oData )
			return oData;							
		if ( null != getDocument() )
			return getDocument().getDataGlobal( DataId );
		return null;
	}

	/**
	 * Prefers the loaded page list; when no pages are loaded yet it asks the form for its own
	 * count.
	 */
	public int getPageCountWithoutOpen()
	{
		if ( null != _lanForm )
		{
			if ( _lanForm._pageList.size() > 0 )
				return _lanForm._pageList.size();
			return _lanForm.getPageCountWithoutOpen();
		}
		else
			return 0;
	}
	
	/**
	 * For example, number "A1" and name "Contract" give "A1 - Contract"; compareTo and
	 * toFileString depend on this format.
	 */
	public String toString()
	{
		String res = _strNumber;
		
		res+=" - ";
		res  += _strName ; 
		return res;
	}
	
	/**
	 * @return The form string with illegal filename characters removed
	 */
	public String toFileString() {
		return stripFileChars(toString());
	}

	/**
	 * Removes the characters Windows forbids in file names, e.g. "A/1 - Sale?" becomes "A1 -
	 * Sale".
	 */
	public static String stripFileChars(String str) {
		str = str.replace("/", "");
		str = str.replace("\\", "");
		str = str.replace(":", "");
		str = str.replace("*", "");
		str = str.replace("?", "");
		str = str.replace("\"", "");
		str = str.replace("<", "");
		str = str.replace(">", "");
		str = str.replace("|", "");
		
		return str;
	}
	
	/**
	 * True only once the attached form has pages loaded.
	 */
	public Boolean isLoadedForm()
	{
		return getPagesCount()>0; 
	}
	/**
	 * Takes the library prefix before the first underscore, e.g. "AJC01_FR" gives "AJC01"; a
	 * non-empty full name must contain an underscore.
	 */
	private String getLibName(){
		if ( _strFullName.length() > 0 ) {
			return _strFullName.substring( 0, _strFullName.indexOf( "_" ) );
		}
		return "";
	}
	public void loadZfx(InputStream zfx)
	{
		MainPanel.getInstance()._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Shows the wait cursor while the stream is parsed and restores the default cursor at the
		// end.
		JLanyard lan = new JLanyard();
		lan.Open(zfx, "I32",  "I32");
		Hashtable<String, ClsLibMetadata> libInfoColl = lan.loadLibraryInfoColl();
		String crtLibName = getLibName();
		if( libInfoColl.containsKey(crtLibName) )
		{
			_isStrikeoutAllowed = ( libInfoColl.get(crtLibName)).isStrikeoutAllowed;
			_strLibraryVersion = libInfoColl.get(crtLibName).version;
		}
		JLanForm lForm;
		// Every form in the stream is read into this object, so with several forms the last one
		// stays attached; designedPageCount records its page count for getAddendumNeededCount.
		for ( Iterator iter = lan._formList.values().iterator(); iter.hasNext(); ) 
		{
			lForm = (JLanForm) iter.next();
			lForm.readCamberForm(this);
			set_lanForm(lForm);
			designedPageCount = lForm.getPageCountWithoutOpen();
		}
		MainPanel.getInstance()._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	public void loadXmlForm(org.w3c.dom.Document doc)
	{
		MainPanel.getInstance()._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		XLanyard lan = new XLanyard();
		lan.Open(doc);
		Hashtable<String, ClsLibMetadata> libInfoColl = lan.loadLibraryInfoColl();
		String crtLibName = getLibName();
		if( libInfoColl.containsKey(crtLibName) )
		{
			ClsLibMetadata meta = libInfoColl.get( crtLibName );
			_isStrikeoutAllowed = meta.isStrikeoutAllowed;
			// Runs after the library flag is copied because the override can only switch strikeout
			// off.
			checkStrikeoutOverride();
			_strLibraryVersion = meta.version;
			_addendum = meta.addendum;
			// Depends on _strLibraryId already being set, because the library is matched by that
			// GUID.
			_allowToUseaddendum = getAllowUseAddendum();
			if ( !_allowToUseaddendum ) {
				_addendum = "";
			}

			_strBigEditMode = meta.bigedit;
			_libFeatures = meta.libFeatures;
		}

		for ( Iterator iter = lan._formList.values().iterator(); iter.hasNext(); )
		{
			XLanForm lForm = (XLanForm)iter.next();
			lForm.readCamberForm(this);
			set_lanForm(lForm);
			// Pages are loaded eagerly here so designedPageCount is the real page count.
			lForm.loadPages(true);
			designedPageCount = lForm.getPages().size();
		}
		
		// The source DOM is released only after every form has read what it needs from it.
		lan.releaseDoc();
		MainPanel.getInstance()._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Does a case-insensitive substring match of the GUID without braces against the
	 * STRIKEOUT_OVERRIDE setting; for example "{ab-12}" is tested as "AB-12".
	 */
	private void checkStrikeoutOverride() {
		String over = Resources.global.getString("STRIKEOUT_OVERRIDE");
		String test = _strGuId.replace("{", "").replace("}", "");
		if ( over.toUpperCase().contains(test.toUpperCase()) ) {
			_isStrikeoutAllowed = false;
		}
	}
	
	/**
	 * Returns true when there is no user, no profile, no library list, or no library matching
	 * _strLibraryId. For a matching library it asks the web service once and caches the answer on
	 * that library detail.
	 */
	private boolean getAllowUseAddendum() {
		boolean nRet = true;
		ClsLibraryDetail lb;
		LocalUser currentUser = MainPanel.getInstance().currentUser;
		if ( currentUser != null && currentUser.userProfile != null &&
			 currentUser.libraries != null ) {
			for( Iterator it = currentUser.libraries.iterator(); it.hasNext(); ) {
				lb = (ClsLibraryDetail)it.next();
				if ( lb._strGuId.equalsIgnoreCase( _strLibraryId ) ) {
					if ( !lb._notUseAddendaSet ) 
					{ // call Web Service
						try {
							lb._notUseAddenda = MainPanel.get_webService().getAllowUseAddendum( _strLibraryId );
							// On RemoteCallFailure the cached flag stays unset, so the next call
							// tries the service again, and _notUseAddenda keeps whatever value it
							// had.
							lb._notUseAddendaSet = true;
						} catch ( RemoteCallFailure e ) {
						}
					}
					return !lb._notUseAddenda;
				}
			}
		}
		return nRet;
	}
	
	/**
	 * Only forms that have an addendum qualify. The library name must not exactly match an entry
	 * in the comma-separated setting, and entries are compared without trimming.
	 */
	public boolean getAllowRightClickAddendum() {
		// if right click and form has Addendum
		if ( _addendum.length() > 0 ) {
			// make sure this library is not on the excluded list
			String[] rightClickAddendumDisabled	=	Resources.global.getString("RIGHT_CLICK_ADDENDUM_DISABLED").split(",");
			return !Arrays.asList(rightClickAddendumDisabled).contains(_strLibraryName);
		}
		return false;
	}
	
	public Element saveXmlHeader(Element formsNode, Document doc)
	{
		// The element is appended before its attributes are set and is returned so callers can add
		// the body; mlsmeta is written only when non-empty.
		Element formNode = doc.createElement("form");
		
		formsNode.appendChild(formNode);
		formNode.setAttribute("GUID", "" + _strGuId);
		formNode.setAttribute("fullName", _strFullName);
		formNode.setAttribute("name", _strName);
		formNode.setAttribute("number", _strNumber);
		formNode.setAttribute("version", _strVersion);
		formNode.setAttribute("category", _strCategory);
		formNode.setAttribute("formtype", String.valueOf( _FormType ) );
		
		formNode.setAttribute("number", _strNumber);
		formNode.setAttribute("SortFormNumber", _strSortFormNumber);
		formNode.setAttribute("SortTitle", XmlUtil.xmlEncode(_strSortTitle, false));
		if ( _strMlsMeta.length() > 0 ) {
			formNode.setAttribute("mlsmeta", _strMlsMeta);
		}

		return formNode;
	}
	/**
	 * Returns false when the parent is a transaction template and no newer form is found; the form
	 * is then queued on the main panel's missingFormsTmp list, which is created on first use.
	 */
	public boolean loadXmlHeader( Element formNode )
	{
		boolean needToAdd = true;
		_strFullName=ClsXmlDocument.getNamedAttribute(formNode,"fullName","");
		_strGuId = ClsXmlDocument.getNamedAttribute( formNode, "GUID", "" );
		// Normalises the GUID to brace form straight after reading it, so the file may store it
		// with or without braces.
		MakeEmbrace();
		_strName = ClsXmlDocument.getNamedAttribute( formNode, "name", "" );
		_strNumber = ClsXmlDocument.getNamedAttribute( formNode, "number", "" );
		_strVersion = ClsXmlDocument.getNamedAttribute( formNode, "version", "" );
		_strCategory = ClsXmlDocument.getNamedAttribute( formNode, "category", "" );
		String ss;
		ss = ClsXmlDocument.getNamedAttribute( formNode, "formtype", "" );
		// An empty or blank formtype means 0 (regular form); any other non-numeric text throws
		// NumberFormatException.
		_FormType = ss.trim().length() == 0 ? 0 : Integer.parseInt( ss );
		_strMlsMeta = ClsXmlDocument.getNamedAttribute( formNode, "mlsmeta", "" );
		_strSortFormNumber = ClsXmlDocument.getNamedAttribute( formNode, "SortFormNumber", "" );
		_strSortTitle = ClsXmlDocument.getNamedAttribute( formNode, "SortTitle", "" );
		
		// check for newer Version and set version if autoUpgrade forms is on or if chosen file
		if ( null != _parent && (_parent.isTransactionTemplate() || _parent.autoUpgradeForms) ) {
			// With templates or auto-upgrade, only the version number is replaced by the latest
			// one known to the parent.
			ClsFormDetail latest = _parent.getMostRecentForm( this );
			if ( latest != null ) {
				_strVersion = latest._strVersion;
			}
			else if ( _parent.isTransactionTemplate() ){
				if ( null == MainPanel.getInstance().missingFormsTmp ) {
					MainPanel.getInstance().missingFormsTmp = new ArrayList< ClsFormDetail >();
				}
				MainPanel.getInstance().missingFormsTmp.add( this );
				needToAdd = false;
			}
		}
		return needToAdd;
		
	}
	
	public void saveXml(Element formsNode, Document doc)
	{
		Element formNode = saveXmlHeader( formsNode, doc );
		formNode.setAttribute("visible", _boolFormVisible.toString());
		// The "data" element holds page-0 values; page values go into "pg" elements written after
		// it.
		Element dataNode=doc.createElement("data");
		formNode.appendChild(dataNode);
		
		// iterate the data list
		int PageMax = 0;
		// This pass writes form-level values and records the highest page used, which is replaced
		// below when a form is attached.
		for (ClsData cdata : _colData.values()) 
		{
			// check for global data then we are done for this data item
			if(cdata._intPage==0)
			{
				cdata.saveXml(dataNode, doc);
			}
			else
			{
				
				if ( PageMax <  cdata._intPage ) 
				{
					PageMax = cdata._intPage;
				}
			}
		}
		
		
		// to save page data in the file we need to know how many pages are there this might not match the document pages
		//
		if ( null != getLanForm() )
		{
			// The page range comes from the form, so a 3-page form with values only on page 1
			// still gets empty "pg" elements for pages 2 and 3.
			PageMax = getLanForm().getPageCountWithoutOpen();
		}
		else
		{
			// Without a form, PageMax is the highest page seen in either the values or the
			// streams.
			for ( ClsPageStream pg_s : _colStream )
			{
				if ( pg_s._page > PageMax ) 
					PageMax = pg_s._page;
			}
		}
		// iterate the page from 1 through the page max
		for(int pg=1;pg<=PageMax;pg++)
		{
			// Pages run from 1 to PageMax inclusive; PageMax 0 writes no "pg" elements.
			Element pageNode = doc.createElement("pg");
			pageNode.setAttribute("id","" +  pg);
			formNode.appendChild(pageNode);		
			// save data for that page
			for (ClsData cdata : _colData.values()) 
			{
				if(cdata._intPage==pg)
				{
					cdata.saveXml(pageNode, doc);
				}
			}
			for ( ClsPageStream pg_s : _colStream )
			{
				if ( pg_s._page == pg )
				{
					pg_s.saveXml( pageNode, doc );
				}
			}

		}
		//save addendum stream
		if(addendums != null)
		{
			// Layout: int stream id 3, int version 1, int record count, then each record. On
			// IOException the trace is printed and whatever bytes were written are still saved.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			HeapBufferOutput stream = new HeapBufferOutput(out);
			try
			{
				//addendum header
				stream.putInt(ADDENDUM_STREAMID);
				stream.putInt(ADDENDUM_STREAM_VERSION);
				stream.putInt(addendums.size());
				
				for(Iterator it = addendums.iterator(); it.hasNext();)
				{
					AddendumInfo info = (AddendumInfo)it.next();
					info.write(stream);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			ClsPageStream pageStream = new ClsPageStream();
			pageStream._page = 0;
			pageStream._streamName = _strNumber + "_ad" ;
			pageStream._body = out.toByteArray();
			// Saved straight under the form element as a page-0 stream named number plus "_ad";
			// loadXml reads it back from there.
			pageStream.saveXml( formNode, doc );
		}
	}

	/**
	 * Adds each missing brace on its own, e.g. "abc" becomes "{abc}" and "{abc" becomes "{abc}";
	 * it checks for the character anywhere, not at the ends.
	 */
	public void			MakeEmbrace()
	{
		if ( _strGuId.indexOf("{") == -1 )
			_strGuId = "{" + _strGuId;
		if ( _strGuId.indexOf("}") == -1 )
			_strGuId = _strGuId + "}";
	}

	public boolean loadXml(Element child, Node nodeXzfx)
	{
		// The header must load first so _strGuId is set before the values and streams below copy
		// it.
		boolean needToadd = loadXmlHeader( child );		
		// check for visible attribute if not visible we are done
		if (ClsXmlDocument.getNamedAttribute(child,"visible","").compareToIgnoreCase("true")!=0)
		{
			// Any value other than "true", including a missing attribute, hides the form.
			_boolFormVisible=false;
		}
		ArrayList<Node> nodeList;
		nodeList=ClsXmlDocument.getNodeList(child,"data","d");
		
		for(Node n:nodeList)
		{
			// getid of the data field s
			int id = Integer.parseInt(ClsXmlDocument.getNamedAttribute(n,"id","0"));
			ClsData oData;

			// Form-level values are shared through the parent's data_forms_d. If another form
			// already loaded this id, the same ClsData object is reused and this file's text is
			// ignored. A parent is required here.
			if (_parent.data_forms_d.containsKey(id))
			{
				oData = _parent.data_forms_d.get(id); 
				_colData.put(oData.toString(), oData);
				continue;
			}
			
			ClsData oDataItem = new ClsData();
			oDataItem._intDataId = id;
			oDataItem._strGuId = _strGuId;
			oDataItem._intPage=0;
			
			// get the data
			String idTextContent	=	XmlUtil.xmlDecode( n.getTextContent() );
			// normalise line breaks to CRLF
			if ( idTextContent.contains("\n\n") ) {
				// Line breaks are converted only when the text has a blank line: "a\r\n\r\nb"
				// becomes "a\n\nb" and then "a\r\n\r\nb". Text with single line breaks is kept as
				// stored.
				idTextContent	=	idTextContent.replace("\r", "");
				idTextContent	=	idTextContent.replace("\n","\r\n");
			}
			oDataItem.setValue(idTextContent);
				
			_colData.put(oDataItem.toString(), oDataItem);
			// Registered so later forms with the same id share this object.
			_parent.data_forms_d.put(id,  oDataItem);
		}
		
		// load form-level streams
		nodeList=ClsXmlDocument.getNodeList(child,"data","s");
		// Streams under "data" are form-level and get page 0.
		for(Node n:nodeList)
		{
			ClsPageStream oDataItem = new ClsPageStream();
			oDataItem._guId = _strGuId;
			oDataItem._page = 0;
			oDataItem.loadXml(n);
			_colStream.add(oDataItem);
		}
		nodeList=ClsXmlDocument.getNodeList(child,"","pg");
		
		// iterate the nodlist
		for(Node n:nodeList)
		{
			String value="";

			// fetch the page number 
			value = ClsXmlDocument.getNamedAttribute( n, "id", value );
			// Each "pg" element needs a numeric id; a missing one leaves "" and parseInt throws.
			int PageNumber = Integer.parseInt(value);
			
			// iterate for data nodes only
			Node nn = n.getFirstChild();
			// Walks the direct children only; values found here are per page and are not shared
			// through data_forms_d.
			while(null != nn)
			{
				if(nn.getNodeName().equalsIgnoreCase("d"))
				{
					ClsData oDataItem = new ClsData();

					// get the data id
					value = ClsXmlDocument.getNamedAttribute( nn, "id", value );
					oDataItem._intDataId = Integer.parseInt(value);
					oDataItem._strGuId = _strGuId;
					oDataItem._intPage=PageNumber;
						
					// get the data
					String text = XmlUtil.xmlDecode(nn.getTextContent());
					if ( text.contains("\n\n") ) {
						text	=	text.replace("\r", "");
						text	=	text.replace("\n","\r\n");
					}
					oDataItem.setValue(text);
					_colData.put(oDataItem.toString(), oDataItem);
				}
				else if(nn.getNodeName().equalsIgnoreCase("s"))
				{
					ClsPageStream oStreamItem = new ClsPageStream();
					oStreamItem._guId = _strGuId;
					oStreamItem._page = PageNumber;
					oStreamItem.loadXml( nn );
					_colStream.add( oStreamItem );
				}
				
				nn = nn.getNextSibling();
			}
			
		}

		// The single "s" element directly under the form is the addendum stream written by
		// saveXml.
		Node addStreamNode = ClsXmlDocument.getSingleNode(child, "s");
		if(addStreamNode != null)
		{
			ClsPageStream addStream = new ClsPageStream();
			addStream.loadXml(addStreamNode);
			
			HeapBufferInput stream = new HeapBufferInput(addStream._body);
			int streamID = stream.getInt();
			// Only stream id 3 is decoded and the version int is skipped; any other stream leaves
			// addendums unchanged.
			if(streamID == ADDENDUM_STREAMID)
			{
				addendums = new ArrayList<AddendumInfo>();
				stream.getInt(); // stream version
				int recordCount = stream.getInt();
				while(recordCount-- > 0)
				{
					AddendumInfo info = new AddendumInfo();
					info.read(stream);
					addendums.add(info);
				}
			}
		}
		return needToadd;
	}
	
	/**
	 * Compares the toString text, so equal number and name compare as 0.
	 */
	public int compareTo(ClsFormDetail arg0)
	{
	  return this.toString().compareTo(arg0.toString());
	}


	// get the xml file name for this form
	public File getXmlFile() {
		// For example GUID "{ab12}" and version "2.1" give <library path>/<library
		// id>/ab12_v_2_1.xml.
		String libPath      =   MainPanel._strLibraryPath;
		String tmpGuid      =   this._strGuId.replaceAll("[{}]", "");
		String tmpVer       =   "_v_" + this._strVersion.replace('.', '_');		
		File file =  new File( libPath + File.separator + _strLibraryId + File.separator + tmpGuid + tmpVer + ".xml" );
		return file;
	}
	/**
	 * Unlike getXmlFile, this keeps the braces and the dotted version, e.g. "{ab12}2.1.bin".
	 */
	public File getCacheFile() {
		String libPath      =   MainPanel._strLibraryPath;
		return new File( libPath + File.separator + _strLibraryId + File.separator + _strGuId + _strVersion + ".bin" );
	}
        
	/**
	 * The library GUID is lower-cased and stripped of braces, and the version is kept as is, e.g.
	 * "lib/2.1/".
	 */
	private String getCdnPath(){
		String strLibGuid = _strLibraryId.toLowerCase().replaceAll("[{}]", "");
		return strLibGuid + "/" + _strVersion + "/";
	}
	
	private String getCdnName(){
		String strFormGuid = _strGuId.toLowerCase().replaceAll("[{}]", "");
		String strFormVersion = "_v_" + this._strVersion.replace('.', '_');
		return strFormGuid + strFormVersion;
	}

	/**
	 * For example "lib/2.1/ab12_v_2_1.bin"; getCdnXmlFileName inserts "XMLHTML/" and uses ".xml".
	 */
	public String getCdnFileName(){
		return getCdnPath() + getCdnName() + ".bin";
	}
	
	public String getCdnXmlFileName(){
		return getCdnPath() + "XMLHTML/" + getCdnName() + ".xml";
	}
	
	// get the stickers for a page
	public byte[] getPageStickersStream(int page)
	{
		// Returns the body of the first sticker stream on the page, or null if there is none.
		for ( ClsPageStream pagestream : _colStream )
		{
			if ( pagestream._page == page && pagestream.isStickerstream() )
			{
				return pagestream._body;
			}
		}
		return null;
	}
    
	// set the stickers for a page
	public void setPageStickersStream(int page, byte[] stikersStream)
	{
		// Find-or-create: reuses the first sticker stream on the page; otherwise it adds one named
		// number + page + "_sk", e.g. "A1", page 2 gives "A12_sk". The body is replaced by the
		// given array.
		ClsPageStream found_pagestream = null;
		for ( ClsPageStream pagestream : _colStream )
		{
			if ( pagestream._page == page && pagestream.isStickerstream() )
			{
				found_pagestream = pagestream;
				break;
			}
		}
		if(found_pagestream==null)
		{
			found_pagestream = new ClsPageStream();
			found_pagestream._page = page;
			found_pagestream._streamName = _strNumber + page + "_sk";
			_colStream.add(found_pagestream);
		}
		found_pagestream._body = stikersStream;
	}
	
	// get the strikeout for a page
	public byte[] getPageStrikeoutStream(int page)
	{
		for ( ClsPageStream pagestream : _colStream )
		{
			if ( pagestream._page == page && pagestream.isStrikeoutStream() )
			{
				return pagestream._body;
			}
		}
		return null;
	}
    
	// set the strikeout for a page
	public void setPageStrikeoutStream( int page, byte[] stikersStream )
	{
		// Same find-or-create as the sticker setter, for strikeout streams with suffix "_so".
		ClsPageStream found_pagestream = null;
		for ( ClsPageStream pagestream : _colStream )
		{
			if ( pagestream._page == page && pagestream.isStrikeoutStream() )
			{
				found_pagestream = pagestream;
				break;
			}
		}
		if( found_pagestream == null)
		{
			found_pagestream = new ClsPageStream();
			found_pagestream._page = page;
			found_pagestream._streamName = _strNumber + page + "_so";
			_colStream.add(found_pagestream);
		}
		found_pagestream._body = stikersStream;
	}
	
	// get the field color for a page
	public byte[] getPageFieldColorStream(int page)
	{
		for ( ClsPageStream pagestream : _colStream )
		{
			if ( pagestream._page == page && pagestream.isFieldcolorStream() )
			{
				return pagestream._body;
			}
		}
		return null;
	}
    
	// set the field color for a page
	public void setPageFieldColorStream( int page, byte[] colorStream )
	{
		// Same find-or-create pattern, for field colour streams with suffix "_fc".
		ClsPageStream found_pagestream = null;
		for ( ClsPageStream pagestream : _colStream )
		{
			if ( pagestream._page == page && pagestream.isFieldcolorStream() )
			{
				found_pagestream = pagestream;
				break;
			}
		}
		if(found_pagestream==null)
		{
			found_pagestream = new ClsPageStream();
			found_pagestream._page = page;
			found_pagestream._streamName = _strNumber + page + "_fc";
			_colStream.add(found_pagestream);
		}
		found_pagestream._body = colorStream;
	}

	// get the highlight stream
	public byte[] getPageHighlightStream(int page)
	{
		for ( ClsPageStream pagestream : _colStream )
		{
			if ( pagestream._page == page && pagestream.isHighlightStream() )
			{
				return pagestream._body;
			}
		}
		return null;
	}

	// set the highlight stream
	public void setPageHighlightStream( int page, byte[] highlightStream )
	{
		// Same find-or-create pattern, for highlight streams with suffix "_hi".
		ClsPageStream found_pagestream = null;
		for ( ClsPageStream pagestream : _colStream )
		{
			if ( pagestream._page == page && pagestream.isHighlightStream() )
			{
				found_pagestream = pagestream;
				break;
			}
		}
		if(found_pagestream==null)
		{
			found_pagestream = new ClsPageStream();
			found_pagestream._page = page;
			found_pagestream._streamName = _strNumber + page + "_hi";
			_colStream.add(found_pagestream);
		}
		found_pagestream._body = highlightStream;

	}
	
	// get the addendum stream
	public byte[] getPageAddendumStream(int page)
	{
		for ( ClsPageStream pagestream : _colStream )
		{
			if ( pagestream._page == page && pagestream.isAddendumStream() )
			{
				return pagestream._body;
			}
		}
		return null;
	}
    
	// set the AddendumStream
	public void setPageAddendumStream( int page, byte[] addendumStream )
	{
		// Same find-or-create pattern, for per-page addendum streams with suffix "_ad".
		ClsPageStream found_pagestream = null;
		for ( ClsPageStream pagestream : _colStream )
		{
			if ( pagestream._page == page && pagestream.isAddendumStream() )
			{
				found_pagestream = pagestream;
				break;
			}
		}
		if(found_pagestream==null)
		{
			found_pagestream = new ClsPageStream();
			found_pagestream._page = page;
			found_pagestream._streamName = _strNumber + page + "_ad";
			_colStream.add(found_pagestream);
		}
		found_pagestream._body = addendumStream;
	}
	

	

	// this is called when removing datum in this form from the transaction
	public void	unlinkDatum( CffDataProperties datum )
	{
		// Does nothing when the form has no parent document.
		if ( null !=  _parent )
			_parent.unlink( datum );
	}
	// register system fields in the document's fixed and global collections
	private void putSystemFieldsFromData(CffDataProperties datum)
	{
		
		// Ids in this list are registered in both the parent's fixed and global collections,
		// replacing any entry with that id.
		ClsData systemData = datum.getData();
		if(systemData!=null)
		{
			
			int _arraySystemFields[] = {2, 10, 15, 16, 50, 55, 56};
			for(int i=0; i<_arraySystemFields.length; i++)
			{
				if(systemData._intDataId == _arraySystemFields[i])
				{
					_parent.data_fixed_d.put(systemData._intDataId, systemData);
					_parent.data_global_d.put(systemData._intDataId, systemData);
					break;
				}
			}
		}		
	}
	
	
	// this is called when adding a datum into this form from the transaction
	public void linkDatum(CffDataProperties datum, JLanPage parentPage)
	{
		// System fields are registered first. A datum with scope 1 is then stored per page, a
		// global id goes through the parent, and anything else shares one form-level value.
		this.putSystemFieldsFromData(datum);
		if ( null !=  _parent )
		{
			if (datum.getScope() == 1 /*PAPageDatum.SCOPE_LOCAL*/ )
			{
				int page =parentPage.getPageNumber(); 
				// getData can fall back to a form-level or global value, so a local datum may join
				// that value instead of getting a new page entry.
				ClsData data = getData(datum.m_sDataId, page );
				if ( null != data )
				{
					// we already have the data just add this guy
					data.addDatum( datum );
				}
				else
				{
					//  add the new data item
					data = new ClsData();
					data._intDataId = datum.m_sDataId;
					data._intPage = page;
					data.addDatum(datum);
					_colData.put(data.toString(), data);
				}
			}
			else
			{
				// For a global id the parent links the datum, and it is also linked into the main
				// panel's current document when that is another transaction.
				if ( _parent.isDatumGlobal( datum.m_sDataId ) )
				{
					_parent.linkDatum( datum );
					if ( null != MainPanel.getInstance()._Document )
					{
						// The != test compares the two GUID String references.
						if ( _parent.oTransDetail._strGuId !=  MainPanel.getInstance()._Document.oTransDetail._strGuId )
						{
							MainPanel.getInstance()._Document.linkDatum( datum );
						}
					}
				}
				else	// use global datum for transaction // and local field for form
				{
					// it is possible to have multiple fields with the same name but on different pages
					// in this case get the right 
					ClsData oData = _colData.get( ClsData.Key( datum.m_sDataId, 0 ) );
					if ( null != oData )
					{
						oData.addDatum(datum);
						ClsData oFrmData=_parent.data_forms_d.get(datum.m_sDataId );
						if(oFrmData==null)// not yet in the form data collection
						{
							// The first form to link this id publishes its value for other forms
							// through data_forms_d.
							_parent.data_forms_d.put(datum.m_sDataId, oData);
						}
						// call the technnical parts
						_parent.linkDatum( datum );
					}
					else 
					{
						if ( null !=  _parent )
						{
							// The parent creates or returns the value, which is then stored here
							// under its own key.
							ClsData data = _parent.linkDatum( datum );
							_colData.put( data.toString(), data );
						}
					}
				}
			}
		}
	}
	public ClsXmlDocument getDocument()
	{
		return	_parent;
	}
	
	
	/**
	 * Case-insensitive report labels; any other name gives null.
	 */
	public String getFieldValue(String fieldName)
	{						 
				if (fieldName.equalsIgnoreCase("Lib Alias")) 
					 return _strLibraryName;
				if (fieldName.equalsIgnoreCase("Form Title"))  
					return _strName;
				if (fieldName.equalsIgnoreCase("Form Number"))  
					 return _strNumber;
				return null;
	}
	
	/**
	 * Left empty on purpose; this object takes no edits through the table interface.
	 */
	public void setValueAt(Object value, int row, int col)
	{
		;	
	}
	
	/**
	 * Detaches from the parent and clears the form, values, streams and addenda; signature fields
	 * are left as they are.
	 */
	public void clear()
	{
		_parent = null;
		if ( null != _lanForm )
		{
			_lanForm.clear();
			_lanForm = null;
		}
		_colData.clear();
		_colStream.clear();
		isInTransaction=false;
		if(addendums != null)
			addendums.clear();
	}	
	
	// most forms allow printing blank; libraries listed in PRINT_BLANK_DISALLOWED_FORMS do not
	public boolean allowsPrintBlank()
	{
		boolean nRet = true;
		String frmNamesWOPrintBlank = "";
		// Parentheses are removed and the name is upper-cased, e.g. "(abc)" becomes "ABC", which
		// is then searched for as ",ABC,". The setting therefore needs a comma on both sides of
		// every entry, including the first and last.
		String lib = this._strLibraryName.replace("(","").replace(")","").toUpperCase();
		frmNamesWOPrintBlank = Resources.global.getString("PRINT_BLANK_DISALLOWED_FORMS");

		if ((frmNamesWOPrintBlank.indexOf( "," + lib + ",")) >= 0)
		{
			nRet = false;
		}
		return nRet;
	}
	///////// ADDENDUMS ///////////////
	
	private class AddendumInfo
	{
		/**
		 * One addendum reference inside AddendumInfo: the addendum form's GUID, version and
		 * library id, plus the 1-based pages it occupies in this form.
		 */
		private String guid;
		private String vers;
		private String libr;
		ArrayList<Integer> pages = new ArrayList<Integer>();
		
		AddendumInfo()
		{
			
		}
		
		AddendumInfo(ClsFormDetail addendum)
		{
			guid = addendum._strGuId;
			vers = addendum._strVersion;
			libr = addendum._strLibraryId;
		}
		
		/**
		 * Record layout: type byte 1, three C strings, an int page count, then one int per page;
		 * read must mirror this order.
		 */
		void write(HeapBufferOutput stream) throws IOException
		{
			stream.putUnsignedByte(ADDENDUM_RECORD);
			stream.putCString(guid);
			stream.putCString(vers);
			stream.putCString(libr);
			stream.putInt(pages.size());
			for(int i=0; i<pages.size(); i++)
				stream.putInt(pages.get(i));
		}
		
		/**
		 * The record type byte is read and not checked.
		 */
		void read(HeapBufferInput stream)
		{
			stream.getUnsignedByte(); // record type
			guid = stream.getCString();
			vers = stream.getCString();
			libr = stream.getCString();
			int count = stream.getInt();
			for(int i=0; i<count; i++)
				pages.add(stream.getInt());
		}
		
		void addPage(int page)
		{
			pages.add(page);
		}
		
		boolean hasPage(int page)
		{
			return pages.contains(page);
		}
		
		Integer[] getPages()
		{
			Integer[] pgs = new Integer[pages.size()];
			return pages.toArray(pgs);
		}
		
		/**
		 * Shifts pages down by offset, e.g. [5,6] with offset 2 become [3,4].
		 */
		void renumber(int offset)
		{
			for(int i = 0; i < pages.size(); i++)
				pages.set(i, pages.get(i) - offset);
		}
	}
	
	/**
	 * Page count of the form as loaded, before any addendum pages are inserted.
	 */
	private int designedPageCount;
	private ArrayList<AddendumInfo> addendums;
	/**
	 * Stream id, version and record type used in the addendum stream header and records.
	 */
	private final static int ADDENDUM_STREAMID = 3;
	private final static int ADDENDUM_STREAM_VERSION = 1;
	private final static int ADDENDUM_RECORD = 1;
	
	/**
	 * Removes the first addendum that contains pageNum and shifts every later one down by that
	 * addendum's page count. For example, with A on [3,4] and B on [6], removing page 4 returns
	 * [3,4] and B moves to [4]. Returns null when no addendum holds the page; the list must exist.
	 */
	public Integer[] removeAddendum(int pageNum)
	{
		Integer[] pagesRemoved = null;
		ArrayList<AddendumInfo> toRemove = new ArrayList<AddendumInfo>();
		for(int i=0; i<addendums.size(); i++)
		{
			if(pagesRemoved == null)
			{
				if(addendums.get(i).hasPage(pageNum))
				{
					toRemove.add( addendums.get(i) );
					pagesRemoved = addendums.get( i ).getPages();
				}
			}
			else
			{
				// Only addendums after the removed one are shifted, which assumes the list is
				// ordered by page.
				addendums.get(i).renumber(pagesRemoved.length);
			}
		}
		addendums.removeAll(toRemove);
		return pagesRemoved;
	}

	public int getAddendumNeededCount()
	{
		int addCount = 0;
		if(addendums != null)
			addCount = addendums.size();
		// Returns the count only while the page count still equals the designed count; for
		// example, once addendum pages are inserted into a 2-page form it returns 0.
		return (designedPageCount == this.getPagesCount()) ? addCount : 0;
	}

	public ClsFormDetail getAddendum(int index)
	{
		ClsFormDetail add = null;
		if ( addendums != null && index < addendums.size() )
		{
			AddendumInfo info = (AddendumInfo)addendums.get(index);
			// A lightweight placeholder without a parent (so isInTransaction is false), holding
			// only GUID, version and library id; it returns null when the list is missing or the
			// index is too large.
			add = new ClsFormDetail( null );
			add._strGuId = info.guid;
			add._strVersion = info.vers;
			add._strLibraryId = info.libr;
		}
		return add;
	}

	public void addAddendum(ClsFormDetail addendum, int[] addedPages) 
	{
		AddendumInfo info = new AddendumInfo(addendum);
		if(addendums == null)
			addendums = new ArrayList<AddendumInfo>();
		addendums.add(info);
		// Incoming pages are 0-based and stored 1-based, e.g. {2,3} are stored as 3 and 4.
		for(int page : addedPages)
			info.addPage( page + 1 ); // addPage() expects 1 based page
	}

	public void newAddendumPage(ClsFormDetail addendum, int addendumPage)
	{
		// The addendum's page index is passed to getPage, so it is zero-based and the addendum
		// needs its form loaded.
		_lanForm.newAddendumPage(addendum.getPage(addendumPage));
	}

	public void removeAddendumPage(int addendumPage)
	{
		_lanForm.removeAddendumPage(addendumPage);
	}
	
	/////// end ADDENDUMS //////////

	public boolean isCoverSheet()
	{
		// Form type 1 marks a cover sheet; 0 is a regular form.
		return _FormType == 1;
	}
	//////////////////////////////
	/////// Digital Signature ////
	//////////////////////////////
	private ArrayList<SignField> signFields;
	/**
	 * The list is created on first add; until then getSignFields returns null.
	 */
	public void addSignField(SignField field)
	{
		if ( signFields == null ) {
			signFields = new ArrayList<SignField>();
		}
		signFields.add( field );
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<SignField> getSignFields()
	{
		return signFields;
	}
	/**
	 * Empties the list but keeps it, so getSignFields then returns an empty list rather than null.
	 */
	public void clearSignFields()
	{
		if ( signFields != null ) {
			signFields.clear();
		}
	}
}
