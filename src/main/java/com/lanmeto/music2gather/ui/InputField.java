/*
 * Wraps an EditText in a LinearLayout together with a clear button and an error icon, which are
 * inflated and bound in the constructor. Optional XML attributes set the hint, the input type and
 * whether clearing is enabled. While clearing is enabled, text changes drive the clear button's
 * visibility and hide the error icon. After attachment, focus changes pick the background and also
 * show or hide the clear button. setError shows the icon and focuses the field, and the icon stays
 * until the next text change hides it.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;
import rx.Subscription;

public class InputField extends LinearLayout {
  @BindView(R.id.edit_text) EditText editText;
  @BindView(R.id.clear) ImageButton clearButton;
  @BindView(R.id.error) View errorIcon;

  /**
   * Holds the text-change subscription that drives the clear button. It is null while clearing is
   * disabled, which lets setEnableClear tell whether there is one to cancel.
   */
  Subscription enableClearSubscription;

  public InputField(@NonNull Context context) {
    this(context, null);
  }

  public InputField(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    // Inflating into this layout attaches the children, so the bound fields are non-null from here
    // on, and every step below relies on that.
    ButterKnife.bind(this, View.inflate(context, R.layout.view_input_field, this));
    // The error icon starts hidden and only setError shows it.
    errorIcon.setVisibility(View.GONE);
    if (attrs != null) {
      TypedArray typedArray =
          context.getTheme().obtainStyledAttributes(attrs, R.styleable.InputField, 0, 0);
      try {
        String styleableHint = typedArray.getString(0);
        if (styleableHint != null) {
          editText.setHint(styleableHint);
        }
        // Attributes are read by styleable index: 0 is the hint, 1 the input type (plain text by
        // default), 2 the clear flag (true by default). When attrs is null, as with the
        // one-argument constructor, none of this runs and text changes do not drive the clear
        // button.
        editText.setInputType(typedArray.getInt(1, InputType.TYPE_CLASS_TEXT));
        setEnableClear(typedArray.getBoolean(2, true));
      } finally {
        // Recycling in finally returns the TypedArray even if reading an attribute throws.
        typedArray.recycle();
      }
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // In the layout editor no focus subscription is made.
    if (isInEditMode()) {
      return;
    }
    RxView.focusChanges(editText)
        .doOnNext(focus -> {
          // On focus the clear button appears only if there is text to clear; losing focus always
          // hides it.
          if (focus && !TextUtils.isEmpty(editText.getText())) {
            clearButton.setVisibility(VISIBLE);
          } else {
            clearButton.setVisibility(GONE);
          }
        })
        .map(focus -> focus ? R.drawable.bg_input_field_focused : R.drawable.bg_input_field)
        .subscribe(this::setBackgroundResource);
  }

  public void setMaxLength(int max) {
    // Replaces any existing filters with a single length filter, so a filter set elsewhere is
    // dropped.
    InputFilter[] filters = new InputFilter[1];
    filters[0] = new InputFilter.LengthFilter(max);
    editText.setFilters(filters);
  }

  @OnClick(R.id.clear)
  public void clear() {
    // Setting null empties the text, which emits a text change that hides the clear button when
    // clearing is enabled.
    editText.setText(null);
  }

  @NonNull
  public Observable<Void> getActionDone() {
    // Emits once per Done action from the keyboard, with the action id replaced by null; other
    // editor actions are filtered out.
    return RxTextView.editorActions(editText)
        .filter(actionId -> actionId == EditorInfo.IME_ACTION_DONE)
        .map(actionId -> null);
  }

  public void setError() {
    editText.requestFocus();
    errorIcon.setVisibility(View.VISIBLE);
  }

  public void setEnableClear(boolean enableClear) {
    if (isInEditMode()) {
      return;
    }
    if (enableClear) {
      Observable<Integer> visibilityObservable = RxTextView.textChanges(editText)
          .doOnNext(charSequence -> {
            errorIcon.setVisibility(View.GONE);
          })
          .map(charSequence -> {
            return (TextUtils.isEmpty(charSequence)) ? GONE : VISIBLE;
          });
      // Cancelling the previous subscription first means repeated calls with true leave only one
      // live subscription.
      if (enableClearSubscription != null) {
        enableClearSubscription.unsubscribe();
      }
      enableClearSubscription = visibilityObservable
          .subscribe(clearButton::setVisibility);
    } else if (enableClearSubscription != null) {
      enableClearSubscription.unsubscribe();
      enableClearSubscription = null;
    }
  }

  public void setText(@NonNull String text) {
    editText.setText(text);
  }

  public Editable getText() {
    // Returns the live Editable of the inner EditText, so editing it changes the field.
    return getEditText().getText();
  }

  @NonNull
  public EditText getEditText() {
    return editText;
  }
}
