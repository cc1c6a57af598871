package br.com.sylabex.components.fields;

import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;

/**
 * Field rules of the TAR-1935 and TAR-1936 forms, run after a value of theirs changed.
 */
public class Tarres {

    public static void afterDateChanged(ClsData data, JLanPage page) {
        throw new UnsupportedOperationException("missing: [fields]");
    }

    public static void afterClick(ClsData data, JLanPage page) {
        throw new UnsupportedOperationException("missing: [fields]");
    }
}
