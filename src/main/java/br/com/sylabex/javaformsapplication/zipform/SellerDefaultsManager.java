package br.com.sylabex.javaformsapplication.zipform;

/** Holds the seller net sheet defaults that FormSellerDefaults edits (defSeller.cst). */
public class SellerDefaultsManager extends NetSheetDefaultsManager
{
    public SellerDefaultsManager()
    {
        // Binds the shared net sheet defaults handling to the seller's file.
        super("defSeller.cst");
    }
}
