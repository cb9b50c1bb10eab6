/*
 * Connects an InputField to the views inside its inflated layout. The constructor looks up the
 * edit text, the clear button and the error icon by id, failing if any is missing or of the wrong
 * type, and routes clicks on the clear button to InputField.clear. unbind reverses this by nulling
 * the target's fields and removing the click listener.
 */
package com.lanmeto.music2gather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class InputField_ViewBinding implements Unbinder {
  private InputField target;

  /**
   * Kept so that unbind can remove the click listener after the target's own field has been
   * nulled.
   */
  private View clearButtonView;

  @UiThread
  public InputField_ViewBinding(InputField target) {
    // The views are searched for inside the target itself.
    this(target, target);
  }

  @UiThread
  public InputField_ViewBinding(InputField target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.clear, "field 'clearButton' and method 'clear'");
    target.clearButton = Utils.castView(view, R.id.clear, "field 'clearButton'", ImageButton.class);
    clearButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clear();
      }
    });
    target.errorIcon = Utils.findRequiredView(source, R.id.error, "field 'errorIcon'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InputField target = this.target;
    // A second unbind throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.clearButton = null;
    target.errorIcon = null;

    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
  }
}
