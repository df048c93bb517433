/*
 * Drives the course screens end to end against the stub server: the home course tab, the paged
 * course grid, the PDF detail with its like and collect actions, PDF download and viewing, video
 * playback, and screens closing when the server lacks a course. Each test first points the app at
 * the stub and logs in through AppDriver, then opens screens by click or by explicit intent. Waits
 * go through AppDriver.waitUntil on view state, because the screens fill in after their requests
 * return. The private helpers read views and reflected fields of CoursePDFActivity, so they only
 * work once openCourse has returned.
 */
package com.zenvator.humanities.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import app.crypto.Md5Utils;
import app.userconfig.UserConfig;
import app.util.BroadcastActions;

import appserver.StubServer;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.humanities.AppDriver;
import com.zenvator.humanities.HomeActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.ui.subject.SubjectActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    /**
     * Runs after every test so that work one test started is finished before the next test begins.
     */
    @After
    public void drain() throws InterruptedException {
        AppDriver.drain();
    }

    @Test
    public void courseTabShowsSubjectsOpensThemAndReloadsOnPush() throws Exception {
        AppDriver.pointAtServer();
        HomeActivity home = AppDriver.logIn();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        final androidx.fragment.app.FragmentManager fragments = home.getSupportFragmentManager();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragments.findFragmentByTag("学习") instanceof CourseSubjectFragment;
            }
        });
        // Two rows are expected because the stored article subjects for type 2 number two, as the
        // next assertion checks against UserConfig.
        final ListView list = (ListView) fragments.findFragmentByTag("学习").getView().findViewById(R.id.listView);
        waitUntil(list, 2);
        assertEquals(2, UserConfig.getInstance().getArticleSubjects(2).size());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("医学人文", ((TextView) row.findViewById(R.id.tv_subject_name)).getText().toString());

        // The row's "more" link must open the course list for that row's subject, passing both its
        // id and its name as extras.
        row.findViewById(R.id.tv_more).performClick();
        Activity courses = AppDriver.waitFor(CourseListActivity.class);
        assertEquals("1", courses.getIntent().getStringExtra("subjectId"));
        assertEquals("医学人文", courses.getIntent().getStringExtra("subjectName"));
        ((android.view.ViewGroup) row.findViewById(R.id.ll_courses)).getChildAt(0).performClick();
        assertEquals("22", AppDriver.waitFor(CoursePDFActivity.class).getIntent().getStringExtra("id"));
        home.findViewById(R.id.subject_button).performClick();
        final Activity subjects = AppDriver.waitFor(SubjectActivity.class);
        assertEquals(2, subjects.getIntent().getIntExtra("type", 0));
        final RecyclerView chosen = (RecyclerView) subjects.findViewById(R.id.lv_selected);
        // The chosen-subjects list is only clicked once its adapter reports itself editable; the
        // extra step lets the list lay out so position 0 has a view holder.
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((com.zenvator.humanities.adapter.SubjectAdapter) chosen.getAdapter()).isEditable();
            }
        });
        AppDriver.step();
        // Changing the chosen subjects here is what shrinks the tab from two rows to one after the
        // push below.
        chosen.findViewHolderForAdapterPosition(0).itemView.performClick();
        subjects.onBackPressed();

        // a course push reloads the tab, which shows the subjects chosen
        home.sendBroadcast(new Intent(BroadcastActions.pushCourseAction));
        waitUntil(list, 1);
        row = list.getAdapter().getView(0, null, list);
        assertEquals("医患沟通", ((TextView) row.findViewById(R.id.tv_subject_name)).getText().toString());
    }

    @Test
    public void courseListPagesAfterTheLastCourse() throws Exception {
        StubServer server = AppDriver.pointAtServer();
        AppDriver.logIn();
        // The stub's course list is reached by reflection so that 25 extra courses can be placed
        // in subject "3" for this test alone.
        Field field = StubServer.class.getDeclaredField("courses");
        field.setAccessible(true);
        List<Map<String, Object>> courses = (List<Map<String, Object>>) field.get(server);
        List<Map<String, Object>> added = new ArrayList<>();
        // Ids run from "300" to "324" and titles from "course 0" to "course 24", so grid position
        // n maps to id 300 + n.
        for (int i = 0; i < 25; i++) {
            Map<String, Object> course = new HashMap<>();
            course.put("id", String.valueOf(300 + i));
            course.put("subjectId", "3");
            course.put("title", "course " + i);
            course.put("fileType", 1);
            added.add(course);
        }
        courses.addAll(added);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseListActivity.class);
            intent.putExtra("subjectId", "3");
            intent.putExtra("subjectName", "医学史");
            Activity activity = AppDriver.start(intent);
            final GridView grid = (GridView) activity.findViewById(R.id.gv_classroom);
            // The first page shows 20 of the 25 courses; loading more must add the remaining 5, so
            // position 20 is the first item of the second page.
            waitUntil(grid, 20);
            ((SmartRefreshLayout) activity.findViewById(R.id.smart_refresh_layout)).autoLoadMore();
            waitUntil(grid, 25);
            assertEquals("course 20", ((ItemListAdapter) grid.getAdapter()).getItem(20).getTitle());
            // Position 24 is the last course, so its detail must be opened with id "324" (300 +
            // 24).
            grid.performItemClick(grid.getAdapter().getView(24, null, grid), 24, 0);
            assertEquals("324", AppDriver.waitFor(CoursePDFActivity.class).getIntent().getStringExtra("id"));
        } finally {
            // Runs even when an assertion fails, so the added courses do not stay in the stub's
            // list.
            courses.removeAll(added);
        }
    }

    @Test
    public void courseDetailShowsLikesOnceAndStores() throws Exception {
        AppDriver.pointAtServer();
        AppDriver.logIn();
        final CoursePDFActivity activity = openCourse("22");
        assertEquals("平行病历写作", text(activity, R.id.tv_course_title));
        assertTrue(text(activity, R.id.tv_course_read).endsWith("次阅读"));
        assertFalse(text(activity, R.id.tv_course_time).isEmpty());
        TextView desc = (TextView) activity.findViewById(R.id.tv_course_desc);
        // The expand control toggles the description between unlimited lines and three lines; two
        // clicks must return it to three.
        activity.findViewById(R.id.rl_desc_expand).performClick();
        assertEquals(Integer.MAX_VALUE, desc.getMaxLines());
        activity.findViewById(R.id.rl_desc_expand).performClick();
        assertEquals(3, desc.getMaxLines());

        // Menu position 0 is the like action: the first click raises the count label, and the
        // second click must leave it unchanged, so a course is liked only once.
        menu(activity, 0).performClick();
        waitForLabel(activity, 0, "点赞2");
        menu(activity, 0).performClick();
        AppDriver.step();
        assertEquals("点赞2", label(activity, 0));
        // reopened, the course shows as liked
        assertEquals("点赞2", label(openCourse("22"), 0));
        assertTrue(((android.widget.Checkable) menu(AppDriver.current(), 0).findViewById(R.id.image_icon)).isChecked());

        // Position 1 collects and uncollects the course; collecting also sets a "change" result
        // extra for the screen that opened the detail.
        menu(activity, 1).performClick();
        waitForLabel(activity, 1, "已收藏");
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("change", false));
        menu(activity, 1).performClick();
        waitForLabel(activity, 1, "收藏");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadedPdfOpensItsPages() throws Exception {
        AppDriver.pointAtServer();
        AppDriver.logIn();
        CoursePDFActivity activity = openCourse("21");
        final View open = activity.findViewById(R.id.tv_pdf_open);
        activity.findViewById(R.id.tv_pdf_download).performClick();
        // Starting the download shows a confirm dialog; its positive button must be pressed before
        // anything is fetched.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_positive).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return open.getVisibility() == View.VISIBLE;
            }
        });
        // On success the progress bar ends at 100, the download button hides and the open button
        // shows.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_horizontal)).getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_pdf_download).getVisibility());
        File file = pdfFile(activity, "21");
        // Decoding as ISO-8859-1 maps each byte to one char, so the check that the file begins
        // with the PDF header works on binary data.
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));

        open.performClick();
        PDFViewActivity viewer = AppDriver.waitFor(PDFViewActivity.class);
        assertEquals("叙事医学导论", ((TextView) viewer.findViewById(R.id.tvTitle)).getText().toString());
        ListView pages = (ListView) viewer.findViewById(R.id.lv_pdf_pages);
        assertEquals(1, pages.getCount());
        // The page is rendered to the list's full width, as the assertion checks.
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getAdapter().getView(0, null, pages)).getDrawable()).getBitmap();
        assertEquals(pages.getWidth(), page.getWidth());
        int dark = 0;
        // Samples every second pixel in the top quarter of the page and counts those whose red
        // channel is below 128; more than 20 such pixels shows that text was drawn rather than a
        // blank page.
        for (int x = 0; x < page.getWidth(); x += 2) {
            for (int y = 0; y < page.getHeight() / 4; y += 2) {
                dark += Color.red(page.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        assertTrue("the page's text is drawn", dark > 20);
        // back on the detail, leaving keeps the finished file
        viewer.finish();
        activity.onBackPressed();
        assertTrue(file.exists());
    }

    @Test
    public void failedOrCancelledDownloadRemovesThePartialFile() throws Exception {
        AppDriver.pointAtServer();
        AppDriver.logIn();
        // The first round makes the transfer fail, the second cancels it midway; both must leave
        // no file behind.
        for (final boolean cancel : new boolean[]{false, true}) {
            // Port 0 lets the system pick a free loopback port; the backlog of 1 is enough for the
            // single download connection.
            final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (Socket client = socket.accept()) {
                        InputStream in = client.getInputStream();
                        // Counts consecutive CR or LF bytes: a line end gives only 2 before the
                        // next header char resets n, so n reaches 4 only at the empty line; EOF
                        // (-1) also ends the loop.
                        for (int b = 0, n = 0; n < 4 && b != -1; ) { // to the blank line after the headers
                            b = in.read();
                            n = b == '\r' || b == '\n' ? n + 1 : 0;
                        }
                        OutputStream out = client.getOutputStream();
                        // Promises 100000 bytes but sends only 4096, so the download can never
                        // complete.
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                        out.write(new byte[4096]);
                        out.flush();
                        // In the cancel round the connection stays open until the test closes the
                        // server socket, so the partial file stays in place until the user leaves;
                        // in the failure round the socket closes at once and the read fails.
                        while (cancel && !socket.isClosed()) {
                            Thread.sleep(20);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }).start();
            final CoursePDFActivity activity = openCourse("22");
            Field url = CoursePDFActivity.class.getDeclaredField("fileUrl");
            url.setAccessible(true);
            // Redirects this screen's download to the local socket instead of the stub server.
            url.set(activity, "http://127.0.0.1:" + socket.getLocalPort() + "/files/course/22.pdf");
            final TextView download = (TextView) activity.findViewById(R.id.tv_pdf_download);
            // The label is saved so the failure round can check that the download button returns
            // to its starting text.
            final String label = download.getText().toString();
            final File file = pdfFile(activity, "22");
            download.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.b_positive).performClick();
            if (cancel) {
                AppDriver.waitUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // The file holding exactly the 4096 bytes sent shows that the download has
                        // started and is stalled.
                        return file.length() == 4096;
                    }
                });
                assertTrue(file.exists());
                // Leaving the screen during the download must cancel it and delete the partial
                // file.
                activity.onBackPressed();
            } else {
                AppDriver.waitUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return download.isEnabled();
                    }
                });
                assertEquals(label, download.getText().toString());
            }
            assertFalse(file.exists());
            // Closing the socket also ends the server thread's wait loop in the cancel round.
            socket.close();
        }
    }

    @Test
    public void videoCoursePlaysItsFile() throws Exception {
        StubServer server = AppDriver.pointAtServer();
        AppDriver.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseVideoActivity.class);
        intent.putExtra("id", "23");
        Activity activity = AppDriver.start(intent);
        final VideoView video = (VideoView) activity.findViewById(R.id.video_view);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(video).getVideoURIString() != null;
            }
        });
        // The video is played straight from the stub's files path for course "23".
        assertEquals(server.baseUrl("ip_port") + "files/course/23.mp4", shadowOf(video).getVideoURIString());
        assertEquals("坏消息告知的 SPIKES 模式", text(activity, com.zenvator.library.R.id.tvTitle));
    }

    @Test
    public void aCourseTheServerNoLongerHasClosesItsScreen() throws Exception {
        AppDriver.pointAtServer();
        AppDriver.logIn();
        // Id "999" is not known to the stub; both the PDF and the video screen must finish
        // themselves.
        for (Class<? extends Activity> type : Arrays.asList(CoursePDFActivity.class, CourseVideoActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            intent.putExtra("id", "999");
            final Activity activity = AppDriver.start(intent);
            AppDriver.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.isFinishing();
                }
            });
        }
    }

    /**
     * Waits for the description block to appear, which happens once the course details have
     * loaded, then steps once more so the action list is laid out before menu is used.
     */
    private static CoursePDFActivity openCourse(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursePDFActivity.class);
        intent.putExtra("id", id);
        final Activity activity = AppDriver.start(intent);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.rl_course_desc).getVisibility() == View.VISIBLE;
            }
        });
        AppDriver.step();
        return (CoursePDFActivity) activity;
    }

    /**
     * Rebuilds the path the download is expected to use: the cache's pdf folder, with the MD5 hex
     * of the course's file URL as the file name.
     */
    private static File pdfFile(Activity activity, String id) throws Exception {
        Field url = CoursePDFActivity.class.getDeclaredField("course");
        url.setAccessible(true);
        String fileUrl = ((com.zenvator.humanities.model.CourseFile) url.get(activity)).getFileUrl();
        return new File(new File(activity.getCacheDir(), "pdf"), Md5Utils.md5HexOfString(fileUrl));
    }

    /**
     * Only bound positions have a view holder; calling this before the action list is laid out
     * gives null and a NullPointerException.
     */
    private static View menu(Activity activity, int position) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.rv_pdf_action);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String label(Activity activity, int position) {
        return ((TextView) menu(activity, position).findViewById(R.id.text_label)).getText().toString();
    }

    private static void waitForLabel(final Activity activity, final int position, final String text) throws Exception {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(label(activity, position));
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The adapter is null until the screen's data arrives, so the check returns false until then
     * instead of failing.
     */
    private static void waitUntil(final android.widget.AbsListView list, final int count) throws Exception {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }
}
