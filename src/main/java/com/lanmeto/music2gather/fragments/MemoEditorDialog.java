/*
 * Injects MemoPresenter and ApiManager, resets the presenter for a new course memo, and binds the
 * layout with ButterKnife. Subject and content edits stream into the presenter, and seek bar moves
 * are passed on as playback seeks. The presenter drives the screen through EditorMemoView, which
 * is attached in onResume and dropped in onPause. The three show methods switch the bottom area
 * between the editor bar, the recorder and the player. Save uploads everything and then clears the
 * presenter, cancel discards the recording and images, and picked images go to
 * presenter.appendImageFiles behind a progress dialog.
 */
package com.lanmeto.music2gather.fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.adpater.ImageMemoAdapter;
import com.lanmeto.music2gather.controller.MemoPresenter;
import com.lanmeto.music2gather.data.ResourceItem;
import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.helper.PickImageHelper;
import com.lanmeto.music2gather.helper.QuickToast;
import com.lanmeto.music2gather.helper.SimpleMemoView;
import com.lanmeto.music2gather.options.ProductType;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.M2GProgressDialog;
import com.lanmeto.music2gather.view.MemoView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.components.support.RxDialogFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Writes a new practice memo for a course: a subject, a text, images and one voice record. The
 * shared MemoPresenter holds the images and the voice record; save posts them all with addMemo.
 * The host activity forwards its activity results here for the image picker.
 */
public class MemoEditorDialog extends RxDialogFragment {
    /**
     * Argument key for the course id, written by createWithCourseId and read in onCreate.
     */
    private static final String COURSE_ID = "course_id";

    @Inject MemoPresenter presenter;
    @Inject ApiManager apiManager;

    @BindView(R.id.subject) EditText subjectView;
    @BindView(R.id.content) EditText contentView;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.save) Button saveButton;
    @BindView(R.id.save_voice_record) Button saveVoiceRecordButton;
    @BindView(R.id.append_audio) ImageButton appendAudioButton;
    @BindView(R.id.append_image) ImageButton appendImageButton;
    @BindView(R.id.voice_record_toggle) ImageButton voiceRecordButton;
    @BindView(R.id.voice_record_duration) TextView voiceRecordDurationView;
    @BindView(R.id.voice_play_position) TextView voicePlayPositionView;
    @BindView(R.id.voice_play_duration) TextView voicePlayDurationView;
    @BindView(R.id.voice_seek_bar) SeekBar voiceSeekBar;
    @BindView(R.id.bottom_bar_container) View bottomBarContainer;
    @BindView(R.id.record_voice_container) View recordVoiceContainer;
    @BindView(R.id.play_voice_record_container) View playVoiceContainer;
    @BindView(R.id.play_voice_record) ImageButton togglePlayVoiceButton;

    private Unbinder unbinder;
    private PickImageHelper pickImageHelper;
    private ImageMemoAdapter imageMemoAdapter;
    /**
     * A single instance, so that takeView and dropView receive the same object.
     */
    private final MemoView memoView = new EditorMemoView();
    private int courseId;

    @NonNull
    public static MemoEditorDialog createWithCourseId(int courseId) {
        final Bundle args = new Bundle();
        args.putInt(COURSE_ID, courseId);
        final MemoEditorDialog dialog = new MemoEditorDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        M2GApp.getInstance().getAppComponent().inject(this);
        // If there are no arguments, the course id is 0.
        courseId = getArguments() != null ? getArguments().getInt(COURSE_ID) : 0;
        // A new memo has no id yet; reset also drops images and voice left by an earlier editor.
        if (savedInstanceState == null) {
            // Skipped when the fragment is recreated, so what the presenter already holds is not
            // reset again.
            presenter.reset(ProductType.COURSE, courseId, 0);
        }
        // Only cancel closes the editor, so typed text is not lost to a stray tap.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to come before content is added to the window. Content is not set
            // yet when onCreateDialog returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_memo_editor, container, false);
        unbinder = ButterKnife.bind(this, view);

        pickImageHelper = new PickImageHelper(getActivity());
        // A maxCount of 0 shows every image, here in a grid four columns wide.
        imageMemoAdapter = new ImageMemoAdapter(getActivity(), 0);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(imageMemoAdapter);

        // The presenter enables save once the subject is not empty.
        RxTextView.textChanges(subjectView)
                .map(CharSequence::toString)
                .compose(bindToLifecycle())
                .subscribe(presenter::setTitle);
        RxTextView.textChanges(contentView)
                .map(CharSequence::toString)
                .compose(bindToLifecycle())
                .subscribe(presenter::setContent);
        // Seek results are ignored here. The seek bar and labels are only updated through the
        // EditorMemoView callbacks.
        RxUtils.didMoveSeeker(voiceSeekBar)
                .flatMap(presenter::seekVoicePlay)
                .compose(bindToLifecycle())
                .subscribe(position -> { }, RxUtils.silentError());

        // The dialog opens on the editor bar, with the recorder and the player hidden.
        showEditor();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Runs after super.onStart, once the dialog exists, and widens the window to full
            // width while keeping its height at wrap_content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter only has the view while the dialog is resumed. It is dropped again in
        // onPause.
        presenter.takeView(memoView);
    }

    @Override
    public void onPause() {
        // Playback is stopped before the view is dropped. Unlike the button handlers, this call is
        // not composed with bindToLifecycle.
        presenter.stopVoicePlay()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> { }, RxUtils.silentError());
        presenter.dropView(memoView);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // After unbinding, the bound view fields must not be touched. The presenter already lost
        // its view in onPause.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper is only created in onCreateView, so a result that arrives earlier is not
        // passed on.
        if (pickImageHelper != null) {
            pickImageHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R.id.save)
    void onSave() {
        final String title = subjectView.getText().toString();
        final String content = contentView.getText().toString();
        // The progress dialog is closed on the first result or on an error, whichever comes first.
        final ProgressDialog progressDialog = M2GProgressDialog.show(getActivity());
        apiManager.addMemo(ProductType.COURSE, courseId, title, content,
                presenter.getAppendedImageFiles(), presenter.getVoiceRecord())
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(files -> progressDialog.dismiss())
                .doOnError(e -> progressDialog.dismiss())
                .subscribe(files -> {
                    // On success the temporary recording file is deleted and the images are
                    // cleared before the dialog closes.
                    QuickToast.showSuccess(R.string.memo_saved);
                    // The uploaded temporary recording is no longer needed.
                    presenter.deleteLocalVoiceMemo();
                    presenter.clearAllImages();
                    dismiss();
                }, RxUtils.retry(getActivity(), this::onSave));
    }

    @OnClick(R.id.cancel)
    void onCancel() {
        // Drops what was added here; nothing was sent to the server.
        presenter.cancelVoiceRecord()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    // Images are only cleared, and the dialog only closed, after the recording has
                    // been discarded. If that fails, the editor stays open.
                    presenter.clearAllImages();
                    dismiss();
                }, RxUtils.silentError());
    }

    @OnClick(R.id.append_audio)
    void onAppendAudio() {
        // An existing recording opens the player, otherwise the recorder.
        if (presenter.getVoiceMemo() != null) {
            // A non-null voice memo means a recording already exists.
            showPlayVoice();
        } else {
            showRecordVoice();
        }
    }

    @OnClick(R.id.append_image)
    void onAppendImage() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The picker only opens once CAMERA is granted. A refusal does nothing.
        new RxPermissions(activity)
                .request(Manifest.permission.CAMERA)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                    if (granted) {
                        openImagePicker();
                    }
                });
    }

    @OnClick(R.id.voice_record_toggle)
    void onVoiceRecordToggle() {
        // The emitted recording state is ignored here. The button follows setVoiceRecording
        // instead.
        presenter.toggleVoiceRecord()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recording -> { }, RxUtils.silentError());
    }

    @OnClick(R.id.save_voice_record)
    void onSaveVoiceRecord() {
        presenter.saveVoiceRecord()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasRecord -> {
                    // The player opens only when the presenter reports a saved record. Otherwise
                    // the recorder stays on screen.
                    if (hasRecord) {
                        showPlayVoice();
                    }
                }, RxUtils.silentError());
    }

    @OnClick(R.id.cancel_voice_record)
    void onCancelVoiceRecord() {
        // After the recording is discarded, the screen goes back to the editor bar.
        presenter.cancelVoiceRecord()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> showEditor(), RxUtils.silentError());
    }

    /**
     * Closes the player, keeping the recording.
     */
    @OnClick(R.id.stop_voice_record)
    void onStopVoiceRecord() {
        presenter.stopVoicePlay()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> showEditor(), RxUtils.silentError());
    }

    @OnClick(R.id.delete_voice_record)
    void onDeleteVoiceRecord() {
        // Deleting asks for confirmation first, and the recording is only deleted after a positive
        // answer.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.alert_will_delete_voice_memo)
                .setPositiveButton(R.string.action_confirm, (dialog, which) -> {
                    dialog.dismiss();
                    presenter.deleteVoiceRecord()
                            .compose(bindToLifecycle())
                            .compose(RxUtils.mainAsync())
                            .subscribe(v -> showEditor(), RxUtils.silentError());
                })
                .setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @OnClick(R.id.play_voice_record)
    void onToggleVoicePlay() {
        // The emitted flag selects the button directly. onVoicePlayStateChanged also sets it when
        // playback changes by itself.
        presenter.toggleVoiceMemoPlay()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(togglePlayVoiceButton::setSelected, RxUtils.silentError());
    }

    private void openImagePicker() {
        // appendImageButton is passed to the helper along with the callback.
        pickImageHelper.openDefaultMenu(getActivity(), appendImageButton, new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> list) {
                List<String> imagePaths = new ArrayList<>();
                for (ChosenImage chosenImage : list) {
                    // Each picked image's original path is collected and handed on as one batch.
                    imagePaths.add(chosenImage.getOriginalPath());
                }
                compressImages(imagePaths);
            }

            @Override
            public void onError(String s) {
                QuickToast.show(s);
            }
        });
    }

    private void compressImages(List<String> paths) {
        final ProgressDialog progressDialog = M2GProgressDialog.show(getActivity());
        // The progress dialog closes on the first emission or on an error. The emitted value
        // itself is ignored.
        presenter.appendImageFiles(paths)
                .compose(RxUtils.mainAsync())
                .compose(bindToLifecycle())
                .doOnNext(v -> progressDialog.dismiss())
                .doOnError(e -> progressDialog.dismiss())
                .subscribe(v -> { }, RxUtils.silentError());
    }

    private void showEditor() {
        bottomBarContainer.setVisibility(View.VISIBLE);
        recordVoiceContainer.setVisibility(View.GONE);
        playVoiceContainer.setVisibility(View.GONE);
    }

    private void showRecordVoice() {
        bottomBarContainer.setVisibility(View.GONE);
        recordVoiceContainer.setVisibility(View.VISIBLE);
        playVoiceContainer.setVisibility(View.GONE);
    }

    private void showPlayVoice() {
        bottomBarContainer.setVisibility(View.GONE);
        recordVoiceContainer.setVisibility(View.GONE);
        playVoiceContainer.setVisibility(View.VISIBLE);
    }

    private class EditorMemoView extends SimpleMemoView {
        @Override
        public void setSaveEnabled(boolean enabled) {
            // Save is only enabled when the presenter says so.
            saveButton.setEnabled(enabled);
        }

        @Override
        public void setImageItems(@NonNull List<? extends ResourceItem> items) {
            // The image button is marked selected and the grid is shown only when there is at
            // least one image.
            appendImageButton.setSelected(!items.isEmpty());
            recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            // A raw cast lets the wildcard list pass to the adapter, which copies it.
            imageMemoAdapter.setImageItems((List) items);
        }

        @Override
        public void setHasVoiceMemo(boolean hasVoiceMemo) {
            appendAudioButton.setSelected(hasVoiceMemo);
            // The save-record button needs an existing voice memo.
            saveVoiceRecordButton.setEnabled(hasVoiceMemo);
        }

        @Override
        public void setVoiceRecording(boolean recording) {
            voiceRecordButton.setSelected(recording);
        }

        @Override
        public void onVoiceRecordDurationChanged(int milliseconds) {
            // The recording length sets the seek bar range and both duration labels. getSecText
            // gets whole seconds, so 65,400 ms shows as 65.
            voiceSeekBar.setMax(milliseconds);
            voiceRecordDurationView.setText(CommonUtils.getSecText(milliseconds / 1000));
            voicePlayDurationView.setText(CommonUtils.getSecText(milliseconds / 1000));
        }

        @Override
        public void onVoicePlayStateChanged(@NonNull RxMediaPlayer.State state) {
            togglePlayVoiceButton.setSelected(state.isStarted());
        }

        @Override
        public void onVoicePlayPositionChanged(int milliseconds) {
            // Progress and the bar's max share the same millisecond scale.
            voiceSeekBar.setProgress(milliseconds);
            voicePlayPositionView.setText(CommonUtils.getSecText(milliseconds / 1000));
        }

        @Override
        public void onVoicePlayDurationChanged(int duration) {
            // When the playback duration arrives, it replaces the seek bar range set from the
            // recording length.
            voiceSeekBar.setMax(duration);
            voicePlayDurationView.setText(CommonUtils.getSecText(duration / 1000));
        }
    }
}
