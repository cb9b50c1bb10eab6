/*
 * An ImageViewTouch that exposes taps and zoom-animation completion as Rx observables. Each tap
 * observable installs the library's single tap listener when subscribed. Zoom completions are
 * pushed into a BehaviorSubject, so a late subscriber still gets the latest scale.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

public class ZoomableImageView extends ImageViewTouch {
  /**
   * Seeded with null, so a subscriber that arrives before any zoom first receives null; after that
   * it replays the most recent scale.
   */
  final BehaviorSubject<Float> zoomAnimationCompletedSubject = BehaviorSubject.create((Float)null);

  public ZoomableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @NonNull
  public Observable<Void> didDoubleTap () {
    // Each subscription calls setDoubleTapListener, which replaces any earlier listener, so only
    // the latest subscriber gets taps. The listener stays set after unsubscribing; the
    // isUnsubscribed check only stops delivery.
    return Observable.create (new Observable.OnSubscribe<Void> () {
      @Override
      public void call(@NonNull final Subscriber<? super Void> subscriber) {
        setDoubleTapListener(() -> {
          if (!subscriber.isUnsubscribed()){
            subscriber.onNext(null);
          }
        });
      }
    });
  }

  @NonNull
  public Observable<Void> didSingleTap () {
    // Works like didDoubleTap, but with the single-tap listener.
    return Observable.create (new Observable.OnSubscribe<Void> () {
      @Override
      public void call(@NonNull final Subscriber<? super Void> subscriber) {
        setSingleTapListener(() -> {
          if (!subscriber.isUnsubscribed()){
            subscriber.onNext(null);
          }
        });
      }
    });
  }

  public int getDefaultAnimationDuration(){
    return mDefaultAnimationDuration;
  }

  @NonNull
  public Observable<Float> getZoomAnimationCompleted(){
    return zoomAnimationCompletedSubject.asObservable();
  }

  @Override
  protected void onZoomAnimationCompleted(float scale) {
    super.onZoomAnimationCompleted(scale);
    Timber.v("onZoomAnimationCompleted:%.1f", scale);
    // Runs after the library's own handling; a scale of 2.0 is logged as "2.0" and then emitted.
    zoomAnimationCompletedSubject.onNext(scale);
  }
}
