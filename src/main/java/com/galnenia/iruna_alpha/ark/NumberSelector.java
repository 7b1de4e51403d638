/*
 * Runs a count picker on the selectct layout. initRange loads the layout and sets the upper bound,
 * draw paints it each frame, handleInput turns touch-down events into changes to currentValue, and
 * getValue is polled for the result. getValue returns -1 until enter or cancel sets active, so a
 * caller treats the first non-negative result as the choice; cancel yields 0. The number field
 * opens text input, which getValue parses on a later call once input is done. The value stays
 * between 0 and maxValue, which is capped at 127.
 */
package com.galnenia.iruna_alpha.ark;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.StringUtil;

public final class NumberSelector {
    private static final String[] ssaFiles = new String[]{
        "/ui/selectct.dat"
    };
    private static final String[] partsFiles = new String[]{
        "/ui/parts01.dat", "/ui/parts_icon01.dat"
    };
    /**
     * Upper bound for currentValue, set by initRange; always between 0 and 127.
     */
    private int maxValue = 0;
    private int currentValue = 0;
    /**
     * 0 means no text input is pending; 1 means the number field opened input that getValue has
     * not yet read.
     */
    private int inputState = 0;
    /**
     * Becomes true on enter or cancel, or at once in initRange when the bound is 0, and from then
     * on getValue returns the value instead of -1.
     */
    private boolean active = false;

    public static void clearSsaFile() {
        NativeUImanager.deleteSsaFile(ssaFiles[0]);
    }

    /**
     * Also collects pending text input. For example, if "300" was typed while maxValue is 127, the
     * value becomes 127, and "-5" becomes 0.
     */
    public final int getValue() {
        // Reads the text only after input has finished, so polling while the field is still open
        // leaves the value alone.
        if (inputState != 0 && StringUtil.isInputDone()) {
            try {
                String value = StringUtil.getInputText();
                switch (inputState) {
                    case 1:
                        currentValue = Integer.parseInt(value);
                        if (currentValue > maxValue) {
                            currentValue = maxValue;
                        }
                        if (currentValue < 0) {
                            currentValue = 0;
                        }
                        break;
                }
            } catch (Exception e) {
                currentValue = 0;
            }
            // Cleared even on failure, so each input session is read once.
            inputState = 0;
        }
        return active ? currentValue : -1;
    }

    /**
     * Must run before draw or handleInput, because it loads the layout they use. For example, max
     * 200 gives a bound of 127, and max 0 or below gives 0 and marks the picker done with no touch
     * needed.
     */
    public final void initRange(int max) {
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ssaFiles[0], partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ssaFiles[0], partsFiles[1]);
        NativeUImanager.gotoFrame(ssaFiles[0], 1);
        if (max > 127) {
            maxValue = 127;
        } else if (max > 0) {
            maxValue = max;
        } else {
            maxValue = 0;
            active = true;
        }
    }

    public final void draw() {
        NativeUImanager.drawSsaOne(ssaFiles[0]);
        // The boxes are read as left, top, right, bottom, so width is [2]-[0] and height is
        // [3]-[1].
        int[] maxButton = NativeUImanager.getCachedPartsPosition(ssaFiles[0], "max_button_hit");
        int[] minButton = NativeUImanager.getPartsPosition(ssaFiles[0], "min_button_hit");
        ColorQuad quad = new ColorQuad(maxButton[0], maxButton[1], maxButton[2] - maxButton[0], maxButton[3] - maxButton[1]);
        quad.setColors(-1, -1, -1, -1);
        quad.draw();
        // Only the position changes here, so the min button outline is drawn at the max button's
        // size.
        quad.setPosition(minButton[0], minButton[1]);
        quad.draw();
        // The second pass is 4 smaller in each dimension and offset by 2, which leaves a 2-pixel
        // frame of the first color around each button.
        quad.setColors(-16777216, -16777216, -16777216, -16777216);
        quad.setSize(maxButton[2] - maxButton[0] - 4, maxButton[3] - maxButton[1] - 4);
        quad.setPosition(maxButton[0] + 2, maxButton[1] + 2);
        quad.draw();
        quad.setPosition(minButton[0] + 2, minButton[1] + 2);
        quad.draw();
        GlGraphics.setDrawColor(-1);
        GlGraphics.drawPartTextRight(currentValue + "", ssaFiles[0], "input_number_str");
        GlGraphics.drawPartTextCentered(ISFramework.getLocalizedString("selectct_max"), ssaFiles[0], "max_button_center");
        GlGraphics.drawPartTextCentered(ISFramework.getLocalizedString("selectct_min"), ssaFiles[0], "min_button_center");
        GlGraphics.drawPartTextCentered(ISFramework.getLocalizedString("selectct_enter"), ssaFiles[0], "enter_button_center");
        GlGraphics.drawPartTextCentered(ISFramework.getLocalizedString("selectct_cancel"), ssaFiles[0], "cancel_button_center");
    }

    public final void handleInput() {
        // The return value is the number of entries filled in partNames, stored as part-name and
        // event-name pairs, so the loop steps by 2.
        int count = NativeUImanager.updateTouchParts(ssaFiles[0]);
        for (int i = 0; i < count; i += 2) {
            String partName = NativeUImanager.partNames[i];
            String eventName = NativeUImanager.partNames[i + 1];
            if (eventName.equals("DOWN")) {
                if (partName.equals("enter_button_hit")) {
                    // Each handled touch is consumed by its pair index, so other handlers do not
                    // see it.
                    ISFramework.consumeTouch(i);
                    active = true;
                } else if (partName.equals("cancel_button_hit")) {
                    ISFramework.consumeTouch(i);
                    active = true;
                    currentValue = 0;
                } else if (partName.equals("plus_button_hit")) {
                    ISFramework.consumeTouch(i);
                    // Wraps around. With maxValue 5, plus from 5 gives 0 and minus from 0 gives 5;
                    // with maxValue 0 both stay at 0.
                    currentValue++;
                    if (currentValue > maxValue) {
                        currentValue = 0;
                    }
                } else if (partName.equals("minus_button_hit")) {
                    ISFramework.consumeTouch(i);
                    currentValue--;
                    if (currentValue < 0) {
                        currentValue = maxValue;
                    }
                } else if (partName.equals("max_button_hit")) {
                    ISFramework.consumeTouch(i);
                    currentValue = maxValue;
                } else if (partName.equals("min_button_hit")) {
                    ISFramework.consumeTouch(i);
                    currentValue = 0;
                } else if (partName.equals("input_number_hit")) {
                    ISFramework.consumeTouch(i);
                    StringUtil.openInput("", 0, 2, 3);
                    // Marks the number field as the input target so that getValue clamps the
                    // parsed text into the range.
                    inputState = 1;
                }
            }
        }
    }
}
