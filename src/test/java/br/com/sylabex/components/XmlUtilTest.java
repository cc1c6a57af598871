/*
 * Tests XmlUtil's entity encoding both ways and its xsd:dateTime parsing and printing.
 */
package br.com.sylabex.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class XmlUtilTest {

    @Test
    void encodeAndDecodeRoundTrip() {
        String text = "Smith & Sons <\"Lot 5\"> O'Hara é";
        String encoded = XmlUtil.xmlEncode(text, true);
        // With true, é becomes the numeric reference &#233; besides the five named entities.
        assertEquals("Smith &amp; Sons &lt;&quot;Lot 5&quot;&gt; O&apos;Hara &#233;", encoded);
        assertEquals(text, XmlUtil.xmlDecode(encoded));
    }

    @Test
    void parsesXsdDateTimeInUtcAndRefusesOtherText() throws ParseException {
        // 10:20:30 at offset -02:00 is 12:20:30 UTC, so an hour of 12 shows the calendar is in
        // UTC; printing it and parsing it again must keep the same instant.
        Calendar cal = XmlUtil.parseXsdDateTime("2012-03-01T10:20:30-02:00");
        assertEquals(12, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
        assertEquals(cal.getTimeInMillis(), XmlUtil.parseXsdDateTime(XmlUtil.printXsdDateTime(cal)).getTimeInMillis());
        assertThrows(ParseException.class, () -> XmlUtil.parseXsdDateTime("03/01/2012"));
    }
}
