/*
 * Plays a timed opening sequence: 3D models on keyframe timelines under a keyframed camera, four
 * groups of five text lines with panels, and a progress bar fed by NativeConnection's download
 * count. onEnter builds every element against the scene clock touchedIndex. isReady picks the
 * starting phase from the count passed to onKey. onExit advances the clock, applies skip taps
 * recorded by onDraw and steps the phase machine, while onUpdate renders by clock and phase. Each
 * ending adds a black FadeEffect and finishes 5000 ms later; only the normal end writes the
 * PROLOGUE preference.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.gloczus.iruna_th.R;

import java.util.Vector;

/**
 * Phase values: 1 waits for isReady, 2 plays with the progress bar, 3 plays without it. 4 and 5
 * are ending fades, and only 4 saves the PROLOGUE flag. 7 is the second half of the fade and 6
 * means finished. getStateId returns this number.
 */
public final class PrologueScene extends SceneState {
    /**
     * Name under which the layout is loaded in onEnter and by which every part position, frame
     * change, scale and draw call finds it; release deletes it by the same name.
     */
    private static final String[] prologueFile = { "prologue.dat" };
    private static final String[] partsIconPath = { "/ui/parts_icon01.dat" };
    private final int fadeTime = 2500;
    /**
     * Each entry ends a section of the clock in milliseconds. onUpdate and onExit both take the
     * first entry greater than the current time, and the final Integer.MAX_VALUE entry makes that
     * search match any clock value below it.
     */
    private final int[] phaseTimes = { 4000, 12000, 13500, 21500, 23000, 31000, 32500, Integer.MAX_VALUE };
    /**
     * Paired with phaseTimes by index. A positive value is the time a tap jumps to. 0 means a tap
     * does nothing and no caption is drawn. -1 marks the last section, where a tap in phase 3
     * starts the ending fade.
     */
    private final int[] phaseActions = { 0, 12000, 0, 21500, 0, 31000, 0, -1 };
    /**
     * Widens every text window by this many milliseconds on both sides, so group one is shown from
     * 3500 to 12500 instead of 4000 to 12000.
     */
    private int offset = 500;
    /**
     * Stays -1 until onKey runs, and then isReady reports not ready. 0 selects phase 3, and a
     * positive count selects phase 2 and becomes the divisor of the progress bar.
     */
    private int loadTotal;
    private int downloadedFiles;
    private int phase;
    /**
     * Set by onDraw on a DOWN touch and consumed by the next onExit tick, which then skips ahead
     * instead of advancing the clock.
     */
    private boolean tapPending = false;

    public PrologueScene() {
        this.sprites = new Vector<TimedText>();
        this.bitmaps = new Vector<TimedLayer>();
        this.texts = new Vector<KeyframeTimeline>();
        this.camera = new Camera(this);
        this.loadTotal = -1;
        this.downloadedFiles = 0;
        this.phase = 1;
        this.buttons = new Vector<FadeEffect>();

        // Static renderer setting, so it stays in effect for whatever draws after this scene is
        // constructed.
        GlGraphics.farPlane = 700.0f;
    }

    @Override
    public final void onEnter() {
        // touchedIndex is the scene clock in milliseconds and pressedIndex its value at the
        // previous onUpdate; starting one apart gives the first frame a delta of 1.
        this.touchedIndex = 0;
        this.pressedIndex = -1;
        // Initial end time. The ending paths overwrite it with fade start plus 5000. Phase 4
        // reached through onCancel keeps this value, so the flag is saved once the clock reaches
        // 46500.
        this.stateId = 49000;

        byte[] img = NativeUImanager.readRawResource(R.drawable.loading_000);
        byte[] buffer = NativeUImanager.readRawResource(R.drawable.loading_001);
        NativeUImanager.loadSSaFromByteB(PrologueScene.prologueFile[0],
                PrologueScene.partsIconPath[0], img, buffer, 1.0f);

        // Switches the layout to frame 5 before any part position below is read.
        NativeUImanager.gotoFrame(PrologueScene.prologueFile[0], 5);

        // First of four groups built the same way: five lines from the prologue_1 array, each
        // placed at part stringN of the layout.
        for (int ii = 0; ii < 5; ii++) {
            int[] strPos = NativeUImanager.getPartsPosition(
                    PrologueScene.prologueFile[0], "string" + ii);
            final String line = ISFramework.getStringArray("prologue_1")[ii];
            final TimedLayer sprite = new TimedLayer(this, line);
            final int[] strPosF = NativeUImanager.getPartsPosition(
                    PrologueScene.prologueFile[0], "string" + ii);
            sprite.setPosition(strPosF);
            // Shown from 3500 to 12500 with 500 ms fades at each end, so full opacity runs only
            // from 4000 to 12000, matching phaseTimes entries 0 and 1.
            sprite.setTiming(4000 - this.offset, 12000 + this.offset, 500L,
                    500L);
            // The part's height (bottom minus top) is later passed to GlGraphics.setFontSize; a
            // part spanning y 100 to 124 gives size 24.
            sprite.index = strPos[3] - strPos[1];
            this.bitmaps.add(sprite);
        }

        final int[] strFrame1 = NativeUImanager.getPartsPosition(
                PrologueScene.prologueFile[0], "string_frame");
        final TimedText sprite2 = new TimedText(this,
                R.drawable.iruna_syousai_pop_u);
        sprite2.setSize(NativeUImanager.getPartsPosition(
                PrologueScene.prologueFile[0], "string_frame"));
        // onUpdate uses a TimedText's zOrder as its peak alpha, and any value other than 255 is
        // drawn additively, so this panel is translucent and additive.
        sprite2.zOrder = 175;
        sprite2.setOffset(strFrame1[2] - strFrame1[0], strFrame1[3]
                - strFrame1[1]);
        sprite2.setTiming(4000 - this.offset, 12000 + this.offset, 500L, 500L);
        this.sprites.add(sprite2);

        // Group two uses prologue_2 and the window 13000 to 22000, around phaseTimes 13500 and
        // 21500.
        for (int kk = 0; kk < 5; kk++) {
            int[] strPos = NativeUImanager.getPartsPosition(
                    PrologueScene.prologueFile[0], "string" + kk);
            final String line = ISFramework.getStringArray("prologue_2")[kk];
            final TimedLayer sprite = new TimedLayer(this, line);
            final int[] strPosF = NativeUImanager.getPartsPosition(
                    PrologueScene.prologueFile[0], "string" + kk);
            sprite.setPosition(strPosF);
            sprite.setTiming(13500 - this.offset, 21500 + this.offset, 500L,
                    500L);
            sprite.index = strPos[3] - strPos[1];
            this.bitmaps.add(sprite);
        }

        final int[] strFrame2 = NativeUImanager.getPartsPosition(
                PrologueScene.prologueFile[0], "string_frame");
        final TimedText sprite3 = new TimedText(this,
                R.drawable.iruna_syousai_pop_u);
        sprite3.setSize(NativeUImanager.getPartsPosition(
                PrologueScene.prologueFile[0], "string_frame"));
        sprite3.zOrder = 175;
        sprite3.setOffset(strFrame2[2] - strFrame2[0], strFrame2[3]
                - strFrame2[1]);
        sprite3.setTiming(13500 - this.offset, 21500 + this.offset, 500L, 500L);
        this.sprites.add(sprite3);

        // Group three uses prologue_3 and the window 22500 to 31500, around phaseTimes 23000 and
        // 31000.
        for (int jj = 0; jj < 5; jj++) {
            int[] strPos = NativeUImanager.getPartsPosition(
                    PrologueScene.prologueFile[0], "string" + jj);
            final String line = ISFramework.getStringArray("prologue_3")[jj];
            final TimedLayer sprite = new TimedLayer(this, line);
            final int[] strPosF = NativeUImanager.getPartsPosition(
                    PrologueScene.prologueFile[0], "string" + jj);
            sprite.setPosition(strPosF);
            sprite.setTiming(23000 - this.offset, 31000 + this.offset, 500L,
                    500L);
            sprite.index = strPos[3] - strPos[1];
            this.bitmaps.add(sprite);
        }

        final int[] strFrame3 = NativeUImanager.getPartsPosition(
                PrologueScene.prologueFile[0], "string_frame");
        final TimedText sprite4 = new TimedText(this,
                R.drawable.iruna_syousai_pop_u);
        sprite4.setSize(NativeUImanager.getPartsPosition(
                PrologueScene.prologueFile[0], "string_frame"));
        sprite4.zOrder = 175;
        sprite4.setOffset(strFrame3[2] - strFrame3[0], strFrame3[3]
                - strFrame3[1]);
        sprite4.setTiming(23000 - this.offset, 31000 + this.offset, 500L, 500L);
        this.sprites.add(sprite4);

        // Group four runs 32000 to 41000 and falls in the last section, whose action is -1, so a
        // tap there never jumps past it.
        for (int ll = 0; ll < 5; ll++) {
            int[] strPos = NativeUImanager.getPartsPosition(
                    PrologueScene.prologueFile[0], "string" + ll);
            final String line = ISFramework.getStringArray("prologue_4")[ll];
            final TimedLayer sprite = new TimedLayer(this, line);
            final int[] strPosF = NativeUImanager.getPartsPosition(
                    PrologueScene.prologueFile[0], "string" + ll);
            sprite.setPosition(strPosF);
            sprite.setTiming(32500 - this.offset, 40500 + this.offset, 500L,
                    500L);
            sprite.index = strPos[3] - strPos[1];
            this.bitmaps.add(sprite);
        }

        final int[] strFrame4 = NativeUImanager.getPartsPosition(
                PrologueScene.prologueFile[0], "string_frame");
        final TimedText sprite5 = new TimedText(this,
                R.drawable.iruna_syousai_pop_u);
        sprite5.setSize(NativeUImanager.getPartsPosition(
                PrologueScene.prologueFile[0], "string_frame"));
        sprite5.zOrder = 175;
        sprite5.setOffset(strFrame4[2] - strFrame4[0], strFrame4[3]
                - strFrame4[1]);
        sprite5.setTiming(32500 - this.offset, 40500 + this.offset, 500L, 500L);
        this.sprites.add(sprite5);

        // The offset scales the image to the view height in integer arithmetic. A 1024 by 512
        // image in a 480-pixel-high view gives 1024*512*480/512/480 = 1024 wide and 480*512/480 =
        // 512 high.
        final TimedText sprite6 = new TimedText(this, R.drawable.note);
        sprite6.setOffset(sprite6.text.getWidth() * 512
                * GlGraphics.getViewHeight() / sprite6.text.getHeight() / 480,
                GlGraphics.getViewHeight() * 512 / 480);
        // Centres the image from 800/1024 of its width and 480/512 of its height; with an 800 by
        // 480 view and a 1024 by 512 image, gX and gY are both 0.
        final int gX = (GlGraphics.getViewWidth() - sprite6.text.getWidth()
                * 800 / 1024) / 2;
        final int gY = (GlGraphics.getViewHeight() - sprite6.text.getHeight()
                * 480 / 512) / 2;
        sprite6.text.setPosition(gX, gY);
        // No fade-in and a 3500 ms fade-out: fully opaque only for the first 500 ms, and gone at
        // 4000, when group one peaks.
        sprite6.setTiming(0L, 4000L, 0L, 3500L);
        sprite6.zOrder = 255;
        this.sprites.add(sprite6);

        // Roll, position and keyframe are set first because the book position below is derived
        // from getPosition and getForward.
        this.camera.addRoll(180.0f);
        this.camera.setPosition(new com.galnenia.iruna_alpha.gl.Vector3(
                45.0f, 12.0f, 120.0f));
        this.camera.addKeyframe(new int[] { 1, 700, 2000, -3, 0, 0 });
        final com.galnenia.iruna_alpha.gl.Vector3 cameraPos = this.camera
                .getPosition();
        final com.galnenia.iruna_alpha.gl.Vector3 bookPosO = this.camera
                .getForward();
        bookPosO.x *= 15.0f;
        bookPosO.y *= 15.0f;
        bookPosO.z *= 15.0f;
        // the book is placed 15 units in front of the camera
        final float bookX = cameraPos.x + bookPosO.x;
        final float bookY = cameraPos.y + bookPosO.y;
        final float bookZ = cameraPos.z + bookPosO.z;
        final com.galnenia.iruna_alpha.gl.Vector3 bookPos3 = new com.galnenia.iruna_alpha.gl.Vector3(
                bookX, bookY, bookZ);
        // Moved 3 units along x after the book position was taken, so the book is placed relative
        // to (45, 12, 120), not this final position.
        this.camera.setPosition(new com.galnenia.iruna_alpha.gl.Vector3(
                48.0f, 12.0f, 120.0f));
        // Both field timelines start invisible. Their single keyframe starts at 36500, lasts 2000
        // ms and carries 255, the same timing as the book timelines' last keyframes.
        final KeyframeTimeline sprite7 = new KeyframeTimeline(this,
                R.drawable.field_a, "field_a.d4d");
        sprite7.resetAlpha(0.0f);
        sprite7.addKeyframe(new int[] { 2, 36500, 2000, 255 });
        this.texts.add(sprite7);
        final KeyframeTimeline sprite8 = new KeyframeTimeline(this,
                R.drawable.field_b, "field_b.d4d");
        sprite8.resetAlpha(0.0f);
        sprite8.addKeyframe(new int[] { 2, 36500, 2000, 255 });
        this.texts.add(sprite8);
        final KeyframeTimeline sprite9 = new KeyframeTimeline(this,
                R.drawable.field_t_b, "field_t_b.d4d");
        sprite9.setPosition(bookPos3);
        sprite9.setRange(0L, 40500L);
        sprite9.setTint(new com.galnenia.iruna_alpha.gl.Vector3(
                90.0f, 0.0f, 0.0f));
        sprite9.resetAlpha(0.0f);
        sprite9.addKeyframe(new int[] { 2, 0, 2500, 255 });
        sprite9.addKeyframe(new int[] { 2, 36500, 2000, 0 });
        this.texts.add(sprite9);
        final KeyframeTimeline sprite10 = new KeyframeTimeline(this,
                R.drawable.book_cover, "book_cover.d4d");
        sprite10.setPosition((int) bookPos3.x, (int) bookPos3.y,
                (int) bookPos3.z);
        // The range ends at 38500, exactly when the keyframe starting at 36500 with length 2000
        // finishes.
        sprite10.setRange(0L, 38500L);
        sprite10.setSpriteOffset(new com.galnenia.iruna_alpha.gl.Vector3(
                0.1f, 0.1f, 0.1f));
        sprite10.setTint(new com.galnenia.iruna_alpha.gl.Vector3(
                90.0f, 0.0f, 0.0f));
        sprite10.setScale(2.0f);
        sprite10.setFrame(17000);
        sprite10.addKeyframe(new int[] { 1, 0, 1000 });
        sprite10.addKeyframe(new int[] { 1, 4000, 8000 });
        sprite10.addKeyframe(new int[] { 2, 36500, 2000, 0 });
        this.texts.add(sprite10);
        final KeyframeTimeline sprite11 = new KeyframeTimeline(this,
                R.drawable.book_page, "book_page.d4d");
        sprite11.setPosition((int) bookPos3.x, (int) bookPos3.y - 10,
                (int) bookPos3.z + 5);
        sprite11.setRange(0L, 38500L);
        sprite11.setSpriteOffset(new com.galnenia.iruna_alpha.gl.Vector3(
                0.1f, 0.1f, 0.1f));
        sprite11.setTint(new com.galnenia.iruna_alpha.gl.Vector3(
                180.0f, 0.0f, 0.0f));
        sprite11.setScale(2.0f);
        sprite11.setFrame(17000);
        sprite11.addKeyframe(new int[] { 1, 0, 1000 });
        sprite11.addKeyframe(new int[] { 16, 0, 1500, (int) bookPos3.x,
                (int) bookPos3.y, (int) bookPos3.z });
        sprite11.addKeyframe(new int[] { 32, 0, 1500, 90, 0, 0 });
        // The 8000 ms kind-1 keyframes at 4000, 13500, 23000 and 32500 line up with the starts of
        // the four text groups.
        sprite11.addKeyframe(new int[] { 1, 4000, 8000 });
        sprite11.addKeyframe(new int[] { 1, 13500, 8000 });
        sprite11.addKeyframe(new int[] { 1, 23000, 8000 });
        sprite11.addKeyframe(new int[] { 1, 32500, 8000 });
        sprite11.addKeyframe(new int[] { 2, 36500, 2000, 0 });
        this.texts.add(sprite11);
        final KeyframeTimeline sprite12 = new KeyframeTimeline(this,
                R.drawable.fire_03, "fire_03.d4d");
        sprite12.setPosition(bookPos3);
        sprite12.setTint(new com.galnenia.iruna_alpha.gl.Vector3(
                90.0f, 0.0f, 0.0f));
        sprite12.setSpriteOffset(new com.galnenia.iruna_alpha.gl.Vector3(
                0.12f, 0.1f, 0.12f));
        // Starts at 32500 with group four. Keyframes at 32500, 40500 and 44500 last 5000, 2000 and
        // 2000 ms, and 44500 plus 2000 equals both the range end and the clock value where phase 3
        // ends.
        sprite12.setRange(32500L, 46500L);
        sprite12.resetAlpha(0.0f);
        sprite12.setScale(2.0f);
        sprite12.setFrame(0);
        sprite12.addKeyframe(new int[] { 2, 32500, 5000, 80 });
        sprite12.addKeyframe(new int[] { 2, 40500, 2000, 40 });
        sprite12.addKeyframe(new int[] { 2, 44500, 2000, 0 });
        this.texts.add(sprite12);
        final KeyframeTimeline sprite13 = new KeyframeTimeline(this,
                R.drawable.fire_06, "fire_06.d4d");
        sprite13.setPosition(bookPos3);
        sprite13.setTint(new com.galnenia.iruna_alpha.gl.Vector3(
                90.0f, 0.0f, 0.0f));
        sprite13.setSpriteOffset(new com.galnenia.iruna_alpha.gl.Vector3(
                0.12f, 0.1f, 0.12f));
        // Open-ended range, so this timeline and the two others set up the same way stay active
        // after 46500, during the ending fade.
        sprite13.setRange(32500L, 2147483647L);
        sprite13.resetAlpha(0.0f);
        sprite13.setScale(2.0f);
        sprite13.setFrame(0);
        sprite13.addKeyframe(new int[] { 2, 44500, 2000, 40 });
        this.texts.add(sprite13);
        final KeyframeTimeline sprite14 = new KeyframeTimeline(this,
                R.drawable.fire_02, "fire_02.d4d");
        sprite14.setPosition(bookPos3);
        sprite14.setTint(new com.galnenia.iruna_alpha.gl.Vector3(
                90.0f, 0.0f, 0.0f));
        sprite14.setSpriteOffset(new com.galnenia.iruna_alpha.gl.Vector3(
                0.12f, 0.1f, 0.12f));
        sprite14.setRange(32500L, 46500L);
        sprite14.resetAlpha(0.0f);
        sprite14.setScale(2.0f);
        sprite14.setFrame(0);
        sprite14.addKeyframe(new int[] { 2, 32500, 5000, 80 });
        sprite14.addKeyframe(new int[] { 2, 40500, 2000, 40 });
        sprite14.addKeyframe(new int[] { 2, 44500, 2000, 0 });
        this.texts.add(sprite14);
        final KeyframeTimeline sprite15 = new KeyframeTimeline(this,
                R.drawable.fire_05, "fire_05.d4d");
        sprite15.setPosition(bookPos3);
        sprite15.setTint(new com.galnenia.iruna_alpha.gl.Vector3(
                90.0f, 0.0f, 0.0f));
        sprite15.setSpriteOffset(new com.galnenia.iruna_alpha.gl.Vector3(
                0.12f, 0.1f, 0.12f));
        sprite15.setRange(32500L, 2147483647L);
        sprite15.resetAlpha(0.0f);
        sprite15.setScale(2.0f);
        sprite15.setFrame(0);
        sprite15.addKeyframe(new int[] { 2, 44500, 2000, 40 });
        this.texts.add(sprite15);
        final KeyframeTimeline sprite16 = new KeyframeTimeline(this,
                R.drawable.fire_01, "fire_01.d4d");
        sprite16.setPosition(bookPos3);
        sprite16.setTint(new com.galnenia.iruna_alpha.gl.Vector3(
                90.0f, 0.0f, 0.0f));
        sprite16.setSpriteOffset(new com.galnenia.iruna_alpha.gl.Vector3(
                0.12f, 0.1f, 0.12f));
        sprite16.setRange(32500L, 46500L);
        sprite16.resetAlpha(0.0f);
        sprite16.setScale(2.0f);
        sprite16.setFrame(0);
        sprite16.addKeyframe(new int[] { 2, 32500, 5000, 50 });
        sprite16.addKeyframe(new int[] { 2, 40500, 2000, 30 });
        sprite16.addKeyframe(new int[] { 2, 44500, 2000, 0 });
        this.texts.add(sprite16);
        final KeyframeTimeline sprite17 = new KeyframeTimeline(this,
                R.drawable.fire_04, "fire_04.d4d");
        sprite17.setPosition(bookPos3);
        sprite17.setTint(new com.galnenia.iruna_alpha.gl.Vector3(
                90.0f, 0.0f, 0.0f));
        sprite17.setSpriteOffset(new com.galnenia.iruna_alpha.gl.Vector3(
                0.12f, 0.1f, 0.12f));
        sprite17.setRange(32500L, 2147483647L);
        sprite17.resetAlpha(0.0f);
        sprite17.setScale(2.0f);
        sprite17.setFrame(0);
        sprite17.addKeyframe(new int[] { 2, 44500, 2000, 30 });
        this.texts.add(sprite17);
    }

    /**
     * Only takes effect through isReady's phase choice and the phase 2 progress bar, both of which
     * read loadTotal.
     */
    @Override
    public final void onKey(final int num) {
        this.loadTotal = num;
    }

    @Override
    public final void onUpdate() {
        if (!this.finished) {
            // Phases 6 and 7 only redraw the fade overlays; every other phase clears the screen
            // and renders the full scene.
            if (this.phase != 6 && this.phase != 7) {
                GlGraphics.clearBlack();
                GlGraphics.setupProjection();

                GlGraphics.getGl().glLoadIdentity();
                // Each 3D element gets the clock and the time since the previous onUpdate, so
                // motion depends on onExit advancing touchedIndex between calls.
                this.camera.advance(this.touchedIndex, this.touchedIndex
                        - this.pressedIndex);
                for (int i = 0; i < this.texts.size(); ++i) {
                    this.texts.get(i).advance(this.touchedIndex,
                            this.touchedIndex - this.pressedIndex);
                }
                GlGraphics.setupOrtho();

                for (int i = 0; i < this.sprites.size(); ++i) {
                    final TimedText currentUI = this.sprites.get(i);
                    final long now = this.touchedIndex;

                    // The range is inclusive at both ends.
                    if (currentUI.range[0] <= now && currentUI.range[1] >= now) {
                        currentUI.text.setAlpha(currentUI.zOrder);

                        long length;

                        // Fade-in ramps alpha from 0 to zOrder. A panel with zOrder 175, fadeIn
                        // 500 and start 3500 gets 250*175/500 = 87 at 3750.
                        if (currentUI.fadeIn != 0L
                                && (length = now - currentUI.range[0]) <= currentUI.fadeIn) {
                            if (length == 0L) {
                                currentUI.text.setAlpha(0);
                            } else {
                                currentUI.text
                                        .setAlpha((int) (length
                                                * (float) currentUI.zOrder / currentUI.fadeIn));
                            }
                        }
                        // Fade-out overrides the value above; at 12250 the same panel gets
                        // (12500-12250)/500*175 = 87.
                        if (currentUI.fadeOut != 0L
                                && now > currentUI.range[1] - currentUI.fadeOut) {
                            currentUI.text
                                    .setAlpha((int) ((currentUI.range[1] - now)
                                            / (float) currentUI.fadeOut * currentUI.zOrder));
                        }
                        if (currentUI.zOrder == 255) {
                            currentUI.text.draw();
                        } else {
                            currentUI.text.drawAdditive();
                        }
                    }
                }
                for (int i = 0; i < this.bitmaps.size(); ++i) {
                    final TimedLayer currentUI2 = this.bitmaps.get(i);
                    final long now2 = this.touchedIndex;
                    final int[] slideOffset = { 0, 0 };

                    final long length2 = now2 - currentUI2.range[0];
                    if (currentUI2.range[0] <= now2 && currentUI2.range[1] >= now2) {
                        // -16777216 is 0xFF000000, opaque black, so every line is drawn black at
                        // the alpha set next.
                        GlGraphics.setDrawColor(-16777216);
                        GlGraphics.setAlpha(255);
                        // During fade-in, alpha and slide change linearly. With fadeIn 500, 250 ms
                        // in and bounds[0] of 40, alpha is 127 and the x offset 40*250/500 = 20,
                        // reaching 0 when the fade ends.
                        if (length2 <= currentUI2.fadeIn) {
                            if (currentUI2.fadeIn != 0L) {
                                if (length2 == 0L) {
                                    GlGraphics.setAlpha(0);
                                    slideOffset[0] = currentUI2.bounds[0];
                                    slideOffset[1] = currentUI2.bounds[1];
                                } else {
                                    GlGraphics
                                            .setAlpha((int) (255.0f * length2 / currentUI2.fadeIn));
                                    slideOffset[0] = (int) ((float) currentUI2.bounds[0]
                                            * (currentUI2.fadeIn - length2) / currentUI2.fadeIn);
                                    slideOffset[1] = (int) ((float) currentUI2.bounds[1]
                                            * (currentUI2.fadeIn - length2) / currentUI2.fadeIn);
                                }
                            }
                        } else if (now2 > currentUI2.range[1] - currentUI2.fadeOut
                                && currentUI2.fadeOut != 0L) {
                            // Checked only after the fade-in window. Alpha falls to 0 at range[1]
                            // while the offset grows from 0 toward bounds[2] and bounds[3];
                            // halfway through the fade both are at half.
                            GlGraphics
                                    .setAlpha((int) (255.0f * ((float) (currentUI2.range[1] - now2) / currentUI2.fadeOut)));
                            slideOffset[0] = (int) ((float) currentUI2.bounds[2]
                                    * (now2 - (currentUI2.range[1] - currentUI2.fadeOut)) / currentUI2.fadeOut);
                            slideOffset[1] = (int) ((now2 - (currentUI2.range[1] - currentUI2.fadeOut))
                                    * (float) currentUI2.bounds[3] / currentUI2.fadeOut);
                        }
                        GlGraphics.setFontSize(currentUI2.index);
                        GlGraphics.drawText(currentUI2.name,
                                currentUI2.position[0] + slideOffset[0],
                                currentUI2.position[1] + slideOffset[1]);
                    }
                }
                // Fade overlays are drawn after the scene content, so they cover it.
                for (int i = 0; i < this.buttons.size(); ++i) {
                    this.buttons.get(i).render(this.touchedIndex);
                }
                // Phase 2 always shows prologue_comment2 at load_str; the other phases, except 5,
                // consult the section table.
                if (phase == 2) {
                    int[] pos = NativeUImanager.getPartsPosition(prologueFile[0], "load_str");
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.setAlpha(255);
                    GlGraphics.setFontSize(pos[3] - pos[1]);
                    GlGraphics.drawText(ISFramework.getString("prologue_comment2"),
                            pos[0], pos[1]);
                } else if(phase != 5) {
                    // The current section is the first phaseTimes entry above the clock. At 5000
                    // that is 12000, with action 12000, so prologue_comment4 shows; at 2000 it is
                    // 4000, with action 0, so nothing shows. The last section shows the caption
                    // only in phase 3 before 46500.
                    for(int i = 0; i < 8; ++i) {
                        if(phaseTimes[i] > touchedIndex) {
                            if(phaseActions[i] > 0) {
                                int[] pos = NativeUImanager.getPartsPosition(prologueFile[0], "load_str");
                                GlGraphics.setDrawColor(-1);
                                GlGraphics.setAlpha(255);
                                GlGraphics.setFontSize(pos[3] - pos[1]);
                                GlGraphics.drawText(ISFramework.getString("prologue_comment4"),
                                        pos[0], pos[1]);
                            } else if(phaseActions[i] == -1) {
                                if(phase == 3 && touchedIndex < 46500) {
                                    int[] pos = NativeUImanager.getPartsPosition(prologueFile[0], "load_str");
                                    GlGraphics.setDrawColor(-1);
                                    GlGraphics.setAlpha(255);
                                    GlGraphics.setFontSize(pos[3] - pos[1]);
                                    GlGraphics.drawText(ISFramework.getString("prologue_comment4"),
                                            pos[0], pos[1]);
                                }
                            }
                            break;
                        }
                    }
                }
                // The downloaded fraction is capped at 1 and used as load_bar's horizontal scale,
                // so 3 of 12 files gives 0.25. A loadTotal of 0 switches to phase 3 instead of
                // dividing.
                if (this.phase == 2) {
                    if (this.loadTotal == 0) {
                        this.phase = 3;
                    } else {
                        float nf = (float) this.downloadedFiles / this.loadTotal;
                        nf = Math.min(nf, 1.0f);
                        NativeUImanager.changeScale(prologueFile[0],
                                "load_bar", nf, 1.0f);
                        NativeUImanager.drawSsaOne(prologueFile[0]);
                    }
                }
            } else if (this.phase == 6 || this.phase == 7) {
                GlGraphics.setupOrtho();
                for (int i = 0; i < this.buttons.size(); ++i) {
                    this.buttons.get(i).render(this.touchedIndex);
                }
            }
            // Snapshot taken so the next onUpdate's delta equals what onExit added in between.
            this.pressedIndex = this.touchedIndex;
        }
    }

    @Override
    public final void onCancel(final int n) {
        // A value of 1 steps phases 1 to 3 forward by one without adding a fade or touching
        // stateId; other phases stay as they are.
        if (n == 1) {
            switch (this.phase) {
            case 1: {
                this.phase = 2;
                break;
            }
            case 2: {
                this.phase = 3;
                break;
            }
            case 3: {
                this.phase = 4;
                break;
            }
            }
        } else if (n == -1) {
            // A value of -1 starts the unsaved ending from any playing phase: a 2500 + 2500 ms
            // black fade begins now, ending 5000 ms later. Phases 5 to 7 are excluded, so repeats
            // add no second fade.
            if (this.phase != 5 && this.phase != 6 && this.phase != 7) {
                this.phase = 5;
                this.stateId = this.touchedIndex + 5000;
                FadeEffect fade = new FadeEffect(this, this.touchedIndex, this.stateId, -16777216, 2500, 2500);
                this.buttons.add(fade);
            }
        }
    }

    @Override
    public final void onDraw() {
        // partNames holds name and event pairs from the touch update, hence the step of 2 and the
        // event at i + 1; only DOWN has an effect.
        int num = NativeUImanager.updateTouchParts(PrologueScene.prologueFile[0]);

        for (int i = 0; i < num; i += 2) {
            if (NativeUImanager.partNames[i + 1].equals("UP")) {
            } else if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                this.tapPending = true;
            } else if (NativeUImanager.partNames[i + 1].equals("MOVE")) {
            }
        }
    }

    @Override
    public final void onExit() {
        // The clock stays still in phase 1, before isReady has chosen a phase, and after the scene
        // has finished.
        if (!this.finished && this.phase != 1) {
            // A clock of -1 is reset to the same start values onEnter uses.
            if(this.touchedIndex == -1) {
                this.touchedIndex = 0;
                this.pressedIndex = -1;
            } else {
                if (this.tapPending) {
                    // A tap finds the current section as onUpdate does. A positive action moves
                    // the clock to it, so a tap at 6000 jumps to 12000. A -1 action in phase 3
                    // starts the ending fade, and 0 drops the tap. The clock does not advance on
                    // that tick.
                    for(int i = 0; i < 8; ++i) {
                        if(phaseTimes[i] <= touchedIndex) {
                            continue;
                        }
                        if(phaseActions[i] == -1) {
                            if (this.phase == 3) {
                                this.phase = 4;
                                this.stateId = this.touchedIndex + 5000;
                                FadeEffect fade = new FadeEffect(this, this.touchedIndex, stateId, -16777216, 2500, 2500);
                                this.buttons.add(fade);
                            }
                        } else if(phaseActions[i] > 0) {
                            touchedIndex = phaseActions[i];
                        }
                        break;
                    }
                    this.tapPending = false;
                } else {
                    // Otherwise the clock follows frame time, capped at 100 ms per tick so a long
                    // stall cannot jump the timeline.
                    int time = FrameClock.getDeltaTime();
                    if(time > 100) {
                        this.touchedIndex += 100;
                    } else {
                        this.touchedIndex += time;
                    }
                }
            }
            this.downloadedFiles = NativeConnection.getDownloadedFileNum();
            // HTTP state only affects phase 2: state 0 continues playback as phase 3, and state 2
            // takes the unsaved ending through phase 5.
            if (NativeConnection.checkHttpState() == 0
                    && this.phase == 2) {
                this.phase = 3;
            }
            if (NativeConnection.checkHttpState() == 2
                    && this.phase == 2) {
                this.phase = 5;
                this.stateId = this.touchedIndex + 5000;
                FadeEffect fade = new FadeEffect(this, this.touchedIndex, stateId, -16777216, 2500, 2500);
                this.buttons.add(fade);
            }
            // Normal end in phase 3: the ending fade starts at 46500, when the timed fire
            // timelines finish.
            if (this.touchedIndex >= 46500 && this.phase == 3) {
                this.phase = 4;
                this.stateId = this.touchedIndex + 5000;
                FadeEffect fade = new FadeEffect(this, this.touchedIndex, stateId, -16777216, 2500, 2500);
                this.buttons.add(fade);
            }
            // At the fade's midpoint (stateId - 2500), PROLOGUE is committed as 1 to the
            // IRUNA_ALPHA preferences in private mode. Moving to phase 7 keeps this from running
            // again.
            if (this.touchedIndex >= this.stateId - 2500 && this.phase == 4) {
                final SharedPreferences sp = ISFramework.getContext()
                        .getSharedPreferences("IRUNA_ALPHA", 0);
                final SharedPreferences.Editor editor = sp.edit();
                editor.putInt("PROLOGUE", 1);
                editor.commit();
                this.phase = 7;
            }
            // The unsaved ending reaches the same midpoint and moves on without writing the flag.
            if(this.touchedIndex >= this.stateId - 2500 && this.phase == 5) {
                this.phase = 7;
            }
            // Finishes once the clock reaches stateId, 5000 ms after the fade began.
            if (this.phase == 7 && this.touchedIndex >= this.stateId) {
                this.phase = 6;
                this.finished = true;
            }
        }
    }

    @Override
    public final void release() {
        // Deletes the layout by the name it was loaded under, calls prepare on each 3D timeline
        // and releases each 2D image's text.
        NativeUImanager.deleteSsaFile(PrologueScene.prologueFile[0]);
        for (int i = 0; i < this.texts.size(); ++i) {
            this.texts.get(i).prepare();
        }
        for (int i = 0; i < this.sprites.size(); ++i) {
            this.sprites.get(i).text.release();
        }
    }

    @Override
    public final boolean isReady() {
        final boolean result = true;
        // Chooses the start phase from loadTotal, and either branch clears finished so a later
        // call can revive a scene marked finished.
        if (this.loadTotal > 0) {
            this.phase = 2;
            this.finished = false;
        } else if (this.loadTotal == 0) {
            this.phase = 3;
            this.finished = false;
        } else {
            // With no count from onKey yet, the scene is marked finished and reports not ready.
            this.finished = true;
            return false;
        }
        return result;
    }

    @Override
    public final int getStateId() {
        // Returns the phase, not stateId; 6 means the sequence has finished.
        return this.phase;
    }
}
