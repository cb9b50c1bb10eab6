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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** J47 comments, J48 likes, J49 sharing, on a score page opened from the store home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // tall enough to lay out every row of the lists
public class CommentsLikesSharesTest {

    @After
    public void reset() {
        Screens.reset();
    }

    /** Alice opens "Moonlight Sonata" (score 1, Bob's) from the store home's new scores. */
    private static CourseBundlesActivity openScore(MainActivity main) {
        RecyclerView scores = main.findViewById(R.id.newScoresRecyclerView);
        AppLauncher.waitUntil("new scores", () -> scores.getAdapter() != null && scores.getAdapter().getItemCount() > 3);
        for (int i = 0; i < scores.getAdapter().getItemCount() && !Screens.texts(scores, R.id.title).contains("Moonlight Sonata"); i++) {
            scores.scrollToPosition(i);
            AppLauncher.idle(100);
        }
        Screens.row(scores, R.id.title, "Moonlight Sonata").performClick();
        CourseBundlesActivity page = Screens.follow(main, CourseBundlesActivity.class);
        AppLauncher.waitUntil("score loaded", () -> "88".contentEquals(((TextView) page.findViewById(R.id.likesTextView)).getText()));
        return page;
    }

    @Test
    public void listAddAndDeleteOwnCommentsCountUpdates() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        CourseBundlesActivity page = openScore(main);
        assertEquals("1", ((TextView) page.findViewById(R.id.commentsTextView)).getText().toString());
        page.findViewById(R.id.commentsContainer).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).peekNextStartedActivityForResult();
        CommentActivity comments = Screens.follow(page, CommentActivity.class);
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        Screens.waitForRow(list, R.id.comment, "Clean engraving, easy to read.");

        assertFalse(comments.findViewById(R.id.submitButton).isEnabled()); // nothing typed yet
        ((EditText) comments.findViewById(R.id.commentEdit)).setText("Wonderful arrangement");
        comments.findViewById(R.id.submitButton).performClick();
        Screens.waitForRow(list, R.id.comment, "Wonderful arrangement");
        assertEquals(2, num(StubServer.db().byId("scores", 1), "comments"));
        assertTrue(StubServer.db().first("notices", n -> num(n, "uid") == 2 && "comment".equals(str(n, "type"))
                && str(n, "comment").contains("Wonderful arrangement")) != null);

        Screens.row(list, R.id.comment, "Clean engraving, easy to read.").findViewById(R.id.delete_comment).performClick();
        Screens.confirm();
        AppLauncher.waitUntil("comment deleted", () -> StubServer.db().byId("comments", 4) == null);
        AppLauncher.waitUntil("list updated", () -> !Screens.texts(list, R.id.comment).contains("Clean engraving, easy to read."));

        comments.onBackPressed();
        shadowOf(page).receiveResult(started.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        AppLauncher.idle(200);
        assertEquals("1", ((TextView) page.findViewById(R.id.commentsTextView)).getText().toString());
    }

    @Test
    public void likeAndUnlikeCountUpdates() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        CourseBundlesActivity page = openScore(main);
        TextView likes = page.findViewById(R.id.likesTextView);
        page.findViewById(R.id.likesContainer).performClick();
        AppLauncher.waitUntil("liked", () -> "89".contentEquals(likes.getText()));
        assertTrue(StubServer.db().first("likes", l -> num(l, "uid") == 1 && "score".equals(str(l, "type")) && num(l, "id") == 1) != null);
        page.findViewById(R.id.likesContainer).performClick();
        AppLauncher.waitUntil("unliked", () -> "88".contentEquals(likes.getText()));
        assertEquals(88, num(StubServer.db().byId("scores", 1), "likes"));
    }

    @Test
    public void shareToPickedFriendsAndToOtherApps() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        CourseBundlesActivity page = openScore(main);
        int shares = num(StubServer.db().byId("scores", 1), "shares");

        page.findViewById(R.id.shareContainer).performClick();
        AppLauncher.idle(200);
        ShareContentDialog dialog = (ShareContentDialog) page.getFragmentManager().findFragmentByTag("ShareContentDialog");
        dialog.getView().findViewById(R.id.shareToCircleButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).peekNextStartedActivityForResult();
        EditFriendsActivity pick = Screens.follow(page, EditFriendsActivity.class);
        RecyclerView friends = pick.findViewById(R.id.recyclerView);
        Screens.waitForRow(friends, R.id.name, "Bob Lin");
        Screens.row(friends, R.id.name, "Bob Lin").performClick();
        AppLauncher.idle(200);
        pick.findViewById(R.id.navigationBar).findViewById(R.id.nav_right_text).performClick();
        AppLauncher.waitUntil("shared", () -> pick.isFinishing());
        assertEquals(shares + 1, num(StubServer.db().byId("scores", 1), "shares"));
        assertTrue(StubServer.db().first("notices", n -> num(n, "uid") == 2 && "share".equals(str(n, "type"))) != null);
        shadowOf(page).receiveResult(started.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        AppLauncher.idle(200);
        assertEquals(String.valueOf(shares + 1), ((TextView) page.findViewById(R.id.sharesTextView)).getText().toString());

        page.findViewById(R.id.shareContainer).performClick();
        AppLauncher.idle(200);
        dialog = (ShareContentDialog) page.getFragmentManager().findFragmentByTag("ShareContentDialog");
        dialog.getView().findViewById(R.id.share2SocialNetworkButton).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("Moonlight Sonata"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/frontend/scores/1/courses"));
    }
}
