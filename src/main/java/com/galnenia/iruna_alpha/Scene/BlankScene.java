/*
 * A scene that does nothing each frame; its load() only sets the public static currentIndex to 0
 * and the static ready flag to true.
 */
package com.galnenia.iruna_alpha.Scene;

import android.os.Handler;
import android.view.MotionEvent;

public class BlankScene extends BaseScene2 {
	public static int currentIndex = -1;
	public static final Integer DEFAULT_MODE = 1;
    public static final Integer DEFAULT_LEVEL = 1;
    public static final Long DEFAULT_DURATION = 201L;
	public static boolean ready = false;
	private Handler handler = new Handler();

	@Override
	public final void load() {
		// ready stays false while currentIndex is reset, and turns true once it holds 0.
		ready = false;
		currentIndex = 0;
		ready = true;
	}
	
	@Override
	public final void onTouch(MotionEvent event) {
	}

	@Override
	public final void update() {
	}

	@Override
	public final void draw() {
	}

	@Override
	public final void unload() {
	}
}
