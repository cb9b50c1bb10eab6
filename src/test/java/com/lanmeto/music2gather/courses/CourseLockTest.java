/*
 * Exercises buying a locked course part with coins, and the path taken when the balance is too
 * small. Screens helpers open course 2, and StubServer's database is read to check coins and
 * privileges. Tapping a locked tab does not navigate; it raises a purchase confirmation, and
 * confirming runs the purchase on the server. The first test signs in a user with enough coins and
 * checks the unlock. The second signs in a user with too few coins and checks that only
 * BuyCoinsActivity is started.
 */
package com.lanmeto.music2gather.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.B1TutorialActivity;
import com.lanmeto.music2gather.activities.BuyCoinsActivity;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.fragments.b1.course.CourseFragment;
import com.lanmeto.music2gather.fragments.b1.lesson.LessonFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;
import stubserver.Db;
import stubserver.StubServer;

/** The course lock; buying unlocks it with coins, too few coins lead to buying coins. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp") // a common phone screen
public class CourseLockTest {

    @Test
    public void buyingUnlocksTheLockedTabsAndTakesTheCoins() {
        // A purchase stays in the server's state, so the reset keeps tab 2 locked at the start
        // whatever ran before.
        StubServer.reset();
        AppLauncher.launchSignedIn("alice@example.com", "alice123");
        CourseDetailActivity a = Screens.course(1, 2, 0).get(); // course 2, 300 coins
        TabLayout lessons = a.findViewById(R.id.tab_layout_1);
        assertEquals(4, lessons.getTabCount());
        assertFalse(Screens.locked(lessons, 1)); // free trial
        assertTrue(Screens.locked(lessons, 2));
        CourseFragment course = (CourseFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        TabLayout parts = course.getView().findViewById(R.id.tab_layout);
        assertTrue(Screens.locked(parts, 2));

        // A locked tab asks to buy; its lesson does not open.
        Screens.tapTab(lessons, 2);
        // The container still holding CourseFragment shows the tap did not open the lesson.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CourseFragment);
        Db db = StubServer.db();
        Screens.confirm(a, R.string.confirm_to_purchase);
        Screens.confirm(a, R.string.purchase_ok);
        // The course costs 300 coins and the balance ends at 200, so this user starts with 500.
        assertEquals(200, Db.num(db.user(1), "point"));
        // The privilege row is matched on uid 1, type course and pid 2, the id of the course
        // bought.
        assertNotNull(db.first("privileges", r -> Db.num(r, "uid") == 1 && "course".equals(Db.str(r, "type")) && Db.num(r, "pid") == 2));
        // The tabs are rebuilt after the purchase, so the test waits for four tabs again with tab
        // 2 unlocked.
        AppLauncher.waitUntil("unlocked", () -> lessons.getTabCount() == 4 && !Screens.locked(lessons, 2));
        Screens.tapTab(lessons, 2);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LessonFragment);
    }

    @Test
    public void tooFewCoinsOpensBuyCoins() {
        StubServer.reset();
        AppLauncher.launchSignedIn("erin@example.com", "erin1234");
        CourseDetailActivity a = Screens.course(1, 2, 0).get(); // course 2, 300 coins
        // The tutorial starts on this user's first course visit. Taking it here keeps the later
        // getNextStartedActivity call from returning it instead of BuyCoinsActivity.
        shadowOf(a).getNextStartedActivity(); // the tutorial
        CourseFragment course = (CourseFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        TabLayout parts = course.getView().findViewById(R.id.tab_layout);
        // A locked part tab takes the same purchase route as a locked lesson tab.
        Screens.tapTab(parts, 2);
        Screens.confirm(a, R.string.confirm_to_purchase);
        Screens.confirm(a, R.string.insufficient_credits_to_redeem);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BuyCoinsActivity.class.getName(), next.getComponent().getClassName());
        // With 20 coins against a price of 300, the balance stays at 20 and no privilege row is
        // written.
        assertEquals(20, Db.num(StubServer.db().user(5), "point"));
        assertNull(StubServer.db().first("privileges", r -> Db.num(r, "uid") == 5 && Db.num(r, "pid") == 2 && "course".equals(Db.str(r, "type"))));
        assertTrue(Screens.locked(a.findViewById(R.id.tab_layout_1), 2));
    }
}
