/*
 * Provides one injectable event bus: post pushes any object into a serialized publish subject, and
 * subscribe returns that stream narrowed to a single class.
 */
package com.lanmeto.music2gather.rx;

import android.support.annotation.NonNull;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

@Singleton
public class RxBus {

    private final Subject<Object, Object> busSubject = new SerializedSubject<>(PublishSubject.create());

    @Inject
    protected RxBus() {
        // hide
    }

    @NonNull
    public <T> Observable<T> subscribe(final Class<T> clazz) {
        // Matching uses exact getClass equality, so subclass instances never reach a superclass
        // subscriber.
        return busSubject.filter(o -> o.getClass().equals(clazz)).map(o -> (T) o);
    }

    public void post(Object o) {
        busSubject.onNext(o);
    }
}
