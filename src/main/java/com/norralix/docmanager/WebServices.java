/*
 * Wraps a remote document store behind one SOAP operation, RunCommand, which every public method
 * calls with a command name and a URL-style parameter string. Each request carries the credentials
 * as an XML fragment. The reply is reduced to a string, an XML node or null. The server's status
 * text is kept in a shared message field, which the boolean methods compare to "OK" after the
 * call. Folder creation, document storage and tree reads first make sure a root folder id is
 * known; it is fetched or created once and then cached on the instance.
 */
package com.norralix.docmanager;

import br.com.sylabex.javaformsapplication.zipform.SoapClientProtocol;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.MissingResourceException;

import org.w3c.dom.Node;

public class WebServices {

    /**
     * Cached id of the tree root; 0 means not yet known, and CheckRootFolder treats any value
     * above 0 as resolved, so once set no further CreateRoot request is made.
     */
    private long baseFolderId;
    /**
     * Sent as txnId by the commands scoped to a transaction; updateTransId replaces it for all
     * later calls.
     */
    private String transactionId = "";
    /**
     * Single SOAP client reused for every request; RunCommand clears its parameters before each
     * call.
     */
    private SoapClientProtocol m_soap;

    /**
     * The credentials field is set by its initializer before this body runs, even though it is
     * declared further down, so assigning its user id here is valid.
     */
    public WebServices(String userId, String transId){
        baseFolderId = 0;
        m_soap = new SoapClientProtocol();
        credentials.userId = userId;
        transactionId = transId;
        _sMessage = "";
    }

    /**
     * @brief Credentials
     */
    private Credentials credentials = new Credentials();
    /**
     * Turned into XML text by toString and sent as the credentials parameter of every request; the
     * constructor gives each instance the shared key.
     */
    public class Credentials {
        public Credentials() {
            resetSharedKey();
        }

        public void resetSharedKey() {
            appSharedKey = "APP_SHARED_KEY_PLACEHOLDER";
        }

        private String appSharedKey = "";
        public String userName = "";
        public String password = "";
        public String userId = "";
        public String tagObject="";

        /**
         * User name and password are XML-escaped; the key, user id and tag are inserted as they
         * are, and the session id element is always empty.
         */
        public String toString() {
            return "<AppSharedKey>" + appSharedKey + "</AppSharedKey>" +
                    "<UserName>" + xmlEncode(userName) + "</UserName>" +
                    "<Password>" + xmlEncode(password) + "</Password>" +
                    "<UserId>" + userId + "</UserId>" +
                    "<SessionId></SessionId><Tag>"+tagObject+"</Tag>";
        }

        /**
         * Any non-empty user id counts, so an empty string gives false.
         */
        public boolean hasMemberId() { return userId.length() > 0; }
    }

    public void SetBaseFolderId(long id) {
        baseFolderId = id;
    }

    public long getBaseFolderId(){
        return baseFolderId;
    }

    public void updateTransId(String guid) {
        transactionId = guid;
    }

    /**
     * Looks up the root without asking the server to create it.
     */
    public boolean CheckRootFolder() {
        return CheckRootFolder(false);
    }
    
    /**
     * With no cached id, CreateRoot is called and add=true lets the server create the root; a null
     * reply leaves the id at 0 and returns false, and a non-numeric reply makes parseLong throw
     * NumberFormatException out of this method.
     */
    public boolean CheckRootFolder(boolean autoCreate) {
        // do we have the base ID already
        if( baseFolderId > 0 ) return true;
        
        // get or create it
        String r = (String) this.RunCommand("CreateRoot","add=" + Boolean.toString(autoCreate) + "&txnId=" + transactionId);

        // if we got a result set it as the base Id
        if( r != null ) baseFolderId = Long.parseLong(r);

        // return whether we have it
        return ( baseFolderId > 0 );
    }

    /**
     * A folderId below 1 puts the new folder directly under the root; returns the new id from the
     * server, or 0 when the root can't be resolved or the call fails.
     */
    public long CreateFolder(String folderName, long folderId, float position) {
        if( CheckRootFolder(true) == false ) return 0;
        if( folderId < 1 ) folderId = this.baseFolderId;
        String r = (String) RunCommand("CreateFolder","name=" + u(folderName) + 
        		"&baseFolderId=" + this.baseFolderId + "&parentId=" + folderId + "&pos=" + position);
        if( r != null ) return Long.parseLong(r);
        return 0;
    }
    
    /**
     * Success is judged only from the status message RunCommand stores, which must equal OK
     * exactly; the result value is ignored.
     */
    public boolean MoveFolder(long folderId, long newParentId, float newPosition, String crtName) {
        RunCommand("MoveFolder","folderId=" + folderId + "&newParentId=" + newParentId + "&pos=" + newPosition + "&name=" + u(crtName));
        return ( _sMessage.equals("OK") );
    }
    
    public boolean MoveFile(long fileId, long newParentId, float newPosition, String crtName) {
        RunCommand("MoveFile","fileId=" + fileId + "&folderId=" + newParentId + "&pos=" + newPosition + "&name=" + u(crtName));
        return ( _sMessage.equals("OK") );
    }    

    /**
     * Returns the stored file id or 0; an empty name, a zero size or empty data sets the message
     * to SIZE_NAME_MISSING without contacting the server.
     */
    public long StoreDocument(long docId, int version, String docName, long parentId, String b64data, String contentType, long size, float position, String ownerId){
        if( CheckRootFolder(true) == false ) return 0;
        
        if( docName.length() == 0 || size == 0 || b64data.length() == 0 ) {
            this._sMessage = "SIZE_NAME_MISSING";
            return 0;
        }
        
        // without a parent folder, store it under the tree root
        if( parentId < 1 ) parentId = this.baseFolderId;

        // store it
        // @note in order to avoid converting the entire b64 data (4x the file size in many cases), empty it out here and append it after - xml encoding would require for & and < to be in the source
        String r = (String) this.RunCommand("StoreDocument", 
        		xmlEncode("ownerId=" + ownerId + "&txnId=" + transactionId + "&fileId=" + docId + "&name=" + u(docName) + "&parentId=" + parentId + "&type=" + contentType + "&size=" + size + "&pos=" + position + "&vs=" + version + "&data=") + b64data, false);
        // The false flag means RunCommand sends the text as built: only the prefix was escaped,
        // and base64 output contains no &, <, >, quote or apostrophe.
        if( r != null ) return Long.parseLong(r);
        return 0;
    }

    /**
     * An empty string covers both failure and empty content, since RunCommand turns an empty
     * String result into null.
     */
    public String GetDocumentContent(long fileId, int version) {
        String r = (String) RunCommand("GetContent","fileId=" + fileId + "&vs=" + version);
        if( r != null ) return r;
        return "";
    }

    public boolean RenameFolder(long folderId, String newName) {
        RunCommand("RenameFolder","folderId=" + folderId + "&name=" + u(newName));
        return ( _sMessage.equals("OK") );
    }

    public boolean DeleteFolder(long folderId){
        return DeleteFolder(folderId, 0);
    }

    /**
     * The size is forwarded as given; the one-argument overload sends 0.
     */
    public boolean DeleteFolder(long folderId, long size) {
        RunCommand("DeleteFolder","&txnId=" + transactionId + "&folderId=" + folderId + "&size=" + size);
        return ( _sMessage.equals("OK") );
    }

    public boolean DeleteFile(long fileId, int version){
        return DeleteFile(fileId, version, 0);
    }

    public boolean DeleteFile(long fileId, int version, long size) {
        RunCommand("DeleteFile","&txnId=" + transactionId + "&fileId=" + fileId + "&vs=" + version + "&size=" + size);
        return ( _sMessage.equals("OK") );
    }

    /**
     * Raw server text, or an empty string when the call fails.
     */
    public String GetUsedSpace(){
        String r = (String) RunCommand("GetUsedSpace","");
        if(r != null) return r;
        return "";
    }

    public String GetExpiration(){
        String r = (String) RunCommand("GetExpiration", "txnId=" + transactionId);
        if(r != null) return r;
        return "";
    }

    /**
     * Folder id 0 makes GetTree use the cached root, giving the whole tree with files, or null
     * when no root exists; the root is never created here.
     */
    public Node GetRootTree(){
        Node result;
        result = GetTree(0,true);
        return result;
    }

    public Node GetFileVersions(long fileId) {
        return (Node)RunCommand("GetVersions","fileId=" + fileId);
    }
    
    /**
     * Only an id of exactly 0 is replaced by the root, unlike CreateFolder, which also replaces
     * negative ids.
     */
    private Node GetTree(long folderId, boolean inclFiles) {
        if( CheckRootFolder() == false ) return null;
        if( folderId == 0) folderId = this.baseFolderId;
        return (Node) RunCommand("GetTree","folderId=" + folderId + "&files=" + inclFiles);
    }

    public Node GetFiles(long folderId) {
        return GetTree(folderId, true);
    }

    public Node GetFolders(long folderId) {
        return GetTree(folderId, false);
    }    

    /**
     * File and folder reordering share the ChangePos command and are told apart by the isFile
     * flag.
     */
    public boolean ChangeFileOrder(long fileId, float newPosition) {
        RunCommand("ChangePos","fileId=" + fileId + "&isFile=true&pos=" + newPosition);
        return ( _sMessage.equals("OK") );
    }
    
    public boolean ChangeFolderOrder(long folderId, float newPosition) {
        RunCommand("ChangePos","folderId=" + folderId + "&isFile=false&pos=" + newPosition);
        return ( _sMessage.equals("OK") );
    }

    public boolean SetExpirationOverride(String newDate) {
        RunCommand("SetExpOverride", "txnId=" + transactionId + "&newDate=" + newDate);
        return ( _sMessage.equals("OK") );
    }


    /**
     * The transaction id argument shadows the field, so the call targets whatever transaction is
     * passed, not the one stored on this instance.
     */
    public String GenerateFaxCoversheet(String transactionId, String attn, String subj)
    {
        String url;
        System.out.println("Calling GenFaxCoversheet, txnId= " + transactionId + " &attn= "+attn+" &subj= "+subj);
        url = (String) RunCommand("GenFaxCoversheet","txnId=" + transactionId + "&attn=" + u(attn) + "&subj=" + u(subj));


        return url;
    }



    /**
     * @brief SendDocumentsEmail
     * @param emailAddr
     * @param subj
     * @param comments
     * @param transactionName
     * @param propertyAddress
     * @return true on success
     */
    public boolean SendDocumentsEmail(String emailAddr, String subj, String comments, String transactionName,String propertyAddress){
        // Free-text values are URL-encoded so an & or = in a subject or body can't split the
        // parameter string.
        RunCommand("SendDocumentsEmail", "txnId=" + transactionId + "&email=" + u(emailAddr) + "&name="+ u(transactionName) + "&property="+u(propertyAddress) + "&subj=" + u(subj) +"&body=" + u(comments));
        return ( _sMessage.equals("OK") );
    }

    /**
     * @brief GetDocumentsEmailToken
     * @return
     */
    public String GetDocumentsEmailToken() {
        // Unlike GetUsedSpace, this returns null rather than an empty string on failure.
        return (String) RunCommand("GetEmailToken", "txnId=" + transactionId);
    }

    /**
     * @brief CopyDocumentsTree
     * @param templateId
     * @return true on success
     */
    public boolean CopyDocumentsTree(String templateId) {
        RunCommand("CopyTree", "txnId=" + transactionId + "&tplId=" + templateId);
        return ( _sMessage.equals("OK") );
    }


	/**
	 * @brief File2Version
	 * @return the server result as an int, 0 on failure
	 */
    public int File2Version(long srcFileId, int srcVer, long srcParentId, long dstFileId, long dstParentId, float dstPos) {
        // Same Transform call with an explicit destination file id; the long result is narrowed to
        // int, so values outside int range wrap.
        return (int) Transform(srcFileId,srcVer,srcParentId,dstFileId,dstParentId,dstPos);
    }

    /**
	 * @brief Version2File
	 * @return the new file id, 0 on failure
	 */
    public long Version2File(long srcFileId, int srcVer, long srcParentId, long parentId, float pos){
    	// Differs from File2Version only by sending dstFileId=0 and keeping the full long result.
    	return Transform(srcFileId,srcVer,srcParentId,0,parentId,pos);
    }
    
    /**
     * @brief RenameFile
     * @param fileId
     * @param newName
     * @return true on success
     */
    public boolean RenameFile(long fileId, int version, long parentId, String newName){
        // The owner id defaults to empty and goes out as ownerId= with no value.
        return RenameFile(fileId, version, parentId, newName, "");
    }

    /**
     * @brief RenameFile
     * @param fileId
     * @param newName
     * @return true on success
     */
    public boolean RenameFile(long fileId, int version, long parentId, String newName, String ownerId){
        RunCommand("RenameFile", "ownerId=" + ownerId + "&fileId=" + fileId + "&vs=" + version + "&name=" + u(newName) + "&parentId=" + parentId);
        return ( _sMessage.equals("OK") );
    }
    
    /**
	 * @brief Transform
	 * @return the numeric server result, 0 on failure
	 */
    private long Transform(long srcFileId, int srcVer, long srcParentId, long dstFileId, long parentId, float pos) {
        // All values are numbers, so none need URL encoding; a null reply gives 0, and non-numeric
        // text makes parseLong throw.
        String r = (String) RunCommand("Transform","srcFileId=" + srcFileId + "&srcVs=" + srcVer + "&srcParentId=" + srcParentId + "&dstFileId=" + dstFileId + "&parentId=" + parentId +  "&pos=" + pos);
    	if( r != null ) return Long.parseLong(r);        
        return 0;
    }

    /**
     * @brief GetNameSuggestions
     * @param ownerId
     * @return
     */
    public Node GetNameSuggestions(String ownerId) {
        return (Node) RunCommand("GetNameSuggestions", "ownerId=" + ownerId);
    }

    /**
     * Status of the last call: a fixed failure text until a Message element is read, then the
     * server's text, or SIZE_NAME_MISSING from StoreDocument. Every call overwrites it, so read it
     * before the next call.
     */
    private String _sMessage;

    /**
     * The default path XML-escapes the whole parameter string before it is sent.
     */
    private Object RunCommand(String command, String urlEncodedParams){
    	return RunCommand(command, urlEncodedParams, true);
    }

    // returns the first non-empty String result or the first non-empty Object node, null otherwise
    private Object RunCommand(String command, String urlEncodedParams, boolean doEncode) {
        _sMessage = "Could not complete the server call";
        Node node = null;
        // Method name and parameters live on the shared client, so they are reset here to drop the
        // previous command's values.
        m_soap.MethodName = "RunCommand";
        m_soap.resetParams();
        m_soap.AddParameter("credentials", credentials.toString());
        m_soap.AddParameter("command", command);
        m_soap.AddParameter("urlEncodedParams", (doEncode) ? xmlEncode(urlEncodedParams) : urlEncodedParams);
        try {
            node = m_soap.sendRequest();
        } catch (Exception e) {
            return null;
        }
        if( node != null ) {
            for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
                if( n.getNodeName().equalsIgnoreCase("Message") ) {
                    _sMessage = n.getTextContent();
                    if( !_sMessage.equalsIgnoreCase("OK") ) {
                        return null;
                    }
                }
                else if( n.getNodeName().equalsIgnoreCase("Result") ) {
                    for(Node reply = n.getFirstChild(); reply != null; reply = reply.getNextSibling() ) {
                        if( reply.getNodeName().equalsIgnoreCase("String") ){
                            String sRet = reply.getTextContent();
                            if( sRet.length() > 0 ) return sRet;
                        }else if( reply.getNodeName().equalsIgnoreCase("Object") && reply.hasChildNodes() ){
                            return reply;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the message as a resource key and falls back to the raw text when no resource matches.
     */
    public String getMessage(){
        String userMsg = _sMessage;
        try {
            userMsg = Resources.getString( _sMessage );
        } catch (MissingResourceException e){}
        return userMsg;
    }

    /**
     * An ampersand already starting an entity such as &amp; or &#38; is kept, while "a&b" becomes
     * "a&amp;b"; the other four XML-special characters are always replaced.
     */
    private static String xmlEncode(String in) {
        if (in.length() > 0) {
            // amps - don't replace &# that belong to a properly encoded char entity
            in = in.replaceAll("&(?![a-zA-Z]{2,6};|#[0-9]{2,4};)", "&amp;");
            in = in.replaceAll("<", "&lt;");
            in = in.replaceAll(">", "&gt;");
            in = in.replaceAll("\"", "&quot;");
            in = in.replaceAll("'", "&apos;");

            // Handle Unicode
            StringBuilder sb = new StringBuilder();
            int l = in.length();
            for( int j=0; j<l; j++ ) {
                int c = in.charAt(j);
                // Each UTF-16 unit above 127 becomes a decimal entity, so é (233) turns into
                // &#233;, and a character outside the BMP comes out as two entities, one per
                // surrogate.
                if( c > 127 ) sb.append("&#" + c + ";");
                else sb.append((char) c);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * URLEncoder turns a space into + and & into %26; if UTF-8 were reported unsupported, the
     * value would be returned unencoded.
     */
    private String u(String val){
        try{
            val = URLEncoder.encode(val, "UTF-8");
        }catch (UnsupportedEncodingException e) { }
        return val;
    }
}
