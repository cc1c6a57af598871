/*
 * Types into JMaskedTextField through replaceSelection and checks what each mask keeps.
 */
package br.com.sylabex.components.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JMaskedTextFieldTest {

    @Test
    void theMaskTakesWhatItsPlaceholdersAllowAndFillsItsLiterals() {
        JMaskedTextField phone = new JMaskedTextField("(###) ###-####");
        phone.replaceSelection("555x1234567");
        assertEquals("(555) 123-4567", phone.getText(), "the letter is refused");
        phone.selectAll();
        phone.replaceSelection("7");
        assertEquals("(7", phone.getText(), "typing over the selection types the field again");
        // Here > upper-cases and < lower-cases the ? letters after them, \# stands for a literal
        // #, and 9 takes a digit, so abCD-5 gives AB-cd#5.
        JMaskedTextField code = new JMaskedTextField(">??-<??\\#9");
        code.replaceSelection("abCD-5");
        assertEquals("AB-cd#5", code.getText());
        code.enableMask(false);
        code.replaceSelection(" free");
        assertEquals("AB-cd#5 free", code.getText(), "free text mode");
    }
}
