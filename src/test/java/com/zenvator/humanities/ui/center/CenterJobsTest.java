package com.zenvator.humanities.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import app.userconfig.UserConfig;

import com.zenvator.humanities.AppDriver;
import com.zenvator.humanities.HomeActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.mine.MineFragment;
import com.zenvator.humanities.ui.article.ArticleMyStoreActivity;
import com.zenvator.humanities.ui.article.MyArticleActivity;
import com.zenvator.photopicker.PhotoEditActivity;
import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.widget.LabelTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CenterJobsTest {

    private final UserConfig store = UserConfig.getInstance();

    @Before
    public void setUp() throws Exception {
        AppDriver.pointAtServer();
    }

    /** Switches the home screen to the mine tab and returns its fragment. */
    private static MineFragment mineTab(HomeActivity home) throws Exception {
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        AppDriver.step();
        return (MineFragment) home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.text_mine));
    }

    /** Hands the result the finished activity set to the activity that started it for result. */
    private static void deliver(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static Class<?> clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? Intent.class : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void mineTabShowsTheStoredNameAndAvatarAndOpensItsScreens() throws Exception {
        HomeActivity home = AppDriver.logIn();
        store.putString("userAvatar", "http://127.0.0.1/files/a.png");
        MineFragment mine = mineTab(home);
        assertEquals("王医生", ((android.widget.TextView) mine.getView().findViewById(R.id.text_name)).getText().toString());
        assertEquals("http://127.0.0.1/files/a.png", mine.getView().findViewById(R.id.image_avatar).getTag(com.zenvator.library.R.id.id_tag_glid_key));
        assertEquals(MyProfileActivity.class, clickAndGetStarted(home, R.id.view_profile));
        assertEquals(ArticleMyStoreActivity.class, clickAndGetStarted(home, R.id.view_store));
        assertEquals(MyArticleActivity.class, clickAndGetStarted(home, R.id.view_my_article));
        assertEquals(SettingActivity.class, clickAndGetStarted(home, R.id.view_setting));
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
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent chooser = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        final PhotoEditActivity edit = AppDriver.waitFor(PhotoEditActivity.class);
        edit.findViewById(com.zenvator.library.R.id.tvRight).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        deliver(edit, picker);
        deliver(picker, profile);
        String url = store.getString("userAvatar");
        assertTrue(url, url.startsWith("http") && url.contains("/files/"));
        assertEquals(url, profile.findViewById(R.id.avatar_image).getTag(com.zenvator.library.R.id.id_tag_glid_key));
        profile.finish();
        mine.onResume();
        assertEquals(url, mine.getView().findViewById(R.id.image_avatar).getTag(com.zenvator.library.R.id.id_tag_glid_key));
    }
}
