/*
 * Drives the update prompt, the APK download, forced-update exits, the crash handler and the photo
 * grid through AppDriver and a shared StubServer whose offered version each test sets. A Process
 * shadow turns killProcess into a ProcessEnded exception, so a test that expects the app to end
 * catches that exception instead of losing the JVM. setUp reads the installed version name and
 * mounts external storage, and tearDown drains running requests and resets the offer. updateScreen
 * walks from the launcher through the update alert to the update screen and returns that screen
 * for the update tests.
 */
package com.zenvator.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.net.upload.HttpCallback;
import app.userconfig.UserConfig;

import appserver.StubServer;

import com.zenvator.humanities.AppDriver;
import com.zenvator.library.R;
import com.zenvator.photopicker.PhotoGridActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateAndCrashTest.EndingProcess.class)
public class UpdateAndCrashTest {

    /** Where the app ends its process, this ends the call instead, so System.exit after it is never reached. */
    @Implements(Process.class)
    public static class EndingProcess extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            // The exception climbs out through the app code that asked for the kill, up to the
            // looper call or the handler call the test made.
            throw new ProcessEnded();
        }
    }

    /**
     * It is unchecked, so it passes through app methods that declare no exceptions.
     */
    static class ProcessEnded extends RuntimeException {
    }

    private StubServer server;
    private String current;
    /**
     * Kept so that the forced-update test can check that the launcher screen finishes.
     */
    private Activity launcher;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.pointAtServer();
        // Passing this version as the minimum makes the update optional, while passing "9.9.9"
        // makes it forced.
        current = UserConfig.getInstance().getVersionName();
        // The app sees external storage as available, which the download needs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws InterruptedException {
        AppDriver.drain();
        // Resets the offer to 1.0.0 for both versions, so the next test starts from the same
        // offer.
        server.offerVersion("1.0.0", "1.0.0");
    }

    /** The launcher's version check offers the update; its alert's update button opens the update screen. */
    private UpdateApkActivity updateScreen(String minVersion, String changeLogStart) throws Exception {
        server.offerVersion("9.9.9", minVersion);
        launcher = AppDriver.launch();
        UpdateApkAlertActivity alert = AppDriver.waitFor(UpdateApkAlertActivity.class);
        String text = ((TextView) alert.findViewById(R.id.tv_content)).getText().toString();
        // The change log starts with text that depends on the update type and ends with the
        // StubServer's notes. The text is the assertion message.
        assertTrue(text, text.startsWith(changeLogStart) && text.endsWith("修复已知问题\n优化文章阅读体验"));
        alert.findViewById(R.id.b_positive).performClick();
        UpdateApkActivity update = AppDriver.waitFor(UpdateApkActivity.class);
        assertTrue(alert.isFinishing());
        assertEquals(3, ((ListView) update.findViewById(R.id.list)).getAdapter().getCount());
        return update;
    }

    @Test
    public void updateDownloadsTheApkWithProgressAndHandsItToTheInstaller() throws Exception {
        // Optional update: the change log starts with the content for the "other" type.
        UpdateApkActivity update = updateScreen(current, update().getString(R.string.yb_new_version_type_other_content));
        ProgressBar progress = update.findViewById(R.id.progress_horizontal);
        update.findViewById(R.id.btnUpdate).performClick();
        int maxProgress = 0;
        Intent installer = null;
        long end = System.currentTimeMillis() + 20000;
        // Runs the main looper one task at a time, so progress is sampled between each posted
        // update, and sleeps while the looper is idle to let the download thread work. The loop
        // ends once a VIEW intent has been started, or after 20 seconds.
        while (installer == null && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            maxProgress = Math.max(maxProgress, progress.getProgress());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // The intent is only peeked at, not taken, and only an ACTION_VIEW intent counts as
            // the installer.
            installer = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }
        // The highest sampled progress reaching 100 shows that the bar was driven to completion.
        assertEquals(100, maxProgress);
        Uri apk = installer.getData();
        assertEquals("content", apk.getScheme());
        assertEquals("com.zenvator.humanities.fileProvider", apk.getAuthority());
        assertEquals("/external_files/sample_doctor.apk", apk.getPath()); // the app's own folder
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer needs read permission on the content URI to open the APK through the file
        // provider.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider really serves the file, and it has at least one byte.
        assertTrue(update.getContentResolver().openInputStream(apk).read() >= 0);
        assertTrue(update.isFinishing());
    }

    /** The download's callback is anonymous: nothing holds it once the call has ended, yet its outcome arrives. */
    @Test
    public void aCallbackNothingElseHoldsStillGetsItsOutcome() {
        final boolean[] failed = {false};
        // The callback is created and invoked directly with no call object. A collection runs
        // before the main looper delivers the error.
        new HttpCallback() {
            @Override
            public void onResult(int code, String body, String message) {
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        }.onFailure(null, new IOException("no network"));
        System.gc();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed[0]);
    }

    /**
     * The application context, used for string resources before any screen exists.
     */
    private static android.content.Context update() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        // An empty prefix accepts any change log start.
        final UpdateApkActivity update = updateScreen(current, "");
        // The screen was opened for 9.9.9, and the StubServer's offer moves on before the click.
        server.offerVersion("9.9.10", current); // the offered file is gone
        update.findViewById(R.id.btnUpdate).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update.getString(R.string.yb_upload_apk_failed_toast).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failure the button is enabled again for a retry, and the screen stays open.
        assertTrue(update.findViewById(R.id.btnUpdate).isEnabled());
        assertFalse(update.isFinishing());
    }

    @Test
    public void aForcedUpdateKeepsTheUserOnTheUpdateScreenAndBackEndsTheApp() throws Exception {
        // A minimum equal to the offered version forces the update, and the launcher screen is
        // finished.
        UpdateApkActivity update = updateScreen("9.9.9", update().getString(R.string.yb_new_version_type_103_content));
        assertTrue(launcher.isFinishing());
        // Back does not leave the screen at once. It shows the toast and ends the app after a
        // delay.
        update.onBackPressed();
        assertEquals(update.getString(R.string.yb_version_low_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
        try {
            // Advancing the looper clock by one second runs the delayed exit, which arrives here
            // as ProcessEnded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            fail("the app did not end");
        } catch (ProcessEnded expected) {
            assertTrue(update.isFinishing());
        }
    }

    @Test
    public void cancellingAForcedUpdateEndsTheApp() throws Exception {
        // Forced update again, but the user cancels from the alert instead of opening the update
        // screen.
        server.offerVersion("9.9.9", "9.9.9");
        AppDriver.launch();
        UpdateApkAlertActivity alert = AppDriver.waitFor(UpdateApkAlertActivity.class);
        alert.onBackPressed();
        assertEquals(alert.getString(R.string.yb_version_low_toast), ShadowToast.getTextOfLatestToast());
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            fail("the app did not end");
        } catch (ProcessEnded expected) {
            assertTrue(alert.isFinishing());
        }
    }

    @Test
    public void anUncaughtExceptionShowsTheToastAndEndsTheApp() throws Exception {
        Activity screen = AppDriver.launch();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The application installs itself as the default uncaught-exception handler.
        assertSame(RuntimeEnvironment.getApplication(), handler);
        try {
            // The handler is called on the test thread. It shows the toast and finishes the screen
            // before killing the process.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            fail("the app did not end");
        } catch (ProcessEnded expected) {
            assertEquals(screen.getString(R.string.yb_app_exception_exit_toast), ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void photoGridOpensFromAnExplicitIntent() throws Exception {
        UserConfig.getInstance().putString("userId", "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGridActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("pictureList", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg")));
        // AppDriver.start builds the activity that the explicit component names and passes the
        // intent's extras through.
        Activity grid = AppDriver.start(intent);
        // The title shows the count of pictures passed in, here 2.
        assertEquals(grid.getString(R.string.yb_all_photo_count, 2), ((TextView) grid.findViewById(R.id.tvTitle)).getText().toString());
        grid.findViewById(R.id.tvRight).performClick();
        // The right-hand button returns the same list as the activity result.
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg"), shadowOf(grid).getResultIntent().getStringArrayListExtra("pictureList"));
    }
}
