/*
 * Holds one clause level's identifying fields with its categories and titles, and writes them as
 * ZFOClause XML elements. Each element starts with the twelve level fields from createClauseNode,
 * so every clause carries its full level context. save adds Category, Title and Text for each
 * title, while saveforDeleted appends only the bare level.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A clause level (member, location, global or library clauses) with its categories. */
public class ClsLevel implements Reportable
{
    public String _strLibraryName = "";
    public String _strSupportId = "";
    public String _strVersion = "";
    public String _strType = "";
    public String _strStatusId = "";
    public String _strStatusClass = "";
    public String _strStatusName = "";
    public String _strParentNode = "";
    public String _strLibraryId = "";
    public String _strLocationId = "";
    public String _strLocationName = "";
    public String _strMemberId = "";
    public String _strDescription = "";
    public ArrayList<ClsCategories> Categories = new ArrayList<ClsCategories>();

    /**
     * Appends one ZFOClause node per clause title, as ClsClausesManager.loadClauses reads them.
     * A level without clauses is written once with an empty Category.
     */
    public void save(Element object, Document doc)
    {
        // Categories without titles write nothing. A level whose categories are all empty, or that
        // has none, therefore reaches the placeholder below.
        boolean written = false;
        for (ClsCategories category : Categories)
        {
            // Example: category A with two titles and category B with one give three ZFOClause
            // nodes, for A, A and B, each repeating all the level fields.
            for (ClsTitle title : category.Titles)
            {
                Element clause = createClauseNode(doc);
                addNode(clause, doc, "Category", category._strCategory);
                addNode(clause, doc, "Title", title._strTitle);
                addNode(clause, doc, "Text", title._strText);
                object.appendChild(clause);
                written = true;
            }
        }
        if (!written)
        {
            // Unlike the nodes the loop writes, this placeholder has an empty Category element and
            // no Title or Text.
            Element clause = createClauseNode(doc);
            addNode(clause, doc, "Category", "");
            object.appendChild(clause);
        }
    }

    /** Appends the level alone, without clauses: the server deletes the clauses of that level. */
    public void saveforDeleted(Element object, Document doc)
    {
        object.appendChild(createClauseNode(doc));
    }

    /**
     * Returns the element unattached; each caller adds its own children, if any, and appends it to
     * object itself.
     */
    private Element createClauseNode(Document doc)
    {
        Element clause = doc.createElement("ZFOClause");
        addNode(clause, doc, "LibraryName", _strLibraryName);
        addNode(clause, doc, "SupportId", _strSupportId);
        addNode(clause, doc, "Version", _strVersion);
        addNode(clause, doc, "Type", _strType);
        addNode(clause, doc, "StatusId", _strStatusId);
        addNode(clause, doc, "StatusClass", _strStatusClass);
        addNode(clause, doc, "StatusName", _strStatusName);
        addNode(clause, doc, "ParentNode", _strParentNode);
        addNode(clause, doc, "LibraryId", _strLibraryId);
        addNode(clause, doc, "LocationId", _strLocationId);
        addNode(clause, doc, "MemberId", _strMemberId);
        addNode(clause, doc, "Description", _strDescription);
        return clause;
    }

    /**
     * setTextContent stores the value as a text node, so markup characters in a value are escaped
     * when serialised instead of becoming child elements.
     */
    static void addNode(Element parent, Document doc, String name, String value)
    {
        Element node = doc.createElement(name);
        node.setTextContent(value);
        parent.appendChild(node);
    }

    /**
     * The status name is the text that lists show for a level.
     */
    public String toString()
    {
        return _strStatusName;
    }
}
