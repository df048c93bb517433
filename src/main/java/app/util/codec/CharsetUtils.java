/*
 * Converts between strings and bytes using CodecCharsets.DEFAULT_CHARSET, passing null through as
 * null in both directions instead of throwing.
 */
package app.util.codec;

import java.nio.charset.Charset;

import app.codec.CodecCharsets;

public class CharsetUtils {
    private static byte[] getBytes(final String string, final Charset charset) {
        if (string == null) {
            return null;
        }
        return string.getBytes(charset);
    }

    /**
     * The charset is CodecCharsets.DEFAULT_CHARSET. Through BaseNCodec.encodeString, a null string
     * becomes null bytes, which encode returns as null.
     */
    public static byte[] getBytesUtf8(final String string) {
        return getBytes(string, CodecCharsets.DEFAULT_CHARSET);
    }

    private static String newString(final byte[] bytes, final Charset charset) {
        return bytes == null ? null : new String(bytes, charset);
    }

    public static String newStringUtf8(final byte[] bytes) {
        return newString(bytes, CodecCharsets.DEFAULT_CHARSET);
    }
}
