/*
 * Draws a list of Buff entries on screen, using row positions measured from a native UI layout
 * file, with an optional course-info block. loadResources must run first: it reads part rectangles
 * from frame 5 of the layout and derives the origin, row spacing, text offsets and background size
 * that every draw method uses. refreshItemList then takes the current buff vector from
 * BattleEventHandler and picks a layout frame from its size. drawItemList copies that vector into
 * the static displayItems, adds synthetic entries at the front, and draws either a compact overlay
 * of at most three entries or a paged full view. handleTouchScroll reads displayItems and
 * drawnCount from the last draw to move scrollIndex, and the static fields are shared by every
 * instance.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.Buff;
import com.galnenia.iruna_alpha.skill.ItemData;

import java.util.Vector;

public final class SubMenuPanel extends MenuScreen {

    /**
     * Index 0 is loaded as the parts file of the layout at scale 2.0f and index 1 is added as its
     * bitmap file. Both are resolved against AppConstants.externalDataDir.
     */
    private static final String[] partsFiles = {
        "/ui/parts01.dat", "/ui/parts_icon01.dat"
    };
    /**
     * Number of entries counted by the last draw pass. drawItemList, drawCourseInfo and
     * drawFilteredItems all reset it, and handleTouchScroll compares it with displayItems.size()
     * to decide whether scrolling is possible.
     */
    private static int drawnCount = 0;
    /**
     * Threshold in remaining seconds. The compact view skips non-magic buffs whose remaining time
     * is at or above it, and drawFilteredItems draws only buffs below it. While it keeps its
     * default of 0, no non-magic buff with zero or more seconds left passes either test.
     */
    private static int levelLimit = 0;
    /**
     * Any nonzero value hides magic buffs from the compact view; the full view ignores it.
     */
    private static int filterMode = 0;
    private static boolean ready = false;
    /**
     * Working list that drawItemList rebuilds from sourceItems on every call. Because it is
     * static, the list from the most recent call is what handleTouchScroll sees.
     */
    private static Vector<Buff> displayItems = new Vector<>();
    /**
     * Vector returned by BattleEventHandler.getBuffs(), held by reference. It is null until
     * refreshItemList runs, so the draw methods, which iterate it, need refreshItemList to be
     * called first.
     */
    private Vector<Buff> sourceItems;
    /**
     * Last layout frame selected by refreshItemList. It starts at 0, so the first refresh always
     * calls gotoFrame.
     */
    private int frameIndex;
    /**
     * Top-left corner of the ew_bg0 part at frame 5; row 0 is drawn here and row n is drawn
     * rowSpacing * n below it.
     */
    private int originPos[];
    /**
     * Only the x value is used. It replaces the row x in the compact view when
     * GameConfig.englishLayout is 1.
     */
    private int originPosEn[];
    /**
     * Height of one row background, taken as bottom minus top of ew_bg0. Scrolling also uses it as
     * the drag distance for one step.
     */
    private int bgHeight;
    private int bgWidth;
    /**
     * Vertical distance between the tops of ew_bg0 and ew_bg1. For example, tops of 20 and 50 give
     * 30.
     */
    private int rowSpacing;
    /**
     * Offset of the effect_str0 part from originPos. The x offset also serves as horizontal
     * padding on each side of measured text.
     */
    private int textOffsetY;
    private int textOffsetX;
    /**
     * Single quad for row backgrounds; it is moved and resized before each draw rather than
     * allocated per row.
     */
    private ColorQuad rectDrawer;
    /**
     * Index of the first entry shown in the full view, drawCourseInfo and drawFilteredItems.
     * handleTouchScroll changes it, and the paging code in drawItemList clamps it.
     */
    private int scrollIndex;
    /**
     * Only index 1 is used: the y at which the last scroll step happened, so each further step
     * needs a new bgHeight of movement.
     */
    private int dragAnchor[];
    /**
     * Touch pointer index that started a drag inside the list area, or -1 when there is no drag.
     */
    private int dragItemIndex;
    /**
     * Quad for the thin progress bar under some entries; its color is set anew on each use.
     */
    private ColorQuad gaugeRect;

    /**
     * The call has no effect unless GameConfig.levelLimitEnabled is 1, so levelLimit otherwise
     * stays at its previous value.
     */
    public static void setLevelLimit(int limit) {
        if (GameConfig.levelLimitEnabled == 1) {
            levelLimit = limit;
        }
    }

    public static void setFilterMode(int mode) {
        filterMode = mode;
    }

    /**
     * getPartsPosition results are used as {left, top, right, bottom}. For example, ew_bg0 at (10,
     * 20, 210, 44) gives originPos (10, 20), bgWidth 200 and bgHeight 24.
     */
    public final void loadResources() {
        NativeUImanager.loadSsaFileB(
            AppConstants.externalDataDir, "/ui/menusub.dat", partsFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(
            AppConstants.externalDataDir, "/ui/menusub.dat", partsFiles[1]);
        // All part positions are read at frame 5, and the layout is returned to frame 0 after the
        // last read.
        NativeUImanager.gotoFrame("/ui/menusub.dat", 5);
        int pos[] = NativeUImanager.getPartsPosition("/ui/menusub.dat", "ew_bg0");
        originPos = new int[2];
        originPos[0] = pos[0];
        originPos[1] = pos[1];
        bgHeight = pos[3] - pos[1];
        bgWidth = pos[2] - pos[0];
        originPosEn = new int[2];
        pos = NativeUImanager.getPartsPosition("/ui/menusub.dat", "ew_bg0_en");
        originPosEn[0] = pos[0];
        originPosEn[1] = pos[1];
        pos = NativeUImanager.getPartsPosition("/ui/menusub.dat", "ew_bg1");
        rowSpacing = pos[1] - originPos[1];
        pos = NativeUImanager.getPartsPosition("/ui/menusub.dat", "effect_str0");
        textOffsetX = pos[0] - originPos[0];
        textOffsetY = pos[1] - originPos[1];
        NativeUImanager.gotoFrame("/ui/menusub.dat", 0);
        // All four corners get the same color, so the row background is a flat fill.
        rectDrawer = new ColorQuad(0, 0, 0, 0);
        rectDrawer.setColorTopLeft(230, 40, 27, 27);
        rectDrawer.setColorTopRight(230, 40, 27, 27);
        rectDrawer.setColorBottomRight(230, 40, 27, 27);
        rectDrawer.setColorBottomLeft(230, 40, 27, 27);
        scrollIndex = 0;
        // Each field set here is mutated by the draw and scroll methods, so calling this again
        // resets scrolling and any drag.
        dragAnchor = (new int[] {
            0, 0
        });
        dragItemIndex = -1;
        // The size starts at zero; each gauge case sets its own position, size and colors before
        // drawing.
        gaugeRect = new ColorQuad(0, 0, 0, 0);
    }

    /**
     * fullView selects the paged list; false selects the compact overlay, which also returns early
     * when GameConfig.buffListEnabled is 0 or a warp is active.
     */
    public final void drawItemList(boolean fullView) {
        if (!fullView && GameConfig.buffListEnabled == 0) {
            return;
        }
        if (!fullView && WarpController.getInstance().isWarpActive()) {
            return;
        }
        // The buffs are copied into displayItems, so the insertions below change only this working
        // list and not BattleEventHandler's vector.
        displayItems.clear();
        for (Buff buff : sourceItems) {
            displayItems.add(buff);
        }

        // An expired placeholder at index 0 stands for the course-info block. The full view draws
        // it as two rows, and the compact view skips it. It also keeps displayItems non-empty.
        Buff spacerBuff = new Buff();
        spacerBuff.markExpired();
        displayItems.add(0, spacerBuff);
        // Each magic buff is removed and reinserted at index 0. The entries before it shift right
        // by one, so the loop still visits each element once, and the magic buffs end up first in
        // reverse order. Example: [S, A(magic), B, C(magic)] becomes [A, S, B, C] and then [C, A,
        // S, B].
        for (int i = 0; i < displayItems.size(); i++) {
            if (displayItems.get(i).isMagicBuff()) {
                Buff magicBuff = displayItems.get(i);
                displayItems.remove(i);
                displayItems.add(0, magicBuff);
            }
        }

        // Each synthetic entry is added only when its counter is above zero. Each one goes to
        // index 0, so the final order is realm, judgement, clock, energy, then the magic buffs and
        // the rest.
        int count = BattleEventHandler.getInstance().getCount();
        if (count > 0) {
            Buff energyBuff = new Buff();
            energyBuff.initAshuraEnergy(count);
            displayItems.add(0, energyBuff);
        }
        int level = BattleEventHandler.getInstance().getLevel();
        if (level > 0) {
            Buff clockBuff = new Buff();
            clockBuff.initOverClock(level);
            displayItems.add(0, clockBuff);
        }
        int limit = BattleEventHandler.getInstance().getLimit();
        if (limit > 0) {
            Buff judgementBuff = new Buff();
            judgementBuff.initJudgement(limit);
            displayItems.add(0, judgementBuff);
        }
        int total = BattleEventHandler.getInstance().getTotal();
        if (total > 0) {
            Buff realmBuff = new Buff();
            realmBuff.initAsuraRealm(total);
            displayItems.add(0, realmBuff);
        }

        drawnCount = 0;
        int startIndex = 0;
        if (fullView) {
            // In paging, placeholder and party entries weigh 2 rows and others weigh 1, against a
            // budget of 10. The forward pass sums the weights of entries from scrollIndex that
            // still fit. scrollIndex is then clamped to the last index, which is never below 0
            // because the placeholder keeps the list non-empty. The backward loop pulls
            // scrollIndex back while the previous entry still fits, so the page fills up. Example:
            // five single-row entries with scrollIndex 3 give a forward sum of 2, and the backward
            // loop then walks scrollIndex down to 0.
            if (GameConfig.pagingEnabled == 1) {
                int weights[] = new int[displayItems.size()];
                int totalWeight = 0;
                for (int i = 0; i < displayItems.size(); i++) {
                    Buff buff = displayItems.get(i);
                    if (buff.isExpired()) {
                        weights[i] = 2;
                    } else if (buff.isPartyBuff()) {
                        weights[i] = 2;
                    } else {
                        weights[i] = 1;
                    }
                    if (i >= scrollIndex && 10 >= totalWeight + weights[i]) {
                        totalWeight += weights[i];
                    }
                }

                if (scrollIndex >= displayItems.size()) {
                    scrollIndex = displayItems.size() - 1;
                }
                // i and scrollIndex decrease together, so weights[scrollIndex - 1] is always the
                // entry just before the current start.
                for (int i = scrollIndex; i > 0 && 10 >= totalWeight + weights[scrollIndex - 1]; i--) {
                    totalWeight += weights[scrollIndex - 1];
                    scrollIndex--;
                }
            }
            // The compact view always starts at index 0, so scrolling affects only the full view.
            startIndex = scrollIndex;
        }
        int row = 0;
        // row counts layout rows, not entries; two-row entries use up the budget of 10 faster.
        for (int i = startIndex; i < displayItems.size() && 10 > row; i++) {
            // This check runs before each entry, so the compact view ends after three drawn
            // entries; skipped entries do not count.
            if (!fullView && drawnCount >= 3) {
                return;
            }
            Buff buff = displayItems.get(i);
            int posX = originPos[0];
            int posY = originPos[1] + rowSpacing * row;
            // The compact view moves left by 100 pixels when the shortcut layout type is 3 and
            // GameConfig.layoutShiftEnabled is 1.
            if (!fullView && GameConfig.layoutShiftEnabled == 1) {
                ShortcutManager.getInstance();
                if (ShortcutManager.getLayoutType() == 3) {
                    posX -= 100;
                }
            }
            if (!fullView && GameConfig.englishLayout == 1) {
                posX = originPosEn[0];
            }
            // The text anchor follows any horizontal shift applied to posX above.
            int textPos[] = (new int[] {
                posX + textOffsetX, posY + textOffsetY
            });
            int barPos[] = new int[2];
            // In the full view a placeholder counts toward drawnCount even when nothing is drawn
            // for it. It advances row by 2 only when a course name is present.
            if (buff.isExpired()) {
                if (!fullView) {
                    continue;
                }
                if (GameConfig.courseInfoEnabled == 1) {
                    int courseId = GameSettings.getInstance().getAccountId();
                    boolean demoCourse = GameSettings.getInstance().isPremiumFlagSet();
                    ItemData itemData = NativeConnection.getItem(courseId);
                    if (itemData != null) {
                        String courseName;
                        String courseDetail;
                        // Course id 0 shows the no_course string with "---". When the premium flag
                        // is set, the demo_course prefix is added, and id 110000 gets a fixed
                        // detail text.
                        if (courseId == 0) {
                            courseName = ISFramework.getString("no_course");
                            courseDetail = "---";
                        } else if (demoCourse) {
                            courseName = ISFramework.getString("demo_course") + itemData.name;
                            if (courseId == 110000) {
                                courseDetail = "EXP + 0%";
                            } else {
                                courseDetail = itemData.detail;
                            }
                        } else {
                            courseName = itemData.name;
                            courseDetail = itemData.detail;
                        }
                        if (courseName.length() > 0) {
                            // The block width is the wider of the two measured texts, with
                            // textOffsetX padding added on each side.
                            int courseNameWidth = (int) (GlGraphics.measureText(courseName) + textOffsetX * 2);
                            int courseDescWidth = (int) (GlGraphics.measureText(courseDetail) + textOffsetX * 2);
                            if (courseNameWidth <= courseDescWidth) {
                                courseNameWidth = courseDescWidth;
                            }
                            int courseHeight = bgHeight + rowSpacing;
                            // The course block is anchored at originPos, not at posX, so it
                            // ignores the layout shifts applied to ordinary rows.
                            rectDrawer.setPosition(originPos[0], originPos[1] + rowSpacing * row);
                            rectDrawer.setSize(courseNameWidth, courseHeight);
                            rectDrawer.draw();
                            GlGraphics.setDrawColor(-1);
                            GlGraphics.drawText(courseName, originPos[0] + textOffsetX, originPos[1] + textOffsetY + rowSpacing * row);
                            GlGraphics.drawText(courseDetail, originPos[0] + textOffsetX, originPos[1] + textOffsetY + rowSpacing * (row + 1));
                            row += 2;
                        }
                    }
                }
                drawnCount++;
                continue;
            }
            // In the compact view a non-magic buff appears only while its remaining seconds are
            // below levelLimit.
            if (!buff.isMagicBuff() && !fullView
                && buff.getRemainingSeconds() >= levelLimit) {
                continue;
            }
            if (buff.isMagicBuff() && filterMode != 0 && !fullView) {
                continue;
            }
            String timeText = buff.getTimeText();
            int partyBuffTextWidth;
            int partyBuffHeight;
            // A party buff uses two rows: the name on the first and the time on the second. It is
            // as wide as the wider of the two texts. row is advanced here, but posY was already
            // computed from the old value.
            if (buff.isPartyBuff()) {
                if (!fullView) {
                    continue;
                }
                row += 2;
                partyBuffTextWidth = (int) (GlGraphics.measureText(timeText) + textOffsetX * 2);
                int partyBuffNameWidth = (int) (GlGraphics.measureText(buff.getDisplayName()) + textOffsetX * 2);
                if (partyBuffTextWidth <= partyBuffNameWidth) {
                    partyBuffTextWidth = partyBuffNameWidth;
                }
                partyBuffHeight = bgHeight + rowSpacing;
                barPos[1] = rowSpacing + posY + textOffsetY;
            } else {
                // A normal row uses the fixed background width. With the English layout it is
                // sized to the measured name, a space and the time, plus padding.
                row++;
                if (GameConfig.englishLayout == 0) {
                    partyBuffTextWidth = bgWidth;
                } else {
                    partyBuffTextWidth = (int) (GlGraphics.measureText(buff.getDisplayName() + " " + buff.getTimeText()) + textOffsetX * 2);
                }
                partyBuffHeight = bgHeight;
                barPos[1] = textOffsetY + posY;
            }
            // The time text is right-aligned at the row's right edge, inset by the same padding as
            // the left side.
            barPos[0] = posX + partyBuffTextWidth - textOffsetX;
            rectDrawer.setPosition(posX, posY);
            rectDrawer.setSize(partyBuffTextWidth, partyBuffHeight);
            rectDrawer.draw();
            drawnCount++;
            // The name color is chosen first by the low-id subtype, then by type codes 150 to 156,
            // then by whether getBaseId() is below 200. Type 156 switches color once more than 100
            // seconds remain.
            if (buff.isLowId()) {
                switch (buff.getSubType()) {
                    default:
                        GlGraphics.setDrawColor(-1);
                        break;

                    case 1:
                        GlGraphics.setDrawColor(-65536);
                        break;

                    case 2:
                        GlGraphics.setDrawColor(-12549889);
                        break;
                }
            } else if (buff.getType() == 150) {
                GlGraphics.setDrawColor(-14136);
            } else if (buff.getType() == 151) {
                GlGraphics.setDrawColor(-4596481);
            } else if (buff.getType() == 153) {
                GlGraphics.setDrawColor(-4596481);
            } else if (buff.getType() == 154) {
                GlGraphics.setDrawColor(-4596481);
            } else if (buff.getType() == 155) {
                GlGraphics.setDrawColor(-4596481);
            } else if (buff.getType() == 156) {
                if (buff.getRemainingSeconds() > 100) {
                    GlGraphics.setDrawColor(-65536);
                } else {
                    GlGraphics.setDrawColor(-4596481);
                }
            } else if (buff.getBaseId() < 200) {
                GlGraphics.setDrawColor(-65536);
            } else {
                GlGraphics.setDrawColor(-1);
            }
            GlGraphics.drawText(buff.getDisplayName(), textPos[0], textPos[1]);
            // The time color follows a separate chain. It mostly mirrors the name colors, but
            // other entries use the default color at 9 or more seconds left (or for party buffs)
            // and the type 150 color below that.
            if (buff.isLowId() && buff.getSubType() == 1) {
                GlGraphics.setDrawColor(-65536);
            } else if (buff.isLowId() && buff.getSubType() == 2) {
                GlGraphics.setDrawColor(-12549889);
            } else if (buff.getType() == 151) {
                GlGraphics.setDrawColor(-4596481);
            } else if (buff.getType() == 153) {
                GlGraphics.setDrawColor(-4596481);
            } else if (buff.getType() == 154) {
                GlGraphics.setDrawColor(-4596481);
            } else if (buff.getType() == 155) {
                GlGraphics.setDrawColor(-4596481);
            } else if (buff.getType() == 156) {
                if (buff.getRemainingSeconds() > 100) {
                    GlGraphics.setDrawColor(-65536);
                } else {
                    GlGraphics.setDrawColor(-4596481);
                }
            } else if (buff.getType() == 150) {
                GlGraphics.setDrawColor(-14136);
            } else if (buff.getRemainingSeconds() >= 9 || buff.isPartyBuff()) {
                GlGraphics.setDrawColor(-1);
            } else {
                GlGraphics.setDrawColor(-14136);
            }
            GlGraphics.drawTextRight(timeText, barPos[0], barPos[1]);
            // The color is reset so that the gauge and any later text start from the default.
            GlGraphics.setDrawColor(-1);
            float ratio;
            // Gauges sit 2 pixels above the bottom of the row, are height/15 thick, and are ratio
            // times the row width long. For example, a row height of 30 gives a thickness of 2.
            // Types without a case get no gauge.
            switch (buff.getType()) {
                case 150:
                    // The remaining seconds are divided by 12 in integer arithmetic before the
                    // float division. Example: 600 seconds gives 50 and a ratio of 0.5.
                    ratio = buff.getRemainingSeconds() / 12 / 100F;
                    gaugeRect.setPosition(posX, (posY + partyBuffHeight) - 2);
                    gaugeRect.setSize((int) (ratio * partyBuffTextWidth), partyBuffHeight / 15);
                    gaugeRect.setColors(-65536, -65536, -65536, -65536);
                    gaugeRect.draw();
                    break;

                case 151:
                    // Remaining seconds are capped at 100, so the ratio never exceeds 1. Example:
                    // 40 seconds gives 0.4.
                    long rem = buff.getRemainingSeconds();
                    if (rem > 100) {
                        rem = 100;
                    }
                    ratio = rem / 100F;
                    gaugeRect.setPosition(posX, (posY + partyBuffHeight) - 2);
                    gaugeRect.setSize((int) (ratio * partyBuffTextWidth), partyBuffHeight / 15);
                    gaugeRect.setColors(-4596481, -4596481, -4596481, -4596481);
                    gaugeRect.draw();
                    break;

                // Types 153 to 155 take their fill from the live BattleEventHandler counters, not
                // from the buff itself.
                case 153:
                    ratio = BattleEventHandler.getInstance().getCount() / 100F;
                    gaugeRect.setPosition(posX, (posY + partyBuffHeight) - 2);
                    gaugeRect.setSize((int) (ratio * partyBuffTextWidth), partyBuffHeight / 15);
                    gaugeRect.setColors(-4596481, -4596481, -4596481, -4596481);
                    gaugeRect.draw();
                    break;

                case 154:
                    ratio = BattleEventHandler.getInstance().getLevel() / 100F;
                    gaugeRect.setPosition(posX, (posY + partyBuffHeight) - 2);
                    gaugeRect.setSize((int) (ratio * partyBuffTextWidth), partyBuffHeight / 15);
                    gaugeRect.setColors(-4596481, -4596481, -4596481, -4596481);
                    gaugeRect.draw();
                    break;

                case 155:
                    ratio = BattleEventHandler.getInstance().getLimit() / 100F;
                    gaugeRect.setPosition(posX, (posY + partyBuffHeight) - 2);
                    gaugeRect.setSize((int) (ratio * partyBuffTextWidth), partyBuffHeight / 15);
                    gaugeRect.setColors(-4596481, -4596481, -4596481, -4596481);
                    gaugeRect.draw();
                    break;

                case 156:
                    // The total is capped at a full bar, and once it passes 100 the bar switches
                    // to the alternate color. Example: 150 draws a full bar in that color.
                    ratio = BattleEventHandler.getInstance().getTotal() / 100F;
                    if (ratio > 1.0F) {
                        ratio = 1.0F;
                        gaugeRect.setColors(-65536, -65536, -65536, -65536);
                    } else {
                        gaugeRect.setColors(-4596481, -4596481, -4596481, -4596481);
                    }
                    gaugeRect.setPosition(posX, (posY + partyBuffHeight) - 2);
                    gaugeRect.setSize((int) (ratio * partyBuffTextWidth), partyBuffHeight / 15);
                    gaugeRect.draw();
                    break;
            }
        }

        // The summary row appears only in the full view. drawnCount counts only entries from
        // startIndex onward, so entries above the scroll position are included in the count.
        // Example: 12 entries, scrollIndex 2 and 8 drawn show 4.
        if (fullView && displayItems.size() > drawnCount) {
            int posX = originPos[0];
            int posY = originPos[1] + row * rowSpacing;
            int width = bgWidth;
            int height = bgHeight;
            rectDrawer.setPosition(posX, posY);
            rectDrawer.setSize(width, height);
            rectDrawer.draw();
            int textPos[] = (new int[] {
                posX + textOffsetX, posY + textOffsetY
            });
            int remaining = displayItems.size() - drawnCount;
            String moreText = ISFramework.getString("buff_view_another")
                + remaining + ISFramework.getString("sendmes_quantity");
            GlGraphics.drawText(moreText, textPos[0], textPos[1]);
        }
    }

    /**
     * The frame is one more than the number of buffs, capped at 10: 3 buffs select frame 4, and 12
     * select frame 10. gotoFrame is called only when the frame changes.
     */
    public final void refreshItemList() {
        sourceItems = BattleEventHandler.getInstance().getBuffs();
        int count = 10;
        if (sourceItems.size() + 1 <= 10) {
            count = sourceItems.size() + 1;
        }
        if (frameIndex != count) {
            frameIndex = count;
            NativeUImanager.gotoFrame("/ui/menusub.dat", frameIndex);
        }
    }

    /**
     * This variant draws sourceItems directly, without synthetic entries, paging or compact
     * limits. If scrollIndex is past the end of sourceItems, the loop draws nothing.
     */
    public final void drawCourseInfo() {
        GlGraphics.setDrawColor(-1);
        int usedRows = 0; // Number of rows occupied by the course info at top
        // Draw course info at top
        if (GameConfig.courseInfoEnabled == 1) {
            int courseId = GameSettings.getInstance().getAccountId();
            boolean demoCourse = GameSettings.getInstance().isPremiumFlagSet();
            ItemData itemData = NativeConnection.getItem(courseId);
            if (itemData != null) {
                // Two rows are reserved as soon as the course item exists, even when its name is
                // empty and nothing is drawn in them.
                usedRows = 2;
                String courseName;
                String courseDetail;
                if (courseId == 0) {
                    courseName = ISFramework.getString("no_course");
                    courseDetail = "---";
                } else if (demoCourse) {
                    courseName = ISFramework.getString("demo_course") + itemData.name;
                    if (courseId == 110000) {
                        courseDetail = "EXP + 0%";
                    } else {
                        courseDetail = itemData.detail;
                    }
                } else {
                    courseName = itemData.name;
                    courseDetail = itemData.detail;
                }

                if (courseName.length() > 0) {
                    int courseNameWidth = (int) (GlGraphics.measureText(courseName) + textOffsetX * 2);
                    int courseDescWidth = (int) (GlGraphics.measureText(courseDetail) + textOffsetX * 2);
                    int width = courseNameWidth <= courseDescWidth ? courseDescWidth : courseNameWidth;
                    int height = bgHeight + rowSpacing;
                    rectDrawer.setPosition(originPos[0], originPos[1]);
                    rectDrawer.setSize(width, height);
                    rectDrawer.draw();
                    GlGraphics.drawText(courseName, originPos[0] + textOffsetX, originPos[1] + textOffsetY);
                    GlGraphics.drawText(courseDetail, originPos[0] + textOffsetX, originPos[1] + textOffsetY + rowSpacing);
                }
            }
        }

        // Draw the normal list
        drawnCount = 0;
        // drawnCount is incremented before each entry is drawn, so it counts every entry visited;
        // the 10-row budget includes the reserved course rows.
        for (int i = scrollIndex; i < sourceItems.size() && 10 > usedRows; i++) {
            drawnCount++;
            Buff buff = sourceItems.get(i);
            int posX = originPos[0];
            int posY = originPos[1] + rowSpacing * usedRows;
            int textPos[] = (new int[] {
                posX + textOffsetX, posY + textOffsetY
            });
            int barPos[] = new int[2];
            String timeText = buff.getTimeText();
            int partyBuffTextWidth;
            int partyBuffHeight;
            if (buff.isPartyBuff()) {
                usedRows += 2;
                partyBuffTextWidth = (int) (GlGraphics.measureText(timeText) + textOffsetX * 2);
                int partyBuffNameWidth = (int) (GlGraphics.measureText(buff.getDisplayName()) + textOffsetX * 2);
                if (partyBuffTextWidth <= partyBuffNameWidth) {
                    partyBuffTextWidth = partyBuffNameWidth;
                }
                partyBuffHeight = bgHeight + rowSpacing;
                barPos[1] = rowSpacing + posY + textOffsetY;
            } else {
                partyBuffTextWidth = bgWidth;
                partyBuffHeight = bgHeight;
                barPos[1] = textOffsetY + posY;
                usedRows++;
            }
            barPos[0] = posX + partyBuffTextWidth - textOffsetX;
            rectDrawer.setPosition(posX, posY);
            rectDrawer.setSize(partyBuffTextWidth, partyBuffHeight);
            rectDrawer.draw();

            // Here only the low-id subtype and getBaseId() choose the name color; type codes are
            // not checked.
            if (buff.isLowId()) {
                switch (buff.getSubType()) {
                    default:
                        GlGraphics.setDrawColor(-1);
                        break;

                    case 1:
                        GlGraphics.setDrawColor(-65536);
                        break;

                    case 2:
                        GlGraphics.setDrawColor(-16776961);
                        break;
                }
            } else if (buff.getBaseId() < 200) {
                GlGraphics.setDrawColor(-65536);
            } else {
                GlGraphics.setDrawColor(-1);
            }
            GlGraphics.drawText(buff.getDisplayName(), textPos[0], textPos[1]);
            // The time text takes the subtype-1 color for low-id buffs and the default color
            // otherwise.
            if (buff.isLowId() && buff.getSubType() == 1) {
                GlGraphics.setDrawColor(-65536);
            } else {
                GlGraphics.setDrawColor(-1);
            }
            GlGraphics.drawTextRight(timeText, barPos[0], barPos[1]);
            GlGraphics.setDrawColor(-1);
        }

        // Draw remainder display
        if (sourceItems.size() > drawnCount) {
            int posX = originPos[0];
            int posY = originPos[1] + usedRows * rowSpacing;
            int width = bgWidth;
            int height = bgHeight;
            rectDrawer.setPosition(posX, posY);
            rectDrawer.setSize(width, height);
            rectDrawer.draw();
            int textPos[] = (new int[] {
                posX + textOffsetX, posY + textOffsetY
            });
            int remaining = sourceItems.size() - drawnCount;
            String moreText = ISFramework.getString("buff_view_another")
                + remaining + ISFramework.getString("sendmes_quantity");
            GlGraphics.drawText(moreText, textPos[0], textPos[1]);
        }
    }
    
    /**
     * Scrolling is ignored when everything fitted in the last draw. Each of the 15 pointer slots
     * is polled in order. A new press inside the list area starts a drag, and movement of that
     * pointer steps scrollIndex by one entry per bgHeight pixels.
     */
    public final void handleTouchScroll() {
        if (displayItems.size() <= drawnCount) {
            return;
        }
        for (int i = 0; i < 15; i++) {
            Vector2 tp = TouchState.getPointer(i);
            if (TouchState.getState(i) == TouchAction.DOWN) {
                // While a drag is active, further presses are ignored so that a second finger
                // cannot take it over.
                if (dragItemIndex != -1) {
                    continue;
                }
                int tx = (int) tp.x;
                int ty = (int) tp.y;
                int left = originPos[0];
                int right = (left + bgWidth) - 0;
                int top = originPos[1];
                // The hit area is one row background wide and six double rows tall, measured from
                // originPos; the bounds are exclusive.
                int bottom = (top + (bgHeight + rowSpacing) * 6) - 0;
                if (left < tx && tx < right && top < ty && ty < bottom) {
                    ISFramework.consumeTouch((int) tp.x, (int) tp.y);
                    dragAnchor[1] = (int) tp.y;
                    dragItemIndex = i;
                    return;
                }
            } else if (TouchState.getState(i) == TouchAction.MOVE) {
                // The first pointer found moving ends the pass whether or not it is the dragging
                // one, so the drag reset below is skipped.
                if (i == dragItemIndex) {
                    int ty = (int) tp.y;
                    // Moving the finger up makes dy positive and advances scrollIndex. Example:
                    // with bgHeight 24, going from an anchor of 300 to 270 gives dy 30 and one
                    // step forward, and the anchor becomes 270.
                    int dy = dragAnchor[1] - ty;
                    if (dy > bgHeight) {
                        scrollIndex++;
                        dragAnchor[1] = ty;
                        // The upper bound is the number of entries that did not fit in the last
                        // draw.
                        if (scrollIndex > displayItems.size() - drawnCount) {
                            scrollIndex = displayItems.size() - drawnCount;
                        }
                        return;
                    }
                    if (dy < bgHeight * -1) {
                        scrollIndex--;
                        dragAnchor[1] = ty;
                        if (scrollIndex < 0) {
                            scrollIndex = 0;
                        }
                        return;
                    }
                }
                return;
            }
        }

        // The drag is cleared only when no pointer was moving and no new press landed in the list
        // area.
        dragItemIndex = -1;
        dragAnchor[1] = NativeUImanager.partPositions[1];
    }

    @Override
    public final void unload() {
        // This removes the layout file loaded in loadResources; the measured fields keep their
        // values.
        NativeUImanager.deleteSsaFile("/ui/menusub.dat");
    }

    /**
     * Only non-party entries from sourceItems are walked, starting at scrollIndex. drawnCount and
     * listY advance for each one even when it is not drawn, so a skipped entry leaves an empty row
     * and still counts toward the limit.
     */
    public final void drawFilteredItems() {
        if (GameConfig.buffListEnabled == 0) {
            return;
        }
        drawnCount = 0;
        int index = scrollIndex;
        int listY = 0;
        for (; index < sourceItems.size() && 10 > listY; index++) {
            Buff buff = sourceItems.get(index);

            if (buff.isPartyBuff()) {
                continue;
            }
            drawnCount++;
            int posX = originPos[0];
            int posY = originPos[1] + rowSpacing * listY;
            int textPos[] = (new int[] {
                posX + textOffsetX, posY + textOffsetY
            });
            int barPos[] = new int[2];
            String timeText = buff.getTimeText();
            int partyBuffTextWidth;
            int partyBuffHeight;
            if (buff.isPartyBuff()) {
                listY += 2;
                partyBuffTextWidth = (int) (GlGraphics.measureText(timeText) + textOffsetX * 2);
                int partyBuffNameWidth = (int) (GlGraphics.measureText(buff.getDisplayName()) + textOffsetX * 2);
                if (partyBuffTextWidth <= partyBuffNameWidth) {
                    partyBuffTextWidth = partyBuffNameWidth;
                }
                partyBuffHeight = bgHeight + rowSpacing;
                barPos[1] = rowSpacing + posY + textOffsetY;
            } else {
                partyBuffTextWidth = bgWidth;
                partyBuffHeight = bgHeight;
                barPos[1] = textOffsetY + posY;
                listY++;
            }
            barPos[0] = posX + partyBuffTextWidth - textOffsetX;
            rectDrawer.setPosition(posX, posY);
            rectDrawer.setSize(partyBuffTextWidth, partyBuffHeight);

            // An entry is drawn only while its remaining seconds are below levelLimit and no warp
            // is active. The fourth counted entry ends the pass. Example: if A is over the limit
            // and B, C and D are under it, A is counted but not drawn, B and C are drawn, and D
            // returns.
            if (buff.getRemainingSeconds() < levelLimit
                && !WarpController.getInstance().isWarpActive()) {
                if (drawnCount > 3) {
                    return;
                }
                rectDrawer.draw();
                // These name and time color rules are the same as in drawCourseInfo.
                if (buff.isLowId()) {
                    switch (buff.getSubType()) {
                        default:
                            GlGraphics.setDrawColor(-1);
                            break;

                        case 1:
                            GlGraphics.setDrawColor(-65536);
                            break;

                        case 2:
                            GlGraphics.setDrawColor(-16776961);
                            break;
                    }
                } else if (buff.getBaseId() < 200) {
                    GlGraphics.setDrawColor(-65536);
                } else {
                    GlGraphics.setDrawColor(-1);
                }
                GlGraphics.drawText(buff.getDisplayName(), textPos[0], textPos[1]);
                if (buff.isLowId() && buff.getSubType() == 1) {
                    GlGraphics.setDrawColor(-65536);
                } else {
                    GlGraphics.setDrawColor(-1);
                }
                GlGraphics.drawTextRight(timeText, barPos[0], barPos[1]);
                GlGraphics.setDrawColor(-1);
            }
        }
    }
}
