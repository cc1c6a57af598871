package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Resources;

// A page node of the transaction tree (1-based page number).
public class ClsPageTreeItem {
    private int _pageNum;
    private boolean _addendum = false;    // an addendum page added to the form

    public ClsPageTreeItem(int pageNum) {
        _pageNum = pageNum;
    }

    public int getPageNum() {
        return _pageNum;
    }

    public void decrementPage() {
        // Nothing stops the number going to 0 or below.
        _pageNum--;
    }

    public boolean getAddendum() {
        return _addendum;
    }

    public void setAddendum(boolean addendum) {
        _addendum = addendum;
    }

    @Override
    public String toString() {
        // The localised "TREE_PAGE" text, a space, then the number, e.g. page 3 ends in " 3".
        return Resources.global.getString("TREE_PAGE") + " " + _pageNum;
    }
}
