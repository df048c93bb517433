/*
 * An Intent preset to start PhotoPreviewActivity. Each setter stores one extra under that
 * activity's key, so the setters can run in any order before the intent is started.
 */
package com.zenvator.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.zenvator.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

/**
 * Opens PhotoPreviewActivity on the given images (URLs or local paths).
 */
public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
    }

    public void setPhotoPaths(ArrayList<String> photoPaths) {
        putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTO_PATHS, photoPaths);
    }

    /**
     * The index into the list given to setPhotoPaths at which the preview opens. It is stored as
     * given, with no range check here.
     */
    public void setCurrentItem(int currentItem) {
        putExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, currentItem);
    }

    /**
     * In preview mode the images are only looked at: a tap closes the preview.
     */
    public void setPreviewMode(boolean previewMode) {
        putExtra(PhotoPreviewActivity.EXTRA_PREVIEW_MODE, previewMode);
    }
}
