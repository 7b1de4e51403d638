/*
 * Holds menu-wide settings: scale factors from a 480x320 layout to the GL base size, and a
 * vertical scroll offset used by scroll bar hit tests that each construction resets to zero.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.effect.GlGraphics;

//-------------------------------------------------------------------------------------------------
// メニューの設定を行ったり、マクロ的な定数を保持・定義します。
//-------------------------------------------------------------------------------------------------
public final class MenuScreenConfig 
{
	// メニューのパーツデータ
	String partsDataPath = "/ui/parts01.dat";
	static float scaleX = GlGraphics.getBaseWidth()  / 480f;
	static float scaleY = GlGraphics.getBaseHeight() / 320f;
	
	// スクロールオフセットY
	public static int scrollOffsetY = 0;
	
	MenuScreenConfig()
	{
		scrollOffsetY = 0;
	}
	
}
