/*
 * Runs a vertical touch list in a native layout. bindLayout() reads the part bounds and item
 * height, and initialize() then sets scales and the visible count and lays out the ScrollBar. Each
 * frame, one of the handleTouchEvents variants consumes touch events from NativeUImanager.
 * updateItemCount() then advances, decays and clamps the scroll offset and refreshes the bar. A
 * selection is reported through isChanged, getSelectedIndex and getRepeatCount after handling, and
 * TouchState decides whether an item is picked on press or on release of a tap.
 */
package com.galnenia.iruna_alpha.Menu;

import android.util.Log;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class ScrollController
{
  /**
   * Finger travel is multiplied by this, so a 10 pixel drag moves the target by 18.
   */
  private static float dragFactor = 1.8F;
  /**
   * Coasting speed is multiplied by this each update, e.g. 100, 60, 36, until integer truncation
   * reaches 0.
   */
  private static float decayFactor = 0.6F;
  /**
   * While true, the bar part's scale is left untouched.
   */
  static boolean legacyLayout = true;
  TouchState touchState;
  /**
   * Set to 1, 2 or 3 by the last DOWN, MOVE or UP event, and to 0 when a frame has no events.
   */
  int touchPhase;
  private int startY;
  private int startX;
  private int lastY;
  private int lastX;
  private int pendingIndex;
  /**
   * Sum of horizontal movement during a list drag, cleared when a frame has no events.
   */
  private int accumulated = 0;
  private boolean touchingScroll = false;
  private boolean touchingBar = false;
  /**
   * Stays true from press until movement exceeds tapSlop, and gates selection on release.
   */
  private boolean tapCandidate = false;
  private boolean changed = false;
  private int selectedIndex;
  private int lastIndex;
  /**
   * How many times in a row the same index was selected; a different index restarts it at 1.
   */
  private int repeatCount;
  boolean pressed;
  long pressTime;
  private boolean notifyEnabled = true;
  /**
   * Compared with scaled distances from the press point; horizontally twice this is allowed.
   */
  private float tapSlop = 20.0F;
  private float flingSlop = 20.0F;
  float scaleX;
  private float scaleY;
  String layoutName;
  private String touchPartName;
  private String trackPartName;
  private String contentPartName;
  /**
   * Pixel offset of the list top; targetOffset is where input wants it, and velocity is the last
   * step, used for coasting.
   */
  int scrollOffset;
  int targetOffset;
  int velocity;
  int itemSize;
  int visibleCount;
  int itemCount;
  /**
   * Track part edges as left, top, right, bottom, used to turn touch y into a row.
   */
  private int[] layoutBounds;
  private int[] trackBounds;
  ScrollBar scrollBar = new ScrollBar(this);

  /**
   * Logs the layout and part name with a diagnostic text when a measured size is zero; callers
   * carry on with that size.
   */
  static void logScrollError(String layout, String part)
  {
    Log.i("mytest", "Scrollクラス :  " + layout + " , " + part + "  SSAから情報取得に失敗しました。\n原因として、SSAのフレームが違うか、SSA名・パーツ名を間違えているか、リソースが更新されていないかが挙げられます。\n確認してください。");
  }

  /**
   * Example: selecting 3, 3, then 5 gives repeat counts 1, 2, then 1.
   */
  private void selectIndex(int index)
  {
    this.selectedIndex = index;
    this.changed = true;
    if (this.selectedIndex != this.lastIndex)
      this.repeatCount = 1;
    else
      this.repeatCount = (1 + this.repeatCount);
    this.lastIndex = this.selectedIndex;
  }

  private boolean selectFromTouch()
  {
    int index = findItemIndex();
    if (index == -1)
      return false;
    selectIndex(index);
    return true;
  }

  /**
   * Example: top 100, itemSize 50, 4 visible, scrollOffset 75, lastY 180: offsetY 80, row
   * (80+75)/50 = 3. Returns -1 outside the visible rows or past itemCount.
   */
  public final int findItemIndex()
  {
    int index = -1;
    int offsetY = this.lastY - this.layoutBounds[1];
    if ((offsetY >= 0) && (offsetY <= this.itemSize * this.visibleCount))
    {
      int row = (offsetY + this.scrollOffset) / this.itemSize;
      if (row < this.itemCount)
        index = row;
    }
    return index;
  }

  public final void setTapSlop(float slop)
  {
    this.tapSlop = slop;
  }

  /**
   * Per-frame scroll step: it applies the target, then clamps to between 0 and itemSize times the
   * hidden item count, stopping motion at either end; a list that fits is pinned at 0 with the bar
   * reset.
   */
  public final void updateItemCount(int count)
  {
    this.itemCount = count;
    if (this.visibleCount < count)
    {
      // Without a finger on the list the scroll coasts on with decaying speed.
      if (this.lastY < 0)
      {
        this.velocity = (int)(this.velocity * decayFactor);
        this.targetOffset += this.velocity;
      }
      else
      {
        // While dragging, the velocity records this frame's step, so on release coasting starts at
        // drag speed, e.g. target 130 and scroll 100 give 30, then 18, 10, 6.
        this.velocity = (this.targetOffset - this.scrollOffset);
      }
      this.scrollOffset = this.targetOffset;
      int maxOffset = this.itemSize * (this.itemCount - this.visibleCount);
      if (this.scrollOffset < 0)
      {
        this.velocity = 0;
        this.targetOffset = 0;
        this.scrollOffset = 0;
      }
      else if (maxOffset < this.scrollOffset)
      {
        this.velocity = 0;
        this.targetOffset = maxOffset;
        this.scrollOffset = maxOffset;
      }
      this.scrollBar.updateFromScroll();
    }
    else
    {
      this.scrollOffset = 0;
      this.targetOffset = 0;
      this.velocity = 0;
      this.scrollBar.reset();
    }
  }

  /**
   * Must follow bindLayout, since layout() reads the part names set there; it also clears touch
   * and selection state.
   */
  public final void initialize(int visibleCount, TouchState touchState)
  {
    // Ratios against a 320 by 480 reference size, used to scale the thumb offset and the slop
    // distances.
    this.scaleX = (320.0F / GlGraphics.getBaseHeight());
    this.scaleY = (480.0F / GlGraphics.getBaseWidth());
    resetTouch();
    resetSelection();
    this.visibleCount = visibleCount;
    this.touchState = touchState;
    this.scrollBar.layout();
  }

  public final void bindLayout(String layoutName, String touchPartName, String trackPartName, String contentPartName, String thumbName, String barName, String barTouchName)
  {
    this.layoutName = layoutName;
    this.touchPartName = touchPartName;
    this.trackPartName = trackPartName;
    this.contentPartName = contentPartName;
    this.scrollBar.thumbName = thumbName;
    this.scrollBar.barName = barName;
    this.scrollBar.contentName = barTouchName;
    this.layoutBounds = NativeUImanager.getPartsPosition(this.layoutName, this.trackPartName);
    // Bounds as x, y from the bottom, width and height.
    this.trackBounds = new int[] { this.layoutBounds[0], GlGraphics.getBaseHeight() - this.layoutBounds[3], this.layoutBounds[2] - this.layoutBounds[0], this.layoutBounds[3] - this.layoutBounds[1] };
    if ((this.trackBounds[2] == 0) || (this.trackBounds[3] == 0))
      logScrollError(this.layoutName, this.trackPartName);
    int[] itemBounds = NativeUImanager.getPartsPosition(this.layoutName, this.contentPartName);
    this.itemSize = (itemBounds[3] - itemBounds[1]);
    if (this.itemSize == 0)
      logScrollError(this.layoutName, this.contentPartName);
  }

  /**
   * After this, selections and bar presses no longer call ISFramework.consumeTouch.
   */
  public final void disableNotify(boolean enabled)
  {
    this.notifyEnabled = false;
  }

  /**
   * Besides touch state, this also returns the scroll to the top and resets the thumb.
   */
  public final void resetTouch()
  {
    this.lastY = -1;
    this.lastX = -1;
    this.scrollOffset = 0;
    this.targetOffset = 0;
    this.velocity = 0;
    this.touchingScroll = false;
    this.touchingBar = false;
    this.tapCandidate = false;
    this.changed = false;
    this.touchPhase = 0;
    this.accumulated = 0;
    this.pressed = false;
    this.pressTime = -1L;
    this.scrollBar.reset();
  }

  // Touch events come in pairs: part name and action, with x and y at the same indices.
  public final void handleTouchEvents(int count)
  {
    // Every call clears changed, so isChanged is true only in the frame whose events made a
    // selection.
    this.itemCount = count;
    this.changed = false;
    int eventCount = NativeUImanager.updateTouchParts(this.layoutName);
    // No events means no finger, so state is cleared and lastY -1 lets updateItemCount coast.
    if (eventCount == 0)
    {
      this.touchingScroll = false;
      this.touchingBar = false;
      this.tapCandidate = false;
      this.lastY = -1;
      this.lastX = -1;
      this.touchPhase = 0;
      this.accumulated = 0;
      this.pressed = false;
      this.pressTime = -1L;
    }
    else
    {
      for (int index = 0; index < eventCount; index += 2)
      {
        String partName = NativeUImanager.partNames[index];
        String action = NativeUImanager.partNames[(index + 1)];
        int x = NativeUImanager.partPositions[index];
        int y = NativeUImanager.partPositions[(index + 1)];
        if (action.equals("DOWN"))
        {
          this.touchPhase = 1;
          if (partName.equals(this.touchPartName))
          {
            this.startX = x;
            this.lastX = x;
            this.startY = y;
            this.lastY = y;
            this.touchingScroll = true;
            this.tapCandidate = true;
            this.pressed = true;
            this.pressTime = FrameClock.getCurrentTime();
            // In TOUCH_UP mode the item under the press is remembered and picked on release; in
            // TOUCH_DOWN mode it is picked at once.
            if (this.touchState == TouchState.TOUCH_UP)
              this.pendingIndex = findItemIndex();
            if ((this.touchState == TouchState.TOUCH_DOWN) && (selectFromTouch()) && (this.notifyEnabled))
              ISFramework.consumeTouch(index);
          }
          else if (partName.equals(this.scrollBar.contentName))
          {
            // When every item fits, the method returns and the rest of this frame's events go
            // unhandled.
            if (count <= this.visibleCount)
              return;
            // A press on the thumb starts dragging it; a press elsewhere on the bar jumps there.
            if ((this.scrollBar.thumbBounds[1] <= y) && (y <= this.scrollBar.thumbBounds[3]))
              this.touchingBar = true;
            else
              this.scrollBar.scrollToBarPosition(y);
            if (this.notifyEnabled)
              ISFramework.consumeTouch(index);
          }
        }
        else if (action.equals("MOVE"))
        {
          this.touchPhase = 2;
          if (this.touchingScroll)
          {
            // Moving the finger up raises the target, e.g. lastY 300 to y 290 adds 18.
            this.targetOffset = (int)(this.targetOffset + (this.lastY - y) * dragFactor);
            this.accumulated += x - this.lastX;
            this.lastY = y;
            this.lastX = x;
            if (this.touchState == TouchState.TOUCH_UP)
            {
              // Vertical movement beyond tapSlop, or horizontal movement beyond twice it, makes
              // the touch a drag rather than a tap.
              if (this.tapSlop < Math.abs(this.lastY - this.startY) * this.scaleX)
                this.tapCandidate = false;
              if (this.tapSlop * 2.0F < Math.abs(this.lastX - this.startX) * this.scaleY)
                this.tapCandidate = false;
              // Movement past flingSlop ends the long press, so getPressDuration returns -1 from
              // then on.
              if ((this.flingSlop < Math.abs(this.lastX - this.startX) * this.scaleY) || (this.flingSlop < Math.abs(this.lastY - this.startY) * this.scaleX))
              {
                this.pressed = false;
                this.pressTime = -1L;
              }
            }
          }
          else if (this.touchingBar)
          {
            this.scrollBar.scrollToBarPosition(y);
          }
        }
        else if (action.equals("UP"))
        {
          this.touchPhase = 3;
          // The remembered item is selected only if the touch stayed a tap and the index is still
          // below count.
          if ((this.touchState == TouchState.TOUCH_UP) && (this.tapCandidate) && (this.pendingIndex != -1) && (this.pendingIndex < count))
          {
            selectIndex(this.pendingIndex);
            if (this.notifyEnabled)
              ISFramework.consumeTouch(index);
          }
          // lastY -1 tells updateItemCount the finger is gone and coasting should begin.
          this.touchingScroll = false;
          this.touchingBar = false;
          this.tapCandidate = false;
          this.lastY = -1;
          this.lastX = -1;
          this.pressed = false;
          this.pressTime = -1L;
        }
      }
    }
  }

  // Events on other parts are only counted; if all events are such, the touch state is reset.
  public final void handleTouchEventsFiltered(int count)
  {
    this.itemCount = count;
    this.changed = false;
    int eventCount = NativeUImanager.updateTouchParts(this.layoutName);
    // Events on parts other than the list and the bar are only counted here.
    int ignored = 0;
    for (int index = 0; index < eventCount; index += 2)
    {
      String partName = NativeUImanager.partNames[index];
      String action = NativeUImanager.partNames[(index + 1)];
      int x = NativeUImanager.partPositions[index];
      int y = NativeUImanager.partPositions[(index + 1)];
      if ((!partName.equals(this.touchPartName)) && (!partName.equals(this.scrollBar.contentName)))
      {
        ignored++;
      }
      else if (action.equals("DOWN"))
      {
        this.touchPhase = 1;
        if (partName.equals(this.touchPartName))
        {
          this.startX = x;
          this.lastX = x;
          this.startY = y;
          this.lastY = y;
          this.touchingScroll = true;
          this.tapCandidate = true;
          this.pressed = true;
          this.pressTime = FrameClock.getCurrentTime();
          if (this.touchState == TouchState.TOUCH_UP)
            this.pendingIndex = findItemIndex();
          if ((this.touchState == TouchState.TOUCH_DOWN) && (selectFromTouch()) && (this.notifyEnabled))
            ISFramework.consumeTouch(index);
        }
        else if (partName.equals(this.scrollBar.contentName))
        {
          if (count <= this.visibleCount)
            return;
          if ((this.scrollBar.thumbBounds[1] <= y) && (y <= this.scrollBar.thumbBounds[3]))
            this.touchingBar = true;
          else
            this.scrollBar.scrollToBarPosition(y);
          if (this.notifyEnabled)
            ISFramework.consumeTouch(index);
        }
      }
      else if (action.equals("MOVE"))
      {
        this.touchPhase = 2;
        if (this.touchingScroll)
        {
          this.targetOffset = (int)(this.targetOffset + (this.lastY - y) * dragFactor);
          this.accumulated += x - this.lastX;
          this.lastY = y;
          this.lastX = x;
          if (this.touchState == TouchState.TOUCH_UP)
          {
            if (this.tapSlop < Math.abs(this.lastY - this.startY) * this.scaleX)
              this.tapCandidate = false;
            if (this.tapSlop * 2.0F < Math.abs(this.lastX - this.startX) * this.scaleY)
              this.tapCandidate = false;
            if ((this.flingSlop < Math.abs(this.lastX - this.startX) * this.scaleY) || (this.flingSlop < Math.abs(this.lastY - this.startY) * this.scaleX))
            {
              this.pressed = false;
              this.pressTime = -1L;
            }
          }
        }
        else if (this.touchingBar)
        {
          this.scrollBar.scrollToBarPosition(y);
        }
      }
      else if (action.equals("UP"))
      {
        this.touchPhase = 3;
        if ((this.touchState == TouchState.TOUCH_UP) && (this.tapCandidate) && (this.pendingIndex != -1) && (this.pendingIndex < count))
        {
          selectIndex(this.pendingIndex);
          if (this.notifyEnabled)
            ISFramework.consumeTouch(index);
        }
        this.touchingScroll = false;
        this.touchingBar = false;
        this.tapCandidate = false;
        this.lastY = -1;
        this.lastX = -1;
        this.pressed = false;
        this.pressTime = -1L;
      }
    }
    // eventCount counts entries, two per event, so the ignored events are doubled before
    // comparing.
    if (eventCount - ignored * 2 == 0)
    {
      this.touchingScroll = false;
      this.touchingBar = false;
      this.tapCandidate = false;
      this.lastY = -1;
      this.lastX = -1;
      this.touchPhase = 0;
      this.accumulated = 0;
      this.pressed = false;
      this.pressTime = -1L;
    }
  }

  // Like handleTouchEvents, but dragging on the list does not scroll it.
  public final void handleTouchEventsLite(int count)
  {
    this.itemCount = count;
    this.changed = false;
    // touchingScroll is never set here, so MOVE only tracks position and the thumb drag.
    int eventCount = NativeUImanager.updateTouchParts(this.layoutName);
    if (eventCount == 0)
    {
      this.touchingScroll = false;
      this.touchingBar = false;
      this.tapCandidate = false;
      this.lastY = -1;
      this.lastX = -1;
      this.touchPhase = 0;
      this.accumulated = 0;
      this.pressed = false;
      this.pressTime = -1L;
    }
    else
    {
      for (int index = 0; index < eventCount; index += 2)
      {
        String partName = NativeUImanager.partNames[index];
        String action = NativeUImanager.partNames[(index + 1)];
        int x = NativeUImanager.partPositions[index];
        int y = NativeUImanager.partPositions[(index + 1)];
        if (action.equals("DOWN"))
        {
          this.touchPhase = 1;
          if (partName.equals(this.touchPartName))
          {
            this.startX = x;
            this.lastX = x;
            this.startY = y;
            this.lastY = y;
            this.tapCandidate = true;
            this.pressed = true;
            this.pressTime = FrameClock.getCurrentTime();
            if (this.touchState == TouchState.TOUCH_UP)
              this.pendingIndex = findItemIndex();
            if ((this.touchState == TouchState.TOUCH_DOWN) && (selectFromTouch()) && (this.notifyEnabled))
              ISFramework.consumeTouch(index);
          }
          else if (partName.equals(this.scrollBar.contentName))
          {
            if (count <= this.visibleCount)
              return;
            if ((this.scrollBar.thumbBounds[1] <= y) && (y <= this.scrollBar.thumbBounds[3]))
              this.touchingBar = true;
            else
              this.scrollBar.scrollToBarPosition(y);
            if (this.notifyEnabled)
              ISFramework.consumeTouch(index);
          }
        }
        else if (action.equals("MOVE"))
        {
          this.touchPhase = 2;
          this.lastY = y;
          this.lastX = x;
          // Same long press cancel as the full handler, applied to any move.
          if ((this.flingSlop < Math.abs(this.lastX - this.startX) * this.scaleY) || (this.flingSlop < Math.abs(this.lastY - this.startY) * this.scaleX))
          {
            this.pressed = false;
            this.pressTime = -1L;
          }
          if (this.touchingBar)
            this.scrollBar.scrollToBarPosition(y);
        }
        else if (action.equals("UP"))
        {
          this.touchPhase = 3;
          // Unlike the other handlers, the release selects without checking tapCandidate and does
          // not call consumeTouch.
          if ((this.touchState == TouchState.TOUCH_UP) && (this.pendingIndex != -1) && (this.pendingIndex < count))
            selectIndex(this.pendingIndex);
          this.touchingScroll = false;
          this.touchingBar = false;
          this.tapCandidate = false;
          this.lastY = -1;
          this.lastX = -1;
          this.pressed = false;
          this.pressTime = -1L;
        }
      }
    }
  }

  public final boolean isChanged()
  {
    return this.changed;
  }

  public final int getSelectedIndex()
  {
    return this.selectedIndex;
  }

  public final void setItemCount(int count)
  {
    this.itemCount = count;
  }

  public final int getRepeatCount()
  {
    return this.repeatCount;
  }

  public final void setScrollOffset(int offset)
  {
    // Clamps to between 0 and the maximum, e.g. itemSize 50, 10 items, 4 visible, offset 500 gives
    // 300; when the list fits, the maximum is at most 0, so the result is 0.
    this.scrollOffset = (int)Math.max(0.0F, Math.min(this.itemSize * (this.itemCount - this.visibleCount), offset));
    this.targetOffset = this.scrollOffset;
    this.velocity = 0;
  }

  public final int getScrollOffset()
  {
    return this.scrollOffset;
  }

  /**
   * Programmatic selection; a negative index leaves nothing selected and reports no change.
   */
  public final void selectItem(int index)
  {
    this.selectedIndex = index;
    this.lastIndex = index;
    this.repeatCount = 1;
    this.changed = true;
    if (index < 0)
    {
      this.repeatCount = 0;
      this.changed = false;
    }
  }

  public final int[] getLayoutBounds()
  {
    return this.layoutBounds;
  }

  /**
   * Changes only the target; the list moves at the next updateItemCount.
   */
  public final void scrollBy(int delta)
  {
    this.targetOffset += delta;
  }

  public final int[] getTrackBounds()
  {
    return this.trackBounds;
  }

  public final int getItemSize()
  {
    return this.itemSize;
  }

  /**
   * Index of the top visible row, e.g. offset 175 with itemSize 50 gives 3.
   */
  public final int getPageIndex()
  {
    if (this.itemSize == 0.0F)
      return 0;
    return this.scrollOffset / this.itemSize;
  }

  /**
   * Offset in items, fractional, e.g. 175 with itemSize 50 gives 3.5; ScrollBar uses it to place
   * the thumb.
   */
  public final float getScrollRatio()
  {
    if (this.itemSize != 0.0F)
      return (float)this.scrollOffset / this.itemSize;
    return 0.0F;
  }

  public final boolean isAtEnd()
  {
    int endOffset = this.itemSize * (this.itemCount - this.visibleCount);
    return this.scrollOffset == endOffset;
  }

  public final int getItemCount()
  {
    return this.itemCount;
  }

  /**
   * x relative to the track's left edge and y within the pressed item, e.g. startY 180, top 100,
   * offset 75, itemSize 50: 155 % 50 = 5.
   */
  public final int[] getTouchOrigin()
  {
    int[] position = new int[2];
    position[0] = 0;
    position[1] = 0;
    if ((this.startX != -1) && (this.startY != -1))
    {
      if (this.itemSize == 0.0F)
        return position;
      position[0] = (this.startX - this.layoutBounds[0]);
      position[1] = ((this.startY - this.layoutBounds[1] + this.scrollOffset) % this.itemSize);
    }
    return position;
  }

  /**
   * Same for the current point, but y is measured from the item's centre: 5 - 25 gives -20.
   */
  public final int[] getLastPosition()
  {
    int[] position = new int[2];
    position[0] = 0;
    position[1] = 0;
    if ((this.lastX != -1) && (this.lastY != -1))
    {
      if (this.itemSize == 0.0F)
        return position;
      position[0] = (this.lastX - this.layoutBounds[0]);
      position[1] = ((this.lastY - this.layoutBounds[1] + this.scrollOffset) % this.itemSize);
      position[1] -= this.itemSize / 2;
    }
    return position;
  }

  /**
   * Raw press coordinates, not relative to the track.
   */
  public final int[] getStartPosition()
  {
    int[] position = new int[2];
    position[0] = 0;
    position[1] = 0;
    if ((this.startX != -1) && (this.startX != -1))
    {
      position[0] = this.startX;
      position[1] = this.startY;
    }
    return position;
  }

  public final boolean isScrollable()
  {
    return this.itemCount > this.visibleCount;
  }

  /**
   * Puts the selected item at the top, clamped by setScrollOffset.
   */
  public final void scrollToSelected()
  {
    if (this.selectedIndex >= 0)
      setScrollOffset(this.itemSize * this.selectedIndex);
  }

  public final int getAccumulated()
  {
    return this.accumulated;
  }

  /**
   * Time since the press while it is held and has not moved past flingSlop, otherwise -1.
   */
  public final long getPressDuration()
  {
    if (this.pressed)
      return FrameClock.getCurrentTime() - this.pressTime;
    return -1L;
  }

  /**
   * True once a list touch has moved beyond tap slop.
   */
  public final boolean isDragging()
  {
    return this.touchingScroll && !this.tapCandidate;
  }

  // Other names the screens use for the operations above.
  public final void handleScroll(int count) { handleTouchEvents(count); }
  public final boolean isItemTapped() { return isChanged(); }
  public final int getTappedIndex() { return getSelectedIndex(); }
  public final int getTapCount() { return getRepeatCount(); }
  public final int getItemHeight() { return getItemSize(); }
  public final int getFirstVisibleIndex() { return getPageIndex(); }

  /**
   * Stops the long press timer without ending the touch.
   */
  public final void clearPress()
  {
    this.pressed = false;
    this.pressTime = -1L;
  }

  public final void resetSelection()
  {
    // pendingIndex -1 keeps a release without a fresh press from selecting anything.
    this.pendingIndex = -1;
    this.selectedIndex = -1;
    this.lastIndex = -1;
    this.repeatCount = 0;
  }
}
