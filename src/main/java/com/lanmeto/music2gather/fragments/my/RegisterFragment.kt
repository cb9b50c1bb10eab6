/*
 * Registration screen that inflates the signup layout, focuses the email field with the keyboard
 * shown, and registers the user on submit. Submitting first validates the three fields locally,
 * then calls userCenter.registerThenLogin with the email and password. The call is bound to the
 * fragment lifecycle, and a progress dialog stays up until it emits or fails. On success the email
 * is saved to preferences, a toast is shown and the host activity finishes.
 */
package com.lanmeto.music2gather.fragments.my

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.fragments.BaseFragment
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.lanmeto.music2gather.view.activities.WebViewActivity

import kotlinx.android.synthetic.main.fragment_signup.*

class RegisterFragment: BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_signup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Focus is requested before the keyboard opens so that typing lands in the email field.
        emailField.editText.requestFocus()
        context?.let {
            CommonUtils.showKeyboard(it, emailField)
        }

        // If the fragment has no activity, the click does nothing.
        submitButton.setOnClickListener { activity?.let { submit(it) } }

        privacyPolicyView.setOnClickListener {
            activity?.let { WebViewActivity.openPrivacyPolicy(it) }
        }
    }

    private fun submit(activity: Activity) {
        val email = emailField.text.toString()
        val password = passwordField.text.toString()
        val passwordConfirm = passwordConfirmField.text.toString()

        // No request is sent unless every check passes.
        if (validateFields(email, password, passwordConfirm)) {
            CommonUtils.hideKeyboard(activity, passwordConfirmField)
            val dialog = M2GProgressDialog.show(context)
            // The dialog is dismissed in both the next and the error callbacks, so it closes
            // whether registration succeeds or fails.
            userCenter.registerThenLogin(activity, email, password)
                    .compose(bindToLifecycle<User>())
                    .compose(RxUtils.mainAsync())
                    .doOnNext { dialog.dismiss() }
                    .doOnError { dialog.dismiss() }
                    .subscribe({ user ->
                        prefsHelper.setUserEmail(email)
                        QuickToast.showSuccess(R.string.register_ok)
                        // This finishes the whole host activity, not just this fragment.
                        activity.finish()
                    }) { e -> onError(e) }
        }
    }

    /**
     * @return true if valid
     */
    private fun validateFields(email: String, password: String, passwordConfirm: String): Boolean {
        // Checks run in order and return at the first failure, so one field is flagged and one
        // toast shown; an empty email with a short password reports only the email.
        if (TextUtils.isEmpty(email)) {
            emailField.setError()
            QuickToast.show(R.string.empty_email)
            return false
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError()
            QuickToast.show(R.string.incorrect_email_format)
            return false
        }
        if (TextUtils.isEmpty(password)) {
            passwordField.setError()
            QuickToast.show(R.string.empty_password)
            return false
        }
        // A five-character password such as "abc12" is rejected, while "abc123" passes.
        if (password.length < 6) {
            passwordField.setError()
            QuickToast.show(R.string.min_length_of_password)
            return false
        }
        // The match is checked last, so a mismatch is reported only for a password that is long
        // enough.
        if (password != passwordConfirm) {
            passwordConfirmField.setError()
            QuickToast.show(R.string.password_is_not_match)
            return false
        }
        return true
    }
}
