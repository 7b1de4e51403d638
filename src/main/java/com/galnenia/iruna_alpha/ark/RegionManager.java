/*
 * Holds one of three region views, chosen by an integer mode, and forwards calls to it. setMode
 * stores the mode and builds the view: an ArkWindow for modes 0 and 1, a LabyrinthMenu for 2 and a
 * NumberSelector for 3. getRegionState, reset, refresh and release switch on the same mode, so
 * they act on the view that the last setMode built. WarpController reaches the shared instance to
 * call reset and refresh while its state's regionActive is set, and calls release from resetState.
 */
package com.galnenia.iruna_alpha.ark;

import com.galnenia.iruna_alpha.AppConstants;

public final class RegionManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null; the public
     * constructor can still make separate instances that this field does not hold.
     */
    private static RegionManager instance = new RegionManager();
    private ArkWindow primaryRegion;
    private LabyrinthMenu secondaryRegion;
    private NumberSelector tertiaryRegion;

    public final int MODE_NONE = 0;
    public final int MODE_THAI = 1;
    public final int MODE_TYPE2 = 2;
    public final int MODE_TYPE3 = 3;

    /**
     * Starts at -1, which matches no case, so before setMode every dispatch does nothing and
     * getRegionState returns -2.
     */
    private int mode = -1;

    public RegionManager() {
    }

    public static RegionManager getInstance() {
        return instance;
    }

    public final void setModeDefault(int value) {
        setMode(value, 0);
    }

    /**
     * arrayBase is read only in mode 3, where it goes to NumberSelector.initRange. Each call
     * builds a fresh view; a view stored by an earlier call under another mode stays in its field
     * but is no longer dispatched to.
     */
    public final void setMode(int mode, int arrayBase) {
        this.mode = mode;
        switch (this.mode) {
            case 0:
            case 1:
                this.primaryRegion = new ArkWindow();
                this.primaryRegion.load();
                AppConstants.getFiveValue();
                this.primaryRegion.open("region_thai", mode);
                return;
            case 2:
                this.secondaryRegion = new LabyrinthMenu();
                this.secondaryRegion.load();
                return;
            case 3:
                this.tertiaryRegion = new NumberSelector();
                this.tertiaryRegion.initRange(arrayBase);
                return;
            default:
                return;
        }
    }

    public final int getRegionState() {
        // Stays -2 when the mode has no case, for example the initial -1.
        int localResult = -2;
        switch (this.mode) {
            case 0:
            case 1:
                localResult = this.primaryRegion.update();
                break;
            case 2:
                localResult = this.secondaryRegion.update();
                break;
            case 3:
                localResult = this.tertiaryRegion.getValue();
                break;
        }
        return localResult;
    }

    public final void reset() {
        switch (this.mode) {
            case 0:
            case 1:
                this.primaryRegion.draw();
                return;
            case 2:
                this.secondaryRegion.draw();
                return;
            case 3:
                this.tertiaryRegion.draw();
                return;
            default:
                return;
        }
    }

    public final void refresh() {
        switch (this.mode) {
            case 0:
            case 1:
                this.primaryRegion.handleInput();
                return;
            case 2:
                this.secondaryRegion.handleInput();
                return;
            case 3:
                this.tertiaryRegion.handleInput();
                return;
            default:
                return;
        }
    }

    /**
     * Modes 2 and 3 release through static calls on their classes, while modes 0 and 1 clear the
     * instance before the static unload. The fields are not set to null here, so a later call with
     * the same mode repeats the release.
     */
    public final void release() {
        switch (this.mode) {
            case 0:
            case 1:
                if (this.primaryRegion != null) {
                    this.primaryRegion.clear();
                    ArkWindow.unload();
                    return;
                }
                return;
            case 2:
                if (this.secondaryRegion != null) {
                    LabyrinthMenu.deleteSsaFiles();
                    return;
                }
                return;
            case 3:
                if (this.tertiaryRegion != null) {
                    NumberSelector.clearSsaFile();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
