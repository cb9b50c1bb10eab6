/*
 * Tests comments, likes and shares on a score page, reached from the learnings list of the My tab
 * while signed in as the seeded user with id 2. Each test opens the page through openScore, which
 * waits until the like count reads 45. It then acts on the page and checks both the stub database
 * and the page's counters. Results from child screens are handed back to the page with
 * receiveResult. Screens.reset runs before and after each test, and the application starts lazily
 * after it.
 */
package com.lanmeto.music2gather.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Db.num;
import static stubserver.Db.str;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CommentActivity;
import com.lanmeto.music2gather.activities.CourseBundlesActivity;
import com.lanmeto.music2gather.activities.EditFriendsActivity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.fragments.ShareContentDialog;
import com.lanmeto.music2gather.fragments.my.MyLearningFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Comments, likes and sharing, on a score page opened from my learnings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // tall enough to lay out every row of the lists
@LazyApplication(LazyLoad.ON) // M2GApp starts in the test, after Screens.reset()
public class CommentsLikesSharesTest {

    @Before
    @After
    public void reset() {
        Screens.reset();
    }

    /** Bob opens "Canon in D" (score 2, Carol's) from his learnings. */
    private static CourseBundlesActivity openScore(MainActivity main) {
        // Tab 0 of the My tab holds the learnings list.
        Screens.openMyTab(main, 0);
        RecyclerView learnings = Screens.fragment(main, MyLearningFragment.class).getView().findViewById(R.id.recyclerView);
        Screens.waitForRow(learnings, R.id.title, "Canon in D");
        Screens.row(learnings, R.id.title, "Canon in D").performClick();
        CourseBundlesActivity page = Screens.follow(main, CourseBundlesActivity.class);
        // Waiting for 45 likes shows the score itself has loaded, not just the layout; the like
        // test counts up and down from this number.
        AppLauncher.waitUntil("score loaded", () -> "45".contentEquals(((TextView) page.findViewById(R.id.likesTextView)).getText()));
        return page;
    }

    @Test
    public void listAddAndDeleteOwnCommentsCountUpdates() {
        MainActivity main = AppLauncher.launchSignedIn("bob@example.com", "bob12345");
        CourseBundlesActivity page = openScore(main);
        assertEquals("1", ((TextView) page.findViewById(R.id.commentsTextView)).getText().toString());
        page.findViewById(R.id.commentsContainer).performClick();
        // Peeks rather than takes the started intent, so Screens.follow can still use it, while
        // the request is kept to hand the result back later.
        ShadowActivity.IntentForResult started = shadowOf(page).peekNextStartedActivityForResult();
        CommentActivity comments = Screens.follow(page, CommentActivity.class);
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        Screens.waitForRow(list, R.id.comment, "Lovely arrangement.");

        assertFalse(comments.findViewById(R.id.submitButton).isEnabled()); // nothing typed yet
        ((EditText) comments.findViewById(R.id.commentEdit)).setText("Wonderful arrangement");
        comments.findViewById(R.id.submitButton).performClick();
        Screens.waitForRow(list, R.id.comment, "Wonderful arrangement");
        // The score's comment count on the server went from 1 to 2.
        assertEquals(2, num(StubServer.db().byId("scores", 2), "comments"));
        // A notice of type comment goes to user 3, the score's owner, and carries the new text.
        assertTrue(StubServer.db().first("notices", n -> num(n, "uid") == 3 && "comment".equals(str(n, "type"))
                && str(n, "comment").contains("Wonderful arrangement")) != null);

        Screens.waitForRow(list, R.id.comment, "Lovely arrangement.");
        // Deletes the comment that was there before, which is stored with id 5.
        Screens.row(list, R.id.comment, "Lovely arrangement.").findViewById(R.id.delete_comment).performClick();
        // Deleting asks for confirmation, and Screens.confirm accepts it.
        Screens.confirm();
        AppLauncher.waitUntil("comment deleted", () -> StubServer.db().byId("comments", 5) == null);
        AppLauncher.waitUntil("list updated", () -> !Screens.texts(list, R.id.comment).contains("Lovely arrangement."));

        // Going back finishes the comment screen and sets the result that is then passed to the
        // page.
        comments.onBackPressed();
        shadowOf(page).receiveResult(started.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        AppLauncher.idle(200);
        // After one add and one delete the page shows 1 again, which only holds if the returned
        // result refreshed it.
        assertEquals("1", ((TextView) page.findViewById(R.id.commentsTextView)).getText().toString());
    }

    @Test
    public void likeAndUnlikeCountUpdates() {
        MainActivity main = AppLauncher.launchSignedIn("bob@example.com", "bob12345");
        CourseBundlesActivity page = openScore(main);
        TextView likes = page.findViewById(R.id.likesTextView);
        page.findViewById(R.id.likesContainer).performClick();
        // One click raises the count from 45 to 46 and stores a like of type score for score 2 by
        // user 2.
        AppLauncher.waitUntil("liked", () -> "46".contentEquals(likes.getText()));
        assertTrue(StubServer.db().first("likes", l -> num(l, "uid") == 2 && "score".equals(str(l, "type")) && num(l, "id") == 2) != null);
        page.findViewById(R.id.likesContainer).performClick();
        AppLauncher.waitUntil("unliked", () -> "45".contentEquals(likes.getText()));
        // The second click removes the like, and the server's count is back to 45.
        assertEquals(45, num(StubServer.db().byId("scores", 2), "likes"));
    }

    @Test
    public void shareToPickedFriendsAndToOtherApps() {
        MainActivity main = AppLauncher.launchSignedIn("bob@example.com", "bob12345");
        CourseBundlesActivity page = openScore(main);
        // Shares are read from the server first, so each check can require exactly one more.
        int shares = num(StubServer.db().byId("scores", 2), "shares");

        page.findViewById(R.id.shareContainer).performClick();
        AppLauncher.idle(200);
        ShareContentDialog dialog = (ShareContentDialog) page.getFragmentManager().findFragmentByTag("ShareContentDialog");
        // Sharing to the circle opens a friend picker for a result.
        dialog.getView().findViewById(R.id.shareToCircleButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).peekNextStartedActivityForResult();
        EditFriendsActivity pick = Screens.follow(page, EditFriendsActivity.class);
        RecyclerView friends = pick.findViewById(R.id.recyclerView);
        Screens.waitForRow(friends, R.id.name, "Alice Chen");
        Screens.row(friends, R.id.name, "Alice Chen").performClick();
        AppLauncher.idle(200);
        // The right-hand text of the picker's navigation bar sends the share to the picked friend.
        pick.findViewById(R.id.navigationBar).findViewById(R.id.nav_right_text).performClick();
        // The picker finishes only once the share has gone through.
        AppLauncher.waitUntil("shared", () -> pick.isFinishing());
        assertEquals(shares + 1, num(StubServer.db().byId("scores", 2), "shares"));
        // The picked friend, user 1, gets a share notice from user 2.
        assertTrue(StubServer.db().first("notices", n -> num(n, "uid") == 1 && num(n, "from") == 2 && "share".equals(str(n, "type"))) != null);
        shadowOf(page).receiveResult(started.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        AppLauncher.idle(200);
        // The page's share counter updates only after the picker's result is handed back.
        assertEquals(String.valueOf(shares + 1), ((TextView) page.findViewById(R.id.sharesTextView)).getText().toString());

        page.findViewById(R.id.shareContainer).performClick();
        AppLauncher.idle(200);
        dialog = (ShareContentDialog) page.getFragmentManager().findFragmentByTag("ShareContentDialog");
        // Sharing to other apps starts the system chooser instead of an app screen.
        dialog.getView().findViewById(R.id.share2SocialNetworkButton).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("Canon in D"));
        // The shared text holds the score's name and a link path containing its id, 2.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/frontend/scores/2/courses"));
    }
}
