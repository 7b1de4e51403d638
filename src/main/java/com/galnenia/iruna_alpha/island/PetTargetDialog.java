/*
 * Shows a pet target's name and an optional note through a native SSA UI file, with all state held
 * in static fields. load must run first: it loads the file and its extra image, selects frame 1
 * and sets targetId to -1, the hidden state. The show methods store the target and select frame 1
 * for a name alone or frame 2 with a note. showWithAlert colours the note red and showWithNote
 * colours it white. draw then renders the frame and its text on each call.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;


public final class PetTargetDialog
{

    /**
     * Every member is static, so this instance holds no state of its own.
     */
    private static PetTargetDialog instance = new PetTargetDialog();

    public static PetTargetDialog getInstance(){
        return instance;
    }

    private static int targetId;
    private static String targetName;
    private static String targetNote;
    private static int noteColor;

    private static final String EFFECTSSA =
    "/ui/island/island_pet_target.dat";

    private static final String[] TARGET_BMP = {
        "/ui/parts01.dat",
        "/ui/parts_icon01.dat"
    };

    public static void showWithAlert(int id, String name, String note, int state)
    {
        PetTargetDialog.targetName = name;
        PetTargetDialog.targetNote = note;
        PetTargetDialog.targetId = id;
        noteColor = 0xFFFF0000;
        NativeUImanager.gotoFrame(EFFECTSSA, 2);
    }

    public static void showWithNote(int id, String name, String note)
    {
        PetTargetDialog.targetName = name;
        PetTargetDialog.targetNote = note;
        PetTargetDialog.targetId = id;
        noteColor = 0xFFFFFFFF;
        NativeUImanager.gotoFrame(EFFECTSSA, 2);
    }

    /**
     * noteColor keeps its earlier value, and the empty note means draw skips the second line.
     */
    public static void show(int id, String name)
    {
        PetTargetDialog.targetName = name;
        PetTargetDialog.targetNote = "";
        PetTargetDialog.targetId = id;
        NativeUImanager.gotoFrame(EFFECTSSA, 1);
    }

    public static void load()
    {
        PetTargetDialog.targetId = -1;
        NativeUImanager.loadSsaFileB( AppConstants.externalDataDir, EFFECTSSA, TARGET_BMP[0], 2.0f);
        NativeUImanager.AddBmpFile( AppConstants.externalDataDir, EFFECTSSA, TARGET_BMP[1]);
        NativeUImanager.gotoFrame(EFFECTSSA, 1);
    }

    public static void draw()
    {
        if( PetTargetDialog.targetId != -1 ){
            // hidden in this mode unless a placement is in progress
            if(GameConfig.islandMode == 1 && !IslandManager2.getInstance().isPlacing())
            {
                ;
            }
            else
            {
                NativeUImanager.drawSsaOne(EFFECTSSA);
                GlGraphics.setColor( 0xFFFFFFFF );

                // Element 3 minus element 1 of the part rectangle sets the font size, and elements
                // 0 and 1 give the text origin. For example, [100, 40, 300, 64] draws text 24 high
                // at (100, 40).
                int glSize[] = NativeUImanager.getPartsPosition(EFFECTSSA, "text_center0");

                GlGraphics.setFontSize( glSize[3]-glSize[1] );

                GlGraphics.drawString(targetName, glSize[0], glSize[1]);

                if(targetNote.length()> 0){
                    GlGraphics.setColor(noteColor);

                    glSize = NativeUImanager.getPartsPosition(EFFECTSSA,  "text_center1");

                    GlGraphics.drawString(targetNote, glSize[0], glSize[1]);
                }
            }

        }
    }

    /**
     * Returns to the hidden state that load also sets; noteColor is not reset.
     */
    public static void clear()
    {
        PetTargetDialog.targetId = -1;
        PetTargetDialog.targetName = "";
        PetTargetDialog.targetNote = "";
    }

    public static int getTargetId()
    {
        return targetId;
    }

    public static void unload(){
        NativeUImanager.deleteSsaFile(EFFECTSSA);
    }

}
