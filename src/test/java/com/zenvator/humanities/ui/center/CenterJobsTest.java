/*
 * Robolectric tests of the mine tab and the settings screens. They cover the profile and avatar
 * upload, password and mobile changes by SMS code, feedback, cache clearing, the version check,
 * the agreement and manual pages, and logout. setUp points the app at a StubServer before every
 * test. Most tests log in through AppDriver and start SettingActivity directly via settings().
 * Screens started for a result are chained by hand with deliver(). open() waits for the new
 * activity to be running, while clickAndGetStarted() only reads the intent that Robolectric
 * recorded.
 */
package com.zenvator.humanities.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import app.userconfig.UserConfig;

import appserver.StubServer;

import com.zenvator.base.LoadUrlActivity;
import com.zenvator.base.VersionActivity;
import com.zenvator.humanities.AppDriver;
import com.zenvator.humanities.HomeActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.mine.MineFragment;
import com.zenvator.humanities.ui.article.ArticleMyStoreActivity;
import com.zenvator.humanities.ui.article.MyArticleActivity;
import com.zenvator.humanities.ui.login.MobilePasswordActivity;
import com.zenvator.photopicker.PhotoEditActivity;
import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.widget.LabelTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CenterJobsTest {

    /**
     * This is the UserConfig singleton that the app itself reads and writes. Tests seed values in
     * it and read back what the screens stored.
     */
    private final UserConfig store = UserConfig.getInstance();
    /**
     * Set fresh before every test. changeAccount reads SMS codes from it, and the logout test
     * holds its monitor.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.pointAtServer();
    }

    /** Switches the home screen to the mine tab and returns its fragment. */
    private static MineFragment mineTab(HomeActivity home) throws Exception {
        final FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getCurrentTab() >= 0; // the tabs are built once the notify request is answered
            }
        });
        // Tab 3 is the mine tab. The step lets its fragment be created before it is looked up by
        // its title tag.
        tabs.setCurrentTab(3);
        AppDriver.step();
        return (MineFragment) home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.text_mine));
    }

    /** Hands the result the finished activity set to the activity that started it for result. */
    private static void deliver(Activity from, Activity to) {
        // Asserts that the source has finished first, so a result is passed on only after that
        // activity has set it and closed.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static Class<?> clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when nothing was started, and Intent.class for an intent with no component.
        // Otherwise it returns the class the component names. It does not wait, so it only sees
        // starts that the click made at once.
        return next == null ? null : next.getComponent() == null ? Intent.class : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A component naming an unknown class fails the test instead of propagating a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    @After
    public void drain() throws InterruptedException {
        AppDriver.drain();
    }

    @Test
    public void mineTabShowsTheStoredNameAndAvatarAndOpensItsScreens() throws Exception {
        HomeActivity home = AppDriver.logIn();
        // The avatar URL is stored after login but before the tab is shown, so the tab reads it.
        // The image view must carry it as its id_tag_glid_key tag.
        store.putString("userAvatar", "http://127.0.0.1/files/a.png");
        MineFragment mine = mineTab(home);
        assertEquals(home.getString(R.string.text_mine), ((TextView) mine.getView().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("王医生", ((TextView) mine.getView().findViewById(R.id.text_name)).getText().toString());
        assertEquals("http://127.0.0.1/files/a.png", mine.getView().findViewById(R.id.image_avatar).getTag(com.zenvator.library.R.id.id_tag_glid_key));
        // All four rows are clicked on the home activity, and each is checked by the recorded
        // start intent alone.
        assertEquals(MyProfileActivity.class, clickAndGetStarted(home, R.id.view_profile));
        assertEquals(ArticleMyStoreActivity.class, clickAndGetStarted(home, R.id.view_store));
        assertEquals(MyArticleActivity.class, clickAndGetStarted(home, R.id.view_my_article));
        assertEquals(SettingActivity.class, clickAndGetStarted(home, R.id.view_setting));
    }

    /** LinearLayout's constructor applies a layout's gravity before the content text exists. */
    @Test
    public void aLabelTextViewWithAGravityInflates() {
        // buildAttributeSet supplies a gravity attribute, so the constructor runs with it. Text
        // set afterwards must read back unchanged.
        LabelTextView view = new LabelTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.gravity, "center_vertical").build());
        view.setText("北京");
        assertEquals("北京", view.getText().toString());
    }

    @Test
    public void profileShowsTheDoctorAndANewAvatarIsCroppedUploadedStoredAndShown() throws Exception {
        final HomeActivity home = AppDriver.logIn();
        MineFragment mine = mineTab(home);
        home.findViewById(R.id.view_profile).performClick();
        final MyProfileActivity profile = AppDriver.waitFor(MyProfileActivity.class);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "王医生".equals(((LabelTextView) profile.findViewById(R.id.name_view)).getText().toString());
            }
        });
        assertEquals("北京", ((LabelTextView) profile.findViewById(R.id.city_view)).getText().toString());

        profile.findViewById(R.id.avatar_image).performClick();
        PhotoPickerActivity picker = AppDriver.waitFor(PhotoPickerActivity.class);
        File image = new File(picker.getCacheDir(), "chosen.png");
        // A 300 by 200 PNG is written to the picker's cache dir. The picker then receives it as an
        // ACTION_PICK result carrying the file's Uri, like a gallery reply.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent chooser = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        final PhotoEditActivity edit = AppDriver.waitFor(PhotoEditActivity.class);
        // tvRight confirms the crop. The edit screen must then finish before its result can be
        // delivered.
        edit.findViewById(com.zenvator.library.R.id.tvRight).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // The order matters. The picker gets the crop first, must finish with its own result, and
        // only then is that result handed to the profile.
        deliver(edit, picker);
        deliver(picker, profile);
        // The stored avatar is the uploaded file's server URL, and the profile's avatar view
        // carries the same URL as its tag.
        String url = store.getString("userAvatar");
        assertTrue(url, url.startsWith("http") && url.contains("/files/"));
        assertEquals(url, profile.findViewById(R.id.avatar_image).getTag(com.zenvator.library.R.id.id_tag_glid_key));
        profile.finish();
        // onResume is called directly, because finishing the profile does not resume the fragment
        // under Robolectric here.
        mine.onResume();
        assertEquals(url, mine.getView().findViewById(R.id.image_avatar).getTag(com.zenvator.library.R.id.id_tag_glid_key));
    }

    private static SettingActivity settings() throws Exception {
        HomeActivity home = AppDriver.logIn();
        // SettingActivity is started directly rather than through the mine tab's row.
        return (SettingActivity) AppDriver.start(new Intent(home, SettingActivity.class));
    }

    /** Clicks a view and waits for a new screen of the given type. */
    private static <T extends Activity> T open(Activity from, int id, final Class<T> type) throws Exception {
        // The screen showing before the click is remembered, so the wait ends only on a new
        // activity of the requested type.
        final Activity before = AppDriver.current();
        from.findViewById(id).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.current() != before && type.isInstance(AppDriver.current());
            }
        });
        return type.cast(AppDriver.current());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitFinishing(final Activity activity) throws Exception {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Runs the settings row's MobilePasswordActivity: an SMS code for the mobile, then the new password if any. */
    private MobilePasswordActivity changeAccount(SettingActivity settings, int row, String mobile, String password)
            throws Exception {
        final MobilePasswordActivity screen = open(settings, row, MobilePasswordActivity.class);
        // A null mobile leaves the field as the screen filled it. The password-change screen
        // disables that field.
        if (mobile != null) {
            type(screen, R.id.mobile, mobile);
        }
        // The code held before the request is remembered, so the wait ends only when the server
        // issues a new code. Without this, a code left from an earlier changeAccount would pass at
        // once.
        final String before = server.lastSmsCode();
        screen.findViewById(R.id.getCode).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode() != null && !server.lastSmsCode().equals(before);
            }
        });
        type(screen, R.id.code, server.lastSmsCode());
        // Mobile changes pass a null password, so both password fields stay empty.
        if (password != null) {
            type(screen, R.id.password, password);
            type(screen, R.id.confirm_password, password);
        }
        // title_action submits the form, and success is taken to be the screen finishing.
        screen.findViewById(R.id.title_action).performClick();
        waitFinishing(screen);
        return screen;
    }

    @Test
    public void changePasswordResetsItWithTheSmsCodeOfTheBoundMobile() throws Exception {
        SettingActivity settings = settings();
        MobilePasswordActivity screen = changeAccount(settings, R.id.change_pwd_view, null, "654321");
        // The change-password row opens the screen with type "change_pw" and the mobile field
        // disabled.
        assertEquals("change_pw", screen.getIntent().getStringExtra("type"));
        assertFalse(screen.findViewById(R.id.mobile).isEnabled());
        // Logs in again through the real login screen with the new password. The password is then
        // changed once more from that new session.
        AppDriver.pointAtServer();
        Activity login = AppDriver.launch();
        login = AppDriver.waitFor(com.zenvator.humanities.ui.login.LoginActivity.class);
        type(login, R.id.et_user_code, "13800138000");
        type(login, R.id.et_pwd, "654321");
        login.findViewById(R.id.btn_login).performClick();
        HomeActivity home = AppDriver.waitFor(HomeActivity.class);
        changeAccount((SettingActivity) AppDriver.start(new Intent(home, SettingActivity.class)), R.id.change_pwd_view, null, "123456");
    }

    @Test
    public void changeMobileRebindsTheAccountAndStoresTheNewMobile() throws Exception {
        SettingActivity settings = settings();
        // The first change must return RESULT_OK and store the new bindMobile. The second
        // changeAccount runs from the same settings screen and stores the earlier mobile again.
        MobilePasswordActivity screen = changeAccount(settings, R.id.change_mobile_view, "13900139000", null);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("13900139000", store.getString("bindMobile"));
        changeAccount(settings, R.id.change_mobile_view, "13800138000", null);
        assertEquals("13800138000", store.getString("bindMobile"));
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsAText() throws Exception {
        FeedBackActivity feedback = open(settings(), R.id.feedback_view, FeedBackActivity.class);
        // Text made only of spaces counts as empty. It shows the content_no_empty toast, and after
        // a step the screen is still open.
        type(feedback, R.id.content_text, "   ");
        feedback.findViewById(R.id.submit_btn).performClick();
        assertEquals(feedback.getString(R.string.content_no_empty), ShadowToast.getTextOfLatestToast());
        AppDriver.step();
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.content_text, "字体太小");
        feedback.findViewById(R.id.submit_btn).performClick();
        waitFinishing(feedback);
    }

    @Test
    public void pdfCacheSizeIsShownAndClearingEmptiesIt() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pdf/c1.pdf");
        pdf.getParentFile().mkdirs();
        // Worked example: 2500 bytes must show as "2.5KB", so the size is divided by 1000.
        // Dividing by 1024 would give about 2.44.
        Files.write(pdf.toPath(), new byte[2500]);
        final SettingActivity settings = settings();
        final TextView size = settings.findViewById(R.id.cache_size_text);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return size.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("2.5KB", size.getText().toString());
        // Clearing deletes the cached file and blanks the size text.
        settings.findViewById(R.id.clear_cache_view).performClick();
        assertFalse(pdf.exists());
        assertEquals("", size.getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndChecksForAnUpdate() throws Exception {
        String current = store.getVersionName();
        // offerVersion receives the installed version name for both arguments. The check must then
        // toast yb_version_new_toast and start no other activity.
        server.offerVersion(current, current);
        VersionActivity about = open(settings(), R.id.about_view, VersionActivity.class);
        assertTrue(((TextView) about.findViewById(com.zenvator.library.R.id.tvVersionCode)).getText().toString().contains(current));
        final String latest = about.getString(com.zenvator.library.R.string.yb_version_new_toast);
        about.findViewById(com.zenvator.library.R.id.btnCheckVersion).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latest.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void agreementAndManualOpenTheirPages() throws Exception {
        SettingActivity settings = settings();
        // Each page is checked by the last URL its WebView loaded. Opening the asset afterwards
        // throws if the manual's file is not packaged.
        LoadUrlActivity agreement = open(settings, R.id.agreement_view, LoadUrlActivity.class);
        assertEquals("https://cdn.example/h5/agreement.html",
                shadowOf((WebView) agreement.findViewById(com.zenvator.library.R.id.refresh_webview)).getLastLoadedUrl());
        ManualsActivity manual = open(settings, R.id.manuals_view, ManualsActivity.class);
        assertEquals("file:///android_asset/word/index.html",
                shadowOf((WebView) manual.findViewById(R.id.web_view)).getLastLoadedUrl());
        manual.getAssets().open("word/index.html").close();
    }

    @Test
    public void logoutIsSentWithTheSessionBeforeTheStoreIsClearedThenLogin() throws Exception {
        SettingActivity settings = settings();
        String token = store.getString("accessToken");
        settings.findViewById(R.id.logout_view).performClick();
        // The comment on this line says holding the server's monitor holds its answer back. So the
        // token must still be stored after the confirm click and a step, while the logout request
        // is outstanding.
        synchronized (server) { // holds the server's answer back
            ShadowDialog.getLatestDialog().findViewById(com.zenvator.library.R.id.b_positive).performClick();
            AppDriver.step();
            assertEquals(token, store.getString("accessToken"));
        }
        // Once the monitor is released, the app reaches the login screen and the stored token is
        // empty.
        AppDriver.waitFor(com.zenvator.humanities.ui.login.LoginActivity.class);
        assertEquals("", store.getString("accessToken"));
        // the server ended that session: its token is refused
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl("ip_port") + "yxrw/openapi/v1/user/queryDoctor").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("token=" + token).getBytes(StandardCharsets.UTF_8));
        String answer = new String(readAll(http.getInputStream()), StandardCharsets.UTF_8);
        assertTrue(answer, answer.contains("\"000001\""));
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
