package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

/**
 * Picks a form, of the transaction or of a library, for a note to link to.
 */
public class FormLinkSelection extends JDialog {
    private static final long serialVersionUID = 1L;

    private final List<ClsFormDetail> _transactionForms;
    private final ArrayList<ClsLibraryDetail> _libraries;
    private final int _intSelectedLibrary;

    public FormLinkSelection(List<ClsFormDetail> transactionForms, ArrayList<ClsLibraryDetail> libraries, int selectedLibrary) {
        setModal(true);
        _transactionForms = transactionForms;
        _libraries = libraries;
        _intSelectedLibrary = selectedLibrary;
    }
}
