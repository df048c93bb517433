/*
 * Displays a PDF through PdfBox for Android. initData initialises the library's resources, loads
 * the file from the path extra, wraps it in a PDFRenderer and attaches PageAdapter. The adapter
 * has one row per page and renders each page to a bitmap, scaled to fit the width, when its row is
 * bound. The document stays open for as long as the list may ask for pages and is closed in
 * onDestroy; a load error is logged and closes the screen.
 */
package com.zenvator.humanities.ui.course;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import app.util.Logger;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows the pages of a downloaded PDF ("path" extra) one under another, titled by the "title"
 * extra. Each page is drawn at the list's width when its row is shown.
 */
public class PDFViewActivity extends BaseActivity {

    private ListView pageList;
    private PDDocument document;
    private PDFRenderer renderer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf_view;
    }

    @Override
    protected void initViews() {
        pageList = findViewById(R.id.lv_pdf_pages);
    }

    @Override
    protected void initData() {
        setTitleWithBack(getIntent().getStringExtra("title"), true);
        try {
            // PDFBoxResourceLoader.init must run before PDDocument.load so the library can find
            // its resources.
            PDFBoxResourceLoader.init(getApplicationContext());
            document = PDDocument.load(new File(getIntent().getStringExtra("path")));
            renderer = new PDFRenderer(document);
            pageList.setAdapter(new PageAdapter());
        } catch (IOException e) {
            Logger.logException(e);
            // Finishing here leaves document null, which onDestroy checks before closing it.
            finish();
        }
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (document != null) {
                document.close();
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter is created only after document has loaded, so this count is always
            // available.
            return document.getNumberOfPages();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView pageView = (ImageView) convertView;
            if (pageView == null) {
                pageView = new ImageView(parent.getContext());
                pageView.setAdjustViewBounds(true);
                pageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The list can be 0 wide before layout, in which case the screen width is used.
            // Example: a width of 1080 and a crop box 612 points wide give a scale of about 1.76.
            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            try {
                float scale = width / document.getPage(position).getCropBox().getWidth();
                pageView.setImageBitmap(renderer.renderImage(position, scale));
            } catch (IOException e) {
                Logger.logException(e);
                // Clears any page left in a recycled view, so a failed render shows nothing rather
                // than a different page.
                pageView.setImageBitmap(null);
            }
            return pageView;
        }
    }
}
