/*
 * Binds the metronome dialog's fields to its layout views and wires the switch and the two beat
 * buttons to its handlers. unbind, allowed once, clears the fields and removes the listeners.
 */
package com.lanmeto.music2gather.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.VolumeView;
import com.triggertrap.seekarc.SeekArc;

public class MetronomeDialog_ViewBinding implements Unbinder {
  private MetronomeDialog target;

  /**
   * Kept so unbind can remove the listener. The switch is stored as View and cast to
   * CompoundButton both when the listener is attached and when it is removed.
   */
  private View switchView;

  private View increaseBeatView;

  private View decreaseBeatView;

  @UiThread
  public MetronomeDialog_ViewBinding(final MetronomeDialog target, View source) {
    this.target = target;

    View view;
    target.seekArc = Utils.findRequiredViewAsType(source, R.id.seekArc, "field 'seekArc'", SeekArc.class);
    target.bpmTextView = Utils.findRequiredViewAsType(source, R.id.bpmText, "field 'bpmTextView'", TextView.class);
    target.beatTextView = Utils.findRequiredViewAsType(source, R.id.beatText, "field 'beatTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.metronomeSwitch, "field 'metronomeSwitch' and method 'onSwitchChanged'");
    target.metronomeSwitch = Utils.castView(view, R.id.metronomeSwitch, "field 'metronomeSwitch'", Switch.class);
    // The switch gets a plain checked-change listener rather than a debounced one. Every change,
    // including ones made through setChecked, reaches onSwitchChanged with the new state.
    switchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onSwitchChanged(isChecked);
      }
    });
    target.volumeView = Utils.findRequiredViewAsType(source, R.id.volumeView, "field 'volumeView'", VolumeView.class);
    view = Utils.findRequiredView(source, R.id.increaseBeatButton, "method 'onIncreaseBeatClick'");
    increaseBeatView = view;
    // The beat buttons use the debouncing listener, so taps arriving before it re-enables on the
    // main thread are ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onIncreaseBeatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.decreaseBeatButton, "method 'onDecreaseBeatClick'");
    decreaseBeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDecreaseBeatClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MetronomeDialog target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared first. Then the listeners, each of which captures the dialog, are
    // detached from the kept views.
    target.seekArc = null;
    target.bpmTextView = null;
    target.beatTextView = null;
    target.metronomeSwitch = null;
    target.volumeView = null;

    ((CompoundButton) switchView).setOnCheckedChangeListener(null);
    switchView = null;
    increaseBeatView.setOnClickListener(null);
    increaseBeatView = null;
    decreaseBeatView.setOnClickListener(null);
    decreaseBeatView = null;
  }
}
