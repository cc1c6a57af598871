package com.pelvaren.javaforms.esignatures.preview;

import br.com.sylabex.components.Resources;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * The context menu of a tab in the preview; its items are handled by the listener.
 */
public class PreviewPopupMenu extends JPopupMenu {
    private static final long serialVersionUID = 1L;

    /** The commands of the items: the tab is sent, the tab is optional. */
    public static final String INCLUDE = "include";
    public static final String OPTIONAL = "optional";

    private JCheckBoxMenuItem jItemInclude;
    private JCheckBoxMenuItem jItemOptional;

    /**
     * Both items call the same listener, which tells them apart by the action command.
     */
    public PreviewPopupMenu(ActionListener listener) {
        jItemInclude = addItem("ESIGNATURE_PREVIEW_INCLUDE", INCLUDE, listener);
        jItemOptional = addItem("ESIGNATURE_PREVIEW_OPTIONAL", OPTIONAL, listener);
    }

    private JCheckBoxMenuItem addItem(String key, String command, ActionListener listener) {
        // The label comes from the global resources, not this package's Messages bundle.
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(Resources.global.getString(key));
        item.setActionCommand(command);
        item.addActionListener(listener);
        add(item);
        return item;
    }

    /** Ticks the items as the tab stands. */
    public void setState(boolean include, boolean optional) {
        jItemInclude.setSelected(include);
        jItemOptional.setSelected(optional);
    }
}
