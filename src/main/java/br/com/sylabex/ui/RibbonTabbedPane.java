package br.com.sylabex.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTabbedPane;

import br.com.sylabex.components.Resources;

/**
 * A tabbed pane whose tab titles come from the global texts. The ribbon's pane has bold titles.
 */
public class RibbonTabbedPane extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    /** @param ribbon whether the pane holds the ribbon's pages */
    public RibbonTabbedPane(boolean ribbon) {
        if (ribbon)
            setFont(getFont().deriveFont(Font.BOLD));
    }

    /** Adds a tab titled with the key's text. */
    public void addGlobal(String key, Component tab) {
        Resources.addGlobalTab(this, key, tab);
    }
}
