/*
 * Compresses a bitmap to a file through the native imgcompress-lib. Bitmaps not in ARGB_8888 are
 * first redrawn into an ARGB_8888 copy, and the native call's int result is returned.
 */
package com.zenvator.imagecompress;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ImageUtils {
    static {
        // Loaded once when the class is first used; if the library is absent, an
        // UnsatisfiedLinkError is thrown.
        System.loadLibrary("imgcompress-lib");
    }

    private static native int compressBitmap(Bitmap bitmap, int quality, String fileName);

    /**
     * 压缩图片
     *
     * @param bitmap   要压缩的图片
     * @param fileName 压缩的图片保存路径
     */
    public static int compress(Bitmap bitmap, String fileName) {
        // Fixed quality of 30.
        return compressWithQuality(bitmap, 30, fileName);
    }

    public static int compressWithQuality(Bitmap bitmap, int quality, String fileName) {
        // For example, an RGB_565 bitmap is drawn into a same-size ARGB_8888 copy. That copy is
        // recycled after the call, and the caller's bitmap is left untouched.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap tmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config
                    .ARGB_8888);
            Canvas canvas = new Canvas(tmp);
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    null);
            int size = compressBitmap(tmp, quality, fileName);
            tmp.recycle();
            return size;
        } else {
            return compressBitmap(bitmap, quality, fileName);
        }
    }
}
