/*
 * RxJava 1 Func1 that unwraps a tag search response into its plain list of tag strings.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.SearchTagsResponse

import rx.functions.Func1

internal object SearchTagsMapper : Func1<SearchTagsResponse, List<String>> {
    override fun call(response: SearchTagsResponse): List<String> {
        return response.tags
    }
}
