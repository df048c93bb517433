/*
 * Lists the user's stored articles and courses in a pull-to-refresh list that pages with the last
 * item's store id and treats 20 items as a full page. Tapping an item opens the text, PDF or video
 * screen. Swiping reveals one delete action, which unstores the entry through an article or course
 * request and removes the row locally on success. Results returned from the opened screens can
 * trigger a full reload or open a further PDF or video screen.
 */
package com.zenvator.humanities.ui.article;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.request.HttpRequestTask;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.adapter.ArticleAdapter;
import com.zenvator.humanities.api.article.ArticleStoreListRequest;
import com.zenvator.humanities.api.article.StoreArticleRequest;
import com.zenvator.humanities.classroom.StoreRequest;
import com.zenvator.humanities.model.Article;
import com.zenvator.humanities.ui.course.CoursePDFActivity;
import com.zenvator.humanities.ui.course.CourseVideoActivity;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuCreator;
import com.zenvator.widget.swipemenulistview.SwipeMenuItem;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class ArticleMyStoreActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private SwipeMenuListView storeList;

    /**
     * Holds the loaded pages. Its last item supplies the paging cursor, so clearing it resets
     * paging.
     */
    private ArticleAdapter storeAdapter;

    /**
     * refresh reloads from the start and replaces the list; otherwise the next page is appended.
     * showLoading only chooses whether the request shows a dialog.
     */
    private void loadStores(final boolean refresh, boolean showLoading) {
        ArticleStoreListRequest request = new ArticleStoreListRequest(this);
        // Captured before the request, so onSuccess decides whether to clear based on the list as
        // it was when the page was requested.
        final Article lastItem = storeAdapter.getLastItem();
        // With no item to continue from, a load-more is sent with an empty last id and its result
        // replaces the list, just like a refresh.
        if (refresh || lastItem == null) {
            request.setLastId("");
        } else {
            request.setLastId(lastItem.getStoreId());
        }
        request.setResultListener(new HttpRequestTask.ResultListener<List<Article>>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                // On failure the list is left as is; only the pending refresh or load-more
                // indicator is closed as failed.
                showShortToast(msg);
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<Article> result) {
                if (refresh || lastItem == null) {
                    storeAdapter.clear();
                }
                storeAdapter.addAll(result);
                // Load-more is offered only once at least one full page is shown. Example: a first
                // page of 12 disables it, while a first page of 20 enables it.
                refreshLayout.setEnableLoadMore(storeAdapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else if (result.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        request.executeWithDialog(showLoading);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadStores(true, false);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadStores(false, false);
            }
        });
        storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch by sort. Sort 1 is an article, opened as text only when its type is 1.
                // Sort 2 is a course, opened as PDF for type 1 or video for type 2. Any other sort
                // or type does nothing.
                Article article = (Article) parent.getItemAtPosition(position);
                int sort = article.getArticleSort();
                int articleType = article.getArticleType();
                String articleId = article.getArticleId();
                switch (sort) {
                    case 1:
                        // The article is marked read even when its type opens no screen.
                        storeAdapter.addReadId(article.getArticleId());
                        Intent textIntent = new Intent();
                        textIntent.putExtra("articleId", articleId);
                        if (articleType == 1) {
                            textIntent.setClass(view.getContext(), ArticleTextActivity.class);
                            // Started for a result so onActivityResult can see the change flag
                            // that ArticleTextActivity sets after a store toggle.
                            startActivityForResult(textIntent, 0);
                        }
                        break;
                    case 2:
                        Intent intent = new Intent();
                        intent.putExtra("id", articleId);
                        intent.putExtra("select", true);
                        if (articleType == 1) {
                            intent.setClass(view.getContext(), CoursePDFActivity.class);
                            startActivityForResult(intent, 0);
                        } else if (articleType == 2) {
                            intent.setClass(view.getContext(), CourseVideoActivity.class);
                            startActivityForResult(intent, 0);
                        }
                        break;
                }
            }
        });
        // Every row gets the same single delete item with id 1, regardless of position or view
        // type.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public List<SwipeMenuItem> create(int position, int viewType) {
                List<SwipeMenuItem> menuList = new ArrayList<>();
                SwipeMenuItem deleteItem = new SwipeMenuItem();
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                deleteItem.setWidth(AutoLayoutUtils.scaleWidth(ArticleMyStoreActivity.this, 30));
                deleteItem.setTitle(getString(2131690135));
                deleteItem.setTitleSize(AutoLayoutUtils.scaledSize(ArticleMyStoreActivity.this, 34.0F));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setId(1);
                menuList.add(deleteItem);
                return menuList;
            }
        };
        storeList.setMenuCreator(creator);
        storeList.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenuItem menuItem) {
                // The article is captured as final so the success callback removes that object,
                // not whatever sits at this position by then.
                final Article article = storeAdapter.getItem(position);
                int sort = article.getArticleSort();
                switch (sort) {
                    case 1:
                        StoreArticleRequest articleRequest = new StoreArticleRequest(ArticleMyStoreActivity.this);
                        // false unstores the article, as in ArticleTextActivity's toggle. The row
                        // is removed only after the request succeeds.
                        articleRequest.setArticleStore(article.getArticleId(), false);
                        articleRequest.setResultListener(new HttpRequestTask.ResultListener<Void>() {
                            @Override
                            public void onFailure(String sysTime, String msg, int failureCode) {
                                showShortToast(msg);
                            }

                            @Override
                            public void onSuccess(String sysTime, String msg, Void result) {
                                showShortToast(msg);
                                storeAdapter.remove(article);
                            }
                        });
                        articleRequest.executeWithDialog(true);
                        break;
                    case 2:
                        // Courses go through StoreRequest with false, using the article id as the
                        // class id. For any other sort the delete tap does nothing.
                        StoreRequest storeRequest = new StoreRequest(ArticleMyStoreActivity.this, false);
                        storeRequest.setClassId(article.getArticleId());
                        storeRequest.setResultListener(new HttpRequestTask.ResultListener<Void>() {
                            @Override
                            public void onFailure(String sysTime, String msg, int failureCode) {
                                showShortToast(msg);
                            }

                            @Override
                            public void onSuccess(String sysTime, String msg, Void result) {
                                showShortToast(msg);
                                storeAdapter.remove(article);
                            }
                        });
                        storeRequest.executeWithDialog(true);
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        setTitleResWithBack(2131689935, true);
        // The adapter must exist before loadStores runs, because loadStores reads the adapter's
        // last item.
        storeAdapter = new ArticleAdapter(this);
        storeAdapter.setSortTagVisible(true);
        storeList.setAdapter(storeAdapter);
        loadStores(true, true);
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        storeList = findViewById(R.id.id_listview);
        EmptyLayout emptyLayout = findViewById(R.id.layout_empty);
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        // The list shows the empty layout whenever the adapter has no rows.
        storeList.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return 2131492892;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // change is set by ArticleTextActivity after a store toggle, so the whole list is
            // reloaded from the start.
            if (data.getBooleanExtra("change", false)) {
                loadStores(true, true);
            }
            String id = data.getStringExtra("id");
            int fileType = data.getIntExtra("fileType", 0);
            // An id extra opens a further screen: fileType 1 for PDF, 2 for video. It is again
            // started for a result, so that screen's result also comes back here.
            if (!TextUtils.isEmpty(id)) {
                Intent intent = new Intent();
                intent.putExtra("id", id);
                if (fileType == 1) {
                    intent.setClass(this, CoursePDFActivity.class);
                } else if (fileType == 2) {
                    intent.setClass(this, CourseVideoActivity.class);
                }
                startActivityForResult(intent, 0);
            }
        }
    }
}
