package com.galnenia.iruna_alpha.Scene;

/**
 * Deferred call that passes flag and true to GameScene.access$2100.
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
		GameScene.access$2100(scene, flag, true);
	}
}
