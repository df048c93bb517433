package app.crypto;

import app.util.codec.CharsetUtils;
import app.util.codec.HexEncoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * Wraps the checked NoSuchAlgorithmException in an IllegalArgumentException, so callers need
     * no try/catch and an unknown algorithm name fails at runtime.
     */
    public static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static MessageDigest md5Digest() {
        return getDigest("MD5");
    }

    /**
     * Calculates the MD5 digest and returns the value as a 16 element {@code byte[]}.
     *
     * @param str
     *            String to digest
     * @return MD5 digest
     */
    public static byte[] md5BytesOfString(String str) {
        // Text is encoded as UTF-8, so the same string gives the same digest whatever the platform
        // default charset is.
        return md5Bytes(CharsetUtils.getBytesUtf8(str));
    }

    public static byte[] md5Bytes(byte[] data) {
        // Each call gets a new MessageDigest, so no digest state is shared between calls or
        // threads.
        return md5Digest().digest(data);
    }

    public static String md5HexOfString(String str) {
        return HexEncoder.encode(md5BytesOfString(str));
    }

    public static String md5Hex(byte[] data) {
        return HexEncoder.encode(md5Bytes(data));
    }
}
