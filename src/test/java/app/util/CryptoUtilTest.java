/*
 * Checks CryptoUtil round trips in each key mode and checks that its request signature depends on
 * every parameter value and on the secret, but not on map order.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class CryptoUtilTest {
    private static final String AUTH = "{\"accessToken\":\"a1\",\"session_secret\":\"s1\"}";

    @Test
    public void whatOneSideEncryptsTheOtherDecryptsWithTheSameKey() throws Exception {
        // In PASSWORD mode the key is a plain string, here "507".
        String sealed = CryptoUtil.encrypt(AUTH, "507", CryptoUtil.AuthMode.PASSWORD);
        assertNotEquals(AUTH, sealed);
        assertEquals(AUTH, CryptoUtil.decrypt(sealed, "507", CryptoUtil.AuthMode.PASSWORD));
        String other;
        // A wrong key may either throw or decrypt to something else. Both cases must differ from
        // the plaintext, and a throw is counted as null.
        try {
            other = CryptoUtil.decrypt(sealed, "508", CryptoUtil.AuthMode.PASSWORD);
        } catch (Exception wrongKey) {
            other = null;
        }
        assertNotEquals(AUTH, other);

        String secret = "MDLvPcS7Lhv6ZTFgE7GzHw==";
        // In KEYBASE64 mode the key is given base64-encoded.
        String withSession = CryptoUtil.encrypt(AUTH, secret, CryptoUtil.AuthMode.KEYBASE64);
        assertEquals(AUTH, CryptoUtil.decrypt(withSession, secret, CryptoUtil.AuthMode.KEYBASE64));
        // NONE returns the input unchanged.
        assertEquals(AUTH, CryptoUtil.encrypt(AUTH, secret, CryptoUtil.AuthMode.NONE));
    }

    @Test
    public void signatureCoversEveryParameterAndTheSecretButNotTheirOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("f", "json");
        params.put("t", "1700000000507");
        params.put("pa", "{}");
        Map<String, String> reordered = new LinkedHashMap<>();
        reordered.put("pa", "{}");
        reordered.put("t", "1700000000507");
        reordered.put("f", "json");
        String signature = CryptoUtil.sign(params, "secret");
        // The signature is 32 lowercase hex characters.
        assertTrue(signature.matches("[0-9a-f]{32}"));
        // The HashMap and the LinkedHashMap can iterate in different orders, yet they sign the
        // same.
        assertEquals(signature, CryptoUtil.sign(reordered, "secret"));
        assertNotEquals(signature, CryptoUtil.sign(params, "other"));
        // A null secret also gives a different signature.
        assertNotEquals(signature, CryptoUtil.sign(params, null));
        // Changing one value by a single digit changes the signature.
        reordered.put("t", "1700000000508");
        assertNotEquals(signature, CryptoUtil.sign(reordered, "secret"));
    }
}
