package com.pelvaren.javaforms.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens an address in the user's browser.
 */
public class DesktopBrowserLauncher {

    /** Hands the address to the desktop's browser; without one, prints it on standard output. */
    public static void openUrl(String url) {
        // Both checks are needed: a desktop can exist without a browse action.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(new URI(url));
                return;
            } catch (IOException | URISyntaxException e) {
                // A bad address or failed launch falls through to printing the address, so the
                // user can still open it.
                System.out.println("DesktopBrowserLauncher: the browser could not open the address: " + e.getMessage());
            }
        }
        System.out.println("Open in a browser: " + url);
    }
}
