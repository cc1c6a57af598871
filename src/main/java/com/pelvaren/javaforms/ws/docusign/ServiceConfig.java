package com.pelvaren.javaforms.ws.docusign;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The settings of the e-signature services (addresses, keys, limits),
 * from resources/esignatures-config.properties on the classpath.
 */
public class ServiceConfig {
    /**
     * Loaded once, when the class is first used; a missing file throws MissingResourceException
     * during class initialisation.
     */
    private static final ResourceBundle config = ResourceBundle.getBundle("resources/esignatures-config");

    private ServiceConfig() {
    }

    /**
     * A missing key throws MissingResourceException.
     */
    public static String getProperty(String key) {
        return config.getString(key);
    }

    /** A setting whose value is a pattern with {0}, {1}… filled in from args. */
    public static String getProperty(String key, Object... args) {
        // The value follows MessageFormat rules, so a literal apostrophe in it must be written
        // twice.
        return MessageFormat.format(config.getString(key), args);
    }
}
