/*
 * Robolectric tests for SearchActivity against the stub server. The UI is driven through the
 * search field, the option views, the tag labels, the filter picker and the history list, and
 * steps wait until the navigation bar's total and the result list match an expected count.
 * lastQuery reads the stub server's search_log table to show which keyword was sent. The Realm
 * store is read for cached categories and search history. In the first test the steps depend on
 * each other, because the show-only and instrument choices stay set from one step to the next.
 */
package com.lanmeto.music2gather.discover;

import static com.lanmeto.music2gather.discover.Screens.drain;
import static com.lanmeto.music2gather.discover.Screens.next;
import static com.lanmeto.music2gather.discover.Screens.open;
import static com.lanmeto.music2gather.discover.Screens.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseBundlesActivity;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.data.store.FilterItem;
import com.lanmeto.music2gather.data.store.RLMSearchHistory;
import com.lanmeto.music2gather.fragments.FilterPicker;
import com.lanmeto.music2gather.ui.NavigationBar;
import com.lanmeto.music2gather.view.activities.SearchActivity;

import java.util.List;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;
import stubserver.Db;
import stubserver.StubServer;

/** Search by keyword, recommended tag, history, show-only, level, filters from GET categories and sort; results open. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Total shown in the navigation bar, used as the count of the latest answer.
     */
    private static int total(Activity s) {
        return ((NavigationBar) s.findViewById(R.id.navigationBar)).getTotalCount();
    }

    /**
     * Keyword of the newest search_log entry, or null when nothing was logged. The read is
     * synchronized on the same Db object as other code that locks it, so it does not overlap with
     * a write.
     */
    private static String lastQuery() {
        Db db = StubServer.db();
        synchronized (db) {
            List<JsonObject> log = db.table("search_log");
            return log.isEmpty() ? null : Db.str(log.get(log.size() - 1), "q");
        }
    }

    /** Waits for a search answer after the action, showing n results. */
    private static RecyclerView results(Activity s, int n) {
        // The total and the list's visibility are checked together. With n of 0 the list is
        // returned without a layout pass, since there are no rows to click.
        AppLauncher.waitUntil(n + " results", () -> total(s) == n && s.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        return n == 0 ? s.findViewById(R.id.recyclerView) : Screens.rows(s, R.id.recyclerView, n);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, or null if
     * there is none.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void searchByKeywordTagHistoryShowOnlyAndFilter() {
        Activity main = AppLauncher.launch();
        main.findViewById(R.id.navigationBar).findViewById(R.id.nav_right_icon).performClick();
        SearchActivity s = openNext(SearchActivity.class);
        Realm realm = Realm.getDefaultInstance();
        // The four instrument categories must be in the store before the filter picker can offer
        // them.
        AppLauncher.waitUntil("categories in the store", () -> FilterItem.findByType(realm, "instrument").size() == 4);
        ViewGroup tags = s.findViewById(R.id.autoLabelView);
        AppLauncher.waitUntil("recommended tags", () -> tags.getChildCount() > 0);

        // keyword typed and sent with the keyboard's search action
        EditText field = s.findViewById(R.id.search_edit_text);
        field.setText("guitar");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        results(s, 2); // Canon in D and its fingerstyle course
        assertEquals("guitar", lastQuery());
        // Searching also saves the keyword to the Realm history, which the last section of this
        // test taps.
        assertEquals("guitar", RLMSearchHistory.findAllSorted(realm).get(0).text);

        // levels shown once GET categories answered (a new install stores them after the screen opened) filter too
        View beginner = s.findViewById(R.id.purposeOptionView).findViewById(R.id.option0);
        AppLauncher.waitUntil("levels shown", () -> beginner.getVisibility() == View.VISIBLE);
        assertEquals("Beginner", ((TextView) beginner).getText().toString());
        // The first click selects the level and the second clears it, which brings back both
        // results.
        beginner.performClick();
        results(s, 0); // both guitar results are Intermediate
        beginner.performClick();
        results(s, 2);

        // a recommended tag searches for itself
        field.setText("");
        // Clearing the field shows the advanced panel again, with the recommended tags.
        assertEquals(View.VISIBLE, s.findViewById(R.id.advSearchPanel).getVisibility());
        View piano = withText(tags, "piano");
        assertNotNull(piano);
        piano.performClick();
        // The seed gives five piano results.
        results(s, 5);
        assertEquals("piano", lastQuery());

        // show only scores: piano scores with sheets
        field.setText("piano");
        // option1 limits results to scores. With the keyword piano one remains, and it opens the
        // course list of score 1.
        s.findViewById(R.id.showOnlyOptionView).findViewById(R.id.option1).performClick();
        RecyclerView list = results(s, 1);
        drain();
        list.getChildAt(0).performClick();
        assertEquals(1, next(CourseBundlesActivity.class).getIntExtra("score_id", 0));

        // instrument filter from the stored categories: no guitar piano score, the empty state shows
        s.findViewById(R.id.instrumentFilterView).performClick();
        AppLauncher.idle(200);
        // The picker is a DialogFragment found by the simple name of its class. Its list lives in
        // the dialog's own window, not in the activity's.
        DialogFragment picker = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag(FilterPicker.class.getSimpleName());
        RecyclerView options = Screens.rows(picker.getDialog().findViewById(R.id.recycler_view), 4);
        // Row 1 is Guitar; row scrolls it into view and lays the list out before it is read.
        View guitar = Screens.row(options, 1);
        assertEquals("Guitar", ((TextView) guitar.findViewById(R.id.text)).getText().toString());
        guitar.performClick();
        AppLauncher.idle(500);
        results(s, 0);
        // With no guitar piano score, the no-results text is searched for across the whole window.
        AppLauncher.waitUntil("empty state", () -> withText(s.getWindow().getDecorView(), s.getString(R.string.search_no_results)) != null);

        // history: tapping an earlier search runs it again (the instrument filter still applies)
        field.setText("");
        RecyclerView history = Screens.rows(s, R.id.historyRecyclerView, 2);
        View earlier = null;
        // No order of the history is assumed: each row is scrolled into view and checked, and the
        // loop stops at the first "guitar" entry.
        for (int i = 0; earlier == null && i < history.getAdapter().getItemCount(); i++) {
            View row = Screens.row(history, i);
            if ("guitar".contentEquals(((TextView) row.findViewById(R.id.textView)).getText())) earlier = row;
        }
        earlier.performClick();
        AppLauncher.waitUntil("history search", () -> "guitar".equals(lastQuery()));
        // One result, because the earlier show-only and instrument choices still narrow the
        // history search.
        results(s, 1);
    }

    @Test
    public void sortByViewsOrByDateAndResultsOpenTheirCourse() {
        Activity main = AppLauncher.launch();
        // New courses showing means the home page has answered before the view-all links are used.
        Screens.rows(main, R.id.recyclerNewCoursesView, 1);
        main.findViewById(R.id.trendingCoursesTitleBar).findViewById(R.id.viewAllView).performClick();
        SearchActivity hot = openNext(SearchActivity.class);
        // Both screens list five courses, ordered differently.
        RecyclerView byViews = results(hot, 5);
        main.findViewById(R.id.newCoursesTitleBar).findViewById(R.id.viewAllView).performClick();
        SearchActivity all = openNext(SearchActivity.class);
        RecyclerView byDate = results(all, 5);
        String firstByViews = ((TextView) byViews.getChildAt(0).findViewById(R.id.title)).getText().toString();
        String firstByDate = ((TextView) byDate.getChildAt(0).findViewById(R.id.title)).getText().toString();
        assertEquals("Moonlight Sonata - First Movement for Beginners", firstByViews); // 2300 views
        // Only checks that the order differs from the view order; no date-first title is fixed.
        assertTrue(firstByDate, !firstByDate.equals(firstByViews));
        drain();
        byViews.getChildAt(0).performClick();
        assertEquals(1, next(CourseDetailActivity.class).getIntExtra("course_id", 0));
    }
}
