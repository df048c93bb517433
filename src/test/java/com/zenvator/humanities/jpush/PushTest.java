/*
 * Robolectric tests of the app's JPush handling. Each test sends the broadcast the SDK would
 * deliver and checks which home tab shows its red dot, what the receiver broadcasts in turn, and
 * whether the settings switch stops delivery. fresh() points the app at a stub server and turns
 * pushes back on in the shared UserConfig store. home() logs in and brings the tabs to a state
 * where dots can appear. push() idles the main looper after sending, so the receiver has already
 * run when the assertions read the tab views.
 */
package com.zenvator.humanities.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.FragmentTabHost;

import app.userconfig.UserConfig;
import appserver.StubServer;

import cn.jpush.android.api.JPushInterface;

import com.zenvator.humanities.AppDriver;
import com.zenvator.humanities.HomeActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.receiver.JPushReceiver;
import com.zenvator.humanities.ui.center.SettingActivity;
import com.zenvator.humanities.ui.login.YibaoStartActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * This is the Robolectric application that every broadcast and activity start goes through.
     * Its shadow records these, and the assertions read them back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by home(). indicator() and dot() read tab specs through it, so they can only be used
     * after home() has run.
     */
    private FragmentTabHost tabHost;

    /** As a fresh install: the store that UserConfig keeps across tests may hold another test's "receiveJpush". */
    private static StubServer fresh() throws Exception {
        // The returned StubServer is the one the app now talks to. Only
        // registrationIdReachesTheServer queries it afterwards.
        StubServer server = AppDriver.pointAtServer();
        UserConfig.getInstance().putBoolean("receiveJpush", true);
        return server;
    }

    /** A push as the JPush SDK hands it to the app: a notification when it has an alert, else a custom message. */
    private void push(String alert, String extra) {
        // setPackage limits delivery to receivers in this app's own package.
        Intent intent = new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName());
        // A null alert leaves the ALERT extra out entirely rather than setting it to null.
        if (alert != null) {
            intent.putExtra("cn.jpush.android.ALERT", alert);
        }
        // extra may be null. putExtra then maps the key to a null string, which is how the
        // malformed-input test sends a push with no payload.
        app.sendBroadcast(intent.putExtra("cn.jpush.android.EXTRA", extra));
        // Idling the main looper runs the receiver and whatever it posts before push returns, so
        // callers can assert straight away without waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in and waits for the home tabs, then goes to the "mine" tab so that the others can show dots. */
    private HomeActivity home() throws Exception {
        // logIn returns once the home activity exists, but its tabs are added later. So the tab
        // host is polled until the mine tab's spec exists, and indicator() returns null until
        // then.
        HomeActivity home = AppDriver.logIn();
        tabHost = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return indicator(R.string.text_mine) != null;
            }
        });
        // Robolectric's TabHost changes tabs only when told: the first tab's subjects load as on a device
        tabHost.setCurrentTab(0);
        // Waits until UserConfig holds article subjects, so that the first tab's load has finished
        // before any push arrives.
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserConfig.getInstance().hasArticleSubject();
            }
        });
        // Selects tabs 1, 2 and 3 in turn and steps after each so its fragment is created. Ending
        // on tab 3 leaves the read, learn and chat tabs unselected.
        for (int tab = 1; tab <= 3; tab++) {
            tabHost.setCurrentTab(tab);
            AppDriver.step();
        }
        return home;
    }

    /** Robolectric's TabHost keeps the tabs' specs, not the TabWidget. */
    private View indicator(int titleId) {
        // The spec is found by its tag, which is the tab's title string. A missing spec yields
        // null instead of an exception, and home()'s wait relies on that.
        TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(tabHost)).getSpecByTag(app.getString(titleId));
        return spec == null ? null : ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
    }

    /**
     * Index 0, 1 and 2 map to the read, learn and chat tabs, which the tests pair with push sorts
     * 1, 2 and 3. Any other index throws ArrayIndexOutOfBoundsException. The result is the red_dot
     * view's visibility, so VISIBLE or GONE in these tests.
     */
    private int dot(int tab) {
        int[] titles = {R.string.text_read, R.string.text_learn, R.string.text_chat};
        return indicator(titles[tab]).findViewById(R.id.red_dot).getVisibility();
    }

    /**
     * JUnit runs this after every test, including one that failed.
     */
    @After
    public void drain() throws InterruptedException {
        AppDriver.drain();
    }

    @Test
    public void registrationIdReachesTheServer() throws Exception {
        final StubServer server = fresh();
        AppDriver.logIn();
        // The registration ID must be non-empty straight after login. The wait then polls the stub
        // server until the registration stored for the logged-in account's mobile equals it, so a
        // slow upload does not fail the test.
        final String id = JPushInterface.getRegistrationID(app);
        assertFalse(id.isEmpty());
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return id.equals(server.registrationOf("13800138000"));
            }
        });
    }

    @Test
    public void pushesOfEachSortShowTheirTabsDot() throws Exception {
        fresh();
        home();
        assertEquals(View.GONE, dot(0));
        // A sort 1 payload with no alert is sent as a custom message and lights the read tab's
        // dot.
        push(null, "{\"sort\":1,\"subjectId\":\"1\",\"articleId\":\"11\"}");
        assertEquals(View.VISIBLE, dot(0));
        assertEquals(View.GONE, dot(1));
        push("新课程", "{\"sort\":2,\"subjectId\":\"1\",\"classId\":\"22\"}");
        assertEquals(View.VISIBLE, dot(1));
        // The last recorded broadcast is the one the receiver sent for the sort 2 push. It carries
        // the payload's subjectId, and carries classId under the key "id".
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("1", sent.getStringExtra("subjectId"));
        assertEquals("22", sent.getStringExtra("id"));
        assertEquals(View.GONE, dot(2));
        // A sort 3 push lights the chat tab's dot, at index 2.
        push("新消息", "{\"sort\":3,\"subjectId\":\"2\",\"activityId\":\"32\"}");
        assertEquals(View.VISIBLE, dot(2));
    }

    @Test
    public void missingOrMalformedExtrasAreIgnored() throws Exception {
        fresh();
        home();
        // The count taken before the five pushes must grow by exactly 5, one for each push's own
        // broadcast. So the receiver sends nothing further for any of these payloads, and no dot
        // appears.
        int sent = shadowOf(app).getBroadcastIntents().size();
        push(null, null);
        push("通知", null);
        push(null, "not json");
        // A non-numeric sort, and a payload with no sort at all, complete the malformed cases
        // after a null payload and text that is not JSON.
        push("通知", "{\"sort\":\"x\",\"subjectId\":\"1\"}");
        push(null, "{\"subjectId\":\"1\"}");
        assertEquals(sent + 5, shadowOf(app).getBroadcastIntents().size());
        assertEquals(View.GONE, dot(0));
        assertEquals(View.GONE, dot(1));
    }

    @Test
    public void settingsSwitchStopsAndResumesPush() throws Exception {
        fresh();
        HomeActivity home = home();
        home.findViewById(R.id.view_setting).performClick();
        // waitFor blocks until a SettingActivity has been started by the click on the home screen.
        SettingActivity setting = AppDriver.waitFor(SettingActivity.class);
        View receive = setting.findViewById(R.id.receive_push_switch);

        // The first click stops JPush, and the same sort 2 push then leaves the learn dot gone.
        // The second click resumes it, and that push shows the dot, so the switch works in both
        // directions.
        receive.performClick();
        assertTrue(JPushInterface.isPushStopped(app));
        push(null, "{\"sort\":2,\"subjectId\":\"1\"}");
        assertEquals(View.GONE, dot(1));

        receive.performClick();
        assertFalse(JPushInterface.isPushStopped(app));
        push(null, "{\"sort\":2,\"subjectId\":\"1\"}");
        assertEquals(View.VISIBLE, dot(1));
    }

    @Test
    public void otherVersionsReceiverOpensItsStartScreen() {
        // This runs with no login and no server. A notification-opened broadcast addressed
        // explicitly to JPushReceiver, with an empty JSON object as its extra, must start
        // YibaoStartActivity.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setClass(app, JPushReceiver.class)
                .putExtra("cn.jpush.android.EXTRA", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns the start the receiver requested, or null if it started
        // nothing.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(YibaoStartActivity.class.getName(), started.getComponent().getClassName());
    }
}
