package app.base.util;

public class ValidationUtils {

    /**
     * A user code that takes an SMS code: an 11-digit mobile number starting with 1.
     */
    public static boolean isValidUserCode(String userCode) {
        return userCode != null && userCode.matches("1\\d{10}");
    }
}
