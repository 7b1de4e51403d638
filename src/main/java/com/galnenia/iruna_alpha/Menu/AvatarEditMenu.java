/*
 * Holds the label tables and the selection, index and layout state for an avatar preview menu, and
 * draws UV animations on the player model. Both constructors set a screen position and then call
 * initFields, which builds every collection and resets the counters. renderUvAnimations is the
 * only drawing path here. It runs only while ready is true and animationIds is not empty, and it
 * draws each listed animation using the player's current motion, the player's position and the
 * island store's camera eye and focus.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.avatar.AvatarMotion;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.EffectCache;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island.IslandStore;

import java.util.TreeMap;
import java.util.Vector;

// Avatar preview menu with part, category and bone point labels; renders UV animations on the player model.
public final class AvatarEditMenu extends BaseMenu {
    /**
     * Directory passed to every RenderUvAnimationTest call; the file name is built per animation
     * id.
     */
    private static String basePath = "";
    private static final String[] partLabels = {"体", "頭", "武器", "装飾", "顔", "髪"};
    private static final String[] categoryLabels = {"全部", "装備", "エフェクト", "アニメーション"};
    /**
     * The length of this table, 21 entries, sizes partLevels, so adding a label also adds a level
     * slot that starts at 1.
     */
    private static final String[] pointLabels = {
        "原点", "腰", "背骨", "左肩", "左腕・上", "左腕・下", "左手", "弓・下",
        "弓・上", "右肩", "右腕・上", "右腕・下", "右手", "頭", "左太もも", "右太もも",
        "左すね", "左足", "右すね", "右足", "投擲"
    };
    private Vector<String> partNames;
    private TreeMap<String, String> partNameMap;
    private Vector<String> selectedNames;
    private TreeMap<String, String> selectedNameMap;
    private Vector<String> pendingNames;
    private int selectedIndex;
    private int hoverIndex;
    private int scrollOffset;
    private EffectCache overlay;
    private String[] selectedParts;
    private TreeMap<String, Vector<Integer>> partIndexMap;
    private TreeMap<String, Vector<Integer>> categoryIndexMap;
    private Vector<Integer> selectionIds;
    private TreeMap<String, Vector<Integer>> idIndexMap;
    private int phaseOne;
    private int phaseTwo;
    private int phaseThree;
    private int phaseFour;
    private boolean ready;
    private String[] englishPartNames;
    private int[] partOffsets;
    private int[] partSizes;
    private int frameCount;
    private int[] partLevels;
    private ScrollController partModel;
    private ScrollController secondaryModel;
    private Vector<Integer> pendingIds;
    private Vector<Integer> animationIds;
    private TreeMap<String, String> labelMap;
    private Vector<String> labelList;
    private TreeMap<String, String> nameIndexMap;

    public AvatarEditMenu() {
        this.phaseOne = 0;
        this.phaseTwo = 0;
        this.phaseThree = 0;
        this.phaseFour = 0;
        this.ready = false;
        // Matches partLabels by index and has six entries; indexes 1 and 3 both map to "hat".
        this.englishPartNames = new String[]{"body", "hat", "weapon", "hat", "face", "hair"};
        // The default constructor places the menu at (0, 100); the two-argument one uses (2, 35).
        super.setPosition(0, 100);
        // Must run after setPosition; it clears the phase counters again and creates all the maps
        // and vectors the menu reads.
        initFields();
    }

    public AvatarEditMenu(int variant, int option) {
        this.phaseOne = 0;
        this.phaseTwo = 0;
        this.phaseThree = 0;
        this.phaseFour = 0;
        this.ready = false;
        this.englishPartNames = new String[]{"body", "hat", "weapon", "hat", "face", "hair"};
        super.setPosition(2, 35);
        initFields();
    }

    private void initFields() {
        this.partIndexMap = new TreeMap<>();
        this.categoryIndexMap = new TreeMap<>();
        this.selectionIds = new Vector<>();
        this.idIndexMap = new TreeMap<>();
        this.phaseOne = 0;
        this.phaseTwo = 0;
        this.phaseThree = 0;
        this.phaseFour = 0;
        this.partOffsets = new int[6];
        this.partSizes = new int[6];
        this.frameCount = 0;
        this.partLevels = new int[pointLabels.length];
        for (int i = 0; i < pointLabels.length; i++) {
            this.partLevels[i] = 1;
        }
        // alignment is set before selectedParts because that array takes its length from it, five
        // slots.
        this.alignment = 5;
        this.scrollOffset = 0;
        this.selectedParts = new String[this.alignment];
        this.partModel = new ScrollController();
        this.secondaryModel = new ScrollController();
        // -1 means no row is selected or hovered.
        this.selectedIndex = -1;
        this.hoverIndex = -1;
        this.labelMap = new TreeMap<>();
        this.labelList = new Vector<>();
        this.nameIndexMap = new TreeMap<>();
        this.partNames = new Vector<>();
        this.partNameMap = new TreeMap<>();
        this.selectedNames = new Vector<>();
        this.selectedNameMap = new TreeMap<>();
        this.pendingNames = new Vector<>();
        this.pendingIds = new Vector<>();
        this.animationIds = new Vector<>();
    }

    public final void release() {
        if (this.ready) {
            EffectCache effectCache = this.overlay;
            AppConstants.getZeroValue();
        }
    }

    public final void renderUvAnimations() {
        if (!this.ready || this.animationIds.size() == 0) {
            return;
        }
        // The motion values come from one call to copy() made before the loop, so every animation
        // in a call uses the same head model, action type, motion index and action time.
        AvatarMotion copy = PlayerAvatar.getInstance().body.copy();
        Vector3 position = PlayerAvatar.getInstance().getPosition();
        Vector3 cameraTarget = IslandStore.getStore().getFocus();
        Vector3 cameraPosition = IslandStore.getStore().getEye();
        for (int i = 0; i < this.animationIds.size(); i++) {
            // Arguments go as player position, then eye, then focus. The file name comes from the
            // id, so id 12 loads "uv_12.d4d" under basePath.
            NativeGraphics.RenderUvAnimationTest(copy.headModelId, this.animationIds.get(i).intValue(), position.x, position.y, position.z, cameraPosition.x, cameraPosition.y, cameraPosition.z, cameraTarget.x, cameraTarget.y, cameraTarget.z, copy.getActionType(), copy.getMotionIndex(), FrameClock.getTotalElapsedMillis(), copy.getActionTime(), 0, basePath, String.format("uv_%d.d4d", this.animationIds.get(i)));
        }
    }
}
