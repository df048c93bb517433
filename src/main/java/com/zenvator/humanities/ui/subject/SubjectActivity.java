/*
 * Lets the user split subjects for one article type between a selected grid and an other grid,
 * then saves the selected list on exit. The stored selection is shown at once; a network load then
 * replaces both grids, with each returned subject placed by whether it was in that stored
 * selection. Tapping an item moves it to the other grid. Editing and long-press dragging in the
 * selected grid are enabled only after a successful load, and onBackPressed saves only in that
 * editable state. Views and adapters are created in initViews, so setListeners and initData depend
 * on it having run first.
 */
package com.zenvator.humanities.ui.subject;

import android.content.res.TypedArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.model.SubjectInfo;
import app.request.HttpRequestTask;
import app.util.ListUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.adapter.SubjectAdapter;
import com.zenvator.humanities.subject.HomeListLoader;
import com.zenvator.humanities.ui.article.ArticleSwipeCallback;
import com.zenvator.widget.GridSpacingItemDecoration;
import com.zenvator.widget.OnItemClickListener;

import java.util.ArrayList;

public class SubjectActivity extends BaseActivity {

    /**
     * Grid of selected subjects; its adapter holds the working selection that onBackPressed saves.
     */
    private RecyclerView subjectRecycler;
    private SubjectAdapter subjectAdapter;

    /**
     * Grid of subjects from the server that are not in the stored selection.
     */
    private RecyclerView articleRecycler;
    private SubjectAdapter articleAdapter;

    /**
     * Bound to subjectAdapter and attached only to the selected grid; long-press drag is switched
     * on only after a successful load.
     */
    private ArticleSwipeCallback dragCallback;

    /**
     * Snapshot of the stored selection taken when the screen opens. It decides the split of server
     * results and is the baseline for change detection on exit.
     */
    private ArrayList<SubjectInfo> selectedArticles = new ArrayList<>();

    /**
     * Read from the "type" extra (default 0); it keys both the session store and the loader.
     */
    private int articleType;

    private TextView emptyView;
    private View closeButton;
    private GestureDetector gestureDetector;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_subject;
    }

    @Override
    protected void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        subjectAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Moving an item out can leave the selected grid empty, so the empty view is
                // recomputed.
                SubjectInfo info = subjectAdapter.removeSubject(position);
                emptyView.setVisibility(subjectAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                articleAdapter.addSubject(info);
            }
        });
        articleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SubjectInfo info = articleAdapter.removeSubject(position);
                // After an add the selected grid cannot be empty, so the empty view is hidden
                // without checking.
                subjectAdapter.addSubject(info);
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        articleType = getIntent().getIntExtra("type", 0);
        selectedArticles.addAll(getSessionStore().getArticleSubjects(articleType));
        // Shows the stored selection before the network reply arrives.
        subjectAdapter.addSubjects(selectedArticles);
        emptyView.setVisibility(subjectAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        HttpRequestTask<ArrayList<SubjectInfo>> loader = new HomeListLoader(this, articleType);
        loader.setResultListener(new HttpRequestTask.ResultListener<ArrayList<SubjectInfo>>() {
            @Override
            public void onSuccess(String sysTime, String msg, ArrayList<SubjectInfo> result) {
                // Both grids are cleared so the server result fully replaces the provisional list.
                // Example: stored [A, B] and result [A, C, D] give selected [A] and other [C, D].
                // B is dropped because the server did not return it, and the selected grid follows
                // the server's order. Membership uses SubjectInfo equality through contains.
                subjectAdapter.clearSubjects();
                articleAdapter.clearSubjects();
                ArrayList<SubjectInfo> selected = new ArrayList<>();
                ArrayList<SubjectInfo> others = new ArrayList<>();
                for (SubjectInfo info : result) {
                    if (selectedArticles.contains(info)) {
                        selected.add(info);
                    } else {
                        others.add(info);
                    }
                }
                subjectAdapter.addSubjects(selected);
                articleAdapter.addSubjects(others);
                // Editing is enabled only here, and onBackPressed saves only when editable, so a
                // failed load never overwrites the stored selection.
                subjectAdapter.setEditable(true);
                articleAdapter.setEditable(true);
                dragCallback.setLongPressDragEnabled(true);
                emptyView.setVisibility(subjectAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                // On failure the provisional list stays on screen, read-only.
                showShortToast(msg);
            }
        });
        loader.executeWithDialog(true);
    }

    @Override
    protected void initViews() {
        // Looks up the theme's window animation style, then reads its enter and exit animation
        // resources, using 0 where absent. finish replays them.
        TypedArray preArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = preArray.getResourceId(0, 0);
        preArray.recycle();
        TypedArray array = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation});
        enterAnimRes = array.getResourceId(0, 0);
        exitAnimRes = array.getResourceId(1, 0);
        array.recycle();

        closeButton = findViewById(R.id.img_close);
        subjectRecycler = findViewById(R.id.lv_selected);
        articleRecycler = findViewById(R.id.lv_other);
        emptyView = findViewById(R.id.tv_empty);
        subjectRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // One spacing value, scaled from 30 by AutoLayoutUtils, is shared by both three-column
        // grids.
        int space = AutoLayoutUtils.scaleSize(this, 30);
        subjectRecycler.addItemDecoration(new GridSpacingItemDecoration(3, space));
        subjectAdapter = new SubjectAdapter(this);
        subjectRecycler.setAdapter(subjectAdapter);

        articleRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        articleRecycler.addItemDecoration(new GridSpacingItemDecoration(3, space));
        articleAdapter = new SubjectAdapter(this);
        articleRecycler.setAdapter(articleAdapter);

        // Drag reordering applies only to the selected grid.
        dragCallback = new ArticleSwipeCallback(subjectAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(dragCallback);
        helper.attachToRecyclerView(subjectRecycler);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        // Receives the touch events that reach the activity through onTouchEvent.
        gestureDetector = new GestureDetector(this, new FlingBackListener());
    }

    private int enterAnimRes;
    private int exitAnimRes;

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the theme's window animations override the default closing
        // transition.
        overridePendingTransition(enterAnimRes, exitAnimRes);
    }

    @Override
    public void onBackPressed() {
        // Not editable means the load has not succeeded, so the screen closes without saving.
        if (!subjectAdapter.isEditable()) {
            super.onBackPressed();
            return;
        }
        // Saves only when ListUtils.isEqual reports that the list differs from the snapshot, which
        // avoids a needless write.
        if (!ListUtils.isEqual(selectedArticles, subjectAdapter.getSubjects())) {
            getSessionStore().saveArticleSubjects(articleType, subjectAdapter.getSubjects());
        }
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches not consumed by child views reach here.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Always true.
     */
    public boolean isSwipeEnabled() {
        return true;
    }

    private class FlingBackListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Closes on an upward fling of more than 50 pixels with any nonzero horizontal speed.
            // Example: a start at y=400 and an end at y=320 gives 80 > 50, so the screen closes.
            // Returning false reports the fling as not handled.
            if ((e1.getY() - e2.getY()) > 50 && Math.abs(velocityX) > 0) {
                onBackPressed();
            }
            return false;
        }
    }

}
