package com.galnenia.iruna_alpha.island2;

import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.Vector2;

/**
 * One row of IslandStallScreen's list of other islands: owner, island name, visitors and limit,
 * and whether a password is asked. A touch that goes down and up on the row hands the island to
 * the screen's login dialog, which asks for the password or for a confirmation.
 */
final class IslandStallEntry {
    private static final int VISIBLE_ROWS = 5;
    private final IslandStallScreen screen;
    private final int ownerId;
    private final int islandId;
    private final String ownerName;
    private final String islandName;
    private final short passwordFlag;
    private final short visitors;
    private final short limit;
    private int index;
    private boolean pressed;

    IslandStallEntry(IslandStallScreen screen, int ownerId, int islandId, String ownerName, String islandName, short passwordFlag, short closedFlag, short visitors, short limit) {
        this.screen = screen;
        this.ownerId = ownerId;
        this.islandId = islandId;
        this.ownerName = ownerName;
        this.islandName = islandName;
        this.passwordFlag = passwordFlag;
        this.visitors = visitors;
        this.limit = limit;
    }

    final void setIndex(int index) {
        this.index = index;
    }

    final void reset() {
        pressed = false;
    }

    private int rowHeight() {
        return (screen.listViewport[3] - screen.listViewport[1]) / VISIBLE_ROWS;
    }

    private int rowTop() {
        return screen.listViewport[1] + index * rowHeight() + screen.listOffset;
    }

    private boolean contains(Vector2 point) {
        return point.y >= rowTop() && point.y < rowTop() + rowHeight();
    }

    final void draw() {
        int x = screen.listViewport[0] + rowHeight() / 4;
        int y = rowTop();
        GlGraphics.setDrawColor(pressed ? 0xff00ff00 : 0xffffffff);
        GlGraphics.drawText(islandName, x, y);
        GlGraphics.drawText(ownerName + "  " + visitors + "/" + limit, x, y + rowHeight() / 2);
    }

    final void onTouchDown(Vector2 point) {
        pressed = contains(point);
    }

    final void onTouchUp(Vector2 point) {
        if (pressed && contains(point)) {
            IslandLoginDialog dialog = screen.subDialog;
            dialog.ownerId = ownerId;
            dialog.islandId = islandId;
            dialog.setIslandName(islandName);
            dialog.openDialog(passwordFlag == 1 ? 2 : 3);
        } else {
            pressed = false;
        }
    }
}
