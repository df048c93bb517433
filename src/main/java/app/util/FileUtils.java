/*
 * Handles files for the app: formats sizes, measures and clears directories, lays out storage
 * folders, converts between paths and Uris, and downloads files with OkHttp. Storage paths are
 * built in layers: getStorageRoot picks the base, getSubDir and getUserSubDir add a shared or
 * per-user folder, getTypeDir and getUserTypeDir map a MIME-like type string to a folder name, and
 * getHashedDir adds two levels from a hash prefix. Each layer creates missing directories as it
 * goes. downloadFile streams a response body into a target file and reports through
 * DownloadCallback.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.crypto.Md5Utils;
import app.net.upload.HttpCallback;
import app.userconfig.UserConfig;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.zenvator.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FileUtils {
    private static final Random random = new Random();

    /**
     * Scales by 1000, not 1024, moving up a unit while the value exceeds 900, so 950 bytes shows
     * as 0.95 KB. Example: 1,500,000 becomes 1500 KB, then 1.5 MB, printed with one decimal. Plain
     * bytes always print as whole numbers.
     */
    public static String formatFileSize(Context context, long size) {
        boolean negative = size < 0;
        // Works on the magnitude so the unit thresholds also apply to negative sizes; the sign is
        // restored just before formatting.
        float result = negative ? -size : size;
        String suffix = "B";
        long scaler = 1L;
        if (result > 900) {
            suffix = "KB";
            scaler = 1000L;
            result = result / 1000;
        }
        if (result > 900) {
            suffix = "MB";
            scaler = scaler * 1000L;
            result = result / 1000;
        }
        if (result > 900) {
            suffix = "GB";
            scaler = scaler * 1000L;
            result = result / 1000;
        }
        if (result > 900) {
            suffix = "TB";
            scaler = scaler * 1000L;
            result = result / 1000;
        }
        if (result > 900) {
            suffix = "PB";
            scaler = scaler * 1000L;
            result = result / 1000;
        }
        String value = "%.0f";
        // Decimals only for scaled values under 100: two below 1, one below 10, none from 10 up.
        if (scaler != 1 && !(result >= 100)) {
            if (result < 1) {
                value = "%.2f";
            } else if (result < 10) {
                value = "%.1f";
            }
        }
        if (negative) {
            result = -result;
        }
        String roundedString = String.format(value, result);
        // The string resource receives the rounded number and the unit suffix as its two format
        // arguments.
        return context.getString(R.string.fileSizeSuffix, roundedString, suffix);
    }

    /**
     * Sums file lengths recursively through subdirectories; a path that doesn't exist counts as 0.
     */
    public static long getFileSize(File dir) {
        long size = 0;
        if (dir.exists()) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File file : files) {
                    size += getFileSize(file);
                }
            } else {
                size = dir.length();
            }

        }
        return size;
    }

    /**
     * Deletes only the direct children of a directory, or the file itself; the directory stays,
     * and File.delete leaves non-empty subdirectories in place. The result only says whether the
     * path existed.
     */
    public static boolean deleteFileOrChildren(File file) {
        if (!file.exists()) return false;

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                f.delete();
            }
        } else {
            file.delete();
        }
        return true;
    }

    public static String getStorageRoot(Context context) {
        File dir = Environment.getExternalStorageDirectory();
        // Uses zenvator/<platform> on shared external storage when it is writable, and the app
        // directory otherwise. The directory is created on demand.
        if (!dir.canWrite()) {
            dir = AppStorageDirs.getAppDir(context, context.getPackageName());
        } else {
            dir = new File(dir.getAbsolutePath() + File.separator + "zenvator" + File.separator + UserConfig.getInstance().getPlatform());
        }
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static File getSubDir(Context context, String sub) {
        File dir = new File(getStorageRoot(context) + File.separator + sub);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    private static File getUserSubDir(Context context, String sub) {
        File file = new File(getUserDir(context) + File.separator + sub);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Each user gets a folder named by the hex MD5 of the stored userId, directly under the
     * storage root.
     */
    private static String getUserDir(Context context) {
        UserConfig sp = UserConfig.getInstance();
        String root = FileUtils.getStorageRoot(context);
        String pid = Md5Utils.md5HexOfString(sp.getString("userId"));
        File dir = new File(root + File.separator + pid);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }
    public static String getHashedDir(Context context, String md5, String typeDir, boolean isOwn) {
        if (TextUtils.isEmpty(md5)) return "";
        String prefix1 = md5.substring(0, 2);
        String prefix2 = md5.substring(2, 4);
        // The shared type folder is created here even when isOwn is false and the per-user folder
        // is the one used.
        File dir = FileUtils.getTypeDir(context, typeDir	);
        File rDir = (!isOwn ? FileUtils.getUserTypeDir(context, typeDir) : dir);
        File path = new File(rDir.getAbsolutePath() + File.separator + prefix1 + File.separator + prefix2);
        if (!path.exists()) path.mkdirs();
        return path.getAbsolutePath();
    }

    public static File getTypeDir(Context context, String typeDir) {
        File path = null;
        if ("image/avatar".equals(typeDir)) {
            path = getSubDir(context, "avatar");
        } else if ("image/*".equals(typeDir)) {
            path = getSubDir(context, "images");
        } else if ("image/thumbnail".equals(typeDir)) {
            path = getSubDir(context, "Thumbnails");
        } else if ("video/*".equals(typeDir)) {
            path = getSubDir(context, "videos");
        } else if ("audios/*".equals(typeDir)) {
            path = getSubDir(context, "audios");
        } else if ("application/*".equals(typeDir)) {
            path = getSubDir(context, "docs");
        } else  {
            path = getSubDir(context, "docs");
        }
        return path;
    }

    /**
     * Same mapping as getTypeDir, but under the per-user folder from getUserDir.
     */
    public static File getUserTypeDir(Context context, String typeDir) {
        File dir = null;
        if ("image/avatar".equals(typeDir)) {
            dir = getUserSubDir(context, "avatar");
        } else if ("image/*".equals(typeDir)) {
            dir = getUserSubDir(context, "images");
        } else if ("image/thumbnail".equals(typeDir)) {
            dir = getUserSubDir(context, "Thumbnails");
        } else if ("video/*".equals(typeDir)) {
            dir = getUserSubDir(context, "videos");
        } else if ("audios/*".equals(typeDir)) {
            dir = getUserSubDir(context, "audios");
        } else if ("application/*".equals(typeDir)) {
            dir = getUserSubDir(context, "docs");
        } else {
            dir = getUserSubDir(context, "docs");
        }
        return dir;
    }

    /**
     * Returns the path part for file Uris and for Uris with no scheme; for content Uris it reads
     * the MediaStore DATA column of the first row. Any other scheme, a null cursor, no rows or a
     * missing column gives null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if(uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        String data = null;
        if(scheme == null) {
            data = uri.getPath();
        } else if(ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if(ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if(index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    public static Uri getFileUriFromPath(Context context, String path) {
        File docFile = new File(path);
        return getFileUri(context, docFile);
    }

    /**
     * From Android N on, file Uris can't be passed to other apps, so a FileProvider content Uri is
     * built; its authority, the package name plus ".fileProvider", must match a provider declared
     * for the app or getUriForFile throws.
     */
    public static Uri getFileUri(Context context, File docFile) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", docFile);
        } else {
            uri = Uri.fromFile(docFile);
        }
        return uri;
    }

    public interface DownloadCallback {
        void onSuccess(File file);

        void onFailure();
    }

    /**
     * Only URLs starting with "http", so https too, are fetched; any other fails at once. Each
     * call builds its own client with a 5 second connect timeout and retry on connection failure.
     */
    public static void downloadFile(String url, File destFile, DownloadCallback callback) {
        if (TextUtils.isEmpty(url) || (!url.startsWith("http"))) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.retryOnConnectionFailure(true);
        httpClientBuilder.connectTimeout(5, TimeUnit.SECONDS);
        final Call downloadCall = httpClientBuilder.build().newCall(request);
        downloadCall.enqueue(new HttpCallback() {
            @Override
            public void onResult(int code, String body, String message) {
                if (callback != null) {
                    // Any 2xx code counts as success and hands back destFile.
                    if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
                        Log.i("FileUtils", "OkHttp response is successful. Code is: " + code);
                        callback.onSuccess(destFile);
                    } else {
                        Log.i("FileUtils", "OkHttp response is not successful. Code is: " + code);
                        if (code == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                            callback.onFailure();
                        } else {
                            callback.onFailure();
                        }
                    }
                }
            }

            @Override
            public void onError() {
                // No failure is reported when downloadCall.isCanceled() returns true.
                if (!downloadCall.isCanceled()) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response skips writing and goes straight to super.onResponse.
                if (response.isSuccessful()) {
                    Log.v("FileUtils", "the request was successfully received, understood, and accepted.");
                    InputStream is;
                    FileOutputStream fos = null;
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    is = response.body().byteStream();
                    try {
                        fos = new FileOutputStream(destFile);
                        byte[] buf = new byte[1024];
                        int len = 0;
                        // Copies the body in 1 KB chunks until read returns -1 at end of stream.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        // super.onResponse runs only after the whole body has been copied.
                        super.onResponse(call, response);
                    } catch (IOException e) {
                        Logger.logException(e);
                        // A copy error is passed to onFailure instead of super.onResponse.
                        onFailure(call, e);
                    } finally {
                        // Both streams are closed whether the copy succeeded or failed.
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    }
                } else {
                    super.onResponse(call, response);
                }
            }
        });
    }
}
