/*
 * Checks that every link in the deep-link registry resolves to DeepLinkActivity and arrives at its
 * target with the right extras, and that a tapped push notification opens its link. dispatch()
 * does what the system would do: it resolves the view intent, runs DeepLinkActivity and returns
 * the next intent started. The main test first checks that the LINKS table covers every registry
 * entry, then opens each target and checks what the screen read. The push tests broadcast a push,
 * send the posted notification's content intent, and follow what it started.
 */
package com.lanmeto.music2gather.notify;

import static com.lanmeto.music2gather.discover.Screens.drain;
import static com.lanmeto.music2gather.discover.Screens.next;
import static com.lanmeto.music2gather.discover.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseBundlesActivity;
import com.lanmeto.music2gather.activities.DeepLinkActivity;
import com.lanmeto.music2gather.activities.G1Activity;
import com.lanmeto.music2gather.activities.L1Activity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.NU1Activity;
import com.lanmeto.music2gather.activities.UserContentActivity;
import com.lanmeto.music2gather.helper.AppDeepLinkModuleLoader;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Every m2g:// link of the registry, through DeepLinkActivity; a push tap opens its link. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** One concrete link per registry entry, with the parameters the target must receive. */
    private static final String[][] LINKS = {
            {"m2g://scores/1/courses/2", "score_id", "1", "course_id", "2"},
            {"m2g://scores/2/courses"},
            {"m2g://scores/2/detail", "score_id", "2"},
            {"m2g://users/3/publications", "uid", "3"},
            {"m2g://charity"},
            {"m2g://friends"},
            {"m2g://notifications"},
            {"m2g://quiz_dashboard"},
            {"m2g://gyms/1", "gid", "1"},
            {"m2g://stores/2", "store_id", "2"},
    };

    /** What the system does with an m2g:// ACTION_VIEW intent: DeepLinkActivity handles it and starts its target. */
    static Intent dispatch(Intent view) {
        // The package manager must choose DeepLinkActivity for the link, as the system would,
        // before the activity is built by hand.
        assertEquals(DeepLinkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Clears the started-activity record first, so next() returns the intent this dispatch
        // started.
        drain();
        Activity dl = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(view).setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class)).setup().get();
        // DeepLinkActivity only forwards the link, so it has to be finishing straight after setup.
        assertTrue(dl.isFinishing());
        return next();
    }

    /**
     * Wraps a link string in an ACTION_VIEW intent with the link as its data.
     */
    private static Intent dispatch(String link) {
        return dispatch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static int tab(Activity main) {
        // The current page of the main screen's pager is the tab that is showing.
        return ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem();
    }

    @Test
    public void everyRegistryLinkOpensItsScreenWithItsParameters() {
        AppLauncher.launch();
        // Fails when a registry entry has no matching test link, so a new link cannot go untested.
        for (DeepLinkEntry entry : AppDeepLinkModuleLoader.REGISTRY) {
            assertTrue("no test link for an entry of " + entry.getActivityClass(),
                    Arrays.stream(LINKS).anyMatch(l -> entry.matches(l[0])));
        }
        // Insertion order follows LINKS, and each link is the key for the screen it opened.
        Map<String, Activity> screens = new LinkedHashMap<>();
        for (String[] link : LINKS) {
            Intent target = dispatch(link[0]);
            // The expected target is the class of the first registry entry that matches the link,
            // the same order the test checks coverage in.
            assertEquals(link[0], AppDeepLinkModuleLoader.REGISTRY.stream().filter(e -> e.matches(link[0])).findFirst().get()
                    .getActivityClass().getName(), target.getComponent().getClassName());
            assertTrue(target.getBooleanExtra("is_deep_link_flag", false));
            // The parameters are name and value pairs after the link. For gyms/1, i=1 checks that
            // extra "gid" equals "1". A link with one element checks none.
            for (int i = 1; i < link.length; i += 2) assertEquals(link[0], link[i + 1], target.getStringExtra(link[i]));
            // the course screen itself is covered by the course tests (courses/CourseStudyTest): only its parameters are checked here
            if (!link[0].equals("m2g://scores/1/courses/2")) screens.put(link[0], open(target));
            // the courses link goes straight on to the score's course list
            if (link[0].equals("m2g://scores/2/courses")) assertEquals(2, next(CourseBundlesActivity.class).getIntExtra("score_id", 0));
        }
        // each screen reads its parameters
        AppLauncher.waitUntil("score detail", () -> "Canon in D".contentEquals(((TextView) screens.get("m2g://scores/2/detail").findViewById(R.id.titleView)).getText()));
        // The courses link opens L1Activity, which finishes once it has started the course list.
        assertTrue(screens.get("m2g://scores/2/courses") instanceof L1Activity);
        assertTrue(screens.get("m2g://scores/2/courses").isFinishing());
        assertEquals(3, ((UserContentActivity) screens.get("m2g://users/3/publications")).getUid());
        assertEquals(2, ((NU1Activity) screens.get("m2g://stores/2")).getStoreId());
        // The gym screen stays open with gid 1.
        assertFalse(screens.get("m2g://gyms/1").isFinishing());
        // quiz_dashboard opens for a guest; friends and notifications need a signed-in user and do nothing
        assertEquals(1, tab(screens.get("m2g://quiz_dashboard")));
        assertEquals(0, tab(screens.get("m2g://friends")));
        assertEquals(0, tab(screens.get("m2g://notifications")));
    }

    @Test
    public void signedInFriendsAndNotificationsLinksOpenTheirTabs() {
        // Signed in, the same two links now move the pager: friends to tab 2, notifications to tab
        // 3.
        AppLauncher.launchSignedIn("carol@example.com", "carol123");
        Activity friends = open(dispatch("m2g://friends"));
        assertEquals(2, tab(friends));
        Activity notices = open(dispatch("m2g://notifications"));
        // Gives the notifications tab 300 ms to build its inner pager before the check.
        AppLauncher.idle(300);
        assertEquals(3, tab(notices));
        // The inner pager (viewPager, not view_pager) must show page 3 as well.
        assertEquals(3, ((ViewPager) notices.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** The push stand-in posts a notification for a push; the tap is its content intent. */
    private static Intent tapPush(String extraMap) throws PendingIntent.CanceledException {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any earlier notifications, so the count below holds only this push's
        // notification.
        nm.cancelAll();
        // The broadcast is limited to the app's own package. extraMap holds the JSON whose
        // deep_link field picks the target.
        app.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "Music2Gather").putExtra("summary", "Something new").putExtra("extraMap", extraMap));
        AppLauncher.idle(100);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Exactly one notification must be posted for one push.
        assertEquals(1, posted.size());
        drain();
        // Sending the content intent is what a tap on the notification does.
        posted.get(0).contentIntent.send();
        AppLauncher.idle(100);
        return next();
    }

    @Test
    public void pushTapOpensItsDeepLinkOrWebLink() throws Exception {
        AppLauncher.launch();
        Intent link = tapPush("{\"deep_link\":\"m2g://gyms/2\"}");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The app's own link goes through the same DeepLinkActivity dispatch as a typed link.
        Intent gym = dispatch(link);
        assertEquals(G1Activity.class.getName(), gym.getComponent().getClassName());
        assertEquals("2", gym.getStringExtra("gid"));

        Intent web = tapPush("{\"deep_link\":\"https://web.host.example/events/spring-2018\"}");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // A web link has no component set, so it is left to whatever handles the URL.
        assertNull(web.getComponent());
        assertEquals("https://web.host.example/events/spring-2018", web.getDataString());

        // a push without a link opens nothing
        Context app = RuntimeEnvironment.getApplication();
        // Clears the record so the null check below sees only what this broadcast started.
        drain();
        // With an empty extraMap there is no deep_link, so nothing may be started.
        app.sendBroadcast(new Intent("com.alibaba.sdk.android.push.OPENED").setPackage(app.getPackageName()).putExtra("extraMap", "{}"));
        AppLauncher.idle(100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
