/*
 * Abstract base for the states SceneManager runs. Subclasses set finished, which SceneManager
 * checks through isFinished before replacing the state. They also fill the shared lists of timed
 * text, layers, timelines and fade effects. Each state gets its own Camera bound to it.
 */
package com.galnenia.iruna_alpha.Scene;

import java.util.Vector;

import com.galnenia.iruna_alpha.effect.GlGraphics;

public abstract class SceneState
{
	protected boolean finished;
	protected static float[] SCALE;

	protected int stateId;
	protected Vector<TimedText> sprites;
	protected Vector<TimedLayer> bitmaps;
	protected Vector<KeyframeTimeline> texts;
	protected Vector<FadeEffect> buttons;
	protected Camera camera;
	protected int touchedIndex;
	protected int pressedIndex;

	/**
	 * Computed once, when the class is first loaded, from the view size at that moment; a 960x640
	 * view gives {2.0, 2.0}.
	 */
	static
	{
		// Scale factors relative to a 480x320 base layout
		SCALE = new float[] { GlGraphics.getViewWidth() / 480.0f, GlGraphics.getViewHeight() / 320.0f };
	}

	protected SceneState()
	{
		finished = false;
		sprites = new Vector<TimedText>();
		bitmaps = new Vector<TimedLayer>();
		texts = new Vector<KeyframeTimeline>();
		buttons = new Vector<FadeEffect>();
		camera = new Camera(this);
		// Both indices start at -1, which lies outside any list index.
		touchedIndex = -1;
		pressedIndex = -1;
	}

	public abstract void onKey(int keyCode);

	public abstract void onCancel(int keyCode);

	public final boolean isFinished()
	{
		return finished;
	}

	public abstract void onDraw();

	public abstract void onUpdate();

	public abstract void onExit();

	public abstract void release();

	public abstract int getStateId();

	public abstract void onEnter();

	public abstract boolean isReady();
}
