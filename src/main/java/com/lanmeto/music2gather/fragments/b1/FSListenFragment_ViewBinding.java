/*
 * Binds FSListenFragment's slide view and media control bar, and wires an optional back view to
 * onBackPressed. The back view may be absent from the layout, so both binding and unbinding check
 * it for null.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.AbstractSlideView;
import com.lanmeto.music2gather.ui.MediaControlBar;

public class FSListenFragment_ViewBinding implements Unbinder {
  private FSListenFragment target;

  /**
   * Set only when the back view was found, which tells unbind whether there is a listener to
   * remove.
   */
  private View view2131231090;

  @UiThread
  public FSListenFragment_ViewBinding(final FSListenFragment target, View source) {
    this.target = target;

    target.slideView = Utils.findRequiredViewAsType(source, R.id.fs_slide_view, "field 'slideView'", AbstractSlideView.class);
    target.mediaControlBar = Utils.findRequiredViewAsType(source, R.id.fs_media_control_bar, "field 'mediaControlBar'", MediaControlBar.class);
    // findViewById returns null for an absent id instead of throwing, which matches the @Optional
    // annotation on the target method.
    View view = source.findViewById(R.id.fs_back);
    if (view != null) {
      view2131231090 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackPressed();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    FSListenFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slideView = null;
    target.mediaControlBar = null;

    // Skipped when the layout had no back view, since no listener was set.
    if (view2131231090 != null) {
      view2131231090.setOnClickListener(null);
      view2131231090 = null;
    }
  }
}
