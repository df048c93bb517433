/*
 * Robolectric tests of the reading tab and the article screens, run against a StubServer that each
 * test starts for itself. They cover the home feed with its banners and paging, the subject pages
 * and their unread dots, and reordering subjects. They also cover the article page with likes,
 * favourites and image preview, offline retry, and the favourites and my-articles lists. Every
 * test begins with readingTab(), which sets the port keys to the new server, logs in and waits
 * until the feed and subject pager are filled. The @After method drains the app and then stops
 * that server. open() taps a list row and returns the ArticleTextActivity it starts. The wait
 * helpers poll AppDriver.waitUntil because loading runs asynchronously.
 */
package com.zenvator.humanities.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.userconfig.UserConfig;

import appserver.StubServer;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.humanities.AppDriver;
import com.zenvator.humanities.HomeActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.model.Article;
import com.zenvator.humanities.ui.subject.SubjectActivity;
import com.zenvator.photopicker.PhotoPreviewActivity;
import com.zenvator.widget.CircleFlowIndicator;
import com.zenvator.widget.TabLayout;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {
    /**
     * Assigned a new server by readingTab at the start of each test, and stopped by stopServer
     * after it.
     */
    private static StubServer server;
    /**
     * The logged-in home screen from readingTab. mineEntry and reenter act on it.
     */
    private HomeActivity home;

    @Test
    public void readingTabShowsTheFeedWithBannersAndSubjectPagesWhoseUnreadDotsClearOnOpening() throws Exception {
        Fragment tab = readingTab();
        ListView feed = tab.getView().findViewById(R.id.listView);
        // getItemAtPosition counts header views, while waitCount subtracts them. So positions here
        // and counts in waitCount are on different scales.
        assertEquals("听诊器的两百年", ((Article) feed.getItemAtPosition(2)).getTitle());
        // a page of 20, then the next one from the last article's id
        waitCount(feed, 20);
        ((SmartRefreshLayout) tab.getView().findViewById(R.id.refreshLayout)).autoLoadMore();
        // Worked example: the first page gives 20 articles, and loading more adds 4, for 24
        // without headers.
        waitCount(feed, 24);
        // banners: an article, a course and a message
        assertEquals(3, ((CircleFlowIndicator) feed.findViewById(R.id.circleFlowIndicator)).getCount());

        ViewPager pager = tab.getView().findViewById(R.id.viewPager);
        final TabLayout tabs = tab.getView().findViewById(R.id.tabLayout);
        // The subject pager has four pages, indexed from 0. Page 2 is the one opened below, and
        // its tab index is the one whose dot must clear.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("医患沟通", pager.getAdapter().getPageTitle(2));
        // pushed and unopened: subject 2 (an article) and 1 (a course, a message)
        assertTrue(tabs.isTabUnreadVisible(1) && tabs.isTabUnreadVisible(2) && !tabs.isTabUnreadVisible(3));

        // The wait polls page 2's list until it holds exactly one row. Only then is that tab's dot
        // expected to be gone, while tab 1 keeps its own.
        pager.setCurrentItem(2);
        final ListView page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.list_view);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getCount() == 1;
            }
        });
        assertFalse(tabs.isTabUnreadVisible(2));
        assertTrue(tabs.isTabUnreadVisible(1));

        // an article read is checked in the feed from the history
        open(feed, 2);
        // reenter pauses and resumes the home activity, so what it does on resume runs again and
        // re-reads the article history before the rows are rebuilt.
        reenter(home);
        assertTrue(((Checkable) row(feed, 2)).isChecked());
        assertFalse(((Checkable) row(feed, 3)).isChecked());

        // the first banner (after the looping copy of the last) opens its article
        ((ViewPager) feed.findViewById(R.id.bannerPager)).findViewById(1).performClick();
        // The step lets the started screen come up. Its intent must carry articleId 11, and
        // layout_store becoming visible shows that the article loaded.
        AppDriver.step();
        assertEquals("11", AppDriver.current().getIntent().getStringExtra("articleId"));
        waitVisible(AppDriver.current().findViewById(R.id.layout_store));
    }

    @Test
    public void subjectsReorderedRemovedAndAddedShowInTheReadingTabOnReturn() throws Exception {
        Fragment tab = readingTab();
        tab.getView().findViewById(R.id.subject_button).performClick();
        SubjectActivity subjects = AppDriver.waitFor(SubjectActivity.class);
        final RecyclerView chosen = subjects.findViewById(R.id.lv_selected);
        final RecyclerView other = subjects.findViewById(R.id.lv_other);
        // Waits for three chosen subjects and a bound holder at position 2, because onMove below
        // needs the holders at positions 0 and 2.
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chosen.getAdapter().getItemCount() == 3 && chosen.findViewHolderForAdapterPosition(2) != null;
            }
        });
        // drag 医学人文 onto 医学史 through the screen's own touch-helper callback
        Field field = SubjectActivity.class.getDeclaredField("dragCallback");
        // dragCallback is a private field, so it is read by reflection. Calling onMove directly
        // moves item 0 to position 2 without simulating a touch gesture.
        field.setAccessible(true);
        ((ItemTouchHelper.Callback) field.get(subjects)).onMove(chosen,
                chosen.findViewHolderForAdapterPosition(0), chosen.findViewHolderForAdapterPosition(2));
        AppDriver.step();
        // Tapping the chosen item now at position 1 moves it to the other list, which must then
        // hold exactly one entry. The wait makes sure that entry is bound before it is tapped to
        // add it back.
        chosen.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppDriver.step();
        assertEquals(1, other.getAdapter().getItemCount());
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.findViewHolderForAdapterPosition(0) != null;
            }
        });
        other.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Back must finish the subject screen, so the home screen's resume is what picks up the
        // new order.
        subjects.onBackPressed();
        assertTrue(subjects.isFinishing());

        reenter(home);
        ViewPager pager = tab.getView().findViewById(R.id.viewPager);
        assertEquals("医学史", pager.getAdapter().getPageTitle(1));
        assertEquals("医学人文", pager.getAdapter().getPageTitle(2));
        assertEquals("医患沟通", pager.getAdapter().getPageTitle(3));
        // the page under a moved title is that subject's own
        pager.setCurrentItem(1);
        AppDriver.step();
        String shown = null;
        // The shown page is the child fragment whose user-visible hint is set. Its subject
        // argument's id must be 3, so the page followed its title instead of keeping its old
        // index.
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                shown = ((app.model.SubjectInfo) page.getArguments().get("subject")).getId();
            }
        }
        assertEquals("3", shown);
    }

    @Test
    public void articleShowsItsBodyRecordsTheReadLikesOnceStoresAndPreviewsATappedImage() throws Exception {
        Fragment tab = readingTab();
        ListView feed = tab.getView().findViewById(R.id.listView);
        // Feed row 4 is article 11. Opening it must load /article/11.html and add "11" to the
        // stored article history.
        final ArticleTextActivity article = open(feed, 4);
        final WebView web = article.findViewById(R.id.web_view);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/article/11.html"));
        assertTrue(UserConfig.getInstance().getArticleHistory().contains("11"));

        final View like = article.findViewById(R.id.layout_clicked);
        like.performClick();
        waitChecked(like);
        // The count reads 10 after the like is confirmed checked, and the later second tap must
        // leave it there.
        assertEquals("10", ((android.widget.TextView) article.findViewById(R.id.text_count)).getText().toString());
        final View store = article.findViewById(R.id.layout_store);
        store.performClick();
        waitChecked(store);
        // Storing sets the result extra change=true. The favourites test hands that result to its
        // list to make it reload.
        assertTrue(shadowOf(article).getResultIntent().getBooleanExtra("change", false));

        // the WebView hands the page to the bridges; a tapped image opens the preview on it
        String html;
        // The page is fetched from the URL the WebView loaded, and its bridge methods are called
        // by hand, because Robolectric's WebView runs no JavaScript.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        call(shadowOf(web).getJavascriptInterface("local_obj"), "showSource", html);
        // Elements.attr returns the src of the first matched img that has one. The preview must
        // open with that path first in its list.
        String image = org.jsoup.Jsoup.parse(html).select("img").attr("src");
        call(shadowOf(web).getJavascriptInterface("imageListener"), "startShowImageActivity", image);
        PhotoPreviewActivity preview = AppDriver.waitFor(PhotoPreviewActivity.class);
        assertEquals(image, preview.getIntent().getStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTO_PATHS).get(0));

        // opened again: the like the server holds shows, and a second tap sends nothing
        ArticleTextActivity again = open(feed, 4);
        waitChecked(again.findViewById(R.id.layout_clicked));
        again.findViewById(R.id.layout_clicked).performClick();
        AppDriver.step();
        assertEquals("10", ((android.widget.TextView) again.findViewById(R.id.text_count)).getText().toString());
        View stored = again.findViewById(R.id.layout_store);
        assertTrue(((Checkable) stored).isChecked());
        stored.performClick();
        waitUnchecked(stored);
    }

    @Test
    public void anArticleTheServerNoLongerHasClosesItsScreen() throws Exception {
        readingTab();
        // This articleId is one the stub server has no article for. The screen must finish itself
        // and keep the store button gone.
        final Activity article = AppDriver.start(new Intent(home, ArticleTextActivity.class).putExtra("articleId", "99"));
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return article.isFinishing();
            }
        });
        assertEquals(View.GONE, article.findViewById(R.id.layout_store).getVisibility());
    }

    @Test
    public void offlineArticleRetriesOnTapAndTheReadingTabLinksToTheOfflinePage() throws Exception {
        Fragment tab = readingTab();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live NetworkInfo is saved so it can be restored for the retry. The
        // CONNECTIVITY_ACTION broadcast makes receivers re-read the now-null network.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.step();
        View broken = tab.getView().findViewById(R.id.network_broken);
        assertEquals(View.VISIBLE, broken.getVisibility());
        broken.performClick();
        AppDriver.waitFor(NetBrokenActivity.class);

        ListView feed = tab.getView().findViewById(R.id.listView);
        // Feed row 2 is article 13. Opened while offline, it shows view_loading as a retry button,
        // and restoring the network before the tap lets the retry load /article/13.html.
        ArticleTextActivity article = open(feed, 2);
        View retry = article.findViewById(R.id.view_loading);
        assertEquals(View.VISIBLE, retry.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        retry.performClick();
        waitGone(retry);
        assertTrue(shadowOf((WebView) article.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/article/13.html"));
    }

    @Test
    public void favouritesListDeleteBySwipeOpenAndRefreshAfterUnfavouritingInTheArticle() throws Exception {
        Fragment tab = readingTab();
        ListView feed = tab.getView().findViewById(R.id.listView);
        Activity store = mineEntry(R.id.view_store, ArticleMyStoreActivity.class);
        final ListView stored = store.findViewById(R.id.id_listview);
        // Stores feed rows 2 and 4, which are articles 13 and 11, in that order. Each screen is
        // finished only after its button reads checked, so the server has accepted the store.
        for (int position : new int[]{2, 4}) {
            ArticleTextActivity article = open(feed, position);
            final View storeButton = article.findViewById(R.id.layout_store);
            waitVisible(storeButton);
            storeButton.performClick();
            waitChecked(storeButton);
            article.finish();
        }

        // back on the list, pulled down: newest first
        ((SmartRefreshLayout) store.findViewById(R.id.refresh_layout)).autoRefresh();
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Newest first means 11, stored second, is at position 0 and 13 at position 1. The
                // wait accepts a count of 2 or more, and the next line pins it to exactly 2.
                return stored.getCount() >= 2 && "11".equals(((Article) stored.getItemAtPosition(0)).getArticleId())
                        && "13".equals(((Article) stored.getItemAtPosition(1)).getArticleId());
            }
        });
        assertEquals(2, stored.getCount());
        // swipe the row of article 11 and tap its delete button
        ArrayList<View> buttons = new ArrayList<>();
        // row() builds the row through the adapter, not from the on-screen child.
        // findViewsWithText collects the views in it whose text equals that string resource, and
        // the first one is clicked.
        row(stored, 0).findViewsWithText(buttons, store.getString(2131690135), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        waitCount(stored, 1);

        // After the delete only article 13 remains, so position 0 opens it.
        ArticleTextActivity article = open(stored, 0);
        assertEquals("13", article.getIntent().getStringExtra("articleId"));
        View storeButton = article.findViewById(R.id.layout_store);
        waitChecked(storeButton);
        storeButton.performClick();
        waitUnchecked(storeButton);
        // Robolectric does not deliver activity results by itself, so the unstore result is handed
        // to the favourites screen by hand. The list must then reload to empty and show its empty
        // view.
        shadowOf(store).receiveResult(article.getIntent(), shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
        waitCount(stored, 0);
        assertEquals(View.VISIBLE, stored.getEmptyView().getVisibility());
    }

    @Test
    public void myArticlesListsTheUsersOwnArticlesPageByPageAndOpensOne() throws Exception {
        readingTab();
        Activity mine = mineEntry(R.id.view_my_article, MyArticleActivity.class);
        ListView list = mine.findViewById(R.id.listView);
        // This list also pages by 20. Loading more brings it to 22, and the empty view stays gone.
        waitCount(list, 20);
        ((SmartRefreshLayout) mine.findViewById(R.id.refreshLayout)).autoLoadMore();
        waitCount(list, 22);
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
        // Row 1 of this list is article 11.
        ArticleTextActivity article = open(list, 1);
        assertEquals("11", article.getIntent().getStringExtra("articleId"));
        waitVisible(article.findViewById(R.id.layout_store));
    }

    @After
    public void stopServer() throws InterruptedException {
        // Drains first, so the draining happens while the test's server still answers. Only then
        // is the server stopped.
        AppDriver.drain();
        server.stop();
    }

    /** Logged in, on the reading tab, its home feed loaded. */
    private Fragment readingTab() throws Exception {
        // pointAtServer's setup is kept, but the three port keys are then overwritten with this
        // test's server, each with the base URL it gives for that key.
        AppDriver.pointAtServer();
        // a stand-in of this test's own, so what other tests open, like or store doesn't show here
        server = StubServer.start();
        for (String key : new String[]{"ip_port", "user_port", "user_security_port"}) {
            UserConfig.getInstance().putString(key, server.baseUrl(key));
        }
        home = AppDriver.logIn();
        final FragmentTabHost tabHost = home.findViewById(android.R.id.tabhost);
        // Robolectric's TabHost leaves the first tab unselected; a device selects it on addTab.
        tabHost.setCurrentTab(0);
        // Polls until the read tab's fragment has a view, its feed has more than one row counting
        // headers, and the subject pager has more than one page.
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment tab = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.text_read));
                if (tab == null || tab.getView() == null) {
                    return false;
                }
                ListView feed = tab.getView().findViewById(R.id.listView);
                ViewPager pager = tab.getView().findViewById(R.id.viewPager);
                return feed != null && feed.getCount() > 1 && pager.getAdapter().getCount() > 1;
            }
        });
        // The fragment is looked up again by the read tab's title tag, because the one found
        // inside the wait is local to that callable.
        return home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.text_read));
    }

    private <T extends Activity> T mineEntry(int id, Class<T> type) throws Exception {
        // Tab 3 is the mine tab. The step lets its fragment be created before the entry inside it
        // is clicked, and waitFor returns the screen of the given type.
        FragmentTabHost tabHost = home.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(3);
        AppDriver.step();
        home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.text_mine)).getView()
                .findViewById(id).performClick();
        return AppDriver.waitFor(type);
    }

    /** Back to an activity that another one covered: paused, then resumed. */
    private static void reenter(Activity activity) throws Exception {
        // performPause and performResume(boolean, String) are hidden Activity methods, called by
        // reflection. If Robolectric's platform level lacks that exact signature,
        // getDeclaredMethod throws NoSuchMethodException.
        Method pause = Activity.class.getDeclaredMethod("performPause");
        pause.setAccessible(true);
        pause.invoke(activity);
        Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
        resume.setAccessible(true);
        resume.invoke(activity, false, "test");
        AppDriver.step();
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Passing a null convertView makes the adapter build a fresh view for the position instead
        // of reusing one.
        return adapter.getView(position, null, list);
    }

    /** Taps a row and returns the article screen it opens. */
    private static ArticleTextActivity open(ListView list, int position) throws Exception {
        // Remembers the current screen, so the wait ends only on a new ArticleTextActivity and not
        // on one already showing. The row id passed to performItemClick is 0.
        final Activity before = AppDriver.current();
        list.performItemClick(row(list, position), position, 0);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.current() != before && AppDriver.current() instanceof ArticleTextActivity;
            }
        });
        return (ArticleTextActivity) AppDriver.current();
    }

    private static void call(Object bridge, String name, String arg) throws Exception {
        // getMethod finds only public methods taking one String. setAccessible is still needed
        // because invoking a public method of a non-public class from another package throws
        // IllegalAccessException without it.
        Method method = bridge.getClass().getMethod(name, String.class);
        method.setAccessible(true);
        method.invoke(bridge, arg);
    }

    private static void waitCount(final ListView list, final int count) throws Exception {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Headers are left out of the count. For example, 21 rows with one banner header
                // count as 20.
                return list.getCount() - list.getHeaderViewsCount() == count;
            }
        });
    }

    private static void waitChecked(final View view) throws Exception {
        waitUntil(view, true, -1);
    }

    private static void waitUnchecked(final View view) throws Exception {
        waitUntil(view, false, -1);
    }

    private static void waitVisible(final View view) throws Exception {
        waitUntil(view, null, View.VISIBLE);
    }

    private static void waitGone(final View view) throws Exception {
        waitUntil(view, null, View.GONE);
    }

    /**
     * If checked is non-null, only the Checkable state is compared and visibility is ignored. If
     * checked is null, only visibility is compared, which is why the checked helpers can pass -1.
     */
    private static void waitUntil(final View view, final Boolean checked, final int visibility) throws Exception {
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return checked != null ? ((Checkable) view).isChecked() == checked : view.getVisibility() == visibility;
            }
        });
    }
}
