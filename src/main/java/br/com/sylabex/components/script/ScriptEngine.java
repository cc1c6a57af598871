package br.com.sylabex.components.script;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.JLanForm;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the calculation scripts of a form's fields (VB or Smart code), in a subset of VBScript.
 * An expression (calculations of type 0, tab and display conditions, smart script triggers) gives its value.
 * A VB script (it assigns Result, or has more than one line) runs its statements, one a line or
 * separated by ':': "Dim a, b", "name = expression", "If c Then ... ElseIf c Then ... Else ... End If"
 * (or on one line: "If c Then statement Else statement"); ' starts a comment. Its value is Result.
 * Operands: numbers, "text" ("" for a quote), True, False, Empty, [1004] the value of datum 1004 (of the
 * script's page, else of the form, else of the transaction), variables, and the functions Len, Left, Right,
 * Mid, Trim, UCase, LCase, Round, Int, Abs, CDbl, CStr, IsNumeric. A name that is no variable stands for
 * its own text, as a smart script writes a field's value unquoted ("LOAN = LOAN").
 * Operators, loosest first: Or Xor, And, Not, = &lt;&gt; &lt; &gt; &lt;= &gt;=, &amp;, + -, Mod, \, * /, unary -, ^.
 * + adds when both sides read as numbers, else joins the texts. Text that reads as a number (commas
 * allowed) compares and calculates as a number; an empty datum is Empty (0, or "").
 * Numbers come back with up to 15 significant digits, True and False as "True" and "False".
 */
public class ScriptEngine {

    /**
     * Groups: 1 number, 2 text between quotes, 3 datum id, 4 name, 5 operator or line break.
     * Spaces, tabs and CR before a token are skipped. A comment matches no group and is dropped.
     */
    private static final Pattern TOKEN = Pattern.compile("[ \\t\\r]*(?:'[^\\n]*|(\\d+\\.?\\d*(?:[eE][-+]?\\d+)?|\\.\\d+)"
            + "|\"((?:[^\"]|\"\")*)\"|\\[(\\d+)\\]|([A-Za-z_]\\w*)|(<>|<=|>=|[-+*/\\\\^&=<>(),:\\n]))");
    /**
     * Applied after commas are removed, so "-1,234.5" reads as -1234.5. No spaces are allowed
     * inside.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    /**
     * Result = anywhere, even inside a text or a comment, makes the script run as statements.
     */
    private static final Pattern RESULT = Pattern.compile("(?i)\\bresult\\s*=");
    /**
     * Index 0 binds loosest. expr(level) parses the next level on each side, and the last level
     * goes on to unary.
     */
    private static final String[][] LEVELS = { { "or", "xor" }, { "and" }, { "not" }, { "=", "<>", "<", ">", "<=", ">=" },
            { "&" }, { "+", "-" }, { "mod" }, { "\\" }, { "*", "/" } };
    /**
     * ':' becomes this same token, so "a = 1: b = 2" is two lines.
     */
    private static final String END = "\n";

    private final JLanForm _form;
    // the state of the script that runs now
    private List<String> _tokens;
    private int _pos;
    private int _page;
    // > 0 while the statements of a branch that is not taken are read
    private int _skip;
    private HashMap<String, Object> _vars;

    public ScriptEngine(JLanForm form) {
        _form = form;
    }

    /**
     * @param script the calculation code of a datum
     * @param page the page of the datum (0 for form level)
     * @return the value that the script computes
     */
    public synchronized String executeExpression(String script, int page) {
        _tokens = tokens(script.trim());
        _pos = 0;
        _page = page;
        _skip = 0;
        _vars = new HashMap<String, Object>();
        // A line break inside the trimmed script means statements. Trailing line breaks alone keep
        // it an expression.
        if (RESULT.matcher(script).find() || script.trim().indexOf('\n') >= 0) {
            block();
            expect(null);
            // A script that never assigns Result gives "".
            return text(_vars.get("result"));
        }
        Object value = expr(0);
        expect(null);
        return text(value);
    }

    // texts are kept with a leading quote, datum references as [id]
    private static List<String> tokens(String script) {
        List<String> list = new ArrayList<String>();
        Matcher m = TOKEN.matcher(script);
        int at = 0;
        while (at < script.length()) {
            m.region(at, script.length());
            if (!m.lookingAt()) {
                // Trailing blanks match no token and end the scan. Anything else unmatched, such
                // as an unclosed quote, is an error.
                if (script.substring(at).trim().length() == 0)
                    break;
                throw new IllegalArgumentException("unexpected text: " + script.substring(at));
            }
            if (m.group(1) != null || m.group(3) != null)
                list.add(m.group(1) != null ? m.group(1) : "[" + m.group(3));
            else if (m.group(2) != null)
                list.add("\"" + m.group(2).replace("\"\"", "\""));
            else if (m.group(4) != null)
                list.add(m.group(4));
            else if (m.group(5) != null)
                list.add(m.group(5).equals(":") ? END : m.group(5));
            at = m.end();
        }
        return list;
    }

    // the next token, a word in lower case
    private String peek() {
        String token = _pos < _tokens.size() ? _tokens.get(_pos) : null;
        // Lower case makes keywords, variables and function names case-blind. atom keeps the
        // spelling as written.
        return token != null && isName(token) ? token.toLowerCase() : token;
    }

    private static boolean isName(String token) {
        return Character.isLetter(token.charAt(0)) || token.charAt(0) == '_';
    }

    private boolean take(String token) {
        if (token.equals(peek())) {
            _pos++;
            return true;
        }
        return false;
    }

    private void expect(String token) {
        // null demands that no token is left.
        if (token == null ? peek() != null : !take(token))
            throw new IllegalArgumentException("expected " + (token == null ? "the end" : token) + " at " + peek());
    }

    // statements up to End, Else, ElseIf or the end of the script
    private void block() {
        // Empty lines are taken as END and skipped.
        while (peek() != null && !Arrays.asList("end", "else", "elseif").contains(peek())) {
            if (!take(END))
                statement(true);
        }
    }

    private void statement(boolean multiLine) {
        String word = peek();
        _pos++;
        if ("dim".equals(word)) {
            do {
                // Dim sets each name to Empty, even one that already has a value.
                _vars.put(peek(), null);
                _pos++;
            } while (take(","));
        } else if ("if".equals(word)) {
            ifStatement();
        } else if (word != null && isName(word)) {
            expect("=");
            Object value = expr(0);
            // A skipped branch still parses its expression to move past it, but assigns nothing.
            if (_skip == 0)
                _vars.put(word, value);
        } else {
            throw new IllegalArgumentException("statement expected at " + word);
        }
        // A one-line If passes multiLine false, since its statement may be followed by Else
        // instead of a line end.
        if (multiLine && peek() != null && !take(END) && !"else".equals(peek()))
            throw new IllegalArgumentException("end of line expected at " + peek());
    }

    private void ifStatement() {
        boolean taken = false;
        do {
            // Once a branch is taken, later ElseIf conditions are only parsed, so their data and
            // functions are not evaluated.
            _skip += taken ? 1 : 0;
            Object condition = expr(0);
            _skip -= taken ? 1 : 0;
            expect("then");
            // Inside a skipped outer branch no branch runs.
            boolean run = _skip == 0 && !taken && bool(condition);
            taken |= run;
            // No line break after Then is the one-line form, which has no End If.
            if (!take(END)) {
                // one line: If c Then statement [Else statement]
                branch(!run, false);
                if (take("else"))
                    branch(run, false);
                return;
            }
            branch(!run, true);
        } while (take("elseif"));
        // Else runs only when no earlier branch was taken.
        if (take("else"))
            branch(taken, true);
        expect("end");
        expect("if");
    }

    private void branch(boolean skip, boolean multiLine) {
        if (skip)
            _skip++;
        if (multiLine)
            block();
        else
            statement(false);
        if (skip)
            _skip--;
    }

    private Object expr(int level) {
        if (level == LEVELS.length)
            return unary();
        if (LEVELS[level][0].equals("not")) {
            if (!take("not"))
                return expr(level + 1);
            // Not takes the whole comparison, so "Not a = b" is Not (a = b).
            Object value = expr(level);
            return _skip > 0 ? null : Boolean.valueOf(!bool(value));
        }
        Object value = expr(level + 1);
        // Left to right: 10 - 3 - 2 is (10 - 3) - 2 = 5.
        while (Arrays.asList(LEVELS[level]).contains(peek())) {
            String op = peek();
            _pos++;
            Object right = expr(level + 1);
            // While skipping, apply is not called, so operands that would fail, such as a division
            // by zero, raise no error.
            value = _skip > 0 ? null : apply(op, value, right);
        }
        return value;
    }

    private Object unary() {
        if (take("-")) {
            Object value = unary();
            // Minus is looser than ^: -2 ^ 2 is -(2 ^ 2) = -4.
            return _skip > 0 ? null : Double.valueOf(-num(value));
        }
        take("+");
        Object value = atom();
        if (take("^")) {
            // ^ binds to the right: 2 ^ 3 ^ 2 is 2 ^ 9 = 512. 2 ^ -1 gives 0.5.
            Object power = unary();
            return _skip > 0 ? null : Double.valueOf(Math.pow(num(value), num(power)));
        }
        return value;
    }

    private Object atom() {
        String token = peek();
        if (token == null || token.equals(END))
            throw new IllegalArgumentException("operand expected");
        // name keeps the spelling as written, and token is lower case.
        String name = _tokens.get(_pos++);
        char c = token.charAt(0);
        if (c == '"')
            return token.substring(1);
        if (c == '[')
            return _skip > 0 ? null : datum(Integer.parseInt(token.substring(1)));
        if (Character.isDigit(c) || c == '.')
            return Double.valueOf(token);
        if (token.equals("(")) {
            Object value = expr(0);
            expect(")");
            return value;
        }
        if (!isName(token))
            throw new IllegalArgumentException("operand expected at " + token);
        if (token.equals("true") || token.equals("false"))
            return Boolean.valueOf(token.equals("true"));
        if (token.equals("empty"))
            return null;
        if (take("(")) {
            List<Object> args = new ArrayList<Object>();
            if (!take(")")) {
                do {
                    args.add(expr(0));
                } while (take(","));
                expect(")");
            }
            // Arguments are parsed even while skipping, but the function is not called.
            return _skip > 0 ? null : function(token, args);
        }
        // a variable, or the text of the name as the script writes it
        if (_vars.containsKey(token))
            return _vars.get(token);
        // An unknown name is its own text, e.g. LOAN gives "LOAN".
        return name;
    }

    // the value of a datum: Empty when it is empty or the form has no data for it
    private Object datum(int dataId) {
        // Pages are numbered from 1. A page out of range reads the datum at form level.
        CffDataProperties datum = _page > 0 && _page <= _form.getPages().size()
                ? _form.getPages().get(_page - 1).getDatum(dataId) : _form.getDatum(dataId);
        if (datum == null && _page > 0)
            datum = _form.getDatum(dataId);
        String value = null;
        // A datum with no data falls back to the document's value. An empty value is Empty.
        if (datum != null && datum.getData() != null)
            value = datum.getValue();
        else if (_form._container != null && _form._container.getDocument() != null)
            value = _form._container.getDocument().getDatumValue(dataId);
        return value == null || value.length() == 0 ? null : value;
    }

    private static Object function(String name, List<Object> a) {
        switch (name) {
        // Numbers are measured as text: Len(1.50) is Len("1.5") = 3.
        case "len": return Double.valueOf(text(a.get(0)).length());
        // The count is capped at the length: Left("abc", 5) gives "abc".
        case "left": return text(a.get(0)).substring(0, Math.min(text(a.get(0)).length(), (int) num(a.get(1))));
        case "right": return text(a.get(0)).substring(Math.max(0, text(a.get(0)).length() - (int) num(a.get(1))));
        case "mid": {
            String s = text(a.get(0));
            // Mid counts from 1: Mid("abcdef", 2, 3) gives "bcd". A start past the end gives "".
            int from = Math.min(s.length(), (int) num(a.get(1)) - 1);
            return s.substring(from, a.size() > 2 ? Math.min(s.length(), from + (int) num(a.get(2))) : s.length());
        }
        case "trim": return text(a.get(0)).trim();
        case "ucase": return text(a.get(0)).toUpperCase();
        case "lcase": return text(a.get(0)).toLowerCase();
        // HALF_EVEN rounds ties to even: Round(2.5) = 2, Round(3.5) = 4, Round(0.125, 2) = 0.12.
        case "round": return Double.valueOf(BigDecimal.valueOf(num(a.get(0))).setScale(a.size() > 1 ? (int) num(a.get(1)) : 0,
                java.math.RoundingMode.HALF_EVEN).doubleValue());
        // Int floors: Int(-1.5) = -2.
        case "int": return Double.valueOf(Math.floor(num(a.get(0))));
        case "abs": return Double.valueOf(Math.abs(num(a.get(0))));
        case "cdbl": return Double.valueOf(num(a.get(0)));
        case "cstr": return text(a.get(0));
        // Empty reads as 0, so IsNumeric(Empty) is True, as is IsNumeric("1,000").
        case "isnumeric": return Boolean.valueOf(number(a.get(0)) != null);
        default: throw new IllegalArgumentException("unknown function " + name);
        }
    }

    private static Object apply(String op, Object a, Object b) {
        switch (op) {
        // Both sides are already evaluated. On numbers these are logical, so 1 Or 2 is True.
        case "or": return Boolean.valueOf(bool(a) | bool(b));
        case "xor": return Boolean.valueOf(bool(a) ^ bool(b));
        case "and": return Boolean.valueOf(bool(a) & bool(b));
        case "&": return text(a) + text(b);
        case "+":
            // Texts join when either one does not read as a number: "a" + 1 gives "a1", "2" + 3
            // gives 5.
            if (a instanceof String && number(a) == null || b instanceof String && number(b) == null)
                return text(a) + text(b);
            return Double.valueOf(num(a) + num(b));
        case "-": return Double.valueOf(num(a) - num(b));
        case "*": return Double.valueOf(num(a) * num(b));
        case "/": return Double.valueOf(num(a) / divisor(num(b)));
        // Both sides are rounded half-even, then the quotient is truncated toward zero: 7.6 \ 2 =
        // 8 \ 2 = 4, -7 \ 2 = -3.
        case "\\": return Double.valueOf((long) Math.rint(num(a)) / (long) divisor(Math.rint(num(b))));
        // The remainder takes the sign of the left side: -7 Mod 3 = -1.
        case "mod": return Double.valueOf((long) Math.rint(num(a)) % (long) divisor(Math.rint(num(b))));
        default:
            Double x = number(a), y = number(b);
            // Compares as numbers only when both sides read as numbers, so "10" > "9" is True.
            // Otherwise it compares the texts case-sensitively, so Empty = "" is True.
            int c = x != null && y != null ? Double.compare(x, y) : text(a).compareTo(text(b));
            switch (op) {
            case "=": return Boolean.valueOf(c == 0);
            case "<>": return Boolean.valueOf(c != 0);
            case "<": return Boolean.valueOf(c < 0);
            case ">": return Boolean.valueOf(c > 0);
            case "<=": return Boolean.valueOf(c <= 0);
            default: return Boolean.valueOf(c >= 0);
            }
        }
    }

    private static double divisor(double d) {
        // For \ and Mod the divisor is checked after rounding, so 7 \ 0.4 fails.
        if (d == 0)
            throw new ArithmeticException("division by zero");
        return d;
    }

    // the number that a value reads as, or null: Empty is 0, True -1
    private static Double number(Object value) {
        if (value == null)
            return Double.valueOf(0);
        if (value instanceof Double)
            return (Double) value;
        if (value instanceof Boolean)
            return Double.valueOf((Boolean) value ? -1 : 0);
        // Commas are dropped anywhere: "1,2,3" reads as 123.
        String text = value.toString().trim().replace(",", "");
        return NUMBER.matcher(text).matches() ? Double.valueOf(text) : null;
    }

    private static double num(Object value) {
        Double d = number(value);
        if (d == null)
            throw new IllegalArgumentException("not a number: " + value);
        return d.doubleValue();
    }

    private static boolean bool(Object value) {
        // Text True or False in any case is a condition, and other text throws. Empty is False.
        if (value instanceof String && number(value) == null) {
            if (((String) value).equalsIgnoreCase("true") || ((String) value).equalsIgnoreCase("false"))
                return ((String) value).equalsIgnoreCase("true");
            throw new IllegalArgumentException("not a condition: " + value);
        }
        return num(value) != 0;
    }

    private static String text(Object value) {
        if (value == null)
            return "";
        if (value instanceof Boolean)
            return (Boolean) value ? "True" : "False";
        if (value instanceof Double)
            return new BigDecimal((Double) value).round(new MathContext(15)).stripTrailingZeros().toPlainString();
        return value.toString();
    }
}
