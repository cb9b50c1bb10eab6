/*
 * Checks whether every audio file a course needs already exists under the local unzip root, and
 * returns false at the first file that is missing.
 */
package com.lanmeto.music2gather.helper

import android.content.Context
import android.text.TextUtils
import com.lanmeto.music2gather.data.api.model.CourseDetail
import java.io.File

class AccompanimentSource {
    companion object {

        @JvmStatic
        fun isFileCachePresented(context: Context, course: CourseDetail): Boolean {
            // The lead track is optional, so an empty or null value skips its check, while every
            // entry in accompaniments is always checked.
            if (!TextUtils.isEmpty(course.accompanimentLead)) {
                val accompanimentLead = course.accompanimentLead
                if (!isFileExistedUnderUnzippedRoot(context, accompanimentLead)) {
                    return false
                }
            }

            for (accompaniment in course.accompaniments) {
                val accFile = accompaniment.path
                if (!isFileExistedUnderUnzippedRoot(context, accFile)) {
                    return false
                }
            }

            // all music source are already cached at local
            return true
        }

        private fun isFileExistedUnderUnzippedRoot(context: Context, relativePath: String): Boolean {
            // The paths are joined by plain concatenation, so relativePath must begin with a
            // separator to land inside the root directory.
            val absolutePath = CommonUtils.getUnzipRootDir(context).absolutePath + relativePath
            val song = File(absolutePath)
            return song.exists()
        }
    }
}
