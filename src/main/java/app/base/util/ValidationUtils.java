/*
 * Both checks use precompiled patterns with matches(), so the whole string must fit: null,
 * surrounding spaces or an extra digit all give false.
 */
package app.base.util;

import java.util.regex.Pattern;

/**
 * Checks of what the user types for an account: an 11-digit mobile number starting with 1, or a
 * user code, which is such a mobile number or a 9-digit code (the two lengths BaseLoginActivity
 * accepts).
 */
public class ValidationUtils {

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private static final Pattern CODE = Pattern.compile("\\d{9}");

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isValidUserCode(String text) {
        // For example, 123456789 fails isMobile but passes here.
        return isMobile(text) || (text != null && CODE.matcher(text).matches());
    }
}
