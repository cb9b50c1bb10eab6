/*
 * Tries the reset link three times on one sign-in screen. An empty email is refused at once, and
 * an unknown one gets the server's refusal message. A known one must add exactly one mail for that
 * address to the stub server's outbox.
 */
package com.lanmeto.music2gather.account;

import static org.junit.Assert.assertEquals;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Reset a password from the sign-in screen (POST users/forget_password). */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Test
    public void resetSendsMailAndRefusesEmptyOrUnknownEmail() {
        MainActivity main = (MainActivity) AppLauncher.launch();
        SignInActivity signIn = Screens.signInFromPrompt(main);

        Screens.type(signIn, R.id.emailView, "");
        signIn.findViewById(R.id.resetPasswordView).performClick();
        // Asserted immediately, with no wait, for the empty-email refusal.
        assertEquals(signIn.getString(R.string.empty_email), ShadowToast.getTextOfLatestToast());

        Screens.type(signIn, R.id.emailView, "nobody@example.com");
        signIn.findViewById(R.id.resetPasswordView).performClick();
        AppLauncher.waitUntil("server's refusal", () -> "No account uses this email".equals(ShadowToast.getTextOfLatestToast()));

        // The earlier count is taken because the outbox may already hold mail to this address; the
        // wait is for exactly one more.
        int before = StubServer.db().where("outbox", m -> "erin@example.com".equals(m.get("to").getAsString())).size();
        Screens.type(signIn, R.id.emailView, "erin@example.com");
        signIn.findViewById(R.id.resetPasswordView).performClick();
        AppLauncher.waitUntil("reset mail sent", () ->
                StubServer.db().where("outbox", m -> "erin@example.com".equals(m.get("to").getAsString())).size() == before + 1);
    }
}
