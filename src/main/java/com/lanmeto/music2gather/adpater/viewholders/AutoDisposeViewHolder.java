package com.lanmeto.music2gather.adpater.viewholders;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uber.autodispose.LifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

/**
 * A ViewHolder that is its own AutoDispose scope: streams subscribed with
 * {@code .as(AutoDispose.autoDisposable(holder))}, typically while binding, are disposed the next
 * time the item view leaves the window (scrolled off, recycled or the list torn down).
 */
public class AutoDisposeViewHolder extends RecyclerView.ViewHolder
        implements LifecycleScopeProvider<AutoDisposeViewHolder.Event> {

    public enum Event { ATTACH, DETACH }

    // Any event ends at the next DETACH. A holder is bound before its view is attached, so a
    // subscription made while detached also lasts until the view has been shown and left again.
    private static final Function<Event, Event> CORRESPONDING_EVENTS = event -> Event.DETACH;

    // A new holder is not attached yet.
    private final BehaviorSubject<Event> lifecycle = BehaviorSubject.createDefault(Event.DETACH);

    public AutoDisposeViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                lifecycle.onNext(Event.ATTACH);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                lifecycle.onNext(Event.DETACH);
            }
        });
    }

    @Override
    public Observable<Event> lifecycle() {
        return lifecycle.hide();
    }

    @Override
    public Function<Event, Event> correspondingEvents() {
        return CORRESPONDING_EVENTS;
    }

    @Override
    public Event peekLifecycle() {
        return lifecycle.getValue();
    }
}
