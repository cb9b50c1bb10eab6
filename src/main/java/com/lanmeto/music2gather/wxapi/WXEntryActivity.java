/*
 * Handles the callback the WeChat app delivers after a login or share request, and turns a login's
 * auth code into an access token and open id. onCreate and onNewIntent both pass the incoming
 * intent to the shared IWXAPI from WeChatControl, which calls back onResp. A login is accepted
 * only if its state matches the one WeChatControl issued. The code is then exchanged over HTTP,
 * and the result is handed to the callback stored by WeChatControl.login.
 */
package com.lanmeto.music2gather.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.BaseActivity;
import com.lanmeto.music2gather.data.api.ServiceFactory;
import com.lanmeto.music2gather.data.api.WeixinService;
import com.lanmeto.music2gather.data.api.model.WXAccessTokenResponse;
import com.lanmeto.music2gather.rx.RxUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import timber.log.Timber;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private static final int RETURN_MSG_TYPE_LOGIN = 1;
	private static final int RETURN_MSG_TYPE_SHARE = 2;
	private WeixinService weixinService;

	private String secret = "";
    private String appId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_login);
		// The service must exist before handleIntent runs, because a login response reaching
		// onResp calls getAccessToken, which uses it.
		weixinService = ServiceFactory.createLegacyRetrofitService(WeixinService.class,
				"https://api.weixin.qq.com");
		WeChatControl.getInstance().getWXAPI(this).handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest intent, which the next line passes on.
		setIntent(intent);
		WeChatControl.getInstance().getWXAPI(this).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
	  Timber.v("onResp" + resp.getType());
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if (resp.getType() == RETURN_MSG_TYPE_SHARE) {
                    finish();
				} else if (resp.getType() == RETURN_MSG_TYPE_LOGIN) {
                    SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
                    Timber.v("resp.errCode:" + sendAuthResp.errCode);
                    Timber.v("resp.state:" + sendAuthResp.state);
                    // consumeAuthState clears the stored state even on a mismatch. A repeated
                    // response with the same state is therefore rejected, and the activity just
                    // closes.
                    if (!WeChatControl.getInstance().consumeAuthState(sendAuthResp.state)) {
                        finish();
                        break;
                    }
                    secret = getResources().getString(R.string.wechat_api_secret);
                    appId = WeChatControl.getInstance().getAppKey(this);
                    getAccessToken(sendAuthResp.code);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				finish();
				break;
			default:
				finish();
				break;
		}
	}

	private void getAccessToken(String authCode) {
		// The lifecycle binding drops the result if the activity is destroyed first. Success
		// passes the token and open id on, and both outcomes close the activity.
		weixinService.getAccessToken(appId, secret, authCode, "authorization_code")
				.compose(this.<WXAccessTokenResponse>bindToLifecycle())
				.compose(RxUtils.<WXAccessTokenResponse>mainAsync())
				.subscribe(response -> {
                    WeChatControl.getInstance().notifyTokenAndOpenId(response.access_token, response.openid);
                    finish();
                }, e -> {
                    // on failure just close the activity
                    finish();
                });
	}
}
