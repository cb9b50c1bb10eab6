/*
 * Shows a small untitled, transparent dialog with a switch for the Bluetooth pedal. The switch
 * starts from the stored preference, and every change is passed to the presenter given through
 * setPresenter. Injection happens in onCreateDialog, which runs before onCreateView, so
 * prefsHelper is ready when the switch is set up.
 */
package com.lanmeto.music2gather.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Switch
import com.lanmeto.music2gather.M2GApp
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.controller.PracticePresenter
import com.lanmeto.music2gather.helper.PrefsHelper
import com.jakewharton.rxbinding.widget.RxCompoundButton
import com.trello.rxlifecycle.components.support.RxDialogFragment
import javax.inject.Inject

class BlueToothPedalDialog : RxDialogFragment() {
    private var presenter: PracticePresenter? = null

    @Inject
    lateinit var prefsHelper: PrefsHelper

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity)

        // Must come before onCreateView, which reads prefsHelper.
        M2GApp.getInjector().inject(this)

        val window = dialog.window
        if (window != null) {
            // requestFeature has to be called before any content is added to the window.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // The fragment later applies its own cancelable flag (true) to the dialog, so back still
        // closes it.
        dialog.setCancelable(false)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_bluetooth_pedal, container, false)
        view!!.findViewById<Switch>(R.id.bluetoothSwitch).apply {
            // checkedChanges also emits the current state on subscribe, so the presenter receives
            // the stored value at once, then each toggle, until the lifecycle binding ends.
            isChecked = prefsHelper.isBluetoothPedalEnabled()
            RxCompoundButton.checkedChanges(this)
                    .compose(bindToLifecycle())
                    .subscribe { checked -> presenter?.setBluetoothPedalEnabled(checked) }
        }

        return view
    }

    /**
     * A null presenter means toggles are ignored; the presenter lives only in this field, not in
     * the arguments.
     */
    fun setPresenter(presenter: PracticePresenter?) {
        this.presenter = presenter
    }
}
