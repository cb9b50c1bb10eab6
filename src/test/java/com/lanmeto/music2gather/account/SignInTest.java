/*
 * Signs in twice. The first sign-in starts from the login row of My → account, and the user must
 * end up in prefs, in the stub server's sessions and in Realm. The second starts from the Circles
 * tab's login prompt, where the sign-in screen is started for a result with RequestCode.LOGIN. A
 * wrong password there must first leave the screen open and the user signed out, showing the
 * server's error text.
 */
package com.lanmeto.music2gather.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.SignInActivity;
import com.lanmeto.music2gather.data.store.RLMUser;
import com.lanmeto.music2gather.fragments.my.MyAccountFragment;
import com.lanmeto.music2gather.options.RequestCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Sign in with email and password from My → account and from the login prompt. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInFromMyAccountStoresTheUser() {
        MainActivity main = (MainActivity) AppLauncher.launch();
        MyAccountFragment account = Screens.myAccount(main);
        View login = account.getView().findViewById(R.id.login);
        // The login row is asserted visible before tapping, which confirms the signed-out start.
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();

        SignInActivity signIn = Screens.follow(main, SignInActivity.class);
        Screens.type(signIn, R.id.emailView, "carol@example.com");
        Screens.type(signIn, R.id.passwordView, "carol123");
        signIn.findViewById(R.id.loginButton).performClick();
        // The assertions below read what sign-in stored, so they run only after the screen is
        // finishing.
        AppLauncher.waitUntil("sign-in screen closes", signIn::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(main.userCenter.isLoggedIn());
        assertEquals(3, main.prefsHelper.getUid());
        // The stored token must map to uid 3 in the stub server's sessions, tying the saved token
        // to that user.
        assertEquals(Integer.valueOf(3), StubServer.db().uidOf(main.prefsHelper.getToken()));
        RLMUser stored = RLMUser.findById(3);
        assertNotNull(stored);
        assertEquals("Carol Wu", stored.realmGet$name());
    }

    @Test
    public void loginPromptGetsResultOkAndWrongPasswordShowsServerMessage() {
        MainActivity main = (MainActivity) AppLauncher.launch();
        main.findViewById(R.id.tab_circles).performClick();
        Screens.confirm();
        // Unlike Screens.follow, this takes the for-result request, so its request code can be
        // checked.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(RequestCode.LOGIN, asked.requestCode);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, asked.intent).setup().get();

        Screens.type(signIn, R.id.emailView, "dave@example.com");
        Screens.type(signIn, R.id.passwordView, "wrong-pass");
        signIn.findViewById(R.id.loginButton).performClick();
        AppLauncher.waitUntil("server's error", () -> "Incorrect email or password".equals(ShadowToast.getTextOfLatestToast()));
        // The screen must stay open after the failure, which lets the same instance be reused for
        // the retry.
        assertFalse(signIn.isFinishing());
        assertFalse(main.userCenter.isLoggedIn());

        Screens.type(signIn, R.id.passwordView, "dave1234");
        signIn.findViewById(R.id.loginButton).performClick();
        AppLauncher.waitUntil("sign-in screen closes", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals(4, main.prefsHelper.getUid());
    }
}
