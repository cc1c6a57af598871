package br.com.sylabex.components;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * The program's texts, addresses and images. The bundles ship as
 * br/com/sylabex/components/{global,urls,version,spellout}.properties.
 * Components made through the add…Global methods take the new texts when the locale changes.
 */
public class Resources {

    /**
     * ResourceBundle.getBundle takes dotted base names. For example,
     * "br.com.sylabex.components.global" is looked up as global.properties in that package, with
     * locale variants.
     */
    private static final String BUNDLES = "br.com.sylabex.components.";
    private static final String TEXT_KEY = "Resources.textKey";
    private static final String TOOLTIP_KEY = "Resources.tooltipKey";
    private static final String TAB_KEYS = "Resources.tabKeys";

    public static ResourceBundle global;
    public static ResourceBundle urls;
    public static ResourceBundle version;
    public static ResourceBundle spellout;

    /**
     * Weak references let a disposed component be garbage collected. Cleared references are
     * dropped on the next changeLocale.
     */
    private static final List<WeakReference<JComponent>> localized = new ArrayList<WeakReference<JComponent>>();

    static {
        // Runs once, when the class is first used. A missing bundle throws
        // MissingResourceException here and fails the class initialisation.
        load(Locale.getDefault());
    }

    private static void load(Locale locale) {
        global = ResourceBundle.getBundle(BUNDLES + "global", locale);
        urls = ResourceBundle.getBundle(BUNDLES + "urls", locale);
        version = ResourceBundle.getBundle(BUNDLES + "version", locale);
        spellout = ResourceBundle.getBundle(BUNDLES + "spellout", locale);
    }

    /** Loads the bundles of that locale and gives every localized component its new text. */
    public static synchronized void changeLocale(String language, String country) {
        // A null country means no country. A key missing from that locale's file falls back to the
        // base bundle.
        load(new Locale(language, country == null ? "" : country));
        for (Iterator<WeakReference<JComponent>> it = localized.iterator(); it.hasNext();) {
            JComponent c = it.next().get();
            if (c == null)
                it.remove();
            else
                applyTexts(c);
        }
    }

    /** @return the global text of the key, formatted with MessageFormat ({0}, {1}, …) */
    public static String formatGlobal(String key, Object... args) {
        return MessageFormat.format(global.getString(key), args);
    }

    /** @return an item (for lists, combos, tree nodes) that always shows the key's text in the current locale */
    public static Object addGlobal(final String key) {
        // toString reads the bundle on every call, so a list or tree shows the new locale on its
        // next repaint. An unknown key throws only then, not here.
        return new Object() {
            @Override
            public String toString() {
                return global.getString(key);
            }
        };
    }

    public static JLabel addLabelGlobal(String key) {
        JLabel label = new JLabel();
        setGlobalText(label, key, null);
        return label;
    }

    public static JButton addButtonGlobal(String key, String image) {
        return addButtonGlobal(key, null, image);
    }

    public static JButton addButtonGlobal(String key, String tooltipKey, String image) {
        JButton button = new JButton(getImageResource(Resources.class, image));
        setGlobalText(button, key, tooltipKey);
        return button;
    }

    /**
     * Gives a label, button or menu item the texts of the keys (either may be null) and keeps them
     * in step with the locale.
     */
    public static synchronized void setGlobalText(JComponent c, String textKey, String tooltipKey) {
        // The keys live on the component itself so that applyTexts can read them again after a
        // locale change. A null key leaves that text alone.
        c.putClientProperty(TEXT_KEY, textKey);
        c.putClientProperty(TOOLTIP_KEY, tooltipKey);
        applyTexts(c);
        remember(c);
    }

    /** Adds a tab whose title is the key's text and stays in step with the locale. */
    @SuppressWarnings("unchecked")
    public static synchronized void addGlobalTab(JTabbedPane pane, String key, Component tab) {
        // Tab titles are kept per tab component, not per index, so they survive tabs being moved
        // or removed. The pane is remembered only once, when its map is first made.
        Map<Component, String> keys = (Map<Component, String>) pane.getClientProperty(TAB_KEYS);
        if (keys == null) {
            keys = new HashMap<Component, String>();
            pane.putClientProperty(TAB_KEYS, keys);
            remember(pane);
        }
        keys.put(tab, key);
        pane.addTab(global.getString(key), tab);
    }

    private static void remember(JComponent c) {
        // Compares by identity, so calling setGlobalText twice on one component keeps a single
        // entry.
        for (WeakReference<JComponent> ref : localized)
            if (ref.get() == c)
                return;
        localized.add(new WeakReference<JComponent>(c));
    }

    @SuppressWarnings("unchecked")
    private static void applyTexts(JComponent c) {
        String textKey = (String) c.getClientProperty(TEXT_KEY);
        String tooltipKey = (String) c.getClientProperty(TOOLTIP_KEY);
        if (textKey != null) {
            // Only buttons, menu items (both AbstractButton) and labels take a text. Other
            // components keep only their tooltip key.
            if (c instanceof AbstractButton)
                ((AbstractButton) c).setText(global.getString(textKey));
            else if (c instanceof JLabel)
                ((JLabel) c).setText(global.getString(textKey));
        }
        if (tooltipKey != null)
            c.setToolTipText(global.getString(tooltipKey));
        Map<Component, String> tabKeys = (Map<Component, String>) c.getClientProperty(TAB_KEYS);
        if (tabKeys != null) {
            // The cast holds because TAB_KEYS is only ever put on a JTabbedPane, in addGlobalTab.
            JTabbedPane pane = (JTabbedPane) c;
            for (int i = 0; i < pane.getTabCount(); i++) {
                // Tabs added without addGlobalTab have no key and keep their title.
                String key = tabKeys.get(pane.getComponentAt(i));
                if (key != null)
                    pane.setTitleAt(i, global.getString(key));
            }
        }
    }

    /**
     * Loads an image that ships with the program ("images/…") from the classpath.
     * @return the image, or null when the classpath holds no such image
     */
    public static ImageIcon getImageResource(Object owner, String path) {
        // Class.getResource resolves a name without a leading slash against the class's package.
        // The slash makes "images/a.png" resolve from the classpath root as "/images/a.png".
        String name = path.startsWith("/") ? path : "/" + path;
        // The owner may be a Class, any object (its class is used), or null.
        Class<?> cls = (owner instanceof Class) ? (Class<?>) owner : (owner == null ? Resources.class : owner.getClass());
        URL url = cls.getResource(name);
        if (url == null)
            url = Resources.class.getResource(name); // the owner may be a class of the runtime itself
        return (url == null) ? null : new ImageIcon(url);
    }
}
