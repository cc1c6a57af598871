/*
 * Talks to an e-signature REST service over HttpURLConnection. setCredentials fixes the account
 * base URL, and login checks or refreshes the OAuth token and stores the bearer token. The
 * envelope and sender-view calls then POST against that base. Envelope creation writes JSON to a
 * temporary file through the JSON factory, streams it with the PDF documents as a multipart body,
 * and hands the reply to the shared response processor. The state kept between calls is the base
 * URL and the access token, so setCredentials and a successful login must come before any envelope
 * or view request.
 */
package com.pelvaren.javaforms.ws.docusign;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.DocusignLogin;
import com.pelvaren.javaforms.esignatures.EmailException;
import com.pelvaren.javaforms.util.LocalServer;
import com.pelvaren.javaforms.ws.docusign.rest.DocusignRestResponseProcessor;
import com.pelvaren.javaforms.ws.docusign.rest.DocusignServiceJsonFactory;
import com.pelvaren.javaforms.ws.docusign.soap.ErrorHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DocusignServiceRest implements DocusignService {

	/**
	 * login appends oauth/userinfo by plain string concatenation, so this configured value is
	 * expected to end with a separator.
	 */
	private String authDest;
	private String proxyPath;
	private DocusignServiceJsonFactory jsonFactory;
	private DocusignRestResponseProcessor responseProcessor;

	/**
	 * Account-specific API base, set only through setCredentials; request paths such as envelopes
	 * are resolved relative to it.
	 */
	private URL serviceUrl;
	/**
	 * Bearer token sent on every envelope and view request; assigned only in login, after the
	 * userinfo call returns without an exception.
	 */
	private String accessToken;

	public DocusignServiceRest() {
		authDest = ServiceConfig.getProperty("docusign.auth.url");
		proxyPath = ServiceConfig.getProperty("docusign.auth.proxy.path");
		jsonFactory = new DocusignServiceJsonFactory();
		responseProcessor = DocusignRestResponseProcessor.getInstance();
	}

	/**
	 * A malformed URL is only printed, leaving serviceUrl at its previous value.
	 */
	private void initServiceUrl(String baseUrl) {
		try {
			serviceUrl = new URL(baseUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The JSON file is deleted in finally whether or not submission succeeds. Service and email
	 * exceptions pass through unchanged; any other failure is printed and replaced by a service
	 * exception carrying the generic error message.
	 */
	public EnvelopeStatus createEnvelope(Envelope envelope) throws DocusignServiceException,
			EmailException {
		File jsonFile = null;
		EnvelopeStatus response = null;
		try {
			jsonFile = jsonFactory.getCreateEnvelopeJson(envelope);
			response = submit(jsonFile, envelope);			
		} catch(DocusignServiceException e) {
			throw e;
		} catch(EmailException e ) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new DocusignServiceException(ErrorHandler.getGenericErrorMessage());
		} finally {
			if (jsonFile != null) {
				jsonFile.delete();
			}
		}
		return response;
	}	
	
	/**
	 * Same flow as createEnvelope; only the JSON builder differs.
	 */
	public EnvelopeStatus createAndSendEnvelope(Envelope envelope) throws DocusignServiceException, 
			EmailException {
		File jsonFile = null;
		EnvelopeStatus response = null;
		try {
			jsonFile = jsonFactory.getCreateAndSendEnvelopeJson(envelope);
			response = submit(jsonFile, envelope);			
		} catch(DocusignServiceException e) {
			throw e;
		} catch(EmailException e ) {
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new DocusignServiceException(ErrorHandler.getGenericErrorMessage());
		} finally {
			if (jsonFile != null) {
				jsonFile.delete();
			}
		}
		return response;
	}
	
	/**
	 * Sends the JSON file as the first multipart section, followed by the envelope's documents, to
	 * envelopes, then parses the reply into an EnvelopeStatus. Both streams are closed in finally,
	 * and an IOException while closing is only printed.
	 */
	private EnvelopeStatus submit(File jsonFile, Envelope envelope) throws Exception {
		EnvelopeStatus response = null;
		InputStream is = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(jsonFile);
			is = sendMultipartRequest(fis, envelope.getDocuments(), "envelopes");
			response = responseProcessor.processCreateEnvelopeResponse(is);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}			
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		return response;		
	}

	public AccountMembershipFeaturesList getAccountMembershipFeaturesList(String accountId)
			throws DocusignServiceException {
		return null;		
	}

	public boolean ping() {
		return false;
	}

	/**
	 * Refreshes first when the remaining lifetime is below 60: expiresIn 30 triggers a refresh, 60
	 * does not. If the refresh fails, the user data is saved and null is returned.
	 */
	public LoginResult login(DocusignLogin dsLogin) throws DocusignServiceException {
		if (dsLogin.getExpiresIn() < 60) {
			if (!refreshToken(dsLogin)) {
				MainPanel.getInstance().getUserManager().save(MainPanel._FromApplet);
				return null;
			}
		}
		InputStream is = null;
		LoginResult response = null;
		try {
			// The token is kept in accessToken only once getResponse returns, so a failed call
			// leaves the previous token in place; any exception is printed and null returned.
			URL authUrl = new URL(authDest + "oauth/userinfo");
			HttpURLConnection conn = (HttpURLConnection) authUrl.openConnection();
			conn.setRequestProperty("Authorization", "Bearer " + dsLogin.getAccessToken());
			is = getResponse(conn);
			accessToken = dsLogin.getAccessToken();
			response = responseProcessor.processLoginResponse(is);	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

	/**
	 * POSTs a JSON body whose returnUrl points at a freshly started local server. Exceptions are
	 * printed and null is returned rather than thrown.
	 */
	public String getAuthenticationToken(String envelopeId)
			throws DocusignServiceException {
		String relUrl = String.format("envelopes/%s/views/sender", envelopeId);
		String response = null;
		InputStream is = null;
		String retUrl = "{\"returnUrl\":\"" + getReturnUrl() + "\"}";
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(retUrl.getBytes("UTF-8"));
			is = sendRequest(bais, relUrl);
			response = responseProcessor.processGetAuthenticationTokenResponse(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
		return response;
	}
	
	/**
	 * Returns the local server's URI at once; a background thread waits for the token callback and
	 * then stops the server, so the caller is not blocked.
	 */
	static String getReturnUrl() {
		final LocalServer ls = new LocalServer();
		String retUrl = ls.getReturnUri();
		// Wait for the callback in the background, then shut the local server down
		new Thread(new Runnable() {
			public void run() {
				ls.waitForToken();
				ls.stop();
			}
		}).start();
		return retUrl;
	}

	/**
	 * Fills the docusign.rest.api.url template with the base URL and account ID.
	 */
	public void setCredentials(DocusignCredentials credentials) {
		String baseUrl = credentials.getBaseUrl();
		String acctId = credentials.getAccountId();
		String url = ServiceConfig.getProperty("docusign.rest.api.url", baseUrl, acctId);
		initServiceUrl(url);
	}
	
	/**
	 * Exchanges the URL-encoded refresh token for new tokens through the proxy on the web-service
	 * server. On success the access token, expiry and refresh token are replaced and the user data
	 * is saved. When no response stream is obtained or parsing fails, the OAuth data is removed
	 * and false is returned.
	 */
	private boolean refreshToken(DocusignLogin dsLogin) {
		InputStream is = null;
		try  {
			String refreshToken = URLEncoder.encode(dsLogin.getRefreshToken(), "UTF-8");
			String server = ResourceBundle.getBundle("resources/zfows-config").getString("WS_SERVER_URL");
			String strProxyUrl = server + proxyPath + "?refresh_token=" + refreshToken;
			URL proxyUrl = new URL(strProxyUrl);
			HttpURLConnection conn = (HttpURLConnection) proxyUrl.openConnection();
			is = getResponse(conn);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		if (is == null) {
			dsLogin.removeOauth();
			return false;
		}
		try {
			Object obj = new JSONParser().parse(new InputStreamReader(is));
	        JSONObject jobj = (JSONObject) obj;
	        dsLogin.setAccessToken((String) jobj.get("access_token"));
	        // The JSON parser yields whole numbers as Long, hence the cast; a value of another
	        // type throws and lands in the catch below.
	        dsLogin.setExpiresIn((Long) jobj.get("expires_in"));
	        dsLogin.setRefreshToken((String) jobj.get("refresh_token"));	        
			MainPanel.getInstance().getUserManager().save(MainPanel._FromApplet);
			return true;
		} catch (Exception e) {
			dsLogin.removeOauth();			
			e.printStackTrace();
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}	
	}

	/**
	 * Copies the stream into the POST body in 1024-byte chunks; a null stream sends no body. An
	 * IOException becomes a connection-failed service exception. The returned response stream is
	 * left for the caller to close.
	 */
	private InputStream sendRequest(InputStream fis, String method) throws Exception {
		OutputStream os = null;
		InputStream is = null;
		try {
			HttpURLConnection conn = getConnection(method);
			if (fis != null) {
				os = conn.getOutputStream();
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				while ((bytesRead = fis.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
			}
			is = getResponse(conn);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DocusignServiceException(ErrorHandler.getConnectionFailedMessage());
		}  finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}		
		}
		return is;
	}
	
	private InputStream sendMultipartRequest(FileInputStream fis, List<Document> docs, String method) throws Exception {
		OutputStream os = null;
		InputStream is = null;
		try {
			// A random UUID in the boundary keeps it from appearing inside the JSON or PDF bytes.
			String boundary = "zipdocus" + UUID.randomUUID().toString();
			HttpURLConnection conn = getMultipartConnection(method, boundary);

			// First part: the envelope JSON, preceded by a CRLF and the boundary line, with its
			// own Content-Type and a bare form-data disposition.
			if (fis != null) {
				os = conn.getOutputStream();
				os.write(("\r\n--" + boundary + "\r\n").getBytes());
				os.write("Content-Type: application/json\r\n".getBytes());
				os.write("Content-Disposition: form-data\r\n\r\n".getBytes());

				byte[] buffer = new byte[16384];
				int bytesRead = 0;
				while ((bytesRead = fis.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}

				os.write("\r\n".getBytes());
			}

			if (docs != null) {
				// Each document becomes a PDF part tagged with its name and ID; for example, name
				// a.pdf with ID 2 gives filename="a.pdf"; documentid=2.
				String dispTempl = "Content-Disposition: file; filename=\"%s\"; documentid=%d\r\n\r\n";
				for (Document doc : docs) {
					os.write(("--" + boundary + "\r\n").getBytes());
					os.write("Content-Type: application/pdf\r\n".getBytes());
					os.write(String.format(dispTempl, doc.getName(),doc.getID()).getBytes());
					doc.writeBytes(os);
					os.write("\r\n\r\n".getBytes());
				}
			}

			// The closing delimiter is the boundary followed by two dashes; flushing before
			// getResponse pushes the whole body out first.
			os.write(("--" + boundary + "--\r\n").getBytes());
			os.flush();
			is = getResponse(conn);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DocusignServiceException(ErrorHandler.getConnectionFailedMessage());
		}  finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}		
		}
		return is;
	}	
	
	/**
	 * Treats 200 and 201 as success and returns the body stream. Any other code is logged, and the
	 * error stream is passed with the code to processError before being returned. An IOException
	 * while reading the status becomes a connection-failed service exception.
	 */
	private InputStream getResponse(HttpURLConnection conn) throws Exception {
		InputStream is = null;
		try {
			int rc = conn.getResponseCode();
			if (rc != HttpURLConnection.HTTP_OK && rc != HttpURLConnection.HTTP_CREATED) {
				System.out.println("Response Code: " + rc);
				is = conn.getErrorStream();
				responseProcessor.processError(rc, is);
			} else {
				is = conn.getInputStream();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new DocusignServiceException(ErrorHandler.getConnectionFailedMessage());
		}
		return is;
	}

	/**
	 * Path resolution follows URL rules: with a base ending in accounts/42/, envelopes resolves to
	 * accounts/42/envelopes, whereas without the trailing slash the 42 segment would be replaced.
	 */
	private HttpURLConnection getConnection(String method) throws IOException, ProtocolException {
		URL destUrl = new URL(serviceUrl, method);
		HttpURLConnection httpsConnection = (HttpURLConnection) destUrl.openConnection();
		httpsConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		httpsConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		httpsConnection.setDoOutput(true);
		httpsConnection.setDoInput(true);
		httpsConnection.setRequestMethod("POST");
		return httpsConnection;			
	}
	
	/**
	 * Differs from getConnection only in announcing multipart form data with the boundary that the
	 * body's delimiters must match.
	 */
	private HttpURLConnection getMultipartConnection(String method, String boundary) throws IOException, ProtocolException {
		URL destUrl = new URL(serviceUrl, method);
		HttpURLConnection httpsConnection = (HttpURLConnection) destUrl.openConnection();
		httpsConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		httpsConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		httpsConnection.setDoOutput(true);
		httpsConnection.setDoInput(true);
		httpsConnection.setRequestMethod("POST");
		return httpsConnection;			
	}	
}
