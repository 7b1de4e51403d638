/*
 * Holds one after-image snapshot: the motion to draw, its current and previous positions, its
 * scale, and an rgb and alpha that AfterImageRenderer.renderFrame packs into one ARGB color.
 */
package com.galnenia.iruna_alpha.avatar;

import com.galnenia.iruna_alpha.gl.Vector3;

final class AfterImageFrame {

    int index;
    int alpha;
    int rgb;
    public Vector3 prevPosition;
    public Vector3 position;
    public Vector3 scale;
    public AvatarMotion unit;
    final AfterImageRenderer renderer;

    public AfterImageFrame(AfterImageRenderer afterImageRenderer, int index, int rgb, int alpha, Vector3 vector3) {
        renderer = afterImageRenderer;
        scale = new Vector3(1.0f, 1.0f, 1.0f);
        this.index = 0;
        this.alpha = 0;
        this.rgb = 0;
        this.index = index;
        this.rgb = rgb;
        this.alpha = alpha;
        // The scale argument replaces the unit scale set above, so callers must pass a non-null
        // vector.
        scale = vector3;
    }
}
