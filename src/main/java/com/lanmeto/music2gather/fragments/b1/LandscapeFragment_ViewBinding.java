/*
 * Binds LandscapeFragment's seven view fields from its layout. Every lookup is required, so a
 * missing or wrongly typed view fails at bind time. No click listeners are attached. unbind nulls
 * all seven fields and throws if the bindings were already cleared.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.IntVideoView;
import com.lanmeto.music2gather.ui.LandSlideView;
import com.lanmeto.music2gather.ui.LessonControlBar;
import com.lanmeto.music2gather.ui.MediaControlBar;

public class LandscapeFragment_ViewBinding implements Unbinder {
  private LandscapeFragment target;

  @UiThread
  public LandscapeFragment_ViewBinding(LandscapeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType also checks the class, so the view with this id must be a
    // LandSlideView or a subclass of it.
    target.slideView = Utils.findRequiredViewAsType(source, R.id.slide_view, "field 'slideView'", LandSlideView.class);
    target.coverImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'coverImageView'", ImageView.class);
    // coverContainer and lessonContainer are used only as plain Views, so no type check is made
    // for them.
    target.coverContainer = Utils.findRequiredView(source, R.id.coverContainer, "field 'coverContainer'");
    target.lessonControlBar = Utils.findRequiredViewAsType(source, R.id.lesson_controller, "field 'lessonControlBar'", LessonControlBar.class);
    target.mediaControlBar = Utils.findRequiredViewAsType(source, R.id.int_audio_controller, "field 'mediaControlBar'", MediaControlBar.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.interrupt_video_view, "field 'videoView'", IntVideoView.class);
    target.lessonContainer = Utils.findRequiredView(source, R.id.lesson_container, "field 'lessonContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LandscapeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slideView = null;
    target.coverImageView = null;
    target.coverContainer = null;
    target.lessonControlBar = null;
    target.mediaControlBar = null;
    target.videoView = null;
    target.lessonContainer = null;
  }
}
