/*
 * Adapter for course cells, each showing a thumbnail loaded through BitmapUtils and the course
 * title. A given convertView is reused, and getLastItem lets callers read the final course.
 */
package com.zenvator.humanities.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.BitmapUtils;

import com.zenvator.humanities.R;
import com.zenvator.humanities.model.CourseFile;

/**
 * Course cells for a grid: thumbnail and title.
 */
public class ItemListAdapter extends ArrayAdapter<CourseFile> {
    private LayoutInflater inflater;

    public ItemListAdapter(Context context) {
        super(context, R.layout.item_course_grid);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused cell is rebound fully, thumbnail and title both, so no stale course data shows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_grid, parent, false);
        }
        CourseFile course = getItem(position);
        ImageView thumbView = convertView.findViewById(R.id.iv_course_thumb);
        TextView titleView = convertView.findViewById(R.id.tv_course_name);
        BitmapUtils.loadImage(thumbView, course.getThumbPicture(), R.drawable.img_default_article);
        titleView.setText(course.getTitle());
        return convertView;
    }

    /**
     * Returns null for an empty adapter.
     */
    public CourseFile getLastItem() {
        // Example: three courses give the item at index 2. With no courses, the isEmpty check
        // keeps getItem from being called with index -1.
        return isEmpty() ? null : getItem(getCount() - 1);
    }
}
