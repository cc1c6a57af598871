package br.com.sylabex.javaformsapplication.zipform.transaction;

// An association whose members sign in with their own credentials (two names given in _credNames)
public class clsAssociation {
    public String _associationGUID = "";
    public String _associationName = "";
    public String _credNames = "";

    public String toString() {
        return _associationName;
    }
}
