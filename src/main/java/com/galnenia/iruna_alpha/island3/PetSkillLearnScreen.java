/*
 * Runs a pet skill screen in one of two modes chosen by open: making the current pet forget its
 * skill for 500 points, or teaching it a new skill from an egg picked in a scrolling list of
 * limited items. open picks the pet from the pet house or the pet manager, creates the dialog and,
 * for the egg list, loads the UI parts and records text anchors and scroll geometry. handleInput
 * turns touches into a selection, a scroll offset or a confirm dialog. update advances the state
 * machine, sends the native request, polls the island state until a reply or timeout, and keeps
 * the scroll bar in step with the list, which draw then renders. All three share the state number,
 * selection and scroll offset, and open must run first because it creates the dialog each of them
 * uses.
 */
package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.util.Vector;

public final class PetSkillLearnScreen {
    // 1 = forget the current skill, 0 = learn a skill from an egg
    private int mode;
    /**
     * Index 0 is loaded as the layout's parts file and index 1 is added as its bitmap file.
     */
    private static final String[] PART_FILES = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    private MessageDialog dialog;
    /**
     * Flow step: 0 browsing eggs, 1 confirm shown, 2 awaiting the native reply, 3 result or error
     * shown, 4 refusal shown before any request, 5 leaving the screen.
     */
    private int state;
    private Pet pet;
    private String petName;
    private String skillName;
    
    /**
     * One (left, top) anchor per text part: entries 0 to 9 are name and count pairs for the five
     * visible rows, 10 is the description area and 11 is the use label.
     */
    private int[][] textAnchors;
    /**
     * Rectangle of page_center; its first two values place the centred title.
     */
    private int[] positionData;
    /**
     * Height of the first name part, used both as font size and as description line spacing.
     */
    private int rowHeight;
    
    /**
     * 0 shows an item's comments in the description area; any other value shows its info lines.
     */
    private int infoMode;
    
    /**
     * Eggs on offer, refetched from the inventory on every mode 0 update.
     */
    private Vector<Item> pets;

    /**
     * Absolute index into pets, or -1 for no selection.
     */
    private int selectedIndex;

    private Item selectedItem;
    
    /**
     * Vertical distance between the first two row hit areas; dragging by one step scrolls one row.
     */
    private int scrollStep;
    /**
     * Index of the first visible egg, kept between 0 and size minus 5.
     */
    int scrollOffset;
    /**
     * Bar position, derived as scrollOffset * 140 / size.
     */
    int scrollBarY;
    /**
     * Set when scrollBarY changes so update pushes the new position to the part once.
     */
    boolean scrollDirty;

    /**
     * Drag anchor; moved by whole steps so leftover pixels carry into later moves.
     */
    private int lastScrollY;
    /**
     * Budget of 5000 reduced by the frame delta while the reply is pending; reaching zero ends the
     * wait as a failure.
     */
    private int countdown;
    
    /**
     * List size the scroll bar was last scaled for; reset to 0 in open.
     */
    int petCount;

    public PetSkillLearnScreen() {
        this.pet = null;
        this.scrollStep = 0;
        this.scrollBarY = 84;
        this.scrollDirty = false;
    }

    /**
     * Deletes the layout that open loads for the egg list.
     */
    public static void releaseResources() {
        NativeUImanager.deleteSsaFile("/ui/island/island_pet_food.dat");
    }

    /**
     * Advances the current mode's state machine by one frame; it only reacts to dialog answers and
     * the native island state, never to touches directly.
     */
    public final void update() {
        if (this.mode == 1) {
            this.dialog.update();
            switch (this.state) {
                case 0:
                default:
                    break;
                case 1:
                    // Yes sends the forget request and starts the reply wait; the dialog is reset
                    // so its answer is not read again.
                    if (this.dialog.isAnswered() && this.dialog.getSelectedButton() == 0) {
                        NativeConnection.PetSkillForget(this.pet.getId());
                        this.dialog.reset();
                        this.state = 2;
                        this.countdown = 5000;
                    } else if (this.dialog.getSelectedButton() == 1) {
                        this.state = 5;
                    }
                    break;
                case 2:
                    // waiting for the server's answer
                    if (NativeConnection.getislandState() == 0) {
                        this.dialog.showMessage(new String[]{String.format(ISFramework.getString("pet_skill_pet_is"), this.petName), String.format(ISFramework.getString("forgot_new_skill"), this.skillName)}, ISFramework.getString("ok"));
                        this.pet.clearSkill();
                        this.state = 3;
                        // The points are only taken after success; open already refused when fewer
                        // than 500 were held.
                        final int points = PlayerAvatar.getInstance().getSpTimer();
                        PlayerAvatar.getInstance().setSpTimer(points - 500);
                        break;
                    } else if (NativeConnection.getislandState() == 1) {
                        // Example: with 5000 left and a frame delta of 16, the budget drops to
                        // 4984; about 313 such frames pass before the timeout.
                        this.countdown = (int)(this.countdown - FrameClock.getFrameDelta());
                        if (this.countdown <= 0.0) {
                            this.state = 3;
                            this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                            NativeConnection.resetislandState();
                            this.countdown = 5000;
                        }
                        break;
                    } else if (NativeConnection.getislandState() == 2) {
                        this.state = 3;
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetislandState();
                        this.countdown = 5000;
                        break;
                    }
                    break;
                case 3:
                    if (this.dialog.isAnswered() && this.dialog.getSelectedButton() == 0) {
                        this.dialog.reset();
                        this.state = 5;
                    }
                    break;
                case 4:
                    if (this.dialog.isAnswered() && this.dialog.getSelectedButton() == 0) {
                        this.dialog.reset();
                        this.state = 5;
                    }
                    break;
                // State 5 is not left here, so this hand-off runs again on every update until the
                // menu replaces the screen.
                case 5: {
                    if (GameConfig.petHouseMode == 1 && PetHouseManager.getInstance().isStarted()) {
                        PetHouseMenu.requestReset();
                    } else {
                        PetMenu.setNextState(1);
                    }
                    this.dialog.reset();
                    break;
                }
            }
        } else if (this.mode == 0) {
            // In this mode the steps below only run on frames where the dialog counts as answered,
            // so polling in state 2 relies on the yes answer not being reset.
            this.dialog.update();
            if (this.dialog.isAnswered()) {
                switch (this.state) {
                    case 1:
                        if (this.dialog.getSelectedButton() == 0) {
                            this.state = 2;
                            // Sends the pet id with the serial of the selected egg, as feeding does.
                            NativeConnection.PetSkillEgg(this.pet.getId(), this.selectedItem.getSeed());
                            this.countdown = 5000;
                        } else if (this.dialog.getSelectedButton() == 1) {
                            this.state = 0;
                        }
                        break;
                    case 2:
                        if (NativeConnection.getislandState() == 0) {
                            this.state = 3;
                            // The value returned for the new skill is applied with setPetSkill.
                            // An effect is then shown at the menu position, with its height taken
                            // from the terrain.
                            final int newSkillId = NativeConnection.getPetNewSkill();
                            PetManager.getInstance().setPetSkill(newSkillId);
                            final String learnedSkillName = this.pet.getSkillName();
                            final Vector3 scale = new Vector3(0.4f, 0.4f, 0.4f);
                            final int menuX = IslandManager.getInstance().getMenuX();
                            final int menuY = IslandManager.getInstance().getMenuY();
                            final float height = IslandManager.getInstance().getTexture().getHeightAtCell(menuX, menuY, true);
                            final Vector3 position = new Vector3(menuX, height, menuY);
                            EffectManager.getInstance().addEffectByCode(90, position, scale);
                            // Keeps skillName current so a later confirm names the newly learned
                            // skill.
                            this.skillName = this.pet.getSkillName();
                            this.dialog.showMessage(new String[]{String.format(ISFramework.getString("pet_skill_pet_is"), this.petName), String.format(ISFramework.getString("learned_new_skill"), learnedSkillName)}, ISFramework.getString("ok"));
                            break;
                        } else if (NativeConnection.getislandState() == 1) {
                            this.countdown = (int)(this.countdown - FrameClock.getFrameDelta());
                            if (this.countdown <= 0.0) {
                                this.state = 3;
                                this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                                NativeConnection.resetislandState();
                                this.countdown = 5000;
                            }
                            break;
                        } else if (NativeConnection.getislandState() == 2) {
                            this.state = 3;
                            this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                            NativeConnection.resetislandState();
                            this.countdown = 5000;
                            break;
                        }
                        break;
                    // Closing the result returns to the pet menu through setNextState(1),
                    // whichever manager supplied the pet.
                    case 3:
                        if (this.dialog.getSelectedButton() == 0) {
                            PetMenu.setNextState(1);
                            this.dialog.reset();
                            break;
                        }
                        break;
                }
            }
            // The list is refetched every frame so used or removed eggs disappear; a selection
            // past the new end is dropped.
            this.pets = ItemInventory.getInstance().getLimitedItems();
            final int size = this.pets.size();
            if (this.selectedIndex >= size) {
                this.selectedIndex = -1;
            }
            // resize the scroll bar when the number of eggs changes
            if (size != this.petCount) {
                // Example: 10 eggs give a bar scale of 5.0; an offset of 4 drops to 3, so the bar
                // sits at 3 * 140 / 10 = 42.
                if (size > 5) {
                    final float barScale = 50.0f / size;
                    if (this.scrollOffset > 0) {
                        this.scrollOffset--;
                    }
                    NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0f, barScale);
                    this.scrollBarY = this.scrollOffset * 140 / size;
                    this.petCount = size;
                    this.scrollDirty = true;
                } else {
                    NativeUImanager.changePosition("/ui/island/island_pet_food.dat", "iw_scroll_ber", 0, 0);
                    NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_top", 1.0f, 0.0f);
                    NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0f, 0.0f);
                    NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_end", 1.0f, 0.0f);
                    this.scrollBarY = (this.scrollOffset = 0);
                }
            }
            // Pushing the position here covers changes from both handleInput and the resize above.
            if (this.scrollDirty) {
                NativeUImanager.changePosition("/ui/island/island_pet_food.dat", "iw_scroll_ber", 0, this.scrollBarY);
                this.scrollDirty = false;
            }
        }
    }

    /**
     * Prepares the screen for a mode; mode 1 sets up the forget flow, and any other mode sets up
     * the egg flow, whose list is only built when eggs exist.
     */
    public final void open(final int mode) {
        this.mode = mode;
        this.petName = new String();
        this.skillName = new String();
        if (GameConfig.petHouseMode == 1 && PetHouseManager.getInstance().isStarted()) {
            this.pet = PetHouseManager.getInstance().getCurrentPet();
        } else {
            this.pet = PetManager.getInstance().getCurrentPet();
        }
        this.petName = this.pet.getName();
        this.skillName = this.pet.getSkillName();
        if (mode == 1) {
            this.dialog = new MessageDialog();
            MessageDialog.setup();
            this.dialog.reset();
            // Checks run in order: too few points, then no skill; either shows a message and goes
            // to state 4, whose only exit is leaving.
            if (PlayerAvatar.getInstance().getSpTimer() < 500) {
                this.dialog.showMessage(ISFramework.getTextLines("not_enough_point500"), ISFramework.getString("isnalnd_ok"));
                this.state = 4;
            } else if (this.pet.getSkillId() <= 0) {
                this.dialog.showMessage(new String[]{"", ISFramework.getString("not_learn_petskill")}, ISFramework.getString("ok"));
                this.state = 4;
            } else if (this.pet.getSkillId() != 0) {
                this.state = 1;
                this.dialog.showConfirm(new String[]{String.format(ISFramework.getString("this_skill_forgot"), this.skillName), ISFramework.getString("use_500point"), ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
            }
        } else {
            this.dialog = new MessageDialog();
            MessageDialog.setup();
            this.dialog.reset();
            this.countdown = 5000;
            // With no eggs only a message is shown, in state 3, so closing it returns to the pet
            // menu and no layout is loaded.
            if (mode == 0 && ItemInventory.getInstance().getLimitedItems().size() <= 0) {
                this.dialog.showMessage(new String[]{"", ISFramework.getString("donthave_pet_egg")}, ISFramework.getString("ok"));
                this.state = 3;
            } else {
                NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_pet_food.dat", PetSkillLearnScreen.PART_FILES[0], 1.0f);
                NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_pet_food.dat", PetSkillLearnScreen.PART_FILES[1]);
                NativeUImanager.gotoFrame("/ui/island/island_pet_food.dat", 1);
                this.pets = ItemInventory.getInstance().getLimitedItems();
                // Part rectangles are read as left, top, right, bottom; only left and top are kept
                // as text anchors.
                this.textAnchors = new int[12][2];
                final int[][] partRects = new int[12][4];
                partRects[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_name_str");
                partRects[1] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_qty_str");
                partRects[2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_name_str");
                partRects[3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_qty_str");
                partRects[4] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item3_name_str");
                partRects[5] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item3_qty_str");
                partRects[6] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item4_name_str");
                partRects[7] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item4_qty_str");
                partRects[8] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item5_name_str");
                partRects[9] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item5_qty_str");
                partRects[10] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_desc_str");
                partRects[11] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_use_str");
                // Example: a name part from top 100 to bottom 124 gives a row height of 24.
                this.rowHeight = partRects[0][3] - partRects[0][1];
                for (int i = 0; i < this.textAnchors.length; ++i) {
                    this.textAnchors[i][0] = partRects[i][0];
                    this.textAnchors[i][1] = partRects[i][1];
                }
                this.positionData = new int[4];
                this.positionData = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "page_center");
                this.state = 0;
                this.selectedIndex = -1;
                final int[] partsPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_hit");
                // Using abs keeps the step positive whichever row sits higher in the layout.
                this.scrollStep = Math.abs(NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_hit")[1] - partsPosition[1]);
                // A count of 0 forces the first update with eggs to rescale the bar.
                this.petCount = 0;
                this.scrollBarY = 84;
                this.scrollOffset = 0;
                // The scroll parts start hidden until update knows whether more than five eggs
                // exist.
                NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_top", 1.0f, 0.0f);
                NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0f, 0.0f);
                NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_end", 1.0f, 0.0f);
            }
        }
    }

    /**
     * A visible dialog takes every touch; otherwise, only in mode 0, touches on the list, scroll
     * area and use button are read.
     */
    public final void handleInput() {
        if (dialog.isShowing()) {
            dialog.handleTouch();
            return;
        }

        if (this.mode == 0) {
            final int partCount = NativeUImanager.updateTouchParts("/ui/island/island_pet_food.dat");
            // entries come in pairs: part name, then touch action
            for (int i = 0; i < partCount; i += 2) {
                final String partName = NativeUImanager.partNames[i];
                if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                    // Row hit areas 1 to 5 map to pets index j - 1 + scrollOffset; touches on rows
                    // past the list end are ignored.
                    for (int j = 1; j < 6; ++j) {
                        if (partName.equals("item" + j + "_hit") && j - 1 + this.scrollOffset < this.pets.size()) {
                            ISFramework.consumeTouch(i);
                            this.selectedIndex = j - 1 + this.scrollOffset;
                        }
                    }
                    // A press in the scroll area only sets the drag anchor; scrolling happens on
                    // MOVE.
                    if (partName.equals("scrollarea_hit")) {
                        this.lastScrollY = NativeUImanager.partPositions[i + 1];
                    }
                    // Use needs a selection; the confirm warns that an existing skill will be
                    // forgotten when the skill id is positive.
                    if (this.selectedIndex != -1 && partName.equals("iw_use_hit")) {
                        ISFramework.consumeTouch(i);
                        this.selectedItem = this.pets.get(this.selectedIndex);
                        this.state = 1;
                        if (this.pet.getSkillId() > 0) {
                            this.dialog.showConfirm(new String[]{String.format(ISFramework.getString("forgot_skill_and"), this.skillName), ISFramework.getString("get_new_skill")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                        } else {
                            this.dialog.showConfirm(new String[]{"", ISFramework.getString("get_new_skill")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                        }
                    }
                } else if (NativeUImanager.partNames[i + 1].equals("MOVE") && partName.equals("scrollarea_hit") && this.pets.size() != 0) {
                    // Dragging upward gives a positive row count and scrolls forward. Worked example: step
                    // 40, anchor 200, finger at 110 gives rows = 90 / 40 = 2. The anchor then moves
                    // to 120, so the leftover 10 pixels carry into the next move.
                    int rows = -(NativeUImanager.partPositions[i + 1] - this.lastScrollY) / this.scrollStep;
                    this.lastScrollY -= this.scrollStep * rows;
                    if (rows != 0) {
                        // Clamps to the range 0 to size minus 5. Example: 8 eggs, offset 2, rows 2
                        // gives min(4, 3) = 3 and a bar at 3 * 140 / 8 = 52.
                        final int max = Math.max(Math.min(rows + this.scrollOffset, this.pets.size() - 5), 0);
                        if (this.scrollOffset != max) {
                            this.scrollOffset = max;
                            this.scrollBarY = this.scrollOffset * 140 / this.pets.size();
                            this.scrollDirty = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws only the dialog in mode 1 or when no eggs exist; otherwise the layout, the title, up
     * to five rows, the selected egg's details, the use label and then the dialog on top.
     */
    public final void draw() {
        if (this.mode == 1) {
            this.dialog.draw();
        } else if (ItemInventory.getInstance().getLimitedItems().size() <= 0) {
            this.dialog.draw();
        } else {
            NativeUImanager.drawSsaOne("/ui/island/island_pet_food.dat");
            GlGraphics.setDrawColor(-1);
            GlGraphics.setFontSize(this.rowHeight);
            GlGraphics.drawTextCentered(ISFramework.getString("egg"), this.positionData[0], this.positionData[1]);
            // Stops at five rows or at the list end, whichever comes first.
            for (int i = 0; this.scrollOffset + i < this.pets.size() && i < 5; ++i) {
                final Item item = this.pets.get(this.scrollOffset + i);
                // Bound items get a different name colour from unbound ones.
                if (item.isBound()) {
                    GlGraphics.setDrawColor(-3644316);
                } else {
                    GlGraphics.setDrawColor(-6515564);
                }
                // Only the selected row fills the description area and switches its own name
                // colour.
                if (this.selectedIndex == this.scrollOffset + i) {
                    String[] comments = null;
                    final int[] partsPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_desc_str");
                    if (this.infoMode == 0) {
                        comments = this.pets.get(this.scrollOffset + i).getComments();
                    } else {
                        comments = this.pets.get(this.scrollOffset + i).getInfoLines();
                    }
                    GlGraphics.setDrawColor(-1);
                    // even lines are left-aligned, odd lines right-aligned on the same row
                    for (int j = 0; j < comments.length; ++j) {
                        int textX;
                        if (j % 2 == 0) {
                            textX = partsPosition[0];
                        } else {
                            textX = (int)(partsPosition[2] - GlGraphics.measureText(comments[j]));
                        }
                        final int textY = partsPosition[1] + j / 2 * this.rowHeight;
                        GlGraphics.drawText(comments[j], textX, textY);
                    }
                    if (item.isBound()) {
                        GlGraphics.setDrawColor(-39786);
                    } else {
                        GlGraphics.setDrawColor(-1);
                    }
                }
                // Row i uses anchors 2i for the name and 2i + 1 for the count, printed
                // right-aligned in five columns.
                final int anchorIndex = i * 2;
                item.drawItem(this.textAnchors[anchorIndex][0], this.textAnchors[anchorIndex][1]);
                GlGraphics.drawText(String.format("%1$5d", item.getCount()), this.textAnchors[anchorIndex + 1][0], this.textAnchors[anchorIndex + 1][1]);
            }
            // The use label is drawn in a different colour when nothing is selected, matching
            // handleInput ignoring the button then.
            if (this.selectedIndex != -1) {
                GlGraphics.setDrawColor(-1);
            } else {
                GlGraphics.setDrawColor(-8947849);
            }
            GlGraphics.drawText(ISFramework.getString("use"), this.textAnchors[11][0], this.textAnchors[11][1]);
            this.dialog.draw();
        }
    }

    /**
     * Returns false only while a native request is awaiting its reply, in either mode.
     */
    public final boolean isWaiting() {
        return this.mode == 0 ? this.state != 2 : this.state != 2;
    }
}
