/*
 * Shows a list's scroll position as a thumb on a bar in the native UI layout. layout() measures
 * the thumb and bar heights from their layout parts. updateFromScroll() turns the owning
 * controller's scroll offset into a thumb scale and position. scrollToBarPosition() maps a touch y
 * on the bar back into that offset. The bar reads and writes the controller's fields directly, so
 * the part names must be set before layout() runs.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

public final class ScrollBar
{
  final ScrollController owner;
  String thumbName;
  String barName;
  String contentName;
  private int thumbOffset;
  /**
   * Vertical scale applied to the thumb; 0 means the thumb is unsized and, outside legacy layout,
   * the bar is hidden.
   */
  float ratio;
  int thumbSize;
  int barSize;
  int[] thumbBounds;
  int[] barBounds;

  public ScrollBar(ScrollController owner)
  {
    this.owner = owner;
    this.thumbBounds = new int[4];
    this.barBounds = new int[4];
  }

  // Scrolls the list so that the thumb centre sits at the given y on the bar.
  void scrollToBarPosition(int y)
  {
    // Thumb height as currently drawn; y is mapped so the thumb top at the bar top gives 0 and at
    // the bar bottom gives 1, e.g. bar top 100, barSize 200, thumb 40: y 120 gives 0, y 280 gives
    // 1.
    int scaledThumb = (int)(this.thumbSize * this.ratio);
    float position = Math.max(0.0F, Math.min(1.0F, (float)(y - scaledThumb / 2 - this.barBounds[1]) / (this.barSize - scaledThumb)));
    // Example: itemSize 50, 10 items, 4 visible gives 300, so position 0.5 scrolls to 150.
    int maxOffset = this.owner.itemSize * (this.owner.itemCount - this.owner.visibleCount);
    this.owner.scrollOffset = ((int)(position * maxOffset));
    // Target and velocity are set too, so the next updateItemCount neither coasts nor pulls the
    // list away from the jump.
    this.owner.targetOffset = this.owner.scrollOffset;
    this.owner.velocity = 0;
  }

  private void applyThumb()
  {
    float barScale = 0.0F;
    // The offset is stored unscaled and scaled by the controller's scaleX only when it is applied.
    NativeUImanager.changePosition(this.owner.layoutName, this.thumbName, 0, (int)(this.thumbOffset * this.owner.scaleX));
    NativeUImanager.changeScale(this.owner.layoutName, this.thumbName, 1.0F, this.ratio);
    // These cached bounds are what the controller's DOWN handling tests to tell a press on the
    // thumb from a press elsewhere on the bar.
    this.thumbBounds = NativeUImanager.getCachedPartsPosition(this.owner.layoutName, this.thumbName);
    if (!ScrollController.legacyLayout)
    {
      // Outside legacy layout, the bar is shown only while the thumb has a size, so reset() hides
      // it.
      if (this.ratio != 0.0F)
        barScale = 1.0F;
      NativeUImanager.changeScale(this.owner.layoutName, this.barName, barScale, barScale);
    }
  }

  public final void layout()
  {
    // Scale goes back to 1 first so that thumbSize is the unscaled height that later ratios divide
    // by.
    NativeUImanager.changeScale(this.owner.layoutName, this.thumbName, 1.0F, 1.0F);
    int[] thumbPosition = NativeUImanager.getPartsPosition(this.owner.layoutName, this.thumbName);
    this.thumbSize = (thumbPosition[3] - thumbPosition[1]);
    if (this.thumbSize == 0)
      ScrollController.logScrollError(this.owner.layoutName, this.thumbName);
    int[] barPosition = NativeUImanager.getPartsPosition(this.owner.layoutName, this.barName);
    this.barBounds = barPosition;
    this.barSize = (barPosition[3] - barPosition[1]);
    if (this.barSize == 0)
      ScrollController.logScrollError(this.owner.layoutName, this.barName);
    reset();
  }

  public final void updateFromScroll()
  {
    // Example: bar 200, thumb 20, 4 of 10 items visible: 10 times 0.4 gives 4, so the thumb is
    // drawn 80 tall, 40% of the bar.
    this.ratio = ((float)this.barSize / this.thumbSize * ((float)this.owner.visibleCount / this.owner.itemCount));
    // The scroll ratio is in items, e.g. 1.5 items of 10 on a 200 bar gives an offset of 30.
    this.thumbOffset = ((int)(this.owner.getScrollRatio() / this.owner.itemCount * this.barSize));
    applyThumb();
  }

  public final void reset()
  {
    this.thumbOffset = 0;
    this.ratio = 0.0F;
    applyThumb();
  }
}
