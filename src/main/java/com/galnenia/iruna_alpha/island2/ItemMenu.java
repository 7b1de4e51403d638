/*
 * Runs the item menu screen. load() reads layout part positions from the native UI file
 * /ui/item.dat and builds the dialog, scroll controller, shop icon and first item list; after that
 * the host calls processInput(), update() and draw() each frame. The state field decides whether
 * touches reach handleTouch() or the modal dialog, and update() carries the active dialog or
 * network flow forward before refreshing the list for the current tab. Tabs 0 to 4 show inventory
 * categories. Tab 5 shows charge items fetched from the server when chargeMode is 1. Discard,
 * lock, equip, use and the web shop all start from a touch and are finished in update().
 */
package com.galnenia.iruna_alpha.island2;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Menu.MenuScreen;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Menu.ScrollController;
import com.galnenia.iruna_alpha.Menu.TouchState;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Scene.WebViewScene;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * A MenuScreen whose tab, selection and dialog state persist between frames. A selectedIndex of -1
 * means no row is selected, and handleTouch() and draw() test for it before looking up an item.
 */
public final class ItemMenu extends MenuScreen
{
  /**
   * The first entry is loaded as the base bitmap of /ui/item.dat in load(), and the rest are added
   * to it in order.
   */
  private static final String[] uiFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat", "/ui/btn_item.dat" };

  /**
   * Indexed by tab number 0 to 5. load() switches to frame i to read entry i into partPositions[17
   * + i].
   */
  private static final String[] tabCenterParts = { "sw_recovery_center", "sw_consume_center", "sw_collect_center", "sw_equip_center", "sw_ore_center", "sw_charge_center" };

  /**
   * Resolved once when the class initialises, so the localized titles stay fixed for the life of
   * the process. Each index matches a tabIndex.
   */
  private static final String[] tabLabels = { ISFramework.getText("item_heal"), ISFramework.getText("item_use"), ISFramework.getText("item_collection"), ISFramework.getText("item_equip"), ISFramework.getText("item_crystal"), ISFramework.getText("item_charge") };

  /**
   * Index 0 is use, 1 discard, 2 organize, 3 lock and 4 unlock. draw() picks 3 or 4 for the lock
   * button from the selected item's bound flag.
   */
  private static final String[] buttonLabels = { ISFramework.getText("use"), ISFramework.getText("discard"), ISFramework.getText("organize"), ISFramework.getText("lock"), ISFramework.getText("unlock") };

  private static final String noContentsText = ISFramework.getText("nocontents");

  /**
   * Current tab, 0 to 5. It is also the frame number passed to gotoFrame, which keeps the native
   * layout in step with the list source.
   */
  private int tabIndex = 0;

  /**
   * Row index into items, or -1 for none. It is reset to -1 on a tab change, after an equip or
   * use, after a lock, after a discard and after a charge use.
   */
  int selectedIndex;

  int pendingIndex;

  /**
   * Set once update() has loaded the charge list in state 4. Later taps on the charge tab then
   * skip the network request and go straight to state 0, until load() clears the flag.
   */
  boolean chargeRequested;

  /**
   * Copied from GameConfig when the class initialises. A value of 1 enables the server-backed
   * charge tab. Any other value sends that tab to state 99, and a value of 0 also makes draw()
   * print the no-contents text.
   */
  private static int chargeMode = GameConfig.chargeMode;

  int pressedIndex = 0;

  boolean pressed = false;

  /**
   * False shows getComments() for the selected item; true shows getInfoLines() plus its star
   * rating. The charge tab forces it to false.
   */
  private boolean showInfoPage;

  /**
   * Holds 23 parts of four ints each from getPartsPosition. Entries 0 to 9 are the five row name
   * and quantity parts, 10 to 16 are the description, button and counter parts, and 17 to 22 are
   * the tab title centres.
   */
  private int[][] partPositions;

  /**
   * Vertical distance between the item1_hit and item2_hit parts. draw() multiplies it by the row
   * index to place each row.
   */
  private int rowSpacing = 0;

  /**
   * Height of the iw_use_center part. It serves as both the font size and the step between
   * description lines.
   */
  private int lineHeight;

  /**
   * Four {x, y} button centres, in this order: use, organize, discard, lock.
   */
  private int[][] buttonPositions;

  /**
   * List shown for the current tab. In states 0 and 99, update() replaces it from ItemInventory
   * every frame.
   */
  private Vector<Item> items;

  int listTop = 84;

  // 0 list, 2/3 discard, 4 charge list request, 5/6 charge item use, 7 web shop confirm, 8 web shop opened, 10 recycle notice, 99 charge tab disabled
  private int state;

  /**
   * One dialog serves all the modal flows. The current state decides what update() does with its
   * result once isDecided() returns true.
   */
  private MessageDialog dialog;

  /**
   * Item whose id is sent in the charge-use request and whose name appears in the chat line when
   * that request succeeds. It is replaced with a new Item afterwards.
   */
  private Item chargeItem;

  /**
   * Sprite drawn over the webshop_hit0 area while the charge tab is open.
   */
  private TextureSprite icon;

  private ScrollController scrollController = new ScrollController();

  /**
   * Adds up frame deltas while waiting on the network in states 4 and 6. Past 5000 it posts a
   * timeout line to chat and starts again from 0, but the state does not change.
   */
  private int timeoutCounter;

  /**
   * Allocates both position tables, so the arrays already exist when load() copies values into
   * them element by element.
   */
  public ItemMenu()
  {
    // Array.newInstance with dimensions {23, 4} gives the same result as new int[23][4].
    int[] partDims = new int[2]; partDims[0] = 23; partDims[1] = 4; this.partPositions = ((int[][])Array.newInstance(Integer.TYPE, partDims));
    int[] buttonDims = new int[2]; buttonDims[0] = 4; buttonDims[1] = 2; this.buttonPositions = ((int[][])Array.newInstance(Integer.TYPE, buttonDims));
  }

  /**
   * Handles one frame of touch input in a fixed order: scrolling first, then tab switches, then
   * the buttons that act on the selected row. processInput() calls it in states 0 and 99, and it
   * may change state to open a dialog.
   */
  private void handleTouch()
  {
    int partCount = 0;
    // Does nothing while the menu router is on page 77.
    if ((MenuRouter.getPage() == 77) || (MenuRouter.getPage() == 77)) {
      return;
    }

    // Scroll input comes first so that, if it changed, selectedIndex already holds the
    // controller's choice when the button hits below read it.
    this.scrollController.handleTouchEvents(this.items.size());

    if (this.scrollController.isChanged())
    {
      this.selectedIndex = this.scrollController.getSelectedIndex();
    }

    partCount = NativeUImanager.updateTouchParts("/ui/item.dat");
    int tabChanged;

    // touch results come in pairs: part name, event
    for (int k = 0; k < partCount; k += 2)
    {
      tabChanged = 0;

      String partName = NativeUImanager.partNames[k];

      // Only press-down events act. Any other event reported for a part is ignored.
      if (NativeUImanager.partNames[k + 1].equals("DOWN"))
      {
        if (partName.equals("sw_recovery_hit"))
        {
          this.tabIndex = 0;
          tabChanged = 1;
        }
        else if (partName.equals("sw_consume_hit"))
        {
          this.tabIndex = 1;
          tabChanged = 1;
        }
        else if (partName.equals("sw_collect_hit"))
        {
          this.tabIndex = 2;
          tabChanged = 1;
        }
        else if (partName.equals("sw_equip_hit"))
        {
          this.tabIndex = 3;
          tabChanged = 1;
        }
        else if (partName.equals("sw_ore_hit"))
        {
          this.tabIndex = 4;
          tabChanged = 1;
        }
        else if (partName.equals("se_charge_hit"))
        {
          this.tabIndex = 5;
          tabChanged = 1;

          // With chargeMode 1, the first visit sends the list request and shows a waiting message;
          // update() finishes this in state 4. Later visits reuse the loaded list. Any other mode
          // moves to state 99, where touches still reach this method.
          if (chargeMode == 1)
          {
            if (!this.chargeRequested)
            {
              this.state = 4;
              this.dialog.showMessage(new String[] { "", ISFramework.getText("signaling"), "" });

              NativeConnection.sendChargeItemList();
            }
            else
            {
              this.state = 0;
            }
          }
          else
          {
            this.state = 99;
          }
        }
        else if (partName.equals("iw_desc_hit"))
        {
          ISFramework.onPartTouched(k);
          // On the charge tab the description toggle is ignored, and continue also skips the
          // button checks for this event.
          if (this.tabIndex == 5) {
            continue;
          }
          this.showInfoPage = (!this.showInfoPage);
        }
        else if ((this.tabIndex == 5) && (partName.equals("webshop_hit0")))
        {
          ISFramework.onPartTouched(k);
          // During combat the web shop is refused with a chat message instead of the confirm
          // dialog. update() checks again when the dialog is answered.
          if (MonsterManager.getInstance().hasAttacking())
          {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("cant_logout_when_fight"));
            continue;
          }

          this.state = 7;

          String[] confirmLines = { ISFramework.getText("online_web"), ISFramework.getText("Are_you_sure"), "" };

          String yesText = ISFramework.getText("yes");
          String noText = ISFramework.getText("no");

          this.dialog.showConfirm(confirmLines, yesText, noText);
        }

        // A tab change clears the selection and press state and moves the layout to the tab's
        // frame. The list itself is refreshed by the next update().
        if (tabChanged != 0)
        {
          ISFramework.onPartTouched(k);
          this.selectedIndex = -1;
          this.scrollController.resetSelection();
          this.pressedIndex = 0;
          NativeUImanager.gotoFrame("/ui/item.dat", this.tabIndex);

          this.scrollController.resetTouch();
        }

        // Button actions need a selection, so with -1 the event is ignored here.
        if (this.selectedIndex != -1)
        {
          if (partName.equals("iw_use_hit"))
          {
            boolean used = false;

            // selectedIndex can outlast a list that has since shrunk, so it is checked against the
            // current size before use.
            if (this.selectedIndex < this.items.size())
            {
              // On tab 3, use means equip. On other tabs, only item id 10385 without fixed stats,
              // and only while consumableUseEnabled is set, can be used; anything else leaves used
              // false.
              if (this.tabIndex == 3)
              {
                ISFramework.onPartTouched(k);

                used = PlayerAvatar.getInstance().equipItem(this.items.get(this.selectedIndex).getSeed());
              }
              else if ((this.items.get(this.selectedIndex).getItemId() == 10385) && (!this.items.get(this.selectedIndex).isFixedStats()) && (GameConfig.consumableUseEnabled != 0))
              {
                ISFramework.onPartTouched(k);

                used = ItemInventory.getInstance().useItem(this.items.get(this.selectedIndex).getSeed());
              }

              // After a successful equip or use, the selection is cleared and the router moves to
              // page 1.
              if (used)
              {
                this.selectedIndex = -1;
                this.scrollController.resetSelection();

                MenuRouter.setPage(1);
              }
            }
          }
          else
          {
            // On the charge tab, and for the organize button, this event ends here.
            if ((this.tabIndex == 5) || (partName.equals("iw_oder_hit")))
              continue;
            if (partName.equals("iw_discard_hit"))
            {
              if (this.selectedIndex >= this.items.size())
                continue;
              Item target = this.items.get(this.selectedIndex);

              // A sellable item gets a confirm dialog in state 2, and update() disposes of the
              // item if the first choice is picked.
              if (ItemInventory.getInstance().isSellable(target.getSeed()))
              {
                ISFramework.onPartTouched(k);
                this.state = 2;

                String[] discardLines = { "<" + target.getNameWithRefine() + ">", ISFramework.getText("Are_you_dust") };
                String yesText = ISFramework.getText("yes");
                String noText = ISFramework.getText("no");

                this.dialog.showConfirmColored(discardLines, yesText, noText, new int[] { -3966, -1 });
              }
              else
              {
                // Otherwise only an unsellable item reaches the recycle path, and only if it is
                // not bound, not in equip slot 7, 6 or 3, and has no fixed stats. draw() uses the
                // same test to light or grey the button.
                if ((!target.isUnsellable()) || (target.isBound()) || (target.getSeed() == PlayerAvatar.getInstance().getEquipSlot7()) || (target.getSeed() == PlayerAvatar.getInstance().getEquipSlot6()) || (target.getSeed() == PlayerAvatar.getInstance().getEquipSlot3()) || (target.isFixedStats()))
                  continue;
                // The recycle notice appears once. When it is accepted in update() state 10, the
                // RECYCLE_DIALOG preference is stored, and later taps go straight to page 77.
                if (GameConfig.recycleEnabled == 1)
                {
                  ISFramework.onPartTouched(k);
                  SharedPreferences prefs;
                  prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
                  boolean noticeShown = prefs.getBoolean("RECYCLE_DIALOG", false);

                  if (Boolean.valueOf(noticeShown).booleanValue())
                  {
                    MenuRouter.setPage(77);
                    return;
                  }

                  this.state = 10;

                  String[] noticeLines = { ISFramework.getText("recycle_change_notice1"), ISFramework.getText("recycle_change_notice2"), ISFramework.getText("recycle_change_notice3"), ISFramework.getText("recycle_change_notice4") };

                  String okText = ISFramework.getText("ok");

                  this.dialog.showNotice(noticeLines, okText);
                }

                // Returns even when recycling is off, so any touch events left for this frame go
                // unprocessed.
                return;
              }
            }
            else if (partName.equals("iw_lock_hit"))
            {
              ISFramework.onPartTouched(k);
              if (this.selectedIndex >= this.items.size())
                continue;
              Item target = this.items.get(this.selectedIndex);

              // Sends the opposite of the current bound flag: 1 for an unbound item, 0 for a bound
              // one.
              byte lockFlag = (byte)(target.isBound() ? 0 : 1);

              NativeConnection.ItemLock(target.getSeed(), lockFlag);

              this.selectedIndex = -1;
              this.scrollController.resetSelection();
            }
          }
        }

      }

    }

  }

  /**
   * Must run before draw(), handleTouch() or update(). It loads /ui/item.dat and its extra
   * bitmaps, reads all layout positions, creates the dialog, icon and first list, and resets the
   * tab to 0, the state to 0 and the charge request flag.
   */
  public final void load()
  {
    NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/item.dat", uiFiles[0], 1.0F);

    for (int j1 = 1; j1 < uiFiles.length; j1++)
    {
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/item.dat", uiFiles[j1]);
    }

    // Frame 1 is active while the row and description parts are read. Each tab title centre is
    // read with its own tab frame active.
    NativeUImanager.gotoFrame("/ui/item.dat", 1);

    // Scratch table used twice: first for the 23 parts copied into partPositions, then for the
    // four button centres.
    int[] dims = new int[2]; dims[0] = 23; dims[1] = 4; int[][] positions = (int[][])Array.newInstance(Integer.TYPE, dims);

    positions[0] = NativeUImanager.getPartsPosition("/ui/item.dat", "item1_name_str");
    positions[1] = NativeUImanager.getPartsPosition("/ui/item.dat", "item1_qty_str");
    positions[2] = NativeUImanager.getPartsPosition("/ui/item.dat", "item2_name_str");
    positions[3] = NativeUImanager.getPartsPosition("/ui/item.dat", "item2_qty_str");

    positions[4] = NativeUImanager.getPartsPosition("/ui/item.dat", "item3_name_str");
    positions[5] = NativeUImanager.getPartsPosition("/ui/item.dat", "item3_qty_str");

    positions[6] = NativeUImanager.getPartsPosition("/ui/item.dat", "item4_name_str");
    positions[7] = NativeUImanager.getPartsPosition("/ui/item.dat", "item4_qty_str");

    positions[8] = NativeUImanager.getPartsPosition("/ui/item.dat", "item5_name_str");
    positions[9] = NativeUImanager.getPartsPosition("/ui/item.dat", "item5_qty_str");

    positions[10] = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_desc_str");

    positions[11] = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_use_str");
    positions[12] = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_oder_str");
    positions[13] = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_discard_str");
    positions[14] = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_item_num");
    positions[15] = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_item_slash");
    positions[16] = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_item_max");

    NativeUImanager.gotoFrame("/ui/item.dat", 0);
    positions[17] = NativeUImanager.getPartsPosition("/ui/item.dat", tabCenterParts[0]);
    NativeUImanager.gotoFrame("/ui/item.dat", 1);
    positions[18] = NativeUImanager.getPartsPosition("/ui/item.dat", tabCenterParts[1]);
    NativeUImanager.gotoFrame("/ui/item.dat", 2);
    positions[19] = NativeUImanager.getPartsPosition("/ui/item.dat", tabCenterParts[2]);
    NativeUImanager.gotoFrame("/ui/item.dat", 3);
    positions[20] = NativeUImanager.getPartsPosition("/ui/item.dat", tabCenterParts[3]);
    NativeUImanager.gotoFrame("/ui/item.dat", 4);
    positions[21] = NativeUImanager.getPartsPosition("/ui/item.dat", tabCenterParts[4]);
    NativeUImanager.gotoFrame("/ui/item.dat", 5);
    positions[22] = NativeUImanager.getPartsPosition("/ui/item.dat", tabCenterParts[5]);

    // The values are copied into the member arrays rather than the arrays being kept, so reusing
    // positions below leaves partPositions unchanged.
    for (int j2 = 0; j2 < this.partPositions.length; j2++)
    {
      this.partPositions[j2][0] = positions[j2][0];
      this.partPositions[j2][1] = positions[j2][1];
      this.partPositions[j2][2] = positions[j2][2];
      this.partPositions[j2][3] = positions[j2][3];
    }

    // Frame 0 is active while the button centres and the two row hit parts are read.
    NativeUImanager.gotoFrame("/ui/item.dat", 0);
    positions[0] = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_use_center");
    positions[1] = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_oder_center");
    positions[2] = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_discard_center");
    positions[3] = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_lock_center");

    for (int k = 0; k < this.buttonPositions.length; k++)
    {
      this.buttonPositions[k][0] = positions[k][0];
      this.buttonPositions[k][1] = positions[k][1];
    }

    int row2Y = 0;

    int[] partPos = NativeUImanager.getPartsPosition("/ui/item.dat", "item1_hit");

    row2Y = NativeUImanager.getPartsPosition("/ui/item.dat", "item2_hit")[1];

    // abs keeps the spacing positive whichever row sits higher. For example, tops at 120 and 170
    // give 50.
    this.rowSpacing = Math.abs(row2Y - partPos[1]);

    // positions[0] now holds iw_use_center, so a part with top 400 and bottom 424 gives a 24 px
    // font and line step.
    this.lineHeight = (positions[0][3] - positions[0][1]);

    this.tabIndex = 0;
    NativeUImanager.gotoFrame("/ui/item.dat", this.tabIndex);

    this.items = ItemInventory.getInstance().getCategoryItems(0);

    this.selectedIndex = -1;
    this.pendingIndex = 0;
    this.pressedIndex = 0;
    this.state = 0;

    this.dialog = new MessageDialog();
    this.dialog.reset();
    MessageDialog.loadLayout();

    this.showInfoPage = false;
    this.timeoutCounter = 0;
    this.chargeRequested = false;

    this.chargeItem = new Item();
    this.icon = new TextureSprite();

    partPos = NativeUImanager.getPartsPosition("/ui/item.dat", "webshop_hit0");

    this.icon.loadFromZip("ui.zip", "ui/icon/item_icon_th.dat");

    // Scales the sprite by 512/280 horizontally and 64/41 vertically, using integer arithmetic.
    // For example, a 140 by 41 part gives a 256 by 64 sprite.
    this.icon.setSize((partPos[2] - partPos[0]) * 512 / 280, (partPos[3] - partPos[1]) * 64 / 41);
    this.icon.setPosition(partPos[0], partPos[1]);

    ItemInventory.getInstance().clearPending();

    NativeUImanager.changeScale("/ui/item.dat", "iw_scroll_top", 1.0F, 0.0F);
    NativeUImanager.changeScale("/ui/item.dat", "iw_scroll_end", 1.0F, 0.0F);

    this.scrollController.bindLayout("/ui/item.dat", "scrollarea_hit", "viewport", "singlesize", "iw_scroll_ber", "iw_scroll_back", "bar_hit");
    // Five rows per page, matching the five row parts read above and the first + 5 + 1 range in
    // draw().
    this.scrollController.initialize(5, TouchState.TOUCH_UP);
  }

  /**
   * Draws the layout, then, unless state 8 has handed over to the web view, several layers in
   * turn. First the visible rows clipped to the scroll track, then the selected item's text, then
   * the button labels greyed by availability, then the tab title and count, and finally any active
   * dialog.
   */
  public final void draw()
  {
    NativeUImanager.drawSsaOne("/ui/item.dat");

    if (this.state != 8)
    {
      GlGraphics.setFontSize(this.lineHeight);

      GlGraphics.setDrawColor(-6515564);

      int[] layoutBounds = this.scrollController.getLayoutBounds();
      int[] trackBounds = this.scrollController.getTrackBounds();

      int scrollOffset = this.scrollController.getScrollOffset();

      int count = this.items.size();

      int first = this.scrollController.getPageIndex();

      // Draws one row past the page so that a partly scrolled row at the bottom still shows. With
      // first at 3 and 20 items, rows 3 to 8 are drawn; with 4 items, only row 3 is drawn.
      int last = Math.min(first + 5 + 1, count);
      int n;

      GlGraphics.setViewport(trackBounds);

      for (n = first; n < last; n++)
      {
        Item item = this.items.get(n);

        // Bound items use their own colour pair, and the selected row gets the lighter colour of
        // its pair.
        int color = n == this.selectedIndex ? -1 : -6515564;

        if (item.isBound())
          color = n == this.selectedIndex ? -39786 : -3644316;

        GlGraphics.setDrawColor(color);

        // A row's y is the first row's top minus the viewport origin, plus n times rowSpacing,
        // minus scrollOffset. For example, row 7 with spacing 50 and offset 300 lands 50 px below
        // the first slot.
        item.drawItem(this.partPositions[0][0] - layoutBounds[0], this.partPositions[0][1] - layoutBounds[1] + this.rowSpacing * n - scrollOffset);

        int qtyX = this.partPositions[1][0] - layoutBounds[0];
        int qtyY = this.partPositions[1][1] - layoutBounds[1] + this.rowSpacing * n - scrollOffset;
        // Right-aligns the count in a five-character field, so 12 becomes three spaces followed by
        // 12.
        String countText = String.format("%1$5d", new Object[] { Integer.valueOf(item.getCount()) });

        GlGraphics.drawText(countText, qtyX, qtyY);

      }

      GlGraphics.resetViewport();

      if ((this.selectedIndex != -1) && (this.selectedIndex < count))
      {
        Item item = this.items.get(this.selectedIndex);

        n = 0;

        int[] descPos = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_desc_str");

        String[] lines = null;

        // The charge tab has no second page, so the info page is forced off here as well.
        if (this.tabIndex == 5)
        {
          this.showInfoPage = false;
        }

        if (!this.showInfoPage)
        {
          lines = item.getComments();
          GlGraphics.setDrawColor(-1);
        }
        else
        {
          lines = item.getInfoLines();
          GlGraphics.setDrawColor(-1);
        }

        int lineCount = lines.length;
        int i = 0;

        // even lines left-aligned, odd lines right-aligned
        while (i < lineCount)
        {
          if (i % 2 == 0)
            n = descPos[0];
          else {
            n = (int)(descPos[2] - GlGraphics.measureText(lines[i]));
          }

          GlGraphics.drawText(lines[i], n, descPos[1] + this.lineHeight * (i / 2));

          i++;
        }

        if (this.tabIndex != 5)
        {
          // The page indicator reads the switching text followed by 1/2 or 2/2, right-aligned one
          // line above the bottom of the description area.
          String pageText = ISFramework.getText("switching") + String.valueOf(this.showInfoPage ? 2 : 1) + "/2";

          int pageX = descPos[2] - (int)GlGraphics.measureText(pageText);
          int pageY = descPos[3] - this.lineHeight;

          GlGraphics.drawText(pageText, pageX, pageY);

        }

        // The star rating starts on the third description row, below the first two pairs of info
        // lines.
        if (this.showInfoPage)
        {
          int star = item.getStar();
          WarpController.getInstance().getStateCopy().drawStars(star, descPos[0], descPos[1] + this.lineHeight * 2);
        }

      }

      // With chargeMode 0 the charge tab has no list, so the no-contents text fills the
      // description area.
      if ((chargeMode == 0) && (this.tabIndex == 5))
      {
        GlGraphics.setDrawColor(-1);
        int[] noContentsPos = NativeUImanager.getPartsPosition("/ui/item.dat", "iw_desc_str");
        GlGraphics.drawText(ISFramework.getText("nocontents"), noContentsPos[0], noContentsPos[1]);
      }

      Item selectedItem = null;

      if (this.selectedIndex != -1)
      {
        if (this.selectedIndex < this.items.size())
        {
          selectedItem = this.items.get(this.selectedIndex);

          // The use label is lit only for an item that handleTouch() can act on: any item on the
          // equip tab, or item 10385 without fixed stats on other tabs.
          if (this.tabIndex == 3)
            GlGraphics.setDrawColor(-1);
          else if ((selectedItem.getItemId() == 10385) && (!selectedItem.isFixedStats()))
            GlGraphics.setDrawColor(-1);
          else
            GlGraphics.setDrawColor(-8947849);
        }
      }

      else {
        GlGraphics.setDrawColor(-8947849);
      }

      GlGraphics.drawTextCentered(buttonLabels[0], this.buttonPositions[0][0], this.buttonPositions[0][1]);

      if (this.tabIndex != 5)
      {
        n = selectedItem == null ? 0 : 1;

        if (this.selectedIndex != -1)
          GlGraphics.setDrawColor(-1);
        else
          GlGraphics.setDrawColor(-8947849);
        // n is 1 only when a row inside the list is selected. A bound item then shows the unlock
        // label; otherwise the lock label is shown.
        if ((n != 0) && (selectedItem.isBound()))
        {
          GlGraphics.drawTextCentered(buttonLabels[4], this.buttonPositions[3][0], this.buttonPositions[3][1]);
        }
        else
        {
          GlGraphics.drawTextCentered(buttonLabels[3], this.buttonPositions[3][0], this.buttonPositions[3][1]);
        }

        // With recycling on, an unsellable item shows the recycle label in place of discard.
        if (GameConfig.recycleEnabled == 1)
        {
          if (selectedItem != null)
          {
            if (selectedItem.isUnsellable()) {
              if ((selectedItem.isBound()) || (selectedItem.getSeed() == PlayerAvatar.getInstance().getEquipSlot7()) || (selectedItem.getSeed() == PlayerAvatar.getInstance().getEquipSlot6()) || (selectedItem.getSeed() == PlayerAvatar.getInstance().getEquipSlot3()) || (selectedItem.isFixedStats()))
              {
                GlGraphics.setDrawColor(-8947849);
              }
              else
                GlGraphics.setDrawColor(-1);

              GlGraphics.drawTextCentered(ISFramework.getText("recycle_change"), this.buttonPositions[2][0], this.buttonPositions[2][1]);

            }
            else
            {
              if (ItemInventory.getInstance().isSellable(selectedItem.getSeed()))
                GlGraphics.setDrawColor(-1);
              else
                GlGraphics.setDrawColor(-8947849);
              GlGraphics.drawTextCentered(buttonLabels[1], this.buttonPositions[2][0], this.buttonPositions[2][1]);
            }
          }
          else
          {
            GlGraphics.setDrawColor(-8947849);
            GlGraphics.drawTextCentered(buttonLabels[1], this.buttonPositions[2][0], this.buttonPositions[2][1]);
          }
        }
        else
        {
          if ((selectedItem != null) && (ItemInventory.getInstance().isSellable(selectedItem.getSeed())))
            GlGraphics.setDrawColor(-1);
          else
            GlGraphics.setDrawColor(-8947849);
          GlGraphics.drawTextCentered(buttonLabels[1], this.buttonPositions[2][0], this.buttonPositions[2][1]);
        }

        // The organize label is always drawn greyed.
        GlGraphics.setDrawColor(-8947849);
        GlGraphics.drawTextCentered(buttonLabels[2], this.buttonPositions[1][0], this.buttonPositions[1][1]);
      }
      else
      {
        GlGraphics.setDrawColor(-8947849);
        GlGraphics.drawTextCentered(buttonLabels[3], this.buttonPositions[3][0], this.buttonPositions[3][1]);

        GlGraphics.drawTextCentered(buttonLabels[1], this.buttonPositions[2][0], this.buttonPositions[2][1]);

        GlGraphics.drawTextCentered(buttonLabels[2], this.buttonPositions[1][0], this.buttonPositions[1][1]);
      }

      GlGraphics.setDrawColor(-1);

      // On tabs 0 to 4 this inventory-wide count is drawn against the capacity, for example
      // 37/100.
      int itemNum = ItemInventory.getInstance().getItemCount();
      switch (this.tabIndex)
      {
      case 0:
        GlGraphics.drawTextCentered(tabLabels[0], this.partPositions[17][0], this.partPositions[17][1]);

        break;
      case 1:
        GlGraphics.drawTextCentered(tabLabels[1], this.partPositions[18][0], this.partPositions[18][1]);

        break;
      case 2:
        GlGraphics.drawTextCentered(tabLabels[2], this.partPositions[19][0], this.partPositions[19][1]);

        break;
      case 3:
        GlGraphics.drawTextCentered(tabLabels[3], this.partPositions[20][0], this.partPositions[20][1]);

        break;
      case 4:
        GlGraphics.drawTextCentered(tabLabels[4], this.partPositions[21][0], this.partPositions[21][1]);

        break;
      case 5:
        this.icon.draw();
        GlGraphics.drawTextCentered(tabLabels[5], this.partPositions[22][0], this.partPositions[22][1]);

        // On the charge tab the dialog is drawn here whenever the state is not 0. In state 0 only
        // the list size is shown, not count/capacity, and itemNum is then zeroed.
        if (this.state != 0)
        {
          this.dialog.draw();
        }
        else {
          itemNum = this.items.size(); GlGraphics.drawTextRight("" + itemNum, this.partPositions[16][2], this.partPositions[16][1]);
          itemNum = 0;
        }
        break;
      }

      if (this.tabIndex != 5) {
        GlGraphics.drawTextRight(itemNum + "/" + ItemInventory.getInstance().getCapacity(), this.partPositions[16][2], this.partPositions[16][1]);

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
        this.dialog.draw();

        break;
      case 7:
        this.dialog.draw();

        break;
      case 10:
        this.dialog.draw();
        break;
      }
    }
  }

  /**
   * Routes input by state. States 0 and 99 go to handleTouch(), and states 2, 5, 7 and 10 let the
   * dialog take touches. The waiting states 3, 4 and 6 ignore input until update() moves on.
   */
  public final void processInput()
  {
    switch (this.state)
    {
    case 0:
      this.handleTouch();
      break;
    case 1:
      break;
    case 5:
      this.dialog.processTouch();
      break;
    case 6:
      break;
    case 7:
      this.dialog.processTouch();
      break;
    case 10:
      this.dialog.processTouch();
      break;
    case 2:
      this.dialog.processTouch();
      break;
    case 3:
    case 4:
      break;
    case 99:
      this.handleTouch();
      break;
    default:
      break;
    }
  }

  @Override
  public final void onExit()
  {
  }

  /**
   * Advances the current state once per frame. States 0 and 99 reload the tab's list, dialog
   * states act on the choice once it is decided, and network states poll a status. At the end the
   * scroll controller always receives the final list size.
   */
  public final void update()
  {
    int tab;
    SharedPreferences prefs;
    switch (this.state)
    {
    case 0:
    case 99:
      switch (this.tabIndex) {
        case 0:
          // The list is fetched again every frame, so inventory changes appear without any
          // explicit refresh.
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
          if (this.state == 0)
          {
            this.showInfoPage = false;
          }
          // Without chargeMode 1 the current list is emptied in place, so the charge tab shows no
          // rows.
          if (chargeMode == 1)
          {
            this.items = ItemInventory.getInstance().getPendingItems();
            break;
          }
          this.items.clear();
          break;
        default:
          this.items = ItemInventory.getInstance().getCategoryItems(0);
      }
      break;
    case 2:
      this.dialog.update();
      if (this.dialog.isDecided())
      {
        if (this.dialog.getResult() == 0)
        {
          // Uses the selection made when the dialog opened. handleTouch() does not run in state 2,
          // so the selection cannot change meanwhile.
          Item target = this.items.get(this.selectedIndex);

          ItemInventory.getInstance();
          ItemInventory.disposeItem(target);

          this.dialog.reset();
          this.dialog.showMessage(new String[] { ISFramework.getText("Breaking"), ISFramework.getText("please_wait_alittle") });

          this.timeoutCounter = 0;
          // State 3 lasts a single frame. The next update() resets item state, reloads the list
          // and returns to state 0.
          this.state = 3;
        }
        else
        {
          this.state = 0;
        }
      }
      break;
    case 3:
      this.dialog.update();

      NativeConnection.ItemStateInit();
      this.state = 0;

      tab = this.tabIndex;

      Vector<Item> refreshed = new Vector<Item>();

      switch (tab)
      {
      case 0:
        refreshed = ItemInventory.getInstance().getCategoryItems(0);
        break;
      case 1:
        refreshed = ItemInventory.getInstance().getCategoryItems(1);
        break;
      case 2:
        refreshed = ItemInventory.getInstance().getCategoryItems(2);
        break;
      case 3:
        refreshed = ItemInventory.getInstance().getCategoryItems(3);
        break;
      case 4:
        refreshed = ItemInventory.getInstance().getCategoryItems(4);
        break;
      case 5:
        // state was set to 0 just above, so this branch always turns the info page off.
        if (this.state == 0)
        {
          this.showInfoPage = false;
        }
        if (chargeMode == 1)
        {
          refreshed = ItemInventory.getInstance().getPendingItems();
          break;
        }
        refreshed.clear();
        break;
      default:
        refreshed = ItemInventory.getInstance().getCategoryItems(0);
      }

      this.items = refreshed;

      this.selectedIndex = -1;
      this.scrollController.resetSelection();

      this.dialog.reset();
      break;
    case 4:
      this.dialog.update();
      this.items.clear();

      // On status 0 the charge list is loaded, chargeRequested blocks any further request, and the
      // screen returns to state 0. Any other status keeps the screen waiting.
      if (NativeConnection.getChargeItemNetStatus() == 0)
      {
        NativeConnection.loadChargeItemList();
        this.showInfoPage = false;
        this.chargeRequested = true;
        this.state = 0;
      }
      else
      {
        // Frame deltas add up. Once they pass 5000, the player sees a timeout line and the count
        // restarts, while the wait continues.
        this.timeoutCounter += (int)FrameClock.getFrameDelta();

        if (this.timeoutCounter > 5000)
        {
          this.timeoutCounter = 0;
          ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("timeouted_signal"));
        }
      }
      break;
    case 5:
      this.dialog.update();
      if (this.dialog.isDecided())
      {
        if (this.dialog.getResult() == 0)
        {
          // The request carries only the item id of chargeItem. The selection is cleared straight
          // away, because the list is replaced once the use completes.
          NativeConnection.sendChargeItemUse(this.chargeItem.getItemId());
          this.selectedIndex = -1;
          this.scrollController.resetSelection();
          this.dialog.reset();
          this.dialog.showMessage(new String[] { "", ISFramework.getText("used_check"), "" });

          this.timeoutCounter = 0;
          this.state = 6;
        }
        else
        {
          this.state = 0;
        }
      }
      break;
    case 6:
      this.dialog.update();

      // On status 0 the use is reported in chat and chargeItem is replaced. A status of -1 neither
      // reports nor advances the timeout count.
      if (NativeConnection.getChargeItemNetStatus() == 0)
      {
        ChatLogView.getInstance().addMessage(11, 0, "<" + this.chargeItem.getNameWithRefine() + ">" + ISFramework.getText("syounari_used") + "aaaaaaaaaaaaa");

        this.chargeItem = new Item();
      }

      else if (NativeConnection.getChargeItemNetStatus() != -1)
      {
        this.timeoutCounter += (int)FrameClock.getFrameDelta();

        if (this.timeoutCounter > 5000)
        {
          this.timeoutCounter = 0;
          ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("timeouted_signal"));
        }
      }
      break;
    case 7:
      this.dialog.update();

      if (this.dialog.isDecided())
      {
        if (this.dialog.getResult() == 0)
        {
          // Combat is checked again, because it may have started while the confirm dialog was
          // open.
          if (MonsterManager.getInstance().hasAttacking())
          {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getText("cant_logout_when_fight"));
            this.state = 0;
          }
          else
          {
            this.state = 8;

            // The native layout is released before the web view scene takes over, and state 8
            // keeps draw() from using the deleted parts.
            unload();

            SceneManager.getInstance().changeSceneWithName(new WebViewScene(3), ISFramework.getText("connecting"));
          }
        }
        else
        {
          this.state = 0;
        }
      }
      break;
    case 10:
      this.dialog.update();

      if (this.dialog.isDecided())
      {
        // Only the first choice stores the flag and moves to page 77.
        if (this.dialog.getResult() == 0)
        {
          prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);

          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("RECYCLE_DIALOG", true);
          // commit() writes the preference synchronously, so the flag is saved before the page
          // changes.
          editor.commit();

          MenuRouter.setPage(77);
          this.state = 0;
        }
      }
      break;
    }

    // Runs after every state branch, so the scroll range follows lists that were replaced or
    // cleared this frame.
    this.scrollController.updateItemCount(this.items.size());
  }

  /**
   * Deletes the native layout that load() created. load() has to run again before this screen can
   * be drawn.
   */
  @Override
  public final void unload()
  {
    NativeUImanager.deleteSsaFile("/ui/item.dat");
  }

  /**
   * Returns the row at selectedIndex without any check. Callers need a selection that lies within
   * the current list.
   */
  public final Item getSelectedItem()
  {
    return this.items.get(this.selectedIndex);
  }
}
