/*
 * Shows each Hospital as a row holding only its name.
 */
package com.zenvator.humanities.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.humanities.R;
import com.zenvator.humanities.model.Hospital;

public class HospitalAdapter extends ArrayAdapter<Hospital> {
    private LayoutInflater inflater;

    public HospitalAdapter(Context context) {
        super(context, R.layout.item_hospital);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HospitalViewHolder holder;
        // Rows are inflated once per recycled view, and the name view is kept in a holder stored
        // as the view's tag so later bindings skip findViewById.
        if (convertView == null) {
            holder = new HospitalViewHolder();
            convertView = inflater.inflate(R.layout.item_hospital, parent, false);
            holder.nameView = convertView.findViewById(R.id.hospital_name);
            convertView.setTag(holder);
            AutoLayoutUtils.apply(convertView);
        } else {
            holder = (HospitalViewHolder) convertView.getTag();
        }

        Hospital hospital = getItem(position);
        holder.nameView.setText(hospital.getHospitalName());
        return convertView;
    }

    private class HospitalViewHolder {
        TextView nameView;
    }

}
