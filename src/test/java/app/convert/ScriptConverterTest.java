package app.convert;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptConverterTest {
    @Test
    public void convertsBothWaysAndPassesUnknownCharactersThrough() throws Exception {
        ScriptConverter converter = ScriptConverter.getInstance();
        assertEquals("爱情买卖", converter.forwardString("愛情買賣"));
        assertEquals("愛情買賣", converter.reverseString("爱情买卖"));
        assertEquals("ABC 123", converter.forwardString("ABC 123"));
    }
}
