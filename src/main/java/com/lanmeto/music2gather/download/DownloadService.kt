/*
 * Runs offline product downloads from a bound service: binding returns one shared Manager, and
 * Manager.add marks a Realm OfflineProduct as WAITING and calls scheduleNext. scheduleNext takes
 * one waiting product for the user and, on the io scheduler, chains the sheet downloads, an SFTP
 * fetch of the zip, an MD5 check and an unzip, with each step reading and writing the product's
 * status in Realm. The isDownloading flag is shared by scheduleNext, onDownloadComplete and
 * onError, so only one chain runs at a time; the end of each chain clears it and schedules the
 * next waiting product. ProgressMonitor records SFTP progress, and a status change away from
 * DOWNLOADING stops the transfer.
 */
package com.lanmeto.music2gather.download

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder

import com.lanmeto.music2gather.M2GApp
import com.lanmeto.music2gather.data.api.ApiManager
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.store.OfflineProduct
import com.lanmeto.music2gather.data.store.OfflineSheets
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.PrefsHelper
import com.lanmeto.music2gather.helper.RemoteLogger
import com.lanmeto.music2gather.options.DownloadStatus
import com.lanmeto.music2gather.options.HostType
import com.lanmeto.music2gather.options.ProductType
import com.jcraft.jsch.ChannelSftp
import com.jcraft.jsch.JSch
import com.jcraft.jsch.SftpProgressMonitor

import io.realm.Realm

import java.io.File
import java.io.FileOutputStream
import java.util.NoSuchElementException
import java.util.Properties
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.io.use

import okhttp3.ResponseBody

import org.apache.commons.io.FileUtils

import rx.Observable
import rx.schedulers.Schedulers

import timber.log.Timber

/**
 * Bound service that hands out a [Manager] binder to drive offline downloads
 */
class DownloadService : IntentService("DownloadService") {

    /**
     * Created on the first bind and then kept, so every client that binds gets the same Manager
     * and therefore the same isDownloading flag.
     */
    var binder: IBinder? = null

    override fun onBind(intent: Intent?): IBinder {
        if (binder == null)
            binder = Manager(this)
        return binder!!
    }

    override fun onHandleIntent(intent: Intent?) {

    }


    /**
     * Stores SFTP download progress on the product and stops the transfer once its status leaves DOWNLOADING
     */
    class ProgressMonitor(val token: DownloadToken) : SftpProgressMonitor {
        /**
         * Total byte count reported by JSch in init; count divides by it to get a percentage.
         */
        var max: Long = 0
        /**
         * Running total of bytes transferred, summed from every count callback of this transfer.
         */
        var accumulate: Long = 0

        override fun init(op: Int, src: String?, dest: String?, max: Long) {
            this.max = max

            Timber.v("STARTING: op:%d max:%d", op, max)
            Realm.getDefaultInstance().use {
                var downloadable = OfflineProduct.findById(it, token.uuid)
                if (downloadable == null) Timber.e("Failed to find downloadable")

            }
        }

        /**
         * JSch calls this as bytes arrive and keeps transferring only while it returns true, so
         * the returned value is the cancellation switch for the SFTP get in download.
         */
        override fun count(count: Long): Boolean {
            Realm.getDefaultInstance().use {
                accumulate += count
                var downloadable = OfflineProduct.findById(it, token.uuid)
                if (downloadable != null) {
                    // Example: 512 of 2048 bytes gives (512/2048)*100 = 25.
                    val progress = ((accumulate.toFloat() / max) * 100).toInt()
                    // A write happens only when the whole-number percentage changes, so there are
                    // at most about a hundred transactions per transfer instead of one per buffer.
                    if (progress != downloadable.progress) {
                        it.beginTransaction()
                        downloadable.progress = progress
                        it.commitTransaction()
                        Timber.v("progress:%d%%", downloadable.progress)
                    }
                    // In case we cancelled
                    val status = downloadable.getStatus(token.uid)
                    if (status != DownloadStatus.DOWNLOADING) {
                        Timber.v("will stop downloading...because current status is :%s", status.name)
                    }

                    // Setting the product's status to anything other than DOWNLOADING elsewhere
                    // makes this return false, which makes JSch abandon the transfer.
                    return status == DownloadStatus.DOWNLOADING
                } else {
                    RemoteLogger.log("", "Failed to find downloadable")
                }
            }
            // If the product row is gone, the transfer is stopped.
            return false
        }

        override fun end() {
            Timber.v("END")
        }
    }

    /**
     * Identifies one download: uuid selects the OfflineProduct row, and uid selects the user whose
     * status is read through getStatus(uid).
     */
    data class DownloadToken(val uuid: String, val uid: Int)

    /**
     * Runs the waiting downloads one at a time: sheets, SFTP download, MD5 check and unzip
     */
    class Manager(ctx: Context) : Binder() {
        private val applicationContext: Context = ctx.applicationContext
        @Inject
        lateinit var prefsHelper: PrefsHelper
        @Inject
        lateinit var apiManager: ApiManager
        /**
         * Volatile because it is set in the synchronized scheduleNext but cleared from the io
         * thread that ends the Rx chain.
         */
        @Volatile var isDownloading: Boolean = false;

        init {
            M2GApp.getInjector().inject(this)
        }

        /**
         * A product that matches neither the score id nor the course id in metaData is ignored and
         * nothing is scheduled.
         */
        fun add(uid: Int, metaData: JSON.DownloadData) {
            Realm.getDefaultInstance().use {
                var product = if (metaData.productType == ProductType.SCORE) {
                    OfflineProduct.findByScoreId(it, metaData.pid)
                } else {
                    OfflineProduct.findByCourseId(it, metaData.pid)
                }
                if (product != null) {
                    // remotePath is stored before the status becomes WAITING, so download always
                    // finds the path it should fetch.
                    it.beginTransaction()
                    product.remotePath = metaData.path
                    it.commitTransaction()
                    OfflineProduct.setStatus(it, product, DownloadStatus.WAITING)
                    scheduleNext(uid)
                }
            }
        }

        /**
         * Starts the next WAITING product of the user unless a download is already running
         */
        @Synchronized fun scheduleNext(uid: Int) {
            // Calls made while a chain is running return here; the running chain picks up
            // remaining WAITING products when it finishes.
            if (isDownloading) {
                Timber.v("skip 'scheduleNext', isDownloading")
                return
            }
            Realm.getDefaultInstance().use {
                val product = OfflineProduct.pickWaiting(it, uid)
                if (product != null) {
                    // Set before the chain is built, so a second call arriving during the 100 ms
                    // timer cannot start a parallel chain.
                    isDownloading = true

                    OfflineProduct.setStatus(it, product, DownloadStatus.DOWNLOADING)

                    val uuid = product.uuid
                    val token = DownloadToken(uuid, uid)

                    // Each step passes the token on; checkMD5 and unzip look at the current status
                    // and skip their work when an earlier step did not reach the expected state,
                    // for example after a cancelled transfer.
                    Observable.timer(100, TimeUnit.MILLISECONDS)
                            .take(1)
                            .doOnNext { setStatus(token, DownloadStatus.DOWNLOAD_SHEETS_BEGIN) }
                            .flatMap { downloadSheets(token) }
                            .doOnNext { setStatus(token, DownloadStatus.DOWNLOAD_SHEETS_ENDED) }
                            .flatMap { download(token) }
                            .flatMap { checkMD5(it) }
                            .flatMap { unzip(it) }
                            .subscribeOn(Schedulers.io())
                            .subscribe({
                                // Reached for both a full unzip and a chain whose steps were
                                // skipped; onDownloadComplete sets FINISHED only in the first
                                // case.
                                onDownloadComplete(uid, uuid)

                            }, { e ->
                                onError(uuid, e)
                                // onError has already cleared the flag; it is cleared again here
                                // just before rescheduling.
                                isDownloading = false

                                // Schedule just in case there are other WAITING products
                                scheduleNext(uid)
                            })
                } else {
                    Timber.d("No 'WAITING' downloadable")
                }
            }
        }

        /**
         * Opens its own Realm instance because it runs on the io thread inside doOnNext, not on
         * the thread that built the chain.
         */
        internal fun setStatus(token: DownloadToken, status: DownloadStatus) {
            Realm.getDefaultInstance().use { OfflineProduct.setStatus(it, token.uuid, status) }
        }

        /**
         * Marks the product FINISHED when unzipping has ended, then schedules the next waiting one
         */
        internal fun onDownloadComplete(uid: Int, uuid: String) {
            Realm.getDefaultInstance().use {
                // Cleared first, so the scheduleNext call at the end of this method is not
                // skipped.
                isDownloading = false
                Timber.v("DOWNLOAD is completed")
                var product = OfflineProduct.findById(it, uuid)
                if (product != null) {
                    // A transfer that was cancelled or stopped before the unzip keeps its status
                    // instead of being marked FINISHED.
                    if (product.getStatus(uid) == DownloadStatus.UNZIP_ENDED) {
                        OfflineProduct.setStatus(it, uuid, DownloadStatus.FINISHED)
                    }
                }

                scheduleNext(uid)
            }
        }

        /*
         * Marks the product as ERROR and logs the failure
         */
        internal fun onError(uuid: String, e: Throwable) {
            // Any failing step ends here, so a failed product stays in ERROR until it is added
            // again, and the chain moves on to other WAITING products.
            Realm.getDefaultInstance().use { OfflineProduct.setStatus(it, uuid, DownloadStatus.ERROR) }
            isDownloading = false
            e.printStackTrace()
            RemoteLogger.log("", e.toString())
            Timber.e(e.toString())
        }

        /**
         * Compares the MD5 of the downloaded zip with the expected one
         */
        private fun checkMD5(token: DownloadToken): Observable<DownloadToken> {
            return Observable.create { subscriber ->
                Realm.getDefaultInstance().use {
                    try {
                        val product = OfflineProduct.findById(it, token.uuid)
                        if (product != null) {
                            // Only a transfer that download marked DOWNLOADED is verified; any
                            // other status passes the token on unchanged so that the later steps
                            // can skip as well.
                            if (product.getStatus(token.uid) == DownloadStatus.DOWNLOADED) {
                                OfflineProduct.setStatus(it, product, DownloadStatus.CHECK_MD5_BEGIN)
                                val md5 = CommonUtils.fileToMD5(product.localZipPath)
                                Timber.v("Calculated md5:%s real md5:%s", md5, product.md5)
                                // CHECK_MD5_ENDED is written before the comparison, so on a
                                // mismatch it briefly stays until onError replaces it with ERROR.
                                OfflineProduct.setStatus(it, product, DownloadStatus.CHECK_MD5_ENDED)
                                // Both hashes are upper-cased, so hex digits in either case
                                // compare equal.
                                if (md5.toUpperCase() == product.md5.toUpperCase()) {
                                    subscriber.onNext(token)
                                    subscriber.onCompleted()
                                } else {
                                    subscriber.onError(RuntimeException("MD5 Not match"))
                                }
                            } else {
                                // Just skip this step
                                subscriber.onNext(token)
                                subscriber.onCompleted()
                            }

                        } else {
                            // The whole token, uuid and uid, is printed in the message.
                            subscriber.onError(NoSuchElementException("Cannot find downloadable with uuid:${token}"))
                        }
                    } catch (e: Exception) {
                        subscriber.onError(e)
                    }
                }
            }
        }

        /**
         * Unzips the downloaded product and deletes the zip afterwards
         */
        private fun unzip(token: DownloadToken): Observable<DownloadToken> {
            return Observable.create { subscriber ->
                Timber.v("BEGIN UNZIP_BEGIN:")
                Realm.getDefaultInstance().use {
                    try {
                        val product = OfflineProduct.findById(it, token.uuid)
                        if (product != null) {
                            val status = product.getStatus(token.uid)
                            // Only a zip that passed the MD5 check is extracted; in every other
                            // state the token is emitted with nothing changed.
                            if (status == DownloadStatus.CHECK_MD5_ENDED) {
                                OfflineProduct.setStatus(it, product, DownloadStatus.UNZIP_BEGIN)

                                val unzipRootDir = CommonUtils.getUnzipRootDir(applicationContext)
                                Timber.v("UNZIP_BEGIN.dir:%s", unzipRootDir.absolutePath)

                                unzipRootDir.mkdirs()
                                val zipFile = File(product.localZipPath)
                                Timber.v("ZIP FILE:%s", zipFile.absolutePath)
                                CommonUtils.unzip(zipFile, unzipRootDir)
                                // The zip is expected to contain a course/<courseId> or
                                // score/<scoreId> tree; with the root /r and a course whose
                                // courseId is 7, the product path is /r/course/7.
                                val productPath = if (product.type == "course") {
                                    unzipRootDir.absolutePath + "/course/" + product.courseId
                                } else {
                                    unzipRootDir.absolutePath + "/score/" + product.scoreId
                                }
                                val productDir = File(productPath)
                                // The size is measured after extraction, so it covers only this
                                // product's folder and not the whole unzip root.
                                val unzippedSize = getFileFolderSize(productDir)

                                // Update to DB
                                it.beginTransaction()
                                product.localPath = productPath
                                product.unzippedSize = unzippedSize
                                product.status = DownloadStatus.UNZIP_ENDED.name
                                it.commitTransaction()

                                // Deletes zipped
                                FileUtils.forceDelete(zipFile)
                            } else {
                                Timber.d("略過解壓縮，目前狀態為:%s", status.toString());
                            }
                            subscriber.onNext(token)
                            subscriber.onCompleted()
                        } else {
                            subscriber.onError(NoSuchElementException())
                        }
                    } catch (e: Exception) {
                        subscriber.onError(e)
                    }
                }
            }
        }

        /*
         * Recursively get file size
         */
        fun getFileFolderSize(dir: File): Long {
            // A plain file returns its own length, a directory returns the sum over its tree, and
            // a path that does not exist returns 0.
            var size: Long = 0
            if (dir.isDirectory) for (file in dir.listFiles()) {
                if (file.isFile)
                    size += file.length()
                else
                    size += getFileFolderSize(file)
            }
            else if (dir.isFile) size += dir.length()
            return size
        }

        /*
         * Saves a downloaded sheet into the sheet folder
         */
        private fun saveSheet(body: ResponseBody, fileName: String): Observable<Void> {
            val context = applicationContext
            // The whole write runs when the Observable is subscribed, and it emits a single null
            // item to signal that this sheet is done.
            return Observable.create {
                var outputStream: FileOutputStream? = null
                try {
                    // Every sheet is written into the same folder under the download path, so two
                    // remote paths with the same last segment write to the same file.
                    File(CommonUtils.getDownloadPath(context) + "/t/course/sheet/").mkdirs()
                    val futureStudioIconFile = File(CommonUtils.getDownloadPath(context)
                            + "/t/course/sheet/" + fileName)
                    val inputStream = body.byteStream()
                    var fileSizeDownloaded = 0L
                    val data = ByteArray(4096)
                    var count: Int
                    outputStream = FileOutputStream(futureStudioIconFile)
                    val fileSize = body.contentLength()
                    // Copies the response in 4096-byte chunks until read returns -1 at the end of
                    // the stream.
                    while (true) {
                        count = inputStream.read(data)
                        if (count == -1) break
                        outputStream.write(data, 0, count)
                        fileSizeDownloaded += count
                        Timber.d("FilePath = " + futureStudioIconFile.absolutePath)
                        Timber.d("File download: $fileSizeDownloaded of $fileSize")
                    }
                    outputStream.flush()
                    it.onNext(null)
                    it.onCompleted()
                } catch (e: Exception) {
                    it.onError(e)
                } finally {
                    // Runs on success and on failure, closing both the file and the HTTP body.
                    outputStream?.close()
                    body.close()
                }
            }
        }

        /**
         * The Realm is closed in finally before the returned Observables run; they capture only
         * apiManager and each file name, not Realm objects.
         */
        internal fun downloadSheets(token: DownloadToken): Observable<DownloadToken> {
            val realm = Realm.getDefaultInstance()
            try {
                val downloadable = OfflineProduct.findById(realm, token.uuid)
                if (downloadable != null) {
                    val type = ProductType.from(downloadable.type);
                    val sheets = OfflineSheets.find(realm, token.uid, downloadable.pid, type)
                    if (sheets != null) {
                        val list = ArrayList<Observable<Void>>()
                        for (it in sheets.remotePaths) {

                            val uri = Uri.parse(it.rawValue);
                            // The last path segment of the remote URL becomes the local file name.
                            val fileName = uri.lastPathSegment;

                            val obs = apiManager.download(it.rawValue).flatMap({ saveSheet(it, fileName) })
                            list.add(obs)
                        }
                        if (list.isNotEmpty()) {
                            // combineLatest emits after every source has emitted once; each
                            // saveSheet emits exactly once, so the result emits the token once,
                            // after all sheets are saved, and an error from any sheet fails the
                            // chain.
                            return Observable.combineLatest(list, { token })
                        }
                    }
                }
            } finally {
                realm.close()
            }
            // Reached when there is no product, no sheet record or an empty path list, so the
            // chain continues straight to the zip download.
            return Observable.just(token)
        }

        /*
         * Fetches the product zip over SFTP into the tmp download folder
         */
        internal fun download(token: DownloadToken): Observable<DownloadToken> {
            return Observable.create { subscriber ->
                Realm.getDefaultInstance().use {
                    try {
                        val product = OfflineProduct.findById(it, token.uuid)
                        if (product == null) {
                            subscriber.onError(NoSuchElementException("Can't find downloadable with uuid:${token.uuid}"))
                        } else {
                            // Progress is reset before the transfer so that ProgressMonitor starts
                            // from 0 for this attempt.
                            it.beginTransaction()
                            product.progress = 0
                            it.commitTransaction()

                            // ProgressMonitor keeps the transfer going only while this status
                            // stays in place.
                            OfflineProduct.setStatus(it, product, DownloadStatus.DOWNLOADING)

                            val jsch = JSch()
                            val remoteHost = if (prefsHelper.getHostType() == HostType.PRODUCTION) "live-host.example" else "test-host.example"
                            val session = jsch.getSession("sftpuser", remoteHost, 22)
                            val config = Properties()
                            config.put("StrictHostKeyChecking", "no")
                            session.setConfig(config)
                            session.setPassword("YOUR_SFTP_PASSWORD")
                            try {
                                session.connect()

                                val channel = session.openChannel("sftp")
                                channel.connect()

                                val channelSftp = (channel as ChannelSftp)

                                val root = applicationContext.filesDir
                                // The zip goes to filesDir/downloads/tmp, which is created if
                                // missing.
                                val dest = root.absolutePath + "/downloads/tmp"
                                val dir = File(dest)
                                if (!dir.exists()) {
                                    Timber.v("make directory:dest")
                                    dir.mkdirs()
                                }
                                val remote = product.remotePath

                                val uri = Uri.parse(remote);
                                val fileNameExt = uri.lastPathSegment;

                                Timber.v("Remote:%s Local:%s", remote, dir)
                                // RESUME mode continues from an existing partial local file of the
                                // same name; the call returns when the file is complete or when
                                // ProgressMonitor.count returns false.
                                channelSftp.get(remote, dir.absolutePath, ProgressMonitor(token), ChannelSftp.RESUME)

                                channel.disconnect();
                                session.disconnect();

                                // A status other than DOWNLOADING at this point means the transfer
                                // was stopped from outside, so DOWNLOADED is not set and the later
                                // steps skip their work.
                                val status = product.getStatus(token.uid)

                                Timber.d("SFTP was stopped. 原因:Status = %s", status.toString());

                                if (status == DownloadStatus.DOWNLOADING) {
                                    // SFTP download completed on its own
                                   OfflineProduct.setStatus(it, product, DownloadStatus.DOWNLOADED);
                                }

                                it.beginTransaction()

                                // JSch saves into the directory under the remote file's base name,
                                // so a remote path ending in p.zip gives downloads/tmp/p.zip.
                                product.localZipPath = dir.absolutePath + "/" + fileNameExt;
                                it.commitTransaction()

                                subscriber.onNext(token)
                                subscriber.onCompleted()
                            } finally {
                                // Runs on every path out of the inner try, including when connect,
                                // openChannel or get throw.
                                session.disconnect()
                            }
                        }

                    } catch (e: Exception) {
                        Timber.e(e.toString())
                        e.printStackTrace()
                        // The error goes to the chain's error handler, which marks the product
                        // ERROR through onError.
                        subscriber.onError(e)
                    }
                }
            }
        }


    }

}
