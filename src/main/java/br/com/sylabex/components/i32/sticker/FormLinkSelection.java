/*
 * Shows a modal option pane with an optional list of the transaction's forms, above a library
 * picker whose combo box refills a second list with that library's forms. Selecting in one list
 * clears the other, so at most one form is selected. Pressing a button hides the dialog, so
 * getSelectedForm can read the result once setVisible returns.
 */
package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Picks a form, of the transaction or of a library, for a note to link to.
 * Without transaction forms it offers the forms of the libraries only.
 */
public class FormLinkSelection extends JDialog {
    private static final long serialVersionUID = 1L;

    private final List<ClsFormDetail> _transactionForms;
    private final ArrayList<ClsLibraryDetail> _libraries;
    private final int _intSelectedLibrary;
    private final JList _listTransaction;
    private final JComboBox _comboLibrary;
    private final JList _listLibrary = new JList();
    private final JOptionPane _pane;

    public FormLinkSelection(List<ClsFormDetail> transactionForms, ArrayList<ClsLibraryDetail> libraries, int selectedLibrary) {
        setModal(true);
        _transactionForms = transactionForms;
        _libraries = libraries;
        _intSelectedLibrary = selectedLibrary;
        setTitle(Resources.global.getString("FORM_LINK_TITLE"));

        Box box = Box.createVerticalBox();
        // The list is built even when empty, so getSelectedForm can always query it; it is only
        // left out of the box.
        _listTransaction = new JList(_transactionForms.toArray());
        if (! _transactionForms.isEmpty()) {
            box.add(section("FORM_LINK_TRANSACTION", _listTransaction));
        }
        _comboLibrary = new JComboBox(_libraries.toArray());
        // The listener is added before the start selection, so selecting that library also fills
        // its list. With an out-of-range index the combo keeps its default item, and the list
        // stays empty until the user picks a library.
        _comboLibrary.addActionListener(e -> _listLibrary.setListData(((ClsLibraryDetail) _comboLibrary.getSelectedItem())._forms.toArray()));
        if (_intSelectedLibrary >= 0 && _intSelectedLibrary < _libraries.size()) {
            _comboLibrary.setSelectedIndex(_intSelectedLibrary);
        }
        JPanel library = section("FORM_LINK_LIBRARY", _listLibrary);
        // The combo takes the CENTER slot, between the label above and the list below.
        library.add(_comboLibrary, BorderLayout.CENTER);
        box.add(library);
        // one form is picked, from either list
        _listTransaction.addListSelectionListener(e -> { if (! _listTransaction.isSelectionEmpty()) _listLibrary.clearSelection(); });
        _listLibrary.addListSelectionListener(e -> { if (! _listLibrary.isSelectionEmpty()) _listTransaction.clearSelection(); });

        _pane = new JOptionPane(box, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        // Setting the value, by OK or Cancel, hides the dialog, which ends the caller's modal
        // setVisible(true).
        _pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> setVisible(false));
        setContentPane(_pane);
        pack();
    }

    private JPanel section(String key, JList list) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(Resources.addLabelGlobal(key), BorderLayout.NORTH);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(360, 140));
        panel.add(scroll, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * @return the form picked, or null when the user cancelled or picked none
     */
    public ClsFormDetail getSelectedForm() {
        // getValue is an Integer only after a button is pressed, so cancelling or closing the
        // window fails this test.
        if (! Integer.valueOf(JOptionPane.OK_OPTION).equals(_pane.getValue())) {
            return null;
        }
        // With nothing selected in the transaction list, the library list's value is returned,
        // which is null when nothing is picked there either.
        Object picked = _listTransaction.isSelectionEmpty() ? _listLibrary.getSelectedValue() : _listTransaction.getSelectedValue();
        return (ClsFormDetail) picked;
    }
}
