package app.convert;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptConverterTest {
    @Test
    public void convertsBothWaysAndPassesUnknownCharactersThrough() throws Exception {
        ScriptConverter converter = ScriptConverter.getInstance();
        assertEquals("愛情買賣", converter.forwardString("爱情买卖"));
        assertEquals("爱情买卖", converter.reverseString("愛情買賣"));
        assertEquals("ABC 123", converter.forwardString("ABC 123"));
    }
}
