package com.zenvator.humanities.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTabHost;

import app.userconfig.UserConfig;
import appserver.StubServer;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zenvator.humanities.AppDriver;
import com.zenvator.humanities.HomeActivity;
import com.zenvator.humanities.R;
import com.zenvator.photopicker.PhotoPreviewActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MsgTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** As a fresh install: the store that UserConfig keeps across tests may hold another test's "receiveJpush". */
    private static StubServer fresh() throws Exception {
        StubServer server = AppDriver.pointAtServer();
        UserConfig.getInstance().putBoolean("receiveJpush", true);
        return server;
    }

    /** A custom message as the JPush SDK hands it to the app. */
    private void push(String extra) {
        Intent intent = new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName());
        app.sendBroadcast(intent.putExtra("cn.jpush.android.EXTRA", extra));
        // Idling the main looper delivers the broadcast and runs what it posts, so the caller can
        // assert straight after push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForRows(final ListView list, final int count) throws Exception {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may still be null when polling starts. The count must match exactly,
                // so the wait also holds while the list has more rows than asked for.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** A pull down (refresh) or up (load more) once the layout has settled, as a user would. */
    private static void pull(final SmartRefreshLayout layout, boolean down) throws Exception {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.getState() == RefreshState.None;
            }
        });
        // autoRefresh and autoLoadMore report whether the layout started the action. Waiting for
        // RefreshState.None first keeps a pull from being refused while an earlier refresh or load
        // is still finishing.
        assertTrue(down ? layout.autoRefresh() : layout.autoLoadMore());
    }

    private static View row(ListView list, int position) {
        // Builds the row from the adapter, so the check reflects the adapter's data at that moment
        // and not whichever children the ListView has laid out. This is why each dot check calls
        // it again.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Set by openSubject3; the first test later registers an observer on subjects' adapter.
     */
    private HomeActivity home;
    private ListView subjects;

    private MsgListActivity openSubject3() throws Exception {
        home = AppDriver.logIn();
        final FragmentTabHost tabHost = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric's TabHost keeps the tabs' specs (not the TabWidget) and changes tabs only when told
                return ((ShadowTabHost) Shadow.extract(tabHost)).getSpecByTag(app.getString(R.string.text_mine)) != null;
            }
        });
        // Only switches once the tab specs exist; the code below then expects the fragment tagged
        // text_chat to be the one showing.
        tabHost.setCurrentTab(2);
        // Runs the fragment transaction the tab switch queued; without it the fragment's view may
        // not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.text_chat)).getView();
        subjects = (ListView) tab.findViewById(R.id.listView);
        // Row index 2 below is taken to be subject 3, as the pushed subjectId and the opened
        // list's extras bear out.
        waitForRows(subjects, 3);
        // subject 3 has had no push, so no dot; a push for it marks it
        assertEquals(View.GONE, row(subjects, 2).findViewById(R.id.unreadDot).getVisibility());
        push("{\"sort\":3,\"subjectId\":\"3\",\"activityId\":\"70\"}");
        assertEquals(View.VISIBLE, row(subjects, 2).findViewById(R.id.unreadDot).getVisibility());
        subjects.performItemClick(row(subjects, 2), 2, 0);
        // The dot clears on the tap itself, before the list activity is even awaited.
        assertEquals(View.GONE, row(subjects, 2).findViewById(R.id.unreadDot).getVisibility());
        // Returns the MsgListActivity the tap started, which both list tests go on to use.
        return AppDriver.waitFor(MsgListActivity.class);
    }

    @After
    public void drain() throws InterruptedException {
        AppDriver.drain();
    }

    @Test
    public void messagesTabMarksPushedSubjectsAndOpensTheirList() throws Exception {
        fresh();
        MsgListActivity msgList = openSubject3();
        assertEquals("3", msgList.getIntent().getStringExtra("subjectId"));
        assertEquals("医学史", msgList.getIntent().getStringExtra("title"));
        // back with the subject's newest message, which its row takes and is drawn again with
        waitForRows((ListView) msgList.findViewById(R.id.listView), 21);
        // A one-element array, so the anonymous observer can record the call.
        final boolean[] redrawn = {false};
        subjects.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        // Hands MsgListActivity's result back to home as if it had finished. The observer must be
        // registered before this call, or the notification would be missed.
        shadowOf(home).receiveResult(msgList.getIntent(), shadowOf(msgList).getResultCode(), shadowOf(msgList).getResultIntent());
        assertTrue(redrawn[0]);
    }

    @Test
    public void messageListPagesRefreshesOnPullAndOnItsOwnPushesAndOpensAMessage() throws Exception {
        fresh();
        MsgListActivity msgList = openSubject3();
        ListView list = (ListView) msgList.findViewById(R.id.listView);
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) msgList.findViewById(R.id.refreshLayout);
        // 21 messages: a first page of 20 (plus the list's header row), then one more
        waitForRows(list, 21);
        // Load more fetches the last message: 20 + 1 + header = 22 rows.
        pull(refreshLayout, false);
        waitForRows(list, 22);
        // A pull down reloads only the first page, so the count drops back to 21. The second load
        // more proves that paging starts again after a refresh.
        pull(refreshLayout, true);
        waitForRows(list, 21);
        pull(refreshLayout, false);
        waitForRows(list, 22);
        // a push for another subject leaves the list alone; one for this subject reloads its first page
        push("{\"sort\":3,\"subjectId\":\"1\"}");
        // Checked at once, since push has already run the broadcast's handling on the main looper.
        assertEquals(22, list.getAdapter().getCount());
        push("{\"sort\":3,\"subjectId\":\"3\"}");
        waitForRows(list, 21);

        // Row 0 is the header row (see the count of 21), so row 1 is the first message; it is
        // expected to carry activityId 70.
        row(list, 1).findViewById(R.id.container).performClick();
        MsgInfoActivity info = AppDriver.waitFor(MsgInfoActivity.class);
        assertEquals("70", info.getIntent().getStringExtra("activityId"));
    }

    @Test
    public void messagePageLoadsOffersImagePreviewAndRetriesWhenStartedOffline() throws Exception {
        fresh();
        AppDriver.logIn();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored before the retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see itself offline when the activity starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MsgInfoActivity info = (MsgInfoActivity) AppDriver.start(new Intent(app, MsgInfoActivity.class).putExtra("activityId", "33"));
        final WebView page = (WebView) info.findViewById(R.id.contentView);
        View retry = info.findViewById(R.id.retryView);
        AppDriver.step();
        assertEquals(View.VISIBLE, retry.getVisibility());
        // While offline, nothing was loaded into the WebView.
        assertEquals(null, shadowOf(page).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/activity/33.html"));
        assertEquals(View.GONE, retry.getVisibility());

        // the page's scripts hand its markup to the app, then a tap on its image opens the preview
        String html;
        // Robolectric's WebView records URLs but runs no page or script. The test therefore
        // fetches the markup itself and calls the page's JavaScript interfaces by hand.
        try (InputStream in = new URL(url).openStream()) {
            // With \A as the delimiter, the whole stream is one token.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The greedy leading .* makes this the src of the last <img>. With no <img> at all, the
        // whole markup comes back unchanged, and the preview assertion below fails.
        String image = html.replaceAll("(?s).*<img src=\"([^\"]*)\".*", "$1");
        Object source = shadowOf(page).getJavascriptInterface("local_obj");
        java.lang.reflect.Method showSource = source.getClass().getMethod("showSource", String.class);
        // Needed because invoking even a public method through reflection fails if its class is
        // not public.
        showSource.setAccessible(true);
        showSource.invoke(source, "<head>" + html + "</head>");
        Object images = shadowOf(page).getJavascriptInterface("imageListener");
        java.lang.reflect.Method tap = images.getClass().getMethod("startShowImageActivity", String.class);
        tap.setAccessible(true);
        tap.invoke(images, image);
        // The image tap starts the preview through the application, so its intent is taken from
        // the application's queue of started activities.
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(image, preview.getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTO_PATHS).get(0));
    }

    @Test
    public void aMessageTheServerDoesNotKnowShowsItsReasonAndLoadsNothing() throws Exception {
        fresh();
        AppDriver.logIn();
        final MsgInfoActivity info = (MsgInfoActivity) AppDriver.start(new Intent(app, MsgInfoActivity.class).putExtra("activityId", "999"));
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "消息不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(null, shadowOf((WebView) info.findViewById(R.id.contentView)).getLastLoadedUrl());
        // The activity stays open on the failed load rather than finishing.
        assertFalse(info.isFinishing());
    }
}
