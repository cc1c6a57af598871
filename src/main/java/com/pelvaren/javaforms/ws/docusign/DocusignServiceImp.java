/*
 * Speaks the SOAP API over HttpURLConnection, building each request body as XML text. login must
 * run first: it keeps the DocusignLogin whose e-mail and password sign every later call in a
 * header, and it returns the accounts from the credential service's Login reply. setCredentials
 * then sets the account id and the service address used by the envelope, ping, membership and
 * token calls. Every operation goes through call, which posts a SOAP envelope and either returns
 * the result element or throws for a fault. request wraps call for operations that report every
 * fault as a DocusignServiceException.
 */
package com.pelvaren.javaforms.ws.docusign;

import br.com.sylabex.components.XmlUtil;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.EmailException;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.ws.docusign.soap.ErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.w3c.dom.Node;

/**
 * The DocuSign SOAP service, signed in with the user's e-mail and password: the Credential
 * service's Login gives the accounts, each with the address of its API service.
 */
public class DocusignServiceImp implements DocusignService {

    /**
     * The namespace of each operation element, and the prefix of each SOAPAction header value.
     */
    private static final String NS = "http://www.docusign.net/API/3.0";

    /**
     * call reads this for the authentication header, so login must run before any other operation.
     */
    private DocusignLogin dsLogin;
    private String accountId;
    /**
     * Null until setCredentials parses the account's base address; the envelope, ping, membership
     * and token calls all post to it.
     */
    private URL serviceUrl;

    public EnvelopeStatus createEnvelope(Envelope envelope) throws DocusignServiceException, EmailException {
        // Both envelope methods share sendEnvelope and differ only in the operation name they
        // post.
        return sendEnvelope("CreateEnvelope", envelope);
    }

    public EnvelopeStatus createAndSendEnvelope(Envelope envelope) throws DocusignServiceException, EmailException {
        return sendEnvelope("CreateAndSendEnvelope", envelope);
    }

    public AccountMembershipFeaturesList getAccountMembershipFeaturesList(String accountId)
            throws DocusignServiceException {
        // Uses the account id passed in, not the one set by setCredentials; faults come back as
        // DocusignServiceException.
        Node result = request(serviceUrl, "GetAccountMembershipFeaturesList", "<AccountId>" + accountId + "</AccountId>");
        return new AccountMembershipFeaturesList(XmlUtil.getSingleNodeContent(result, "UserName"),
                XmlUtil.getSingleNodeContent(result, "Email"));
    }

    public boolean ping() {
        try {
            // The result's text is parsed as a boolean, so anything but "true" in any case gives
            // false, and so does any fault or connection failure.
            return Boolean.parseBoolean(request(serviceUrl, "Ping", "").getTextContent());
        } catch (DocusignServiceException e) {
            return false;
        }
    }

    public LoginResult login(DocusignLogin dsLogin) throws DocusignServiceException {
        // Stored before the Login request, because call builds the authentication header from it.
        this.dsLogin = dsLogin;
        URL credentialUrl;
        try {
            // The credential address comes from configuration; a malformed value is a
            // MalformedURLException, an IOException, and is reported with the connection-failed
            // message.
            credentialUrl = new URL(ServiceConfig.getProperty("docusign.soap.credential.url"));
        } catch (IOException e) {
            throw new DocusignServiceException(ErrorHandler.getConnectionFailedMessage());
        }
        // The e-mail and password are XML-escaped into the body. ReturnBaseUrl asks for each
        // account's API address, which becomes Account.getBaseUrl.
        Node result = request(credentialUrl, "Login", "<Email>" + XmlUtil.xmlEncode(dsLogin.getEmail(), false)
                + "</Email><Password>" + XmlUtil.xmlEncode(dsLogin.getPassword(), false)
                + "</Password><ReturnBaseUrl>true</ReturnBaseUrl>");
        // Each Account element under Accounts becomes one Account, read field by field by element
        // name.
        List<Node> nodes = XmlUtil.getNodes(result, "Accounts", "Account");
        Account[] accounts = new Account[nodes.size()];
        for (int i = 0; i < accounts.length; i++) {
            Node a = nodes.get(i);
            accounts[i] = new Account(XmlUtil.getSingleNodeContent(a, "AccountID"), XmlUtil.getSingleNodeContent(a, "AccountName"),
                    XmlUtil.getSingleNodeContent(a, "UserID"), XmlUtil.getSingleNodeContent(a, "UserName"),
                    XmlUtil.getSingleNodeContent(a, "Email"), XmlUtil.getSingleNodeContent(a, "BaseUrl"));
        }
        // parseBoolean gives false for a missing or other Success value. The error code and the
        // authentication message are passed on in the result.
        return new LoginResult(Boolean.parseBoolean(XmlUtil.getSingleNodeContent(result, "Success")), accounts,
                XmlUtil.getSingleNodeContent(result, "ErrorCode"), XmlUtil.getSingleNodeContent(result, "AuthenticationMessage"));
    }

    public String getAuthenticationToken(String envelopeId) throws DocusignServiceException {
        // Asks for a sender token for the envelope in the current account; the return address
        // comes from DocusignServiceRest.getReturnUrl and is XML-escaped.
        return request(serviceUrl, "RequestSenderToken", "<EnvelopeID>" + envelopeId + "</EnvelopeID><AccountID>" + accountId
                + "</AccountID><ReturnURL>" + XmlUtil.xmlEncode(DocusignServiceRest.getReturnUrl(), false) + "</ReturnURL>").getTextContent();
    }

    // the API service of an account is the base address that Login gave for it
    public void setCredentials(DocusignCredentials credentials) {
        accountId = credentials.getAccountId();
        // A malformed base address is only printed, and serviceUrl keeps its earlier value, which
        // is null before the first success.
        try {
            serviceUrl = new URL(credentials.getBaseUrl());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private EnvelopeStatus sendEnvelope(String operation, Envelope envelope) throws DocusignServiceException, EmailException {
        // The body is built as text in this order: account id, documents with their base64 PDF
        // bytes, recipients, tabs, subject.
        StringBuilder sb = new StringBuilder("<Envelope><AccountId>" + envelope.getAccountId() + "</AccountId><Documents>");
        try {
            for (Document doc : envelope.getDocuments()) {
                // Each file is read whole into memory before it is encoded. A read failure aborts
                // the envelope with the generic error message.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                doc.writeBytes(bytes);
                sb.append("<Document><ID>" + doc.getID() + "</ID><Name>" + XmlUtil.xmlEncode(doc.getName(), false) + "</Name><PDFBytes>"
                        + Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</PDFBytes></Document>");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new DocusignServiceException(ErrorHandler.getGenericErrorMessage());
        }
        sb.append("</Documents><Recipients>");
        // Recipients and tabs write themselves through toXml. A null tab list gives an empty Tabs
        // element, but a null recipient list fails here.
        for (RecipientBase rec : envelope.getRecipients())
            sb.append(rec.toXml());
        sb.append("</Recipients><Tabs>");
        if (envelope.getTabs() != null)
            for (SignField tab : envelope.getTabs())
                sb.append(tab.toXml());
        sb.append("</Tabs><Subject>" + XmlUtil.xmlEncode(envelope.getSubject(), false) + "</Subject></Envelope>");
        // call is used directly rather than request, so an e-mail fault reaches the caller as
        // EmailException.
        Node result = call(serviceUrl, operation, sb.toString());
        // The Status text is mapped to a code through EnvelopeStatusCode.fromValue.
        return new EnvelopeStatus(XmlUtil.getSingleNodeContent(result, "EnvelopeID"),
                EnvelopeStatusCode.fromValue(XmlUtil.getSingleNodeContent(result, "Status")));
    }

    private Node request(URL url, String operation, String body) throws DocusignServiceException {
        try {
            // Turns EmailException into DocusignServiceException, keeping its message, for
            // operations that declare only the latter.
            return call(url, operation, body);
        } catch (EmailException e) {
            throw new DocusignServiceException(e.getMessage());
        }
    }

    /**
     * Posts one operation, signed with the user's e-mail and password; returns its result element.
     * A fault is thrown with its message; one about an e-mail address as an EmailException.
     */
    private Node call(URL url, String operation, String body) throws DocusignServiceException, EmailException {
        Node reply;
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The SOAPAction value is the namespace and the operation name joined by a slash, in
            // double quotes, as SOAP 1.1 uses it.
            conn.setRequestProperty("SOAPAction", "\"" + NS + "/" + operation + "\"");
            // The credentials go in this header with every request, together with the integrator
            // key from configuration; the e-mail and password are XML-escaped.
            conn.setRequestProperty("X-DocuSign-Authentication", "<DocuSignCredentials><Username>"
                    + XmlUtil.xmlEncode(dsLogin.getEmail(), false) + "</Username><Password>" + XmlUtil.xmlEncode(dsLogin.getPassword(), false)
                    + "</Password><IntegratorKey>" + ServiceConfig.getProperty("docusign.integrator.key") + "</IntegratorKey></DocuSignCredentials>");
            OutputStream os = conn.getOutputStream();
            // Wraps the body in a SOAP 1.1 envelope, with the operation element in the API
            // namespace, encoded as UTF-8 to match the Content-Type.
            os.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><" + operation + " xmlns=\"" + NS + "\">" + body + "</" + operation + "></soap:Body></soap:Envelope>")
                    .getBytes(StandardCharsets.UTF_8));
            os.close();
            // For status 400 and above the error stream is read, because getInputStream throws
            // then and a SOAP fault arrives with an error status.
            boolean ok = conn.getResponseCode() < 400;
            Node envelope = XmlUtil.getDOMDocument(ok ? conn.getInputStream() : conn.getErrorStream()).getDocumentElement();
            // Skips the Header and any text nodes until it reaches a node whose name ends in Body,
            // so any namespace prefix matches.
            Node soapBody = envelope.getFirstChild();
            while (!soapBody.getNodeName().endsWith("Body"))
                soapBody = soapBody.getNextSibling();
            // The first element in Body is either the operation's response or a Fault.
            reply = firstElement(soapBody);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            throw new DocusignServiceException(ErrorHandler.getConnectionFailedMessage());
        }
        // A fault whose ErrorCode detail contains EMAIL, in any case, becomes an EmailException
        // and any other fault a DocusignServiceException; both carry the faultstring.
        if (reply.getNodeName().endsWith("Fault")) {
            String message = XmlUtil.getSingleNodeContent(reply, "faultstring");
            if (XmlUtil.getSingleNodeContent(reply, "detail/ErrorCode").toUpperCase().contains("EMAIL"))
                throw new EmailException(message);
            throw new DocusignServiceException(message);
        }
        // Returns the first element inside the response element, the result that callers read
        // from.
        return firstElement(reply);
    }

    /**
     * Skips whitespace text and other non-element nodes, and returns null when the parent has no
     * element child.
     */
    private static Node firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
            n = n.getNextSibling();
        return n;
    }
}
