/*
 * Drives the Circles tab of MainActivity under Robolectric as a signed-in user and checks every
 * action against the stub server's database rows as well as the screen. Each test launches the app
 * through AppLauncher, opens Circles with openCircles, finds and taps rows through Screens, then
 * polls with AppLauncher.waitUntil until the expected friendships, follows, friend_permissions or
 * friend_permission_allowed rows appear, change or vanish. openCircles and friendship are
 * package-visible so InvitationsTest reuses them. Screens.reset runs around each test, so each one
 * starts from the seeded server data.
 */
package com.lanmeto.music2gather.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubserver.Db.num;
import static stubserver.Db.str;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.EditFriendsActivity;
import com.lanmeto.music2gather.activities.FriendPermissionActivity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.PermissionDetailActivity;
import com.lanmeto.music2gather.activities.ProductListActivity;
import com.lanmeto.music2gather.fragments.circles.CirclesFragment;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Block, unblock, unfollow; remove friends; friends' products; friend permissions (tab Circles). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // tall enough to lay out every row of the lists
@LazyApplication(LazyLoad.ON) // M2GApp starts in the test, after Screens.reset()
public class FriendsTest {

    /**
     * Running on both sides of a test means one that fails midway still leaves the server seed and
     * the RxJava plugin registry reset for whatever runs next.
     */
    @Before
    @After
    public void reset() {
        Screens.reset();
    }

    /**
     * Clicks the bottom Circles tab, gives the app AppLauncher.idle(500) to show the fragment,
     * then returns the root view of the first CirclesFragment found in the fragment tree;
     * Screens.fragment fails the test if none is shown.
     */
    static View openCircles(MainActivity main) {
        main.findViewById(R.id.tab_circles).performClick();
        AppLauncher.idle(500);
        return Screens.fragment(main, CirclesFragment.class).getView();
    }

    /**
     * Matches the row in either direction, so friendship(1, 4) finds a row stored as from 4 to 1
     * as well as one from 1 to 4; it returns null once no such row exists, which removeAFriend
     * waits for.
     */
    static JsonObject friendship(int a, int b) {
        return StubServer.db().first("friendships", f -> (num(f, "from") == a && num(f, "to") == b) || (num(f, "from") == b && num(f, "to") == a));
    }

    /**
     * As Alice: after blocking, the server row must read status 3, and after unblocking 1 again;
     * each server check is followed by a screen check because the row redraws only after the
     * response arrives.
     */
    @Test
    public void blockUnblockAndUnfollow() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        RecyclerView list = openCircles(main).findViewById(R.id.recycler_view);
        // waitForRow scrolls until Carol's row is laid out, so the list has loaded before the rows
        // are counted.
        Screens.waitForRow(list, R.id.name, "Carol Wu");
        List<String> names = Screens.texts(list, R.id.name);
        // names.toString() is the failure message, so a wrong count shows which rows were actually
        // listed.
        assertEquals(names.toString(), 4, names.size()); // friends Bob, Dave; follows Bob, Carol
        assertTrue(names.contains("Dave Huang"));

        // Each step looks the row up again instead of keeping the first View, since the list may
        // rebind its rows after an update.
        Screens.row(list, R.id.name, "Dave Huang").findViewById(R.id.action_block).performClick();
        AppLauncher.waitUntil("Dave blocked", () -> num(friendship(1, 4), "status") == 3);
        AppLauncher.waitUntil("shown blocked", () -> Screens.row(list, R.id.name, "Dave Huang").findViewById(R.id.blocked).isShown());

        Screens.row(list, R.id.name, "Dave Huang").findViewById(R.id.action_unblock).performClick();
        AppLauncher.waitUntil("Dave unblocked", () -> num(friendship(1, 4), "status") == 1);
        AppLauncher.waitUntil("shown unblocked", () -> !Screens.row(list, R.id.name, "Dave Huang").findViewById(R.id.blocked).isShown());

        Screens.row(list, R.id.name, "Carol Wu").findViewById(R.id.action_unfollow).performClick();
        // Unfollowing deletes the follows row from user 1 to user 3 outright, so the wait is for
        // first(...) to return null rather than for a status change.
        AppLauncher.waitUntil("Carol unfollowed", () -> StubServer.db().first("follows", f -> num(f, "from") == 1 && num(f, "to") == 3) == null);
        AppLauncher.waitUntil("Carol gone", () -> !Screens.texts(list, R.id.name).contains("Carol Wu"));
    }

    /**
     * The left icon of the Circles bar opens EditFriendsActivity; tapping Dave's row selects him,
     * the right icon asks for confirmation in a dialog, and Screens.confirm presses its positive
     * button.
     */
    @Test
    public void removeAFriend() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        View circles = openCircles(main);
        Screens.waitForRow(circles.findViewById(R.id.recycler_view), R.id.name, "Dave Huang");
        circles.findViewById(R.id.navigation_bar).findViewById(R.id.nav_left_icon).performClick();

        EditFriendsActivity edit = Screens.follow(main, EditFriendsActivity.class);
        RecyclerView list = edit.findViewById(R.id.recyclerView);
        Screens.waitForRow(list, R.id.name, "Dave Huang");
        Screens.row(list, R.id.name, "Dave Huang").performClick();
        // The short idle lets the selection register before the delete icon is pressed.
        AppLauncher.idle(200);
        edit.findViewById(R.id.navigationBar).findViewById(R.id.nav_right_icon).performClick();
        Screens.confirm();
        AppLauncher.waitUntil("Dave removed", () -> friendship(1, 4) == null);
        // The friendship with user 2 must still have status 1, showing that only the selected
        // friend was removed.
        assertEquals(1, num(friendship(1, 2), "status"));
    }

    /**
     * Two entries on the Circles view each start a ProductListActivity; Screens.follow builds
     * whichever screen main started last.
     */
    @Test
    public void productsMadeAndRedeemedByFriends() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        View circles = openCircles(main);
        circles.findViewById(R.id.products_made_by_friends).performClick();
        ProductListActivity made = Screens.follow(main, ProductListActivity.class);
        RecyclerView list = made.findViewById(R.id.recycler_view);
        Screens.waitForRow(list, R.id.title, "Twinkle Variations - Violin Basics"); // Dave's newest
        assertTrue(Screens.texts(list, R.id.title).contains("Moonlight Sonata - Third Movement Masterclass")); // Bob's

        // The second entry is tapped on the Circles view kept from before, and follow then picks
        // up the newly started list rather than the first one.
        circles.findViewById(R.id.products_owned_by_friends).performClick();
        ProductListActivity owned = Screens.follow(main, ProductListActivity.class);
        RecyclerView redeemed = owned.findViewById(R.id.recycler_view);
        Screens.waitForRow(redeemed, R.id.title, "Canon in D - Fingerstyle Guitar"); // Bob's, Alice is chosen
        assertTrue(Screens.texts(redeemed, R.id.title).contains("Twinkle Variations - Violin Basics")); // Dave's
        // texts and row read only rows laid out as children, so scrolling to the last adapter
        // position brings the final rows into view.
        redeemed.scrollToPosition(redeemed.getAdapter().getItemCount() - 1);
        // Titles are compared whole, so "Canon in D" matches only the score and never the course
        // whose title starts with it.
        Screens.waitForRow(redeemed, R.id.title, "Canon in D"); // Bob's score, seen by all his friends
    }

    /**
     * As Bob. The test expects value 2 after only-me, 0 after all friends and 1 after limited;
     * since permission() returns 0 when no row exists, the all-friends check also passes if the
     * server deletes the row.
     */
    @Test
    public void friendPermissionsAllLimitedWithPickedFriendsAndOnlyMe() {
        MainActivity main = AppLauncher.launchSignedIn("bob@example.com", "bob12345");
        RecyclerView circles = openCircles(main).findViewById(R.id.recycler_view);
        Screens.waitForRow(circles, R.id.name, "Erin Kao");
        // Child index 1 depends on this list's layout at the tall screen size in @Config; another
        // seed or header layout would move it.
        circles.getChildAt(1).performClick(); // the edit-permission row under the friends header
        FriendPermissionActivity screen = Screens.follow(main, FriendPermissionActivity.class);
        TextView courseQty = screen.findViewById(R.id.course_limited_friends_qty);
        // "(1)" is the count of friends already picked for course in the seed; seeing it means the
        // screen has loaded its settings.
        AppLauncher.waitUntil("permissions loaded", () -> "(1)".contentEquals(courseQty.getText()));

        screen.findViewById(R.id.score_only_me).performClick();
        AppLauncher.waitUntil("score only me", () -> permission(2, "score") == 2);
        screen.findViewById(R.id.score_all_my_friends).performClick();
        AppLauncher.waitUntil("score all friends", () -> permission(2, "score") == 0);
        screen.findViewById(R.id.score_limited_friends).performClick();
        AppLauncher.waitUntil("score limited", () -> permission(2, "score") == 1);

        // Course is already limited: tapping it again picks the friends.
        screen.findViewById(R.id.course_limited_friends).performClick();
        // Followed from screen, not main, because FriendPermissionActivity is the one that started
        // the picker.
        PermissionDetailActivity pick = Screens.follow(screen, PermissionDetailActivity.class);
        RecyclerView friends = pick.findViewById(R.id.recycler_view);
        Screens.waitForRow(friends, R.id.name, "Erin Kao");
        Screens.row(friends, R.id.name, "Erin Kao").performClick();
        // Picking Erin must add an allowed row for uid 2, type course, friend 5, after which the
        // count shown reads "(2)".
        AppLauncher.waitUntil("Erin chosen", () -> StubServer.db().first("friend_permission_allowed",
                a -> num(a, "uid") == 2 && "course".equals(str(a, "type")) && num(a, "friend") == 5) != null);
        AppLauncher.waitUntil("two chosen", () -> "(2)".contentEquals(((TextView) pick.findViewById(R.id.qty)).getText()));
        // Alice is already picked, so tapping her unpicks her; the wait is for no allowed row from
        // uid 2 to friend 1 of any type.
        Screens.row(friends, R.id.name, "Alice Chen").performClick();
        AppLauncher.waitUntil("Alice no longer chosen", () -> StubServer.db().first("friend_permission_allowed",
                a -> num(a, "uid") == 2 && num(a, "friend") == 1) == null);
    }

    /**
     * Returns the stored value for this user and type, or 0 when the user has no row for it.
     */
    private static int permission(int uid, String type) {
        JsonObject p = StubServer.db().first("friend_permissions", x -> num(x, "uid") == uid && type.equals(str(x, "type")));
        return p == null ? 0 : num(p, "value");
    }
}
