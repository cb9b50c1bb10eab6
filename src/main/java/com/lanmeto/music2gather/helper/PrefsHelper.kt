/*
 * Wraps one injected SharedPreferences instance as typed getters and setters for account, device,
 * practice-sync, audio, debug and host settings, each bound to a fixed key in the companion
 * object. Reads fall back to a per-key default when nothing is stored. Every write goes through
 * Editor.apply(), so the in-memory value changes at once while the disk write happens later.
 * setToken is the one method that also touches other state: on logout it resets the stored points,
 * and it broadcasts the login state over the injected RxBus.
 */
package com.lanmeto.music2gather.helper

import android.content.SharedPreferences

import com.lanmeto.music2gather.data.api.Language
import com.lanmeto.music2gather.data.event.AuthChanged
import com.lanmeto.music2gather.options.HostType
import com.lanmeto.music2gather.rx.RxBus

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Being a singleton means every injected user reads and writes through the same helper and posts
 * to the same bus.
 */
@Singleton
class PrefsHelper @Inject constructor(private val preferences: SharedPreferences, private val rxBus: RxBus) {
    /**
     * These key strings are the stored identity of each value; renaming one leaves the old saved
     * value unreachable, and its getter falls back to the default.
     */
    companion object {
        private const val PREFS_UID = "prefs_uid"
        private const val PREFS_USER_EMAIL = "prefs_user_email"
        private const val PREFS_DISABLE_B1_HELP = "prefs_disable_b1_help"
        private const val PREFS_PROMPT_OFFLINE_HINT = "prefs_prompt_offline_hint"
        private const val PREFS_UPDATE_SYNC_PRACTICE_TIMESTAMP = "prefs_update_sync_practice_timestamp"
        private const val PREFS_DEVICE_ID = "prefs_device_id"
        private const val PREFS_SHOULD_UPDATE_DEVICE_ID = "prefs_should_update_device_id"
        private const val PREFS_METRONOME_VOLUME = "pref_metronome_volume"
        private const val PREFS_AUDIO_RECORD_ENABLED = "prefs_audio_record_enabled"
        private const val PREFS_BLUETOOTH_PEDAL_ON = "prefs_bluetooth_pedal_on"
        private const val PREFS_DEBUG_MODE = "prefs_debug_mode"
        private const val PREFS_DEBUG_QUIZ_KING_AV_ONLY = "prefs_debug_quiz_king_av_only"
        private const val PREFS_DEBUG_QUIZ_KING_G1_GQ1_LOOP = "prefs_debug_quiz_king_g1_gq1_loop"
        private const val PREFS_HOST_TYPE = "prefs_host_type"
        private const val PREFS_DOWNLOADABLE = "prefs_downloadable"
        private const val PREFS_USER_POINTS = "prefs_user_points"
        private const val PREFS_MEMBERSHIP_LEVEL = "prefs_membership_level"
        private const val PREFS_UPDATE_CATEGORY_TIMESTAMP = "prefs_update_category_timestamp"

        private const val PREFS_TOKEN = "prefs_token"
        private const val PREFS_LANG = "prefs_lang"
        private const val PREFS_LAST_CHECK_NOTIFICATION_TIMESTAMP = "prefs_last_check_notification_timestamp"
    }

    /**
     * The uid is persisted as a Long and narrowed to Int on read; an unset uid reads as 0.
     */
    fun getUid(): Int {
        return preferences.getLong(PREFS_UID, 0L).toInt()
    }

    fun setUId(uId: Int) {
        putLong(PREFS_UID, uId.toLong())
    }

    // get user email
    fun getUserEmail(): String {
        return preferences.getString(PREFS_USER_EMAIL, "")
    }

    // set email
    fun setUserEmail(email: String) {
        putString(PREFS_USER_EMAIL, email)
    }

    fun getLanguage(): Language {
        return Language.from(preferences.getString(PREFS_LANG, ""))
    }

    fun setLanguage(language: Language) {
        putString(PREFS_LANG, language.toString())
    }

    fun isB1HelpDisabled(): Boolean {
        return preferences.getBoolean(PREFS_DISABLE_B1_HELP, false)
    }

    fun setDisableB1Help() {
        preferences.edit().putBoolean(PREFS_DISABLE_B1_HELP, true).apply()
    }

    fun isPromptOfflineHint(): Boolean {
        return preferences.getBoolean(PREFS_PROMPT_OFFLINE_HINT, false)
    }

    fun setShowOfflineHint() {
        preferences.edit().putBoolean(PREFS_PROMPT_OFFLINE_HINT, true).apply()
    }

    fun clearOfflineHint() {
        preferences.edit().putBoolean(PREFS_PROMPT_OFFLINE_HINT, false).apply()
    }

    /**
     * The comparison is strict: with a timestamp stored at t, a check at t+720000 ms returns false
     * and one at t+720001 ms returns true. With no stored timestamp the default 0 makes the
     * difference the whole epoch time, so a first check reports a timeout.
     */
    fun isCheckSyncPracticeTimeout(): Boolean {
        val updatedTimestamp = preferences.getLong(PREFS_UPDATE_SYNC_PRACTICE_TIMESTAMP, 0)
        // 12 minutes
        return System.currentTimeMillis() - updatedTimestamp > 720000
    }

    fun getDeviceId(): String {
        return preferences.getString(PREFS_DEVICE_ID, "")
    }

    /**
     * Writing an unchanged id does nothing, so the update flag is raised only when the id differs;
     * needUpdateDeviceId then stays true until setNeedUpdateDeviceId(false) clears it.
     */
    fun setDeviceId(deviceId: String) {
        if (deviceId == getDeviceId()) {
            return
        }
        // run returns the editor from its last put, so both values go into one apply() and the id
        // is never stored without the flag.
        preferences.edit().run {
            putString(PREFS_DEVICE_ID, deviceId)
            putBoolean(PREFS_SHOULD_UPDATE_DEVICE_ID, true)
        }.apply()
    }

    fun needUpdateDeviceId(): Boolean {
        return preferences.getBoolean(PREFS_SHOULD_UPDATE_DEVICE_ID, false)
    }

    fun setNeedUpdateDeviceId(needed: Boolean) {
        preferences.edit()
            .putBoolean(PREFS_SHOULD_UPDATE_DEVICE_ID, needed)
            .apply()
    }

    /**
     * Starts a new 12-minute window for isCheckSyncPracticeTimeout by storing the current
     * wall-clock time.
     */
    fun updateCheckSyncLocalPracticeTimestamp() {
        preferences.edit().run {
            putLong(PREFS_UPDATE_SYNC_PRACTICE_TIMESTAMP, System.currentTimeMillis())
        }.apply()
    }

    /**
     * Reads as full volume, 1.0f, until a volume has been set.
     */
    fun getMetronomeVolume(): Float {
        return preferences.getFloat(PREFS_METRONOME_VOLUME, 1.0f)
    }

    fun setMetronomeVolume(volume: Float) {
        preferences.edit().run {
            putFloat(PREFS_METRONOME_VOLUME, volume)
        }.apply()
    }

    fun setAudioRecordEnabled(enabled: Boolean) {
        preferences.edit().run {
            putBoolean(PREFS_AUDIO_RECORD_ENABLED, enabled)
        }.apply()
    }

    fun isAudioRecordEnabled(): Boolean {
        return preferences.getBoolean(PREFS_AUDIO_RECORD_ENABLED, false)
    }

    fun setBluetoothPedalEnabled(enabled: Boolean) {
        preferences.edit().run {
            putBoolean(PREFS_BLUETOOTH_PEDAL_ON, enabled)
        }.apply()
    }

    fun isBluetoothPedalEnabled(): Boolean {
        return preferences.getBoolean(PREFS_BLUETOOTH_PEDAL_ON, false)
    }

    fun isDebugMode(): Boolean {
        return preferences.getBoolean(PREFS_DEBUG_MODE, false)
    }

    fun setDebugMode(debug: Boolean) {
        preferences.edit().run {
            putBoolean(PREFS_DEBUG_MODE, debug)
        }.apply()
    }

    fun isDebugQuizKingAVOnly(): Boolean {
        return preferences.getBoolean(PREFS_DEBUG_QUIZ_KING_AV_ONLY, false)
    }

    fun setDebugQuizKingAVOnly(isAVOnly: Boolean) {
        preferences.edit().run {
            putBoolean(PREFS_DEBUG_QUIZ_KING_AV_ONLY, isAVOnly)
        }.apply()
    }

    fun isDebugQuizKingG1GQ1Loop(): Boolean {
        return preferences.getBoolean(PREFS_DEBUG_QUIZ_KING_G1_GQ1_LOOP, false)
    }

    fun setDebugQuizKingG1GQ1Loop(loop: Boolean) {
        preferences.edit().run {
            putBoolean(PREFS_DEBUG_QUIZ_KING_G1_GQ1_LOOP, loop)
        }.apply()
    }

    /**
     * With no stored value, PRODUCTION's typeValue is used as the default, and it goes through
     * HostType.from like any stored int.
     */
    fun getHostType(): HostType {
        val index = preferences.getInt(PREFS_HOST_TYPE, HostType.PRODUCTION.typeValue)
        return HostType.from(index)
    }

    fun setHostType(hostType: HostType) {
        preferences.edit()
            .putInt(PREFS_HOST_TYPE, hostType.typeValue)
            .apply()
    }

    fun isDownloadable(): Boolean {
        return preferences.getBoolean(PREFS_DOWNLOADABLE, false)
    }

    fun setDownloadable(downloadable: Boolean) {
        preferences.edit()
            .putBoolean(PREFS_DOWNLOADABLE, downloadable)
            .apply()
    }

    fun getUpdateCategoryTimestamp(): Long {
        return preferences.getLong(PREFS_UPDATE_CATEGORY_TIMESTAMP, 0)
    }

    fun setUpdateCategoryTimestamp(timestamp: Long) {
        putLong(PREFS_UPDATE_CATEGORY_TIMESTAMP, timestamp)
    }

    fun getMembershipLevel(): String {
        return preferences.getString(PREFS_MEMBERSHIP_LEVEL, "")
    }

    fun setMembershipLevel(membershipLevel: String) {
        preferences.edit()
            .putString(PREFS_MEMBERSHIP_LEVEL, membershipLevel)
            .apply()
    }

    fun getUserPoints(): Int {
        return preferences.getInt(PREFS_USER_POINTS, 0)
    }

    fun setUserPoints(points: Int) {
        preferences.edit()
            .putInt(PREFS_USER_POINTS, points)
            .apply()
    }

    /**
     * An unset or cleared token reads as the empty string rather than null, so callers should test
     * for emptiness.
     */
    fun getToken(): String? {
        return preferences.getString(PREFS_TOKEN, "")
    }

    /**
     * A null or empty token counts as logging out: points are reset to 0 and AuthChanged.LOGOUT is
     * posted, while any other token posts LOGIN. A null value removes the key, as
     * SharedPreferences.Editor documents. The post comes after the writes, so subscribers already
     * read the new token.
     */
    fun setToken(token: String?) {
        putString(PREFS_TOKEN, token)
        if (token.isNullOrEmpty()) {
            setUserPoints(0)
        }
        rxBus.post(if (!token.isNullOrEmpty()) AuthChanged.LOGIN else AuthChanged.LOGOUT)
    }

    /**
     * getLastCheckNotificationTimestamp reads 0 until this has run once.
     */
    fun updateLastCheckNotificationTimestamp() {
        putLong(PREFS_LAST_CHECK_NOTIFICATION_TIMESTAMP, System.currentTimeMillis())
    }

    fun getLastCheckNotificationTimestamp(): Long {
        return preferences.getLong(PREFS_LAST_CHECK_NOTIFICATION_TIMESTAMP, 0)
    }

    /**
     * These are single-key writers for setters that do not need to chain several puts.
     */
    private fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    private fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }
}
