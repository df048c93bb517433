/*
 * Shows an image file in a crop view and uploads the cropped result as an avatar. The file path
 * comes from the "path" extra. The image is decoded in two passes: a bounds-only pass picks a
 * power-of-two sample size so that neither side exceeds min(screen height, 2048), then a full
 * decode uses that size and applies any EXIF rotation. Done crops and saves the bitmap, then
 * uploads it to the "url" extra. On success it returns the avatar fields from the JSON response
 * plus the saved path as the result; on failure it shows a toast and stays open.
 */
package com.zenvator.photopicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.net.upload.ImageUploadRequest;
import app.net.upload.UploadCallback;
import app.util.BitmapUtils;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;
import com.zenvator.widget.CropZoomableImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoEditActivity extends BaseActivity {

    private TextView doneButton;
    private CropZoomableImageView cropImageView;
    /**
     * Upload endpoint from the "url" extra.
     */
    private String avatarUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_edit;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        avatarUrl = intent.getStringExtra("url");
        String imagePath = intent.getStringExtra("path");
        // Without a path no image is loaded.
        if (!TextUtils.isEmpty(imagePath)) {
            loadBitmap(imagePath);
        }
    }

    @Override
    protected void initViews() {
        setTitleWithBack("", true);
        doneButton = findViewById(R.id.tvRight);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(R.string.yb_done);
        cropImageView = findViewById(R.id.mImageView);
    }

    @Override
    protected void setListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = cropImageView.getCutBitmap();
                // Without a cropped bitmap nothing is saved or uploaded.
                if (bitmap == null) return;
                // Final so the upload callback can return the saved file's path.
                final String imagePath = BitmapUtils.saveBitmap(view.getContext(), bitmap, "image/avatar");
                ImageUploadRequest request = new ImageUploadRequest(view.getContext(), avatarUrl, imagePath);
                request.setListener(new UploadCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Intent intent = new Intent();
                            // The extras "originalAvatar", "avatar" and "path" become the result.
                            // If the response is not valid JSON the error is only logged, and the
                            // activity stays open with no result set.
                            JSONObject json = new JSONObject(result);
                            intent.putExtra("originalAvatar", JsonUtils.optString(json, "originalAvatar"));
                            intent.putExtra("avatar", JsonUtils.optString(json, "avatar"));
                            intent.putExtra("path", imagePath);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (JSONException e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onFailure(String tag, String msg, String result) {
                        // Shows the result text passed to the failure callback.
                        showLongToast(result);
                    }
                });
                request.upload();
            }
        });
    }

    private void loadBitmap(String imagePath) {
        InputStream inputStream = null;
        try {
            Uri imageUri = Uri.fromFile(new File(imagePath));
            // The first pass reads only dimensions to choose the sample size for the real decode
            // below.
            int sampleSize = calculateSampleSize(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            inputStream = getContentResolver().openInputStream(imageUri);
            Bitmap original = BitmapFactory.decodeStream(inputStream, null, options);
            //动态设置图片角度
            int angle = BitmapUtils.readExifRotation(imagePath);
            // Only a positive angle triggers rotation. The filtered, rotated copy replaces the
            // decoded bitmap, which is recycled to free its memory.
            if (angle > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(angle);
                Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(),
                        original.getHeight(), matrix, true);
                if (rotated != null) {
                    original.recycle();
                    original = rotated;
                }
            }
            cropImageView.setImageBitmap(original);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // The stream is closed whether decoding succeeded or not.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
    }

    private int calculateSampleSize(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        int sampleSize = 1;
        InputStream inputStream = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null) {
            inputStream.close();
        }
        int maxSize = getMaxBitmapSize();
        // Doubles until both sides, after integer division, fit maxSize. Example: 4000x3000 with
        // maxSize 1920 gives 1 (4000 too big), then 2 (2000 too big), then 4 (1000x750 fits), so 4
        // is used.
        while ((options.outHeight / sampleSize) > maxSize || (options.outWidth / sampleSize) > maxSize) {
            sampleSize = sampleSize << 1;
        }
        Log.e("Crop", "SampleSize" + sampleSize);
        return sampleSize;
    }

    private int getMaxBitmapSize() {
        // Screen height capped at 2048; a height of 0 falls back to 2048.
        int maxSize = getScreenHeight();
        if (maxSize == 0) {
            maxSize = 2048;
        } else {
            maxSize = Math.min(maxSize, 2048);
        }
        return maxSize;
    }

    private int getScreenHeight() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

}
