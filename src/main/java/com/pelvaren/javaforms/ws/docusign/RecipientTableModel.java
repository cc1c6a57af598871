/*
 * Builds and edits the DocuSign recipient list shown in a Swing table. The constructor adds one
 * new recipient per distinct tab role to the list it is given, then sorts and numbers that list
 * and links each tab to its recipient in both directions. The table then reads and writes that
 * same list, so edits land on the recipients the caller holds. Column headers are taken from the
 * shared member-table header resource, picked through MEMBER_COLUMNS.
 */
package com.pelvaren.javaforms.ws.docusign;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The DocuSign recipients table: one recipient for each role found on the signature tabs.
 */
public class RecipientTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    public static final int ENABLED_INDEX = 0;
    public static final int ROLE_INDEX = 1;
    public static final int EMAIL_INDEX = 2;
    public static final int FNAME_INDEX = 3;
    public static final int MNAME_INDEX = 4;
    public static final int LNAME_INDEX = 5;
    public static final int ORDER_INDEX = 6;

    // the matching columns of the e-signature members table
    private static final int[] MEMBER_COLUMNS = { 0, 1, 3, 4, 5, 6, 8 };

    private String[] columnNames;
    private List<RecipientBase> recipients;

    /** A DocuSign recipient; its XML is the SOAP service's Recipient element. */
    static class Recipient extends RecipientBase {
        @Override
        public String toXml() {
            // An inactive recipient yields no XML at all.
            if (!active) {
                return "";
            }
            // Name, e-mail and role are XML-escaped; id and routing order are written as they are.
            return "<Recipient><ID>" + id + "</ID><UserName>" + XmlUtil.xmlEncode(getFullName(), false) + "</UserName><Email>"
                    + XmlUtil.xmlEncode(email, false)
                    + "</Email><Type>Signer</Type><RoutingOrder>" + routingOrder + "</RoutingOrder><RoleName>"
                    + XmlUtil.xmlEncode(role, false) + "</RoleName></Recipient>";
        }
    }

    /**
     * Fills recipients with one recipient for each role of the tabs and links each tab to its recipient.
     */
    public RecipientTableModel(List<RecipientBase> recipients, List<SignField> tabs) {
        this.recipients = recipients;
        // The resource holds comma-separated headers. It needs at least nine entries, since
        // MEMBER_COLUMNS reaches index 8, or an ArrayIndexOutOfBoundsException follows.
        String[] memberColumns = Resources.global.getString("MEMBER_TABLE_COLUMNS").split(",");
        columnNames = new String[MEMBER_COLUMNS.length];
        for (int i = 0; i < MEMBER_COLUMNS.length; i++) {
            columnNames[i] = memberColumns[MEMBER_COLUMNS[i]].trim();
        }

        List<String> roles = new ArrayList<String>();
        for (SignField tab : tabs) {
            // Tabs with no role are skipped, and contains keeps each role once in first-seen
            // order; for tabs with roles A, B, A the list becomes A, B.
            if (tab.getRole() != null && !roles.contains(tab.getRole())) {
                roles.add(tab.getRole());
            }
        }
        for (String role : roles) {
            Recipient recipient = new Recipient();
            recipient.setRole(role);
            // Recipients already in the caller's list are kept, and they are sorted and numbered
            // together with the new ones.
            recipients.add(recipient);
        }
        // Uses RecipientBase's own ordering, so rows and routing order follow it rather than the
        // order of the tabs.
        Collections.sort(recipients);

        // Ids and routing orders run 1, 2, 3… in sorted order, so with two recipients the first
        // gets 1 and the second gets 2.
        int order = 1;
        for (RecipientBase recipient : recipients) {
            recipient.setId(order);
            recipient.setRoutingOrder(order++);
            for (SignField tab : tabs) {
                // Tabs without a role match no recipient and are left unlinked.
                if (recipient.getRole().equals(tab.getRole())) {
                    recipient.addSignField(tab);
                    tab.setRecipient(recipient);
                }
            }
        }
    }

    @Override
    public int getRowCount() {
        return recipients.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The enabled column is Boolean so that JTable shows it as a check box; every other column
        // is text.
        return columnIndex == ENABLED_INDEX ? Boolean.class : String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        RecipientBase rec = recipients.get(rowIndex);
        switch (columnIndex) {
        case ENABLED_INDEX:
            return rec.isActive();
        case ROLE_INDEX:
            return rec.getDisplayRole();
        case EMAIL_INDEX:
            return rec.getEmail();
        case FNAME_INDEX:
            return rec.getFirst();
        case MNAME_INDEX:
            return rec.getMid();
        case LNAME_INDEX:
            return rec.getLast();
        case ORDER_INDEX:
            return rec.getRoutingOrderDisplay();
        }
        // Any index outside the seven columns gives null.
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == ENABLED_INDEX) {
            return true;
        }
        // Role and routing order are never editable. The other text cells are editable only while
        // the row's recipient is enabled, so unchecking a row locks its details.
        return columnIndex != ROLE_INDEX && columnIndex != ORDER_INDEX && recipients.get(rowIndex).isActive();
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        RecipientBase rec = recipients.get(rowIndex);
        switch (columnIndex) {
        case ENABLED_INDEX:
            // Expects a Boolean, which is what the check-box editor of a Boolean column supplies.
            rec.setActive((Boolean) value);
            break;
        case EMAIL_INDEX:
            rec.setEmail(value.toString());
            break;
        case FNAME_INDEX:
            rec.setFirst(value.toString());
            break;
        case MNAME_INDEX:
            rec.setMid(value.toString());
            break;
        case LNAME_INDEX:
            rec.setLast(value.toString());
            break;
        default:
            // Role, order and unknown columns ignore the value and fire no update.
            return;
        }
        // Tells listeners that this row changed so the table repaints it.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }
}
