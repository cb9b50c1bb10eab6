/*
 * A debug screen that shows build, locale and device information and lets a tester choose the API
 * host and toggle debug flags, all kept in prefsHelper. Each widget is first set from the stored
 * value. The host choice is saved only when Apply is pressed, and the message then tells the user
 * to restart the app. The three switches instead save their flag at once on every change.
 */
package com.lanmeto.music2gather.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.Language
import com.lanmeto.music2gather.options.HostType

class DebugActivity : BaseActivity() {

  @SuppressLint("SetTextI18n")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_debug)

    val hostType: HostType = prefsHelper.getHostType()
    // If the stored host is neither value, no radio button is checked.
    if (HostType.STAGING == hostType) {
      val radioButton = findViewById<View>(R.id.stagingRadioButton) as RadioButton
      radioButton.isChecked = true
    } else if (HostType.PRODUCTION == hostType) {
      val radioButton = findViewById<View>(R.id.productionRadioButton) as RadioButton
      radioButton.isChecked = true
    }

    val versionTextView = findViewById<View>(R.id.versionView) as TextView
    // A fixed literal, not read from the installed package.
    versionTextView.text = "版本:1.14.11"

    // The device locale is shown apart from the API language code, so a mismatch between the two
    // is visible.
    val locale = Language.getCurrentLocal()
    val localeText = findViewById<View>(R.id.localeView) as TextView
    localeText.text = "Locale.Country:" + locale.country + " Locale.Lang:" + locale.language

    val apiLang = Language.current()
    val langTextView = findViewById<View>(R.id.langView) as TextView
    langTextView.text = "Api Lang Code:" + apiLang.value

    val tvDeviceId = findViewById<View>(R.id.deviceIdView) as TextView
    // The stored push-service device id, shown so it can be copied for testing.
    tvDeviceId.text = String.format("阿里雲推播識別碼(DeviceID):%s", prefsHelper.getDeviceId())

    val applyButton = findViewById<View>(R.id.applyButton) as Button
    // The radio state is read at click time. If neither button is checked, nothing is saved, but
    // the success message still appears.
    applyButton.setOnClickListener {
      val stagingButton = findViewById<View>(R.id.stagingRadioButton) as RadioButton
      if (stagingButton.isChecked) {
        prefsHelper.setHostType(HostType.STAGING)
      } else {
        val productionButton = findViewById<View>(R.id.productionRadioButton) as RadioButton
        if (productionButton.isChecked) {
          prefsHelper.setHostType(HostType.PRODUCTION)
        }
      }
      Snackbar.make(findViewById<LinearLayout>(R.id.containerView), "設置成功，請重新啟動App!", Snackbar.LENGTH_SHORT).show()
    }

    val debugModeView = findViewById<View>(R.id.debugMode) as Switch
    // The checked state is set before the listener is attached, so this setup does not write the
    // same value back to prefs.
    debugModeView.isChecked = prefsHelper.isDebugMode()

    findViewById<Switch>(R.id.debugMode).setOnCheckedChangeListener { _, isChecked ->
      prefsHelper.setDebugMode(isChecked)
    }

    // Same order as above: set the initial state first, then attach the listener.
    val debugQuzKingAVView = findViewById<View>(R.id.debugQuzKingAV) as Switch
    debugQuzKingAVView.isChecked = prefsHelper.isDebugQuizKingAVOnly()

    findViewById<Switch>(R.id.debugQuzKingAV).setOnCheckedChangeListener { _, isChecked ->
      prefsHelper.setDebugQuizKingAVOnly(isChecked)
    }

    val debugG1GQ1LoopView = findViewById<View>(R.id.debugG1GQ1Loop) as Switch
    debugG1GQ1LoopView.isChecked = prefsHelper.isDebugQuizKingG1GQ1Loop()

    findViewById<Switch>(R.id.debugG1GQ1Loop).setOnCheckedChangeListener { _, isChecked ->
      prefsHelper.setDebugQuizKingG1GQ1Loop(isChecked)
    }
  }
}
