/*
 * Animates one D4DModel sprite, loaded from a raw resource, through a list of timed keyframe
 * events. addKeyframe checks each event's length and pairs every timed event with an end event at
 * start plus duration. advance is called once per tick with the current time and elapsed step: it
 * applies the keyframes falling in that step, carries the running offset, alpha, position and tint
 * changes forward, then writes the state into the sprite and renders it.
 */
package com.galnenia.iruna_alpha.Scene;

import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.D4DModel;
import com.galnenia.iruna_alpha.gl.Vector3;

import java.util.Vector;

public final class KeyframeTimeline {
  final SceneState scene;
  
  /**
   * Defaults to the whole int range, so advance renders at any time until setRange narrows it.
   */
  private long[] range;
  
  private D4DModel sprite;
  
  /**
   * Each entry holds an event code at index 0 and its time at index 1, followed by the fields that
   * code needs; the list keeps insertion order and advance scans all of it on each call.
   */
  private Vector<int[]> keyframes;
  
  /**
   * Bit 0x1 holds the offset still, while bits 0x2, 0x10 and 0x20 mark a running alpha, position
   * or tint ramp.
   */
  private int flags;
  
  private float scale;
  
  private float alpha;
  
  /**
   * Animation time handed to the sprite; it grows by the step times scale while bit 0x1 is clear,
   * truncated to int at each addition.
   */
  private int offset;
  
  private float alphaStep;
  
  private Vector3 positionStep;
  
  private Vector3 tintStep;
  
  private Vector3 position;
  
  private Vector3 tint;
  
  public KeyframeTimeline(SceneState scene, int rawId, String archive) {
    this.scene = scene;
    this.sprite = new D4DModel();
    this.sprite.reset();
    this.sprite.loadBytes(NativeUImanager.readRawResource(rawId), archive);
    this.range = new long[2];
    this.range[0] = Integer.MIN_VALUE;
    this.range[1] = Integer.MAX_VALUE;
    this.scale = 1.0F;
    this.alpha = 255.0F;
    this.offset = 0;
    this.keyframes = new Vector<int[]>();
    this.alphaStep = 0.0F;
    this.positionStep = new Vector3(0.0F, 0.0F, 0.0F);
    this.tintStep = new Vector3(0.0F, 0.0F, 0.0F);
    this.position = new Vector3(0.0F, 0.0F, 0.0F);
    this.tint = new Vector3(0.0F, 0.0F, 0.0F);
  }
  
  final void prepare() {
    this.sprite.release();
  }
  
  public final void setScale(float scale) {
    this.scale = scale;
  }
  
  public final void setPosition(final float x, final float y, final float z) {
    this.position.x = x;
    this.position.y = y;
    this.position.z = z;
  }
  
  public final void setFrame(final int frame) {
    this.sprite.setLoopEnd(frame);
  }
  
  /**
   * time is the current time and elapsed the time passed since the last call. Nothing updates or
   * renders outside the range.
   */
  public final void advance(final long time, final int elapsed) {
    if (this.range[0] <= time && this.range[1] >= time) {
      int step = elapsed;
      // Time before the range start is not counted. For example, time=1000, a start of 980 and
      // elapsed=50 give a step of 20.
      if (step > time - this.range[0]) {
        step = (int) (time - this.range[0]);
      }
      int i = 0;
      // Each applied keyframe shrinks step, moving the window start up to that keyframe's time, so
      // entries later in the list match only if their time is not earlier; keyframes sharing one
      // step must be in time order. A keyframe at exactly the current time waits for the next
      // call.
      while (i < this.keyframes.size()) {
        final int[] keyframe = this.keyframes.get(i);
        // keyframes falling inside this step: advance up to the keyframe, then apply it
        if (time - step <= keyframe[1] && keyframe[1] < time) {
          // toKeyframe carries every running change up to the keyframe time, and the keyframe takes
          // effect from there. The remaining step shrinks by the same amount.
          final int toKeyframe = (int) (keyframe[1] - (time - step));
          // For example, offset 0, scale 1.5 and toKeyframe 3 give 4.5, stored as 4.
          if ((this.flags & 0x1) == 0x0) {
            this.offset = (int) (this.offset + toKeyframe * this.scale);
          }
          if ((this.flags & 0x2) != 0x0) {
            this.alpha += this.alphaStep * toKeyframe;
          }
          if ((this.flags & 0x10) != 0x0) {
            this.position.x += this.positionStep.x * toKeyframe;
            this.position.y += this.positionStep.y * toKeyframe;
            this.position.z += this.positionStep.z * toKeyframe;
          }
          if ((this.flags & 0x20) != 0x0) {
            this.tint.x += this.tintStep.x * toKeyframe;
            this.tint.y += this.tintStep.y * toKeyframe;
            this.tint.z += this.tintStep.z * toKeyframe;
          }
          step -= toKeyframe;
          switch (keyframe[0]) {
            // Code 1 holds the offset and its paired code 10 releases it.
            case 1:
              this.flags |= 0x1;
              break;
            case 10:
              this.flags &= 0xFFFFFFFE;
              break;
            case 2:
              this.flags |= 0x2;
              // Per-unit step that reaches the target over keyframe[2] units. For example, going from
              // 255 to 0 over 500 gives -0.51.
              this.alphaStep = (keyframe[3] - this.alpha) / keyframe[2];
              break;
            // The end event carries the ramp target at index 2, so alpha lands exactly on the
            // target instead of on the accumulated float.
            case 20:
              this.flags &= 0xFFFFFFFD;
              this.alpha = keyframe[2];
              this.alphaStep = 0.0F;
              break;
            // Scale is given in percent, so 150 becomes 1.5.
            case 4:
              this.scale = keyframe[2];
              this.scale /= 100.0F;
              break;
            case 8:
              this.offset = keyframe[2];
              break;
            case 16:
              this.flags |= 0x10;
              // Each axis steps linearly from the current position to the target over keyframe[2]
              // units.
              this.positionStep.x = (keyframe[3] - this.position.x) / keyframe[2];
              this.positionStep.y = (keyframe[4] - this.position.y) / keyframe[2];
              this.positionStep.z = (keyframe[5] - this.position.z) / keyframe[2];
              break;
            // The position stays where the ramp left it; the targets carried by this end event are
            // not read.
            case 160:
              this.flags &= 0xFFFFFFEF;
              this.positionStep = new Vector3(0.0F, 0.0F, 0.0F);
              break;
            case 32:
              this.flags |= 0x20;
              this.tintStep.x = (keyframe[3] - this.tint.x) / keyframe[2];
              this.tintStep.y = (keyframe[4] - this.tint.y) / keyframe[2];
              this.tintStep.z = (keyframe[5] - this.tint.z) / keyframe[2];
              break;
            case 320:
              this.flags &= 0xFFFFFEBF;
              this.tintStep = new Vector3(0.0F, 0.0F, 0.0F);
              break;
          }
        }
        ++i;
      }
      // Whatever is left of the step after the last applied keyframe moves the running changes, so
      // a call with no keyframes in its window advances them by the whole step.
      if ((this.flags & 0x10) != 0x0) {
        this.position.x += this.positionStep.x * step;
        this.position.y += this.positionStep.y * step;
        this.position.z += this.positionStep.z * step;
      }
      if ((this.flags & 0x20) != 0x0) {
        this.tint.x += this.tintStep.x * step;
        this.tint.y += this.tintStep.y * step;
        this.tint.z += this.tintStep.z * step;
      }
      if ((this.flags & 0x1) == 0x0) {
        this.offset = (int) (this.offset + step * this.scale);
      }
      if ((this.flags & 0x2) != 0x0) {
        this.alpha += this.alphaStep * step;
      }
      // The sprite receives the state after all of this call's changes, with the tint passed
      // through setRotation and alpha truncated to an int.
      this.sprite.copyPosition(this.position);
      this.sprite.setRotation(this.tint);
      this.sprite.setNativeAlpha((int) this.alpha, 64);
      this.sprite.setAnimTime(this.offset);
      this.sprite.renderRotXYZ();
    }
  }
  
  public final void setRange(final long start, final long end) {
    this.range[0] = start;
    this.range[1] = end;
  }
  
  public final void setPosition(final Vector3 vector3) {
    this.position.x = vector3.x;
    this.position.y = vector3.y;
    this.position.z = vector3.z;
  }
  
  /**
   * Layouts by code: 1 is time and hold length; 2 is time, duration and target alpha; 4 is time
   * and percent scale; 8 is time and offset; 16 and 32 are time, duration and x, y, z targets.
   * Arrays of the wrong length or with other codes are dropped.
   */
  public final void addKeyframe(final int[] array) {
    if (array.length < 2) {
      return;
    }
    // timed events also queue a matching end event at start + duration
    switch (array[0]) {
      case 1: {
        if (array.length != 3) {
          return;
        }
        // For example, a hold at 1000 lasting 500 queues a release at 1500.
        final int[] array2 = {
                10,
                array[1] + array[2] };
        this.keyframes.add(array);
        this.keyframes.add(array2);
        return;
      }
      case 4: {
        if (array.length != 3) {
          return;
        }
        break;
      }
      case 8: {
        if (array.length != 3) {
          return;
        }
        break;
      }
      case 2: {
        if (array.length != 4) {
          return;
        }
        final int[] array3 = {
                20,
                array[1] + array[2],
                array[3] };
        this.keyframes.add(array);
        this.keyframes.add(array3);
        return;
      }
      case 16: {
        if (array.length != 6) {
          return;
        }
        final int[] array5 = {
                160,
                array[1] + array[2],
                array[3],
                array[4],
                array[5] };
        this.keyframes.add(array);
        this.keyframes.add(array5);
        return;
      }
      case 32: {
        if (array.length != 6) {
          return;
        }
        final int[] array7 = {
                320,
                array[1] + array[2],
                array[3],
                array[4],
                array[5] };
        this.keyframes.add(array);
        this.keyframes.add(array7);
        return;
      }
      default: {
        return;
      }
    }
    // Scale and offset keyframes take effect once and queue no end event.
    this.keyframes.add(array);
  }
  
  /**
   * Sets the current alpha only; a running ramp keeps its step and continues from this value.
   */
  public final void resetAlpha(final float alpha) {
    this.alpha = alpha;
  }
  
  public final void setTint(final Vector3 vector3) {
    this.tint.x = vector3.x;
    this.tint.y = vector3.y;
    this.tint.z = vector3.z;
  }
  
  public final void setSpriteOffset(final Vector3 vector3) {
    this.sprite.setScale2(vector3);
  }
}
