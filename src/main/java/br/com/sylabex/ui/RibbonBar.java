package br.com.sylabex.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

/**
 * One page of the ribbon (File, Edit, Tools, Help, …) or the tool bar above the form.
 * Its buttons send their image name as action command to the listener. A page given a popup menu shows it
 * from its "All" button at the right end and on a right click.
 */
public class RibbonBar extends JPanel {

    private static final long serialVersionUID = 1L;

    private final ActionListener _listener;
    private final JPopupMenu _popup;
    private final JPanel _buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));

    /** A tool bar of small buttons. */
    public RibbonBar(ActionListener listener) {
        this(listener, null, null);
    }

    /** A ribbon page whose "All" button shows the popup menu. */
    public RibbonBar(ActionListener listener, JPopupMenu popup) {
        this(listener, popup, null);
    }

    /** A ribbon page that shows the given panel instead of buttons. */
    public RibbonBar(ActionListener listener, JPopupMenu popup, JPanel content) {
        super(new BorderLayout());
        _listener = listener;
        _popup = popup;
        _buttons.setOpaque(false);
        add(content != null ? content : _buttons, BorderLayout.CENTER);
        if (popup != null) {
            JButton all = new JButton();
            Resources.setGlobalText(all, "RIBBON_ALL", "RIBBON_ALL_HINT");
            all.setFocusable(false);
            all.setVerticalAlignment(SwingConstants.BOTTOM);
            all.addActionListener(e -> showPopup(all, 0, all.getHeight()));
            JPanel east = new JPanel(new BorderLayout());
            east.setOpaque(false);
            east.add(all, BorderLayout.PAGE_END);
            add(east, BorderLayout.LINE_END);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    maybeShow(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    maybeShow(e);
                }

                private void maybeShow(MouseEvent e) {
                    if (e.isPopupTrigger())
                        showPopup(RibbonBar.this, e.getX(), e.getY());
                }
            });
        }
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    }

    private void showPopup(Component invoker, int x, int y) {
        _popup.show(invoker, x, y);
    }

    public void addComponent(Component c) {
        _buttons.add(c);
    }

    /** A large ribbon button: image on top, the key's text under it, the hint as tooltip. */
    public RibbonButton addButtonGlobal(String key, String image, String imageOver, String hintKey) {
        RibbonButton button = largeButton(key, image, imageOver, hintKey);
        if (_listener != null)
            button.addActionListener(_listener);
        return button;
    }

    /** A large ribbon button that opens the main panel's popup menu of that image name. */
    public RibbonButton addPopupButtonGlobal(String image, String imageOver, String key, String imagePressed,
            String hintKey) {
        final RibbonButton button = largeButton(key, image, imageOver, hintKey);
        button.setPressedIcon(Resources.getImageResource(this, "images/" + imagePressed + ".png"));
        button.addActionListener(e -> MainPanel.showPopupMenu(button, image, true));
        return button;
    }

    /** A small tool bar button with the hint as tooltip. */
    public RibbonButton addToolBarButtonGlobal(String image, String hintKey) {
        RibbonButton button = smallButton(image, hintKey, false);
        if (_listener != null)
            button.addActionListener(_listener);
        return button;
    }

    /** A small tool bar button that shows its focus colour. */
    public RibbonButton addToolBarOptButtonGlobal(String image, String hintKey) {
        RibbonButton button = smallButton(image, hintKey, true);
        if (_listener != null)
            button.addActionListener(_listener);
        return button;
    }

    /** A small tool bar button that opens the main panel's popup menu of that image name. */
    public RibbonButton addToolBarPopupButtonGlobal(String image, String hintKey) {
        final RibbonButton button = smallButton(image, hintKey, false);
        button.addActionListener(e -> MainPanel.showPopupMenu(button, image, false));
        return button;
    }

    private RibbonButton largeButton(String key, String image, String imageOver, String hintKey) {
        RibbonButton button = new RibbonButton(image, Resources.getImageResource(this, "images/" + image + ".png"), false);
        button.setRolloverIcon(Resources.getImageResource(this, "images/" + imageOver + ".png"));
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setFont(button.getFont().deriveFont(Font.PLAIN, 11f));
        Resources.setGlobalText(button, key, hintKey);
        _buttons.add(button);
        return button;
    }

    private RibbonButton smallButton(String image, String hintKey, boolean showFocusColor) {
        RibbonButton button = new RibbonButton(image, Resources.getImageResource(this, "images/" + image + ".png"),
                showFocusColor);
        Resources.setGlobalText(button, null, hintKey);
        _buttons.add(button);
        return button;
    }

    /** Enables or disables the buttons of that action command. */
    public void setButtonStatus(String command, boolean enabled) {
        for (Component c : _buttons.getComponents())
            if (c instanceof AbstractButton && command.equalsIgnoreCase(((AbstractButton) c).getActionCommand()))
                c.setEnabled(enabled);
    }

    /** Shows or hides the buttons of that action command. */
    public void setButtonVisible(String command, boolean visible) {
        for (Component c : _buttons.getComponents())
            if (c instanceof AbstractButton && command.equalsIgnoreCase(((AbstractButton) c).getActionCommand()))
                c.setVisible(visible);
        revalidate();
    }
}
