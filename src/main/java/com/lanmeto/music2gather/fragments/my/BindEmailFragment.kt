/*
 * Lets the user set a contact e-mail address. The layout is inflated, the navigation bar gets
 * cancel and save actions, and save is enabled only while the text matches Android's e-mail
 * pattern. Both save and the keyboard's done action lead to promptConfirm, which asks for
 * confirmation. Confirming calls updateEmail, which sends the address through userCenter behind a
 * progress dialog; on success updateOk shows a toast and closes the activity.
 */
package com.lanmeto.music2gather.fragments.my

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.InputField
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.lanmeto.music2gather.ui.NavigationBar
import com.jakewharton.rxbinding.widget.RxTextView

class BindEmailFragment : BaseEditProfileFragment() {
    companion object {
        private const val MAX_LENGTH_OF_EMAIL = 50
    }

    /**
     * Looked up again on every access through view!!, so reading it before the view exists or
     * after it is destroyed throws.
     */
    private val emailField
        get() = view!!.findViewById<InputField>(R.id.emailField)

    private val email: String
        get() = emailField.text.toString()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bind_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All wiring, including the field listeners, happens only when the base class supplies a
        // navigation bar; without one there is no way to save.
        navigationBar?.let {navigationBar ->
            navigationBar.setTitle(R.string.commonly_use_email)
            navigationBar.setLeftButtonType(NavigationBar.ButtonType.ACTION)
            navigationBar.setLeftActionText(R.string.action_cancel)
            navigationBar.setRightActionType(NavigationBar.ButtonType.ACTION)
            navigationBar.setRightActionText(R.string.action_save)

            navigationBar.setLeftAction { finishActivity() }
            navigationBar.setRightAction { promptConfirm() }

            emailField.setMaxLength(MAX_LENGTH_OF_EMAIL)
            // Save is only enabled while the input looks like an e-mail address
            RxTextView.textChanges(emailField.editText)
                    .compose(bindToLifecycle<CharSequence>())
                    .map { Patterns.EMAIL_ADDRESS.matcher(it).matches() }
                    .subscribe { navigationBar.setRightActionEnabled(it) }

            // Done reaches the same confirmation as save without the pattern check, so on this
            // path only promptConfirm's empty check applies.
            emailField.actionDone
                    .compose(bindToLifecycle<Void>())
                    .subscribe { promptConfirm() }
        }
    }

    private fun promptConfirm() {
        val context = context
        if (context == null) return

        val email = email
        if (TextUtils.isEmpty(email)) return
        CommonUtils.hideKeyboard(context, emailField)
        val builder = AlertDialog.Builder(context)

        builder.setMessage(getString(R.string.confirm_bind_email) + System.getProperty("line.separator") + "\"" + email + '"'.toString() + "?")
        builder.setPositiveButton(R.string.action_confirm) { di, _ ->
            di.dismiss()
            updateEmail()
        }
        builder.setNegativeButton(R.string.action_cancel) { di, _ -> di.dismiss() }
        builder.show()
    }

    private fun updateEmail() {
        // The address is read from the field again at this point, and the dialog is dismissed on
        // next, error and completion alike.
        val dialog = M2GProgressDialog.show(context)
        userCenter.setContactEmail(email)
                .compose(bindToLifecycle<User>())
                .compose(RxUtils.mainAsync<User>())
                .doOnNext { _ -> dialog.dismiss() }
                .doOnError { _ -> dialog.dismiss() }
                .doOnCompleted { dialog.dismiss() }
                .subscribe({ updateOk() }, { it -> onError(it) })
    }

    /**
     * With no attached activity nothing happens, not even the toast.
     */
    private fun updateOk() {
        val activity = activity
        if (activity != null) {
            QuickToast.showSuccess(R.string.update_ok)
            activity.finish()
        }
    }
}
