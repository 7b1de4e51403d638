/*
 * Wraps one MotionEvent in a Runnable so it can be handed to SceneManager on whichever thread runs
 * the task.
 */
package com.galnenia.iruna_alpha;

import android.view.MotionEvent;

final class TouchEventTask implements Runnable {
    final GameSurfaceView owner;
    final MotionEvent event;

    TouchEventTask(GameSurfaceView owner, MotionEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final void run() {
        SceneManager.getInstance().onTouchEvent(this.event);
    }
}
