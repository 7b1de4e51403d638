/*
 * Runs the in-game item menu: a row of category tabs, a scrolling item list, a description panel
 * and action buttons (use, discard or recycle, organize, lock), plus a charge-item tab whose list
 * comes from the network. The menu is a state machine held in `state`. `update` reads touches or
 * dialog input for the current state. `processState` advances the state, rebuilds `items` for the
 * current tab and feeds the item count to the shared `ScrollController`. `draw` renders from the
 * same fields. `initLayout` must run first, because it loads the layout, reads the part positions
 * and creates `items` and `dialog`, which every other method uses.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Scene.WebViewScene;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.util.Vector;

public final class ChargeItemMenu extends MenuScreen
{
  /**
   * Layout file chosen by `GameConfig.newItemLayout`; the same path is also the key for every
   * `NativeUImanager` call in this class, so the load and delete calls must use the same value.
   */
  private static final String itemDatPath = GameConfig.newItemLayout == 1 ? "/ui/item_2.dat" : "/ui/item.dat";
  private int tabIndex = 0;
  /**
   * The first entry is loaded as the base of the layout in `initLayout`; each remaining entry is
   * added to it as a bitmap file.
   */
  private static final String[] layoutDatPaths = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat", "/ui/btn_item.dat" };
  /**
   * Static and read once from config. Value 1 lets the charge tab fetch and show a list. Any other
   * value sends that tab to state 99, and 0 also draws the "nocontents" text.
   */
  private static int itemCategory = GameConfig.chargeItemEnabled;
  /**
   * Indexed by tab number: the entry for tab n is read on layout frame n and stored in
   * `listPositions[17 + n]`.
   */
  private static final String[] switchNames = { "sw_recovery_center", "sw_consume_center", "sw_collect_center", "sw_equip_center", "sw_ore_center", "sw_charge_center" };

  /**
   * Tab captions, indexed by `tabIndex` (0 to 5) when the current tab's label is drawn.
   */
  private static final String[] categoryLabels = { ISFramework.localize("item_heal"), ISFramework.localize("item_use"), ISFramework.localize("item_collection"), ISFramework.localize("item_equip"), 
    ISFramework.localize("item_crystal"), ISFramework.localize("item_charge") };
  /**
   * Indices 0 to 4 are use, discard, organize, lock and unlock; `draw` swaps index 3 for 4 when
   * the selected item is bound.
   */
  private static final String[] buttonLabels = { ISFramework.localize("use"), ISFramework.localize("discard"), ISFramework.localize("organize"), ISFramework.localize("lock"), ISFramework.localize("unlock") };
  /**
   * Rows in the list viewport; `draw` renders one extra row so that a partly scrolled row is still
   * shown.
   */
  private static final int visibleRows = GameConfig.newItemLayout == 1 ? 6 : 5;
  /**
   * Vertical pitch between list rows in layout units, set in `initLayout` from the layout parts.
   */
  private int rowHeight = 0;
  private ScrollController scroller = new ScrollController();
  /**
   * Part rectangles as four ints each. Rows 0 to 16 are the list, description, button text and
   * counter parts read on frame 1; rows 17 to 22 are the six tab switch centers.
   */
  private int[][] listPositions = new int[23][4];

  /**
   * Button centers as x,y: 0 use, 1 order, 2 discard, 3 lock, read on frame 0 in `initLayout`.
   */
  private int[][] buttonPositions = new int[4][2];
  /**
   * List currently shown; `processState` replaces it according to `tabIndex` and `state`, and the
   * selection indexes into it.
   */
  private Vector<Item> items;
  /**
   * Index into `items`, or -1 when nothing is selected; most button handlers do nothing while it
   * is -1.
   */
  int selectedIndex;
  /**
   * Copy of the item chosen for a charge use, kept so that states 5 and 6 still know it after
   * `selectedIndex` has been cleared.
   */
  private Item selectedItem;
  private int state;
  private MessageDialog dialog;
  /**
   * Sum of frame deltas while waiting on the network in states 4 and 6; above 5000 the wait is
   * abandoned.
   */
  private int stateTimer;
  /**
   * Once true, returning to the charge tab skips the list request; it is set again to false before
   * a refetch after a charge use.
   */
  boolean chargeListLoaded;
  /**
   * Web shop image drawn on the charge tab when the web shop is enabled on the old layout.
   */
  private TextureSprite thumbnail;
  /**
   * Item ids marked as favorites on the charge tab, kept without duplicates by the toggle logic
   * and saved under "ChargeItemFavorite".
   */
  private Vector<Integer> favoriteIds;

  public ChargeItemMenu()
  {
    this.buttonPositions = new int[4][2];

    this.favoriteIds = new Vector();
  }

  // Returns the items with favorites moved to the front, or null when there are no favorites.
  private Vector<Item> filterFavorites(Vector<Item> items) {
    Vector lockedItem = new Vector();

    if (this.favoriteIds.size() == 0)
    {
      return null;
    }
    // Favorites are inserted at a growing front index and all other items are appended, so both
    // groups keep their original order. Example: A, B, C with B and C marked gives [A], then [B,
    // A], then [B, C, A].
    int index = 0;
    for (Item item : items) {
      if (this.favoriteIds.contains(Integer.valueOf(item.getItemId())))
      {
        lockedItem.add(index, item);
        index++;
      }
      else
      {
        lockedItem.add(item);
      }
    }

    return lockedItem;
  }

  /**
   * Handles one frame of touches in states 0 and 99. It applies tab switches, description paging,
   * the web shop button and the use, discard, recycle, lock or favorite actions on the selected
   * row. Several actions start a confirmation dialog by setting `state`.
   */
  private void handleInput()
  {
    // While a move to scene 77 (the scene the recycle path opens) is pending, no touch is
    // processed.
    if (((GameConfig.menuSceneType == 1) && (MenuScene2.getNextState() == 77)) || ((GameConfig.menuSceneType != 1) && (MenuScene.getTargetScene() == 77)))
    {
      return;
    }

    // The scroller consumes list drags and taps first; a changed selection replaces
    // `selectedIndex`.
    this.scroller.handleTouchEvents(this.items.size());
    if (this.scroller.isChanged()) {
      this.selectedIndex = this.scroller.getSelectedIndex();
    }

    // `partNames` holds name and state pairs, so the returned count steps by two; only parts in
    // the "DOWN" state trigger anything.
    int hits = NativeUImanager.updateTouchParts(itemDatPath);
    for (int i = 0; i < hits; i += 2)
    {
      String partName = NativeUImanager.partNames[i];
      String partState = NativeUImanager.partNames[(i + 1)];
      if (!partState.equals("DOWN")) {
        continue;
      }

      boolean usePressed = false;

      if (partName.equals("sw_recovery_hit")) {
        this.tabIndex = 0;
        usePressed = true;
      }
      else if (partName.equals("sw_consume_hit")) {
        this.tabIndex = 1;
        usePressed = true;
      }
      else if (partName.equals("sw_collect_hit")) {
        this.tabIndex = 2;
        usePressed = true;
      }
      else if (partName.equals("sw_equip_hit")) {
        this.tabIndex = 3;
        usePressed = true;
      }
      else if (partName.equals("sw_ore_hit")) {
        this.tabIndex = 4;
        usePressed = true;
      }
      else if (partName.equals("se_charge_hit")) {
        this.tabIndex = 5;
        if (itemCategory == 1) {
          if (!this.chargeListLoaded)
          {
            this.state = 4;
            this.dialog.showMessage(new String[] { "", ISFramework.localize("signaling"), "" });
            NativeConnection.sendChargeItemList();
          }
          else {
            this.state = 0;
          }
          usePressed = true;
        } else {
          this.state = 99;
          usePressed = true;
        }
      } else { if (partName.equals("iw_desc_hit"))
        {
          ISFramework.onTouchHit(i);
          if (this.tabIndex != 5)
          {
            // Flips the description between page 0 (comments) and page 1 (info lines), wrapping at
            // 2; the charge tab has only page 0.
            if (++this.descPage >= 2)
              this.descPage = 0;
          }
        } else if ((this.tabIndex == 5) && 
          (partName.equals("webshop_hit0")))
        {
          // The web shop is offered only on the old layout with the web shop enabled, and is
          // refused with a chat message while a monster is attacking; otherwise state 7 asks for
          // confirmation.
          if ((GameConfig.webShopEnabled == 1) && (GameConfig.newItemLayout != 1))
          {
            ISFramework.onTouchHit(i);
            if (MonsterManager.getInstance().hasAttacking())
            {
              ChatLogView.getInstance().addMessage(8, 0, ISFramework.localize("cant_logout_when_fight"));
            }
            else
            {
              this.state = 7;
              this.dialog.showChoice(new String[] { ISFramework.localize("online_web"), ISFramework.localize("Are_you_sure"), "" }, ISFramework.localize("yes"), ISFramework.localize("no")); }
          }
        }
      }
      // A tab change drops the selection, shows the layout frame whose number equals the tab, and
      // resets scroller touches so the same press does not also select a row.
      if (usePressed) {
        ISFramework.onTouchHit(i);
        this.selectedIndex = -1;
        this.scroller.resetSelection();
        NativeUImanager.gotoFrame(itemDatPath, this.tabIndex);
        this.scroller.resetTouch();
      }

      // Every handler below needs a selected row.
      if (this.selectedIndex == -1) continue;

      // Use runs only when `NativeConnection.getDataVersion()` is 0, and only for an index that is
      // still inside the list.
      if ((partName.equals("iw_use_hit")) && (NativeConnection.getDataVersion() == 0))
      {
        ISFramework.onTouchHit(i);

        if (this.selectedIndex < this.items.size())
        {
          boolean exit = false;

          if (this.tabIndex == 5)
          {
            // On the charge tab the item is copied into `selectedItem` and a confirmation opens in
            // state 5; an item id of 0 is refused with a chat message instead.
            this.selectedItem = this.items.get(this.selectedIndex);
            if (this.selectedItem.getItemId() != 0) {
              this.dialog.showChoice(new String[] { "< " + this.selectedItem.getNameWithRefine() + " >", ISFramework.localize("Are_you_use_sure"), "" }, ISFramework.localize("yes"), ISFramework.localize("no"));
              this.state = 5;
            }
            else {
              ChatLogView.getInstance().addMessage(8, 0, ISFramework.localize("item_no_id"));
            }
          } else if (this.tabIndex == 3) {
            // Equip tab: the return value of `equipItemIfAllowed` decides whether the menu closes.
            exit = PlayerAvatar.getInstance().equipItemIfAllowed(this.items.get(this.selectedIndex).getSeed());
          }
          else if ((this.items.get(this.selectedIndex).getItemId() == 10385) && 
            (!this.items.get(this.selectedIndex).isFixedStats()) && (GameConfig.islandItemRestricted != 0))
          {
            this.selectedItem = this.items.get(this.selectedIndex);
            this.dialog.showAlert(new String[] { "< " + this.selectedItem.getNameWithRefine() + " >", ISFramework.localize("is_use_island_only"), "" }, ISFramework.localize("ok"));
            this.state = 9;
            exit = false;
          }
          else
          {
            exit = ItemInventory.getInstance().useItem(this.items.get(this.selectedIndex).getSeed()); }

          // The selection is cleared after any use attempt, so a second tap cannot act on a row
          // the inventory may have removed.
          this.selectedIndex = -1;
          this.scroller.resetSelection();

          if (exit) {
            // A true result closes the menu by requesting scene 0.
            MenuScene.setNextScene(0);
          }
        }
      }
      else if (this.tabIndex == 5)
      {
        // On the charge tab only the lock button acts, and only when favorites are enabled; it
        // toggles the favorite mark instead of a lock.
        if (!partName.equals("iw_lock_hit") || GameConfig.chargeFavoriteEnabled != 1) {
          continue;
        }
        ISFramework.onTouchHit(i);
        if (this.selectedIndex >= this.items.size()) {
          continue;
        }
        Item item = this.items.get(this.selectedIndex);
        if (item != null) {
          // Toggle the favorite mark and keep favorites at the top of the list
          if (this.favoriteIds.contains(Integer.valueOf(item.getItemId()))) {
            // Removes the first matching id; ids are only added when absent, so that is the only
            // copy.
            for (int f = 0; f < this.favoriteIds.size(); f++) {
              if (this.favoriteIds.get(f).intValue() == item.getItemId()) {
                this.favoriteIds.remove(f);
                break;
              }
            }
          }
          else {
            this.favoriteIds.add(Integer.valueOf(item.getItemId()));
          }
          // Saved at once, then the list is reordered; `processState` in state 0 also rebuilds and
          // reorders this tab on each pass. If no favorites remain, the list keeps its current
          // order.
          saveFavorites();
          Vector favoriteFirstItem = filterFavorites(this.items);
          if (favoriteFirstItem != null) {
            this.items = favoriteFirstItem;
          }
        }
        // Cleared because the reorder can move the selected item to another index.
        this.selectedIndex = -1;
        this.scroller.resetSelection();
      }
      else
      {
        // The organize button has no action.
        if (partName.equals("iw_oder_hit"))
          continue;
        if (partName.equals("iw_discard_hit") && (NativeConnection.getDataVersion() == 0)) {
          if (this.selectedIndex < this.items.size()) {
            Item item = this.items.get(this.selectedIndex);

            // Sellable items go to a yes/no discard dialog in state 2, with the two message lines
            // drawn in -3966 and -1.
            if (ItemInventory.getInstance().isSellable(item.getSeed())) {
              ISFramework.onTouchHit(i);

              this.state = 2;
              String[] messages = { "<" + item.getNameWithRefine() + ">", ISFramework.localize("Are_you_dust") };

              this.dialog.openChoicesWithColors(messages, ISFramework.localize("yes"), ISFramework.localize("no"), new int[] { -3966, -1 });
              continue;
            }
            // Recycling needs an unsellable, unbound item that is not in equip slots 7, 6 or 3,
            // has no fixed stats, and recycling enabled; the same tests decide the dimmed label in
            // `draw`.
            if ((item.isUnsellable()) && (!item.isBound()) && (item.getSeed() != PlayerAvatar.getInstance().getEquipSlot7()) && (item.getSeed() != PlayerAvatar.getInstance().getEquipSlot6()) && (item.getSeed() != PlayerAvatar.getInstance().getEquipSlot3()) && (!item.isFixedStats()) && (GameConfig.recycleEnabled == 1)) {
              ISFramework.onTouchHit(i);
              if (FieldMapManager.getInstance().isSafeArea())
              {
                // In a safe area the notice is shown only until it has been acknowledged: state 10
                // stores "RECYCLE_DIALOG", and after that the press goes directly to scene 77. The
                // returns stop handling the remaining touch pairs.
                SharedPreferences shared = ISFramework.getAppContext().getSharedPreferences("IRUNA_ALPHA", 0);
                Boolean checkShown = Boolean.valueOf(shared.getBoolean("RECYCLE_DIALOG", false));
                if (checkShown.booleanValue()) {
                  MenuScene.setNextScene(77);
                  return;
                }
                this.state = 10;
                this.dialog.showNotice(new String[] { ISFramework.localize("recycle_change_notice1"), ISFramework.localize("recycle_change_notice2"), ISFramework.localize("recycle_change_notice3"), 
                  ISFramework.localize("recycle_change_notice4") }, 
                  ISFramework.localize("ok"));
                return;
              }

              // Outside a safe area, a notice that recycling is not possible opens in state 9.
              this.dialog.showNotice(new String[] { "", ISFramework.localize("apostoria_extract_cannot"), "" }, ISFramework.localize("ok"));
              this.state = 9;
              return;
            }
          }
          continue;
        }
        if (!partName.equals("iw_lock_hit"))
          continue;
        ISFramework.onTouchHit(i);
        if (this.selectedIndex >= this.items.size())
          continue;
        boolean inventoryLocked = true;
        Item item = this.items.get(this.selectedIndex);
        if (item.isBound()) {
          inventoryLocked = false;
        } else {
          inventoryLocked = true;
        }
        // The flag sent is the inverse of the current state: a bound item sends 0 to unlock, and
        // any other item sends 1 to lock.
        byte lockFlag = (byte)(inventoryLocked ? 1 : 0);
        NativeConnection.ItemLock(item.getSeed(), lockFlag);

        this.selectedIndex = -1;
        this.scroller.resetSelection();
      }
    }
  }

  /**
   * Loads the layout and reads every part position this menu draws at, measures row and text
   * heights, and resets tab, selection, state and dialog. It then loads the thumbnail, binds the
   * scroller to its layout parts and restores saved favorites.
   */
  public final void initLayout()
  {
    NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, itemDatPath, layoutDatPaths[0], 1.0F);
    for (int i = 1; i < layoutDatPaths.length; i++)
    {
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, itemDatPath, layoutDatPaths[i]);
    }

    // Frame 1 is shown so that the list and button text parts are read from it.
    NativeUImanager.gotoFrame(itemDatPath, 1);

    int[][] itemListPositions = new int[23][4];
    itemListPositions[0] = NativeUImanager.getPartsPosition(itemDatPath, "item1_name_str");
    itemListPositions[1] = NativeUImanager.getPartsPosition(itemDatPath, "item1_qty_str");
    itemListPositions[2] = NativeUImanager.getPartsPosition(itemDatPath, "item2_name_str");
    itemListPositions[3] = NativeUImanager.getPartsPosition(itemDatPath, "item2_qty_str");
    itemListPositions[4] = NativeUImanager.getPartsPosition(itemDatPath, "item3_name_str");
    itemListPositions[5] = NativeUImanager.getPartsPosition(itemDatPath, "item3_qty_str");
    itemListPositions[6] = NativeUImanager.getPartsPosition(itemDatPath, "item4_name_str");
    itemListPositions[7] = NativeUImanager.getPartsPosition(itemDatPath, "item4_qty_str");
    itemListPositions[8] = NativeUImanager.getPartsPosition(itemDatPath, "item5_name_str");
    itemListPositions[9] = NativeUImanager.getPartsPosition(itemDatPath, "item5_qty_str");
    itemListPositions[10] = NativeUImanager.getPartsPosition(itemDatPath, "iw_desc_str");

    itemListPositions[11] = NativeUImanager.getPartsPosition(itemDatPath, "iw_use_str");
    itemListPositions[12] = NativeUImanager.getPartsPosition(itemDatPath, "iw_oder_str");
    itemListPositions[13] = NativeUImanager.getPartsPosition(itemDatPath, "iw_discard_str");

    itemListPositions[14] = NativeUImanager.getPartsPosition(itemDatPath, "iw_item_num");
    itemListPositions[15] = NativeUImanager.getPartsPosition(itemDatPath, "iw_item_slash");
    itemListPositions[16] = NativeUImanager.getPartsPosition(itemDatPath, "iw_item_max");

    // Each tab switch center is read with its own tab's frame shown, one frame per entry of
    // `switchNames`.
    NativeUImanager.gotoFrame(itemDatPath, 0);
    itemListPositions[17] = NativeUImanager.getPartsPosition(itemDatPath, switchNames[0]);

    NativeUImanager.gotoFrame(itemDatPath, 1);
    itemListPositions[18] = NativeUImanager.getPartsPosition(itemDatPath, switchNames[1]);

    NativeUImanager.gotoFrame(itemDatPath, 2);
    itemListPositions[19] = NativeUImanager.getPartsPosition(itemDatPath, switchNames[2]);

    NativeUImanager.gotoFrame(itemDatPath, 3);
    itemListPositions[20] = NativeUImanager.getPartsPosition(itemDatPath, switchNames[3]);

    NativeUImanager.gotoFrame(itemDatPath, 4);
    itemListPositions[21] = NativeUImanager.getPartsPosition(itemDatPath, switchNames[4]);

    NativeUImanager.gotoFrame(itemDatPath, 5);
    itemListPositions[22] = NativeUImanager.getPartsPosition(itemDatPath, switchNames[5]);

    // Values are copied into the field array one row at a time, because the temporary array is
    // reused below for the button centers.
    for (int i = 0; i < this.listPositions.length; i++)
    {
      this.listPositions[i][0] = itemListPositions[i][0];
      this.listPositions[i][1] = itemListPositions[i][1];
      this.listPositions[i][2] = itemListPositions[i][2];
      this.listPositions[i][3] = itemListPositions[i][3];
    }

    NativeUImanager.gotoFrame(itemDatPath, 0);

    // Rows 0 to 3 of the temporary array are overwritten here with the button centers, read on
    // frame 0.
    itemListPositions[0] = NativeUImanager.getPartsPosition(itemDatPath, "iw_use_center");

    itemListPositions[1] = NativeUImanager.getPartsPosition(itemDatPath, "iw_oder_center");

    itemListPositions[2] = NativeUImanager.getPartsPosition(itemDatPath, "iw_discard_center");

    itemListPositions[3] = NativeUImanager.getPartsPosition(itemDatPath, "iw_lock_center");

    for (int i = 0; i < this.buttonPositions.length; i++)
    {
      this.buttonPositions[i][0] = itemListPositions[i][0];
      this.buttonPositions[i][1] = itemListPositions[i][1];
    }

    if (GameConfig.newItemLayout == 1)
    {
      // New layout: row pitch is the height of the "singlesize" part. Old layout: it is the
      // vertical distance between the first two hit parts; tops at 100 and 140 give 40.
      int[] singleSizePosition = NativeUImanager.getPartsPosition(itemDatPath, "singlesize");
      this.rowHeight = Math.abs(singleSizePosition[1] - singleSizePosition[3]);
    }
    else {
      int[] itemHitPosition = NativeUImanager.getPartsPosition(itemDatPath, "item1_hit");
      int[] itemHit2Position = NativeUImanager.getPartsPosition(itemDatPath, "item2_hit");
      this.rowHeight = Math.abs(itemHit2Position[1] - itemHitPosition[1]);
    }

    // Row 0 now holds "iw_use_center", so the description line height is that part's height.
    this.descLineHeight = (itemListPositions[0][3] - itemListPositions[0][1]);
    this.descPage = 0;

    this.tabIndex = 0;
    NativeUImanager.gotoFrame(itemDatPath, this.tabIndex);
    // Starts on tab 0; `draw` reads `items` before any other list is set.
    this.items = ItemInventory.getInstance().getCategoryItems(0);

    this.selectedIndex = -1;
    this.state = 0;
    // The dialog is created here, and every state method calls it, so nothing may run before
    // `initLayout`.
    this.dialog = new MessageDialog();
    this.dialog.reset();
    MessageDialog.loadResources();

    this.stateTimer = 0;

    this.chargeListLoaded = false;

    // Empty placeholder so that states 5 and 6 never read a null item.
    this.selectedItem = new Item();

    this.thumbnail = new TextureSprite();
    int[] position = NativeUImanager.getPartsPosition(itemDatPath, "webshop_hit0");
    this.thumbnail.loadFromZip("ui.zip", "ui/icon/item_icon_th.dat");

    // Size scales the web shop part by 512/280 in width and 64/41 in height; a part 140 wide and
    // 41 high gives 256 by 64.
    this.thumbnail.setSize(((position[2] - position[0]) * 512 / 280), ((position[3] - position[1]) * 64 / 41));
    this.thumbnail.setPosition(position[0], position[1]);

    ItemInventory.getInstance().clearPending();

    NativeUImanager.changeScale(itemDatPath, "iw_scroll_top", 1.0F, 0.0F);
    NativeUImanager.changeScale(itemDatPath, "iw_scroll_end", 1.0F, 0.0F);

    // The scroller takes its viewport, row size, bar and hit areas from the layout; `initialize`
    // sets the number of visible rows.
    this.scroller.bindLayout(itemDatPath, "scrollarea_hit", "viewport", "singlesize", "iw_scroll_ber", "iw_scroll_back", "bar_hit");
    this.scroller.initialize(visibleRows, TouchState.TOUCH_UP);

    loadFavorites();
  }

  /**
   * Draws the layout, then the visible item rows clipped to the scroller track, the description of
   * the selected item, and the button labels. Each label's color depends on the tab and the
   * selected item. It finishes with the tab caption, the counters and the dialog for the current
   * state.
   */
  public final void draw()
  {
    NativeUImanager.drawSsaOne(itemDatPath);

    // In state 8 the scene is being replaced, so nothing past the layout is drawn.
    if (this.state == 8) {
      return;
    }

    GlGraphics.setFontSize(this.descLineHeight);
    GlGraphics.setDrawColor(-6515564);

    int[] viewportRect = this.scroller.getLayoutBounds();
    int[] trackPosition = this.scroller.getTrackBounds();
    int itemIndex = this.scroller.getScrollOffset();

    int itemCount = this.items.size();
    int firstVisible = this.scroller.getPageIndex();
    // Range of rows drawn. Example: page index 3, 5 visible rows and 20 items draw rows 3 to 8,
    // with the extra row covering partial scroll.
    int lastVisible = Math.min(firstVisible + visibleRows + 1, itemCount);

    GlGraphics.setViewport(trackPosition);
    for (int i = firstVisible; i < lastVisible; i++) {
      Item item = this.items.get(i);

      // In the charge tab favorites are highlighted instead of locked items
      boolean favoriteColors = (GameConfig.chargeFavoriteEnabled == 1) && (this.tabIndex == 5);
      // The selected row uses -39786 when it is marked and -1 otherwise. The other rows use
      // -3644316 when marked and -6515564 otherwise. "Marked" means a favorite on the charge tab
      // with favorites enabled, and a bound item everywhere else.
      if (i == this.selectedIndex) {
        if (favoriteColors)
          GlGraphics.setDrawColor(this.favoriteIds.contains(Integer.valueOf(item.getItemId())) ? -39786 : -1);
        else
          GlGraphics.setDrawColor(item.isBound() ? -39786 : -1);
      }
      else if (favoriteColors) {
        if (this.favoriteIds.contains(Integer.valueOf(item.getItemId())))
          GlGraphics.setDrawColor(-3644316);
        else
          GlGraphics.setDrawColor(-6515564);
      }
      else {
        GlGraphics.setDrawColor(item.isBound() ? -3644316 : -6515564);
      }
      // Row y is the first slot's y relative to the viewport, plus `rowHeight` times the row
      // index, minus the scroll offset. With `rowHeight` 40, row 3 and offset 100, the row sits 20
      // units below the first slot.
      item.drawItem(this.listPositions[0][0] - viewportRect[0], this.listPositions[0][1] - viewportRect[1] + this.rowHeight * i - itemIndex);

      int countX = this.listPositions[1][0] - viewportRect[0];

      int countY = this.listPositions[1][1] - viewportRect[1] + this.rowHeight * i - itemIndex;

      // Count is right-padded to width 5, so 7 is drawn as four spaces and "7".
      GlGraphics.drawText(String.format("%1$5d", new Object[] { Integer.valueOf(item.getCount()) }), countX, countY);
    }

    GlGraphics.resetViewport();

    if ((this.selectedIndex != -1) && (this.selectedIndex < this.items.size())) {
      Item selectedItem = this.items.get(this.selectedIndex);
      int[] descRect = NativeUImanager.getPartsPosition(itemDatPath, "iw_desc_str");
      if (this.tabIndex == 5) {
        // The charge tab always shows page 0 of the description.
        this.descPage = 0;
      }
      String[] descriptionLines;
      if (this.descPage == 0) {
        descriptionLines = selectedItem.getComments();
      }
      else {
        descriptionLines = selectedItem.getInfoLines();
      }

      GlGraphics.setDrawColor(-1);
      for (int l = 0; l < descriptionLines.length; l++)
      {
        int x;
        // Lines pair up: even lines start at the left edge and odd lines end at the right edge,
        // with `l / 2` as the row. Four lines fill rows 0, 0, 1 and 1.
        if (l % 2 == 0)
          x = descRect[0];
        else {
          x = (int)(descRect[2] - GlGraphics.measureText(descriptionLines[l]));
        }
        int y = descRect[1] + l / 2 * this.descLineHeight;
        GlGraphics.drawText(descriptionLines[l], x, y);
      }
      if (this.tabIndex != 5)
      {
        // Page indicator such as the localized "switching" text followed by "1/2", drawn in the
        // bottom-right of the description box.
        String pageIndicator = ISFramework.localize("switching") + String.valueOf(this.descPage + 1) + "/2";
        GlGraphics.drawText(pageIndicator, descRect[2] - (int)GlGraphics.measureText(pageIndicator), descRect[3] - this.descLineHeight);
      }

      if (this.descPage == 1) {
        // Stars are drawn on page 1, two text rows below the top of the description box.
        WarpController.getInstance().getStateCopy().drawStars(selectedItem.getStar(), descRect[0], descRect[1] + this.descLineHeight * 2);
      }
    }
    if ((itemCategory == 0) && (this.tabIndex == 5))
    {
      GlGraphics.setDrawColor(-1);
      int[] descRect = NativeUImanager.getPartsPosition(itemDatPath, "iw_desc_str");
      GlGraphics.drawText(ISFramework.localize("nocontents"), descRect[0], descRect[1]);
    }

    // This local hides the field of the same name; it stays null when nothing is selected or the
    // index is past the list end.
    Item selectedItem = null;
    if (this.selectedIndex != -1) {
      GlGraphics.setDrawColor(-1);
      if (this.selectedIndex < this.items.size())
        selectedItem = this.items.get(this.selectedIndex);
    }
    else {
      GlGraphics.setDrawColor(-8947849);
    }

    GlGraphics.drawTextCentered(buttonLabels[0], this.buttonPositions[0][0], this.buttonPositions[0][1]);

    if (this.tabIndex != 5)
    {
      // Lock label becomes unlock for bound items, matching the flag that `handleInput` sends.
      if ((selectedItem != null) && (selectedItem.isBound()))
      {
        GlGraphics.drawTextCentered(buttonLabels[4], this.buttonPositions[3][0], this.buttonPositions[3][1]);
      }
      else {
        GlGraphics.drawTextCentered(buttonLabels[3], this.buttonPositions[3][0], this.buttonPositions[3][1]);
      }
      if (GameConfig.recycleEnabled == 1) {
        if (selectedItem != null) {
          // With recycling enabled, sellable items show the discard label and unsellable items
          // show the recycle label. The recycle label is dimmed under the same conditions that
          // block recycling in `handleInput`.
          if (!selectedItem.isUnsellable()) {
            if (ItemInventory.getInstance().isSellable(selectedItem.getSeed()))
              GlGraphics.setDrawColor(-1);
            else {
              GlGraphics.setDrawColor(-8947849);
            }
            GlGraphics.drawTextCentered(buttonLabels[1], this.buttonPositions[2][0], this.buttonPositions[2][1]);
          }
          else if ((selectedItem.isBound()) || (selectedItem.getSeed() == PlayerAvatar.getInstance().getEquipSlot7()) || (selectedItem.getSeed() == PlayerAvatar.getInstance().getEquipSlot6()) || (selectedItem.getSeed() == PlayerAvatar.getInstance().getEquipSlot3()) || (selectedItem.isFixedStats()))
          {
            GlGraphics.setDrawColor(-8947849);
            GlGraphics.drawTextCentered(ISFramework.localize("recycle_change"), this.buttonPositions[2][0], this.buttonPositions[2][1]);
          }
          else {
            GlGraphics.setDrawColor(-1);
            GlGraphics.drawTextCentered(ISFramework.localize("recycle_change"), this.buttonPositions[2][0], this.buttonPositions[2][1]);
          }
        }
        else {
          GlGraphics.setDrawColor(-8947849);
          GlGraphics.drawTextCentered(buttonLabels[1], this.buttonPositions[2][0], this.buttonPositions[2][1]);
        }
      }
      else {
        if ((selectedItem != null) && (ItemInventory.getInstance().isSellable(selectedItem.getSeed())))
          GlGraphics.setDrawColor(-1);
        else {
          GlGraphics.setDrawColor(-8947849);
        }
        GlGraphics.drawTextCentered(buttonLabels[1], this.buttonPositions[2][0], this.buttonPositions[2][1]);
      }
      // Organize is always drawn in -8947849, since its touch is ignored.
      GlGraphics.setDrawColor(-8947849);
      GlGraphics.drawTextCentered(buttonLabels[2], this.buttonPositions[1][0], this.buttonPositions[1][1]);
    }
    else {
      // On the charge tab the lock label acts as the favorite toggle and is drawn in -1 only when
      // favorites are enabled and a row is selected.
      if ((GameConfig.chargeFavoriteEnabled == 1) && (this.selectedIndex != -1)) {
        GlGraphics.setDrawColor(-1);
      } else {
        GlGraphics.setDrawColor(-8947849);
      }
      GlGraphics.drawTextCentered(buttonLabels[3], this.buttonPositions[3][0], this.buttonPositions[3][1]);
      GlGraphics.setDrawColor(-8947849);
      GlGraphics.drawTextCentered(buttonLabels[1], this.buttonPositions[2][0], this.buttonPositions[2][1]);
      GlGraphics.drawTextCentered(buttonLabels[2], this.buttonPositions[1][0], this.buttonPositions[1][1]);
    }

    GlGraphics.setDrawColor(-1);
    int itemNum = ItemInventory.getInstance().getItemCount();
    switch (this.tabIndex)
    {
    case 0:
      GlGraphics.drawTextCentered(categoryLabels[0], this.listPositions[17][0], this.listPositions[17][1]);
      break;
    case 1:
      GlGraphics.drawTextCentered(categoryLabels[1], this.listPositions[18][0], this.listPositions[18][1]);
      break;
    case 2:
      GlGraphics.drawTextCentered(categoryLabels[2], this.listPositions[19][0], this.listPositions[19][1]);
      break;
    case 3:
      GlGraphics.drawTextCentered(categoryLabels[3], this.listPositions[20][0], this.listPositions[20][1]);
      break;
    case 4:
      GlGraphics.drawTextCentered(categoryLabels[4], this.listPositions[21][0], this.listPositions[21][1]);
      break;
    case 5:
      // Tab 5 draws the thumbnail only under the same config check that enables the web shop
      // touch.
      if ((GameConfig.webShopEnabled == 1) && (GameConfig.newItemLayout != 1))
      {
        this.thumbnail.draw();
      }
      GlGraphics.drawTextCentered(categoryLabels[5], this.listPositions[22][0], this.listPositions[22][1]);
      if (this.state != 0)
        this.dialog.draw();
      else {
        // Shows the number of charge items while idle; in any other state the dialog is drawn in
        // its place.
        GlGraphics.drawTextRight("" + this.items.size(), this.listPositions[16][2], this.listPositions[16][1]);
      }
    }if (this.tabIndex != 5) {
      // Other tabs show the inventory total over capacity, for example "35/100".
      GlGraphics.drawTextRight(itemNum + "/" + ItemInventory.getInstance().getCapacity(), this.listPositions[16][2], this.listPositions[16][1]);
    }

    switch (this.state)
    {
    case 2:
    case 3:
      this.dialog.draw();

      break;
    case 4:
    case 5:
    case 6:
    case 7:
    case 9:
    case 10:
      // States 8 and 0 draw no dialog here; state 8 also never reaches this point.
      this.dialog.draw();
    case 8:
    }
  }

  /**
   * Routes this frame's input by state. States 0 and 99 read menu touches; 2, 5, 7, 9 and 10 pass
   * input to the dialog; 3, 4 and 6 wait on the network and take no input.
   */
  public final void update()
  {
    switch (this.state)
    {
    case 0:
      handleInput();
      break;
    case 2:
      this.dialog.handleInput();
      break;
    case 3:
      break;
    case 4:
      break;
    case 5:
      this.dialog.handleInput();
      break;
    case 6:
      break;
    case 7:
      this.dialog.handleInput();
      break;
    case 99:
      handleInput();
      break;
    case 9:
    case 10:
      this.dialog.handleInput();
      break;
    case 8:
    }
  }

  @Override
  public final void onExit()
  {
    NativeUImanager.deleteSsaFile(itemDatPath);
  }

  /**
   * Advances the state machine one step per call and then updates the scroller with the list size.
   * Idle states rebuild `items` from the inventory on each pass. Dialog states act once the dialog
   * is decided. Network states poll `NativeConnection` and give up after the timer passes 5000.
   */
  public final void processState()
  {
    switch (this.state)
    {
    case 0:
    case 99:
      // The list is fetched again on every pass, so inventory changes appear without any
      // notification.
      switch (this.tabIndex) {
      case 0:
        this.items = ItemInventory.getInstance().getCategoryItems(0);
        break;
      case 1:
        this.items = ItemInventory.getInstance().getCategoryItems(1);
        break;
      case 2:
        this.items = ItemInventory.getInstance().getCategoryItems(2);
        break;
      case 3:
        this.items = ItemInventory.getInstance().getCategoryItems(3);
        break;
      case 4:
        this.items = ItemInventory.getInstance().getCategoryItems(4);
        break;
      case 5:
        // State 99 keeps the current description page; only state 0 forces page 0.
        if (this.state == 0) {
          this.descPage = 0;
        }
        if (itemCategory == 1) {
          this.items = ItemInventory.getInstance().getPendingItems();
          if (GameConfig.chargeFavoriteEnabled == 1) {
            Vector discardITemIndex = filterFavorites(this.items);
            if (discardITemIndex != null) {
              this.items = discardITemIndex;
            }
          }
        }
        else {
          this.items.clear();
        }
        break;
      default:
        this.items = ItemInventory.getInstance().getCategoryItems(0);
      }
      break;
    case 2:
      this.dialog.update();

      if (this.dialog.isDecided()) {
        // Selection 0 is the first choice ("yes"); any other choice, or a lost selection, returns
        // to state 0 without discarding.
        if ((this.dialog.getSelection() != 0) || (this.selectedIndex < 0))
        {
          this.state = 0;
        }
        else {
          Item discardItem = this.items.get(this.selectedIndex);
          ItemInventory.getInstance().disposeItem(discardItem);
          this.dialog.reset();
          this.dialog.showMessage(new String[] { ISFramework.localize("Breaking"), ISFramework.localize("please_wait_alittle") });

          this.stateTimer = 0;
          this.state = 3;
        }
      }
      break;
    // A single pass: resets the item state, refreshes the list and clears the selection. `state`
    // is set to 0 first, so the check on the charge tab below sees 0.
    case 3:
      this.dialog.update();

      NativeConnection.ItemStateInit();
      this.state = 0;

      switch (this.tabIndex)
      {
      case 0:
        this.items = ItemInventory.getInstance().getCategoryItems(0);
        break;
      case 1:
        this.items = ItemInventory.getInstance().getCategoryItems(1);
        break;
      case 2:
        this.items = ItemInventory.getInstance().getCategoryItems(2);
        break;
      case 3:
        this.items = ItemInventory.getInstance().getCategoryItems(3);
        break;
      case 4:
        this.items = ItemInventory.getInstance().getCategoryItems(4);
        break;
      case 5:
        if (this.state == 0) {
          this.descPage = 0;
        }
        if (itemCategory == 1)
        {
          Vector<Item> cramItems = ItemInventory.getInstance().getPendingItems();
          if (GameConfig.chargeFavoriteEnabled == 1) {
            Vector<Item> favoriteFirstItem = filterFavorites(this.items);
            this.items = favoriteFirstItem != null ? favoriteFirstItem : cramItems;
          }
          else {
            this.items = cramItems;
          }
        }
        else {
          this.items = new Vector<Item>();
        }
        break;
      default:
        this.items = ItemInventory.getInstance().getCategoryItems(0);
      }

      this.selectedIndex = -1;
      this.scroller.resetSelection();

      this.dialog.reset();
      break;
    case 4:
      this.dialog.update();

      // The list is emptied on each pass while the charge list is awaited.
      this.items.clear();

      // Status 0 means the reply has arrived and is loaded. Any other status adds the frame delta
      // to the timer, and above 5000 the menu closes with a timeout message.
      if (NativeConnection.getChargeItemNetStatus() == 0)
      {
        NativeConnection.loadChargeItemList();
        this.descPage = 0;
        this.chargeListLoaded = true;
        this.state = 0;
      }
      else {
        this.stateTimer += (int)FrameClock.getFrameDelta();
        if (this.stateTimer > 5000) {
          MenuScene.setNextScene(0);
          this.stateTimer = 0;
          ChatLogView.getInstance().addMessage(8, 0, ISFramework.localize("timeouted_signal"));
        }
      }
      break;
    case 5:
      this.dialog.update();

      if (this.dialog.isDecided())
        if (this.dialog.getSelection() != 0) {
          this.state = 0;
        } else {
          // The id comes from `selectedItem`, not the list, because the selection is cleared right
          // after the request.
          NativeConnection.sendChargeItemUse(this.selectedItem.getItemId());

          this.selectedIndex = -1;
          this.scroller.resetSelection();

          this.dialog.reset();
          this.dialog.showMessage(new String[] { "", ISFramework.localize("used_check"), "" });

          this.stateTimer = 0;
          this.state = 6;
        }
      break;
    case 6:
      this.dialog.update();

      // Status 0 logs the use. With premium logging on, a rank 3 item looks up its target item
      // through `getRarity()` and logs where it went, skipping names that contain the given marker
      // text. It then either reopens the charge tab with a fresh fetch or closes the menu.
      if (NativeConnection.getChargeItemNetStatus() == 0)
      {
        if (GameConfig.premiumItemLog == 1)
        {
          String logMessage = String.format(ISFramework.localize("format_use_premium_item"), new Object[] { this.selectedItem.getNameWithRefine() });
          ChatLogView.getInstance().addMessage(11, 0, logMessage);

          if (this.selectedItem.getRank() == 3)
          {
            ItemData itemData = NativeConnection.getItem(this.selectedItem.getRarity());
            if ((itemData != null) && (!itemData.name.contains("\u672a\u5b9f\u88c5")))
            {
              Item item = new Item(itemData);
              String categoryName = item.getCategoryLabel();
              if (categoryName.length() > 0) {
                logMessage = String.format(ISFramework.localize("format_premium_item_move_to"), new Object[] { item.getNameWithRefine(), categoryName });
                ChatLogView.getInstance().addMessage(11, 0, logMessage);
              }

            }

            if (GameConfig.reopenChargeTab == 1)
            {
              this.tabIndex = 5;

              if (itemCategory == 1)
              {
                this.chargeListLoaded = false;
                this.state = 4;
                this.dialog.showMessage(new String[] { "", ISFramework.localize("signaling"), "" });
                NativeConnection.sendChargeItemList();
              }
              else {
                this.state = 99;
              }
            }
            else
            {
              MenuScene.setNextScene(0);
            }
          }
          else {
            MenuScene.setNextScene(0);
          }
        }
        else {
          ChatLogView.getInstance().addMessage(11, 0, "<" + this.selectedItem.getNameWithRefine() + ">" + ISFramework.localize("syounari_used"));
          MenuScene.setNextScene(0);
        }
        this.selectedItem = new Item();
      }
      else
      {
        // Status -1 closes the menu at once; any other non-zero status waits for up to 5000
        // accumulated delta before timing out.
        if (NativeConnection.getChargeItemNetStatus() == -1) {
          MenuScene.setNextScene(0);
          break;
        }
        this.stateTimer += (int)FrameClock.getFrameDelta();
        if (this.stateTimer > 5000) {
          MenuScene.setNextScene(0);
          this.stateTimer = 0;
          ChatLogView.getInstance().addMessage(8, 0, ISFramework.localize("timeouted_signal"));
        }
      }
      break;
    case 7:
      this.dialog.update();

      if (this.dialog.isDecided()) {
        if (this.dialog.getSelection() != 0) {
          this.state = 0;
        }
        else {
          // Combat is checked again, since it may have started while the dialog was open.
          if (MonsterManager.getInstance().hasAttacking()) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.localize("cant_logout_when_fight"));
            this.state = 0;
          }
          else {
            // State 8 stops input and drawing before the layout is released and the web view scene
            // takes over.
            this.state = 8;
            unload();
            SceneManager.getInstance().changeSceneWithName(new WebViewScene(3), ISFramework.localize("connecting"));
          }
        }
      }break;
    case 9:
      this.dialog.update();
      // Only choice 0 closes the alert; other choices leave it in state 9.
      if ((this.dialog.isDecided()) && 
        (this.dialog.getSelection() == 0)) {
        this.state = 0;
      }

      break;
    case 8:
      break;
    case 10:
      this.dialog.update();
      if ((this.dialog.isDecided()) && 
        (this.dialog.getSelection() == 0)) {
        SharedPreferences shared = ISFramework.getAppContext().getSharedPreferences("IRUNA_ALPHA", 0);
        SharedPreferences.Editor editor = shared.edit();
        // Stored so that later recycle presses in `handleInput` skip this notice and open scene 77
        // directly.
        editor.putBoolean("RECYCLE_DIALOG", true);
        editor.commit();
        MenuScene.setNextScene(77);
        this.state = 0;
      }

      break;
    }

    // Runs for every state, so the scroller's range always follows the list left by the branch
    // above.
    this.scroller.updateItemCount(this.items.size());
  }

  // Stores the favorite item ids joined with "@@"
  private boolean saveFavorites()
  {
    // Ids [12, 34] are stored as "12@@34", and an empty list as "". Any exception leaves the
    // result false.
    boolean sucess = false;
    try {
      SharedPreferences shared = ISFramework.getAppContext().getSharedPreferences("IRUNA_ALPHA", 0);
      SharedPreferences.Editor editor = shared.edit();
      String favoriteText = "";
      int i = 0;
      while (i < this.favoriteIds.size()) {
        favoriteText += String.valueOf(this.favoriteIds.get(i));
        if (++i < this.favoriteIds.size()) {
          favoriteText += "@@";
        }
      }
      editor.putString("ChargeItemFavorite", favoriteText);
      editor.commit();
      sucess = true;
    } catch (Exception ex) {
    }
    return sucess;
  }

  /**
   * Replaces `favoriteIds` with the saved ids, splitting the text with `ISFramework.splitString`.
   * A missing or empty value leaves the current list as it is and returns false. An entry that is
   * not a number throws `NumberFormatException`, which is caught: ids parsed before it stay and
   * the result is false.
   */
  private boolean loadFavorites()
  {
    boolean sucess = false;
    try {
      SharedPreferences shared = ISFramework.getAppContext().getSharedPreferences("IRUNA_ALPHA", 0);
      String favoriteText = shared.getString("ChargeItemFavorite", null);
      if ((favoriteText != null) && (!favoriteText.equals(""))) {
        this.favoriteIds.clear();
        String[] strStack = ISFramework.splitString(favoriteText);
        for (int i = 0; i < strStack.length; i++) {
          this.favoriteIds.add(Integer.valueOf(Integer.parseInt(strStack[i])));
        }
        sucess = true;
      }
    }
    catch (Exception e) {
    }
    return sucess;
  }

  @Override
  public final void unload() {
    NativeUImanager.deleteSsaFile(itemDatPath);
  }

  /**
   * Requires a valid selection: with `selectedIndex` at -1 or past the end, `Vector.get` throws
   * `ArrayIndexOutOfBoundsException`.
   */
  public final Item getSelectedItem() {
    return this.items.get(this.selectedIndex);
  }

  /**
   * Font size and row pitch of the description text, set in `initLayout`.
   */
  private int descLineHeight;
  /**
   * Description page, 0 for comments and 1 for info lines and stars.
   */
  private int descPage;
}
