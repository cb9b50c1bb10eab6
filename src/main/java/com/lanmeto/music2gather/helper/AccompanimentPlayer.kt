/*
 * Keeps a set of streaming stereo 16-bit PCM AudioTracks at 44100 Hz, along with a list of
 * decoders for accompaniment files that grows with each startPlay call. allocAudioTracks releases
 * the previous tracks before making new ones, so setVolume indexes refer to the latest allocation.
 */
package com.lanmeto.music2gather.helper

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import com.lanmeto.music2gather.codec.AudioDecoder
import com.lanmeto.music2gather.data.AccompanimentTrack

object AccompanimentPlayer {

    private val SAMPLE_RATE: Int = 44100
    private val CHANNEL: Int = AudioFormat.CHANNEL_IN_STEREO
    private val CHANNEL_MODE: Int = AudioFormat.CHANNEL_OUT_STEREO
    private val AUDIO_FORMAT: Int = AudioFormat.ENCODING_PCM_16BIT

    private var audioTracks = emptyArray<AudioTrack>()

    private val audioDecoders = ArrayList<AudioDecoder>()



    private fun createAudioTrack(): AudioTrack {
        val minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL, AUDIO_FORMAT)
        return AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, CHANNEL_MODE, AUDIO_FORMAT, minBufferSize, AudioTrack.MODE_STREAM)
    }

    fun allocAudioTracks(size: Int) {
        audioTracks.forEach { it.release() }
        audioTracks = Array(size, { createAudioTrack() })
    }

    fun setVolume(index: Int, gain: Float) {
        // Below API 21 the call does nothing, so the gain is left unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            audioTracks[index].setVolume(gain)
        }
    }

    fun startPlay(context: Context, tracks: List<AccompanimentTrack>) {
        // prepare decoder
        val firstNew = audioDecoders.size
        tracks.forEach{
            val string = CommonUtils.getUnzipRootDir(context).getAbsolutePath()
            val decoder = AudioDecoder(it.name, string + it.path, null)
            audioDecoders.add(decoder)
        }
        // firstNew marks where this call's decoders begin: with 2 decoders already in the list and
        // 3 tracks passed in, drop(2) starts only the 3 new ones.
        audioDecoders.drop(firstNew).forEach { it.start() }

    }

    fun stopPlay(){
        audioTracks.forEach { it.stop() }
    }
}
