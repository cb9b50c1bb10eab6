/*
 * Shows one product's points and price and, when the user confirms, asks the backend for a Weixin
 * prepayment, then builds a signed PayReq and hands it to the Weixin app. The product id comes
 * from the launching intent's extra: onCreate reads it to fill the labels, and getProductId reads
 * it again for the request. getPrepayment passes the server's prepay id, partner id and order
 * number to weixinPay. weixinPay fills the request, signs it through getSign and md5, sends it and
 * closes the screen.
 */
package com.lanmeto.music2gather.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.store.Product
import com.lanmeto.music2gather.helper.RemoteLogger
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

import timber.log.Timber

class WeixinPaymentActivity  : CheckLoginActivity() {

    companion object {
        private val PRODUCT_ID = "product_id"

        fun open(activity: Activity, productId: Int) {
            val intent = Intent(activity, WeixinPaymentActivity::class.java)
            intent.putExtra(PRODUCT_ID, productId)
            activity.startActivity(intent)
        }

        private val HEX_DIGITS = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')

        /**
         * 将字节数组转换为16进制字符串
         */
        fun toHexString(b: ByteArray): String {
            // Each byte becomes two uppercase digits, high nibble first. The infix calls and and
            // ushr are evaluated left to right, so the mask is applied before the shift. For the
            // byte 0xAB, toInt() gives the sign-extended -85. Masking with 0xf0 and shifting right
            // by 4 gives 10 ('A'), and masking with 0x0f gives 11 ('B'). The masks also drop the
            // sign-extension bits.
            val sb = StringBuilder(b.size * 2)
            for (i in b.indices) {
                sb.append(HEX_DIGITS[b[i].toInt() and 0xf0 ushr 4])
                sb.append(HEX_DIGITS[b[i].toInt() and 0x0f])
            }
            return sb.toString()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weixin_payment)

        if (intent != null) {
            // A missing extra reads as 0; when findById returns null the screen finishes and no
            // labels are filled.
            val product = Product.findById(intent.getIntExtra(PRODUCT_ID, 0))
            if (product != null) {
                val pointTextView = findViewById(R.id.pointsTextView) as TextView
                pointTextView.text = product.point.toString()
                val priceTextView = findViewById(R.id.priceTextView) as TextView
                priceTextView.text = product.price.toString()
            } else {
                finish()
            }
        }

        val confirmButton = findViewById(R.id.confirmButton) as Button
        confirmButton.setOnClickListener {
            getPrepayment()
        }
    }

    override fun onLoginConnectionChanged(c: CheckLoginActivity.Change) {
        if (!c.isLoggedIn) {
            finish()
        }
    }
    private fun getPrepayment() {
        RemoteLogger.log("api/v1/users/{uid}/deposit", "getPrepayment... product.id = ${getProductId()}")

        // doOnNext and doOnError both dismiss the dialog before the subscriber's callbacks run, so
        // success and failure each clear it. bindToLifecycle ties the subscription to this
        // activity.
        val dialog = M2GProgressDialog.show(this@WeixinPaymentActivity)
        apiManager.getWeixinPrepayment(getProductId())
            .compose(bindToLifecycle())
            .compose(RxUtils.mainAsync())
            .doOnNext { dialog.dismiss() }
            .doOnError { dialog.dismiss() }
            .subscribe({ response ->
                Timber.v("PrepayId:%s", response.prepayId)
                Timber.v("OrderNo:%s", response.orderNo)
                Timber.v("PartnerId:%s", response.partnerId)
                val prepayId = response.prepayId
                val partnerId = response.partnerId
                val orderNo = response.orderNo
                weixinPay(prepayId, partnerId, orderNo)
            }, { e -> onError(e) })
    }


    private fun weixinPay(prepayId: String, partnerId: String, orderNo: String) {
        RemoteLogger.log("api/v1/users/{uid}/deposit",
            "WxPaying.... prepay.id = $prepayId partner.id = $partnerId order.no = $orderNo")
        val appId = getString(R.string.weixin_app_id)
        val msgApi = WXAPIFactory.createWXAPI(this, appId, false)
        msgApi.registerApp(appId)
        val generator = SessionIdentifierGenerator()
        val req = PayReq()
        req.appId = getString(R.string.weixin_app_id)
        req.nonceStr = generator.nextSessionId()
        req.partnerId = partnerId
        req.prepayId = prepayId
        req.packageValue = "Sign=WXPay"
        req.timeStamp = (System.currentTimeMillis() / 1000 + 28800).toString()
        // The signature covers only the fields set above, so it has to be computed after they are
        // filled. extData is set afterwards and is not part of the signed string.
        req.sign = getSign(req)
        req.extData = orderNo
        // The activity closes as soon as the request is handed off, so the payment outcome is not
        // observed here.
        msgApi.sendReq(req)
        finish()
    }
    private fun getSign(payReq: PayReq): String {
        // The fields appear as key=value pairs joined by & in ascending key order (appid,
        // noncestr, package, partnerid, prepayid, timestamp), with the key parameter last. Any
        // change to the order or to a value changes the hash.
        val s = "appid=" + payReq.appId + "&noncestr=" + payReq.nonceStr + "&package=" + payReq.packageValue + "&partnerid=" + payReq.partnerId + "&prepayid=" + payReq.prepayId + "&timestamp=" + payReq.timeStamp + "&key=YOUR_MERCHANT_KEY"
        val sign = md5(s).toUpperCase()
        Timber.v("appid=%s", payReq.appId)
        Timber.v("nonceStr=%s", payReq.nonceStr)
        Timber.v("packageValue=%s", payReq.packageValue)
        Timber.v("partnerId=%s", payReq.partnerId)
        Timber.v("timeStamp=%s", payReq.timeStamp)
        Timber.v("sign=%s", sign)
        return sign
    }
    private fun md5(string: String): String {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(string.toByteArray())
            return toHexString(digest.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun getProductId(): Int {
        return intent.getIntExtra(PRODUCT_ID, 0)
    }

    /**
     * Supplies nonce strings for PayReq. BigInteger(130, random) is uniform over 0 to 2^130 - 1,
     * and base 32 writes 5 bits per digit. The result has at most 26 characters, and fewer when
     * leading digits are zero.
     */
    inner class SessionIdentifierGenerator {
        private val random = SecureRandom()

        internal fun nextSessionId(): String {
            return BigInteger(130, random).toString(32)
        }
    }
}
