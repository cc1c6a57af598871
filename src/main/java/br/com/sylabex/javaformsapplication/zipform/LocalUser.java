/*
 * Holds one user of this computer: sign-in and activation credentials, display preferences and
 * colors, e-signature settings, the server's UserProfile and the library lists. The preference
 * fields travel two ways through writeOptions and readOptions: as the <Options/> string kept on
 * the server, and inside the <User> element of the local users file, where saveXml adds the
 * credentials and a nested <UserProfile>. Reading keeps the current value for any attribute that
 * is missing or malformed, so options from the server override only what they name. Which
 * signature engines are offered is worked out from the profile on each call.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.ui.HighlightChooserPanel;

import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//
// A user known on this computer: the credentials that sign him in, his preferences and
// the profile that the server gives for him.
//
public class LocalUser {

    /**
     * The constant names are written and matched as the signEngine option, so renaming one makes a
     * saved choice unreadable and the fallback applies.
     */
    public enum SignEngine {
        AUTHENTISIGN,
        DOCUSIGN,
        SIGNIX
    }

    // online account (user name and password) and whether it is an association's login
    public String _strUserID = "";
    public String _strPassword = "";
    public boolean _strFromAssociation = false;
    public String zfoMemberGuid = "";

    // activation credentials: user name and password...
    public String _strActivationUser = "";
    public String _strActivationPassword = "";
    // ...or NRDS last name and number...
    private String _strActivationLastName = "";
    private String _strActivationNrdsNum = "";
    // ...or the two ids of an association
    private String _strID1 = "";
    private String _strID2 = "";
    private String _strAssociationID = "";

    public String _strDefaultInterestRate = "";
    public String _strLanguage = "";

    public UserProfile userProfile = new UserProfile();
    public ArrayList<ClsLibraryDetail> libraries = new ArrayList<ClsLibraryDetail>();
    // the libraries in the order the server gave them
    private ArrayList<ClsLibraryDetail> _loadedLibraries = new ArrayList<ClsLibraryDetail>();

    // preferences
    private boolean _autoLoadLastTransaction = false;
    private String _strLastTransaction = "";
    private boolean _useTemplateData = true;
    private boolean _confirmFormRemove = true;
    private boolean _autoLogin = false;
    private boolean _autoOpenCS = false;
    private boolean _sendNotifications = true;
    private boolean _doNotShowSmartScriptHelp = false;
    private int _intTimeIntervalToSave = 0;
    // 0 sync now, 1 sync always, 2 never sync
    private int _intAutoSync = 1;
    private Color _activeTextColor = Color.BLACK;
    private Color _activeFieldColor = new Color(255, 255, 204);
    private Color _activeOverrideColor = new Color(255, 221, 221);
    private Color _inactiveFieldColor = new Color(221, 234, 255);
    private Color _hilightColor = HighlightChooserPanel.getDefaultColor();

    // e-signatures
    private SignEngine _selectedSignatureEngine = null;
    private String _strAuthentisignId = "";
    /**
     * Starts as this machine's time zone id. readOptions replaces it whenever the attribute is
     * present, even if it is empty.
     */
    private String _strAuthentisignTimeZone = TimeZone.getDefault().getID();
    private int _intSignixTokens = 0;
    // DocuSign sign-in: e-mail and password, or the linked account's tokens
    private DocusignLogin _docusignLogin = new DocusignLogin();

    public String getActivationLastName() { return _strActivationLastName; }
    public void setActivationLastName(String value) { _strActivationLastName = value; }
    public String getActivationNrdsNum() { return _strActivationNrdsNum; }
    public void setActivationNrdsNum(String value) { _strActivationNrdsNum = value; }
    public String getActivationUser() { return _strActivationUser; }
    public void setActivationUser(String value) { _strActivationUser = value; }
    public String getActivationPassword() { return _strActivationPassword; }
    public void setActivationPassword(String value) { _strActivationPassword = value; }
    public String getID1() { return _strID1; }
    public void setID1(String value) { _strID1 = value; }
    public String getID2() { return _strID2; }
    public void setID2(String value) { _strID2 = value; }
    public String getAssociationID() { return _strAssociationID; }
    public void setAssociationID(String value) { _strAssociationID = value; }

    public boolean autoLoadLastTransaction() { return _autoLoadLastTransaction; }
    public void setAutoLoadLastTransaction(boolean value) { _autoLoadLastTransaction = value; }
    /**
     * An empty stored path, the default, gives new File(""), not null.
     */
    public File getFilenameLastTransaction() { return new File(_strLastTransaction); }
    /**
     * Null clears the setting; otherwise the absolute path is kept, so the file is found from any
     * working directory.
     */
    public void setFilenameLastTransaction(File file) { _strLastTransaction = file == null ? "" : file.getAbsolutePath(); }
    public boolean useTemplateData() { return _useTemplateData; }
    public void setUseTemplateData(boolean value) { _useTemplateData = value; }
    public boolean confirmFormRemove() { return _confirmFormRemove; }
    public void setConfirmFormRemove(boolean value) { _confirmFormRemove = value; }
    public boolean isAutoLogin() { return _autoLogin; }
    public void setAutoLogin(boolean value) { _autoLogin = value; }
    public boolean getAutoOpenCS() { return _autoOpenCS; }
    public void setAutoOpenCS(boolean value) { _autoOpenCS = value; }
    // opens the cover sheet when mail or fax is sent
    public boolean autoOpenCoverSheet() { return _autoOpenCS; }
    public boolean getSendNotifications() { return _sendNotifications; }
    public void setSendNotifications(boolean value) { _sendNotifications = value; }
    public boolean doNotShowSmartScriptHelp() { return _doNotShowSmartScriptHelp; }
    public void setDoNotShowSmartScriptHelp(boolean value) { _doNotShowSmartScriptHelp = value; }
    // minutes between automatic saves, 0 for none
    public int getTimeIntervalToSave() { return _intTimeIntervalToSave; }
    public void setTimeIntervalToSave(int minutes) { _intTimeIntervalToSave = minutes; }
    public int getAutoSync() { return _intAutoSync; }
    public void setAutoSync(int value) { _intAutoSync = value; }

    public Color getActiveTextColor() { return _activeTextColor; }
    public void setActiveTextColor(Color color) { _activeTextColor = color; }
    public Color getActiveFieldColor() { return _activeFieldColor; }
    public void setActiveFieldColor(Color color) { _activeFieldColor = color; }
    // background of a field whose calculated value the user has overridden
    public Color getActiveOverrideColor() { return _activeOverrideColor; }
    public Color getInactiveFieldColor() { return _inactiveFieldColor; }
    public void setInactiveFieldColor(Color color) { _inactiveFieldColor = color; }
    public Color getHilightColor() { return _hilightColor; }
    public void setHilightColor(Color color) { _hilightColor = color; }

    public String getAuthentisignId() { return _strAuthentisignId; }
    public void setAuthentisignId(String id) { _strAuthentisignId = id; }
    public String getAuthentisignTimeZone() { return _strAuthentisignTimeZone; }
    public void setAuthentisignTimeZone(String zoneId) { _strAuthentisignTimeZone = zoneId; }
    public int getSignixTokens() { return _intSignixTokens; }
    public void setSignixTokens(int tokens) { _intSignixTokens = tokens; }
    public DocusignLogin getDocusignLogin() { return _docusignLogin; }
    public void setDocusignLogin(DocusignLogin login) { _docusignLogin = login; }

    public String getLanguage() {
        return _strLanguage;
    }

    public String getDisplayName() {
        // A display name of only spaces counts as none. Next comes first plus last name, then the
        // user id: a blank display name with first name "A" and an empty last name gives "A".
        if (userProfile._strDisplayName.trim().length() > 0) {
            return userProfile._strDisplayName.trim();
        }
        String name = (userProfile._strFirstName + " " + userProfile._strLastName).trim();
        return name.length() > 0 ? name : _strUserID;
    }

    // the name that tells the users of this computer apart
    public String getName() {
        // Prefers the user id over getDisplayName, which itself falls back to the id, so an empty
        // id gives the profile's name or an empty string.
        return _strUserID.length() > 0 ? _strUserID : getDisplayName();
    }

    public boolean isRealFast() {
        return userProfile.isRealFast();
    }

    public boolean showESignaturesTab() {
        return userProfile._attrESignaturesTab > 0;
    }

    public boolean hasSignixEnabled() {
        return userProfile.showSignixInfo();
    }

    public boolean hasAuthentisignEnabled() {
        return userProfile.showAuthentisignInfo();
    }

    /**
     * Rebuilt from the profile on every call, always in the order AUTHENTISIGN, DOCUSIGN, SIGNIX.
     */
    public List<SignEngine> getAvailableSignEngines() {
        ArrayList<SignEngine> engines = new ArrayList<SignEngine>();
        if (userProfile.showAuthentisignInfo()) {
            engines.add(SignEngine.AUTHENTISIGN);
        }
        if (userProfile.showDocusignInfo()) {
            engines.add(SignEngine.DOCUSIGN);
        }
        if (userProfile.showSignixInfo()) {
            engines.add(SignEngine.SIGNIX);
        }
        return engines;
    }

    // the chosen engine while the profile offers it, otherwise the first one offered
    public SignEngine getSelectedSignatureEngine() {
        List<SignEngine> engines = getAvailableSignEngines();
        if (_selectedSignatureEngine != null && engines.contains(_selectedSignatureEngine)) {
            return _selectedSignatureEngine;
        }
        // With nothing offered it still returns AUTHENTISIGN, so the result is never null. For
        // example, a saved SIGNIX that the profile no longer offers, with only DOCUSIGN offered,
        // gives DOCUSIGN.
        return engines.isEmpty() ? SignEngine.AUTHENTISIGN : engines.get(0);
    }

    public void setSelectedSignatureEngine(SignEngine engine) {
        _selectedSignatureEngine = engine;
    }

    /**
     * @return true when the two values are this user's credentials of one kind and his profile is loaded
     */
    public boolean validate(String value1, String value2) {
        // Without a member id nothing validates. Empty inputs are refused, so empty stored
        // credentials can never match.
        if (userProfile._strMemberId.length() == 0 || value1.length() == 0 || value2.length() == 0) {
            return false;
        }
        // The last name and user name compare ignoring case and everything else compares exactly.
        // Both values must come from one kind, so a user name paired with an NRDS number fails.
        return (value1.equalsIgnoreCase(_strActivationLastName) && value2.equals(_strActivationNrdsNum))
                || (value1.equalsIgnoreCase(_strActivationUser) && value2.equals(_strActivationPassword))
                || (value1.equals(_strID1) && value2.equals(_strID2));
    }

    /**
     * Loads this user's profile from the server with the credentials set on the service.
     */
    public void downloadProfile(ZipFormServices webService) throws RemoteCallFailure {
        // A null reply keeps the current profile, and the new profile is assigned only after
        // loadProfile has run on it.
        Node profile = webService.getZFOUserProfile();
        if (profile != null) {
            UserProfile up = new UserProfile();
            up.loadProfile(profile);
            userProfile = up;
        }
    }

    // fetches the user's libraries and their forms on a thread of its own, which it returns started
    public Thread getlibrariesFromServer(final ZipFormServices webService) throws RemoteCallFailure {
        // libraries is reliable only after joining the returned thread. A RemoteCallFailure is
        // only printed and leaves both lists as they were.
        Thread thread = new Thread("libraries") {
            @Override
            public void run() {
                try {
                    ArrayList<ClsLibraryDetail> list = webService.getUserLibrariesAndForms();
                    libraries = list;
                    // A copy, so _loadedLibraries keeps the server's order whatever is later done
                    // to libraries.
                    _loadedLibraries = new ArrayList<ClsLibraryDetail>(list);
                } catch (RemoteCallFailure e) {
                    System.out.println("LocalUser.getlibrariesFromServer(): " + e.getMessage());
                }
            }
        };
        thread.start();
        return thread;
    }

    public ArrayList<ClsLibraryDetail> getLoadedLibraries() {
        return _loadedLibraries;
    }

    /**
     * Applies the preferences that the profile brings from the server (see getOptionsXml).
     */
    public void loadOnlineOptions() {
        String xml = userProfile._strXmlOptions;
        // No options, or only whitespace, leaves every preference as it is.
        if (xml == null || xml.trim().length() == 0) {
            return;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
            // Only the root element's attributes are read, whatever the root is named.
            readOptions(doc.getDocumentElement());
        } catch (Exception e) {
            // the local preferences stay in force
            System.err.println("LocalUser.loadOnlineOptions(): unreadable options: " + e.getMessage());
        }
    }

    /**
     * @return the preferences as an <Options/> element, as they are kept on the server
     */
    public String getOptionsXml() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element options = doc.createElement("Options");
            doc.appendChild(options);
            writeOptions(options);
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Without the declaration the string is just the element, such as <Options
            // autoLogin="false" .../>.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            // Failures surface as an unchecked exception that keeps the cause, so callers need no
            // try.
            throw new IllegalStateException("cannot write the user's options", e);
        }
    }

    private static String colorToString(Color color) {
        // Masks off alpha and pads to six hex digits: new Color(255, 255, 204) gives "#FFFFCC",
        // and black gives "#000000".
        return String.format("#%06X", color.getRGB() & 0xFFFFFF);
    }

    private static Color readColor(Element node, String name, Color defaultColor) {
        String value = node.getAttribute(name);
        // Anything other than # and six hex digits keeps the default, and alpha is never read
        // back; "#FFFFCC" parses to 0xFFFFCC.
        if (value.matches("#[0-9A-Fa-f]{6}")) {
            return new Color(Integer.parseInt(value.substring(1), 16));
        }
        return defaultColor;
    }

    private static boolean readBoolean(Element node, String name, boolean defaultValue) {
        String value = node.getAttribute(name);
        // A missing attribute comes back from getAttribute as "" and keeps the default. Any other
        // text except "true", in any case, reads as false.
        return value.length() > 0 ? Boolean.parseBoolean(value) : defaultValue;
    }

    private static int readInt(Element node, String name, int defaultValue) {
        String value = node.getAttribute(name).trim();
        // After trimming, only an optional minus followed by digits is parsed: " 15 " gives 15,
        // while "1.5" keeps the default.
        return value.matches("-?\\d+") ? Integer.parseInt(value) : defaultValue;
    }

    private static String readString(Element node, String name, String defaultValue) {
        // Uses hasAttribute, so a present but empty attribute sets "" while a missing one keeps
        // the default.
        return node.hasAttribute(name) ? node.getAttribute(name) : defaultValue;
    }

    private void writeOptions(Element node) {
        // These attribute names must match readOptions one for one; a name written but not read,
        // or read but not written, drops that setting on a round trip.
        node.setAttribute("autoLoadLastTransaction", String.valueOf(_autoLoadLastTransaction));
        node.setAttribute("useTemplateData", String.valueOf(_useTemplateData));
        node.setAttribute("confirmFormRemove", String.valueOf(_confirmFormRemove));
        node.setAttribute("autoLogin", String.valueOf(_autoLogin));
        node.setAttribute("autoOpenCoverSheet", String.valueOf(_autoOpenCS));
        node.setAttribute("sendNotifications", String.valueOf(_sendNotifications));
        node.setAttribute("doNotShowSmartScriptHelp", String.valueOf(_doNotShowSmartScriptHelp));
        node.setAttribute("timeIntervalToSave", String.valueOf(_intTimeIntervalToSave));
        node.setAttribute("autoSync", String.valueOf(_intAutoSync));
        node.setAttribute("activeTextColor", colorToString(_activeTextColor));
        node.setAttribute("activeFieldColor", colorToString(_activeFieldColor));
        node.setAttribute("inactiveFieldColor", colorToString(_inactiveFieldColor));
        node.setAttribute("hilightColor", colorToString(_hilightColor));
        node.setAttribute("defaultInterestRate", _strDefaultInterestRate);
        node.setAttribute("language", _strLanguage);
        // With no choice, an empty string is written, which readOptions matches to no constant.
        node.setAttribute("signEngine", _selectedSignatureEngine == null ? "" : _selectedSignatureEngine.name());
        node.setAttribute("authentisignId", _strAuthentisignId);
        node.setAttribute("authentisignTimeZone", _strAuthentisignTimeZone);
    }

    private void readOptions(Element node) {
        _autoLoadLastTransaction = readBoolean(node, "autoLoadLastTransaction", _autoLoadLastTransaction);
        _useTemplateData = readBoolean(node, "useTemplateData", _useTemplateData);
        _confirmFormRemove = readBoolean(node, "confirmFormRemove", _confirmFormRemove);
        _autoLogin = readBoolean(node, "autoLogin", _autoLogin);
        _autoOpenCS = readBoolean(node, "autoOpenCoverSheet", _autoOpenCS);
        _sendNotifications = readBoolean(node, "sendNotifications", _sendNotifications);
        _doNotShowSmartScriptHelp = readBoolean(node, "doNotShowSmartScriptHelp", _doNotShowSmartScriptHelp);
        _intTimeIntervalToSave = readInt(node, "timeIntervalToSave", _intTimeIntervalToSave);
        _intAutoSync = readInt(node, "autoSync", _intAutoSync);
        _activeTextColor = readColor(node, "activeTextColor", _activeTextColor);
        _activeFieldColor = readColor(node, "activeFieldColor", _activeFieldColor);
        _inactiveFieldColor = readColor(node, "inactiveFieldColor", _inactiveFieldColor);
        _hilightColor = readColor(node, "hilightColor", _hilightColor);
        _strDefaultInterestRate = readString(node, "defaultInterestRate", _strDefaultInterestRate);
        _strLanguage = readString(node, "language", _strLanguage);
        // An empty or unknown name leaves the current choice, so a blank saved value cannot clear
        // a choice already made.
        String engine = node.getAttribute("signEngine");
        for (SignEngine se : SignEngine.values()) {
            if (se.name().equals(engine)) {
                _selectedSignatureEngine = se;
            }
        }
        _strAuthentisignId = readString(node, "authentisignId", _strAuthentisignId);
        _strAuthentisignTimeZone = readString(node, "authentisignTimeZone", _strAuthentisignTimeZone);
    }

    /**
     * Writes this user into a <User> element of the local users file.
     */
    public void saveXml(Element node) {
        node.setAttribute("userId", _strUserID);
        node.setAttribute("password", _strPassword);
        node.setAttribute("fromAssociation", String.valueOf(_strFromAssociation));
        node.setAttribute("zfoMemberGuid", zfoMemberGuid);
        node.setAttribute("activationUser", _strActivationUser);
        node.setAttribute("activationPassword", _strActivationPassword);
        node.setAttribute("activationLastName", _strActivationLastName);
        node.setAttribute("activationNrdsNum", _strActivationNrdsNum);
        node.setAttribute("id1", _strID1);
        node.setAttribute("id2", _strID2);
        node.setAttribute("associationId", _strAssociationID);
        node.setAttribute("lastTransaction", _strLastTransaction);
        node.setAttribute("signixTokens", String.valueOf(_intSignixTokens));
        // The _docusignLogin values are flattened into ds attributes that loadXml reads back.
        node.setAttribute("dsEmail", _docusignLogin.getEmail());
        node.setAttribute("dsPassword", _docusignLogin.getPassword());
        node.setAttribute("dsAccessToken", _docusignLogin.getAccessToken());
        node.setAttribute("dsRefreshToken", _docusignLogin.getRefreshToken());
        node.setAttribute("dsExpiration", String.valueOf(_docusignLogin.getExpiration()));
        // The preferences share the <User> element's attributes with the credentials, so their
        // names must not clash.
        writeOptions(node);
        // The profile goes in a child element, which loadXml finds by the name UserProfile.
        Element profile = node.getOwnerDocument().createElement("UserProfile");
        node.appendChild(profile);
        userProfile.saveProfile(profile);
    }

    /**
     * Reads this user from a <User> element of the local users file.
     */
    public void loadXml(Element node) {
        _strUserID = node.getAttribute("userId");
        _strPassword = node.getAttribute("password");
        // A missing attribute comes back as "", which parseBoolean reads as false and the string
        // fields keep as empty.
        _strFromAssociation = Boolean.parseBoolean(node.getAttribute("fromAssociation"));
        zfoMemberGuid = node.getAttribute("zfoMemberGuid");
        _strActivationUser = node.getAttribute("activationUser");
        _strActivationPassword = node.getAttribute("activationPassword");
        _strActivationLastName = node.getAttribute("activationLastName");
        _strActivationNrdsNum = node.getAttribute("activationNrdsNum");
        _strID1 = node.getAttribute("id1");
        _strID2 = node.getAttribute("id2");
        _strAssociationID = node.getAttribute("associationId");
        _strLastTransaction = node.getAttribute("lastTransaction");
        // readInt gives 0 for a missing or non-numeric count.
        _intSignixTokens = readInt(node, "signixTokens", 0);
        _docusignLogin.setEmail(node.getAttribute("dsEmail"));
        _docusignLogin.setPassword(node.getAttribute("dsPassword"));
        _docusignLogin.setAccessToken(node.getAttribute("dsAccessToken"));
        _docusignLogin.setRefreshToken(node.getAttribute("dsRefreshToken"));
        // Only plain digits are parsed, so a missing, negative or malformed expiration becomes 0.
        _docusignLogin.setExpiration(node.getAttribute("dsExpiration").matches("\\d+") ? Long.parseLong(node.getAttribute("dsExpiration")) : 0);
        // The preferences default to the current field values here, so attributes absent from an
        // older file keep those values.
        readOptions(node);
        // Each UserProfile child is loaded in turn and the last one wins; with none, the current
        // profile stays.
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("UserProfile")) {
                UserProfile up = new UserProfile();
                up.loadProfile(n);
                userProfile = up;
            }
        }
    }
}
