/*
 * String key constants, referenced by name so that code storing a value and code reading it use
 * the identical string. Being const val, each is inlined where it is used. Every value here is
 * distinct, so two keys never collide in one container.
 */
package com.lanmeto.music2gather.options

object BundleKey {
    const val USER_ID: String = "uid"
    /**
     * The stored string is apiHost, not url, so any reader using the literal must match that.
     */
    const val URL: String = "apiHost"
    const val COURSE_ID: String = "course_id"
    const val STORE_ID: String = "store_id"
    /**
     * The value is the bare word type, so a single container can hold only one value under this
     * key.
     */
    const val TYPE: String = "type"
    const val IS_MINE: String = "is_mine"
    const val IS_PUBLISHER: String = "is_publisher"
    const val KEYWORD: String = "keyword"
    const val SUMMARY: String = "summary"
    const val CHARITY: String = "charity"
    /**
     * The name says reason but the stored string is fs_type, and readers must use the latter.
     */
    const val FS_REASON: String = "fs_type"
    const val COURSE_DETAIL: String = "course_detail"
    const val LESSON: String = "lesson"
    const val SHARE_COUNT: String = "share_count"
    const val FIELD_TYPE: String = "field_type"
    const val COMMENTS: String = "comments"
    const val NAME: String = "name"
    const val PRESENTER_TYPE: String = "presenter_type"
    /**
     * Stored as qr_content, although the name refers to a redeem code.
     */
    const val REDEEM_CODE: String = "qr_content"
    const val REDEEM_CODE_GEN_TIME: String = "redeem_code_gen_time"
    const val REDEEM_CODE_POINTS: String = "redeem_code_points"
    const val PRODUCT_ID: String = "product_id"
    const val IMAGE_URL: String = "image_url"
    const val IS_SHEET: String = "is_sheet"
    const val INIT_IMAGE_INDEX: String = "init_image_index"
    const val GENDER: String = "gender"
    const val CITY: String = "city"
    const val ABOUT_ME: String = "about_me"
    const val COUNTRY: String = "country"
    const val PERMISSION_TYPE: String = "permission_type"
    const val SCORE_ID: String = "score_id"
    const val SCORE_DETAIL: String = "score_detail"
    const val BUNDLE_ID: String = "bundle_id"
    const val INIT_TAB: String = "init_tab"
    const val LESSON_CONTROLLER_TOKEN: String = "lesson_controller_token"
    const val MEMO_ID: String = "memo_id"
    const val ACTION: String = "action"
    const val HOME: String = "home"
}
