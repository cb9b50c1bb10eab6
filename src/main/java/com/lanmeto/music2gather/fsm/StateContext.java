package com.lanmeto.music2gather.fsm;

import android.support.annotation.Nullable;

/**
 * Holds the current State of a state machine. Setting a state runs its doAction, also when the
 * same state is set again, so a screen can be refreshed by re-entering its state.
 */
public class StateContext {
    @Nullable private State state;

    @Nullable
    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        state.doAction();
    }
}
