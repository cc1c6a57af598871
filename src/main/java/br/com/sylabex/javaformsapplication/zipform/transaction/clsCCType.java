package br.com.sylabex.javaformsapplication.zipform.transaction;

/** A credit card brand that the billing service accepts. */
public class clsCCType
{
    public String _strName = "";
    public String _strDescription = "";

    public String toString()
    {
        return _strDescription;
    }
}
