/*
 * Checks the forms' script engine through one helper that runs a script text and returns its value
 * as a string. It covers operator precedence and typing, the comparisons that field triggers use,
 * multi-line scripts that set Result, and scripts that must throw.
 */
package br.com.sylabex.components.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

// The rules of the forms' script language; the datum references run in FillFormTest.
class ScriptEngineTest {

    /**
     * Built with a null argument, so every script here runs with no form behind it.
     */
    final ScriptEngine vb = new ScriptEngine(null);

    String run(String script) {
        return vb.executeExpression(script, 0);
    }

    @Test
    void expressionsFollowVbPrecedenceAndTypes() {
        assertEquals("7", run("1 + 2 * 3"));
        // The exponent binds tighter than unary minus, so this is -(2 ^ 2) and gives -4, not 4.
        assertEquals("-4", run("-2 ^ 2"));
        assertEquals("0.3", run("3 * 0.1"), "15 significant digits");
        assertEquals("2", run("7 \\ 3"));
        assertEquals("1", run("7 Mod 3"));
        // Both texts read as numbers, with the comma taken as a thousands mark, so 250000 + 25000
        // gives 275000.
        assertEquals("275000", run("\"250,000\" + \"25000\""), "texts that read as numbers add");
        // + binds before &, so "a" + "b" gives "ab" and then & 1 appends the text 1.
        assertEquals("ab1", run("\"a\" + \"b\" & 1"));
        // 2 < 10 is True and "b" < "a" is False, so Not gives True; True And True is True, and Or
        // False keeps it True.
        assertEquals("True", run("2 < 10 And Not \"b\" < \"a\" Or False"));
        assertEquals("True", run("\"\" = Empty"));
    }

    @Test
    void smartScriptTriggersCompareTheFieldsValue() {
        assertEquals("True", run("true = true"));
        assertEquals("False", run("false = true"));
        assertEquals("True", run("LOAN = \"LOAN\""), "a name that is no variable is its own text");
        assertEquals("False", run("CASH = LOAN"));
        assertEquals("True", run("1500000 > 1000000"));
    }

    @Test
    void vbScriptsGiveTheirValueInResult() {
        assertEquals("mid", run("Dim x\nx = 4\nIf x > 5 Then\n  Result = \"big\"\nElseIf x > 1 Then ' two\n"
                + "  Result = \"mid\"\nElse\n  Result = \"small\"\nEnd If"));
        // With x = 0, 10 / x would throw, as "1 / 0" does below, so the expected "none" shows the
        // ElseIf is skipped.
        assertEquals("none", run("x = 0\nIf x = 0 Then\n  Result = \"none\"\nElseIf 10 / x > 1 Then\n  Result = \"some\"\nEnd If"),
                "once a branch is taken, a later ElseIf is not evaluated");
        assertEquals("2", run("If 1 > 2 Then Result = 1 Else Result = 2"));
        assertEquals("", run("If False Then Result = 1"), "no result: empty");
        // Left(x, 2) gives "he" and Mid(x, 2, 3) gives "ell", which UCase turns into "ELL".
        assertEquals("heELL", run("x = \"hello\" : Result = Left(x, 2) & UCase(Mid(x, 2, 3))"));
        // 2.456 rounded to 2 decimals gives 2.46.
        assertEquals("2.46", run("Result = Round(2.456, 2)"));
    }

    @Test
    void badScriptsFail() {
        // Each text must throw: a dangling operator, division by zero, text times a number, an
        // unknown function, a stray End, a leading = and an unknown operator #.
        for (String bad : new String[] { "1 +", "1 / 0", "\"abc\" * 2", "Foo(1)", "If 1 Then Result = 1\nEnd", "= true", "1 # 2" })
            assertThrows(RuntimeException.class, () -> run(bad), bad);
    }
}
