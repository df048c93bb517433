package com.zenvator.humanities;

import com.zenvator.humanities.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void drain() throws InterruptedException {
        AppDriver.drain();
    }

    @Test
    public void firstStartReachesTheLoginScreen() throws Exception {
        AppDriver.pointAtServer();
        AppDriver.launch();
        AppDriver.waitFor(LoginActivity.class);
    }
}
