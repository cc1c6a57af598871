/*
 * Shows the given text as an HTML link with a hand cursor, and each mouse click opens the stored
 * URL through DesktopBrowserLauncher.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

/**
 * A label that looks like a link and opens its address in the browser when clicked.
 */
public class URLLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    private final String _strUrl;

    public URLLabel(String url, String text) {
        // An empty text gives an empty label instead of an empty link. The click handler is still
        // installed, so clicking opens the URL.
        super(text.length() == 0 ? "" : "<html><a href=\"" + url + "\">" + text + "</a></html>");
        _strUrl = url;
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                DesktopBrowserLauncher.openUrl(_strUrl);
            }
        });
    }
}
