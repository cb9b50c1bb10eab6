package com.lanmeto.music2gather.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MainActivity;
import com.lanmeto.music2gather.activities.SignInActivity;
import com.lanmeto.music2gather.fragments.my.MyAccountFragment;
import com.lanmeto.music2gather.fragments.my.MyFragment;
import com.lanmeto.music2gather.ui.InputField;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppLauncher;

/** What the account tests do as the user: open My → account, follow started screens, type, confirm. */
final class Screens {
    private Screens() {}

    /** Bottom tab "My" (tab 3), whose inner tab 2 is MyAccountFragment. */
    static MyAccountFragment myAccount(MainActivity main) {
        main.findViewById(R.id.tab_my).performClick();
        AppLauncher.idle(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                TabLayout tabs = f.getView().findViewById(R.id.tabLayout);
                ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
                AppLauncher.idle(300);
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof MyAccountFragment) return (MyAccountFragment) c;
                }
            }
        }
        throw new AssertionError("My → account is not shown");
    }

    /** The login prompt a screen shows to a signed-out user (here: the Circles tab), confirmed. */
    static SignInActivity signInFromPrompt(MainActivity main) {
        main.findViewById(R.id.tab_circles).performClick();
        confirm();
        return follow(main, SignInActivity.class);
    }

    /** The screen the given one started last, built and shown. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " was not started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static void type(Activity a, int inputFieldId, String text) {
        ((InputField) a.findViewById(inputFieldId)).getEditText().setText(text);
    }

    /** Taps the positive button of the dialog on screen (support AlertDialog). */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle(100);
    }
}
