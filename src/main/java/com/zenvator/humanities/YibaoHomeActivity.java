/*
 * Builds the app's tabbed home screen. Parallel arrays give each tab its title, icon and fragment,
 * and a FragmentTabHost swaps those fragments inside the realtabcontent container. A receiver
 * listens for the three push broadcasts that the push receiver sends. initData registers that
 * receiver, resumes push delivery if the user allows it, and loads home data behind a dialog.
 * onDestroy unregisters the receiver and shuts down the shared request queue.
 */
package com.zenvator.humanities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import androidx.fragment.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.util.BroadcastActions;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.notice.DoctorNotifyRequest;
import com.zenvator.humanities.ui.article.ArticleTabFragment;
import com.zenvator.humanities.ui.course.CourseSubjectFragment;
import com.zenvator.humanities.ui.msg.MsgSubjectFragment;
import com.zenvator.humanities.mine.MineFragment;

import java.util.ArrayList;

public class YibaoHomeActivity extends BaseActivity {
    /**
     * The three tab arrays are read by position, so index 0 is the article tab in each of them;
     * they must keep the same length and order.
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
            ArticleTabFragment.class,
            CourseSubjectFragment.class,
            MsgSubjectFragment.class,
            MineFragment.class
    };

    FragmentTabHost tabHost;
    /**
     * Sized from the title array, giving one red-dot view and one count view per tab.
     */
    View[] tabRedDots = new View[tabTitleResIds.length];
    TextView[] tabCounts = new TextView[tabTitleResIds.length];
    ArrayList<Integer> tabIds = new ArrayList<>();
    ArrayList<String> subjectList = new ArrayList<>();

    private BroadcastReceiver jpushReceiver = new HomePushReceiver(YibaoHomeActivity.this);

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the home screen
        // stays alive.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in initData; a receiver left registered would keep this
        // destroyed activity referenced.
        unregisterReceiver(jpushReceiver);
        app.request.RequestQueue.getInstance().shutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Makes the hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Returning false leaves the key unhandled here, so the system applies it to the
                // stream set above.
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
        filter.addAction(BroadcastActions.pushArticleAction);
        filter.addAction(BroadcastActions.pushCourseAction);
        filter.addAction(BroadcastActions.pushMsgAction);
        registerReceiver(jpushReceiver, filter);

        // 开启了推送接收时恢复 JPush
        if (getSessionStore().getBoolean("receiveJpush", true)) {
            getSessionStore().resumePush();
        }

        //处理主页各类数据
        DoctorNotifyRequest dataRequest = new DoctorNotifyRequest(this);
        dataRequest.setResultListener(new HomeDataListener(this));
        dataRequest.setOnPostRequestListener(new HomePostRequestListener(YibaoHomeActivity.this));
        dataRequest.executeWithDialog(true);
    }

    @Override
    protected void setListeners() {
        // Light status bar mode exists only from API 23, so the transparent bar with dark icons is
        // applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(android.R.color.transparent);
            setStatusBarLightMode(true);
        }

        tabHost = findViewById(android.R.id.tabhost);
        // FragmentTabHost needs setup with a fragment manager and a content container before any
        // tab is added.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.setOnTabChangedListener(new HomeTabChangeListener(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_yibao_home;
    }
}
