/*
 * Reuses the contacts dialog for picking, adding Use and Cancel buttons. Pressing Use, or
 * double-clicking a row, copies the selected contact into the caller's text fields, records it in
 * _selContList and hides the dialog. The fields are filled either as one full name or as separate
 * first, middle and last names.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * Picks a contact of the address book and copies its email and names into the given fields; without
 * middle and last name fields, the whole name goes into the first one.
 */
public class formUseContacts extends FormContacts
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until Use is pressed with a contact selected; it then becomes a one-element list
     * holding that contact. This lets the caller tell a pick from a cancel or close.
     */
    public ArrayList<clsContact> _selContList = null;

    private JTextField _email, _firstName, _middleName, _lastName;
    private JButton jButtonUse, jButtonCancel;

    public formUseContacts(Frame owner, boolean serviceProviders, JTextField email, JTextField firstName,
                           JTextField middleName, JTextField lastName)
    {
        super(owner, null, serviceProviders);
        setTitle(Resources.global.getString("CONTACTS_PICK_TITLE"));
        _email = email;
        _firstName = firstName;
        _middleName = middleName;
        _lastName = lastName;
        jButtonUse = addButton("CONTACT_USE");
        jButtonCancel = addButton("IDCANCEL");
        // A double click goes through the Use button, so the same rule applies: without a selected
        // contact nothing happens.
        jTableContacts.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                    jButtonUse.doClick();
            }
        });
        // pack runs after both buttons are added, so the dialog's size includes them.
        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        clsContact contact = getSelectedContact();
        // If Use is pressed while no contact is selected, neither branch runs and the dialog stays
        // open.
        if (e.getSource() == jButtonUse && contact != null)
        {
            _selContList = new ArrayList<clsContact>();
            _selContList.add(contact);
            _email.setText(contact._strEmail);
            // Only the last-name field chooses the mode. When it is null, the middle-name field is
            // ignored too, and the full name from getName goes into the first field.
            if (_lastName == null)
            {
                _firstName.setText(contact.getName());
            }
            else
            {
                _firstName.setText(contact._strFirstName);
                _middleName.setText(contact._strMiddleName);
                _lastName.setText(contact._strLastName);
            }
            // The dialog is hidden rather than disposed, leaving the filled fields and
            // _selContList for the caller to read.
            setVisible(false);
        }
        else if (e.getSource() == jButtonCancel)
        {
            setVisible(false);
        }
    }
}
