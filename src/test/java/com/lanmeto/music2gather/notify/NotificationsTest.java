/*
 * Covers the notification list and the unread badge on the My tab, using the shared stub database.
 * openNotifications taps My, then the Notifications tab, and finds the NotificationFragment
 * through a recursive search of the fragment tree. The paging test adds 55 read notices for one
 * user, under the database lock, and removes them again in a finally block. The list must show a
 * first page of 50, load the rest on scroll, and open the newest notice when tapped. The badge
 * tests launch the app again while signed in, and check that the badge shows for unread notices
 * and hides after sign-out or when there are none.
 */
package com.lanmeto.music2gather.notify;

import static com.lanmeto.music2gather.discover.Screens.drain;
import static com.lanmeto.music2gather.discover.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseBundlesActivity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.discover.Screens;
import com.lanmeto.music2gather.fragments.my.NotificationFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;
import stubserver.Db;
import stubserver.StubServer;

/** The notification list pages, marks read and opens the item; the unread badge on the My tab. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Searches depth-first: each fragment is tested, then its child fragments, before the next
     * sibling. It skips null entries and returns the first instance of cls, or null when none
     * matches. A NotificationFragment inside the My fragment is found on the second level.
     */
    private static Fragment find(List<Fragment> fragments, Class<?> cls) {
        for (Fragment f : fragments) {
            if (f == null) continue;
            if (cls.isInstance(f)) return f;
            Fragment inner = find(f.getChildFragmentManager().getFragments(), cls);
            if (inner != null) return inner;
        }
        return null;
    }

    /** My tab, then its Notifications tab, as the user taps them. */
    static RecyclerView openNotifications(FragmentActivity main) {
        main.findViewById(R.id.tab_my).performClick();
        AppLauncher.idle(200);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        AppLauncher.idle(200);
        Fragment f = find(main.getSupportFragmentManager().getFragments(), NotificationFragment.class);
        // Fails here if the fragment is missing, rather than with a null error on the next line.
        assertNotNull(f);
        return f.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void listPagesMarksReadAndOpensTheItem() {
        Db db = StubServer.db();
        List<JsonObject> notices = db.table("notices");
        JsonObject share;
        // The server reads the same tables on its own threads, so changes are made while holding
        // the db lock.
        synchronized (db) {
            share = db.first("notices", n -> Db.num(n, "uid") == 4 && "share".equals(Db.str(n, "type")));
            for (int i = 0; i < 55; i++) {
                JsonObject n = new JsonObject();
                // Ids from 9000 upward are what the finally block uses to find and remove these
                // rows.
                n.addProperty("id", 9000 + i);
                n.addProperty("uid", 4);
                n.addProperty("type", "publish");
                n.addProperty("from", 3);
                JsonObject p = new JsonObject();
                p.addProperty("type", "course");
                p.addProperty("id", 3);
                n.add("product", p);
                n.addProperty("comment", "Carol Wu published a new course " + i);
                n.addProperty("viewed", true);
                // Times count down from 1500000000 as i grows, so the added notices sort older one
                // by one.
                n.addProperty("created", 1500000000 - i);
                notices.add(n);
            }
        }
        try {
            MainActivity main = AppLauncher.launchSignedIn("dave@example.com", "dave1234");
            RecyclerView list = Screens.rows(openNotifications(main), 50);
            // The first page holds 50 of the 56 notices.
            assertEquals(50, list.getAdapter().getItemCount());
            // scrolling to the end loads page 2
            list.scrollToPosition(49);
            Screens.rows(list, 50);
            // A small scroll past the last row is what asks the list for the next page.
            list.smoothScrollBy(0, 50);
            // 56 is the 55 added notices plus the one notice this user already had.
            AppLauncher.waitUntil("page 2", () -> list.getAdapter().getItemCount() == 56);

            // the newest notice is the unread share of score 1: tapping it marks it read and opens the score
            list.scrollToPosition(0);
            Screens.rows(list, 56);
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Alice Chen", ((TextView) row.findViewById(R.id.name)).getText().toString());
            drain();
            row.performClick();
            // The flag is set on the server's side, so it is read under the same lock.
            AppLauncher.waitUntil("notice marked read", () -> { synchronized (db) { return Db.bool(share, "viewed"); } });
            AppLauncher.idle(300);
            // The tapped share notice opens the course list of score 1.
            assertEquals(1, next(CourseBundlesActivity.class).getIntExtra("score_id", 0));
        } finally {
            // Undoes the added rows and the read flag even when an assertion fails, since this
            // class does not reset the server.
            synchronized (db) { notices.removeIf(n -> Db.num(n, "id") >= 9000); share.addProperty("viewed", false); }
        }
    }

    @Test
    public void unreadBadgeShowsForUnreadNoticesAndClearsOnSignOut() {
        AppLauncher.launchSignedIn("carol@example.com", "carol123");
        // the app opened again while signed in checks the notices
        MainActivity main = (MainActivity) AppLauncher.launch();
        View badge = main.findViewById(R.id.tab_my).findViewById(R.id.indicator);
        AppLauncher.waitUntil("badge", () -> badge.getVisibility() == View.VISIBLE);
        main.userCenter.logout();
        AppLauncher.idle(200);
        // Signing out hides the badge. INVISIBLE keeps its space, where GONE would not.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void noBadgeWithoutUnreadNotices() {
        AppLauncher.launchSignedIn("erin@example.com", "erin1234");
        MainActivity main = (MainActivity) AppLauncher.launch();
        // Gives the notice check 1.5 s to finish, so the badge's absence is not just a check still
        // running.
        AppLauncher.idle(1500);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_my).findViewById(R.id.indicator).getVisibility());
        // The user is still signed in, so the hidden badge is not a result of sign-out.
        assertTrue(main.userCenter.isLoggedIn());
    }
}
