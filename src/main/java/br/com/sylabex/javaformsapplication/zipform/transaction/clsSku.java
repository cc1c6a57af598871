package br.com.sylabex.javaformsapplication.zipform.transaction;

/** A product (SKU) that can be ordered: credits, ID verification, SMS. */
public class clsSku implements Comparable<clsSku>
{
    public String _id = "";
    public String _strName = "";
    public String _strDescription = "";
    public String _price = "";
    public boolean _enabled = false;

    /** Natural order: by price, then by description. */
    public int compareTo(clsSku other)
    {
        int nRet = Double.compare(priceValue(), other.priceValue());
        if (nRet == 0)
            nRet = _strDescription.compareToIgnoreCase(other._strDescription);
        return nRet;
    }

    private double priceValue()
    {
        try
        {
            return Double.parseDouble(_price.trim());
        }
        catch (NumberFormatException e)
        {
            return Double.MAX_VALUE;    // a SKU without a price sorts last
        }
    }

    public String toString()
    {
        return _strDescription;
    }
}
