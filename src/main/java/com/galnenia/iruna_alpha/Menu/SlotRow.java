/*
 * Manages one row of five MenuSlot objects on a shortcut bar, plus the row's own origin, and turns
 * touches on the row into slot selections. The static slotStates array holds a 0 or 1 per row
 * index. scroll moves a row toward ShortcutManager.slotX of its state, drag moves it with a
 * pointer, and snapToSlot flips the state once the row passes a threshold. tryHit and findHit
 * record the touched slot in ShortcutManager.hoverIndex as row*5+slot. touchSlot and releaseSlot
 * then read hoverIndex%5 to run that slot, so a hit has to come first. layoutSlots draws the
 * visible slots.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;

public final class SlotRow {
    /**
     * Shared by all rows: the horizontal gap between slots and also the distance used by the snap
     * and centre tests.
     */
    static int slotSpacing;
    /**
     * Width and height of the row's touch rectangle, measured from position.
     */
    static int[] hitSize;
    /**
     * X beyond which layoutSlots draws the extra UI; each constructor call resets it to 63/64 of
     * the base width, e.g. 1280 gives 1260.
     */
    static int slotWidth;
    /**
     * One 0/1 state per row index, used as an index into ShortcutManager.slotX.
     */
    static int[] slotStates;
    /**
     * Set when a drag brings the row near centerX or a snap fires in layout 2 or 3; scroll clears
     * it when it clamps. While it is true, drag skips the centre test.
     */
    boolean atEdge;
    /**
     * Row origin {x, y}; the slots are placed relative to it.
     */
    int[] position;
    MenuSlot[] slots;

    static {
        SlotRow.hitSize = new int[2];
        SlotRow.slotStates = new int[ShortcutManager.slotCount];
    }

    public SlotRow(final int row, final int x, final int y) {
        this.position = new int[] { x, y };
        this.slots = new MenuSlot[5];
        for (int i = 0; i < 5; ++i) {
            // Row 3 takes each slot position from the named parts "exsc0_hit" to "exsc4_hit";
            // other rows step right by slotSpacing from x.
            if (row != 3) {
                this.slots[i] = new MenuSlot(SlotRow.slotSpacing * i + x, y);
            }
            else {
                final int[] partsPosition = NativeUImanager.getPartsPosition(ShortcutManager.ssaFiles[ShortcutManager.exSsaIndex], "exsc" + i + "_hit");
                this.slots[i] = new MenuSlot(partsPosition[0], partsPosition[1]);
            }
        }
        // row must be below ShortcutManager.slotCount to index slotStates.
        SlotRow.slotStates[row] = 1;
        this.atEdge = false;
        SlotRow.slotWidth = GlGraphics.getBaseWidth() * 63 / 64;
    }

    public static void resetStates() {
        for (int i = 0; i < ShortcutManager.slotCount; ++i) {
            SlotRow.slotStates[i] = 1;
        }
    }

    /**
     * Step is (slotX[state] - slotX[other]) * delta / 200, so the full span takes 200 delta units.
     * E.g. slotX = {100, 500}, state 0, delta 16: step is -400*16/200 = -32.
     */
    public final void scroll(final int row) {
        // Moves toward the target x of the row's state, scaled by the frame time
        this.position[0] += (int)((ShortcutManager.slotX[SlotRow.slotStates[row]] - ShortcutManager.slotX[SlotRow.slotStates[row] ^ 0x1]) * FrameClock.getFrameDelta() / 200.0);
        // The clamp assumes slotX[0] <= slotX[1]; reaching either end stops the motion and clears
        // atEdge.
        if (this.position[0] < ShortcutManager.slotX[0]) {
            this.position[0] = ShortcutManager.slotX[0];
            this.atEdge = false;
        }
        else if (ShortcutManager.slotX[1] < this.position[0]) {
            this.position[0] = ShortcutManager.slotX[1];
            this.atEdge = false;
        }
        for (int i = 0; i < 5; ++i) {
            this.slots[i].setPosition(this.position[0] + SlotRow.slotSpacing * i, this.position[1]);
        }
    }

    /**
     * Adds the pointer's x change since the last stored touchX, clamps to [slotX[0], slotX[1]] and
     * moves every slot along. Row 3 does not move.
     */
    public final void drag(final int pointer, final int row) {
        if (row != 3) {
            this.position[0] = (int)(this.position[0] + (TouchState.getPointer(pointer).x - KeypadMenu.touchX[pointer]));
            this.position[0] = Math.max(this.position[0], ShortcutManager.slotX[0]);
            this.position[0] = Math.min(this.position[0], ShortcutManager.slotX[1]);
            // In shortcut mode 1 with layout 2 or 3 the centre test is skipped. Otherwise the
            // first time the row comes within slotSpacing of centerX, atEdge is set and hoverIndex
            // is cleared to -1.
            edgeCheck: {
                if (!this.atEdge) {
                    if (GameConfig.shortcutMode == 1) {
                        ShortcutManager.getInstance();
                        if (ShortcutManager.getLayoutType() == 2) {
                            break edgeCheck;
                        }
                        ShortcutManager.getInstance();
                        if (ShortcutManager.getLayoutType() == 3) {
                            break edgeCheck;
                        }
                    }
                    if (Math.abs(this.position[0] - ShortcutManager.centerX) < SlotRow.slotSpacing) {
                        this.atEdge = true;
                        ShortcutManager.hoverIndex = -1;
                    }
                }
            }
            for (int i = 0; i < 5; ++i) {
                this.slots[i].setPosition(this.position[0] + SlotRow.slotSpacing * i, this.position[1]);
            }
            // Saving the current pointer makes the next call add only new movement.
            KeypadMenu.touchX[pointer] = TouchState.getPointer(pointer).x;
            KeypadMenu.touchY[pointer] = TouchState.getPointer(pointer).y;
        }
    }

    public final void refreshSlots() {
        for (int i = 0; i < 5; ++i) {
            this.slots[i].release();
        }
    }

    /**
     * Flips this row's state between 1 and 0 once it passes a threshold. Moving to 0 first sets
     * every row back to 1, so this row is the only one at 0 right afterwards. E.g. centerX 400,
     * slotSpacing 80, x 450: 450-400 = 50 < 80, so the state becomes 0.
     */
    public final void snapToSlot(final int row) {
        if (SlotRow.slotStates[row] == 1) {
            layoutCheck: {
                if (GameConfig.shortcutMode == 1) {
                    ShortcutManager.getInstance();
                    if (ShortcutManager.getLayoutType() != 2) {
                        ShortcutManager.getInstance();
                        if (ShortcutManager.getLayoutType() != 3) {
                            break layoutCheck;
                        }
                    }
                    // Fires when x is at least slotSpacing left of slotX[1]; the return below
                    // skips the centerX test in this layout.
                    if (this.position[0] - ShortcutManager.slotX[1] <= -SlotRow.slotSpacing) {
                        for (int i = 0; i < ShortcutManager.slotCount; ++i) {
                            SlotRow.slotStates[i] = 1;
                        }
                        SlotRow.slotStates[row] = 0;
                        this.atEdge = true;
                        ShortcutManager.hoverIndex = -1;
                    }
                    return;
                }
            }
            if (this.position[0] - ShortcutManager.centerX < SlotRow.slotSpacing) {
                for (int j = 0; j < ShortcutManager.slotCount; ++j) {
                    SlotRow.slotStates[j] = 1;
                }
                SlotRow.slotStates[row] = 0;
            }
        }
        else {
            // The reverse move to 1 changes only this row, never the others.
            layoutCheck: {
                if (GameConfig.shortcutMode == 1) {
                    ShortcutManager.getInstance();
                    if (ShortcutManager.getLayoutType() != 2) {
                        ShortcutManager.getInstance();
                        if (ShortcutManager.getLayoutType() != 3) {
                            break layoutCheck;
                        }
                    }
                    // Fires when x is at least slotSpacing right of slotX[0].
                    if (ShortcutManager.slotX[0] - this.position[0] <= -SlotRow.slotSpacing) {
                        SlotRow.slotStates[row] = 1;
                        this.atEdge = true;
                        ShortcutManager.hoverIndex = -1;
                    }
                    return;
                }
            }
            if (ShortcutManager.centerX - this.position[0] < SlotRow.slotSpacing) {
                SlotRow.slotStates[row] = 1;
            }
        }
    }

    /**
     * If the pointer is inside the row rectangle, marks it as state 3 and stores its coordinates.
     * The first touched slot sets hoverIndex, e.g. row 2 slot 3 gives 13. A touch inside the
     * rectangle that hits no slot still returns true and leaves hoverIndex as it was.
     */
    public final boolean tryHit(final int pointer, final int row) {
        boolean hit = false;
        int skipCount = 0;
        layoutCheck: {
            if (GameConfig.shortcutMode == 1) {
                ShortcutManager.getInstance();
                if (ShortcutManager.getLayoutType() != 2) {
                    ShortcutManager.getInstance();
                    if (ShortcutManager.getLayoutType() != 3) {
                        skipCount = 0;
                        break layoutCheck;
                    }
                }
                skipCount = 0;
                // Leading empty slots are not part of the hit area
                for (int i = 0; i < ShortcutManager.layoutType && this.slots[i].icon == null; ++i) {
                    ++skipCount;
                }
            }
        }
        // The left edge moves right by the skipped leading slots, e.g. two empty slots and spacing
        // 80 start the area 160 further in.
        if (this.position[0] + skipCount * SlotRow.slotSpacing < TouchState.getPointer(pointer).x && TouchState.getPointer(pointer).x < this.position[0] + SlotRow.hitSize[0] && this.position[1] < TouchState.getPointer(pointer).y && TouchState.getPointer(pointer).y < this.position[1] + SlotRow.hitSize[1]) {
            KeypadMenu.touchState[pointer] = 3;
            KeypadMenu.touchX[pointer] = TouchState.getPointer(pointer).x;
            KeypadMenu.touchY[pointer] = TouchState.getPointer(pointer).y;
            for (int j = 0; j < 5; ++j) {
                // In mode 1 with layout 2 or 3 every empty slot is skipped, not only leading ones,
                // and the layoutType==1 test is bypassed. Otherwise only an empty slot 0 under
                // layoutType 1 is skipped.
                emptySlotCheck: {
                    exLayoutCheck: {
                        if (GameConfig.shortcutMode == 1) {
                            ShortcutManager.getInstance();
                            if (ShortcutManager.getLayoutType() != 2) {
                                ShortcutManager.getInstance();
                                if (ShortcutManager.getLayoutType() != 3) {
                                    break exLayoutCheck;
                                }
                            }
                            if (this.slots[j].icon == null) {
                                continue;
                            }
                            break emptySlotCheck;
                        }
                    }
                    if (ShortcutManager.layoutType == 1 && j == 0 && this.slots[j].icon == null) {
                        continue;
                    }
                }
                if (this.slots[j].isTouched(pointer)) {
                    ShortcutManager.hoverIndex = row * 5 + j;
                    return true;
                }
            }
            hit = true;
        }
        return hit;
    }

    /**
     * Returns whether the pointer is inside the row rectangle, whether or not a slot ran. The slot
     * comes from hoverIndex%5, so hoverIndex must be a non-negative value set by an earlier hit.
     */
    public final boolean touchSlot(final int pointer) {
        boolean inside = true;
        if (this.position[0] < TouchState.getPointer(pointer).x && TouchState.getPointer(pointer).x < this.position[0] + SlotRow.hitSize[0] && this.position[1] < TouchState.getPointer(pointer).y && TouchState.getPointer(pointer).y < this.position[1] + SlotRow.hitSize[1]) {
            // In mode 1 with layout 2 or 3 an empty slot is not handled; otherwise the slot
            // decides through handleTouch.
            if ((GameConfig.shortcutMode == 0 || (ShortcutManager.layoutType != 2 && ShortcutManager.layoutType != 3) || this.slots[ShortcutManager.hoverIndex % 5].icon != null) && this.slots[ShortcutManager.hoverIndex % 5].handleTouch(pointer)) {
                ShortcutManager.selectedIndex = ShortcutManager.hoverIndex;
                this.slots[ShortcutManager.hoverIndex % 5].execute();
            }
        }
        else {
            inside = false;
        }
        return inside;
    }

    /**
     * Hit test for exchange slots with no row rectangle check. The loop never passes 5 or
     * ShortcutMenu.exchangeSlotLimit and exits at once when ex mode is 0. In mode 1 it is further
     * capped at limit (2 for ex mode 1, exchangeSlotLimit for ex mode 2) and needs an icon.
     */
    public final boolean findHit(final int pointer, final int row) {
        int limit = 2;
        ShortcutManager.getInstance();
        if (ShortcutManager.getExMode() != 1) {
            ShortcutManager.getInstance();
            if (ShortcutManager.getExMode() == 2) {
                limit = ShortcutMenu.exchangeSlotLimit;
            }
            else {
                limit = 0;
            }
        }
        for (int i = 0; i < 5 && i < ShortcutMenu.exchangeSlotLimit; ++i) {
            ShortcutManager.getInstance();
            if (ShortcutManager.getExMode() == 0) {
                break;
            }
            if (GameConfig.shortcutMode == 1) {
                if (i >= limit) {
                    break;
                }
                if (this.slots[i].isTouched(pointer) && this.slots[i].icon != null) {
                    KeypadMenu.touchState[pointer] = 3;
                    KeypadMenu.touchX[pointer] = TouchState.getPointer(pointer).x;
                    KeypadMenu.touchY[pointer] = TouchState.getPointer(pointer).y;
                    ShortcutManager.hoverIndex = row * 5 + i;
                    return true;
                }
            }
            else if (this.slots[i].isTouched(pointer)) {
                KeypadMenu.touchState[pointer] = 3;
                KeypadMenu.touchX[pointer] = TouchState.getPointer(pointer).x;
                KeypadMenu.touchY[pointer] = TouchState.getPointer(pointer).y;
                ShortcutManager.hoverIndex = row * 5 + i;
                return true;
            }
        }
        return false;
    }

    /**
     * Like touchSlot without the rectangle test; returns whether the slot accepted the touch and
     * was run.
     */
    public final boolean releaseSlot(final int pointer) {
        boolean handled;
        if (this.slots[ShortcutManager.hoverIndex % 5].handleTouch(pointer)) {
            ShortcutManager.selectedIndex = ShortcutManager.hoverIndex;
            this.slots[ShortcutManager.hoverIndex % 5].execute();
            handled = true;
        }
        else {
            handled = false;
        }
        return handled;
    }

    public final void layoutSlots(final int row) {
        // Rows 1 to 3 draw on page 0, 4 to 6 on page 1; row 0 also gives 0 because Java integer
        // division truncates -1/3 to 0.
        if (row != 3 && (row - 1) / 3 == ShortcutManager.pageIndex) {
            boolean leading = true;
            for (int i = 0; i < 5; ++i) {
                if (GameConfig.shortcutMode == 1) {
                    // Mode 1 hides only the empty slots at the start of the first layoutType;
                    // after the first drawn slot, or once i reaches layoutType, every slot is
                    // drawn.
                    if (i < ShortcutManager.layoutType && leading && this.slots[i].icon == null) {
                        continue;
                    }
                    leading = false;
                }
                else if (ShortcutManager.layoutType == 1 && i == 0 && this.slots[i].icon == null) {
                    continue;
                }
                this.slots[i].draw();
            }
            // Extra UI is drawn when slot 1 has moved past slotWidth.
            if (SlotRow.slotWidth < this.slots[1].position[0]) {
                MenuSlot.renderUi(SlotRow.slotWidth, this.position[1]);
            }
        }
        else if (row == 3) {
            ShortcutManager.getInstance();
            if (ShortcutManager.getExMode() != 1) {
                ShortcutManager.getInstance();
                if (ShortcutManager.getExMode() != 2) {
                    return;
                }
            }
            // Ex mode 1 shows 2 slots and ex mode 2 shows exchangeSlotLimit, but only in shortcut
            // mode 1; otherwise nothing is drawn.
            int exchangeSlotLimit = 0;
            ShortcutManager.getInstance();
            switch (ShortcutManager.getExMode()) {
                case 0: {
                    exchangeSlotLimit = 0;
                    break;
                }
                case 1: {
                    exchangeSlotLimit = 2;
                    break;
                }
                case 2: {
                    if (GameConfig.shortcutMode == 1) {
                        exchangeSlotLimit = ShortcutMenu.exchangeSlotLimit;
                        break;
                    }
                    break;
                }
            }
            for (int j = 0; j < exchangeSlotLimit; ++j) {
                ShortcutManager.getInstance();
                if (ShortcutManager.getExMode() != 0) {
                    // The count is capped again by exchangeSlotLimit, e.g. ex mode 1 with limit 1
                    // draws only slot 0. renderUi sits inside the loop, so it can run once per
                    // slot.
                    if (j < ShortcutMenu.exchangeSlotLimit) {
                        if (GameConfig.shortcutMode != 1 || this.slots[j].icon != null) {
                            this.slots[j].draw();
                        }
                        if (SlotRow.slotWidth < this.slots[1].position[0]) {
                            MenuSlot.renderUi(SlotRow.slotWidth, this.position[1]);
                        }
                    }
                }
            }
        }
    }
}
