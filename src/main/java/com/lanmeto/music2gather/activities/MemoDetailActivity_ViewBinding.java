/*
 * Fills MemoDetailActivity's view fields by looking up ids under a root view, then routes clicks
 * on nine views to the activity's handler methods. The constructor does all field lookups first
 * and then attaches the listeners. Each clicked view is kept in its own field so unbind can detach
 * it later. unbind may run once: it clears the target reference, the twenty-two view fields and
 * the nine listeners, and a second call throws. Any id missing from the layout makes the
 * constructor throw.
 */
package com.lanmeto.music2gather.activities;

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
import com.lanmeto.music2gather.ui.NavigationBar;

/**
 * Binds the memo screen's views and its nine click handlers. unbind undoes them all.
 */
public class MemoDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as already cleared.
   */
  private MemoDetailActivity target;
  /**
   * These fields keep the clicked views because unbind needs them after the activity's own fields
   * are nulled. Some are the same views as activity fields, but each is looked up again.
   */
  private View view_appendAudio;
  private View view_cancelVoiceRecord;
  private View view_saveVoiceRecord;
  private View view_appendImage;
  private View view_voiceStop;
  private View view_voiceRecordToggle;
  private View view_deleteMemo;
  private View view_deleteVoiceMemo;
  private View view_playVoiceRecord;

  @UiThread
  public MemoDetailActivity_ViewBinding(MemoDetailActivity target) {
    // Without a root view, lookups search the window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MemoDetailActivity_ViewBinding(final MemoDetailActivity target, View source) {
    // Stored so unbind can reach the activity later.
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // text names the field in that error message.
    target.headDayTextView = Utils.findRequiredViewAsType(source, R.id.head_day, "field 'headDayTextView'", TextView.class);
    target.headMonthTextView = Utils.findRequiredViewAsType(source, R.id.head_month, "field 'headMonthTextView'", TextView.class);
    target.updateTimeTextView = Utils.findRequiredViewAsType(source, R.id.date_time, "field 'updateTimeTextView'", TextView.class);
    target.memoContentTextView = Utils.findRequiredViewAsType(source, R.id.memo_content, "field 'memoContentTextView'", TextView.class);
    target.memoContentEditText = Utils.findRequiredViewAsType(source, R.id.memo_content_edit, "field 'memoContentEditText'", EditText.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.titleEditText = Utils.findRequiredViewAsType(source, R.id.title_edit, "field 'titleEditText'", EditText.class);
    // append_audio is looked up again below to attach its click listener.
    target.appendAudioButton = Utils.findRequiredViewAsType(source, R.id.append_audio, "field 'appendAudioButton'", ImageButton.class);
    target.appendImageButton = Utils.findRequiredViewAsType(source, R.id.append_image, "field 'appendImageButton'", ImageButton.class);
    target.voiceRecordButton = Utils.findRequiredViewAsType(source, R.id.voice_record_toggle, "field 'voiceRecordButton'", ImageButton.class);
    target.voiceSeekBar = Utils.findRequiredViewAsType(source, R.id.voice_seek_bar, "field 'voiceSeekBar'", SeekBar.class);
    target.voicePlayPositionView = Utils.findRequiredViewAsType(source, R.id.voice_play_position, "field 'voicePlayPositionView'", TextView.class);
    target.voicePlayDurationView = Utils.findRequiredViewAsType(source, R.id.voice_play_duration, "field 'voicePlayDurationView'", TextView.class);
    target.voiceRecordDurationView = Utils.findRequiredViewAsType(source, R.id.voice_record_duration, "field 'voiceRecordDurationView'", TextView.class);
    target.togglePlayVoiceButton = Utils.findRequiredViewAsType(source, R.id.play_voice_record, "field 'togglePlayVoiceButton'", ImageButton.class);
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigation_bar, "field 'navigationBar'", NavigationBar.class);
    target.saveVoiceRecordButton = Utils.findRequiredViewAsType(source, R.id.save_voice_record, "field 'saveVoiceRecordButton'", Button.class);
    // Typed as plain View, so the layout may use any view class for this id.
    target.bottomBarContainer = Utils.findRequiredViewAsType(source, R.id.bottom_bar_container, "field 'bottomBarContainer'", View.class);
    target.playVoiceContainer = Utils.findRequiredViewAsType(source, R.id.play_voice_record_container, "field 'playVoiceContainer'", View.class);
    target.recordVoiceContainer = Utils.findRequiredViewAsType(source, R.id.record_voice_container, "field 'recordVoiceContainer'", View.class);
    target.deleteMemoButton = Utils.findRequiredViewAsType(source, R.id.delete_memo, "field 'deleteMemoButton'", ImageButton.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The quoted method name is used only in the error message if the id is missing.
    view = Utils.findRequiredView(source, R.id.append_audio, "method 'onAppendVoiceClicked'");
    view_appendAudio = view;
    // ButterKnife's debouncing listener ignores further clicks on any debounced view until its
    // next post to the main thread runs, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAppendVoiceClicked();
      }
    });
    // cancel_voice_record has no field on the activity. Only its click is bound.
    view = Utils.findRequiredView(source, R.id.cancel_voice_record, "method 'onCancelVoiceRecord'");
    view_cancelVoiceRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelVoiceRecord();
      }
    });
    // save_voice_record is also the activity's saveVoiceRecordButton field, bound above.
    view = Utils.findRequiredView(source, R.id.save_voice_record, "method 'onSaveVoiceRecord'");
    view_saveVoiceRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveVoiceRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.append_image, "method 'onAppendImage'");
    view_appendImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAppendImage();
      }
    });
    // voice_stop, like cancel_voice_record, is bound only for its click.
    view = Utils.findRequiredView(source, R.id.voice_stop, "method 'onStopVoiceMemo'");
    view_voiceStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopVoiceMemo();
      }
    });
    // voice_record_toggle is the same view as the voiceRecordButton field.
    view = Utils.findRequiredView(source, R.id.voice_record_toggle, "method 'onVoiceRecordToggle'");
    view_voiceRecordToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoiceRecordToggle();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_memo, "method 'onDeleteMemo'");
    view_deleteMemo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteMemo();
      }
    });
    // delete_voice_memo has only a click binding, no activity field.
    view = Utils.findRequiredView(source, R.id.delete_voice_memo, "method 'onDeleteVoiceMemo'");
    view_deleteVoiceMemo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteVoiceMemo();
      }
    });
    // play_voice_record is also the togglePlayVoiceButton field, bound above.
    view = Utils.findRequiredView(source, R.id.play_voice_record, "method 'onTogglePlayVoiceMemo'");
    view_playVoiceRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTogglePlayVoiceMemo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is needed because this.target is cleared before the activity's fields are.
    MemoDetailActivity target = this.target;
    // A second unbind call throws here, before anything else is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's references to the layout's views. After this, those fields are null
    // for any code that still reads them.
    target.headDayTextView = null;
    target.headMonthTextView = null;
    target.updateTimeTextView = null;
    target.memoContentTextView = null;
    target.memoContentEditText = null;
    target.titleTextView = null;
    target.titleEditText = null;
    target.appendAudioButton = null;
    target.appendImageButton = null;
    target.voiceRecordButton = null;
    target.voiceSeekBar = null;
    target.voicePlayPositionView = null;
    target.voicePlayDurationView = null;
    target.voiceRecordDurationView = null;
    target.togglePlayVoiceButton = null;
    target.navigationBar = null;
    target.saveVoiceRecordButton = null;
    target.bottomBarContainer = null;
    target.playVoiceContainer = null;
    target.recordVoiceContainer = null;
    target.deleteMemoButton = null;
    target.recyclerView = null;

    // Each anonymous listener holds the activity. Detaching it first, then dropping the view,
    // releases both references.
    view_appendAudio.setOnClickListener(null);
    view_appendAudio = null;
    view_cancelVoiceRecord.setOnClickListener(null);
    view_cancelVoiceRecord = null;
    view_saveVoiceRecord.setOnClickListener(null);
    view_saveVoiceRecord = null;
    view_appendImage.setOnClickListener(null);
    view_appendImage = null;
    view_voiceStop.setOnClickListener(null);
    view_voiceStop = null;
    view_voiceRecordToggle.setOnClickListener(null);
    view_voiceRecordToggle = null;
    view_deleteMemo.setOnClickListener(null);
    view_deleteMemo = null;
    view_deleteVoiceMemo.setOnClickListener(null);
    view_deleteVoiceMemo = null;
    view_playVoiceRecord.setOnClickListener(null);
    view_playVoiceRecord = null;
  }
}
