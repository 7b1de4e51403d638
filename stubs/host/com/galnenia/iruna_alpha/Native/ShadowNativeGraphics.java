// Stand-in, not the real thing: the game's native renderer (sprites, polygons, avatars, d4d/mbac
// models) is not part of this project. This Robolectric shadow draws nothing. It keeps what callers
// read back: the bitmaps loaded from the game's zips (decoded with javax.imageio: size and pixels).
// It does not decode model or motion files, so a model has no frames and no motion lengths are
// known, as for a model whose file is missing.
package com.galnenia.iruna_alpha.Native;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeGraphics.class)
public class ShadowNativeGraphics {
	static final Map<String, BufferedImage> bitmaps = new HashMap<>();

	/** Width and height as two ints, or null when the zip holds no readable image there. */
	@Implementation protected static byte[] BitmapLoadZip(String zipPath, String filePath) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(ShadowNativeUnzip.read(zipPath, filePath)));
			if (image == null) return null;
			bitmaps.put(filePath, image);
			return new Packet().i(image.getWidth()).i(image.getHeight()).bytes();
		} catch (IOException e) {
			return null;
		}
	}

	/** The pixel's first sample (the grey level or palette index of a height map), 0 outside. */
	@Implementation protected static int getPix(String handle, int x, int y) {
		BufferedImage image = bitmaps.get(handle);
		return image == null || x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight() ? 0 : image.getRaster().getSample(x, y, 0);
	}

	/** The mean of getPix over the pixels within size of (x, y). */
	@Implementation protected static int getPixAround(String handle, float x, float y, float size) {
		BufferedImage image = bitmaps.get(handle);
		if (image == null) return 0;
		Raster raster = image.getRaster();
		int sum = 0, count = 0;
		for (int i = Math.max(0, (int) (x - size)); i <= Math.min(image.getWidth() - 1, (int) (x + size)); i++) {
			for (int j = Math.max(0, (int) (y - size)); j <= Math.min(image.getHeight() - 1, (int) (y + size)); j++) {
				sum += raster.getSample(i, j, 0);
				count++;
			}
		}
		return count == 0 ? 0 : sum / count;
	}

	@Implementation protected static void finalizeBMP(String handle) { bitmaps.remove(handle); }

	/** Nothing is drawn: the frame read back is blank. */
	@Implementation protected static int[] ReadPixels(int width, int height) { return new int[width * height]; }

	// Models: loaded and drawn by the renderer only; their files are not decoded, so they have no frames.
	@Implementation protected static int getMaxFrame(String handle, int state) { return 0; }
	@Implementation protected static int loadD4DMBACZip(String zipPath, String handle, int state, float speed) { return 0; }
	@Implementation protected static int loadMbackBmpZip(String zipPath, String path, String file) { return 0; }
	@Implementation protected static int loadMbackBmpMtraZip(String zipPath, String path, String device, String imageType) { return 0; }
	@Implementation protected static void loadD4DZip(String zipPath, String handle) { }
	@Implementation protected static void loadD4DZipLinear(String zipPath, String handle) { }
	@Implementation protected static void loadD4DZipWithObjectID(String zipPath, String handle, String objectId) { }
	@Implementation protected static void loadD4DByte(byte[] data, String handle) { }
	@Implementation protected static void finalizeD4D(String handle) { }
	@Implementation protected static void finalizeMbac(String handle) { }
	@Implementation protected static void finalizeMbacALL() { }
	@Implementation protected static void finalizeAvatarALL() { }

	/** Motion lengths of the avatar motions asked for: an int count, then per motion id, n, n ints; none known. */
	@Implementation protected static byte[] loadAvatarMtraData(int[] motionIds) { return new Packet().i(0).bytes(); }

	/** Draws the avatar; the material handle passed in is the one the caller keeps. */
	@Implementation protected static int RenderIrunaAvatar(int head0, int head1, int head2, int hair0, int hair1, int body0, int body1, int equip0, int equip1, int equip2, int equip3, int accessory0, int accessory1, int accessory2, int weapon0, int weapon1, int weapon2,
			float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ,
			int argb, int stateType, int actionIndex, float actionTime, int frame) { return frame; }
	@Implementation protected static int renderMbacAvatarBone(String device, int index, int x, int y, int argb, int state, float time, boolean bc3) { return 0; }

	// Drawing only.
	@Implementation protected static void DrawAddBlendSprite2D(int x, int y, int width, int height, int u, int v, int texWidth, int texHeight, boolean flip, int color) { }
	@Implementation protected static void DrawColorPolygon(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int color1, int color2, int color3, boolean fill) { }
	@Implementation protected static void DrawSprite2D(int x, int y, int width, int height, int u, int v, int texWidth, int texHeight, boolean flip, int color) { }
	@Implementation protected static void DrawSprite2DTex(int x, int y, int width, int height, int u, int v, int texWidth, int texHeight) { }
	@Implementation protected static void RenderIrunaAvatarAfterImage(int head0, int head1, int head2, int hair0, int hair1, int body0, int body1, int equip0, int equip1, int equip2, int equip3, int accessory0, int accessory1, int accessory2, int weapon0, int weapon1, int weapon2,
			float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ,
			int argb, int stateType, int actionIndex, float actionTime, int frame, boolean visible, boolean afterImage, int count) { }
	@Implementation protected static void RenderUvAnimation(int id, int type, int frame, float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ,
			int argb, int stateType, int actionIndex, float actionTime, int time) { }
	@Implementation protected static void RenderUvAnimationTest(int id, int type, float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ,
			int argb, int stateType, int actionIndex, float actionTime, int time, String zipPath, String fileName) { }
	@Implementation protected static void renderD4D(String handle, float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ, float time, float alpha, float speed, float frame) { }
	@Implementation protected static void renderD4DRotXYZ(String handle, float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ, float time, float alpha, float speed, float frame, float pivotX, float pivotY) { }
	@Implementation protected static void renderMbac(String handle, float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ, int argb, int state, float time, boolean loop) { }
	@Implementation protected static void animTimer(String handle, int time) { }
	@Implementation protected static void changeBlendMode(String handle, int mode) { }
	@Implementation protected static void setAlpha(String handle, int alpha, int mode) { }
	@Implementation protected static void setD4DEmissiveColor(int color) { }
	@Implementation protected static void setD4DEmissiveFlg(boolean enabled) { }
	@Implementation protected static void setUseSort(boolean useSort) { }
}
