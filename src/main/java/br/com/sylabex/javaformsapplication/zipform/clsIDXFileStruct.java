package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;

// One transaction entry of an index (.idx) file of the old desktop version.
// An .idx file is plain UTF-8 text, one transaction a line, its fields separated by tabs, in this order:
// the .zfx file's name, its full path, buyer, seller, property address, property type code, transaction
// type code. Fields missing at the end of a line are empty; empty lines are skipped.
public class clsIDXFileStruct implements Reportable {
    /**
     * Every field starts as an empty string, not null, so a line with fewer fields leaves the
     * missing ones empty.
     */
    public String _strName = "";
    public String _strFullName = "";
    public String _strBuyer1 = "";
    public String _strSeller1 = "";
    public String _strAddress = "";
    public String _strPropertyType = "";
    public String _strTransactionType = "";
    public String _strErrorDuringConvertion = "";
}
