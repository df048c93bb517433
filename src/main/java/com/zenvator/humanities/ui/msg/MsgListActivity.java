/*
 * Lists the messages of one subject, whose id and title come from the launching intent, in pages
 * fetched by ActivityListLoader. A pull to refresh, or an empty list, asks for the first page with
 * an empty last id. Loading more passes the id of the last item shown, so each page follows on
 * from the previous one's last message. When a first page arrives, its first message is returned
 * as the activity result so the subject list can update its row. A push broadcast for the same
 * subject reloads the first page, and tapping a row opens MsgInfoActivity with that message's id.
 */
package com.zenvator.humanities.ui.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.request.HttpRequestTask;
import app.util.BroadcastActions;
import app.util.DateUtils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.activity.ActivityListLoader;
import com.zenvator.humanities.model.MsgBean;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.OnItemClickListener;

import java.util.List;

public class MsgListActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private MsgAdapter adapter;
    /** 专题id */
    private String subjectId;
    /**
     * Broadcasts for other subjects are ignored. A matching one reloads from the first page with
     * the dialog, which also replaces the activity result. The receiver is registered in initData
     * and removed in onDestroy, so it also reacts while the screen is paused.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!subjectId.equals(intent.getStringExtra("subjectId"))) {
                return;
            }
            loadMessages(true, true);
        }
    };

    /** 消息适配器 */
    public class MsgAdapter extends ArrayAdapter<MsgBean> {

        private LayoutInflater inflater;
        private OnItemClickListener itemClickListener;

        private MsgAdapter(Context context, OnItemClickListener itemClickListener) {
            super(context, R.layout.item_msg);
            inflater = LayoutInflater.from(context);
            this.itemClickListener = itemClickListener;
        }

        /**
         * Returns null for an empty list, and loadMessages then falls back to requesting the first
         * page.
         */
        public MsgBean getLastItem() {
            return isEmpty() ? null : getItem(getCount() - 1);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MsgViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new MsgViewHolder();
                view = inflater.inflate(R.layout.item_msg, parent, false);
                holder.container = view.findViewById(R.id.container);
                holder.titleView = view.findViewById(R.id.titleView);
                holder.timeView = view.findViewById(R.id.timeView);
                view.setTag(holder);
                AutoLayoutUtils.apply(view);
            } else {
                holder = (MsgViewHolder) convertView.getTag();
                view = convertView;
            }
            MsgBean msgBean = getItem(position);
            holder.timeView.setText(DateUtils.formatRelativeTime(msgBean.getCreateTime(), true));
            holder.titleView.setText(msgBean.getTitle());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            return view;
        }

        private class MsgViewHolder {

            private LinearLayout container;
            private TextView timeView, titleView;
        }
    }

    /**
     * refresh chooses the first page or the next page. loading only controls whether the request
     * shows a dialog. lastItem is read before the request is sent, so onSuccess treats the
     * response as a first page exactly when the list was empty at request time.
     */
    private void loadMessages(final boolean refresh, boolean loading) {
        ActivityListLoader loader = new ActivityListLoader(this);
        final MsgBean lastItem = adapter.getLastItem();
        if (refresh || lastItem == null) {
            loader.setSubjectIdAndLastId(subjectId, "");
        } else {
            loader.setSubjectIdAndLastId(subjectId, lastItem.getId());
        }
        loader.setResultListener(new HttpRequestTask.ResultListener<List<MsgBean>>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showShortToast(msg);
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<MsgBean> result) {
                // A first page replaces the list. If it is non-empty, its first item becomes the
                // result that MsgSubjectFragment reads in onActivityResult.
                if (refresh || lastItem == null) {
                    adapter.clear();
                    if (!result.isEmpty()) {
                        Intent intent = new Intent();
                        intent.putExtra("msgBean", result.get(0));
                        setResult(RESULT_OK, intent);
                    }
                }
                adapter.addAll(result);
                // Load more stays enabled only while at least 20 rows are shown. For example, a
                // first page of 20 enables it, and a later page of 7 brings the count to 27 and
                // ends with no more data. A first page of 12 disables it.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // A page shorter than 20 is treated as the last one.
                    if (result.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        });
        loader.executeWithDialog(loading);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_list;
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                // Both pull gestures load without the dialog. Only the initial load and broadcast
                // reloads show it.
                loadMessages(true, false);
            }

            @Override
            public void onLoadMore(RefreshLayout load) {
                loadMessages(false, false);
            }
        });
    }

    @Override
    protected void initData() {
        subjectId = getIntent().getStringExtra("subjectId");
        adapter = new MsgAdapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(view.getContext(), MsgInfoActivity.class);
                MsgBean msgBean = adapter.getItem(position);
                intent.putExtra("activityId", msgBean.getId());
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.pushMsgAction);
        registerReceiver(refreshReceiver, filter);
        loadMessages(true, true);
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        setTitleWithBack(TextUtils.isEmpty(title) ? getString(R.string.doctor_msg) : title, true);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        listView.setEmptyView(emptyLayout);
        // An empty header is added as not selectable, so it takes no list clicks. Rows handle
        // their own clicks through the adapter.
        View headerView = new View(this);
        headerView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerView, null, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }
}
