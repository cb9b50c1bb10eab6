/*
 * Signs in, opens a login-only EditProfileActivity, and switches to Circles so friends are fetched
 * into Realm. It then logs out from My → account. Afterwards the uid must be -1, the token empty,
 * the Realm friends gone and the server session removed. The editor must be finishing and the
 * pager back on page 0.
 */
package com.lanmeto.music2gather.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.EditProfileActivity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.data.store.RLMFriend;
import com.lanmeto.music2gather.fragments.my.MyAccountFragment;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Sign out clears token, uid and friends, closes login-only screens, and leaves Circles for tab 0. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void signOutClearsSessionAndLeavesCircles() {
        MainActivity main = AppLauncher.launchSignedIn("bob@example.com", "bob12345");
        // Kept so the test can check afterwards that this session was removed from the stub
        // server.
        String token = main.prefsHelper.getToken();
        MyAccountFragment account = Screens.myAccount(main);
        account.getView().findViewById(R.id.name).performClick();
        EditProfileActivity loginOnly = Screens.follow(main, EditProfileActivity.class);

        main.findViewById(R.id.tab_circles).performClick();
        ViewPager pager = main.findViewById(R.id.view_pager);
        AppLauncher.waitUntil("friends fetched", () -> Realm.getDefaultInstance().where(RLMFriend.class).findAll().size() > 0);
        // Circles is pager page 2; it is waited on through the friend fetch before the page is
        // checked.
        assertEquals(2, pager.getCurrentItem());

        View logout = account.getView().findViewById(R.id.logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        Screens.confirm();
        AppLauncher.waitUntil("signed out", () -> !main.userCenter.isLoggedIn());
        AppLauncher.idle(300);

        assertEquals(-1, main.prefsHelper.getUid());
        assertTrue(main.prefsHelper.getToken() == null || main.prefsHelper.getToken().isEmpty());
        // The friend rows fetched earlier must all be deleted from Realm by sign-out.
        assertEquals(0, Realm.getDefaultInstance().where(RLMFriend.class).findAll().size());
        assertFalse(StubServer.db().sessions.containsKey(token));
        assertTrue(loginOnly.isFinishing());
        assertEquals(0, pager.getCurrentItem());
    }
}
