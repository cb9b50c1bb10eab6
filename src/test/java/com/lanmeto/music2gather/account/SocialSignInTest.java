/*
 * Drives both social sign-in paths end to end under Robolectric, answering in place of the outside
 * party. For WeChat the test installs a package signed with WeChat's certificate and sends a
 * SendAuth response through the opensdk. For Facebook it hands a token result back to the sign-in
 * activity. Each test then waits for the sign-in screen to finish with RESULT_OK and checks
 * StubServer's database for the login and the uid behind the stored token. assertSignedIn then
 * checks the local user record and the My → account screen. The server is reset before each test,
 * so the expected uids hold.
 */
package com.lanmeto.music2gather.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.SignInActivity;
import com.lanmeto.music2gather.data.store.RLMUser;
import com.lanmeto.music2gather.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Sign in with WeChat and with Facebook; the test plays the WeChat app and Facebook's login screen. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    /** WeChat's signing certificate, which the opensdk checks before it talks to the WeChat app. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Runs before every test so each one starts from the same server state; the uid and token
     * checks below depend on that.
     */
    @Before
    public void freshServer() {
        StubServer.reset();
    }

    @Test
    public void weChatSignsInWithWeixin() {
        MainActivity main = (MainActivity) AppLauncher.launch();
        SignInActivity signIn = Screens.signInFromPrompt(main);

        // Without the WeChat app the opensdk sends nothing, and the screen shows nothing either: the code's
        // "please install WeChat" toast comes only when the lookup of the app's own package fails.
        signIn.findViewById(R.id.loginWechatButton).performClick();
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The WeChat app installed: the auth request goes to it.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Both the package name and this signature are set because the opensdk checks them;
        // without a match the click behaves as in the no-app case above.
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        // The package goes into the activity's own package manager, and the same button is clicked
        // again on the same screen, so only the installed app differs from the first click.
        shadowOf(signIn.getPackageManager()).installPackage(wechat);
        signIn.findViewById(R.id.loginWechatButton).performClick();
        Intent request = shadowOf(signIn).getNextStartedActivity();
        assertNotNull("nothing was sent to WeChat", request);
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The request is rebuilt from the extras that were sent, so its state can be echoed back
        // and its scope checked.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        // The WeChat app answers: the user agreed; the authorization code of Bob's WeChat account.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-bob";
        // The response carries the request's state unchanged, as an answer to this very request
        // would.
        resp.state = req.state;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = signIn.getPackageName();
        answer.content = "weixin://sendresp";
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        // The sending context reports com.tencent.mm as its package, so the message appears to
        // come from the WeChat app; the assertion requires send to report success.
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override public String getPackageName() { return "com.tencent.mm"; }
        }, answer));
        // The intent is taken from the application's shadow because it was sent from an
        // application-based context. Building WXEntryActivity with it and running setup delivers
        // the response to the app.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        // Sign-in goes on asynchronously after WXEntryActivity, so the test polls until the
        // sign-in screen finishes before reading its result.
        AppLauncher.waitUntil("WeChat sign-in", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The stand-in gave WeChat's token for Bob's openid, and users/login (weixin) took it.
        assertTrue(StubServer.db().weixinTokens.containsValue("oBobWx00000000000000000001"));
        // The token saved in the app's preferences must resolve on the server to uid 2, so it is
        // the token this login produced.
        assertEquals(Integer.valueOf(2), StubServer.db().uidOf(main.prefsHelper.getToken()));
        assertSignedIn(main, 2, "Bob Lin");
    }

    @Test
    public void facebookSignsInWithFacebook() throws Exception {
        MainActivity main = (MainActivity) AppLauncher.launch();
        SignInActivity signIn = Screens.signInFromPrompt(main);

        signIn.findViewById(R.id.loginFacebookButton).performClick();
        // The Facebook button starts FacebookActivity for a result. The intent captured here is
        // replayed below as the request being answered.
        ShadowActivity.IntentForResult asked = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), asked.intent.getComponent().getClassName());

        // Facebook's login screen answers its request with the token of Alice's Facebook account.
        Parcelable request = asked.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The user id 100000000000001 given here is the value later expected in user 1's
        // facebook_id column.
        AccessToken token = new AccessToken("fb-token-alice", FacebookSdk.getApplicationId(), "100000000000001",
                Arrays.asList("public_profile", "user_friends", "email"), null, AccessTokenSource.WEB_VIEW, null, null);
        // createTokenResult is not public, so it is found and invoked by reflection. It is called
        // with a null receiver, hence static.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", Class.forName("com.facebook.login.LoginClient$Request"), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        // Answering the same intent that was started routes the result to the sign-in activity as
        // RESULT_OK, as if the login screen had finished.
        shadowOf(signIn).receiveResult(asked.intent, Activity.RESULT_OK, data);

        // The server login runs after the result arrives, so the test waits for the screen to
        // finish.
        AppLauncher.waitUntil("Facebook sign-in", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // users/login (facebook) joined Alice's Facebook id, found through the Graph stand-in, to her account.
        assertEquals("100000000000001", StubServer.db().user(1).get("facebook_id").getAsString());
        assertEquals(Integer.valueOf(1), StubServer.db().uidOf(main.prefsHelper.getToken()));
        assertSignedIn(main, 1, "Alice Chen");
    }

    /** The app keeps the user and My → account shows them. */
    private static void assertSignedIn(MainActivity main, int uid, String name) {
        assertTrue(main.userCenter.isLoggedIn());
        assertEquals(name, RLMUser.findById(uid).realmGet$name());
        View account = Screens.myAccount(main).getView();
        AppLauncher.waitUntil("My → account of " + name, () -> ("UID:" + uid).equals(((TextView) account.findViewById(R.id.uid)).getText().toString()));
        assertEquals(View.GONE, account.findViewById(R.id.login).getVisibility());
    }
}
