/*
 * Holds the editing state of one memo and pushes every change to each attached view. Title,
 * content, recording flag, voice item and image list are each kept in a BehaviorSubject. takeView
 * subscribes a view to these subjects and to the shared player's streams, and dropView undoes
 * that. reset should run before editing, because type, pid and mid are the keys passed to the
 * remote detach calls. Recording uses a recorder that is created on demand and writes to a
 * temporary file whose item replaces the voice item. Playback goes through RxMediaPlayerHelper
 * with the single player.
 */
package com.lanmeto.music2gather.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmeto.music2gather.data.ResourceItem;
import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.helper.BitmapScaler;
import com.lanmeto.music2gather.helper.RxMediaPlayerHelper;
import com.lanmeto.music2gather.options.ProductType;
import com.lanmeto.music2gather.options.ResourceFrom;
import com.lanmeto.music2gather.rx.RxContinuousAudioRecorder;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.lanmeto.music2gather.view.MemoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import static com.lanmeto.music2gather.rx.RxUtils.silentError;
import static rx.android.schedulers.AndroidSchedulers.mainThread;

/**
 * 编辑备录的Presenter
 */
@Singleton
public class MemoPresenter {
    /*** 音频播放器 */
    @NonNull
    private RxMediaPlayer player = new RxMediaPlayer();
    /*** 连续录音机 */
    @Nullable
    private RxContinuousAudioRecorder audioRecorder;
    /*** 备录标题 */
    private final BehaviorSubject<String> titleSubject = BehaviorSubject.create("");
    /*** 备录内容 */
    private final BehaviorSubject<String> contentSubject = BehaviorSubject.create("");
    /*** 音频录音状态 */
    private final BehaviorSubject<Boolean> voiceRecordingSubject = BehaviorSubject.create(false);
    /*** 音频文件 */
    private final BehaviorSubject<ResourceItem> voiceItemSubject = BehaviorSubject.create(ResourceItem.nullItem);
    /*** 图片文件 */
    private final BehaviorSubject<List<ResourceItem>> imagesSubject = BehaviorSubject.create(new ArrayList<>());
    /*** 录音时长的订阅 */
    private Subscription voiceRecordDurationSubscription;
    /*** 备录view vs Subscription */
    @NonNull
    private final Map<MemoView, CompositeSubscription> viewCompositeSubscriptionMap = new HashMap<>();

    /*** 上下文 */
    private Context context;
    /*** ApiManager */
    private ApiManager apiManager;
    /*** 备录类型 */
    private ProductType type;
    /*** 备录所属的产品ID */
    private int pid;
    /*** 当前编辑的备录id */
    private int mid;

    /**
     * Receives the context and ApiManager by injection; MemoPresenter_Factory calls this
     * constructor with both.
     */
    @Inject
    public MemoPresenter(Context context, ApiManager apiManager) {
        this.context = context;
        this.apiManager = apiManager;
    }

    /**
     * 重置备录数据
     *
     * @param type 备录类型
     * @param pid 所属的产品id
     * @param mid 将要编辑备录的id
     */
    public void reset(ProductType type, final int pid, final int mid) {
        // These keys are only read by the remote detach calls. The title and content subjects are
        // not cleared here, so they keep the values from the previous memo.
        this.type = type;
        this.pid = pid;
        this.mid = mid;
        voiceItemSubject.onNext(ResourceItem.nullItem);
        //images
        clearAllImages();
    }

    /**
     * 接管view，让view接收各种数据通知
     *
     * @param view 备录的展示view
     */
    public void takeView(@NonNull MemoView view) {
        if (!viewCompositeSubscriptionMap.containsKey(view)) {
            // A view that is already registered is skipped, so calling takeView twice does not
            // double its subscriptions. BehaviorSubjects replay their current value on subscribe,
            // so a new view is filled at once, and every stream is observed on the main thread.
            CompositeSubscription compositeSubscription = new CompositeSubscription();
            //Audio播放进度
            Observable<Integer> positionChanges = player.positionChanges().observeOn(mainThread());
            compositeSubscription.add(positionChanges.subscribe(view::onVoicePlayPositionChanged));
            //Audio总时长
            Observable<Integer> durationChanges = player.durationChanges().observeOn(mainThread());
            compositeSubscription.add(durationChanges.subscribe(view::onVoicePlayDurationChanged, silentError()));
            //Audio状态
            Observable<RxMediaPlayer.State> stateChanges = player.stateChanges().observeOn(mainThread());
            compositeSubscription.add(stateChanges.subscribe(view::onVoicePlayStateChanged, silentError()));
            //save is enabled only when the title is not empty
            Observable<Boolean> saveEnabled = titleSubject.asObservable().observeOn(mainThread()).map(str -> !TextUtils.isEmpty(str));
            // An empty title maps to false; for example "" disables save and "a" enables it.
            compositeSubscription.add(saveEnabled.subscribe(view::setSaveEnabled, silentError()));
            //images changes
            Observable<List<ResourceItem>> imageItems = imagesSubject.asObservable().observeOn(mainThread());
            compositeSubscription.add(imageItems.subscribe(view::setImageItems, silentError()));
            //hasVoiceMemos changes
            Observable<Boolean> hasVoiceMemo = voiceItemSubject.asObservable().observeOn(mainThread()).map(memo -> memo != null);
            compositeSubscription.add(hasVoiceMemo.subscribe(view::setHasVoiceMemo, silentError()));
            //VoiceItemsRecording change
            Observable<Boolean> voiceRecording = voiceRecordingSubject.asObservable().observeOn(mainThread());
            compositeSubscription.add(voiceRecording.subscribe(view::setVoiceRecording, silentError()));
            // One composite per view lets dropView cancel all of its streams at once. The map's
            // keys are also the views that setAudioRecordDuration notifies.
            viewCompositeSubscriptionMap.put(view, compositeSubscription);
        }
    }

    /**
     * 放弃view，view会取消接收各种数据通知
     *
     * @param view 备录的展示view
     */
    public void dropView(@NonNull MemoView view) {
        if (viewCompositeSubscriptionMap.containsKey(view)) {
            // Unsubscribing before removal stops the view from receiving further callbacks.
            viewCompositeSubscriptionMap.get(view).unsubscribe();
            viewCompositeSubscriptionMap.remove(view);
        }
    }

    /**
     * 设置备录标题
     *
     * @param title 标题
     */
    public void setTitle(@NonNull String title) {
        // Emits only on a real change, so setting the same text again notifies no one. The initial
        // value "" keeps getValue non-null for equals.
        if (!titleSubject.getValue().equals(title)) {
            titleSubject.onNext(title);
        }
    }

    /**
     * 设置备录详细
     *
     * @param comment 详细
     */
    public void setContent(@NonNull String comment) {
        if (!contentSubject.getValue().equals(comment)) {
            contentSubject.onNext(comment);
        }
    }

    /**
     * 设置云端的图片地址
     *
     * @param paths 图片地址
     */
    public void setCloudImagePaths(@NonNull List<String> paths) {
        // The subject's current list is mutated in place and re-emitted, so new items go after the
        // existing ones and repeated paths appear twice.
        List<ResourceItem> items = imagesSubject.getValue();
        for (String path : paths) {
            items.add(ResourceItem.createCloudResourse(path));
        }
        imagesSubject.onNext(items);
    }

    /**
     * 设置云端的音频地址
     *
     * @param path 音频地址
     */
    public void setCloudVoiceMemoPath(@Nullable String path) {
        // A null or empty path clears the voice item back to nullItem.
        ResourceItem voiceMemo = ResourceItem.nullItem;
        if (path != null && !TextUtils.isEmpty(path)) {
            voiceMemo = ResourceItem.createCloudResourse(path);
        }
        voiceItemSubject.onNext(voiceMemo);
    }

    /**
     * 该方法会压缩图片文件，然后添加到图片列表
     *
     * @param prerotatedFilePaths 照片的原文件地址
     */
    public Observable<Void> appendImageFiles(@NonNull List<String> prerotatedFilePaths) {
        // Nothing runs until subscription, and the work runs on whichever scheduler the caller
        // subscribes on.
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // The subject's own list is appended to. If a later file fails, items added for
                // earlier files stay in that list even though no new value is emitted.
                List<ResourceItem> value = imagesSubject.getValue();
                try {
                    for (String filePath : prerotatedFilePaths) {
                        File prerotatedFile = new File(filePath);
                        //compress the image
                        BitmapScaler scaler = new BitmapScaler(prerotatedFile, 800);
                        Bitmap origin = scaler.getScaled();
                        //overwrite
                        FileOutputStream os = new FileOutputStream(prerotatedFile);
                        try {
                            origin.compress(Bitmap.CompressFormat.JPEG, 80, os);
                        } finally {
                            // Closing in finally releases the stream even when compress throws.
                            os.close();
                        }
                        //add items
                        value.add(ResourceItem.createLocalResource(filePath));
                    }
                    //save images!!!
                    imagesSubject.onNext(value);
                    // The subject is updated even if the caller has unsubscribed; only the
                    // completion events are skipped.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                } catch (Exception fileNotFound) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(fileNotFound);
                    }
                }
            }
        });
    }

    /**
     * @return 获得新添加的本地图片文件
     */
    @NonNull
    public List<File> getAppendedImageFiles() {
        // Keeps list order. For example, [REMOTE a, LOCAL b, LOCAL c] gives the files for b and c.
        List<File> appended = new ArrayList<>();
        for (ResourceItem item : imagesSubject.getValue()) {
            if (item.from == ResourceFrom.LOCAL) {
                appended.add(new File(item.path));
            }
        }
        return appended;
    }

    /**
     * @param index 将要被删除的图片的下标位
     */
    @NonNull
    public Observable<List<ResourceItem>> deleteImage(final int index) {
        // index must be within the list's bounds, or get throws before any request is made.
        final List<ResourceItem> value = imagesSubject.getValue();
        ResourceItem target = value.get(index);
        // For a remote image, the local removal waits until the server call emits, so an error
        // leaves the list unchanged.
        if (ResourceFrom.REMOTE == target.from) {
            //在云端的话需要网络请求
            return apiManager
                    .detachImageMemo(type, pid, mid, target.path)
                    .doOnNext(none -> {
                        value.remove(index);
                        imagesSubject.onNext(value);
                    })
                    .map(none -> {
                        return imagesSubject.getValue();
                    });
        } else {
            // A local image is removed at once. The returned subject observable does not complete
            // and keeps emitting later list changes.
            value.remove(index);
            imagesSubject.onNext(value);
            return imagesSubject.asObservable();
        }
    }

    /**
     * @return 获取音频备录
     */
    @Nullable
    public ResourceItem getVoiceMemo() {
        return voiceItemSubject.getValue();
    }

    /**
     * @return 获得非云端的音频录音文件
     */
    @Nullable
    public File getVoiceRecord() {
        ResourceItem voice = getVoiceMemo();
        // Any item that is not REMOTE is treated as a file on disk.
        if (voice != null && voice.from != ResourceFrom.REMOTE) {
            return new File(voice.path);
        }
        return null;
    }

    /**
     * 删除本地备录图片
     */
    public void deleteLocalImages() {
        // Only REMOTE items survive, in a new list. Image files on disk are left untouched.
        List<ResourceItem> currentImages = imagesSubject.getValue();
        List<ResourceItem> toBeKeptImages = new ArrayList<>();
        //剔除本地图片
        if (currentImages != null) {
            for (ResourceItem item : currentImages) {
                if (item.from == ResourceFrom.REMOTE) {
                    toBeKeptImages.add(item);
                }
            }
        }
        //更新内容
        imagesSubject.onNext(toBeKeptImages);
    }

    /**
     * 删除本地音频备录
     */
    public void deleteLocalVoiceMemo() {
        // Only a LOCAL item's file is deleted. A remote item is cleared locally without any server
        // call.
        ResourceItem item = voiceItemSubject.getValue();
        if (item != null && item.from == ResourceFrom.LOCAL) {
            // delete audio file from local storage
            File wantToDelete = new File(item.path);
            // The log line appears only when the file existed and deletion succeeded.
            if (wantToDelete.exists() && wantToDelete.delete()) {
                Timber.v("刪除:%s", wantToDelete.getAbsolutePath());
            }
        }
        // reset the voice item
        voiceItemSubject.onNext(ResourceItem.nullItem);
        // set record duration to zero
        setAudioRecordDuration(0);
    }

    /**
     * 清除所有图片
     */
    public void clearAllImages() {
        imagesSubject.onNext(new ArrayList<>());
    }

    /**
     * 准备录音机
     */
    private RxContinuousAudioRecorder prepareAudioRecorder() {
        // 取消之前的录音时长订阅
        if (voiceRecordDurationSubscription != null && !voiceRecordDurationSubscription.isUnsubscribed()) {
            // Stops an earlier recorder's duration stream so it no longer updates the views.
            voiceRecordDurationSubscription.unsubscribe();
        }
        // 创建新录音文件并输出
        ResourceItem recordItem = ResourceItem.createLocalResource(createTempVoiceMemoFile());
        // The new temporary file becomes the voice item before recording starts, replacing any
        // previous one.
        voiceItemSubject.onNext(recordItem);
        Timber.v("CREATE Audio Recorder:%s", recordItem.path);
        // 创建录音机并订阅录音时长
        audioRecorder = new RxContinuousAudioRecorder(context, recordItem.path);
        // Each duration tick is delivered on the main thread to every registered view.
        voiceRecordDurationSubscription = audioRecorder
                .getDuration()
                .observeOn(mainThread())
                .subscribe(this::setAudioRecordDuration, silentError());
        // 返回录音机
        return audioRecorder;
    }

    /**
     * 开始&暂停录音
     *
     * @return true->开始录音; false->暂停录音
     */
    @NonNull
    public Observable<Boolean> toggleVoiceRecord() {
        // 准备录音机
        if (audioRecorder == null) {
            // The recorder is created on first use and reused until cancel or save clears it.
            try {
                audioRecorder = prepareAudioRecorder();
            } catch (Exception recorderError) {
                // Preparation failures come back as an error Observable instead of being thrown to
                // the caller.
                return Observable.error(recorderError);
            }
        }
        // The current recording state decides the direction. The result (true after start, false
        // after pause) also goes into voiceRecordingSubject for the views.
        if (audioRecorder.isRecording()) {
            // 暂停录音
            Timber.v("Pause recorder...");
            return audioRecorder.pause()
                    .map(rc -> false)
                    .doOnNext(voiceRecordingSubject::onNext);
        } else {
            // 开始录音
            Timber.v("Start recorder...");
            return audioRecorder.start()
                    .map(rc -> true)
                    .doOnNext(voiceRecordingSubject::onNext);
        }
    }

    /**
     * 取消录音
     */
    @NonNull
    public Observable<Void> cancelVoiceRecord() {
        if (audioRecorder != null) {
            // Order matters: the recorder cancels first, then the local file and duration are
            // cleared, then recording is marked false. Clearing audioRecorder last makes the next
            // toggle prepare a fresh file.
            return audioRecorder.cancel()
                    .doOnNext(rc -> deleteLocalVoiceMemo())
                    .map(r -> false)
                    .doOnNext(voiceRecordingSubject::onNext)
                    .doOnNext(r -> audioRecorder = null)
                    .map(r -> null);
        } else {
            // Without a recorder, this still clears the voice item and deletes its file only if it
            // is local.
            deleteLocalVoiceMemo();
            return Observable.just(null);
        }
    }

    /**
     * 跳转到指定位置播放音频备录
     *
     * @param milliSec 跳转的毫秒位置
     */
    @NonNull
    public Observable<Integer> seekVoicePlay(final int milliSec) {
        // Starts playback of the current voice path, seeks on the returned player, then emits the
        // requested position.
        return playVoiceMemo().flatMap(player -> player.seekTo(milliSec)).map(player -> milliSec);
    }

    /**
     * 播放音频备录
     */
    @NonNull
    private Observable<RxMediaPlayer> playVoiceMemo() {
        ResourceItem voice = voiceItemSubject.getValue();
        return RxMediaPlayerHelper.start(player, voice.path);
    }

    /**
     * @return 判断是否已经有本地录音或云端录音
     */
    public boolean hasVoiceRecord() {
        return voiceItemSubject.getValue() != null;
    }

    /**
     * 保存录音
     *
     * @return (true) 有录音;
     * (false) 没有录音
     */
    @NonNull
    public Observable<Boolean> saveVoiceRecord() {
        // Saving while recording pauses and drops the recorder, so the next toggle starts a new
        // file while the recorded item stays in voiceItemSubject. If the recorder exists but is
        // paused, it is kept.
        if (audioRecorder != null && audioRecorder.isRecording()) {
            return audioRecorder.pause()
                    .doOnNext(state -> voiceRecordingSubject.onNext(false))
                    .map(result -> true)
                    .doOnNext(result -> audioRecorder = null);
        } else if (voiceItemSubject.getValue() == null) {
            return Observable.just(false);
        } else {
            return Observable.just(true);
        }
    }

    /**
     * 删除语音备录
     */
    @NonNull
    public Observable<Void> deleteVoiceRecord() {
        // A local voice item is removed through cancelVoiceRecord. A remote one is detached on the
        // server first and cleared only when that call emits.
        ResourceItem voice = voiceItemSubject.getValue();
        if (voice == null) {
            return Observable.just(null);
        } else if (voice.from == ResourceFrom.LOCAL) {
            return cancelVoiceRecord();
        } else {
            // 同步云端
            return apiManager.detachVoiceMemo(type, pid, mid, voice.path)
                    .doOnNext(none -> voiceItemSubject.onNext(ResourceItem.nullItem))
                    .map(none -> null);
        }
    }

    /**
     * 暂停播放音频备录
     */
    @NonNull
    public Observable<Void> pauseVoicePlay() {
        // The player is mapped away, so callers only see when the pause finishes.
        return RxMediaPlayerHelper.pause(player).map(mp -> null);
    }

    /**
     * 播放/ 继续播放
     *
     * @return true->播放; false->暂停
     */
    @NonNull
    public Observable<Boolean> toggleVoiceMemoPlay() {
        final ResourceItem voice = voiceItemSubject.getValue();
        if (voice == null) {
            throw new RuntimeException("");
        }
        Timber.v("播放:%s", voice.path);
        // The emitted flag is whether the player is in the started state after the toggle.
        return RxMediaPlayerHelper.togglePausePlay(player, voice.path).map(mp -> mp.getState().isStarted());
    }

    /**
     * 停止播放音频备录
     */
    @NonNull
    public Observable<Void> stopVoicePlay() {
        return RxMediaPlayerHelper.stop(player).map(mp -> null);
    }

    /**
     * 获得现有的标题
     *
     * @return 现有的标题
     */
    @NonNull
    public String getTitle() {
        return titleSubject.getValue();
    }

    /**
     * 获得现有的内容
     *
     * @return 现有的内容
     */
    public String getComment() {
        return contentSubject.getValue();
    }

    /**
     * 在系统的公共存储创建临时输出文件，用以临时性录音
     */
    @Nullable
    private File createTempVoiceMemoFile() {
        try {
            // The current time is used as the prefix. createTempFile adds its own unique part, so
            // the real file name differs from the logged basename.
            String basename = String.valueOf(System.currentTimeMillis());
            File result = File.createTempFile(basename, ".m4a", Environment.getExternalStorageDirectory());
            Timber.v("Temp file created:%s.m4a", basename);
            return result;
        } catch (IOException ex) {
            Timber.e(ex.getMessage());
            // On an IO failure the message is logged and null is returned instead of throwing.
            return null;
        }
    }

    /**
     * 通知所有view录音时长
     *
     * @param milliSec 现有的时长
     */
    private void setAudioRecordDuration(final int milliSec) {
        // Only views registered through takeView and not yet dropped are notified.
        for (MemoView view : viewCompositeSubscriptionMap.keySet()) {
            view.onVoiceRecordDurationChanged(milliSec);
        }
    }
}
