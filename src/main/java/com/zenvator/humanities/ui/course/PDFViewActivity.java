package com.zenvator.humanities.ui.course;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import app.util.Logger;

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
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf_view;
    }

    @Override
    protected void initViews() {
        pageList = (ListView) findViewById(R.id.lv_pdf_pages);
    }

    @Override
    protected void initData() {
        setTitleWithBack(getIntent().getStringExtra("title"), true);
        try {
            fileDescriptor = ParcelFileDescriptor.open(new File(getIntent().getStringExtra("path")), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
            pageList.setAdapter(new PageAdapter());
        } catch (IOException e) {
            Logger.logException(e);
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
            if (renderer != null) {
                renderer.close();
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return renderer.getPageCount();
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
            PdfRenderer.Page page = renderer.openPage(position);
            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = width * page.getHeight() / page.getWidth();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            pageView.setImageBitmap(bitmap);
            return pageView;
        }
    }
}
