/*
 * Declares one action, doAction, that each implementing state performs.
 */
package com.lanmeto.music2gather.fsm;

public interface State {
    void doAction();
}
