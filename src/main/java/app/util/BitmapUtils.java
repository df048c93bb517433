/*
 * Loads images into ImageViews through Glide and saves bitmaps to disk as compressed JPEG bytes.
 * Each loader checks the view's context, then keeps the requested URL in a view tag so that a
 * repeat request for the same URL is skipped; loadImageWithPlaceholder adds a RetryTarget that
 * reloads a backup URL through loadImageWithIcons when the first load fails. saveBitmapWithExt
 * compresses with compressBitmap, names the file by the MD5 hex of those bytes, stores it in a
 * hashed per-user folder from FileUtils and registers it with the media scanner.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.widget.ImageView;

import app.crypto.Md5Utils;

import com.zenvator.library.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片相关辅助类
 */
public class BitmapUtils {

    public static void loadImage(ImageView imageView, String url, int defaultIcon) {
        loadImageWithIcons(imageView, url, defaultIcon, defaultIcon);
    }

    public static void loadImageWithIcons(ImageView imageView, String url, int placeholder, int failIcon) {
        if (!ListUtils.isContextValid(imageView.getContext())) return;
        String imgUrl = (String) imageView.getTag(R.id.id_tag_glid_key);
        // The tag holds the last URL requested for this view, so a view rebound to the same URL
        // keeps its running request; an empty or null URL always passes and lets Glide show the
        // placeholder and error image.
        if (TextUtils.isEmpty(url) || !url.equals(imgUrl)) {
            imageView.setTag(R.id.id_tag_glid_key, url);
            com.bumptech.glide.Glide.with(imageView.getContext()).asBitmap().load(url).apply(com.bumptech.glide.request.RequestOptions
                    .centerCropTransform().placeholder(placeholder).error(failIcon).dontAnimate()).into(imageView);
        }
    }

    public static void loadImageScaled(ImageView imageView, String url, int placeHolder,
                                              int failIcon, int width, int height) {
        if (!ListUtils.isContextValid(imageView.getContext())) return;
        String imgUrl = (String) imageView.getTag(R.id.id_tag_glid_key);
        if (TextUtils.isEmpty(url) || !url.equals(imgUrl)) {
            imageView.setTag(R.id.id_tag_glid_key, url);
            // Differs from loadImageWithIcons only in override(width, height), which makes Glide
            // load at that size instead of the view's measured size.
            com.bumptech.glide.Glide.with(imageView.getContext()).asBitmap().load(url).apply(com.bumptech.glide.request.RequestOptions
                    .centerCropTransform().placeholder(placeHolder).error(failIcon).override(width, height).dontAnimate()).into(imageView);
        }
    }

    public static void loadImageWithDefault(ImageView imageView, String url, String backup) {
        loadImageWithPlaceholder(imageView, url, backup,
                R.drawable.yb_default_picture, R.drawable.yb_default_picture_err);
    }

    /**
     * Load image with specified placeholder and failed icons
     *
     * @param placeholder The placeholder drawable id
     * @param failIcon The failed icon when failed loading image
     */
    public static void loadImageWithPlaceholder(ImageView imageView, String url, String backup,
                                                 int placeholder, int failIcon) {
        if (!ListUtils.isContextValid(imageView.getContext())) return;
        String imgUrl = (String) imageView.getTag(R.id.id_tag_glid_key);
        if (TextUtils.isEmpty(url) || !url.equals(imgUrl)) {
            imageView.setTag(R.id.id_tag_glid_key, url);
            // No placeholder or error is set in these options; RetryTarget holds those ids and,
            // when this load fails, posts a load of backup with them, while the tag stays set to
            // url.
            com.bumptech.glide.Glide.with(imageView.getContext()).asBitmap().load(url)
                    .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform().dontAnimate())
                    .into(new RetryTarget(imageView, backup, placeholder, failIcon));
        }
    }

    /**
     * Returns 90, 180 or 270 for the three rotate orientations, and 0 for undefined, normal or
     * mirrored ones, or when the file can't be read.
     */
    public static int readExifRotation(String filename) {
        ExifInterface exif;
        int rotation = 0;
        try {
            exif = new ExifInterface(filename);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException exe) {
            Logger.logException(exe);
        }
        return rotation;
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String path) {
        return saveBitmapWithExt(context, bitmap, path, false);
    }

    /**
     * Returns "" for a null bitmap or when writing fails, otherwise the file's path; the jpeg flag
     * only adds the .jpg extension, since compressBitmap always produces JPEG data.
     */
    public static String saveBitmapWithExt(Context context, Bitmap bitmap, String path, boolean jpeg) {
        if (bitmap == null) {
            return "";
        }
        String pathName = null;
        byte[] data = compressBitmap(bitmap, false);
        //MD5对文件命名
        String fileName = Md5Utils.md5Hex(data);
        Logger.logInfo("BitmapUtils", "zw=saveBitmap=== save md5 fileName =" + fileName);
        // isOwn is false, so getHashedDir places the file under the current user's folder for the
        // type in path, two levels deep by the hash's first four characters.
        String dirPath = FileUtils.getHashedDir(context, fileName, path, false);
        pathName = dirPath + File.separator + fileName + (jpeg ? ".jpg" : "");
        Logger.logInfo("BitmapUtils", "zw=saveBitmap=== save md5 pathName =" + pathName);
        File file = new File(pathName);
        //判断是否存在文件？
        if (file.exists()) {
            Logger.logInfo("BitmapUtils", "zw=saveBitmap=== file exists====file.length =" + file.length() / 1024 + "k");
            return file.getAbsolutePath();
        }
        try {
            FileOutputStream os = new FileOutputStream(pathName);
            try {
                os.write(data);
                os.flush();
            } finally {
                os.close();
            }
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()},
                    new String[]{"image/*"}, null);
        } catch (FileNotFoundException e) {
            pathName = "";
            Logger.logException(e);
        } catch (IOException e) {
            pathName = "";
            Logger.logException(e);
        }
        return pathName;
    }

    /**
     * Always JPEG at quality 60 with the pixel area capped at 720 by 720; when recycle is true the
     * source is recycled after its bytes are taken, so callers must not draw it afterwards.
     */
    public static byte[] compressBitmap(Bitmap src, boolean recycle) {
        byte[] data = compressBitmapScaled(src, 720, Bitmap.CompressFormat.JPEG, 60);

        if (recycle && !src.isRecycled()) {
            src.recycle();
        }
        return data;
    }

    private static byte[] compressBitmapScaled(Bitmap src, int maxSize, Bitmap.CompressFormat format, int quality) {
        byte[] data;
        // s scales the pixel area down to maxSize squared while keeping the aspect ratio: a 1920
        // by 1080 source gives s = sqrt(518400 / 2073600) = 0.5, so a 960 by 540 copy. Sources
        // already at or under that area give s >= 1 and are compressed unscaled.
        float s = (float) Math.sqrt((float) maxSize * (float) maxSize /
                ((float) src.getWidth() * (float) src.getHeight()));
        Bitmap thumb;
        if (s < 1f) {
            try {
                Matrix matrix = new Matrix();
                matrix.postScale(s, s);
                thumb = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                thumb.compress(format, quality, os);
                data = os.toByteArray();
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (!thumb.isRecycled()) {
                    thumb.recycle();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                src.compress(format, quality, os);
                data = os.toByteArray();
                try {
                    os.flush();
                    os.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        } else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            src.compress(format, quality, os);
            data = os.toByteArray();
            try {
                os.flush();
                os.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return data;
    }
}
