package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.sticker.FormLinkSelection;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.util.ArrayList;

/**
 * Lets the user pick an addendum form of a library, to add its pages to the selected form.
 */
public class AddendumDialog {

    private final ArrayList<ClsLibraryDetail> _libraries;
    private final int _intSelectedLibrary;

    public AddendumDialog(ArrayList<ClsLibraryDetail> libraries, int selectedLibrary) {
        // The list is kept, not copied, so later changes by the caller show in the dialog.
        _libraries = libraries;
        _intSelectedLibrary = selectedLibrary;
    }

    /**
     * Shows the choice over the main window.
     * @return the addendum form picked, or null when the user cancelled
     */
    public ClsFormDetail getSelectedAddendum(MainPanel mainPanel) {
        FormLinkSelection dialog = new FormLinkSelection(new ArrayList<ClsFormDetail>(), _libraries, _intSelectedLibrary);
        dialog.setTitle(Resources.global.getString("ADDENDUM_SELECT_TITLE"));
        // With mainPanel null, the dialog is centred on the screen.
        dialog.setLocationRelativeTo(mainPanel);
        dialog.setVisible(true);
        return dialog.getSelectedForm();
    }
}
