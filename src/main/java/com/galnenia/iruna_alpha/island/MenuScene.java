/*
 * Runs the island move menu as a scene. Each update advances the menu and the native clock by the
 * frame delta, then polls the native login state. When that state is disconnected, failed or not
 * connected, it opens an error dialog unless one is already showing. Drawing begins a graphics
 * frame before the menu draws, and each touch updates the shared touch state before the menu
 * handles input.
 */
package com.galnenia.iruna_alpha.island;

import android.view.MotionEvent;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.IslandMoveMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Scene.BaseScene2;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.settings.ConnectionState;

public class MenuScene extends BaseScene2{

	private IslandMoveMenu menu ;

	public MenuScene()
	{
		menu = new IslandMoveMenu(1);
		menu.initLayout();
	}
	/**
	 * Uses moveMenu as given; initLayout is not called here.
	 */
	public MenuScene(IslandMoveMenu moveMenu)
	{
		menu = moveMenu ;
	}

	@Override
	public final void load()
	{

	}
	@Override
	public final void unload()
	{
		menu.onExit();
	}
	@Override
	public final void update()
	{
		menu.updateFrame() ;
		NativeConnection.AdvanceTime(FrameClock.getDeltaTime());
		int PlayStatus = NativeConnection.getLoginState();

		if(PlayStatus==ConnectionState.CONNECTION_DISCONNECT.ordinal()
				|| PlayStatus == ConnectionState.CONNECTION_FAILED.ordinal()
				|| PlayStatus == ConnectionState.CONNECTION_NO.ordinal())
		{
			// The open-dialog check keeps a new dialog from being requested on every frame while
			// the connection stays down.
			if (!SceneManager.getInstance().isDialogOpen())
			{
				SceneManager.getInstance().showDialog(SceneManager.getErrorDialogType(), ISFramework.getString("conect_is_cuted"));
			}
		}

	}
	@Override
	public final void draw()
	{
		GlGraphics.beginDraw();
		menu.drawFrame() ;
	}
	@Override
	public final void onTouch(MotionEvent event)
	{
    	TouchState.updateFromEvent(event);

    	menu.handleInput() ;
	}
}
