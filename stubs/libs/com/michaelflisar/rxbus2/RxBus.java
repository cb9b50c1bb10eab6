// Stand-in for RxBus2 (com.michaelflisar.rxbus2) written for this project: one process-wide
// PublishSubject that every sent event goes through.
package com.michaelflisar.rxbus2;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus get() {
        return INSTANCE;
    }

    /** Hands the event to every current subscriber of its class. */
    public void send(Object event) {
        if (event == null) throw new NullPointerException("event");
        bus.onNext(event);
    }

    <T> Observable<T> observe(Class<T> type) {
        return bus.ofType(type);
    }
}
