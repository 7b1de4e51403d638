/*
 * Scene that clears the screen to black, ignores touches and clears ButtonEffect particles on
 * every update. Loading it posts an AuthCancelDialog to the UI thread.
 */
package com.galnenia.iruna_alpha.Scene;

import android.app.Activity;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.effect.ButtonEffect;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class LoadingScene extends BaseScene2 {
    @Override
    public final void draw() {
        GlGraphics.clearBlack();
    }

    @Override
    public final void load() {
        Activity activity = ISFramework.getActivity();
        // runOnUiThread makes the dialog work run on the Android UI thread, whichever thread calls
        // load.
        activity.runOnUiThread(new AuthCancelDialog(this, activity));
    }

    @Override
    public final void onTouch(MotionEvent event) {
    }

    @Override
    public final void unload() {
    }

    @Override
    public final void update() {
        ButtonEffect.clearParticles();
    }
}
