/*
 * Extends the share dialog shown after award levels are claimed. newInstance builds the title and
 * a message naming the claimed levels, and stores the raw levels. When the view is created, the
 * first button becomes an email-confirm action that opens EditProfileActivity. The current Realm
 * user is then watched so that button is visible only while the user has no contact email. The
 * change listener is registered in onStart and removed in onStop, and the Realm opened with the
 * object is closed in onDestroy.
 */
package com.lanmeto.music2gather.view.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lanmeto.music2gather.M2GApp
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.EditProfileActivity
import com.lanmeto.music2gather.data.store.RLMUser
import com.lanmeto.music2gather.fragments.ShareContentDialog
import com.lanmeto.music2gather.options.BundleKey
import com.lanmeto.music2gather.options.FieldType
import com.lanmeto.music2gather.rx.RxUserCenter
import io.realm.Realm
import io.realm.RealmChangeListener
import javax.inject.Inject
import kotlin.jvm.JvmStatic

class ShareClaimAwardDialog : ShareContentDialog(), RealmChangeListener<RLMUser> {
    private var user: RLMUser? = null
    @Inject lateinit var userCenter: RxUserCenter
    /**
     * Opened when the dialog object is constructed and held until onDestroy; user is read through
     * it, so it must stay open while user is in use.
     */
    private val realm = Realm.getDefaultInstance()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection must happen before userCenter is read a few lines below.
        M2GApp.getInjector().inject(this)

        view?.run {
            findViewById<Button>(R.id.button0).apply {
                text = activity!!.getString(R.string.confirm_email)
            }
            findViewById<Button>(R.id.button0).setOnClickListener {
                bindEmail()
            }

            user = userCenter.currentUser(realm)
            // Calling onChange directly once sets the button's visibility from the current state
            // before any change event arrives.
            onChange(user)

            arguments?.let { args ->
                val levels: IntArray = args.getIntArray(LEVELS)!!
                // With an empty levels array, the title and message set by newInstance are
                // replaced with the all-rewards-claimed text.
                if (levels.isEmpty()) {
                    val ctx = context
                    findViewById<TextView>(R.id.titleView).text = ctx.getString(R.string.you_had_claimed_all_rewards)
                    findViewById<TextView>(R.id.messageView).text = ctx.getString(R.string.invite_friends_to_play_together_now)
                }
            }
        }

    }

    // The confirm button is shown only while the user has no contact email.
    override fun onChange(t: RLMUser?) {
        // A null user leaves the button's visibility unchanged.
        t?.let {
            if (TextUtils.isEmpty(it.contactEmail)) {
                view!!.findViewById<Button>(R.id.button0).visibility = View.VISIBLE
            } else {
                view!!.findViewById<Button>(R.id.button0).visibility = View.GONE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Change events are delivered only between onStart and onStop, matching the removal in
        // onStop.
        user?.addChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        user?.removeChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The user reference is dropped before its Realm is closed, because Realm objects can't be
        // used once their Realm is closed.
        user = null
        realm.close()
    }

    private fun bindEmail() {
        activity?.apply {
            val editProfile = Intent(this, EditProfileActivity::class.java).apply {
                putExtra(BundleKey.FIELD_TYPE, FieldType.EMAIL)
            }
            startActivity(editProfile)
        }
    }

    companion object {
        private const val LEVELS = "levels"

        @JvmStatic
        fun newInstance(ctx: Context, levels: Array<Int>): ShareClaimAwardDialog {
            val dialog = ShareClaimAwardDialog()
            var arg = Bundle().apply {
                putString("title", ctx.getString(R.string.reward_claimed_successfully))
                var levelText = ""
                // Joins the levels with commas, so [2, 5, 7] gives "LV2, LV5, LV7", and an empty
                // array leaves levelText empty.
                for (i in 0 until levels.size) {
                    levelText += if (i == 0) {
                        "LV${levels[i]}"
                    } else {
                        ", LV${levels[i]}"
                    }
                }
                putString("message", ctx.getString(R.string.award_granted_message, levelText))
                // Stored as an IntArray so onViewCreated can read it back with getIntArray.
                putIntArray(LEVELS, levels.toIntArray())
            }
            dialog.arguments = arg
            return dialog
        }
    }
}
