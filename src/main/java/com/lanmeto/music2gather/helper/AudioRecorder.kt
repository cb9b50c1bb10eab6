/*
 * Wraps a single MediaRecorder that records mono AAC microphone audio at 128 kbps and 44100 Hz
 * into an MPEG-4 file. A start/stop flag makes repeated start or stop calls return early. start
 * sets up and starts the recorder for a path, and stop always resets it so it can be set up again.
 * The last path stays available to recordFile and deleteRecord.
 */
package com.lanmeto.music2gather.helper

import android.media.MediaRecorder
import android.text.TextUtils
import timber.log.Timber
import java.io.File
import java.io.IOException

class AudioRecorder : MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {


    /**
     * Holds STATE_STOP or STATE_START and begins stopped.
     */
    private var state: Int = 0

    private val recorder: MediaRecorder

    var filePath: String? = null
        private set

    val recordFile: File?
        get() = if (TextUtils.isEmpty(filePath)) null else File(filePath)

    val isRecording: Boolean
        get() = state == STATE_START

    init {
        recorder = MediaRecorder()
        recorder.setOnErrorListener(this)
        recorder.setOnInfoListener(this)
    }

    @Throws(IOException::class)
    fun start(filePath: String) {
        if (state == STATE_START)
            return
        // The flag is set before setup. A failure resets both the recorder and the flag but keeps
        // the new filePath.
        state = STATE_START
        this.filePath = filePath
        try {
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setAudioChannels(1)
        recorder.setAudioEncodingBitRate(128000)//设置编码频率
        recorder.setAudioSamplingRate(44100)//设置采样频率
        recorder.setOutputFile(filePath)
        recorder.prepare()
        recorder.start()
        } catch (e: Exception) {
            recorder.reset()
            state = STATE_STOP
            throw e
        }

        Timber.v("START RECORDING")
    }


    fun deleteRecord() {
        if (!TextUtils.isEmpty(filePath)) {
            File(filePath!!).delete()
            // The blank path makes recordFile return null and turns later deleteRecord calls into
            // no-ops.
            filePath = ""
        }
    }

    fun stop() {
        if (state == STATE_STOP)
            return
        state = STATE_STOP
        try {
            recorder.stop()
        } finally {
            // reset runs even when stop throws, for example when it is called right after start
            // with no data recorded, so the recorder is always idle for the next start.
            recorder.reset()
        }

        Timber.v("STOP RECORDING")
    }

    override fun onError(mediaRecorder: MediaRecorder, what: Int, extra: Int) {
        Timber.e("what:%d  extra:%d", what, extra)
    }

    override fun onInfo(mediaRecorder: MediaRecorder, what: Int, extra: Int) {
        Timber.i("what:%d extra:%d", what, extra)
    }

    companion object {

        private val STATE_STOP = 0
        private val STATE_START = 1
    }
}
