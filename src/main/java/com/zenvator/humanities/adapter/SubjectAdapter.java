/*
 * Holds a list of SubjectInfo shown as name tiles and implements the swipe and drag callbacks from
 * ArticleSwipeCallback. A swipe removes the item through removeSubject, and a drag swaps two
 * entries. The editable flag enables or disables every item view on bind, and taps go to one
 * listener with the adapter position. Single adds and removals use item-level notifications; bulk
 * changes refresh everything.
 */
package com.zenvator.humanities.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SubjectInfo;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.humanities.R;
import com.zenvator.humanities.ui.article.ArticleSwipeCallback.ItemTouchAdapter;
import com.zenvator.widget.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> implements ItemTouchAdapter {
    private ArrayList<SubjectInfo> subjects = new ArrayList<>();
    private Context context;
    private boolean editable;
    private LayoutInflater inflater;
    private OnItemClickListener clickListener;

    public SubjectAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    static class SubjectViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        private SubjectViewHolder(View itemView) {
            super(itemView);
            AutoLayoutUtils.apply(itemView);
            nameView = itemView.findViewById(R.id.subject_name);
        }
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {
        CharSequence subject = subjects.get(position).getSubjectName();
        // The text size depends on the name length: 12 characters use 26, 10 use 30, and any other
        // length uses 34, each scaled by AutoLayoutUtils. For example, an 11-character name gets
        // 34.
        if (subject.length() == 12) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayoutUtils.scaledSize(context, 26.0F));
        } else if (subject.length() == 10) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayoutUtils.scaledSize(context, 30.0F));
        } else {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayoutUtils.scaledSize(context, 34.0F));
        }
        holder.nameView.setText(subject);
        // A disabled view doesn't deliver taps to its click listener, so clicks only reach the
        // listener while editable is true.
        holder.itemView.setEnabled(editable);
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.item_subject_collect, parent, false);
        final SubjectViewHolder holder = new SubjectViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position can be RecyclerView.NO_POSITION if the item is being removed
                    // when tapped.
                    clickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addSubject(SubjectInfo subject) {
        if (subject == null) {
            return;
        }
        subjects.add(subject);
        /*只刷新新增的item*/
        notifyItemInserted(subjects.size() - 1);
    }

    public void addSubjects(List<SubjectInfo> subjects) {
        // Uses a full refresh rather than range notifications.
        this.subjects.addAll(subjects);
        notifyDataSetChanged();
    }

    public void clearSubjects() {
        subjects.clear();
        notifyDataSetChanged();
    }

    /*删除某位置的科室*/
    public SubjectInfo removeSubject(int position) {
        // An out-of-range position returns null and leaves the list and views unchanged.
        if (position < 0 || position >= subjects.size()) {
            return null;
        }
        SubjectInfo subject = subjects.remove(position);
        notifyItemRemoved(position);
        return subject;
    }

    public ArrayList<SubjectInfo> getSubjects() {
        // Returns the live list, not a copy; changing it directly bypasses the adapter's
        // notifications.
        return subjects;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {
        // Called when an item is swiped away; an invalid position is ignored by removeSubject.
        removeSubject(position);
    }

    /*交换两项并刷新*/
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Collections.swap throws IndexOutOfBoundsException if either position is outside the
        // list.
        Collections.swap(subjects, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
}
