package com.norralix.docmanager;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The texts of the document manager, from its own bundle (com/norralix/docmanager/DocManager*.properties).
 */
public class Resources {

    /**
     * Loaded once for the default locale. changeLocale swaps it for every caller of getString.
     */
    private static final String BUNDLE = "com.norralix.docmanager.DocManager";

    private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);

    /** @throws java.util.MissingResourceException when the bundle has no such key */
    public static String getString(String key) {
        return bundle.getString(key);
    }

    /**
     * Package-private, so only this package can switch the language of the texts.
     */
    static void changeLocale(Locale locale) {
        bundle = ResourceBundle.getBundle(BUNDLE, locale);
    }
}
