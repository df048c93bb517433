/*
 * Shows one subject's articles as a paged list inside a pull-to-refresh layout. Pull-to-refresh
 * and load-more gestures, and outside callers through reloadIfNeeded, all go through loadArticles.
 * loadArticles builds a SubjectArticlesRequest from the subject id and the id of the adapter's
 * last article. Its success callback either replaces or extends the adapter's contents, then
 * switches load-more on or off. The adapter's contents therefore act as the paging cursor. Tapping
 * an item marks it read and, for text articles, opens the article screen.
 */
package com.zenvator.humanities.ui.article;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseFragment;
import com.zenvator.humanities.R;
import com.zenvator.humanities.adapter.ArticleAdapter;
import com.zenvator.humanities.model.Article;
import com.zenvator.humanities.api.article.SubjectArticlesRequest;
import com.zenvator.widget.EmptyLayout;

import app.model.SubjectInfo;
import app.request.HttpRequestTask;

import java.util.List;

public class ArticleListFragment2 extends BaseFragment {

    private SmartRefreshLayout refreshLayout;

    private ListView articleListView;

    private ArticleAdapter articleAdapter;

    private SubjectInfo subject;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_list2;
    }

    @Override
    protected void initViews() {
        refreshLayout = findView(R.id.refresh_layout);

        articleListView = findView(R.id.list_view);
        EmptyLayout emptyView = findView(R.id.empty_view);
        emptyView.setEmptyImageVisibility(View.VISIBLE);
        articleListView.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        // Precondition: the fragment must be created with arguments holding a SubjectInfo under
        // "subject", because loadArticles calls subject.getId() on every request.
        subject = (SubjectInfo) getArguments().get("subject");
        articleAdapter = new ArticleAdapter(getActivity());
        articleListView.setAdapter(articleAdapter);
    }

    // refresh 是否刷新数据源, showDialog 是否显示加载对话框
    public void loadArticles(final boolean refresh, final boolean showDialog) {
        final Context context = getActivity();
        SubjectArticlesRequest articlesRequest = new SubjectArticlesRequest(context);
        // The last item is captured before the request is sent. The callback tests this captured
        // value, not whatever the adapter holds when the response arrives.
        final Article lastArticle = articleAdapter.getLastItem();
        if (!refresh && lastArticle != null) {
            // Load-more sends the last article's id as the cursor. For example, an adapter ending
            // in article "a40" requests the page after "a40".
            articlesRequest.setSubjectAndLastId(subject.getId(), lastArticle.getArticleId());
        } else {
            // A refresh, or an empty adapter, sends an empty last id, which asks for the first
            // page.
            articlesRequest.setSubjectAndLastId(subject.getId(), "");
        }
        articlesRequest.setResultListener(new HttpRequestTask.ResultListener<List<Article>>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showToast(msg);
                // On failure the adapter is left untouched. Only the gesture that started the
                // request is ended, with false marking it as failed.
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<Article> list) {
                // An empty adapter counts as a refresh, so the first page replaces the list
                // instead of appending to it. The cast requires getParentFragment() to be an ArticleTabFragment.
                if (refresh || lastArticle == null) { // refresh
                    articleAdapter.clear();
                    ((ArticleTabFragment) ArticleListFragment2.this.getParentFragment()).updateSubjectUnread(false, subject.getId());
                }
                articleAdapter.addAll(list);
                // Load-more stays on only while the list holds at least 20 items. A first page of
                // 12 switches it off; a first page of 20 keeps it on.
                refreshLayout.setEnableLoadMore(articleAdapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else if (list.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        articlesRequest.executeWithDialog(showDialog);
    }

    // 强制刷新或列表为空时重新加载
    public void reloadIfNeeded(boolean forceRefresh) {
        // Loads the first page with a loading dialog when the caller forces it or nothing has been
        // loaded yet. Otherwise the current list is kept as it is.
        if (forceRefresh || articleAdapter.isEmpty()) {
            loadArticles(true, true);
        }
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Gesture-driven loads pass showDialog false.
                loadArticles(true, false);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadArticles(false, false);
            }
        });

        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = (Article) parent.getItemAtPosition(position);
                // Every tapped article is marked read. Only articles of type 1 go on to open
                // ArticleTextActivity with their id under "articleId"; other types are only marked
                // read.
                articleAdapter.addReadId(article.getArticleId());
                if (article.getArticleType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("articleId", article.getArticleId());
                    intent.setClass(view.getContext(), ArticleTextActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter's read ids are reloaded after the base call, every time the fragment resumes.
        articleAdapter.loadReadIds();
    }
}
