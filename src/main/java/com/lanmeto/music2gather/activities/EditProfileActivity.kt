/*
 * Hosts one profile-field editor. onCreate reads the integer "field_type" extra, turns it into a
 * fragment through createFragment and adds that fragment to the content container. The screen
 * closes as soon as the login check reports a logout, and it gives the layout's navigation bar to
 * Navigator users.
 */
package com.lanmeto.music2gather.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.fragments.my.AboutMeFragment
import com.lanmeto.music2gather.fragments.my.BindEmailFragment
import com.lanmeto.music2gather.fragments.my.GenderFragment
import com.lanmeto.music2gather.fragments.my.LocationFragment
import com.lanmeto.music2gather.fragments.my.NameFragment
import com.lanmeto.music2gather.fragments.my.PasswordFragment
import com.lanmeto.music2gather.options.FieldType
import com.lanmeto.music2gather.ui.NavigationBar
import com.lanmeto.music2gather.ui.Navigator

class EditProfileActivity: CheckLoginActivity(), Navigator {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        if (intent != null) {
            // A missing extra reads as 0, and 0 goes through the same when-mapping as any other
            // value.
            val fragment = createFragment(intent.getIntExtra("field_type", 0))
            supportFragmentManager.beginTransaction()
                    .add(R.id.content, fragment).commit()
        }
    }

    override fun onLoginConnectionChanged(c: CheckLoginActivity.Change) {
        // Only a logout closes the editor. A login change that keeps the user logged in leaves the
        // screen open.
        if (!c.isLoggedIn) {
            finish()
        }
    }

    // Maps the "field_type" extra to the fragment editing that field; unknown types give null.
    private fun createFragment(type: Int): Fragment? =
        when(type) {
            FieldType.NAME -> NameFragment()
            FieldType.LOCATION -> LocationFragment()
            FieldType.GENDER -> GenderFragment()
            FieldType.ABOUT_ME -> AboutMeFragment()
            FieldType.PASSWORD -> PasswordFragment()
            FieldType.EMAIL -> BindEmailFragment()
            else -> null
        }

    /**
     * The cast needs a NavigationBar view with id navigationBar in activity_edit_profile. If that
     * view is absent or of another type, the cast throws.
     */
    override fun getNavigationBar(): NavigationBar = findViewById<View>(R.id.navigationBar) as NavigationBar
}
