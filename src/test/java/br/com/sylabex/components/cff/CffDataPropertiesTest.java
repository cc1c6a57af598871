/*
 * Checks how CffDataProperties classifies a datum by its type and mask attributes, and when a
 * CffScript counts as missing its result.
 */
package br.com.sylabex.components.cff;

import static org.junit.jupiter.api.Assertions.*;

import br.com.sylabex.components.XmlUtil;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class CffDataPropertiesTest {

    /**
     * Parses a single datum element with the given attributes and loads its root element into new
     * properties numbered 1.
     */
    static CffDataProperties datum(String attributes) {
        CffDataProperties datum = new CffDataProperties(1);
        datum.load(XmlUtil.getDOMDocument(new ByteArrayInputStream(("<datum " + attributes + "/>").getBytes())).getDocumentElement());
        return datum;
    }

    @Test
    void tellsTheDataTypesMasksAndFreeText() {
        CffDataProperties text = datum("type=\"0\""), masked = datum("mask=\"(###) ###-####\""), amount = datum("type=\"2\""),
                check = datum("type=\"3\""), date = datum("type=\"4\"");
        // Plain type 0 text takes no free text; a mask with no type does, as do types 2 and 4,
        // while type 3 is none of text, numeric or date.
        assertTrue(text.IsText() && !text.AcceptFreeText() && text.getTextMask() == null && !text.hasTextMask());
        assertTrue(masked.IsTextMask() && masked.hasTextMask() && masked.AcceptFreeText());
        assertEquals("(###) ###-####", masked.getTextMask());
        assertTrue(amount.IsNumeric() && amount.AcceptFreeText() && !amount.IsText());
        assertFalse(check.IsText() || check.IsNumeric() || check.IsDate() || check.AcceptFreeText());
        assertTrue(date.IsDate() && date.AcceptFreeText());
    }

    @Test
    void aVbScriptWithoutResultGivesNoValue() {
        CffScript script = new CffScript();
        script.m_csText = "x = 1";
        script.ScriptType = 1;
        // With ScriptType 1, a text that never sets Result is missing its result; with ScriptType
        // 0 the check reports false.
        assertTrue(script.isMissingResult());
        script.m_csText = "Result = 2";
        assertFalse(script.isMissingResult());
        script.ScriptType = 0;
        script.m_csText = "x";
        assertFalse(script.isMissingResult());
    }
}
