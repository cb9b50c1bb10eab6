/*
 * Shows a untitled dialog that offers the app's charity link. onCreate sets the style,
 * onCreateDialog strips the title, and onCreateView builds the layout. onViewCreated then wires
 * two buttons: one shares a message with the link appended, and the other opens the link.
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
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.helper.ActivityHelper

/**
 * A dialog used for sharing a charity link
 */
class ShareCharityDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here in onCreate, because the dialog that uses it is only built
        // afterwards in onCreateDialog.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before the dialog's content is set, so it is done
        // here rather than after the view exists.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(activity).inflate(R.layout.dialog_share_charity, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val link = getString(R.string.charity_link)
        // The message and link are joined by a newline, so the shared text ends with the link on
        // its own line.
        val content = getString(R.string.support_charity_message) + "\n" + link

        getView().findViewById<Button>(R.id.charityShareButton).setOnClickListener { 
            // The dialog is dismissed before the share or open call hands off to another screen.
            dismiss()
            ActivityHelper.shareText(activity, content)
        }
        getView().findViewById<Button>(R.id.charityLearnMoreButton).setOnClickListener {
            dismiss()
            ActivityHelper.openUri(activity, link)
        }
    }

}
