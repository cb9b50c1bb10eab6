/*
 * RxJava 1 Func1 that extracts the integer share count from a share response.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.ShareResponse

import rx.functions.Func1

internal object ShareCountMapper : Func1<ShareResponse, Int> {
    override fun call(response: ShareResponse): Int = response.shares
}
