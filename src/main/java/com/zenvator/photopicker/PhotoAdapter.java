/*
 * Backs a grid of square picture cells, each a third of the screen width. Cells are built in code
 * as a FrameLayout that holds the picture and a delete icon pinned to the top end, and recycled
 * cells are rebound by child index. A delete edits pictureList in place, moves the path into
 * deleteId and refreshes the grid before telling the listener, so callers see the shortened list
 * through getPictureList.
 */
package com.zenvator.photopicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.BitmapUtils;

import com.zenvator.library.R;
import com.zenvator.widget.OnItemClickListener;

import java.util.ArrayList;

/**
 * Grid cells for PhotoGridActivity: one picture (URL or local path) each. Type 1 shows a delete
 * button on every cell; a delete removes the picture, records it in getDeleteId and is reported to
 * the listener with the button's view (id R.id.delete).
 */
public class PhotoAdapter extends BaseAdapter {

    private Context context;
    private int type;
    private OnItemClickListener listener;
    private ArrayList<String> pictureList = new ArrayList<>();
    /**
     * Grows with every delete and is never cleared here, so it keeps removals across
     * setPictureList calls.
     */
    private ArrayList<String> deleteId = new ArrayList<>();

    public PhotoAdapter(Context context, int type, OnItemClickListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    public void setPictureList(ArrayList<String> pictureList) {
        // Keeps the caller's list object itself, so deletes also shrink that list; null becomes an
        // empty list.
        this.pictureList = pictureList != null ? pictureList : new ArrayList<String>();
        notifyDataSetChanged();
    }

    public ArrayList<String> getPictureList() {
        return pictureList;
    }

    public ArrayList<String> getDeleteId() {
        return deleteId;
    }

    @Override
    public int getCount() {
        return pictureList.size();
    }

    @Override
    public Object getItem(int position) {
        return pictureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            // Example: a 1080-pixel screen gives 360-by-360 cells.
            int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(imageView, new FrameLayout.LayoutParams(size, size));
            ImageView deleteView = new ImageView(context);
            deleteView.setId(R.id.delete);
            deleteView.setImageResource(android.R.drawable.ic_delete);
            cell.addView(deleteView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // Children are read by index, 0 for the picture and 1 for the delete icon, in the order
        // they were added.
        BitmapUtils.loadImage((ImageView) cell.getChildAt(0), pictureList.get(position), 0);
        View deleteView = cell.getChildAt(1);
        deleteView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one bound in this getView call. Example: with A, B, C, deleting
                // B removes index 1, adds B to deleteId and leaves A, C.
                deleteId.add(pictureList.remove(position));
                notifyDataSetChanged();
                listener.onItemClick(v, position);
            }
        });
        return cell;
    }
}
