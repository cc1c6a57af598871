/*
 * Client side of the desktop forms application's SOAP web service. Most public methods set a
 * method name and parameters on the shared client m_soap, send the request, then walk the reply's
 * Message and Result children; in most of them a non-OK message becomes a RemoteCallFailure
 * through handleError. The inner classes Credentials, Metadata, LikeContact and TransactionFilter
 * turn client state into the XML fragments passed as parameters. The fields credential,
 * zfoCredentials, zfoMemberId and _sMessage carry state from one call to the next. Form, subform
 * and jar data is fetched in layers: a local cache file, then the base URLs in the user profile
 * over HTTP with a header check, and where offered the web service as a Base64 payload. HTTP
 * downloads go to a '.part' file first and are copied over the target only after they pass
 * validation.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.HtmlInfoMessage;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.JLanyard;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsZFOTransactionDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;
import br.com.sylabex.javaformsapplication.zipform.transaction.ZfoTransactionList;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsAssociation;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.PlanDetails;
import com.pelvaren.javaforms.esignatures.status.TransactionSignature;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.swing.JRootPane;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.util.Base64;

//
// This class is a facade pattern
// It connects the client with the zfo web service.
//

public class ZipFormServices {
	/**
	 * Loaded once when the class initializes. Every server URL, namespace and transaction-filter
	 * default read below comes from this bundle, so a missing key fails with the bundle's
	 * MissingResourceException at the moment that key is read.
	 */
	private static ResourceBundle config = ResourceBundle.getBundle("resources/zfows-config"); 

	/**
	 * Client description sent to the service as the metadata parameter of the profile and
	 * association requests. The outer constructor fills every field once, and toString emits the
	 * fields as sibling XML elements with no wrapping root.
	 */
	public class Metadata {
		private Boolean isMac = false;
		private int productVersion;

		public Boolean IsMac() {
			return this.isMac;
		}

		private String productFonts = "";

		public int getProductVersion() {
			return this.productVersion;
		}

		public String getProductFonts() {
			return this.productFonts;
		}

		private String OSVersion = ""; 

		public String OSVersion() {
			return this.OSVersion;
		}

		/**
		 * Values are joined without XML encoding; productFonts is the comma list built by
		 * enumTruTypeFonts and OSVersion the text from getOSVersion, giving for example
		 * <IsMac>false</IsMac><ProductVersion>118</ProductVersion> followed by the fonts and OS
		 * elements.
		 */
		public String toString() {
			return "<IsMac>" + isMac.toString() +
					"</IsMac><ProductVersion>" + productVersion + 
					"</ProductVersion><ProductFonts>" + this.productFonts + 
					"</ProductFonts><OSVersion>" + this.OSVersion +  
					"</OSVersion>";
		}
	}

	/**
	 * Created with defaults here and filled in by the constructor; getMetadata hands out this same
	 * object.
	 */
	private Metadata  metadata = new Metadata();
	/**
	 * Two independently configured clients: m_soapLegacy takes the LEGACY_WS_* settings and m_soap
	 * the WS_* settings. Every request method in this class sends through m_soap and overwrites
	 * its MethodName and parameters, so two requests must not be prepared at the same time on one
	 * instance.
	 */
	private SoapClientProtocol m_soapLegacy;
	private SoapClientProtocol m_soap;

	/**
	 * Login data serialized into the credentials parameter. The shared key is chosen at
	 * construction by resetSharedKey and can be replaced by setMasterKey, which
	 * authenticateZFOUser does on a separate local instance.
	 */
	public class Credentials {
		public Credentials() {
			resetSharedKey();
		}
		public void setMasterKey()
		{
			this.appSharedKey = "YOUR_MASTER_SHARED_KEY";
		}
		/**
		 * Reads MainPanel._FromApplet each time it runs, so an instance keeps the key chosen at
		 * its last reset even if that flag changes later.
		 */
		public void resetSharedKey()
		{
			if( MainPanel._FromApplet )
			{
				this.appSharedKey = "YOUR_APPLET_SHARED_KEY";
			}
			else
			{
				this.appSharedKey = "YOUR_DESKTOP_SHARED_KEY";
			}
		}
		private String appSharedKey = "";

		public String userName = "";
		public String password = "";
		public String userId = "";
		/**
		 * Public and written directly by callers; ResetCredentials, GetLibraryStatus,
		 * getAllowUseAddendum, getUserLibrariesAndForms and PlaceOrder set tagObject, and several
		 * of them clear it again around a single request.
		 */
		public String tagObject = "";

		/**
		 * userName and password pass through XmlUtil.xmlEncode, while appSharedKey, userId and
		 * tagObject are inserted raw; SessionId is always sent empty.
		 */
		public String toString() {
			return "<AppSharedKey>" + this.appSharedKey +
					"</AppSharedKey><UserName>" + XmlUtil.xmlEncode(this.userName,true) +
					"</UserName><Password>" + XmlUtil.xmlEncode(this.password,true) +
					"</Password><UserId>" + this.userId +
					"</UserId><SessionId></SessionId><Tag>" + this.tagObject +
					"</Tag>";
		}

		/**
		 * True for any non-empty userId; ResetParams asks this of zfoCredentials to decide which
		 * credentials object goes out.
		 */
		public boolean hasMemberId() {
			return userId.length() > 0;
		}
	}

	/**
	 * Serializes a clsContact into the element sequence that the contact requests send as
	 * likeContact and that saveContacts wraps in each UserContact element.
	 */
	public class LikeContact 
	{
		private clsContact _likeContact = null;
		//Initialize the value from clsContact 
		public LikeContact(clsContact likeContact)
		{
			_likeContact = likeContact;

		}
		/**
		 * Every text field is XML-encoded, while ID is sent as its string value and MemberId raw.
		 * Output names differ from the field names in places, e.g. _strPrefix becomes Title,
		 * _strAddress1 becomes Address and _strNotes becomes Description.
		 */
		public String toString() {
			String xmlString =	"<ID>" + String.valueOf(_likeContact.ID) + 
					"</ID><MemberId>" + _likeContact._strMemberID + 
					"</MemberId><LastName>" + XmlUtil.xmlEncode(_likeContact._strLastName, true) + 
					"</LastName><FirstName>" + XmlUtil.xmlEncode(_likeContact._strFirstName, true) + 
					"</FirstName><MiddleName>" + XmlUtil.xmlEncode(_likeContact._strMiddleName, true) + 
					"</MiddleName><Email>" + XmlUtil.xmlEncode(_likeContact._strEmail, true) + 
					"</Email><Title>" + XmlUtil.xmlEncode(_likeContact._strPrefix, true) + 
					"</Title><Suffix>" + XmlUtil.xmlEncode(_likeContact._strSuffix, true) +
					"</Suffix><CompanyName>" + XmlUtil.xmlEncode(_likeContact._strCompanyName, true) + 
					"</CompanyName><BusinessPhone>" + XmlUtil.xmlEncode(_likeContact._strBusinessPhone, true) + 
					"</BusinessPhone><HomePhone>" + XmlUtil.xmlEncode(_likeContact._strHomePhone, true) + 
					"</HomePhone><MobilePhone>" + XmlUtil.xmlEncode(_likeContact._strMobilePhone, true) + 
					"</MobilePhone><HomeFax>" + XmlUtil.xmlEncode(_likeContact._strHomeFax, true) + 
					"</HomeFax><BusinessFax>" + XmlUtil.xmlEncode(_likeContact._strBusinessFax, true) + 
					"</BusinessFax><WebPage>" + XmlUtil.xmlEncode(_likeContact._strWebPage, true) + 
					"</WebPage><Address>" + XmlUtil.xmlEncode(_likeContact._strAddress1, true) + 
					"</Address><Address2>" + XmlUtil.xmlEncode(_likeContact._strAddress2, true) + 
					"</Address2><City>" + XmlUtil.xmlEncode(_likeContact._strCity, true) + 
					"</City><State>" + XmlUtil.xmlEncode(_likeContact._strState, true) + 
					"</State><ZipCode>" + XmlUtil.xmlEncode(_likeContact._strZipCode, true) + 
					"</ZipCode><Description>" + XmlUtil.xmlEncode(_likeContact._strNotes, true) + 
					"</Description><Category>" + XmlUtil.xmlEncode(_likeContact._strCategory, true) + 
					"</Category>";
				
			// markForDelete is reported as a Selected element appended after Category, always
			// holding the literal true or false.
			if (_likeContact.markForDelete)
				xmlString += "<Selected>true</Selected>";
			else
				xmlString += "<Selected>false</Selected>";	
			return xmlString;
		}

	}

	/**
	 * Query parameters for GetZFOTransactionList. Paging, ordering and since-date defaults are
	 * read from the config bundle each time a filter is built, so every new filter starts from the
	 * same values. The three lists become repeated child elements in toString, and an empty list
	 * yields an empty wrapper element.
	 */
	public class TransactionFilter {
		public String agentId = "";
		public String sinceDate = config.getString("TXN_FILTER_START_DATE");
		public String pageNumber = config.getString("TXN_FILTER_PAGE_NO");  
		public String itemsPerPage = config.getString("TXN_FILTER_PAGE_SIZE");  
		public String orderBy = config.getString("TXN_FILTER_ORDER_BY"); 
		/**
		 * Boolean.parseBoolean gives true only for the text true in any letter case; any other
		 * configured value gives false.
		 */
		public boolean isReverseOrder = Boolean.parseBoolean(config.getString("TXN_FILTER_REVERSE_ORDER"));  
		public String ZFOTransactionPropertyType = "";
		public String ZFOTransactionType = "";
		public ArrayList<String> ZFOTransactionStatusList = new ArrayList<String>();
		public void addStatusList(String status) {
			this.ZFOTransactionStatusList.add(status);
		}
		/**
		 * Example: statuses Open and Closed give
		 * <ZFOTransactionStatus>Open</ZFOTransactionStatus><ZFOTransactionStatus>Closed</ZFOTransactionStatus>,
		 * with the values inserted unencoded.
		 */
		private String getTransactionStatusTag() {
			String tag = "";
			for (String status : this.ZFOTransactionStatusList) {
				tag += "<ZFOTransactionStatus>" + status + "</ZFOTransactionStatus>";
			}
			return tag;
		}

		public ArrayList<String> ZFOPropertyTypeChoices = new ArrayList<String>();
		private String getPropertyTypeChoicesTag() {
			String tag = "";
			for (String choice : this.ZFOPropertyTypeChoices) {
				// Each property-type choice is written after a space inside its element, unlike
				// the values of the other two lists.
				tag += "<ZFOTransactionPropertyType> " + choice + "</ZFOTransactionPropertyType>";
			}
			return tag;
		}
		public ArrayList<String> ZFOTransactionTypeChoices = new ArrayList<String>();
		private String getTransactionTypeChoices() {
			String tag = "";
			for (String typeChoice : this.ZFOTransactionTypeChoices) {
				tag += "<ZFOTransactionType>" + typeChoice + "</ZFOTransactionType>";
			}
			return tag;
		}
		/**
		 * Element order is fixed here, and no value is XML-encoded; the three helper methods
		 * supply the contents of PropertyTypeChoices, TransactionTypeChoices and
		 * TransactionStatusChoices.
		 */
		public String toString() {
			String result = 
					"<SinceDate>" + this.sinceDate + 
					"</SinceDate><AgentId>" + this.agentId +
					"</AgentId><PageNumber>" + this.pageNumber + 
					"</PageNumber><ItemsPerPage>" + this.itemsPerPage + 
					"</ItemsPerPage><OrderBy>" + this.orderBy + 
					"</OrderBy><ReverseOrder>" + this.isReverseOrder + 
					"</ReverseOrder><PropertyTypeChoices>" + this.getPropertyTypeChoicesTag() + 
					"</PropertyTypeChoices><TransactionTypeChoices>" + this.getTransactionTypeChoices() +
					"</TransactionTypeChoices><TransactionStatusChoices>" + this.getTransactionStatusTag() + 
					"</TransactionStatusChoices>";
			return result;
		}
	}

	/**
	 * Returns a new filter on each call, so changes made to one filter do not carry over into the
	 * next request.
	 */
	public TransactionFilter getFilter() {
		return new TransactionFilter();
	}

	public String _sSessionID = "";
	public String _sZFOSessionID = "";
	public String _userID;
	public String _password = "";

	/**
	 * Member id sent instead of full credentials by the clause, subform and clause-save requests
	 * when non-empty. setZFMemberId also copies it into credential.userId, while updateZFOMemberId
	 * changes only this field.
	 */
	private String zfoMemberId = "";
	/**
	 * Text of the last Message element read, shared by all requests; handleError builds its
	 * exception from it, and the next reply overwrites it.
	 */
	public String _sMessage = "";
	public String _libPath;
	public String _zipFormPath;
	private Frame _frameOwner;

	/**
	 * credential is the login sent with most requests. zfoCredentials is handed out by
	 * getZfoCredentials for callers to fill; once its userId is non-empty, ResetParams sends it in
	 * place of credential.
	 */
	private Credentials credential = new Credentials();
	private Credentials zfoCredentials = new Credentials();
	public Credentials getZfoCredentials() { return zfoCredentials; }

	public void ResetCredentials(LocalUser user) 
	{
		// Clears the member id first, which also empties credential.userId, then fills credential
		// by the first rule that applies. An activation last name plus activation number set
		// userName and userId with an empty password. Otherwise non-blank ID1, ID2 and association
		// id set userName, password and tagObject. Otherwise the activation user and password are
		// used. Example: last name Lee with number 123 sends UserName Lee, UserId 123 and an empty
		// Password. The first test counts whitespace as content; the second one trims.
		setZFMemberId("");
		credential.tagObject = "";
		if (user.getActivationLastName().length() > 0 && user.getActivationNrdsNum().length() > 0)
		{
			credential.userName = user.getActivationLastName();
			credential.userId = user.getActivationNrdsNum();
			credential.password = "";
		}
		else
		if (user.getID1().trim().length() > 0 && user.getID2().trim().length() > 0 && user.getAssociationID().trim().length() > 0)
		{
			credential.userName = user.getID1();
			credential.password = user.getID2();
			credential.tagObject = user.getAssociationID();
		}
		else
		{
			credential.userName = user._strActivationUser;
			credential.password = user._strActivationPassword;
		}
	}

	public Credentials getCredentials() { return credential; }
	public void updateZFOMemberId(String id) { this.zfoMemberId = id; }

	/**
	 * Suffix tests are case-sensitive, so a file named FORM.CAB does not pass filterCAB.
	 */
	FilenameFilter filterCAB = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.endsWith(".cab");
		}
	};

	FilenameFilter filterZFX = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.endsWith(".zfx");
		}
	};

	public ZipFormServices(Frame frameOwner) {

		// Paths are copied from MainPanel statics here, so later changes to MainPanel._strZipForm
		// or _strLibraryPath do not reach this instance.
		_frameOwner = frameOwner;
		_zipFormPath = MainPanel._strZipForm;
		_libPath = MainPanel._strLibraryPath;

		//Initialize the SOAP client protocol
		m_soapLegacy = new SoapClientProtocol(this._frameOwner);
		m_soapLegacy.sServer = config.getString("LEGACY_WS_SERVER_URL");
		m_soapLegacy.XmlNamespace = config.getString("LEGACY_WS_XML_NAMESPACE");
		m_soapLegacy.WebServicePath = config.getString("LEGACY_WS_URL_PATH");
		m_soapLegacy.frameOwner = frameOwner;

		// Client used by every request in this class; its server, path and namespace come from the
		// WS_* keys.
		m_soap = new SoapClientProtocol(this._frameOwner);
		m_soap.sServer = config.getString("WS_SERVER_URL");
		m_soap.WebServicePath = config.getString("WS_URL_PATH");
		m_soap.XmlNamespace = config.getString("WS_XML_NAMESPACE");
		m_soap.frameOwner = frameOwner;

		String v = Resources.version.getString("VERSION.NUMBER");
		// Only the part after the last dot becomes productVersion, e.g. version text 4.2.118 gives
		// 118; a non-numeric last part makes Integer.parseInt throw and the constructor fail.
		metadata.productVersion = Integer.parseInt(v.substring(v.lastIndexOf(".") + 1));

		// The fonts folder is scanned once, at construction; the list is not refreshed for later
		// requests.
		metadata.productFonts = enumTruTypeFonts();

		metadata.isMac = MainPanel.isMac();
		metadata.OSVersion = getOSVersion();
	}

	/**
	 * Joins the JVM's os.name and os.version properties, e.g. Linux and 5.15 give Linux v. 5.15.
	 */
	private String getOSVersion() {
		String nRet = "";

		String osName = System.getProperty("os.name");
		String osVersion = System.getProperty("os.version");
		nRet = osName + " v. " + osVersion;

		return nRet;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	/**
	 * Keeps zfoMemberId and credential.userId in step; an empty argument clears both, which is how
	 * ResetCredentials starts.
	 */
	public void setZFMemberId(String memberId)
	{
		zfoMemberId = memberId; 
		credential.userId = memberId;
	}
	public String getZFOMemberId() { return zfoMemberId; }

	/**
	 * Both clients receive the same root pane for their wait display.
	 */
	public void setShowWaitDialog(JRootPane root)
	{
		m_soapLegacy.rootShowFormWait = root;
		m_soap.rootShowFormWait = root;
	}

	private void ResetParams()
	{
		// Clears m_soap's parameters and adds a single credentials parameter. zfoCredentials wins
		// when its userId is set, otherwise credential is used. The calling method then adds its
		// own parameters after this one.
		m_soap.resetParams();
		if( this.zfoCredentials.hasMemberId() ) {
			m_soap.AddParameter("credentials", this.zfoCredentials.toString());
		} else {
			m_soap.AddParameter("credentials", this.credential.toString());
		}	
	}

	/**
	 * Convenience overload that always takes the filter path.
	 */
	public ZfoTransactionList getZFOTransactionList(TransactionFilter filter) throws RemoteCallFailure
	{
		return getZFOTransactionList(filter, null);
	}

	/**
	 * 
	 * @param filter - filter to use if the full list is refreshed (GetZFOTransactionList)
	 * @param csvListOfTxnGuid - if the list of transactions is known (GetTransactionListMetadata)
	 * @return the transactions and their total count
	 * @throws RemoteCallFailure if the service reports an error
	 */
	public ZfoTransactionList getZFOTransactionList(TransactionFilter filter, String csvListOfTxnGuid) throws RemoteCallFailure 
	{
		// A non-empty csvListOfTxnGuid takes priority: the filter is ignored and
		// GetTransactionListMetadata is called with the id list.
		this.ResetParams();
		// true if the list of transactions is known
		if (csvListOfTxnGuid !=null && csvListOfTxnGuid.length() > 0) 
		{
			m_soap.MethodName = "GetTransactionListMetadata";
			m_soap.AddParameter("csvListOfTxnGuid", csvListOfTxnGuid);
		} 
		else if( filter != null )
		{
			m_soap.MethodName = "GetZFOTransactionList";
			m_soap.AddParameter("filter", filter.toString());		
		}	

		Node Transaction;
		ClsZFOTransactionDetail oLib;
		// The reply root is walked once; a non-OK MESSAGE throws through handleError, so such a
		// reply produces an exception instead of a list.
		Node root = m_soap.sendRequest();
		ArrayList<ClsZFOTransactionDetail> libDetail = new ArrayList<ClsZFOTransactionDetail>();
		int totalTxns = 0;

		if (root != null)
		{
			// root node
			// <MESSAGE/>
			// <RESULT>
			//    <Integer/>
			//    <Object>
			//      <Transaction/>
			//      <Transaction/>
			//       . . .
			//    </Object>
			// </RESULT>
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				// <MESSAGE/>
				if (node.getNodeName().compareToIgnoreCase("MESSAGE") == 0)  
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) {
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						if( handleError() ) {
							
						} 
						return null;
					}

				} else
					// <Result/>
					if (node.getNodeName().compareToIgnoreCase("Result") == 0) {
						for (Node resultChild = node.getFirstChild(); resultChild != null; resultChild = resultChild
								.getNextSibling()) 
						{
							// <Integer/> holds the total number of transactions
							if (resultChild.getNodeName().equalsIgnoreCase("Integer")) {
								// totalTxns comes only from this Integer element, not from
								// counting Transaction children, so it can differ from
								// libDetail.size(); a non-numeric value throws
								// NumberFormatException.
								totalTxns = Integer.parseInt(resultChild.getTextContent());
							} else
								// Object
								//   <Transaction/>
								//   <Transaction/>
								if (resultChild.getNodeName().equalsIgnoreCase("Object")) {
									for (Transaction = resultChild.getFirstChild(); Transaction != null; Transaction = Transaction
											.getNextSibling()) {
										// Each child of Object becomes one ClsZFOTransactionDetail
										// loaded from its own node.
										oLib = new ClsZFOTransactionDetail();
										oLib.loadXml(Transaction, null);
										libDetail.add(oLib);
									}// while txn in list
								}// if node Object
						}// for resultChild
					}//if node Result
			}//for node in root
		}//if root is not null
		// When the reply root is null the result is an empty list with a total of 0.
		return new ZfoTransactionList(libDetail, totalTxns);
	}

	public String authenticateZFOUser(String username, String password, String userID) 
	{
		// Authenticates with a separate Credentials object carrying the master key, so the
		// instance's credential stays untouched. Any exception, including a RemoteCallFailure from
		// a non-OK reply, is swallowed and yields an empty string. Otherwise the first MemberGuid
		// child of the profile Object is returned in upper case, e.g. ab12 becomes AB12.
		String memberGuid = "";
		Credentials c = new Credentials();
		c.userName = username;
		c.password = password;
		c.userId = userID;
		c.setMasterKey();
		try
		{
			Node node = getZFOUserProfile(c.toString());
			if (node != null)
			{
				if (node.hasChildNodes())
				{
					for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
					{
						if (n.getNodeName().equalsIgnoreCase("MemberGuid"))
						{
							memberGuid = n.getTextContent().toUpperCase();
							break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		c.resetSharedKey();

		return memberGuid;
	}

	private String enumTruTypeFonts()
	{
		// The list starts and ends with a comma, so each name is enclosed by commas; e.g. files
		// Arial.TTF and x.ttf give ,arial.ttf,x.ttf, in lower case. Only names ending in .ttf or
		// .TTF count, so a mixed-case ending such as .Ttf is skipped. With no fonts folder the
		// result is a single comma.
		String ret = ",";
		File dir = new File(MainPanel._strFontsPath);
		String[] files = null;
		if (dir.isDirectory())
		{
			files = dir.list();
			for(String s : files)
			{
				if (s.endsWith(".ttf") || s.endsWith(".TTF"))
				{
					ret += s.toLowerCase() + ",";
				}
			}
		}
		return ret;
	}

	public void checkFonts() {
		GraphicsEnvironment gEnv = GraphicsEnvironment

		.getLocalGraphicsEnvironment();

		// Collects the PostScript name of every installed font; a font whose name lookup throws is
		// logged and stored as an empty string.
		Font[] envFonts = gEnv.getAllFonts();

		String[] strFonts = new String[envFonts.length];

		for (int index = 0; index < envFonts.length; index++) {

			String psName = "";

			try {
				psName = envFonts[index].getPSName();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				System.out.println(envFonts[index]);
			}		

			strFonts[index] = psName;

		}

		// Sorting is required because Arrays.binarySearch below only gives correct answers on a
		// sorted array.
		Arrays.sort(strFonts);

		// The bundled list is read from the class path as lines of the form name,display name: the
		// first field is searched among installed fonts, and the second is collected when that
		// search fails.
		InputStreamReader reader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("resources/fontlist.txt"));
		BufferedReader bReader = new BufferedReader(reader);
		String fontList = "";

		String line;
		try {
			while ((line = bReader.readLine()) != null) {
				String[] desFonts = line.split(",");

				if (Arrays.binarySearch(strFonts, desFonts[0]) < 0) {
					fontList += desFonts[1] + ",";
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (fontList.length() > 0) {
			String title = Resources.global.getString("FORM_MISSING_FONTS_TITLE");
			String message = Resources.global.getString("MISSING_FONT_INSTRUCTIONS");
			String url = Resources.urls.getString("MISSING_FONT_FAQ");

			// Example: fontList Alpha,Beta, splits into two names, giving the plural suffix s and,
			// once the trailing comma is cut and each comma gets a following space, the text
			// Alpha, Beta.
			String plural = fontList.split(",").length > 1?"s":"";
			String fonts = fontList.substring(0, fontList.length()-1);
			fonts = fonts.replaceAll(",", ", ");
			// MessageFormat arguments are indexed 0 for the plural suffix, 1 for the font list and
			// 2 for the FAQ URL.
			message = MessageFormat.format(message, plural, fonts, url);

			HtmlInfoMessage dialog = new HtmlInfoMessage(_frameOwner, title, message);

			dialog.setLinkHandler();
			dialog.showMessage(300, 100);
		}
	}

	//*****
	//
	//   Method:   getZFOUserProfile
	//   Class:    ZipFormServices
	//   Comments: Download user profile structure and org setup
	//
	//*****************************************************
	public Node getZFOUserProfile() throws RemoteCallFailure
	{
		// Uses the instance credential; the String overload performs the request.
		return getZFOUserProfile(this.credential.toString());
	}

	//*****
	//
	//   Method:   getZFOUserProfile
	//   Class:    ZipFormServices
	//   Comments: Download user profile structure and org setup
	//
	//*****************************************************
	public Node getZFOUserProfile(String credentials) throws RemoteCallFailure
	{
		// Sends the given credentials string as is, plus the client metadata. A non-OK Message
		// throws via handleError. Inside Result, a String child is parsed into
		// MainPanel.LatestBuildNumber with parse errors ignored, and the last Object child is
		// returned. Null comes back when the reply has no Result or its Result holds no Object.
		m_soap.MethodName = "GetZFUserProfile";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", credentials);
		m_soap.AddParameter("metadata", this.metadata.toString());	

		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						if( handleError() ) {
						}
						return null;
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						Node nodeResult = node.getFirstChild();
						Node toBeReturned = null;

						for (; nodeResult != null; nodeResult= nodeResult.getNextSibling()) 
						{
							if (nodeResult.getNodeName().equalsIgnoreCase("String"))
							{
								try
								{
									MainPanel.LatestBuildNumber = Integer.parseInt(nodeResult.getTextContent());
								}
								catch (Exception e) 
								{
								}
							}
							else
							if (nodeResult.getNodeName().equalsIgnoreCase("Object"))
							{
								toBeReturned = nodeResult;
							}
						}
						return toBeReturned;
					}			
			}

			return null;		
		}
		else
			return null;	
	}


	//*****
	//
	//   Method:   getZFOClauses
	//   Class:    ZipFormServices
	//   Comments: Download user clauses 
	//
	//*****************************************************
	public Node getZFOClauses() throws RemoteCallFailure
	{
		// Identifies the user by zfoMemberId when one is set and by full credentials otherwise,
		// the same choice the subform and clause-save requests make; the first Object child of
		// Result is returned.
		m_soap.MethodName = "GetZFOClauses";	
		m_soap.resetParams();
		if (zfoMemberId.length() == 0)
			m_soap.AddParameter("credentials", this.credential.toString());
		else
			m_soap.AddParameter("memberId", zfoMemberId);

		Node node = m_soap.sendRequest();

		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						if( handleError() ) {
							return getZFOClauses();
						}
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						Node nodeResult = node.getFirstChild();
						for (; nodeResult != null; nodeResult= nodeResult.getNextSibling()) 
						{
							if (nodeResult.getNodeName().equalsIgnoreCase("Object"))
							{
								return nodeResult; 
							}
						}
					}			
			}
			return null;
		}
		else
			return null;
	}

	//*****
	//
	//   Method:   getZFOClausesStatusList
	//   Class:    ZipFormServices
	//   Comments: get clauses status
	//
	//*****************************************************
	public Node getZFOClausesStatusList() throws RemoteCallFailure
	{
		// Sent with no parameters at all, not even credentials.
		m_soap.MethodName = "GetClausesStatusList";	
		m_soap.resetParams();
		Node node = m_soap.sendRequest();

		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						if( handleError() ) {
							return getZFOClausesStatusList();
						}
						return null;
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						Node resultNode = node.getFirstChild();
						for (; resultNode != null; resultNode = resultNode.getNextSibling()) 
						{
							if (resultNode.getNodeName().equalsIgnoreCase("Object"))
							{
								return resultNode; 
							}
						}
					}			
			}
			return null;
		}
		else
			return null;
	}

	//*****
	//
	//   Method:   getZFOFormZFX
	//   Class:    ZipFormServices
	//   Comments: Download form structure and save to the library cabinet
	//
	//*****************************************************

	public boolean getZFOFormZFX(ClsFormDetail oForm, boolean isUpdate) throws RemoteCallFailure
	{
		if (oForm == null)
			return false;

		// Braces are stripped only to test for an empty id, so {} counts as blank; the unmodified
		// _strGuId is what the web service later receives.
		String tmpGuid = oForm._strGuId.replaceAll("[{}]", "");

		if (tmpGuid.trim().length() == 0 || oForm._strLibraryId.trim().length() == 0)
			return false;

		// Check for downloadable XML form cached before attempting full form
		if (getXmlFile(oForm, isUpdate)) {
			return true;
		}

		// Lookup order is the XML form (cache or download), then the cached binary, then the
		// binary from the profile's URLs, then the web service. For an update (isUpdate true) an
		// existing file is enough and nothing is loaded into oForm.
		File binaryFormFile = oForm.getCacheFile();

		// Return of already downloaded binary form unless this is only an update download
		if (binaryFormFile.exists())
		{
			if (isUpdate) {
				return true;
			} else {
				return getLocalFormZFX(oForm, binaryFormFile);
			}
		}

		// No cached form data exists, so we attempt to download from CDN
		if (MainPanel.getInstance().currentUser.userProfile._attrUseCDN > 0){
			// URLs are tried only when _attrUseCDN is positive. Each non-blank base URL gets the
			// form's CDN file name appended, e.g. base B/ and name N give B/N; blank entries stay
			// null and downloadFile skips them.
			String[] baseUrls = MainPanel.getInstance().currentUser.userProfile.libraryUpdateUrls;

			if (baseUrls != null) {
				String[] urls = new String[baseUrls.length];

				String fileName = oForm.getCdnFileName();

				for(int i=0; i < baseUrls.length; i++) {
					if (baseUrls[i].trim().length() > 0) {
						urls[i] = baseUrls[i] + fileName;
					}
				}

				// Create the missing directory tree for the download
				File dir = binaryFormFile.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The binary must pass StructuredValidator's header check; otherwise the '.part'
				// file is discarded and the next URL is tried.
				boolean success = downloadFile(urls, binaryFormFile.getAbsolutePath(), new StructuredValidator());
				if (!success) {
					System.out.println("ZipFormServices.getZFOFormZFX(): update download for form " + oForm._strName + " failed.");
				} else if (!isUpdate) {
					// A failed load here does not change the result; success reflects the download
					// only.
					getLocalFormZFX(oForm, binaryFormFile);
				}
				if (success) {
					return success;
				}
			}
		}

		// Final fallback: Form data not available from CDN. Fall back on forms webservice
		m_soap.MethodName = "GetZFOFormZFX";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("formId", oForm._strGuId);
		m_soap.AddParameter("version", oForm._strVersion);
		boolean rs = false;
		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						return false;
					}
					// An OK message alone sets rs, so a reply with OK and no String element still
					// returns true.
					rs = true;
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						Node resultNode = node.getFirstChild();
						for (; resultNode != null; resultNode = resultNode.getNextSibling()) 
						{
							if (resultNode.getNodeName().equalsIgnoreCase("String"))
							{
								try
								{
									// The payload is Base64 in MIME form; the MIME decoder skips
									// line separators inside the text.
									byte[] buffer = Base64.getMimeDecoder().decode(resultNode.getTextContent());
									File dir = binaryFormFile.getParentFile();
									if (!dir.exists())
										dir.mkdirs();
									// Overwrites the cache file; later calls find that file at the
									// start of this method.
									FileOutputStream fos = new FileOutputStream(binaryFormFile, false);
									fos.write(buffer);
									fos.close();
									if (!isUpdate) {
										 getLocalFormZFX(oForm, binaryFormFile);
									}
									rs = true;
									
								}catch (DOMException e)
								{
									e.printStackTrace();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								// Returns true after the first String element, including when
								// decoding or writing threw and was only logged.
								return true;
							}
						}				
					}
			}
			return rs;
		}
		else
			return false;
	}

	/**
	 * Counterpart of the binary path for the XML form: a cached XML file is used first, then the
	 * profile URLs. There is no web-service step here, so false sends getZFOFormZFX on to the
	 * binary form.
	 */
	private boolean getXmlFile(ClsFormDetail oForm, boolean isUpdate) {
			
		File xmlFormFile = oForm.getXmlFile();
		
		//Return of already downloaded form.xml file
		if (xmlFormFile.exists()) {
			if (isUpdate) {
				return true;
			} else {
				return getLocalFormXml(oForm, xmlFormFile);
			}
		}
		
		// No cached form data exists, so we attempt to download from CDN
		
		if (MainPanel.getInstance().currentUser.userProfile._attrUseCDN > 0){
			String[] baseUrls = MainPanel.getInstance().currentUser.userProfile.libraryUpdateUrls;
						
			if (baseUrls != null) {
				String[] urls = new String[baseUrls.length];

				String fileName = oForm.getCdnXmlFileName();
				for(int i=0; i < baseUrls.length; i++) {
					if (baseUrls[i].trim().length() > 0) {
						urls[i] = baseUrls[i] + fileName;
					}
				}

				// Create the missing directory tree for the download
				File dir = xmlFormFile.getParentFile();
						
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				// XmlValidator accepts any content, so any 200 reply from a URL is saved as the
				// XML form.
				boolean success = downloadFile(urls, xmlFormFile.getAbsolutePath(), new XmlValidator());
				if (!success) {
					System.out.println("ZipFormServices.getXmlFile(): update download for form " + oForm._strName + " failed.");
				} else if (!isUpdate) {
					getLocalFormXml(oForm, xmlFormFile);
				}
				if (success) {
					return success;
				}
			}
		}
		
		return false;
	}	
	
	public boolean getZFOLogo(String logoName) throws RemoteCallFailure
	{
		// A cached .cus file under the logo path ends the call early; this check uses the full
		// name, including any part after '@'.
		File localLogo = new File(MainPanel._strLogoPath + File.separator + logoName + ".cus");
		if (localLogo.exists())
			return true;

		m_soap.MethodName = "GetZFOLogo";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		// Only the text before the first '@' is sent, and only when '@' is not the first
		// character: acme@7 sends acme, while @x is sent unchanged.
		int pos = logoName.indexOf("@");
		if (pos > 0)
			logoName = logoName.substring(0, pos);
		m_soap.AddParameter("logoNameOrSupportId", logoName);

		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						return false;
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
						{
							if (node.getNodeName().equalsIgnoreCase("String"))
							{
								try
								{
									byte[] buffer = Base64.getMimeDecoder().decode(node.getTextContent());
									localLogo.createNewFile();
									File logoNoTimeStamp = new File(MainPanel._strLogoPath + File.separator + logoName + ".cus");
									FileOutputStream fos = new FileOutputStream(logoNoTimeStamp);
									fos.write(buffer);
									fos.close();
									fos = null;
									return true;
								}catch (Exception e)
								{
									return false;
								}
							}
						}				
					}
			}
			// A reply without a non-OK Message and without a String result still counts as
			// success.
			return true;
		}
		else
			return false;
	}

	//*****
	//
	//   Method:   GetZFOSubformsZFX
	//   Class:    ZipFormServices
	//   Comments: Download the subforms binary
	//
	//*****************************************************

	public JLanyard GetZFOSubformsZFX() throws RemoteCallFailure
	{		
		// Subforms live in one file under the ZipForm folder; when it exists it is opened directly
		// and no request is made.
		File localSubForms = new File(_zipFormPath + File.separator + "subforms.zfx");
		if (localSubForms.exists())
		{
			JLanyard lan = new JLanyard();
			lan.Open(localSubForms, "i32", "i32");		
			return lan;
		}
		
		// No cached form data exists, so we attempt to download from CDN
		if (MainPanel.getInstance().currentUser.userProfile._attrUseCDN > 0){
			boolean success = false;
			String[] baseUrls = MainPanel.getInstance().currentUser.userProfile.libraryUpdateUrls;
						
			if (baseUrls != null) {
				
				String[] urls = new String[baseUrls.length];
											
				// Every base URL gets the same fixed suffix, e.g. base B/ gives
				// B/subforms/1.0/subforms.bin.
				for(int i=0; i < baseUrls.length; i++) {
					if (baseUrls[i].trim().length() > 0) {
						String strLibGuid = "subforms";
						String strFormVersion = "1.0";
						strLibGuid = strLibGuid + "/" + strFormVersion + "/";	
						urls[i] = baseUrls[i] + strLibGuid + "subforms.bin";
					}
				}
				
				// Create the missing directory tree for the download
				File dir = localSubForms.getParentFile();
						
				if (!dir.exists()) {
					dir.mkdirs();
				}
							
				// Downloaded data must pass the StructuredValidator header check before it
				// replaces subforms.zfx.
				success = downloadFile(urls, localSubForms.getAbsolutePath(), new StructuredValidator());
				
				if (success) {
					JLanyard lan = new JLanyard();
					lan.Open(localSubForms, "i32", "i32");		
					return lan;
				} else {
					System.out.println("ZipFormServices.GetZFOSubformsZFX(): download from CDN subforms.zfx failed.");
				}
			}
		}
		
		// Web-service fallback, reached when the URLs are switched off, absent or all failed; it
		// uses the member id when set and full credentials otherwise.
		m_soap.MethodName = "GetZFOSubformsZFX";	
		m_soap.resetParams();
		if (zfoMemberId.length() == 0)
			m_soap.AddParameter("credentials", this.credential.toString());
		else
			m_soap.AddParameter("memberId", zfoMemberId);

		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("MESSAGE"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						System.out.println(node.getTextContent());
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						if( handleError() ) {
							return GetZFOSubformsZFX();
						}
						return null;
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
						{
							if (node.getNodeName().equalsIgnoreCase("String"))
							{
								try
								{
									// Any exception while decoding, writing or opening yields
									// null.
									byte[] buffer = Base64.getMimeDecoder().decode(node.getTextContent());
									FileOutputStream fos = new FileOutputStream(localSubForms);
									fos.write(buffer);
									fos.close();
									JLanyard lan = new JLanyard();
									lan.Open(localSubForms, "i32", "i32");		
									return lan;
								}catch (Exception e) 
								{
									return null;
								}
							}
						}				
					}
			}

			return null;		
		}
		else
			return null;	
	}


	//*****
	//
	//   Method:   updateZFOMemberAndCompanyInfo
	//   Class:    ZipFormServices
	//   Comments: Update user and company data
	//
	//*****************************************************

	public boolean updateZFOMemberAndCompanyInfo(String data) throws RemoteCallFailure
	{
		// The data is XML-encoded with the flag true, whereas saveZFOUserPreferences passes false.
		// Returns true only for an OK message; a different message throws through handleError.
		m_soap.MethodName = "UpdateZFOMemberAndCompanyInfo";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("xmlData", XmlUtil.xmlEncode(data, true));	
		Node node = m_soap.sendRequest();	

		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (_sMessage.equalsIgnoreCase("OK"))
						return true;
					System.out.println(_sMessage);
					if( handleError() ) {
					}
				}
			}
		}
		return false;
	}

	//*****
	//
	//   Method:   logCredentialsChange
	//   Class:    ZipFormServices
	//   Comments: Logs an example of the credentials to the web service.
	//
	//*****************************************************************
	public boolean logCredentialsChange(String appPrefix, String userName, String password)
	{
		// appName gets -ZFP when running from the applet and -ZFS otherwise, e.g. prefix App gives
		// App-ZFS. Unlike most methods here, every exception from sending is caught and turned
		// into false, and a non-OK reply is logged, not thrown.
		m_soap.MethodName = "LogMemberCredentials";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("appName", appPrefix + (MainPanel._FromApplet?"-ZFP":"-ZFS"));
		m_soap.AddParameter("userName", userName);
		m_soap.AddParameter("other", password);
		Node node = null;

		try  
		{
			node = m_soap.sendRequest();
		}
		catch (Exception e)
		{
			return false;
		}

		if (node != null) 
		{
			for( Node n = node.getFirstChild(); n != null;n = n.getNextSibling() )
			{
				if( n.getNodeName().equalsIgnoreCase("Message") ) 
				{
					_sMessage = n.getTextContent();
					if (_sMessage.equalsIgnoreCase("OK")) {
						return true;
					}
					// On a non-OK reply the whole reply text, not only the Message, is kept in
					// _sMessage.
					_sMessage = node.getTextContent();
					System.out.println("ZipFormServices.logCredentialsChange: " + _sMessage);
					return false;
				}
			}
		}
		return false;
	}

	//*****
	//
	//   Method:   saveZFOUserPreferences
	//   Class:    ZipFormServices
	//   Comments: Save user preferences
	//
	//*****************************************************
	public boolean saveZFOUserPreferences(String data) throws RemoteCallFailure
	{
		// On a non-OK message the whole reply text replaces _sMessage before handleError throws,
		// so the exception carries the text of every child.
		m_soap.MethodName = "SaveZFOUserPreferences";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("xmlData", XmlUtil.xmlEncode(data, false));	
		Node node = m_soap.sendRequest();	

		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (_sMessage.equalsIgnoreCase("OK"))
						return true;
					System.out.println(_sMessage);
					_sMessage = node.getTextContent();
					System.out.println(_sMessage);
					if( handleError() ) { 
					}
				}
			}
		}
		return false;
	}


	//*****
	//
	//   Method:   getSignixTokenCount
	//   Class:    ZipFormServices
	//   Comments: Getting remain token numbers
	//
	//*****************************************************
	public int getSignixTokenCount() throws RemoteCallFailure
	{
		// Returns the first Integer of Result, or 0 when the reply holds none.
		m_soap.MethodName = "GetSignixStatus";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("transactionId", "00000000-0000-0000-0000-000000000000");	
		Node node = m_soap.sendRequest();	

		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK"))
					{
						System.out.println(_sMessage);
						if( handleError() ) {
						} 
					}
				}
				else
					if (n.getNodeName().equalsIgnoreCase("Result"))
					{

						for (Node r = n.getFirstChild(); r != null; r = r.getNextSibling()) 
						{
							if (r.getNodeName().equalsIgnoreCase("Integer"))
							{
								// A non-numeric value throws NumberFormatException.
								int h = Integer.parseInt(r.getTextContent());
								return h;
							}
						}
					}			
			}
		}
		return 0;
	}

	public List<SignixSubmission> getSignixStatus(String transactionGuid) throws RemoteCallFailure
	{
		// Uses ResetParams, so zfoCredentials take over when they carry a member id. Each child of
		// the Object element becomes one submission; a reply without one gives an empty list, not
		// null.
		m_soap.MethodName = "GetSignixStatus";
		ResetParams();
		m_soap.AddParameter("transactionId", transactionGuid);
		Node node = m_soap.sendRequest();
		List<SignixSubmission> result = new ArrayList<SignixSubmission>(); 
		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK"))
					{
						System.out.println(_sMessage);
						if( handleError() ) {
						}
					}
				}
				else
					if (n.getNodeName().equalsIgnoreCase("Result"))
					{

						for (Node r = n.getFirstChild(); r != null; r = r.getNextSibling()) 
						{
							if (r.getNodeName().equalsIgnoreCase("Object"))
							{
								for (Node t = r.getFirstChild(); t != null; t = t.getNextSibling()) 
								{
									SignixSubmission sub = new SignixSubmission(t);
									result.add(sub);
								}
							}
						}
					}			
			}
		}
		return result;
	}

	public List<TransactionSignature> getSignaturePackets(String transactionGuid) throws RemoteCallFailure
	{
		// Same request and reply shape as getSignixStatus, with each child of Object becoming a
		// TransactionSignature.
		m_soap.MethodName = "GetTransactionSignatureHistory";
		ResetParams();
		m_soap.AddParameter("transactionId", transactionGuid);
		Node node = m_soap.sendRequest();
		List<TransactionSignature> result = new ArrayList<TransactionSignature>(); 
		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK"))
					{
						System.out.println(_sMessage);
						if( handleError() ) {
						}
					}
				}
				else
					if (n.getNodeName().equalsIgnoreCase("Result"))
					{

						for (Node r = n.getFirstChild(); r != null; r = r.getNextSibling()) 
						{
							if (r.getNodeName().equalsIgnoreCase("Object"))
							{
								for (Node t = r.getFirstChild(); t != null; t = t.getNextSibling()) 
								{
									TransactionSignature sub = new TransactionSignature(t);
									result.add(sub);
								}
							}
						}
					}			
			}
		}
		return result;
	}

	//Method:   UpdateTransactionCyberSecurity
	//   Class:    ZipFormServices
	//   Comments: Update transaction cyber security
	//
	//*****************************************************
	public void UpdateTransactionCyberSecurity(String transactionGuid) throws RemoteCallFailure
	{
		m_soap.MethodName = "UpdateTransactionCyberSecurity";
		ResetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("transactionId", transactionGuid);

		// Nothing is returned; apart from a non-OK message, which throws through handleError, the
		// reply is not read.
		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK"))
					{
						System.out.println(_sMessage);
						if( handleError() ) {
						}
					}
				}
			}
		}
	}

	/**
	 * Reports a new status for one signature; the id is sent as its decimal string.
	 */
	public void updateTransactionSignatureStatus(long signatureId, String status) throws RemoteCallFailure
	{
		m_soap.MethodName = "UpdateTransactionSignatureStatus";
		ResetParams();
		m_soap.AddParameter("signatureId", String.valueOf(signatureId));
		m_soap.AddParameter("status", status);

		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK"))
					{
						System.out.println(_sMessage);
						if( handleError() ) {
						}
					}
				}
			}
		}
	}


	public ArrayList<String> createInitialSignixSignature(String transactionGuid, String address, boolean doCharge, String recList, String docList) throws RemoteCallFailure
	{
		m_soap.MethodName = "CreateInitialSignixSignature";
		ResetParams();
		m_soap.AddParameter("transactionId", transactionGuid);
		m_soap.AddParameter("address", XmlUtil.xmlEncode(address, false));
		m_soap.AddParameter("charge", doCharge);
		m_soap.AddParameter("recipients", XmlUtil.xmlEncode(recList,false));
		m_soap.AddParameter("doclist", XmlUtil.xmlEncode(docList,false));

		// Returns a list of message, transaction id and object text, in that order, only when all
		// three are non-blank, and null otherwise.
		String signixTransId = "";
		String retObj = "";
		ArrayList<String> retList = null;


		Node node = m_soap.sendRequest();	
		if (node != null)
		{	
			Node n = node.getFirstChild();
			while (n != null)
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK"))
					{
						System.out.println(_sMessage);
						if( handleError() ) {
						}
					}
				}
				else
					if (n.getNodeName().equalsIgnoreCase("Result"))
					{

						// n is reused for the Result children, so after this loop n is null and
						// the outer while ends; elements after Result are not read.
						for (n = n.getFirstChild(); n != null; n = n.getNextSibling()) 
						{
							if (n.getNodeName().equalsIgnoreCase("String"))
							{
								signixTransId = n.getTextContent();
							}
							else if (n.getNodeName().equalsIgnoreCase("Object"))
							{
								retObj = n.getTextContent();
							}
						}
					}			
				if (n != null)
					n = n.getNextSibling();
			}
		}
		if (_sMessage.trim().length() > 0 && signixTransId.trim().length() > 0 && retObj.trim().length() > 0)
		{
			retList = new ArrayList<String>();
			retList.add(_sMessage);
			retList.add(signixTransId);
			retList.add(retObj);
		}
		return retList;
	}

	//*****
	//
	//   Method:   signTransaction
	//   Class:    ZipFormServices
	//   Comments: Mark transaction as signed
	//
	//*****************************************************
	public int signTransaction(String transactionGuid, String data, boolean doCharge, String recList, String docList) throws RemoteCallFailure
	{
		// Returns the first Integer in Result; -1 means the reply held none.
		m_soap.MethodName = "SignZFOTransaction";
		ResetParams();
		m_soap.AddParameter("transactionId", transactionGuid);
		m_soap.AddParameter("data", XmlUtil.xmlEncode(data, false));
		m_soap.AddParameter("charge", doCharge);
		m_soap.AddParameter("recipients", XmlUtil.xmlEncode(recList,false));
		m_soap.AddParameter("doclist", XmlUtil.xmlEncode(docList,false));


		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK"))
					{
						System.out.println(_sMessage);
						if( handleError() ) {
						}
					}
				}
				else
					if (n.getNodeName().equalsIgnoreCase("Result"))
					{

						for (n = n.getFirstChild(); n != null; n = n.getNextSibling()) 
						{
							if (n.getNodeName().equalsIgnoreCase("Integer"))
							{
								return Integer.parseInt(n.getTextContent());
							}
						}
					}			
			}
		}
		return -1; // error
	}

	// *****
	//
	//   Method:   storeDocusignSubmission
	//   Class:    ZipFormServices
	//   Comments: store new docusign submission, returns submission nbr
	//
	//*****************************************************
	public int storeDocusignSubmission(String transactionGuid, String data, String recList, String docList) throws RemoteCallFailure
	{
		// Same reply handling as signTransaction, but no charge flag is sent.
		m_soap.MethodName = "StoreDocusignSubmission";
		ResetParams();
		m_soap.AddParameter("transactionId", transactionGuid);
		m_soap.AddParameter("data", XmlUtil.xmlEncode(data, false));
		m_soap.AddParameter("recipients", XmlUtil.xmlEncode(recList, false));
		m_soap.AddParameter("doclist", XmlUtil.xmlEncode(docList, false));


		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK"))
					{
						System.out.println(_sMessage);
						if( handleError() ) {
						}
					}
				}
				else
					if (n.getNodeName().equalsIgnoreCase("Result"))
					{

						for (n = n.getFirstChild(); n != null; n = n.getNextSibling()) 
						{
							if (n.getNodeName().equalsIgnoreCase("Integer"))
							{
								return Integer.parseInt(n.getTextContent());
							}
						}
					}			
			}
		}
		return -1; // error
	}

	//*****
	//
	//   Method:   createTransactionCopy
	//   Class:    ZipFormServices
	//   Comments: creates a copy of the transaction, returns the new guid
	//
	//*****************************************************
	public String createTransactionCopy(String transactionGuid, String newName) throws RemoteCallFailure
	{
		// Returns the new transaction's id from the first String in Result, or null.
		m_soap.MethodName = "CreateTransactionCopy";	
		ResetParams();
		m_soap.AddParameter("transactionGuid", transactionGuid);
		m_soap.AddParameter("newName", newName);

		Node node = m_soap.sendRequest();	

		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK")) 
					{
						System.out.println(_sMessage);
						if( handleError() ) {
							return null;
						}
					}
				}

				else	
					if (n.getNodeName().equalsIgnoreCase("Result"))
					{
						for (n = n.getFirstChild(); n != null; n = n.getNextSibling()) 
						{
							if (n.getNodeName().equalsIgnoreCase("String"))
							{
								return n.getTextContent(); 
							}
						}				
					}
			}
		}
		return null;
	}

	//*****
	//
	//   Method:   pingServer
	//   Class:    ZipFormServices
	//   Comments: tests the connection to the server
	//
	//*****************************************************
	public boolean pingServer()
	{
		// Sends the Noop method with no parameters. Connection failures return false instead of
		// throwing, and a non-OK reply is logged, not thrown.
		m_soap.MethodName = "Noop";
		m_soap.resetParams();
		Node node;
		try
		{
			node = m_soap.sendRequest();
		}
		catch (RemoteCallFailure e)
		{
			return false;
		}

		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (_sMessage.equalsIgnoreCase("OK"))
					{
						return true;
					}
					System.out.println(_sMessage);
				}
			}
		}
		return false;
	}


	//*****
	//
	//   Method:   removeTransaction
	//   Class:    ZipFormServices
	//   Comments: removes a transaction
	//
	//*****************************************************
	public boolean removeTransaction(String transactionGuid) throws RemoteCallFailure
	{
		m_soap.MethodName = "RemoveTransaction";	
		ResetParams();
		m_soap.AddParameter("transactionGuid", transactionGuid);

		Node node = m_soap.sendRequest();	

		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (_sMessage.equalsIgnoreCase("OK"))
					{
						return true;
					}
					System.out.println(_sMessage);
					if( handleError() ) {
					}
				}
			}
		}
		return false;
	}


	//*****
	//
	//   Method:   removeTransactionWH
	//   Class:    ZipFormServices
	//   Comments: sends a list of ids to delete and moves them to WH
	//
	//*****************************************************
	public boolean removeTransactionWH(String txnList) throws RemoteCallFailure
	{
		// txnList is passed through unchanged as one parameter.
		m_soap.MethodName = "RemoveTransactionWH";	
		ResetParams();
		m_soap.AddParameter("txnList", txnList);

		Node node = m_soap.sendRequest();	

		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (_sMessage.equalsIgnoreCase("OK"))
					{
						return true;
					}
					System.out.println(_sMessage);
					if( handleError() ) {
					}
				}
			}
		}
		return false;
	}

	/**
	 * Chooses the service method in the save calls: DataOnly selects UpdateTransactionData,
	 * HeaderOnly selects UpdateTransactionHeader and HeaderAndData selects SaveTransaction.
	 */
	public enum SaveTransactionOption {HeaderAndData, HeaderOnly, DataOnly};

	//*****
	//
	//   Method:   saveZFOTransaction
	//   Class:    ZipFormServices
	//   Comments: Save transaction
	//
	//*****************************************************
	public String saveZFOTransaction(String xzfxData, SaveTransactionOption option ) throws RemoteCallFailure
	{
		this.ResetParams();
		// Any option other than DataOnly or HeaderOnly, including null, selects SaveTransaction.
		if( option == SaveTransactionOption.DataOnly )
			m_soap.MethodName = "UpdateTransactionData";
		else if( option == SaveTransactionOption.HeaderOnly )
			m_soap.MethodName = "UpdateTransactionHeader";
		else  // HeaderAndData
			m_soap.MethodName = "SaveTransaction";
		m_soap.AddParameter("xzfx", xzfxData);

		Node node = m_soap.sendRequest();	

		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK"))
					{
						System.out.println(_sMessage);
						if( handleError() ) {
						}
					}
				}

				else	
					if (n.getNodeName().equalsIgnoreCase("Result"))
					{
						for (Node in = n.getFirstChild(); in != null; in = in.getNextSibling()) 
						{
							if (in.getNodeName().equalsIgnoreCase("String"))
							{
								// Returns the first String in Result, or null when the reply has
								// none.
								return in.getTextContent(); 
							}
						}				
					}
			}
		}
		return null;
	}
	public String saveZFOTransactionWH(String xzfxData, SaveTransactionOption option ) throws RemoteCallFailure
	{
		this.ResetParams();
		if( option == SaveTransactionOption.DataOnly )
			m_soap.MethodName = "UpdateTransactionData";
		else if( option == SaveTransactionOption.HeaderOnly )
			m_soap.MethodName = "UpdateTransactionHeader";
		else  // HeaderAndData
			m_soap.MethodName = "SaveTransaction";
		m_soap.AddParameter("xzfx", xzfxData);
		// The only difference from saveZFOTransaction: this flag asks the service to save to the
		// WH store.
		m_soap.AddParameter("saveToWH", true);

		Node node = m_soap.sendRequest();	

		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("Message")) 
				{
					_sMessage = n.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK"))
					{
						System.out.println(_sMessage);
						if( handleError() ) {
						}
					}
				}

				else	
					if (n.getNodeName().equalsIgnoreCase("Result"))
					{
						for (Node in = n.getFirstChild(); in != null; in = in.getNextSibling()) 
						{
							if (in.getNodeName().equalsIgnoreCase("String"))
							{
								return in.getTextContent(); 
							}
						}				
					}
			}
		}
		return null;
	}

	/**
	 * Returns the text of the whole reply root, not of one element; a RemoteCallFailure yields an
	 * empty string. downloadJarFromWebService saves this text through MainPanel.SaveBinString.
	 */
	public String getDesktopUpdates() {
		String nRet = "";
		m_soap.MethodName = "GetUpdaterUpdates";		
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());		
		m_soap.AddParameter("isMac", Boolean.toString(MainPanel.isMac()));
		
		try	{
			
			Node node = m_soap.sendRequest();
			if (node != null)
				nRet = node.getTextContent();
						
		} catch (RemoteCallFailure e) {
			return nRet;
		}
							
		return nRet;
		
	}

	public boolean getDesktopUpdates(String folder)
	{
		
		boolean success = false;
						
		UserProfile up = MainPanel.getInstance().currentUser.userProfile;
		
		// folder is used as the target file path passed to downloadJar; the platform decides which
		// URL list from the user profile is tried.
		String[] urls = MainPanel.isMac() ? up.macProductUpdateUrls  : up.pcProductUpdateUrls;
				
		if (urls != null) {
			success = downloadJar(urls, folder);
			
		} 
			
		if (!success) {
			System.out.println("ZipFormServices.getDesktopUpdates(): Desktop update download failed.");
		} 
		
		return success;
		
	}
	
	/**
	 * Fallback for the updater: an empty web-service reply leaves the result false.
	 */
	private boolean downloadJarFromWebService(String jarPath) {
		
		boolean nRet = false;
		String b64jar = "";
		
		b64jar = getDesktopUpdates();
		if (b64jar.length() > 0) {
			nRet = MainPanel.SaveBinString(b64jar, jarPath);
		}
		
		return nRet;
		
	}
	
	public boolean getUpdaterUpdates(String folder)
	{
		boolean success = false;
										
		UserProfile up = MainPanel.getInstance().currentUser.userProfile;
		
		// Only the first slot is filled; the second stays null and downloadJar skips it.
		String[] urls = new String[2];
		
		urls[0] = up.updaterJarFile;
				
		success = downloadJar(urls, folder);
			
		if (!success) {
			// If no URL produced a valid jar, the web-service payload is saved instead.
			success = downloadJarFromWebService(folder);
		} 
			
		if (!success) {
			System.out.println("ZipFormServices.getUpdaterUpdates(): Updater update download failed.");
		} 
				
		return success;
		
	}		
	
	public ClsLibraryDetail GetLibraryStatus(String acronym, String libraryId, String version) throws RemoteCallFailure
	{
		Node libraryNode;
		ClsLibraryDetail olib = null;
		ArrayList<ClsFormDetail> forms = null;
		m_soap.MethodName = "GetLibraryStatus";	
		m_soap.resetParams();
		// tagObject holds the primary location id only while credential.toString() is evaluated
		// into the parameter, and is then cleared. It ends as an empty string whatever it held
		// before, such as an association id set by ResetCredentials.
		this.credential.tagObject = MainPanel.getInstance().currentUser.userProfile._strPrimaryLocationId;
		m_soap.AddParameter("credentials", this.credential.toString());		
		m_soap.AddParameter("acronym", acronym);
		m_soap.AddParameter("libraryId", libraryId);
		m_soap.AddParameter("version", version);
		this.credential.tagObject = "";
		Node node = m_soap.sendRequest();	

		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					_sMessage = node.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK")) 
					{
						System.out.println(_sMessage);
						if( handleError() ) {
						} 
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
						{
							if (n.getNodeName().equalsIgnoreCase("Object"))
							{
								// Each Object builds a fresh ClsLibraryDetail, so with several
								// Object elements the last one is returned.
								libraryNode = n.getFirstChild();
								olib = new ClsLibraryDetail();
								for (; libraryNode != null; libraryNode = libraryNode.getNextSibling())
								{
									if (libraryNode.getNodeName().equalsIgnoreCase("Name"))
									{
										olib._strName = libraryNode.getTextContent();
									}
									else
										if (libraryNode.getNodeName().equalsIgnoreCase("Description"))
										{
											olib._strDescription = XmlUtil.xmlDecode(libraryNode.getTextContent());
										}
										else
											if (libraryNode.getNodeName().equalsIgnoreCase("Version"))
											{
												olib._strVersion = libraryNode.getTextContent();
											}
											else
												if (libraryNode.getNodeName().equalsIgnoreCase("ID"))
												{
													olib._strGuId = libraryNode.getTextContent();
												}
												else
													if (libraryNode.getNodeName().equalsIgnoreCase("ReplacedProductId"))
													{
														olib._strReplacedProductId = libraryNode.getTextContent();
													}
													else
														if (libraryNode.getNodeName().equalsIgnoreCase("Status"))
														{
															olib._strStatus = libraryNode.getTextContent();
														}
														else
															if (libraryNode.getNodeName().equalsIgnoreCase("Forms"))
															{
																// Each form gets the library id and name before
																// loadForm fills it; if Forms comes before ID or
																// Name in the reply, those values are still empty at
																// this point.
																for (Node formNode = libraryNode.getFirstChild(); formNode != null; formNode = formNode.getNextSibling())
																{
																	ClsFormDetail form = new ClsFormDetail(null);
																	form._strLibraryId = olib._strGuId;
																	form._strLibraryName = olib._strName;
																	if (forms == null)
																	{
																		forms = new ArrayList<ClsFormDetail>();
																	}
																	forms.add(form);
																	loadForm(formNode, form);
																	// Example: library Lib, number F1 and version 2 give
																	// Lib_F1v2.
																	form._strFullName = olib._strName + "_" + form._strNumber + "v" + form._strVersion;
																}
															}
									// forms stays null when no Forms element was seen, so
									// olib._forms can be null.
									olib._forms = forms;
								}
							}
						}				
					}
			}
		}
		return olib;
	}


	public boolean getAllowUseAddendum(String libraryId) throws RemoteCallFailure
	{
		// Defaults to true; only a Result Integer equal to 1 makes it false, so 1 gives false and
		// 0 or 2 give true. A blank or OK message is accepted, and any other message is stored in
		// _sMessage without throwing.
		boolean nRet = true;
		m_soap.MethodName = "GetAllowUseAddendum";	
		m_soap.resetParams();
		this.credential.tagObject = MainPanel.getInstance().currentUser.userProfile._strPrimaryLocationId;
		m_soap.AddParameter("credentials", this.credential.toString());		
		m_soap.AddParameter("libraryId", libraryId);		
		this.credential.tagObject = "";
		Node node = m_soap.sendRequest();			

		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{				
					if (node.getTextContent().trim().length() == 0 || node.getTextContent().equalsIgnoreCase("OK")) 
					{
						// ok
					} else {
						_sMessage = node.getTextContent();
					}
				} else {
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						for (Node nodeResult = node.getFirstChild(); nodeResult != null; nodeResult = nodeResult.getNextSibling()) 
						{
							if (nodeResult.getNodeName().equalsIgnoreCase("Integer"))
							{
								nRet = Integer.parseInt(nodeResult.getTextContent()) != 1;
								break;
							}
						}	
					}			
				}
			}
		}
		else
			return nRet; 

		return nRet;
		
	}

		
	public ArrayList<ClsLibraryDetail> getUserLibrariesAndForms() throws RemoteCallFailure
	{
		m_soap.MethodName = "GetUserLibrariesAndForms";	
		m_soap.resetParams();
		// Same tagObject handling as GetLibraryStatus. A null reply gives an empty list.
		this.credential.tagObject = MainPanel.getInstance().currentUser.userProfile._strPrimaryLocationId;
		m_soap.AddParameter("credentials", this.credential.toString());
		this.credential.tagObject = "";
		Node node = m_soap.sendRequest();
		ArrayList<ClsLibraryDetail> list = new ArrayList<ClsLibraryDetail>();
		if (node == null)
			return list;
		
		for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
		{
			String name = node.getNodeName();
			if (nameEquals(name,"Message"))
			{
				_sMessage = node.getTextContent();
				if (! nameEquals(_sMessage,"OK")) 
				{
					System.out.println(_sMessage);
					if( handleError() ) {
					} 
				}
			}
			else
				if (nameEquals(name,"Result"))
				{
					for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
					{
						if (nameEquals(n.getNodeName(),"Object"))
						{
							loadLibraries (list, n);
						}
					}				
				}
		}

		return list;
	}

	/**
	 * Each library child is appended before it is loaded, and a folder named after its guid is
	 * created under _libPath. mkdir creates only the last level, so _libPath must already exist;
	 * an existing folder is left as it is.
	 */
	private void loadLibraries(ArrayList<ClsLibraryDetail> list, Node n)
	{
		Node libraryNode;
		for (libraryNode = n.getFirstChild(); libraryNode != null; libraryNode = libraryNode.getNextSibling())
		{
			ClsLibraryDetail lib = new ClsLibraryDetail();
			list.add(lib);
			loadLibrary(libraryNode, lib);
			File file = new File(_libPath + File.separator + lib._strGuId);
			file.mkdir();		
		}
	}
	
	/**
	 * Element names are matched without regard to case, and unknown elements are ignored.
	 * notUseAddenda also sets _notUseAddendaSet, so a false value can be told apart from an absent
	 * one.
	 */
	private void loadLibrary (Node libraryNode, ClsLibraryDetail lib)
	{
		for (Node libDetailNode = libraryNode.getFirstChild(); libDetailNode != null; libDetailNode = libDetailNode.getNextSibling())
		{
			String name = libDetailNode.getNodeName();
			String content = libDetailNode.getTextContent();
			if (nameEquals(name,"Name" ))
				lib._strName = content;
			else if (nameEquals(name,"Description" ))
				lib._strDescription = XmlUtil.xmlDecode(content);
			else if (nameEquals(name,"Version" ))
				lib._strVersion = content;
			else if (nameEquals(name,  "Expiration" ))
				lib._strExpiredDate = content;
			else if ( nameEquals(name, "Status"))
				lib._strStatus = content;
			else if ( nameEquals(name, "ReplacedBy"))
				lib._strReplacedBy = content;
			else if (  nameEquals(name,"ProductGuid"))
			{
				lib._strGuId = content;
				lib.MakeEmbrace();
			}
			else if (   nameEquals(name,"notUseAddenda"))
			{
				lib._notUseAddenda = Boolean.parseBoolean(content);
				lib._notUseAddendaSet = true;
			}
			else if (   nameEquals(name, "Forms"))
			{
				loadForms (lib, libDetailNode);
			}
		}
	}
	
	/**
	 * Forms are added to lib._forms before loadForm fills them. The library id and name must
	 * already be loaded, so the order of the library's children matters here too.
	 */
	private void loadForms(ClsLibraryDetail lib, Node libDetailNode)
	{
		for (Node formNode = libDetailNode.getFirstChild(); formNode != null; formNode = formNode.getNextSibling())
		{
			ClsFormDetail form = new ClsFormDetail(null);
			form._strLibraryId = lib._strGuId;
			form._strLibraryName = lib._strName;
			lib._forms.add(form);
			loadForm(formNode, form);
			// Same full-name pattern as in GetLibraryStatus, e.g. Lib, F1 and 2 give Lib_F1v2.
			form._strFullName = String.format("%s_%sv%s", lib._strName, form._strNumber, form._strVersion);
		}
		
	}	

	/**
	 * Description fills _strName and Name fills _strNumber. A blank FormType becomes 0, and any
	 * other non-integer throws NumberFormatException. Visible hides the form only for the exact
	 * text false, so False leaves it visible.
	 */
	private void  loadForm (Node formNode, ClsFormDetail form)
	{
		for (Node formDetailNode = formNode.getFirstChild(); formDetailNode != null; formDetailNode = formDetailNode.getNextSibling())
		{
			String name = formDetailNode.getNodeName();
			String content = formDetailNode.getTextContent();
			if (nameEquals(name,"ID") )
			{
				form._strGuId = content;
				form.MakeEmbrace();
			}
			else if ( nameEquals(name,"Description" ))
				form._strName = XmlUtil.xmlDecode(content);
			else if (  nameEquals(name,"Name" ))	
				form._strNumber = content;
			else if(  nameEquals(name,"FormCategory" ))
				form._strCategory = content;
			else if (  nameEquals(name,"SortFormNumber" ))
				form._strSortFormNumber = content;
			else if (   nameEquals(name, "SortTitle" ))
				form._strSortTitle = content;
			else if (   nameEquals(name,"Version" ))
				form._strVersion = content;
			else if (   nameEquals(name,"FormType" ))
			{
				if (content.trim().length() == 0)
					form._FormType = 0;
				else	
					form._FormType = Integer.parseInt(content);
			}
			else if (    nameEquals(name,"Visible" ))
				form._isVisible = !(content.equals("false"));
			else if (    nameEquals(name,"MlsMeta" ))
				form._strMlsMeta = content;
		}			
	}

	
	/**
	 * Comparison ignores case; it is also applied to message text such as OK.
	 */
	private boolean nameEquals(String name, String test)
	{
		return name.equalsIgnoreCase(test);
	}

	/**
	 * Sent without credentials. Only children of an element named exactly lookups (case-sensitive)
	 * are read, each stored as name to text; a repeated name keeps its last value. No Message
	 * check is made.
	 */
	public HashMap<String, String> getMlsLookups(String mlsTag) throws RemoteCallFailure
	{
		m_soap.MethodName = "GetMLSLookups";	
		m_soap.resetParams();
		m_soap.AddParameter("mls", mlsTag);		

		Node node = m_soap.sendRequest();

		HashMap<String, String> lookups = new HashMap<String, String>();
		if (node == null)
			return lookups;

		for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
		{
			String name = node.getNodeName();
			if (name.equals("lookups" ))
			{
				for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
				{
					name = n.getNodeName();
					String value = n.getTextContent();
					lookups.put(name, value);
				}
			}
		}
		return lookups;
	}

	//*****
	//
	//   Method:   getZFOXzfx
	//   Class:    ZipFormServices
	//   Comments: Get transaction XzfxData for update
	//
	//*****************************************************
	public Node getZFOXzfx(String transactionId) throws RemoteCallFailure
	{
		m_soap.MethodName = "GetXZFX";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("transactionId", transactionId);	

		Node node = null;
		node = m_soap.sendRequest();	
		if (node == null)
			return null;

		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
		{
			if (n.getNodeName().equalsIgnoreCase("MESSAGE")) 
			{
				_sMessage = n.getTextContent();
				// Besides OK, a TXN_FOUND message is accepted as success.
				if (!_sMessage.equalsIgnoreCase("OK") && !_sMessage.equalsIgnoreCase("TXN_FOUND")) 
				{
					if( handleError() ) {
						return getZFOXzfx(transactionId);
					}
				}
			}
			else
				if (n.getNodeName().equalsIgnoreCase("Result"))
				{
					for (n = n.getFirstChild(); n != null; n = n.getNextSibling()) 
					{
						if (n.getNodeName().equalsIgnoreCase("String"))
						{
							// Returns the first child of the String element, i.e. its text or
							// parsed content, not the String element itself.
							return n.getFirstChild();								
						}
					}
				} 

		}

		return null;
	}


	//*****
	//
	//   Method:   checkZFOXzfx
	//   Class:    ZipFormServices
	//   Comments: Check transaction data
	//
	//*****************************************************
	public Node checkZFOXzfx(String txnXZFX) throws RemoteCallFailure
	{
		// Uses ResetParams, so zfoCredentials take over when they carry a member id; the reply is
		// read as in getZFOXzfx.
		m_soap.MethodName = "CheckXZFXForBadVersion";	
		this.ResetParams();
		m_soap.AddParameter("txnXZFX", txnXZFX);	


		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) 
			{
				if (n.getNodeName().equalsIgnoreCase("MESSAGE")) 
				{
					_sMessage = n.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK") && !_sMessage.equalsIgnoreCase("TXN_FOUND")) 
					{
						if( handleError() ) {
							return null;
						}
					}
				}
				else
					if (n.getNodeName().equalsIgnoreCase("Result"))
					{
						for (n = n.getFirstChild(); n != null; n = n.getNextSibling()) 
						{
							if (n.getNodeName().equalsIgnoreCase("String"))
							{
								return n.getFirstChild();								
							}
						}
					} 

			}
		}
		return null;
	}

	//*****
	//
	//   Method:   GetFormZFX
	//   Class:    ZipFormServices
	//   Comments: Fills the form 
	//
	//*****************************************************

	public boolean GetFormZFX(ClsFormDetail oForm) throws RemoteCallFailure
	{
		// Always a full load, never an update.
		return ((getZFOFormZFX(oForm, false)));
	}

	/**
	 * Returns true once loadZfx returns; only a missing or unopenable file gives false.
	 */
	private boolean getLocalFormZFX(ClsFormDetail form, File binaryFormFile) {
		if (binaryFormFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(binaryFormFile);
				form.loadZfx(fis);
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Parses the file into a DOM Document before handing it to the form.
	 */
	private boolean getLocalFormXml(ClsFormDetail form, File xmlFormFile)
	{
		if (xmlFormFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(xmlFormFile) ;
				Document doc = XmlUtil.getDOMDocument(fis);
				form.loadXmlForm(doc);
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	//*****
	//
	//   Method:   saveZFOClauses
	//   Class:    ZipFormServices
	//   Comments: Save clauses
	//
	//*****************************************************
	public boolean saveZFOClauses(String clauses) throws RemoteCallFailure
	{
		m_soap.MethodName = "SaveZFOClauses";	
		m_soap.resetParams();
		if (zfoMemberId.length() == 0)
			m_soap.AddParameter("credentials", this.credential.toString());
		else
			m_soap.AddParameter("memberId", zfoMemberId);
		m_soap.AddParameter("ZFOClauses", clauses);	

		boolean rs = false;
		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					_sMessage = node.getTextContent();
					// Nothing to save. counts as success like OK; the first Message element
					// decides the result.
					if (!_sMessage.equalsIgnoreCase("OK") && !_sMessage.equalsIgnoreCase("Nothing to save.")) 
					{
						if( handleError() ) {
							return saveZFOClauses(clauses);
						}
						return false;
					} else
						return true;
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
						{
							if (node.getNodeName().equalsIgnoreCase("Object"))
							{
								return true;
							}
						}				
					}
			}
			return rs;
		}
		else
			return false;
	}



	//*****
	//
	//   Method:   deleteZFOClauses
	//   Class:    ZipFormServices
	//   Comments: Delete clauses
	//
	//*****************************************************
	public boolean deleteZFOClauses(String clauses) throws RemoteCallFailure
	{
		// Sends one clause under the parameter name ZFOClause; only OK counts as success.
		m_soap.MethodName = "DeleteZFOClause";	
		m_soap.resetParams();
		if (zfoMemberId.length() == 0)
			m_soap.AddParameter("credentials", this.credential.toString());
		else
			m_soap.AddParameter("memberId", zfoMemberId);
		m_soap.AddParameter("ZFOClause", clauses);	

		boolean rs = false;
		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					_sMessage = node.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK")) 
					{
						if( handleError() ) {
							return saveZFOClauses(clauses);
						}
						return false;
					} else
						return true;
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
						{
							if (node.getNodeName().equalsIgnoreCase("Object"))
							{
								return true;
							}
						}				
					}
			}
			return rs;
		}
		else
			return false;
	}

	//*****
	//
	//   Method:   sendZFOEmail
	//   Class:    ZipFormServices
	//   Comments: Send Email
	//
	//*****************************************************

	public boolean sendZFOEmail(SendEmail.ZFOEmail email) throws RemoteCallFailure
	{
		// Builds the email element by element with every value inserted unencoded. Tag names,
		// including Attachements, are sent exactly as spelled here.
		StringBuilder strCredentials = new StringBuilder();
		strCredentials.append("<To>" + email.To + "</To>");
		strCredentials.append("<From>" + email.From + "</From>");
		strCredentials.append("<DisplayName>" + email.DisplayName + "</DisplayName>");
		strCredentials.append("<CC>" + email.CC + "</CC>\r\n");
		strCredentials.append("<BCC>" + email.BCC + "</BCC>");
		strCredentials.append("<Subject>" + email.Subject + "</Subject>");
		strCredentials.append("<Comments>" + email.Comments + "</Comments>");
		strCredentials.append("<Body>" + email.Body + "</Body>");
		strCredentials.append("<TransactionID>" + email.transactionID + "</TransactionID>");
		String svaleu = (email.isFaxing ? "true" : "false");
		strCredentials.append("<IsFaxing>" + svaleu + "</IsFaxing>");	
		strCredentials.append("<Attachements>");

		for (SendEmail.clsAttachment oAtt :email.Attachements)
		{
			// Attachments with a blank name or body are left out.
			if (oAtt.AttachmentName.trim().length() > 0 && oAtt.AttachmentBody.trim().length() > 0)
			{
				strCredentials.append("<clsAttachment>");
				strCredentials.append("<AttachmentName>" + oAtt.AttachmentName + "</AttachmentName>");
				strCredentials.append("<AttachmentBody>" + oAtt.AttachmentBody + "</AttachmentBody>");
				strCredentials.append("</clsAttachment>");
			}
		}		
		strCredentials.append("</Attachements>");

		// Docs is emitted only when otherDocs holds at least one entry, and a document is included
		// only with a non-blank name and a docID of 0 or more.
		if (email.otherDocs != null  && email.otherDocs.size() > 0)
		{
			strCredentials.append("<Docs>");
			for (clsOtherDocument oAtt :email.otherDocs)
			{
				if (oAtt.Name.trim().length() > 0 && oAtt.docID > -1)
				{
					strCredentials.append("<clsOtherDocument>");
					strCredentials.append("<docName>" + oAtt.Name + "</docName>");
					strCredentials.append("<docId>" + String.valueOf(oAtt.docID) + "</docId>");				
					strCredentials.append("<version>" + String.valueOf(oAtt.docVersion) + "</version>");
					strCredentials.append("</clsOtherDocument>");
				}
			}
			strCredentials.append("</Docs>");
		}

		m_soap.MethodName = "SendEmail";	
		m_soap.resetParams();

		m_soap.AddParameter("EmailObj", strCredentials.toString());

		boolean rs = false;
		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					_sMessage = node.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK")) 
					{
						if( handleError() ) {
							return sendZFOEmail(email);
						}
						return false;
					} else
						return true;
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
						{
							if (node.getNodeName().equalsIgnoreCase("Object"))
							{
								return true;
							}
						}				
					}
			}
			return rs;
		}
		else
			return false;
	}

	//*****
	//
	//   Method: handleError
	//   Class:  ZipFormServices
	//   Comments: bubbles up an exception.
	//             Looks for strings that say the agent was deleted. 
	//             In that case, the exception carries CANNOT_UPDATE_DELETED
	//
	//*************************************************************************
	private boolean handleError() 
		throws RemoteCallFailure {
		// Never returns normally; both branches throw. A message containing deleted after its
		// first character gives code 99 with the localized CANNOT_UPDATE_DELETED text. Any other
		// message, including one starting with deleted, gives code 0 with the server text.
		// Example: Agent deleted gives 99, deleted agent gives 0.
		if( _sMessage.indexOf("deleted" ) > 0 ) {
			String m = Resources.global.getString("CANNOT_UPDATE_DELETED");
			throw new  RemoteCallFailure(99, m);
		} else {
			String m = _sMessage;
			throw new  RemoteCallFailure(0, m);
		}
	}

	/**
	 * Copies with one read sized by available() and one write, and reports true only if opening,
	 * reading and writing raised nothing. dest is truncated and rewritten.
	 */
	private boolean copy( File source, File dest ) {

		boolean ok = false;
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			in = new  FileInputStream( source );
			out = new  FileOutputStream( dest );
			int size = in.available();
			byte[] buf = new byte[size];
			in.read( buf );
			out.write( buf );
			// If neither of these throw exceptions, we can declare success!
			ok = true;
		} catch( Exception e ) {
		} finally {
			try{
				if( in != null ) in.close();
				if( out != null ) out.close();
			}
			catch( Exception e ) {}
			in = null;
			out = null;
		}
		return ok;
	}

	/**
	 * Tries each non-blank URL in order until one yields a jar that is saved. The body is written
	 * to pathToSave plus '.part', checked for a first buffer starting with P and K, then copied
	 * over pathToSave; the '.part' file is deleted in every case.
	 */
	private boolean downloadJar(String[] urls, String pathToSave) {
		
		boolean success = false;
		FileOutputStream os = null;
		InputStream in = null;
				
		for(String urlStr: urls) {
			if ((urlStr != null) && (urlStr.length() > 0)) {
				try {
					URL url = new URL(urlStr);
					in = url.openStream();
					if (in != null) {
						success = true;
					}
					else {
						System.out.println("ZipFormServices.downloadJar(): input stream from " + urlStr + " is null ");	
					}
				} catch (MalformedURLException e) {
					System.out.println("ZipFormServices.downloadJar(): the URL " + urlStr + " is malformed.");		
				} catch (IOException e) {
					System.out.println("ZipFormServices.downloadJar(): download from " + urlStr + " failed - " + e.getMessage());	
				}
			}

			if (success) {
				File f = null;
				File backup = null;
				boolean hdr = false;
				boolean ok = false;
				try {
					// First save new version to a temp file.
					f = new File(pathToSave + ".part");
					os = new FileOutputStream(f);
					byte[] buf = new byte[4096];
					int bytes;

					// Only the first buffer read is checked for the header; later reads are copied
					// as they come.
					while ((bytes = in.read(buf)) != -1) {
						if (!hdr) { 
							hdr = true;
							if (buf[0] == 'P' && buf[1] == 'K') ok = true;

						}
						os.write(buf, 0, bytes);
					}
					if (os != null) {
						os.close();
						os = null;
					}
					// Jar files are a special ZIP file format
					if (ok)	{
						System.out.println("ZipFormServices.downloadJar() download from " + urlStr + " successful.");	
						File existing = new File(pathToSave);

						// Now save temp file, replacing old jar
						if( copy( f, existing) ) {
							System.out.println("ZipFormServices.downloadJar() jar replaced");	
							success = true;
						} else {
							success = false;
						}
					} else {
						success = false;
					}					
				} catch (FileNotFoundException e) {
					System.out.println("ZipFormServices.downloadJar(): Cannot save to " + pathToSave + " - " + e.getMessage());
					success = false;

				} catch (IOException e) {
					System.out.println("ZipFormServices.downloadJar(): Problem writing to " + pathToSave + " - " + e.getMessage());
					success = false;
				} finally {
					try {
						if (in != null) in.close();
						if (os != null) os.close();
					} catch (IOException e){
						System.out.println("ZipFormServices.downloadJar(): error closing streams - " + e.getMessage());					
					}
					if (f!=null) f.delete();
					if (backup!=null) backup.delete();
				}
			}
			if (success) {
				break;
			}
		}

		return success;
		
	}
	
	/**
	 * Contract used by downloadFile: validate reads the start of the body and must write any bytes
	 * it consumed to out, because writeInputStreamToFile copies only what remains.
	 */
	interface  Validator {
		boolean validate(InputStream in, OutputStream out);
	}
	
	class StructuredValidator implements Validator {
		/**
		 * Reads one block of up to eight bytes and compares it with checkByte; on a match those
		 * bytes are written first so the saved file keeps its header.
		 */
		public boolean validate(InputStream in, OutputStream out) {
			
			boolean nRet = true;
			
			// All structured storage files begins with the same byte sequence.
			byte[] checkByte = {(byte)0xD0, (byte)0xCF, (byte)0x11, (byte)0xE0, (byte)0xA1, (byte)0xB1, (byte)0x1A, (byte)0xE1};
			byte[] buf = new byte[8];
			
			try {
				in.read(buf);

				nRet = Arrays.equals(checkByte, buf);

				if (nRet) {
					out.write(buf, 0, buf.length);
				}

			} catch (IOException e) {
				nRet = false;
			}
						
			if (!nRet) {
				System.out.println("<< Error: not Structured File");
			}
					
			return nRet;
		}
	}
	
	class XmlValidator implements Validator {

		@Override
		public boolean validate(InputStream in, OutputStream out) {
			// Reads nothing and accepts every stream.
			return true;
		}
		
	}
	
	
	/**
	 * Opens a GET without following redirects and announces gzip and deflate, which getInputStream
	 * undoes. On an I/O error the connection is disconnected and null is returned.
	 */
	private HttpURLConnection openHTTPConnection(String strUrl) {
		
		HttpURLConnection connection = null;
		URL url = null;
		
		try {
			
			url = new URL(strUrl);
			
		} catch (MalformedURLException e) {
			System.out.println("ZipFormServices.openHTTPConnection(): the URL " + strUrl + " is malformed.");		
		}
		
		try {

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
			
			connection.connect();
			
		} catch (IOException e) {
			System.out.println("ZipFormServices.openHTTPConnection(): the URL " + strUrl + " unable to open connection.\nError: " + e.getMessage());
			if (connection != null) {
				connection.disconnect();
			}
			connection = null;
			if (url != null) {
				url = null;
			}
			
		}
		
					
		return connection;
		
	}
	
	/**
	 * Wraps the body by Content-Encoding: gzip through GZIPInputStream, deflate through an
	 * Inflater with nowrap true, so no zlib header is expected, and anything else unwrapped. Any
	 * status other than 200, including a 3xx from the unfollowed redirects, yields null.
	 */
	private InputStream getInputStream(HttpURLConnection connection, String strUrl) {

		InputStream in = null;

		try {

			String encoding = connection.getContentEncoding();

			if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(connection.getInputStream());
			} else if (encoding != null && encoding.equalsIgnoreCase("deflate")) {
				in = new InflaterInputStream(connection.getInputStream(), new Inflater(true));
			} else {
				in = connection.getInputStream();
			}

			int code = connection.getResponseCode();

			if (code != 200) {
				in = null;
			}

		} catch (IOException e) {
			System.out.println("ZipFormServices.getInputStream():" + strUrl + "\n unable to getinputstream.");
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					System.out.println("ZipFormServices.getInputStream():" + strUrl + "\n error close inputstream.");
				}				
			}
			in = null;
		}

		return in;

	}


	/**
	 * Example: pathToSave lib/form.cab is written to lib/form.cab.part first and copied over
	 * lib/form.cab only when validation passed and the rest of the stream was read. Both streams
	 * are closed here, and the '.part' file is deleted afterwards in both cases.
	 */
	private boolean writeInputStreamToFile(InputStream in, String pathToSave, Validator valid) {

		boolean success = false;
		FileOutputStream os = null;
		File f = new File(pathToSave + ".part");
		
		try
		{

			os = new FileOutputStream(f);
			byte[] buf = new byte[0x4000]; // 16k
			
			int bytes = 0;
			if (valid.validate(in, os)) {
				while ((bytes = in.read(buf)) != -1) {
					os.write(buf, 0, bytes);
				}
				success = true;
			} else {
				success = false;
			}
			buf = null;
		}  catch (FileNotFoundException e) {

			success = false;


		} catch (IOException e) {
			success = false;
		} 
		finally { 
			try {
				if( os != null ) os.close();
				if (in != null) in.close();
			} catch ( IOException e ) {
				System.out.println("ZipFormServices.writeInputStreamToFile(): error closing streams - " + e.getMessage());		
			}
		}
		try {
			if (success) {
				File existing = new File(pathToSave);
				copy( f, existing);
			} 
			f.delete();
		} catch( Exception e ) {
			System.out.println("ZipFormServices.writeInputStreamToFile(): error overwriting existing file - " + e.getMessage());
		}
	
		return success;
	}
	
	
	/**
	 * Walks urls in order; null or empty entries are skipped, and the loop stops at the first
	 * successful write. A failed URL leaves pathToSave untouched, because only a validated
	 * download is copied over it.
	 */
	private boolean downloadFile(String[] urls, String pathToSave, Validator valid) {

		boolean success = false;
		InputStream in = null;
		HttpURLConnection connection = null;

		for (String urlStr: urls) {

			if ((urlStr != null) && (urlStr.length() > 0)) {

				connection = openHTTPConnection(urlStr);

				if (connection != null) {

					in = getInputStream(connection, urlStr);

					if (in != null) {
						success = writeInputStreamToFile(in, pathToSave, valid);
					}

					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							System.out.println("ZipFormServices.downloadBinary(): error closing stream - " + e.getMessage());					
						}
					}

					connection.disconnect();					
					connection = null;

				} 
			}

			if (success) {
				break;
			}

		}

		return success;

	}

	
	
	public ArrayList<clsAssociation> getAssociationsWSpecialLogin()throws RemoteCallFailure
	{
		// Uses the instance credential; the String overload performs the request.
		return getAssociationsWSpecialLogin(this.credential.toString());
	}

	//*****
	//
	//   Method:   getAssociationsWSpecialLogin
	//   Class:    ZipFormServices
	//   Comments: Return Associations With Special Login
	//
	//*****************************************************
	public ArrayList<clsAssociation> getAssociationsWSpecialLogin(String credentials)throws RemoteCallFailure
	{
		// Sends credentials and metadata like getZFOUserProfile. A non-OK message throws through
		// handleError, and the last Object child of Result is passed to loadAssociation.
		m_soap.MethodName = "GetAssociationsWSpecialLogin";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", credentials);
		m_soap.AddParameter("metadata", this.metadata.toString());

		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						if( handleError() ) {
						}
						return null;
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						Node resultNode = node.getFirstChild();
						Node toBeReturned = null;

						for (; resultNode != null; resultNode= resultNode.getNextSibling()) 
						{
							if (resultNode.getNodeName().equalsIgnoreCase("Object"))
							{
								toBeReturned = resultNode;
							}
						}
						return loadAssociation(toBeReturned);
					}			
			}

			return null;		
		}
		else
			return null;	
	}

	/**
	 * Index 0 is always a placeholder entry named by SELECT_ASSOCIATION, so real associations
	 * start at index 1. Each child of the given node becomes one entry.
	 */
	public ArrayList<clsAssociation> loadAssociation(Node userProfile)
	{
		ArrayList<clsAssociation> _associations = new ArrayList<clsAssociation>();

		clsAssociation association = new clsAssociation();
		association._associationName = Resources.global.getString("SELECT_ASSOCIATION");
		_associations.add(association);

		Node account = userProfile.getFirstChild();
		while (account != null) 
		{
			clsAssociation _assoc = new clsAssociation();
			for (Node assocDetailNode = account.getFirstChild(); assocDetailNode != null; assocDetailNode = assocDetailNode.getNextSibling()) 
			{				
				if (assocDetailNode.getNodeName().equalsIgnoreCase("ID"))
				{
					_assoc._associationGUID = assocDetailNode.getTextContent();	
				}
				else
					if (assocDetailNode.getNodeName().equalsIgnoreCase("CompanyName"))
					{
						_assoc._associationName = assocDetailNode.getTextContent();	
					}
					else
						if (assocDetailNode.getNodeName().equalsIgnoreCase("AttributeList"))
						{
							// Only the first child of AttributeList is read, and among its Value
							// children the last one wins.
							Node attribNode = assocDetailNode.getFirstChild();
							for (Node attribDetailNode = attribNode.getFirstChild(); attribDetailNode != null; attribDetailNode = attribDetailNode.getNextSibling()) 
							{	
								if (attribDetailNode.getNodeName().compareToIgnoreCase("Value") == 0)
								{
									_assoc._credNames = attribDetailNode.getTextContent();

								}
							}
						}

			}
			account = account.getNextSibling();
			_associations.add(_assoc);
		}
		return _associations;		
	}


	//*****
	//
	//   Method:   getGetAvailableSKUs
	//   Class:    ZipFormServices
	//   Comments: GetAvailableSKUs
	//
	//*****************************************************

	public Node getGetAvailableSKUs(int nrdsNumber) throws RemoteCallFailure
	{
		// Requests the product list for a fixed product name and the given number; a non-OK
		// message returns null without throwing.
		m_soap.MethodName = "GetAvailableSKUs";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("productName", "SIGNIX");
		m_soap.AddParameter("optionalNrdsNumber", String.valueOf(nrdsNumber));

		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						return null;
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						Node nodeResult = node.getFirstChild();
						for (; nodeResult != null; nodeResult= nodeResult.getNextSibling()) 
						{
							if (nodeResult.getNodeName().equalsIgnoreCase("Object"))
							{
								return nodeResult;
							}
						}			
					}			
			}
			return null;
		}
		else
			return null;
	}

	//*****
	//
	//   Method:   getBillingInformation
	//   Class:    ZipFormServices
	//   Comments: GetBillingInformation
	//
	//*****************************************************

	public Node getBillingInformation() throws RemoteCallFailure
	{
		// Returns the first Object of Result; a non-OK message returns null without throwing.
		m_soap.MethodName = "GetBillingInformation";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						return null;
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						Node nodeResult = node.getFirstChild();
						for (; nodeResult != null; nodeResult= nodeResult.getNextSibling()) 
						{
							if (nodeResult.getNodeName().equalsIgnoreCase("Object"))
							{
								return nodeResult;
							}
						}			
					}			
			}
			return null;
		}
		else
			return null;
	}


	//*****
	//
	//   Method:   aquireDocusignAccount
	//   Class:    ZipFormServices
	//   Comments: Aquire account based on trial signature access
	//
	//*****************************************************
	public Node aquireDocusignAccount(String strRequest, StringBuilder message) throws RemoteCallFailure
	{

		m_soap.MethodName = "AquireDocusignAccount";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("newAccountRequest", strRequest);

		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					// A blank Message counts as success. Other non-OK text is appended to the
					// caller's message builder and null is returned instead of throwing.
					if (node.getTextContent().trim().length() > 0 && !node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						message.append(_sMessage);
						return null;
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						Node nodeResult = node.getFirstChild();
						for (; nodeResult != null; nodeResult= nodeResult.getNextSibling()) 
						{
							if (nodeResult.getNodeName().equalsIgnoreCase("Object"))
							{
								return nodeResult;
							}
						}			
					}			
			}
			return null;
		}
		else
			return null;
	}


	//*****
	//
	//   Method:   getDocusignAvailablePlans
	//   Class:    ZipFormServices
	//   Comments: GetDocusignAvailablePlans
	//
	//*****************************************************

	public Node getDocusignAvailablePlans(String NRDSNumber) throws RemoteCallFailure
	{		
		// Same reply handling as getBillingInformation: first Object of Result, null on a non-OK
		// message.
		m_soap.MethodName = "GetDocusignAvailablePlans";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("optionalExternalId", NRDSNumber);

		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);

						return null;
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						Node nodeResult = node.getFirstChild();
						for (; nodeResult != null; nodeResult= nodeResult.getNextSibling()) 
						{
							if (nodeResult.getNodeName().equalsIgnoreCase("Object"))
							{
								return nodeResult;
							}
						}			
					}			
			}
			return null;
		}
		else
			return null;
	}


	//*****
	//
	//   Method:   CheckContactId
	//   Class:    ZipFormServices
	//   Comments: CheckContactId
	//
	//*****************************************************
	public int CheckContactId(int nrdsNumber) throws RemoteCallFailure
	{
		// Parses the entire reply text as one integer; -1 is returned when there is no reply root.
		int nRet = -1;
		m_soap.MethodName = "CheckContactId";		
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("nrdsNumber", String.valueOf(nrdsNumber));
		Node node = m_soap.sendRequest();

		if (node != null)
		{
			nRet = Integer.parseInt(node.getTextContent());
		}

		return nRet;
	}

	//*****
	//
	//   Method:   PlaceOrder
	//   Class:    ZipFormServices
	//   Comments: PlaceOrder
	//
	//*****************************************************
	public int PlaceOrder(int[] skuList, CreditCard cc, String nrdsNumber, StringBuilder message) throws RemoteCallFailure
	{
		int nRet = -1;
		m_soap.MethodName = "PlaceOrder";		
		m_soap.resetParams();
		// A non-blank nrdsNumber is put into credential.tagObject and is not cleared afterwards,
		// so later requests carry it until something resets tagObject.
		if (nrdsNumber.trim().length() > 0)
		{
			this.credential.tagObject = nrdsNumber;
		}

		m_soap.AddParameter("credentials", this.credential.toString());		

		StringBuilder strCredentials = new StringBuilder();
		if (skuList != null)
		{
			for (int i = 0; i < skuList.length; i ++)
			{
				// Example: skuList {3, 7} gives <int>3</int><int>7</int>, and null gives an empty
				// parameter.
				strCredentials.append("<int>" + skuList[i] + "</int>");
			}
		}
		m_soap.AddParameter("skuList", strCredentials.toString());	

		strCredentials = new StringBuilder();
		// The cc parameter is added only when a card is given, and its values go in unencoded.
		if (cc != null)
		{
			strCredentials.append("<BillToFirstName>" + cc.BillToFirstName + "</BillToFirstName>");
			strCredentials.append("<BillToLastName>" + cc.BillToLastName + "</BillToLastName>");
			strCredentials.append("<BillingEmail>" + cc.BillingEmail + "</BillingEmail>"); 
			strCredentials.append("<Company/>");
			strCredentials.append("<BillingAddress>");
			strCredentials.append("<ID>-1</ID>");
			strCredentials.append("<Type>Billing</Type>");	
			strCredentials.append("<Address1>" + cc.BillingAddress.Address1 + "</Address1>");
			strCredentials.append("<Address2>" + cc.BillingAddress.Address2 + "</Address2>");
			strCredentials.append("<City>" + cc.BillingAddress.City + "</City>");
			strCredentials.append("<State>");
			strCredentials.append("<StateName>" + cc.BillingAddress.State.StateName + "</StateName>");
			strCredentials.append("<StateAbbreviation>" + cc.BillingAddress.State.StateAbbreviation + "</StateAbbreviation>");	
			strCredentials.append("<Display>true</Display>");
			strCredentials.append("<RegionName>" + cc.BillingAddress.State.Region + "</RegionName>");
			strCredentials.append("</State>");	
			strCredentials.append("<ZipCode>" + cc.BillingAddress.ZipCode + "</ZipCode>");
			strCredentials.append("<ZipFour>" + cc.BillingAddress.ZipFour + "</ZipFour>");
			strCredentials.append("<Country>" + cc.BillingAddress.Country + "</Country>");
			strCredentials.append("</BillingAddress>");			
			strCredentials.append("<CardNumber>" + cc.CardNumber + "</CardNumber>");
			strCredentials.append("<CardVerificationNumber>" + cc.CardVerificationNumber + "</CardVerificationNumber>");
			strCredentials.append("<CardType>" + cc.CardType + "</CardType>");
			strCredentials.append("<ExpirationMonth>" + cc.ExpirationMonth + "</ExpirationMonth>");
			strCredentials.append("<ExpirationYear>" + cc.ExpirationYear + "</ExpirationYear>");
			strCredentials.append("<States/>");
			strCredentials.append("<AvailableCCBrands/>");
			m_soap.AddParameter("cc", strCredentials.toString());	
		}

		Node node = m_soap.sendRequest();

		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						// handleError always throws, so a non-OK message ends the order with
						// RemoteCallFailure.
						handleError();
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						Node nodeResult = node.getFirstChild();
						int nSteps = 0;
						for (; nodeResult != null; nodeResult= nodeResult.getNextSibling()) 
						{
							if (nodeResult.getNodeName().equalsIgnoreCase("Integer"))
							{
								nRet = Integer.parseInt(nodeResult.getTextContent());
								nSteps ++;
							}
							if (nodeResult.getNodeName().equalsIgnoreCase("Number"))
							{
								message.append(nodeResult.getTextContent());
								nSteps ++;
							}
							// Returns as soon as two matching elements have been seen, counting
							// Integer and Number together; e.g. Integer then Number returns the
							// Integer with the Number text appended to message.
							if (nSteps == 2)
							{
								return nRet;
							}
						}			
					}			
			}
		}

		return nRet;
	}


	//*****
	//
	//   Method:   getServiceProvidertsContacts
	//   Class:    ZipFormServices
	//   Comments: GetServiceProvidersContacts
	//
	//*****************************************************

	public Node getServiceProvidertsContacts(clsContact likeContact, boolean fullInfo) throws RemoteCallFailure
	{
		// likeContact is the search template serialized by LikeContact, and getFullObjects is sent
		// as the text true or false; the first Object of Result is returned.
		m_soap.MethodName = "GetServiceProvidersContacts";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials",  this.credential.toString());
		m_soap.AddParameter("likeContact",  new LikeContact(likeContact).toString());
		String fullObject =  fullInfo ? "true" : "false";
		m_soap.AddParameter("getFullObjects", fullObject);

		Node node = m_soap.sendRequest();		

		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						if( handleError() ) {
							return getZFOClauses();
						}
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						Node nodeResult = node.getFirstChild();
						for (; nodeResult != null; nodeResult= nodeResult.getNextSibling()) 
						{
							if (nodeResult.getNodeName().equalsIgnoreCase("Object"))
							{
								return nodeResult;
							}
						}			
					}			
			}
			return null;
		}
		else
			return null;
	}

	public Node getContacts(clsContact likeContact, boolean fullInfo) throws RemoteCallFailure
	{
		// Same request and reply handling as getServiceProvidertsContacts, under the
		// GetUserContacts method.
		m_soap.MethodName = "GetUserContacts";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials",  this.credential.toString());
		m_soap.AddParameter("likeContact",  new LikeContact(likeContact).toString());
		String fullObject =  fullInfo ? "true" : "false";
		m_soap.AddParameter("getFullObjects", fullObject);

		Node node = m_soap.sendRequest();

		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					if (!node.getTextContent().equalsIgnoreCase("OK")) 
					{
						_sMessage = node.getTextContent();
						System.out.println(_sMessage);
						if( handleError() ) {
							return getZFOClauses();
						}
					}
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						Node nodeResult = node.getFirstChild();
						for (; nodeResult != null; nodeResult= nodeResult.getNextSibling()) 
						{
							if (nodeResult.getNodeName().equalsIgnoreCase("Object"))
							{
								return nodeResult;
							}
						}			
					}			
			}
			return null;
		}
		else
			return null;
	}

	//*****
	//
	//   Method:   saveContacts
	//   Class:    ZipFormServices
	//   Comments: Save contacts
	//
	//*****************************************************
	public boolean saveContacts(ArrayList<Reportable> saveContactsList) throws RemoteCallFailure
	{
		// Each list entry is cast to clsContact, so any other Reportable throws
		// ClassCastException; an empty list sends an empty list parameter.
		m_soap.MethodName = "ModUserContacts";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		String xmlList = "";
		String xmlItem = "";
		clsContact cont = null;
		for (int i = 0; i < saveContactsList.size(); i++)
		{
			cont = (clsContact)saveContactsList.get(i);
			xmlItem = "<UserContact>" + new LikeContact(cont).toString() + "</UserContact>";
			xmlList += xmlItem; 
		}
		m_soap.AddParameter("list", xmlList);	

		boolean rs = false;
		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					// No exception on a non-OK message: it returns false; Nothing to save. counts
					// as success like OK.
					_sMessage = node.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK") && !_sMessage.equalsIgnoreCase("Nothing to save.")) 
					{
						return false;
					} else
						return true;
				}
				else	
					if (node.getNodeName().equalsIgnoreCase("Result"))
					{
						for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
						{
							if (node.getNodeName().equalsIgnoreCase("Object"))
							{
								return true;
							}
						}				
					}
			}
			return rs;
		}
		else
			return false;
	}

	//*****
	//
	//   Method:   CheckUserDoesDocMgt
	//   Class:    ZipFormServices
	//   Comments: CheckUserDoesDocMgt
	//
	//*****************************************************

	public boolean CheckUserDoesDocMgt(String agentGuid) throws RemoteCallFailure
	{
		// The answer comes only from the first Message: OK gives true and anything else false.
		boolean nRet = false;
		m_soap.MethodName = "CheckUserDoesDocMgt";	
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("agentId", agentGuid);

		Node node = m_soap.sendRequest();
		if (node != null)
		{
			for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) 
			{
				if (node.getNodeName().equalsIgnoreCase("Message"))
				{
					_sMessage = node.getTextContent();
					if (!_sMessage.equalsIgnoreCase("OK")) 
					{
						return false;
					} else
					{
						return true;
					}
				}
			}
		}
		else
			return false; 		

		return nRet;
	}
	
	public PlanDetails getDocusignPlanDetails( DocusignCredentials credentials) throws RemoteCallFailure
	{
		// Reads Message, Result, DateTime and Object through XmlUtil.getSingleNode. Server time
		// stays null when DateTime is absent and falls back to the local clock when it cannot be
		// parsed. Any failure gives an empty PlanDetails instead of null.
		m_soap.MethodName = "DocusignPlanDetails";		
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString());
		m_soap.AddParameter("accountId", credentials.getAccountId() );
		// ---
		Node node = m_soap.sendRequest();
		if (node != null)
		{
			// --- test for message OK
			Node msg = XmlUtil.getSingleNode( node, "Message" );
			if ( msg != null )
			{
				_sMessage = msg.getTextContent();
				if (_sMessage.equalsIgnoreCase("OK")) 
				{
					Node result = XmlUtil.getSingleNode( node, "Result" );
					// --- get the server time
					Node nodeTime = XmlUtil.getSingleNode( result, "DateTime" );
					Calendar serverTime = null;
					if ( nodeTime != null ) 
					{
						try {
							serverTime = XmlUtil.parseXsdDateTime( nodeTime.getTextContent() );
						}
						catch( Exception e)
						{
							serverTime = Calendar.getInstance();
							e.printStackTrace();
						}
					}
					// --- get the plan details
					Node obj = XmlUtil.getSingleNode(result, "Object");
					if (obj != null)
					{
						return new PlanDetails(obj, serverTime);
					}
				}
			}
		}
		// --- return empty plan details on any error 
		return new PlanDetails();
	}
	
	public int storeAuthentisignSubmission(String transactionGuid, String subject, String authentisignId, String userId, boolean doCharge, String signingParties, String signingDocuments, String address) throws RemoteCallFailure
	{
		// userId is sent as both accountId and userId.
		m_soap.MethodName = "StoreAuthentisignSubmission";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", this.credential.toString() );	
		m_soap.AddParameter("transactionId", transactionGuid);
		m_soap.AddParameter("submissionName", subject);
		m_soap.AddParameter("accountId", userId);
		m_soap.AddParameter("externalId", authentisignId);
		m_soap.AddParameter("userId", userId);
		m_soap.AddParameter("charge", doCharge);
		m_soap.AddParameter("recipients", signingParties);
		m_soap.AddParameter("doclist", signingDocuments);
		m_soap.AddParameter("address", address);

		Node node = m_soap.sendRequest();
		if (node != null)
		{
			Node msg = XmlUtil.getSingleNode( node, "Message" );
			if (msg != null)
			{
				_sMessage = msg.getTextContent();
				if (_sMessage.equalsIgnoreCase("OK"))
				{
					// --- send back to the ui the number of signature tokens consumed
					Node result = XmlUtil.getSingleNode(node, "Result");
					// Returns the Number element of Result on an OK reply; 0 comes back otherwise,
					// including when the value is not numeric.
					Node nodeTokens = XmlUtil.getSingleNode(result, "Number");
					if (nodeTokens != null)
					{
						try
						{
							return Integer.parseInt(nodeTokens.getTextContent());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		return 0;
	}
}
