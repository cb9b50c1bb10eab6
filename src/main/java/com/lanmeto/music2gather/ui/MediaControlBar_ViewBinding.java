/*
 * Generated ButterKnife binder for MediaControlBar. It finds each required child by id in the
 * root, then resolves the bound colors and thumb drawables from the root's context. It runs inside
 * MediaControlBar's bind call, so these fields are filled before that constructor touches the seek
 * bar. Unbind clears the view fields only, and throws if called twice.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class MediaControlBar_ViewBinding implements Unbinder {
  private MediaControlBar target;

  @UiThread
  public MediaControlBar_ViewBinding(MediaControlBar target) {
    // The bar itself is the root to search for its children.
    this(target, target);
  }

  @UiThread
  public MediaControlBar_ViewBinding(MediaControlBar target, View source) {
    this.target = target;

    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", SeekBar.class);
    target.currentPositionView = Utils.findRequiredViewAsType(source, R.id.current_position, "field 'currentPositionView'", TextView.class);
    target.totalDurationView = Utils.findRequiredViewAsType(source, R.id.total_duration, "field 'totalDurationView'", TextView.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'playPauseButton'", ImageButton.class);
    target.stopButton = Utils.findRequiredViewAsType(source, R.id.stop, "field 'stopButton'", ImageButton.class);
    target.bookmarkContainer = Utils.findRequiredViewAsType(source, R.id.seek_container, "field 'bookmarkContainer'", FrameLayout.class);
    target.loopButton = Utils.findRequiredViewAsType(source, R.id.loop, "field 'loopButton'", ImageButton.class);

    // Colors and drawables are resolved once here, from the context of the view being bound.
    Context context = source.getContext();
    target.redColor = ContextCompat.getColor(context, R.color.key_red);
    target.greyColor = ContextCompat.getColor(context, R.color.grey_97);
    target.greyThumb = ContextCompat.getDrawable(context, R.drawable.icon_dot);
    target.redThumb = ContextCompat.getDrawable(context, R.drawable.icon_dot_red);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaControlBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeat call hits the null check above.
    this.target = null;

    // Colors and drawables stay assigned; only view references are dropped.
    target.seekBar = null;
    target.currentPositionView = null;
    target.totalDurationView = null;
    target.playPauseButton = null;
    target.stopButton = null;
    target.bookmarkContainer = null;
    target.loopButton = null;
  }
}
