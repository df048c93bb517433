/*
 * Builds the four-tab home screen and keeps a red dot on each tab that has unread content.
 * initViews sets up the FragmentTabHost, and its tab change listener clears the dot of the tab the
 * user opens. initData registers a receiver for three push actions, turns push on if the stored
 * flag allows it, and sends a notify request. The tabs themselves are only created in that
 * request's finish callback, which also marks dots from the returned sort list. Until then
 * tabRedDots holds nulls, so every place that shows or hides a dot depends on the tabs having been
 * built first.
 */
package com.zenvator.humanities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import app.request.HttpRequestTask;
import app.request.RequestQueue;
import app.util.BroadcastActions;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.mine.MineFragment;
import com.zenvator.humanities.notice.DoctorNotifyRequest;
import com.zenvator.humanities.ui.article.ArticleTabFragment;
import com.zenvator.humanities.ui.course.CourseSubjectFragment;
import com.zenvator.humanities.ui.msg.MsgSubjectFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * Home screen with four tabs. The three static arrays below are parallel and indexed by tab
 * position 0 to 3, so their lengths and order must match.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Registered in initData and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver tabReceiver;

    private FragmentTabHost tabHost;
    private static final int[] tabTitleIds = new int[]{R.string.text_read, R.string.text_learn, R.string.text_chat, R.string.text_mine};
    private static final int[] tabIconIds = new int[]{R.drawable.msg_selector, R.drawable.learn_selector, R.drawable.chat_selector, R.drawable.mine_selector};
    private static final Class[] tabFragments = new Class[]{ArticleTabFragment.class, CourseSubjectFragment.class, MsgSubjectFragment.class, MineFragment.class};
    /**
     * One slot per tab, filled only when the notify request finishes; every slot stays null until
     * then.
     */
    private View[] tabRedDots = new View[tabTitleIds.length];
    private TextView[] tabCounts = new TextView[tabTitleIds.length];
    /**
     * One-based tab numbers from the notify answer. It starts empty, so if no answer arrives the
     * loop in onFinish marks no tab.
     */
    private ArrayList<Integer> sortIds = new ArrayList<>();
    /**
     * Subject ids from the notify answer, handed to every tab fragment under the "unreadList"
     * argument key.
     */
    private ArrayList<String> subjectList = new ArrayList<>();

    /**
     * A push shows a tab's red dot only when that tab is not the current one. One that comes before
     * the tabs are built marks nothing: the notify request's answer marks the tabs then.
     */
    public HomeActivity() {
        tabReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BroadcastActions.pushArticleAction.equals(action)) {
                    if (tabHost.getCurrentTab() != 0) {
                        String subjectId = intent.getStringExtra("subjectId");
                        // The tag is the tab title string given in addTab, so the two must stay
                        // the same. A FragmentTabHost fragment exists only once its tab has been
                        // shown, so a null here means nothing is marked.
                        ArticleTabFragment fragment = (ArticleTabFragment) getSupportFragmentManager().findFragmentByTag(getString(tabTitleIds[0]));
                        if (fragment != null && fragment.containsSubject(subjectId)) {
                            tabRedDots[0].setVisibility(View.VISIBLE);
                        }
                    }
                } else if (BroadcastActions.pushCourseAction.equals(action)) {
                    // The null check keeps pushes that arrive before the tabs are built from
                    // throwing.
                    if (tabHost.getCurrentTab() != 1 && tabRedDots[1] != null) {
                        tabRedDots[1].setVisibility(View.VISIBLE);
                    }
                } else if (BroadcastActions.pushMsgAction.equals(action)) {
                    if (tabHost.getCurrentTab() != 2 && tabRedDots[2] != null) {
                        tabRedDots[2].setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initData() {
        /* 注册Receiver */
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.pushArticleAction);
        filter.addAction(BroadcastActions.pushCourseAction);
        filter.addAction(BroadcastActions.pushMsgAction);
        registerReceiver(tabReceiver, filter);

        /*获取是否接收推送标记*/
        boolean receiveJpush= getSessionStore().getBoolean("receiveJpush",true);
        //判断是否接收推送，如果接收则开启推送功能
        if (receiveJpush){
            getSessionStore().resumePush();
        }
        HttpRequestTask<Map<String, Object>> task = new DoctorNotifyRequest(this);
        task.setResultListener(new HttpRequestTask.ResultListener<Map<String, Object>>() {
            @Override
            public void onSuccess(String sysTime, String msg, Map<String, Object> result) {
                // Both values are cast unchecked from the answer map; the keys and element types
                // must match what DoctorNotifyRequest puts in.
                subjectList = (ArrayList<String>) result.get("subjectList");
                sortIds = (ArrayList<Integer>) result.get("sortList");
            }

            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {

            }
        });
        task.setOnPostRequestListener(new HttpRequestTask.RequestCallback() {
            @Override
            public void onFinish() {
                // A single Bundle is shared by all four tabs, so each fragment gets the same
                // unread subject list.
                Bundle data = new Bundle();
                data.putSerializable("unreadList", subjectList);

                LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                TabWidget tabWidget = tabHost.getTabWidget();
                for (int i = 0; i < tabTitleIds.length; i++) {
                    View indicator = inflater.inflate(R.layout.tab_host_widget_indicator, tabWidget, false);
                    ImageView iconView = indicator.findViewById(R.id.image);
                    TextView textView = indicator.findViewById(R.id.text);
                    tabRedDots[i] = indicator.findViewById(R.id.red_dot);
                    tabCounts[i] = indicator.findViewById(R.id.count_text);

                    iconView.setImageResource(tabIconIds[i]);
                    textView.setText(tabTitleIds[i]);
                    AutoLayoutUtils.apply(indicator);

                    // Each tab's id is its localized title, which is the same string the receiver
                    // uses to look up the article fragment.
                    TabHost.TabSpec spec = tabHost.newTabSpec(getString(tabTitleIds[i]))
                            .setIndicator(indicator);
                    tabHost.addTab(spec, tabFragments[i], data);
                }
                /*sortIds中的数据从1开始，对应tab的序号从0开始， 所以减一*/
                for (int id : sortIds) {
                    if (tabHost.getCurrentTab() != id - 1) {
                        tabRedDots[id - 1].setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        task.executeWithDialog(true);
    }

    @Override
    protected void initViews() {
        // Status bar colour and light mode are only set on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(android.R.color.transparent);
            setStatusBarLightMode(true);
        }

        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.frame_layout);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Clears the dot of the newly current tab. This relies on tabRedDots having been
                // filled, which holds because tabs exist only after onFinish.
                tabRedDots[tabHost.getCurrentTab()].setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only the first tab keeps a transparent status bar with light mode; every
                    // other tab turns light mode off.
                    setStatusBarColor(tabHost.getCurrentTab() == 0 ? android.R.color.transparent : 2131231064);
                    setStatusBarLightMode(tabHost.getCurrentTab() == 0);
                }
            }
        });
    }

    @Override
    protected void setListeners() {

    }

    /* 屏蔽物理返回按键，只将应用退到后台 */
    @Override
    public void onBackPressed() {
        // Back never finishes the home screen; the whole task is moved to the background instead.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(tabReceiver);

        // Stops the request queue returned by getInstance when the home screen is destroyed.
        RequestQueue.getInstance().shutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are left unhandled by returning false, so the system adjusts the music
        // stream set just before.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
