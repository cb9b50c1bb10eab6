/*
 * Runs as a Thread. run opens the file with MediaExtractor, picks the first track whose MIME type
 * starts with "audio/", and creates, configures and starts a MediaCodec decoder for that track's
 * format. decode then loops, feeding compressed samples in and taking decoded output out, until
 * the codec flags end of stream or the thread is interrupted. Each non-empty output region is
 * copied into a new byte array before the buffer goes back to the codec. Failures are logged, and
 * the finally block releases the codec and the extractor however run ends.
 */
package com.lanmeto.music2gather.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;

import timber.log.Timber;

/**
 * Decodes the audio track of one file (MP3, AAC...) to 16-bit PCM on its own thread, handing each
 * decoded chunk and its presentation time in milliseconds to the callback. start() begins;
 * interrupt() stops after the current chunk.
 */
public class AudioDecoder extends Thread {
    /**
     * Each dequeue waits at most 10,000 µs (10 ms). When neither side has a buffer ready, one loop
     * pass takes about 20 ms before isInterrupted is checked again.
     */
    private static final long TIMEOUT_US = 10_000;

    @NonNull private final String path;
    /**
     * With a null callback the file is still decoded in full, but every chunk is dropped.
     */
    @Nullable private final UpstreamCallback callback;

    /**
     * @param name the thread name, e.g. the track's name
     * @param path the audio file's absolute path
     */
    public AudioDecoder(@NonNull String name, @NonNull String path, @Nullable UpstreamCallback callback) {
        super(name);
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            // A path that cannot be read throws IOException here, which is logged below, and the
            // thread ends.
            extractor.setDataSource(path);
            int track = findAudioTrack(extractor);
            if (track < 0) {
                Timber.w("No audio track in %s", path);
                return;
            }
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            // Throws IOException when no decoder exists for the track's MIME type. That is caught
            // by the same handler.
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            decode(extractor, codec);
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Decoding %s failed", path);
        } finally {
            if (codec != null) {
                // stop throws IllegalStateException when configure or start failed before the
                // codec was running. That is swallowed so that release still runs.
                try {
                    codec.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Returns the index of the first audio track, or -1 if there is none. For example, a file with
     * video at track 0 and audio at track 1 gives 1.
     */
    private static int findAudioTrack(@NonNull MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("deprecation")
    private void decode(@NonNull MediaExtractor extractor, @NonNull MediaCodec codec) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // These arrays are only used below API 21. From API 21 on, each buffer is fetched by its
        // index.
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        boolean inputDone = false;
        boolean outputDone = false;

        while (!outputDone && !isInterrupted()) {
            // Feed the codec the next compressed sample, or the end-of-stream flag.
            if (!inputDone) {
                int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer input = Build.VERSION.SDK_INT >= 21
                            ? codec.getInputBuffer(inIndex) : inputBuffers[inIndex];
                    // readSampleData returns a negative size once the track is used up. An empty
                    // buffer with the end-of-stream flag is then queued, so the codec flushes its
                    // last output and later flags it.
                    int size = extractor.readSampleData(input, 0);
                    if (size < 0) {
                        codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // The extractor's sample time, in microseconds, is carried through to
                        // info.presentationTimeUs on the matching output.
                        codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }

            // Take out the PCM decoded so far.
            int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            // Below API 21 the output buffer array can be replaced, and it is fetched again so
            // indexes point at the right buffers. Other negative codes, such as try-again or
            // format-changed, fall through and the loop goes on.
            if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            } else if (outIndex >= 0) {
                if (info.size > 0 && callback != null) {
                    ByteBuffer output = Build.VERSION.SDK_INT >= 21
                            ? codec.getOutputBuffer(outIndex) : outputBuffers[outIndex];
                    // The codec reuses the buffer after releaseOutputBuffer, so only the valid
                    // window [offset, offset + size) is copied out. For example, offset 0 and size
                    // 4608 copy 4608 bytes.
                    byte[] chunk = new byte[info.size];
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    output.get(chunk);
                    // Microseconds become milliseconds by integer division. For example, 1,234,567
                    // µs gives 1234 ms.
                    callback.call(chunk, (int) (info.presentationTimeUs / 1000));
                }
                // false means the buffer is returned without being rendered to any surface.
                codec.releaseOutputBuffer(outIndex, false);
                // The end-of-stream flag can come with the last data chunk. That chunk is still
                // handed out above before the loop stops.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                }
            }
        }
    }
}
