/*
 * Puts a translucent panel over the main window as its root pane's glass pane, showing every page
 * of a form in preview mode in a scrolling column under a title bar with a close button. The
 * constructor first makes sure the form's JLanForm is loaded, fetching it through the web service
 * when absent. If that fails, the user gets a message and the panel is never installed. Closing,
 * by the button or by Escape, hides the panel and puts back the glass pane that was there before.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

// Shows a library form, blank, over the main window (as its glass pane) until it is closed.
public class GlassFormPreview extends JPanel {
    private static final long serialVersionUID = 1L;

    private final MainPanel _mainPanel;
    private Component _previousGlassPane;

    public GlassFormPreview(MainPanel mainPanel, ClsFormDetail form) {
        super(new BorderLayout());
        _mainPanel = mainPanel;
        // On failure the constructor returns before anything is built or installed, leaving the
        // caller an empty, unattached panel.
        if (!loadForm(form))
            return;
        initialize(form);
        JRootPane root = mainPanel.getRootPane();
        // Kept so that close can reinstate it, since the glass pane belongs to the whole window.
        _previousGlassPane = root.getGlassPane();
        root.setGlassPane(this);
        setVisible(true);
        requestFocusInWindow();
    }

    private boolean loadForm(ClsFormDetail form) {
        boolean loaded = form.getLanForm() != null;
        if (!loaded) {
            try {
                // Only a form without a JLanForm goes to the server, and a RemoteCallFailure
                // counts as not loaded.
                loaded = MainPanel.get_webService().GetFormZFX(form);
            } catch (RemoteCallFailure e) {
                loaded = false;
            }
        }
        // Both the result and the JLanForm are checked, so a true reply that leaves no form
        // attached still ends in the message.
        if (!loaded || form.getLanForm() == null) {
            JOptionPane.showMessageDialog(_mainPanel, form.toString() + ":\n"
                    + Resources.global.getString("ADDFORM_NO_REPLY_FROM_SERVER"));
            return false;
        }
        form.getLanForm().loadPages(true);
        return true;
    }

    private void initialize(ClsFormDetail form) {
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
        addMouseListener(new MouseAdapter() { });   // keeps clicks from the window below

        JLanForm lanForm = form.getLanForm();
        JPanel pages = new JPanel();
        pages.setLayout(new BoxLayout(pages, BoxLayout.PAGE_AXIS));
        pages.setBackground(Color.GRAY);
        // _pageList is indexed from 0 while Spyglass gets p + 1 as its page number, and an 8-pixel
        // strut separates the pages.
        for (int p = 0; p < lanForm._pageList.size(); p++) {
            Spyglass page = new Spyglass(null, lanForm, lanForm._pageList.get(p), p + 1, Spyglass.MODE_PREVIEW);
            page.setAlignmentX(Component.CENTER_ALIGNMENT);
            pages.add(page);
            pages.add(Box.createVerticalStrut(8));
        }
        JScrollPane scroll = new JScrollPane(pages);
        scroll.getVerticalScrollBar().setUnitIncrement(20);

        JButton jButtonClose = new JButton(Resources.global.getString("IDCLOSE"),
                Resources.getImageResource(this, "images/cancel.png"));
        AbstractAction close = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        jButtonClose.addActionListener(close);
        // WHEN_IN_FOCUSED_WINDOW lets Escape close the preview wherever focus is in the window,
        // using the same action as the button.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        getActionMap().put("close", close);

        JPanel top = new JPanel(new BorderLayout());
        top.add(new JLabel(" " + form.toString()), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        buttons.setOpaque(false);
        buttons.add(jButtonClose);
        top.add(buttons, BorderLayout.EAST);

        add(top, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
    }

    private void close() {
        setVisible(false);
        if (_previousGlassPane != null)
            _mainPanel.getRootPane().setGlassPane(_previousGlassPane);
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(new Color(0, 0, 0, 120));    // dims the window below
        g.fillRect(0, 0, getWidth(), getHeight());
        // With setOpaque(false), the superclass paints no background over the fill; alpha 120 of
        // 255 darkens the window below by a bit under half.
        super.paintComponent(g);
    }
}
