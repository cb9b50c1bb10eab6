/*
 * Shrinks image files to a target width with BitmapScaler and writes each result into the app's
 * cache directory as a JPEG at quality 80. Both public methods wrap the work in an Observable
 * built with Observable.create. Any exception goes to the subscriber's onError rather than being
 * thrown. createThumbnail handles one file, while batchResize runs a list through the private
 * resize helper and emits all the results together.
 */
package com.lanmeto.music2gather.helper

import android.content.Context
import android.graphics.Bitmap

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar

import rx.Observable

import timber.log.Timber

object ResizeImageHelper {
    /**
     * 將原始圖檔縮圖為指定寬度
     */
    @JvmStatic
    fun createThumbnail(context: Context, originalFile: File, width: Int): Observable<File> {
        return Observable.create { subscriber ->
            if (!subscriber.isUnsubscribed) {
                // The work is skipped entirely if the subscriber has already unsubscribed;
                // otherwise it emits exactly one file and then completes.
                try {

                    // 縮圖
                    val bmp = BitmapScaler(originalFile, width).getScaled()

                    val folder = context.cacheDir
                    // The name starts with a one-second timestamp; createTempFile adds a unique suffix
                    // so thumbnails made in the same second get separate files.
                    val filename = SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().time)
                    val tmpFile = File.createTempFile(filename, ".jpg", folder)
                    Timber.v("暫存檔:" + tmpFile.absolutePath)

                    // The use block closes the stream once compress returns or throws; an
                    // exception then reaches onError through the surrounding catch.
                    FileOutputStream(tmpFile).use { fos ->
                        bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                    }
                    Timber.v("縮圖完成")

                    subscriber.onNext(tmpFile)
                    subscriber.onCompleted()
                } catch (exception: Exception) {
                    subscriber.onError(exception)
                }
            }
        }
    }

    /**
     * 批次縮圖
     */
    @JvmStatic
    fun batchResize(context: Context, origins: List<File>, maxWidth: Int): Observable<List<File>> {
        return Observable.create { subscriber ->
            if (!subscriber.isUnsubscribed) {
                try {
                    // A failure on any one image ends the whole batch: the partial list is never
                    // emitted and onError receives the exception.
                    val files = mutableListOf<File>()
                    //進行FOR處理所有圖片
                    origins.forEach {
                        val tempFile = resize(context, it, maxWidth)
                        files.add(tempFile)
                    }

                    subscriber.onNext(files)
                    subscriber.onCompleted()
                } catch (exception: Exception) {
                    subscriber.onError(exception)
                }
            }
        }
    }

    private fun resize(context: Context, origin: File, maxWidth: Int): File {
        // 縮圖
        val bmp = BitmapScaler(origin, maxWidth).getScaled()
        // The name is tmp_ followed by the current millisecond count, built directly rather than
        // through createTempFile as in createThumbnail.
        val tmpFile = File(context.cacheDir, String.format("tmp_%d.jpg", System.currentTimeMillis()))
        Timber.v("暫存檔:" + tmpFile.absolutePath)

        FileOutputStream(tmpFile).use { fos ->
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos)
        }
        Timber.v("縮圖完成")
        return tmpFile
    }
}
