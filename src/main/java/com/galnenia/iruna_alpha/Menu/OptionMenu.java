/*
 * Builds the system options screen: a scrollable list of toggle rows and three sliders that change
 * vibration, button effects, damage text, map drawing, party-only drawing, player drawing, BGM and
 * SE volume and player draw count. load() reads part rectangles from two native UI layouts, builds
 * the sliders and rows, and sets each row from the live game state. Each frame the screen loop
 * calls processInput(), update() and draw(). All three share scrollOffset, which shifts every
 * scrolled element and every hit test. Each change is applied to the owning manager at once and
 * saved as an int preference. A confirmation dialog can restore every setting to fixed defaults,
 * and onExit() frees the native layouts and sprites that load() created.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ButtonEffect;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.sound.BgmPlayer;
import com.galnenia.iruna_alpha.sound.SePlayer;

import java.lang.reflect.Array;

public final class OptionMenu extends MenuScreen
{
    /**
     * Index 0 holds the fixed frame: back and initialize buttons, scroll track and the scroll_hit
     * area. Index 1 holds the scrolled option list with its s_button_hit parts.
     */
    static final String[] systemOptionFiles = { "/ui/systemoption1.dat", "/ui/systemoption2.dat" };
    /**
     * Image files added to both layouts in load(): the first goes with the layout load, the other
     * two are added afterwards.
     */
    static final String[] partsFiles = { "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat" };
    /**
     * Ratio of the current base size to a 480x320 design size, set in load(). For example, a
     * 960-pixel base width gives 2.0.
     */
    private static float screenScaleX = 0.0F;
    private static float screenScaleY = 0.0F;
    /**
     * Top-left of each of the eight option_str parts. update() reads the y values of the first and
     * last entries to size the scroll range.
     */
    private int[][] optionStrPositions;
    int[][] sButtonCenters;
    private int[][] buttonCenters;
    private int[][] optionCenters;
    int[][] sButtonStrPositions;
    /**
     * Height of the button_str0 part, used as the font size for every label drawn in draw().
     */
    private int buttonStrHeight;
    /**
     * Two gradient quads drawn behind each option header, one over its left half and one over its
     * right half.
     */
    private ColorQuad[] highlightRects;
    private int[] optionStrSize;
    private int[] sButtonStrSize;
    private MessageDialog menuController;
    /**
     * Index 1 holds the y of the previous scroll touch. processInput() compares it against the
     * next MOVE to get the drag delta.
     */
    private int[] lastScrollPos;
    /**
     * Clip rectangle for the scrolled list in x, y, width, height form, with y measured up from
     * the bottom of the view. load() derives it from scrollHit.
     */
    private int[] scrollHitBounds;
    /**
     * Distance in layout units from the first to the last option header. scrollOffset may travel
     * this far upward.
     */
    private int scrollRange;
    /**
     * Vertical shift of the scrolled content. After update() it lies between -scrollRange and 0,
     * and draw and hit tests add it to layout y values.
     */
    int scrollOffset;
    /**
     * Per-frame scroll speed. A drag sets it to half the finger movement, and update() eases it
     * one unit per frame toward zero.
     */
    private int scrollVelocity;
    /**
     * Index into NativeUImanager.partNames of the touch that started a scroll, or -1 when no
     * scroll is in progress.
     */
    private int touchedScrollId;
    private TextureSprite backIconSprite;
    private TextureSprite iconSprite;
    TextureSprite cursorSprite;
    /**
     * The scroll_hit rectangle as left, top, right, bottom. It is the origin that isTouchOnPart()
     * adds to each s_button_hit part.
     */
    int[] scrollHit;
    /**
     * Half the height of an s_button_str part. Scrolled text, quads and slider hit areas are all
     * raised by this amount, so drawing and touch areas line up.
     */
    private int halfCursorHeight;
    /**
     * Shadow offset for drawOptionText(): one design pixel converted to screen pixels, truncated.
     * A scale of 1.5 gives 1.
     */
    private int scaledX;
    private int scaledY;
    private OptionSlider bgmVolumeSlider;
    private OptionSlider seVolumeSlider;
    private OptionSlider playerDrawSlider;
    /**
     * Seven toggle rows in this order: vibration, button effect, damage text, map, party only,
     * player draw and figure mode. Each row's frame number shows the selected choice.
     */
    private OptionRow[] optionRows;

    /**
     * Flag 0 turns vibration on, and any other value turns it off. This matches the V_FLAG
     * preference values saved by the callers.
     */
    private static void applyVibration(int flag)
    {
        if (flag == 0)
            ISFramework.setVibration(true);
        else
            ISFramework.setVibration(false);
    }

    /**
     * Converts a 0-100 slider value to the player's 0.0-1.0 scale. For example, 50 gives 0.5.
     */
    private static void setBgmVolume(int percent)
    {
        BgmPlayer.getInstance().setVolume(0.01F * percent);
    }

    private static void setSeVolume(int percent)
    {
        // The same level goes to both channels, so SE always plays centered.
        float volume = 0.01F * percent;
        SePlayer.getInstance().setVolumes(volume, volume);
    }

    // Draws the text with a black shadow offset by one scaled pixel.
    private void drawOptionText(String text, int x, int y, int color) {
        GlGraphics.setDrawColor(-16777216);
        // The shadow copy is drawn first so the coloured copy lands on top. Both copies are raised
        // by halfCursorHeight and follow scrollOffset, so the text scrolls with the list.
        GlGraphics.drawTextCentered(text, this.scaledX + x, this.scaledY + y - this.halfCursorHeight + this.scrollOffset);
        GlGraphics.setDrawColor(color);
        GlGraphics.drawTextCentered(text, x, y - this.halfCursorHeight + this.scrollOffset);
    }

    /**
     * Tests a touch against an s_button_hit part of the scrolled layout. The part's rectangle is
     * moved by the scroll_hit origin and by scrollOffset in y. The comparisons are strict, so a
     * touch exactly on an edge misses. Example: part 10,20,110,60, origin 0,40 and scrollOffset
     * -30 give the box 10..110 by 30..70, and touch 50,35 hits.
     */
    private boolean isTouchOnPart(String partName, Vector2 touch)
    {
        int[] partsPosition = NativeUImanager.getPartsPosition(systemOptionFiles[1], partName);
        int left = partsPosition[0] + this.scrollHit[0];
        int right = partsPosition[2] + this.scrollHit[0];
        int top = partsPosition[1] + this.scrollHit[1] + this.scrollOffset;
        int bottom = partsPosition[3] + this.scrollHit[1] + this.scrollOffset;
        int touchX = (int)touch.x;
        int touchY = (int)touch.y;

        return (left < touchX) && (touchX < right) && (top < touchY) && (touchY < bottom);
    }

    /**
     * Reads from the "IRUNA_ALPHA" preferences file opened in private mode (0). The default is
     * returned when the key has never been saved.
     */
    private static int loadIntPref(String key, int defaultValue) {
        SharedPreferences preferences = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
        return preferences.getInt(key, defaultValue);
    }

    /**
     * commit() writes synchronously on the calling thread. Each slider change and toggle therefore
     * costs one disk write.
     */
    private static void saveIntPref(String key, int value) {
        SharedPreferences preferences = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Must run before update(), draw() or processInput(), since those use the arrays, sprites,
     * sliders and rows created here. Part positions are read after gotoFrame(..., 1) so they come
     * from frame 1 of each layout.
     */
    public final void load()
    {
        screenScaleX = GlGraphics.getBaseWidth() / 480.0F;
        screenScaleY = GlGraphics.getBaseHeight() / 320.0F;
        this.scaledX = ((int)(1.0F * screenScaleX));
        this.scaledY = ((int)(1.0F * screenScaleY));
        // Each layout is loaded with the first parts image, and the other two images are added to
        // it afterwards.
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, systemOptionFiles[1], partsFiles[0], 0.8F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, systemOptionFiles[1], partsFiles[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, systemOptionFiles[1], partsFiles[2]);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, systemOptionFiles[0], partsFiles[0], 0.8F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, systemOptionFiles[0], partsFiles[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, systemOptionFiles[0], partsFiles[2]);
        // Array.newInstance with dimensions {2, 2} gives the same result as new int[2][2].
        this.buttonCenters = ((int[][])Array.newInstance(Integer.TYPE, new int[] { 2, 2 }));
        NativeUImanager.gotoFrame(systemOptionFiles[0], 1);
        this.scrollHitBounds = new int[4];
        this.scrollHit = NativeUImanager.getPartsPosition(systemOptionFiles[0], "scroll_hit");
        this.scrollHitBounds[0] = this.scrollHit[0];
        // Converts the top-origin scroll_hit rectangle into x, y, width, height with y counted
        // from the bottom. Example: view height 320, top 40 and bottom 280 give y = 320 - 280 = 40
        // and height = 320 - 40 - 40 = 240.
        this.scrollHitBounds[1] = (GlGraphics.getViewHeight() - this.scrollHit[3]);
        this.scrollHitBounds[2] = (this.scrollHit[2] - this.scrollHitBounds[0]);
        this.scrollHitBounds[3] = (GlGraphics.getViewHeight() - this.scrollHit[1] - this.scrollHitBounds[1]);
        for (int i = 0; i < 2; i++)
        {
            int[] buttonPosition = NativeUImanager.getPartsPosition(systemOptionFiles[0], "button_center" + i);
            this.buttonCenters[i][0] = buttonPosition[0];
            this.buttonCenters[i][1] = buttonPosition[1];
        }

        int[] buttonStrPosition = NativeUImanager.getPartsPosition(systemOptionFiles[0], "button_str0");
        this.buttonStrHeight = (buttonStrPosition[3] - buttonStrPosition[1]);
        NativeUImanager.gotoFrame(systemOptionFiles[1], 1);
        this.optionStrPositions = ((int[][])Array.newInstance(Integer.TYPE, new int[] { 8, 2 }));
        for (int i = 0; i < 8; i++)
        {
            int[] array = NativeUImanager.getPartsPosition(systemOptionFiles[1], "option_str" + i);
            this.optionStrPositions[i][0] = array[0];
            this.optionStrPositions[i][1] = array[1];
        }
        // The scroll limit is the layout distance from the first header to the last. Scrolling by
        // this much brings the last header to where the first one starts.
        this.scrollRange = (this.optionStrPositions[7][1] - this.optionStrPositions[0][1]);
        this.optionCenters = ((int[][])Array.newInstance(Integer.TYPE, new int[] { 8, 2 }));
        for (int i = 0; i < 8; i++)
        {
            int[] optionPosition = NativeUImanager.getPartsPosition(systemOptionFiles[1], "option_center" + i);
            this.optionCenters[i][0] = optionPosition[0];
            this.optionCenters[i][1] = optionPosition[1];
        }
        this.sButtonCenters = ((int[][])Array.newInstance(Integer.TYPE, new int[] { 21, 2 }));
        for (int i = 0; i < 21; i++)
        {
            int[] sButtonPosition = NativeUImanager.getPartsPosition(systemOptionFiles[1], "s_button_center" + i);
            this.sButtonCenters[i][0] = sButtonPosition[0];
            this.sButtonCenters[i][1] = sButtonPosition[1];
        }
        this.sButtonStrPositions = ((int[][])Array.newInstance(Integer.TYPE, new int[] { 21, 2 }));
        for (int i = 0; i < 21; i++)
        {
            int[] sButtonStrPosition = NativeUImanager.getPartsPosition(systemOptionFiles[1], "s_button_str" + i);
            this.sButtonStrPositions[i][0] = sButtonStrPosition[0];
            this.sButtonStrPositions[i][1] = sButtonStrPosition[1];
        }
        this.backIconSprite = new TextureSprite();
        this.backIconSprite.loadFromZip("ui.zip", "ui/icon/back.dat");
        this.backIconSprite.setCentered(true);
        this.highlightRects = new ColorQuad[2];
        this.highlightRects[0] = new ColorQuad(0, 0, 0, 0);
        this.highlightRects[1] = new ColorQuad(0, 0, 0, 0);
        // The two quads get mirrored gradients. On the first, the first colour component goes from
        // 32 at the top to 255 at the bottom. On the second, it goes from 255 to 32.
        this.highlightRects[0].setColorTopLeft(32, 0, 0, 0);
        this.highlightRects[0].setColorTopRight(32, 0, 0, 0);
        this.highlightRects[0].setColorBottomRight(255, 0, 0, 0);
        this.highlightRects[0].setColorBottomLeft(255, 0, 0, 0);
        this.highlightRects[1].setColorTopLeft(255, 0, 0, 0);
        this.highlightRects[1].setColorTopRight(255, 0, 0, 0);
        this.highlightRects[1].setColorBottomRight(32, 0, 0, 0);
        this.highlightRects[1].setColorBottomLeft(32, 0, 0, 0);
        int[] optionStrPosition = NativeUImanager.getPartsPosition(systemOptionFiles[1], "option_str0");
        this.optionStrSize = new int[2];
        // Every option header and every s_button label is taken to be the size of its index-0
        // part. draw() uses these sizes for all of them.
        this.optionStrSize[0] = (optionStrPosition[2] - optionStrPosition[0]);
        this.optionStrSize[1] = (optionStrPosition[3] - optionStrPosition[1]);
        int[] sButtonStrPosition = NativeUImanager.getPartsPosition(systemOptionFiles[1], "s_button_str0");
        this.sButtonStrSize = new int[2];
        this.sButtonStrSize[0] = (sButtonStrPosition[2] - sButtonStrPosition[0]);
        this.sButtonStrSize[1] = (sButtonStrPosition[3] - sButtonStrPosition[1]);
        this.cursorSprite = new TextureSprite();
        this.cursorSprite.loadFromZip("ui.zip", "ui/icon/cursor.dat");
        this.cursorSprite.setSize((int)(this.sButtonStrSize[0] * screenScaleX), (int)(this.sButtonStrSize[1] * screenScaleX));
        // Integer division, so an odd height of 25 gives 12.
        this.halfCursorHeight = (this.sButtonStrSize[1] / 2);
        // Goes back to frame 1 of the fixed layout after the scrolled layout was read.
        NativeUImanager.gotoFrame(systemOptionFiles[0], 1);
        this.menuController = new MessageDialog();
        this.menuController.reset();
        // setup() is called on the class after the instance has been reset.
        MessageDialog.setup();
        this.iconSprite = new TextureSprite();
        this.iconSprite.loadFromZip("ui.zip", "ui/icon/icon_b.dat");
        this.iconSprite.setCentered(true);
        // The screen always opens at the top of the list with no scroll motion and no scroll touch
        // in progress.
        this.scrollVelocity = 0;
        this.scrollOffset = 0;
        this.lastScrollPos = new int[2];
        this.lastScrollPos[0] = 0;
        this.lastScrollPos[1] = 0;
        this.touchedScrollId = -1;
        int[] bgmHit = NativeUImanager.getPartsPosition(systemOptionFiles[1], "s_button_hit5");
        // The hit rectangle is raised by halfCursorHeight to match the raised text drawn by
        // drawOptionText(). Otherwise a touch on the visible slider would miss.
        bgmHit[1] -= this.halfCursorHeight;
        bgmHit[3] -= this.halfCursorHeight;
        // All three sliders share one size: half the width of the BGM hit part, and twice the knob
        // icon's height.
        int[] sliderSize = { (bgmHit[2] - bgmHit[0]) / 2, this.iconSprite.getHeight() * 2 };
        // ARGB colours given as signed ints: two dark greens followed by two lighter greens.
        int[] bgmColors = { -16760832, -16760832, -10420384, -10420384 };
        int bgmVolume = loadIntPref("BGM_VOLUME", 100);
        // BGM and SE sliders run up to 100 and default to 100 when no preference is saved.
        this.bgmVolumeSlider = new OptionSlider(this, bgmHit, sliderSize, bgmVolume, bgmColors, 100);
        int[] seHit = NativeUImanager.getPartsPosition(systemOptionFiles[1], "s_button_hit7");
        seHit[1] -= this.halfCursorHeight;
        seHit[3] -= this.halfCursorHeight;
        int[] seColors = { -12582912, -12582912, -40864, -40864 };
        int seVolume = loadIntPref("SE_VOLUME", 100);
        this.seVolumeSlider = new OptionSlider(this, seHit, sliderSize, seVolume, seColors, 100);
        int[] playerDrawHit = NativeUImanager.getPartsPosition(systemOptionFiles[1], "s_button_hit21");
        playerDrawHit[1] -= this.halfCursorHeight;
        playerDrawHit[3] -= this.halfCursorHeight;
        int[] playerDrawColors = { -12566528, -12566528, -160, -160 };
        int playerDrawCount = loadIntPref("PLAYER_DRAW_COUNT", 5);
        // The player draw slider runs up to 5, which draw() shows as the no-limit text. It
        // defaults to 5.
        this.playerDrawSlider = new OptionSlider(this, playerDrawHit, sliderSize, playerDrawCount, playerDrawColors, 5);
        this.optionRows = new OptionRow[7];
        for (int i = 0; i < 7; i++)
            this.optionRows[i] = new OptionRow(this);

        // Each row's first frame comes from the current state of its manager, not from
        // preferences. Row 0 shows frame 1 when vibration is disabled and frame 0 otherwise.
        if (ISFramework.vibrationDisabled)
            this.optionRows[0].setInitialFrame(1);
        else
            this.optionRows[0].setInitialFrame(0);
        if (ButtonEffect.isEnabled())
            this.optionRows[1].setInitialFrame(3);
        else
            this.optionRows[1].setInitialFrame(2);
        byte damageFlag = DamageTextManager.getDrawFlag();
        // Damage flag 1 maps to frame 10 and 2 maps to frame 9. Any other value, such as 15 from
        // the touch handler, maps to frame 8.
        if (damageFlag == 1)
            this.optionRows[2].setInitialFrame(10);
        else if (damageFlag == 2)
            this.optionRows[2].setInitialFrame(9);
        else
            this.optionRows[2].setInitialFrame(8);
        if (FieldMapManager.isMapDrawEnabled())
            this.optionRows[3].setInitialFrame(12);
        else
            this.optionRows[3].setInitialFrame(11);
        GameSettings.getInstance();
        GameSettings.isAlwaysEnabled();
        if (FigureManager.getInstance().getPartyOnly())
            this.optionRows[4].setInitialFrame(14);
        else
            this.optionRows[4].setInitialFrame(13);
        if (FigureManager.getInstance().getPlayerDrawFlag())
            this.optionRows[5].setInitialFrame(16);
        else
            this.optionRows[5].setInitialFrame(15);
        byte figureMode = FigureManager.getInstance().getMode();
        // Figure mode 0 maps to frame 17 and mode 1 to frame 18. Every other mode maps to frame
        // 19.
        if (figureMode == 0)
            this.optionRows[6].setInitialFrame(17);
        else if (figureMode == 1)
            this.optionRows[6].setInitialFrame(18);
        else
            this.optionRows[6].setInitialFrame(19);
    }

    /**
     * Applies scroll inertia, then updates the rows and saves any changed sliders. It then resizes
     * and moves the scroll bar, and applies the confirmation dialog's result.
     */
    public final void update()
    {
        // Eases the velocity one unit per frame toward zero. For example, 5 becomes 4, then 3, and
        // so on, so a drag keeps moving for a few frames after release.
        if (this.scrollVelocity >= 0)
        {
            this.scrollVelocity -= 1;
            if (this.scrollVelocity < 0) {
                this.scrollVelocity = 0;
            }
        } else {
            this.scrollVelocity += 1;
            if (this.scrollVelocity > 0) {
                this.scrollVelocity = 0;
            }
        }
        this.scrollOffset += this.scrollVelocity;
        // Clamps the offset to the range -scrollRange through 0, so the list never scrolls above
        // its first header or past its last one.
        if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
        }
        if (this.scrollOffset < -this.scrollRange) {
            this.scrollOffset = (-this.scrollRange);
        }
        for (int i = 0; i < 7; i++) {
            this.optionRows[i].update();
        }
        // Sliders report a change here after a drag has altered their value, so each change is
        // saved to its preference once.
        if (this.bgmVolumeSlider.hasChanged()) {
            saveIntPref("BGM_VOLUME", this.bgmVolumeSlider.getValue());
        }
        if (this.seVolumeSlider.hasChanged()) {
            saveIntPref("SE_VOLUME", this.seVolumeSlider.getValue());
        }
        if (this.playerDrawSlider.hasChanged()) {
            saveIntPref("PLAYER_DRAW_COUNT", this.playerDrawSlider.getValue());
        }
        int[] scrollBack = NativeUImanager.getPartsPosition(systemOptionFiles[0], "iw_scroll_back");
        // Ratio of the track's screen height to the scrollable distance in screen units. A fixed
        // factor turns it into the bar's vertical scale.
        float trackRatio = (scrollBack[3] - scrollBack[1]) / (this.scrollRange * screenScaleY);
        NativeUImanager.changeScale(systemOptionFiles[0], "iw_scroll_ber", 1.0F, trackRatio * 14.3F);
        int[] scrollBar = NativeUImanager.getPartsPosition(systemOptionFiles[0], "iw_scroll_ber");
        float scrolled = -this.scrollOffset;

        // Moves the bar along the part of the track it does not cover, in proportion to the
        // scroll. Example: track 200, bar 50, scrollRange 300, scale 1.0 and scrollOffset -150
        // give barOffset = 150 / 300 * 150 = 75.
        int barOffset = (int)((scrollBack[3] - scrollBack[1] - (scrollBar[3] - scrollBar[1])) / (this.scrollRange * screenScaleY) * scrolled);
        // The bar is only moved in y, by barOffset relative to its layout position.
        NativeUImanager.changePosition(systemOptionFiles[0], "iw_scroll_ber", 0, barOffset);
        this.menuController.update();
        // The dialog's result is checked once per finish. reset() runs whether or not defaults
        // were applied, so the next open starts fresh.
        if (this.menuController.isFinished())
        {
            // Result 0 restores defaults in three steps for each setting: it applies the value to
            // its manager, sets the matching row frame or slider, and saves the preference.
            // Defaults are vibration on, both volumes 100, button effect off, damage flag 2, map
            // on, party only on, player draw off, draw count 5 and figure mode 0.
            if (this.menuController.getResult() == 0)
            {
                applyVibration(0);
                saveIntPref("V_FLAG", 0);
                this.optionRows[0].setFrame(0);
                setBgmVolume(100);
                this.bgmVolumeSlider.setValue(100);
                setSeVolume(100);
                this.seVolumeSlider.setValue(100);
                saveIntPref("BGM_VOLUME", this.bgmVolumeSlider.getValue());
                saveIntPref("SE_VOLUME", this.seVolumeSlider.getValue());
                ButtonEffect.setEnabled(false);
                this.optionRows[1].setFrame(2);
                saveIntPref("BUTTON_EFFECT_FLAG", 0);
                DamageTextManager.setDrawFlag((byte)2);
                this.optionRows[2].setFrame(9);
                saveIntPref("DAMAGE_DRAW_FLAG", 2);
                FieldMapManager.setMapDrawEnabled(true);
                this.optionRows[3].setFrame(12);
                saveIntPref("MAP_DRAW_FLAG", 1);
                FigureManager.getInstance().setPartyOnly(true);
                this.optionRows[4].setFrame(14);
                saveIntPref("DRAW_PARTY_ONLY", 1);
                FigureManager.getInstance().setPlayerDrawFlag(false);
                saveIntPref("PLAYER_DRAW_FLAG", 0);
                this.optionRows[5].setFrame(15);
                FigureManager.getInstance().setDrawLevel(5);
                this.playerDrawSlider.setValue(5);
                saveIntPref("PLAYER_DRAW_COUNT", 5);
                FigureManager.getInstance().setMode((byte)0);
                this.optionRows[6].setFrame(17);
                saveIntPref("PLAYER_DRAW_TYPE", 0);
            }
            this.menuController.reset();
        }
    }

    /**
     * Draws the fixed frame and buttons first. It then clips to scrollHitBounds and draws the
     * scrolled headers, rows, labels and sliders. The clip is removed before the dialog is drawn,
     * so the dialog is never clipped.
     */
    public final void draw()
    {
        GlGraphics.setDrawColor(-1);
        GlGraphics.setFontSize(this.buttonStrHeight);
        NativeUImanager.drawSsaOne(systemOptionFiles[0]);
        // Picks the menu frame layout by GameConfig.menuVersion. Value 1 selects the second
        // version, and any other value selects the first.
        if (GameConfig.menuVersion == 1) {
            NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
        } else {
            NativeUImanager.drawSsaOne("/ui/menu.dat");
        }
        GlGraphics.drawTextCentered(ISFramework.getText("back"), this.buttonCenters[0][0], this.buttonCenters[0][1]);
        GlGraphics.drawTextCentered(ISFramework.getText("initialize"), this.buttonCenters[1][0], this.buttonCenters[1][1]);
        GlGraphics.setViewport(this.scrollHitBounds);
        // The back sprite is sized for headers here and resized for s_button labels further down,
        // since the same sprite draws both.
        this.backIconSprite.setSize(this.optionStrSize[0], this.optionStrSize[1]);
        int i = 0;
        while (i < 8)
        {
            int strWidth = this.optionStrSize[0];
            int strHeight = this.optionStrSize[1];
            int centerX = this.optionCenters[i][0];
            int strY = this.optionStrPositions[i][1];
            // The two gradient quads split the header width at its center. Each is drawn at the
            // raised, scrolled y used by the header text.
            this.highlightRects[0].setPosition(centerX - strWidth / 2, strY - this.halfCursorHeight + this.scrollOffset);
            this.highlightRects[0].setSize(strWidth / 2, strHeight);
            this.highlightRects[1].setPosition(centerX, strY - this.halfCursorHeight + this.scrollOffset);
            this.highlightRects[1].setSize(strWidth / 2, strHeight);
            this.highlightRects[0].draw();
            this.highlightRects[1].draw();
            this.backIconSprite.setPosition(centerX, strY + this.scrollOffset);
            this.backIconSprite.draw();
            i++;
        }
        drawOptionText(ISFramework.getText("vibrator_setting"), this.optionCenters[0][0], this.optionCenters[0][1], -1);
        drawOptionText(ISFramework.getText("effect_setting"), this.optionCenters[1][0], this.optionCenters[1][1], -1);
        drawOptionText(ISFramework.getText("bgm_setting"), this.optionCenters[2][0], this.optionCenters[2][1], -1);
        drawOptionText(ISFramework.getText("se_setting"), this.optionCenters[3][0], this.optionCenters[3][1], -1);
        drawOptionText(ISFramework.getText("damage_setting"), this.optionCenters[4][0], this.optionCenters[4][1], -1);
        drawOptionText(ISFramework.getText("map_setting"), this.optionCenters[5][0], this.optionCenters[5][1], -1);
        GameSettings.getInstance();
        GameSettings.isAlwaysEnabled();
        drawOptionText(ISFramework.getText("party_only_setting"), this.optionCenters[6][0], this.optionCenters[6][1], -1);
        drawOptionText(ISFramework.getText("player_draw_setting"), this.optionCenters[7][0], this.optionCenters[7][1], -1);
        this.backIconSprite.setSize(this.sButtonStrSize[0], this.sButtonStrSize[1]);
        // Rows are drawn before the ON/OFF and choice labels, so the labels sit on top of the row
        // graphics.
        for (int row = 0; row < 7; row++)
        {
            if (row == 4)
            {
                GameSettings.getInstance();
                GameSettings.isAlwaysEnabled();
            }
            this.optionRows[row].draw();
        }
        // Label positions by sButtonCenters index: 0 to 3 and 10 to 14 are ON/OFF pairs, 8 to 9
        // and 15 to 19 are choice names, and 4, 6 and 20 are slider readouts.
        drawOptionText("ON", this.sButtonCenters[0][0], this.sButtonCenters[0][1], -1);
        drawOptionText("OFF", this.sButtonCenters[1][0], this.sButtonCenters[1][1], -1);
        drawOptionText("ON", this.sButtonCenters[2][0], this.sButtonCenters[2][1], -1);
        drawOptionText("OFF", this.sButtonCenters[3][0], this.sButtonCenters[3][1], -1);
        drawOptionText(ISFramework.getText("all_setting"), this.sButtonCenters[8][0], this.sButtonCenters[8][1], -1);
        drawOptionText(ISFramework.getText("ptonly_setting"), this.sButtonCenters[9][0], this.sButtonCenters[9][1], -1);
        drawOptionText("OFF", this.sButtonCenters[10][0], this.sButtonCenters[10][1], -1);
        drawOptionText("ON", this.sButtonCenters[11][0], this.sButtonCenters[11][1], -1);
        drawOptionText("OFF", this.sButtonCenters[12][0], this.sButtonCenters[12][1], -1);
        GameSettings.getInstance();
        GameSettings.isAlwaysEnabled();
        drawOptionText("ON", this.sButtonCenters[13][0], this.sButtonCenters[13][1], -1);
        drawOptionText("OFF", this.sButtonCenters[14][0], this.sButtonCenters[14][1], -1);
        drawOptionText(ISFramework.getText("system_controllable"), this.sButtonCenters[15][0], this.sButtonCenters[15][1], -1);
        drawOptionText(ISFramework.getText("system_fixed"), this.sButtonCenters[16][0], this.sButtonCenters[16][1], -1);
        drawOptionText(ISFramework.getText("system_no_draw"), this.sButtonCenters[17][0], this.sButtonCenters[17][1], -1);
        drawOptionText(ISFramework.getText("system_name_only"), this.sButtonCenters[18][0], this.sButtonCenters[18][1], -1);
        drawOptionText(ISFramework.getText("system_chara_only"), this.sButtonCenters[19][0], this.sButtonCenters[19][1], -1);
        // Each slider gets the current scroll as its offset before refresh, so its bar and knob
        // follow the list.
        this.bgmVolumeSlider.setOffset(0, this.scrollOffset);
        this.bgmVolumeSlider.refresh();
        int[] bgmBar = this.bgmVolumeSlider.getBarPosition();
        this.iconSprite.setPosition(bgmBar[0], bgmBar[1]);
        this.iconSprite.draw();
        int bgmValue = this.bgmVolumeSlider.getValue();
        // Value 0 shows the mute text instead of "0%".
        if (bgmValue == 0)
            drawOptionText(ISFramework.getText("mute_setting"), this.sButtonCenters[4][0], this.sButtonCenters[4][1], -1);
        else {
            drawOptionText(bgmValue + "%", this.sButtonCenters[4][0], this.sButtonCenters[4][1], -1);
        }
        this.seVolumeSlider.setOffset(0, this.scrollOffset);
        this.seVolumeSlider.refresh();
        int[] seBar = this.seVolumeSlider.getBarPosition();
        this.iconSprite.setPosition(seBar[0], seBar[1]);
        this.iconSprite.draw();
        int seValue = this.seVolumeSlider.getValue();
        if (seValue == 0)
            drawOptionText(ISFramework.getText("mute_setting"), this.sButtonCenters[6][0], this.sButtonCenters[6][1], -1);
        else {
            drawOptionText(seValue + "%", this.sButtonCenters[6][0], this.sButtonCenters[6][1], -1);
        }
        this.playerDrawSlider.setOffset(0, this.scrollOffset);
        int[] playerDrawBar = this.playerDrawSlider.getBarPosition();
        int playerDrawValue = this.playerDrawSlider.getValue();
        String playerDrawText;
        // Value 5 shows the no-limit text. Any lower value shows 4 + 4 * value followed by the
        // player suffix. For example, 2 gives 12 and 0 gives 4.
        if (playerDrawValue == 5)
            playerDrawText = ISFramework.getText("system_nolimit");
        else {
            playerDrawText = 4 + playerDrawValue * 4 + ISFramework.getText("system_player");
        }
        this.playerDrawSlider.setColors(new int[] { -12566528, -12566528, -160, -160 });
        drawOptionText(playerDrawText, this.sButtonCenters[20][0], this.sButtonCenters[20][1], -1);
        this.playerDrawSlider.refresh();
        this.iconSprite.setPosition(playerDrawBar[0], playerDrawBar[1]);
        this.iconSprite.draw();
        GlGraphics.resetViewport();
        this.menuController.draw();
        // Sets the scrolled layout's position to 0,0 once drawing is done.
        NativeUImanager.setPosition(systemOptionFiles[1], 0, 0);
    }

    /**
     * unload() frees the native layouts first. The null checks let this run even if load() stopped
     * before a sprite was created.
     */
    @Override
    public final void onExit()
    {
        unload();
        if (this.backIconSprite != null) {
            this.backIconSprite.release();
        }
        if (this.iconSprite != null) {
            this.iconSprite.release();
        }
        if (this.cursorSprite != null)
            this.cursorSprite.release();
    }

    /**
     * While the dialog is open it takes all input, and the option list and buttons ignore touches.
     * Otherwise each of 15 pointers is checked, followed by the native touch parts of the fixed
     * layout.
     */
    public final void processInput()
    {
        if (this.menuController.isOpen())
        {
            this.menuController.handleInput();
        }
        else
        {
            for (int i = 0; i < 15; i++)
            {
                Vector2 touch = TouchState.getPointer(i);
                TouchAction action = TouchState.getState(i);
                // On DOWN the s_button parts are tested in a fixed order, and only the first part
                // hit is handled. A choice acts only when it differs from the current state. It
                // then updates the manager, row frame and preference, and returns, which skips the
                // remaining pointers and the scroll and button handling for this frame.
                if (action == TouchAction.DOWN)
                {
                    // Touching a choice that is already selected falls through to the next
                    // pointer. The sliders are only tried when the touch hits none of these parts.
                    if (isTouchOnPart("s_button_hit0", touch))
                    {
                        if (ISFramework.vibrationDisabled)
                        {
                            applyVibration(0);
                            this.optionRows[0].setFrame(0);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("V_FLAG", 0);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit1", touch))
                    {
                        if (!ISFramework.vibrationDisabled)
                        {
                            applyVibration(1);
                            this.optionRows[0].setFrame(1);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("V_FLAG", 1);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit2", touch))
                    {
                        if (ButtonEffect.isEnabled())
                        {
                            ButtonEffect.setEnabled(false);
                            this.optionRows[1].setFrame(2);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("BUTTON_EFFECT_FLAG", 0);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit3", touch))
                    {
                        if (!ButtonEffect.isEnabled())
                        {
                            ButtonEffect.setEnabled(true);
                            this.optionRows[1].setFrame(3);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("BUTTON_EFFECT_FLAG", 1);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit8", touch))
                    {
                        // Choice 8 selects damage flag 15, choice 9 selects flag 2 and choice 10
                        // selects flag 1. load() maps these back to frames 8, 9 and 10.
                        if (DamageTextManager.getDrawFlag() != 15)
                        {
                            DamageTextManager.setDrawFlag((byte)15);
                            this.optionRows[2].setFrame(8);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("DAMAGE_DRAW_FLAG", 15);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit9", touch))
                    {
                        if (DamageTextManager.getDrawFlag() != 2)
                        {
                            DamageTextManager.setDrawFlag((byte)2);
                            this.optionRows[2].setFrame(9);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("DAMAGE_DRAW_FLAG", 2);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit10", touch))
                    {
                        if (DamageTextManager.getDrawFlag() != 1)
                        {
                            DamageTextManager.setDrawFlag((byte)1);
                            this.optionRows[2].setFrame(10);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("DAMAGE_DRAW_FLAG", 1);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit11", touch))
                    {
                        if (FieldMapManager.isMapDrawEnabled())
                        {
                            FieldMapManager.setMapDrawEnabled(false);
                            this.optionRows[3].setFrame(11);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("MAP_DRAW_FLAG", 0);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit12", touch))
                    {
                        if (!FieldMapManager.isMapDrawEnabled())
                        {
                            FieldMapManager.setMapDrawEnabled(true);
                            this.optionRows[3].setFrame(12);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("MAP_DRAW_FLAG", 1);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit13", touch))
                    {
                        GameSettings.getInstance();
                        GameSettings.isAlwaysEnabled();
                        if (FigureManager.getInstance().getPartyOnly())
                        {
                            FigureManager.getInstance().setPartyOnly(false);
                            this.optionRows[4].setFrame(13);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("DRAW_PARTY_ONLY", 0);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit14", touch))
                    {
                        GameSettings.getInstance();
                        GameSettings.isAlwaysEnabled();
                        if (!FigureManager.getInstance().getPartyOnly())
                        {
                            FigureManager.getInstance().setPartyOnly(true);
                            this.optionRows[4].setFrame(14);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("DRAW_PARTY_ONLY", 1);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit15", touch))
                    {
                        if (FigureManager.getInstance().getPlayerDrawFlag())
                        {
                            FigureManager.getInstance().setPlayerDrawFlag(false);
                            this.optionRows[5].setFrame(15);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("PLAYER_DRAW_FLAG", 0);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit16", touch))
                    {
                        if (!FigureManager.getInstance().getPlayerDrawFlag())
                        {
                            FigureManager.getInstance().setPlayerDrawFlag(true);
                            this.optionRows[5].setFrame(16);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("PLAYER_DRAW_FLAG", 1);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit17", touch))
                    {
                        if (FigureManager.getInstance().getMode() != 0)
                        {
                            FigureManager.getInstance().setMode((byte)0);
                            this.optionRows[6].setFrame(17);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("PLAYER_DRAW_TYPE", 0);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit18", touch))
                    {
                        if (FigureManager.getInstance().getMode() != 1)
                        {
                            FigureManager.getInstance().setMode((byte)1);
                            this.optionRows[6].setFrame(18);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("PLAYER_DRAW_TYPE", 1);
                            return;
                        }
                    }
                    else if (isTouchOnPart("s_button_hit19", touch))
                    {
                        if (FigureManager.getInstance().getMode() != 2)
                        {
                            FigureManager.getInstance().setMode((byte)2);
                            this.optionRows[6].setFrame(19);
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            saveIntPref("PLAYER_DRAW_TYPE", 2);
                            return;
                        }
                    }
                    else
                    {
                        // Sliders are tried in order: BGM, then SE, then player count. The new
                        // value is applied at once, so the volume or draw level changes while the
                        // player is still touching.
                        if (this.bgmVolumeSlider.onTouchDown(touch))
                        {
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            setBgmVolume(this.bgmVolumeSlider.getValue());
                            return;
                        }
                        if (this.seVolumeSlider.onTouchDown(touch))
                        {
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            setSeVolume(this.seVolumeSlider.getValue());
                            return;
                        }
                        if (this.playerDrawSlider.onTouchDown(touch))
                        {
                            ISFramework.playTouchEffect((int)touch.x, (int)touch.y);
                            FigureManager.getInstance().setDrawLevel(this.playerDrawSlider.getValue());
                            return;
                        }
                    }
                }
                else if (action == TouchAction.MOVE)
                {
                    // A MOVE is given to the first slider that accepts it, and its value is
                    // applied at once.
                    if (this.bgmVolumeSlider.onTouchMove(touch)) {
                        setBgmVolume(this.bgmVolumeSlider.getValue());
                    } else if (this.seVolumeSlider.onTouchMove(touch))
                    {
                        setSeVolume(this.seVolumeSlider.getValue());
                    } else {
                        if (this.playerDrawSlider.onTouchMove(touch)) {
                            FigureManager.getInstance().setDrawLevel(this.playerDrawSlider.getValue());
                        }
                    }
                } else if (action == TouchAction.UP)
                {
                    // Each UP releases all three sliders, whichever pointer lifted.
                    this.bgmVolumeSlider.onTouchUp();
                    this.seVolumeSlider.onTouchUp();
                    this.playerDrawSlider.onTouchUp();
                }
            }
            // partNames holds name and action pairs, so n steps by 2. partPositions[1] is read as
            // the touch y for scroll handling.
            int partCount = NativeUImanager.updateTouchParts(systemOptionFiles[0]);
            for (int n = 0; n < partCount; n += 2)
            {
                String partName = NativeUImanager.partNames[n];
                String action = NativeUImanager.partNames[(n + 1)];
                if (action.equals("DOWN"))
                {
                    if (partName.equals("button_hit1"))
                    {
                        ISFramework.playPartTouchEffect(n);
                        // Opens the restore-defaults confirmation. Its result is handled later in
                        // update(), not here.
                        this.menuController.setMode(0);
                        this.menuController.openChoicesWithTwoButtons(new String[] { ISFramework.getText("initialize_all"), ISFramework.getText("confirm") }, ISFramework.getText("yes"), ISFramework.getText("no"));
                    }
                    else if (partName.equals("button_hit0"))
                    {
                        ISFramework.playPartTouchEffect(n);
                        MenuScene.setNextScene(5);
                    }
                    else if ((partName.equals("scroll_hit0")) && (this.touchedScrollId == -1))
                    {
                        this.lastScrollPos[1] = NativeUImanager.partPositions[1];
                        this.touchedScrollId = n;
                        return;
                    }
                }
                else if ((action.equals("MOVE")) && (!this.bgmVolumeSlider.dragging) && (!this.seVolumeSlider.dragging) && (!this.playerDrawSlider.dragging) && (n == this.touchedScrollId))
                {
                    int y = NativeUImanager.partPositions[1];
                    if (y - this.lastScrollPos[1] > 0)
                    {
                        // The velocity is half the finger movement. For example, y 110 after 100
                        // gives 5. When the finger has not moved, the previous velocity is kept.
                        this.scrollVelocity = ((y - this.lastScrollPos[1]) / 2);
                    }
                    else if (y - this.lastScrollPos[1] < 0)
                    {
                        this.scrollVelocity = ((y - this.lastScrollPos[1]) / 2);
                    }
                    // The drag moves the list at once, and update() adds the same velocity again
                    // with easing. That makes the list run slightly ahead of the finger.
                    this.scrollOffset += this.scrollVelocity;
                    this.lastScrollPos[1] = y;
                    return;
                }
            }
            // Reached only when no scroll MOVE was handled this frame, so the scroll ends. The
            // stored y is synced to the latest part position.
            this.touchedScrollId = -1;
            this.lastScrollPos[1] = NativeUImanager.partPositions[1];
        }
    }

    /**
     * Frees both layouts loaded in load(). It is called from onExit().
     */
    @Override
    public final void unload()
    {
        NativeUImanager.deleteSsaFile(systemOptionFiles[0]);
        NativeUImanager.deleteSsaFile(systemOptionFiles[1]);
    }
}
