package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A clause level (status) that the server offers: memberclause, locationclause, globalclause, libraryclause. */
public class clsClauseStatus implements Reportable
{
    public String _strStatusId = "";
    public String _strClass = "";
    public String _strName = "";
    public String _strDescription = "";

    /** Appends this status as a clsStatusClass node, as loadClausesStatusList reads it. */
    public void save(Element object, Document doc)
    {
        Element status = doc.createElement("clsStatusClass");
        ClsLevel.addNode(status, doc, "StatusId", _strStatusId);
        ClsLevel.addNode(status, doc, "Class", _strClass);
        ClsLevel.addNode(status, doc, "Name", _strName);
        ClsLevel.addNode(status, doc, "Description", _strDescription);
        object.appendChild(status);
    }

    public String toString()
    {
        return _strName;
    }
}
