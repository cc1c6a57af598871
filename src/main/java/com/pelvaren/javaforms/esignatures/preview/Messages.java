/*
 * Looks up the preview's texts in a bundle that is loaded only once, for the default locale, when
 * the class is first used.
 */
package com.pelvaren.javaforms.esignatures.preview;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the e-signature preview (bundle messages.properties beside this class).
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.pelvaren.javaforms.esignatures.preview.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key shows in the text instead of throwing: a missing key named title gives
            // !title!.
            return '!' + key + '!';
        }
    }
}
