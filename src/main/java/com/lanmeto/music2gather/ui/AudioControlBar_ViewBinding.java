/*
 * Connects an AudioControlBar to its layout. Six required views are looked up by id and cast, then
 * two colors and two thumb drawables are read from resources. unbind clears only the view fields.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class AudioControlBar_ViewBinding implements Unbinder {
  private AudioControlBar target;

  @UiThread
  public AudioControlBar_ViewBinding(AudioControlBar target) {
    // With no separate source, the bar itself is the root searched for the child views.
    this(target, target);
  }

  @UiThread
  public AudioControlBar_ViewBinding(AudioControlBar target, View source) {
    this.target = target;

    target.seekBar = Utils.findRequiredViewAsType(source, R.id.audio_seek_bar, "field 'seekBar'", SeekBar.class);
    target.currentPositionView = Utils.findRequiredViewAsType(source, R.id.voice_play_position, "field 'currentPositionView'", TextView.class);
    target.totalDurationView = Utils.findRequiredViewAsType(source, R.id.voice_play_duration, "field 'totalDurationView'", TextView.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.play_voice_record, "field 'playPauseButton'", ImageButton.class);
    target.stopButton = Utils.findRequiredViewAsType(source, R.id.stop_voice_record, "field 'stopButton'", ImageButton.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.delete_voice, "field 'deleteButton'", ImageButton.class);
    // This context's resources decide which colors and drawables are returned.
    Context context = source.getContext();
    target.redColor = ContextCompat.getColor(context, R.color.key_red);
    target.greyColor = ContextCompat.getColor(context, R.color.grey_97);
    target.greyThumb = ContextCompat.getDrawable(context, R.drawable.icon_dot);
    target.redThumb = ContextCompat.getDrawable(context, R.drawable.icon_dot_red);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioControlBar target = this.target;
    // Unbind works once: the target is detached first, and any later call throws instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Colors and drawables stay on the bar, and only the view references are dropped.
    target.seekBar = null;
    target.currentPositionView = null;
    target.totalDurationView = null;
    target.playPauseButton = null;
    target.stopButton = null;
    target.deleteButton = null;
  }
}
