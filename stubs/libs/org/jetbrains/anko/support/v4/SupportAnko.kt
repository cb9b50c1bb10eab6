// Stand-in for Anko's support-v4 helpers (org.jetbrains.anko.support.v4) written for this project.
@file:JvmName("SupportAnkoStandIn")

package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import org.jetbrains.anko.intentWithExtras

/** Starts activity T from this fragment with the given pairs as intent extras. */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(intentWithExtras(Intent(activity ?: throw IllegalStateException("$this is not attached to an activity"), T::class.java), params))
}
