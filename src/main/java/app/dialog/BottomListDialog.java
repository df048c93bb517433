/*
 * Shows a list dialog pinned to the bottom of the screen and reports the tapped row's code and
 * text. Callers add rows with addItem, set an OnItemSelectListener and then show the dialog. Rows
 * go into the ItemAdapter built in the constructor, and onCreate binds that adapter, sizes the
 * window and makes the cancel text dismiss the dialog. A tap on an enabled row calls the listener
 * and closes the dialog; a tap on a disabled row does nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.autolayout.widget.AutoListView;
import com.zenvator.library.R;

/**
 * 从底部弹出的列表对话框
 */
public class BottomListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private String title;
    private AutoListView listView;
    private OnItemSelectListener listener;
    private ItemAdapter adapter;
    /**
     * Adapter over ListItem rows that inflates bottom_list_item and reuses row views through a
     * ViewHolder kept in each view's tag.
     */
    private static class ItemAdapter extends ArrayAdapter<ListItem> {
        private final LayoutInflater inflater;
        /**
         * -1 matches no adapter position, so every row starts with its select icon and blank view
         * hidden.
         */
        private int selectedPosition = -1;//默认不选中
        private static class ViewHolder {
            TextView titleView;
            TextView contentView;
            View blankView;
            ImageView selectIcon;
        }

        private ItemAdapter(Context context) {
            super(context, R.layout.bottom_list_item);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its child views are looked up once and cached in the tag; recycled rows skip this
            // and reuse the cached holder.
            if (convertView == null) {
                view = inflater.inflate(R.layout.bottom_list_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = view.findViewById(R.id.tv_title);
                holder.contentView = view.findViewById(R.id.tv_content);
                holder.selectIcon = view.findViewById(R.id.iv_select);
                holder.blankView = view.findViewById(R.id.iv_blank);
                view.setTag(holder);
                AutoLayoutUtils.apply(view);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            ListItem item = getItem(position);
            holder.titleView.setText(item.text);
            holder.contentView.setText(item.subtitle);
            // The subtitle line collapses when the subtitle is null or empty, which is always the
            // case for rows added through addItem.
            holder.contentView.setVisibility(TextUtils.isEmpty(item.subtitle) ? View.GONE : View.VISIBLE);

            // The select icon and the blank view follow the same flag, e.g. with selectedPosition
            // 2 only the third row shows them.
            int visibility = position==selectedPosition ? View.VISIBLE : View.GONE;
            holder.selectIcon.setVisibility(visibility);
            holder.blankView.setVisibility(visibility);

            // onItemClick also checks the item's enabled flag before acting.
            view.setEnabled(item.enabled);
            return view;
        }

    }

    private static class ListItem {
        private int code;
        private String text;
        private String subtitle;
        private boolean enabled;

        /**
         * Rows built this way have no subtitle and are enabled.
         */
        private ListItem(int code, String text) {
            this(code, text, null, true);
        }

        private ListItem(int code, String text, String subtitle, boolean enabled) {
            this.code = code;
            this.text = text;
            this.subtitle = subtitle;
            this.enabled = enabled;
        }

    }

    private String cancelTextColor = "#000000";

    public BottomListDialog(Context context) {
        this(context, "");
    }

    /**
     * The adapter is created here rather than in onCreate so that addItem can fill it before the
     * dialog is shown.
     */
    public BottomListDialog(Context context, String title) {
        super(context, R.style.YbDialogStyle_Bottom);
        adapter = new ItemAdapter(context);
        this.title = title;
    }

    public void addItem(int code, int resId) {
        addItem(code, getContext().getString(resId));
    }

    public void addItem(int code, String text) {
        adapter.add(new ListItem(code, text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_list);
        // The window takes the full width and its content's height, and it is anchored to the
        // bottom edge.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;

        TextView titleView = findViewById(R.id.select_dialog_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        listView = findViewById(R.id.select_dialog_listview);
        // Caps the list height at a size scaled from 600 so that a long list does not grow without
        // limit.
        listView.setMaxHeight(AutoLayoutUtils.scaleSize(getContext(),600));//最大高度

        listView.setAdapter(adapter);
        if(adapter.selectedPosition > 0){
            listView.setItemChecked(adapter.selectedPosition,true);
        }
        listView.setOnItemClickListener(this);

        TextView cancelView = findViewById(R.id.select_dialog_cancel);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; the
        // default is opaque black.
        cancelView.setTextColor(Color.parseColor(cancelTextColor));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem item = (ListItem) parent.getItemAtPosition(position);
        // Only enabled rows reach the listener and close the dialog; a tap on a disabled row
        // leaves the dialog open.
        if (item.enabled) {
            listener.onItemSelected(item.code, item.text);
            dismiss();
        }
    }

    /**
     * onItemClick calls the listener without a null check, so it must be set before an enabled row
     * can be tapped.
     */
    public void setOnItemClickListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        void onItemSelected(int code, String text);
    }
}
