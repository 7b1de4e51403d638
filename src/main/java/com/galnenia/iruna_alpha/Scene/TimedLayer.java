/*
 * Holds a named layer's timing and placement: a start-to-end range, fade-in and fade-out lengths,
 * a position and a four-value bounds array, all starting at zero; the fields are package-private.
 */
package com.galnenia.iruna_alpha.Scene;

public final class TimedLayer {
  final SceneState scene;
  
  long[] range;
  
  long fadeIn;
  
  long fadeOut;
  
  String name;
  
  int index;
  
  int[] position;
  
  int[] bounds;
  
  public TimedLayer(SceneState scene, String name) {
    this.scene = scene;
    this.name = new String();
    this.name = name;
    this.range = new long[2];
    this.range[1] = 0;
    this.range[0] = 0;
    this.fadeIn = 0;
    this.fadeOut = 0;
    this.position = new int[2];
    this.position[1] = 0;
    this.position[0] = 0;
    this.bounds = new int[4];
    this.bounds[1] = (this.bounds[0] = 0);
    this.bounds[3] = (this.bounds[2] = 0);
  }
  
  public final void setTiming(final long start, final long end, long fadeIn, long fadeOut) {
    this.range[0] = start;
    this.range[1] = end;
    // short layers split their duration evenly between fade in and fade out
    if (1000 > this.range[1] - this.range[0]) {
      fadeIn = fadeOut = (this.range[1] - this.range[0]) / 2;
    }
    // For example, a range of 2000 to 2600 is under 1000 long, so both fades become 300 whatever
    // was passed.
    this.fadeIn = fadeIn;
    this.fadeOut = fadeOut;
  }
  
  public final void setPosition(final int[] array) {
    this.position[0] = array[0];
    this.position[1] = array[1];
  }
}
