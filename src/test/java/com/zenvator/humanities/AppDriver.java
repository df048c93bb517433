/*
 * A shared harness that keeps one StubServer and the activity shown last in static fields. A test
 * calls pointAtServer first, then launch or start. waitUntil and waitFor repeat step, which
 * advances the main looper clock and launches any activity the app asked to start, updating
 * current as it goes. drain ends a test by letting AsyncTask work finish so its answers are
 * delivered. logIn chains these helpers to reach a built home screen.
 */
package com.zenvator.humanities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import app.userconfig.UserConfig;

import appserver.StubServer;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Does the host's part for tests and the start: the server stand-in on a loopback port, the server settings pointed
 * at it, and the activities the app starts launched in turn while the main looper runs.
 */
public final class AppDriver {
    /**
     * Started at most once, by pointAtServer, and never stopped here.
     */
    private static StubServer server;
    /**
     * Set by start, reset by pointAtServer and compared against by waitFor.
     */
    private static Activity current;

    private AppDriver() {
    }

    /** Starts the server stand-in once, clears the session an earlier test left in the store and points the settings at it. */
    public static StubServer pointAtServer() throws IOException {
        if (server == null) {
            server = StubServer.start();
        }
        UserConfig config = UserConfig.getInstance();
        // Clears the session first, so an earlier test's login does not carry over.
        config.clearUserData();
        config.putBoolean("receiveJpush", true); // push on, as on a fresh install
        // Runs whatever the clearing posted before the addresses are rewritten.
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : new String[]{"ip_port", "user_port", "user_security_port"}) {
            config.putString(key, server.baseUrl(key));
        }
        // Cleared so that waitFor cannot match a screen left over from an earlier test.
        current = null;
        return server;
    }

    /** Launches the app and logs in through the login screen with the seeded account; returns the home screen, its tabs built. */
    public static HomeActivity logIn() throws Exception {
        launch();
        // After a cleared session the app is expected to reach the login screen, and this blocks
        // until it does.
        Activity login = waitFor(com.zenvator.humanities.ui.login.LoginActivity.class);
        ((android.widget.EditText) login.findViewById(R.id.et_user_code)).setText("13800138000");
        ((android.widget.EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        final HomeActivity home = waitFor(HomeActivity.class);
        // The shadow gives access to the tab specs by tag.
        final ShadowTabHost tabs = Shadow.extract(home.findViewById(android.R.id.tabhost));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the tabs are built once the notify request is answered
                return tabs.getSpecByTag(home.getString(R.string.text_mine)) != null;
            }
        });
        return home;
    }

    /** Launches the app the way the launcher does, from its launcher intent. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            // The intent must name an explicit component. A missing class becomes an
            // AssertionError that fails the test.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, and makes it visible.
            current = Robolectric.buildActivity(type, intent).setup().get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (its clock too), follows the activities started meanwhile, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Twenty seconds of wall time. The failure message names the screen shown, which helps
        // when the app stops elsewhere.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            step();
            if (System.currentTimeMillis() > end) {
                fail("the app did not get there; it shows " + current);
            }
        }
    }

    /** Waits until the app shows an activity of the given type, and returns it. */
    public static <T extends Activity> T waitFor(final Class<T> type) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isInstance matches subclasses too, and never matches while current is null.
                return type.isInstance(current);
            }
        });
        return type.cast(current);
    }

    /** One round: the main looper 50 ms on, a started activity launched, a pause for the worker threads. */
    public static void step() throws InterruptedException {
        // Advancing the clock by 50 ms lets delayed posts run as well as queued ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // getNextStartedActivity takes the intent off the queue, so each start is launched once.
        // Intents without a component, such as implicit views, are dropped.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            start(next);
        }
        // The sleep gives worker threads time to post their answers.
        Thread.sleep(10);
    }

    /** After a test: lets the requests still running finish and hand on their answers, so none lands in the next test. */
    public static void drain() throws InterruptedException {
        // The AsyncTask pool is read as a ThreadPoolExecutor so that its active count and its
        // queue can be checked.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Activity current() {
        return current;
    }
}
