/*
 * Shows an HTML message in a modal dialog built from a read-only JEditorPane styled with the
 * look-and-feel label font. A constructor prepares the pane, and one show method then puts it in a
 * JOptionPane, either directly or inside a fixed-size scroll pane. Optional hyperlink listeners
 * open activated links in the desktop browser and may close the dialog. close() reaches only
 * dialogs opened by showMessage, since only those are kept in the dialog field. getSelectedOption
 * changes only after the options variant of showScrollableMessage.
 */
package br.com.sylabex.components;

import br.com.sylabex.javaformsapplication.online.FormsApplet;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

public class HtmlInfoMessage
{
    private static final long serialVersionUID = -421233497396067686L;
    private JEditorPane msgPane;
    private String title;
    private Component parent;
    /**
     * Stays CLOSED_OPTION until the options dialog returns. After that it holds the index of the
     * clicked button in options, or CLOSED_OPTION if the user closed the window.
     */
    private int choice = JOptionPane.CLOSED_OPTION;
    /**
     * Only the showMessage variants set this; the scrollable variants use static JOptionPane
     * helpers and leave it as it was.
     */
    private JDialog dialog;
    
    public int getSelectedOption() {
    	return choice;
    }

    public HtmlInfoMessage(Component parent, String title, String htmlMessage, boolean fontStyleNormal)
    {
        this.parent = parent;
        this.title = title;
        msgPane = new JEditorPane();
        msgPane.setContentType("text/html");
        msgPane.setBackground(UIManager.getColor("Panel.background"));
        Font font = UIManager.getFont("Label.font");
        // Copies the family and point size of the label font. For a 12-point Dialog font with
        // fontStyleNormal false the rule reads "body { font-family: Dialog; font-size:
        // 12pt;font-weight:bold}"; true ends the rule after the size.
        String bodyRule = "body { font-family: " + font.getFamily() + "; " +
                "font-size: " + font.getSize() + "pt" + (fontStyleNormal ? "}" : ";font-weight:bold}");
        ((HTMLDocument) msgPane.getDocument()).getStyleSheet().addRule(bodyRule);
        msgPane.setEditable(false);
        msgPane.setText(htmlMessage);
        // Collapses the selection at offset 0 so the caret sits at the start of the text and a
        // scroll view opens at the top.
        msgPane.select(0, 0);
    }
    
    public HtmlInfoMessage(Component parent, String title, String htmlMessage)
    {
        this(parent, title, htmlMessage, false);
    }
    
    /**
     * Runs the four-argument constructor first, so the pane exists before the listener is
     * attached; later setLinkHandler calls add more listeners.
     */
    public HtmlInfoMessage(Component parent, String title, String htmlMessage, boolean fontStyleNormal, HyperlinkListener linkHandler)
    {
        this(parent, title, htmlMessage, fontStyleNormal);
        msgPane.addHyperlinkListener(linkHandler);
    }
    
    public void showMessage()
    {
        // createDialog returns a modal dialog, so setVisible(true) blocks until the user dismisses
        // it or a link listener calls close().
        JOptionPane pane = new JOptionPane(msgPane, JOptionPane.INFORMATION_MESSAGE);
        dialog = pane.createDialog(parent, title);
        dialog.setVisible(true);
    }
    
    public void showMessage(int messageWidth, int messageHeight)
    {
        // Both sizes go on the editor itself with no scroll pane, so the HTML lays out to this
        // fixed box.
        msgPane.setPreferredSize(new Dimension(messageWidth, messageHeight));
        msgPane.setMinimumSize(new Dimension(messageWidth, messageHeight));
        JOptionPane pane = new JOptionPane(msgPane, JOptionPane.INFORMATION_MESSAGE);
        dialog = pane.createDialog(parent, title);
        dialog.setVisible(true);
    }
    
    public void showScrollableMessage(int messageWidth, int messageHeight)
    {
        // Here the size goes on the scroll pane instead, so the HTML wraps to the viewport and
        // taller text scrolls.
        JScrollPane sp = new JScrollPane();
        sp.setPreferredSize(new Dimension(messageWidth, messageHeight));
        sp.setMinimumSize(new Dimension(messageWidth, messageHeight));
        sp.setViewportView(msgPane);
        JOptionPane.showMessageDialog(parent, sp, title, JOptionPane.INFORMATION_MESSAGE);
    }
    
    public void showScrollableMessage(int messageWidth, int messageHeight, String []options)
    {
        JScrollPane sp = new JScrollPane();
        sp.setPreferredSize(new Dimension(messageWidth, messageHeight));
        sp.setMinimumSize(new Dimension(messageWidth, messageHeight));
        sp.setViewportView(msgPane);
        // The options strings become the buttons in place of the YES_NO set, and the returned
        // index is stored for getSelectedOption.
        choice = JOptionPane.showOptionDialog(parent, sp, title, 
          JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, 
          options, 0);
    }
    
    /**
     * Adds rather than replaces, so every listener registered earlier still fires.
     */
    public void setLinkHandler(HyperlinkListener linkHandler)
    {
        msgPane.addHyperlinkListener(linkHandler);
    }
    
    public void setLinkHandler(final boolean close)
    {
        msgPane.addHyperlinkListener(new HyperlinkListener()
                {
                    public void hyperlinkUpdate(HyperlinkEvent e)
                    {
                        // Only ACTIVATED events count, so hovering over a link does nothing; links
                        // whose href yields no URL are skipped.
                        if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)
                                && e.getURL() != null)
                        {
                            DesktopBrowserLauncher.openUrl(e.getURL().toString());
                            
                            // With close set, the FormsApplet instance, when present, is told to
                            // close before this dialog is hidden and disposed.
                            if (close) {
	                            if (FormsApplet.getInstance() != null) {
	                            	FormsApplet.getInstance().CloseMe();
	                            }
                            	
                            	HtmlInfoMessage.this.close();
                            }
                        }
                    }
                });
    }
    
    public void setLinkHandler()
    {
        msgPane.addHyperlinkListener(new HyperlinkListener()
                {
                    public void hyperlinkUpdate(HyperlinkEvent e)
                    {
                        if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)
                                && e.getURL() != null)
                        {
                            DesktopBrowserLauncher.openUrl(e.getURL().toString());
                        }
                    }
                });
    }
    
    public void close()
    {
        // Null until a showMessage variant has run, so a call before that, or after only
        // scrollable dialogs, does nothing.
        if (dialog != null)
        {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    public static void main(String[] args)
    {
        String html = "This is test html message.<br>" +
                "This is test html message.<br>" +
                "This is test html message.<br>" +
                "This is test html message.<br>" +
                "This is test html message.This is test html message.This is test html message." +
                "This is test html message.This is test html message.This is test html message." +
                "This is test html message.This is test html message.This is test html message." +
                "This is test html message.This is test html message.This is test html message." +
                "This is test html message.This is test html message.This is test html message." +
                "This is test html message.";
        HtmlInfoMessage info = new HtmlInfoMessage(null, "Test", html);
        info.showMessage(500, 200);
        info.showScrollableMessage(500, 50);
        System.exit(0);
    }
}
