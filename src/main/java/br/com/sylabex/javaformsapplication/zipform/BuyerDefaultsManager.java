package br.com.sylabex.javaformsapplication.zipform;

/** Holds the buyer net sheet defaults that FormBuyerDefaults edits (defBuyer.cst). */
public class BuyerDefaultsManager extends NetSheetDefaultsManager
{
    public BuyerDefaultsManager()
    {
        // The buyer defaults differ from the base class only by this file name.
        super("defBuyer.cst");
    }
}
