package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.util.ArrayList;

// A forms library of the user, with its forms.
public class ClsLibraryDetail {
    public String _strGuId = "";
    public String _strName = "";
    public String _strDescription = "";
    public String _strVersion = "";
    public String _strStatus = "";              // e.g. "replaced", "retired"
    public String _strReplacedBy = "";
    public String _strReplacedProductId = "";
    public String _strExpiredDate = "";
    public boolean _notUseAddenda = false;
    public boolean _notUseAddendaSet = false;   // _notUseAddenda was read from the server
    public ArrayList<ClsFormDetail> _forms = new ArrayList<ClsFormDetail>();

    public void MakeEmbrace() {
        // Braces are added only where missing: "ABC" and "{ABC" both become "{ABC}". An empty GUID
        // becomes "{}", which hasAddendum then counts as a library.
        if (_strGuId.indexOf("{") == -1)
            _strGuId = "{" + _strGuId;
        if (_strGuId.indexOf("}") == -1)
            _strGuId = _strGuId + "}";
    }

    // a real library (not the "all libraries" entry) whose forms may take addenda
    public boolean hasAddendum() {
        return _strGuId.length() > 0 && !_notUseAddenda;
    }

    @Override
    public String toString() {
        return _strName;
    }
}
