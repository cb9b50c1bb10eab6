package com.lanmeto.music2gather.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CommentActivity;
import com.lanmeto.music2gather.activities.CourseBundlesActivity;
import com.lanmeto.music2gather.activities.L1Activity;
import com.lanmeto.music2gather.fragments.FilterPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;
import stubserver.Db;
import stubserver.StubServer;

/** A score page (courses with filters and sort, like, comment, share, buy) and its deep links. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp") // a common phone screen
public class ScorePageTest {

    /**
     * Reads the row by child index, so the row must already be laid out; callers wait on the child
     * count first.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.titleView)).getText().toString();
    }

    /**
     * The picker is a dialog fragment tagged with its class's simple name. The test waits until
     * its list holds more than row items, so row 1 needs at least two, then idles so the row's
     * view exists before it is clicked.
     */
    private static void pick(CourseBundlesActivity page, int filterId, int row) {
        page.findViewById(filterId).performClick();
        AppLauncher.idle(300);
        FilterPicker picker = (FilterPicker) page.getSupportFragmentManager().findFragmentByTag(FilterPicker.class.getSimpleName());
        assertNotNull(picker);
        RecyclerView items = picker.getDialog().findViewById(R.id.recycler_view);
        AppLauncher.waitUntil("filter items", () -> items.getAdapter().getItemCount() > row);
        AppLauncher.idle(300);
        items.getChildAt(row).performClick();
    }

    @Test
    public void detailAndCoursesLinksOpenTheScore() {
        AppLauncher.launch();
        // The detail link opens L1Activity for score 2, whose title loads asynchronously.
        L1Activity l1 = Screens.follow(Screens.openLink("m2g://scores/2/detail"), L1Activity.class);
        TextView title = l1.findViewById(R.id.titleView);
        AppLauncher.waitUntil("score detail", () -> title.getText().length() > 0);
        assertEquals("Canon in D", title.getText().toString());

        // The courses link goes through the score straight on to its course list.
        L1Activity viaCourses = Screens.follow(Screens.openLink("m2g://scores/1/courses"), L1Activity.class);
        // The courses link opens L1Activity, which then starts CourseBundlesActivity itself; both
        // steps are followed.
        CourseBundlesActivity page = Screens.follow(viaCourses, CourseBundlesActivity.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        AppLauncher.waitUntil("courses of score 1", () -> list.getChildCount() == 2);
        assertTrue(title(list, 0).startsWith("Moonlight Sonata"));
    }

    @Test
    public void scorePageFiltersSortsLikesCommentsSharesAndBuys() {
        StubServer.reset();
        AppLauncher.launchSignedIn("carol@example.com", "carol123");
        CourseBundlesActivity page = Screens.scorePage(1, 2);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertEquals("Moonlight Sonata - Third Movement Masterclass", title(list, 0));

        // Sort: oldest first.
        page.findViewById(R.id.sort_by_publish_date).performClick();
        // After the ascending date sort the first row is the First Movement course.
        AppLauncher.waitUntil("ascending", () -> list.getChildCount() == 2 && title(list, 0).contains("First Movement"));

        // Filter by motivation 2 ("Exam preparation"): only the masterclass.
        TextView instrument = page.findViewById(R.id.instrument_text);
        assertEquals(page.getString(R.string.filter_instruments), instrument.getText().toString());
        // Row 1 of the lesson-for picker is motivation 2, which leaves one course.
        pick(page, R.id.filter_lesson_for, 1);
        AppLauncher.waitUntil("filtered", () -> list.getChildCount() == 1);
        assertEquals("Moonlight Sonata - Third Movement Masterclass", title(list, 0));
        // An instrument chosen: its label reads as selected.
        pick(page, R.id.filter_instruments, 0);
        // contentEquals compares the resource string with the label whatever CharSequence type the
        // TextView holds.
        AppLauncher.waitUntil("instrument selected", () -> page.getString(R.string.filter_instrument_selected).contentEquals(instrument.getText()));

        Db db = StubServer.db();
        // The user's id is read from the database and then used in the like and purchase checks.
        int carol = Db.num(db.userByEmail("carol@example.com"), "id");
        page.findViewById(R.id.likesContainer).performClick();
        // The like is stored as a likes row with type score and id 1, written asynchronously,
        // hence the wait.
        AppLauncher.waitUntil("like stored", () -> db.first("likes", r -> Db.num(r, "uid") == carol && "score".equals(Db.str(r, "type")) && Db.num(r, "id") == 1) != null);

        page.findViewById(R.id.commentsContainer).performClick();
        Intent comments = shadowOf(page).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());

        page.findViewById(R.id.shareContainer).performClick();
        AppLauncher.idle(200);
        // The share dialog lives in the framework fragment manager, so it is looked up with
        // getFragmentManager, not the support one.
        android.app.DialogFragment share = (android.app.DialogFragment) page.getFragmentManager().findFragmentByTag("ShareContentDialog");
        share.getDialog().findViewById(R.id.share2SocialNetworkButton).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The share button starts a chooser; the intent that is shared is its EXTRA_INTENT, which
        // carries the link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/frontend/scores/1/courses"));

        int before = Db.num(db.user(carol), "point");
        page.findViewById(R.id.purchaseButton).performClick();
        Screens.confirm(page, R.string.confirm_to_purchase);
        Screens.confirm(page, R.string.purchase_ok);
        // The score costs 60 coins, taken from the balance read just before the purchase: 100
        // would become 40.
        assertEquals(before - 60, Db.num(db.user(carol), "point"));
        assertNotNull(db.first("privileges", r -> Db.num(r, "uid") == carol && "score".equals(Db.str(r, "type")) && Db.num(r, "pid") == 1));
        // The button is disabled once the page shows the score as bought, which comes after the
        // server call, hence the wait.
        AppLauncher.waitUntil("bought", () -> !page.findViewById(R.id.purchaseButton).isEnabled());
    }
}
