/*
 * Shows one memo, chosen by the type, bundle id and memo id in the launching intent, and lets the
 * user edit its title and text, attach images and a voice recording, save it, or delete it. The
 * screen mode lives in stateContext, which holds one of four State objects; each one's doAction
 * reconfigures the views for that mode. The presenter owns voice recording, playback and image
 * files, and reports back through a MyMemoView that is registered in onResume and dropped in
 * onPause. Server calls go through getApiManager(). Each one runs through RxUtils.mainAsync() and
 * is bound to the activity lifecycle.
 */
package com.lanmeto.music2gather.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.adpater.ImageMemoAdapter;
import com.lanmeto.music2gather.controller.MemoPresenter;
import com.lanmeto.music2gather.data.ResourceItem;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.fsm.State;
import com.lanmeto.music2gather.fsm.StateContext;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.helper.PickImageHelper;
import com.lanmeto.music2gather.helper.QuickToast;
import com.lanmeto.music2gather.helper.SimpleMemoView;
import com.lanmeto.music2gather.options.ProductType;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.M2GProgressDialog;
import com.lanmeto.music2gather.ui.NavigationBar;
import com.lanmeto.music2gather.view.MemoView;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class MemoDetailActivity extends BaseActivity {
    /**
     * Injected in onCreate, before its first use in presenter.reset.
     */
    @Inject
    MemoPresenter presenter;

    @BindView(R.id.head_day) TextView headDayTextView;
    @BindView(R.id.head_month) TextView headMonthTextView;
    @BindView(R.id.date_time) TextView updateTimeTextView;
    @BindView(R.id.memo_content) TextView memoContentTextView;
    @BindView(R.id.memo_content_edit) EditText memoContentEditText;
    @BindView(R.id.title) TextView titleTextView;
    @BindView(R.id.title_edit) EditText titleEditText;

    @BindView(R.id.append_audio) ImageButton appendAudioButton;
    @BindView(R.id.append_image) ImageButton appendImageButton;
    @BindView(R.id.voice_record_toggle) ImageButton voiceRecordButton;
    @BindView(R.id.voice_seek_bar) SeekBar voiceSeekBar;
    @BindView(R.id.voice_play_position) TextView voicePlayPositionView;
    @BindView(R.id.voice_play_duration) TextView voicePlayDurationView;
    @BindView(R.id.voice_record_duration) TextView voiceRecordDurationView;
    @BindView(R.id.play_voice_record) ImageButton togglePlayVoiceButton;

    @BindView(R.id.navigation_bar) NavigationBar navigationBar;
    @BindView(R.id.save_voice_record) Button saveVoiceRecordButton;
    @BindView(R.id.bottom_bar_container) View bottomBarContainer;
    @BindView(R.id.play_voice_record_container) View playVoiceContainer;
    @BindView(R.id.record_voice_container) View recordVoiceContainer;
    @BindView(R.id.delete_memo) ImageButton deleteMemoButton;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    private ImageMemoAdapter imageMemoAdapter;

    private PickImageHelper pickImageHelper;

    /**
     * Holds the current mode. setHasVoiceMemo compares it by identity with normalState and
     * editState, so those single instances must be the ones passed to setState.
     */
    @NonNull
    private StateContext stateContext = new StateContext();
    @NonNull
    private NormalState normalState = new NormalState();
    @NonNull
    private EditState editState = new EditState();
    @NonNull
    private PlayVoiceState playVoiceState = new PlayVoiceState();
    @NonNull
    private RecordVoiceState recordVoiceState = new RecordVoiceState();
    /**
     * Mode to return to when leaving the voice panels through cancel, stop or voice deletion.
     * onAppendVoiceClicked sets it to the mode that was active when the voice panel opened.
     */
    @NonNull
    private State voiceReturnState = normalState;

    /**
     * These three come from intent extras that default to 0. They identify the memo in every get,
     * update and delete call.
     */
    private ProductType type;
    private int bundleId;
    private int memoId;

    /**
     * Non-null only between onResume and onPause.
     */
    private MemoView memoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before presenter is used, and ButterKnife.bind must come before
        // reset(), because reset() writes to the bound views.
        M2GApp.getInstance().getAppComponent().inject(this);
        setContentView(R.layout.activity_memo_detail);
        ButterKnife.bind(this);
        findViewById(R.id.attachments).setVisibility(View.INVISIBLE);
        // Clears the header texts so they stay empty until fetchData delivers the memo.
        reset();
        pickImageHelper = new PickImageHelper(this);
        imageMemoAdapter = new ImageMemoAdapter(this, 0);
        // Image thumbnails are laid out in four vertical columns.
        StaggeredGridLayoutManager spanCount = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(spanCount);
        recyclerView.setAdapter(imageMemoAdapter);

        // The screen starts read-only, before any memo data arrives.
        stateContext.setState(normalState);

        Intent intent = getIntent();
        // With no intent, the presenter is not reset, nothing is fetched and type stays null.
        if (intent != null) {
            type = ProductType.from(intent.getIntExtra("type", 0));
            bundleId = intent.getIntExtra("bundle_id", 0);
            memoId = intent.getIntExtra("memo_id", 0);
            // The presenter is reset to this memo before fetchData, so the presenter calls made in
            // setMemo apply to the right memo.
            presenter.reset(type, bundleId, memoId);
            fetchData();
        }
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the picker helper receives images from the camera or gallery
        // activity it launched in openDefaultMenu.
        pickImageHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh view is created on every resume; presenter callbacks update the widgets through
        // it.
        memoView = new MyMemoView();
        presenter.takeView(memoView);
    }

    @Override
    protected void onPause() {
        // Playback is stopped on every pause, and any error is ignored. This subscription is not
        // composed with bindToLifecycle.
        presenter.stopVoicePlay()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> { }, RxUtils.silentError());
        // Drops the same instance that was passed to takeView, then clears the field.
        presenter.dropView(memoView);
        memoView = null;
        super.onPause();
    }

    @OnClick(R.id.append_audio)
    void onAppendVoiceClicked() {
        // Remembers normal or edit mode first. If a voice memo already exists, the play panel
        // opens; otherwise the record panel opens.
        voiceReturnState = stateContext.getState();
        if (presenter.getVoiceMemo() != null) {
            stateContext.setState(playVoiceState);
        } else {
            stateContext.setState(recordVoiceState);
        }
    }

    @OnClick(R.id.cancel_voice_record)
    void onCancelVoiceRecord() {
        // Returns to the remembered mode only after the presenter emits. On error the panel stays
        // open and nothing is shown.
        presenter.cancelVoiceRecord()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    stateContext.setState(voiceReturnState);
                }, RxUtils.silentError());
    }

    @OnClick(R.id.save_voice_record)
    void onSaveVoiceRecord() {
        presenter.saveVoiceRecord()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    // Opens the play panel only when the presenter emits true; on false the record
                    // panel stays visible.
                    if (v) {
                        stateContext.setState(playVoiceState);
                    }
                }, RxUtils.silentError());
    }

    @OnClick(R.id.append_image)
    void onAppendImage() {
        // The picker opens only if the camera permission is granted. No error handler is passed to
        // this subscribe.
        new RxPermissions(this)
                .request(Manifest.permission.CAMERA)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    if (v) {
                        openImagePicker();
                    }
                });
    }

    private void compressImages(List<String> list) {
        // The dialog is dismissed on the first emitted item or on an error. The result itself
        // reaches the UI through the presenter's setImageItems callback.
        final ProgressDialog progressDialog = M2GProgressDialog.show(this);
        presenter.appendImageFiles(list)
                .compose(RxUtils.mainAsync())
                .compose(bindToLifecycle())
                .doOnNext(v -> progressDialog.dismiss())
                .doOnError(e -> progressDialog.dismiss())
                .subscribe(v -> {}, RxUtils.silentError());
    }

    private void openImagePicker() {
        // The thumbnail grid is made visible before the picker opens, so appended images can
        // appear in it.
        recyclerView.setVisibility(View.VISIBLE);
        pickImageHelper.openDefaultMenu(this, appendImageButton, new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> list) {
                // Collects the original file path of each chosen image and hands the list to
                // compressImages.
                List<String> imagePaths = new ArrayList<>();
                for (ChosenImage chosenImage : list) {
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

    @OnClick(R.id.voice_stop)
    void onStopVoiceMemo() {
        // Leaves the voice panel for the remembered mode without calling the presenter.
        stateContext.setState(voiceReturnState);
    }

    @OnClick(R.id.voice_record_toggle)
    void onVoiceRecordToggle() {
        // The recording indicator is updated through the presenter's setVoiceRecording callback,
        // not through this subscription.
        presenter.toggleVoiceRecord()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> { }, RxUtils.silentError());
    }

    @OnClick(R.id.delete_memo)
    void onDeleteMemo() {
        // Playback is paused first, and the confirmation dialog is built only after the pause
        // emits; if the pause fails, no dialog appears.
        presenter.pauseVoicePlay()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.alert_delete_record);
                    builder.setPositiveButton(R.string.action_confirm, (dialog, which) -> {
                        dialog.dismiss();
                        deleteMemo();
                    });
                    builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss());
                    builder.show();
                }, RxUtils.silentError());
    }

    @OnClick(R.id.delete_voice_memo)
    void onDeleteVoiceMemo() {
        // This follows the same pause-then-confirm order as onDeleteMemo, but confirming removes
        // only the voice memo.
        presenter.pauseVoicePlay()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.alert_will_delete_voice_memo);
                    builder.setPositiveButton(R.string.action_confirm, (dialog, which) -> {
                        dialog.dismiss();
                        deleteVoiceMemo();
                    });
                    builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss());
                    builder.show();
                }, RxUtils.silentError());
    }

    @OnClick(R.id.play_voice_record)
    void onTogglePlayVoiceMemo() {
        Observable<Boolean> observable = presenter.toggleVoiceMemoPlay()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread());
        // Sets the play button from the emitted value. onVoicePlayStateChanged also drives the
        // same button.
        observable.subscribe(v -> {
            togglePlayVoiceButton.setSelected(v);
        }, RxUtils.silentError());
    }

    private void reset() {
        headDayTextView.setText(null);
        headMonthTextView.setText(null);
        titleTextView.setText(null);
        updateTimeTextView.setText(null);
        memoContentTextView.setText(null);
    }

    private void deleteVoiceMemo() {
        // After deletion the user sees a toast and returns to the mode that was active before the
        // voice panel opened.
        presenter.deleteVoiceRecord()
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe(v -> {
                    QuickToast.showSuccess(R.string.record_was_deleted);
                    stateContext.setState(voiceReturnState);
                }, RxUtils.silentError());
    }

    private void deleteMemo() {
        final ProgressDialog progressDialog = M2GProgressDialog.show(this);
        // Deletes the memo on the server and closes the screen on success. On error, RxUtils.retry
        // receives this method itself so that the request can be run again.
        getApiManager().deleteMemo(type, bundleId, memoId)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(response -> progressDialog.dismiss())
                .doOnError(e -> progressDialog.dismiss())
                .subscribe(s -> {
                    QuickToast.showSuccess(R.string.record_was_deleted);
                    finish();
                }, RxUtils.retry(this, this::deleteMemo));
    }

    private void updateMemo() {
        // Text is read from the edit fields. The images appended so far and the voice record are
        // taken from the presenter and sent with the update.
        String name = titleEditText.getText().toString();
        String content = memoContentEditText.getText().toString();
        final ProgressDialog progressDialog = M2GProgressDialog.show(this);
        List<File> images = presenter.getAppendedImageFiles();
        File voice = presenter.getVoiceRecord();
        getApiManager().updateMemo(type, bundleId, memoId, name, content, images, voice)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(u -> progressDialog.dismiss())
                .doOnError(e -> progressDialog.dismiss())
                .subscribe(this::onMemoUpdated, RxUtils.retry(this, this::updateMemo));
    }

    /**
     * Shows the memo returned by the server, then leaves edit mode.
     */
    private void onMemoUpdated(JSON.Memo memo) {
        setMemo(memo);
        stateContext.setState(normalState);
        QuickToast.showSuccess(R.string.record_updated);
    }

    private void fetchData() {
        getApiManager().getMemo(type, bundleId, memoId)
                .compose(RxUtils.mainAsync())
                .compose(bindToLifecycle())
                .subscribe(this::setMemo, RxUtils.silentError());
    }

    private void setMemo(JSON.Memo memo) {
        // The presenter's images are cleared first and then refilled from the memo's image and
        // voice paths. This runs after the initial fetch and again after each update.
        presenter.clearAllImages();
        presenter.setCloudImagePaths(memo.getImages());
        presenter.setCloudVoiceMemoPath(memo.getVoiceMemo());
        titleTextView.setText(memo.getTitle());
        memoContentTextView.setText(memo.getComment());
        // Uses the default locale's date-time format. The month and day headers are derived from
        // the same createdAt value.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        updateTimeTextView.setText(dateFormat.format(memo.getCreatedAt()));

        headMonthTextView.setText(CommonUtils.getMonthAbbre(this, memo.getCreatedAt()));
        headDayTextView.setText(CommonUtils.getHeadDayText(memo.getCreatedAt()));
    }

    /**
     * Read-only mode. The audio button is INVISIBLE (space kept) when there is no voice memo,
     * whereas setHasVoiceMemo uses GONE in this mode. The Edit action copies the displayed texts
     * into the edit fields before switching to editState, so editing starts from the current
     * values.
     */
    private class NormalState implements State {
        @Override
        public void doAction() {
            if (presenter.getVoiceMemo() != null) {
                appendAudioButton.setVisibility(View.VISIBLE);
            } else {
                appendAudioButton.setVisibility(View.INVISIBLE);
            }
            appendImageButton.setVisibility(View.GONE);
            playVoiceContainer.setVisibility(View.GONE);

            bottomBarContainer.setVisibility(View.VISIBLE);
            recordVoiceContainer.setVisibility(View.GONE);
            deleteMemoButton.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            titleEditText.setVisibility(View.GONE);
            memoContentTextView.setVisibility(View.VISIBLE);
            memoContentEditText.setVisibility(View.GONE);
            navigationBar.setLeftButtonType(NavigationBar.ButtonType.BACK);
            navigationBar.setRightActionType(NavigationBar.ButtonType.ACTION);
            navigationBar.setRightActionEnabled(true);
            navigationBar.setRightActionText(R.string.edit);
            navigationBar.setRightAction(() -> {
                memoContentEditText.setText(memoContentTextView.getText().toString());
                titleEditText.setText(titleTextView.getText().toString());
                stateContext.setState(editState);
            });
            navigationBar.setLeftAction(MemoDetailActivity.this::finish);

            // Hides the keyboard that edit mode may have opened on the title field.
            CommonUtils.hideKeyboard(MemoDetailActivity.this, titleEditText);
        }
    }

    /**
     * Edit mode. Cancel discards the locally added images and voice memo and returns to normal
     * mode without any server call. Save runs updateMemo, and only a successful update returns to
     * normal mode.
     */
    private class EditState implements State {

        @Override
        public void doAction() {
            appendAudioButton.setVisibility(View.VISIBLE);
            appendImageButton.setVisibility(View.VISIBLE);
            playVoiceContainer.setVisibility(View.GONE);
            recordVoiceContainer.setVisibility(View.GONE);
            bottomBarContainer.setVisibility(View.VISIBLE);
            deleteMemoButton.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            titleEditText.setVisibility(View.VISIBLE);
            // Title gets focus on entering edit mode.
            titleEditText.requestFocus();
            memoContentTextView.setVisibility(View.GONE);
            memoContentEditText.setVisibility(View.VISIBLE);
            navigationBar.setLeftButtonType(NavigationBar.ButtonType.ACTION);
            navigationBar.setLeftActionText(R.string.action_cancel);
            navigationBar.setLeftAction(() -> {
                presenter.deleteLocalImages();
                presenter.deleteLocalVoiceMemo();
                stateContext.setState(normalState);
            });
            navigationBar.setRightActionType(NavigationBar.ButtonType.ACTION);
            navigationBar.setRightActionText(R.string.action_save);
            navigationBar.setRightAction(MemoDetailActivity.this::updateMemo);
        }
    }

    /**
     * Voice playback panel. It re-enables the right navigation action, which RecordVoiceState
     * disables, and hides the bottom bar.
     */
    private class PlayVoiceState implements State {

        @Override
        public void doAction() {
            navigationBar.setRightActionEnabled(true);
            recordVoiceContainer.setVisibility(View.GONE);
            playVoiceContainer.setVisibility(View.VISIBLE);
            bottomBarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Voice recording panel. The right navigation action is disabled, so Edit or Save can't run
     * while this panel is shown.
     */
    private class RecordVoiceState implements State {

        @Override
        public void doAction() {
            navigationBar.setRightActionEnabled(false);
            bottomBarContainer.setVisibility(View.GONE);
            recordVoiceContainer.setVisibility(View.VISIBLE);
            playVoiceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Presenter callbacks. The seek bar works in milliseconds, while the text labels show whole
     * seconds by integer division. For example, 65400 ms passes 65 to getSecText.
     */
    private class MyMemoView extends SimpleMemoView {
        @Override
        public void onVoicePlayPositionChanged(int milliseconds) {
            voiceSeekBar.setProgress(milliseconds);
            voicePlayPositionView.setText(CommonUtils.getSecText(milliseconds / 1000));
        }

        @Override
        public void onVoiceRecordDurationChanged(int milliseconds) {
            // A recording's duration sets both the seek bar range and both duration labels, so the
            // play panel is ready for the new recording.
            voiceSeekBar.setMax(milliseconds);
            voiceRecordDurationView.setText(CommonUtils.getSecText(milliseconds / 1000));
            voicePlayDurationView.setText(CommonUtils.getSecText(milliseconds / 1000));
        }

        @Override
        public void onVoicePlayDurationChanged(int duration) {
            voiceSeekBar.setMax(duration);
            voicePlayDurationView.setText(CommonUtils.getSecText(duration / 1000));
        }

        @Override
        public void setVoiceRecording(boolean recording) {
            voiceRecordButton.setSelected(recording);
        }

        @Override
        public void onVoicePlayStateChanged(@NonNull RxMediaPlayer.State state) {
            // Keeps the play button in step with the player, for example when playback ends on its
            // own.
            togglePlayVoiceButton.setSelected(state.isStarted());
        }

        /**
         * The selected state shows whether a voice memo exists. In normal mode the button is shown
         * only when one exists, and in edit mode it is always shown. In the voice panels its
         * visibility is left unchanged. The save button is enabled only when a recording exists.
         */
        @Override
        public void setHasVoiceMemo(boolean b) {
            appendAudioButton.setSelected(b);
            if (stateContext.getState() == normalState) {
                if (b) {
                    appendAudioButton.setVisibility(View.VISIBLE);
                } else {
                    appendAudioButton.setVisibility(View.GONE);
                }
            } else if (stateContext.getState() == editState){
                appendAudioButton.setVisibility(View.VISIBLE);
            }
            saveVoiceRecordButton.setEnabled(b);
        }

        @Override
        public void setImageItems(@NotNull List<? extends ResourceItem> list) {
            // The image button appears selected only while there is at least one image.
            if (list.isEmpty()) {
                appendImageButton.setSelected(false);
            } else {
                appendImageButton.setSelected(true);
            }
            // The list is passed to the adapter through a raw List cast.
            imageMemoAdapter.setImageItems((List) list);
        }
    }
}
