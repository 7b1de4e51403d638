/*
 * Holds one OpenGL texture along with position, size, rotation and clamped alpha, and draws it
 * through native 2D sprite calls. Textures come either from image bytes in a zip entry or from an
 * Android drawable resource. Each load path generates a texture id, decodes a Bitmap, uploads it,
 * records its pixel size into width and height, and sets linear filtering with modulate mode. draw
 * and drawAdditive use the stored state only while visible is true, and release deletes the
 * texture and zeroes its id.
 */
package com.galnenia.iruna_alpha.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.ResourceIds;

import javax.microedition.khronos.opengles.GL10;

public class TextureSprite {
	
	/**
	 * Element 0 holds the GL texture name; it is 0 before any load and again after release.
	 */
	int textureIds[] = { 0 };
	protected int x = 0;
	protected int y = 0;
	protected int width = 0;
	protected int height = 0;
	private int rotation;
	/**
	 * setAlpha keeps this within minAlpha..maxAlpha.
	 */
	private int alpha = 255;
	private int maxAlpha = 255;
	private int minAlpha = 0;
	/**
	 * Set by loadFromZip and read only in the decode-failure log.
	 */
	String textureFile = "";
	String entryName = "";
	
	protected boolean visible = true;
	protected boolean centered = false;

	public TextureSprite()	{
		centered = false;
	}
	
	private boolean loadTexture(byte[] data)	{		
		// Empty data returns false before any texture is generated.
		if (0 == data.length)
		{
			// 読み込みに失敗した場合
			return false;
		}
		else
		{
			// テクスチャを読み込み
			textureIds = new int[1];
			GlGraphics.getGl().glGenTextures(1,textureIds,0);
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			// On a decode failure the new texture is deleted and the no_image drawable is loaded
			// instead, so the sprite still has a texture even though false is returned.
			if(bmp == null)
			{
				NativeConnection.addLog("loadTextureErr: "+textureFile+"|"+entryName+"|"+data.length);
				GlGraphics.getGl().glDeleteTextures(1, textureIds, 0);
				// リソースから設定
				loadResource(ResourceIds.drawableIds.no_image);
				return false;
			}
			
			// 各寸法を設定
			width = bmp.getWidth();
			height = bmp.getHeight();
			// テクスチャをバインド
			GlGraphics.getGl().glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			// texImage2D has already handed the pixels to GL, so the bitmap can be recycled.
			bmp.recycle();
			
			GL10 gl = GlGraphics.getGl();
			
			// フィルタのかけ方
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			// Modulate multiplies each texel colour by the current GL colour.
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
					GL10.GL_MODULATE);
		}
		return true;
	}

	/**
	 * x座標を取得
	 */
	public final int getX()	{		
		return x;
	}
	
	public final void loadResource(int id)	{
		
		// テクスチャを読み込み
		textureIds = new int[1];
		GlGraphics.getGl().glGenTextures(1,textureIds,0);
		
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the resource at its stored pixel size instead of scaling it for
		// screen density.
		options.inScaled = false;
		Bitmap bmp =  BitmapFactory.decodeResource(ISFramework.getInstance().getApplicationContext().getResources(), id, options);
		
		// 各寸法を設定
		width = bmp.getWidth();
		height = bmp.getHeight();
		// テクスチャをバインド
		GlGraphics.getGl().glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		bmp.recycle();
		
		GL10 gl = GlGraphics.getGl();

		// フィルタのかけ方
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);
	}
	
	/**
	 * Runs the same steps as loadResource.
	 */
	public final void loadResourceWithFlag(int id, boolean checkinv)	{
		
		// テクスチャを読み込み
		textureIds = new int[1];
		GlGraphics.getGl().glGenTextures(1,textureIds,0);
		
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bmp =  BitmapFactory.decodeResource(ISFramework.getInstance().getApplicationContext().getResources(), id, options);
		
		// 各寸法を設定
		width = bmp.getWidth();
		height = bmp.getHeight();
		// テクスチャをバインド
		GlGraphics.getGl().glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		bmp.recycle();
		
		GL10 gl = GlGraphics.getGl();

		// フィルタのかけ方
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);
	}
	
	/**
	 * Zipファイルから読み込み、読み込みに失敗時にリソースを利用
	 * @param fileName ファイル名
	 * @param entryName エントリー名
	 * @param id リソースID
	 */
	public final void loadFromZipOrResource(String fileName, String entryName, int id)	{
		
		byte[] srcBuffer;
		srcBuffer = NativeUnzip.getZipedFile(fileName, entryName);					
		// Only an empty buffer falls back to the resource id; non-empty bytes that fail to decode
		// fall back to no_image inside loadTexture.
		if (srcBuffer.length != 0)
		{
			loadTexture(srcBuffer);
			return;
		}
		
		// リソースから設定
		loadResource(id);
	}
	
	/**
	 * 矩形の座標位置を設定
	 */
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public final void setCentered(boolean isCentered){
		centered = isCentered;
	}
	
	/**
	 * Zipファイルから指定のエントリーの画像を読み込み
	 * @param fileName ファイル名
	 * @param entryName エントリー名
	 * @return 読み込みに成功した場合 true
	 */
	public final boolean loadFromZip(String fileName, String entryName)	{
		
		// Recorded so that a decode failure can be logged with its file and entry.
		textureFile = fileName;
		this.entryName = entryName;
		byte[] srcBuffer;
		srcBuffer = NativeUnzip.getZipedFile(fileName, entryName);					

		return loadTexture(srcBuffer);
	}
	
	/**
	 * y座標を取得
	 */
	public final int getY()	{		
		return y;
	}
	
	/**
	 * 可視状態を設定
	 * @param visible 可視状態(true 可視状態)
	 */
	public final void setVisible(boolean visible)	{
		this.visible = visible;
	}

	/**
	 * 回転(角度)を設定
	 */
	public final void setRotation(int rotation)	{	
		this.rotation = rotation;
	}

	/**
	 * 矩形の幅、高さを設定
	 */
	public final void setSize(int width, int height) {	
		this.width = width;
		this.height = height;
	}
	/**
	 * 幅を取得
	 */
	public final int getWidth()	{		
		return width;
	}
	/**
	 *　透過度を設定
	 */
	public final void setAlpha(int alpha)	{
		// With the default limits, 300 becomes 255 and -5 becomes 0.
		this.alpha = alpha;
		this.alpha = Math.max(this.alpha, minAlpha);
		this.alpha = Math.min(this.alpha, maxAlpha);
	}
	public final int getHeight() {
		return height;
	}
	
	public final int getAlpha()	{		
		return alpha;
	}

	/**
	 * ブレンドなしの描画
	 */
	public final void draw()	{
		// A hidden sprite skips the native call entirely; the current view size is passed on every
		// call.
		if (visible)
			NativeGraphics.DrawSprite2D(x, y,
				GlGraphics.getViewWidth(), GlGraphics.getViewHeight(), 
				rotation, textureIds[0], width, height, centered, alpha);
	}

	/**	
	 * 加算ブレンドありの描画
	 */
	public final void drawAdditive()	{
		// Takes the same arguments as draw but uses the additive-blend native call.
		if (visible)
			NativeGraphics.DrawAddBlendSprite2D(x, y,
				GlGraphics.getViewWidth(), GlGraphics.getViewHeight(), 
				rotation, textureIds[0], width, height, centered, alpha);
	}
	

	public final void release() {
		if (textureIds != null)
		{
			GlGraphics.getGl().glDeleteTextures(1, textureIds, 0);
			// Zeroing element 0 means any draw after release passes texture 0.
			textureIds[0] = 0;
		}
	}
}
