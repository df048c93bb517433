package com.zenvator.humanities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import base.common.utils.JPushActions;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.data.request.HomeDataRequest;
import com.zenvator.humanities.ui.article.ArticleFragment;
import com.zenvator.humanities.ui.course.CourseFragment;
import com.zenvator.humanities.ui.msg.MessageFragment;
import com.zenvator.humanities.user.profile.ProfileFragment;

import java.util.ArrayList;

public class YibaoHomeActivity extends BaseActivity {
    /**
     * The three arrays are parallel: index i gives one tab's title, icon and fragment, so they
     * must keep the same order and length.
     */
    static final int tabTitleResIds[] = new int[]{
            R.string.article,
            R.string.course,
            R.string.message,
            R.string.me
    };
    static final int tabIconResIds[] = new int[]{
            R.drawable.yb_tab_button_article,
            R.drawable.yb_tab_button_course,
            R.drawable.yb_tab_button_message,
            R.drawable.yb_tab_button_me
    };
    static final Class tabFragmentClasses[] = new Class[]{
            ArticleFragment.class,
            CourseFragment.class,
            MessageFragment.class,
            ProfileFragment.class
    };

    FragmentTabHost tabHost;
    /**
     * Sized from the title array, one slot per tab.
     */
    View[] tabIconViews = new View[tabTitleResIds.length];
    TextView[] tabTitleViews = new TextView[tabTitleResIds.length];
    ArrayList<Integer> tabIds = new ArrayList<>();
    ArrayList<String> tabTags = new ArrayList<>();

    private BroadcastReceiver jpushReceiver = new HomePushReceiver(YibaoHomeActivity.this);

    @Override
    public void onBackPressed() {
        // Keeps the home activity alive in the background instead of finishing it.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in initData.
        unregisterReceiver(jpushReceiver);
        base.common.net.RequestManager.getInstance().release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are not consumed here, so default handling adjusts the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return false;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        // 注册广播接收
        IntentFilter filter = new IntentFilter();
        filter.addAction(JPushActions.ACTION_ARTICLE);
        filter.addAction(JPushActions.ACTION_CLASSROOM);
        filter.addAction(JPushActions.ACTION_ACTIVITY);
        // These are the three actions JPushReceiver broadcasts for notifications.
        registerReceiver(jpushReceiver, filter);

        // 开启了推送接收时恢复 JPush
        if (getSpHelper().getBoolean("receiveJpush", true)) {
            getSpHelper().resumePush();
        }

        //处理主页各类数据
        HomeDataRequest dataRequest = new HomeDataRequest(this);
        dataRequest.setOnResultListener(new HomeDataListener(this));
        dataRequest.setOnPostRequestListener(new HomePostRequestListener(YibaoHomeActivity.this));
        dataRequest.execute(true);
    }

    @Override
    protected void setupTabs() {
        // Below 6.0 the default status bar background set by the base class stays, since dark
        // icons are not available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarBackground(android.R.color.transparent);
            setLightStatusBar(true);
        }

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.setOnTabChangedListener(new HomeTabChangeListener(this));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_yibao_home;
    }
}
