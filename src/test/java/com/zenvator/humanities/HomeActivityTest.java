/*
 * Logs in through AppDriver against a StubServer owned by this class and checks the home screen's
 * tab red dots, tab switching, the back behaviour and pushes that arrive early. Each test starts
 * its own StubServer, and the After method drains pending requests and stops it. The dot helper
 * reads the red_dot view inside the indicator of the tab whose tag is the given title.
 */
package com.zenvator.humanities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentTabHost;

import com.zenvator.humanities.ui.msg.MsgSubjectFragment;

import app.userconfig.UserConfig;
import app.util.BroadcastActions;

import appserver.StubServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * A new StubServer is started in every test and stopped after it.
     */
    private static StubServer server;

    /** The seeded account has unopened pushes for articles, courses and messages (sort 1, 2, 3). */
    @Test
    public void notifySortPutsRedDotsOnTabsSelectingOneClearsItAndBackKeepsTheTask() throws Exception {
        ownServer();
        HomeActivity home = AppDriver.logIn();
        FragmentTabHost tabHost = home.findViewById(android.R.id.tabhost);
        // The read tab is selected first, so its dot is hidden even though the seeded pushes would
        // mark it.
        tabHost.setCurrentTab(0);
        assertEquals(View.GONE, dot(home, R.string.text_read));
        assertEquals(View.VISIBLE, dot(home, R.string.text_learn));
        assertEquals(View.VISIBLE, dot(home, R.string.text_chat));
        assertEquals(View.GONE, dot(home, R.string.text_mine));

        tabHost.setCurrentTab(2);
        // One step lets the tab change take effect before the dots are read.
        AppDriver.step();
        assertEquals(View.GONE, dot(home, R.string.text_chat));
        assertEquals(View.VISIBLE, dot(home, R.string.text_learn));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.text_chat))
                instanceof MsgSubjectFragment);

        // Back moves the task to the back and keeps the home screen open.
        home.onBackPressed();
        assertTrue(!home.isFinishing());
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }

    /** A course or message push while the notify request is still out, before the tabs are built. */
    @Test
    public void aPushBeforeTheTabsAreBuiltIsTakenAndTheTabsFollow() throws Exception {
        ownServer();
        AppDriver.logIn();
        final HomeActivity home;
        // A loopback socket on a free port with a backlog of 1 is never accepted from, so a
        // request sent to it gets no answer while the block runs.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Only the address used for the notify request is redirected, and the login has
            // already taken place.
            UserConfig.getInstance().putString("ip_port", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            home = (HomeActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
            home.sendBroadcast(new Intent(BroadcastActions.pushCourseAction));
            home.sendBroadcast(new Intent(BroadcastActions.pushMsgAction));
            // The broadcasts are delivered while the notify request is still outstanding.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Closing the socket ends the pending request. The wait then requires the tabs to be built
        // anyway.
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf((FragmentTabHost) home.findViewById(android.R.id.tabhost)).getSpecByTag(home.getString(R.string.text_mine)) != null;
            }
        });
    }

    @After
    public void stopServer() throws InterruptedException {
        AppDriver.drain();
        server.stop();
    }

    /** A stand-in of this test's own, so what other tests open doesn't show here. */
    private static void ownServer() throws Exception {
        // pointAtServer clears the session and starts the shared StubServer if needed. The three
        // addresses are then overwritten with this test's own StubServer.
        AppDriver.pointAtServer();
        server = StubServer.start();
        for (String key : new String[]{"ip_port", "user_port", "user_security_port"}) {
            UserConfig.getInstance().putString(key, server.baseUrl(key));
        }
    }

    private static int dot(HomeActivity home, int title) {
        FragmentTabHost tabHost = home.findViewById(android.R.id.tabhost);
        return shadowOf(shadowOf(tabHost).getSpecByTag(home.getString(title))).getIndicatorAsView()
                .findViewById(R.id.red_dot).getVisibility();
    }
}
