/*
 * Lists course subjects, each showing its courses as a horizontal row of cells. initData builds
 * the adapter, registers for course pushes and runs the first ClassroomHomeRequest with a dialog;
 * later loads come from pull-to-refresh or a push and run without one. Every successful load
 * replaces courseMap and rebuilds the rows through showSubjects, which filters the stored subject
 * list against courseMap. onResume and results from CourseListActivity also rebuild the rows, but
 * only once courseMap exists. Tapping a course cell opens the PDF or video screen according to its
 * file type.
 */
package com.zenvator.humanities.ui.course;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.model.SubjectInfo;
import app.request.HttpRequestTask;
import app.util.BroadcastActions;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zenvator.base.BaseFragment;
import com.zenvator.humanities.R;
import com.zenvator.humanities.classroom.ClassroomHomeRequest;
import com.zenvator.humanities.model.CourseFile;
import com.zenvator.humanities.ui.subject.SubjectActivity;
import com.zenvator.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Course tab: the chosen course subjects (stored list of type 2), each with its courses from the
 * classroom home. The subject button arranges the subjects, "more" opens a subject's full list,
 * and a course push reloads the tab.
 */
public class CourseSubjectFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ImageView subjectButton;
    private SubjectAdapter adapter;

    /**
     * Courses by subject id from the last successful load, null before it.
     */
    private Map<String, List<CourseFile>> courseMap;

    /**
     * Reloads without a dialog on each pushCourseAction broadcast. It is active from its
     * registration in initData until onDestroy unregisters it.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCourses(false);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_subject;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.text_learn);
        subjectButton = findView(R.id.subject_button);
        refreshLayout = findView(R.id.refreshLayout);
        listView = findView(R.id.listView);
        EmptyLayout emptyLayout = findView(R.id.emptyLayout);
        // The empty layout takes the list's place whenever the adapter has no rows, for example
        // before the first load or when no stored subject has courses.
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        adapter = new SubjectAdapter(getActivity());
        listView.setAdapter(adapter);

        // Registration goes through the activity, so onDestroy must unregister through the same
        // activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.pushCourseAction);
        getActivity().registerReceiver(refreshReceiver, filter);

        // Only this first load shows the blocking dialog; refresh and push reloads pass false.
        loadCourses(true);
    }

    @Override
    protected void initListeners() {
        subjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SubjectActivity.class);
                // Type 2 matches the stored list that showSubjects reads through
                // getArticleSubjects(2).
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                loadCourses(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // the subjects may have been rearranged in SubjectActivity
        if (courseMap != null) {
            showSubjects();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CourseListActivity hands back the courses it loaded last for its subject.
        if (resultCode == Activity.RESULT_OK && data != null && courseMap != null) {
            // The extra is cast to a list of CourseFile. The map entry for that subject id is
            // replaced, or added if it is new, before the rows are rebuilt.
            courseMap.put(data.getStringExtra("subjectId"), (ArrayList<CourseFile>) data.getSerializableExtra("courseList"));
            showSubjects();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    private void loadCourses(boolean showDialog) {
        ClassroomHomeRequest request = new ClassroomHomeRequest(getActivity());
        request.setResultListener(new HttpRequestTask.ResultListener<Map<String, List<CourseFile>>>() {
            @Override
            public void onSuccess(String sysTime, String msg, Map<String, List<CourseFile>> result) {
                // The whole map is replaced, so subjects missing from the new result drop out of
                // the list.
                courseMap = result;
                showSubjects();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showToast(msg);
                refreshLayout.finishRefresh(false);
            }
        });
        // The reply arrives later through the listener; until onSuccess runs, courseMap keeps its
        // previous value, or null on the first load.
        request.executeWithDialog(showDialog);
    }

    /**
     * One row per stored course subject, in the stored order, for the subjects that have courses.
     */
    private void showSubjects() {
        // Rows are rebuilt from scratch each time, so a reordering in SubjectActivity shows up.
        // Example: with stored order C, A, B and courseMap holding lists only for A and B, the
        // rows are A then B.
        adapter.clear();
        for (SubjectInfo subject : getSessionStore().getArticleSubjects(2)) {
            // Only a null lookup excludes a subject; a subject mapped to an empty list still gets
            // a row with no course cells.
            if (courseMap.get(subject.getId()) != null) {
                adapter.add(subject);
            }
        }
    }

    /**
     * Chooses the screen by file type and passes only the course id; the opened screen loads the
     * course itself, as CourseVideoActivity does with its "id" extra.
     */
    private void openCourse(Context context, CourseFile course) {
        Intent intent = new Intent();
        intent.putExtra("id", course.getId());
        if (course.getFileType() == 1) { // pdf
            intent.setClass(context, CoursePDFActivity.class);
        } else if (course.getFileType() == 2) { // video
            intent.setClass(context, CourseVideoActivity.class);
        }
        startActivity(intent);
    }

    private class SubjectAdapter extends ArrayAdapter<SubjectInfo> {
        private LayoutInflater inflater;

        private SubjectAdapter(Context context) {
            // getView inflates item_course_subject itself, so the resource given here is not used
            // for inflation.
            super(context, R.layout.item_course_subject);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still holds its old course cells until removeAllViews below clears
            // them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_course_subject, parent, false);
            }
            final SubjectInfo subject = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_subject_name)).setText(subject.getSubjectName());
            // The listener is set again on every bind so that a recycled row opens its current
            // subject.
            convertView.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), CourseListActivity.class);
                    intent.putExtra("subjectId", subject.getId());
                    intent.putExtra("subjectName", subject.getSubjectName());
                    startActivityForResult(intent, 0);
                }
            });

            // the subject's courses side by side, three to a screen width
            LinearLayout courseLayout = convertView.findViewById(R.id.ll_courses);
            courseLayout.removeAllViews();
            // This ItemListAdapter is never attached to a list. It only inflates and fills cells,
            // and passing a null convertView creates a new cell for each course.
            ItemListAdapter courseAdapter = new ItemListAdapter(getContext());
            courseAdapter.addAll(courseMap.get(subject.getId()));
            // Example: a 1080-pixel-wide screen gives 360-pixel cells, so three fit across, and
            // any fourth cell starts beyond the screen width.
            int cellWidth = getResources().getDisplayMetrics().widthPixels / 3;
            for (int i = 0; i < courseAdapter.getCount(); i++) {
                final CourseFile course = courseAdapter.getItem(i);
                View cell = courseAdapter.getView(i, null, courseLayout);
                // Each listener captures its own course, so a tap opens the right course whatever
                // the loop index has become.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCourse(view.getContext(), course);
                    }
                });
                courseLayout.addView(cell, new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return convertView;
        }
    }
}
