package com.galnenia.iruna_alpha.Scene;

/**
 * Deferred call that passes flag and false to GameScene.access$2100.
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
		GameScene.access$2100(scene, flag, false);
	}
}
