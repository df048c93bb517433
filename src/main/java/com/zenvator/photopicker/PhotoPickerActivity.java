/*
 * Opens the system picker only on first creation, so a recreated activity waits for the pending
 * result instead of opening a second picker. The chosen URI is turned into a file path, which is
 * then either returned at once or sent with the upload path to PhotoEditActivity, whose three
 * extras are returned instead. A cancelled step, missing data or an unresolved path finishes
 * without setting a result.
 */
package com.zenvator.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import app.util.FileUtils;

import java.util.ArrayList;

/**
 * Lets the user choose one image through the system's image chooser. In AVATAR mode with upload,
 * PhotoEditActivity crops and uploads it, and "select_result" holds the originalAvatar URL, the
 * avatar URL and the local path of the crop, in that order. Otherwise it holds the chosen path.
 */
public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_PICK_MODE = "pick_mode";
    public static final String EXTRA_UPLOAD_URL = "upload_url";
    public static final String EXTRA_NEED_UPLOAD = "need_upload";

    /**
     * These request codes tell the picker's result apart from the editor's in onActivityResult.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_EDIT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        ArrayList<String> selected = new ArrayList<>();
        // Any code other than REQUEST_PICK is handled as the editor's result.
        if (requestCode == REQUEST_PICK) {
            String path = FileUtils.getPathFromUri(this, data.getData());
            if (path == null) {
                finish();
                return;
            }
            Intent intent = getIntent();
            // Comparing with == works because enum constants come back from serialization as the
            // same instance.
            if (intent.getSerializableExtra(EXTRA_PICK_MODE) == PickMode.AVATAR
                    && intent.getBooleanExtra(EXTRA_NEED_UPLOAD, false)) {
                Intent editIntent = new Intent(this, PhotoEditActivity.class);
                editIntent.putExtra("path", path);
                editIntent.putExtra("url", intent.getStringExtra(EXTRA_UPLOAD_URL));
                startActivityForResult(editIntent, REQUEST_EDIT);
                return;
            }
            selected.add(path);
        } else {
            selected.add(data.getStringExtra("originalAvatar"));
            selected.add(data.getStringExtra("avatar"));
            selected.add(data.getStringExtra("path"));
        }
        Intent result = new Intent();
        // Example: a plain pick returns a one-element list holding the path, and an avatar upload
        // returns three elements.
        result.putStringArrayListExtra("select_result", selected);
        setResult(RESULT_OK, result);
        finish();
    }
}
