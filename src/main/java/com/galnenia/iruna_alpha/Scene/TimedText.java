/*
 * Pairs a ClickableSprite loaded from a resource id with a start-to-end range and fade lengths,
 * all zero until setTiming; setOffset and setSize forward to the sprite's setSize and setPosition.
 */
package com.galnenia.iruna_alpha.Scene;

import com.galnenia.iruna_alpha.effect.ClickableSprite;

public final class TimedText {
    final SceneState scene;

    long[] range;

    ClickableSprite text;

    int zOrder;

    long fadeIn;

    long fadeOut;

    public TimedText(SceneState scene, int ID) {
        this.scene = scene;
        this.text = new ClickableSprite();
        this.text.loadResource(ID);
        this.range = new long[2];
        this.range[1] = 0;
        this.range[0] = 0;
        this.fadeIn = 0;
        this.fadeOut = 0;
    }

    public final void setOffset(int x, int y) {
        this.text.setSize(x, y);
    }

    public final void setTiming(long start, long end, long fadeIn, long fadeOut) {
        this.range[0] = start;
        this.range[1] = end;
        // Fades shrink only when together they exceed the range; for example, a range of 0 to 600
        // with fades of 400 each gives 300 each.
        if (fadeIn + fadeOut > this.range[1] - this.range[0]) {
            fadeIn = fadeOut = (this.range[1] - this.range[0]) / 2L;
        }
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
    }

    public final void setSize(int[] size) {
        this.text.setPosition(size[0], size[1]);
    }
}
