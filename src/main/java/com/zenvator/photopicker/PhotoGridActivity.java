/*
 * Shows the pictures from the "pictureList" extra in a grid and keeps the title's photo count
 * current as items are deleted. The "type" extra is passed to the adapter, and only type 1 shows
 * the Done button. Done returns the remaining list and the adapter's deleteId as the result.
 * initData uses doneButton, so initViews must have run first.
 */
package com.zenvator.photopicker;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;
import com.zenvator.widget.OnItemClickListener;

import java.util.ArrayList;

/**
 * 图片列表
 */

public class PhotoGridActivity extends BaseActivity {

    private GridView photoGrid;
    private TextView doneButton;
    private PhotoAdapter photoAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_grid;
    }

    @Override
    protected void initData() {
        setTitleResWithBack(R.string.yb_tips, true);
        // Defaults to 3, so the Done button is hidden unless the caller passes 1.
        int type = getIntent().getIntExtra("type", 3);
        doneButton.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        photoAdapter = new PhotoAdapter(this, type, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int id = view.getId();
                // Only clicks on the delete view refresh the count in the title.
                if (id == R.id.delete) {
                    updateTitle();
                }
            }
        });
        photoGrid.setAdapter(photoAdapter);
        // The serializable extra is cast to a raw ArrayList before it goes to the adapter.
        photoAdapter.setPictureList((ArrayList) getIntent().getSerializableExtra("pictureList"));
        // Sets the initial count once the list is in place.
        updateTitle();
    }

    @Override
    protected void initViews() {
        doneButton = findViewById(R.id.tvRight);
        doneButton.setText(R.string.yb_done);
        photoGrid = findViewById(R.id.gv_photos);
    }

    @Override
    protected void setListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Returns what is left after deletions, along with the deletion id the adapter
                // tracked.
                intent.putExtra("pictureList", photoAdapter.getPictureList());
                intent.putExtra("deleteId", photoAdapter.getDeleteId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void updateTitle() {
        // Builds the title from the adapter's current list size through the yb_all_photo_count
        // format string.
        int count = photoAdapter.getPictureList().size();
        String title = getString(R.string.yb_all_photo_count, count);
        setTitleWithBack(title, true);
    }

}
