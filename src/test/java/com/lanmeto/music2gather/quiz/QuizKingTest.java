/*
 * Drives the quiz tab of the main screen under Robolectric against a stub server, signing in as
 * seeded users and following each started activity by hand. Each test launches the app and reaches
 * the dashboard fragment through quizTab. From there it goes into an arena's gym list, a gym page,
 * a full match, a play history or the awards map. It checks both the visible text and the rows the
 * stub server's database records. The stub database is reset before each test and RxJava's plugin
 * registry after it. openGym needs the dashboard view that quizTab returns, so quizTab always runs
 * first.
 */
package com.lanmeto.music2gather.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CommentActivity;
import com.lanmeto.music2gather.activities.EditProfileActivity;
import com.lanmeto.music2gather.activities.G1Activity;
import com.lanmeto.music2gather.activities.GM1Activity;
import com.lanmeto.music2gather.activities.GQ1Activity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.UserContentActivity;
import com.lanmeto.music2gather.controller.QuizPresenter;
import com.lanmeto.music2gather.fragments.GL1Fragment;
import com.lanmeto.music2gather.options.FieldType;
import com.lanmeto.music2gather.view.activities.AwardsMapActivity;
import com.lanmeto.music2gather.view.activities.SearchActivity;
import com.lanmeto.music2gather.view.fragments.G0Fragment;
import com.lanmeto.music2gather.view.fragments.SameLevelFriendsFragment;
import com.lanmeto.music2gather.view.fragments.ShareClaimAwardDialog;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Quiz King on MainActivity's tab 1, its gyms, matches, histories and awards. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class QuizKingTest {

    /** M2GApp registers RxJava's error handler once per process; the next test's app registers it again. */
    @org.junit.After
    public void releaseRxPlugins() {
        // Without this reset, the handler registration by the next test's app would meet the one
        // left by this test.
        rx.plugins.RxJavaPlugins.getInstance().reset();
    }

    @Before
    public void setUp() {
        // Clears the stub database so likes, games and redeems written by one test cannot shift
        // the counts another test asserts.
        StubServer.reset();
        // The device plays the app's raw sound effects.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** MainActivity's tab 1, after the user signs in (the screen is left and resumed). */
    private static View quizTab(MainActivity main) {
        // Cycles the activity through pause and resume before the tab click, so the tab is opened
        // on a screen that has been returned to after sign-in.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        main.findViewById(R.id.tab_analytics).performClick();
        // Half a second of idle time lets the fragment attach and its first load land before it is
        // looked up.
        AppLauncher.idle(500);
        View g0 = Ui.fragment(main, G0Fragment.class).getView();
        // Waiting for the "Classical Hall" arena row means the helper returns only once the arena
        // list has loaded; the tests that click its link rely on this.
        Ui.scrollTo(g0.findViewById(R.id.recyclerView), "Classical Hall");
        return g0;
    }

    /**
     * Opens the arena's view-all link from the dashboard, picks the gym by its shown name and
     * returns the gym page. The arena label's parent is the row that holds the viewAllView link.
     */
    private static G1Activity openGym(MainActivity main, View g0, String arena, String gym) {
        ((View) Ui.scrollTo(g0.findViewById(R.id.recyclerView), arena).getParent()).findViewById(R.id.viewAllView).performClick();
        GM1Activity gm1 = Ui.follow(main, GM1Activity.class);
        // Two gyms must have loaded before the scroll starts, so the search does not run over an
        // empty list.
        RecyclerView gyms = Ui.waitItems(gm1.findViewById(R.id.recyclerView), 2);
        Ui.row(Ui.scrollTo(gyms, gym)).performClick();
        G1Activity g1 = Ui.follow(gm1, G1Activity.class);
        // The page is returned only once its title equals gym, so callers see loaded content
        // rather than the first, empty layout.
        AppLauncher.waitUntil("gym header", () -> gym.contentEquals(((TextView) g1.findViewById(R.id.titleView)).getText()));
        return g1;
    }

    @Test
    public void dashboardForAGuest() {
        // A launch without sign-in, so the dashboard has no profile row.
        View g0 = quizTab((MainActivity) AppLauncher.launch());
        RecyclerView list = g0.findViewById(R.id.recyclerView);
        assertEquals("header, awards and 2 arenas", 4, list.getAdapter().getItemCount());
        // The awards row is shown to guests, while the seeded player's name must not appear
        // without sign-in.
        assertTrue(Ui.hasText(g0, "Metronome Badge"));
        assertFalse(Ui.hasText(g0, "Alice Chen"));
    }

    @Test
    public void dashboardForASignedInPlayer() {
        View g0 = quizTab(AppLauncher.launchSignedIn("alice@example.com", "alice123"));
        RecyclerView list = g0.findViewById(R.id.recyclerView);
        // Scrolling to the player's name first lays out the profile row, so its level and
        // challenged-count views exist to be read.
        Ui.scrollTo(list, "Alice Chen");
        // One row more than the guest dashboard: the profile row.
        assertEquals("header, profile, awards and 2 arenas", 5, list.getAdapter().getItemCount());
        assertEquals("3", ((TextView) g0.findViewById(R.id.circleLevelTextView)).getText().toString());
        assertEquals("12", ((TextView) g0.findViewById(R.id.challengedCountView)).getText().toString());
    }

    @Test
    public void gymsOfAnArenaWithTabsFilterAndSort() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        View g0 = quizTab(main);
        ((View) Ui.text(g0, "Classical Hall").getParent()).findViewById(R.id.viewAllView).performClick();
        GM1Activity gm1 = Ui.follow(main, GM1Activity.class);
        RecyclerView gyms = Ui.waitItems(gm1.findViewById(R.id.recyclerView), 2);
        // Latest first: gym 2 was updated after gym 1; gyms of the other arena are not listed.
        AppLauncher.waitUntil("latest", () -> Ui.hasText(gyms.getChildAt(0), "Romantic Piano"));
        // Exactly two gyms, with the other arena's gym absent, shows the list is filtered by
        // arena.
        assertEquals(2, gyms.getAdapter().getItemCount());
        assertFalse(Ui.hasText(gyms, "Guitar Heroes"));

        // Switching the sort reorders the same two gyms, so the older one now comes first.
        gm1.findViewById(R.id.sort_by_publish_date).performClick();
        AppLauncher.waitUntil("oldest first", () -> Ui.hasText(gyms.getChildAt(0), "Baroque & Classical"));

        TabLayout tabs = gm1.findViewById(R.id.tabLayout);
        // Tab index 1 orders the list by view count instead of by date.
        tabs.getTabAt(1).select();
        // Hot zones: most viewed first (820 > 640).
        AppLauncher.waitUntil("hot zones", () -> Ui.hasText(gyms.getChildAt(0), "Baroque & Classical"));
    }

    @Test
    public void gymListsLikeCommentShareAndRelatedSearch() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        G1Activity g1 = openGym(main, quizTab(main), "Classical Hall", "Baroque & Classical");
        // Four players must load first, so the later drop below four can only come from the tab
        // switch.
        RecyclerView users = Ui.waitItems(g1.findViewById(R.id.recyclerView), 4);
        Ui.scrollTo(users, "Bob Lin");

        TabLayout tabs = g1.findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();
        // Friends of alice who played gym 1: bob (and dave, friends since the social seed).
        AppLauncher.waitUntil("friends tab", () -> users.getAdapter().getItemCount() < 4);

        // Counting the likes before the click lets the wait require exactly one new row.
        int likes = StubServer.db().table("likes").size();
        g1.findViewById(R.id.likesContainer).performClick();
        AppLauncher.waitUntil("like stored", () -> StubServer.db().table("likes").size() == likes + 1);
        // The count in the bottom bar is read after a short idle, since it is refreshed after the
        // like is stored.
        AppLauncher.idle(300);
        assertEquals("42", ((TextView) g1.findViewById(R.id.bottomBar).findViewById(R.id.likesTextView)).getText().toString());

        g1.findViewById(R.id.commentsContainer).performClick();
        // The comment screen is only recorded by the shadow, not built; just its target class is
        // checked.
        Intent comment = shadowOf(g1).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());

        g1.findViewById(R.id.relativeContentView).performClick();
        Intent search = shadowOf(g1).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The whole extras Bundle is turned into text, so the related keywords pass whichever
        // extra holds them; the same text serves as the failure message.
        assertTrue(search.getExtras().toString(), search.getExtras().toString().contains("Sonata Bach"));

        g1.findViewById(R.id.shareContainer).performClick();
        AppLauncher.idle(300);
        // The share dialog lives in the platform fragment manager, not the support one, and is
        // found by its tag.
        assertNotNull(g1.getFragmentManager().findFragmentByTag("ShareContentDialog"));
    }

    @Test
    public void playAMatchToItsEndAndUploadTheResult() {
        // alice (level 3) is 10 experience short of level 4, so a won match levels her up.
        StubServer.db().user(1).getAsJsonObject("quiz_summary").addProperty("experience", 440);
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        G1Activity g1 = openGym(main, quizTab(main), "Classical Hall", "Baroque & Classical");
        // The play button sits in the gym page's bottom bar.
        g1.findViewById(R.id.bottomBar).findViewById(R.id.playButton).performClick();
        GQ1Activity gq1 = Ui.follow(g1, GQ1Activity.class);
        TextView title = gq1.findViewById(R.id.quizTitleView);
        int[] buttons = {R.id.optionButton0, R.id.optionButton1, R.id.optionButton2, R.id.optionButton3};
        // Plays the whole match, TOTAL_QUIZ questions, answering each one correctly by looking up
        // the shown question in the stub database.
        for (int n = 0; n < QuizPresenter.TOTAL_QUIZ; n++) {
            // The previous title is kept so the wait holds until a new question replaces it; the
            // first question only needs non-empty text.
            String before = n == 0 ? "" : title.getText().toString();
            AppLauncher.waitUntil("question " + (n + 1), () -> gq1.findViewById(R.id.answerContainer).getVisibility() == View.VISIBLE
                    && title.getText().length() > 0 && !before.contentEquals(title.getText()));
            // The question row is matched on its exact text, and its correct field is an index
            // into answers; for example, correct 2 picks the third answer.
            JsonObject q = StubServer.db().first("questions", x -> x.get("question").getAsString().contentEquals(title.getText()));
            String right = q.getAsJsonArray("answers").get(q.get("correct").getAsInt()).getAsString();
            // All four option buttons are compared and the one whose label equals the right answer
            // is clicked; if none matches, nothing is clicked.
            for (int id : buttons) {
                if (right.contentEquals(((TextView) gq1.findViewById(id)).getText())) gq1.findViewById(id).performClick();
            }
        }
        // The result is uploaded in the background, so the test polls for a quiz_games row with
        // uid 1.
        AppLauncher.waitUntil("result uploaded", () -> !StubServer.db().where("quiz_games", g -> g.get("uid").getAsInt() == 1).isEmpty());
        JsonObject game = StubServer.db().where("quiz_games", g -> g.get("uid").getAsInt() == 1).get(0);
        // Every answer was right, so the stored row must show 6 correct answers and result 1.
        assertEquals(6, game.get("correct").getAsInt());
        assertEquals(1, game.get("result").getAsInt());
        // Gym id 1 is the gym played here; its summary's game count is checked after the upload.
        assertEquals(6, StubServer.db().first("gym_summaries", s -> s.get("id").getAsInt() == 1).get("games").getAsInt());
        AppLauncher.idle(300);
        // The final score view sits inside the status view; it must be visible and hold a positive
        // number.
        TextView myFinal = gq1.findViewById(R.id.quizStatusView).findViewById(R.id.myFinalScoreView);
        assertEquals(View.VISIBLE, myFinal.getVisibility());
        assertTrue(Integer.parseInt(myFinal.getText().toString()) > 0);
        // The level up is shown as the share dialog for a won match.
        AppLauncher.waitUntil("level-up dialog", () -> gq1.getFragmentManager().findFragmentByTag("ShareContentDialog") != null);
        // The cast is to the platform DialogFragment, matching the platform fragment manager it
        // was found in.
        android.app.DialogFragment share = (android.app.DialogFragment) gq1.getFragmentManager().findFragmentByTag("ShareContentDialog");
        assertTrue(Ui.hasText(share.getView(), gq1.getString(R.string.quiz_win_message)));
    }

    @Test
    public void aPlayersQuizHistoryAndAReplay() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        View g0 = quizTab(main);
        // Scrolling to the profile row makes challengedCountView exist; clicking it opens the
        // signed-in player's own history.
        Ui.scrollTo(g0.findViewById(R.id.recyclerView), "Alice Chen");
        g0.findViewById(R.id.challengedCountView).performClick();
        UserContentActivity mine = Ui.follow(main, UserContentActivity.class);
        // The player's history is shown by a GL1Fragment inside the opened activity; three rows
        // must load.
        RecyclerView history = Ui.waitItems(Ui.fragment(mine, GL1Fragment.class).getView().findViewById(R.id.recyclerView), 3);
        Ui.scrollTo(history, "Romantic Piano");

        // Bob's history, opened from a gym's list of players; replaying challenges bob in that gym.
        G1Activity g1 = openGym(main, g0, "Pop & Screen Stage", "Film Score Legends");
        RecyclerView users = Ui.waitItems(g1.findViewById(R.id.recyclerView), 2);
        // Clicking a player's row in the gym's list opens that player's history.
        Ui.row(Ui.scrollTo(users, "Bob Lin")).performClick();
        UserContentActivity bobs = Ui.follow(g1, UserContentActivity.class);
        RecyclerView bobHistory = Ui.waitItems(Ui.fragment(bobs, GL1Fragment.class).getView().findViewById(R.id.recyclerView), 4);
        View row = Ui.row(Ui.scrollTo(bobHistory, "Film Score Legends"));
        // Each history row has its own play button, which starts a replay of that gym.
        row.findViewById(R.id.playButton).performClick();
        GQ1Activity gq1 = Ui.follow(bobs, GQ1Activity.class);
        AppLauncher.waitUntil("rival shown", () -> "Bob Lin".contentEquals(((TextView) gq1.findViewById(R.id.topRivalNameView)).getText()));
        // The stored challenge ties the player (uid 1) to the history's owner (rival 2) in the
        // replayed gym (gid 3).
        JsonObject challenge = StubServer.db().first("quiz_challenges", c -> c.get("uid").getAsInt() == 1);
        assertEquals(3, challenge.get("gid").getAsInt());
        assertEquals(2, challenge.get("rival").getAsInt());
    }

    @Test
    public void redeemAwardsUpToTheLevelFriendsAtALevelAndContactEmailPrompt() {
        // erin: level 2, nothing redeemed, no contact email; her friend bob is at level 5.
        MainActivity main = AppLauncher.launchSignedIn("erin@example.com", "erin1234");
        View g0 = quizTab(main);
        ((View) Ui.scrollTo(g0.findViewById(R.id.recyclerView), "Metronome Badge").getParent().getParent().getParent()).performClick();
        AwardsMapActivity map = Ui.follow(main, AwardsMapActivity.class);
        Button redeem = map.findViewById(R.id.redeemAwardButton);
        // The redeem button turns enabled only after the map has loaded what can be redeemed.
        AppLauncher.waitUntil("redeemable", redeem::isEnabled);
        // Coins are read before redeeming, so the check can require an increase of exactly 30.
        int coins = StubServer.db().user(5).get("point").getAsInt();
        redeem.performClick();
        AppLauncher.waitUntil("redeemed", () -> !redeem.isEnabled());
        // Award ids are sorted so the comparison does not depend on the order the rows were
        // stored.
        List<Integer> awards = StubServer.db().where("quiz_redeems", x -> x.get("uid").getAsInt() == 5).stream()
                .map(x -> x.get("award").getAsInt()).sorted().collect(Collectors.toList());
        assertEquals("levels 1 and 2, not 3", java.util.Arrays.asList(1, 2), awards);
        assertEquals(coins + 30, StubServer.db().user(5).get("point").getAsInt());

        // The dialog is tagged with its class's simple name.
        ShareClaimAwardDialog dialog = (ShareClaimAwardDialog) map.getFragmentManager().findFragmentByTag(ShareClaimAwardDialog.class.getSimpleName());
        assertTrue(Ui.hasText(dialog.getView(), map.getString(R.string.award_granted_message, "LV1, LV2")));
        // button0 in the dialog is the contact-email prompt, which must be visible for a player
        // without a contact email.
        Button contactEmail = dialog.getView().findViewById(R.id.button0);
        assertEquals(View.VISIBLE, contactEmail.getVisibility());
        contactEmail.performClick();
        Intent edit = shadowOf(map).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        // A missing extra reads as -1 and fails the comparison.
        assertEquals(FieldType.EMAIL, edit.getIntExtra("field_type", -1));
        // Dismissed so that the next click reaches the map's node list.
        dialog.dismiss();

        RecyclerView nodes = map.findViewById(R.id.recyclerView);
        // The node labelled "5" is the level-5 node, where the friend at that level is listed.
        View bobNode = findNode(nodes, "5");
        bobNode.performClick();
        AppLauncher.idle(300);
        SameLevelFriendsFragment friends = Ui.fragment(map, SameLevelFriendsFragment.class);
        AppLauncher.idle(300);
        // The friend list is searched in the dialog's own window, since dialog content is not part
        // of the activity's view tree.
        assertTrue(Ui.hasText(friends.getDialog().getWindow().getDecorView(), "Bob Lin"));
    }

    /**
     * Climbs from the level label up through its parents to the enclosing AwardMapNodeView, so the
     * click lands on the node itself rather than on its label.
     */
    private static View findNode(RecyclerView nodes, String level) {
        View v = Ui.scrollTo(nodes, level);
        while (!(v instanceof com.lanmeto.music2gather.view.widget.AwardMapNodeView)) v = (View) v.getParent();
        return v;
    }
}
