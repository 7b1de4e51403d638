/*
 * Runs the pet feeding screen as a frame-driven state machine held in the state field. init loads
 * the layout, chooses the current pet from the pet house or the normal pet manager, and opens the
 * first dialog. handleTouch moves between the food pages, picks and scrolls items and confirms the
 * "use" press, and update advances the states each frame: optional supplement mixing, sending the
 * feed request, waiting for the server, a chain of result dialogs, and an island point request
 * before returning to the calling menu. render and renderEffect draw whatever the current state
 * needs. init must run before the other methods, and dispose releases the screen's own layout
 * file.
 */
package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.D4DModel;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.island.CameraController;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.monster.MonsterAction;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Vector;

public final class PetFoodScreen {
   private static final String[] arrowAnimFiles = new String[]{"/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"};
   private static final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   private static final String[] partsFileList = new String[]{"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
   /**
    * Pixels the feed marker moves per frame, scaled from a 480-wide base, so a base width of 960
    * gives (int)(5 * 960 / 480) = 10.
    */
   private static final int scrollStep = (int)(5.0F * (float)GlGraphics.getBaseWidth() / 480.0F);
   /**
    * One flag per food page, in the same order as foodTypeNames and foodColors. Each value is 16
    * times the previous one, so each sets a single bit in a separate hex digit. It is sent with
    * the feed request and used to filter the usable items.
    */
   private static final int[] foodTypeFlags = new int[]{1, 16, 256, 4096, 65536, 1048576};
   private static final String[] foodTypeNames;
   private static int colorMeat;
   private static int colorFish;
   private static int colorVeget;
   private static int colorDrink;
   private static int colorMineral;
   private static int colorWonder;
   /**
    * Mood bits tested against pet.getMood() in state 10 to choose the reaction message.
    */
   private static int flagLikeNormal;
   private static int flagAngry;
   private static int flagHappy;
   private static int[] foodColors;
   /**
    * Checked in init together with the avatar status flag: an inactive pet can still be fed only
    * when both are set.
    */
   public static boolean feedAllowed;
   private D4DModel camera = null;
   private Pet pet = null;
   /**
    * Current step of the screen. 0 means finished or leaving, 1 the opening message, 2 to 7 the
    * item list and its dialogs, 9 to 19 the feeding and result sequence, and 20 to 23 the pet
    * house placement and walk.
    */
   private int state;
   /**
    * Vertical distance in pixels between two item rows, measured in init; one drag of this length
    * scrolls the list by one row.
    */
   private int scrollStepPx = 0;
   private final int anim_steps;
   private final float screenScale;
   private Vector<Item> items;
   /**
    * Twelve x/y pairs copied from the layout: rows 0 to 9 alternate name and quantity for the five
    * visible item rows, row 10 is the description and row 11 the "use" label.
    */
   private int[][] itemPositions;
   private int[] pageCenter;
   /**
    * Y offset of the scroll bar thumb, computed as scrollOffset * 140 / list size; for example
    * offset 3 in a list of 12 gives 35.
    */
   int scrollBarPos = 84;
   /**
    * Index of the first item shown in the five visible rows; it stays between 0 and size - 5.
    */
   int scrollOffset;
   /**
    * Set whenever scrollBarPos changes so that update moves the thumb once and then clears the
    * flag.
    */
   boolean scrollBarDirty = false;
   /**
    * Touch y where the current drag last scrolled a whole row; moved by whole row steps so that
    * remainders carry over.
    */
   private int scrollAnchorY;
   private int foodIndex;
   /**
    * Index into items of the highlighted entry, or -1 when nothing is selected. It is reset on
    * every page change.
    */
   private int selectedIndex;
   /**
    * Text height taken from the first item name part, used both as the font size and as the line
    * spacing of the description.
    */
   private int lineHeight;
   private IslandPetDialog dialog;
   private int infoMode;
   private PetSupplementMenu feedAnim;
   /**
    * Milliseconds left to wait for the feed answer in state 10; it is reset to 5000 each time
    * state 10 is entered.
    */
   private int feedTimeout;
   /**
    * Milliseconds left to wait for the island point answer in state 19, refilled to 30000.
    */
   private int pointTimer;
   /**
    * Small coloured quad used as the falling food marker; init places it at the view centre and it
    * is hidden at -20, -20 once it lands.
    */
   private ColorQuad scroller;
   private boolean canFeed;
   /**
    * Screen y where the marker stops falling in state 9, three quarters of the view height.
    */
   private int scrollEnd;
   private int scrollPos;
   /**
    * Ground point in the pet house where the food is dropped; onDrag moves it and state 22 sends a
    * copy as the walk target.
    */
   private Vector3 targetPoint;
   /**
    * Frames left in the marker drop of state 21.
    */
   private int frameCountdown;

   /**
    * Shows a learned-skill or forgotten-skill message when the pet's extra value is 1 or 2, then
    * clears that value so the message is shown only once and moves to state 17. It returns false
    * when there is nothing to show, and the callers then go straight to state 18.
    */
   private boolean handleSkillEvent() {
      boolean result = true;
      if (this.pet.getExtraValue() == 1) {
         String name = this.pet.getSkillName();
         this.dialog.showMessage(new String[]{"", String.format(ISFramework.getString("learned_new_skill"), name)}, ISFramework.getString("isnalnd_ok"));
         this.state = 17;
         this.pet.setExtraValue(0);
      } else if (this.pet.getExtraValue() == 2) {
         String name = this.pet.getDescription();
         this.dialog.showMessage(new String[]{"", String.format(ISFramework.getString("forgot_new_skill"), name)}, ISFramework.getString("isnalnd_ok"));
         this.state = 17;
         this.pet.setExtraValue(0);
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Sends the feed for the selected item: the flag of the current page, the pet id, the item
    * seed, and the supplement counts picked in PetSupplementMenu. A null or empty map is sent as
    * null. selectedIndex must point at an existing item.
    */
   private void sendFeedRequest() {
      int petId = this.pet.getId();
      int seed = this.items.get(this.selectedIndex).getSeed();
      HashMap<Integer, Integer> map = this.feedAnim.getSelectedCounts();
      if (map != null && map.size() > 0) {
         NativeConnection.sendPetFeed(foodTypeFlags[this.foodIndex], petId, seed, map);
      } else {
         NativeConnection.sendPetFeed(foodTypeFlags[this.foodIndex], petId, seed, null);
      }

   }

   public PetFoodScreen() {
      this.anim_steps = 19;
      this.screenScale = 1.0F;
      this.pointTimer = 0;
   }

   /**
    * Prepares the screen and picks the first state. The layout, the two arrow animations and the
    * dialog are loaded, the item row positions are cached, the scroll bar is collapsed to zero
    * height, and the pet is taken from the pet house when it is running in game mode 1. Without a
    * pet the state becomes 0 (asking the house menu to reset); otherwise state 1 shows whether
    * feeding is possible.
    */
   public final void init() {
      this.feedTimeout = 5000;
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_pet_food.dat", partsFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_pet_food.dat", partsFiles[1]);
      NativeUImanager.gotoFrame("/ui/island/island_pet_food.dat", 1);
      // A first list using flag 1 (the meat page); update replaces it every frame with the list
      // for the current page.
      this.items = ItemInventory.getInstance().getUsableItems(1);
      int[] dims = new int[]{12, 2};
      // Creates a 12 x 2 int array; only the x and y of each part are kept.
      this.itemPositions = (int[][])Array.newInstance(Integer.TYPE, dims);
      int[] dims2 = new int[]{12, 4};
      int[][] positions = (int[][])Array.newInstance(Integer.TYPE, dims2);
      positions[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_name_str");
      positions[1] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_qty_str");
      positions[2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_name_str");
      positions[3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_qty_str");
      positions[4] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item3_name_str");
      positions[5] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item3_qty_str");
      positions[6] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item4_name_str");
      positions[7] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item4_qty_str");
      positions[8] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item5_name_str");
      positions[9] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item5_qty_str");
      positions[10] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_desc_str");
      positions[11] = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_use_str");
      // Height of a text line, taken as the fourth coordinate minus the second; render uses the
      // first three values as left, top and right.
      this.lineHeight = positions[0][3] - positions[0][1];

      for(int row = 0; row < this.itemPositions.length; ++row) {
         this.itemPositions[row][0] = positions[row][0];
         this.itemPositions[row][1] = positions[row][1];
      }

      this.pageCenter = new int[4];
      this.pageCenter = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "page_center");
      this.foodIndex = 0;
      this.selectedIndex = -1;
      int[] partsPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item1_hit");
      // Row pitch is the vertical gap between the first and second item hit areas, so a drag of
      // one pitch scrolls one item.
      this.scrollStepPx = Math.abs(NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "item2_hit")[1] - partsPosition[1]);
      this.listSize = 0;
      this.scrollBarPos = 84;
      this.scrollOffset = 0;
      NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_top", 1.0F, 0.0F);
      NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0F, 0.0F);
      NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_end", 1.0F, 0.0F);
      this.dialog = new IslandPetDialog();
      this.dialog.load();
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, arrowAnimFiles[0], partsFileList[0], 2.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, arrowAnimFiles[0], partsFileList[2]);
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, arrowAnimFiles[1], partsFileList[0], 2.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, arrowAnimFiles[1], partsFileList[2]);
      int[] animPos0 = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "anime_pos0");
      // Converts layout coordinates into the animation's 480 x 320 space; with a base width of
      // 960, an x of 200 becomes 100.
      NativeUImanager.setPosition(arrowAnimFiles[0], animPos0[0] * 480 / GlGraphics.getBaseWidth(), animPos0[1] * 320 / GlGraphics.getBaseHeight());
      int[] animPos1 = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "anime_pos1");
      NativeUImanager.setPosition(arrowAnimFiles[1], animPos1[0] * 480 / GlGraphics.getBaseWidth(), animPos1[1] * 320 / GlGraphics.getBaseHeight());
      this.feedAnim = new PetSupplementMenu();
      int centerX = GlGraphics.getViewWidth() / 2;
      int centerY = GlGraphics.getViewHeight() / 2;
      float scaleX = (float)GlGraphics.getBaseWidth() / 480.0F;
      float scaleY = (float)GlGraphics.getBaseHeight() / 320.0F;
      // Marker size scales from a 12 x 8 box on a 480 x 320 base.
      this.scroller = new ColorQuad(centerX, centerY, (int)(12.0F * scaleX), (int)(8.0F * scaleY));
      this.scroller.setCornerSize(45);
      this.scrollPos = GlGraphics.getViewHeight() / 2;
      this.scrollEnd = GlGraphics.getViewHeight() - GlGraphics.getViewHeight() / 4;
      this.targetPoint = new Vector3(0.0F, 0.0F, 0.0F);
      // In the pet house the target effect is set up here, because states 20 and 23 and
      // renderEffect use camera and it stays null in the other mode.
      if (GameConfig.gameMode == 1 && PetHouseManager.getInstance().isStarted()) {
         this.pet = PetHouseManager.getInstance().getCurrentPet();
         this.camera = new TargetEffect();
         this.camera.reset();
         this.camera.loadZip("effect.zip", "eff_target.d4d");
         this.camera.setTarget(IslandStore.getStore().getFocus());
         this.camera.setOrigin(IslandStore.getStore().getEye());
      } else {
         this.pet = PetManager.getInstance().getCurrentPet();
      }

      if (this.pet == null) {
         if (GameConfig.gameMode == 1 && PetHouseManager.getInstance().isStarted()) {
            PetHouseMenu.requestReset();
         }

         this.state = 0;
      } else {
         // Feeding is refused only when the pet is inactive and either feedAllowed or the avatar
         // status flag is missing; an active pet can always be fed here.
         if (!this.pet.isActive() && (!feedAllowed || !PlayerAvatar.getInstance().hasStatusFlag())) {
            this.dialog.showMessage(new String[]{ISFramework.getString("can_not_feed"), ISFramework.getString("feed_oneday_atone")}, ISFramework.getString("isnalnd_ok"));
            this.canFeed = false;
         } else {
            this.dialog.showMessage(new String[]{"", ISFramework.getString("can_feed")}, ISFramework.getString("isnalnd_ok"));
            this.canFeed = true;
         }

         this.state = 1;
      }

   }

   /**
    * Moves to the item list state; the index argument is not read.
    */
   public final void startFeeding(int index) {
      this.state = 2;
   }

   /**
    * Places the drop target under a touch. The touch is unprojected onto the plane at the house
    * centre height, with y flipped because GL screen y grows upward. If the tile there is 20.3 or
    * higher, the point steps back toward the previous target until it reaches lower ground.
    */
   public final void onDrag(Vector2 touch) {
      Vector3 pos = GlProjection.unProject((int)touch.x, (int)((float)GlGraphics.getViewHeight() - touch.y), PetHouseManager.getInstance().getHouseCenter().y);
      float ratio = PetHouseManager.getInstance().getTileHeight((int)pos.x, (int)pos.z);
      Vector3 step;
      int count;
      int row;
      if (ratio >= 20.3F) {
         step = pos.copy();
         step.subtract(this.targetPoint);
         // The distance is truncated to a whole step count and the offset is divided by it, so for
         // a gap of 4.7 the walk takes up to 4 steps of about 1.17 each, ending at the old target
         // at most.
         count = (int)step.length();
         step.divideBy((float)count);

         // walk back towards the previous target until the ground is low enough
         for(row = 0; row < count; ++row) {
            pos.x -= step.x;
            pos.z -= step.z;
            ratio = PetHouseManager.getInstance().getTileHeight((int)pos.x, (int)pos.z);
            if (ratio < 20.3F) {
               break;
            }
         }
      }

      // step is the same object as pos, so the raise by 1 is kept in targetPoint; startFeedMotion
      // takes it off again before projecting.
      step = pos;
      step.y += 1.0F;
      this.targetPoint = pos;
   }

   /**
    * Item count when the scroll bar was last sized; 0 forces a resize on the next update.
    */
   int listSize;

   /**
    * Advances the state machine by one frame, then refreshes the item list and the scroll bar,
    * runs the supplement menu in state 5, and hands control back to the menus when the state is 0
    * and the pet manager reports a network state. pointResult starts at 2 so that state 19 leaves
    * the screen unless the point request is still pending.
    */
   public final void update() {
      int pointResult = 2;
      NativeUImanager.addAnimTime(arrowAnimFiles[0], (int)FrameClock.getFrameDelta());
      NativeUImanager.addAnimTime(arrowAnimFiles[1], (int)FrameClock.getFrameDelta());
      this.dialog.handleBack();
      int getislandPointState;
      switch(this.state) {
      case 1:
         // Selection 0 closes the opening message; with canFeed the list opens, otherwise the pet
         // house or the pet menu gets control back and the state becomes 0.
         if (this.dialog.isFinished()) {
            if (this.dialog.getSelection() == 0) {
               if (this.canFeed) {
                  this.state = 2;
               } else {
                  this.dialog.close();
                  if (GameConfig.gameMode == 1 && PetHouseManager.getInstance().isStarted()) {
                     PetHouseManager.getInstance().resetTimer();
                     PetHouseMenu.requestReset();
                  } else {
                     PetMenu.setNextState(1);
                  }

                  this.state = 0;
               }
            }

            this.dialog.close();
         }
         break;
      case 3:
         if (this.dialog.isFinished() && this.dialog.getSelection() == 0) {
            // The marker takes the colour of the food page being fed.
            this.scroller.setColors(foodColors[this.foodIndex], foodColors[this.foodIndex], foodColors[this.foodIndex], foodColors[this.foodIndex]);
            // The supplement question is asked only for a pet whose name mode is 0 and only when
            // the inventory holds supplement items; otherwise the feed goes ahead at once.
            if (this.pet.getNameMode() == 0 && ItemInventory.getInstance().getUnimplementedItems().size() != 0) {
               this.state = 4;
               this.dialog.close();
               this.dialog.showChoice(new String[]{"", ISFramework.getString("feed_mix_supp")}, ISFramework.getString("yes"), ISFramework.getString("no"));
            } else {
               this.dialog.close();
               if (GameConfig.gameMode == 1 && PetHouseManager.getInstance().isStarted()) {
                  // In the pet house the feed waits for a drop point: the target starts one unit
                  // above the house centre and the target effect is placed there for renderEffect.
                  this.state = 20;
                  this.targetPoint = new Vector3(0.0F, 1.0F, 0.0F).add(PetHouseManager.getInstance().getHouseCenter());
                  this.camera.copyPosition(this.targetPoint);
                  this.camera.updateAnimation();
               } else {
                  this.state = 9;
                  this.sendFeedRequest();
               }
            }
         } else if (this.dialog.isFinished() && this.dialog.getSelection() == 1) {
            // Selection 1 (no) returns to the list with the item still selected.
            this.state = 2;
            this.dialog.close();
         }
         break;
      case 4:
         if (this.dialog.isFinished() && this.dialog.getSelection() == 0) {
            this.state = 5;
            this.dialog.close();
            // Opens the supplement menu for the chosen page and item seed; update runs it while
            // the state is 5.
            this.feedAnim.initialize(foodTypeFlags[this.foodIndex], this.items.get(this.selectedIndex).getSeed());
         } else if (this.dialog.isFinished() && this.dialog.getSelection() == 1) {
            this.dialog.close();
            if (GameConfig.gameMode == 1 && PetHouseManager.getInstance().isStarted()) {
               this.state = 20;
               this.targetPoint = new Vector3(0.0F, 1.0F, 0.0F).add(PetHouseManager.getInstance().getHouseCenter());
               this.camera.copyPosition(this.targetPoint);
               this.camera.updateAnimation();
            } else {
               this.state = 9;
               this.sendFeedRequest();
            }
         }
         break;
      case 7:
         // After a refusal message the list is shown again.
         if (this.dialog.isFinished() && this.dialog.getSelection() == 0) {
            this.state = 2;
         }
         break;
      case 9:
         // Drops the marker by scrollStep each frame from half to three quarters of the view
         // height; with a view height of 320 and a step of 5 that is 16 frames. The effect then
         // plays at the island menu cell, and the state waits for the server.
         if (this.scrollPos < this.scrollEnd) {
            this.scrollPos += scrollStep;
            this.scroller.setPosition(this.scroller.getX(), this.scrollPos);
         } else {
            this.feedTimeout = 5000;
            this.state = 10;
            this.scroller.setPosition(-20, -20);
            Vector3 effectScale = new Vector3(0.4F, 0.4F, 0.4F);
            int centerX = IslandManager.getInstance().getMenuX();
            int centerY = IslandManager.getInstance().getMenuY();
            // The effect is raised to the terrain height at the menu cell so that it sits on the
            // ground.
            float centerHeight = IslandManager.getInstance().getTexture().getHeightAtCell(centerX, centerY, true);
            Vector3 effectPos = new Vector3((float)centerX, centerHeight, (float)centerY);
            EffectManager.getInstance().addEffectByCode(5001, effectPos, effectScale);
         }
         break;
      case 10:
         // Island state 0 means the feed was accepted: the pet is refreshed and marked inactive,
         // and its mood bits choose the reaction message.
         if (NativeConnection.getislandState() == 0) {
            PetManager.getInstance().refreshPetStatus();
            this.canFeed = false;
            this.pet.setActive(0);
            byte mood = this.pet.getMood();
            String[] lines = new String[]{"", ""};
            // With the like bit set, the angry bit gives dead_tired and the happy bit happly_eat,
            // otherwise very_complacent; without it, angry gives angry, happy gives like_normal,
            // else complacent.
            if ((flagLikeNormal & mood) != 0) {
               if ((flagAngry & mood) != 0) {
                  lines[1] = ISFramework.getString("dead_tired");
               } else if ((mood & flagHappy) != 0) {
                  lines[1] = ISFramework.getString("happly_eat");
               } else {
                  lines[1] = ISFramework.getString("very_complacent");
               }
            } else if ((flagAngry & mood) != 0) {
               lines[1] = ISFramework.getString("angry");
            } else if ((mood & flagHappy) != 0) {
               lines[1] = ISFramework.getString("like_normal");
            } else {
               lines[1] = ISFramework.getString("complacent");
            }

            this.dialog.showMessage(lines, ISFramework.getString("isnalnd_ok"));
            this.state = 11;
         }

         // Island state 2 is a refused feed; the screen returns to the message state with canFeed
         // false, so closing the message leaves the screen.
         if (NativeConnection.getislandState() == 2) {
            this.canFeed = false;
            this.state = 1;
            this.dialog.showMessage(new String[]{"", ISFramework.getString("pet_feed_miss")}, ISFramework.getString("isnalnd_ok"));
            NativeConnection.resetislandState();
         }

         // While the answer is pending (state 1) the frame time is taken off the 5000 ms budget,
         // about 313 frames at 16 ms each; when it runs out, a communication message is shown and
         // the native state is reset.
         if (NativeConnection.getislandState() == 1) {
            this.feedTimeout = (int)((float)this.feedTimeout - FrameClock.getFrameDelta());
            if (this.feedTimeout < 0) {
               this.canFeed = false;
               this.state = 1;
               this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
               NativeConnection.resetislandState();
            }
         }
         break;
      case 11:
         // The HP change message is shown only when HP changed; positive deltas use the up string
         // and negative ones the down string with the value negated, so -3 is shown as 3.
         if (this.dialog.isFinished() && this.dialog.getSelection() == 0) {
            if (this.pet.isHpChanged()) {
               this.dialog.close();
               short delta = this.pet.getHpDeficit();
               String[] lines = new String[]{"", ""};
               if (delta > 0) {
                  lines[1] = String.format(ISFramework.getString("island_pet_uplove"), delta);
               } else if (delta < 0) {
                  lines[1] = String.format(ISFramework.getString("island_pet_downlove"), -delta);
               }

               this.dialog.showMessage(lines, ISFramework.getString("isnalnd_ok"));
               this.state = 12;
            } else {
               this.state = 12;
            }
         }
         break;
      case 12:
         // When no HP message was opened in state 11, the dialog is not waiting here, so the code
         // skips straight to the stamina step below instead of waiting for a press.
         if (this.dialog.isFinished() && this.dialog.getSelection() == 0) {
            if (this.pet.isStaminaChanged()) {
               this.dialog.close();
               short delta = this.pet.getStaminaDiff();
               String[] lines = new String[]{"", ""};
               if (delta > 0) {
                  lines[1] = String.format(ISFramework.getString("island_pet_upstamina"), delta);
               } else if (delta < 0) {
                  lines[1] = String.format(ISFramework.getString("island_pet_downstamina"), -delta);
               }

               this.dialog.showMessage(lines, ISFramework.getString("isnalnd_ok"));
               this.state = 13;
            } else {
               this.state = 13;
            }
            break;
         }

         if (this.pet.isHpChanged()) {
            break;
         }

         this.state = 13;
         // falls through: the stats step runs in the same frame
      case 13:
         // Changed stats open the stats lines in the dialog, and state 14 waits for them through
         // getResult.
         if (this.dialog.isFinished() && this.dialog.getSelection() == 0) {
            if (this.pet.isStatsChanged()) {
               this.dialog.close();
               this.dialog.buildLines();
            }

            this.state = 14;
            break;
         }

         // A stamina message still on screen holds this state until it is closed.
         if (this.pet.isStaminaChanged()) {
            break;
         }

         this.state = 14;
         // falls through: the level step runs in the same frame
      case 14:
         // getResult non-zero means the stats view has ended; then a level change message or a
         // skill message follows, or the sequence jumps to state 18. With no stats change there is
         // nothing to wait for, and only skills are checked.
         if (this.dialog.getResult() != 0) {
            if (this.pet.isLevelChanged()) {
               this.dialog.close();
               short delta = this.pet.getLevelDiff();
               short level = this.pet.getSavedLevel();
               String[] lines = new String[]{"", ""};
               if (delta > 0) {
                  // Level messages show the saved level, not the difference.
                  lines[1] = String.format(ISFramework.getString("island_pet_lvup_to"), level);
               } else if (delta < 0) {
                  lines[1] = String.format(ISFramework.getString("island_pet_lvdown_to"), level);
               }

               this.dialog.showMessage(lines, ISFramework.getString("isnalnd_ok"));
               this.state = 15;
            } else if (!this.handleSkillEvent()) {
               this.state = 18;
            }
         } else if (!this.pet.isStatsChanged() && !this.handleSkillEvent()) {
            this.state = 18;
         }
         break;
      case 15:
         if (this.dialog.isFinished() && this.dialog.getSelection() == 0) {
            this.dialog.close();
            // After the level message the stats view is prepared again, and state 16 waits for its
            // result before the skill messages.
            this.dialog.prepareStats(0);
            this.state = 16;
         }
         break;
      case 16:
         if (this.dialog.getResult() != 0 && !this.handleSkillEvent()) {
            this.state = 18;
         }
         break;
      case 17:
         if (this.dialog.isFinished() && this.dialog.getSelection() == 0) {
            this.state = 18;
         }
         break;
      case 18:
         // Ends the result sequence: the stats are applied, a named pet is passed to the pet
         // manager, and the island points are requested.
         this.dialog.close();
         this.pet.applyStats();
         if (this.pet.getNameMode() != 0) {
            PetManager.getInstance().onTouch(this.pet);
         }

         NativeConnection.sendIslandPointRequest();
         this.state = 19;
         break;
      case 19:
         getislandPointState = NativeConnection.getislandPointState();
         // The 30000 budget is refilled on entry or after expiry.
         if (this.pointTimer <= 0) {
            this.pointTimer = 30000;
         }

         if (getislandPointState == 0) {
            int[] islandPoint = NativeConnection.getIslandPoint();
            PlayerAvatar.getInstance().setSpTimer(islandPoint[0]);
            PlayerAvatar.getInstance().setIslandPointY(islandPoint[1]);
            this.pointTimer = 30000;
            pointResult = getislandPointState;
         } else if (getislandPointState == 1) {
            // A pending request counts down by the frame rate per frame; at expiry the native
            // state is reset and pointResult stays 2, so the screen is left without the points.
            this.pointTimer -= FrameClock.getFps();
            if (this.pointTimer <= 0) {
               this.pointTimer = 30000;
               NativeConnection.resetislandPointState();
            } else {
               pointResult = getislandPointState;
            }
         } else {
            this.pointTimer = 30000;
            NativeConnection.resetislandPointState();
            pointResult = getislandPointState;
         }

         // still waiting only while the request is pending and has not timed out
         if (pointResult != 1) {
            if (GameConfig.gameMode == 1 && PetHouseManager.getInstance().isStarted()) {
               PetHouseManager.getInstance().resetTimer();
               PetHouseMenu.requestReset();
            } else {
               PetMenu.setNextState(1);
            }

            this.state = 0;
         }
         break;
      case 21:
         // Moves the marker down one scrollStep per frame while the countdown stays positive, then
         // asks the pet to walk.
         --this.frameCountdown;
         if (this.frameCountdown > 0) {
            this.scroller.setPosition(this.scroller.getX(), this.scroller.getY() + scrollStep);
         } else {
            this.state = 22;
         }
         break;
      case 22:
         // Repeats each frame until the pet house accepts the walk target; the pet is then stopped
         // and the camera blends toward the pet over 10 steps.
         if (PetHouseManager.getInstance().setWalkTarget(this.targetPoint.copy())) {
            this.state = 23;
            this.pet.setState(MonsterAction.STOP.ordinal());
            IslandStore.getStore().blendTo(PetHouseManager.getInstance().getPetCenter(), 10);
         }
         break;
      case 23:
         CameraController cameraCtl = IslandStore.getStore();
         // Zooms in by 1 per frame in camera mode 11 until the distance is exactly 10, then plays
         // the effect at the pet and joins the shared wait in state 10.
         cameraCtl.setCameraMode(11, -1);
         cameraCtl.adjustZoom(-1.0F);
         if (cameraCtl.getDistance() == 10.0F) {
            this.scroller.setPosition(-20, -20);
            Vector3 effectScale = new Vector3(0.4F, 0.4F, 0.4F);
            Vector3 effectPos = PetHouseManager.getInstance().getCurrentPet().getPosition();
            EffectManager.getInstance().addEffectByCode(5001, effectPos, effectScale);
            this.feedTimeout = 5000;
            this.state = 10;
         }
         break;
      default:
         break;
      }

      // The list is rebuilt every frame for the current page, so counts and removals show up at
      // once.
      this.items = ItemInventory.getInstance().getUsableItems(foodTypeFlags[this.foodIndex]);
      getislandPointState = this.items.size();
      if (getislandPointState != this.listSize) {
         // Above five items the thumb height becomes 50 / count, for example 5.0 for ten items,
         // and the offset is stepped back by one. At five or fewer the bar is collapsed and the
         // list is not scrolled.
         if (getislandPointState > 5) {
            float scrollRatio = 50.0F / (float)getislandPointState;
            if (this.scrollOffset > 0) {
               --this.scrollOffset;
            }

            NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0F, scrollRatio);
            this.scrollBarPos = this.scrollOffset * 140 / getislandPointState;
            this.listSize = getislandPointState;
            this.scrollBarDirty = true;
         } else {
            NativeUImanager.changePosition("/ui/island/island_pet_food.dat", "iw_scroll_ber", 0, 0);
            NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_top", 1.0F, 0.0F);
            NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0F, 0.0F);
            NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_end", 1.0F, 0.0F);
            this.scrollBarPos = 0;
            this.scrollOffset = 0;
         }
      }

      if (this.scrollBarDirty) {
         NativeUImanager.changePosition("/ui/island/island_pet_food.dat", "iw_scroll_ber", 0, this.scrollBarPos);
         this.scrollBarDirty = false;
      }

      // The supplement menu is driven here, after the switch; a non-zero result goes on to the
      // house placement or to the marker drop in state 9 with the pet marked inactive.
      if (this.state == 5) {
         this.feedAnim.update();
         if (this.feedAnim.getResult() != 0) {
            if (GameConfig.gameMode == 1 && PetHouseManager.getInstance().isStarted()) {
               this.state = 20;
               this.targetPoint = new Vector3(0.0F, 1.0F, 0.0F).add(PetHouseManager.getInstance().getHouseCenter());
               this.camera.copyPosition(this.targetPoint);
               this.camera.updateAnimation();
            } else {
               this.state = 9;
               this.pet.setActive(0);
            }
         }
      }

      // Once finished, a non-zero network state in the pet manager switches the pet and island
      // menus to their follow-up states.
      if (this.state == 0 && PetManager.getInstance().getNetState() != 0) {
         PetManager.getInstance().setNextState(3);
         IslandDetail.setPendingMode(0);
         PetMenu.setNextState(8);
      }

      // A pending back press is discarded during the island motion so it cannot act on it.
      if (KeyState.isLatched()) {
         switch(this.state) {
         case 21:
         case 22:
         case 23:
            KeyState.clearLatched();
            break;
         default:
            break;
         }
      }

   }

   /**
    * Routes touches: to the supplement menu in state 5, to a blocking dialog, or to the list parts
    * in states 0 to 4. Part names come in pairs of name and event, so the loop steps by two, and
    * partPositions at the odd index is read as the touch y.
    */
   public final void handleTouch() {
      String name;
      int partCount;
      int slide;
      if (this.state == 5) {
         this.feedAnim.handleTouch();
      } else if (this.dialog.isBlocking()) {
         this.dialog.handleTouch();
      } else if (this.state <= 4) {
         partCount = NativeUImanager.updateTouchParts("/ui/island/island_pet_food.dat");
         int pageChanged = 0;

         for(int i = 0; i < partCount; i += 2) {
            name = NativeUImanager.partNames[i];
            if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
               if (name.equals("anime_hit1")) {
                  // Page arrows wrap around, so going next from the sixth page (index 5) gives
                  // index 0 and going back from index 0 gives index 5.
                  ISFramework.consumeTouch(i);
                  if (this.foodIndex < foodTypeFlags.length - 1) {
                     ++this.foodIndex;
                  } else {
                     this.foodIndex = 0;
                  }

                  pageChanged = 1;
               } else if (name.equals("anime_hit0")) {
                  ISFramework.consumeTouch(i);
                  if (this.foodIndex > 0) {
                     --this.foodIndex;
                  } else {
                     this.foodIndex = foodTypeFlags.length - 1;
                  }

                  pageChanged = 1;
               }

               // A page change clears the selection and scrolling and collapses the bar; listSize
               // 0 makes update size the bar for the new list.
               if (pageChanged != 0) {
                  this.selectedIndex = -1;
                  this.scrollOffset = 0;
                  NativeUImanager.changePosition("/ui/island/island_pet_food.dat", "iw_scroll_ber", 0, 0);
                  NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_top", 1.0F, 0.0F);
                  NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_ber", 1.0F, 0.0F);
                  NativeUImanager.changeScale("/ui/island/island_pet_food.dat", "iw_scroll_end", 1.0F, 0.0F);
                  this.listSize = 0;
                  this.scrollBarPos = 0;
               }

               // Row hits item1 to item5 map to list index slot - 1 + scrollOffset, and a hit past
               // the end of the list is ignored.
               for(slide = 1; slide < 6; ++slide) {
                  if (name.equals("item" + slide + "_hit") && slide - 1 + this.scrollOffset < this.items.size()) {
                     ISFramework.consumeTouch(i);
                     this.selectedIndex = slide - 1 + this.scrollOffset;
                  }
               }

               if (name.equals("scrollarea_hit")) {
                  this.scrollAnchorY = NativeUImanager.partPositions[i + 1];
               }

               if (this.selectedIndex != -1 && name.equals("iw_use_hit")) {
                  // Items reporting fixed stats are deselected and the touch is left unconsumed.
                  if (this.items.get(this.selectedIndex).isFixedStats()) {
                     this.selectedIndex = -1;
                     return;
                  }

                  ISFramework.consumeTouch(i);
                  // Items 9308 and 9307 are refused for pets with a non-zero name mode, 9308 also
                  // when max HP is 20 or less, and 9307 also when it is 120 or more; state 7 shows
                  // the refusal.
                  if (this.items.get(this.selectedIndex).getItemId() == 9308) {
                     if (this.pet.getNameMode() != 0) {
                        name = this.items.get(this.selectedIndex).getNameWithRefine();
                        this.dialog.showMessage(new String[]{name, ISFramework.getString("is_not_feed")}, ISFramework.getString("isnalnd_ok"));
                        this.state = 7;
                        return;
                     }

                     if (this.pet.getMaxHp() <= 20) {
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("not_change_small")}, ISFramework.getString("isnalnd_ok"));
                        this.state = 7;
                        return;
                     }
                  } else if (this.items.get(this.selectedIndex).getItemId() == 9307) {
                     if (this.pet.getNameMode() != 0) {
                        name = this.items.get(this.selectedIndex).getNameWithRefine();
                        this.dialog.showMessage(new String[]{name, ISFramework.getString("is_not_feed")}, ISFramework.getString("isnalnd_ok"));
                        this.state = 7;
                        return;
                     }

                     if (this.pet.getMaxHp() >= 120) {
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("not_change_big")}, ISFramework.getString("isnalnd_ok"));
                        this.state = 7;
                        return;
                     }
                  }

                  this.state = 3;
                  this.dialog.showChoice(new String[]{"", String.format(ISFramework.getString("doyou_send_this"), this.items.get(this.selectedIndex).getNameWithRefine())}, ISFramework.getString("yes"), ISFramework.getString("no"));
               }
            } else if (NativeUImanager.partNames[i + 1].equals("MOVE") && name.equals("scrollarea_hit") && this.items.size() != 0) {
               // Scrolls by whole rows dragged upward from the anchor: anchor 200, touch 130 and
               // pitch 30 give 70 / 30 = 2 rows and a new anchor of 140. The target offset is
               // clamped to between 0 and size - 5, so with 7 items the offset stops at 2.
               slide = (this.scrollAnchorY - NativeUImanager.partPositions[i + 1]) / this.scrollStepPx;
               this.scrollAnchorY -= this.scrollStepPx * slide;
               if (slide != 0) {
                  int max = Math.max(Math.min(slide + this.scrollOffset, this.items.size() - 5), 0);
                  if (this.scrollOffset != max) {
                     this.scrollOffset = max;
                     this.scrollBarPos = this.scrollOffset * 140 / this.items.size();
                     this.scrollBarDirty = true;
                  }
               }
            }
         }
      }

   }

   /**
    * In state 20 only, draws the target effect at the drop point with the GL matrix saved and
    * restored around it, then the dialog above it.
    */
   public final void renderEffect() {
      if (this.state == 20) {
         GlGraphics.getGl().glPushMatrix();
         this.camera.copyPosition(this.targetPoint);
         this.camera.updateAnimation();
         this.camera.render();
         GlGraphics.getGl().glPopMatrix();
         this.dialog.draw();
      }

   }

   /**
    * Chooses what to draw from the state: the supplement menu in state 5, only the dialog in
    * states 0, 1 and 23, the item list with its arrows in states 2 to 7, and otherwise the dialog
    * and the falling marker, except in state 20, which renderEffect draws.
    */
   public final void render() {
      if (this.state == 5) {
         this.feedAnim.draw();
      } else if (this.state != 1 && this.state != 0 && this.state != 23) {
         if (this.state > 0 && this.state < 8) {
            NativeUImanager.drawSsaOne("/ui/island/island_pet_food.dat");
            NativeUImanager.drawSsaOne(arrowAnimFiles[0]);
            NativeUImanager.drawSsaOne(arrowAnimFiles[1]);
            GlGraphics.setDrawColor(-1);
            GlGraphics.setFontSize(this.lineHeight);
            GlGraphics.drawTextCentered(foodTypeNames[this.foodIndex], this.pageCenter[0], this.pageCenter[1]);

            // Draws at most five rows from scrollOffset; bound items get a different colour from
            // the others.
            for(int row = 0; this.scrollOffset + row < this.items.size() && row < 5; ++row) {
               Item item = this.items.get(this.scrollOffset + row);
               if (item.isBound()) {
                  GlGraphics.setDrawColor(-3644316);
               } else {
                  GlGraphics.setDrawColor(-6515564);
               }

               String[] lines;
               int[] partsPosition;
               int lineX;
               int column;
               if (this.selectedIndex == this.scrollOffset + row) {
                  partsPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_food.dat", "iw_desc_str");
                  if (this.infoMode == 0) {
                     lines = this.items.get(this.scrollOffset + row).getComments();
                  } else {
                     lines = this.items.get(this.scrollOffset + row).getInfoLines();
                  }

                  GlGraphics.setDrawColor(-1);

                  // even lines are left aligned, odd lines right aligned on the same row
                  for(column = 0; column < lines.length; ++column) {
                     if (column % 2 == 0) {
                        lineX = partsPosition[0];
                     } else {
                        lineX = (int)((float)partsPosition[2] - GlGraphics.measureText(lines[column]));
                     }

                     GlGraphics.drawText(lines[column], lineX, partsPosition[1] + column / 2 * this.lineHeight);
                  }

                  if (item.isBound()) {
                     GlGraphics.setDrawColor(-39786);
                  } else {
                     GlGraphics.setDrawColor(-1);
                  }
               }

               // Each visible row uses two entries of itemPositions, so row 2 reads entries 4
               // (name) and 5 (quantity).
               column = row * 2;
               item.drawItem(this.itemPositions[column][0], this.itemPositions[column][1]);
               // The count is right aligned in a field five characters wide.
               GlGraphics.drawText(String.format("%1$5d", item.getCount()), this.itemPositions[column + 1][0], this.itemPositions[column + 1][1]);
            }

            // The "use" label is drawn in a different colour until an item is selected.
            if (this.selectedIndex != -1) {
               GlGraphics.setDrawColor(-1);
            } else {
               GlGraphics.setDrawColor(-8947849);
            }

            GlGraphics.drawText(ISFramework.getString("use"), this.itemPositions[11][0], this.itemPositions[11][1]);
            this.dialog.draw();
         } else if (this.state != 20) {
            this.dialog.draw();
            this.scroller.draw();
         }
      } else {
         this.dialog.draw();
      }

   }

   public final int getState() {
      return this.state;
   }

   /**
    * Releases the supplement menu and the screen's own layout file; the arrow animation files are
    * not deleted here.
    */
   public final void dispose() {
      this.feedAnim.dispose();
      NativeUImanager.deleteSsaFile("/ui/island/island_pet_food.dat");
   }

   /**
    * Starts the pet house drop: the feed request is sent, the extra unit added to the target is
    * taken off, and the marker is placed above the projected ground point at a height of 19 scroll
    * steps, with y flipped from GL to screen space. State 21 then moves it down one step per
    * frame.
    */
   public final void startFeedMotion() {
      this.sendFeedRequest();
      this.targetPoint.y -= 1.0F;
      Vector3 pos = GlProjection.project(this.targetPoint);
      this.scroller.setPosition((int)pos.x, (int)((float)GlGraphics.getViewHeight() - pos.y - (float)(scrollStep * 19)));
      this.frameCountdown = 19;
      this.state = 21;
   }

   static {
      // The page names, food flags and colours share one index, so the three arrays must keep the
      // same order and length.
      foodTypeNames = new String[]{ISFramework.getString("food_type_meat"), ISFramework.getString("food_type_fish"), ISFramework.getString("food_type_veget"), ISFramework.getString("food_type_drink"), ISFramework.getString("food_type_mineral"), ISFramework.getString("food_type_wonder")};
      colorMeat = -2354116;
      colorFish = -16777011;
      colorVeget = -16751616;
      colorDrink = -7876870;
      colorMineral = -5658199;
      colorWonder = -6737204;
      flagLikeNormal = 1;
      flagAngry = 16;
      flagHappy = 32;
      foodColors = new int[]{colorMeat, colorFish, colorVeget, colorDrink, colorMineral, colorWonder};
      feedAllowed = false;
   }
}
