/*
 * Holds one user's profile as public mutable fields: identity and contact strings, integer and
 * boolean feature attributes, update and service URLs, engine data and a clock offset against the
 * server. loadProfile fills it from an XML node in stages: attribute defaults, the Metadata child,
 * top-level elements, a block of Show elements skipped in applet mode, then an
 * AssociationAttributes list that resets the defaults again and overrides them, followed by
 * derived flags and the Locations list. Some attributes also write .cst, .mls and .ttf files
 * through saveContentAsFile and MainPanel.SaveBinString while they are read. saveProfile appends
 * most fields back as child elements of a given element, and getServerTime and applyServerOffset
 * reuse the clock offset measured during loading.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsLocations;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsSku;

import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * loadProfile updates fields in place. Values whose element is absent from the XML, and which
 * setAttributeDefaults does not touch, keep what an earlier load or a caller set. These include
 * the identity strings, the Metadata fields, LibVersions entries and the SKU objects.
 */
public class UserProfile
{
    /**
     * Level values used by setAttributeDefaults and by the applet and e-signature overrides: 0
     * turns a feature off and 2 turns it on. The show methods test for a value above zero, so a
     * server-sent 1 also counts as on.
     */
    private static int ATTR_INACTIVE = 0;
    private static int ATTR_ACTIVE = 2;
    /**
     * Filled from NrdsNumber and then from NrdsId, so when both carry text longer than one
     * character the NrdsId value wins. saveProfile writes it back only as NrdsNumber.
     */
    public String _strNrdsNumber = "";
    public String _strNrdsFirstName = "";
    public String _strNrdsLastName = "";
    /**
     * Parsed with Boolean.parseBoolean, so only the text true, in any case, sets it; text such as
     * 1 or yes gives false.
     */
    public Boolean _IsBrokerAdmin = false;
    public String _strPrimaryLocationId = "";
    /**
     * Stays -1 until a DefaultAddressId element arrives. That text goes through Integer.parseInt
     * without trimming, so non-numeric or padded text throws out of loadProfile and leaves the
     * later fields unread.
     */
    public int _DefaultAddressId = -1;
    public String _strDefaultLocationId = "";
    public String _strContactId = "";
    public String _strAccountId = "";
    public String _strAssociationId = "";
    public String _strRedemptionCode = "";
    public String _strEMail = "";
    public String _strFirstName = "";
    public String _strLastName = "";
    public String _strDisplayName = "";
    public String _strCompanyName = "";
    public String _strMemberId = "";
    public String _strAddress = "";
    public String _strCity = "";
    public String _strState = "";
    public String _strZip = "";
    public String _strPhone = "";
    public String _strPhoneExt = "";
    public String _strFax = "";
    public String _strSettings = "";
    public String _strUserName = "";
    public String _strRole = "";
    /**
     * loadProfile rebuilds this list only when a Locations element is present; saveProfile writes
     * one ZFOLocation element per entry.
     */
    public ArrayList<clsLocations> Locations = new ArrayList<>();
    /**
     * Recomputed from Role and true only for an empty role. With no Role element it keeps its
     * current value, which is true on a new object.
     */
    public Boolean _IsAgent = true;
    public Boolean _IsPowerUser = false;
    public String _strLogos = "";
    public String _strXmlOptions = "";
    /**
     * Integer attribute fields keep the number the server sent. 0 (ATTR_INACTIVE) means off, and
     * the show methods treat anything above zero as on.
     */
    public int _attrUseCDN = 0;
    public int _attrTarNetSheets = 0;
    /**
     * setAttributeDefaults does not reset this field, and only the SHOWZIPVAULT association
     * attribute sets it, so it keeps an earlier load's value when the next list omits it.
     */
    public int _attrShowZipVault = 0;
    /**
     * Set only by the RETENTION_POLICY association attribute and not reset by
     * setAttributeDefaults; saveProfile writes it as RetentionPolicy.
     */
    public int _attrRetentionPolicy = 0;
    /**
     * This flag and _CanViewOtherDocMgt come only from the SHOWDOCUMENTS and CANVIEWOTHERDOCMGT
     * association attributes, and setAttributeDefaults leaves both alone.
     */
    public boolean _DocManagerAllowed = false;
    public boolean _CanViewOtherDocMgt = false;
    public String _attrAssociationLogin = "";
    public int _attrFormsAdvisor = 0;
    public int _attrZipformStore = 2;
    public int _attrMyInfoTab = 2;
    /**
     * loadProfile does not set this field. saveProfile writes it under Metadata as IDV_PRICE
     * through String.valueOf, so 0.0 becomes the text 0.0.
     */
    public double _attrIDVPrice = 0.0d;
    /**
     * Neither setAttributeDefaults nor a later load puts this back to 0. Once EngineName has
     * raised it to 1, showFormControls returns false for the life of the instance.
     */
    public int _attrHideFormControls = 0;
    /**
     * Raised to 1 only when EngineName reads ZFOD in any case, and never lowered again by this
     * class.
     */
    public int _attrDemo = 0;
    public boolean _hideSignPreviewButton = false;
    /**
     * Created by the first IDV association attribute and then reused. A later load overwrites only
     * the sub-fields present in its Value element.
     */
    public clsSku IDVSku = null;
    public clsSku SMSSku = null;
    /**
     * Set both by the CANMODIFYZFONAME element, in non-applet mode, and by the attribute of the
     * same name. setAttributeDefaults does not reset it.
     */
    public boolean _canModifyZFOName = true;
    /**
     * Still read from ShowESignaturesTab and SHOWESIGNATURES. When it ends up 0, loadProfile
     * forces _attrShowDocusign and _attrShowSignix to 0 as well.
     */
    @Deprecated
    public int _attrESignaturesTab = 2;
    public int _attrMLSConnect = 0;
    /**
     * Stays -1 until AppDisableGraceStart arrives. This field and _attrAppDisableGracePeriod, 30
     * by default, are read outside the applet-guarded block, so they apply in both modes.
     */
    public int _attrAppDisableGraceStart = -1;
    public int _attrAppDisableGracePeriod = 30;
    public boolean _attrForceExitOnAppDisabled = false;
    /**
     * -1 marks that no count was received. A load that runs to the end maps a remaining -1 to 0,
     * while other negative numbers stay as sent.
     */
    public int _attrSignixTokensCount = -1;
    public int _attrShowSignix = 2;
    public int _attrShowDocusign = 2;
    public int _attrHideDocusignAccountButton = 0;
    public int _attrShowAuthentisign = 2;
    /**
     * Still read from UseMyDox and USEMYDOX. When no explicit option was sent, loadProfile sets
     * _attrMyDoxOption to 1 for true and 0 for false.
     */
    @Deprecated
    public boolean _attrUseMyDox = true;
    /**
     * Kept as sent only when the association list included MYDOXOPTION or UseMyDoxVersion;
     * otherwise it is derived from _attrUseMyDox.
     */
    public int _attrMyDoxOption =  1;
    public boolean _attrMyDoxEditable = true;
    public boolean _attrSignixUnlimited = false;
    /**
     * Set only from the UseMyDoxVersion attribute. While it is null, saveProfile writes the four
     * letters null.
     */
    public String _attrUseMyDoxWizard = null;
    public String _attrUseMyDoxClientPref = "";
    public String _attrAuthentisignId = "";
    public boolean _attrIsRealFast = false;
    public int _attrDocusignFlag = 1;
    /**
     * Stays null unless a DS_GracePeriodEndDate value parses; saveProfile omits the element while
     * it is null.
     */
    public Calendar _attrDocusignGraceEnd = null;
    public boolean _attrAttachPdfData = true;

    /**
     * Comma-terminated list of the names of .mls files written during the last association pass,
     * such as North,South, and emptied whenever an AssociationAttributes list is present.
     */
    public String mlsFiles = "";
    /**
     * loadProfile only adds to this table, so library names from earlier loads remain; a repeated
     * name overwrites its version.
     */
    public Hashtable<String, String> LibVersions = new Hashtable<>();
    /**
     * Starts at 1900-01-01 from the constructor and is replaced only when EngineExpirationDate
     * parses.
     */
    public Date engineExpirationDate;;
    public String engineName;
    /**
     * Starts as the construction time in UTC. It is replaced by the parsed ServerTimeStamp, or by
     * the current time when parsing fails.
     */
    public Calendar lastServerTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    /**
     * Server time minus local time in milliseconds, taken at load, and positive when the server
     * clock is ahead. Zero until a ServerTimeStamp is read.
     */
    public long serverTimeOffset = 0;

    /**
     * Boolean wrapper that becomes true only for the text true, in any case.
     */
    public Boolean useUpdater = false;
    public int updaterBuildNumber = 0;
    public String updaterJarFile = "";
    public int minimumBuildNumber = 1;

    public String launchUpdaterScript = "";
    public String vistaScript = "";
    public String startupScript = "";

    /**
     * Each array is null until its element arrives. It then has two slots, 0 for PrimaryUrl and 1
     * for SecondaryUrl, and either slot stays null if its child is missing.
     */
    public String[] pcProductUpdateUrls;
    public String[] macProductUpdateUrls;
    public String[] libraryUpdateUrls;
    public String mlsSearchServiceUrl = "";
    public String mlsUpdateServiceUrl = "";

    public String htmlMessage = "";
    /**
     * Kept as the raw text of JavaVersionCheck without parsing, and "0" until one arrives.
     */
    public String javaVersionCheck = "0";

    /**
     * The pattern and literal are fixed, so the parse succeeds. The empty catch exists only
     * because ParseException is a checked exception.
     */
    public UserProfile()
    {
        try
        {
            //default engine expiration to far in the past (consider active until informed otherwise)
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            engineExpirationDate = df.parse("1900-01-01");
        }
        catch (ParseException e)
        {
        }
    }

    /**
     * Writes content followed by the platform line separator to a file in MainPanel._strZipForm,
     * using PrintStream's default charset. Any existing file is deleted first, and every failure
     * is swallowed, so the caller cannot tell whether the file was written. The only callers pass
     * the fixed names defBuyer.cst and defSeller.cst.
     */
    private void saveContentAsFile(String content, String filename)
    {
        PrintStream str = null;
        File f = new File(MainPanel._strZipForm + File.separator + filename);
        // A false result from delete, as for a missing file, is ignored; the new PrintStream then
        // creates or truncates the file.
        f.delete();  // replace any existing file
        try
        {
            str = new PrintStream(f);
            str.println(content);
            str.close();
        }
        catch (Exception nx)
        {
        }
    }

    /**
     * Returns true only for a non-empty single name that File would not split: no slash, backslash
     * or colon, not . or .., and unchanged by File.getName. For example north.mls passes, while
     * ../north.mls, a\b.ttf and C:x.ttf fail. Each name the association attributes supply
     * therefore stays a direct child of the folder it is written into.
     */
    private static boolean isPlainFileName(String name)
    {
        return name != null
            && name.length() > 0
            && name.indexOf('/') < 0
            && name.indexOf('\\') < 0
            && name.indexOf(':') < 0
            && !name.equals(".")
            && !name.equals("..")
            && name.equals(new File(name).getName());
    }

    /**
     * Resets the association-driven attributes to the values a new object starts with, so a load
     * that omits an attribute does not keep the previous load's value. The following are not
     * touched here and keep earlier values: _attrShowZipVault, _attrRetentionPolicy,
     * _DocManagerAllowed, _CanViewOtherDocMgt, _hideSignPreviewButton, _canModifyZFOName,
     * _attrAuthentisignId, _attrHideFormControls, _attrDemo and _attrIDVPrice.
     */
    private void setAttributeDefaults()
    {
        _attrUseCDN = ATTR_INACTIVE;
        _attrTarNetSheets = ATTR_INACTIVE;
        _attrFormsAdvisor = ATTR_INACTIVE;
        _attrZipformStore = ATTR_ACTIVE;
        _attrMyInfoTab = ATTR_ACTIVE;
        
        _attrESignaturesTab = ATTR_ACTIVE;
        _attrMLSConnect = ATTR_INACTIVE;
        _attrAppDisableGraceStart = -1;
        _attrAppDisableGracePeriod = 30;
        _attrForceExitOnAppDisabled = false;//default no force exit
        _attrAssociationLogin = "";

        _attrSignixTokensCount = -1;
        _attrShowSignix = 2;// show
        _attrShowDocusign = 2;// show
        _attrHideDocusignAccountButton = 0;// show
        _attrShowAuthentisign = 2;// show
        _attrUseMyDox = true;
        _attrMyDoxOption = 1;
        _attrMyDoxEditable = true;
        _attrSignixUnlimited = false;
        _attrUseMyDoxWizard = null;
        _attrUseMyDoxClientPref = "";
        _attrIsRealFast = false;
        _attrDocusignFlag = 1;
        _attrDocusignGraceEnd = null;
        _attrAttachPdfData = true;
    }

    /**
     * Reads a profile node in a fixed order in which later steps win: defaults, Metadata,
     * top-level elements, the non-applet Show elements, then AssociationAttributes, which reset
     * the defaults again, then derived flags and Locations. Outside the attribute loop, parse
     * calls without a shown try let a NumberFormatException end the load with earlier fields
     * already changed. A field whose element is absent keeps its prior value.
     */
    public void loadProfile(Node userProfile)
    {
        // Runs first so that attributes missing from this XML fall back to defaults instead of
        // keeping values from a previous load.
        setAttributeDefaults();
        // Set when the association list carries MYDOXOPTION or UseMyDoxVersion. If it stays false,
        // the end of the method derives _attrMyDoxOption from _attrUseMyDox.
        boolean myDoxOptionSent = false;
        
        // When Metadata is absent, the updater, script, URL, message and version-check fields all
        // keep their current values.
        Node metaNode = ClsXmlDocument.getFirstNamedChild(userProfile, "Metadata");
        if(metaNode != null)
        {
            Node node = ClsXmlDocument.getFirstNamedChild(metaNode, "UseUpdater");
            if(node != null)
                useUpdater = Boolean.parseBoolean(node.getTextContent());
            node = ClsXmlDocument.getFirstNamedChild(metaNode, "MinimumBuildNumber");
            // parseInt does not trim, so text such as " 5" with a leading space throws
            // NumberFormatException and stops the whole load. UpdaterJarFile, by contrast, is
            // trimmed.
            if(node != null)
                minimumBuildNumber = Integer.parseInt(node.getTextContent());
            
            node = ClsXmlDocument.getFirstNamedChild(metaNode, "UpdaterBuildNumber");
            if(node != null)
                updaterBuildNumber = Integer.parseInt(node.getTextContent());

            node = ClsXmlDocument.getFirstNamedChild(metaNode, "UpdaterJarFile");
            if(node != null)
                updaterJarFile = node.getTextContent().trim();

            node = ClsXmlDocument.getFirstNamedChild(metaNode, "LaunchUpdaterScript");
            if (node != null)
                launchUpdaterScript = XmlUtil.xmlDecode(node.getTextContent().trim());
            
            node = ClsXmlDocument.getFirstNamedChild(metaNode, "VistaScript");
            if (node != null)
                vistaScript =  XmlUtil.xmlDecode(node.getTextContent().trim());
            
            node = ClsXmlDocument.getFirstNamedChild(metaNode, "StartupScript");
            if (node != null)
                startupScript =  XmlUtil.xmlDecode(node.getTextContent().trim());
            
            Node pcProductUpdateNode = ClsXmlDocument.getFirstNamedChild(metaNode, "PCProductUpdateUrl");
            if(pcProductUpdateNode != null)
            {
                // A new two-slot array replaces any earlier one, so a SecondaryUrl from a previous
                // load is lost when this load omits it. URL text is stored untrimmed.
                pcProductUpdateUrls = new String[2];
                  node = ClsXmlDocument.getSingleNode(pcProductUpdateNode, "PrimaryUrl");
                if(node != null)
                    pcProductUpdateUrls[0] = node.getTextContent();
                node = ClsXmlDocument.getSingleNode(pcProductUpdateNode, "SecondaryUrl");
                if(node != null)
                    pcProductUpdateUrls[1] = node.getTextContent();
            }
            
            Node macProductUpdateNode = ClsXmlDocument.getFirstNamedChild(metaNode, "MacProductUpdateUrl");
            if(macProductUpdateNode != null)
            {
                macProductUpdateUrls = new String[2];
                node = ClsXmlDocument.getSingleNode(macProductUpdateNode, "PrimaryUrl");
                if(node != null)
                    macProductUpdateUrls[0] = node.getTextContent();
                node = ClsXmlDocument.getSingleNode(macProductUpdateNode, "SecondaryUrl");
                if(node != null)
                    macProductUpdateUrls[1] = node.getTextContent();
            }
            
            Node libraryUpdateNode = ClsXmlDocument.getFirstNamedChild(metaNode, "LibraryUpdateUrl");
            if(libraryUpdateNode != null)
            {
                // Uses the same two-slot layout as the PC and Mac arrays; saveProfile writes each
                // pair back only when its array exists.
                libraryUpdateUrls = new String[2];
                node = ClsXmlDocument.getSingleNode(libraryUpdateNode, "PrimaryUrl");
                if(node != null)
                    libraryUpdateUrls[0] = node.getTextContent();
                node = ClsXmlDocument.getSingleNode(libraryUpdateNode, "SecondaryUrl");
                if(node != null)
                    libraryUpdateUrls[1] = node.getTextContent();
            }
            
            Node mlsSearchNode = ClsXmlDocument.getFirstNamedChild(metaNode, "MlsSearchServiceUrl");
            if(mlsSearchNode != null)
            {
                // Stored untrimmed. saveProfile always writes both MLS service URLs, as empty text
                // when they were never set.
                mlsSearchServiceUrl = mlsSearchNode.getTextContent();
            }

            Node mlsUpdateNode = ClsXmlDocument.getFirstNamedChild(metaNode, "MlsUpdateServiceUrl");
            if(mlsUpdateNode != null)
            {
                mlsUpdateServiceUrl = mlsUpdateNode.getTextContent();
            }
            
            Node htmlMessageNode = ClsXmlDocument.getFirstNamedChild(metaNode, "Message");
            if(htmlMessageNode != null)
            {
                // Message text is kept exactly as received, with no decoding, unlike the scripts.
                htmlMessage = htmlMessageNode.getTextContent();
            }

            Node javaVersionCheckNode = ClsXmlDocument.getFirstNamedChild(metaNode, "JavaVersionCheck");
            if(javaVersionCheckNode != null)
            {
            	javaVersionCheck = javaVersionCheckNode.getTextContent();
            }
           
        }
        
       // One Node variable is reused for each lookup below, and every block tests it for null
       // before reading it.
       Node node;
       
        // The offset is measured only here, against the local clock at the moment of parsing, so
        // it also includes any delay between the server stamping the time and this step running.
        node = ClsXmlDocument.getSingleNode(userProfile, "ServerTimeStamp");
        if(node != null)
        {
            try
            {
                //parse the time based on ISO format, then find the offset between the server time and the current system time
                lastServerTimestamp = XmlUtil.parseXsdDateTime(node.getTextContent());
            }
            catch (Exception e)
            {
                // Falling back to the current UTC time makes the offset computed next come out
                // near zero rather than reflecting an unparseable value.
                lastServerTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                System.out.println(e.getMessage());
            }
            // Both sides are epoch milliseconds, so time zones do not matter. Example: a server
            // stamp of 10:00:05.000 UTC, read when the local clock says 10:00:00.000 UTC, gives
            // +5000.
            serverTimeOffset = lastServerTimestamp.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        }
        
        node = ClsXmlDocument.getSingleNode(userProfile, "EngineExpirationDate");
        if(node != null)
        {
            try
            {
                // SimpleDateFormat places two-digit years within 80 years before and 20 years
                // after the moment the format is created, so 03/15/27 reads as 15 March 2027. On
                // failure the earlier date is kept, which is 1900-01-01 for a new object.
                DateFormat df = new SimpleDateFormat("MM/dd/yy", Locale.US);
                engineExpirationDate = df.parse(node.getTextContent());
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
            }
        }

        node = ClsXmlDocument.getSingleNode(userProfile, "EngineName");
        if(node != null)
        {
            try
            {
                engineName = node.getTextContent();
                // ZFV and ZFOD are compared after upper-casing, so zfv also matches. Any other
                // name leaves both flags as they were.
                if(engineName.toUpperCase().equals("ZFV"))
                { //apply immediately, this is the only place this can be turned on
                	_attrHideFormControls = 1;
                }

                if(engineName.toUpperCase().equals("ZFOD"))
                { 
                	_attrDemo = 1;
                }
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
            }
        }
        
        
        
        node = ClsXmlDocument.getSingleNode(userProfile, "NrdsFirstName");
        if(node != null)
        {
            // Each Nrds value is accepted only when it is longer than one character, so empty or
            // single-character text keeps the previous value.
            String s = node.getTextContent();
            if(s.length() > 1)
                _strNrdsFirstName = s;
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "NrdsLastName");
        if(node != null)
        {
            String s = node.getTextContent();
            if(s.length() > 1)
                _strNrdsLastName = s;
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "NrdsNumber");
        if(node != null)
        {
            String s = node.getTextContent();
            if(s.length() > 1)
                _strNrdsNumber = s;
        }
        // Read after NrdsNumber, so a usable NrdsId replaces it.
        node = ClsXmlDocument.getSingleNode(userProfile, "NrdsId");
        if(node != null)
        {
            String s = node.getTextContent();
            if(s.length() > 1)
                _strNrdsNumber = s;
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "IsBrokerAdmin");
        if(node != null)
        {
            _IsBrokerAdmin = Boolean.parseBoolean(node.getTextContent());
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "PrimaryLocationId");
        if(node != null)
        {
            _strPrimaryLocationId = node.getTextContent();
        }
        // LocationId feeds _strDefaultLocationId, which is kept apart from PrimaryLocationId.
        // saveProfile writes each back under the name it was read from.
        node = ClsXmlDocument.getSingleNode(userProfile, "LocationId");
        if(node != null)
        {
            _strDefaultLocationId = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "DefaultAddressId");
        if(node != null)
        {
            _DefaultAddressId = Integer.parseInt(node.getTextContent());
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "ContactId");
        if(node != null)
        {
            _strContactId = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "AccountId");
        if(node != null)
        {
            _strAccountId = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "AssociationId");
        if(node != null)
        {
            _strAssociationId = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "RedemptionCode");
        if(node != null)
        {
            _strRedemptionCode = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "Email");
        if(node != null)
        {
            _strEMail = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "FirstName");
        if(node != null)
        {
            _strFirstName = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "LastName");
        if(node != null)
        {
            _strLastName = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "DisplayName");
        if(node != null)
        {
            _strDisplayName = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "CompanyName");
        if(node != null)
        {
            _strCompanyName = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "MemberGuid");
        if(node != null)
        {
            _strMemberId = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "Address");
        if(node != null)
        {
            _strAddress = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "City");
        if(node != null)
        {
            _strCity = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "State");
        if(node != null)
        {
            _strState = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "Zip");
        if(node != null)
        {
            _strZip = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "Phone");
        if(node != null)
        {
            _strPhone = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "PhoneExt");
        if(node != null)
        {
            _strPhoneExt = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "Fax");
        if(node != null)
        {
            _strFax = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "Settings");
        if(node != null)
        {
            _strSettings = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "UserName");
        if(node != null)
        {
            _strUserName = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "Role");
        if(node != null)
        {
            // Example: an empty Role gives _IsAgent true and _IsPowerUser false; poweruser gives
            // false and true; Admin gives false for both. Both flags stay unchanged when Role is
            // missing.
            _strRole = node.getTextContent();
            _IsAgent = _strRole.length() == 0;
            _IsPowerUser = _strRole.equalsIgnoreCase("POWERUSER");
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "Logos");
        if(node != null)
        {
            _strLogos = node.getTextContent();
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "Options");
        if(node != null)
        {
            // Options text is XML-decoded before it is stored, and saveProfile does not write it
            // back.
            _strXmlOptions = XmlUtil.xmlDecode(node.getTextContent());
        }
        
        ArrayList<Node> list;
        // Each RefnAttribute needs Name and Value children. If one is missing, the
        // NullPointerException is caught and only that entry is skipped.
        list = ClsXmlDocument.getNodeList(userProfile, "LibVersions", "RefnAttribute");
        if(list != null && list.size() > 0)
        {
            for(Node n : list)
            {
                try
                {
                    String libName = ClsXmlDocument.getFirstNamedChild(n, "Name").getTextContent();
                    String version = ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent();
                    LibVersions.put(libName, version);
                } catch(Exception x)
                {
                    
                }
            }
        }
        
        // In applet mode this block is skipped, and these attributes keep their defaults unless
        // the association list sets them. _attrFormsAdvisor and _attrMyInfoTab are forced off
        // later in that mode anyway.
        if(!MainPanel._FromApplet)
        {
            node = ClsXmlDocument.getSingleNode(userProfile, "ShowTarNetSheets");
            if(node != null)
            {
                _attrTarNetSheets = Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "ShowFormsAdvisor");
            if(node != null)
            {
                _attrFormsAdvisor = Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "ShowMyInfoTab");
            if(node != null)
            {
                _attrMyInfoTab = Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "ShowZipformStore");
            if(node != null)
            {
                _attrZipformStore = Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "ShowESignaturesTab");
            if(node != null)
            {
                _attrESignaturesTab = Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "HIDE_SIGNIX_PREVIEW_BUTTON");
            if(node != null)
            {
                // Anything other than the text true, in any case, gives false.
                _hideSignPreviewButton = Boolean.parseBoolean(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "ShowSignix");
            if(node != null)
            {
                _attrShowSignix	= Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "ShowDocusign");
            if(node != null)
            {
                _attrShowDocusign	= Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "ShowAuthentisign");
            if(node != null)
            {
                _attrShowAuthentisign = Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "HideDocusignAccountButton");
            if(node != null)
            {
                _attrHideDocusignAccountButton = Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "ShowMLSConnect");
            if(node != null)
            {
                _attrMLSConnect	= Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "UseCDN");
            if(node != null)
            {
                _attrUseCDN	= Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "ASSOCLOGIN2ZFO");
            if(node != null)
            {
                // The association login is trimmed here and in the attribute loop, unlike most
                // strings.
                _attrAssociationLogin	= node.getTextContent().trim();
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "SignixTokensCount");
            if(node != null)
            {
                // A received -1 is later mapped to 0, just like a missing count.
                _attrSignixTokensCount	= Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "UseMyDox");
            if(node != null)
            {
                _attrUseMyDox = Boolean.parseBoolean(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "CANMODIFYZFONAME");
            if(node != null)
            {
                _canModifyZFOName = Boolean.parseBoolean(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "MyDoxOption");
            if(node != null)
            {
                _attrMyDoxOption =  Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "MyDoxEditable");
            if(node != null)
            {
                _attrMyDoxEditable = Boolean.parseBoolean(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "SIGNIXUNLIMITED");
            if(node != null)
            {
                _attrSignixUnlimited = Boolean.parseBoolean(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "USEMYDOXCLIENTPREF");
            if(node != null)
            {
                _attrUseMyDoxClientPref = node.getTextContent();
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "AUTHENTISIGNID");
            if(node != null)
            {
                _attrAuthentisignId = node.getTextContent();
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "ISREALFAST");
            if(node != null)
            {
                _attrIsRealFast = Boolean.parseBoolean(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "DS_FLAG");
            if(node != null)
            {
                _attrDocusignFlag = Integer.parseInt(node.getTextContent());
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "DS_GracePeriodEndDate");
            if (node != null)
            {
                try
                {
                    // A malformed date prints a stack trace and leaves the field at the null the
                    // defaults set.
                    _attrDocusignGraceEnd = XmlUtil.parseXsdDateTime(node.getTextContent());
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            node = ClsXmlDocument.getSingleNode(userProfile, "ATTACHPDFDATA");
            if(node != null)
            {
                _attrAttachPdfData = Boolean.parseBoolean(node.getTextContent());
            }
        }
        // These three settings are read outside the applet check, so the grace settings apply in
        // both modes.
        node = ClsXmlDocument.getSingleNode(userProfile, "AppDisableGraceStart");
        if(node != null)
        {
            _attrAppDisableGraceStart = Integer.parseInt(node.getTextContent());
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "AppDisableGracePeriod");
        if(node != null)
        {
            _attrAppDisableGracePeriod = Integer.parseInt(node.getTextContent());
        }
        node = ClsXmlDocument.getSingleNode(userProfile, "ForceExitOnAppDisabled");
        if(node != null)
        {
            _attrForceExitOnAppDisabled = Boolean.parseBoolean(node.getTextContent());
        }
        
        // Kept only when no AssociationAttributes list follows; such a list empties it and
        // rebuilds it from the MLS attributes.
        node = ClsXmlDocument.getSingleNode(userProfile, "MLSFiles");
        if(node != null)
        {
            mlsFiles = node.getTextContent();
        }
        // A non-empty list is authoritative. The defaults are reset again, wiping values from the
        // Show elements above, so an attribute the list omits returns to its default even if a
        // top-level element set it. An empty or missing list leaves those values in place.
        list = ClsXmlDocument.getNodeList(userProfile, "AssociationAttributes", "RefnAttribute");
        if(list != null && list.size() > 0)
        {
            //reset attributes to defaults before overwriting with received values
            setAttributeDefaults();
            mlsFiles = "";
                    
            // Each entry is handled by the first branch whose name test matches. Any exception,
            // such as a missing Name or Value child or non-numeric text, skips just that entry and
            // the loop continues.
            for(Node n : list)
            {
                try
                {
                    String attrName = ClsXmlDocument.getFirstNamedChild(n, "Name").getTextContent();
                    String value = ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent();
                    // Most names match ignoring case, but the .ttf test is case-sensitive. The MLS
                    // prefix test comes before the later branches, so a name such as MLSfont.ttf
                    // is saved as an .mls file and not as a font.
                    if(attrName.equalsIgnoreCase("SHOWTARNETSHEETS"))
                    {
                        _attrTarNetSheets = Integer.parseInt(value);
                    }
                    else
                    if (attrName.equalsIgnoreCase("SHOWZIPVAULT"))
                    {
                        _attrShowZipVault = Integer.parseInt(value);
                    }
                    else
                    if (attrName.equalsIgnoreCase("SHOWDOCUMENTS"))
                    {
                        // True only for the text true in any case.
                        _DocManagerAllowed = Boolean.parseBoolean(value);
                    }
                    else
                    if (attrName.equalsIgnoreCase("CANMODIFYZFONAME"))
                    {
                        _canModifyZFOName = Boolean.parseBoolean(value);
                    }
                    else
                    if (attrName.equalsIgnoreCase("RETENTION_POLICY"))
                    {
                        _attrRetentionPolicy = Integer.parseInt(value);
                    }
                    else
                    if (attrName.equalsIgnoreCase("CANVIEWOTHERDOCMGT"))
                    {
                        _CanViewOtherDocMgt = Boolean.parseBoolean(value);
                    }
                    else
                    if(attrName.equalsIgnoreCase("SHOWZIPFORMSTORE"))
                    {
                        _attrZipformStore = Integer.parseInt(value);
                    }
                    else
                    if (attrName.equalsIgnoreCase("SIGNIXTOKENS"))
                    {
                        _attrSignixTokensCount = Integer.parseInt(value);
                    }
                    else if (attrName.equalsIgnoreCase("SHOWFORMSADVISOR"))
                    {
                        _attrFormsAdvisor = Integer.parseInt(value);
                    }
                    else if (attrName.equalsIgnoreCase("SHOWMYINFOTAB"))
                    {
                        _attrMyInfoTab = Integer.parseInt(value);
                    }
                    else if (attrName.equalsIgnoreCase("SHOWESIGNATURES"))
                    {
                        _attrESignaturesTab = Integer.parseInt(value);
                    }
                    else if (attrName.equalsIgnoreCase("SHOWSIGNIX"))
                    {
                        _attrShowSignix = Integer.parseInt(value);
                    }
                    else if (attrName.equalsIgnoreCase("SHOWDOCUSIGN"))
                    {
                        _attrShowDocusign = Integer.parseInt(value);
                    }
                    else if (attrName.equalsIgnoreCase("SHOWAUTHENTISIGN"))
                    {
                        _attrShowAuthentisign = Integer.parseInt(value);
                    }
                    else if (attrName.equalsIgnoreCase("HIDE_DOCUSIGN_ACCOUNT_BUTTON"))
                    {
                        _attrHideDocusignAccountButton = Integer.parseInt(value);
                    }
                    else if (attrName.equalsIgnoreCase("USEMYDOX"))
                    {
                        _attrUseMyDox = Boolean.parseBoolean(value);
                    }
                    else if (attrName.equalsIgnoreCase("HIDE_SIGNIX_PREVIEW_BUTTON"))
                    {
                        _hideSignPreviewButton = Boolean.parseBoolean(value);
                    }
                    else if (attrName.equalsIgnoreCase("MYDOXOPTION"))
                    {
                        _attrMyDoxOption =  Integer.parseInt(value);
                        // Marks the option as explicit, so the end of the method keeps this number
                        // instead of deriving it from _attrUseMyDox.
                        myDoxOptionSent = true;
                    }
                    else if (attrName.equalsIgnoreCase("MYDOXEDITABLE"))
                    {
                        _attrMyDoxEditable = Boolean.parseBoolean(value);
                    }
                    else if (attrName.equalsIgnoreCase("SIGNIXUNLIMITED"))
                    {
                        _attrSignixUnlimited = Boolean.parseBoolean(value);
                    }
                    else if (attrName.equalsIgnoreCase("USEMYDOXWIZARD"))
                    {
                        System.out.println("USEMYDOXWIZARD in attributes: " + value);
                        // only logged, not applied
                    }
                    else if (attrName.equalsIgnoreCase("UseMyDoxVersion"))
                    {
                        System.out.println("UseMyDoxVersion in attributes: " + value);
                        // Also counts as an explicit option, so _attrMyDoxOption keeps its current
                        // value: the default 1, or a MYDOXOPTION sent earlier in the list.
                        _attrUseMyDoxWizard = value;
                        myDoxOptionSent = true;
                    }
                    else if (attrName.equalsIgnoreCase("USEMYDOXCLIENTPREF"))
                    {
                        _attrUseMyDoxClientPref = value;
                    }
                    else if (attrName.equalsIgnoreCase("AUTHENTISIGNID"))
                    {
                        _attrAuthentisignId = value;
                    }
                    else if (attrName.equalsIgnoreCase("ISREALFAST"))
                    {
                        _attrIsRealFast = Boolean.parseBoolean(value);
                    }
                    else if(attrName.equalsIgnoreCase("SHOWMLSCONNECT"))
                    {
                        _attrMLSConnect	= Integer.parseInt(value);
                    }
                    else if(attrName.equalsIgnoreCase("USECDN"))
                    {
                        _attrUseCDN	= Integer.parseInt(value);
                    }
                    else if(attrName.equalsIgnoreCase("TAR_DEF_BUYER"))
                    {
                        // The value goes to a fixed file name in MainPanel._strZipForm, and a
                        // failed write is silent.
                        saveContentAsFile(value, "defBuyer.cst");
                    }
                    else if(attrName.equalsIgnoreCase("TAR_DEF_SELLER"))
                    {
                        saveContentAsFile(value, "defSeller.cst");
                    }
                        else if(attrName.toUpperCase().startsWith("MLS"))
                        {
                            // Example: MLSNorth gives mlsName North and file north.mls, and
                            // appends North, to mlsFiles. The name keeps its case in mlsFiles
                            // while the file name is lower-cased.
                            String mlsName = attrName.substring(3);//chop off leading MLS
                                    String fileName = mlsName.toLowerCase()+".mls";
                            // A name that fails the check, such as MLSa/b, is neither written nor
                            // listed in mlsFiles.
                            if (isPlainFileName(fileName))
                            {
                                // Only the bare file name is passed here, while the font branch
                                // passes a path under MainPanel._strFontsPath.
                                MainPanel.SaveBinString(value, fileName);
                                mlsFiles += mlsName + ",";
                            }
                                }
                        else if(attrName.equalsIgnoreCase("AppDisableGraceStart"))
                    {
                        _attrAppDisableGraceStart = Integer.parseInt(value);
                    }
                    else if(attrName.equalsIgnoreCase("AppDisableGracePeriod"))
                    {
                        _attrAppDisableGracePeriod = Integer.parseInt(value);
                    }
                    else if(attrName.equalsIgnoreCase("ForceExitOnAppDisabled"))
                    {
                        _attrForceExitOnAppDisabled = Boolean.parseBoolean(value);
                    }
                    else if(attrName.endsWith(".ttf"))
                    {
                        // The full attribute name becomes the file name in the fonts folder. A
                        // name like Font.TTF fails the case-sensitive suffix test and matches no
                        // later branch, so it is ignored.
                        if (isPlainFileName(attrName))
                        {
                            MainPanel.SaveBinString(value, MainPanel._strFontsPath + File.separator +attrName);
                        }
                    }
                    else if(attrName.equalsIgnoreCase("ASSOCLOGIN2ZFO"))
                    {
                        _attrAssociationLogin = value.trim();
                    }
                    else if(attrName.equalsIgnoreCase("IDV"))
                    {
                        // Child elements of Value are matched by name, ignoring case; each match
                        // overwrites one field, and other children, such as whitespace text nodes
                        // named #text, are ignored. _enabled becomes true only for true in any
                        // case. A missing Value child throws, which skips the rest of this entry
                        // but leaves the object created.
                        if (IDVSku == null) IDVSku = new clsSku();
                        Node tmpvalueNode = ClsXmlDocument.getFirstNamedChild(n, "Value");
                        if (tmpvalueNode.hasChildNodes())
                        {
                            NodeList list1 = tmpvalueNode.getChildNodes();
                            for (int i = 0; i < list1.getLength(); i++)
                            {
                                Node tmpNode = list1.item(i);
                                String sss = tmpNode.getTextContent();
                                if (tmpNode.getNodeName().equalsIgnoreCase("name"))
                                { IDVSku._strName = sss;}
                                if (tmpNode.getNodeName().equalsIgnoreCase("ID"))
                                    { IDVSku._id = sss;}
                                if (tmpNode.getNodeName().equalsIgnoreCase("Description"))
                                    { IDVSku._strDescription = sss;}
                                if (tmpNode.getNodeName().equalsIgnoreCase("Price"))
                                    { IDVSku._price = sss;}
                                if (tmpNode.getNodeName().equalsIgnoreCase("enabled"))
                                {
                                    if (sss.equalsIgnoreCase("true"))
                                    {IDVSku._enabled = true;}
                                    else
                                    {IDVSku._enabled = false;}
                                }
                            }
                        }
                    }
                    else if(attrName.equalsIgnoreCase("SMS"))
                    {
                        // Handled exactly like IDV, but the values go into SMSSku.
                        if (SMSSku == null) SMSSku = new clsSku();
                        Node tmpvalueNode = ClsXmlDocument.getFirstNamedChild(n, "Value");
                        if (tmpvalueNode.hasChildNodes())
                        {
                            NodeList list1 = tmpvalueNode.getChildNodes();
                            for (int i = 0; i < list1.getLength(); i++)
                            {
                                Node tmpNode = list1.item(i);
                                String sss = tmpNode.getTextContent();
                                if (tmpNode.getNodeName().equalsIgnoreCase("name"))
                                { SMSSku._strName = sss;}
                                if (tmpNode.getNodeName().equalsIgnoreCase("ID"))
                                    { SMSSku._id = sss;}
                                if (tmpNode.getNodeName().equalsIgnoreCase("Description"))
                                    { SMSSku._strDescription = sss;}
                                if (tmpNode.getNodeName().equalsIgnoreCase("Price"))
                                    { SMSSku._price = sss;}
                                if (tmpNode.getNodeName().equalsIgnoreCase("enabled"))
                                {
                                    if (sss.equalsIgnoreCase("true"))
                                    {SMSSku._enabled = true;}
                                    else
                                    {SMSSku._enabled = false;}
                                }
                            }
                        }
                    }
                    else if (attrName.equalsIgnoreCase("DS_FLAG"))
                    { _attrDocusignFlag = Integer.parseInt(value);			}
                    else if (attrName.equalsIgnoreCase("DS_GracePeriodEndDate"))
                    { _attrDocusignGraceEnd = XmlUtil.parseXsdDateTime(value);	}
            else if (attrName.equalsIgnoreCase("ATTACHPDFDATA"))
            { _attrAttachPdfData = Boolean.parseBoolean(value); }
                }
                catch(Exception nnx)
                { continue; }
            }
        }
        // Applied after all overrides, so in applet mode the forms advisor and info tab stay off
        // whatever the server sent.
        if(MainPanel._FromApplet)
        {
            _attrFormsAdvisor = ATTR_INACTIVE;
            _attrMyInfoTab = ATTR_INACTIVE;
        }
        
        // With the e-signatures tab off, these two show flags are forced to 0.
        // _attrShowAuthentisign and the token count stay as sent, so showSignixInfo can still be
        // true when tokens are above zero.
        if (_attrESignaturesTab == ATTR_INACTIVE)
        {
            _attrShowDocusign = ATTR_INACTIVE;
            _attrShowSignix = ATTR_INACTIVE;
        }
        // Example: when no count was received, -1 becomes 0, and showSignixInfo then depends on
        // _attrShowSignix alone.
        if (_attrSignixTokensCount == -1)
            {_attrSignixTokensCount = 0;};

        // Example: USEMYDOX false with no MYDOXOPTION or UseMyDoxVersion gives option 0, while a
        // MYDOXOPTION of 3 is kept unchanged.
        if (!myDoxOptionSent)
            _attrMyDoxOption = _attrUseMyDox ? 1 : 0;

        // Locations
        node = ClsXmlDocument.getSingleNode(userProfile, "Locations");
           // A present Locations element replaces the list; when it is absent, the previous
           // entries remain. No node-type check is made, so every child node becomes one
           // clsLocations entry.
           if(node != null)
        {
            Locations.clear();// ensure it's not already populated
            NodeList nodelist = node.getChildNodes();
            for(int i = 0; i < nodelist.getLength(); ++i)
            {
                Node oned = nodelist.item(i);
                clsLocations oloc = new clsLocations();
                Node tmpNode;
                tmpNode = ClsXmlDocument.getSingleNode(oned, "LocationId");
                if(tmpNode != null)
                {
                    oloc._locationId = tmpNode.getTextContent();
                }
                tmpNode = ClsXmlDocument.getSingleNode(oned, "StatusId");
                if(tmpNode != null)
                {
                    oloc._statusId = tmpNode.getTextContent();
                }
                tmpNode = ClsXmlDocument.getSingleNode(oned, "StatusName");
                if(tmpNode != null)
                {
                    oloc._statusName = tmpNode.getTextContent();
                }
                tmpNode = ClsXmlDocument.getSingleNode(oned, "StatusClass");
                if(tmpNode != null)
                {
                    oloc._statusClass = tmpNode.getTextContent();
                }
                tmpNode = ClsXmlDocument.getSingleNode(oned, "StatusDescription");
                if(tmpNode != null)
                {
                    oloc._statusDescription = tmpNode.getTextContent();
                }
                // Name
                tmpNode = ClsXmlDocument.getSingleNode(oned, "Name");
                if(tmpNode != null)
                {
                    oloc._name = tmpNode.getTextContent();
                }
                // Description
                tmpNode = ClsXmlDocument.getSingleNode(oned, "Description");
                if(tmpNode != null)
                {
                    oloc._description = tmpNode.getTextContent();
                }
                // Address
                tmpNode = ClsXmlDocument.getSingleNode(oned, "Address");
                if(tmpNode != null)
                {
                    oloc._address = tmpNode.getTextContent();
                }
                // City
                tmpNode = ClsXmlDocument.getSingleNode(oned, "City");
                if(tmpNode != null)
                {
                    oloc._city = tmpNode.getTextContent();
                }
                // State
                tmpNode = ClsXmlDocument.getSingleNode(oned, "State");
                if(tmpNode != null)
                {
                    oloc._state = tmpNode.getTextContent();
                }
                // Zip
                tmpNode = ClsXmlDocument.getSingleNode(oned, "Zip");
                if(tmpNode != null)
                {
                    oloc._zip = tmpNode.getTextContent();
                }
                // Phone
                tmpNode = ClsXmlDocument.getSingleNode(oned, "Phone");
                if(tmpNode != null)
                {
                    oloc._phone = tmpNode.getTextContent();
                }
                // PhoneExt
                tmpNode = ClsXmlDocument.getSingleNode(oned, "PhoneExt");
                if(tmpNode != null)
                {
                    oloc._phoneExt = tmpNode.getTextContent();
                }
                // Fax
                tmpNode = ClsXmlDocument.getSingleNode(oned, "Fax");
                if(tmpNode != null)
                {
                    oloc._fax = tmpNode.getTextContent();
                }
                // Created
                tmpNode = ClsXmlDocument.getSingleNode(oned, "Created");
                if(tmpNode != null)
                {
                    oloc._created = tmpNode.getTextContent();
                }
                // AddressId
                tmpNode = ClsXmlDocument.getSingleNode(oned, "AddressId");
                if(tmpNode != null)
                {
                    // AddressId goes through Integer.parseInt. Bad text throws out of loadProfile
                    // after the list was cleared, leaving only the entries added so far.
                    oloc._addressId = Integer.parseInt(tmpNode.getTextContent());
                }
                Locations.add(oloc);
            }
        }
        
    }

        /**
         * Appends elements to profile using its owner document, in a fixed order: identity and
         * contact fields, attributes, engine data, Locations, then Metadata. Existing children are
         * not removed, so a second call on the same element writes the elements again. Names such
         * as NrdsNumber, Role and ShowSignix match the ones loadProfile reads.
         */
        public void saveProfile(Element profile)
        {
            Element attr;
            org.w3c.dom.Document doc = profile.getOwnerDocument();
            
            Element NrdsFirstName = doc.createElement("NrdsFirstName");
            NrdsFirstName.setTextContent(_strNrdsFirstName);
            profile.appendChild(NrdsFirstName);
            
            Element NrdsLastName = doc.createElement("NrdsLastName");
            NrdsLastName.setTextContent(_strNrdsLastName);
            profile.appendChild(NrdsLastName);
            
            Element NrdsNumber = doc.createElement("NrdsNumber");
            NrdsNumber.setTextContent(_strNrdsNumber);
            profile.appendChild(NrdsNumber);
            
            Element IsBrokerAdmin = doc.createElement("IsBrokerAdmin");
            // String concatenation gives true or false, which Boolean.parseBoolean reads back.
            IsBrokerAdmin.setTextContent(""+_IsBrokerAdmin);
            profile.appendChild(IsBrokerAdmin);
            
            Element LocationId = doc.createElement("PrimaryLocationId");
            LocationId.setTextContent(_strPrimaryLocationId);
            profile.appendChild(LocationId);
            
            Element DefaultLocationId = doc.createElement("LocationId");
            DefaultLocationId.setTextContent(_strDefaultLocationId);
            profile.appendChild(DefaultLocationId);
            
            Element DefaultAddressId = doc.createElement("DefaultAddressId");
            // An unset id is written as -1.
            DefaultAddressId.setTextContent(_DefaultAddressId+"");
            profile.appendChild(DefaultAddressId);
            
            Element ContactId = doc.createElement("ContactId");
            ContactId.setTextContent(_strContactId);
            profile.appendChild(ContactId);
            
            Element AccountId = doc.createElement("AccountId");
            AccountId.setTextContent(_strAccountId);
            profile.appendChild(AccountId);
            
            Element AssociationId = doc.createElement("AssociationId");
            AssociationId.setTextContent(_strAssociationId);
            profile.appendChild(AssociationId);
            
            Element RedemptionCode = doc.createElement("RedemptionCode");
            RedemptionCode.setTextContent(_strRedemptionCode);
            profile.appendChild(RedemptionCode);
            
            Element Email = doc.createElement("Email");
            Email.setTextContent(_strEMail);
            profile.appendChild(Email);
            
            Element FirstName = doc.createElement("FirstName");
            FirstName.setTextContent(_strFirstName);
            profile.appendChild(FirstName);
            
            Element LastName = doc.createElement("LastName");
            LastName.setTextContent(_strLastName);
            profile.appendChild(LastName);
            
            Element DisplayName = doc.createElement("DisplayName");
            DisplayName.setTextContent(_strDisplayName);
            profile.appendChild(DisplayName);
            
            Element CompanyName = doc.createElement("CompanyName");
            CompanyName.setTextContent(_strCompanyName);
            profile.appendChild(CompanyName);
            
            Element MemberGuid = doc.createElement("MemberGuid");
            MemberGuid.setTextContent(_strMemberId);
            profile.appendChild(MemberGuid);
            
            Element Address = doc.createElement("Address");
            Address.setTextContent(_strAddress);
            profile.appendChild(Address);
            
            Element City = doc.createElement("City");
            City.setTextContent(_strCity);
            profile.appendChild(City);
            
            Element State = doc.createElement("State");
            State.setTextContent(_strState);
            profile.appendChild(State);
            
            Element Zip = doc.createElement("Zip");
            Zip.setTextContent(_strZip);
            profile.appendChild(Zip);
            
            Element Phone = doc.createElement("Phone");
            Phone.setTextContent(_strPhone);
            profile.appendChild(Phone);
            
            Element PhoneExt = doc.createElement("PhoneExt");
            PhoneExt.setTextContent(_strPhoneExt);
            profile.appendChild(PhoneExt);
            
            Element Fax = doc.createElement("Fax");
            Fax.setTextContent(_strFax);
            profile.appendChild(Fax);
            
            Element Settings = doc.createElement("Settings");
            Settings.setTextContent(_strSettings);
            profile.appendChild(Settings);
            
            Element UserName = doc.createElement("UserName");
            UserName.setTextContent(_strUserName);
            profile.appendChild(UserName);
            
            Element Role = doc.createElement("Role");
            Role.setTextContent(_strRole);
            profile.appendChild(Role);
            
            
            // Attribute values are written as decimal text or as true and false, the forms that
            // the matching parseInt and parseBoolean calls read back.
            attr = doc.createElement("ShowTarNetSheets");
            attr.setTextContent(""+_attrTarNetSheets);
            profile.appendChild(attr);

            attr = doc.createElement("ShowDocuments");
            attr.setTextContent(""+_DocManagerAllowed);
            profile.appendChild(attr);

            attr = doc.createElement("CANMODIFYZFONAME");
            attr.setTextContent(""+_canModifyZFOName);
            profile.appendChild(attr);

            attr = doc.createElement("SHOWZIPVAULT");
            attr.setTextContent(""+_attrShowZipVault);
            profile.appendChild(attr);

            attr = doc.createElement("RetentionPolicy");
            attr.setTextContent(""+_attrRetentionPolicy);
            profile.appendChild(attr);

            attr = doc.createElement("ShowFormsAdvisor");
            attr.setTextContent(""+_attrFormsAdvisor);
            profile.appendChild(attr);

            attr = doc.createElement("ShowZipformStore");
            attr.setTextContent(""+_attrZipformStore);
            profile.appendChild(attr);

            attr = doc.createElement("ShowMyInfoTab");
            attr.setTextContent(""+_attrMyInfoTab);
            profile.appendChild(attr);

            attr = doc.createElement("ShowESignaturesTab");
            attr.setTextContent(""+_attrESignaturesTab);
            profile.appendChild(attr);

            attr = doc.createElement("HIDE_SIGNIX_PREVIEW_BUTTON");
            attr.setTextContent(_hideSignPreviewButton+"");
            profile.appendChild(attr);

            attr = doc.createElement("ShowSignix");
            attr.setTextContent(""+_attrShowSignix);
            profile.appendChild(attr);

            attr = doc.createElement("ShowDocusign");
            attr.setTextContent(""+_attrShowDocusign);
            profile.appendChild(attr);

            attr = doc.createElement("ShowAuthentisign");
            attr.setTextContent(""+_attrShowAuthentisign);
            profile.appendChild(attr);

            attr = doc.createElement("HideDocusignAccountButton");
            attr.setTextContent(_attrHideDocusignAccountButton+"");
            profile.appendChild(attr);

            attr = doc.createElement("HideFormControls");
            attr.setTextContent(""+_attrHideFormControls);
            profile.appendChild(attr);

            attr = doc.createElement("Demo");
            attr.setTextContent(""+_attrDemo);
            profile.appendChild(attr);

            attr = doc.createElement("UseMyDox");
            attr.setTextContent(""+_attrUseMyDox);
            profile.appendChild(attr);

            attr = doc.createElement("MyDoxOption");
            attr.setTextContent(""+_attrMyDoxOption);
            profile.appendChild(attr);

            attr = doc.createElement("MyDoxEditable");
            attr.setTextContent(""+_attrMyDoxEditable);
            profile.appendChild(attr);

            attr = doc.createElement("SIGNIXUNLIMITED");
            attr.setTextContent(""+_attrSignixUnlimited);
            profile.appendChild(attr);

            attr = doc.createElement("UseMyDoxWizard");
            // While _attrUseMyDoxWizard is null, concatenation writes the four letters null.
            attr.setTextContent(""+_attrUseMyDoxWizard);
            profile.appendChild(attr);

            attr = doc.createElement("USEMYDOXCLIENTPREF");
            attr.setTextContent(_attrUseMyDoxClientPref);
            profile.appendChild(attr);

            attr = doc.createElement("AUTHENTISIGNID");
            attr.setTextContent(_attrAuthentisignId);
            profile.appendChild(attr);

            attr = doc.createElement("ISREALFAST");
            attr.setTextContent(""+_attrIsRealFast);
            profile.appendChild(attr);

            attr = doc.createElement("ShowMLSConnect");
            attr.setTextContent(""+_attrMLSConnect);
        profile.appendChild(attr);

            attr = doc.createElement("UseCDN");
            attr.setTextContent(""+_attrUseCDN);
            profile.appendChild(attr);

            attr = doc.createElement("AppDisableGraceStart");
            attr.setTextContent(""+_attrAppDisableGraceStart);
            profile.appendChild(attr);

            attr = doc.createElement("AppDisableGracePeriod");
            attr.setTextContent(""+_attrAppDisableGracePeriod);
            profile.appendChild(attr);

            attr = doc.createElement("MLSFiles");
            // mlsFiles keeps its trailing comma, for example North,South,.
            attr.setTextContent(mlsFiles);
            profile.appendChild(attr);

            attr = doc.createElement("EngineExpirationDate");
            // Uses the same MM/dd/yy pattern that loadProfile parses, so 15 March 2027 is written
            // as 03/15/27.
            attr.setTextContent(new SimpleDateFormat("MM/dd/yy", Locale.US).format(engineExpirationDate));
            profile.appendChild(attr);

            attr = doc.createElement("EngineName");
            // engineName is null on a new object until an EngineName element has been read.
            attr.setTextContent(engineName);
            profile.appendChild(attr);
            
            attr = doc.createElement("HideFormControls");
            attr.setTextContent(""+_attrHideFormControls);
            profile.appendChild(attr);

            attr = doc.createElement("Demo");
            attr.setTextContent(""+_attrDemo);
            profile.appendChild(attr);

            attr = doc.createElement("ASSOCLOGIN2ZFO");
            attr.setTextContent(""+_attrAssociationLogin);
            profile.appendChild(attr);

            attr = doc.createElement("SignixTokensCount");
            attr.setTextContent(""+_attrSignixTokensCount);
            profile.appendChild(attr);

            //Logos
            Role = doc.createElement("Logos");
            // The Role variable was reused above for this Logos element, which carries _strLogos.
            Role.setTextContent(_strLogos);
            profile.appendChild(Role);

            attr = doc.createElement("DS_FLAG");
            attr.setTextContent(""+_attrDocusignFlag);
            profile.appendChild(attr);

            // Leaving the element out when the date is null means loadProfile never sees an empty
            // date to parse.
            if (_attrDocusignGraceEnd != null)
            {
                attr = doc.createElement("DS_GracePeriodEndDate");
                attr.setTextContent(XmlUtil.printXsdDateTime(_attrDocusignGraceEnd));
                profile.appendChild(attr);
            }

            attr = doc.createElement("ATTACHPDFDATA");
            attr.setTextContent(""+_attrAttachPdfData);
            profile.appendChild(attr);

            Element ZFOLocation;
            // The Locations wrapper is written even when the list is empty. loadProfile treats
            // each of its children as a location whatever its name, so the ZFOLocation entries
            // load back.
            Element _Locations = doc.createElement("Locations");
            for(clsLocations oloc : Locations)
            {
                ZFOLocation = doc.createElement("ZFOLocation");
                oloc.save(ZFOLocation, doc);
                _Locations.appendChild(ZFOLocation);
        }
            profile.appendChild(_Locations);
            
            Element metadata = doc.createElement("Metadata");
            
            // Arrays filled by loadProfile always have two slots; this guard only skips a null or
            // shorter array.
            if(pcProductUpdateUrls != null && pcProductUpdateUrls.length > 1)
            {
                Element pcProductUpdate = doc.createElement("PCProductUpdateUrl");
                Element pcPuUrl1 = doc.createElement("PrimaryUrl");
                pcPuUrl1.setTextContent(pcProductUpdateUrls[0]);
                Element pcPuUrl2 = doc.createElement("SecondaryUrl");
                pcPuUrl2.setTextContent(pcProductUpdateUrls[1]);
                pcProductUpdate.appendChild(pcPuUrl1);
                pcProductUpdate.appendChild(pcPuUrl2);
                metadata.appendChild(pcProductUpdate);
            }
            
            if(macProductUpdateUrls != null && macProductUpdateUrls.length > 1)
            {
                Element macProductUpdate = doc.createElement("MacProductUpdateUrl");
                Element macPuUrl1 = doc.createElement("PrimaryUrl");
                macPuUrl1.setTextContent(macProductUpdateUrls[0]);
                Element macPuUrl2 = doc.createElement("SecondaryUrl");
                macPuUrl2.setTextContent(macProductUpdateUrls[1]);
                macProductUpdate.appendChild(macPuUrl1);
                macProductUpdate.appendChild(macPuUrl2);
                metadata.appendChild(macProductUpdate);
            }
            
            if(libraryUpdateUrls != null && libraryUpdateUrls.length > 1)
            {
                Element libraryUpdate = doc.createElement("LibraryUpdateUrl");
                Element luUrl1 = doc.createElement("PrimaryUrl");
                luUrl1.setTextContent(libraryUpdateUrls[0]);
                Element luUrl2 = doc.createElement("SecondaryUrl");
                luUrl2.setTextContent(libraryUpdateUrls[1]);
                libraryUpdate.appendChild(luUrl1);
                libraryUpdate.appendChild(luUrl2);
                metadata.appendChild(libraryUpdate);
            }
            
            // Both MLS service URLs are written even when empty, unlike the update URL groups.
            Element elm = doc.createElement("MlsSearchServiceUrl");
            elm.setTextContent(mlsSearchServiceUrl);
            metadata.appendChild(elm);
            
            elm = doc.createElement("MlsUpdateServiceUrl");
            elm.setTextContent(mlsUpdateServiceUrl);
            metadata.appendChild(elm);
            
            elm = doc.createElement("UpdaterBuildNumber");
            elm.setTextContent(""+updaterBuildNumber);
            metadata.appendChild(elm);
            
            elm = doc.createElement("UpdaterJarFile");
            elm.setTextContent(""+updaterJarFile);
            metadata.appendChild(elm);
            
            elm = doc.createElement("MinimumBuildNumber");
            elm.setTextContent(""+minimumBuildNumber);
            metadata.appendChild(elm);

            // Metadata is attached here. The later appendChild calls on the same element move it
            // rather than copy it, so the profile ends with one Metadata child that still receives
            // the script and price elements added after this point.
            profile.appendChild(metadata);
            
            elm = doc.createElement("LaunchUpdaterScript");
            // Scripts are XML-encoded here, and loadProfile trims and then decodes them.
            elm.setTextContent(XmlUtil.xmlEncode(launchUpdaterScript,true));
            metadata.appendChild(elm);

            profile.appendChild(metadata);

            elm = doc.createElement("VistaScript");
            elm.setTextContent(XmlUtil.xmlEncode(vistaScript,true));
            metadata.appendChild(elm);

            profile.appendChild(metadata);

            elm = doc.createElement("StartupScript");
            elm.setTextContent(XmlUtil.xmlEncode(startupScript,true));
            metadata.appendChild(elm);

            profile.appendChild(metadata);

            elm = doc.createElement("IDV_PRICE");
            elm.setTextContent(XmlUtil.xmlEncode(String.valueOf(_attrIDVPrice),true));
            metadata.appendChild(elm);

            profile.appendChild(metadata);

        }
            
        /**
         * True when either the token count or the show flag is above zero. Example: 5 tokens with
         * _attrShowSignix 0 gives true, and 0 tokens with _attrShowSignix 0 gives false. The
         * second case is also what an e-signatures tab of 0 produces unless tokens arrived.
         */
        public boolean showSignixInfo()
            {
                return _attrSignixTokensCount > 0 || _attrShowSignix > 0;
            }
            
        /**
         * Both 1 and the default 2 count as shown. 0 hides, including when loadProfile forced it
         * off because the e-signatures tab was 0.
         */
        public boolean showDocusignInfo()
            {
                return _attrShowDocusign > 0;
            }
            
        /**
         * Only 0, the default, shows the button; any other number hides it.
         */
        public boolean showDocusignButton()
            {
            return _attrHideDocusignAccountButton == 0;
        }

        public boolean showAuthentisignInfo()
        {
            return _attrShowAuthentisign > 0;
        }

        /**
         * False once EngineName ZFV has set _attrHideFormControls to 1.
         */
        public boolean showFormControls()
        {
        return _attrHideFormControls == 0;
        }

        public boolean isDemo()
        {
        return _attrDemo == 0;
        }

        public boolean isRealFast()
        {
        return _attrIsRealFast;
        }

        /**
         * Takes the current time in UTC and shifts it by serverTimeOffset to estimate the server's
         * clock now. Example: with an offset of +5000 the result is five seconds ahead of the
         * local clock.
         */
        public Calendar getServerTime()
        {
            return applyServerOffset(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        }

    /**
     * Returns a shifted clone, leaving the caller's calendar unchanged. The offset is added in
     * steps that each fit an int.
     */
    public Calendar applyServerOffset(Calendar cal)
    {
        Calendar tmp = (Calendar) cal.clone();

        // Calendar.add takes an int, so large offsets are applied in chunks
        long offset = serverTimeOffset;
        if ( offset > 0 )
        {
            // Example: an offset of 3,000,000,000 ms adds 2,147,483,647 once, leaving 852,516,353
            // for the final add.
            while (offset > Integer.MAX_VALUE)
            {
                tmp.add(Calendar.MILLISECOND, Integer.MAX_VALUE);
                offset -= Integer.MAX_VALUE;
            }
        }
        else
        {
            // Negative offsets step by -2,147,483,647, the negated maximum, until the remainder
            // lies between -2,147,483,647 and 0.
            while (offset < (-1 * Integer.MAX_VALUE))
            {
                tmp.add(Calendar.MILLISECOND, (Integer.MAX_VALUE * -1));
                offset += Integer.MAX_VALUE;
            }
        }
        // After either loop the remainder is within int range, so the cast loses nothing.
        tmp.add(Calendar.MILLISECOND, (int) offset);
        return tmp;
    }


    }
