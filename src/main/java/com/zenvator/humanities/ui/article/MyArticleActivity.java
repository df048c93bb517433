package com.zenvator.humanities.ui.article;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.adapter.ArticleAdapter;
import com.zenvator.humanities.model.Article;
import com.zenvator.humanities.api.article.UserArticlesRequest;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

import app.request.HttpRequestTask;

/**
 * 我的文章列表界面
 */
public class MyArticleActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ArticleAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_article;
    }

    @Override
    protected void initViews() {
        setTitleResWithBack(R.string.my_article_title, true);
        refreshLayout = findViewById(R.id.refreshLayout);
        listView = findViewById(R.id.listView);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        adapter = new ArticleAdapter(this);
        listView.setAdapter(adapter);
        loadArticles(true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.loadReadIds();
    }

    private void loadArticles(final boolean refresh, boolean showDialog) {
        UserArticlesRequest request = new UserArticlesRequest(this);
        final Article lastItem = adapter.getLastItem();
        if (refresh || lastItem == null) {
            request.setLastId("");
        } else {
            request.setLastId(lastItem.getArticleId());
        }
        request.setResultListener(new HttpRequestTask.ResultListener<List<Article>>() {
            @Override
            public void onSuccess(String sysTime, String msg, List<Article> result) {
                if (refresh || lastItem == null) {
                    adapter.clear();
                }
                adapter.addAll(result);
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    if (result.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showShortToast(msg);
                if (refresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
        request.executeWithDialog(showDialog);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadArticles(true, false);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadArticles(false, false);
            }
        });

        //列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = (Article) parent.getItemAtPosition(position);
                adapter.addReadId(article.getArticleId());
                if (article.getArticleType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("articleId", article.getArticleId());
                    intent.setClass(view.getContext(), ArticleTextActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
