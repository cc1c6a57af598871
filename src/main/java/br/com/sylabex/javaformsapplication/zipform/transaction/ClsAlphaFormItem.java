package br.com.sylabex.javaformsapplication.zipform.transaction;

// A library form as shown in the form lists: by title (display mode 1) or by number (mode 0),
// with its library when the list holds several libraries.
public class ClsAlphaFormItem implements Comparable<ClsAlphaFormItem> {
    private final ClsFormDetail _form;
    private boolean _allLibrariesMode = false;
    private int _displayMode = 0;

    public ClsAlphaFormItem(ClsFormDetail form) {
        _form = form;
    }

    public ClsFormDetail getFormDetail() {
        return _form;
    }

    public void setAllLibrariesMode(boolean allLibrariesMode) {
        _allLibrariesMode = allLibrariesMode;
    }

    public void setDisplayMode(int displayMode) {
        _displayMode = displayMode;
    }

    @Override
    public String toString() {
        // Mode 1 shows the name, then the number in brackets; any other mode uses the form's own
        // toString.
        String text = _displayMode == 1 ? _form._strName + " (" + _form._strNumber + ")" : _form.toString();
        if (_allLibrariesMode && _form._strLibraryName.length() > 0)
            text += " " + _form._strLibraryName;
        return text;
    }

    public int compareTo(ClsAlphaFormItem other) {
        // Sorting goes by the shown text, ignoring case, so the order changes with the display
        // mode and the library mode.
        return toString().compareToIgnoreCase(other.toString());
    }
}
