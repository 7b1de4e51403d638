package com.galnenia.iruna_alpha.Scene;

/**
 * Deferred call that passes flag and false to GameScene.handleKey.
 */
final class SetFlagOffTask implements Runnable
{
	final GameScene scene;
	final int flag;

	SetFlagOffTask(final GameScene scene, final int flag)
	{
		this.scene = scene;
		this.flag = flag;
	}

	@Override
	public final void run()
	{
		scene.handleKey(flag, false);
	}
}
