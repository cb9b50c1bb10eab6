/*
 * Connects a TagAdapter.TagViewHolder to its row layout by finding the required title view in the
 * source view and assigning it to titleTextView. unbind clears that field once and throws
 * IllegalStateException on a repeat call.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class TagAdapter$TagViewHolder_ViewBinding implements Unbinder {
  private TagAdapter.TagViewHolder target;

  @UiThread
  public TagAdapter$TagViewHolder_ViewBinding(TagAdapter.TagViewHolder target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagAdapter.TagViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
  }
}
