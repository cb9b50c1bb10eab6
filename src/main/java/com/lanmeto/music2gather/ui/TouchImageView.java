/*
 * Routes every touch into a gesture detector and reports double taps and confirmed single taps to
 * one listener. The listener is held only through a weak reference, so registering it does not
 * keep it alive; once it is collected, taps log a warning instead. Each constructor calls init, so
 * the detector exists before any touch arrives.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Simple touchable image view
 */
public class TouchImageView extends ImageView {
	public interface Listener {
		void onDoubleTapped(TouchImageView imageView);
		void onSingleTapConfirmed();
	}
	/**
	 * Null until setListener is called, and while null, taps are ignored without any warning.
	 */
	private WeakReference<Listener> weakListener;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void setListener(Listener l) {
		// Replaces any previous listener; passing null leads to "No Listener!" warnings on later
		// taps.
		this.weakListener = new WeakReference<>(l);
	}

	GestureDetectorCompat gestureDetector;
	void init(Context context) {
		this.gestureDetector = new GestureDetectorCompat(context, new GestureListener());
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.gestureDetector.onTouchEvent(event);
		// Always claims the event so the detector sees the full down and up sequence it needs to
		// recognise taps.
		return true;
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Timber.d("onDoubleTap");
			if (TouchImageView.this.weakListener != null) {
				Listener listener = TouchImageView.this.weakListener.get();
				if (listener != null) {
					listener.onDoubleTapped(TouchImageView.this);
				} else {
					Timber.w("No Listener!");
				}
			}
			// Consumes the double tap whether or not a listener was notified.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Timber.v("onSingleTapConfirmed");
			if (TouchImageView.this.weakListener != null) {
				Listener listener = TouchImageView.this.weakListener.get();
				if (listener != null) {
					listener.onSingleTapConfirmed();
				} else {
					Timber.w("No Listener!");
				}
			}
			return super.onSingleTapConfirmed(e);
		}
	}
}
