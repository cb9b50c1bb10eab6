/*
 * Registers a new account from the sign-in screen. Two refused submissions check the password
 * rules, and the privacy-policy link is followed. A valid submission must then create the user on
 * the stub server, sign in, store the uid and save the email in Realm. System.nanoTime makes the
 * address new on each run.
 */
package com.lanmeto.music2gather.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.SignInActivity;
import com.lanmeto.music2gather.data.store.RLMUser;
import com.lanmeto.music2gather.view.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Register from the sign-in screen, then be signed in; the password rules; the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerChecksPasswordThenSignsIn() {
        MainActivity main = (MainActivity) AppLauncher.launch();
        SignInActivity signIn = Screens.signInFromPrompt(main);
        signIn.findViewById(R.id.registerButton).performClick();
        // Lets the register form appear before its fields are typed into.
        AppLauncher.idle(200);

        String email = "henry" + System.nanoTime() + "@example.com";
        Screens.type(signIn, R.id.emailField, email);
        Screens.type(signIn, R.id.passwordField, "abc12");
        Screens.type(signIn, R.id.passwordConfirmField, "abc12");
        signIn.findViewById(R.id.submitButton).performClick();
        // A five-character password is below the minimum; the toast is asserted at once, with no
        // waiting.
        assertEquals(signIn.getString(R.string.min_length_of_password), ShadowToast.getTextOfLatestToast());

        Screens.type(signIn, R.id.passwordField, "abc123");
        Screens.type(signIn, R.id.passwordConfirmField, "abc124");
        signIn.findViewById(R.id.submitButton).performClick();
        assertEquals(signIn.getString(R.string.password_is_not_match), ShadowToast.getTextOfLatestToast());
        AppLauncher.idle(300);
        // No user with this email exists after both refusals, so neither submission created an
        // account.
        assertNull(StubServer.db().userByEmail(email));

        signIn.findViewById(R.id.privacyPolicyView).performClick();
        WebViewActivity web = Screens.follow(signIn, WebViewActivity.class);
        assertEquals(signIn.getString(R.string.link_privacy_policy), shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // Only the confirmation is retyped; the password field still holds abc123 from the second
        // attempt.
        Screens.type(signIn, R.id.passwordConfirmField, "abc123");
        signIn.findViewById(R.id.submitButton).performClick();
        AppLauncher.waitUntil("registered and signed in", signIn::isFinishing);

        JsonObject created = StubServer.db().userByEmail(email);
        assertNotNull(created);
        int uid = created.get("id").getAsInt();
        assertTrue(main.userCenter.isLoggedIn());
        assertEquals(uid, main.prefsHelper.getUid());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The Realm-stored user for the new uid must carry the registered email.
        assertEquals(email, RLMUser.findById(uid).realmGet$email());
    }
}
