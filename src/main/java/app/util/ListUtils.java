/*
 * Groups connectivity checks, an activity lifecycle check and a null-tolerant list comparison.
 * Both network checks read the active NetworkInfo through activeNetwork, which yields null when
 * there is no service or no network.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class ListUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and both callers treat that as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not yet connected, such as one still connecting, counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected Wi-Fi or other non-mobile network returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * False for null and for an activity that is finishing or destroyed; any other context is valid.
     */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed requires API 17 or higher.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * Same elements in the same order; two nulls are equal.
     */
    public static <T> boolean isEqual(List<T> first, List<T> second) {
        if (first == null || second == null) {
            return first == second;
        }
        // List.equals compares sizes and then elements pairwise, so [a, b] and [b, a] differ.
        return first.equals(second);
    }
}
