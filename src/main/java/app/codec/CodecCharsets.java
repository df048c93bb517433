/*
 * Names UTF-8 as the shared default charset, in one constant.
 */
package app.codec;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CodecCharsets {
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
}
