/*
 * Builds a SOAP envelope for one operation from MethodName, XmlNamespace and the parameters added
 * since resetParams, POSTs it to sServer plus WebServicePath, and returns the first element that
 * has a Message child. The server values come from the zfows-config resource bundle at
 * construction. A caller sets MethodName, resets and adds parameters, then calls sendRequest.
 * Parameters accumulate in one list, so an instance reused without resetParams sends the earlier
 * ones too. Every failure, from connecting to a missing reply node, surfaces as RemoteCallFailure.
 */
package br.com.sylabex.javaformsapplication.zipform;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JRootPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

//
// Sends one web service operation as a SOAP request (HTTP POST to sServer + WebServicePath)
// and returns the reply node that holds <Message> and <Result>.
// Parameter values are XML fragments: the callers encode them as needed.
//
public class SoapClientProtocol {

    /**
     * Allows fifteen seconds to connect and five minutes to read the reply, so a slow operation
     * can keep the calling thread blocked that long.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 300000;

    public String sServer = "";
    public String WebServicePath = "";
    public String XmlNamespace = "";
    public String MethodName = "";
    public Frame frameOwner = null;
    // shows the wait cursor while a request runs, when set
    public JRootPane rootShowFormWait = null;

    private ArrayList<String[]> _params = new ArrayList<String[]>();

    public SoapClientProtocol() {
        // getString throws a MissingResourceException when the bundle or any of the three keys is
        // absent, so construction fails in that case.
        ResourceBundle config = ResourceBundle.getBundle("resources/zfows-config");
        sServer = config.getString("WS_SERVER_URL");
        WebServicePath = config.getString("WS_URL_PATH");
        XmlNamespace = config.getString("WS_XML_NAMESPACE");
    }

    public SoapClientProtocol(Frame owner) {
        this();
        frameOwner = owner;
    }

    public void resetParams() {
        _params.clear();
    }

    public void AddParameter(String name, String value) {
        // A null value is stored as an empty string, which later becomes an empty element.
        _params.add(new String[] { name, value == null ? "" : value });
    }

    public void AddParameter(String name, boolean value) {
        // Booleans are sent as the text true or false.
        AddParameter(name, Boolean.toString(value));
    }

    private String buildEnvelope() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        sb.append("<").append(MethodName).append(" xmlns=\"").append(XmlNamespace).append("\">");
        for (String[] param : _params) {
            // Each parameter becomes one element named after it, with its value inserted as given,
            // in the order added; a repeated name is written twice.
            sb.append("<").append(param[0]).append(">").append(param[1]).append("</").append(param[0]).append(">");
        }
        sb.append("</").append(MethodName).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /**
     * Sends the operation MethodName with the parameters added since resetParams.
     *
     * @return the reply node whose children are <Message> and <Result>
     * @throws RemoteCallFailure when the server cannot be reached or does not answer with such a node
     */
    public Node sendRequest() throws RemoteCallFailure {
        // The wait cursor is shown only when rootShowFormWait is set, and the finally block
        // restores the previous cursor even when the request throws.
        Cursor oldCursor = null;
        JRootPane root = rootShowFormWait;
        if (root != null) {
            oldCursor = root.getCursor();
            root.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        try {
            return parseReply(post(buildEnvelope().getBytes(StandardCharsets.UTF_8)));
        } finally {
            if (root != null) {
                root.setCursor(oldCursor);
            }
        }
    }

    private byte[] post(byte[] body) throws RemoteCallFailure {
        String address = sServer + WebServicePath;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The SOAPAction header is the namespace with one trailing slash ensured, then the
            // method, in double quotes: namespace N and method M give "N/M".
            String ns = XmlNamespace.endsWith("/") ? XmlNamespace : XmlNamespace + "/";
            conn.setRequestProperty("SOAPAction", "\"" + ns + MethodName + "\"");
            // Sets the Content-Length to the envelope's byte count up front, so the body is
            // streamed without buffering and must be exactly that long.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Only 200 counts as success; any other status reads the error stream for a fault text
            // and then throws.
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                return readAll(conn.getInputStream());
            }
            // a SOAP fault comes with an error status; its text is the failure's message
            String fault = "";
            InputStream err = conn.getErrorStream();
            if (err != null) {
                fault = faultString(readAll(err));
            }
            throw new RemoteCallFailure(0, MethodName + ": server answered " + status
                    + (fault.length() > 0 ? " - " + fault : ""));
        } catch (IOException e) {
            // I/O failures, including timeouts, become a connection error that names the address.
            throw new RemoteCallFailure(RemoteCallFailure.CONNECTION_ERROR,
                    "Could not establish connection to " + address + ": " + e.getMessage());
        } finally {
            if (conn != null) {
                // The connection is released on every path.
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop, and the stream is
            // closed in finally either way.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Document parse(byte[] reply) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Parsing is namespace-unaware, so element names keep their prefixes, such as soap:Body,
        // and localName strips them before matching.
        factory.setNamespaceAware(false);
        factory.setExpandEntityReferences(false);
        // A reply with any DOCTYPE declaration makes the parse throw, and callers treat that as a
        // reply that is not XML.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new java.io.ByteArrayInputStream(reply));
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        int colon = name.indexOf(':');
        // Returns the part after the first colon, so "soap:Fault" gives "Fault" and "Message"
        // stays as it is.
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private String faultString(byte[] reply) {
        try {
            // Searches the whole document for a Fault and prefers its faultstring; when there is
            // no faultstring, the whole fault text is used.
            Node fault = findElement(parse(reply).getDocumentElement(), "Fault");
            if (fault != null) {
                Node text = findElement(fault, "faultstring");
                return text != null ? text.getTextContent() : fault.getTextContent();
            }
        } catch (Exception e) {
            // not XML: the status alone tells what went wrong
        }
        return "";
    }

    /**
     * Searches depth first in document order, case-insensitively on the local name, over
     * descendants only and never the node itself; returns the first match or null.
     */
    private static Node findElement(Node node, String name) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (localName(n).equalsIgnoreCase(name)) {
                return n;
            }
            Node found = findElement(n, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // the first element, breadth first, that has a <Message> child
    private static Node findReplyNode(Node body) {
        ArrayList<Node> level = new ArrayList<Node>();
        level.add(body);
        // Checks every child of the current level before going one level deeper, and returns the
        // parent rather than the Message itself: Body > XResponse > XResult > Message returns
        // XResult.
        while (!level.isEmpty()) {
            ArrayList<Node> next = new ArrayList<Node>();
            for (Node node : level) {
                for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    if (localName(n).equalsIgnoreCase("Message")) {
                        return node;
                    }
                    next.add(n);
                }
            }
            level = next;
        }
        return null;
    }

    private Node parseReply(byte[] reply) throws RemoteCallFailure {
        Document doc;
        try {
            doc = parse(reply);
        } catch (Exception e) {
            throw new RemoteCallFailure(0, MethodName + ": the reply is not XML: " + e.getMessage());
        }
        // Body is searched for from the root element, so it is found at any depth and with any
        // prefix.
        Node body = findElement(doc.getDocumentElement(), "Body");
        if (body == null) {
            throw new RemoteCallFailure(0, MethodName + ": the reply has no SOAP body");
        }
        Node replyNode = findReplyNode(body);
        if (replyNode == null) {
            // When there is no reply node, the text of a SOAP fault, if one is present, becomes
            // the failure message.
            Node fault = findElement(body, "Fault");
            String text = fault != null ? fault.getTextContent() : "no <Message> in the reply";
            throw new RemoteCallFailure(0, MethodName + ": " + text);
        }
        return replyNode;
    }
}
