/*
 * Quiz reward read from JSON and passed between components as a Parcelable built by Parcelize; the
 * JSON key reedemed fills redeemed.
 */
package com.lanmeto.music2gather.data.api.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class QuizAward(
    val id: Int = -1,
    val title: String = "",
    val icon: String = "",
    @SerializedName("require_level") val requireLevel: Int = -1,
    @SerializedName("reedemed") val redeemed: Boolean = false
) : Parcelable
