/*
 * Checks what My → account shows for a signed-in seller, for a stored birthday and for a
 * signed-out visitor. It also checks that help, about and privacy policy start their screens. row
 * reads the value text of a settings row and is package-visible so that EditProfileTest can reuse
 * it. Screens.follow builds each started activity so its WebView URL or views can be inspected.
 */
package com.lanmeto.music2gather.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.AboutActivity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.fragments.my.MyAccountFragment;
import com.lanmeto.music2gather.view.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;

/** My → account shows the signed-in user, or the login row; help, about and privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    static String row(View account, int id) {
        // Each row is a composite view whose value sits in a child with id text, so the row id
        // alone does not reach the TextView.
        return ((TextView) account.findViewById(id).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void accountShowsSignedInSeller() {
        MainActivity main = AppLauncher.launchSignedIn("bob@example.com", "bob12345");
        View v = Screens.myAccount(main).getView();
        // The name is waited for first; once it shows, the remaining fields are asserted without
        // waiting.
        AppLauncher.waitUntil("Bob's account", () -> "Bob Lin".equals(row(v, R.id.name)));
        assertEquals("UID:2", ((TextView) v.findViewById(R.id.uid)).getText().toString());
        // The coin count appears in parentheses in the creditsView inside the my_coins row.
        assertEquals("(1200)", ((TextView) v.findViewById(R.id.my_coins).findViewById(R.id.creditsView)).getText().toString());
        assertTrue(row(v, R.id.location).contains("Taichung"));
        assertEquals(main.getString(R.string.gender_boy), row(v, R.id.gender));
        assertNotNull(((ImageView) v.findViewById(R.id.avatar)).getDrawable());
        // All four signed-in rows must be visible while the login row below is gone.
        for (int id : new int[]{R.id.payments, R.id.gen_qrcode, R.id.logout, R.id.profile}) {
            assertEquals(View.VISIBLE, v.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, v.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void accountShowsStoredBirthday() {
        View v = Screens.myAccount(AppLauncher.launchSignedIn("alice@example.com", "alice123")).getView();
        AppLauncher.waitUntil("Alice's account", () -> "Alice Chen".equals(row(v, R.id.name)));
        assertEquals("Apr 12, 1995", row(v, R.id.birthday));
    }

    @Test
    public void signedOutAccountShowsLoginRow() {
        // Launched without signing in, so the login row must replace logout and profile.
        MainActivity main = (MainActivity) AppLauncher.launch();
        View v = Screens.myAccount(main).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.profile).getVisibility());
    }

    @Test
    public void helpAboutAndPrivacyPolicyOpenTheirScreens() {
        MainActivity main = (MainActivity) AppLauncher.launch();
        MyAccountFragment account = Screens.myAccount(main);
        account.getView().findViewById(R.id.help).performClick();
        WebViewActivity help = Screens.follow(main, WebViewActivity.class);
        // Robolectric's WebView shadow records the last URL passed to it, so the page is checked
        // without being loaded.
        assertEquals("https://web.host.example/help", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());

        account.getView().findViewById(R.id.about_us).performClick();
        AboutActivity about = Screens.follow(main, AboutActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.versionView).getVisibility());
        about.findViewById(R.id.privacyPolicyView).performClick();
        // The privacy screen is started by AboutActivity, not by main, so follow is given about.
        WebViewActivity privacy = Screens.follow(about, WebViewActivity.class);
        assertEquals(main.getString(R.string.link_privacy_policy), shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
