/*
 * Loads real-estate transactions and templates from two sources, XML files in local folders and a
 * remote web service, and merges them into lists of ClsSyncTransaction pairs matched by GUID,
 * ignoring case. The load and include methods fill the local and server fields. getAllTransactions
 * and getAllTemplates then pair each local record with its matching server record and append
 * server records that have no local match. Flags set while fetching from the server are read when
 * the merged list is built and are exposed to callers.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.javaformsapplication.online.AppletPanel;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.io.File;
import java.util.ArrayList;

public class ClsTransactionManager {
	public MainPanel _mainPanel;
	/**
	 * Holds the last successful server fetch, plus any records added later by
	 * resolveUnmatchedLocalTransactions; null until a server load succeeds.
	 */
	private ArrayList<ClsZFOTransactionDetail> serverTransactions=null;
	private ArrayList<ClsTransactionDetail> localTransactions=null;
	private ArrayList<ClsTransactionDetail> localTemplates=null;
	private ArrayList<ClsZFOTransactionDetail> serverTemplates=null;
	private ArrayList<Reportable> transactionList=null;
	private ArrayList<Reportable> templateList=null;
	/**
	 * Raw names of every entry found in the last local transaction scan, including subfolders and
	 * files that were not parsed.
	 */
	private String[] localFiles=null;
	/**
	 * Raw entry names from the last template scan; null when the template folder has no entries.
	 */
	private String[] templateFiles=null;
	private boolean isOnline=false;
	/**
	 * Set false by a failed server transaction fetch or by includeOnlineFailed; while false, every
	 * local row built by getAllTransactions is marked as having no sync status.
	 */
	private boolean isSyncStatusAvailable=true;
	private boolean isAllServerTxnLoaded=false;
	/**
	 * When true, the server filter asks for 1000 items per page instead of its default.
	 */
	private boolean loadAllTransactions=false; 
	/**
	 * Starts true and is never changed by this class.
	 */
	private boolean isAllServerTmplLoaded=true;
	
	public ClsTransactionManager(MainPanel mainPanel) {
		_mainPanel = mainPanel;
		// Applet sessions always count as online; desktop sessions count as online only when the
		// member GUID is non-empty.
		isOnline = MainPanel._FromApplet ? true : mainPanel.currentUser.zfoMemberGuid.length() > 0;
        Runtime.getRuntime().gc();
	}
	
	public boolean isOnlineMode(){
		// Recomputed from the singleton on every call, and a non-blank user ID also counts as
		// online, so this can disagree with the constructor's value.
		isOnline = MainPanel._FromApplet ? true :( MainPanel.getInstance().currentUser.zfoMemberGuid.length() > 0 || MainPanel.getInstance().currentUser._strUserID.trim().length() > 0);
		return isOnline;
	}
	
	public void loadTransactions() throws RemoteCallFailure{
		// Loads only one side, chosen by applet mode; the other list keeps whatever it held
		// before.
		if(MainPanel._FromApplet)
			serverTransactions = getServerTransactions();
		else
			localTransactions = getLocalTransactions();
	}
	
	public void loadLocalTransactions(){
		localTransactions = getLocalTransactions();
	}
	
	public void loadServerTransactions() throws RemoteCallFailure{
		serverTransactions = getServerTransactions();	
	}
		
	public void loadTemplates(boolean basedOnUserProfile) {
		if(MainPanel._FromApplet)
			serverTemplates = getServerTemplates(basedOnUserProfile);
		else
			localTemplates = getLocalTemplates(basedOnUserProfile);
	}
	
	public void loadAllTemplates(boolean basedOnUserProfile) {
		// The server fetch runs first, and a failure there is swallowed, so serverTemplates may
		// become null while local templates still load.
		serverTemplates = getServerTemplates(basedOnUserProfile);
		localTemplates = getLocalTemplates(basedOnUserProfile);
	}
	
	private ArrayList<ClsZFOTransactionDetail> getServerTransactions() throws RemoteCallFailure{
		ArrayList<ClsZFOTransactionDetail> transactions =null;
		ZipFormServices.TransactionFilter filter=MainPanel.get_webService().getFilter();
		// Adds the Active and Locked statuses to the filter obtained from the web service.
		filter.addStatusList("Active");
		filter.addStatusList("Locked");
		if(loadAllTransactions) filter.itemsPerPage="1000";
		
		// The agent restriction applies only in applet mode with a non-blank agent GUID.
		if (MainPanel._FromApplet && AppletPanel.agentGuid != null && AppletPanel.agentGuid.trim().length() > 0) {
			filter.agentId = AppletPanel.agentGuid;
		}
		try {
			ZfoTransactionList list = MainPanel.get_webService().getZFOTransactionList(filter);
			transactions = list.getTransactions();
			int totalServerTxns = list.getTotalCount();
			
			// The page may hold fewer rows than exist. For example, 50 returned out of a total of
			// 120 sets the flag false.
			if(transactions.size()<totalServerTxns){
				isAllServerTxnLoaded=false;
			}else{
				isAllServerTxnLoaded=true;
			}
			isSyncStatusAvailable = true;
		}
		catch (RemoteCallFailure e) {
			// After a failure, sync status is marked unavailable and everything is reported as
			// loaded. The exception is rethrown, so the caller's assignment to serverTransactions
			// never happens and the old list stays.
			isSyncStatusAvailable = false;
			isAllServerTxnLoaded=true;
			throw e;
		}
		return transactions;
	}
	
	private ArrayList<ClsTransactionDetail> getLocalTransactions(){
		ClsXmlDocument doc = new ClsXmlDocument(_mainPanel);
		File dir = new File(MainPanel._strLocalPath);
		// Creates one folder level if missing; if that fails, isDirectory stays false, the method
		// returns null, and localFiles becomes an empty array.
		if (!dir.isDirectory()) dir.mkdir();
		ArrayList<ClsTransactionDetail> TransactionsFromComputer = null; 
		String[] files = null;
	    
	    localFiles=null;

		if (dir.isDirectory()) {
			files = dir.list();
	     	String[] newFiles = new String[files.length];
	      	int pos=0;
	      	for (String s : files) {
	      	    // The list is created on the first folder entry, so an empty or missing folder
	      	    // yields null rather than an empty list.
	      	    if (TransactionsFromComputer == null)
	      	    	TransactionsFromComputer = new ArrayList<ClsTransactionDetail>();
	      	      
	      	  	File lsFile = new File(MainPanel._strLocalPath + File.separator + s);
	      	      
	    if (!lsFile.isDirectory()) {
	          // Only plain files whose name holds "__" after at least one character are parsed.
	          // For example, "Smith_House__a1.xml" gives li = 11 and the name "Smith_House", while
	          // "__a1.xml" gives 0 and is skipped.
	          int li = s.lastIndexOf("__");
	          if (li > 0){
	        	  String name = s.substring(0,li);
	        	  newFiles[pos]=name;
	        	  // One ClsXmlDocument is reused; each loadTransaction refills oTransDetail and
	        	  // oHeader, whose values are copied out at once.
	        	  doc.loadTransaction(lsFile);
	        	  ClsTransactionDetail trans = new ClsTransactionDetail();
	        	  trans._strName = doc.oTransDetail._strName;
	        	  trans._strBuyer = doc.oTransDetail._strBuyer;
	        	  trans._strSeller = doc.oTransDetail._strSeller;
	        	  trans._strCreated = doc.oTransDetail._strCreated;
	        	  // Any "?" characters are stripped from the modified-by value.
	        	  trans._strModifiedBy = doc.oTransDetail._strModifiedBy.replace("?", "");
	        	  trans._strGuId = doc.oTransDetail._strGuId;
	        	  trans.DateModified = doc.oTransDetail.DateModified;
	        	  trans._hasSignixStatus = doc.oTransDetail._hasSignixStatus;
	        	  trans._hasCyberSecurity = doc.oTransDetail._hasCyberSecurity;
	        	  trans._strAddress = doc.oTransDetail._strAddress;
	        	  trans._strCity = doc.oTransDetail._strCity;
	        	  trans._strState = doc.oTransDetail._strState;
	        	  trans._strZip = doc.oTransDetail._strZip;
	        	  trans.setStoredFile(lsFile);
	        	  trans._strTransactionType = doc.oHeader.TransactionType.toString();
	        	  trans._strPropertyType = doc.oHeader.PropertyType.toString();
	        	  TransactionsFromComputer.add(trans);
	        	  pos++;
	          	}
	    	}
	    }
	    
	    // Records every entry name, not just the files that were parsed.
	    if (files != null && files.length > 0)
	    {
	    	localFiles = new String[files.length];
	    	pos=0;
	    	for (String s : files ) {
	    		localFiles[pos] = s;
	    	    pos ++;
	    	}
	    }
	}		
		// Guarantees callers a non-null array even when the folder was missing.
		if(localFiles==null)
			localFiles = new String[0];
		return TransactionsFromComputer;
	}

	/**
	 * Gathers the GUIDs of local transactions absent from serverTransactions and fetches them in
	 * one extra request. For example, with local A, B, C and server B, the builder holds ",A,C",
	 * and dropping the first comma sends "A,C".
	 */
	private void resolveUnmatchedLocalTransactions(){
		StringBuilder sb = new StringBuilder();
		if(localTransactions != null){
			for(ClsTransactionBase localTxn : localTransactions){
				boolean matchFound = false;
				if(serverTransactions != null){
					for(ClsZFOTransactionDetail serverTxn : serverTransactions){
						if(localTxn._strGuId.equalsIgnoreCase(serverTxn._strGuId)){
							matchFound = true;
							break;
						}
					}
				}
				if(!matchFound){
					sb.append(",");
					sb.append(localTxn._strGuId);
				}
			}
			
			//lets try to fetch all the unmatched local transactions from the server...
			if(sb.length() > 0){
				sb.deleteCharAt(0);
				try {
					ArrayList<ClsZFOTransactionDetail> matchingServerTxns = MainPanel.get_webService().getZFOTransactionList(null, sb.toString()).getTransactions();
					if(!matchingServerTxns.isEmpty()){
						if(serverTransactions == null)
							serverTransactions = new ArrayList<ClsZFOTransactionDetail>();
						serverTransactions.addAll(matchingServerTxns);						
					}
				}
				catch (RemoteCallFailure e) {
					// A failure is only printed; serverTransactions is left unchanged.
					System.out.println("Error occurred getting server metadata for unmatched local GUID's: " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Status selection: without a profile, or for a user who is neither agent nor power user,
	 * Global, Office and Agent are requested. A power user who is not an agent gets Office and
	 * Agent, and an agent gets only Agent.
	 */
	private ArrayList<ClsZFOTransactionDetail> getServerTemplates(boolean basedOnUserProfile){
		ArrayList<ClsZFOTransactionDetail> transactions =null;
		// Builds a new filter instead of using getFilter as the transaction fetch does.
		ZipFormServices.TransactionFilter filter=MainPanel.get_webService().new TransactionFilter();
		UserProfile cp = _mainPanel.currentUser.userProfile;
		if(!basedOnUserProfile || 
				(basedOnUserProfile && !cp._IsAgent && !cp._IsPowerUser)) filter.addStatusList("Global");
		if(!basedOnUserProfile ||
				(basedOnUserProfile && !cp._IsAgent)) filter.addStatusList("Office");
		filter.addStatusList("Agent");

		try{
			// A failed request leaves transactions null, and the failure is not reported to the
			// caller.
			ZfoTransactionList list = MainPanel.get_webService().getZFOTransactionList(filter);
			transactions = list.getTransactions();
		}catch (RemoteCallFailure failure) {
			
		}
		
		// Runs after both success and failure.
		MainPanel.get_webService().setShowWaitDialog(null);
		
		return transactions;
	}
	
	private ArrayList<ClsTransactionDetail> getLocalTemplates(boolean basedOnUserProfile){
		ClsXmlDocument doc = new ClsXmlDocument(_mainPanel);
		
		File dir = new File(MainPanel._strTemplatePath);
		if (!dir.isDirectory()) dir.mkdir();
		ArrayList<ClsTransactionDetail> TemplatesFromComputer = null; 
		String[] files = null;
	    
		templateFiles=null;

		if (dir.isDirectory()) {
			files = dir.list();
	     	String[] newFiles = new String[files.length];
	      	int pos=0;
	      	
	      	for (String s : files) {
	      	    if (TemplatesFromComputer == null)
	      	    	TemplatesFromComputer = new ArrayList<ClsTransactionDetail>();
	      	  	
	      	    File lsFile = new File(MainPanel._strTemplatePath + File.separator + s);
	      	      
	      	    if (!lsFile.isDirectory()) {
	      	    	int li = s.lastIndexOf("__");
	      	    	if (li > 0){
	      	    		String name = s.substring(0,li);
	      	    		newFiles[pos]=name;
	      	    		doc.loadTransaction(lsFile);
	      	    		if(basedOnUserProfile){
		      	    		UserProfile cp = _mainPanel.currentUser.userProfile;
		      	    		// Uses the same profile rules as getServerTemplates: Global templates
		      	    		// are hidden from agents and power users, and Office templates from
		      	    		// agents.
		      	    		if((doc.oTransDetail._strStatus.equalsIgnoreCase("global") && (cp._IsAgent || cp._IsPowerUser)) ||
		      	    				(doc.oTransDetail._strStatus.equalsIgnoreCase("office") && cp._IsAgent)) continue;
	      	    		}
		        	  	ClsTransactionDetail trans = new ClsTransactionDetail();
		        	  	trans._strName = doc.oTransDetail._strName;
		        	  	trans._strBuyer = doc.oTransDetail._strBuyer;
		        	  	trans._strSeller = doc.oTransDetail._strSeller;
		        	  	trans._strCreated = doc.oTransDetail._strCreated;
		        	  	trans._strModifiedBy = doc.oTransDetail._strModifiedBy.replace("?", "");
		        	  	trans._strGuId = doc.oTransDetail._strGuId;
		        	  	trans._strStatus = doc.oTransDetail._strStatus;
		        	  	trans.DateModified = doc.oTransDetail.DateModified;
		        	  	trans._strAddress = doc.oTransDetail._strAddress;
		        	  	trans._strCity = doc.oTransDetail._strCity;
		        	  	trans._strState = doc.oTransDetail._strState;
		        	  	trans._strZip = doc.oTransDetail._strZip;
		        	  	trans.setStoredFile(lsFile);
		        	  	TemplatesFromComputer.add(trans);
		        	  	pos++;
	      	    	}
	      	    }
	      	}
	    
	      	if (files != null && files.length > 0) {
	      		templateFiles = new String[files.length];
	      		pos=0;
	    	
	      		for (String s : files ) {
	      			templateFiles[pos] = s;
	      			pos ++;
	      		}
	      	}
		}		
		
		return TemplatesFromComputer;
	}
	
	public ArrayList<ClsZFOTransactionDetail> getServerTransactionsList(){
		return serverTransactions;
	}
	
	public ArrayList<ClsZFOTransactionDetail> getServerTemplateList(){
		return serverTemplates;
	}
	
	public ArrayList<Reportable> getAllTransactions(){
		// Rebuilds the merged list from the current fields without reloading either source.
		getAllTransactions(true,true);
		return transactionList;
	}
	
	public ArrayList<Reportable> getAllTemplates(){
		// Same two-pass merge as the private getAllTransactions, with both sources always included
		// and no sync-status marking.
		templateList = new ArrayList<Reportable>();
		
		if(localTemplates != null && localTemplates.size() > 0){
			for(int i=0; i< localTemplates.size(); i++) {
				ClsSyncTransaction syncTrans = new ClsSyncTransaction();
				ClsTransactionDetail transaction = localTemplates.get(i);
				syncTrans.localTransaction = transaction;
				if(serverTemplates != null && serverTemplates.size() > 0){
					for(int j=0; j< serverTemplates.size(); j++) {
						ClsZFOTransactionDetail serverTrans = serverTemplates.get(j);
						if(transaction._strGuId.equalsIgnoreCase(serverTrans._strGuId)){
							syncTrans.serverTransaction = serverTrans;
							break;
						}
					}
				}
				templateList.add(syncTrans); 
			}
		}
		
		if(serverTemplates!=null && serverTemplates.size()>0){
			for(int j=0; j< serverTemplates.size(); j++) {
				ClsZFOTransactionDetail serverTrans = serverTemplates.get(j);
				boolean found=false;
				// Checks only server halves already placed, so a server template matched in the
				// first pass is not added twice.
				for(int k=0; k< templateList.size(); k++){
					ClsSyncTransaction syncTrans = (ClsSyncTransaction) templateList.get(k);
					ClsZFOTransactionDetail trans = syncTrans.serverTransaction;
					if(trans != null && serverTrans._strGuId.equalsIgnoreCase(trans._strGuId)){
						found=true;
						break;
					}	
				}
				if(!found){
					ClsSyncTransaction syncTrans = new ClsSyncTransaction();
					syncTrans.serverTransaction = serverTrans;
					templateList.add(syncTrans); 
				}
			}
		}
		return templateList;
	}
	
	/**
	 * When include is true, a server failure is tolerated. The local rows are then paired with the
	 * previous serverTransactions and marked as having no sync status, because the failed fetch
	 * cleared isSyncStatusAvailable.
	 */
	public ArrayList<Reportable> includeOfflineTransactions(boolean include) throws RemoteCallFailure{
		try{
			serverTransactions = getServerTransactions();
		}catch(RemoteCallFailure e){
			if(!include)
				throw e;
		}
		if(include) {
			localTransactions = getLocalTransactions();
			// Runs after the local load so unmatched local GUIDs can be looked up on the server.
			resolveUnmatchedLocalTransactions();
		}
		getAllTransactions(include,true);

		return transactionList;
	}
	
	/**
	 * Local files are always reloaded. A server failure propagates before the list is rebuilt,
	 * leaving transactionList as it was.
	 */
	public ArrayList<Reportable> includeOnlineTransactions(boolean include) throws RemoteCallFailure{
		localTransactions = getLocalTransactions();
		if(include){
			serverTransactions = getServerTransactions();
			resolveUnmatchedLocalTransactions();
		}
		getAllTransactions(true,include);
		return transactionList;
	}
	
	public ArrayList<Reportable> includeOnlineFailed(){
		// Forces every local row to be marked as having no sync status and leaves server records
		// out of the list.
		isSyncStatusAvailable = false;
		getAllTransactions(true,false);
		return transactionList;
	}
	
	/**
	 * Builds transactionList in two passes: each local record with its server match, if any, then
	 * every server record that no row already holds.
	 */
	private void getAllTransactions(boolean includeLocal, boolean includeServer){
		transactionList = new ArrayList<Reportable>();
		
		if(includeLocal && localTransactions != null){
			for(int i=0; i< localTransactions.size(); i++) {
				ClsSyncTransaction syncTrans = new ClsSyncTransaction();
				ClsTransactionDetail transaction = localTransactions.get(i);
				syncTrans.localTransaction = transaction;
				if(includeServer && serverTransactions != null){
					for(int j=0; j< serverTransactions.size(); j++) {
						ClsZFOTransactionDetail serverTrans = serverTransactions.get(j);
						// Takes the first matching server record, so a duplicate server GUID pairs
						// with only one of its copies.
						if(transaction._strGuId.equalsIgnoreCase(serverTrans._strGuId)){
							syncTrans.serverTransaction = serverTrans;
							break;
						}
					}
				}
				if(!isSyncStatusAvailable) syncTrans.setSyncStatusUnavailable();
				transactionList.add(syncTrans); 
			}
		}
		
		// When includeServer is false, server records are left out, and the first pass also skips
		// pairing.
		if(includeServer && serverTransactions!=null){
			for(int j=0; j< serverTransactions.size(); j++) {
				ClsZFOTransactionDetail serverTrans = serverTransactions.get(j);
				boolean found=false;
				for(int k=0; k< transactionList.size(); k++){
					ClsSyncTransaction syncTrans = (ClsSyncTransaction) transactionList.get(k);
					ClsZFOTransactionDetail trans = syncTrans.serverTransaction;
					if(trans != null && serverTrans._strGuId.equalsIgnoreCase(trans._strGuId)){
						found=true;
						break;
					}
				}
				if(!found){
					ClsSyncTransaction syncTrans = new ClsSyncTransaction();
					syncTrans.serverTransaction = serverTrans;
					transactionList.add(syncTrans);
				}
			}
		}
	}
	
	public boolean isAllServerTxnLoaded(){
		return isAllServerTxnLoaded;
	}
	
	public boolean isAllServerTmplLoaded(){
		return isAllServerTmplLoaded;
	}
	
	public boolean isLoadAllTransactions() {
		return loadAllTransactions;
	}

	public void setLoadAllTransactions(boolean loadAllTransactions) {
		this.loadAllTransactions = loadAllTransactions;
	}
}
