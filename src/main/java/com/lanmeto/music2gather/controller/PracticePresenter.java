/*
 * Runs one practice session for a course: accompaniment playback, optional audio recording, a
 * play-position clock and the metronome, with their state published to any attached PracticeView.
 * State is kept in BehaviorSubjects, so each view attached through takeView gets the current
 * values at once and then every change, on the main thread. togglePractice picks start or stop.
 * startPractice opens a recording file and starts the accompaniment before switching to
 * PRACTICING. stopPractice chains stopping playback, stopping the recorder, saving a local Realm
 * record and, when online, uploading it. After a successful upload the local file and record are
 * deleted and the returned summary goes to the callback.
 */
package com.lanmeto.music2gather.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.data.api.model.CourseDetail;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.data.store.RLMPractice;
import com.lanmeto.music2gather.helper.AudioRecorder;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.helper.RxMediaPlayerHelper;
import com.lanmeto.music2gather.options.PracticeState;
import com.lanmeto.music2gather.options.ProductType;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.view.PracticeView;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class PracticePresenter {
  /**
   * Plays the accompaniment from dataSource; disabling accompaniment mutes it by volume rather
   * than stopping it.
   */
  private final RxMediaPlayer accompanimentPlayer = new RxMediaPlayer();
  /**
   * Current session state, starting as IDLE; startPractice and stopPractice publish to it and
   * views observe it.
   */
  private final BehaviorSubject<PracticeState> practiceStateSubject = BehaviorSubject.create(PracticeState.IDLE);
  private final BehaviorSubject<Boolean> accompanimentEnableSubject = BehaviorSubject.create(true);
  /**
   * Elapsed play position in milliseconds, advanced by the sampling timer; it starts at 0.
   */
  private final BehaviorSubject<Integer> positionSubject = BehaviorSubject.create(0);
  private final BehaviorSubject<Boolean> btPedalSubject = BehaviorSubject.create(false);
  private final BehaviorSubject<Boolean> audioRecordEnabledSubject = BehaviorSubject.create(false);
  /**
   * One subscription group per attached view, so dropView can cancel exactly that view's updates.
   */
  private final Map<PracticeView, CompositeSubscription> viewCompositeSubscriptionMap = new HashMap<>();
  private final MetronomePlayer metronomePlayer;
  @NonNull private final CourseDetail course;
  private final ProductType type;
  private final Action1<JSON.PracticeSummary> onPracticeSummaryUpdated;
  @Inject ApiManager apiManager;
  @Inject PrefsHelper prefsHelper;
  /**
   * Clock tick subscription; null until the first session starts.
   */
  private Subscription timerSubscription;
  /**
   * Wall-clock time of the previous tick, so each tick adds only the time passed since then.
   */
  private long previousTimestamp;
  /**
   * Recording of the current session; it stays set after stopping until an upload deletes it,
   * because uploadPractice sends this file.
   */
  @Nullable private File tempAudioRecordFile;
  /**
   * Accompaniment source; null or empty means there is no accompaniment, which turns off toggling
   * and playback.
   */
  private String dataSource;
  private AudioRecorder audioRecorder = new AudioRecorder();

  PracticePresenter(@NonNull ProductType type, @NonNull CourseDetail course, Action1<JSON.PracticeSummary> onPracticeSummaryUpdated) {
    // Injection has to come first, because the metronome and the two preference reads below need
    // prefsHelper.
    M2GApp.getInjector().inject(this);
    metronomePlayer = new MetronomePlayer(prefsHelper);
    this.type = type;
    this.course = course;
    this.onPracticeSummaryUpdated = onPracticeSummaryUpdated;
    // The subjects are seeded from stored preferences so the first view shows the saved settings.
    btPedalSubject.onNext(prefsHelper.isBluetoothPedalEnabled());
    audioRecordEnabledSubject.onNext(prefsHelper.isAudioRecordEnabled());
    // When the accompaniment finishes on its own, the session is ended through stopPractice, so
    // the recording and the clock are stopped too.
    accompanimentPlayer.stateChanges()
            .filter(state -> RxMediaPlayer.State.PLAYBACK_COMPLETED == state)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(state -> stopPractice().subscribe(s -> {}, RxUtils.silentError()), RxUtils.silentError());
  }

  public void setBluetoothPedalEnabled(boolean enabled) {
    // Writes and notifies only on a real change, so views don't get duplicate events.
    if (prefsHelper.isBluetoothPedalEnabled() != enabled) {
      prefsHelper.setBluetoothPedalEnabled(enabled);
      btPedalSubject.onNext(enabled);
    }
  }

  @NonNull
  private Observable<Boolean> bluetoothPedalEnableChanges() {
    return btPedalSubject.asObservable();
  }

  @NonNull
  public MetronomePlayer getMetronomePlayer() {
    return metronomePlayer;
  }

  public void takeView(@NonNull PracticeView view) {
    // Availability is read from dataSource only at attach time.
    view.setAccompanimentAvailable(hasAccompaniment());

    // Every source below is backed by a behavior subject, so each subscription delivers the
    // current value immediately.
    CompositeSubscription subscription = new CompositeSubscription();
    subscription.add(accompanimentEnabledChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::setAccompanimentEnabled, RxUtils.silentError()));
    subscription.add(practicingChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::setPracticeState));
    subscription.add(metronomePlayer.stateChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::onMetronomeStateChanged));
    subscription.add(metronomePlayer.bpmChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::onBPMChanged));
    subscription.add(bluetoothPedalEnableChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::onBluetoothPedalEnableChanged));
    subscription.add(audioRecordEnabledSubject.asObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::onAudioRecordEnabledChanged));
    viewCompositeSubscriptionMap.put(view, subscription);
  }

  public void dropView(@NonNull PracticeView view) {
    // Dropping a view that was never attached does nothing.
    if (viewCompositeSubscriptionMap.containsKey(view)) {
      viewCompositeSubscriptionMap.get(view).unsubscribe();
      viewCompositeSubscriptionMap.remove(view);
    }
  }

  void setDataSource(@NonNull String dataSource) {
    this.dataSource = dataSource;
  }

  private boolean hasAccompaniment() {
    return !TextUtils.isEmpty(dataSource);
  }

  @NonNull
  private Observable<Boolean> accompanimentEnabledChanges() {
    return accompanimentEnableSubject.asObservable();
  }

  public void toggleAudioRecord() {
    // Ignored mid-session: stopPractice rereads the preference to decide whether to finish a
    // recording, so flipping it while practicing would change how that session ends.
    if (!isPracticing()) {
      boolean enable = !audioRecordEnabledSubject.getValue();
      audioRecordEnabledSubject.onNext(enable);
      prefsHelper.setAudioRecordEnabled(enable);
    }
  }

  @NonNull
  private Observable<PracticeState> practicingChanges() {
    return practiceStateSubject.asObservable();
  }

  void toggleAccompaniment() {
    if (hasAccompaniment()) {
      // Muting by volume keeps the accompaniment playing in step, so it can be unmuted without
      // restarting.
      boolean enableAccompaniment = !accompanimentEnableSubject.getValue();
      if (enableAccompaniment) {
        accompanimentPlayer.setVolume(1.0f);
      } else {
        accompanimentPlayer.setVolume(0.0f);
      }
      accompanimentEnableSubject.onNext(enableAccompaniment);
    }
  }

  public boolean isPracticing() {
    return practiceStateSubject.getValue() == PracticeState.PRACTICING;
  }

  @NonNull
  Observable<PracticeState> togglePractice(@NonNull Context context, int courseIndex) {
    if (isPracticing()) {
      return stopPractice();
    } else {
      return startPractice(context, courseIndex);
    }
  }

  @NonNull
  private Observable<PracticeState> startPractice(@NonNull Context context, int courseIndex) {
    // Nothing here runs until the returned observable is subscribed; the recorder starts inside
    // the subscription.
    return Observable.create((Subscriber<? super PracticeState> subscriber) -> {
      try {
        if (prefsHelper.isAudioRecordEnabled()) {
          tempAudioRecordFile = CommonUtils.createPracticeFile(context, courseIndex);
          // A null file only logs an error, and the session still starts without recording.
          if (tempAudioRecordFile != null) {
            Timber.v("建立錄音檔:%s", tempAudioRecordFile.getAbsolutePath());
            audioRecorder.start(tempAudioRecordFile.getAbsolutePath());
          } else {
            Timber.e("Failed to create audio record file.");
          }
        }
        subscriber.onNext(PracticeState.PRACTICING);
        subscriber.onCompleted();
      } catch (Exception e) {
        if (!subscriber.isUnsubscribed()) { subscriber.onError(e); }
      }
    }).flatMap(state -> {
              // PRACTICING is passed on only after the accompaniment has started, so the view
              // state and the clock begin together with playback.
              if (hasAccompaniment()) {
                return RxMediaPlayerHelper.start(accompanimentPlayer, dataSource).map(player -> state);
              } else {
                return Observable.just(state);
              }
            }
    ).doOnNext(practiceStateSubject::onNext)
            .doOnNext(state -> startPositionSamplingTimer());
  }

  @NonNull
  Observable<PracticeState> stopPractice() {
    // The metronome is switched off on every stop request, even when no session is running.
    if (metronomePlayer.isOn()){
      metronomePlayer.toggleState();
    }
    // When not practicing, IDLE is returned at once without touching the player, recorder or
    // storage.
    if (!isPracticing()) {
      return Observable.just(PracticeState.IDLE);
    } else {
      Observable<PracticeState> observable = stopAccompaniment();

      // Order matters here: the recorder is stopped to finish the file before the local record
      // pointing at it is saved and the file is uploaded. take(1) uses only the current
      // connectivity reading; when offline, the record and the file stay on the device.
      if (prefsHelper.isAudioRecordEnabled()) {
        observable = observable.flatMap(state -> stopRecording())
                .flatMap(state -> createLocalPracticeData())
                .flatMap(v -> ReactiveNetwork.observeInternetConnectivity().take(1))
                .flatMap(isConnectedToInternet -> {
                  if (isConnectedToInternet) {
                    return uploadPractice();
                  } else {
                    return Observable.just(PracticeState.IDLE);
                  }
                });
      }

      // The clock stops on success or error, but the state returns to IDLE only on success;
      // results are delivered on the io scheduler.
      return observable
              .doOnNext(state -> stopPositionSamplingTimer())
              .doOnError(e -> stopPositionSamplingTimer())
              .doOnNext(practiceStateSubject::onNext)
              .observeOn(Schedulers.io());
    }
  }

  @NonNull
  private Observable<PracticeState> stopAccompaniment() {
    if (hasAccompaniment()) {
      // Maps the stopped player to IDLE so both branches emit the same type.
      return RxMediaPlayerHelper.stop(accompanimentPlayer).map(player -> PracticeState.IDLE);
    } else {
      return Observable.just(PracticeState.IDLE);
    }
  }

  @NonNull
  private Observable<PracticeState> stopRecording() {
    return  Observable.create((Subscriber<? super PracticeState> subscriber) -> {
      if (prefsHelper.isAudioRecordEnabled()) {
        audioRecorder.stop();
      }
      subscriber.onNext(PracticeState.IDLE);
      subscriber.onCompleted();
    });
  }

  @NonNull
  private Observable<Void> createLocalPracticeData() {
    return Observable.create((Subscriber<? super Void> subscriber) -> {
      // The path stays empty when no file was created, so a record is still saved without a
      // recording.
      String recordFilePath = "";
      if (tempAudioRecordFile != null) {
        recordFilePath = tempAudioRecordFile.getAbsolutePath();
      }
      Timber.v("建立Local練習記錄:%s", recordFilePath);
      // A Realm instance for this thread, closed in the finally block.
      Realm realm = Realm.getDefaultInstance();
      try {
        realm.beginTransaction();
        RLMPractice practice = realm.createObject(RLMPractice.class);
        practice.pid = course.getId();
        practice.type = type.toString();
        practice.uid = prefsHelper.getUid();
        practice.timestamp = System.currentTimeMillis();
        practice.uuid = UUID.randomUUID().toString();
        practice.filePath = recordFilePath;
        realm.commitTransaction();
      } finally {
        // A transaction is still open here only if something threw before the commit, so the
        // partial write is rolled back.
        if (realm.isInTransaction()) {
          realm.cancelTransaction();
        }
        realm.close();
      }
      // A single null works as a done signal for the next flatMap step.
      subscriber.onNext(null);
      subscriber.onCompleted();
    });
  }

  @NonNull
  private Observable<PracticeState> uploadPractice() {
    // The recording file is sent as it is; it is null when no recording was made.
    return apiManager.addPractice(type, course.getId(), tempAudioRecordFile)
            .doOnNext((JSON.PracticeSummary practiceSummary) -> {
              Timber.v("上傳練習紀錄成功");
              Realm realm = Realm.getDefaultInstance();
              try {
                // The local record is looked up by user, product type and course id; if none is
                // found, the file is kept as well.
                RLMPractice localPractice = RLMPractice.find(realm, prefsHelper.getUid(), type, course.getId());
                if (localPractice != null) {
                  try {
                    // A failed file deletion is only logged, and the local record is still
                    // deleted.
                    if (tempAudioRecordFile != null) {
                      FileUtils.forceDelete(tempAudioRecordFile);
                      // Cleared so that a later stop doesn't reuse a deleted file.
                      tempAudioRecordFile = null;
                      Timber.v("刪除本地端的紀錄");
                    }
                  } catch (IOException e) {
                    e.printStackTrace();
                    Timber.e(e.toString());
                  }
                  realm.beginTransaction();
                  localPractice.deleteFromRealm();
                  realm.commitTransaction();
                }
              } finally {
                if (realm.isInTransaction()) {
                  realm.cancelTransaction();
                }
                realm.close();
              }
              if (onPracticeSummaryUpdated != null){
                onPracticeSummaryUpdated.call(practiceSummary);
              }
            })
            .map(r -> PracticeState.IDLE);
  }

  private void startPositionSamplingTimer() {
    stopPositionSamplingTimer();
    previousTimestamp = System.currentTimeMillis();
    // Ticks about every 33 ms, but each tick adds the real elapsed time, not 33, so timing jitter
    // doesn't accumulate: with the previous tick at 1000 and now at 1034, a position of 500
    // becomes 534.
    timerSubscription = Observable.interval(33, TimeUnit.MILLISECONDS).map(i -> {
              long currentTimestamp = System.currentTimeMillis();
              long timeDiff = currentTimestamp - previousTimestamp;
              int nextPosition = positionSubject.getValue() + (int) timeDiff;
              previousTimestamp = currentTimestamp;
              return nextPosition;
            }
    ).subscribe(positionSubject::onNext);
  }

  private void stopPositionSamplingTimer() {
    // Does nothing when no timer was ever started or when it is already stopped.
    if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
      timerSubscription.unsubscribe();
    }
  }

}
