/*
 * Holds one friend's profile fields, made Parcelable through the Parcelize plugin.
 */
package com.lanmeto.music2gather.data.api.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR, so the lint warning is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class QuizAwardFriend(
    val id: Int,
    val name: String,
    val avatar: String,
    val level: Int,
    val country: String,
    val city: String
) : Parcelable
