/*
 * Shows a black screen while a countdown runs down on each update, then clears the button
 * particles and finishes the framework's activity.
 */
package com.galnenia.iruna_alpha.Scene;

import android.view.MotionEvent;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.effect.ButtonEffect;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class ExitCountdownScene extends BaseScene2 {
	private int countdown = 0;
	
	public ExitCountdownScene() {
		countdown = 0;
	}
	
	public ExitCountdownScene(int delay) {
		countdown = delay;
	}
	
	@Override
	public final void load() {}
	
	@Override
	public final void onTouch(MotionEvent event) {
	}

	@Override
	public final void update() {
		if (countdown > 0) {
			// The countdown drops by FrameClock.getFps() per update. For example, a delay of 120
			// at 60 gives two updates before finishing. The default constructor's 0 finishes on
			// the first update.
			countdown -= FrameClock.getFps();
		} else {
            ButtonEffect.clearParticles();
    		ISFramework.getActivity().finish();
		}
	}

	@Override
	public final void draw() {
		GlGraphics.clearBlack();
	}

	@Override
	public final void unload() {

	}
}
