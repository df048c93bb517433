package com.zenvator.humanities.ui.article;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvator.humanities.R;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.autolayout.widget.AutoLinearLayout;
import com.zenvator.base.BaseFragment;
import com.zenvator.humanities.adapter.ArticleAdapter;
import com.zenvator.humanities.model.Article;
import com.zenvator.humanities.model.ArticleBanner;
import com.zenvator.humanities.api.article.ArticleHomeRequest;
import com.zenvator.humanities.ui.course.CoursePDFActivity;
import com.zenvator.humanities.ui.course.CourseVideoActivity;
import com.zenvator.humanities.ui.msg.MsgInfoActivity;
import com.zenvator.widget.CircleFlowIndicator;
import com.zenvator.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.request.HttpRequestTask;
import app.util.BitmapUtils;

/**
 * 文章列表界面
 */
public class ArticleListFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ArticleAdapter articleAdapter;

    private View headerView;
    private ViewPager bannerPager;
    private CircleFlowIndicator bannerIndicator;

    private BannerAdapter bannerAdapter;

    private LayoutInflater inflater;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_list;
    }

    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(getActivity());
        refreshLayout = findView(R.id.refreshLayout);
        listView = findView(R.id.listView);

        EmptyLayout emptyLayout = findView(R.id.emptyLayout);
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        listView.setEmptyView(emptyLayout);

        headerView = inflater.inflate(R.layout.item_banner, listView, false);
        bannerPager = headerView.findViewById(R.id.bannerPager);
        bannerIndicator = headerView.findViewById(R.id.circleFlowIndicator);
        bannerAdapter = new BannerAdapter();
        bannerPager.setAdapter(bannerAdapter);

        //根据标注调整视图
        AutoLayoutUtils.apply(headerView);
        //默认不显示
        headerView.setVisibility(View.GONE);
        //绑定headerView
        LinearLayout header = new AutoLinearLayout(getActivity());
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.addView(headerView);
        listView.addHeaderView(header, null, false);
    }

    @Override
    protected void initData() {
        articleAdapter = new ArticleAdapter(getActivity());
        listView.setAdapter(articleAdapter);

        loadArticles(true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        //加载已读列表的标识
        articleAdapter.loadReadIds();
    }

    public void reloadIfNeeded(boolean hasUnread) {
        if (hasUnread || articleAdapter.isEmpty()) {
            loadArticles(true, true);
        }
    }

    /**
     * 加载首页文章列表
     */
    private void loadArticles(final boolean refresh, boolean showDialog) {
        ArticleHomeRequest request = new ArticleHomeRequest(getActivity());
        final Article lastItem = articleAdapter.getLastItem();
        if (refresh || lastItem == null) {
            request.setLastId("");
        } else {
            request.setLastId(lastItem.getId());
        }
        request.setResultListener(new HttpRequestTask.ResultListener<Map<String, Object>>() {
            @Override
            public void onSuccess(String sysTime, String msg, Map<String, Object> result) {
                List<Article> articleList = (List<Article>) result.get("articles");
                List<ArticleBanner> articleBanners = (List<ArticleBanner>) result.get("loops");
                if (refresh || lastItem == null) {
                    articleAdapter.clear();
                    if (!articleBanners.isEmpty()) {
                        bannerAdapter.setBanners(articleBanners);
                        //给虚拟轮播图设定初始值
                        if (bannerAdapter.getCount() > 1) {
                            bannerPager.setCurrentItem(1, false);
                        }
                        bannerIndicator.setCount(articleBanners.size());
                        bannerIndicator.setSelection(0);
                        headerView.setVisibility(View.VISIBLE);
                    } else {
                        headerView.setVisibility(View.GONE);
                    }
                    //取消所有主题的未读数据
                    ((ArticleTabFragment) getParentFragment()).updateSubjectUnread(false, "");
                }
                articleAdapter.addAll(articleList);
                refreshLayout.setEnableLoadMore(articleAdapter.getCount() >= 20);
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    if (articleList.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showToast(msg);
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
    protected void initListeners() {
        //轮播页面切换事件
        bannerPager.addOnPageChangeListener(new BannerPageListener());
        //刷新加载事件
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
                articleAdapter.addReadId(article.getArticleId());
                //如果是文本文章
                if (article.getArticleType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("articleId", article.getArticleId());
                    intent.setClass(view.getContext(), ArticleTextActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private class BannerPageListener extends ViewPager.SimpleOnPageChangeListener {
        private int position;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && bannerAdapter.getCount() > 1) {
                if (position == bannerAdapter.getCount() - 1) {
                    bannerPager.setCurrentItem(1, false);
                }

                if (position == 0) {
                    bannerPager.setCurrentItem(bannerAdapter.getCount() - 2, false);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            int selection = bannerIndicator.getCount();
            if (position == 0) {
                selection -= 1;
            } else if (position == selection + 1) {
                selection = 0;
            } else {
                selection = position - 1;
            }
            bannerIndicator.setSelection(selection);
            this.position = position;
        }
    }

    private class BannerAdapter extends PagerAdapter {

        private List<ArticleBanner> banners = new ArrayList<>();
        private List<View> bannerViews = new ArrayList<>();

        @Override
        public int getItemPosition(Object object) {
            //刷新列表
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = bannerViews.get(position);
            container.addView(view);
            return view;
        }

        private void setBanners(List<ArticleBanner> banners) {
            this.banners.clear();
            this.bannerViews.clear();
            if (banners != null && !banners.isEmpty()) {
                //添加虚拟轮播
                this.banners.addAll(banners);
                if (banners.size() > 1) {
                    this.banners.add(0, banners.get(banners.size() - 1));
                    this.banners.add(banners.get(0));
                }
            }

            for (int i = 0; i < this.banners.size(); i++) {
                View view = inflater.inflate(R.layout.layout_banner_item, bannerPager, false);
                view.setId(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArticleBanner banner = BannerAdapter.this.banners.get(view.getId());
                        //跳转文章、课堂、活动
                        int type = banner.getArticleSort();
                        //文章类型
                        int articleType = banner.getArticleType();
                        String id = banner.getArticleId();
                        switch (type) {
                            case 1:
                                articleAdapter.addReadId(banner.getArticleId());
                                Intent articleIntent = new Intent();
                                articleIntent.putExtra("articleId", id);
                                if (articleType == 1) {
                                    articleIntent.setClass(view.getContext(), ArticleTextActivity.class);
                                    startActivityForResult(articleIntent, 0);
                                }
                                break;
                            case 2://课堂、视频
                                Intent intent = new Intent();
                                intent.putExtra("id", id);
                                if (articleType == 1) {//pdf
                                    intent.setClass(view.getContext(), CoursePDFActivity.class);
                                    startActivity(intent);
                                } else if (articleType == 2) {//视频
                                    intent.setClass(view.getContext(), CourseVideoActivity.class);
                                    startActivity(intent);
                                }
                                break;
                            case 3:
                                Intent activityIntent = new Intent();
                                activityIntent.putExtra("activityId", id);
                                activityIntent.setClass(view.getContext(), MsgInfoActivity.class);
                                startActivity(activityIntent);
                                break;
                            default:
                                break;
                        }
                    }
                });

                //更新视图
                ArticleBanner currentBanner = this.banners.get(i);
                ((TextView) view.findViewById(R.id.banner_title)).setText(currentBanner.getTitle());
                View videoHintView = view.findViewById(R.id.videoHintView);
                videoHintView.setVisibility(currentBanner.getArticleType() == 2 ? View.VISIBLE : View.GONE);
                ImageView imageView = view.findViewById(R.id.imgBanner);
                BitmapUtils.loadImage(imageView, currentBanner.getTitlePicture(), R.drawable.ic_default);
                bannerViews.add(view);
            }
            notifyDataSetChanged();
        }
    }
}
