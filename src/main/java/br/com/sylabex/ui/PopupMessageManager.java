/*
 * Singleton that shows one HTML balloon at a time just below a component. showMessage closes any
 * current popup, builds a read-only JEditorPane, shows it in a Popup at the owner's lower-left
 * corner on screen, and restarts a one-shot timer. Both the timer's expiry and a click on the
 * message call hide. _popup and _timer are used only on the event thread, and showMessage posts
 * itself there when called from any other thread.
 */
package br.com.sylabex.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.UIManager;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

/**
 * Shows short messages in a balloon under a component. One message at a time; it goes away after a few
 * seconds or when clicked. Links in a message (HTML) open in the browser.
 */
public class PopupMessageManager {

    private static final int SHOW_MILLIS = 8000;
    private static PopupMessageManager instance;

    private Popup _popup;
    /**
     * A single timer is reused for every message, so a new message restarts the countdown instead
     * of adding a second one.
     */
    private final Timer _timer = new Timer(SHOW_MILLIS, e -> hide());

    private PopupMessageManager() {
        _timer.setRepeats(false);
    }

    /**
     * Synchronized so that callers on different threads cannot create two instances.
     */
    public static synchronized PopupMessageManager getInstance() {
        if (instance == null)
            instance = new PopupMessageManager();
        return instance;
    }

    public void showMessage(final Component owner, final String message) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> showMessage(owner, message));
            return;
        }
        // Closes the previous balloon first, so at most one is on screen.
        hide();
        // Text starting with "<html>", in any case, is used as it is. Other text is escaped: "a<b"
        // plus a newline plus "c" becomes "<html>a&lt;b<br>c</html>". The ampersand is replaced
        // first so the ampersand of "&lt;" is not escaped a second time.
        String html = message.regionMatches(true, 0, "<html>", 0, 6) ? message
                : "<html>" + message.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
        JEditorPane pane = new JEditorPane("text/html", html);
        pane.setEditable(false);
        // Makes the HTML pane use the tooltip font set on the next line instead of its own
        // default.
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(UIManager.getFont("ToolTip.font"));
        Color bg = UIManager.getColor("ToolTip.background");
        pane.setBackground(bg != null ? bg : new Color(255, 255, 225));
        pane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(4, 6, 4, 6)));
        // An href that is not a valid URL gives a null URL, so its description text is passed to
        // the browser instead.
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                DesktopBrowserLauncher.openUrl(e.getURL() != null ? e.getURL().toString() : e.getDescription());
        });
        pane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                hide();
            }
        });
        // The point (0, height) is the owner's lower-left corner; it is converted to screen
        // coordinates because getPopup expects them.
        Point p = new Point(0, owner.getHeight());
        SwingUtilities.convertPointToScreen(p, owner);
        _popup = PopupFactory.getSharedInstance().getPopup(owner, pane, p.x, p.y);
        _popup.show();
        _timer.restart();
    }

    /**
     * hide is safe to call again after the balloon is gone: it stops the timer and does nothing
     * further once _popup is null.
     */
    private void hide() {
        _timer.stop();
        if (_popup != null) {
            _popup.hide();
            _popup = null;
        }
    }
}
