/*
 * Tests two screens that are reached only by intent, each started over an app launched through
 * AppLauncher. The start helper builds the screen from an explicit intent, then idles before
 * returning it. The help test looks for the membership_help text in the help screen's window. The
 * quota test signs in and opens the quota screen. It signs out the way a user would, and expects
 * the sign-out to close the quota screen and to drop the session on the stub server.
 * StubServer.reset() runs after each test, so the next test does not inherit the session this one
 * removed.
 */
package com.lanmeto.music2gather.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.MemberQuotaActivity;
import com.lanmeto.music2gather.activities.MembershipHelpActivity;
import com.lanmeto.music2gather.fragments.my.MyAccountFragment;
import com.lanmeto.music2gather.fragments.my.MyFragment;
import com.lanmeto.music2gather.quiz.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppLauncher;
import stubserver.StubServer;

/**
 * The membership help and member quota screens. Nothing in the app opens either, so each is
 * started by its intent, as the system would, over the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipScreensTest {

    @After
    public void freshServer() {
        // Runs after every test, including a failed one, so the server state a test changed is
        // reset before the next test.
        StubServer.reset();
    }

    private static <T extends Activity> T start(Activity from, Class<T> cls) {
        // setup() takes the activity through create, start and resume. The intent comes from the
        // running screen, as when the system starts one activity from another.
        T screen = Robolectric.buildActivity(cls, new Intent(from, cls)).setup().get();
        // Gives work posted during startup 300 ms to run, so the caller sees the screen's state
        // after startup.
        AppLauncher.idle(300);
        return screen;
    }

    @Test
    public void membershipHelpShowsItsText() {
        Activity main = AppLauncher.launch();
        MembershipHelpActivity help = start(main, MembershipHelpActivity.class);
        assertTrue(Ui.hasText(help.getWindow().getDecorView(), help.getString(R.string.membership_help)));
    }

    @Test
    public void memberQuotaClosesWhenTheUserSignsOut() {
        MainActivity main = AppLauncher.launchSignedIn("alice@example.com", "alice123");
        // Kept before signing out so the last assertion can check that the server forgot this
        // exact session.
        String token = main.prefsHelper.getToken();
        MemberQuotaActivity quota = start(main, MemberQuotaActivity.class);
        // The four quota title and value views must all show for a signed-in user.
        for (int id : new int[] {R.id.used_quota_title, R.id.used_quota_value, R.id.available_quota_title, R.id.available_quota_value}) {
            assertEquals(View.VISIBLE, quota.findViewById(id).getVisibility());
        }
        AppLauncher.idle(500);
        // After 500 ms the screen is still open, so the later close can only come from the
        // sign-out.
        assertFalse(quota.isFinishing()); // signed in: the screen stays

        // My → account → log out, confirmed.
        main.findViewById(R.id.tab_my).performClick();
        AppLauncher.idle(300);
        MyFragment my = Ui.fragment(main, MyFragment.class);
        // The TabLayout belongs to MyFragment's view, so it can only be looked up after the My tab
        // has been clicked and the fragment created.
        android.support.design.widget.TabLayout tabs = my.getView().findViewById(R.id.tabLayout);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        AppLauncher.idle(300);
        // Index 2 is the account tab. Clicking the parent of its custom view, the tab's own view,
        // selects it.
        Ui.fragment(main, MyAccountFragment.class).getView().findViewById(R.id.logout).performClick();
        AppLauncher.idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.waitUntil("signed out", () -> !main.userCenter.isLoggedIn());
        // The quota screen watches the sign-in state, so it must finish without any tap on it.
        AppLauncher.waitUntil("quota screen closed", quota::isFinishing);
        assertFalse(StubServer.db().sessions.containsKey(token));
    }
}
