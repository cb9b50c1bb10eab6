/*
 * Shows a untitled dialog with a title, an optional message and two share buttons. newInstance
 * stores the title and message in the fragment arguments, and onViewCreated reads them back to
 * fill the views. What each button does is left to the caller, who assigns share2Circle and
 * share2Social. Unlike the charity dialog, the buttons here do not dismiss it.
 */
package com.lanmeto.music2gather.fragments

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.lanmeto.music2gather.R
import kotlin.jvm.JvmStatic

/**
 * A dialog used for the user to choose circle or social network share
 */
open class ShareContentDialog : DialogFragment() {

    companion object {

        /**
         * These keys are shared between newInstance, which writes them, and onViewCreated, which
         * reads them.
         */
        const val TITLE = "title"
        const val MESSAGE = "message"

        /**
         * Create a instance of dialog
         */
        @JvmStatic
        fun newInstance(title: String, message: String): ShareContentDialog {
            // The values go in arguments rather than constructor parameters, since the framework
            // rebuilds fragments through the no-argument constructor and keeps only their
            // arguments.
            val dialog = ShareContentDialog()
            val arguments = Bundle()
            arguments.putString(TITLE, title)
            arguments.putString(MESSAGE, message)
            dialog.setArguments(arguments)
            return dialog
        }

    }

    /**
     * The caller sets these after creating the dialog. If one is still null when its button is
     * tapped, the tap does nothing.
     */
    var share2Circle: (() -> Unit)? = null
    var share2Social: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(activity).inflate(R.layout.dialog_share_content, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The message view starts hidden. It is shown only when the arguments contain a MESSAGE
        // key, so a dialog without arguments shows just the layout's own title.
        getView().findViewById<TextView>(R.id.messageView).visibility = View.GONE
        arguments?.let {
            if (it.containsKey(TITLE)) {
                getView().findViewById<TextView>(R.id.titleView).text = it.getString(TITLE)
            }
            if (it.containsKey(MESSAGE)) {
                getView().findViewById<TextView>(R.id.messageView).visibility = View.VISIBLE
                getView().findViewById<TextView>(R.id.messageView).text = it.getString(MESSAGE)
            }
        }

        // The click only invokes the callback and leaves the dialog open, so closing it is up to
        // the callback.
        getView().findViewById<Button>(R.id.shareToCircleButton).setOnClickListener {
            share2Circle?.invoke()
        }
        getView().findViewById<Button>(R.id.share2SocialNetworkButton).setOnClickListener {
            share2Social?.invoke()
        }
    }

}
