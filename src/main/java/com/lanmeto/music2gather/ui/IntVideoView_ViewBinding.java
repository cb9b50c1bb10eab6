/*
 * Wires an IntVideoView to the child views it contains. The constructor looks up each required
 * child by id and stores it in the target's fields. It also puts a debounced click listener on the
 * touch overlay that forwards to onVideoControlPaneClick, and loads the play and pause drawables.
 * unbind reverses this by nulling the view fields and detaching the listener. It works once per
 * binding, and a second call throws IllegalStateException.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class IntVideoView_ViewBinding implements Unbinder {
  private IntVideoView target;

  /**
   * Holds the touch overlay so unbind can still reach it to remove its click listener after the
   * target reference has been cleared.
   */
  private View view2131231701;

  @UiThread
  public IntVideoView_ViewBinding(IntVideoView target) {
    // Uses the target itself as the root to search, so the target must already hold its inflated
    // children when this runs.
    this(target, target);
  }

  @UiThread
  public IntVideoView_ViewBinding(final IntVideoView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.textureView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'textureView'", TextureView.class);
    target.controlPanel = Utils.findRequiredView(source, R.id.video_control_pane, "field 'controlPanel'");
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.video_play_pause, "field 'playPauseButton'", ImageButton.class);
    target.videoControlBar = Utils.findRequiredViewAsType(source, R.id.videoControlBar, "field 'videoControlBar'", VideoControlBar.class);
    target.videoLoadingView = Utils.findRequiredView(source, R.id.video_loading, "field 'videoLoadingView'");
    target.bufferPercentView = Utils.findRequiredViewAsType(source, R.id.buffer_percent, "field 'bufferPercentView'", TextView.class);
    target.thumbnailView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnailView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.video_touch, "method 'onVideoControlPaneClick'");
    view2131231701 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before forwarding one to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoControlPaneClick();
      }
    });
    Context context = source.getContext();
    // Drawables are read through the source view's context, so they follow that context's
    // resources and theme.
    target.playIcon = ContextCompat.getDrawable(context, R.drawable.icon_video_play);
    target.pauseIcon = ContextCompat.getDrawable(context, R.drawable.icon_video_pause);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntVideoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated unbind fails at the null check above instead of
    // touching the views again.
    this.target = null;

    target.textureView = null;
    target.controlPanel = null;
    target.playPauseButton = null;
    target.videoControlBar = null;
    target.videoLoadingView = null;
    target.bufferPercentView = null;
    target.thumbnailView = null;

    view2131231701.setOnClickListener(null);
    view2131231701 = null;
  }
}
