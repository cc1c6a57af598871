/*
 * Sends JSON requests over HTTP to a base URL read from configuration and wraps each reply in a
 * RestResponse. Each callApi call first signs a fresh token into accessToken and then opens a
 * connection to the path plus query string, sending that token as a bearer header. It then writes
 * the optional body and reads the status, headers and content. Exceptions are printed and become a
 * null result, so callers must check for null.
 */
package com.pelvaren.javaforms.ws.authentisign;

import com.pelvaren.javaforms.ws.docusign.DocusignServiceException;
import com.pelvaren.javaforms.ws.docusign.ServiceConfig;
import com.pelvaren.javaforms.ws.docusign.soap.ErrorHandler;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public class AsApiClient 
{
	/**
	 * Stays null when the configured URL is malformed, because the constructor only prints the
	 * error; every later request then fails inside callApi and returns null.
	 */
	private URL serviceUrl;
	/**
	 * Overwritten by createJwt before every request and read by getConnection for the
	 * Authorization header.
	 */
	private String accessToken;
	
	public AsApiClient()
	{
		try {
			this.serviceUrl = new URL(ServiceConfig.getProperty("as.api.service.url"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the body's own JSON form, so the wire format is whatever the body's toJson builds.
	 */
	public String serialize(IJsonable body)
	{
		return body.toJson().toJSONString();
	}
	
	/**
	 * The token must be built before getConnection, which copies it into the header. Any
	 * exception, including a failed connection or the exception rethrown by getResponse, is
	 * printed, and null is returned instead of propagating.
	 */
	public RestResponse callApi(String path, String method, Map<String, String> queryParams, String postBody) 
	{
		RestResponse response = null;
		try
		{
			this.createJwt();
		    HttpURLConnection conn = this.getConnection(path + this.getQueryString(queryParams), method);

			// Send a request body only when one is given
			if (postBody != null) {
			  OutputStream os = conn.getOutputStream();
			  // Encoded as UTF-8 to match the charset named in the Content-Type header.
			  os.write(postBody.getBytes("UTF-8"));
			}

			// Execute the HTTP Request
			response = this.getResponse(conn);		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Prefixes every URL-encoded pair with "&" and then turns the first "&" into "?". For example
	 * {a="1 2"} gives "?a=1+2". Pair order follows the map's iteration, so a HashMap gives no
	 * fixed order, and a null or empty map adds nothing to the path.
	 */
	private String getQueryString(Map<String, String> queryParams)
	{
		if(queryParams == null || queryParams.size() == 0) return "";
		
		try
		{
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : queryParams.entrySet()) {
			    sb.append("&");
			    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			    sb.append("=");
			    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}

			sb.setCharAt(0, '?');
			return sb.toString();
		}
		catch(UnsupportedEncodingException  ex)
		{
			return "";
		}
	}
	
	/**
	 * Signs a token holding only an expiry and an audience taken from configuration, using HS256
	 * with the UTF-8 bytes of the configured key.
	 */
	private void createJwt()
	{
		SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;

		// Initialize token fields
		Calendar cal = Calendar.getInstance();
		// Sets the expiry ten calendar days after the current time.
		cal.add(Calendar.DATE, 10);
		
		Date exp = cal.getTime();
		String aud = ServiceConfig.getProperty("lwt.auth.appid");
		String secretKey = ServiceConfig.getProperty("lwt.auth.hs256key");

		// We will sign our JWT with our ApiKey secret
		byte[] apiKeySecretBytes = secretKey.getBytes(StandardCharsets.UTF_8);
		Key signingKey = new SecretKeySpec(apiKeySecretBytes, signatureAlgorithm.getJcaName());

		// Set the JWT Claims
		JwtBuilder builder = Jwts.builder()
			.setExpiration(exp)
			.setAudience(aud)
			.signWith(signatureAlgorithm, signingKey);

		// Builds the JWT and serializes it to a compact, URL-safe string
		// kept for use in requests
		accessToken = builder.compact();
	}
	
	/**
	 * Resolves the path against the base URL by URL rules. A relative path such as "account"
	 * replaces the last segment of the base unless the base ends with "/", so ".../api/" plus
	 * "account" gives ".../api/account".
	 */
	private HttpURLConnection getConnection(String path, String method) throws IOException, ProtocolException
	{
		URL destUrl = new URL(serviceUrl, path);
		HttpURLConnection httpsConnection = (HttpURLConnection)destUrl.openConnection();
		httpsConnection.setRequestProperty("Content-Type","application/json; charset=utf-8");
		httpsConnection.setRequestProperty("Authorization", "Bearer "+ accessToken);
		httpsConnection.setDoOutput(true);
		httpsConnection.setDoInput(true);
		httpsConnection.setRequestMethod(method);
		
		return httpsConnection;
	}
	
	/**
	 * Only status 200 and 201 fill content; any other status reads the error stream into
	 * errorMessage and leaves content null. An IOException is printed and rethrown as the imported
	 * service exception with the connection-failed message.
	 */
	private RestResponse getResponse(HttpURLConnection conn) throws Exception
	{
		RestResponse response = new RestResponse();
		try
		{
			response.statusCode = conn.getResponseCode();
			response.statusDescription = conn.getResponseMessage();
			response.contentLength = Long.valueOf(conn.getContentLengthLong());
			response.contentType = conn.getContentType();
			response.contentEncoding = conn.getContentEncoding();
			
			if(response.statusCode == 200 || response.statusCode == 201)
			{
				response.content = processResponse(conn.getInputStream(), response.contentEncoding);
			}
			else
				response.errorMessage = processResponse(conn.getErrorStream(), response.contentEncoding);
		}
		catch(IOException ioex)
		{
			ioex.printStackTrace();
			throw new DocusignServiceException(ErrorHandler.getConnectionFailedMessage());
		}
		
		return response;
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks. The bytes are then decoded using the
	 * reply's contentEncoding value as a charset name, or UTF-8 when that value is null or empty.
	 */
	private String processResponse(InputStream is, String encoding) throws Exception
	{
		ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }
                
        if(encoding == null || encoding.length() == 0)
        {
        	encoding = "UTF-8";
        }
             
        return result.toString(encoding);
	}
}
