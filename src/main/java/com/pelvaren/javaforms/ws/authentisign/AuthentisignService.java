/*
 * Offers one method per remote operation. Each method builds a path and query parameters,
 * serializes the body through the shared client, calls the client, and passes the RestResponse to
 * the response processor. All methods share one client and its token field; the client signs a new
 * token for each call.
 */
package com.pelvaren.javaforms.ws.authentisign;

import java.util.HashMap;
import java.util.Map;

public class AuthentisignService 
{
	private AsApiClient _apiClient = new AsApiClient();
	
	public AccountPostResponse accountPost(AccountPostBody body) 
	{
	    String path = "account";
	    Map<String, String> queryParams = new HashMap<String, String>();
	    String postBody =  _apiClient.serialize(body);
	    
	    // An empty query map adds no query string to the path.
	    RestResponse response = _apiClient.callApi(path, "POST", queryParams, postBody); 
	    
		return AuthentisignResponseProcessor.processAccountResponse(response);
	}
	
	public AuthentisignPostResponse authentisignPost(AuthentisignPostBody body) throws Exception 
	{
	    String path = "authentisign";
	    Map<String, String> queryParams = new HashMap<String, String>();
	    String postBody =  _apiClient.serialize(body);
	    
	    RestResponse response =  _apiClient.callApi(path, "POST", queryParams, postBody);
		// Checks a 400 reply for the invalid-user text before general processing. That case is
		// thrown as an exception with message "InvalidUser" instead of returning an empty reply
		// object.
		if(response != null
		&& response.statusCode == 400 
		&& response.errorMessage != null
		&& response.errorMessage.indexOf("This UserId is invalid.") > -1)
		{
			throw new Exception("InvalidUser"); 
		}
		
	    return AuthentisignResponseProcessor.processPostResponse(response);
	}
	
	public AnnotationsPostResponse annotationsPost(AnnotationsPostBody body) 
	{
	    String path = "annotations";
	    Map<String, String> queryParams = new HashMap<String, String>();
	    String postBody =  _apiClient.serialize(body);
	    
	    RestResponse response = _apiClient.callApi(path, "POST", queryParams, postBody);
	    
	    return AuthentisignResponseProcessor.processAnnotationsResponse(response);
	}
	
	/**
	 * Sends a GET with no body. The client URL-encodes the parameters, and the two flags are fixed
	 * to integrated true and mobile false.
	 */
	public SsoGetResponse authentisignDesignSsoGet(String authentisignId, String userId) 
	{
	    String path = "authentisign/design-sso";
	    Map<String, String> queryParams = new HashMap<String, String>();
	    queryParams.put("authentisignId", authentisignId);
	    queryParams.put("userId", userId);
	    queryParams.put("isIntegrated", "true");
	    queryParams.put("isMobile", "false");
	    String postBody = null;
	    
	    RestResponse response = _apiClient.callApi(path, "GET", queryParams, postBody);
	    
	    return AuthentisignResponseProcessor.processSsoGetResponse(response);
	}
}
