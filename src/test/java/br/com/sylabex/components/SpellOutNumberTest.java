/*
 * Pins down the three amount styles of SpellOutNumber on fixed inputs: legal text with unit and
 * cent words, check text with the cents as a fraction over 100, and index text.
 */
package br.com.sylabex.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SpellOutNumberTest {

    @Test
    void spellsOutAmountsInTheLegalCheckAndIndexStyles() {
        assertEquals("One Hundred Twenty-Three Thousand Four Hundred Six dollars and Seventy-Eight cents",
                SpellOutNumber.SpelledOutLegal("123406.78", 2, "dollar", "dollars", false, "cent", "cents", false, 1));
        // 1.00 takes the singular unit and leaves out the zero cents.
        assertEquals("One dollar", SpellOutNumber.SpelledOutLegal("1.00", 2, "dollar", "dollars", false, "cent", "cents", false, 1));
        assertEquals("two million and 05/100 dollars",
                SpellOutNumber.SpelledOutCheck("2000000.05", 2, "dollar", "dollars", false, 0, false));
        assertEquals("TWELVE & 50/100", SpellOutNumber.SpelledOutCheck("12.5", 2, "", "", false, 2, true));
        // A value in parentheses reads as negative, hence Minus.
        assertEquals("Minus Five Point Two Five percent", SpellOutNumber.SpelledOutIndex("(5.25)", 2, "percent", "percent", false, 1));
        assertEquals("Zero", SpellOutNumber.SpelledOutIndex("0", 0, "", "", false, 1));
    }
}
