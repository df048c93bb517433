/*
 * Intent preset for PhotoPickerActivity whose setters write the extras that activity reads under
 * its own key constants.
 */
package com.zenvator.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.photopicker.PickMode;

/**
 * Opens PhotoPickerActivity. Its result carries "select_result", see PhotoPickerActivity.
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setPickMode(PickMode pickMode) {
        putExtra(PhotoPickerActivity.EXTRA_PICK_MODE, pickMode);
    }

    /**
     * Path under ip_port + "yxrw/openapi/v1/" that the cropped image is uploaded to.
     */
    public void setUploadUrl(String uploadUrl) {
        putExtra(PhotoPickerActivity.EXTRA_UPLOAD_URL, uploadUrl);
    }

    /**
     * The edit and upload step runs only when this is true and the mode is AVATAR; otherwise the
     * chosen path is returned as it is.
     */
    public void setNeedUpload(boolean needUpload) {
        putExtra(PhotoPickerActivity.EXTRA_NEED_UPLOAD, needUpload);
    }
}
