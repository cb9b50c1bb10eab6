/*
 * Exercises the Add Friend screen reached from the Circles tab and the invitation notices under
 * the My tab, each test signed in as a different seeded user. openAddFriend and search drive the
 * screen; results are checked against the stub server's notices and friendships rows, using
 * FriendsTest.friendship, and against which result views are shown or gone. Screens.reset runs
 * before and after each test so every one starts from the seed.
 */
package com.lanmeto.music2gather.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static stubserver.Db.num;
import static stubserver.Db.str;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.AddFriendActivity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.fragments.my.NotificationFragment;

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

/** Add a friend by email or UID; accept and decline invitations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // tall enough to lay out every row of the lists
@LazyApplication(LazyLoad.ON) // M2GApp starts in the test, after Screens.reset()
public class InvitationsTest {

    @Before
    @After
    public void reset() {
        Screens.reset();
    }

    /**
     * The right icon of the Circles navigation bar starts AddFriendActivity; Screens.follow
     * asserts that class and builds it from the started intent.
     */
    private static AddFriendActivity openAddFriend(MainActivity main) {
        View circles = FriendsTest.openCircles(main);
        circles.findViewById(R.id.navigation_bar).findViewById(R.id.nav_right_icon).performClick();
        return Screens.follow(main, AddFriendActivity.class);
    }

    /**
     * Submits the query as the keyboard's search key would, by passing IME_ACTION_SEARCH to the
     * field's editor action, then idles 300 so the lookup can start; callers still wait for the
     * result.
     */
    private static void search(AddFriendActivity screen, String what) {
        EditText field = screen.findViewById(R.id.search_edit_text);
        field.setText(what);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppLauncher.idle(300);
    }

    /**
     * As user 5: an email search and a bare UID search must both find a user, and each invitation
     * must arrive as an invitation notice for the invitee from user 5.
     */
    @Test
    public void inviteByEmailAndByUidReachesTheirNotices() {
        MainActivity main = AppLauncher.launchSignedIn("erin@example.com", "erin1234");
        AddFriendActivity screen = openAddFriend(main);
        TextView name = screen.findViewById(R.id.nameView);

        search(screen, "carol@example.com");
        AppLauncher.waitUntil("Carol found", () -> "Carol Wu".contentEquals(name.getText()));
        screen.findViewById(R.id.addFriendButton).performClick();
        AppLauncher.waitUntil("invitation to Carol", () -> StubServer.db().first("notices",
                n -> num(n, "uid") == 3 && num(n, "from") == 5 && "invitation".equals(str(n, "type"))) != null);
        AppLauncher.waitUntil("shown invited", () -> screen.findViewById(R.id.invitedView).isShown());

        // "4" is searched as a UID; nameView is reused for every result, so waiting for Dave's
        // name shows Carol's result was replaced.
        search(screen, "4");
        AppLauncher.waitUntil("Dave found", () -> "Dave Huang".contentEquals(name.getText()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.addFriendButton).getVisibility());
        screen.findViewById(R.id.addFriendButton).performClick();
        AppLauncher.waitUntil("invitation to Dave", () -> StubServer.db().first("notices",
                n -> num(n, "uid") == 4 && num(n, "from") == 5 && "invitation".equals(str(n, "type"))) != null);
        // The invitation also creates a friendship row between 5 and 4, which must still have
        // status 0 before anyone answers it.
        assertEquals(0, num(FriendsTest.friendship(5, 4), "status"));

        search(screen, "ghost.player@example.net"); // nobody: Dave's row goes, and with it his Add button
        AppLauncher.waitUntil("no such user", () -> screen.findViewById(R.id.noSuchUserView).isShown());
        // The whole result container is hidden, not just the Add button, so no earlier result
        // stays on screen.
        assertEquals(View.GONE, screen.findViewById(R.id.resultContainer).getVisibility());
    }

    /**
     * As Alice on inner tab 3 (notices): accepting must set the friendship with user 3 to status
     * 1, declining must set the one with user 5 to status 2, and the friendship with user 2 must
     * remain.
     */
    @Test
    public void acceptOneInvitationAndDeclineAnother() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        Screens.openMyTab(main, 3);
        RecyclerView list = Screens.fragment(main, NotificationFragment.class).getView().findViewById(R.id.recyclerView);
        // Waiting for Erin's row before acting on Carol's ensures both invitations are listed.
        Screens.waitForRow(list, R.id.name, "Erin Kao");

        Screens.row(list, R.id.name, "Carol Wu").findViewById(R.id.accept_invitation).performClick();
        AppLauncher.waitUntil("Carol accepted", () -> num(FriendsTest.friendship(1, 3), "status") == 1);

        Screens.row(list, R.id.name, "Erin Kao").findViewById(R.id.reject_invitation).performClick();
        AppLauncher.waitUntil("Erin declined", () -> num(FriendsTest.friendship(1, 5), "status") == 2);
        assertNotNull(FriendsTest.friendship(1, 2));
    }

    /**
     * As Dave: a user who blocked him gives the same no-such-user result as an unknown email,
     * while an existing friend is shown with isFriendView and no Add button.
     */
    @Test
    public void searchHidesWhoBlockedYouAndShowsExistingFriends() {
        MainActivity main = AppLauncher.launchSignedIn("dave@example.com", "dave1234");
        AddFriendActivity screen = openAddFriend(main);

        search(screen, "carol@example.com"); // Carol blocked Dave
        AppLauncher.waitUntil("no such user", () -> screen.findViewById(R.id.noSuchUserView).isShown());
        assertEquals(View.GONE, screen.findViewById(R.id.resultContainer).getVisibility());

        search(screen, "alice@example.com");
        AppLauncher.waitUntil("Alice found", () -> "Alice Chen".contentEquals(((TextView) screen.findViewById(R.id.nameView)).getText()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.isFriendView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.addFriendButton).getVisibility());
    }
}
