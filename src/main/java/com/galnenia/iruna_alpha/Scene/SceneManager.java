/*
 * Keeps the single current SceneState, creates the manager on the first getInstance() call, and
 * forwards key, cancel and frame calls to that state. When step or render finds the state
 * finished, replaceState releases it and installs a new EmptyScene.
 */
package com.galnenia.iruna_alpha.Scene;

import android.view.MotionEvent;

public final class SceneManager
{
	private SceneState current = new EmptyScene();
	private static SceneManager instance;

	private SceneManager()
	{
	}

	public static SceneManager getInstance()
	{
		if (SceneManager.instance == null)
		{
			SceneManager.instance = new SceneManager();
		}

		return SceneManager.instance;
	}

	public final void onKey(final int keyCode)
	{
		current.onKey(keyCode);
	}

	public final void onTouch(final MotionEvent event)
	{
		current.onDraw();
	}

	public final void setState(final SceneState state)
	{
		// Does not call onEnter on the new state; begin does that for whichever state is held.
		current = state;
	}

	public final void step()
	{
		if (!current.isFinished())
		{
			current.onExit();
		}
		else
		{
			this.replaceState();
		}
	}

	public final void onCancel(final int dummy)
	{
		// The passed value is ignored, and the state always receives -1.
		current.onCancel(-1);
	}

	public final void render()
	{
		if (!current.isFinished())
		{
			current.onUpdate();
		}
		else
		{
			this.replaceState();
		}
	}

	public final boolean isFinished()
	{
		return current.isFinished();
	}

	public final int getStateId()
	{
		return current.getStateId();
	}

	public final boolean isReady()
	{
		return current.isReady();
	}

	public final void begin()
	{
		current.onEnter();
	}

	public final void replaceState()
	{
		// The old state is released while it is still current, before the reference to it is
		// dropped.
		current.release();
		current = new EmptyScene();
	}
}
