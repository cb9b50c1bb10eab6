/*
 * Rx Func1 that ignores the Response it receives and returns the file list given at construction.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.Response
import java.io.File
import rx.functions.Func1

private class AddMemoMapper(private val files: ArrayList<File>) : Func1<Response, ArrayList<File>> {
    override fun call(t: Response): ArrayList<File> {
        return files
    }
}
