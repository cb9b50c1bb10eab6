// Stand-in for lassana continuous-audiorecorder's AudioRecorderBuilder
// (com.github.lassana.recorder) written for this project.
package com.github.lassana.recorder;

import android.content.Context;

public final class AudioRecorderBuilder {
    private final Context context;
    private String fileName;
    private AudioRecorder.MediaRecorderConfig config = AudioRecorder.MediaRecorderConfig.DEFAULT;
    private boolean loggable;

    private AudioRecorderBuilder(Context context) {
        this.context = context;
    }

    public static AudioRecorderBuilder with(Context context) {
        if (context == null) throw new NullPointerException("context");
        return new AudioRecorderBuilder(context);
    }

    /** Path of the MPEG-4 (AAC) file that holds everything recorded so far after each pause. */
    public AudioRecorderBuilder fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public AudioRecorderBuilder config(AudioRecorder.MediaRecorderConfig config) {
        this.config = config;
        return this;
    }

    public AudioRecorderBuilder loggable() {
        this.loggable = true;
        return this;
    }

    public AudioRecorder build() {
        if (fileName == null) throw new IllegalStateException("fileName is not set");
        return new AudioRecorder(context, fileName, config, loggable);
    }
}
