/*
 * encrypt and decrypt wrap an AES cipher that cipher() builds fresh on every call, with the key
 * chosen by AuthMode, and convert text through UTF-8 and Base64. sign hashes a canonical parameter
 * string. Both directions must use the same key and mode, or decrypt usually fails with
 * BadPaddingException.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加解密与签名。AES（ECB/PKCS5Padding），密文为 Base64 文本。
 * PASSWORD：密钥为种子（请求时间戳末三位）的 MD5；KEYBASE64：密钥为 Base64 编码的会话密钥；NONE：原文。
 */
public class CryptoUtil {

    public enum AuthMode {
        NONE, PASSWORD, KEYBASE64
    }

    private static Cipher cipher(int opmode, String key, AuthMode mode) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException {
        // PASSWORD hashes the key text to 16 MD5 bytes, giving AES-128. Any other mode must pass
        // Base64 that decodes to 16, 24 or 32 bytes, or init throws InvalidKeyException.
        byte[] raw = mode == AuthMode.PASSWORD ? md5(key.getBytes(StandardCharsets.UTF_8)) : Base64.getDecoder().decode(key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(opmode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }

    public static String encrypt(String plainText, String key, AuthMode mode) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // NONE returns the input unchanged and never reads the key.
        if (mode == AuthMode.NONE) {
            return plainText;
        }
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key, mode).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String cipherText, String key, AuthMode mode) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        if (mode == AuthMode.NONE) {
            return cipherText;
        }
        // trim() strips whitespace around the text first, because the basic Base64 decoder rejects
        // it.
        byte[] out = cipher(Cipher.DECRYPT_MODE, key, mode).doFinal(Base64.getDecoder().decode(cipherText.trim()));
        return new String(out, StandardCharsets.UTF_8);
    }

    /**
     * 签名：按参数名排序的 key=value 以 & 连接，再接会话密钥（无则不接），取 MD5 十六进制小写
     */
    public static String sign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts keys in natural String order, so {b=2, a=1} becomes a=1&b=2. A null
        // value becomes empty (a=), and a null key throws.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        // The secret is appended with no separator: a=1&b=2 with secret s hashes a=1&b=2s.
        if (secret != null) {
            sb.append(secret);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            // Masking with 0xff keeps the byte positive, so -1 prints as ff.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
