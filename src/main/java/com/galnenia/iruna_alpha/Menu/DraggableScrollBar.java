/*
 * A horizontal slider that maps an integer value in 0..range onto a track rectangle and lets a
 * touch move its thumb. The constructor fixes the pixels-per-unit ratio and places the thumb.
 * tryPress activates the slider, tryDrag moves the thumb while it is active, and release ends the
 * gesture. computeValue turns the thumb's left edge back into a value. Hit tests add the caller's
 * view offset and the shared MenuScreenConfig.scrollOffsetY to the stored local coordinates.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.gl.Vector2;

/**
 * スクロールバー
 */
public final class DraggableScrollBar
{
	// メニュー
	final MenuScreenConfig menu;
	
	// スクロール座標
	private int[] bounds;
	
	// スクロールサイズ
	private int[] thumbBounds;
	private int[] thumbSize;
	private int[] drawPos;
	private int[] scrollPos;
	
	// 値範囲
	private int value;
	private int range;
	
	// 倍率
	private float ratio;
	
	// カラークワッド
	private ColorQuad scroller;
	
	// 動いた？
	private boolean wasDragged;
	
	// 有効フラグ
	public boolean active;
	
	// タッチx
	private int lastTouchX;
	private int touchFrames;
	
	
    /**
     * bounds holds the track's left, top, right and bottom; thumb holds the thumb's width and
     * height; offset supplies the four color arguments for the track quad.
     */
    public DraggableScrollBar(final MenuScreenConfig menu, final int[] bounds, final int[] thumb, final int value, final int[] offset, final int range)
    {
        this.menu               = menu;
        this.wasDragged         = false;
                  this.bounds       = new int[ 4];
        this.thumbBounds   = new int[ 4];
                  this.thumbSize    = new int[ 2];
                  this.drawPos      = new int[ 2];
                  this.scrollPos    = new int[ 2];
        
        // 座標セット
        for( int i=0; i<4; ++i ) this.bounds[i] = bounds[i];
        this.thumbSize[0] = thumb[0];
        this.thumbSize[1] = thumb[1];
        
        // 値と範囲セット
        this.value = value;
        this.range = range;
        
        // 有効フラグセット
        this.active = false;
        
        // 倍率計算
        final int maxWidth = bounds[2] - bounds[0];
        final int maxHeight = bounds[3] - bounds[1];
        // Pixels per value unit: a 200-pixel track with range 100 gives 2.0, so value 30 puts the
        // thumb's left edge 60 pixels right of the track start.
        this.ratio         = (float)maxWidth / (float)range;
        
        // スクロールサムセット
        this.drawPos[0]      = this.bounds[0];
        this.drawPos[1]      = this.bounds[1];
        
        // サムブラウンドセット
        this.thumbBounds[0]  = bounds[0] + (int)(this.ratio * (float)value);
        this.thumbBounds[1]  = bounds[1] + (          maxHeight / 2    );
        this.thumbBounds[2]  = this.thumbBounds[0] + thumb[0];
        this.thumbBounds[3]  = this.thumbBounds[1] + thumb[1];
        
        this.scroller = new ColorQuad( bounds[0], bounds[1], maxWidth, maxHeight);
        this.scroller.setColors( offset[0], offset[1], offset[2], offset[3]);
        
        this.lastTouchX  = 0;
        this.touchFrames = 0;
    }
	
	
	/**
	 * ドローバーオフセット（縦方向のみ反映）
	 */
	public final void setDrawOffset( int x, int y ) 
	{
		// The horizontal offset is ignored; only y shifts the reported thumb position and the
		// drawn track.
		this.scrollPos[0] = this.thumbBounds[0] + 0;
		this.scrollPos[1] = this.thumbBounds[1] + y;
		this.drawPos[0]   = this.bounds    [0] + 0;
		this.drawPos[1]   = this.bounds    [1] + y;
		
		this.scroller.setPosition(this.drawPos[0], this.drawPos[1]);
	}
	
	/**
	 * 押す
	 */
    public final int tryPress(final Vector2 point, final int[] viewbounds)
    {
    	// バウンドオフセット計算
        final int hitLeft = bounds[0] + viewbounds[0];
        // The press area spans the whole track width plus half a thumb, but vertically only the
        // thumb's own extent.
        final int hitRight = (bounds[2] + viewbounds[0]) + (thumbSize[0] / 2);
        final int hitTop = (thumbBounds[1] + MenuScreenConfig.scrollOffsetY) + viewbounds[1];
        final int hitBottom = (thumbBounds[3] + MenuScreenConfig.scrollOffsetY) + viewbounds[1];
        
        // ポジション計算
        final int x = (int)point.x;
        final int y = (int)point.y;
        
        // サム内にあるなら
        if( !active && hitLeft <= x && x <= hitRight && hitTop <= y && y <= hitBottom)
        {
        	active = true;
        	
        	// サムブラウンド計算
        	thumbBounds[0] = x - viewbounds[0] - (thumbSize[0] / 2);
        	if( thumbBounds[0] < bounds[0] ) thumbBounds[0] = bounds[0];
        	if( thumbBounds[0] > bounds[2] ) thumbBounds[0] = bounds[2];
        	
        	// タッチx計算
            lastTouchX = x;
            touchFrames = 0;
            
            return computeValue();
        }
        
        // -1 means the press was ignored, either because it fell outside the area or because a
        // drag is already active.
        return -1;
    }

    /**
     * サムポジション
     */
    public final void setPosition(final int value)
    {
        // Neither clamps nor updates the stored value; computeValue derives the value again from
        // this edge.
        thumbBounds[0] = bounds[0] + (int)((float)value * ratio);
    }

    /**
     * トライドラッグ
     */
    // viewbounds(x,y)
    public final boolean tryDrag(final Vector2 point, final int[] viewbounds)
    {
    	// バウンドオフセット計算
        final int hitLeft = bounds[0] + viewbounds[0];
        final int hitRight = (bounds[2] + viewbounds[0]) + (thumbSize[0] / 2);
        final int hitTop = (thumbBounds[1] + MenuScreenConfig.scrollOffsetY) + viewbounds[1];
        final int hitBottom = (thumbBounds[3] + MenuScreenConfig.scrollOffsetY) + viewbounds[1];
        
        // ポジション計算
        final int x = (int)point.x;
        final int y = (int)point.y;
        
        // サム内にあるなら
        if(active && ((hitLeft - (thumbSize[0] / 4)) < x) && (x < (hitRight + (thumbSize[0] / 4))) && ((hitTop - 0) < y) && (y < (hitBottom + 0)))
        {
        	// サムブラウンド計算
            thumbBounds[0] += x - lastTouchX;
            if( thumbBounds[0] < bounds[0] ) thumbBounds[0] = bounds[0];
            if( thumbBounds[0] > bounds[2] ) thumbBounds[0] = bounds[2];
            
        	// タッチx計算
            lastTouchX = x;
            touchFrames = 0;
            return true;
        }
        return false;
    }

    /**
     * バリュー計算
     */
    public final int computeValue()
    {
        // Inverse of the constructor's mapping, rounded to the nearest value. An offset of 61
        // pixels with ratio 2 gives 30.5 + 0.5, truncated to 31, and at the right clamp the value
        // equals range.
        value = (int)(0.5F + ((float)(thumbBounds[0] - bounds[0]) / ratio));
        return value;
    }
    
    /**
     * 範囲
     */
    public final int getRange()
    {
        return range;
    }

    /**
     * スクロールポジション
     */
    public final int[] getScrollPos()
    {
        // Returns the internal array itself, so callers see later updates, and anything they write
        // to it changes the slider's state.
        return scrollPos;
    }

    /**
     * 解除（有効だった場合はtrue）
     */
    public final boolean release()
    {
        // Returns true only when a drag was in progress, which lets callers tell a finished drag
        // from a stray release.
        if( active )
        {
        	touchFrames = 0;
            wasDragged = true;
            active = false;
            return true;
        }
        return false;
    }
    
    /**
     * スクローラ描画
     */
    public final void updateScroller()
    {
    	scroller.draw();
    }

}
