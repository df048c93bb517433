/*
 * Drives a two-item menu: position 0 is the unread filter and position 1 is the sort toggle. Both
 * items are added in the constructor, so the count is always two. Their checked state and labels
 * come from fields set through setUnreadBadge and setSortChecked, each of which rebinds every
 * item. Clicks are forwarded to one listener with the adapter position, except for the unread item
 * while it is checked.
 */
package com.zenvator.humanities.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NumberFormatter;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.humanities.R;
import com.zenvator.widget.CheckedImageView;
import com.zenvator.widget.OnItemClickListener;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    /**
     * Order matters: onBindViewHolder and the click filter pick behaviour by position, 0 for
     * unread and 1 for sort.
     */
    private ArrayList<MenuItem> items = new ArrayList<>();
    private Context context;
    private final LayoutInflater inflater;
    private OnItemClickListener clickListener;
    private boolean unreadChecked;
    private int unreadCount;
    private boolean sortChecked;

    public MenuAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items.add(new MenuItem(R.drawable.menu_unread_selector, context.getString(R.string.text_unread)));
        items.add(new MenuItem(R.drawable.menu_sort_selector, context.getString(R.string.text_sort)));
    }

    static class MenuItem {
        private int iconRes;
        private String label;

        MenuItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        private CheckedImageView iconView;
        private TextView labelView;

        private MenuViewHolder(View itemView) {
            super(itemView);
            AutoLayoutUtils.apply(itemView);
            iconView = itemView.findViewById(R.id.image_icon);
            labelView = itemView.findViewById(R.id.text_label);
        }
    }

    public MenuItem getItem(int position) {
        // Returns null for any position at or past the end instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        MenuItem item = getItem(position);
        holder.iconView.setImageResource(item.iconRes);
        // This label is overwritten just below for positions 0 and 1, so it only stands for other
        // positions.
        holder.labelView.setText(item.label);
        if (position == 0) {
            holder.iconView.setChecked(unreadChecked);
            // A count of 0 fills the format with an empty string, so no number appears; a count of
            // 5 fills it with NumberFormatter's text for 5.
            holder.labelView.setText(context.getString(R.string.text_unread_format, unreadCount == 0 ? "" : NumberFormatter.format(unreadCount)));
        } else if (position == 1) {
            holder.iconView.setChecked(sortChecked);
            holder.labelView.setText(context.getString(sortChecked ? R.string.text_sorted : R.string.text_sort));
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = inflater.inflate(R.layout.item_think_menu, parent, false);
        final MenuViewHolder holder = new MenuViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the unread item while it is already checked is swallowed, so the
                // listener only hears it when switching it on.
                if (holder.getAdapterPosition() == 0 && unreadChecked) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    /*设置[未读]徽章和选中状态*/
    public void setUnreadBadge(int count, boolean showRed) {
        // The checked flag and the badge count are set together and drawn on the next bind.
        unreadChecked = showRed;
        unreadCount = count;
        notifyDataSetChanged();
    }

    public void setSortChecked(boolean checked) {
        sortChecked = checked;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
