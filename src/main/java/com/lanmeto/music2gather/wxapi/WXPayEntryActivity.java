/*
 * Receives the WeChat Pay result and confirms successful payments with the app's server. onCreate
 * and onNewIntent route the intent through a local IWXAPI, which calls onResp. A successful
 * PayResp carries the order id in extData, and validateOrder sends that id to the server before
 * closing the activity. Failed payments close the activity directly.
 */
package com.lanmeto.music2gather.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.BaseActivity;
import com.lanmeto.music2gather.helper.QuickToast;
import com.lanmeto.music2gather.rx.RxUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hugo.weaving.DebugLog;

import timber.log.Timber;

/**
 * 内结微信支付结果的页面
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private IWXAPI weixinApi;

	@Override
	@DebugLog
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		weixinApi = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_app_id));
        weixinApi.handleIntent(getIntent(), this);
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent is stored with setIntent and then handled, so a second result arriving
        // while the activity is open is still processed.
        weixinApi.handleIntent(intent, this);
    }

    private void validateOrder(String chongbaOrderId) {
	    // doOnNext and doOnError call finish before the subscriber runs, so the toast appears as
	    // the activity closes. silentError swallows any server error.
	    getApiManager().checkWeixinPayment(chongbaOrderId)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(result -> finish())
                .doOnError(throwable -> finish())
                .subscribe(result -> {
                    QuickToast.showSuccess("Payment ok");
                }, RxUtils.silentError());
    }

	@Override
	@DebugLog
	public void onReq(BaseReq req) {
		//nothing to do
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void onResp(BaseResp resp) {
		// 5: pay-by-WeChat response type
		if (resp.getType() != 5) {
			Timber.e("未預期的BaseRespType:%d", resp.getType());
			return;
		}
		
		Timber.i("支付結果:%d", resp.errCode);
		if (BaseResp.ErrCode.ERR_OK == resp.errCode) {
			// Only a PayResp is validated, because extData on that class is where the order id is
			// read from.
			if (resp instanceof PayResp) {
                PayResp payResp = (PayResp) resp;
                String chongbaOrderId = payResp.extData;
                validateOrder(chongbaOrderId);
            }
		} else {
			// Only error code -1 shows a toast with the code. Other failures, such as a cancel,
			// close without one.
			if (-1 == resp.errCode) {
				Toast.makeText(WXPayEntryActivity.this, String.format("支付失敗:%d", resp.errCode), Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}

}
