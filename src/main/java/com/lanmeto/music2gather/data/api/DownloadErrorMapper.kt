/*
 * Rx Func1 that ignores the ResponseBody, which may be null, and emits the constructor's exception
 * as an Observable error.
 */
package com.lanmeto.music2gather.data.api

import java.io.File
import okhttp3.ResponseBody
import rx.Observable
import rx.functions.Func1

private class DownloadErrorMapper(private val e: Exception) : Func1<ResponseBody, Observable<File>> {
    override fun call(t: ResponseBody?): Observable<File> {
        return Observable.error(e)
    }
}
