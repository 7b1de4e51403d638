package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.gl.Vector2;

/**
 * エフェクトクラス（境界サイズ情報持ち）
 */
public final class ClickableSprite extends TextureSprite {
	/**
	 * 当たり判定
	 * @param px x座標
	 * @param py y座標
	 * @return 範囲内の場合 true
	 */
	public final boolean hitTest(float px, float py)	{		
		// A hidden sprite never hits.
		if (!visible)
			return false;
		
		int leftX, rightX, topY, bottomY;
		
		// When centered, x,y is the middle. Integer halving trims odd sizes: width 5 at x 10 spans
		// 8..12.
		if (centered)	{
			leftX = getX() - getWidth() / 2;
			rightX = getX() + getWidth() / 2;
			topY = getY() - getHeight() / 2;
			bottomY = getY() + getHeight() / 2;
		}	else	{
			leftX = getX();
			rightX = getX() + getWidth();
			topY = getY();
			bottomY = getY() + getHeight();
		}
		
		
		// 範囲内かテスト
		if (leftX < px && px < rightX && topY < py && py < bottomY)
			return true;

		return false;
	}
	

	/**
	 * ヒットテスト
	 * @param tpoint タッチ座標
	 * @return 範囲内の場合 true
	 */	
	public final boolean hitTestPoint(Vector2 tpoint) {
		
		return hitTest(tpoint.x,tpoint.y);
	}

	
	
}
