/*
 * Tests the inner tabs of the My tab as Bob: sorting and opening learnings, the order of
 * publications, and setting who may see a publication, including picking friends.
 * Screens.openMyTab selects an inner tab by index, list rows are found by their title text, and
 * saved settings are checked on the stub server's courses and product_allowed rows. Screens.reset
 * runs around each test, so the seed change made by the third test before launch does not carry
 * over.
 */
package com.lanmeto.music2gather.social;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Db.num;
import static stubserver.Db.str;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.ContentPermissionActivity;
import com.lanmeto.music2gather.activities.ContentPermissionDetailActivity;
import com.lanmeto.music2gather.activities.CourseBundlesActivity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.fragments.my.MyContentFragment;
import com.lanmeto.music2gather.fragments.my.MyLearningFragment;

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

/** My learnings, my publications, who may see a publication (MainActivity tab "My"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // tall enough to lay out every row of the lists
@LazyApplication(LazyLoad.ON) // M2GApp starts in the test, after Screens.reset()
public class MyItemsTest {

    @Before
    @After
    public void reset() {
        Screens.reset();
    }

    /**
     * Each sort control reverses its order on a second tap: the first tap on viewSortView turns
     * last-viewed-first into the reverse, and purchaseSortView gives newest first, then oldest
     * first. Opening the score checks only the intent it starts.
     */
    @Test
    public void myLearningsSortBothWaysAndOpenAnItem() {
        MainActivity main = AppLauncher.launchSignedIn("bob@example.com", "bob12345");
        Screens.openMyTab(main, 0);
        View screen = Screens.fragment(main, MyLearningFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        String course = "Canon in D - Fingerstyle Guitar", score = "Canon in D";

        // Last viewed first, then the other way round.
        Screens.waitForRow(list, R.id.title, score);
        // Asserting right after waitForRow works because both rows are laid out at the tall size
        // in @Config.
        assertEquals(asList(course, score), Screens.texts(list, R.id.title));
        screen.findViewById(R.id.viewSortView).performClick();
        AppLauncher.waitUntil("viewed ascending", () -> asList(score, course).equals(Screens.texts(list, R.id.title)));
        // Redeemed: newest first, then oldest first.
        screen.findViewById(R.id.purchaseSortView).performClick();
        AppLauncher.waitUntil("redeemed descending", () -> asList(course, score).equals(Screens.texts(list, R.id.title)));
        screen.findViewById(R.id.purchaseSortView).performClick();
        AppLauncher.waitUntil("redeemed ascending", () -> asList(score, course).equals(Screens.texts(list, R.id.title)));

        Screens.row(list, R.id.title, score).performClick();
        // The intent is read from main's shadow without building CourseBundlesActivity;
        // getNextStartedActivity removes it from the queue, so it is read once.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseBundlesActivity.class.getName(), opened.getComponent().getClassName());
        // The score row must pass its id as the "score_id" extra; 0 is the fallback if the extra
        // is missing.
        assertEquals(2, opened.getIntExtra("score_id", 0));
    }

    @Test
    public void myPublicationsListNewestFirst() {
        MainActivity main = AppLauncher.launchSignedIn("bob@example.com", "bob12345");
        Screens.openMyTab(main, 1);
        RecyclerView list = Screens.fragment(main, MyContentFragment.class).getView().findViewById(R.id.recycler_view);
        Screens.waitForRow(list, R.id.title, "Charity Waltz");
        // Exactly these five titles must be shown, in this order, with no other rows.
        assertEquals(asList("Moonlight Sonata - Third Movement Masterclass", "Moonlight Sonata - First Movement for Beginners",
                "Moonlight Sonata", "Charity Waltz - Play for a Cause", "Charity Waltz"), Screens.texts(list, R.id.title));
    }

    /**
     * Course 2's permission is set to 2 before launch so the app loads it and opens the screen
     * with all_my_connections selected; the test then expects myself_only to save 0 and
     * permitted_connections_only to save 1.
     */
    @Test
    public void publisherSetsWhoMaySeeAPublicationAndPicksFriends() {
        StubServer.db().byId("courses", 2).addProperty("permission", 2);
        MainActivity main = AppLauncher.launchSignedIn("bob@example.com", "bob12345");
        Screens.openMyTab(main, 1);
        RecyclerView list = Screens.fragment(main, MyContentFragment.class).getView().findViewById(R.id.recycler_view);
        String title = "Moonlight Sonata - Third Movement Masterclass";
        Screens.waitForRow(list, R.id.title, title);
        View edit = Screens.row(list, R.id.title, title).findViewById(R.id.edit);
        // Only a visible edit control can be tapped, so this checks Bob is offered it on his own
        // publication.
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();

        ContentPermissionActivity permission = Screens.follow(main, ContentPermissionActivity.class);
        assertTrue(permission.findViewById(R.id.all_my_connections).isSelected());
        permission.findViewById(R.id.myself_only).performClick();
        AppLauncher.waitUntil("only me saved", () -> num(StubServer.db().byId("courses", 2), "permission") == 0);
        // The idle lets the screen update its selection after the save before isSelected is
        // asserted.
        AppLauncher.idle(200);
        assertTrue(permission.findViewById(R.id.myself_only).isSelected());
        permission.findViewById(R.id.permitted_connections_only).performClick();
        AppLauncher.waitUntil("permitted friends saved", () -> num(StubServer.db().byId("courses", 2), "permission") == 1);
        AppLauncher.idle(200);

        // Tapping the chosen option again picks the friends.
        permission.findViewById(R.id.permitted_connections_only).performClick();
        // Followed from the permission screen, since it started ContentPermissionDetailActivity.
        ContentPermissionDetailActivity friends = Screens.follow(permission, ContentPermissionDetailActivity.class);
        RecyclerView friendList = friends.findViewById(R.id.recycler_view);
        Screens.waitForRow(friendList, R.id.name, "Alice Chen");
        Screens.row(friendList, R.id.name, "Alice Chen").performClick();
        // Picking Alice must add a product_allowed row of type course for pid 2 and uid 1, after
        // which the count reads "(1)".
        AppLauncher.waitUntil("Alice allowed", () -> StubServer.db().first("product_allowed",
                a -> "course".equals(str(a, "type")) && num(a, "pid") == 2 && num(a, "uid") == 1) != null);
        AppLauncher.waitUntil("count shown", () -> "(1)".contentEquals(((android.widget.TextView) friends.findViewById(R.id.qty)).getText()));
    }
}
