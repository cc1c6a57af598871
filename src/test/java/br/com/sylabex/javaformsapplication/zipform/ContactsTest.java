/*
 * Drives the contacts windows on the Swing event thread and checks what they store: the address
 * book form, the transaction's parties dialog with its contact picker, and the picker used on bare
 * text fields. addressBook, row and select are shared by the tests: a test opens a fresh form,
 * finds a contact's row by its full name in the form's _contacts list, and selects that row in the
 * table before clicking a button. Each test calls Running.program() first, so the main panel
 * exists before any form is built.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;
import br.com.sylabex.javaformsapplication.zipform.transaction.frmTransactionContacts;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import standin.Running;
import standin.Ui;

class ContactsTest {

    // the address book as the Contacts button opens it
    static FormContacts addressBook() throws Exception {
        // The form is built and configured inside Ui.edt so its Swing components are created on
        // the event thread, and the finished form is handed back to the test thread.
        return Ui.edt(() -> {
            FormContacts form = new FormContacts(null, null);
            form.setTransactionList(false, true);
            return form;
        });
    }

    /**
     * Returns the index in _contacts of the first contact whose getName() equals the name exactly,
     * or -1 when none does, which the tests use to show a deletion. select passes this index
     * straight to the table, so it assumes the table's rows follow _contacts in order.
     */
    static int row(FormContacts form, String name) {
        for (int i = 0; i < form._contacts.size(); i++)
            if (form._contacts.get(i).getName().equals(name))
                return i;
        return -1;
    }

    /**
     * The contact must be listed: a missing name gives row -1, and JTable's
     * setRowSelectionInterval rejects an index outside its rows.
     */
    static void select(FormContacts form, String name) throws Exception {
        JTable table = Ui.field(form, "jTableContacts");
        Ui.edt(() -> {
            table.setRowSelectionInterval(row(form, name), row(form, name));
            return null;
        });
    }

    @Test
    void aContactIsSavedLoadedAndDeleted() throws Exception {
        Running.program();
        FormContacts form = addressBook();
        assertTrue(form.isConnected);
        assertTrue(row(form, "Prairie Title Services") >= 0, "the service providers are listed too");
        Ui.click(form, "New");
        Ui.settle();
        JTextField[] fields = Ui.field(form, "jTextFields");
        // Only the e-mail field is filled, so this first save must be refused with the name
        // message.
        fields[5].setText("chris@example.com");
        Ui.click(form, "Save");
        assertEquals("Please enter the contact's first or last name.", Ui.message());
        // Fields 1 and 3 are the first and last name, and getName joins them, so "Chris" and
        // "Lender" are later found as "Chris Lender".
        fields[1].setText("Chris");
        fields[3].setText("Lender");
        Ui.click(form, "Save");
        Ui.settle();

        // A new address book reads the contacts again, so the e-mail and the positive ID show the
        // contact was stored, not only added to the first form's list.
        FormContacts again = addressBook();
        clsContact saved = again._contacts.get(row(again, "Chris Lender"));
        assertEquals("chris@example.com", saved._strEmail);
        assertTrue(saved.ID > 0);
        select(again, "Chris Lender");
        Ui.click(again, "Delete");
        // Confirms the delete question in the option pane.
        Ui.click(Ui.pane(), "Yes");
        Ui.settle();
        assertEquals(-1, row(again, "Chris Lender"));
        // Both the open form's list and a freshly loaded address book must have lost the contact,
        // so the deletion reached the store.
        assertEquals(-1, row(addressBook(), "Chris Lender"));
    }

    @Test
    void aPickedContactFillsTheTransactionsParties() throws Exception {
        MainPanel main = Running.program();
        ClsXmlDocument document = new ClsXmlDocument(null);
        // The assertions read this empty document, so it is made main's document before the dialog
        // opens; the finally block clears it again for the other tests.
        main._Document = document;
        try {
            frmTransactionContacts form = Ui.edt(frmTransactionContacts::new);
            JTable parties = Ui.field(form, "jTableParties");
            Ui.edt(() -> {
                // Row 2 of the parties table is the party the picked contact fills; the assertions
                // show it is the first seller.
                parties.setRowSelectionInterval(2, 2);
                return null;
            });
            Ui.click(form, "From contacts...");
            formUseContacts picker = Ui.window(formUseContacts.class);
            select(picker, "Lincoln Lending");
            Ui.click(picker, "Use");
            Ui.settle();
            Ui.click(form, "OK");
            Ui.settle();
            assertEquals("Lincoln", document.oHeader.Seller1._strFirstName);
            assertEquals("Lending", document.oHeader.Seller1._strLastName);
            assertEquals("Lending", document.getDataGlobal(399).getValue());
        } finally {
            main._Document = null;
        }
    }

    @Test
    void withoutNameFieldsThePickerGivesTheWholeName() throws Exception {
        Running.program();
        JTextField email = new JTextField(), name = new JTextField();
        formUseContacts picker = Ui.edt(() -> {
            // Only an e-mail field and one name field are passed, so the picker has no separate
            // first and last name fields to fill.
            formUseContacts form = new formUseContacts(null, false, email, name, null, null);
            form.setTransactionList(false, true);
            return form;
        });
        select(picker, "Prairie Title Services");
        Ui.click(picker, "Use");
        Ui.settle();
        // The whole contact name lands in the single name field, and exactly one contact is
        // recorded as selected.
        assertEquals("Prairie Title Services", name.getText());
        assertEquals("closings@prairietitle.example.com", email.getText());
        assertEquals(1, picker._selContList.size());
    }
}
