/*
 * Checks that a first start with a cleared session lands on the login screen, and that the login
 * content is laid out below the status bar view.
 */
package com.zenvator.humanities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zenvator.humanities.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void drain() throws InterruptedException {
        // Lets running requests finish, so that none of them answers during the next test.
        AppDriver.drain();
    }

    @Test
    public void firstStartReachesTheLoginScreen() throws Exception {
        AppDriver.pointAtServer();
        AppDriver.launch();
        AppDriver.waitFor(LoginActivity.class);
    }

    @Test
    public void contentStartsBelowTheStatusBarView() throws Exception {
        AppDriver.pointAtServer();
        AppDriver.launch();
        Activity login = AppDriver.waitFor(LoginActivity.class);
        View bar = login.findViewById(R.id.status_bar_view);
        int[] at = new int[2];
        // The debug icon's position in the window gives the top of the content.
        login.findViewById(R.id.iv_debug).getLocationInWindow(at);
        assertTrue(bar.getHeight() > 0);
        // The bar must have real height, and the content must start at or below its bottom edge.
        assertTrue(at[1] >= bar.getBottom());
    }
}
