/*
 * Drives the app under Robolectric against the stub server. The first test signs in as user 5 and
 * goes from the store home's in-shop list to the page of store 2. It then follows, likes,
 * comments, shares, searches within the store and opens both view-all lists, checking each action
 * in the UI and in the server's database. The second test stops the server and expects an error
 * dialog on the shop list. Test code reads and writes the shared StubServer.db() only while
 * synchronized on it, and the first test's finally deletes the rows it added so later tests start
 * from the seeded data.
 */
package com.lanmeto.music2gather.discover;

import static com.lanmeto.music2gather.discover.Screens.drain;
import static com.lanmeto.music2gather.discover.Screens.next;
import static com.lanmeto.music2gather.discover.Screens.openNext;
import static com.lanmeto.music2gather.discover.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CommentActivity;
import com.lanmeto.music2gather.activities.NU1Activity;
import com.lanmeto.music2gather.ui.NavigationBar;
import com.lanmeto.music2gather.view.activities.InShopListActivity;
import com.lanmeto.music2gather.view.activities.InShopSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppLauncher;
import stubserver.Db;
import stubserver.StubServer;

/** The in-shop list and a store page (follow, like, comment, share, search in the store, all courses and sheets). */
@RunWith(RobolectricTestRunner.class)
public class StorePageTest {

    /**
     * Tells whether the table holds a row tying user uid to id under column key. When key is "to",
     * the user column is "from", as in follows; otherwise it is "uid". In likes, only rows of type
     * "store" count. For example, has("follows", 5, "to", 3) matches a row with from=5 and to=3.
     */
    private static boolean has(String table, int uid, String key, int id) {
        Db db = StubServer.db();
        // The server answers requests on another thread, so the lookup locks the db just as the
        // cleanup does.
        synchronized (db) {
            return db.first(table, r -> Db.num(r, key.equals("to") ? "from" : "uid") == uid && Db.num(r, key) == id
                    && (!table.equals("likes") || "store".equals(Db.str(r, "type")))) != null;
        }
    }

    /**
     * Reads the navigation bar's total only once it is positive, so it suits searches that are
     * expected to find something.
     */
    private static int results(Activity s) {
        NavigationBar bar = s.findViewById(R.id.navigationBar);
        AppLauncher.waitUntil("results", () -> bar.getTotalCount() > 0);
        return bar.getTotalCount();
    }

    @Test
    public void storePageFollowLikeCommentShareAndSearch() {
        Db db = StubServer.db();
        Activity main = AppLauncher.launchSignedIn("erin@example.com", "erin1234");
        try {
            rows(main, R.id.inShopRecyclerView, 2);
            main.findViewById(R.id.inShopsTitleBar).findViewById(R.id.viewAllView).performClick();
            InShopListActivity shops = openNext(InShopListActivity.class);
            RecyclerView list = rows(shops, R.id.recyclerView, 2);
            // The row is taken by position among the list's current children, so it depends on the
            // server's ordering.
            list.getChildAt(1).performClick(); // the list is most viewed first: Carol's store second
            NU1Activity store = openNext(NU1Activity.class);
            // Store id 2 is the id that the like, the comment screen and the share link are
            // checked against below.
            assertEquals(2, store.getStoreId());
            TextView followButton = store.findViewById(R.id.followButton);
            // Waiting for the title makes sure the store's data has loaded, so the follow label
            // checked next reflects the server's state rather than a default.
            AppLauncher.waitUntil("store page", () -> "Carol's Guitar Corner".contentEquals(((TextView) store.findViewById(R.id.titleView)).getText()));
            assertEquals(store.getString(R.string.add_follow), followButton.getText().toString());

            followButton.performClick();
            AppLauncher.waitUntil("followed", () -> store.getString(R.string.following).contentEquals(followButton.getText()));
            // Following store 2 is recorded as a follow of user 3 from user 5, not as a row
            // holding the store id.
            assertTrue(has("follows", 5, "to", 3));

            store.findViewById(R.id.likesContainer).performClick();
            AppLauncher.waitUntil("liked", () -> has("likes", 5, "id", 2));

            // The same call comes before each click whose started intent is read with next().
            drain();
            store.findViewById(R.id.commentsContainer).performClick();
            Intent comment = next(CommentActivity.class);
            // The comment screen receives the store id as its bundle_id extra; the default of 0
            // would show that the extra is missing.
            assertEquals(2, comment.getIntExtra("bundle_id", 0));

            store.findViewById(R.id.shareContainer).performClick();
            // The idle time lets the dialog fragment be added before it is looked up by its tag.
            AppLauncher.idle(200);
            DialogFragment share = (DialogFragment) store.getFragmentManager().findFragmentByTag("ShareContentDialog");
            drain();
            share.getDialog().findViewById(R.id.share2SocialNetworkButton).performClick();
            // next() without a class returns the chooser. The chooser's EXTRA_INTENT is the inner
            // share intent, whose text must end with store 2's page path and the English language
            // parameter.
            Intent chooser = next();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("/frontend/stores/2?lang=en"));

            // search in the store: only Carol's items
            drain();
            store.findViewById(R.id.searchButton).performClick();
            InShopSearchActivity search = openNext(InShopSearchActivity.class);
            EditText field = search.findViewById(R.id.search_edit_text);
            field.setText("classical");
            // Calling onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key,
            // which is what starts the query.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals(1, results(search)); // Canon in D; Bob's classical sonata is not in this store

            // Each view-all opens a new search screen scoped to this store, and results() waits on
            // that screen's own navigation bar.
            store.findViewById(R.id.trendingCoursesTitleBar).findViewById(R.id.viewAllView).performClick();
            assertEquals(1, results(openNext(InShopSearchActivity.class))); // Canon in D - Fingerstyle Guitar
            store.findViewById(R.id.allSheetsTitleBar).findViewById(R.id.viewAllView).performClick();
            assertEquals(1, results(openNext(InShopSearchActivity.class))); // Canon in D

            // A second tap toggles the follow back. The database check afterwards proves the row
            // from 5 to 3 is gone, not just that the label changed.
            followButton.performClick();
            AppLauncher.waitUntil("unfollowed", () -> store.getString(R.string.add_follow).contentEquals(followButton.getText()));
            assertTrue(!has("follows", 5, "to", 3));
        } finally {
            // Cleanup runs even after a failed assertion. It drops user 5's follow of user 3 and
            // any store likes by user 5, and sets store 2's like count back to 0.
            synchronized (db) {
                db.table("follows").removeIf(r -> Db.num(r, "from") == 5 && Db.num(r, "to") == 3);
                db.table("likes").removeIf(r -> Db.num(r, "uid") == 5 && "store".equals(Db.str(r, "type")));
                db.byId("stores", 2).addProperty("likes", 0);
            }
        }
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity, or a context that is not a
     * wrapper. This lets a dialog whose context wraps an activity be matched to that activity.
     */
    private static Context activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    @Test
    public void shopListSaysWhenTheServerIsOutOfReach() {
        // The app starts without signing in. The server is stopped before the list opens, so the
        // list's first load has nothing to reach.
        AppLauncher.launch();
        StubServer.stop();
        try {
            InShopListActivity shops = Screens.open(new Intent(RuntimeEnvironment.getApplication(), InShopListActivity.class));
            // Only a showing dialog whose context unwraps to this very list screen counts, so a
            // dialog from another screen cannot pass the test.
            AppLauncher.waitUntil("an error shown on the list", () -> ShadowDialog.getShownDialogs().stream()
                    .anyMatch(d -> d.isShowing() && activityOf(d.getContext()) == shops));
        } finally {
            // The server is restarted in finally so that later tests have it even if the wait
            // times out.
            StubServer.start();
        }
    }
}
