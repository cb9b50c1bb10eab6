/*
 * Rx Func1 that ignores the ResponseBody and emits only the File given at construction, as a
 * one-item Observable.
 */
package com.lanmeto.music2gather.data.api

import java.io.File
import okhttp3.ResponseBody
import rx.Observable
import rx.functions.Func1

private class DownloadSuccessMapper(private val file: File) : Func1<ResponseBody, Observable<File>> {
    override fun call(t: ResponseBody): Observable<File> {
        return Observable.just(file)
    }
}
