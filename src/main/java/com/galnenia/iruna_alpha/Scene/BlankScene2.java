/*
 * An empty scene: load, onTouch, update and unload do nothing, and each draw only clears the
 * screen to black, so the scene holds no resources and ignores all input.
 */
package com.galnenia.iruna_alpha.Scene;

import android.view.MotionEvent;

import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class BlankScene2 extends BaseScene2
{
	@Override
	public final void load()
	{
	}

	@Override
	public final void onTouch(final MotionEvent motionEvent)
	{
	}

	@Override
	public final void update()
	{
	}

	@Override
	public final void draw()
	{
		GlGraphics.clearBlack();
	}

	@Override
	public final void unload()
	{
	}
}
