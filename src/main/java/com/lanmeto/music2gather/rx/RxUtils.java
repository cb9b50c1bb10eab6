/*
 * Static Rx helpers for the app: a seek bar release stream, transformers that subscribe on the IO
 * scheduler and observe on the Android main thread, an error sink that does nothing, and error
 * handlers that offer a retry dialog.
 */
package com.lanmeto.music2gather.rx;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.SeekBar;

import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.helper.QuickAlert;
import com.lanmeto.music2gather.helper.QuickToast;
import com.lanmeto.music2gather.helper.SimpleSeekBarChangeListener;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.SingleTransformer;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RxUtils {

    @NonNull
    public static Observable<Integer> didMoveSeeker(@NonNull final SeekBar seekBar) {
        // Replaces any existing listener on the bar and emits the progress each time the user
        // lifts their finger; it never completes, and unsubscribing leaves the listener attached
        // but silent.
        return Observable.create(subscriber -> {
            seekBar.setOnSeekBarChangeListener(new SimpleSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(seekBar.getProgress());
                    }
                }
            });

        });
    }


    @NonNull
    public static <T> SingleTransformer<T, T> singleMainAsync() {
        // Builds the RxJava 1 transformer and converts it through RxJavaInterop for RxJava 2
        // Singles.
        return RxJavaInterop.toV2Transformer(singleMainAsyncV1());
    }

    private static <T> Single.Transformer<T, T> singleMainAsyncV1() {
        return single -> single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    public static <T> Observable.Transformer<T, T> mainAsync() {
        // Work runs on the IO scheduler and results arrive on the main thread.
        return observable -> observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // Swallows the error without any handling
    public static <E extends Throwable> Action1<E> silentError() {
        return e -> {
        };
    }

    public static <E extends Throwable> Action1<E> retry(@NonNull final Context context, @NonNull final Action0 retryAction) {
        return retry(context, retryAction, null);
    }

    public static <E extends Throwable> Action1<E> retry(@NonNull final Context context, @NonNull final Action0 retryAction, @Nullable Action0 secondaryAction) {
        // Shows a retry dialog with the error's message; if the dialog cannot be shown, a toast
        // with the same message is used.
        return e -> {
            e.printStackTrace();
            try {
                QuickAlert.retry(context, CommonUtils.getMessage(e), retryAction, secondaryAction);
            } catch (Exception e1) {
                e1.printStackTrace();
                QuickToast.show(CommonUtils.getMessage(e));
            }
        };
    }
}
