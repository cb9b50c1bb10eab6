/*
 * Walks each editable profile row of My → account for the record that erin() reads. open starts
 * EditProfileActivity from a row and Screens.type fills its fields. save taps the nav-bar action
 * and waits for the editor to finish; the stub record and the account row text are checked
 * afterwards. Gender saves on a tap with no save step, the contact email needs a confirmation
 * dialog, and the birthday uses a DatePickerDialog on the account screen itself.
 */
package com.lanmeto.music2gather.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.EditProfileActivity;
import com.lanmeto.music2gather.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppLauncher;
import stubserver.StubServer;

/** Each field of the profile saved through POST users/{uid}/update and shown again on My → account. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @After
    public void restoreSeed() {
        StubServer.reset();
    }

    /**
     * The row click starts the editor from MainActivity, so follow is given main.
     */
    private static EditProfileActivity open(MainActivity main, View account, int row) {
        account.findViewById(row).performClick();
        return Screens.follow(main, EditProfileActivity.class);
    }

    private static void save(EditProfileActivity edit) {
        edit.findViewById(R.id.nav_right_text).performClick();
        // Waiting for isFinishing means the database checks after save run only once the editor
        // has closed.
        AppLauncher.waitUntil("saved", edit::isFinishing);
    }

    private static JsonObject erin() {
        // Fetched anew on each call, so every check sees the record as the stub server holds it at
        // that moment.
        return StubServer.db().user(5);
    }

    @Test
    public void nameLocationGenderAboutMeAreSavedAndShown() {
        MainActivity main = AppLauncher.launchSignedIn("erin@example.com", "erin1234");
        View account = Screens.myAccount(main).getView();

        EditProfileActivity edit = open(main, account, R.id.name);
        Screens.type(edit, R.id.name, "Erin K.");
        save(edit);
        assertEquals("Erin K.", erin().get("name").getAsString());
        // The account row updates after the editor closes, so it is waited for rather than
        // asserted at once.
        AppLauncher.waitUntil("name shown", () -> "Erin K.".equals(MyAccountTest.row(account, R.id.name)));

        edit = open(main, account, R.id.location);
        Screens.type(edit, R.id.location_country, "Japan");
        Screens.type(edit, R.id.location_city, "Osaka");
        save(edit);
        // Only the city is checked in the record; the typed country is not asserted.
        assertEquals("Osaka", erin().get("city").getAsString());
        AppLauncher.waitUntil("location shown", () -> MyAccountTest.row(account, R.id.location).contains("Osaka"));

        edit = open(main, account, R.id.gender);
        // Tapping the option saves on its own, so save() is not used here and the editor is
        // finished by hand afterwards.
        edit.findViewById(R.id.boy).performClick();
        AppLauncher.waitUntil("gender saved", () -> "male".equals(erin().get("gender").getAsString()));
        AppLauncher.waitUntil("gender shown", () -> main.getString(R.string.gender_boy).equals(MyAccountTest.row(account, R.id.gender)));
        edit.finish();

        edit = open(main, account, R.id.about_me);
        ((EditText) edit.findViewById(R.id.about_me_edit_text)).setText("Cello since 2010.");
        Screens.type(edit, R.id.website, "https://web.host.example/erin");
        save(edit);
        assertEquals("https://web.host.example/erin", erin().get("website").getAsString());

        AppLauncher.waitUntil("about me shown", () -> "Cello since 2010.".equals(MyAccountTest.row(account, R.id.about_me)));
    }

    @Test
    public void passwordContactEmailAndBirthdayAreSaved() {
        MainActivity main = AppLauncher.launchSignedIn("erin@example.com", "erin1234");
        View account = Screens.myAccount(main).getView();

        EditProfileActivity edit = open(main, account, R.id.password);
        Screens.type(edit, R.id.password_old, "not-mine");
        Screens.type(edit, R.id.password_new, "erin5678");
        // The first attempt uses a wrong old password; the expected toast is the server's own
        // message. The editor stays open, so the same instance is corrected and saved.
        edit.findViewById(R.id.nav_right_text).performClick();
        AppLauncher.waitUntil("server's refusal", () -> "The current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        Screens.type(edit, R.id.password_old, "erin1234");
        save(edit);
        // The record's password field must equal the typed new value.
        assertEquals("erin5678", erin().get("password").getAsString());
        AppLauncher.idle(500);

        edit = open(main, account, R.id.email);
        Screens.type(edit, R.id.emailField, "erin.music@example.com");
        edit.findViewById(R.id.nav_right_text).performClick();
        // Saving the contact email asks for confirmation; the editor finishes only after the
        // dialog's positive button is tapped.
        Screens.confirm();
        AppLauncher.waitUntil("contact email saved", edit::isFinishing);
        assertEquals("erin.music@example.com", erin().get("contact_mail").getAsString());

        account.findViewById(R.id.birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 6 means July; the record stores it as "7" and the
        // row shows "Jul 15, 1992".
        picker.updateDate(1992, 6, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // has("birth_y") guards the get, which would have nothing to read before the birthday is
        // saved.
        AppLauncher.waitUntil("birthday saved", () -> erin().has("birth_y") && "1992".equals(erin().get("birth_y").getAsString()));
        assertEquals("7", erin().get("birth_m").getAsString());
        assertEquals("15", erin().get("birth_d").getAsString());
        AppLauncher.waitUntil("birthday shown", () -> "Jul 15, 1992".equals(MyAccountTest.row(account, R.id.birthday)));

        AppLauncher.waitUntil("contact email shown", () -> "erin.music@example.com".equals(MyAccountTest.row(account, R.id.email)));
    }
}
