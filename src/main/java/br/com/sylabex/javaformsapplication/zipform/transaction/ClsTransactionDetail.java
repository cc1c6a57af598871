package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.io.File;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// The <transaction> node of an open or local transaction or template.
public class ClsTransactionDetail extends ClsTransactionBase {
    /**
     * Also overwritten by ClsXmlDocument when it reads the transaction info stream after this
     * node.
     */
    public boolean _Locked = false;
    public String _strPassword = "";            // password that unlocks a locked transaction
    public String _strLocationOwnerId = "";     // office location the transaction belongs to
    public String _strZfxFileName = "";         // title of the old .zfx file it was imported from
    public Date expirationOverride = null;      // expiration date set for its online documents
    public int retention = 0;                   // retention policy of the user's profile when saved online

    private File _storedFile = null;            // the .xzfx file it was listed from

    /**
     * A template is recognised only by its status being Agent, Office or Global, ignoring case.
     * Any other status, an empty one included, marks a transaction.
     */
    public boolean isTemplate() {
        return _strStatus.equalsIgnoreCase("Agent") || _strStatus.equalsIgnoreCase("Office")
                || _strStatus.equalsIgnoreCase("Global");
    }

    /**
     * Submission status lives in the inherited _hasSignixStatus field, so both accessor names read
     * and write one value.
     */
    public boolean hasSubmissionStatus() {
        return _hasSignixStatus;
    }

    public void setHasSubmissionStatus(boolean hasSubmissionStatus) {
        _hasSignixStatus = hasSubmissionStatus;
    }

    public void setHasCyberSecurity(boolean hasCyberSecurity) {
        _hasCyberSecurity = hasCyberSecurity;
    }

    public File getStoredFile() {
        return _storedFile;
    }

    public void setStoredFile(File file) {
        _storedFile = file;
    }

    @Override
    public void loadXml(Node node, ClsXmlDocument document) {
        // The base attributes are read first. Every attribute here has a default, so an older node
        // without them still loads.
        super.loadXml(node, document);
        _Locked = Boolean.parseBoolean(ClsXmlDocument.getNamedAttribute(node, "locked", "false"));
        _strPassword = ClsXmlDocument.getNamedAttribute(node, "password", "");
        _strLocationOwnerId = ClsXmlDocument.getNamedAttribute(node, "locationOwnerId", "");
        _strZfxFileName = ClsXmlDocument.getNamedAttribute(node, "zfxFileName", "");
        expirationOverride = parseDate(ClsXmlDocument.getNamedAttribute(node, "expirationOverride", ""));
        // Only an optional minus and decimal digits are parsed. " 12 " gives 12; "abc" or "" gives
        // 0.
        String value = ClsXmlDocument.getNamedAttribute(node, "retention", "0").trim();
        retention = value.matches("-?\\d+") ? Integer.parseInt(value) : 0;
    }

    @Override
    public void saveXml(Element node, Document doc) {
        super.saveXml(node, doc);
        node.setAttribute("locked", String.valueOf(_Locked));
        node.setAttribute("password", _strPassword);
        node.setAttribute("locationOwnerId", _strLocationOwnerId);
        node.setAttribute("zfxFileName", _strZfxFileName);
        node.setAttribute("expirationOverride", formatDate(expirationOverride));
        node.setAttribute("retention", String.valueOf(retention));
    }
}
