/*
 * Sign-in screen that offers email/password, WeChat and Facebook login, plus links to
 * registration, password reset and the privacy policy. Each login path shows a progress dialog and
 * runs a userCenter call asynchronously. On success every path goes through onM2GLoginSuccess,
 * which finishes the host activity with RESULT_OK. On failure each path dismisses the dialog and
 * hands the error to onError. Facebook login has two stages: the SDK reports its result through
 * callbackManager, which works only because onActivityResult forwards results to it. The
 * registered callback then fetches the user's email through the Graph API before calling the app's
 * own Facebook login.
 */
package com.lanmeto.music2gather.fragments.my

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.exception.NoWeChatInstalledException
import com.lanmeto.music2gather.fragments.BaseFragment
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.QuickAlert
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.helper.requireView
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.InputField
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.lanmeto.music2gather.view.activities.WebViewActivity
import com.lanmeto.music2gather.wxapi.WeChatControl
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.uber.autodispose.AutoDispose

import java.util.Arrays

import org.json.JSONException

import rx.Observable
import rx.schedulers.Schedulers

import timber.log.Timber

class SignInFragment : BaseFragment() {

    /**
     * Created lazily on first use. onCreate registers this instance with LoginManager and
     * onActivityResult feeds it, so both must touch the same object.
     */
    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered on each fragment creation. onSuccess continues into the app login, and
        // onError shows an alert, logs the error and logs the Facebook SDK session out.
        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult) {
                        onFacebookLoginSuccess(result.accessToken)
                    }

                    override fun onCancel() {
                        Timber.v("FBLogin.onCancel.")
                    }

                    override fun onError(error: FacebookException) {
                        context?.let { QuickAlert.show(it, "Facebook Error", error.localizedMessage) }
                        Timber.e("FBLogin.onError:%s", error.toString())

                        LoginManager.getInstance().logOut()
                    }
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_signin, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Prefills the email field with the address kept by prefsHelper.
        requireView().findViewById<InputField>(R.id.emailView).editText.setText(prefsHelper.getUserEmail())

        // The keyboard's done action on the password field submits the form just like the login
        // button. The empty error handler means a stream error is ignored instead of being
        // rethrown as an unhandled Rx error.
        requireView().findViewById<InputField>(R.id.passwordView).actionDone
                .compose(bindToLifecycle())
                .subscribe({ onSignIn() }, {})

        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener { onSignIn() }

        requireView().findViewById<FrameLayout>(R.id.loginWechatButton).setOnClickListener { onWechatLogin() }

        requireView().findViewById<FrameLayout>(R.id.loginFacebookButton).setOnClickListener { onFBLogin() }

        requireView().findViewById<TextView>(R.id.privacyPolicyView).setOnClickListener {
            activity?.let { WebViewActivity.openPrivacyPolicy(it) }
        }

        requireView().findViewById<Button>(R.id.registerButton).setOnClickListener {
            // Swaps RegisterFragment into the R.id.content container and adds the transaction to
            // the back stack, so Back returns to this screen.
            fragmentManager?.beginTransaction()
                    ?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    ?.replace(R.id.content, RegisterFragment())
                    ?.addToBackStack(null)
                    ?.commit()
        }

        requireView().findViewById<TextView>(R.id.resetPasswordView).setOnClickListener { onResetPassword() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result is forwarded to the Facebook CallbackManager; without this, the callback
        // registered in onCreate never receives the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reads both fields, stops at the first validation failure, and otherwise logs in. The dialog
     * is dismissed before the success or error handling in both branches.
     */
    private fun onSignIn() {
        val email = requireView().findViewById<InputField>(R.id.emailView).text.toString()
        val password = requireView().findViewById<InputField>(R.id.passwordView).text.toString()

        if (!validateFields(email, password)) {
            return
        }

        // If the fragment is detached, this returns quietly before any dialog is shown.
        val ctx = context ?: return

        val progressDialog = M2GProgressDialog.show(context)
        userCenter.login(ctx, email, password)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe({
                    progressDialog.dismiss()
                    onM2GLoginSuccess()
                }, {
                    progressDialog.dismiss()
                    onError(it)
                })
    }

    private fun onWechatLogin() {
        val ctx = activity ?: return

        try {
            // WeChat reports a code and openId through the callback, which are passed on to
            // loginWithWeixin. When WeChat is not installed, the resulting
            // NoWeChatInstalledException becomes a toast.
            WeChatControl.getInstance().login(ctx) { code, openId -> loginWithWeixin(ctx, code, openId) }
        } catch (e: NoWeChatInstalledException) {
            QuickToast.show(R.string.please_install_wechat)
        }
    }

    /**
     * Follows the same flow as onSignIn with WeChat credentials, except that the error handler
     * calls onError before dismissing the dialog.
     */
    private fun loginWithWeixin(ctx: Context, token: String, openId: String) {
        Timber.v("openId:%s", openId)

        val progressDialog = M2GProgressDialog.show(context)

        userCenter.loginWithWeixin(ctx, token, openId)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe({
                    progressDialog.dismiss()
                    onM2GLoginSuccess()
                }, {
                    onError(it!!)
                    progressDialog.dismiss()
                })
    }

    private fun onFBLogin() {
        // The result comes back through onActivityResult to the callback registered in onCreate.
        // The requested "email" permission is what lets requestEmailFromFacebook read the address
        // later.
        LoginManager.getInstance()
                .logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"))
    }

    /**
     * Resetting a password uses only the email field and checks only that it is non-empty, not its
     * format as validateFields does.
     */
    private fun onResetPassword() {
        val ctx = context ?: return

        val email = requireView().findViewById<InputField>(R.id.emailView)!!.text.toString()
        if (TextUtils.isEmpty(email)) {
            QuickToast.show(R.string.empty_email)
            return
        }

        CommonUtils.hideKeyboard(ctx, requireView().findViewById<InputField>(R.id.emailView))

        val progressDialog = M2GProgressDialog.show(ctx)
        // This request is disposed through AutoDispose with scopeProvider rather than
        // bindToLifecycle, and the single is delivered on the main thread.
        apiManager.resetPassword(email)
                .compose(RxUtils.singleMainAsync())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(
                        {
                            progressDialog.dismiss()
                            QuickToast.showSuccess(R.string.reset_password_ok)
                        },
                        {
                            progressDialog.dismiss()
                            onError(it!!)
                        }
                )
    }

    /**
     * Checks run in order: empty email, email format via Patterns.EMAIL_ADDRESS, then empty
     * password. The first failure marks its field, shows a toast and returns false. For example,
     * "user@" with an empty password fails on format, so only the format message appears.
     */
    private fun validateFields(email: String, password: String): Boolean {
        if (TextUtils.isEmpty(email)) {
            requireView().findViewById<InputField>(R.id.emailView)!!.setError()
            QuickToast.show(R.string.empty_email)

            return false
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            requireView().findViewById<InputField>(R.id.emailView)!!.setError()
            QuickToast.show(R.string.incorrect_email_format)

            return false
        }

        if (TextUtils.isEmpty(password)) {
            requireView().findViewById<InputField>(R.id.passwordView)!!.setError()
            QuickToast.show(R.string.empty_password)

            return false
        }

        return true
    }

    // The email field has to be requested explicitly from the Graph API; emits "" when it is absent.
    private fun requestEmailFromFacebook(accessToken: AccessToken): Observable<String> {
        // Wraps the async Graph "me" request in a cold Observable, so nothing is sent until
        // subscription and each subscription sends a new request. The isUnsubscribed checks stop
        // emissions after the subscriber has gone. A JSON parse failure is reported through
        // onError.
        return Observable.create { subscriber ->
            val request = GraphRequest
                    .newMeRequest(accessToken) { respObj, _ ->
                        try {
                            val email = if (respObj.has("email")) respObj.getString("email") else ""

                            if (!subscriber.isUnsubscribed) {
                                subscriber.onNext(email)
                                subscriber.onCompleted()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()

                            if (!subscriber.isUnsubscribed) {
                                subscriber.onError(e)
                            }
                        }
                    }

            val parameters = Bundle()
            // Asks the Graph API to return the email field in the response.
            parameters.putString("fields", "email")
            request.parameters = parameters
            request.executeAsync()
        }
    }

    /**
     * Chains the email lookup into the app's Facebook login. A Graph result with no email still
     * proceeds, with an empty string as fbEmail.
     */
    private fun onFacebookLoginSuccess(fbAccessToken: AccessToken) {
        val ctx = context ?: return

        val progressDialog = M2GProgressDialog.show(ctx)

        requestEmailFromFacebook(fbAccessToken)
                .observeOn(Schedulers.io())
                .flatMap { fbEmail -> userCenter.loginWithFacebook(ctx, fbEmail, fbAccessToken.token) }
                .compose(RxUtils.mainAsync())
                .subscribe(
                        {
                            progressDialog.dismiss()
                            onM2GLoginSuccess()
                        },
                        {
                            progressDialog.dismiss()
                            onError(it!!)
                        }
                )
    }

    private fun onM2GLoginSuccess() {
        // The success toast appears first, even if the fragment has detached and the rest of the
        // method is skipped.
        QuickToast.showSuccess(R.string.signin_ok)

        val ctx = context ?: return

        CommonUtils.hideKeyboard(ctx, requireView().findViewById<InputField>(R.id.emailView))

        // Asks notificationCenter to poll now that a user is signed in.
        notificationCenter.poll(true)

        activity?.let {
            // RESULT_OK tells the launching activity that sign-in succeeded, and finish closes the
            // screen.
            it.setResult(Activity.RESULT_OK)
            it.finish()
        }
    }
}
