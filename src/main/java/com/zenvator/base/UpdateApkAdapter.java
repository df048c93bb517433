/*
 * ArrayAdapter that shows each version-note string in one row of item_update_apk_lv, keeping its
 * TextView in a ViewHolder stored as the row's tag. Rows are shown for reading only and cannot be
 * tapped.
 */
package com.zenvator.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.library.R;

public class UpdateApkAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    public UpdateApkAdapter(Context context) {
        super(context, R.layout.item_update_apk_lv);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        // A new row is inflated, tagged with its holder and passed through AutoLayoutUtils once;
        // recycled rows reuse the holder and skip both steps.
        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.item_update_apk_lv, parent, false);
            holder.textView = v.findViewById(R.id.tvUpdateApkItem);
            v.setTag(holder);
            // auto layout
            AutoLayoutUtils.apply(v);

        } else {
            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }
        holder.textView.setText(getItem(position));
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so taps and selection highlights are ignored; the list header is
        // not affected.
        return false;
    }

    class ViewHolder {

        TextView textView;

    }

}
