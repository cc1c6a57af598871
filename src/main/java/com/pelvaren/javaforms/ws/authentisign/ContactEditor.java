package com.pelvaren.javaforms.ws.authentisign;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The editor of the contacts column of the recipients table: a button with the column's icon that
 * fills the row from the address book.
 */
public class ContactEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	private static final long serialVersionUID = 1L;

	private final FormMembers formMembers;
	private final JButton button = new JButton();
	private Object value;

	public ContactEditor(FormMembers formMembers) {
		this.formMembers = formMembers;
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.addActionListener(this);
	}

	/**
	 * The cell's value is kept and handed back unchanged, so a click never alters the table's
	 * data.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.value = value;
		// A value that is not an Icon leaves the button blank.
		button.setIcon((value instanceof Icon) ? (Icon) value : null);
		return button;
	}

	public Object getCellEditorValue() {
		return value;
	}

	public void actionPerformed(ActionEvent e) {
		// Editing stops before the address book opens, so the table is not in edit mode while rows
		// change.
		fireEditingStopped();
		formMembers.addFromContacts(1);
	}
}
