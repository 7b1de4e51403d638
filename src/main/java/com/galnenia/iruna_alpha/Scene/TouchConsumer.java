/*
 * Touch listener that returns true for every event, so the view it is set on consumes all touches
 * and none pass to views beneath.
 */
package com.galnenia.iruna_alpha.Scene;

import android.view.MotionEvent;
import android.view.View;

final class TouchConsumer implements View.OnTouchListener {

    final CreateWebViewRunnable owner;

    TouchConsumer(CreateWebViewRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
