/*
 * Looks up the platform's status_bar_height dimension by name at run time.
 */
package base.common.utils;

import android.content.Context;

public class StatusBarUtil {

    /**
     * The system status bar's height in px, or 0 when the system doesn't say.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getDimensionPixelSize rounds the dimension to whole px for this display's density.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
