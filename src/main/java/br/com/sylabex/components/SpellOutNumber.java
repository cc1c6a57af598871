/*
 * Spells out a decimal amount as words in three layouts: legal, check and index. Each public
 * method parses the text into an Amount (sign, whole units, and a fraction counted in 10^decimals
 * parts), then builds the result left to right. words splits the units into scale groups and
 * below1000 spells each group of three digits. Every term comes through word, which reads it from
 * the bundle and applies the case style. appendUnit then adds the singular or plural unit name.
 */
package br.com.sylabex.components;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Spells out an amount in words, with the words of the `spellout` bundle
 * (keys NUM_0 … NUM_19, TENS_2 … TENS_9, HUNDRED, THOUSAND, MILLION, BILLION, TRILLION, AND, POINT, MINUS).
 * strIn is a plain number such as "1234.50" or "(12.00)" for a negative one.
 * caseStyle: 0 lower case, 1 each word but "and" starts upper case, 2 upper case.
 * The gender flags matter only for languages whose number words inflect; the English words don't.
 */
public class SpellOutNumber {

    /**
     * SCALES and SCALE_VALUES are parallel arrays ordered largest first, and words divides by them
     * in this order, so an entry added to one must go at the same index in the other.
     */
    private static final String[] SCALES = {"TRILLION", "BILLION", "MILLION", "THOUSAND"};
    private static final long[] SCALE_VALUES = {1000000000000L, 1000000000L, 1000000L, 1000L};

    /** Legal style: "One Hundred Dollars and Fifty Cents". */
    public static String SpelledOutLegal(String strIn, int decimals, String unitSing, String unitPlural,
            boolean unitFeminine, String fractionSing, String fractionPlural, boolean fractionFeminine, int caseStyle) {
        Amount a = new Amount(strIn, decimals);
        StringBuilder sb = new StringBuilder(a.sign(caseStyle));
        sb.append(words(a.units, caseStyle));
        boolean hasFraction = a.fraction.signum() > 0;
        // When both fraction names are blank, the fraction is written as a ratio before the unit,
        // e.g. "12.50" gives "twelve and 50/100 dollars". When either name is given, it is spelled
        // after the unit instead: "twelve dollars and fifty cents".
        boolean fractionNames = fractionSing.trim().length() > 0 || fractionPlural.trim().length() > 0;
        if (hasFraction && ! fractionNames) {
            sb.append(' ').append(word("AND", caseStyle)).append(' ').append(a.fractionOf100());
        }
        // The unit is singular only for exactly one whole unit, so 1.50 reads "one dollar and
        // fifty cents".
        appendUnit(sb, a.units.equals(BigInteger.ONE), unitSing, unitPlural);
        if (hasFraction && fractionNames) {
            sb.append(' ').append(word("AND", caseStyle)).append(' ').append(words(a.fraction, caseStyle));
            appendUnit(sb, a.fraction.equals(BigInteger.ONE), fractionSing, fractionPlural);
        }
        return sb.toString();
    }

    /** Check style: "One Hundred and 50/100 Dollars", "&" in place of "and" to save space. */
    public static String SpelledOutCheck(String strIn, int decimals, String unitSing, String unitPlural,
            boolean unitFeminine, int caseStyle, boolean saveSpace) {
        Amount a = new Amount(strIn, decimals);
        StringBuilder sb = new StringBuilder(a.sign(caseStyle));
        sb.append(words(a.units, caseStyle));
        // The ratio is written whenever decimals is positive, even for a zero fraction: "100" with
        // two decimals gives "one hundred and 00/100".
        if (decimals > 0) {
            sb.append(' ').append(saveSpace ? "&" : word("AND", caseStyle)).append(' ').append(a.fractionOf100());
        }
        // Any nonzero fraction makes the unit plural, so 1.50 takes the plural name.
        appendUnit(sb, a.units.equals(BigInteger.ONE) && a.fraction.signum() == 0, unitSing, unitPlural);
        return sb.toString();
    }

    /** Index style, as for a rate: "Five Point Two Five Percent". */
    public static String SpelledOutIndex(String strIn, int decimals, String unitSing, String unitPlural,
            boolean unitFeminine, int caseStyle) {
        Amount a = new Amount(strIn, decimals);
        StringBuilder sb = new StringBuilder(a.sign(caseStyle));
        sb.append(words(a.units, caseStyle));
        if (decimals > 0) {
            sb.append(' ').append(word("POINT", caseStyle));
            // Digits are spelled one by one and keep their leading zeros: 5.05 with two decimals
            // gives "five point zero five".
            for (char digit : a.fractionDigits.toCharArray()) {
                sb.append(' ').append(word("NUM_" + digit, caseStyle));
            }
        }
        appendUnit(sb, a.units.equals(BigInteger.ONE) && a.fraction.signum() == 0, unitSing, unitPlural);
        return sb.toString();
    }

    // the parts of the amount: whole units, and the fraction as a number of 10^decimals parts
    private static class Amount {
        final boolean negative;
        final BigInteger units;
        final BigInteger fraction;
        final String fractionDigits;
        final int decimals;

        Amount(String strIn, int decimals) {
            String s = strIn.trim();
            boolean neg = false;
            if (s.startsWith("(") && s.endsWith(")")) {
                neg = true;
                s = s.substring(1, s.length() - 1);
            }
            // Commas are removed and the value is rounded half up to the given decimals, with
            // negative decimals treated as zero. For example, "(1,234.567)" with two decimals
            // becomes 1234.57 and is marked negative.
            BigDecimal value = new BigDecimal(s.replace(",", "")).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP);
            if (value.signum() < 0) {
                neg = true;
                value = value.negate();
            }
            // A value that rounds to zero, such as "(0.001)" with two decimals, gets no minus
            // word.
            this.negative = neg && value.signum() != 0;
            this.decimals = Math.max(decimals, 0);
            this.units = value.toBigInteger();
            // The fraction is the remainder shifted by decimals places: 1234.57 - 1234 = 0.57,
            // which shifted two places gives 57.
            this.fraction = value.subtract(new BigDecimal(units)).movePointRight(this.decimals).toBigInteger();
            String digits = fraction.toString();
            // The digits are padded to the full width, so a fraction of 5 with two decimals
            // becomes "05".
            while (digits.length() < this.decimals) {
                digits = "0" + digits;
            }
            this.fractionDigits = this.decimals == 0 ? "" : digits;
        }

        String sign(int caseStyle) {
            return negative ? word("MINUS", caseStyle) + " " : "";
        }

        // "50/100"
        String fractionOf100() {
            return fractionDigits + "/" + BigInteger.TEN.pow(decimals);
        }
    }

    private static void appendUnit(StringBuilder sb, boolean singular, String sing, String plural) {
        String unit = singular ? sing : plural;
        if (unit != null && unit.trim().length() > 0) {
            sb.append(' ').append(unit.trim());
        }
    }

    private static String words(BigInteger n, int caseStyle) {
        // Only values below a thousand trillion are spelled; the bit-length test also ensures that
        // longValue is exact.
        if (n.bitLength() > 62 || n.longValue() >= 1000L * SCALE_VALUES[0]) {
            throw new NumberFormatException("Too large to spell out: " + n);
        }
        long value = n.longValue();
        if (value == 0) {
            return word("NUM_0", caseStyle);
        }
        List<String> parts = new ArrayList<String>();
        for (int i = 0; i < SCALES.length; i++) {
            // For 1234567, the million count is 1, leaving 234567; the thousand count is 234,
            // leaving 567. The words join without "and": "one million two hundred thirty-four
            // thousand five hundred sixty-seven".
            long count = value / SCALE_VALUES[i];
            if (count > 0) {
                below1000((int) count, parts, caseStyle);
                parts.add(word(SCALES[i], caseStyle));
                value %= SCALE_VALUES[i];
            }
        }
        // A remainder of zero adds nothing, so 2000 ends with the scale word: "two thousand".
        below1000((int) value, parts, caseStyle);
        return String.join(" ", parts);
    }

    private static void below1000(int n, List<String> parts, int caseStyle) {
        if (n >= 100) {
            parts.add(word("NUM_" + (n / 100), caseStyle));
            parts.add(word("HUNDRED", caseStyle));
            n %= 100;
        }
        if (n >= 20) {
            String tens = word("TENS_" + (n / 10), caseStyle);
            // 45 gives TENS_4 and NUM_5 joined by a hyphen, "forty-five", while 40 gives TENS_4
            // alone. Values from 1 to 19 come straight from their NUM keys.
            parts.add(n % 10 == 0 ? tens : tens + "-" + word("NUM_" + (n % 10), caseStyle));
        } else if (n > 0) {
            parts.add(word("NUM_" + n, caseStyle));
        }
    }

    private static String word(String key, int caseStyle) {
        String w = Resources.spellout.getString(key);
        if (caseStyle == 2) {
            return w.toUpperCase();
        }
        // Style 1 raises only the first character and keeps the rest as stored, so "forty-five"
        // becomes "Forty-five". Any style other than 1 or 2 lowercases the word.
        if (caseStyle == 1 && w.length() > 0 && ! "AND".equals(key)) {
            return Character.toUpperCase(w.charAt(0)) + w.substring(1);
        }
        return w.toLowerCase();
    }
}
