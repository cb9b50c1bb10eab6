/*
 * Connects a SubtitleAdapter.SubtitleViewHolder to its row layout by finding the required text
 * view in the source view and assigning it to the holder's textView field. unbind clears that
 * field and throws IllegalStateException if it is called a second time.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.LinkTextView;

public class SubtitleAdapter$SubtitleViewHolder_ViewBinding implements Unbinder {
  private SubtitleAdapter.SubtitleViewHolder target;

  @UiThread
  public SubtitleAdapter$SubtitleViewHolder_ViewBinding(SubtitleAdapter.SubtitleViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", LinkTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubtitleAdapter.SubtitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
