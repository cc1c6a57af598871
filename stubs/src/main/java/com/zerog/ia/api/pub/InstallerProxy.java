// Stand-in for InstallAnywhere's API (com.zerog.ia.api.pub): the installer host can't be had,
// so this holds only what the installer's two custom actions use.
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The installer's side as an action sees it: the installer variables, by name.
 * A name may be given with or without its surrounding '$'.
 */
public class InstallerProxy {

    private static final Pattern VARIABLE = Pattern.compile("\\$([^$\\s]+)\\$");

    private final Map<String, Object> _variables = new HashMap<String, Object>();

    public void setVariable(String name, Object value) {
        _variables.put(bareName(name), value);
    }

    public Object getVariable(String name) {
        return _variables.get(bareName(name));
    }

    /** Replaces each $NAME$ in the text with its value; a variable that isn't set becomes "". */
    public String substitute(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = VARIABLE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = getVariable(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String bareName(String name) {
        if (name.length() > 1 && name.startsWith("$") && name.endsWith("$")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }
}
