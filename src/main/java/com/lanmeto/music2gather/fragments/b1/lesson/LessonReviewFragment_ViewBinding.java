/*
 * Connects LessonReviewFragment to its inflated layout. The constructor looks up each required
 * view by id, stores it in the fragment's fields, hooks the four answer buttons to their click
 * methods and resolves the two colours. Utils throws if a required view is missing or has the
 * wrong type. unbind reverses this once: it clears the fields and removes the click listeners.
 */
package com.lanmeto.music2gather.fragments.b1.lesson;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.LinkTextView;

public class LessonReviewFragment_ViewBinding implements Unbinder
{
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private LessonReviewFragment target;

  /**
   * The clicked views are kept here as well, so unbind can still remove their listeners after it
   * has cleared the fragment's fields.
   */
  private View boundAnswer1View;

  private View boundAnswer2View;

  private View boundAnswer3View;

  private View boundAnswer4View;

  @UiThread
  public LessonReviewFragment_ViewBinding(LessonReviewFragment target, View source)
  {
    this.target = target;

    target.questionTextView = Utils.findRequiredViewAsType(source, R.id.question, "field 'questionTextView'", LinkTextView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.answer_1, "field 'answer1' and method 'onClickAnswer1'");
    target.answer1 = Utils.castView(view, R.id.answer_1, "field 'answer1'", RadioButton.class);
    boundAnswer1View = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so one fast double tap calls
    // onClickAnswer1 only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0)
      {
        target.onClickAnswer1();
      }
    });
    view = Utils.findRequiredView(source, R.id.answer_2, "field 'answer2' and method 'onClickAnswer2'");
    target.answer2 = Utils.castView(view, R.id.answer_2, "field 'answer2'", RadioButton.class);
    boundAnswer2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0)
      {
        target.onClickAnswer2();
      }
    });
    view = Utils.findRequiredView(source, R.id.answer_3, "field 'answer3' and method 'onClickAnswer3'");
    target.answer3 = Utils.castView(view, R.id.answer_3, "field 'answer3'", RadioButton.class);
    boundAnswer3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0)
      {
        target.onClickAnswer3();
      }
    });
    view = Utils.findRequiredView(source, R.id.answer_4, "field 'answer4' and method 'onClickAnswer4'");
    target.answer4 = Utils.castView(view, R.id.answer_4, "field 'answer4'", RadioButton.class);
    boundAnswer4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0)
      {
        target.onClickAnswer4();
      }
    });

    Context context = source.getContext();
    // The colours are read once at bind time from the layout's context and stay fixed for the
    // fragment afterwards.
    target.keyRed = ContextCompat.getColor(context, R.color.key_red);
    target.grey64 = ContextCompat.getColor(context, R.color.grey_64);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    LessonReviewFragment target = this.target;
    // Calling unbind twice throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionTextView = null;
    target.radioGroup = null;
    target.answer1 = null;
    target.answer2 = null;
    target.answer3 = null;
    target.answer4 = null;

    // Removing the listeners drops their hold on the fragment captured by the anonymous classes.
    boundAnswer1View.setOnClickListener(null);
    boundAnswer1View = null;
    boundAnswer2View.setOnClickListener(null);
    boundAnswer2View = null;
    boundAnswer3View.setOnClickListener(null);
    boundAnswer3View = null;
    boundAnswer4View.setOnClickListener(null);
    boundAnswer4View = null;
  }
}
