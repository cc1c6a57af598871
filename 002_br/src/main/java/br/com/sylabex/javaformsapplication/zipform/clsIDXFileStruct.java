package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;

// One transaction entry of an index (.idx) file of the old desktop version
public class clsIDXFileStruct implements Reportable {
    public String _strName = "";
    public String _strFullName = "";
    public String _strBuyer1 = "";
    public String _strSeller1 = "";
    public String _strAddress = "";
    public String _strPropertyType = "";
    public String _strTransactionType = "";
    public String _strErrorDuringConvertion = "";
}
