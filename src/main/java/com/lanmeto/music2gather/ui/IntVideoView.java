/*
 * Shows video from an RxMediaPlayer on a TextureView, with a thumbnail, loading and buffer
 * indicators, a play/pause button and a control bar holding seek, loop, stop, fullscreen and
 * playback speed controls. takePlayer subscribes on the main thread to the player's state,
 * position, buffering, seeking and looping streams and feeds it the current surface. dropPlayer
 * cancels all of these at once. Surfaces pass from the texture listener through surfaceSubject, so
 * the player receives one whether it is taken before or after the texture is ready. The control
 * panel fades out after playback starts and fades back in on tap. User actions are exposed as
 * Observables.
 */
package com.lanmeto.music2gather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.helper.FadeAnimationHelper;
import com.lanmeto.music2gather.helper.SimpleSeekBarChangeListener;
import com.lanmeto.music2gather.options.PlaybackSpeed;
import com.lanmeto.music2gather.rx.RxMediaPlayer;
import com.lanmeto.music2gather.rx.RxUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding.view.RxView;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class IntVideoView extends FrameLayout {
  public static final int FULL_SCREEN = 0;
  public static final int FULL_SCREEN_EXIT = 1;
  /**
   * Incremented once per instance, which gives each view a distinct number in log names.
   */
  static int sharedNameIndex = 1;

  @BindView(R.id.video_control_pane) View controlPanel;
  @BindView(R.id.video_play_pause) ImageButton playPauseButton;
  @BindDrawable(R.drawable.icon_video_play) Drawable playIcon;
  @BindDrawable(R.drawable.icon_video_pause) Drawable pauseIcon;
  @BindView(R.id.surface_view) TextureView textureView;
  @BindView(R.id.buffer_percent) TextView bufferPercentView;
  @BindView(R.id.video_loading) View videoLoadingView;
  @BindView(R.id.videoControlBar) VideoControlBar videoControlBar;
  @BindView(R.id.thumbnail) ImageView thumbnailView;
  /**
   * Held weakly so that this view does not keep the player alive; getPlayer returns null once the
   * reference has been cleared or collected.
   */
  @Nullable WeakReference<RxMediaPlayer> weakPlayer;
  /**
   * Gathers every subscription made in takePlayer so that dropPlayer can cancel them together.
   */
  @Nullable private CompositeSubscription playerSubscriptions;

  /**
   * Replays the latest surface to new subscribers, so a player taken after the texture is ready
   * still receives it. Null means there is no surface, and it is filtered out before it reaches
   * the player.
   */
  @NonNull private final BehaviorSubject<Surface> surfaceSubject = BehaviorSubject.create((Surface) null);


  /**
   * True while the user drags the seek bar; during that time setPosition ignores player updates so
   * the thumb is not pulled back.
   */
  private boolean isTouchingSeekBar = false;
  private boolean touchable = true;
  /**
   * Instance name used in log output
   */
  private String name;
  /**
   * Field initializers run before the constructor body, so setName in the constructor already sees
   * this index: the first view is logged as IntVideoView[1].
   */
  final int myIndex = sharedNameIndex++;
  @Nullable private FadeAnimationHelper fadeAnimationHelper;

  public IntVideoView(@NonNull Context context) {
    this(context, null);
  }

  public IntVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setName(IntVideoView.class.getSimpleName());
    ButterKnife.bind(this, View.inflate(context, R.layout.view_interrupt_video, this));
    textureView.setSurfaceTextureListener(new SurfaceTextureCallback());
    fadeAnimationHelper = new FadeAnimationHelper(controlPanel);
    bufferPercentView.setVisibility(View.VISIBLE);
    // Opening the speed popup cancels a pending fade-out so the control bar stays visible beneath
    // it.
    videoControlBar.setOnPlaybackSpeedClickListener(() -> {
      fadeAnimationHelper.revokeDelayFadeOut();
      popupPlaybackSpeedControl(videoControlBar.getPlaybackSpeedButton());
      return null;
    });
  }

  public void setSurfaceViewVisibility(int visibility) {
    textureView.setVisibility(visibility);
  }

  @Override
  public void onDetachedFromWindow() {
    // Cancels any pending fade-out when the view leaves the window.
    if (!isInEditMode() && fadeAnimationHelper != null) {
      fadeAnimationHelper.revokeDelayFadeOut();
    }
    super.onDetachedFromWindow();
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    super.onRestoreInstanceState(state);
  }

  @Nullable private PopupWindow playbackSpeedPopupWindow;

  private void popupPlaybackSpeedControl(@NonNull TextView anchor) {
    // Only one popup can be open at a time: while one is showing, another request is logged and
    // ignored.
    if (playbackSpeedPopupWindow != null) {
      Timber.e("KKK:無法彈出速度控制View:playbackSpeedPopupWindow!=null");
      return;
    }
    PlaybackSpeedView playbackSpeedView = new PlaybackSpeedView(getContext());
    RxMediaPlayer player = getPlayer();
    if (player != null) {
      playbackSpeedView.setPlaybackSpeed(player.getPlaybackSpeed());
    }
    // Every change updates the bar's speed label, but only changes made by the user are sent to
    // the player.
    playbackSpeedView.setOnSpeedChangeListener((speed, fromUser) -> {
      videoControlBar.setPlaybackSpeed(speed.getRawValue());
      if (fromUser) {
        applyPlaybackSpeed(speed);
      }
      return null;
    });
    playbackSpeedPopupWindow = new PopupWindow(playbackSpeedView, ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Clearing the field on dismiss, however the popup closes, lets the next click open a new one.
    playbackSpeedPopupWindow.setOnDismissListener(() -> playbackSpeedPopupWindow = null);
    // Make popUpWindow touchable and focusable
    playbackSpeedPopupWindow.setFocusable(true);
    playbackSpeedPopupWindow.setTouchable(true);
    playbackSpeedPopupWindow.setOutsideTouchable(true);
    // A touch outside the popup dismisses it and is consumed. A touch release runs performClick
    // but returns false, so the popup's normal handling still runs.
    playbackSpeedPopupWindow.setTouchInterceptor((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
        dismissPlaybackSpeedPopupWindow();
        return true;
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        v.performClick();
      }
      return false;
    });
    playbackSpeedPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    int[] location = new int[2];
    anchor.getLocationOnScreen(location);

    // Measuring with unspecified specs (0) gives the popup's natural size before it is shown.
    playbackSpeedView.measure(0, 0);

    int popupHeight = playbackSpeedView.getMeasuredHeight();
    int popupWidth = playbackSpeedView.getMeasuredWidth();
    int anchorWidth = anchor.getMeasuredWidth();
    int anchorHeight = anchor.getMeasuredHeight();
    int margin = CommonUtils.dp2Px(getContext(), 4);
    // showAsDropDown places the popup below the anchor's bottom-left corner. Shifting it up by the
    // popup height plus the anchor height plus a 4dp margin puts it above the anchor. Shifting it
    // right by half the width difference centres it: an anchor 100px wide and a popup 60px wide
    // give an x offset of 20.
    int paddingTop = -popupHeight - anchorHeight - margin;
    int paddingRight = anchorWidth / 2 - popupWidth/2;
    playbackSpeedPopupWindow.showAsDropDown(anchor, paddingRight, paddingTop);
  }

  private void dismissPlaybackSpeedPopupWindow() {
    if (playbackSpeedPopupWindow != null) {
      playbackSpeedPopupWindow.dismiss();
      playbackSpeedPopupWindow = null;
    }
  }

  public void setThumbnail(@NonNull String thumbnailUrl) {
        Glide.with(getContext())
            .load(thumbnailUrl)
        .apply(
            new RequestOptions().placeholder(R.drawable.img_cover_defaul_hi).error(
                R.drawable.img_cover_defaul_hi)).into(thumbnailView);
  }

  public void setTouchable(boolean touchable) {
    this.touchable = touchable;
    // INVISIBLE keeps the panel's space in the layout; any pending fade-out is cancelled before
    // the panel is hidden.
    if (touchable) {
      controlPanel.setVisibility(View.VISIBLE);
    } else {
      revokeDelayFadeout();
      controlPanel.setVisibility(INVISIBLE);
    }
  }

  public boolean isTouchable() {
    return touchable;
  }

  @NonNull
  public Observable<Void> didTogglePausePlay() {
    return RxView.clicks(playPauseButton);
  }

  /**
   * @param direction FULL_SCREEN , FULL_SCREEN_EXIT
   */
  public void setFullscreenIcon(int direction) {
    // Any value other than FULL_SCREEN is treated as leaving fullscreen.
    if (direction == IntVideoView.FULL_SCREEN) {
      videoControlBar.setFullScreen(true);
    } else {
      videoControlBar.setFullScreen(false);
    }
  }

  @SuppressLint("DefaultLocale")
  public void setName(@NonNull String name) {
    this.name = String.format("%s[%d]", name, myIndex);
  }

  public void dropPlayer() {
    // Cancelling the composite stops every stream set up in takePlayer, and clearing the weak
    // reference makes getPlayer return null from then on.
    if (playerSubscriptions != null) {
      playerSubscriptions.unsubscribe();
      playerSubscriptions = null;
    }
    if (weakPlayer != null) {
      weakPlayer.clear();
    }
    Timber.v("%s, dropPlayer", name);
    dismissPlaybackSpeedPopupWindow();
  }

  public void takePlayer(@NonNull final RxMediaPlayer player) {
    // Taking the same player again does nothing; a different player first has the current one
    // released through dropPlayer.
    if (getPlayer() == player) {
      return;
    } else if (getPlayer() != null) {
      dropPlayer();
    }

    weakPlayer = new WeakReference<>(player);
    playerSubscriptions = new CompositeSubscription();
    Subscription stateSubscription = player.stateChanges()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onPlayerStateChanged);
    playerSubscriptions.add(stateSubscription);

    Subscription positionSubscription = player.positionChanges()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::setPosition);
    playerSubscriptions.add(positionSubscription);

    Subscription bufferingPercentSubscription = player.bufferingPercentChanges()
        .observeOn(AndroidSchedulers.mainThread())
        .map(percent -> String.valueOf(percent)+"%")
        .subscribe(bufferPercentView::setText);
    playerSubscriptions.add(bufferingPercentSubscription);

    Subscription seekingSubscription = player.seekingChanges()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::setLoading, RxUtils.silentError());
    playerSubscriptions.add(seekingSubscription);
    // The loop state is set once from the player and then kept in step by its change stream.
    videoControlBar.setLooping(player.isLooping());
    Subscription loopingChangeSubscription = player.loopingChanges()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(videoControlBar::setLooping, RxUtils.silentError());
    playerSubscriptions.add(loopingChangeSubscription);

    final View loopCheckBox = videoControlBar.getLoopCheckBox();
    // Each tap flips the checkbox's selected state and sends the new state to the player.
    Subscription loopingSubscription = RxView.clicks(loopCheckBox)
        .doOnNext(aVoid -> loopCheckBox.setSelected(!loopCheckBox.isSelected()))
        .map(aVoid -> loopCheckBox.isSelected())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(player::setLooping, RxUtils.silentError());
    playerSubscriptions.add(loopingSubscription);

    // Subscribing hands the player the latest non-null surface right away, if one exists.
    Subscription surfaceSubscription = surfaceSubject.filter(surface -> surface != null)
        .subscribe(player::setSurface, RxUtils.silentError());
    playerSubscriptions.add(surfaceSubscription);

    // These control bar listeners stay in place after dropPlayer, but each action looks up the
    // player every time and does nothing without one.
    videoControlBar.setOnStopClickListener(() -> {
      stopPlayer();
      return null;
    });
    videoControlBar.setPlaybackSpeedEnabled(player.isPlaybackSpeedEnabled());
    videoControlBar.setPlaybackSpeed(player.getPlaybackSpeed().getRawValue());

    Timber.v("%s, takePlayer", name);
  }

  private void stopPlayer() {
    final RxMediaPlayer player = getPlayer();
    if (player != null) {
      // Both the result and any error of stop are ignored.
      player.stop().subscribe(video -> {}, err -> {});
    }
  }

  public void setPosition(int position) {
    if (!isTouchingSeekBar) {
      videoControlBar.setSeekBarProgress(position);
    }
  }

  /**
   * The duration is in milliseconds: the seek bar uses it as is and the label gets whole seconds,
   * so 65432 ms shows as 65.
   */
  public void setDuration(int duration) {
    videoControlBar.setSeekBarMax(duration);
    videoControlBar.setDurationSecond((int) (duration * 0.001));
  }

  private void applyPlaybackSpeed(@NonNull PlaybackSpeed playbackSpeed) {
    Timber.d("Try to apply playback speed:%.1f", playbackSpeed.getRawValue());
    final RxMediaPlayer player = getPlayer();
    if (player != null) {
      player.setPlaybackSpeed(playbackSpeed);
    }
  }


  void setLoading(boolean isLoading) {
    if (isLoading) {
      videoLoadingView.setVisibility(VISIBLE);
    } else {
      videoLoadingView.setVisibility(GONE);
    }
  }

  private void onPlayerStateChanged(@NonNull RxMediaPlayer.State state) {
    // Loading shows only while the player is PREPARING; seeking changes also drive the same
    // indicator.
    setLoading(RxMediaPlayer.State.PREPARING == state);
    // The duration is read on PREPARED, and the seek bar range is set from it here.
    if (RxMediaPlayer.State.PREPARED == state) {
      final RxMediaPlayer player = getPlayer();
      if (player != null) {
        final int duration = player.getDuration();
        videoControlBar.setSeekBarMax(duration);
        videoControlBar.setDurationSecond((int) (duration * 0.001));
      }
    } else if (state.isStarted()) {
      thumbnailView.setVisibility(GONE);
      startDelayFadeout();
    } else if (state.isCompleted()) {
      dismissPlaybackSpeedPopupWindow();
    } else if (state == RxMediaPlayer.State.PAUSED || state == RxMediaPlayer.State.STOPPED) {
      revokeDelayFadeout();
    }
    if (state.isStarted()) {
      playPauseButton.setBackground(pauseIcon);
    } else {
      playPauseButton.setBackground(playIcon);
    }

    // Runs after the branches above and has the final say on the thumbnail: hidden for STARTED and
    // PAUSED, shown for every other state.
    switch (state) {
      case STARTED:
      case PAUSED:
        thumbnailView.setVisibility(INVISIBLE);
        break;
      default:
        thumbnailView.setVisibility(VISIBLE);
    }
  }

  @Nullable
  RxMediaPlayer getPlayer() {
    return weakPlayer == null ? null : weakPlayer.get();
  }

  @OnClick(R.id.video_control_pane) void onVideoControlPaneClick() {
    if (touchable) {
      final RxMediaPlayer player = getPlayer();
      // A tap brings the controls back only when the view is touchable and has a player that is
      // not preparing.
      if (player != null && RxMediaPlayer.State.PREPARING != player.getState() && fadeAnimationHelper !=null) {
          fadeAnimationHelper.fadeIn(true);
      }
    }
  }

  private void startDelayFadeout() {
    if (touchable && fadeAnimationHelper != null) {
      fadeAnimationHelper.delayToFadeOut();
    }
  }
  private void revokeDelayFadeout() {
    if (fadeAnimationHelper != null) {
      fadeAnimationHelper.revokeDelayFadeOut();
    }
  }

  @NonNull
  public Observable<Void> tapFullscreen() {
    return RxView.clicks(videoControlBar.getFullScreenButton());
  }

  @NonNull
  public Observable<Integer> didMoveSeeker() {
    // Each subscription installs a new seek bar listener that replaces any earlier one. A value is
    // emitted only when the drag ends, on the same millisecond scale that setDuration uses.
    return Observable.create(subscriber -> videoControlBar.setOnSeekBarChangeListener(new SimpleSeekBarChangeListener() {
      @Override
      public void onProgressChanged(@NonNull SeekBar seekBar, int progress,
          boolean fromUser) {
        // During a drag the label follows the thumb in whole seconds, so progress 12999 shows as
        // 12.
        int durationSecond = (int) (seekBar.getProgress() * 0.001);
        videoControlBar.setPositionSecond(durationSecond);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        isTouchingSeekBar = true;
      }

      @Override
      public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
        isTouchingSeekBar = false;
        if (!subscriber.isUnsubscribed()) {
          subscriber.onNext(seekBar.getProgress());
        }
      }
      }));
  }

  private class SurfaceTextureCallback implements TextureView.SurfaceTextureListener {
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      Timber.i("onSurfaceTextureAvailable:%s", name);
      // Each new texture is wrapped in a Surface and published, so a held player switches to it.
      surfaceSubject.onNext(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      Timber.i("onSurfaceTextureDestroyed:%s", name);
      // The old surface is read before null replaces it, so that it can still be released.
      Surface oldSurface = surfaceSubject.getValue();
      surfaceSubject.onNext(null);
      if (oldSurface != null) {
        oldSurface.release();
      }
      dismissPlaybackSpeedPopupWindow();
      // Returning true lets the TextureView release the SurfaceTexture itself.
      return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
  }
}
