/*
 * Builds a full-screen black ViewPager in code, with no layout file, over the paths or URLs from
 * the intent. Each page is an ImageView created when the pager asks for it and removed when the
 * pager destroys it, so only pages near the current one exist at a time. In preview mode, tapping
 * any image closes the screen.
 */
package com.zenvator.photopicker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.BitmapUtils;

import java.util.ArrayList;

/**
 * Shows the given images one per page, opening on the current item.
 */
public class PhotoPreviewActivity extends Activity {

    public static final String EXTRA_PHOTO_PATHS = "photo_paths";
    public static final String EXTRA_CURRENT_ITEM = "current_item";
    public static final String EXTRA_PREVIEW_MODE = "preview_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> photoPaths = getIntent().getStringArrayListExtra(EXTRA_PHOTO_PATHS);
        final boolean previewMode = getIntent().getBooleanExtra(EXTRA_PREVIEW_MODE, false);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing path list gives zero pages.
                return photoPaths == null ? 0 : photoPaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are identified by the ImageView itself, which instantiateItem returns as
                // the page object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                BitmapUtils.loadImage(imageView, photoPaths.get(position), 0);
                if (previewMode) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the pager has pages to move to; ViewPager clamps an index past
        // the end. Example: current item 2 of 5 opens on the third image.
        viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0));
        setContentView(viewPager);
    }
}
