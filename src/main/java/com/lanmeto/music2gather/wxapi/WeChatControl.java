/*
 * Holds the process-wide WeChat state shared by the login and entry activities: one lazily built
 * IWXAPI, the app key from the manifest meta-data, the pending login state and the login callback.
 * login runs first, storing the callback, creating a random state and sending the auth request.
 * WXEntryActivity later checks the state and reports the token through notifyTokenAndOpenId.
 */
package com.lanmeto.music2gather.wxapi;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanmeto.music2gather.exception.NoWeChatInstalledException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.SecureRandom;

import rx.functions.Action2;

public class WeChatControl {
    private static final String TAG = "com.wechat.api.wechat_API_KEY";

    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    private static WeChatControl instance = new WeChatControl();
    private String authState;
    private IWXAPI wxApi;
    private String appKey;
    private ApplicationInfo applicationInfo;
    private Action2<String, String> onTokenAndOpenId;

    private WeChatControl() {
    }

    public static WeChatControl getInstance() {
        return instance;
    }

    IWXAPI getWXAPI(Activity activity) {
        // The API is built from the first activity passed in and registered with the app key.
        // Later calls return that same instance whatever activity they receive.
        if(wxApi == null) {
            setWXAPI(WXAPIFactory.createWXAPI(activity, getAppKey(activity), true));
            wxApi.registerApp(getAppKey(activity));

        }
        return wxApi;
    }

    boolean consumeAuthState(String state) {
        // The state is cleared before the comparison, so each issued state can match at most once.
        // With no pending login, or a null state, the result is false.
        final String expected = authState;
        authState = null;
        return expected != null && expected.equals(state);
    }

    void notifyTokenAndOpenId(String accessToken, String openId) {
        if (onTokenAndOpenId != null) {
            onTokenAndOpenId.call(accessToken, openId);
        }
    }

    private void setWXAPI(IWXAPI wxAPI) {
        this.wxApi = wxAPI;
    }

    private ApplicationInfo getApplicationInfo(Activity activity) throws NoWeChatInstalledException {
        if(applicationInfo == null) {
            try {
                // This looks up this app's own package; a NameNotFoundException is rethrown as
                // NoWeChatInstalledException.
                setApplicationInfo(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                throw new NoWeChatInstalledException();
            }
        }
        return applicationInfo;
    }

    private void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    String getAppKey(Activity activity) {
        // Only a non-null key is cached. If the meta-data entry is absent, getString returns null
        // and the manifest is read again on the next call.
        if(appKey == null) {
             setAppKey(getApplicationInfo(activity).metaData.getString(TAG));
        }
        return appKey;
    }

    private void setAppKey(String apiKey) {
        this.appKey = apiKey;
    }

    public void login(Activity activity, Action2<String, String> onTokenAndOpenId) throws NoWeChatInstalledException {
        this.onTokenAndOpenId = onTokenAndOpenId;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // 130 random bits printed in base 32 give at most 26 characters, since each digit holds 5
        // bits.
        authState = new BigInteger(130, STATE_RANDOM).toString(32);
        req.state = authState;
        getWXAPI(activity).sendReq(req);
    }
}
