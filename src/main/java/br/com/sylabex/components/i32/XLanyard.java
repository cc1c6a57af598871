/*
 * Reads a lanyard from a parsed XML document. Open walks each form element, keeps its raw nodes in
 * formList, and builds an XLanForm with its jumps, registered in the inherited _formList under the
 * form's name, before enumerating its pages. loadLibraryInfoColl rereads the library elements from
 * the same document, so it has to run before releaseDoc drops the document and each form's page
 * references.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.cff.CffFormJump;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibMetadata;

import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A lanyard given as an XML document: its forms are XLanForms.
 * &lt;lanyard&gt;
 *   &lt;libraries&gt;&lt;library acronym version strikeout addendum bigedit features/&gt;&lt;/libraries&gt;
 *   &lt;forms&gt;&lt;form name title number lib logos&gt;
 *     &lt;jumps&gt;&lt;jump title="number - name of the form"/&gt;&lt;/jumps&gt;
 *     &lt;images&gt;&lt;page ...&gt; (the page images, see XSource) &lt;/images&gt;
 *     &lt;pages&gt;&lt;page&gt;&lt;fields&gt;&lt;field .../&gt;&lt;/fields&gt;&lt;datums&gt;...&lt;/datums&gt;&lt;/page&gt;&lt;/pages&gt; (CFF of each page)
 *     &lt;datums&gt;, &lt;virtualdatums&gt;, &lt;subformdatums&gt; of &lt;datum .../&gt; (see CffDataProperties)
 *   &lt;/form&gt;&lt;/forms&gt;
 * &lt;/lanyard&gt;
 */
public class XLanyard extends JLanyard
{
    // the XML of a form
    public static class FormNode
    {
        public String number;
        public String lib;
        public String logos;
        // the form's CFF: pages, datums
        public Node formNode;
        // the page images
        private NodeList pageNodes;

        public FormNode(String number, String lib, String logos, Node formNode, NodeList pageNodes)
        {
            this.number = number;
            this.lib = lib;
            this.logos = logos;
            this.formNode = formNode;
            this.pageNodes = pageNodes;
        }

        public NodeList getPageNodes()
        {
            return pageNodes;
        }
    }

    /**
     * Keyed by form name, so a later form with the same name replaces the earlier one, here and in
     * _formList.
     */
    public HashMap<String, FormNode> formList = new HashMap<String, FormNode>();
    private Document _doc;

    public void Open(Document doc)
    {
        _doc = doc;
        Node root = doc.getDocumentElement();
        for (Node node : XmlUtil.getNodes(root, "forms", "form"))
        {
            String name = XmlUtil.getAttribute(node, "name");
            NodeList pages;
            try
            {
                // The path is relative to the form node, so a form without an images child gets an
                // empty list rather than null.
                pages = (NodeList) XPathFactory.newInstance().newXPath().evaluate("images/page", node, XPathConstants.NODESET);
            }
            catch (XPathExpressionException e)
            {
                // Wrapped unchecked so that Open declares no checked exception.
                throw new IllegalStateException(e);
            }
            formList.put(name, new FormNode(XmlUtil.getAttribute(node, "number"), XmlUtil.getAttribute(node, "lib"),
                    XmlUtil.getAttribute(node, "logos"), node, pages));
            XLanForm form = new XLanForm(name, XmlUtil.getAttribute(node, "title"), this);
            for (Node jump : XmlUtil.getNodes(node, "jumps", "jump"))
                form.getJumps().add(new CffFormJump(XmlUtil.getAttribute(jump, "title")));
            _formList.put(name, form);
            form.enumPages();
        }
    }

    @Override
    public Hashtable<String, ClsLibMetadata> loadLibraryInfoColl()
    {
        Hashtable<String, ClsLibMetadata> coll = new Hashtable<String, ClsLibMetadata>();
        // Before Open, or after releaseDoc, there is no document, so an empty table is returned.
        if (_doc == null)
            return coll;
        for (Node node : XmlUtil.getNodes(_doc.getDocumentElement(), "libraries", "library"))
        {
            ClsLibMetadata meta = new ClsLibMetadata();
            meta.libAcronym = XmlUtil.getAttribute(node, "acronym");
            meta.version = XmlUtil.getAttribute(node, "version");
            // Strikeout defaults to allowed and features to 0 when the attribute is missing.
            meta.isStrikeoutAllowed = XmlUtil.getAttribute(node, "strikeout", true);
            meta.addendum = XmlUtil.getAttribute(node, "addendum");
            meta.bigedit = XmlUtil.getAttribute(node, "bigedit");
            meta.libFeatures = XmlUtil.getAttribute(node, "features", 0);
            // Keyed by acronym, so a later library with the same acronym overwrites the earlier
            // one.
            coll.put(meta.libAcronym, meta);
        }
        return coll;
    }

    // frees the XML once the forms are loaded
    public void releaseDoc()
    {
        // The cast relies on every form in _formList being an XLanForm, as Open creates them.
        for (JLanForm form : _formList.values())
            ((XLanForm) form).releaseDoc();
        _doc = null;
    }
}
