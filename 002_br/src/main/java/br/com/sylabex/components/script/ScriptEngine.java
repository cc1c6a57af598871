package br.com.sylabex.components.script;

/**
 * Runs the calculation scripts of a form's fields (VB or Smart code).
 */
public class ScriptEngine {

    /**
     * @param script the calculation code of a datum
     * @param page the page of the datum (0 for form level)
     * @return the value that the script computes
     */
    public String executeExpression(String script, int page) {
        throw new UnsupportedOperationException("missing: [fields]");
    }
}
