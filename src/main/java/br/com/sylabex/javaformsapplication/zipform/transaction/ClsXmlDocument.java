/*
 * Holds one transaction in memory and moves it between the XZFX XML layout, an embedded ZFX
 * lanyard file, local disk and the web service. Its state is a header, transaction, user and
 * system details, a list of forms and four datum maps keyed by numeric id. Loading runs
 * loadXmlDocument(Node), which reads the parts in a fixed order and opens any embedded ZFX through
 * openZFX. Saving builds a DOM through saveXmlDocument (local file) or saveXmlDocumentOnLine
 * (server payload); both first push buyer, seller and address values from form data into the
 * header unless the document is a template or a ZFX import. A data flag and a header flag pick the
 * server save option, and the undo and redo stacks are static, so every instance shares them.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.HtmlInfoMessage;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.fields.Tarres;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.JLanyard;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;

import com.pelvaren.javaforms.esignatures.status.TransactionSignature;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hpsf.MutableProperty;
import org.apache.poi.hpsf.MutablePropertySet;
import org.apache.poi.hpsf.MutableSection;
import org.apache.poi.hpsf.Property;
import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.Section;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Base64;

public class ClsXmlDocument  {
    /**
     * saveTransactionOnline and saveTransactionOnlineWH start from SAVE_STATUS_OK and switch to
     * SAVE_STATUS_SERVER_ERROR only when the serialized payload cannot be read back as UTF-8. A
     * web-service failure, including an empty GUID reply, propagates to the caller as
     * RemoteCallFailure instead of becoming a status string.
     */
    public static final String SAVE_STATUS_CONNECTION_ERROR = "CONNECTION_ERROR";
    public static final String SAVE_STATUS_SERVER_ERROR = "SERVER_ERROR";
    public static final String SAVE_STATUS_OK = "OK";

    private MainPanel _parent;

    /**
     * Written as the "version" attribute of the XZFX root element by both saveXmlDocument and
     * saveXmlDocumentOnLine.
     */
    public String version = "4.0";

    /**
     * Written as the "encrypted" attribute of the XZFX root by both save methods; nothing in this
     * class reads it back or acts on its value.
     */
    public String encrypted = "no";

    /**
     * Reset to false at the end of loadData, after every form element of a load has been handled.
     */
    public boolean autoUpgradeForms = false;

    /**
     * Static, so every ClsXmlDocument instance pushes to and pops from the same undo and redo
     * stacks. Calling clearUndoList or clear() on any one document therefore empties the undo
     * history of all open documents.
     */
    protected static LinkedList <ClsUndo> undoList = new LinkedList<ClsUndo>();
    protected static LinkedList <ClsUndo> redoList = new LinkedList<ClsUndo>();

    public ClsSystemDetail oSystemDetail = new ClsSystemDetail();

    public  ClsTransactionDetail oTransDetail = new ClsTransactionDetail();

    public ClsUserDetail oUserDetail = new ClsUserDetail();

    public ClsTxHeader oHeader  = new ClsTxHeader();

    public List<ClsLibraryDetail> libraries = new ArrayList<ClsLibraryDetail>();

    /**
     * Values for the system field ids in _arraySystemFields, filled by setSystemFields,
     * loadSystemDataFromXML, isFromImport and the putSystemFields methods. linkDatum consults this
     * map before the global and form maps, so a system value bound here wins over any other copy
     * of the same id.
     */
    public LinkedHashMap <Integer, ClsData> data_fixed_d  = new LinkedHashMap <Integer,ClsData>();

    /**
     * Values whose ids appear in datumGlobal. saveData writes them under data/global, and
     * loadXmlDocument reads that node back into this map after the header has been copied in, so
     * stored values replace header-derived ones.
     */
    public LinkedHashMap <Integer, ClsData> data_global_d  = new LinkedHashMap <Integer,ClsData>();
    /**
     * Values for every other id that a form field has bound through linkDatum. saveData does not
     * write this map itself; it writes each ClsFormDetail in data_forms instead.
     */
    protected LinkedHashMap <Integer, ClsData> data_forms_d = new LinkedHashMap <Integer,ClsData>();

    /**
     * Holding area for values that no field has claimed yet: getData creates blank entries here on
     * demand, loading fills it from the extradata node, and linkDatum moves an entry out of it
     * when a field binds that id.
     */
    protected LinkedHashMap <Integer, ClsData> data_extra_d  = new LinkedHashMap <Integer,ClsData>();

    /**
     * Ids that getData, getDatumValue and linkDatum route to data_global_d instead of
     * data_forms_d. The list holds 25 ids and includes every id from _arraySystemFields, so system
     * fields also count as global. isDatumGlobal scans it linearly.
     */
    static int [] datumGlobal ={297,298,299, //Buyer1
            294,295,296,//Buyer2
            397,398,399, //Seller1
            394,395,396,//Seller2
            401,402,403,404,405,406,//Address
            2,10,15,16,50,55,56//system fields

    };
    /**
     * System field ids. setSystemFields fills 2 (transaction name), 10 (company or location name),
     * 15 (phone), 16 (fax), 50 (company or location address line) and 55 (user name). loops in
     * saveData, loadSystemDataFromXML and putSystemFieldsFromZFX copy whatever values exist for
     * all seven ids.
     */
    static int [] _arraySystemFields = {2,10,15,16,50,55,56};

    /**
     * The single global page stream of the document. openZFX and loadCamberTransactionInfoData
     * fill it with the transaction-info property set, which carries the lock flag (property 3) and
     * the password (property 4). saveData writes it under data/global.
     */
    ClsPageStream  data_global_s =new ClsPageStream();

    /**
     * Forms in transaction order. saveData writes them in list order, and populateForm relies on
     * addFormToDocument appending at the end of this list.
     */
    public List<ClsFormDetail> data_forms = new ArrayList<ClsFormDetail>();

    List<ClsMlsDetail> mlsDetail = new ArrayList<ClsMlsDetail>();

    /**
     * Sub-forms lanyard, fetched once from the web service by startSubForms and then reused. It
     * also supplies the fallback transaction-info stream when the document has none of its own.
     */
    JLanyard lanSubForms;

    String Software = "JavaFormsApplication 1.0";

    public JTree _treeTransaction = null;
    public JFrame frame = null;
    /**
     * Set to true by loadZfx when the XML carries an embedded base64 zfx element.
     */
    public boolean _bInOldFormat;

    protected String fileName;

    /**
     * Temporary .zfx written by loadZfx from the embedded base64 text; openZFX then reads forms,
     * data and the info stream from it. The file is marked deleteOnExit, so it lasts only for the
     * JVM session.
     */
    protected File _currentTransactionZfxFile = null;

	/**
	 * Data-changed flag. saveXmlDocumentOnLine writes the data node only while it is true, and
	 * getModifiedOption combines it with _isModifiedHeader to choose the server save option.
	 */
	private boolean _isModified;
	/**
	 * Set to the isFromServer argument by loadXmlDocument(Node, boolean), to false by the folder
	 * save, and to true by the online save methods.
	 */
	private boolean isDocumentFromServer;
	/**
	 * Path of the last successful folder save. Later folder saves write to the same file unless
	 * saveTransactionPath is called with isNewTemplate set, which clears it first.
	 */
	public String _strFileToSavePath = "";
    protected ZipFormServices _webServices;
	/**
	 * When true, saveTransaction skips refreshing the header and system fields from form data, so
	 * the header read from the import is saved as is.
	 */
	private boolean _fromImportZFXFiles=false;
	/**
	 * When true, saveTransactionOnline and saveTransactionOnlineWH raise both modified flags
	 * before saving, which makes getModifiedOption return HeaderAndData.
	 */
	private boolean fromBrowse=false;
    /**
     * Lazy caches loaded from the web service on first access by getSubmissions and
     * getSignaturePackets. A null value means "not fetched yet", not "none".
     */
    private List<SignixSubmission> submissions;
    private List<TransactionSignature> packets;
	
	@Override
	public String toString(){
		return oTransDetail._strName;
	}

    /**
     * Index-based access to data_forms; an index outside 0..size-1 throws
     * IndexOutOfBoundsException from List.get.
     */
    public ClsFormDetail getFormItem(int formIndex){
        return data_forms.get(formIndex);
    }

    /**
     * When true, setModifiedHeader always forces the header flag on. fillNotEditableFields can
     * also return early for an imported document whose panel document is flagged this way.
     */
    public boolean isDummy;

	/**
	 * With a null parent, _webServices and _treeTransaction stay null until setWebService is
	 * called, and any later call that needs them (startSubForms, getSubmissions) has no service to
	 * use.
	 */
	public ClsXmlDocument(MainPanel parent){
        _parent = parent;

            if (parent != null) {
                _webServices = MainPanel.get_webService();
                _treeTransaction = parent._treeTransaction;

            }

        oSystemDetail._strModeType = "3";
        oSystemDetail._strModeText = "Open Transaction";
        isDummy = false;

		// Seeds all 18 buyer, seller and address ids into data_global_d at construction, so
		// getDataGlobal for those ids returns an object rather than null before anything is
		// loaded.
		fillBuyerSellerHeaderFromXml();

	}

    public void setWebService(ZipFormServices webservice){
       _webServices =  webservice;
    }

	ZipFormServices getWebService(){
		return _webServices;
	}

    /**
     * Releases the forms and empties the global, form and extra maps. data_fixed_d, the data_forms
     * list and the header are left as they are. Because the undo list is static, this also wipes
     * undo history for every other document, and the submissions cache is reset so it is fetched
     * again on next use.
     */
    public void clear(){
        _parent = null;

        for (ClsFormDetail form : data_forms){
            form.clear();
        }

       lanSubForms = null;
       
       data_global_d.clear();
       data_forms_d.clear();
       data_extra_d.clear();
       lanSubForms = null;


        clearUndoList();
        clearSubmissions();
    }

    /**
     * Never returns null. It looks in the global or form map, depending on isDatumGlobal, then in
     * data_extra_d, and otherwise registers a blank datum in data_extra_d. Example: getData(999)
     * on an empty document creates extra entry 999; a second call returns that same object, and a
     * later linkDatum for 999 moves it into data_forms_d.
     */
    public ClsData getData(int dataId){

        ClsData oDatum = null;

        if (isDatumGlobal(dataId)){
           oDatum = data_global_d.get(dataId);
        }else{
            oDatum = data_forms_d.get(dataId);
        }

        if (oDatum==null){
            oDatum = data_extra_d.get(dataId);
            if (oDatum==null){
                oDatum = new ClsData();
                oDatum._intDataId = dataId;
                data_extra_d.put(dataId, oDatum);
            }
        }

        return oDatum;


    }

    /**
     * Same lookup order as getData but read-only: nothing is created, and the result is null when
     * the id is in none of the three maps.
     */
    public String getDatumValue(int dataId){

        String value = null;
        ClsData oDatum = null;
        if (isDatumGlobal(dataId)){
           oDatum = data_global_d.get(dataId);
        }else{
            oDatum = data_forms_d.get(dataId);
        }

        if (oDatum==null)
            oDatum = data_extra_d.get(dataId);
        
        if (oDatum!=null)  value = oDatum.getValue();


        return value;


    }

    /**
     * Re-seeds the global buyer, seller and address data from the current header.
     * loadXmlDocument(Node, boolean) calls it first, before any part of the XML is read.
     */
    public void StartDocument(){
        fillBuyerSellerHeaderFromXml();
    }

    /**
     * Scans only direct children and compares node names exactly, case-sensitively; returns null
     * when no child matches.
     */
    public static Node getFirstNamedChild(Node node, String childName){
        Node result = null;
        for(node=node.getFirstChild(); node!=null; node = node.getNextSibling())
            if (node.getNodeName().compareTo(childName)==0) {
                result = node;
                break;
            }
            return result;
    }

    /**
     * Returns "" rather than null when the child is missing, so callers can trim or compare
     * without a null check.
     */
    public static String getChildValue(Node node, String childName){
	    node = getFirstNamedChild(node, childName);
        if (node != null)
            return node.getTextContent();
        else
            return "";
    }

    /**
     * Walks one child level per '/'-separated segment and skips empty segments. So "" returns the
     * starting node itself and "a//b" behaves like "a/b". Returns null as soon as any step is
     * missing.
     */
    public static Node getSingleNode(Node node, String path){
        String[] s = path.split("/");
        for(String tag : s)
            if (tag.length()>0){
                if(node==null) return null;
                node = getFirstNamedChild(node, tag);
                if (node == null) return null;
            }
        return node;
    }

    /**
     * Unlike getSingleNode, the final child names are matched case-insensitively. A missing path
     * yields an empty list, never null, so callers can loop over the result directly.
     */
    public static ArrayList<Node> getNodeList(Node node, String path, String EntName){
        ArrayList<Node> array = new ArrayList<Node>();
        node = getSingleNode(node, path);
        if (node!=null){
            for(Node pos = node.getFirstChild(); pos != null; pos = pos.getNextSibling()) {
                String sname = pos.getNodeName();
                if (sname!=null)
                    if (sname.compareToIgnoreCase(EntName)==0)
                        array.add(pos);
            }
        }
        return array;
    }

    /**
     * A present attribute is returned raw. Only the fallback value passes through
     * XmlUtil.xmlDecode, and it is also used when node is null or has no attributes.
     */
    public static String getNamedAttribute(Node node, String attrName, String value){
        if (node != null) {
            NamedNodeMap namedNode = node.getAttributes();

            if (namedNode != null){
                Node attrNode = namedNode.getNamedItem(attrName);
                if (attrNode != null)
                    return attrNode.getNodeValue();
            }

        }
        return XmlUtil.xmlDecode(value);
    }

    protected void SaveBinString(String sBinText, File aFile){

        try {
            // The MIME decoder skips line breaks and other non-alphabet characters. Malformed
            // Base64 throws IllegalArgumentException, which this IOException handler does not
            // catch.
            byte []binaryData = Base64.getMimeDecoder().decode(sBinText);


            FileOutputStream wr = (new FileOutputStream(aFile));
            wr.write(binaryData);
            wr.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }


    /**
     * Builds the server payload. It carries the data node only when _isModified is set, every
     * extra datum (imported ones included, unlike the local save), and the header and transaction
     * through saveTransaction. The system, user, mls and software nodes are left out.
     */
    public void saveXmlDocumentOnLine(Document doc){
        assert doc != null;
        Element xzfx = doc.createElement("XZFX");
        xzfx.setAttribute("version", version);
        xzfx.setAttribute("encrypted", encrypted);
        doc.appendChild(xzfx);

        // Leaving data out while only the header changed matches the HeaderOnly option that
        // getModifiedOption reports in that state.
        if (_isModified){
            saveData(doc, xzfx);
        }

        //save extra data
        Element extraDataNode = doc.createElement("extradata");
        xzfx.appendChild(extraDataNode);

       for (Integer key: data_extra_d.keySet()){
            ClsData clsData = data_extra_d.get(key);

                clsData.saveXml(extraDataNode, doc);
        }

        saveTransaction(doc, xzfx);

    }

    /**
     * Local file layout, in element order: system, selectedLocation (templates only), header,
     * transaction, user, data, one mls element per entry, software, extradata. loadXmlDocument
     * finds parts by name, but a reader relying on element position would expect this order.
     */
    public void saveXmlDocument(Document doc){
        assert doc != null;
        Element xzfx = doc.createElement("XZFX");
        xzfx.setAttribute("version", version);
        xzfx.setAttribute("encrypted", encrypted);
        doc.appendChild(xzfx);
        //save system
        Element system = doc.createElement("system");
        xzfx.appendChild(system);
        oSystemDetail.saveXml(system, doc);

        //save header and transaction detail
        saveTransaction(doc, xzfx);

        // save user detail
        Element userNode = doc.createElement("user");
        xzfx.appendChild(userNode);
        oUserDetail.saveXml(userNode, doc);


        saveData(doc, xzfx);

        // save mls data
        for (ClsMlsDetail mlsItem : mlsDetail) {
            Element mls = doc.createElement("mls");
            xzfx.appendChild(mls);
            mlsItem.saveXml(mls,doc);
        }
        // save Software(Driver) information
        Element software = doc.createElement("software");
        xzfx.appendChild(software);
        software.setTextContent("JavaFormsApplication 1.0");
        //save extra data
        Element extraDataNode = doc.createElement("extradata");
        xzfx.appendChild(extraDataNode);

       for (Integer key: data_extra_d.keySet()){
            ClsData clsData = data_extra_d.get(key);

            // Imported extras are left out of the local file; saveXmlDocumentOnLine sends them
            // regardless.
            if (!clsData.isImported)
                clsData.saveXml(extraDataNode, doc);
        }


    }

    /**
     * Writes the global datums, the global stream and every form under a data node. For
     * non-templates it first copies system values from data_fixed_d into data_global_d; that side
     * effect persists, so the global map keeps the system entries after the save.
     */
    private void saveData(Document doc, Element xzfx)
    {//start save data

        Element dataNode = doc.createElement("data");
        xzfx.appendChild(dataNode);
        //global data
        Element data_global = doc.createElement("global");
        dataNode.appendChild(data_global);

           ClsData d_check = null;

        // For templates the copy is skipped, so the current user's company, phone and name values
        // are not written into the template's global data.
        if(!isTransactionTemplate()){

            if (data_fixed_d!=null){

                for (int ii=0; ii< _arraySystemFields.length; ii++){

                      d_check = data_fixed_d.get(_arraySystemFields[ii]);
                      if (d_check!=null){
                          data_global_d.put(d_check._intDataId, d_check);
                      }

                }



            }

        }


        // LinkedHashMap iteration follows insertion order, so entries seeded by
        // fillBuyerSellerHeaderFromXml in the constructor come first in the file.
        for (Integer data : data_global_d.keySet())
            data_global_d.get(data).saveXml(data_global, doc);
        //streams
        data_global_s.saveXml(data_global, doc);

        //forms subnode
        Element formsNode = doc.createElement("forms");
        dataNode.appendChild(formsNode);
        for (ClsFormDetail form : data_forms)
            form.saveXml(formsNode, doc);

                     }
    //end save data

    private void saveTransaction(Document doc, Element xzfx) {
        // Imports and templates keep their header as loaded; every other document refreshes header
        // names and system fields from the live data just before writing.
        if(!isTransactionTemplate() && !isFromImportZFX()){
            fillBuyerSellerHeaderFromForm();
            fillNotEditableFields();
        }


        // Only templates record the selected location, and it is written ahead of the header
        // element.
        if(isTransactionTemplate()){
            Element loc = doc.createElement("selectedLocation");
            loc.setTextContent(oHeader.LocationGuid);
            xzfx.appendChild(loc);
        }

        //save header
        Element header = doc.createElement("header");
        xzfx.appendChild(header);
        oHeader.saveXml(header, doc);

        // save transaction detail
        Element transaction = doc.createElement("transaction");
        xzfx.appendChild(transaction);
        oTransDetail.saveXml(transaction,doc);
    }


    /**
     * Copies trimmed global values into the header and raises both modified flags only when at
     * least one field actually changed. Example: datum 297 holding " Ann " against a header first
     * name "Ann" changes nothing; holding "Anne" sets Buyer1 first name to "Anne" and marks header
     * and data modified.
     */
    public void fillBuyerSellerHeaderFromForm() {

        // Runs first so that last names taken from the form-only ids 200, 201, 300 and 301 are
        // already in the global data when the header reads it.
        transferBuyerSellerDataFromForm();
        boolean mod = false;
        ClsData data = null;
        // Ids 297, 298 and 299 map to Buyer1 first, middle and last name; 294 to 296 do the same
        // for Buyer2, 397 to 399 for Seller1 and 394 to 396 for Seller2.
        data = this.getDataGlobal(297);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Buyer1._strFirstName)){
                oHeader.Buyer1._strFirstName = value;
                mod = true;
            }
        }
        data = this.getDataGlobal(298);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Buyer1._strMiddleName)){
                oHeader.Buyer1._strMiddleName = value;
                mod = true;
            }
        }
        data = this.getDataGlobal(299);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Buyer1._strLastName)){
                oHeader.Buyer1._strLastName = value;
                mod = true;
            }
        }

        data = this.getDataGlobal(294);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Buyer2._strFirstName)){
                oHeader.Buyer2._strFirstName = value;
                mod = true;
            }
        }
        data = this.getDataGlobal(295);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Buyer2._strMiddleName)){
                oHeader.Buyer2._strMiddleName = value;
                mod = true;
            }
        }
        data = this.getDataGlobal(296);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Buyer2._strLastName)){
                oHeader.Buyer2._strLastName = value;
                mod = true;
            }
        }

        data = this.getDataGlobal(397);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Seller1._strFirstName)){
                oHeader.Seller1._strFirstName = value;
                mod = true;
            }
        }
        data = this.getDataGlobal(398);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Seller1._strMiddleName)){
                oHeader.Seller1._strMiddleName = value;
                mod = true;
            }
        }
        data = this.getDataGlobal(399);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Seller1._strLastName)){
                oHeader.Seller1._strLastName = value;
                mod = true;
            }
        }

        data = this.getDataGlobal(394);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Seller2._strFirstName)){
                oHeader.Seller2._strFirstName = value;
                mod = true;
            }
        }
        data = this.getDataGlobal(395);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Seller2._strMiddleName)){
                oHeader.Seller2._strMiddleName = value;
                mod = true;
            }
        }
        data = this.getDataGlobal(396);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Seller2._strLastName)){
                oHeader.Seller2._strLastName = value;
                mod = true;
            }
        }

         // 401, 402, 405 and 406 map to address, city, state and zip. Ids 403 and 404 exist in the
         // global data but are not copied into the header.
         data = this.getDataGlobal(401);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Address._strAddress)){
                oHeader.Address._strAddress = value;
                mod = true;
            }
        }
        data = this.getDataGlobal(402);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Address._strCity)){
                oHeader.Address._strCity = value;
                mod = true;
            }
        }



        data = this.getDataGlobal(405);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Address._strState)){
                oHeader.Address._strState = value;
                mod = true;
            }
        }
        data = this.getDataGlobal(406);
        if (data!=null){
            String value =  data.getValue();
            value = value.trim();
            if (!value.equals(oHeader.Address._strZip)){
                oHeader.Address._strZip = value;
                mod = true;
            }
        }

        // Setting both flags makes the next server save use HeaderAndData through
        // getModifiedOption.
        if (mod){
            setModified(true);
            setModifiedHeader(true);
        }

    }

    /**
     * For each of the four parties, when both first and middle name are empty (a missing datum
     * counts as empty), copies a trimmed, non-blank form value into the party's last name. Sources
     * are 200 to 299, 201 to 296, 300 to 399 and 301 to 396. Example: 297 "" and 298 "" with 200 "
     * Smith Trust " overwrite 299 with "Smith Trust". A blank source leaves the last name as it
     * was.
     */
    private void transferBuyerSellerDataFromForm() {



        ClsData d297 = getDataGlobal(297);
        String b1fn = "";
        if( d297!=null)
            b1fn = d297.getValue();

        ClsData d298 = getDataGlobal(298);
        String b1mn = "";
        if( d298!=null)
            b1mn = d298.getValue();

        if ( ("".equals(b1fn)) && ("".equals(b1mn)) ){
             ClsData d200 = getDataForms(200);
             String ss = "";
             if (d200!=null){
                 ClsData d299 = getDataGlobal(299);
                  if(d299!=null){
                      ss = d200.getValue().trim();
                       if ( ss.length()>0 )
						{
                            d299.setValue(ss);
                        }
                  }
             }
        }

        ClsData d294 = getDataGlobal(294);
        String b2fn = "";
        if( d294!=null)
            b2fn = d294.getValue();


        ClsData d295 = getDataGlobal(295);
        String b2mn = "";
        if( d295!=null)
            b2mn = d295.getValue();

        if ("".equals(b2fn) && "".equals(b2mn) ){
             ClsData d201 = getDataForms(201);
               if (d201!=null){
                 ClsData d296 = getDataGlobal(296);
                  if(d296!=null){
                      String ss = d201.getValue().trim();
                      if (ss.length()>0)
                            d296.setValue(ss);

                  }
             }
        }

        ClsData d397 = getDataGlobal(397);
        String s1fn = "";
        if( d397!=null)
            s1fn = d397.getValue();


        ClsData d398 = getDataGlobal(398);
        String s1mn = "";
        if( d398!=null)
            s1mn = d398.getValue();

        if ("".equals(s1fn) && "".equals(s1mn) ){
             ClsData d300 = getDataForms(300);
             String ss = "";
               if (d300!=null){
                 ClsData d399 = getDataGlobal(399);
                  if(d399!=null){
                      ss = d300.getValue().trim();
                      if (ss.length()>0)
                           d399.setValue(ss);
                        }
             }
          }


        ClsData d394 = getDataGlobal(394);
        String s2fn = "";
        if( d394!=null)
            s2fn = d394.getValue();


        ClsData d395 = getDataGlobal(395);
        String s2mn = "";
        if( d395!=null)
            s2mn = d395.getValue();

        if ("".equals(s2fn) && "".equals(s2mn) ){
             ClsData d301 = getDataForms(301);
               if (d301!=null){
                 ClsData d396 = getDataGlobal(396);
                  if(d396!=null){
                      String ss = d301.getValue().trim();
                      if (ss.length()>0)
                            d396.setValue(ss);

                        }
             }
        }


    }

    /**
     * Runs in the opposite direction to fillBuyerSellerHeaderFromForm: header names overwrite the
     * twelve buyer and seller datums, creating any that are missing. The six address ids 401 to
     * 406 are only made sure to exist; their values are not set from the header here.
     */
    public void fillBuyerSellerHeaderFromXml() {

         ClsData d297 = getDataGlobal(297);
          if ( d297 == null) {
                d297 = new ClsData();
                d297._intDataId = 297;
            }
          d297.setValue(oHeader.Buyer1._strFirstName);
          data_global_d.put(d297._intDataId, d297);


         ClsData d298 = getDataGlobal(298);
         if ( d298 == null){
                d298 = new ClsData();
                d298._intDataId = 298;
            }
        d298.setValue(oHeader.Buyer1._strMiddleName);
         data_global_d.put(d298._intDataId, d298);

        ClsData d299 = getDataGlobal(299);
        if ( d299 == null){
                d299 = new ClsData();
                d299._intDataId = 299;
            }
        d299.setValue(oHeader.Buyer1._strLastName);
         data_global_d.put(d299._intDataId, d299);


         ClsData d294 = getDataGlobal(294);
          if (d294 == null) {
                d294 = new ClsData();
                d294._intDataId = 294;

            }
        d294.setValue(oHeader.Buyer2._strFirstName);
         data_global_d.put(d294._intDataId, d294);


         ClsData d295 = getDataGlobal(295);
          if (d295 == null) {
                d295 = new ClsData();
                d295._intDataId = 295;

            }
        d295.setValue(oHeader.Buyer2._strMiddleName);
         data_global_d.put(d295._intDataId, d295);

        ClsData d296 = getDataGlobal(296);
          if (d296 == null) {
                d296 = new ClsData();
                d296._intDataId = 296;

            }
        d296.setValue(oHeader.Buyer2._strLastName);
         data_global_d.put(d296._intDataId, d296);

         ClsData d397 = getDataGlobal(397);
          if (d397 == null) {
                d397 = new ClsData();
                d397._intDataId = 397;

            }
        d397.setValue(oHeader.Seller1._strFirstName);
         data_global_d.put(d397._intDataId, d397);


         ClsData d398 = getDataGlobal(398);
          if (d398 == null) {
                d398 = new ClsData();
                d398._intDataId = 398;

            }
        d398.setValue(oHeader.Seller1._strMiddleName);
         data_global_d.put(d398._intDataId, d398);

        ClsData d399 = getDataGlobal(399);
        if ( d399 == null){
                d399 = new ClsData();
                d399._intDataId = 399;
            }
        d399.setValue(oHeader.Seller1._strLastName);
         data_global_d.put(d399._intDataId, d399);


         ClsData d394 = getDataGlobal(394);
          if (d394 == null) {
                d394 = new ClsData();
                d394._intDataId = 394;

            }
        d394.setValue(oHeader.Seller2._strFirstName);
         data_global_d.put(d394._intDataId, d394);


         ClsData d395 = getDataGlobal(395);
          if (d395 == null) {
                d395 = new ClsData();
                d395._intDataId = 395;

            }
        d395.setValue(oHeader.Seller2._strMiddleName);
         data_global_d.put(d395._intDataId, d395);


         ClsData d396 = getDataGlobal(396);
          if (d396 == null) {
                d396 = new ClsData();
                d396._intDataId = 396;

            }
        d396.setValue(oHeader.Seller2._strLastName);
         data_global_d.put(d396._intDataId, d396);

         ClsData d401 = getDataGlobal(401);
          if (d401 == null) {
                d401 = new ClsData();
                d401._intDataId = 401;
            }
         data_global_d.put(d401._intDataId, d401);


        ClsData d402 = getDataGlobal(402);
          if (d402 == null) {
                d402 = new ClsData();
                d402._intDataId = 402;
            }
         data_global_d.put(d402._intDataId, d402);


        ClsData d403 = getDataGlobal(403);
          if (d403 == null) {
                d403 = new ClsData();
                d403._intDataId = 403;
            }
         data_global_d.put(d403._intDataId, d403);

         ClsData d404 = getDataGlobal(404);
          if (d404 == null) {
                d404 = new ClsData();
                d404._intDataId = 404;
            }
         data_global_d.put(d404._intDataId, d404);


         ClsData d405 = getDataGlobal(405);
          if (d405 == null) {
                d405 = new ClsData();
                d405._intDataId = 405;
            }
         data_global_d.put(d405._intDataId, d405);


        ClsData d406 = getDataGlobal(406);
          if (d406 == null) {
                d406 = new ClsData();
                d406._intDataId = 406;
            }
         data_global_d.put(d406._intDataId, d406);

    }

    /**
     * Decides whether the document came from an import by looking at user-name system datum 55. If
     * the panel's fixed map exists and its 55 is non-blank, all seven system values are copied
     * from the panel into this document's fixed map (a side effect) and true is returned. If the
     * panel map is null, true comes from this document's own global 55, checked only while the
     * panel holds a non-template document.
     */
    private boolean isFromImport()
    {
        boolean bRet = false;


        ClsData d_check = null;
               
        MainPanel mp = MainPanel.getInstance();

        if (mp.data_fixed_d!=null) {

            d_check = mp.data_fixed_d.get(55);
            if (d_check!=null){
            if (d_check.getValue().trim().length()>0){

                for (int i=0;i<_arraySystemFields.length;i++){
                    d_check = mp.data_fixed_d.get(_arraySystemFields[i]);
                    if (d_check!=null)
                        data_fixed_d.put(d_check._intDataId, d_check);
                }
               bRet = true;
            }
            }
        }
        else {
            if ((mp._Document!=null) && (!mp._Document.isTransactionTemplate())&& (data_global_d!=null))
                    {

                        ClsData d551 = data_global_d.get(55);
                        if (d551!=null)
                            if (d551.getValue().trim().length()>0)
                                 bRet = true;
                    }
        }

     return bRet;

    }

    /**
     * For each system id the form-map value is preferred and the global value is the fallback. An
     * id found in neither map leaves data_fixed_d unchanged rather than removing an older entry.
     */
    public void loadSystemDataFromXML(){

      if(data_forms_d!=null)  {
          ClsData d_check = null;
          for (int i=0;i<_arraySystemFields.length;i++){

                d_check = data_forms_d.get(_arraySystemFields[i]);


                if (d_check!=null)
                    data_fixed_d.put(d_check._intDataId, d_check);
                else{

                   d_check = data_global_d.get(_arraySystemFields[i]);
                  if (d_check!=null) 
                     data_fixed_d.put(d_check._intDataId, d_check);
                }


             }

           
      }

    }

    /**
     * True only when global datum 2 exists and its trimmed value differs from the transaction
     * name. A missing datum 2 counts as unchanged.
     */
    private boolean isNameChanged(){
        boolean nRet = false;

          if (data_global_d!=null)  {


                    ClsData d2 = data_global_d.get(2);


                    if (d2!=null){
                        String ss = d2.getValue().trim();
                        if (!ss.equals(oTransDetail._strName)) nRet = true;
                    }
          }

        return nRet;


    }

    public void fillNotEditableFields()
    {
        fillNotEditableFields(false);

    }

    /**
     * More than one location in the current user's profile enables location selection in
     * setSystemFields; any missing user, profile or list yields false.
     */
    private boolean isMultipleLocations()
    {

        LocalUser currentUser = MainPanel.getInstance().currentUser;

        if (currentUser != null && currentUser.userProfile != null && currentUser.userProfile.Locations != null) {
            return currentUser.userProfile.Locations.size() > 1;
        }

        return false;
    }

        /**
         * Works against the panel's current document, which may not be this one. After the import
         * check and the datum-2 sync, setSystemFields is reached only when fillSystemFields is
         * true, the panel has no document, or that document is a template. Otherwise, with a
         * non-blank global 55, only datum 2 is refreshed, and with a blank or missing 55 the
         * method returns with nothing more changed.
         */
        public void fillNotEditableFields(boolean fillSystemFields){

           ClsXmlDocument doc = MainPanel.getInstance()._Document;
        // An imported document that has a GUID, while the panel document is a dummy, is left
        // untouched unless its name datum no longer matches the transaction name.
        if (isFromImport()) {
            if (doc == null || doc.oTransDetail == null)
                return;
            if (doc != null) {

                if (doc.oTransDetail._strGuId.trim().length() != 0) {

                    if (doc.isDummy){
                        if (!isNameChanged())
                         return;

                    }

                }

            }
        }



         // Brings datum 2 back in line with the transaction name. The panel document's name is
         // preferred over this document's, and the value is written into both the global and the
         // fixed maps before the panel is told to refresh its forms.
         if (isNameChanged()){
            ClsData d2 = data_global_d.get(2);
            if (d2!=null){

                if ((doc!=null) && (doc.oTransDetail != null))
                    d2.setValue(doc.oTransDetail._strName);
                else
                  if (oTransDetail != null)
                    d2.setValue(oTransDetail._strName);

            }

            data_global_d.put(d2._intDataId, d2);
            data_fixed_d.put(d2._intDataId, d2);

            if(doc!=null)
              MainPanel.getInstance().refreshDocumentFormsAfterChangingName();

         }

        if (!fillSystemFields && doc!=null && !doc.isTransactionTemplate()){

                ClsData d551 = data_global_d.get(55);
                if (d551!=null)
                    if (d551.getValue().trim().length()>0){

                         ClsData d2 = data_fixed_d.get(2);
                         if (d2==null){
                             d2 = new ClsData();
                             d2._intDataId = 2;
                         }

                        if (doc.oTransDetail != null)
                             d2.setValue(doc.oTransDetail._strName);
                        else
                        if (oTransDetail != null)
                             d2.setValue(oTransDetail._strName);
                        data_fixed_d.put(d2._intDataId, d2);

                         d2 = data_global_d.get(2);
                         if (d2 != null)
                        {
                            if (doc.oTransDetail != null)
                                d2.setValue(doc.oTransDetail._strName);
                            else
                            if (oTransDetail != null)
                                 d2.setValue(oTransDetail._strName);
                        }
                        else
                        {
                             // When global datum 2 is missing, a blank one is registered rather
                             // than a copy of the fixed entry, so the two maps hold separate
                             // objects for id 2.
                             d2 = new ClsData();
                             d2._intDataId = 2;
                             data_global_d.put(d2._intDataId, d2);
                        }
                    return;
                }
                return;
        }

        setSystemFields();



    }

   /**
    * Rebuilds the system datums from the current user's profile. Datum 50 starts as "company
    * address city, state zip". With several locations, the chosen location's name and address
    * replace both that line and the company name in datum 10. Datum 55 is the document user's name
    * or else the profile name, 15 is the phone with any extension, 16 the fax and 2 the
    * transaction name. Each datum is reused from data_fixed_d when present.
    */
   public void setSystemFields()
   {
	
	       MainPanel mp = MainPanel.getInstance();

            // Needs a logged-in user: currentUser and its profile are read without a null check.
            UserProfile profile = mp.currentUser.userProfile;

            String str = profile._strCompanyName+" "+profile._strAddress+" "+profile._strCity+", "+profile._strState+" "+profile._strZip;

            clsLocations selLoc = null;
            if (isMultipleLocations()){

                  // An explicit selection counts only for a non-template current document. It
                  // matches either a location id or the decimal text of an address id,
                  // case-insensitively, and the first match wins.
                  if(mp.strSelectedLocation.trim().length() >0 && mp._Document!=null && !mp._Document.isTransactionTemplate())
                  {
                      //check is correct locationId
                      ArrayList<clsLocations> all = profile.Locations;
                      for (int k = 0;k<all.size();k++)
                      {
                          clsLocations t = all.get(k);
                          if ((t._locationId.equalsIgnoreCase(mp.strSelectedLocation)) || ((String.valueOf(t._addressId)).equalsIgnoreCase(mp.strSelectedLocation)))
                          {
                            selLoc = t;
                            break;
                          }
                      }


                  }else{

                      String strDefault = profile._strDefaultLocationId;
                      int defaultAddressId =   profile._DefaultAddressId;

                      // Without an explicit selection, a default location is looked up only when
                      // the profile has a default address id of 0 or more, or a non-blank default
                      // location id.
                      if (mp._Document!=null && !mp._Document.isTransactionTemplate() && profile.Locations!=null && (defaultAddressId>-1 || (strDefault!=null && strDefault.trim().length()>0))) {

                          ArrayList<clsLocations> all = profile.Locations;

                          for (int k =0; k<all.size(); k++){

                            clsLocations t = all.get(k);
                             // When the default location id is null or equals the literal shown,
                             // or the candidate's own id equals that literal, the address id alone
                             // decides the match. Otherwise both the location id and the address
                             // id must match.
                             if (strDefault == null || strDefault.equalsIgnoreCase("00000000-0000-0000-0000-000000000000") || t._locationId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")){
                                  if (t._addressId == defaultAddressId) {
                                     selLoc = t;
                                     break;
                                  }
                              } else {

                                  if (t._locationId.equalsIgnoreCase(strDefault) && t._addressId == defaultAddressId) {
                                    selLoc = t;
                                    break;
                                  }
                              }
                          }
                      }

                  }

                   if (selLoc!=null){
                        String sStrippted = selLoc._name.trim();
                        // Only the first occurrence is removed, and trimming follows. Example:
                        // "West - Corporate" becomes "West", giving a datum 50 of "West 1 Main St
                        // Town, ST 00000" for a location with those address parts.
                        if (sStrippted.indexOf("- Corporate") > -1) {
                            sStrippted = sStrippted.replaceFirst("- Corporate", "");
                        }

                       str = sStrippted.trim()+" "+selLoc._address+" "+selLoc._city+", "+selLoc._state+" "+selLoc._zip;
                   }


            }

            ClsData d50 = data_fixed_d.get(50);
            if (d50==null){
                d50= new ClsData();
             	d50._intDataId = 50;
            }

            d50.setValue(str);
     		data_fixed_d.put(d50._intDataId, d50);

                 ClsData d55 = data_fixed_d.get(55);
                  if (d55==null) {
                    d55 = new ClsData();
                    d55._intDataId = 55;
                 }

               str = "";
               // The document's own user detail wins as soon as either its first or last name is
               // non-blank. The combined value is trimmed, so a lone last name carries no leading
               // space.
               if (oUserDetail._strFirstName.trim().length()<=0 && oUserDetail._strLastName.trim().length()<=0)
                   str = profile._strFirstName+" "+profile._strLastName;
               else
                    str = oUserDetail._strFirstName+" "+oUserDetail._strLastName;

               d55.setValue(str.trim());
                
               data_fixed_d.put(d55._intDataId, d55);

             	ClsData d15 = data_fixed_d.get(15);
                if (d15==null){
                 	d15= new ClsData();
                 	d15._intDataId = 15;
             	}

                // A non-blank extension is appended after a space. Example: phone P with extension
                // E gives "P E", and a blank extension gives just "P".
                String sPhone =  profile._strPhoneExt.trim().length()>0?profile._strPhone+" "+profile._strPhoneExt:profile._strPhone;

           		d15.setValue(sPhone);
     			data_fixed_d.put(d15._intDataId, d15);

             	ClsData d16 = data_fixed_d.get(16);
                if (d16==null){
                 	d16= new ClsData();
                 	d16._intDataId = 16;
             	}
           		d16.setValue(profile._strFax);
     			data_fixed_d.put(d16._intDataId, d16);


                ClsData d2 = data_fixed_d.get(2);
                    if (d2==null){
                        d2 = new ClsData();
                        d2._intDataId = 2;
                     }



                    if ((mp._Document!=null) && (mp._Document.oTransDetail != null))
                        d2.setValue(mp._Document.oTransDetail._strName);
                    else
                    if (oTransDetail != null)
                         d2.setValue(oTransDetail._strName);
                    data_fixed_d.put(d2._intDataId, d2);


          	      ClsData d10 = data_fixed_d.get(10);
            	    if (d10==null){
                 	    d10= new ClsData();
                 	    d10._intDataId = 10;
             	    }
           		    d10.setValue(profile._strCompanyName);

                    // A chosen location's name replaces the company name in datum 10 as well as in
                    // the address line of datum 50.
                    if (selLoc!=null)
                        d10.setValue(selLoc._name);

           		    data_fixed_d.put(d10._intDataId, d10);


    }


    /**
     * Downloads the lanyard for each form not yet loaded. A RemoteCallFailure stops the loop and
     * propagates, so forms after the failing one stay unloaded.
     */
    public void loadFormsPages() throws RemoteCallFailure{

         for (ClsFormDetail form : data_forms){

             if (!form.isLoadedForm())
                 getWebService().GetFormZFX(form);

         }





    }

    /**
     * Returns null for a null path, a missing file or a directory. A parse error reported through
     * ErrorCode shows a dialog and then repairs the file on disk through replaceBadChar before
     * parsing it again. The first XZFX element is then loaded, and the transaction-info stream is
     * read once more afterwards.
     */
    public Document loadXmlDocument(File file) {

        if (file!=null){
        	if (file.exists() && !file.isDirectory()){

            Document document = null;
            FileInputStream ostream =null;;
                try {
                ostream = new FileInputStream(file);
                String[] ErrorCode = new String[] {""};
                document = XmlUtil.getDOMDocument(ostream, ErrorCode);
                // A null document with a non-blank ErrorCode[0] means the parser rejected the
                // content. ErrorCode[0] holds the text that replaceBadChar will strip from the
                // file.
                if ((document==null) && (ErrorCode[0].trim().length()>0) ) { //if is not valid xml file

                    JOptionPane.showMessageDialog(_parent, Resources.global.getString("FILE").concat(" ")+file.getAbsolutePath()+Resources.global.getString("HAVE_BAD_CHAR"));
                    ostream.close();
                    document = replaceBadChar(file, ErrorCode);

                }

                } catch (Exception ex) {

                    // If the stream cannot be opened or parsing throws, document stays null, the
                    // not-found message is shown, and the method falls through to return null.
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(_parent, Resources.global.getString("FILE").concat(" ")+file.getAbsolutePath()+Resources.global.getString("NOT_FOUND"));
                    String ss = ex.getMessage();
                    if (ss != null && (ss.indexOf("&#")>-1)) {
                      ss = ss.substring(ss.indexOf("&#"));
                      String ErrorCode = ss.substring(0,ss.indexOf(" "));
                      String txtText = ostream.toString();
                      txtText = txtText.replace(ErrorCode, "");
                    }



                }


            if (document!=null) {
                NodeList root=document.getElementsByTagName("XZFX");
                Node nodeXzfx = root.item(0);
				if(loadXmlDocument(nodeXzfx,false))
					loadCamberTransactionInfoData();
            }
            return document;
        	}

        }

        return null;
    }

    /**
     * Always returns true. Order matters: the header is seeded into the global data, the system,
     * header and user parts are read, and an embedded zfx is opened, which adds forms and may set
     * header names, after which the header is copied into the global data again. Then come the
     * transaction, the stored global datums (which override those copies), the global streams, the
     * forms, mls, extra data and the info stream. The modified flag ends false unless missing
     * forms were reported.
     */
    public boolean loadXmlDocument(Node nodeXzfx,boolean isFromServer) {

        boolean nRet = true;
        isDocumentFromServer = isFromServer;
        StartDocument();

        Node node = null;
        ArrayList<Node> nodeList = getNodeList(nodeXzfx, "system/messages", "message");
        ArrayList<String> sMessages = new ArrayList<String>();
        for(Node n:nodeList){//start for each node

            sMessages.add(n.getTextContent());

        }//end for each node
        if (sMessages.isEmpty());

            // Each text under system/messages appears in its own modal dialog, so loading pauses
            // until every message has been closed.
            for (String s:sMessages) {//begin for each node

                    JOptionPane.showMessageDialog(_parent, s);

            }//end foreach node



        node = getSingleNode(nodeXzfx, "system");
        if (node!=null)
            oSystemDetail.loadXml((Element)node,this);

	    loadHeader(nodeXzfx);

	    node = getSingleNode(nodeXzfx, "user");
        if (node!=null)
            oUserDetail.loadXml((Element)node,this);


        // loadZfx sets _currentTransactionZfxFile only when a non-empty zfx element exists;
        // openZFX does nothing further when the field is null.
        loadZfx(nodeXzfx);
        openZFX(_currentTransactionZfxFile);
        if (_currentTransactionZfxFile != null)
        	fillBuyerSellerHeaderFromXml();


        loadTransaction(nodeXzfx);


        // Stored global datums are merged after the header sync, so saved values replace the
        // header-derived values for the same ids.
        nodeList = getNodeList(nodeXzfx, "data/global", "d");
        ClsDataXml.loadXml(nodeList, data_global_d);

        //global streams
        nodeList = getNodeList(nodeXzfx, "data/global", "s");
        for(Node n:nodeList)
            data_global_s.loadXml((Element)n);

        loadData(nodeXzfx);

        nodeList = getNodeList(nodeXzfx, "", "mls");
        for(Node nodeLib:nodeList){
            ClsMlsDetail mlsDetail = new ClsMlsDetail();
            mlsDetail.loadXml((Element)nodeLib,this);

            this.mlsDetail.add(mlsDetail);

        }
        //extra data
        nodeList = getNodeList(nodeXzfx, "extradata", "d");
        ClsDataXml.loadXml(nodeList, data_extra_d);

		loadCamberTransactionInfoData();

        // A non-empty list of missing forms on the panel produces one HTML dialog row per form.
        // The list is then set back to null so the dialog is not repeated, and the document is
        // marked modified.
        List<ClsFormDetail> missing = MainPanel.getInstance().missingFormsTmp;
        if (missing!=null && missing.size()>0){

            MainPanel.ShowBusyBar(false);
            String message = Resources.global.getString("AT_INVALID_FORMS_HEADER_TEPLATE").replace("%1", oTransDetail._strName);
            for(ClsFormDetail f : missing){

                message = message+Resources.global.getString("AT_INVALID_FORMS_ROW").replace("<p0>", f._strLibraryName).replace("<p1>", f._strName).replace("<p2>",f._strVersion);;

            }
            message = message + Resources.global.getString("AT_INVALID_FORMS_FOOTER");

            HtmlInfoMessage dlg = new HtmlInfoMessage(MainPanel.getInstance(),Resources.global.getString("AT_INVALID_FORMS_DLG_TITLE"),message,true);
            String[] options = new String[1];
            options[0] = Resources.global.getString("IDOK");
            dlg.showScrollableMessage(480, 180, options);
            MainPanel.getInstance().missingFormsTmp = null;
            setModified(true);
        }
        else
        	setModified(false);


        return nRet;
    }
	
	/**
	 * When the document has no info stream body but the sub-forms lanyard carries one, that stream
	 * is adopted. The bytes are then parsed as a POI HPSF property set: property 3 sets the lock
	 * flag through Boolean.parseBoolean ("true" in any case gives true, anything else false) and
	 * property 4 sets the password. Any parse error is swallowed and the previous values are kept.
	 */
	private void loadCamberTransactionInfoData()
	{
		if((data_global_s==null ||
				data_global_s._body==null ||
				data_global_s._body.toString().trim().length()==0) &&
				lanSubForms!=null &&
				lanSubForms._camberTransactionInfoStreamSubForms.toString().trim().length()>0 )
		{
			data_global_s = new ClsPageStream();
			data_global_s._guId="";
			data_global_s._page=-1;
			data_global_s._streamName="CamberTransactionInfo_strm";
			data_global_s._body = lanSubForms._camberTransactionInfoStreamSubForms;
		}
		if(data_global_s!=null && data_global_s._body!=null ){
			
			try {
				
				ByteArrayInputStream isp = new ByteArrayInputStream(data_global_s._body);
				PropertySet propertySet = PropertySetFactory.create(isp);
				java.util.List<?> list = propertySet.getSections();
				Section section;
				Object sec;
				for(Object o: list.toArray()){
					sec = o;
					section = (Section) sec;
					Property[] properties = section.getProperties();
					Property prop;
					for( Object p:properties){
						prop = (Property)p;
						if(prop.getID()==3)
							oTransDetail._Locked=Boolean.parseBoolean(prop.getValue().toString());
						else if(prop.getID()==4)
							oTransDetail._strPassword=prop.getValue().toString();
					}
					
				}
			} catch (Exception e) {
			}					
		}		
	}
	
	/**
	 * Writes the lock flag and the password back into the info stream. If no stream exists, the
	 * sub-forms are fetched first (a possible network call) and their stream is adopted. The
	 * property set is then rebuilt: every property is copied into a new set's first section, 3 and
	 * 4 are replaced, and the result is serialized into _body. Any error leaves _body unchanged.
	 */
	public void saveCamberTransactionInfoData(String strPassword,boolean isLocked){

		if(data_global_s==null ||
				data_global_s._body==null ||
				data_global_s._body.toString().trim().length()==0)
		{
			if(lanSubForms==null) {
                try {
                    startSubForms();
                } catch (RemoteCallFailure remoteCallFailure) {
                    remoteCallFailure.printStackTrace();
                }
            }
			if(lanSubForms!=null &&
					lanSubForms._camberTransactionInfoStreamSubForms.toString().trim().length()>0)
			{
				data_global_s = new ClsPageStream();
				data_global_s._guId="";
				data_global_s._page=-1;
				data_global_s._streamName="CamberTransactionInfo_strm";
				data_global_s._body = lanSubForms._camberTransactionInfoStreamSubForms;
			}					
		}		
			
		if(data_global_s!=null && data_global_s._body!=null){
			
			try {
				MutablePropertySet tmpMutablePropSet=null;
				ByteArrayInputStream isp = new ByteArrayInputStream(data_global_s._body);
				PropertySet propertySet = PropertySetFactory.create(isp);
				tmpMutablePropSet = new MutablePropertySet();												
				java.util.List<?> list = propertySet.getSections();
				Section section;
				Object sec;
				for(Object o: list.toArray()){
					sec = o;
					section = (Section) sec;
					// Every source section writes into the same single section of the new set.
					// With several sections, the last one's format id and any repeated property
					// ids win.
					MutableSection  ms = (MutableSection) tmpMutablePropSet.getSections().get(0);
					ms.setFormatID(section.getFormatID());
					Property[] properties = section.getProperties();
					Property prop;
					for(Object p:properties){
						prop = (Property)p;
						MutableProperty tmpMutable = new MutableProperty(prop);
						if(prop.getID()==3)
							tmpMutable.setValue(isLocked);
						else if(prop.getID()==4)
							tmpMutable.setValue(strPassword);
						ms.setProperty(tmpMutable);
					}
					
				}
				InputStream is = tmpMutablePropSet.toInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Copies the serialized set through a 4096-byte buffer until read stops returning
				// bytes, then stores the whole result as the new stream body.
				int iRead = -1;
				byte[] baChunk = new byte[4096];
				while ((iRead = is.read(baChunk)) > 0) {
					baos.write(baChunk, 0, iRead);
				}
				
				byte[] baResult = baos.toByteArray();
				data_global_s._body = baResult;
			} catch (Exception e) {
			}					
		}
	}
	
    /**
     * There is one global stream per document. Its bytes are returned when
     * ClsPageStream.isCamberStream accepts it, otherwise null.
     */
    public byte[] getCamberStream(int page){
    	
    	if(data_global_s.isCamberStream() )
    		return data_global_s._body;
    	return null;
    }

    /**
     * The global stream is replaced only when its page differs from the argument. Example: with
     * the stream on page -1, setCamberStream(-1, b) keeps the old body, while setCamberStream(0,
     * b) installs a fresh stream for page 0 holding b, with default guid and name.
     */
    public void setCamberStream(int page,byte []stikersStream){
    	
    	boolean found = false;
    	
    	if (data_global_s!=null)
        	if(data_global_s._page==page)
        		found = true;
    	
    	if (!found){//no exists stream
    		data_global_s =new ClsPageStream();
    		data_global_s._page=page;
    		data_global_s._body=stikersStream;
    		
    	} 	
    }

    /**
     * Remembers the path in fileName and reads only the header part. An IOException shows the
     * not-found dialog, and the other document parts are left as they were.
     */
    public void loadHeader(File file){

        try {
            fileName = file.getAbsolutePath();
            Document document = XmlUtil.getDOMDocument(new FileInputStream(file));
            NodeList root=document.getElementsByTagName("XZFX");
            Node nodeXzfx = root.item(0);

            loadHeader(nodeXzfx);

        } catch (IOException e) {

        JOptionPane.showMessageDialog(_parent, Resources.global.getString("FILE").concat(" ")+file.getAbsolutePath()+Resources.global.getString("NOT_FOUND"));
        e.printStackTrace();

        }

    }



    private void loadHeader(Node nodeXzfx) {

        Node node = null;


        node = getSingleNode(nodeXzfx, "header");
        if (node!=null)
            oHeader.loadXml((Element)node,this);

    }

    /**
     * Reads the file one byte at a time, so each byte becomes a char from 0 to 255. It removes
     * every occurrence of ErrorCode and writes the text back as ISO-8859-1, which maps those chars
     * back to the same bytes. Everything except the removed text is therefore preserved byte for
     * byte. The file is truncated as soon as the output stream opens.
     */
    private void rewriteXFZXWithBadChar(File file,String ErrorCode){

       FileInputStream ostream =null;


        try {
            ostream = new FileInputStream(file);


              StringBuffer strContent = new StringBuffer("");
              int ch;
              while((ch = ostream.read()) != -1)
              {
                strContent.append((char)ch);

              }
            String txtContext = strContent.toString();
            txtContext = txtContext.replace(ErrorCode, "");

            ostream.close();

            FileOutputStream fop = new FileOutputStream(file);

            if (file.exists()) {
                fop.write(txtContext.getBytes("ISO-8859-1"));
                fop.flush();
                fop.close();
            }

        } catch (Exception e) {

          e.printStackTrace();
        }



    }

    /**
     * Repeats rewrite-and-parse until the parser succeeds or reports no error text. Each failed
     * pass recurses to strip the newly reported text, then reopens the file and tries again. The
     * first successfully parsed document is returned, and any exception ends the loop with
     * whatever document was last assigned.
     */
    private Document replaceBadChar(File file, String[] ErrorCode) {
      Document document = null;
      FileInputStream ostream =null;

        try {

            rewriteXFZXWithBadChar(file,ErrorCode[0]);

            ostream = new FileInputStream(file);
            // Cleared so that a stale error text cannot be mistaken for a new failure on the next
            // parse.
            ErrorCode[0] = "";

            do{
               document = XmlUtil.getDOMDocument(ostream, ErrorCode);
               if ((document == null) && (ErrorCode[0].trim().length()>0) ){
                     ostream.close();
                     replaceBadChar(file, ErrorCode);
                     ostream = new FileInputStream(file);
               }else
                   return document;
            }while(true);

        } catch (Exception e) {

          e.printStackTrace();
        }

        return document;

    }

    /**
     * Reads only the header and transaction parts of a file. A missing file shows FILE_NOT_FOUND
     * and returns with nothing loaded; bad characters are repaired on disk through replaceBadChar,
     * as in loadXmlDocument(File).
     */
    public void loadTransaction(File file){

        Document document = null;
        if (!file.exists()){

            JOptionPane.showMessageDialog(_parent, Resources.global.getString("FILE_NOT_FOUND")+file.getAbsolutePath());
            return;
        }
        else{
            fileName = file.getAbsolutePath();

        }
        try {

            FileInputStream ostream =null;
            ostream = new FileInputStream(file);
            String[] ErrorCode = new String[] {""};
            document = XmlUtil.getDOMDocument(ostream, ErrorCode);
            if ((document==null) && (ErrorCode[0].trim().length()>0) ){

                    JOptionPane.showMessageDialog(_parent, Resources.global.getString("FILE").concat(" ")+file.getAbsolutePath()+Resources.global.getString("HAVE_BAD_CHAR"));
                    ostream.close();
                    document = replaceBadChar(file, ErrorCode);
            }


        } catch (Exception ex) {

            JOptionPane.showMessageDialog(_parent, Resources.global.getString("FILE").concat(" ")+file.getAbsolutePath()+Resources.global.getString("NOT_FOUND"));
            ex.printStackTrace();
        }



        if (document!=null) {
            NodeList root=document.getElementsByTagName("XZFX");
            Node nodeXzfx = root.item(0);
            loadTransaction(nodeXzfx);
        }


    }

    /**
     * The header's LocationGuid is overwritten with the transaction's location owner id after both
     * parts are read, so the transaction value wins even when the transaction element is missing.
     */
    private void loadTransaction(Node nodeXzfx) {

        Node node = null;

        node = getSingleNode(nodeXzfx, "header");
        if (node!=null)
            oHeader.loadXml((Element)node,this);


        node = getSingleNode(nodeXzfx, "transaction");
        if (node!=null)
            oTransDetail.loadXml((Element)node,this);

        oHeader.LocationGuid = oTransDetail._strLocationOwnerId;


    }

    /**
     * Strips newlines and spaces from the embedded base64 text, decodes it into a temporary .zfx
     * file and remembers that file for openZFX. An empty or absent zfx element leaves
     * _currentTransactionZfxFile and _bInOldFormat unchanged.
     */
    private void loadZfx(Node nodeXzfx) {

        Node node = getSingleNode(nodeXzfx, "zfx");
        if (node!=null){
            String strBase64
                    = node.getTextContent().
                    replaceAll("\n", "").
                    replaceAll(" ", "");
            if ( strBase64.length()!=0){
	        	try {
	                File tempFile = File.createTempFile("transactionzfx", ".zfx");
	                tempFile.deleteOnExit();
	                SaveBinString(strBase64, tempFile);
	
	                _bInOldFormat = true;
	                _currentTransactionZfxFile = tempFile;
	            }  catch (IOException e) {
	                e.printStackTrace();
	            }	        		
        	}
        }

    }

    /**
     * Returns null when no library matches, when the download reports false, or when any exception
     * occurs, for example because getMostRecentForm found no version. Note that getMostRecentForm
     * returns the argument form itself, upgraded in place.
     */
    private ClsFormDetail getMostRecentFormZFX(ClsFormDetail form){
        ClsFormDetail mostRecent = null;
        try{
            mostRecent=getMostRecentForm(form);
            if(!MainPanel.get_webService().GetFormZFX(mostRecent)){

                 mostRecent = null;

            }

        } catch (Exception ex){
            mostRecent = null;
        }
        return mostRecent;
    }

    /**
     * Adds a template's forms to this document. Every template form is first checked for a
     * downloadable current version, and if any are missing the user may continue with OK (option
     * 0) or cancel. With copyData the global and form values are merged first; without it the
     * template's own form values and streams are blanked. Refresh is suppressed while forms are
     * added and fired once at the end by setModified(true).
     */
    public boolean applyTemplate(ClsXmlDocument doc,boolean copyData){

        boolean applied = false;
        String message = "";
        MainPanel.ShowBusyBar(true);

        List<ClsFormDetail> missingForms = new ArrayList<ClsFormDetail>();
        for (ClsFormDetail f: doc.data_forms){
            if(getMostRecentFormZFX(f)==null){
                missingForms.add(f);
            }

        }
        // When the user cancels, the busy bar has already been hidden and nothing is merged or
        // added; the method returns false.
        if (missingForms.size()>0){
            //missing forms
            MainPanel.ShowBusyBar(false);
            message = Resources.global.getString("AT_INVALID_FORMS_HEADER").replace("%1", doc.oTransDetail._strName);
            for(ClsFormDetail f : missingForms){

                message = message+Resources.global.getString("AT_INVALID_FORMS_ROW").replace("<p0>", f._strLibraryName).replace("<p1>", f._strName).replace("<p2>",f._strVersion);;

            }
            message = message + Resources.global.getString("AT_INVALID_FORMS_FOOTER");

            HtmlInfoMessage dlg = new HtmlInfoMessage(MainPanel.getInstance(),Resources.global.getString("AT_INVALID_FORMS_DLG_TITLE"),message,true);
            String[] options = new String[2];
            options[0] = Resources.global.getString("IDOK");
            options[1] = Resources.global.getString("IDCANCEL");
            dlg.showScrollableMessage(480, 180, options);
            if(dlg.getSelectedOption() ==0){
                applied = true;
            }

        }else{
            applied = true;
        }

        if (applied){
            if (copyData){

                mergeFormsData(this.data_global_d,doc.data_global_d);
                mergeFormsData(this.data_forms_d,doc.data_forms_d);

            }

            fireRefresh = false;

            if(doc.data_forms.size()>0){

                for(ClsFormDetail form: doc.data_forms){

                    if (missingForms.contains(form)){
                        continue;
                    }

                    if(!copyData){

                        // Blanks values and streams in place on the template document's own form
                        // objects, so the template instance passed in is changed too.
                        form._colStream.clear();
                        Collection<ClsData> templData =  form._colData.values();
                        for (ClsData d:templData){
                            d.setValue("");
                        }


                    }else{
                        // With copyData, a form already present (matched by toString) has its
                        // empty values on page 1 or higher filled from the template; values that
                        // already hold something are kept.
                        ClsFormDetail existingForm = getForm(form);

                        if (existingForm!=null){

                             Collection<ClsData> templData =  form._colData.values();
                            for (ClsData d: templData){

                                if (d._intPage>=1){
                                    ClsData e = existingForm._colData.get(d.toString());
                                    if (e!=null)
                                        if (e.isEmptyValue())
                                            e.setValue(d.getValue());


                                }

                            }


                        }





                    }

			        // Forms already contained are skipped by addTransactionForm, which also
			        // fetches the sub-forms first and returns false if the web service fails.
			        addTransactionForm(form);

                }


            }

            // Restoring fireRefresh before setModified(true) lets the single toolbar refresh
            // happen now instead of once per added form.
            fireRefresh = true;
            this.setModified(true);

            MainPanel.ShowBusyBar(false);
        }

        return applied;
    }

    private boolean isInFixedArray(int DataID){

        boolean inArray = false;

        for (int i=0; i < _arraySystemFields.length;i++){

          if (DataID == _arraySystemFields[i]){

             inArray = true;
             break;
           }

        }

      return inArray;

    }

    /**
     * System ids are skipped. A template datum matching an existing one by both id and page makes
     * the two values equal: an empty existing value takes the template's, otherwise the template
     * takes the existing one. When nothing matches, the template datum object itself is put under
     * its id. Example: existing 297 page 0 "Ann" and template 297 page 0 "Bob" leave both holding
     * "Ann".
     */
    private void mergeFormsData(LinkedHashMap <Integer, ClsData> exList,LinkedHashMap <Integer, ClsData> newList){

         ClsData  localData;


           for (ClsData templData:newList.values()){

               if (!isInFixedArray(templData._intDataId)) // skip system fields
               {

		           boolean found = false;

                   for(ClsData e: exList.values()){

                       localData = e;

                       if (localData._intDataId == templData._intDataId && localData._intPage == templData._intPage) {
                           found = true;
                           //already exists
                           if (localData.isEmptyValue()){//local is empty
                               localData.setValue(templData.getValue());
                           }
                           else {//existing data is not empty
                               templData.setValue(localData.getValue());

                           }

                           break;

                       }




                   }//for(ClsData e: exList.values()){


                   // The target map is keyed by id alone, so a template datum whose id exists only
                   // on another page replaces that entry.
                   if (!found)//not exist
                       exList.put(templData._intDataId, templData);


               }


            }//for newList


    }

     /**
      * Lists the name attribute of each form element under data/forms, matching "form"
      * case-insensitively. A form without the attribute contributes "". An IOException shows a
      * dialog and returns the names collected so far, which is an empty list.
      */
     public static ArrayList<String> getFormsName(File file){

        ArrayList<String> names = new ArrayList<String>();

        try {

            Document document = XmlUtil.getDOMDocument(new FileInputStream(file));
            NodeList root=document.getElementsByTagName("XZFX");
            Node nodeXzfx = root.item(0);

            Node node = getSingleNode(nodeXzfx, "data/forms");
            if (node != null) {
                NodeList forms = node.getChildNodes();
                for (int i = 0; i < forms.getLength(); i++) {
                    Node nodeForm = forms.item(i);
                    if (nodeForm.getNodeName().compareToIgnoreCase("form") == 0) {
                        String name = getNamedAttribute(nodeForm, "name", "");

                        names.add(name);

                    }
                }
            }

        } catch (IOException e) {

          JOptionPane.showMessageDialog(null, Resources.global.getString("FILE")+file.getAbsolutePath()+Resources.global.getString("NOT_FOUND"));

          e.printStackTrace();

        }

        return names;

    }

    /**
     * Same listing for an already-parsed XZFX node; a missing data/forms node gives an empty list.
     */
    public static ArrayList<String> getFormsName(Node nodeXzfx){

        ArrayList<String> names = new ArrayList<String>();

        Node node = getSingleNode(nodeXzfx, "data/forms");
        if (node != null) {
            NodeList forms = node.getChildNodes();
            for (int i = 0; i < forms.getLength(); i++) {
                Node nodeForm = forms.item(i);
                if (nodeForm.getNodeName().compareToIgnoreCase("form") == 0) {
                    String name = getNamedAttribute(nodeForm, "name", "");

                    names.add(name);

                }
            }
        }

        return names;

    }

    /**
     * Each form element becomes a ClsFormDetail. It is added only when its loadXml returns true
     * and no form with the same toString is already present, which skips forms that openZFX has
     * already added. A blank version is taken from the full name, and the library is resolved
     * before the form joins data_forms.
     */
    private void loadData(Node nodeXzfx) {

        boolean needToadd = true;

        Node node = getSingleNode(nodeXzfx, "data/forms");
        if (node != null) {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {

                if (child.getNodeName().compareToIgnoreCase("form") == 0){

                   ClsFormDetail oForm = new ClsFormDetail(this);

                    needToadd = oForm.loadXml((Element)child, nodeXzfx);

                    if (!containsForm(oForm) && needToadd){

                     if (oForm._strVersion.length()==0)
                         oForm._strVersion =   getVersionFromForm(oForm);

                     getLibraryDetail(oForm);
                     data_forms.add(oForm);

                    } //if (!containsForm(oForm))



               }//if (child.getNodeName().compareToIgnoreCase("form") ==

            }//for

        }//if (node != null)

       autoUpgradeForms = false;


    }

    /**
     * Normalizes the path, stamps the modifier from the panel user and sets DateModified only when
     * it is still null. The full document is then written twice: once to lastransaction.xzfx in
     * the local cache and once to the target. Only the target's result is returned; a null from
     * generateFileName returns false without writing.
     */
    public boolean saveTransactionPath(String filePath){

        filePath = generateFileName(filePath);


        if (filePath == null)
            return false;

        if (_parent != null)
            _parent.fileNameLastTransaction = filePath;

        oTransDetail._strModifiedBy = MainPanel.getInstance().currentUser.getDisplayName();

        if (oTransDetail.DateModified == null)
            oTransDetail.DateModified= new Date();

        Document doc = XmlUtil.getDOMDocument();
        saveXmlDocument(doc);
        String filename = MainPanel._strLocalCache+File.separator+"lastransaction.xzfx";
        XmlUtil.saveDOM(doc, filename);

        return XmlUtil.saveDOM(doc, filePath);

    }

    /**
     * Sanitizes the name, makes sure it ends in .xzfx and appends "__" plus the first 8 GUID
     * characters, creating a GUID first when none exists. A GUID shorter than 8 characters makes
     * substring throw. Example: "/t/Deal" with GUID "1a2b3c4d-..." becomes
     * "/t/Deal__1a2b3c4d.xzfx", and passing that result in again yields the same path.
     */
    public String generateFileName(String filePath){

        File f = new File(filePath);

        String name = f.getName();
        // Characters : / ? > < * | # and backslash become underscores. A name left empty shows
        // INVALID_FILE_NAME and returns null.
        name = name.replaceAll("[:/?><*|#]", "_");
        name = name.replace("\\", "_");
        if (name.length() == 0){
            JOptionPane.showMessageDialog(MainPanel.getInstance(), Resources.global.getString("INVALID_FILE_NAME"));
            return null;
        }
        filePath = f.getParent() + File.separator + name;
        if(filePath.endsWith(".xzfx") == false)
            filePath+=".xzfx";
        if (oTransDetail._strGuId.length()==0){
            oTransDetail._strGuId = UUID.randomUUID().toString();
        }

        // "__" + 8 characters + ".xzfx" is 15 characters, so an existing suffix starts exactly 15
        // from the end and is removed whole. Otherwise only the 5-character ".xzfx" is cut before
        // the suffix is added.
        int pos = filePath.lastIndexOf("__");
        if (pos == filePath.length()-15)
            filePath = filePath.substring(0, pos);
        else
            filePath = filePath.substring(0, filePath.length()-5);
        filePath += "__"+oTransDetail._strGuId.substring(0,8)+".xzfx";

        return filePath;

    }

	/**
	 * Folder saves: mkdir creates only one missing level and is skipped when the path already ends
	 * in .xzfx. The file name comes from the transaction name unless an earlier successful save
	 * was remembered. The remembered path is the one before generateFileName adds the GUID suffix;
	 * since the GUID is fixed after the first save, later saves produce the same final file.
	 */
	public boolean saveTransactionPath(String folderPath,String userName,boolean isNewTemplate){
	
		File saveFolderPath = new File(folderPath);
        String path = folderPath.toLowerCase();       
        if(!path.endsWith(".xzfx")&&!saveFolderPath.isDirectory())
            saveFolderPath.mkdir();//create folder

        if (userName!=null && userName.length()>0)
        	oTransDetail._strModifiedBy = userName;
		isDocumentFromServer = false;
		String fileToSave="";
		
		if(isNewTemplate)
			_strFileToSavePath="";
		
		if(_strFileToSavePath!=null && _strFileToSavePath.length()>0)
			fileToSave=_strFileToSavePath;
		else
			fileToSave = saveFolderPath.getAbsolutePath()+File.separator+oTransDetail._strName+".xzfx";
		boolean save = saveTransactionPath(fileToSave);
		if(save)
			_strFileToSavePath = fileToSave;

        return save;

      }
	
	/**
	 * Runs the server save on a new thread and returns it already started, so a caller can join
	 * it. The payload is the online DOM serialized without an XML declaration, read as UTF-8 and
	 * XML-encoded. A returned GUID replaces the transaction GUID and clears the modified flags; an
	 * empty GUID or a RemoteCallFailure shows TXN_NOT_SAVED.
	 */
	public Thread saveTransactionToServer(){

        isDocumentFromServer = true;
        //save to server
        Thread _threadSave = new Thread(){
		 		public void run(){
		
		              Document document = XmlUtil.getDOMDocument();
                      saveXmlDocumentOnLine(document);
		             TransformerFactory tFactory = TransformerFactory.newInstance();
		             Transformer transformer = null;
		             try {
		                 transformer = tFactory.newTransformer();
		             } catch (TransformerConfigurationException e1) {
		
		                 e1.printStackTrace();
		             }
		             DOMSource source = new DOMSource(document);
		             StreamResult result = new StreamResult();
		             ByteArrayOutputStream outputstream = new ByteArrayOutputStream(0);
		             result.setOutputStream(outputstream);
		
		             try {
		
		                 transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		                 transformer.transform(source, result);
		             } catch (TransformerException e1) {
		
		                 e1.printStackTrace();
		             }
		
		             try {
						System.out.println(oTransDetail._strGuId);
		                 String data =  outputstream.toString("UTF-8");
		                 data = XmlUtil.xmlEncode(data, true);
		                 String GUID = getWebService().saveZFOTransaction(data,  getModifiedOption());
		
		                 if (GUID!=null && GUID.length()>0)
		                     oTransDetail._strGuId = GUID;
		                 else
		                     throw new RemoteCallFailure(0);
		                      
		                 setModified(false);
		             } catch (UnsupportedEncodingException e) {
		                 e.printStackTrace();
		             }
					catch (RemoteCallFailure aRemoteCallFailure1) {
						JOptionPane.showMessageDialog(_parent, Resources.global.getString("TXN_NOT_SAVED"));
					}
					
		     }
		};
		_threadSave.start();
		return _threadSave;
	}
	
    /**
     * Synchronous form of the server save, using the panel's static web service. A
     * RemoteCallFailure, including the one raised for an empty GUID reply, propagates to the
     * caller with the modified flags still set. On success the returned GUID replaces the
     * transaction GUID and the flags are cleared.
     */
    public String saveTransactionOnline() throws RemoteCallFailure {

        String saveStatus = ClsXmlDocument.SAVE_STATUS_OK;
        isDocumentFromServer = true;
        // A document opened by browsing is sent whole: raising both flags makes getModifiedOption
        // return HeaderAndData and makes saveXmlDocumentOnLine include the data node.
        if (fromBrowse) {
            setModified(true);
            setModifiedHeader(true);
        }
        //save to server

                Document document = XmlUtil.getDOMDocument();
                saveXmlDocumentOnLine(document);
                TransformerFactory tFactory = TransformerFactory.newInstance();
                Transformer transformer = null;
                try {
                    transformer = tFactory.newTransformer();
                } catch (TransformerConfigurationException e1) {

                    e1.printStackTrace();
                }
                DOMSource source = new DOMSource(document);
                StreamResult result = new StreamResult();
                ByteArrayOutputStream outputstream = new ByteArrayOutputStream(0);
                result.setOutputStream(outputstream);

                try {

                    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                    transformer.transform(source, result);
                } catch (TransformerException e1) {

                    e1.printStackTrace();
                }

                try {
                    System.out.println("Saving transaction online (" +  getModifiedOption().toString() + "). GUID: " + oTransDetail._strGuId);
                    String data =  outputstream.toString("UTF-8");
                    data = XmlUtil.xmlEncode(data, true);
                    String GUID = MainPanel.get_webService().saveZFOTransaction(data,  getModifiedOption());

                    System.out.println("Save online GUID received: " + GUID);

                    if (GUID!=null && GUID.length()>0)
                        oTransDetail._strGuId = GUID;
                    else
                        throw new RemoteCallFailure(0);

                    setModified(false);
                } catch (UnsupportedEncodingException e) {
                    saveStatus = ClsXmlDocument.SAVE_STATUS_SERVER_ERROR;
                    e.printStackTrace();
                }



        return saveStatus;
    }

    /**
     * Identical to saveTransactionOnline except that the payload goes to saveZFOTransactionWH,
     * with the same GUID handling and status values.
     */
    public String saveTransactionOnlineWH() throws RemoteCallFailure {

        String saveStatus = ClsXmlDocument.SAVE_STATUS_OK;
        isDocumentFromServer = true;
        if (fromBrowse) {
            setModified(true);
            setModifiedHeader(true);
        }
        //save to server

        Document document = XmlUtil.getDOMDocument();
        saveXmlDocumentOnLine(document);
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = null;
        try {
            transformer = tFactory.newTransformer();
        } catch (TransformerConfigurationException e1) {

            e1.printStackTrace();
        }
        DOMSource source = new DOMSource(document);
        StreamResult result = new StreamResult();
        ByteArrayOutputStream outputstream = new ByteArrayOutputStream(0);
        result.setOutputStream(outputstream);

        try {

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(source, result);
        } catch (TransformerException e1) {

            e1.printStackTrace();
        }

        try {
            System.out.println("Saving transaction online WH (" +  getModifiedOption().toString() + "). GUID: " + oTransDetail._strGuId);
            String data =  outputstream.toString("UTF-8");
            data = XmlUtil.xmlEncode(data, true);
            String GUID = MainPanel.get_webService().saveZFOTransactionWH(data,  getModifiedOption());

            System.out.println("Save onlineWH GUID received: " + GUID);

            if (GUID!=null && GUID.length()>0)
                oTransDetail._strGuId = GUID;
            else
                throw new RemoteCallFailure(0);

            setModified(false);
        } catch (UnsupportedEncodingException e) {
            saveStatus = ClsXmlDocument.SAVE_STATUS_SERVER_ERROR;
            e.printStackTrace();
        }



        return saveStatus;
    }


    /**
     * For each system id whose datum in the lanyard form has a non-blank value, puts that same
     * ClsData object into the panel's fixed map (creating the map if needed) and into this
     * document's fixed and global maps. All three maps then share one object, so a later change
     * through any of them shows in the others.
     */
    private void putSystemFieldsFromZFX(JLanForm oForm){

        ClsData oDatat = null;
        CffDataProperties dastum = null;
        for (int i=0; i< _arraySystemFields.length; i++){

             dastum = oForm.getDatum(_arraySystemFields[i]);

             if (dastum != null) {
                 oDatat = dastum.getData();
                  if (oDatat!=null)
                      if (oDatat.getValue().trim().length() > 0) {
                           if (MainPanel.getInstance().data_fixed_d==null)
                                MainPanel.getInstance().data_fixed_d = new LinkedHashMap <Integer,ClsData>();
                            MainPanel.getInstance().data_fixed_d.put(oDatat._intDataId, oDatat);

                                data_fixed_d.put(oDatat._intDataId, oDatat);
                                data_global_d.put(oDatat._intDataId, oDatat);
                      }
             }


        }

    }

     /**
      * A form counts as present when an existing form matches its GUID and version, and the
      * existing form's _strMessage equals the new form's _strName, all case-insensitively.
      */
     private boolean formExistInCollection(ClsFormDetail formDetail){


         boolean _inCollection = false;

         if (this.data_forms !=null){
                for (Iterator<ClsFormDetail> iterator = this.data_forms.iterator(); iterator.hasNext();){
                    ClsFormDetail oForm = iterator.next();

                    if ((oForm._strGuId.equalsIgnoreCase(formDetail ._strGuId)) && (oForm._strVersion.equalsIgnoreCase(formDetail._strVersion)) && (oForm._strMessage.equalsIgnoreCase(formDetail._strName))){
                       _inCollection = true;
                        break;
                    }


                }

         }

      return _inCollection;


    }

    /**
     * Opens a lanyard file and loads the lock state, password and info stream, then every form
     * whose name lacks a _cff or _CFF suffix, then system data and the import summary. A form
     * joins data_forms only when its CFF data loaded and it has a library name or designer mode is
     * on. Duplicates are skipped unless designer mode is on, and visibility comes from the form's
     * parser only when the transaction is locked.
     */
    public void openZFX(File file){

    	_currentTransactionZfxFile = file;
     
    if (_currentTransactionZfxFile!=null){

        JLanyard lan = new JLanyard();
        lan.Open(_currentTransactionZfxFile,"I32","I32");

		// Lock state and password are read from static JLanyard fields after Open, not from the
		// instance.
		oTransDetail._Locked=JLanyard._isLocked;
        oTransDetail._strPassword=JLanyard._password;
        
        if(data_global_s==null)
        	data_global_s = new ClsPageStream();
        
        data_global_s._guId="";
		data_global_s._page=-1;
		data_global_s._streamName="CamberTransactionInfo_strm";
		// The lanyard's own info stream is preferred; the sub-forms stream is the fallback body.
		if(lan._camberTransactionInfoStream!=null && lan._camberTransactionInfoStream.toString().trim().length()>0)
			data_global_s._body = lan._camberTransactionInfoStream;
		else
			data_global_s._body = lan._camberTransactionInfoStreamSubForms;
        Hashtable<String,ClsLibMetadata> libInfoColl = lan.loadLibraryInfoColl();
                
        for(JLanForm oForm:lan._formList.values()){

			if (oForm.get_name().endsWith("_cff")||oForm.get_name().endsWith("_CFF"))continue;
									
                ClsFormDetail formDetail = new ClsFormDetail(this);
                 formDetail.set_lanForm(oForm);

				oForm.loadPages(true);
				oForm.loadFeaturing();
				if(oForm._CFFLoaded){
					oForm.readCamberForm(formDetail);
	                formDetail._strName = oForm.get_name();
					oForm.loadPageStreams();
					if ((formDetail._strLibraryName != null && formDetail._strLibraryName.trim().length() > 0) || MainPanel.inDesignerMode) {

		                if (libInfoColl.containsKey(formDetail._strLibraryName))
		                    formDetail._isStrikeoutAllowed = libInfoColl.get(formDetail._strLibraryName).isStrikeoutAllowed;
		                if(oTransDetail._Locked)
		                	formDetail._isVisible=oForm._camberParser._formVisible;
		                else
		                	formDetail._isVisible=true;
						
		                formDetail._boolFormVisible = formDetail._isVisible;
	                                
		                getLibraryDetail(formDetail);
	    				
		                if (MainPanel.inDesignerMode == true || !formExistInCollection(formDetail))
		                    data_forms.add(formDetail);
		                	
		            }
				}
        }

        // System values are collected only after EnumDataSet, in a second pass over the same forms
        // with the same suffix filter.
        lan.EnumDataSet();

            for(JLanForm oForm:lan._formList.values()){

              if (oForm.get_name().endsWith("_cff")||oForm.get_name().endsWith("_CFF"))continue;
              this.putSystemFieldsFromZFX(oForm);

            }

            ArrayList<Reportable> tmparrayprop = null;
            ClsImportFiles tmpImp = null;
            tmparrayprop = lan.loadExtraInformation();
           
            if (tmparrayprop!=null && tmparrayprop.size()>0){
            	// The first entry of the extra information is cast to ClsImportFiles. Its buyer
            	// and seller names overwrite Buyer1 and Seller1 last names and its title and
            	// address fill the transaction detail; property and transaction type are copied
            	// only when non-blank.
            	tmpImp = (ClsImportFiles)tmparrayprop.get(0);	
				if (tmpImp!=null){
					oHeader.Buyer1._strLastName = tmpImp._strBuyerName;
					oTransDetail._strZfxFileName = tmpImp.strTitle;
					oHeader.Seller1._strLastName = tmpImp._strSellerName;
					if(tmpImp._PropertyType.trim().length()>0){
						oHeader.setPropertyType(tmpImp._PropertyType);
						oTransDetail._strPropertyType = tmpImp._PropertyType;
					} 
					
					if(tmpImp._TransactionType.trim().length()>0){
						oHeader.setTransactionType(tmpImp._TransactionType);
						oTransDetail._strTransactionType = tmpImp._TransactionType;
					} 
					
					oTransDetail._strAddress = tmpImp._strPropertyAddress;
				}
				
            }

      
    }

}

	public MainPanel getParent() {
		return _parent;
	}

    public void setfromImportZFX(boolean fromImportZFX) {
        this._fromImportZFXFiles = fromImportZFX;
    }
	
	public boolean isFromImportZFX() {
		return _fromImportZFXFiles;
	}
	
	public void setFromBrowse(boolean fromBrowse) {
		this.fromBrowse = fromBrowse;
	}
	
	/**
	 * While false, setModified updates the flags without refreshing the parent's toolbar;
	 * applyTemplate turns it off during bulk adds.
	 */
	private boolean fireRefresh = true;
	/**
	 * Starts true, so a new document reports isModified() as true until setModified(false) is
	 * called, as loadXmlDocument does on a clean load.
	 */
	private boolean _isModifiedHeader = true;
	/**
	 * A dummy document keeps its header flag raised whatever is passed in.
	 */
	public void setModifiedHeader(boolean modified)
	{
		if (isDummy)
			_isModifiedHeader = true;
		else
			_isModifiedHeader = modified;
	}

	/**
	 * Clearing the data flag also clears the header flag (except on dummy documents), so
	 * setModified(false) resets the whole document. Setting it true leaves the header flag alone.
	 * The parent's toolbar refreshes only when fireRefresh is on and a parent exists.
	 */
	public void setModified(boolean modified)
	{
		_isModified = modified;

		if(!modified)
			setModifiedHeader(false);

        if (fireRefresh){
    		if (_parent!=null){
            	_parent.setToolbarButtonStatus();
            	    _parent.setFormIsInTransaction();
        	}
	    }
	}

	public boolean isModified()
	{
		return _isModified || _isModifiedHeader;
	}
	
	public boolean isModifiedData(){
		
		return _isModified;
		
	}

	/**
	 * Data and header both changed gives HeaderAndData, header alone gives HeaderOnly, and any
	 * other state, including nothing changed, gives DataOnly.
	 */
	public ZipFormServices.SaveTransactionOption getModifiedOption()
	{
		if(_isModified && _isModifiedHeader)
			return ZipFormServices.SaveTransactionOption.HeaderAndData;
		if(_isModifiedHeader)
			return ZipFormServices.SaveTransactionOption.HeaderOnly;				
		
		return ZipFormServices.SaveTransactionOption.DataOnly;
	}

    /**
     * Matches on form GUID alone, case-insensitively, ignoring version and name.
     */
    public boolean containsFormById(ClsFormDetail form){

        ClsFormDetail frm;
        for(int i=0;i<data_forms.size();i++){

            frm = data_forms.get(i);

            if(form._strGuId.equalsIgnoreCase(frm._strGuId)){
                return true;
            }
        }
        return false;

    }

    /**
     * Matches on equal toString results, case-sensitively; getForm and removeForm use the same
     * rule.
     */
    public boolean containsForm(ClsFormDetail form){

        ClsFormDetail frm;
        for(int i=0;i<data_forms.size();i++){

            frm = data_forms.get(i);
            if(form.toString().equals(frm.toString())){
                return true;
            }
        }
        return false;
    }

    public ClsFormDetail getForm(ClsFormDetail form){

        ClsFormDetail frm;
        for(int i=0;i<data_forms.size();i++){

            frm = data_forms.get(i);
            if(form.toString().equals(frm.toString())){
                return frm;
            }
        }
        return null;
    }

    /**
     * The sub-forms are fetched before anything is added, and a RemoteCallFailure there returns
     * false with the form not added. A form already present also returns false.
     */
    public boolean addTransactionForm(ClsFormDetail form){
        try {
            startSubForms();
        } catch (RemoteCallFailure aRemoteCallFailure) {
            return false;
        }
        if (!containsForm(form)){
			return addFormToDocument(form);
		}
		return false;
	}
    
    /**
     * Adds the form without upgrading its version, loads its pages, then removes the last list
     * entry. That entry is this form, because addFormToDocument appends it. The effect is a loaded
     * form that is not kept in the transaction, though the document stays marked modified. Needs a
     * non-null _parent.
     */
    public boolean populateForm(ClsFormDetail form){
        boolean result = addFormToDocument(form,false);
        if(result)
        {
        	form.getLanForm().loadPages(true);
        	data_forms.remove(data_forms.size()-1);
          	_parent.setToolbarButtonStatus();
          	_parent.setFormIsInTransaction();        	
        }    
        return result;
    }
    
   	/**
   	 * Unparsable text, including null, gives 0. Example: "2.5" gives 2.5 and "v2" gives 0, so any
   	 * real version compares as newer than an unreadable one.
   	 */
   	private float GetDecimalVersion(String version)
	{
       float v = 0;
       try{
      	 v = Float.parseFloat(version);
       }catch(Exception ex){
       	
       }  
       return v;
	}
	
	/**
	 * Returns everything after the first lowercase 'v', provided that 'v' is not the first
	 * character; otherwise "". Example: "ABC_12v3.0" gives "3.0".
	 */
	private String getVersionFromForm(ClsFormDetail form){
		int len = form._strFullName.indexOf("v");
		if(len>0){
			String version = form._strFullName.substring(len+1, form._strFullName.length());
			return version;
		}
		return "";
    }

    /**
     * Looks the form's library up among the current user's libraries. The test depends on which
     * form field is filled: library id, else library name, else the full-name prefix before the
     * first '_'. A hit writes the library's id and name back into the form. On a miss, each
     * library's form list is searched by form GUID, and a match also rebuilds the full name as
     * library_NUMBERvVERSION. A still-blank full name is always rebuilt at the end.
     */
    public ClsLibraryDetail getLibraryDetail(ClsFormDetail form){

        ClsLibraryDetail lib = null;
        int len = 0;

        for (ClsLibraryDetail l : MainPanel.getInstance().currentUser.libraries){

           if(form._strLibraryId.length()>0){
               if(form._strLibraryId.equalsIgnoreCase(l._strGuId)){
                    lib = l;
                    break;
               }
           }else if (form._strLibraryName.length()>0){
               if(form._strLibraryName.equalsIgnoreCase(l._strName)){
                   lib = l;
                   break;
               }
           }else{
               len =  form._strFullName.indexOf("_");//libName+"_"
               if (len>0){
                 if(l._strName.equalsIgnoreCase(form._strFullName.substring(0, len))){
		            lib = l;
		            break;
                 }
               }
           }

        }

        if (lib!=null){
            form._strLibraryId = lib._strGuId;
            form._strLibraryName = lib._strName;
        }else{
		    boolean isfound =false;
			for(ClsLibraryDetail l:MainPanel.getInstance().currentUser.libraries){
				if (l!=null && l._forms!=null){
					for(ClsFormDetail f:l._forms){
						if(f._strGuId.equalsIgnoreCase(form._strGuId)){
							lib = l;
							form._strFullName = l._strName+"_"+form._strNumber+"v"+form._strVersion;
							form._strLibraryId = l._strGuId;
							form._strLibraryName = l._strName;
							isfound = true;
							break;
						}else{
						 	if(isfound)
								break;
						}
					}
				}
			}
		}
        if (form._strFullName.trim().length()==0){
				form._strFullName = form._strLibraryName+"_"+form._strNumber+"v"+form._strVersion;
		}
        return lib;
    }

     /**
      * Mutates and returns the argument form, not a library entry. Each library form matching by
      * GUID or name first copies its GUID into the form. The first match whose version is at least
      * the form's own then stops the scan and sets the form version to the float's text. Example:
      * form "3" and entry "3" give version "3.0". Returns null when no matching entry is new
      * enough or the library is unknown.
      */
     public ClsFormDetail getMostRecentForm(ClsFormDetail form){

        ClsLibraryDetail lib = getLibraryDetail(form);

        if(lib==null) return null;
   
        ClsFormDetail mostRecent = null;
		float v;
		float version = GetDecimalVersion(form._strVersion);

        for (ClsFormDetail  f : lib._forms) {

                if (f._strGuId.equalsIgnoreCase(form._strGuId) || f._strName.equalsIgnoreCase(form._strName)){
                	form._strGuId = f._strGuId;
					
                    v = GetDecimalVersion(f._strVersion);
                    if (v >= version) {
                        version = v;
                        mostRecent = form;
                        mostRecent._strVersion = "" + v;

                        break;
                    }
               }
        }

        return mostRecent;

    }
	
	
    /**
     * Makes sure a form carries library id, name and version, downloading its lanyard if needed,
     * and returns true when a library was found. A known local library fills the three fields only
     * when all are blank. Otherwise the library status is asked from the server, and only a
     * "replaced" or "retired" library is accepted and added to the user's list if absent. Any
     * other result clears the library id and returns false.
     */
    public boolean fillInLibraryId(ClsFormDetail form){
        ClsLibraryDetail lib = getLibraryDetail(form);
        int len ;
        if (lib!=null){
			if(form._strLibraryId.trim().length()==0 && 
					form._strLibraryName.trim().length()==0 && 
					form._strLibraryVersion.trim().length()==0 ){

				form._strLibraryId = lib._strGuId;
				form._strLibraryName= lib._strName;
				form._strLibraryVersion = lib._strVersion;						
			}
			if(form.getLanForm()==null){
	            try {
	                MainPanel.get_webService().GetFormZFX(form);
	            } catch (RemoteCallFailure e) {
	                e.printStackTrace();
	            }				
			}

            return true;
		}//if (lib!=null)
        else {

           if(form._strLibraryId.trim().length()==0 && form._strLibraryName.trim().length()==0 && form._strLibraryVersion.trim().length()==0){
                 len =  form._strFullName.indexOf("_");//libName+"_"
                 if (len>0)
                   form._strLibraryName= form._strFullName.substring(0, len);
           }
           try {
               lib = MainPanel.get_webService().GetLibraryStatus(form._strLibraryName,form._strLibraryId,form._strLibraryVersion);
           } catch (RemoteCallFailure e) {
               e.printStackTrace();
           }

               if (lib!=null && (lib._strStatus.trim().equalsIgnoreCase("replaced")||
				 lib._strStatus.trim().equalsIgnoreCase("retired")))
               {	
				// The library GUID is wrapped in braces when missing. Example: "ABC" becomes
				// "{ABC}", matching the braced form used for comparison below.
				if(!lib._strGuId.startsWith("{"))
					lib._strGuId = "{"+lib._strGuId;
					
				if(!lib._strGuId.endsWith("}"))
					lib._strGuId = lib._strGuId+"}";

		            boolean wasAdded = false;
		            for (ClsLibraryDetail l : MainPanel.getInstance().currentUser.libraries) {
		                // Already known means the same name and version, plus the same GUID or a
		                // GUID equal to the replacing product id.
		                if (l._strName.equalsIgnoreCase(lib._strName) && (l._strGuId.equalsIgnoreCase(lib._strGuId) || l._strGuId.equalsIgnoreCase(lib._strReplacedProductId)) && l._strVersion.equalsIgnoreCase(lib._strVersion)) {
		                    wasAdded = true;
		                    break;
		                }
		            }

                   if (!wasAdded){

                       // For a replaced library whose old GUID is already in the user's list, the
                       // entry about to be added takes the replacing product's braced GUID and the
                       // form's library name instead.
                       if (lib._strStatus.trim().toLowerCase().equalsIgnoreCase("replaced")){
                           boolean isInList=false;
                           for (ClsLibraryDetail l : MainPanel.getInstance().currentUser.libraries) {
                               if (l._strName.equalsIgnoreCase(lib._strName) && l._strGuId.equalsIgnoreCase(lib._strGuId)) {
                                   isInList = true;
                                   break;
                               }
                           }

                           if (isInList){
                               lib._strGuId = lib._strReplacedProductId;

                               if(!lib._strGuId.startsWith("{"))
									lib._strGuId = "{"+lib._strGuId;
								
								if(!lib._strGuId.endsWith("}"))
									lib._strGuId = lib._strGuId+"}";



                               lib._strName = form._strLibraryName;
                               
                           }
                       }

                       MainPanel.getInstance().currentUser.libraries.add(lib);

                   }

                   form._strLibraryId = lib._strGuId;
                   form._strLibraryName = lib._strName;
                   // A blank library version is cut from the full name after "_NUMBERv". Example:
                   // full name "LIB_12v3.0" with number "12" finds "_12v" at 3 and takes the text
                   // from 3 + 2 + 2 = 7, giving "3.0".
                   if (form._strLibraryVersion.trim().length() == 0){
                     len = form._strFullName.indexOf("_"+form._strNumber.trim()+"v");
					 if (len>0)
					 	form._strLibraryVersion =
							form._strFullName.substring(len+form._strNumber.trim().length()+2);
                   }
								   
                   try {
                       MainPanel.get_webService().GetFormZFX(form);
                   } catch (RemoteCallFailure e) {
                       e.printStackTrace();
                   }
                   return true;
               }
               form._strLibraryId = "";//library not found


}//else of if (lib!=null)
        return false;
    }

	private boolean addFormToDocument(ClsFormDetail form){
		return addFormToDocument(form,true);
	}

	
    /**
     * Resolves the library and fills a blank version. When upgrading with a known library, the
     * form itself is upgraded in place, and a null result returns false silently. A form that
     * reports it is not in its library, or whose download returns false, shows a no-ZFX dialog and
     * is not added. A download that throws still lets the form be added. On success the form is
     * appended, the document is marked modified and the system fields are refreshed.
     */
    private boolean addFormToDocument(ClsFormDetail form, boolean getMostRecent){

         form._parent = this;

         ClsLibraryDetail lib = getLibraryDetail(form);

         if (form._strVersion.length()==0)
             form._strVersion =   getVersionFromForm(form);

        ClsFormDetail formToAdd = form,  mostRecent;

		if (getMostRecent && lib!=null){
			formToAdd = getMostRecentForm(form);
		}
		
        mostRecent = formToAdd;
        if(mostRecent!=null) {
            boolean ok = false;
            if (mostRecent.isInTheLibrary()) {
                try {
                    ok = true;
                    if (mostRecent.getLanForm() == null)
                        ok = MainPanel.get_webService().GetFormZFX(mostRecent);
                } catch (Exception E){
                    ok = true;
                }
            }

            if (ok) {
                data_forms.add(mostRecent);

                setModified(true);
                this.fillNotEditableFields();
                return true;
            }
			JOptionPane.showMessageDialog(null, form._strName +" ["+form._strFullName+"]:\n"+
					 Resources.global.getString( (MainPanel._FromApplet) ? "ADDFORM_NO_REPLY_FROM_SERVER" : "ADDFORM_NO_ZFX_DESKTOP_MODE"));
        }
        return false;

	}

    /**
     * Removes the first form whose toString equals the argument's and calls clear() on the
     * argument object. The document is marked modified even when nothing matched.
     */
    public void removeForm(ClsFormDetail form){


    	ClsFormDetail frm;
        for(int i=0;i<data_forms.size();i++){

			frm = data_forms.get(i);
			if(form.toString().equals(frm.toString())){
				data_forms.remove(i);
				form.clear();
                break;
            }
        }
        setModified(true);
    }

    /**
     * Linear scan of the 25 ids in datumGlobal.
     */
    public boolean isDatumGlobal(int datumId){
	    for (int dataId : datumGlobal){

          if (datumId == dataId)
            return true;

        }
        return false;
    }
	
	  /**
	   * Places a system datum object into both the fixed and the global map before linkDatum looks
	   * it up, so a field bound to a system id shares the single system value.
	   */
	  private void putSystemFieldsFromData(CffDataProperties datum){
		   
		  ClsData systemData = datum.getData();
		  if (systemData != null)
			  for (int i=0; i< _arraySystemFields.length; i++){
			        if (systemData._intDataId == _arraySystemFields[i]){
	                	  data_fixed_d.put(systemData._intDataId, systemData);
	                	  data_global_d.put(systemData._intDataId, systemData);
	            	}
		      }
    }

    /**
     * Resolves the shared ClsData for a field's datum and registers the field on it. Order: fixed
     * map, then the global or form map by id, then an entry taken out of data_extra_d, then a new
     * blank datum. New form-side data gets page 0. A fixed hit is also recorded in the global or
     * form map. Example: binding id 999 while extra holds 999 moves that object into data_forms_d.
     */
    public ClsData linkDatum(CffDataProperties datum) {

       	putSystemFieldsFromData(datum);
		ClsData data = null;

        data = data_fixed_d.get(datum.m_sDataId);
        if (data == null) {

             if (isDatumGlobal(datum.m_sDataId)){
                 data = data_global_d.get(datum.m_sDataId);
                  if (data == null) {
                      data = getDataFromExtra(datum);
                     data_global_d.put(data._intDataId, data);
                  }
               }else{
                 data = data_forms_d.get(datum.m_sDataId);
                 if (data == null) {
                       data =  getDataFromExtra(datum);
                     data._intPage = 0;
                     data_forms_d.put(datum.m_sDataId, data);
                }
             }

        }
        else{//not null

            if(isDatumGlobal(datum.m_sDataId))
                data_global_d.put(data._intDataId, data);
             else
                data_forms_d.put(datum.m_sDataId, data);

        }

        data.addDatum(datum);
        return data;
    }

    /**
     * Taking the entry out of data_extra_d keeps a value from being held in two maps once a field
     * has claimed it.
     */
    private ClsData getDataFromExtra(CffDataProperties datum){

         ClsData oDatum = null;

        oDatum = data_extra_d.get(datum.m_sDataId);
         if (oDatum!=null){
             data_extra_d.remove(datum.m_sDataId);
         }
         else{
            oDatum = new ClsData();
            oDatum._intDataId = datum.m_sDataId;
         }

    return oDatum;
}


    /**
     * Only form-side data is unlinked; global and system datums keep their fields. When the datum
     * has no fields left and came from an import, it is parked in data_extra_d, where
     * saveXmlDocumentOnLine still writes it and a later linkDatum can claim it again.
     */
    public void unlink(CffDataProperties datum) {

        //need to unlink only for data in forms

        ClsData data = data_forms_d.get(datum.m_sDataId);
        if (data != null) {
            data.unlink(datum);
            if ( data.isEmpty()) {

                data_forms.remove(data);

                if (data.isImported)
                    data_extra_d.put(datum.m_sDataId,data);

            }
        }

}

	public boolean isFromServer() {
		return isDocumentFromServer;
	}
	public void setFromServer(boolean _isDocumentFromServer) {
		this.isDocumentFromServer = _isDocumentFromServer;
	}
	public boolean isTransactionTemplate(){
		
		return oTransDetail.isTemplate();
		
	}
	
	/**
	 * May contact the web service through startSubForms; returns null when no service is set or
	 * the named sub-form is absent.
	 */
	public JLanForm getSubFormsLan(String subForm) throws RemoteCallFailure{
		
		JLanForm lan = null;
		startSubForms();
		if(lanSubForms!=null){
			lan = lanSubForms.getSubForm(subForm);
		}
		return lan;
	}

	/**
	 * Fetches the sub-forms only once per document and only when a web service is set. Each
	 * sub-form gets this document as its main document, so its fields bind into these datum maps.
	 */
	void startSubForms() throws RemoteCallFailure {


        if (lanSubForms==null && getWebService()!=null){

            lanSubForms =	getWebService().GetZFOSubformsZFX();

            if(lanSubForms!=null){
                for(JLanForm oForm:lanSubForms._formList.values()){
                    oForm._mainDocument = this;
                }
            }

        }

    }

	/**
	 * Read-only lookup; returns null for an absent id, unlike getData, which creates one.
	 */
	public ClsData getDataGlobal(int dataId){
		
		ClsData data = data_global_d.get(dataId);
		return data;
	}

	public ClsData getDataForms(int dataId)
	{
		ClsData data = data_forms_d.get(dataId);
		return data;
	}

	/**
	 * Pushes onto the static stack shared by all documents. The stack has no size limit, and the
	 * redo stack is not cleared here.
	 */
	public static void  addUndo(FieldObject data, String oldValue, String currentValue){

	    undoList.add(new ClsUndo(data, oldValue, currentValue));

	}

     /**
      * Variant that also records a paired check box, which executeUndo and executeRedo toggle
      * alongside the main field.
      */
     public static void  addUndo(FieldObject data, String oldValue, String currentValue, FieldObject dataOldCheck){

         undoList.add(new ClsUndo(data, oldValue, currentValue,dataOldCheck));

     }

	/**
	 * Restores the newest undo entry's old value, provided the field still has a target. Undo
	 * recording is switched off during the restore so the change is not recorded again. A paired
	 * check box or radio button is toggled, mutex groups on other pages are updated, and the
	 * current form is recalculated. The entry moves to the redo stack with old and new values
	 * swapped, even when there was no target to restore.
	 */
	public void executeUndo() {
        if (undoList.size() > 0){

            ClsUndo undo = undoList.getLast();
            FieldObject data = undo._data;
            FieldObject tmpOldCheck = undo._dataOldCheckBox;
            JBaseField oField = (JBaseField)data.getTarget();

            if (oField != null) {
                JBaseField.activeUndo = false;
                CffDataProperties datum = data.getDatum();
                datum.setValue(undo._strOldValue);

                // Check boxes use "1" and "0"; radio buttons use their format info as the checked
                // value and "" as cleared. The partner is cleared when the restored value equals
                // the checked value, otherwise checked. Example: restoring "1" sets a check-box
                // partner to "0".
                if (tmpOldCheck!=null){
                    String checkedValue = "1";
                    String clearValue = "0";

                    CffFieldProperties props = tmpOldCheck.getProperties();

                    if (props.isRadioButton()) { //show a selected dot
                        checkedValue = props.m_formatAddInfo;
                        clearValue = "";
                    }
                    else{
						checkedValue = "1";
						clearValue="0";
                    }

                    String tmpOldCheckText = checkedValue;

                   if (undo._strOldValue.equals(checkedValue))
                       tmpOldCheckText = clearValue;

                    tmpOldCheck.getDatum().setValue(tmpOldCheckText);

                }

                verifyIfExclusive(data);

                MainPanel mp = MainPanel.getInstance();
                ClsFormDetail currentForm = mp._spyglassPanel._currentForm;
                if(currentForm != null)
                {
						String formName = currentForm.toString().toUpperCase();
						// Forms whose upper-cased name contains either marker get the Tarres
						// hooks. Data type 3 runs afterClick for the datum and its partner; any
						// other type runs afterDateChanged.
						if(formName.indexOf("TAR-1936")>-1 || formName.indexOf("TAR-1935")>-1)
						{//Tar1936
                            JLanPage LanPage = mp._spyglassPanel.getPage(0);
							if(datum.m_sDataType == 3)
							{
                                Tarres.afterClick(datum.getData(),LanPage);
                                if(tmpOldCheck!=null){
                                    ClsData clsData = tmpOldCheck.getDatum().getData();
				    				Tarres.afterClick(clsData, LanPage);
								}								
							}
							else
                                Tarres.afterDateChanged(datum.getData(),LanPage);
								
						}//Tar1936
                }//if(currentForm != null)
                if (currentForm != null)
                    currentForm._lanForm.recalcAll(1);
                JBaseField.activeUndo = true;
            }

            ClsUndo oldUndo = undoList.getLast();
            // Swapping old and new lets executeRedo reapply the value that was just undone by
            // reading _strOldValue.
            redoList.add(new ClsUndo(oldUndo._data, oldUndo._strNewValue, oldUndo._strOldValue,oldUndo._dataOldCheckBox));
            undoList.removeLast();

        }


	}

    /**
     * Reapplies the newest redo entry, whose _strOldValue holds the value that undo removed.
     * Unlike undo, the paired control is toggled from its current value, not from the stored one.
     * The entry then returns to the undo stack with its values swapped back.
     */
    public void executeRedo() {

	    if (redoList.size() > 0){

            ClsUndo redo = redoList.getLast();

            FieldObject data = redo._data;

            FieldObject tmpOldCheck = redo._dataOldCheckBox;

            JBaseField oField = (JBaseField)data.getTarget();

            if (oField != null) {
                JBaseField.activeUndo = false;

                CffDataProperties datum = data.getDatum();
                datum.setValue(redo._strOldValue);

                if (tmpOldCheck!=null){
                    String checkedValue = "1";
                    String clearValue = "0";

                    CffFieldProperties props = tmpOldCheck.getProperties();
                    if (props.isRadioButton()) { //show a selected dot
                        checkedValue = props.m_formatAddInfo;
                        clearValue = "";
                    }
                    else{
                        checkedValue = "1";
                        clearValue = "0";
                    }

                    String oldValue = tmpOldCheck.getValue();
                    String tmpOldCheckText = checkedValue;

                    if (oldValue.equals(checkedValue))
                        tmpOldCheckText = clearValue;

                    tmpOldCheck.getDatum().setValue(tmpOldCheckText);

                }
                verifyIfExclusive(data);



               MainPanel mp = MainPanel.getInstance();
                    ClsFormDetail currentForm = mp._spyglassPanel._currentForm;
                    if(currentForm != null)
                    {
							String formName = currentForm.toString().toUpperCase();
							if(formName.indexOf("TAR-1936")>-1 || formName.indexOf("TAR-1935")>-1)
							{//Tar1936
                                JLanPage LanPage = mp._spyglassPanel.getPage(0);

								if(datum.m_sDataType == 3)
								{
									ClsData clsData;
                                    if(tmpOldCheck!=null)
										clsData = tmpOldCheck.getDatum().getData();
									else
										clsData = datum.getData();
									Tarres.afterClick(clsData, LanPage);
								}
								else								
                                    Tarres.afterDateChanged(datum.getData(),LanPage);
							}//Tar1936

                    }
                if (currentForm != null)
                    currentForm._lanForm.recalcAll(1);
                JBaseField.activeUndo = true;

            }


            ClsUndo oldRedo = redoList.getLast();
            undoList.add(new ClsUndo(oldRedo._data, oldRedo._strNewValue, oldRedo._strOldValue,tmpOldCheck));
            redoList.removeLast();

        }

	    
    }

    /**
     * Only datums with a non-empty mutex group are affected. Every field on the form's other pages
     * that shares the group receives this field's data through setExclusiveDataBack; fields on the
     * field's own page are not visited here.
     */
    private void verifyIfExclusive(FieldObject data)
	{		
		String mutex = data.getDatum().m_MutexGroup;
		if(mutex.length()>0)
		{			
			JLanPage page = (JLanPage)data.getImage();
			if(page != null)
			{
				JLanForm lanForm = page.getForm();
				if(lanForm!=null)
					checkPages(data,mutex,page.getPageNumber(),lanForm);
			}
		}
	}
    
	private void checkPages(FieldObject data, String mutex, int thisPage,JLanForm lanForm) {
        JLanPage opage;
        for (Iterator<JLanPage> iterator = lanForm.getPages().iterator(); iterator.hasNext();) {
            opage = iterator.next();
            if (opage.getPageNumber() != thisPage)
                checkPage(data, mutex, opage);
        }
	}

	private void checkPage(FieldObject data, String mutex, JLanPage opage) {
		FieldObject field;
        for (Iterator<FieldObject> iterator = opage.getFieldObjects().iterator(); iterator.hasNext();) {
            field = iterator.next();
            CffDataProperties datum = field.getDatum();
            if (datum != null && datum.m_MutexGroup.equals(mutex))
                field.getImage().setExclusiveDataBack(data);
        }
	}

	public void clearUndoList() {
		undoList.clear();
	}
	
	public void clearRedoList() {
		redoList.clear();
	}

    /**
     * Setting the cache to null makes the next getSubmissions fetch from the server again.
     */
    public void clearSubmissions() {
        this.submissions = null;
        oTransDetail.setHasSubmissionStatus(false);
    }

    /**
     * Fetched once and cached. A RemoteCallFailure caches an empty list, so no retry happens until
     * clearSubmissions. The busy bar is shown for the duration of the call.
     */
    public List<SignixSubmission> getSubmissions() {
        if(this.submissions == null)
        {
            try {
                MainPanel.ShowBusyBar(true);
                this.submissions = _webServices.getSignixStatus(oTransDetail._strGuId);
            } catch (RemoteCallFailure e) {
                this.submissions = new ArrayList<SignixSubmission>();
            } finally {
                MainPanel.ShowBusyBar(false);
            }
        }
        return this.submissions;
    }

    /**
     * Same lazy, cached fetch as getSubmissions; a failure caches an empty list for the rest of
     * the document's life.
     */
    public List<TransactionSignature> getSignaturePackets() {
        if(packets == null)
        {
            try {
                MainPanel.ShowBusyBar(true);
                packets = _webServices.getSignaturePackets(oTransDetail._strGuId);
            } catch (RemoteCallFailure e) {
                packets = new ArrayList<TransactionSignature>();
            } finally {
                MainPanel.ShowBusyBar(false);
            }
        }
        return packets;
    }

    /**
     * May first trigger the server fetch through getSubmissions, so the new entry is appended to
     * the fetched list rather than replacing it.
     */
    public void addSubmission(SignixSubmission sub){
        getSubmissions().add(sub);
        oTransDetail.setHasSubmissionStatus(true);
    }

    public void addCyberSecurity(){
        oTransDetail.setHasCyberSecurity(true);
    }




}
