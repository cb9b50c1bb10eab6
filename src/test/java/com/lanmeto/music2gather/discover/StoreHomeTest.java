/*
 * Robolectric tests that walk the store home page from AppLauncher.launch. Section rows and links
 * are clicked, and the start request each makes is either checked for its target screen and
 * extras, or opened and waited on until its list loads. drain runs before the clicks so that each
 * next call reads the request made by the click just before it. The banner test checks three kinds
 * of link: an explicit PackagesActivity start, an implicit VIEW intent that the package manager
 * resolves to DeepLinkActivity, and a web link that no activity of this app handles.
 */
package com.lanmeto.music2gather.discover;

import static com.lanmeto.music2gather.discover.Screens.drain;
import static com.lanmeto.music2gather.discover.Screens.next;
import static com.lanmeto.music2gather.discover.Screens.openNext;
import static com.lanmeto.music2gather.discover.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.activities.DeepLinkActivity;
import com.lanmeto.music2gather.activities.EditorChoiceActivity;
import com.lanmeto.music2gather.activities.EditorChoiceDetailActivity;
import com.lanmeto.music2gather.activities.NU1Activity;
import com.lanmeto.music2gather.activities.PackagesActivity;
import com.lanmeto.music2gather.activities.TeachersActivity;
import com.lanmeto.music2gather.activities.UserContentActivity;
import com.lanmeto.music2gather.view.activities.InShopListActivity;
import com.lanmeto.music2gather.view.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;

/** Every store-home section and "view all" opens its screen; the banner links. */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {

    /**
     * Clicks the laid-out child at that index, so position counts rows on screen, not adapter
     * positions.
     */
    private static void click(RecyclerView list, int position) {
        list.getChildAt(position).performClick();
    }

    private static void viewAll(Activity main, int titleBarId) {
        main.findViewById(titleBarId).findViewById(R.id.viewAllView).performClick();
    }

    @Test
    public void everySectionAndViewAllOpensItsScreen() {
        Activity main = AppLauncher.launch();
        RecyclerView newCourses = rows(main, R.id.recyclerNewCoursesView, 2);
        // Drops start requests made while the home page loaded.
        drain();

        click(newCourses, 0);
        Intent course = next(CourseDetailActivity.class);
        assertTrue(course.getIntExtra("course_id", 0) > 0);
        click(rows(main, R.id.recyclerTrendingCoursesView, 2), 0);
        assertEquals(1, next(CourseDetailActivity.class).getIntExtra("course_id", 0)); // most viewed
        // A new score's top sheet row opens a course detail that carries both the score id and a
        // course id.
        rows(main, R.id.newScoresRecyclerView, 1).getChildAt(0).findViewById(R.id.topSheetRow).performClick();
        Intent sheet = next(CourseDetailActivity.class);
        assertTrue(sheet.getIntExtra("score_id", 0) > 0);
        assertTrue(sheet.getIntExtra("course_id", 0) > 0); // a course of that score

        rows(main, R.id.instrumentRecyclerView, 2).getChildAt(1).performClick();
        SearchActivity byInstrument = openNext(SearchActivity.class);
        // The search opened for the second instrument must show at least one result.
        Screens.rows(byInstrument, R.id.recyclerView, 1);

        rows(main, R.id.newTeacherRecyclerView, 2).getChildAt(0).findViewById(R.id.avatarView).performClick();
        UserContentActivity teacher = openNext(UserContentActivity.class);
        // openNext built the screen from the avatar's intent, so its uid comes from that teacher's
        // row.
        assertTrue(teacher.getUid() > 0);

        click(rows(main, R.id.inShopRecyclerView, 2), 0);
        NU1Activity store = openNext(NU1Activity.class);
        assertTrue(store.getStoreId() > 0);

        click(rows(main, R.id.promotionRecyclerView, 2), 0);
        EditorChoiceDetailActivity choice = openNext(EditorChoiceDetailActivity.class);
        rows(choice, R.id.recyclerView, 2);

        // The view-all links are checked only through the extras of their start requests. is_sheet
        // is 0, 1 and 2 for new courses, new scores and set series, and trending sets the
        // view-count flag. A default of -1 makes a missing extra fail.
        viewAll(main, R.id.newCoursesTitleBar);
        assertEquals(0, next(SearchActivity.class).getIntExtra("is_sheet", -1));
        viewAll(main, R.id.trendingCoursesTitleBar);
        assertTrue(next(SearchActivity.class).getBooleanExtra("sort_by_view_count", false));
        viewAll(main, R.id.newScoresTitleBar);
        assertEquals(1, next(SearchActivity.class).getIntExtra("is_sheet", -1));
        main.findViewById(R.id.setSeriesView).performClick();
        assertEquals(2, next(SearchActivity.class).getIntExtra("is_sheet", -1));
        // The teacher, shop and editor's choice screens are opened to check that each loads at
        // least two rows.
        main.findViewById(R.id.trendingInstructorsView).performClick();
        rows(openNext(TeachersActivity.class), R.id.recyclerView, 2);
        viewAll(main, R.id.newTeachersTitleBar);
        rows(openNext(TeachersActivity.class), R.id.recyclerView, 2);
        viewAll(main, R.id.inShopsTitleBar);
        rows(openNext(InShopListActivity.class), R.id.recyclerView, 2);
        viewAll(main, R.id.promotionTitleBar);
        rows(openNext(EditorChoiceActivity.class), R.id.recyclerView, 2);
    }

    @Test
    public void bannerLinksOpenCharityDeepLinkOrBrowser() {
        Activity main = AppLauncher.launch();
        View pager = main.findViewById(R.id.bannerViewPager);
        // Waiting for banner 2 means all three seeded banners have pages.
        AppLauncher.waitUntil("banners", () -> Screens.banner(pager, 2) != null);
        drain();

        // seed banners: m2g://charity, m2g://scores/1/courses/1, https://web.host.example/...
        Screens.banner(pager, 0).performClick();
        Intent charity = next(PackagesActivity.class);
        assertTrue(charity.getBooleanExtra("charity", false));

        Screens.banner(pager, 1).performClick();
        Intent link = next();
        // No component: the banner sends an implicit intent, and resolving it must land on
        // DeepLinkActivity.
        assertNull(link.getComponent());
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("m2g://scores/1/courses/1", link.getDataString());
        ResolveInfo handler = main.getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);

        Screens.banner(pager, 2).performClick();
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://web.host.example/events/spring-2018", web.getDataString());
        // Web links must leave the app: no activity in this app's package may match the intent.
        assertFalse(main.getPackageManager().queryIntentActivities(web, 0).stream()
                .anyMatch(r -> r.activityInfo.packageName.equals(main.getPackageName())));
    }
}
