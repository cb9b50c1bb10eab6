// Stand-in for SwipeMenu's SwipeSwitchListener (com.tubb.smrv.listener) written for this project.
package com.tubb.smrv.listener;

import com.tubb.smrv.SwipeMenuLayout;

/** Told when a SwipeMenuLayout's menu starts and finishes opening or closing. */
public interface SwipeSwitchListener {
    void beginMenuClosed(SwipeMenuLayout swipeMenuLayout);

    void beginMenuOpened(SwipeMenuLayout swipeMenuLayout);

    void endMenuClosed(SwipeMenuLayout swipeMenuLayout);

    void endMenuOpened(SwipeMenuLayout swipeMenuLayout);
}
