package br.com.sylabex.components.i32;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibMetadata;

import java.util.HashMap;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// A lanyard given as an XML document: its forms are XLanForms.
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

    public HashMap<String, FormNode> formList = new HashMap<String, FormNode>();
    private Document _doc;

    public void Open(Document doc)
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    @Override
    public Hashtable<String, ClsLibMetadata> loadLibraryInfoColl()
    {
        throw new UnsupportedOperationException("missing: [engine]");
    }

    // frees the XML once the forms are loaded
    public void releaseDoc()
    {
        for (JLanForm form : _formList.values())
            ((XLanForm) form).releaseDoc();
        _doc = null;
    }
}
