/*
 * Declares only static native methods and keeps no Java state, so each call goes straight to
 * native code; a model's handle string links its load, render, alpha, timer and finalize calls,
 * while the ALL variants take no handle.
 */
package com.galnenia.iruna_alpha.Native;

/**
 * Bridge to the native renderer: sprites, polygons, avatar and model (d4d / mbac) rendering and
 * the bitmaps the field reads pixels from. Models and bitmaps are named by their file handle.
 */
public class NativeGraphics {

    /**
     * Returns a byte array for filePath in the zip at zipPath, the same type loadD4DByte accepts
     * together with a handle.
     */
    public static native byte[] BitmapLoadZip(String zipPath, String filePath);

    /**
     * Takes the same arguments as DrawSprite2D: a screen rectangle, a source rectangle within the
     * texture, a flip flag and a packed color.
     */
    public static native void DrawAddBlendSprite2D(int x, int y, int width, int height, int u, int v, int texWidth, int texHeight, boolean flip, int color);

    /**
     * Takes four corner points but only three colors, plus a fill flag.
     */
    public static native void DrawColorPolygon(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int color1, int color2, int color3, boolean fill);

    public static native void DrawSprite2D(int x, int y, int width, int height, int u, int v, int texWidth, int texHeight, boolean flip, int color);

    public static native void DrawSprite2DTex(int x, int y, int width, int height, int u, int v, int texWidth, int texHeight);

    public static native int[] ReadPixels(int width, int height);

    /**
     * Takes seventeen part ids (head, hair, body, equipment, accessory, weapon), then position,
     * rotation and scale per axis, a packed ARGB color, and the state, action index, action time
     * and frame; returns an int.
     */
    public static native int RenderIrunaAvatar(int head0, int head1, int head2, int hair0, int hair1, int body0, int body1, int equip0, int equip1, int equip2, int equip3, int accessory0, int accessory1, int accessory2, int weapon0, int weapon1, int weapon2,
            float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ,
            int argb, int stateType, int actionIndex, float actionTime, int frame);

    /**
     * The same arguments as RenderIrunaAvatar plus visible, afterImage and count, with no return
     * value.
     */
    public static native void RenderIrunaAvatarAfterImage(int head0, int head1, int head2, int hair0, int hair1, int body0, int body1, int equip0, int equip1, int equip2, int equip3, int accessory0, int accessory1, int accessory2, int weapon0, int weapon1, int weapon2,
            float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ,
            int argb, int stateType, int actionIndex, float actionTime, int frame, boolean visible, boolean afterImage, int count);

    public static native void RenderUvAnimation(int id, int type, int frame, float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ,
            int argb, int stateType, int actionIndex, float actionTime, int time);

    /**
     * Unlike RenderUvAnimation it takes no frame, and names its source with a zipPath and
     * fileName.
     */
    public static native void RenderUvAnimationTest(int id, int type, float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ,
            int argb, int stateType, int actionIndex, float actionTime, int time, String zipPath, String fileName);

    public static native void animTimer(String handle, int time);

    public static native void changeBlendMode(String handle, int mode);

    public static native void finalizeAvatarALL();

    public static native void finalizeBMP(String handle);

    public static native void finalizeD4D(String handle);

    public static native void finalizeMbac(String handle);

    public static native void finalizeMbacALL();

    public static native int getMaxFrame(String handle, int state);

    /**
     * getPix reads at integer coordinates; getPixAround takes float coordinates and a size around
     * them.
     */
    public static native int getPix(String handle, int x, int y);

    public static native int getPixAround(String handle, float x, float y, float size);

    public static native byte[] loadAvatarMtraData(int[] motionIds);

    public static native void loadD4DByte(byte[] data, String handle);

    /**
     * The only D4D load that returns an int, and the only one taking a state and a speed.
     */
    public static native int loadD4DMBACZip(String zipPath, String handle, int state, float speed);

    public static native void loadD4DZip(String zipPath, String handle);

    public static native void loadD4DZipLinear(String zipPath, String handle);

    public static native void loadD4DZipWithObjectID(String zipPath, String handle, String objectId);

    /**
     * Both mback loads return an int instead of taking a handle.
     */
    public static native int loadMbackBmpMtraZip(String zipPath, String path, String device, String imageType);

    public static native int loadMbackBmpZip(String zipPath, String path, String file);

    public static native void renderD4D(String handle, float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ, float time, float alpha, float speed, float frame);

    /**
     * renderD4D's arguments plus pivotX and pivotY.
     */
    public static native void renderD4DRotXYZ(String handle, float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ, float time, float alpha, float speed, float frame, float pivotX, float pivotY);

    /**
     * Unlike renderD4D this takes an int ARGB color, an int state and a loop flag in place of
     * alpha, speed and frame.
     */
    public static native void renderMbac(String handle, float posX, float posY, float posZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ, int argb, int state, float time, boolean loop);

    public static native int renderMbacAvatarBone(String device, int index, int x, int y, int argb, int state, float time, boolean bc3);

    public static native void setAlpha(String handle, int alpha, int mode);

    /**
     * Neither emissive setter takes a handle, so the setting is not tied to one model.
     */
    public static native void setD4DEmissiveColor(int color);

    public static native void setD4DEmissiveFlg(boolean enabled);

    public static native void setUseSort(boolean useSort);
}
