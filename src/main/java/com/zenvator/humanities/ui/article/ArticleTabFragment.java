package com.zenvator.humanities.ui.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.SubjectInfo;
import app.request.HttpRequestTask;
import app.util.BroadcastActions;
import app.util.ListUtils;

import com.zenvator.base.BaseFragment;
import com.zenvator.humanities.R;
import com.zenvator.humanities.subject.HomeListLoader;
import com.zenvator.humanities.ui.subject.SubjectActivity;
import com.zenvator.widget.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 人文关怀Tab界面
 */
public class ArticleTabFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ImageView subjectButton;
    private ViewPager viewPager;
    private SubjectPagerAdapter pagerAdapter;
    private View netBrokenView;

    private List<SubjectInfo> subjects;
    private List<String> unreadSubjectIds = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_tab;
    }

    @Override
    protected void initViews() {
        tabLayout = findView(R.id.tabLayout);
        subjectButton = findView(R.id.subject_button);
        viewPager = findView(R.id.viewPager);
        pagerAdapter = new SubjectPagerAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        netBrokenView = findView(R.id.network_broken);
    }

    @Override
    protected void initData() {
        unreadSubjectIds = (ArrayList<String>) getArguments().get("unreadList");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.pushArticleAction);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectivityReceiver, intentFilter);

        //加载主题列表
        HomeListLoader request = new HomeListLoader(getActivity(), 1);
        request.setResultListener(new HttpRequestTask.ResultListener<ArrayList<SubjectInfo>>() {
            @Override
            public void onSuccess(String sysTime, String msg, ArrayList<SubjectInfo> result) {
                if (getSessionStore().hasArticleSubject()) {
                    subjects = getSessionStore().getArticleSubjects(1);
                } else {
                    getSessionStore().saveArticleSubjects(1, result);
                    getSessionStore().setHasArticleSubject();
                    subjects = result;
                }
                //主题列表元素完全相同,就忽略更新
                if (!ListUtils.isEqual(subjects, pagerAdapter.getSubjects())) {
                    pagerAdapter.setSubjects(subjects);
                    pagerAdapter.setUnreadState(0, false);

                    List<String> tempList = new ArrayList<>();
                    for (int index = 0; index < subjects.size(); index++) {
                        SubjectInfo subjectInfo = subjects.get(index);
                        boolean isUnread = unreadSubjectIds.contains(subjectInfo.getId());
                        tabLayout.setTabUnreadVisible(isUnread, index + 1);
                        if (isUnread) {
                            tempList.add(subjectInfo.getId());
                        }
                    }
                    unreadSubjectIds = tempList;
                }
            }

            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showToast(msg);
            }
        });
        request.executeWithDialog(true);
    }

    @Override
    protected void initListeners() {
        subjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SubjectActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        netBrokenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), NetBrokenActivity.class);
                startActivity(intent);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (tabLayout != null) {
                    pagerAdapter.setUnreadState(position, tabLayout.isTabUnreadVisible(position));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取当前选择的subjectId
        String selectId = pagerAdapter.getSubjectId(viewPager.getCurrentItem());

        //获取订阅主题列表
        subjects = getSessionStore().getArticleSubjects(1);
        //主题列表元素完全相同,就忽略更新
        if (!ListUtils.isEqual(subjects, pagerAdapter.getSubjects())) {
            //先切换到首页
            viewPager.setCurrentItem(0, false);
            pagerAdapter.setSubjects(subjects);//更新界面
            //恢复之前选中的界面
            for (int index = 0; index < pagerAdapter.getCount(); index++) {
                if (selectId.equals(pagerAdapter.getSubjectId(index))) {
                    viewPager.setCurrentItem(index, false);
                    break;
                }
            }

            List<String> tempList = new ArrayList<>();
            for (int index = 0; index < subjects.size(); index++) {
                SubjectInfo subjectInfo = subjects.get(index);
                boolean isUnread = unreadSubjectIds.contains(subjectInfo.getId());
                tabLayout.setTabUnreadVisible(isUnread, index + 1);
                if (isUnread) {
                    tempList.add(subjectInfo.getId());
                }
            }
            unreadSubjectIds = tempList;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁广播
        getActivity().unregisterReceiver(connectivityReceiver);
    }

    /**
     * 广播接受者
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.pushArticleAction.equals(action)) {
                String subjectId = intent.getStringExtra("subjectId");
                updateSubjectUnread(true, subjectId);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // 检查网络连接
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                        netBrokenView.setVisibility(View.GONE);
                    } else {
                        netBrokenView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * 判断是否包含主题
     *
     * @param subjectId 主题标识ID
     * @return 是否包含当前主题
     */
    public boolean containsSubject(String subjectId) {
        for (SubjectInfo subjectInfo : subjects) {
            if (subjectId.equals(subjectInfo.getId())) {
                return true;
            }
        }
        return false;
    }

    public void updateSubjectUnread(boolean unread, String subjectId) {
        if (unread) {
            unreadSubjectIds.add(subjectId);
        } else {
            unreadSubjectIds.remove(subjectId);
        }

        if (tabLayout != null) {
            for (int i = 0; i < subjects.size(); i++) {
                if (subjectId.equals(subjects.get(i).getId())) {
                    tabLayout.setTabUnreadVisible(unread, i + 1);
                    break;
                }
            }
        }
    }

    private static class SubjectPagerAdapter extends FragmentPagerAdapter {

        private Context context;
        private List<SubjectInfo> subjects = new ArrayList<>();
        private HashMap<String, ArticleListFragment2> fragments = new HashMap<>();
        private ArticleListFragment homeFragment = new ArticleListFragment();

        private SubjectPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        private List<SubjectInfo> getSubjects() {
            return subjects;
        }

        private String getSubjectId(int position) {
            return isHomePosition(position) ? "" : subjects.get(position - 1).getId();
        }

        private boolean isHomePosition(int position) {
            return position == 0;
        }

        private void setUnreadState(int position, boolean isUnread) {
            if (isHomePosition(position)) {
                if (homeFragment.isAdded()) {
                    homeFragment.reloadIfNeeded(isUnread);
                }
            } else {
                ArticleListFragment2 currentFragment = fragments.get(getSubjectId(position));
                if (currentFragment.isAdded()) {
                    currentFragment.reloadIfNeeded(isUnread);
                }
            }
        }

        private void setSubjects(List<SubjectInfo> subjects) {
            this.subjects.clear();
            this.subjects.addAll(subjects);

            HashMap<String, ArticleListFragment2> tempMap = new HashMap<>();
            //使用已有的Fragment对象
            for (SubjectInfo subjectInfo : subjects) {
                if (fragments.containsKey(subjectInfo.getId())) {
                    //存在订阅主题对应的fragment,直接添加
                    tempMap.put(subjectInfo.getId(), fragments.get(subjectInfo.getId()));
                } else {
                    ArticleListFragment2 currentFragment = new ArticleListFragment2();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("subject", subjectInfo);
                    currentFragment.setArguments(bundle);
                    tempMap.put(subjectInfo.getId(), currentFragment);
                }
            }
            fragments = tempMap;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return subjects.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return isHomePosition(position) ? context.getString(R.string.humanities_subject_home) :
                    subjects.get(position - 1).getSubjectName();
        }

        @Override
        public Fragment getItem(int position) {
            return isHomePosition(position) ? homeFragment : fragments.get(getSubjectId(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // Pages are kept by subject, so a reordered subject keeps its own page.
            return getSubjectId(position).hashCode();
        }
    }
}
