package com.lanmeto.music2gather.social;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.view.activities.FollowersActivity;
import com.lanmeto.music2gather.view.activities.FollowingsActivity;

import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.AppLauncher;

import static java.util.Arrays.asList;

/** J46 followers and followings, from the Quiz King tab's profile counts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // tall enough to lay out every row of the lists
public class FollowsTest {

    @After
    public void reset() {
        Screens.reset();
    }

    @Test
    public void followingsAndFollowersListed() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        main.findViewById(R.id.tab_analytics).performClick();
        AppLauncher.waitUntil("profile shown", () -> main.findViewById(R.id.followingCountView) != null && main.findViewById(R.id.followingCountView).isShown());

        main.findViewById(R.id.followingCountView).performClick();
        FollowingsActivity followings = Screens.follow(main, FollowingsActivity.class);
        RecyclerView list = followings.findViewById(R.id.recyclerView);
        Screens.waitForRow(list, R.id.name, "Carol Wu");
        assertEquals(new HashSet<>(asList("Bob Lin", "Carol Wu")), new HashSet<>(Screens.texts(list, R.id.name)));

        main.findViewById(R.id.followedCountView).performClick();
        FollowersActivity followers = Screens.follow(main, FollowersActivity.class);
        RecyclerView list2 = followers.findViewById(R.id.recyclerView);
        Screens.waitForRow(list2, R.id.name, "Carol Wu");
        assertEquals(new HashSet<>(asList("Bob Lin", "Carol Wu")), new HashSet<>(Screens.texts(list2, R.id.name)));
    }
}
