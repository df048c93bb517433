/*
 * Shows a grid of course files for one subject named in the launching intent, loading them page by
 * page through ClassroomListRequest. A pull-to-refresh or a broadcast of the course push action
 * reloads from the first page. Load-more asks for the page that follows the adapter's last item.
 * Tapping an item opens the PDF or video screen chosen by its file type. Each successful load sets
 * the activity result to the subject id and the page just received. The receiver registered in
 * initData is unregistered in onDestroy.
 */
package com.zenvator.humanities.ui.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.request.HttpRequestTask;
import app.util.BroadcastActions;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.model.CourseFile;
import com.zenvator.humanities.classroom.ClassroomListRequest;
import com.zenvator.widget.EmptyLayout;

import java.util.ArrayList;

public class CourseListActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private GridView gridView;

    private String subjectId;
    private ItemListAdapter adapter;

    /**
     * Any broadcast of the course push action reloads from the first page with the loading dialog
     * shown.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCourses(true, true);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coure_list;
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        EmptyLayout emptyLayout = findViewById(R.id.el_empty_layout);
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        gridView = findViewById(R.id.gv_classroom);
        gridView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        setTitleWithBack(getIntent().getStringExtra("subjectName"), true);
        subjectId = getIntent().getStringExtra("subjectId");

        adapter = new ItemListAdapter(this);
        gridView.setAdapter(adapter);

        // This registration is paired with the unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.pushCourseAction);
        registerReceiver(refreshReceiver, filter);

        // The first load clears the adapter and shows the dialog.
        loadCourses(true, true);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Both gestures skip the dialog, because the refresh layout's own header or footer
                // shows progress.
                loadCourses(true, false);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadCourses(false, false);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseFile course = (CourseFile) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("id", course.getId());
                // Only types 1 and 2 set a target class on the intent.
                if (course.getFileType() == 1) { // pdf
                    intent.setClass(view.getContext(), CoursePDFActivity.class);
                } else if (course.getFileType() == 2) { // video
                    intent.setClass(view.getContext(), CourseVideoActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * load courses of the current subject, paging after the last loaded item
     */
    private void loadCourses(final boolean refresh, boolean showDialog) {
        ClassroomListRequest request = new ClassroomListRequest(this);
        // The last loaded item's id is the paging cursor, and an empty string asks for the first
        // page.
        final CourseFile course = adapter.getLastItem();
        // After a first page of 20 items, load-more sends the 20th item's id. If the adapter is
        // empty, even a load-more falls back to the first page.
        if (refresh || course == null) {
            request.setQueryParams(subjectId, "");
        } else {
            request.setQueryParams(subjectId, course.getId());
        }
        request.setResultListener(new HttpRequestTask.ResultListener<ArrayList<CourseFile>>() {
            @Override
            public void onSuccess(String sysTime, String msg, ArrayList<CourseFile> list) {
                // The same test as the query decides between replacing and appending, so a
                // load-more sent without a cursor also replaces the list.
                if (refresh || course == null) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // Load-more stays enabled only while at least 20 items are shown. For example, a
                // first page of 12 items disables it.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // A load-more page shorter than 20 items, say 7, marks the end so the footer
                    // stops asking.
                    if (list.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }

                // The result carries only this page. After a load-more it is not the whole adapter
                // contents.
                Intent data = new Intent();
                data.putExtra("subjectId", subjectId);
                data.putExtra("courseList", list);
                setResult(RESULT_OK, data);
            }

            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showShortToast(msg);
                // Passing false tells the layout that the refresh or load failed.
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        request.executeWithDialog(showDialog);
    }
}
