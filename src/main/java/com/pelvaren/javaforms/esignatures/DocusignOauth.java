package com.pelvaren.javaforms.esignatures;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.util.LocalServer;
import com.pelvaren.javaforms.ws.docusign.ServiceConfig;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Links the user's DocuSign account through OAuth.
 */
public class DocusignOauth {

    /** Told the tokens once the user has granted access. */
    public interface OauthComplete {
        public void complete(DocusignLogin tokenResponse);
    }

    /**
     * Opens DocuSign's sign-in in the browser. DocuSign sends the browser to the zipForm server's
     * proxy, which trades the code for tokens and hands them on to this computer's LocalServer
     * (named in the state); the callback is then told them on the event thread.
     */
    public static void execute(final OauthComplete callback) {
        // Created first because its return URI travels in the OAuth state, which tells the proxy
        // where to deliver the tokens.
        final LocalServer ls = new LocalServer();
        String proxy = ResourceBundle.getBundle("resources/zfows-config").getString("WS_SERVER_URL")
                + ServiceConfig.getProperty("docusign.auth.proxy.path");
        DesktopBrowserLauncher.openUrl(ServiceConfig.getProperty("docusign.auth.url")
                + "oauth/auth?response_type=code&scope=signature&client_id="
                + URLEncoder.encode(ServiceConfig.getProperty("docusign.integrator.key"), StandardCharsets.UTF_8)
                + "&redirect_uri=" + URLEncoder.encode(proxy, StandardCharsets.UTF_8)
                + "&state=" + URLEncoder.encode(ls.getReturnUri(), StandardCharsets.UTF_8));
        // Waiting for the token blocks, so it runs off the event thread.
        new Thread("docusign-oauth") {
            @Override
            public void run() {
                String query = ls.waitForToken();
                // The local server is stopped once one answer arrives, whatever that answer holds.
                ls.stop();
                final DocusignLogin tokens = new DocusignLogin();
                // String.valueOf turns a null query into "null", which yields no tokens instead of
                // an exception.
                for (String pair : String.valueOf(query).split("&")) {
                    // The limit of 2 keeps any '=' inside the value. A pair without '=' gets an
                    // empty value.
                    String[] kv = pair.split("=", 2);
                    String value = kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                    if (kv[0].equals("access_token"))
                        tokens.setAccessToken(value);
                    else if (kv[0].equals("refresh_token"))
                        tokens.setRefreshToken(value);
                    else if (kv[0].equals("expires_in"))
                        tokens.setExpiresIn(Long.parseLong(value));
                }
                // a refused sign-in brings no tokens: the account stays unlinked
                if (tokens.hasOauth())
                    SwingUtilities.invokeLater(new Runnable() {
                        // Runs on the Swing event thread, so the callback may touch the UI.
                        public void run() {
                            callback.complete(tokens);
                        }
                    });
            }
        }.start();
    }
}
