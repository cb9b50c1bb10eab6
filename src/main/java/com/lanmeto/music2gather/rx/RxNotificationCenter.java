/*
 * Singleton holding a notification flag in a BehaviorSubject that starts false and stores its API
 * and user dependencies. poll(boolean) and clear() have empty bodies, so notificationChanges()
 * only replays that initial false.
 */
package com.lanmeto.music2gather.rx;

import android.support.annotation.NonNull;

import com.lanmeto.music2gather.data.api.ApiManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.subjects.BehaviorSubject;

@Singleton
public class RxNotificationCenter {
    private final ApiManager apiManager;
    @NonNull
    private final RxUserCenter userCenter;
    private final BehaviorSubject<Boolean> notificationSubject = BehaviorSubject.create(false);

    private boolean polling;
    private long lastPollTime;

    @Inject
    public RxNotificationCenter(ApiManager apiManager, @NonNull RxUserCenter userCenter) {
        super();
        this.apiManager = apiManager;
        this.userCenter = userCenter;
        this.lastPollTime = -1;
    }

    public void poll() {
        // Delegates with ignoreLimit false.
        poll(false);
    }

    public void poll(boolean ignoreLimit) {
    }

    @NonNull
    public Observable<Boolean> notificationChanges() {
        return notificationSubject.asObservable();
    }

    public void clear() {
    }
}
