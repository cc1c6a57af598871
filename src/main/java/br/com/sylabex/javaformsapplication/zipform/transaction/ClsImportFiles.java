package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;

// Transaction details read from the property sets of a legacy .zfx file
public class ClsImportFiles implements Reportable {
    /**
     * Plain holders filled by the importer. All start empty, never null.
     */
    public String strTitle = "";
    public String _strBuyerName = "";
    public String _strSellerName = "";
    public String _strPropertyAddress = "";
    public String _PropertyType = "";
    public String _TransactionType = "";
}
