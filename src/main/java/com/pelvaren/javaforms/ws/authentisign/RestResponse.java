/*
 * Plain holder for a REST reply's headers, body, status code and description, and any error
 * message or exception.
 */
package com.pelvaren.javaforms.ws.authentisign;

public class RestResponse {
	public String contentType;
	public long contentLength;
	public String contentEncoding;
	public String content;
	public int statusCode;
	public String statusDescription;
	public String errorMessage;
	public Exception errorException;		
}
