/*
 * Robolectric tests for the store's catalogue screens, each starting from AppLauncher.launch and
 * the stub server's seed data. A test taps a view, takes the resulting start request with the
 * discover Screens helpers, opens that screen and checks titles, totals and row order. The
 * expected titles and counts come from that seed, so a change to the seed means a change to these
 * assertions. The offline test stops the stub server and starts it again in a finally block, so
 * later tests find it running.
 */
package com.lanmeto.music2gather.discover;

import static com.lanmeto.music2gather.discover.Screens.drain;
import static com.lanmeto.music2gather.discover.Screens.next;
import static com.lanmeto.music2gather.discover.Screens.openNext;
import static com.lanmeto.music2gather.discover.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseBundlesActivity;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.activities.EditorChoiceActivity;
import com.lanmeto.music2gather.activities.EditorChoiceDetailActivity;
import com.lanmeto.music2gather.activities.PackagesActivity;
import com.lanmeto.music2gather.activities.RecommendationActivity;
import com.lanmeto.music2gather.activities.TeachersActivity;
import com.lanmeto.music2gather.activities.UserContentActivity;
import com.lanmeto.music2gather.ui.NavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Editor's choices, the score catalogue (tabs, sort, charity), teachers and recommendations. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueScreensTest {

    /**
     * Text of the TextView with the given id inside the i-th child row. The row must already be
     * laid out, which rows or scores ensure.
     */
    private static String title(RecyclerView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    private static String navTitle(Activity a) {
        return ((TextView) bar(a).findViewById(R.id.nav_title)).getText().toString();
    }

    /**
     * The screen's NavigationBar, whose title and total count the tests compare with what the list
     * shows.
     */
    private static NavigationBar bar(Activity a) {
        return a.findViewById(R.id.navigationBar);
    }

    @Test
    public void editorChoicesListAndDetail() {
        Activity main = AppLauncher.launch();
        // Waiting for the promotion rows makes sure the home page has loaded before its view-all
        // link is used.
        rows(main, R.id.promotionRecyclerView, 2);
        main.findViewById(R.id.promotionTitleBar).findViewById(R.id.viewAllView).performClick();
        EditorChoiceActivity list = openNext(EditorChoiceActivity.class);
        RecyclerView choices = rows(list, R.id.recyclerView, 2);
        assertEquals(2, bar(list).getTotalCount());
        choices.getChildAt(0).performClick();
        EditorChoiceDetailActivity detail = openNext(EditorChoiceDetailActivity.class);
        RecyclerView products = rows(detail, R.id.recyclerView, 3);
        assertEquals("Classical Favourites", navTitle(detail));
        assertEquals(3, bar(detail).getTotalCount());
        assertEquals("Moonlight Sonata - First Movement for Beginners", title(products, 0, R.id.title));
        // Discards earlier start requests, so next reads the one made by the click below.
        drain();
        // The first product is a course and opens its detail screen. The second is a score and
        // opens its course list, and row scrolls it into view first.
        products.getChildAt(0).performClick();
        assertEquals(1, next(CourseDetailActivity.class).getIntExtra("course_id", 0));
        Screens.row(products, 1).performClick();
        assertEquals(2, next(CourseBundlesActivity.class).getIntExtra("score_id", 0));
    }

    /**
     * Waits for exactly n adapter items, not at least n as rows does, so a list still holding more
     * items does not pass; it then lays out the rows.
     */
    private static RecyclerView scores(Activity p, int n) {
        RecyclerView list = p.findViewById(R.id.recyclerView);
        AppLauncher.waitUntil(n + " scores", () -> list.getAdapter().getItemCount() == n);
        return rows(list, n);
    }

    @Test
    public void packagesTabsSortAndCharityVariant() {
        Activity main = AppLauncher.launch();
        View pager = main.findViewById(R.id.bannerViewPager);
        // Banner pages appear only after their data arrives, so the image tagged with banner 0 is
        // awaited before it is clicked.
        AppLauncher.waitUntil("banners", () -> Screens.banner(pager, 0) != null);
        drain();
        Screens.banner(pager, 0).performClick(); // m2g://charity
        PackagesActivity charity = openNext(PackagesActivity.class);
        assertEquals(charity.getString(R.string.charity_work), navTitle(charity));
        assertEquals("Charity Waltz", title(scores(charity, 1), 0, R.id.title));

        // the catalogue itself: every score, newest first; hot by views; free only; the last tab is not ready
        android.content.Intent all = new Intent(main, PackagesActivity.class);
        // Opened directly with no extras, so the screen shows the full catalogue rather than the
        // charity variant.
        PackagesActivity p = Screens.open(all);
        TabLayout tabs = p.findViewById(R.id.tabLayout);
        tabs.getTabAt(0).select();
        assertEquals("Twinkle Variations", title(scores(p, 4), 0, R.id.title));
        tabs.getTabAt(1).select();
        // Switching tabs reloads the list, so the test polls until the first title changes instead
        // of asserting at once. rows lays the list out again on each poll.
        AppLauncher.waitUntil("hot first", () -> "Moonlight Sonata".equals(title(rows(p, R.id.recyclerView, 4), 0, R.id.title)));
        p.findViewById(R.id.sort_by_publish_date).performClick(); // by date: newest, then oldest first
        AppLauncher.waitUntil("newest first", () -> "Twinkle Variations".equals(title(rows(p, R.id.recyclerView, 4), 0, R.id.title)));
        // A second click on the same control turns the date order around.
        p.findViewById(R.id.sort_by_publish_date).performClick();
        AppLauncher.waitUntil("oldest first", () -> "Charity Waltz".equals(title(rows(p, R.id.recyclerView, 4), 0, R.id.title)));
        tabs.getTabAt(2).select();
        // scores checks that the free tab holds exactly two scores.
        scores(p, 2);
        tabs.getTabAt(3).select();
        // The last tab shows its not-ready view instead of a list.
        assertEquals(View.VISIBLE, p.findViewById(R.id.wipView).getVisibility());
    }

    @Test
    public void packagesStayWhenTheServerIsOutOfReach() {
        AppLauncher.launch();
        PackagesActivity p = Screens.open(new Intent(RuntimeEnvironment.getApplication(), PackagesActivity.class));
        // The list is loaded while the server is still up, and its rows are checked again after
        // the failed request.
        RecyclerView list = scores(p, 4);
        // On a device an exception nobody handles on the main thread ends the app.
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions escaping on this thread are collected instead of ending the test, so the
        // check after the finally block can report them.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        StubServer.stop();
        try {
            ((TabLayout) p.findViewById(R.id.tabLayout)).getTabAt(1).select(); // its request fails: no connection
            SwipeRefreshLayout refresh = p.findViewById(R.id.swipeRefreshLayout);
            AppLauncher.waitUntil("the failed request to end", () -> !refresh.isRefreshing());
            AppLauncher.idle(300);
        } finally {
            // The handler and the server are restored before any assertion runs, so a failure here
            // does not leave later tests without a server.
            Thread.currentThread().setUncaughtExceptionHandler(null);
            StubServer.start();
        }
        // The first collected exception becomes the cause, so the report shows where the app
        // threw.
        if (!crashes.isEmpty()) throw new AssertionError("the app crashed", crashes.get(0));
        assertFalse(p.isFinishing());
        // The rows from before the failure stay: the first title is the same one shown before the
        // server stopped.
        assertEquals("Twinkle Variations", title(rows(list, 4), 0, R.id.title));
    }

    @Test
    public void teachersPopularAndNewFromPublishers() {
        Activity main = AppLauncher.launch();
        // The home teacher rows load first, so the screen has its data before the section links
        // are used.
        rows(main, R.id.newTeacherRecyclerView, 2);
        main.findViewById(R.id.trendingInstructorsView).performClick();
        TeachersActivity popular = openNext(TeachersActivity.class);
        RecyclerView list = rows(popular, R.id.recyclerView, 3);
        assertEquals(popular.getString(R.string.popular_teachers), navTitle(popular));
        assertEquals("Bob Lin", title(list, 0, R.id.name)); // most followed
        main.findViewById(R.id.newTeachersTitleBar).findViewById(R.id.viewAllView).performClick();
        TeachersActivity newest = openNext(TeachersActivity.class);
        RecyclerView newList = rows(newest, R.id.recyclerView, 3);
        assertEquals(newest.getString(R.string.new_teachers), navTitle(newest));
        assertEquals("Dave Huang", title(newList, 0, R.id.name)); // joined last

        // search by name, then open the teacher
        EditText field = newest.findViewById(R.id.search_edit_text);
        field.setText("carol");
        // Setting the text alone does not search; the keyboard's search action sends it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The seed has exactly one teacher matching "carol", and its row is laid out before the
        // click.
        AppLauncher.waitUntil("one teacher", () -> newList.getAdapter().getItemCount() == 1);
        rows(newList, 1);
        drain();
        newList.getChildAt(0).performClick();
        // The detail intent carries the matched teacher's uid, 3 in the seed.
        assertEquals(3, next(UserContentActivity.class).getIntExtra("uid", 0));
    }

    @Test
    public void recommendationsForACourse() {
        // the course screen's "view all" (CourseIntroFragment) opens it this way for course 1 of score 1
        AppLauncher.launch();
        // Built straight from an intent with score_id and course_id, without going through the
        // course screen.
        RecommendationActivity r = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RecommendationActivity.class)
                .putExtra("score_id", 1).putExtra("course_id", 1));
        RecyclerView list = rows(r, R.id.recyclerView, 2);
        assertEquals(r.getString(R.string.b1_recommended_content), navTitle(r));
        // course 2 shares instrument, genre and score with course 1
        assertEquals("Moonlight Sonata - Third Movement Masterclass", title(list, 0, R.id.title));
        // The bar's total equals the adapter's item count, not only the rows laid out on screen.
        assertEquals(list.getAdapter().getItemCount(), bar(r).getTotalCount());
        drain();
        list.getChildAt(0).performClick();
        // Tapping the first recommendation starts the detail screen of course 2.
        assertEquals(2, next(CourseDetailActivity.class).getIntExtra("course_id", 0));
    }
}
