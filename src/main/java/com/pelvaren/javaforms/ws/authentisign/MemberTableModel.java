/*
 * Shows a list of recipients as a Swing table, one row per recipient at fixed column indexes, and
 * edits that list in place. Column titles come from a comma-separated resource string. Each row
 * has a routing order: reorder gives active rows 1, 2, 3 and inactive rows -1. With grouping on,
 * adjacent active rows that share an order form a group. moveRow either swaps a row with its
 * neighbour or moves it into or out of a neighbour's group by shifting the orders of the following
 * rows.
 */
package com.pelvaren.javaforms.ws.authentisign;

import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.esignatures.RecipientBase;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class MemberTableModel extends AbstractTableModel
{
	/**
	 * The column count is the number of titles, so the index constants below map to columns only
	 * when the resource lists enough titles in that order.
	 */
	private String[] columnNames = Resources.global.getString("MEMBER_TABLE_COLUMNS").split(",");
    public static final ImageIcon contactIcon = new ImageIcon(MemberTableModel.class.getResource("/images/contacts16_main.png"));
    public static final int ENABLED_INDEX = 0;
    public static final int ROLE_INDEX = 1;
    public static final int BOOK_INDEX = 2;
    public static final int EMAIL_INDEX = 3;
    public static final int FNAME_INDEX = 4;
    public static final int MNAME_INDEX = 5;
    public static final int LNAME_INDEX = 6;
    public static final int SMS_PHONE_INDEX = 7;
    public static final int ORDER_INDEX = 8;
    
    /**
     * Stored as given by the constructor, so every edit here changes the caller's list.
     */
    private List<RecipientBase> members;
    /**
     * While false, shouldSwap always returns true and swapRows renumbers all rows after each swap.
     */
    private boolean allowGrouping = false;

    public MemberTableModel(List<RecipientBase> mem) 
    {
    	this.members = mem;
    }
    
    @Override
	public int getRowCount() 
    {
		return this.members.size();
	}

	@Override
	public int getColumnCount() 
	{
		return columnNames.length;
	}

	/**
	 * The book column shows the same contact icon on every row. The SMS column casts to
	 * MemberInfo, so every row must be that type, and an unknown column gives null.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		RecipientBase mem = this.members.get(rowIndex);
        switch (columnIndex) 
        {
        case ENABLED_INDEX:
			return mem.isActive();
		case ROLE_INDEX:
			return mem.getDisplayRole();
		case BOOK_INDEX:
			return contactIcon;
		case EMAIL_INDEX:
			return mem.getEmail();
		case FNAME_INDEX:
			return mem.getFirst();
		case MNAME_INDEX:
			return mem.getMid();
		case LNAME_INDEX:
			return mem.getLast();
		case SMS_PHONE_INDEX:
			return ((MemberInfo)mem).getEnableIdentitySMSPhone();
		case ORDER_INDEX:
			return mem.getRoutingOrderDisplay(); 
		}

		return null;
	}
	
	@Override
	public String getColumnName(int column) 
	{
		return columnNames[column];
	}

	/**
	 * Takes each column's class from row 0. An empty table reports Object for every column, so the
	 * enabled column becomes Boolean, and gets a check-box renderer, only once a row exists.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) 
	{
		Object value = getRowCount() > 0 ? getValueAt(0, columnIndex) : null;
		return value != null ? value.getClass() : Object.class;
	}

	/**
	 * The enabled box is always editable. Other cells are editable only on active rows, and the
	 * role and order cells never are.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) 
	{
        if(columnIndex == ENABLED_INDEX)
            return true;
        
        RecipientBase mem = members.get(rowIndex);
        return columnIndex != ROLE_INDEX && columnIndex != ORDER_INDEX && mem.isActive();
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) 
	{
		RecipientBase mem = members.get(rowIndex);
		switch (columnIndex) 
		{
        // Toggling active renumbers every row, which can change orders from this row to the end,
        // so that whole range is refreshed.
        case ENABLED_INDEX:
			mem.setActive((Boolean)value);
			reorder();
			fireTableRowsUpdated(rowIndex, members.size() - 1);
			break;
		case EMAIL_INDEX:
			mem.setEmail(value.toString());
			fireTableCellUpdated(rowIndex, columnIndex);
			break;
		case FNAME_INDEX:
			mem.setFirst(value.toString());
			fireTableCellUpdated(rowIndex, columnIndex);
			break;
		case MNAME_INDEX:
			mem.setMid(value.toString());
			fireTableCellUpdated(rowIndex, columnIndex);
			break;
		case LNAME_INDEX:
			mem.setLast(value.toString());
			fireTableCellUpdated(rowIndex, columnIndex);
			break;
		// A non-blank phone turns SMS identity checking on; a blank one leaves the flag as it was,
		// so clearing the phone does not turn it off.
		case SMS_PHONE_INDEX:
			((MemberInfo)mem).setEnableIdentitySMSPhone(value.toString());
			
			((MemberInfo)mem).setEnableIdentitySMS(value.toString().trim().length() > 0 ? 
					true : 
					((MemberInfo)mem).getEnableIdentitySMS());
			fireTableCellUpdated(rowIndex, columnIndex);
			fireTableRowsUpdated(rowIndex, this.members.size() - 1);
			break;
        }
	}
	
	/**
	 * Gives the new row the last row's order plus one, or 1 when the list is empty. For example, a
	 * last order of 3 gives 4, and a last row that is inactive (-1) gives 0. Returns the new row's
	 * index.
	 */
	public int addRow(RecipientBase data) 
	{
		int index = members.size();
		int next = index > 0 ? members.get(index-1).getRoutingOrder() + 1 : 1;
		data.setRoutingOrder(next);
        members.add(data);
        fireTableRowsInserted(index, index);
        return index;
    }
	
    /**
     * dir +1 moves toward higher indexes and -1 toward lower ones. Returns true only for a swap;
     * false means the row stayed at idx and its group changed instead.
     */
    public boolean moveRow(int idx, int dir) {
        int next = idx + dir;
        int prev = idx - dir;
        boolean res = false;
        
        if (shouldSwap(idx, next, prev)) {
            swapRows(idx, next);
            res = true;
        }
        else {
            boolean grouped = areGrouped(idx, prev);
            changeGroup(idx, !grouped, dir);
        }
        return res;
    }
    
    /**
     * A move is allowed when the target index exists or when the row is grouped with its neighbour
     * on the other side. For example, row 0 moving up can still leave a group it shares with row
     * 1.
     */
    public boolean canMove(int idx, int dir) {
        int dst = idx + dir;
        return inrange(dst) || areGrouped(idx, idx-dir);
    }
    
    /**
     * With grouping, rows in the same group swap. Otherwise an active row refuses the swap, and
     * gets a group change instead, when next is active or when the row is grouped with prev.
     */
    private boolean shouldSwap(int curr, int next, int prev) {
        if (allowGrouping) {
            if (areGrouped(curr, next)) {
                return true;
            }
            else {
                if (!isDisabled(curr) && (!isDisabled(next) || areGrouped(curr, prev))) {
                    return false;
                }
                return true;
            }
        }
        else {
            return true;            
        }
    }
    
    /**
     * An out-of-range index counts as not disabled, so a move past either end is treated like a
     * move next to an active row.
     */
    private boolean isDisabled(int idx) {
        RecipientBase r = member(idx);
        if (r != null) {
            return !r.isActive();
        }
        return false;
    }
    
    private boolean areGrouped(int i, int j) {
        RecipientBase a = member(i);
        RecipientBase b = member(j);
        return areGrouped(a, b);
    }
    
    /**
     * Only two active rows with equal orders count as grouped; a null (out-of-range) or inactive
     * row never does.
     */
    private boolean areGrouped(RecipientBase a, RecipientBase b) {
        if (a != null && b != null) {
            if (a.isActive() && b.isActive()) {
                return (a.getRoutingOrder() == b.getRoutingOrder());
            }
        }
        return false;
    }
    
    /**
     * Since to is from plus or minus one, removing and re-inserting swaps two adjacent rows. A
     * negative from does nothing. Without grouping, reorder makes the orders follow the new
     * positions.
     */
    private void swapRows(int from, int to) {
        if (from > -1) {
            RecipientBase mem = members.remove(from);
            members.add(to, mem);
            int min, max;
            if (from < to) {
				min = from;
				max = to;
			}
			else {
				min = to;
				max = from;
			}
            if (!allowGrouping) {
                reorder();
            }
            fireTableRowsUpdated(min, max);
        }
    }
    
    /**
     * Shifts every row from the start index to the end by -1 to join or +1 to leave. The start is
     * idx+1 when joining downward or leaving upward, and idx otherwise. For example, orders 1,2,3
     * with row 1 joining upward start at row 1 and give 1,1,2.
     */
    private void changeGroup(int idx, boolean join, int dir) {
        boolean up = (dir != 1);
        if (((!join) && up) || join && (!up)) {
            idx++;
        }
        
        for (int i = idx; i < members.size(); i++) {
            RecipientBase mem = members.get(i);
            mem.setRoutingOrder(mem.getRoutingOrder() + (join ? -1 : 1));
        }
        fireTableRowsUpdated(idx, members.size());
    }
    
    /**
     * Renumbers active rows in list order and drops any grouping; active, inactive, active gives
     * 1, -1, 2.
     */
    public void reorder() {
        int order = 1;
        for (RecipientBase mem : members) {
            if (mem.isActive()) {
                mem.setRoutingOrder(order);
                order++;
            }
            else {
                mem.setRoutingOrder(-1);
            }
        }
    }
    
    /**
     * Returns null for an out-of-range index, so neighbour checks at either end need no separate
     * bounds test.
     */
    private RecipientBase member(int idx) {
        if (inrange(idx)) {
            return members.get(idx);
        }
        return null;
    }
    
    private boolean inrange(int idx) {
        return idx >= 0 && idx < members.size();
    }
}
