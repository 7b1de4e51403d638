/*
 * Shows two groups of four island slots, labelled with the island_myself and island_visiter texts,
 * and tracks one pick in each group. load() reads slot rectangles from two frames of the SSA
 * layout and creates the overlay boxes and marker sprites, so it must run before the other
 * methods. handleInput() maps taps on select_hit0..7 to selectCharacter() for slots 0 to 3 and
 * selectSecondary() for slots 4 to 7, skipping slots whose island IslandManager lacks. draw()
 * covers those slots with a translucent box, and getSelectionCode() packs both picks into one
 * number.
 */
package com.galnenia.iruna_alpha.island2;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.island.IslandManager;

public final class IslandLoginSelect
{
    /**
     * Slots per group; the two groups together give SLOT_FIELD_COUNT entries.
     */
    private static final int CHARACTER_SLOT_COUNT = 4;
    private static final int SLOT_FIELD_COUNT = (CHARACTER_SLOT_COUNT * 2);

    // SSAパーツ定義
    private static final String PARTS_FILE = "/ui/island/island_login_select_sub.dat";
    /**
     * Frame holding the text and slot positions; FRAME_SELECT holds the overlay rectangles and
     * stays current after load().
     */
    private static final int FRAME_TEXT = 1;
    private static final int FRAME_SELECT = 2;

    // パーツ読み込み関連
    private static final String[] partFiles =
    {
        "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"
    };

    /**
     * Markers for the first and second group; static, so every instance shares them and each
     * load() replaces them.
     */
    static TextureSprite selectSpriteA;
    static TextureSprite selectSpriteB;
    /**
     * Second icon pair, moved together with the select markers.
     */
    private TextureSprite petSpriteA;
    private TextureSprite petSpriteB;

    // ボタン座標
    private int[][] buttonRects;
    /**
     * Rectangles of select_str0..7, four ints each; [2]-[0] and [3]-[1] serve as width and height.
     */
    private int[][] selectPositions;
    /**
     * Text height of the first slot, used as the side of every marker sprite.
     */
    private int buttonSize;
    /**
     * Positions of info_str0..5: two group labels, then the numbers 1 to 4.
     */
    private int[][] infoPositions;

    // スロット背景オーバーレイ用の四角形
    private ColorQuad[] selectBoxes;

    /**
     * Slot 4..7 picked in the second group; set by selectSecondary().
     */
    private short pendingIndex;

    /**
     * Slot 0..3 picked in the first group; set by selectCharacter().
     */
    private short selectedIndex;

    public static void reset()
    {
    }

    /**
     * Builds eight boxes with alpha 100 on the top-left and bottom-right corners and 70 on the
     * others, loads the layout, reads positions from FRAME_TEXT then FRAME_SELECT, and sizes the
     * sprites to buttonSize.
     */
    public final void load()
    {
        selectBoxes = new ColorQuad[8];

        for (int i = 0; i < selectBoxes.length; i++)
        {
            selectBoxes[i] = new ColorQuad(0, 0, 0, 0);
            selectBoxes[i].setColorTopLeft(100, 200, 200, 200);
            selectBoxes[i].setColorTopRight(70, 200, 200, 200);
            selectBoxes[i].setColorBottomRight(100, 200, 200, 200);
            selectBoxes[i].setColorBottomLeft(70, 200, 200, 200);
        }

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
                IslandLoginSelect.PARTS_FILE, IslandLoginSelect.partFiles[0],
                1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
                IslandLoginSelect.PARTS_FILE, IslandLoginSelect.partFiles[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
                IslandLoginSelect.PARTS_FILE, IslandLoginSelect.partFiles[2]);

        NativeUImanager.gotoFrame(IslandLoginSelect.PARTS_FILE,
                IslandLoginSelect.FRAME_TEXT);

        // フレームから必要な情報を取得しておく｡
        infoPositions = new int[6][4];
        selectPositions = new int[(CHARACTER_SLOT_COUNT * 2)][4];

        for (int i = 0; i < 6; i++)
        {
            infoPositions[i] = NativeUImanager.getPartsPosition(
                    IslandLoginSelect.PARTS_FILE, "info_str" + i);
        }

        for (int i = 0; i < SLOT_FIELD_COUNT; i++)
        {
            selectPositions[i] = NativeUImanager.getPartsPosition(
                    IslandLoginSelect.PARTS_FILE, "select_str" + i);
        }

        NativeUImanager.gotoFrame(IslandLoginSelect.PARTS_FILE,
                IslandLoginSelect.FRAME_SELECT);

        int[][] selectPartsPosition = new int[SLOT_FIELD_COUNT][4];

        for (int i = 0; i < SLOT_FIELD_COUNT; i++)
        {
            selectPartsPosition[i] = NativeUImanager.getPartsPosition(
                    IslandLoginSelect.PARTS_FILE, "select_color" + i);
        }

        for (int i = 0; i < SLOT_FIELD_COUNT; i++)
        {
            selectBoxes[i].setPosition(selectPartsPosition[i][0],
                    selectPartsPosition[i][1]);
            selectBoxes[i].setSize(selectPartsPosition[i][2]
                    - selectPartsPosition[i][0],
                    selectPartsPosition[i][3]
                            - selectPartsPosition[i][1]);
        }

        // One height taken from the first slot sets the sprite size for all slots.
        buttonSize = selectPositions[0][3] - selectPositions[0][1];

        buttonRects = new int[SLOT_FIELD_COUNT][4];

        // Each marker starts half a sprite left of its text, e.g. text at x 300 with size 40 gives
        // x 280.
        for (int i = 0; i < SLOT_FIELD_COUNT; i++)
        {
            buttonRects[i][0] = (selectPositions[i][0] - (buttonSize / 2));
            buttonRects[i][1] = selectPositions[i][1];
            buttonRects[i][2] = selectPositions[i][2];
            buttonRects[i][3] = selectPositions[i][3];
        }

        petSpriteA = new TextureSprite();
        petSpriteA.loadFromZip("ui.zip", "ui/icon/pet_on_off.dat");
        petSpriteA.setSize(buttonSize, buttonSize);

        petSpriteB = new TextureSprite();
        petSpriteB.loadFromZip("ui.zip", "ui/icon/pet_on_off.dat");
        petSpriteB.setSize(buttonSize, buttonSize);

        selectSpriteA = new TextureSprite();
        selectSpriteA.loadFromZip("ui.zip", "ui/icon/38.dat");
        selectSpriteA.setSize(buttonSize, buttonSize);

        selectSpriteB = new TextureSprite();
        selectSpriteB.loadFromZip("ui.zip", "ui/icon/38.dat");
        selectSpriteB.setSize(buttonSize, buttonSize);
    }

    /**
     * Moves the first-group markers onto the slot's rectangle.
     */
    public final void selectCharacter(int slotIndex)
    {
        selectedIndex = (short) slotIndex;
        petSpriteA.setPosition(buttonRects[selectedIndex][0],
                buttonRects[selectedIndex][1]);
        selectSpriteA.setPosition(buttonRects[selectedIndex][0],
                buttonRects[selectedIndex][1]);
    }

    /**
     * Draws the labels, then a box over every slot whose island index i % 4 is missing, so slots 1
     * and 5 are both covered when island 1 is missing, then both marker pairs.
     */
    public final void draw()
    {
        NativeUImanager.drawSsaOne(IslandLoginSelect.PARTS_FILE);

        GlGraphics.setFontSize(infoPositions[0][3] - infoPositions[0][1]);

        GlGraphics.drawTextCentered(ISFramework.getLocalizedText("island_myself"),
                    infoPositions[0][0], infoPositions[0][1]);
        GlGraphics.drawTextCentered(ISFramework.getLocalizedText("island_visiter"),
                infoPositions[1][0], infoPositions[1][1]);

        // Labels 2 to 5 show the numbers 1 to 4.
        for (int i = 2; i < 6; i++)
        {
                GlGraphics.drawTextCentered("" + (i - 1),
                        infoPositions[i][0], infoPositions[i][1]);
        }

        GlGraphics.setFontSize(selectPositions[0][3] - selectPositions[0][1]);

        for (int i = 0; i < SLOT_FIELD_COUNT; i++)
        {
            if (!IslandManager.getInstance().hasIsland(i % 4))
            {
                selectBoxes[i].draw();
            }
        }

        selectSpriteA.draw();
        selectSpriteB.draw();

        petSpriteA.draw();
        petSpriteB.draw();
    }

    /**
     * Moves the second-group markers onto the slot's rectangle.
     */
    public final void selectSecondary(int slotIndex)
    {
        pendingIndex = (short) slotIndex;
        petSpriteB.setPosition(buttonRects[pendingIndex][0],
                buttonRects[pendingIndex][1]);
        selectSpriteB.setPosition(buttonRects[pendingIndex][0],
                buttonRects[pendingIndex][1]);
    }

    /**
     * Slots 0 and 4 can always be picked; the others only when IslandManager has the island at the
     * same position within its group. Accepted taps are consumed.
     */
    public final void handleInput()
    {
        int count = NativeUImanager
                .updateTouchParts(IslandLoginSelect.PARTS_FILE);

        for (int i = 0; i < count; i += 2)
        {
            String tag = NativeUImanager.partNames[i];
            String action = NativeUImanager.partNames[i + 1];

            if (action.equals("DOWN"))
            {

                // SLOT1
                if (tag.equals("select_hit0"))
                {
                    ISFramework.consumeTouch(i);
                    selectCharacter(0);
                }
                // SLOT2
                else if (tag.equals("select_hit1"))
                {
                    if (IslandManager.getInstance().hasIsland(1))
                    {
                        ISFramework.consumeTouch(i);
                        selectCharacter(1);
                    }
                }
                // SLOT3
                else if (tag.equals("select_hit2"))
                {
                    if (IslandManager.getInstance().hasIsland(2))
                    {
                        ISFramework.consumeTouch(i);
                        selectCharacter(2);
                    }
                }
                // SLOT4
                else if (tag.equals("select_hit3"))
                {
                    if (IslandManager.getInstance().hasIsland(3))
                    {
                        ISFramework.consumeTouch(i);
                        selectCharacter(3);
                    }
                }
                else if (tag.equals("select_hit4"))
                {
                    ISFramework.consumeTouch(i);
                    selectSecondary(4);
                }
                else if (tag.equals("select_hit5"))
                {
                    if (IslandManager.getInstance().hasIsland(1))
                    {
                        ISFramework.consumeTouch(i);
                        selectSecondary(5);
                    }
                }
                else if (tag.equals("select_hit6"))
                {
                    if (IslandManager.getInstance().hasIsland(2))
                    {
                        ISFramework.consumeTouch(i);
                        selectSecondary(6);
                    }
                }
                else if (tag.equals("select_hit7"))
                {

                    if (IslandManager.getInstance().hasIsland(3))
                    {

                        ISFramework.consumeTouch(i);
                        selectSecondary(7);
                    }
                }
            }
        }

    }

    /**
     * Hundreds encode the second pick (slots 4..7 give 100..400) and units the first pick plus
     * one; e.g. selectedIndex 2 with pendingIndex 5 gives 200 + 3 = 203.
     */
    public final short getSelectionCode()
    {
        return (short) ((pendingIndex - 3) * 100 + (selectedIndex + 1));
    }
}
