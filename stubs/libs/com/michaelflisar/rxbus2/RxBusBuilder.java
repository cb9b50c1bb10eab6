// Stand-in for RxBus2's RxBusBuilder (com.michaelflisar.rxbus2) written for this project.
package com.michaelflisar.rxbus2;

import io.reactivex.Observable;

/** Builds the stream of bus events of one class. */
public final class RxBusBuilder<T> {
    private final Class<T> type;

    private RxBusBuilder(Class<T> type) {
        this.type = type;
    }

    public static <T> RxBusBuilder<T> create(Class<T> type) {
        return new RxBusBuilder<>(type);
    }

    /** Events sent after subscription whose class is T or a subclass of it. */
    public Observable<T> build() {
        return RxBus.get().observe(type);
    }
}
