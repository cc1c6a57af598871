/*
 * Holds a single public field carrying the single sign-on URL.
 */
package com.pelvaren.javaforms.ws.authentisign;

public class SsoGetResponse {
	public String ssoUrl;
}
