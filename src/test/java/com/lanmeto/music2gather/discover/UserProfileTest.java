/*
 * Opens teacher profiles as user 5, starting from the store home's new-teachers list, and checks
 * the profile's tabs. These are publications, redeemed items (refused with an alert to a
 * non-friend, listed for a friend) and quiz history. On the non-friend's profile it also follows,
 * sends a friend invitation and opens the avatar full size, checking the server's follows and
 * friendships tables. tab() and shown() read the TabLayout and the fragment in R.id.container, and
 * the first test's finally removes the follow, friendship and notices it created.
 */
package com.lanmeto.music2gather.discover;

import static com.lanmeto.music2gather.discover.Screens.drain;
import static com.lanmeto.music2gather.discover.Screens.next;
import static com.lanmeto.music2gather.discover.Screens.open;
import static com.lanmeto.music2gather.discover.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.UserContentActivity;
import com.lanmeto.music2gather.fragments.GL1Fragment;
import com.lanmeto.music2gather.fragments.my.MyContentFragment;
import com.lanmeto.music2gather.fragments.my.MyLearningFragment;
import com.lanmeto.music2gather.view.activities.ViewImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppLauncher;
import stubserver.Db;
import stubserver.StubServer;

/** A user's profile: publications, redeemed items for friends only, quiz history, follow, invite, full-size avatar. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /**
     * Clicks the parent of the tab's custom view, the tab view itself, which receives the click.
     * The idle time lets the fragment swap settle before shown() is read.
     */
    private static void tab(Activity a, int i) {
        ((View) ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(i).getCustomView().getParent()).performClick();
        AppLauncher.idle(300);
    }

    /**
     * The fragment currently placed in the activity's container, which each tab replaces.
     */
    private static Fragment shown(UserContentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The profile of the teacher with this name, opened from the store home's new teachers. */
    private static UserContentActivity teacher(Activity main, String name) {
        RecyclerView teachers = rows(main, R.id.newTeacherRecyclerView, 3);
        drain();
        // Clicks the avatar of every visible row whose name matches, then opens the activity for
        // the next started UserContentActivity intent.
        for (int i = 0; i < teachers.getChildCount(); i++) {
            View row = teachers.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.nameView)).getText())) row.findViewById(R.id.avatarView).performClick();
        }
        return open(next(UserContentActivity.class));
    }

    @Test
    public void profileOfANonFriendTeacher() {
        Db db = StubServer.db();
        Activity main = AppLauncher.launchSignedIn("erin@example.com", "erin1234");
        try {
            UserContentActivity carol = teacher(main, "Carol Wu");
            // uid 3 is the id that the follow and friendship rows are later checked against.
            assertEquals(3, carol.getUid());
            TextView follow = carol.findViewById(R.id.followButton);
            AppLauncher.waitUntil("profile", () -> carol.getString(R.string.add_follow).contentEquals(follow.getText()));

            // publications
            assertTrue(shown(carol) instanceof MyContentFragment);
            rows(shown(carol).getView().findViewById(R.id.recycler_view), 2);

            // redeemed items are for friends only
            tab(carol, 1);
            // For a non-friend, tab 1 brings up an alert instead of switching pages, which the
            // next assertion confirms by still finding the publications fragment.
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(alert);
            assertTrue(shown(carol) instanceof MyContentFragment);
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The idle time lets the dismissal finish before the next tab is tapped.
            AppLauncher.idle(100);

            // quiz history
            tab(carol, 2);
            assertTrue(shown(carol) instanceof GL1Fragment);
            rows(shown(carol).getView().findViewById(R.id.recyclerView), 1);

            // follow, then invite
            follow.performClick();
            AppLauncher.waitUntil("followed", () -> carol.getString(R.string.following).contentEquals(follow.getText()));
            // The follow is proved in the database as a row from 5 to 3, read while holding the db
            // lock.
            synchronized (db) { assertNotNull(db.first("follows", f -> Db.num(f, "from") == 5 && Db.num(f, "to") == 3)); }
            carol.findViewById(R.id.friendshipView).findViewById(R.id.add_friend).performClick();
            // The invitation becomes a friendships row from 5 to 3 with status 0. The wait holds
            // the db lock on each poll because the server writes that table from its own thread.
            AppLauncher.waitUntil("invited", () -> { synchronized (db) {
                JsonObject f = db.first("friendships", x -> Db.num(x, "from") == 5 && Db.num(x, "to") == 3);
                return f != null && Db.num(f, "status") == 0; } });

            // the avatar full size
            drain();
            carol.findViewById(R.id.avatarView).performClick();
            Intent image = next(ViewImageActivity.class);
            // The full-size viewer gets exactly the avatar URL stored on user 3's record.
            assertEquals(Db.str(db.user(3), "avatar"), image.getStringExtra("url"));
        } finally {
            // Removes the follow, the friendship and the notices for user 3 from user 5, so the
            // non-friend state holds for the next run.
            synchronized (db) {
                db.table("follows").removeIf(f -> Db.num(f, "from") == 5 && Db.num(f, "to") == 3);
                db.table("friendships").removeIf(f -> Db.num(f, "from") == 5 && Db.num(f, "to") == 3);
                db.table("notices").removeIf(n -> Db.num(n, "uid") == 3 && Db.num(n, "from") == 5);
            }
        }
    }

    @Test
    public void friendsSeeRedeemedItems() {
        Activity main = AppLauncher.launchSignedIn("erin@example.com", "erin1234");
        UserContentActivity bob = teacher(main, "Bob Lin");
        // On a friend's profile the follow button is INVISIBLE, so waiting for that shows the
        // friendship data has loaded before tab 1 is tapped.
        AppLauncher.waitUntil("friend profile", () -> bob.findViewById(R.id.followButton).getVisibility() == View.INVISIBLE);
        tab(bob, 1);
        assertTrue(shown(bob) instanceof MyLearningFragment);
        RecyclerView redeemed = rows(shown(bob).getView().findViewById(R.id.recyclerView), 1);
        assertEquals(1, redeemed.getAdapter().getItemCount()); // his score (all friends), not his course (Alice only)
        // The single redeemed row must be that score's title.
        assertEquals("Canon in D", ((TextView) redeemed.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
