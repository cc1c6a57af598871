package com.pelvaren.javaforms.util;

import java.util.logging.Logger;

/**
 * Hands out the loggers of the program's classes.
 */
public class ZFLogFactory {

    public static Logger getLogger(Class<?> cls) {
        // Named by the class's full name, so logging settings can target packages.
        return Logger.getLogger(cls.getName());
    }
}
