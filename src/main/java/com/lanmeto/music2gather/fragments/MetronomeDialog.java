/*
 * Shows a non-cancelable metronome panel that stays in step with a player passed in through
 * setMetronomePlayer. When the view is created, a present player seeds the arc, volume and switch
 * and feeds its bpm, beat and state streams into the views. User input flows back the other way.
 * Subscriptions end with the fragment lifecycle.
 */
package com.lanmeto.music2gather.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.controller.MetronomePlayer;
import com.lanmeto.music2gather.ui.VolumeView;
import com.trello.rxlifecycle.components.support.RxDialogFragment;
import com.triggertrap.seekarc.SeekArc;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;

public class MetronomeDialog extends RxDialogFragment {

  @BindView(R.id.seekArc)
  SeekArc seekArc;
  @BindView(R.id.bpmText)
  TextView bpmTextView;
  @BindView(R.id.beatText)
  TextView beatTextView;
  @BindView(R.id.metronomeSwitch)
  Switch metronomeSwitch;
  @BindView(R.id.volumeView)
  VolumeView volumeView;

  /**
   * Held weakly so the dialog does not keep the player alive. It starts empty, so every use checks
   * get() for null and does nothing if the player was never set or is gone.
   */
  @NonNull
  private WeakReference<MetronomePlayer> playerRef = new WeakReference<>(null);

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity());
    Window window = dialog.getWindow();
    if (window != null) {
      window.requestFeature(Window.FEATURE_NO_TITLE);
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    dialog.setCancelable(false);
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.view_metronome, container, false);
    ButterKnife.bind(this, view);

    seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekArc seekArc) {
        // Nothing to do.
      }

      @Override
      public void onStartTrackingTouch(SeekArc seekArc) {
        // Nothing to do.
      }

      @Override
      public void onProgressChanged(SeekArc seekArc, int bpm, boolean fromUser) {
        // Only user drags change the bpm. The setProgress call below also fires this listener with
        // fromUser false, and that must not write a truncated value back to the player.
        if (fromUser) {
          MetronomePlayer player = playerRef.get();
          if (player != null) {
            player.setBpm(arcProgressToBpm(bpm));
          }
        }
      }
    });

    // setMetronomePlayer must be called before this runs. A player set later still serves the
    // click handlers, but nothing gets seeded or subscribed.
    MetronomePlayer player = playerRef.get();
    if (player != null) {
      seekArc.setProgress(bpmToArcProgress(player.getBpm()));
      player.bpmChanges()
          .map(String::valueOf)
          .compose(bindToLifecycle())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(bpmTextView::setText);
      player.beatChanges()
          .map(String::valueOf)
          .compose(bindToLifecycle())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(beatTextView::setText);
      player.stateChanges()
          .observeOn(AndroidSchedulers.mainThread())
          .compose(bindToLifecycle())
          .subscribe(metronomeSwitch::setChecked);

      volumeView.setVolume(player.getVolume());
      volumeView.volumeChanges()
          .compose(bindToLifecycle())
          .subscribe(player::setVolume);
      volumeView.setEnabled(player.isOn());
    }
    return view;
  }

  @OnCheckedChanged(R.id.metronomeSwitch)
  void onSwitchChanged(boolean isOn) {
    MetronomePlayer player = playerRef.get();
    // setChecked from stateChanges also fires this handler. Comparing with isOn keeps a state
    // update from toggling the player straight back.
    if (player != null && player.isOn() != isOn) {
      player.toggleState();
    }
    volumeView.setEnabled(isOn);
  }

  @OnClick(R.id.increaseBeatButton)
  void onIncreaseBeatClick() {
    MetronomePlayer player = playerRef.get();
    if (player != null) {
      player.increaseBeats();
    }
  }

  @OnClick(R.id.decreaseBeatButton)
  void onDecreaseBeatClick() {
    MetronomePlayer player = playerRef.get();
    if (player != null) {
      player.decreaseBeats();
    }
  }

  public void setMetronomePlayer(@NonNull MetronomePlayer player) {
    playerRef = new WeakReference<>(player);
  }

  // 0 -> 20, 100 -> 300, linear interpolation.
  private int arcProgressToBpm(int arcProgress) {
    // Clamps progress to 0..100 and then maps it linearly. For example, 50 gives 0.01*50*280+20 =
    // 160 bpm.
    return (int) (0.01f * Math.min(Math.max(0, arcProgress), 100) * 280 + 20);
  }

  // 20 -> 0, 300 -> 100, linear interpolation.
  private int bpmToArcProgress(float bpm) {
    // This mapping has no clamp and truncates. For example, 120 bpm gives 100/280*100 = 35.7,
    // stored as 35, which maps back to about 118 bpm, so a round trip can lose a few bpm.
    return (int) ((bpm - 20) / 280 * 100);
  }
}
