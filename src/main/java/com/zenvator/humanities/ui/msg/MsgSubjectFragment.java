/*
 * Shows one row per message subject, with its latest message title and time, loaded by
 * SubjectActivityListLoader on start and on pull to refresh. Unread state is a list of subject ids
 * held by the adapter. It is seeded from the unreadList argument, grows when a push broadcast
 * names a subject, and shrinks when the user opens a subject or returns from it. Tapping a row
 * opens MsgListActivity for that subject with startActivityForResult, and the MsgBean it returns
 * is copied into the matching row. The broadcast receiver is registered on the host activity in
 * initData and removed in onDestroy.
 */
package com.zenvator.humanities.ui.msg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.request.HttpRequestTask;
import app.util.BitmapUtils;
import app.util.BroadcastActions;
import app.util.DateUtils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.humanities.R;
import com.zenvator.humanities.activity.SubjectActivityListLoader;
import com.zenvator.humanities.model.MsgBean;
import com.zenvator.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class MsgSubjectFragment extends com.zenvator.base.BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private SubjectAdapter adapter;
    /**
     * Every push of this action marks the named subject as unread. The adapter ignores repeats.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.addUnread(intent.getStringExtra("subjectId"));
        }
    };

    /** 适配器 */
    private class SubjectAdapter extends ArrayAdapter<MsgBean> {

        /**
         * Only membership is read, in getView, to show or hide each row's dot, so order does not
         * matter.
         */
        private List<String> unreadIds = new ArrayList<>();
        private LayoutInflater inflater;

        private SubjectAdapter(Context context) {
            super(context, R.layout.item_msg_subject);
            inflater = LayoutInflater.from(getContext());
        }

        /**
         * Redraws only when the id is new, so repeated pushes for one subject do not trigger a
         * redraw.
         */
        private void addUnread(String id){
            if (!unreadIds.contains(id)) {
                unreadIds.add(id);
                notifyDataSetChanged();
            }
        }

        /**
         * remove takes a String here, so the List.remove(Object) overload removes the entry by
         * equality, not by index.
         */
        private void removeUnread(String id){
            if (unreadIds.contains(id)) {
                unreadIds.remove(id);
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubjectViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_msg_subject, parent, false);
                holder = new SubjectViewHolder();
                holder.iconView = convertView.findViewById(R.id.iconView);
                holder.unreadDot = convertView.findViewById(R.id.unreadDot);
                holder.nameView = convertView.findViewById(R.id.nameView);
                holder.timeView = convertView.findViewById(R.id.subjectTimeView);
                holder.titleView = convertView.findViewById(R.id.subjectTitleView);
                convertView.setTag(holder);
                AutoLayoutUtils.apply(convertView);
            } else {
                holder = (SubjectViewHolder) convertView.getTag();
            }
            MsgBean msgBean = getItem(position);
            // 默认图
            int defaultPic = R.drawable.icon_bg_msg_subject;
            // Subjects 100501 and 100502 each have their own placeholder, and every other subject
            // uses the generic one. The chosen drawable is passed to BitmapUtils.loadImage as the
            // default alongside the subject picture URL.
            if ("100501".equals(msgBean.getSubjectId())) {
                defaultPic = R.drawable.icon_bg_msg_fashion;
            } else if ("100502".equals(msgBean.getSubjectId())) {
                defaultPic = R.drawable.icon_bg_msg_art;
            }
            BitmapUtils.loadImage(holder.iconView, msgBean.getSubjectPicture(), defaultPic);
            // The dot is on only while the row's subject id is in unreadIds, so addUnread and
            // removeUnread take effect on the next redraw.
            holder.unreadDot.setVisibility(unreadIds.contains(msgBean.getSubjectId()) ? View.VISIBLE : View.GONE);
            holder.nameView.setText(msgBean.getSubjectName());
            holder.timeView.setText(DateUtils.formatDate(msgBean.getCreateTime()));
            holder.titleView.setText(msgBean.getTitle());
            return convertView;
        }

        private class SubjectViewHolder {

            private ImageView iconView, unreadDot;
            private TextView nameView, timeView, titleView;
        }
    }

    /**
     * A successful response always replaces the whole list. A failure keeps the old rows and ends
     * the refresh as failed. The dialog is shown for pull refreshes too.
     */
    private void loadSubjects() {
        HttpRequestTask<List<MsgBean>> requestTask;
        requestTask = new SubjectActivityListLoader(getActivity());
        requestTask.setResultListener(new HttpRequestTask.ResultListener<List<MsgBean>>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showToast(msg);
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<MsgBean> result) {
                adapter.clear();
                adapter.addAll(result);
                refreshLayout.finishRefresh();
            }
        });
        requestTask.executeWithDialog(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg_subject;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.doctor_msg);
        refreshLayout = findView(R.id.refreshLayout);
        listView = findView(R.id.listView);
        EmptyLayout emptyLayout = findView(R.id.emptyLayout);
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                loadSubjects();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header, so the click position matches the adapter position.
                MsgBean msgBean = (MsgBean) parent.getItemAtPosition(position);
                // The unread mark is cleared before opening, so the dot is already gone when the
                // user returns.
                adapter.removeUnread(msgBean.getSubjectId());
                Intent intent = new Intent(view.getContext(), MsgListActivity.class);
                intent.putExtra("subjectId", msgBean.getSubjectId());
                intent.putExtra("title", msgBean.getSubjectName());
                // Request code 0 is not checked in onActivityResult, so any RESULT_OK result is
                // handled there.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries a message. MsgListActivity sets it only when a first page is
        // non-empty, so leaving after failed or empty loads leaves the row unchanged.
        if (resultCode == Activity.RESULT_OK) {
            MsgBean msgBean = (MsgBean) data.getSerializableExtra("msgBean");
            // Copies the newest message's time and title into the matching row and redraws it. The
            // loop stops at the first match.
            for (int i = 0; i < adapter.getCount(); i++) {
                MsgBean item = adapter.getItem(i);
                // Rows are matched by subject id. A result whose subject is not in the list
                // changes nothing.
                if (msgBean.getSubjectId().equals(item.getSubjectId())) {
                    item.setCreateTime(msgBean.getCreateTime());
                    item.setTitle(msgBean.getTitle());
                    adapter.removeUnread(item.getSubjectId());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    protected void initData() {
        adapter = new SubjectAdapter(getActivity());
        listView.setAdapter(adapter);
        // The argument is read as a list of subject ids, and null skips seeding. Seeding runs
        // after setAdapter so that each addUnread redraw reaches the list.
        List<String> unreadList = (ArrayList<String>) getArguments().get("unreadList");
        if (unreadList != null) {
            for (String subjectId : unreadList) {
                adapter.addUnread(subjectId);
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.pushMsgAction);
        // Registered on the host activity, so unregistering in onDestroy must use that same
        // activity.
        getActivity().registerReceiver(refreshReceiver, filter);
        loadSubjects();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
    }
}
