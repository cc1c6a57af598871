package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.components.ZFEditorKit;

import com.lowagie.text.pdf.PdfWriter;
import com.pelvaren.javaforms.esignatures.preview.TabPanel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base for one signature tab on a form page. Position and size are kept in raw Rainier units, and
 * getBounds scales them for display. Ordering compares only the recipient ID.
 */
public abstract class SignField implements Comparable<SignField> {
    protected int documentID = -1;// What document (form) is this signature
    // associated with
    protected int pageNumber;// Relative to the form
    protected int xPosition;// Pixels on this page from left
    protected int yPosition;// Pixels on this page from top
    protected int width;
    protected int height;// Pixels on the page
    protected String role;// recipient
    protected String displayRole;
    protected String type; // signature
    protected String displayType;
    protected String radioGroup;
    protected String rel; // A 'join' field for signer role
    protected boolean active = true;
    private boolean oldActive = true;
    private TabPanel panel;
    protected RecipientBase recipient;
    protected boolean included;
    protected boolean required;
    protected boolean optional = false;// radioButton and check parameter

    protected boolean oldOptional = false;
    protected boolean live = true; // Added on form -- not on addendum

    public SignField(int page) {
        this.pageNumber = page;
    }

    /**
     * Initialize values from the string
     * 
     * @param params
     */
    public void initialize(String params) {
        // With no spec, role becomes "default" rather than "buyer one", and the field is required.
        if (params == null)
            params = "role=default;type=signature;required=true";

        // Lowercased first, so keys are case-insensitive and role and type are stored lowercase
        // before being capitalized for display.
        params = params.toLowerCase();

        HashMap<String, String> parameters = new HashMap<String, String>();
        String[] pSplit = params.split(";");
        for (String param : pSplit) {
            // Entries without exactly one '=' are skipped, such as "a=b=c" or "flag". A later
            // duplicate key overwrites an earlier one.
            String[] keyVal = param.split("=");
            if (keyVal.length == 2)
                parameters.put(keyVal[0].trim(), keyVal[1].trim());
        }

        role = (String) parameters.get("role");
        if (role == null)
            role = "buyer one";

        displayRole = ESignaturesUtil.capitalize(role);

        // A missing value, or anything other than "true", gives false.
        required = Boolean.parseBoolean((String) parameters.get("required"));

        type = (String) parameters.get("type");
        if (type == null)
            type = "signature";

        displayType = ESignaturesUtil.capitalize(type);

        radioGroup = (String) parameters.get("radiogroup");

        // Optional keeps its current value unless the key is present.
        String strOpt = (String) parameters.get("optional");
        if (strOpt != null) {
            optional = Boolean.parseBoolean(strOpt);
        }

        rel = parameters.get("rel");
    }

    /**
     * Set the signature area
     * 
     * @param area
     */
    public void setArea(Rectangle area) {
        xPosition = area.x;
        yPosition = area.y;
        width = area.width;
        height = area.height;
    }

    /**
     * Render the signature on the PDF document.
     * 
     * @param stamper
     */
    public abstract void renderSignature(PdfWriter stamper);

    public boolean isRequired() {
        return required;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean setOptional(boolean val) {
        optional = val;
        return optional;
    }

    public void setRole(String role) {
        // The new role is applied only when a recipient is set and reports isAdded; otherwise the
        // call is ignored.
        if ((this.recipient != null) && recipient.isAdded()) {
            this.role = role;
            displayRole = ESignaturesUtil.capitalize(role);
        }
    }

    public String getRole() {
        return role;
    }

    public String getDisplayRole() {
        return displayRole;
    }

    public String getDisplayType() {
        return displayType;
    }

    public String getType() {
        return type;
    }

    public String getRawType() {
        return type;
    }

    public int getRecipientID() {
        if (recipient != null)
            return recipient.getId();
        return 0;
    }

    public int getDocumentID() {
        return documentID;
    }

    public void setDocumentID(int docId) {
        this.documentID = docId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int value) {
        this.pageNumber = value;
        // Page 0 deactivates the field. Setting a nonzero page later does not reactivate it.
        if (pageNumber == 0)
            this.setActive(false);
    }

    public String getRadioGroupName() {
        return radioGroup;
    }

    public boolean isActive() {
        return active;
    }

    public boolean setActive(boolean active) {
        // The panel is always updated, but the recipient is notified only when the state actually
        // changes.
        boolean change = this.active != active;

        this.active = active;

        if (panel != null)
            panel.fieldActive(active);

        if (change && recipient != null)
            recipient.notifyActiveChange(this.active);
        return active;
    }

    public void storeState() {
        oldOptional = optional;
        oldActive = active;
    }

    public void restoreState() {
        // Assigns the fields directly instead of calling setActive, so neither the panel nor the
        // recipient is notified.
        optional = oldOptional;
        active = oldActive;
    }

    /**
     * Get the rectangle for the signature The areas are stored in Rainier
     * dimensions and need to be scaled taking into account the screen
     * resolution and zoom
     * 
     * @return
     */
    public Rectangle getBounds() {
        Rectangle bounds = new Rectangle();
        // Rounded after scaling; for example, x of 100 with a factor of 1.5 gives 150.
        bounds.x = Math.round((float) xPosition * ZFEditorKit.ZOOM_FACTOR);
        bounds.y = Math.round((float) yPosition * ZFEditorKit.ZOOM_FACTOR);
        bounds.width = Math.round((float) width * ZFEditorKit.ZOOM_FACTOR);
        bounds.height = Math.round((float) height * ZFEditorKit.ZOOM_FACTOR);
        return bounds;
    }

    /**
     * Get the rectangle for the signature in raw Rainier dimensions
     * 
     * @return
     */
    public Rectangle getRawBounds() {
        Rectangle bounds = new Rectangle();
        bounds.x = xPosition;
        bounds.y = yPosition;
        bounds.width = width;
        bounds.height = height;
        return bounds;
    }

    public abstract String toXml();

    public abstract String toJson();

    @Override
    public int compareTo(SignField o) {
        // Fields without a recipient have ID 0 and sort before positive IDs. Equal IDs compare as
        // 0 whatever the page or position.
        if (this.getRecipientID() < o.getRecipientID())
            return -1;
        if (this.getRecipientID() > o.getRecipientID())
            return 1;
        return 0;
    }

    /**
     * For some fields we may have children that also need to be added or
     * removed
     * 
     * @return
     */
    public List<SignField> getChildren() {
        // A new empty list on each call, so adding to it changes nothing.
        return new ArrayList<SignField>();
    }

    /**
     * This is a dummy member.
     * 
     * @return
     */
    public boolean isAdded() {
        return false;
    }

    public void setAdded(boolean val) {
    }

    public void setPanel(TabPanel tabPanel) {
        this.panel = tabPanel;
    }

    public TabPanel getPanel() {
        return panel;
    }

    public abstract void setRecipient(RecipientBase r);

    public RecipientBase getRecipient() {
        return recipient;
    }

    public boolean isLive() {
        // Always true here. The live field is not read, and setLive does nothing.
        return true;
    }

    public void setLive(boolean live) {
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean val) {
        included = val;
        // set same value on children
        for (SignField child : getChildren()) {
            child.setIncluded(val);
        }
    }

    /**
     * This tab will be sent to signers
     * 
     * @return
     */
    public boolean willBeSent() {
        // Sent only when the field is both active and included.
        return active && included;
    }

    /**
     * Get the relationship for this signature (used mainly to join fields)
     * 
     * @return
     */
    public String getRel() {
        return rel;
    }

    /**
     * By default, do nothing. If a group exists, recur on its fields, setting
     * their active state.
     * 
     * @param active
     */
    public void updateGroup(boolean active) {
    }
}
