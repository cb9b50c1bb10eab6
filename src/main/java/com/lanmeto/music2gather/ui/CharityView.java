/*
 * Shows a rotating light behind a container and plays two chained reveal and hide animations on
 * demand. The constructor inflates the layout, binds the three views and starts the rotate
 * animation on the light at once. startAnimation grows the container from nothing and then lifts
 * the coin target upward. stopAnimation slides the coin target back down and then shrinks the
 * container away. Each returns a cold Observable: no animation runs until it is subscribed, each
 * subscription replays the whole sequence, and the single null item and completion arrive only
 * after the last step ends.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.helper.CommonUtils;

import rx.Observable;
import rx.Subscriber;

import timber.log.Timber;

public class CharityView extends FrameLayout {
  private static final long ANIMATION_DURATION = 500;

  @BindView(R.id.lightImageView)
  ImageView lightImageView;

  @BindView(R.id.container)
  View container;

  @BindView(R.id.coinTarget)
  View coinTarget;

  public CharityView(@NonNull Context context) {
    this(context, null);
  }

  public CharityView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CharityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Binding must follow inflation, since the bound fields can only be filled once the layout's
    // views exist under this view.
    ButterKnife.bind(this, inflate(context, R.layout.view_charity, this));

    Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
    lightImageView.startAnimation(anim);
  }

  @NonNull
  public Observable<Void> stopAnimation() {
    // Steps are wired back to front: shrink is built first so the slide's end listener can start
    // it.
    return Observable.create((Subscriber<? super Void> subscriber) -> {
      Animation shrink = new ScaleAnimation(
          1f, 0f, 1f, 0f,
          Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
      shrink.setDuration(ANIMATION_DURATION);
      shrink.setRepeatCount(0);
      // Fill-after keeps the container at zero scale once done, so it stays hidden instead of
      // springing back to full size.
      shrink.setFillAfter(true);
      shrink.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          subscriber.onNext(null);
          subscriber.onCompleted();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      shrink.setInterpolator(new BounceInterpolator());

      Animation slideBack = new TranslateAnimation(
          0, 0, CommonUtils.dp2Px(getContext(),-100), 0);
      slideBack.setDuration(ANIMATION_DURATION);
      slideBack.setRepeatCount(0);
      slideBack.setFillAfter(true);
      slideBack.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          container.startAnimation(shrink);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      coinTarget.startAnimation(slideBack);
    });
  }

  @NonNull
  public View getCoinTarget() {
    return this.coinTarget;
  }

  @NonNull
  public Observable<Void> startAnimation() {
    // Logs when the Observable is built, not when it is subscribed.
    Timber.d("CharityView:startAnimation");
    return Observable.create((Subscriber<? super Void> subscriber) -> {
      Animation rise = new TranslateAnimation(
          0, 0, 0, CommonUtils.dp2Px(getContext(),-100));
      rise.setDuration(ANIMATION_DURATION);
      rise.setRepeatCount(0);
      rise.setFillAfter(true);
      rise.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          subscriber.onNext(null);
          subscriber.onCompleted();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      Animation grow = new ScaleAnimation(
          0f, 1f, 0f, 1f,
          Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
      grow.setDuration(ANIMATION_DURATION);
      grow.setRepeatCount(0);
      grow.setInterpolator(new BounceInterpolator());
      grow.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          coinTarget.startAnimation(rise);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      container.startAnimation(grow);
    });
  }
}
