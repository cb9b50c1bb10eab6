/*
 * Lets a logged-in user redeem a code for coins, either typed into the coupon field or scanned as
 * a QR code. Each resume asks for camera permission: a grant starts the scanner, a refusal closes
 * the screen, and onPause stops the camera. A scanned code is copied into the field and takes the
 * same path as the redeem button. onRedeem first asks the server how many points the code is
 * worth, confirmRedeemCoin shows that number, and only a confirm calls redeemCoins, which deposits
 * the code and closes the activity.
 */
package com.lanmeto.music2gather.activities

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.widget.Button
import android.widget.FrameLayout

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.InputField
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.tbruyelle.rxpermissions.RxPermissions

import me.dm7.barcodescanner.zxing.ZXingScannerView

import rx.android.schedulers.AndroidSchedulers

class ExchangeCoinsActivity : CheckLoginActivity(), ZXingScannerView.ResultHandler {
    companion object {
        /**
         * Passed to the coupon field as its maximum length in onCreate.
         */
        var MAX_REDEEM_CODE = 36
    }

    private var scannerView: ZXingScannerView? = null
    private var confirmDeposit: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_coins)
        scannerView = ZXingScannerView(this)
        val formats = ArrayList<BarcodeFormat>()
        formats.add(BarcodeFormat.QR_CODE)
        scannerView!!.setFormats(formats)
        findViewById<FrameLayout>(R.id.scanContainer).addView(scannerView)
        findViewById<InputField>(R.id.couponView).clearFocus()
        findViewById<InputField>(R.id.couponView).setMaxLength(MAX_REDEEM_CODE)
        // Read once here and used later in confirmRedeemCoin as the format string, with the points
        // value as its argument.
        confirmDeposit = getString(R.string.confirm_deposit)
        findViewById<Button>(R.id.redeemButton).setOnClickListener { onRedeem() }
    }

    /**
     * Logging out while this screen is open closes it.
     */
    override fun onLoginConnectionChanged(c: CheckLoginActivity.Change) {
        if (!c.isLoggedIn) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume because onPause stops the camera. The result arrives on the main
        // thread, and errors go to RxUtils.silentError() instead of the success handler.
        RxPermissions(this).request(Manifest.permission.CAMERA).compose(bindToLifecycle<Boolean>()).observeOn(AndroidSchedulers.mainThread()).subscribe({ b -> onCameraPermissionGranted(b) }, RxUtils.silentError())
    }

    override fun onPause() {
        scannerView!!.stopCamera()
        super.onPause()
    }

    private fun onRedeem() {
        val field = findViewById<InputField>(R.id.couponView)
        val redeemCode = field.text.toString()
        // An empty code shows a toast and sends no request.
        if (TextUtils.isEmpty(redeemCode)) {
            val string = getString(R.string.redeem_code_is_empty)
            QuickToast.show(string)
            return
        }
        val dialog = M2GProgressDialog.show(this)
        // Both doOnNext and doOnError dismiss the progress dialog so it never stays open. Success
        // only opens the confirmation step; no coins are deposited yet.
        apiManager.getPoints(redeemCode).compose(bindToLifecycle<Int>()).compose(RxUtils.mainAsync<Int>()).doOnNext { dialog.dismiss() }.doOnError { throwable -> dialog.dismiss() }.subscribe({ integer -> confirmRedeemCoin(integer, redeemCode) }, { e -> onError(e) })
    }

    private fun redeemCoins(redeemCode: String) {
        val dialog = M2GProgressDialog.show(this)
        // Reached only from the confirm button. On success it shows a toast and closes the
        // activity.
        apiManager.depositByQRCode(redeemCode).compose(bindToLifecycle<Int>()).compose(RxUtils.mainAsync<Int>()).doOnNext { dialog.dismiss() }.doOnError { throwable -> dialog.dismiss() }.subscribe({ integer ->
            QuickToast.showSuccess(R.string.deposit_ok)
            finish()
        }, { e -> onError(e) })
    }

    private fun confirmRedeemCoin(points: Int, redeemCode: String) {
        val builder = AlertDialog.Builder(this)
        // If the server reports 50 points, the format placeholder becomes 50.
        val s = String.format(confirmDeposit!!, points)
        builder.setMessage(s)
        builder.setPositiveButton(R.string.action_confirm) { di, i ->
            di.dismiss()
            redeemCoins(redeemCode)
        }
        builder.setNegativeButton(R.string.action_cancel) { di, i -> di.dismiss() }
        builder.show()
    }

    private fun onCameraPermissionGranted(granted: Boolean) {
        if (granted) {
            // The handler is set before startCamera, so the first decoded frame reaches
            // handleResult.
            scannerView!!.setResultHandler(this)
            scannerView!!.startCamera()
            scannerView!!.setFlash(false)
        } else {
            finish()
        }
    }

    override fun handleResult(rawResult: Result) {
        findViewById<InputField>(R.id.couponView).setText(rawResult.text)
        findViewById<InputField>(R.id.couponView).editText.selectAll()
        onRedeem()
        // Resume scanning after a short pause so the same code isn't read again immediately
        Handler().postDelayed({ scannerView!!.resumeCameraPreview(this@ExchangeCoinsActivity) }, 2000)
    }
}
