/*
 * Holds one award-map level with an optional award, a redeem flag and friends; @Parcelize
 * generates the Parcelable code.
 */
package com.lanmeto.music2gather.data

import android.annotation.SuppressLint
import android.os.Parcelable
import com.lanmeto.music2gather.data.api.model.QuizAward
import com.lanmeto.music2gather.data.api.model.QuizAwardFriend
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class AwardMapNode(
    val level: Int,
    val award: QuizAward? = null,
    val canRedeem: Boolean = false,
    val friends: Array<QuizAwardFriend> = arrayOf())
    : Parcelable {
    /**
     * Prints the friend count rather than the friends themselves.
     */
    override fun toString(): String {
        return "Level: $level friends:${friends.size}"
    }
}
