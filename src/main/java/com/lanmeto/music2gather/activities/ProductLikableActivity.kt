/*
 * Base screen for products that handles like, comment, share and purchase actions, each checked
 * for a connection and a login before it runs. Subclasses give the share link and the hooks that
 * update comment and share counts, toggle the like, and react after a purchase. confirmPurchase
 * asks the user, then purchase calls the API with a progress dialog shown. Success leads to an
 * alert and then onPurchaseSuccessful. Failures pass through onPurchaseError, which gives auth
 * errors, insufficient credit and everything else different outcomes. onActivityResult returns new
 * counts from the comment and share screens.
 */
package com.lanmeto.music2gather.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.widget.Toast

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.AbstractProduct
import com.lanmeto.music2gather.exception.ApiErrorException
import com.lanmeto.music2gather.fragments.ShareContentDialog
import com.lanmeto.music2gather.helper.ActivityHelper
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.options.RequestCode
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog

abstract class ProductLikableActivity : CheckLoginActivity() {
    /**
     * Null when the intent has no "store_id" extra, so purchaseProduct gets null rather than -1 in
     * that case.
     */
    protected val storeId: Int? by lazy {
        if (intent.hasExtra("store_id")) intent.getIntExtra("store_id", -1) else null
    }

    /**
     * Added as the last paragraph of the text for social sharing.
     */
    protected abstract val shareLink: String

    protected abstract fun onCommentsUpdated(comments: Int)

    protected abstract fun onSharesUpdated(shares: Int)

    protected abstract fun toggleLike()

    protected abstract fun onPurchaseSuccessful(product: AbstractProduct)

    /**
     * Without a connection only a toast appears. Without a login a cancelable login alert appears
     * and the like is not toggled.
     */
    protected fun onLikeButtonClicked() {
        if (hasInternetConnection()) {
            if (userCenter.isLoggedIn) {
                toggleLike()
            } else {
                userCenter.presentCancelableLoginAlert(this)
            }
        } else {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch needs RESULT_OK and a non-null intent. If the count extra is missing, the
        // subclass gets 0. For example, a comments result without "comments" calls
        // onCommentsUpdated(0).
        if (RequestCode.COMMENTS == requestCode
                && Activity.RESULT_OK == resultCode && data != null) {
            onCommentsUpdated(data.getIntExtra("comments", 0))
        } else if (RequestCode.SHARE == requestCode
                && Activity.RESULT_OK == resultCode && data != null) {
            onSharesUpdated(data.getIntExtra("share_count", 0))
        }
    }

    protected fun onCommentClicked(isPublisher: Boolean, productType: ProductType, productId: Int,
                                   comments: Int) {
        if (hasInternetConnection()) {
            // Here login is judged by a non-empty stored token from prefsHelper, not by
            // userCenter.isLoggedIn as in the other actions.
            if (!TextUtils.isEmpty(prefsHelper.getToken())) {
                CommentActivity.open(this@ProductLikableActivity, productType, productId,
                        comments, isPublisher)
            } else {
                userCenter.presentCancelableLoginAlert(this@ProductLikableActivity)
            }
        } else {
            Toast.makeText(this@ProductLikableActivity, R.string.no_internet_connection,
                    Toast.LENGTH_SHORT).show()
        }
    }

    protected fun onShareClicked(name: String, productType: ProductType, productId: Int) {
        if (hasInternetConnection()) {
            val dialog: ShareContentDialog = ShareContentDialog()
            // Login is checked only when the user picks the circle option. Social sharing works
            // without a login.
            dialog.share2Circle = {
                if (userCenter.isLoggedIn) {
                    EditFriendsActivity.shareProduct(this@ProductLikableActivity, productType,
                            productId)
                } else {
                    userCenter.presentCancelableLoginAlert(this@ProductLikableActivity)
                }
            }
            dialog.share2Social = {
                val title: String = getString(R.string.share_product_title)
                val template: String = getString(R.string.share_product_content)
                val content: String = String.format(template, name)
                val shareText: String = "$title\n$content\n\n$shareLink"
                ActivityHelper.shareText(this@ProductLikableActivity,
                        shareText)
            }
            dialog.show(this@ProductLikableActivity.fragmentManager, "ShareContentDialog")
        } else {
            Toast.makeText(this@ProductLikableActivity, R.string.no_internet_connection,
                    Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * cancelAction may be null. It runs when the user cancels the dialog, and when the user is not
     * logged in it is passed to the login alert.
     */
    fun confirmPurchase(product: AbstractProduct, cancelAction: (() -> Unit)?) {
        if (userCenter.isLoggedIn) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this@ProductLikableActivity)
            // Free products get a message about unlocking all units instead of the purchase
            // confirmation.
            if (product.isFree) {
                builder.setMessage(R.string.confirm_to_unlock_all_units_of_this_free_course)
            } else {
                builder.setMessage(R.string.confirm_to_purchase)
            }
            builder.setPositiveButton(R.string.action_confirm, { di, _ ->
                di.dismiss()
                purchase(product)
            })
            builder.setNegativeButton(R.string.action_cancel, {di, _ ->
                di.dismiss()
                cancelAction?.invoke()
            })
            builder.show()
        } else {
            userCenter.presentCancelableLoginAlert(this@ProductLikableActivity, cancelAction)
        }
    }

    private fun purchase(product: AbstractProduct) {
        val dialog: ProgressDialog = M2GProgressDialog.show(this@ProductLikableActivity)
        // The progress dialog is closed in doOnNext and in doOnError, so it goes away whether the
        // purchase succeeds or fails.
        apiManager.purchaseProduct(product, storeId)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext { _ -> dialog.dismiss() }
                .doOnError { _ -> dialog.dismiss() }
                .subscribe({
                    // The success alert is shown for each emission. The subclass hook runs only
                    // after the user closes that alert.
                    showPurchaseSuccess(product)
                }, { e -> onPurchaseError(e) })
    }

    private fun showPurchaseSuccess(product: AbstractProduct) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@ProductLikableActivity)
        builder.setMessage(R.string.purchase_ok)
        builder.setPositiveButton(R.string.understand, {dialog, _ ->
            dialog.dismiss()
            onPurchaseSuccessful(product)
        })
        builder.show()
    }

    private fun onPurchaseError(t: Throwable) {
        // When onAuthError returns true the error counts as handled and nothing else happens.
        if (!onAuthError(t)) {
            // Set only for the insufficient-credit status, so that case shows the buy-coins prompt
            // and skips the general onError.
            var paymentError: Boolean = false
            when (t) {
                is ApiErrorException -> {
                    // 402: not enough credits to complete the purchase
                    if (t.status == ApiErrorException.CREDIT_INSUFFICIENT) {
                        promptPurchaseError()
                        paymentError = true
                    }
                }
            }
            if (!paymentError) {
                onError(t)
            }
        }
    }

    /**
     * Confirm opens BuyCoinsActivity. Cancel only closes the dialog.
     */
    private fun promptPurchaseError() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@ProductLikableActivity)
        builder.setMessage(R.string.insufficient_credits_to_redeem)
        builder.setPositiveButton(R.string.action_confirm, { dialog, _ ->
            dialog.dismiss()
            BuyCoinsActivity.open(this@ProductLikableActivity)
        })
        builder.setNegativeButton(R.string.action_cancel, {dialog, _ ->
            dialog.dismiss()
        })
        builder.show()
    }
}
