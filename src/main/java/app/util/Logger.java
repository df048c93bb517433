/*
 * Gates all output on a static flag that starts off, so nothing is written until setEnabled(true)
 * is called.
 */
package app.util;

import android.util.Log;

public class Logger {
    private static boolean enabled = false;

    public static void logDebug(Object sender, String msg) {
        if (enabled && msg != null)
            Log.d(getTag(sender), msg);
    }

    public static void logError(Object sender, String msg) {
        if (enabled && msg != null)
            Log.e(getTag(sender), msg);
    }

    /**
     * A String sender is used as the tag itself; any other object gives its class name after the
     * last dot, so an app.util.FileUtils instance yields FileUtils, and null gives an empty tag.
     */
    private static String getTag(Object obj) {
        if (obj == null)
            return "";
        String clsName = obj.getClass().getName();
        if ("java.lang.String".equals(clsName))
            return obj.toString();
        int i = clsName.lastIndexOf('.');
        if (i > 0)
            return clsName.substring(i + 1);
        return clsName;
    }

    public static void logInfo(Object sender, String msg) {
        if (enabled && msg != null)
            Log.i(getTag(sender), msg);
    }

    public static void logException(Throwable ex) {
        if (enabled && ex != null) {
            ex.printStackTrace();
        }
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }
}
