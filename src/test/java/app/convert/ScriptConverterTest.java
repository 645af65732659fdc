/*
 * Checks that the singleton converter maps traditional to simplified Chinese with forwardString,
 * maps back with reverseString, and leaves letters, digits and spaces unchanged.
 */
package app.convert;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptConverterTest {
    @Test
    public void convertsBothWaysAndPassesUnknownCharactersThrough() throws Exception {
        ScriptConverter converter = ScriptConverter.getInstance();
        assertEquals("光辉岁月", converter.forwardString("光輝歲月"));
        assertEquals("光輝歲月", converter.reverseString("光辉岁月"));
        assertEquals("ABC 123", converter.forwardString("ABC 123"));
    }
}
