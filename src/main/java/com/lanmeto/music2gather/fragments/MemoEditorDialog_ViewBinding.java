/*
 * Connects a memo editor dialog to the views of its inflated layout and routes button clicks back
 * to the dialog. The constructor finds each required view by id, stores it in the dialog's fields,
 * and attaches click listeners that call the dialog's handler methods. Views that carry a listener
 * are also kept in this object's own fields. unbind reverses all of this once: it clears the
 * dialog's fields, detaches every listener and drops the kept views, so neither object still
 * refers to the layout.
 */
package com.lanmeto.music2gather.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class MemoEditorDialog_ViewBinding implements Unbinder {
  /**
   * Dialog whose fields are filled and whose handlers are called. unbind sets it to null, and that
   * is how a second unbind call is detected.
   */
  private MemoEditorDialog target;

  /**
   * Each view with a click listener is kept here, apart from the dialog's fields, so unbind can
   * detach the listener even from buttons the dialog has no field for.
   */
  private View saveClickView;

  private View saveVoiceRecordClickView;

  private View appendAudioClickView;

  private View appendImageClickView;

  private View voiceRecordToggleClickView;

  private View togglePlayVoiceClickView;

  private View cancelVoiceRecordClickView;

  private View stopVoiceRecordClickView;

  private View deleteVoiceRecordClickView;

  private View cancelClickView;

  /**
   * Runs on the UI thread with source being the dialog's root view. A lookup that finds no view
   * with the id, or a view of the wrong type, throws, and the description string names the field
   * or method that needed it.
   */
  @UiThread
  public MemoEditorDialog_ViewBinding(final MemoEditorDialog target, View source) {
    this.target = target;

    View view;
    target.subjectView = Utils.findRequiredViewAsType(source, R.id.subject, "field 'subjectView'", EditText.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentView'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // A view that is both a field and a click target is found once as a plain View and then cast,
    // so the field and the listener use the same instance.
    view = Utils.findRequiredView(source, R.id.save, "field 'saveButton' and method 'onSave'");
    target.saveButton = Utils.castView(view, R.id.save, "field 'saveButton'", Button.class);
    saveClickView = view;
    // The debouncing listener ignores clicks that arrive before it has re-enabled itself after the
    // previous click on the main thread, so a quick double tap calls onSave once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_voice_record, "field 'saveVoiceRecordButton' and method 'onSaveVoiceRecord'");
    target.saveVoiceRecordButton = Utils.castView(view, R.id.save_voice_record, "field 'saveVoiceRecordButton'", Button.class);
    saveVoiceRecordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveVoiceRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.append_audio, "field 'appendAudioButton' and method 'onAppendAudio'");
    target.appendAudioButton = Utils.castView(view, R.id.append_audio, "field 'appendAudioButton'", ImageButton.class);
    appendAudioClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAppendAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.append_image, "field 'appendImageButton' and method 'onAppendImage'");
    target.appendImageButton = Utils.castView(view, R.id.append_image, "field 'appendImageButton'", ImageButton.class);
    appendImageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAppendImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.voice_record_toggle, "field 'voiceRecordButton' and method 'onVoiceRecordToggle'");
    target.voiceRecordButton = Utils.castView(view, R.id.voice_record_toggle, "field 'voiceRecordButton'", ImageButton.class);
    voiceRecordToggleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onVoiceRecordToggle();
      }
    });
    // Display-only views get no listener, so this object does not keep them.
    target.voiceRecordDurationView = Utils.findRequiredViewAsType(source, R.id.voice_record_duration, "field 'voiceRecordDurationView'", TextView.class);
    target.voicePlayPositionView = Utils.findRequiredViewAsType(source, R.id.voice_play_position, "field 'voicePlayPositionView'", TextView.class);
    target.voicePlayDurationView = Utils.findRequiredViewAsType(source, R.id.voice_play_duration, "field 'voicePlayDurationView'", TextView.class);
    target.voiceSeekBar = Utils.findRequiredViewAsType(source, R.id.voice_seek_bar, "field 'voiceSeekBar'", SeekBar.class);
    // The three containers are bound as plain View with no type check, so any view type with that
    // id in the layout is accepted.
    target.bottomBarContainer = Utils.findRequiredView(source, R.id.bottom_bar_container, "field 'bottomBarContainer'");
    target.recordVoiceContainer = Utils.findRequiredView(source, R.id.record_voice_container, "field 'recordVoiceContainer'");
    target.playVoiceContainer = Utils.findRequiredView(source, R.id.play_voice_record_container, "field 'playVoiceContainer'");
    view = Utils.findRequiredView(source, R.id.play_voice_record, "field 'togglePlayVoiceButton' and method 'onToggleVoicePlay'");
    target.togglePlayVoiceButton = Utils.castView(view, R.id.play_voice_record, "field 'togglePlayVoiceButton'", ImageButton.class);
    togglePlayVoiceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onToggleVoicePlay();
      }
    });
    // This button is bound only for its click handler and the dialog has no field for it, so the
    // kept view is the only reference unbind can use to detach the listener.
    view = Utils.findRequiredView(source, R.id.cancel_voice_record, "method 'onCancelVoiceRecord'");
    cancelVoiceRecordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelVoiceRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_voice_record, "method 'onStopVoiceRecord'");
    stopVoiceRecordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStopVoiceRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_voice_record, "method 'onDeleteVoiceRecord'");
    deleteVoiceRecordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeleteVoiceRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancel'");
    cancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancel();
      }
    });
  }

  /**
   * May be called only once. A second call throws IllegalStateException because target is already
   * null.
   */
  @Override
  @CallSuper
  public void unbind() {
    MemoEditorDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any access to these fields by the dialog finds null.
    target.subjectView = null;
    target.contentView = null;
    target.recyclerView = null;
    target.saveButton = null;
    target.saveVoiceRecordButton = null;
    target.appendAudioButton = null;
    target.appendImageButton = null;
    target.voiceRecordButton = null;
    target.voiceRecordDurationView = null;
    target.voicePlayPositionView = null;
    target.voicePlayDurationView = null;
    target.voiceSeekBar = null;
    target.bottomBarContainer = null;
    target.recordVoiceContainer = null;
    target.playVoiceContainer = null;
    target.togglePlayVoiceButton = null;

    // Each anonymous listener captures the dialog, so listeners are removed before the views are
    // dropped. Otherwise the view tree would keep the dialog reachable.
    saveClickView.setOnClickListener(null);
    saveClickView = null;
    saveVoiceRecordClickView.setOnClickListener(null);
    saveVoiceRecordClickView = null;
    appendAudioClickView.setOnClickListener(null);
    appendAudioClickView = null;
    appendImageClickView.setOnClickListener(null);
    appendImageClickView = null;
    voiceRecordToggleClickView.setOnClickListener(null);
    voiceRecordToggleClickView = null;
    togglePlayVoiceClickView.setOnClickListener(null);
    togglePlayVoiceClickView = null;
    cancelVoiceRecordClickView.setOnClickListener(null);
    cancelVoiceRecordClickView = null;
    stopVoiceRecordClickView.setOnClickListener(null);
    stopVoiceRecordClickView = null;
    deleteVoiceRecordClickView.setOnClickListener(null);
    deleteVoiceRecordClickView = null;
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
  }
}
