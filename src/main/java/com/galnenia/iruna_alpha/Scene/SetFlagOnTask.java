package com.galnenia.iruna_alpha.Scene;

/**
 * Deferred call that passes flag and true to GameScene.handleKey.
 */
final class SetFlagOnTask implements Runnable
{
	final GameScene scene;
	final int flag;

	SetFlagOnTask(final GameScene scene, final int flag)
	{
		this.scene = scene;
		this.flag = flag;
	}

	@Override
	public final void run()
	{
		scene.handleKey(flag, true);
	}
}
