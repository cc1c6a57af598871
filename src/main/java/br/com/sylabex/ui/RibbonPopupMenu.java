package br.com.sylabex.ui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import br.com.sylabex.components.Resources;

/**
 * A popup menu whose items send their action command to the listener. Items are found again by that command.
 */
public class RibbonPopupMenu extends JPopupMenu {

    private static final long serialVersionUID = 1L;

    private final ActionListener _listener;

    public RibbonPopupMenu(ActionListener listener) {
        _listener = listener;
    }

    /** Adds an item with a plain (not localized) text; its action command is that text. */
    public JMenuItem Add(String text) {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(text);
        if (_listener != null)
            item.addActionListener(_listener);
        add(item);
        return item;
    }

    /** @param commandIcon whether the item shows the image named like its command */
    public JMenuItem AddGlobal(String key, String command, boolean commandIcon) {
        return AddGlobal(key, command, commandIcon ? command : null, null, commandIcon);
    }

    public JMenuItem AddGlobal(String key, String command, String icon, boolean commandIcon) {
        return AddGlobal(key, command, icon, null, commandIcon);
    }

    public JMenuItem AddGlobal(String key, String command, JMenu parent, boolean commandIcon) {
        return AddGlobal(key, command, commandIcon ? command : null, parent, commandIcon);
    }

    /**
     * Adds an item with the key's text to the parent menu (this popup when null).
     * @param icon the name of the item's image under images/, or null for none
     */
    public JMenuItem AddGlobal(String key, String command, String icon, JMenu parent, boolean commandIcon) {
        JMenuItem item = new JMenuItem();
        Resources.setGlobalText(item, key, null);
        item.setActionCommand(command);
        if (icon != null)
            item.setIcon(Resources.getImageResource(this, "images/" + icon + ".png"));
        if (_listener != null)
            item.addActionListener(_listener);
        if (parent != null)
            parent.add(item);
        else
            add(item);
        return item;
    }

    /** Adds a submenu with the key's text. */
    public JMenu AddMenuGlobal(String key) {
        JMenu menu = new JMenu();
        Resources.setGlobalText(menu, key, null);
        add(menu);
        return menu;
    }

    /** Fills the menu with one item for each file; the commands are recent_0, recent_1, … */
    public void Populate(Object[] files, JMenu menu) {
        for (int i = 0; i < files.length; i++) {
            Object f = files[i];
            JMenuItem item = new JMenuItem((i + 1) + " " + ((f instanceof File) ? ((File) f).getName() : String.valueOf(f)));
            item.setToolTipText(String.valueOf(f));
            item.setActionCommand("recent_" + i);
            if (_listener != null)
                item.addActionListener(_listener);
            menu.add(item);
        }
    }

    /** Enables or disables the items of that command, in submenus too. */
    public void SetMenuItemStatus(String command, boolean enabled) {
        SetMenuItemStatus(command, enabled, false);
    }

    /**
     * Enables or disables the items of that command, in submenus too.
     * @param hide whether a disabled item is also hidden (and an enabled one shown)
     */
    public void SetMenuItemStatus(String command, boolean enabled, boolean hide) {
        setStatus(getSubElements(), command, enabled, hide);
    }

    private static void setStatus(MenuElement[] elements, String command, boolean enabled, boolean hide) {
        for (MenuElement element : elements) {
            Component c = element.getComponent();
            if (c instanceof JMenu) {
                setStatus(((JMenu) c).getPopupMenu().getSubElements(), command, enabled, hide);
            } else if (c instanceof JMenuItem && command.equalsIgnoreCase(((JMenuItem) c).getActionCommand())) {
                c.setEnabled(enabled);
                if (hide)
                    c.setVisible(enabled);
            }
        }
    }
}
