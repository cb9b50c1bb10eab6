// Stand-in for Anko (org.jetbrains.anko) written for this project: only the helpers the app uses.
@file:JvmName("AnkoStandIn")

package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import java.io.Serializable

/** Marker for classes that log; the stand-in adds no members. */
interface AnkoLogger

/**
 * Converts density-independent pixels to whole pixels for this context's display. The receiver
 * may be null (a support Fragment's `activity` is @Nullable); the system display is used then.
 */
fun Context?.dip(value: Int): Int =
    (value * (this?.resources ?: Resources.getSystem()).displayMetrics.density).toInt()

/** This RGB colour with full alpha. */
val Int.opaque: Int
    get() = this or 0xFF000000.toInt()

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/** findViewById that throws when the view is missing or of another type. */
inline fun <reified T : View> View.find(id: Int): T =
    findViewById<View>(id) as? T ?: throw IllegalArgumentException("No ${T::class.java.simpleName} with id $id")

/** Starts activity T with the given pairs as intent extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(intentWithExtras(Intent(this, T::class.java), params))
}

/** Copies each pair into the intent as an extra of the matching type. */
@Suppress("UNCHECKED_CAST")
fun intentWithExtras(intent: Intent, params: Array<out Pair<String, Any?>>): Intent {
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Byte -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is IntArray -> intent.putExtra(key, value)
            is LongArray -> intent.putExtra(key, value)
            is BooleanArray -> intent.putExtra(key, value)
            is Array<*> -> when {
                value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String>)
                value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<Parcelable>)
                value.isArrayOf<CharSequence>() -> intent.putExtra(key, value as Array<CharSequence>)
                else -> intent.putExtra(key, value as Serializable)
            }
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Extra \"$key\" has unsupported type ${value.javaClass.name}")
        }
    }
    return intent
}
