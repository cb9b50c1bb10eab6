/*
 * Holds the follower count and follow flag after toggling a follow.
 */
package com.lanmeto.music2gather.data

data class ToggleFollowResult(val followers: Int, val isFollowed: Boolean)
