/*
 * Checks that the profile counts on the quiz dashboard open the followings and followers lists.
 * The test signs in, launches the main activity again so it starts signed in, then scrolls the
 * dashboard until the profile row's count views exist. It opens both lists from the same main
 * activity and checks the names they show. Screens.reset runs before and after the test, and the
 * application starts lazily after it.
 */
package com.lanmeto.music2gather.social;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.view.fragments.G0Fragment;
import com.lanmeto.music2gather.view.activities.FollowersActivity;
import com.lanmeto.music2gather.view.activities.FollowingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import stubserver.AppLauncher;

/** Followers and followings, from the Quiz King tab's profile counts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // tall enough to lay out every row of the lists
@LazyApplication(LazyLoad.ON) // M2GApp starts in the test, after Screens.reset()
public class FollowsTest {

    @Before
    @After
    public void reset() {
        Screens.reset();
    }

    @Test
    public void followingsAndFollowersListed() {
        // This launch only signs in; the main activity used by the test comes from the next
        // launch.
        AppLauncher.launchSignedIn("alice@example.com", "alice123");
        // The quiz dashboard loads its profile row when the app starts signed in.
        MainActivity main = (MainActivity) AppLauncher.launch();
        main.findViewById(R.id.tab_analytics).performClick();
        RecyclerView dashboard = Screens.fragment(main, G0Fragment.class).getView().findViewById(R.id.recyclerView);
        // The dashboard is ready once its adapter is set and holds at least one row.
        AppLauncher.waitUntil("quiz dashboard", () -> dashboard.getAdapter() != null && dashboard.getAdapter().getItemCount() > 0);
        // Scrolls row by row until followingCountView has been bound, and stops at the end of the
        // list if it never appears.
        for (int i = 0; i < dashboard.getAdapter().getItemCount() && main.findViewById(R.id.followingCountView) == null; i++) {
            dashboard.scrollToPosition(i);
            AppLauncher.idle(200);
        }
        // The signed-in user follows two users, so the count must read 2.
        AppLauncher.waitUntil("followings counted", () -> "2".contentEquals(((TextView) main.findViewById(R.id.followingCountView)).getText()));

        main.findViewById(R.id.followingCountView).performClick();
        FollowingsActivity followings = Screens.follow(main, FollowingsActivity.class);
        RecyclerView followingsList = followings.findViewById(R.id.recyclerView);
        Screens.waitForRow(followingsList, R.id.name, "Carol Wu");
        Screens.waitForRow(followingsList, R.id.name, "Bob Lin");
        // Exactly two followings, matching the count on the dashboard.
        assertEquals(2, followingsList.getAdapter().getItemCount());

        // The followers count is clicked on the main activity, which stays alive under the
        // followings screen.
        main.findViewById(R.id.followedCountView).performClick();
        FollowersActivity followers = Screens.follow(main, FollowersActivity.class);
        RecyclerView followersList = followers.findViewById(R.id.recyclerView);
        Screens.waitForRow(followersList, R.id.name, "Carol Wu");
        Screens.waitForRow(followersList, R.id.name, "Bob Lin");
    }
}
