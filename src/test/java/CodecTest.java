/*
 * Checks the text codecs the server exchange relies on: query parsing with repeated and empty
 * keys, URL encoding and decoding, and UTF-8 encoding with the rejection of bad continuation
 * bytes.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

/** The query and UTF-8 codecs that the server replies and requests rest on. */
public class CodecTest {
    @Test
    public void queriesAreSplitAndTheirValuesDecoded() {
        // "+" decodes to a space, %-escapes decode as UTF-8, a repeated key keeps both values in
        // order, and "empty=" gives "".
        Hashtable t = UrlCodec.parseQuery("status=1&info=%E7%99%BB+ok&a=1&a=2&empty=");
        assertEquals("1", UrlCodec.getFirstValue(t, "status"));
        assertEquals("登 ok", UrlCodec.getFirstValue(t, "info"));
        assertArrayEquals(new String[] {"1", "2"}, UrlCodec.getValues(t, "a"));
        assertEquals("", UrlCodec.getFirstValue(t, "empty"));
        try {
            UrlCodec.parseQuery("status=1&broken");
            fail("a parameter without '=' is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void encodingKeepsSafeCharactersAndRoundTrips() {
        // Letters, digits and "-_.*" stay as they are, a space becomes "+", and everything else
        // becomes lowercase %-escaped UTF-8.
        assertEquals("a-Z_0.*+%2f%e4%b8%ad", UrlCodec.encodeUrl("a-Z_0.* /中"));
        assertEquals("密码 pass/1", UrlCodec.decodeUrl(UrlCodec.encodeUrl("密码 pass/1")));
        assertEquals("short values stay as they are", "%4", UrlCodec.decodeUrl("%4"));
    }

    @Test
    public void utf8RoundTripsAndRefusesBadContinuations() throws Exception {
        String text = "x|2|区一|é|";
        byte[] bytes = Utf8Codec.encodeUtf8(text);
        assertArrayEquals(text.getBytes("UTF-8"), bytes);
        // decodeUtf8 takes the bytes as an ISO-8859-1 string, one character per byte.
        assertEquals(text, Utf8Codec.decodeUtf8(new String(bytes, "ISO-8859-1")));
        try {
            // 0xE4 opens a three-byte sequence, but 0x41 is not a 10xxxxxx continuation byte, so
            // decoding throws IOException.
            Utf8Codec.decodeUtf8("\u00e4\u0041\u0041");
            fail("a bad continuation byte is refused");
        } catch (java.io.IOException expected) {
        }
    }
}
