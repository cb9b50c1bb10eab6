/*
 * Opens DebugActivity through the version tap counter on My → account. It then checks that the
 * debug switches write through to PrefsHelper at once, while the host choice is held back until
 * Apply. The activity is built from the intent that MainActivity started, and its prefsHelper
 * field is read directly.
 */
package com.lanmeto.music2gather.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.DebugActivity;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.fragments.my.MyAccountFragment;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.options.HostType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppLauncher;

/** Tapping the version 11 times opens DebugActivity; its switches save and Apply keeps the host. */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsTest {

    @Test
    public void elevenVersionTapsOpenDebugSettingsThatSave() {
        MainActivity main = (MainActivity) AppLauncher.launch();
        MyAccountFragment account = Screens.myAccount(main);
        // Ten taps must start nothing; the null next-started activity shows the threshold is not
        // reached early.
        for (int i = 0; i < 10; i++) account.getView().findViewById(R.id.version).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The eleventh tap is the one that must start DebugActivity.
        account.getView().findViewById(R.id.version).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), next.getComponent().getClassName());

        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, next).setup().get();
        PrefsHelper prefs = debug.prefsHelper;
        // Production must be the checked host before anything changes.
        assertTrue(((android.widget.RadioButton) debug.findViewById(R.id.productionRadioButton)).isChecked());
        ((Switch) debug.findViewById(R.id.debugMode)).setChecked(true);
        ((Switch) debug.findViewById(R.id.debugQuzKingAV)).setChecked(true);
        // Read straight after setChecked with no Apply, so the switches must save on change.
        assertTrue(prefs.isDebugMode());
        assertTrue(prefs.isDebugQuizKingAVOnly());
        assertFalse(prefs.isDebugQuizKingG1GQ1Loop());

        debug.findViewById(R.id.stagingRadioButton).performClick();
        // Selecting staging alone leaves the stored host at PRODUCTION; only the Apply click
        // writes STAGING.
        assertEquals(HostType.PRODUCTION, prefs.getHostType());
        debug.findViewById(R.id.applyButton).performClick();
        assertEquals(HostType.STAGING, prefs.getHostType());
    }
}
