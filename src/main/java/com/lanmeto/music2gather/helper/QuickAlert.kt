/*
 * Builds and immediately shows small AlertDialogs from a Context: plain messages with an OK
 * button, retry prompts with Retry and Cancel, and confirmation prompts with Confirm and Cancel.
 * The show overloads hand resource ids straight to the builder. The retry and cancelable id
 * variants resolve the id to text and then funnel into their String-based versions. Callbacks run
 * only from the button handlers, after the dialog is dismissed, so closing the dialog another way
 * calls nothing.
 */
package com.lanmeto.music2gather.helper

import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog

import com.lanmeto.music2gather.R

import rx.functions.Action0

object QuickAlert {

    /**
     * This is the callback for the OK button of the show overloads that accept a listener.
     */
    interface OnDismissListener {
        fun onDismiss()
    }

    @JvmStatic
    fun show(context: Context, message: String) {
        AlertDialog.Builder(context).run {
            setMessage(message)
            setPositiveButton(R.string.button_ok) { dialog, _ -> dialog.dismiss() }
            show()
        }
    }

    @JvmStatic
    fun show(context: Context, @StringRes messageId: Int) {
        AlertDialog.Builder(context).run {
            setMessage(messageId)
            setPositiveButton(R.string.button_ok) { dialog, _ -> dialog.dismiss() }
            show()
        }
    }

    @JvmStatic
    fun show(context: Context, @StringRes messageResId: Int, listener: OnDismissListener?) {
        AlertDialog.Builder(context).run {
            setMessage(messageResId)
            setPositiveButton(R.string.button_ok) { dialog, _ ->
                dialog.dismiss()
                listener?.onDismiss()
            }
            show()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun show(context: Context, @StringRes titleResId: Int, @StringRes messageResId: Int,
        listener: OnDismissListener? = null) {
        AlertDialog.Builder(context).run {
            setTitle(titleResId)
            setMessage(messageResId)
            setPositiveButton(R.string.button_ok) { dialog, _ ->
                dialog.dismiss()
                listener?.onDismiss()
            }
            show()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun show(context: Context, title: String, message: String, listener: OnDismissListener? = null) {
        AlertDialog.Builder(context).run {
            setTitle(title)
            setMessage(message)
            setPositiveButton(R.string.button_ok) { dialog, _ ->
                dialog.dismiss()
                listener?.onDismiss()
            }
            show()
        }
    }

    /**
     * Resolves the id to text first and passes no cancel action, so Cancel here only dismisses.
     */
    @JvmStatic
    fun retry(context: Context, messageId: Int, retryAction: Action0) {
        val message = context.getString(messageId)
        retry(context, message, retryAction, null)
    }

    /**
     * Retry dismisses and then runs retryAction; Cancel dismisses and runs cancelAction only when
     * one is given.
     */
    @JvmStatic
    @JvmOverloads
    fun retry(context: Context, message: String, retryAction: Action0, cancelAction: Action0? = null) {
        AlertDialog.Builder(context).run {
            setMessage(message)
            setPositiveButton(R.string.action_retry) { dialog, _ ->
                dialog.dismiss()
                retryAction.call()
            }
            setNegativeButton(R.string.action_cancel) { dialog, _ ->
                dialog.dismiss()
                cancelAction?.call()
            }
            show()
        }
    }

    /**
     * The fragment must be attached, because its context is force-unwrapped and a null context
     * throws.
     */
    @JvmStatic
    fun cancelable(fragment: Fragment, messageId: Int, action: Action0) {
        fragment.run {
            val context = context!!
            val message = context.getString(messageId)
            cancelable(context, message, action)
        }
    }

    fun cancelable(context: Context, messageId: Int, action: Action0) {
        val message = context.getString(messageId)
        cancelable(context, message, action)
    }

    /**
     * Confirm dismisses and then runs action; Cancel only dismisses.
     */
    private fun cancelable(context: Context, message: String, action: Action0) {
        AlertDialog.Builder(context).run {
            setMessage(message)
            setPositiveButton(R.string.action_confirm) { dialog, _ ->
                dialog.dismiss()
                action.call()
            }
            setNegativeButton(R.string.action_cancel) { dialog, _ -> dialog.dismiss() }
            show()
        }
    }
}
