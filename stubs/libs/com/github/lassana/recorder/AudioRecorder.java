// Stand-in for lassana continuous-audiorecorder's AudioRecorder (com.github.lassana.recorder)
// written for this project. Each start() records a new AAC/MPEG-4 segment with MediaRecorder;
// each pause() stops it and joins all segments so far into the target file (MediaExtractor +
// MediaMuxer, on a worker thread), so the file is playable after every pause. Listeners are
// called on the main thread.
package com.github.lassana.recorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioRecorder {
    private static final String TAG = "AudioRecorder";

    public interface OnStartListener {
        void onStarted();

        void onException(Exception e);
    }

    public interface OnPauseListener {
        void onPaused(String activeRecordFileName);

        void onException(Exception e);
    }

    /** MediaRecorder settings of each segment; the output is always MPEG-4. */
    public static final class MediaRecorderConfig {
        public static final MediaRecorderConfig DEFAULT = new MediaRecorderConfig(
                96000, 1, MediaRecorder.AudioSource.MIC, MediaRecorder.AudioEncoder.AAC);

        final int bitRate;
        final int channels;
        final int audioSource;
        final int audioEncoder;

        public MediaRecorderConfig(int bitRate, int channels, int audioSource, int audioEncoder) {
            this.bitRate = bitRate;
            this.channels = channels;
            this.audioSource = audioSource;
            this.audioEncoder = audioEncoder;
        }
    }

    private enum Status { IDLE, RECORDING, PAUSED }

    private final Context context;
    private final String fileName;
    private final MediaRecorderConfig config;
    private final boolean loggable;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<File> segments = new ArrayList<>();
    private MediaRecorder recorder;
    private File currentSegment;
    private volatile Status status = Status.IDLE;

    AudioRecorder(Context context, String fileName, MediaRecorderConfig config, boolean loggable) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.fileName = fileName;
        this.config = config;
        this.loggable = loggable;
    }

    public boolean isRecording() {
        return status == Status.RECORDING;
    }

    /** Starts (or resumes) recording into a new segment. */
    public synchronized void start(final OnStartListener listener) {
        if (status == Status.RECORDING) {
            mainHandler.post(listener::onStarted);
            return;
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            currentSegment = File.createTempFile("segment", ".m4a", context.getCacheDir());
            mediaRecorder.setAudioSource(config.audioSource);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(config.audioEncoder);
            mediaRecorder.setAudioChannels(config.channels);
            mediaRecorder.setAudioEncodingBitRate(config.bitRate);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setOutputFile(currentSegment.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            if (currentSegment != null) currentSegment.delete();
            currentSegment = null;
            log("start failed: " + e);
            mainHandler.post(() -> listener.onException(e));
            return;
        }
        recorder = mediaRecorder;
        status = Status.RECORDING;
        log("recording segment " + currentSegment);
        mainHandler.post(listener::onStarted);
    }

    /** Stops the current segment and writes everything recorded so far to the file. */
    public synchronized void pause(final OnPauseListener listener) {
        if (status != Status.RECORDING) {
            mainHandler.post(() -> listener.onException(new IllegalStateException("Not recording")));
            return;
        }
        stopSegment();
        status = Status.PAUSED;
        final List<File> parts = new ArrayList<>(segments);
        // Segments are joined here on a plain thread with MediaExtractor and MediaMuxer, whereas
        // the library joins them with mp4parser.
        new Thread(() -> {
            try {
                merge(parts, new File(fileName));
                log("paused, " + parts.size() + " segment(s) in " + fileName);
                mainHandler.post(() -> listener.onPaused(fileName));
            } catch (IOException | RuntimeException e) {
                log("merge failed: " + e);
                mainHandler.post(() -> listener.onException(e));
            }
        }, "AudioRecorder-merge").start();
    }

    /** Stops recording and deletes the segments and the file. */
    public synchronized void cancel() {
        if (status == Status.RECORDING) stopSegment();
        for (File segment : segments) segment.delete();
        segments.clear();
        new File(fileName).delete();
        status = Status.IDLE;
        log("cancelled");
    }

    private void stopSegment() {
        try {
            recorder.stop();
            segments.add(currentSegment);
        } catch (RuntimeException e) {
            // Stopped before any audio was written: the segment holds nothing usable.
            log("empty segment dropped: " + e);
            currentSegment.delete();
        } finally {
            recorder.release();
            recorder = null;
            currentSegment = null;
        }
    }

    /** Copies the audio samples of every part, one after another, into a new MPEG-4 file. */
    private static void merge(List<File> parts, File target) throws IOException {
        if (parts.isEmpty()) throw new IOException("Nothing has been recorded");
        File temp = new File(target.getPath() + ".tmp");
        MediaMuxer muxer = new MediaMuxer(temp.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        long offsetUs = 0;
        try {
            for (File part : parts) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(part.getAbsolutePath());
                    int audio = audioTrack(extractor);
                    if (audio < 0) continue;
                    extractor.selectTrack(audio);
                    MediaFormat format = extractor.getTrackFormat(audio);
                    if (track < 0) {
                        track = muxer.addTrack(format);
                        muxer.start();
                    }
                    long lastUs = 0;
                    int size;
                    while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                        lastUs = extractor.getSampleTime();
                        info.set(0, size, offsetUs + lastUs,
                                (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
                        muxer.writeSampleData(track, buffer, info);
                        extractor.advance();
                    }
                    // The next part starts one AAC frame (1024 samples) after this one's last sample.
                    int rate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
                    offsetUs += lastUs + 1024L * 1000000L / rate;
                } finally {
                    extractor.release();
                }
            }
            if (track < 0) throw new IOException("No audio track in the recorded segments");
            muxer.stop();
        } catch (IOException | RuntimeException e) {
            temp.delete();
            throw e;
        } finally {
            muxer.release();
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("Cannot write " + target);
        }
    }

    private static int audioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) return i;
        }
        return -1;
    }

    private void log(String message) {
        if (loggable) Log.d(TAG, message);
    }
}
