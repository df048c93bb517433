/*
 * Resolves a per-app directory for storing files.
 */
package app.util;

import android.content.Context;

import java.io.File;

class AppStorageDirs {

    /**
     * The app's own storage, used when external storage can't be written.
     */
    static File getAppDir(Context context, String packageName) {
        // Null here means external storage is unavailable, so the fallback is a folder named
        // packageName inside internal storage.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : new File(context.getFilesDir(), packageName);
    }
}
