/*
 * Runs the island cultivation menu for one planted slot as a numbered state machine, so the player
 * can water, harvest or discard a plant. The caller must call init first, then update, handleInput
 * and draw each frame, and clearResources to unload the layout. update first does one-time entry
 * work (UI frame, dialog, camera transition) whenever state differs from lastState. It then runs
 * the per-state logic and reacts to dialog answers, so a state set during one update only takes
 * effect on the next. Actions go to CultivationManager through setPhase and are confirmed in state
 * 12 by polling NativeConnection; that leads to a result dialog, the parsed harvest list, or a
 * failure dialog on timeout. Closing the menu refreshes the target island object, sets camera mode
 * 6 and resets CultivationPlateScreen to state 0.
 */
package com.galnenia.iruna_alpha.cultivation;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.avatar.D4DModel;
import com.galnenia.iruna_alpha.gl.Vector3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class CultivationMenu
{
  /**
   * Index 0 is loaded as the layout's parts file and index 1 is added as its bitmap file, both in
   * init.
   */
  private static final String[] csPartsFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };

  /**
   * Requested state; update compares it with lastState to decide when to run entry actions.
   */
  private int state;
  /**
   * State whose entry actions have already run; the per-state logic, draw and handleInput all
   * switch on this value rather than on state.
   */
  private int lastState;
  private int frameIndex;
  /**
   * Countdown for the watering animation, reduced by the frame delta once the camera transition
   * has finished.
   */
  private int waitTimer;
  /**
   * Scroll bar offset; update resets it to 0 every frame unless scrollStep is 5.
   */
  int scrollY = 84;
  boolean scrollDirty = false;
  /**
   * Only the value 5 keeps the scroll bar visible; any other value collapses it in update.
   */
  int scrollStep;
  private D4DModel plantModel;
  private MessageDialog dialog;
  /**
   * Display rows for the harvest result screen, with each stack holding at most 99.
   */
  private Vector<HarvestItem> harvestItems;
  /**
   * Index of the first harvest row drawn on the result screen.
   */
  int listOffset;
  private int cultivationIndex;
  /**
   * Network wait budget for state 12, measured in frame-delta units and re-armed to 5000 after a
   * timeout.
   */
  private int timeoutCounter;

  /**
   * Unloads the layout that init loads, so init must run again before the menu is used.
   */
  public static void clearResources()
  {
    NativeUImanager.deleteSsaFile("/ui/island/island_cultivation_menu.dat");
  }

  /**
   * Draws up to five harvest rows, a quantity total and the OK label, all positioned from named
   * parts of the layout.
   */
  private void drawHarvestResult()
  {
    int[][] arriNamePos = new int[5][4];
    for (int i = 0; i < 5; i++) {
      arriNamePos[i] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "itemName" + i);
    }
    int[][] arriCountPos = new int[5][4];
    for (int i = 0; i < 5; i++) {
      arriCountPos[i] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "item_qty_str" + i);
    }

    int[][] arriSumPos = new int[3][4];
    arriSumPos[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "iw_desc_str");
    arriSumPos[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "colon");
    arriSumPos[2] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "sum");

    int[] aiUseButtonPos = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "iw_use_center");
    int[] aiTextPos = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "page_center");
    GlGraphics.drawTextCentered(ISFramework.getString("harvest_now"), aiTextPos[0], aiTextPos[1]);

    int itemCount = harvestItems.size();
    int countSum = 0;
    // Only five rows fit, so the total counts only the rows drawn, not the whole list. For
    // example, with 7 stacks and listOffset 0, rows 0–4 are drawn and summed.
    for (int j = 0; j < itemCount; j++)
    {
      if (j >= 5) {
        break;
      }
      HarvestItem localHarvestItem = harvestItems.get(listOffset + j);
      GlGraphics.drawText(localHarvestItem.name, arriNamePos[j][0], arriNamePos[j][1]);
      countSum += localHarvestItem.count;
      // "%1$5d" right-aligns the number in five characters, so 42 is drawn as three spaces
      // followed by 42.
      GlGraphics.drawTextCentered(String.format("%1$5d", new Object[] { Integer.valueOf(localHarvestItem.count) }), arriCountPos[j][0], arriCountPos[j][1]);
    }

    // The label is right-aligned to the part's third coordinate, so it ends where the colon part
    // begins.
    GlGraphics.drawTextRight(ISFramework.getString("harvest_number"), arriSumPos[0][2], arriSumPos[0][1]);
    GlGraphics.drawTextCentered("：", arriSumPos[1][0], arriSumPos[1][1]);
    GlGraphics.drawTextCentered(String.format("%1$5d", new Object[] { Integer.valueOf(countSum) }), arriSumPos[2][0], arriSumPos[2][1]);

    GlGraphics.drawTextCentered(ISFramework.getString("ok"), aiUseButtonPos[0], aiUseButtonPos[1]);
  }

  /**
   * Draws the watering, harvest and discard labels on parts cultivation_center0–2, in the same
   * order as the hit areas used by handleInput.
   */
  private static void drawCenterButtons()
  {
    String[] containerArr = { ISFramework.getString("cultivation_menu_str_watering"), ISFramework.getString("cultivation_menu_str_harvest"), ISFramework.getString("cultivation_menu_str_discard") };

    int[][] arriButtonPos = new int[3][4];
    for (int i = 0; i < arriButtonPos.length; i++) {
      arriButtonPos[i] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "cultivation_center" + i);
    }
    // Font size is the first button part's fourth coordinate minus its second, and all three
    // labels use it.
    GlGraphics.setFontSize(arriButtonPos[0][3] - arriButtonPos[0][1]);
    for (int i = 0; i < arriButtonPos.length; i++)
      GlGraphics.drawTextCentered(containerArr[i], arriButtonPos[i][0], arriButtonPos[i][1]);
  }

  /**
   * Opens the dialog for the current state after clearing any earlier content. States 2, 6, 8, 10
   * and 12 show nothing here, and 10 and 14 open their dialogs from handleInput instead.
   */
  private void showStateDialog()
  {
    this.dialog.reset();
    this.dialog.clear();
    switch (this.state)
    {
    case 1:
      this.dialog.show(new String[] { "", ISFramework.getString("watering_start") }, ISFramework.getString("yes"), ISFramework.getString("no"));
      break;
    case 3:
      this.dialog.show(new String[] { "", ISFramework.getString("watering_end") }, ISFramework.getString("ok"));
      break;
    case 4:
      CultivationPlant plantEntry = CultivationManager.getInstance().findEntry(CultivationManager.getInstance().getTargetSlot());
      if (plantEntry == null)
      {
        // With no plant entry, nothing can be harvested, so the menu falls back to the main state.
        this.state = 0;
      }
      else
      {
        short harvestCount = plantEntry.getCount();
        // The harvest count picks a wording bucket: below 2 is few, below 5 is little, below 10 is
        // normal, otherwise many. For example, a count of 7 selects harvest_num_normal.
        String amountText = harvestCount < 2 ? ISFramework.getString("harvest_num_few") : harvestCount < 5 ? ISFramework.getString("harvest_num_little") : harvestCount < 10 ? ISFramework.getString("harvest_num_normal") : ISFramework.getString("harvest_num_many");

        this.dialog.show(new String[] { "", amountText }, ISFramework.getString("yes"), ISFramework.getString("no"));
      }
      break;
    case 5:
      this.dialog.show(new String[] { "", ISFramework.getString("harvest_end") }, ISFramework.getString("ok"));
      break;
    case 7:
      this.dialog.show(new String[] { "", ISFramework.getString("discard_start") }, ISFramework.getString("yes"), ISFramework.getString("no"));
      break;
    case 9:
      this.dialog.show(new String[] { "", ISFramework.getString("discard_end") }, ISFramework.getString("ok"));
      break;
    case 11:
      // The withered-plant check shows three lines and passes two colour values alongside the yes
      // and no buttons.
      this.dialog.openChoicesWithColors(new String[] { ISFramework.getString("discard_wither_check1"), ISFramework.getString("discard_wither_check2"), ISFramework.getString("discard_wither_check3") }, ISFramework.getString("yes"), ISFramework.getString("no"), new int[] { -65536, -65536 });
      break;
    case 13:
      this.dialog.show(new String[] { "", ISFramework.getString("cultivation_com_fail") }, ISFramework.getString("ok"));
      break;
    case 2:
    case 6:
    case 8:
    case 10:
    case 12:
    }
  }

  /**
   * Resets the state machine to the main menu and loads the layout at frame 2. It creates the
   * dialog and the watering plant model, which is offset down, stretched vertically and animated
   * at speed 16.
   */
  public final void init()
  {
    this.state = 0;
    this.lastState = 0;
    this.frameIndex = 2;

    NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_cultivation_menu.dat", csPartsFiles[0], 1.0F);
    NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_cultivation_menu.dat", csPartsFiles[1]);
    NativeUImanager.gotoFrame("/ui/island/island_cultivation_menu.dat", this.frameIndex);

    this.dialog = new MessageDialog();
    this.dialog.reset();
    this.dialog.clear();

    this.plantModel = new D4DModel();
    this.plantModel.loadZip("land/pack_33.zip", "pack_33/plant_water.d4d");
    this.plantModel.setOffset(new Vector3(0.0F, -1.6F, 0.0F));
    this.plantModel.setScale2(new Vector3(0.5F, 1.3F, 0.5F));
    this.plantModel.setSpeed(16);

    this.waitTimer = 0;
    this.harvestItems = new Vector<>();
    this.scrollStep = 0;
    this.scrollY = 84;
    this.listOffset = 0;
    // Gives state 12 a budget of 5000 frame-delta units before it reports a communication failure.
    this.timeoutCounter = 5000;
  }

  /**
   * Advances the menu by one frame. It returns false only when the main menu finds no plant entry
   * for the target slot, which tells the caller to close the menu.
   */
  public final boolean update()
  {
    // Re-read each frame so that both update and draw follow the slot CultivationManager currently
    // targets.
    this.cultivationIndex = CultivationManager.getInstance().getTargetSlot();
    // Unless scrollStep is 5, the scroll bar parts are scaled to zero height and the list starts
    // at the top.
    if (5 != this.scrollStep)
    {
      NativeUImanager.changePosition("/ui/island/island_cultivation_menu.dat", "iw_scroll_ber", 0, 0);
      NativeUImanager.changeScale("/ui/island/island_cultivation_menu.dat", "iw_scroll_top", 1.0F, 0.0F);
      NativeUImanager.changeScale("/ui/island/island_cultivation_menu.dat", "iw_scroll_ber", 1.0F, 0.0F);
      NativeUImanager.changeScale("/ui/island/island_cultivation_menu.dat", "iw_scroll_end", 1.0F, 0.0F);

      this.scrollY = 0;
      this.listOffset = 0;
    }
    // Moves the scroll bar to scrollY once, then clears the flag so it is not moved again every
    // frame.
    if (this.scrollDirty)
    {
      NativeUImanager.changePosition("/ui/island/island_cultivation_menu.dat", "iw_scroll_ber", 0, this.scrollY);
      this.scrollDirty = false;
    }

    // Entering a new state: choose the UI frame and open the matching dialog
    if (this.state != this.lastState)
    {
      switch (this.state)
      {
      case 1:
      case 3:
      case 4:
      case 7:
      case 9:
      case 13:
        this.frameIndex = 1;

        showStateDialog();
        break;
      case 2:
      {
        this.frameIndex = 1;

        // The watering animation plays for 2000 frame-delta units after the camera arrives; see
        // state 2 below.
        this.waitTimer = 2000;

        int x = IslandManager.getInstance().getMenuX();
        int y = IslandManager.getInstance().getMenuY();
        // The camera looks at a point 1.75 above the terrain height at the menu cell, centred in
        // x. The eye sits 3.15 higher than that and 5 cells further along y.
        float z = IslandManager.getInstance().getTexture().getHeightAtCell(x, y, true) + 1.75f;

        Vector3 posTarget = new Vector3(x + 0.5F, z, y + 1.2F);
        Vector3 posEye = new Vector3(x + 0.5F, z + 3.15F, y + 5);
        Vector3 posAt = new Vector3(x + 0.5F, z + 0.65F, y + 3);
        IslandStore.getStore().setFixedView(true);
        IslandStore.getStore().startTransition(posEye, posAt, posTarget, posTarget, 8);
        break;
      }
      case 5:
        this.frameIndex = 1;

        showStateDialog();
        break;
      case 6:
        this.frameIndex = 5;
        break;
      default:
        break;
      }
      // States without a case here, such as 10, 11 and 14, keep the previous frame index but are
      // still recorded in lastState.
      NativeUImanager.gotoFrame("/ui/island/island_cultivation_menu.dat", this.frameIndex);
      this.lastState = this.state;
    }

    switch (this.lastState)
    {
    case 0:
    {
      // Runs every frame on the main menu, so a plant entry that disappears closes the menu right
      // away.
      CultivationPlant plantEntry = CultivationManager.getInstance().findEntry(this.cultivationIndex);
      if (plantEntry == null)
      {
        IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getTargetId()).refresh();
        IslandStore.getStore().setCameraMode(6, -1);
        return false;
      }
      // A withered plant can only be discarded
      if (plantEntry.getState() == 4)
      {
        // Because lastState stays 0 until the next update, the entry switch then finds no case for
        // 11 and only re-applies frame 1.
        this.frameIndex = 1;
        this.state = 11;
        showStateDialog();
      }
      else
      {
        this.frameIndex = 2;
      }
      NativeUImanager.gotoFrame("/ui/island/island_cultivation_menu.dat", this.frameIndex);
      break;
    }
    case 2:
      // The watering wait only starts after the camera transition ends; after that, phase 2 is
      // requested and the menu waits for the network.
      if (!IslandStore.getStore().isTransitionActive())
      {
        this.plantModel.updateAnimation();
        if (this.waitTimer > 0)
        {
          // The timer can go below zero; any value of 0 or less ends the wait on the next frame.
          this.waitTimer = (int)((float)this.waitTimer - (float)FrameClock.getFrameDelta());
          break;
        }
        CultivationManager.getInstance().setPhase(2);
        this.state = 12;
      }
      break;
    case 8:
      // Discard needs no animation: phase 4 is requested and the menu waits in state 12 at once.
      CultivationManager.getInstance().setPhase(4);
      this.state = 12;
      break;
    case 12:
      // A native result of 0 means the pending request has finished; the manager's net state then
      // tells which action completed.
      if (NativeConnection.getCultivationNetState(CultivationManager.getInstance().getNetState()) == 0)
      {
        switch (CultivationManager.getInstance().getNetState())
        {
        case 3:
          // Watering done: the target's flags are updated and the watering-end dialog follows.
          CultivationManager.getInstance().updateTargetFlags();
          this.state = 3;
          break;
        case 4:
          CultivationManager.getInstance().completeActions();
          try
          {
            byte[] harvestData = NativeConnection.getHarvestList();
            ByteArrayInputStream bais = new ByteArrayInputStream(harvestData);
            DataInputStream dis = new DataInputStream(bais);

            // The harvest buffer holds an int entry count followed by pairs of an int item id and
            // a short quantity.
            int entryCount = NativeConnection.readIntValue(dis);
            for (int j = 0; j < entryCount; j++)
            {
              boolean found = false;
              int itemId = NativeConnection.readIntValue(dis);
              short count = NativeConnection.readShort(dis);
              // A pair with both the item id and the count at 0 ends the list before entryCount is
              // reached.
              if ((itemId == 0) && (count == 0))
                break;
              ItemData gItem = NativeConnection.getItem(itemId);
              int mergedCount = 0;
              // Merge into an existing stack of the same item that is not yet full
              int total = CultivationManager.getInstance().getHarvestList().size();
              // Finds the first stack of the same item that holds fewer than 99. It removes that
              // stack so it can be re-added below with the merged total.
              for (int n = 0; n < total; n++)
              {
                CultivationPlant entry = CultivationManager.getInstance().getHarvestList().get(n);
                if ((entry.getItemId() != itemId) || (entry.getBonus() >= 99))
                  continue;
                found = true;
                mergedCount = entry.getBonus() + count;
                CultivationManager.getInstance().getHarvestList().remove(n);
                break;
              }

              // Stacks hold at most 99 items each
              if (!found)
              {
                // A new item is split into stacks of 99 in both lists. For example, a count of 250
                // gives 99, 99 and 52.
                if (count > 99)
                {
                  while (count > 99)
                  {
                    HarvestItem item = new HarvestItem(this, itemId, (short)99, gItem.name, (byte)0);
                    harvestItems.add(item);

                    CultivationPlant entry = new CultivationPlant();
                    entry.setItemId(item.itemId);
                    entry.setBonus((short)99);
                    CultivationManager.getInstance().getHarvestList().add(entry);
                    count -= 99;
                  }
                }
                HarvestItem item = new HarvestItem(this, itemId, count, gItem.name, (byte)0);
                harvestItems.add(item);

                CultivationPlant entry = new CultivationPlant();
                entry.setItemId(item.itemId);
                entry.setBonus(count);
                CultivationManager.getInstance().getHarvestList().add(entry);
              }
              else if (mergedCount > 99)
              {
                while (mergedCount > 99)
                {
                  CultivationPlant entry = new CultivationPlant();
                  entry.setItemId(itemId);
                  entry.setBonus((short)99);
                  CultivationManager.getInstance().getHarvestList().add(entry);
                  mergedCount -= 99;
                }
                CultivationPlant entry = new CultivationPlant();
                entry.setItemId(itemId);
                entry.setBonus((short)mergedCount);
                CultivationManager.getInstance().getHarvestList().add(entry);

                if (count > 99)
                {
                  while (count > 99)
                  {
                    HarvestItem item = new HarvestItem(this, itemId, (short)99, gItem.name, (byte)0);
                    harvestItems.add(item);
                    count -= 99;
                  }
                  HarvestItem item = new HarvestItem(this, itemId, count, gItem.name, (byte)0);
                  harvestItems.add(item);
                }
                else
                {
                  HarvestItem item = new HarvestItem(this, itemId, count, gItem.name, (byte)0);
                  harvestItems.add(item);
                }
              }
              else
              {
                // A merged total of 99 or less replaces the removed stack with a single stack; the
                // display still splits the new count.
                CultivationPlant entry = new CultivationPlant();
                entry.setItemId(itemId);
                entry.setBonus((short)mergedCount);
                CultivationManager.getInstance().getHarvestList().add(entry);

                if (count > 99)
                {
                  while (count > 99)
                  {
                    HarvestItem item = new HarvestItem(this, itemId, (short)99, gItem.name, (byte)0);
                    harvestItems.add(item);
                    count -= 99;
                  }
                  HarvestItem item = new HarvestItem(this, itemId, count, gItem.name, (byte)0);
                  harvestItems.add(item);
                }
                else
                {
                  HarvestItem item = new HarvestItem(this, itemId, count, gItem.name, (byte)0);
                  harvestItems.add(item);
                }
              }
            }
          }
          catch (IOException e)
          {
            CrashReporter.reportException(e);
          }
          // The harvest-end dialog follows even after a read error, showing whatever rows were
          // parsed before it.
          this.state = 5;
          break;
        case 5:
          // Discard confirmed: the manager finishes the removal and the discard-end dialog
          // follows.
          CultivationManager.getInstance().completeHarvest();
          this.state = 9;
          break;
        default:
          break;
        }
      }
      else
      {
        // While the request is pending, the budget shrinks by the frame delta. At 0 or below, the
        // native state for this request is set back to 0 and the failure dialog opens.
        this.timeoutCounter = ((int)(this.timeoutCounter - FrameClock.getFrameDelta()));
        if (this.timeoutCounter <= 0)
        {
          this.state = 13;
          NativeConnection.setCultivationNetState(0, CultivationManager.getInstance().getNetState());
          this.timeoutCounter = 5000;
        }
      }
      break;
    default:
      break;
    }

    // Result 0 is the confirming answer and moves the flow forward. Result 1 returns to the main
    // menu, except in state 11, where it closes the menu in the switch below.
    if (this.dialog.isAnswered())
    {
      if (this.dialog.getResult() == 0)
      {
        switch (this.lastState)
        {
        case 1:
          this.state = 2;
          break;
        case 4:
          // Harvest confirmed: phase 3 is requested and the menu waits for the network.
          CultivationManager.getInstance().setPhase(3);
          this.state = 12;
          break;
        case 5:
          this.state = 6;
          break;
        case 7:
          this.state = 8;
          break;
        case 10:
          this.state = 0;
          break;
        case 11:
          this.state = 8;
          // The withered plant's state is reset before it is sent through the normal discard path
          // in state 8.
          CultivationManager.getInstance().findEntry(this.cultivationIndex).resetState((byte)-1);
          break;
        case 14:
          CultivationManager.getInstance().setPhase(3);
          this.state = 12;
          break;
        default:
          break;
        }
      }
      else if ((this.dialog.getResult() == 1) && (this.lastState != 11))
      {
        this.state = 0;
      }

    }

    // dialog.update runs after the answer checks above, so the switch below acts on the dialog's
    // state after this frame's update.
    this.dialog.update();
    switch (this.lastState)
    {
    // OK on the watering-end dialog releases the fixed camera, closes the menu, asks for fresh
    // cultivation data and resets the manager's net state.
    case 3:
      if ((this.dialog.isAnswered()) && (this.dialog.getResult() == 0))
      {
        IslandStore.getStore().setFixedView(false);
        IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getTargetId()).refresh();
        IslandStore.getStore().setCameraMode(6, -1);
        CultivationPlateScreen.setState(0);

        NativeConnection.requestCultivationData();
        CultivationManager.getInstance().setNetState((short)0);
      }
      break;
    case 9:
      if ((this.dialog.isAnswered()) && (this.dialog.getResult() == 0))
      {
        IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getTargetId()).refresh();
        IslandStore.getStore().setCameraMode(6, -1);
        CultivationPlateScreen.setState(0);
      }
      break;
    // In state 11, only the "no" answer closes the menu here; "yes" moved on to discard above.
    case 11:
      if ((this.dialog.isAnswered()) && (this.dialog.getResult() == 1))
      {
        IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getTargetId()).refresh();
        IslandStore.getStore().setCameraMode(6, -1);
        CultivationPlateScreen.setState(0);
      }
      break;
    case 13:
      if ((this.dialog.isAnswered()) && (this.dialog.getResult() == 0))
      {
        IslandStore.getStore().setFixedView(false);
        IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getTargetId()).refresh();
        IslandStore.getStore().setCameraMode(6, -1);
        CultivationPlateScreen.setState(0);
      }
      break;
    default:
      break;
    }
    // A key trigger is consumed here and only closes the menu from the main state; see
    // refreshAfterAction.
    if (KeyState.isTriggered())
    {
      KeyState.clearTriggered();
      refreshAfterAction();
    }
    return true;
  }

  /**
   * Draws the layout and the plant header, then the content for the current state. No layout or
   * header is drawn during the watering animation, which renders the plant model instead.
   */
  public final void draw()
  {
    if (this.lastState != 2)
    {
      int[][] arriResultPos = new int[4][4];
      for (int i = 0; i < arriResultPos.length; i++) {
        arriResultPos[i] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_menu.dat", "result_center" + i);
      }
      NativeUImanager.drawSsaOne("/ui/island/island_cultivation_menu.dat");
      GlGraphics.setDrawColor(-1);
      // A missing plant in draw switches the menu to the failure dialog and reports the slot index
      // and plant count.
      if (CultivationManager.getInstance().findPlant(this.cultivationIndex) == null)
      {
        this.state = 13;
        CrashReporter.reportExceptionWithNote(new Exception(), "CultivationStateDraw index= " + this.cultivationIndex + " Size = " + CultivationManager.getInstance().getPlants().size());
      }
      else
      {
        // The header is hidden on the harvest result screen, where drawHarvestResult uses the
        // space instead.
        if (this.lastState != 6)
        {
          GlGraphics.setFontSize(arriResultPos[0][3] - arriResultPos[0][1]);
          GlGraphics.drawTextCentered(ISFramework.getString("cultivation_elapsed_time"), arriResultPos[0][0], arriResultPos[0][1]);

          // The entry's level is shown as a whole number followed by the day-unit string.
          GlGraphics.drawTextCentered((int)CultivationManager.getInstance().findEntry(this.cultivationIndex).getLevel() + ISFramework.getString("cultivation_day"), arriResultPos[1][0], arriResultPos[1][1]);

          GlGraphics.drawTextCentered(ISFramework.getString("planted_seed"), arriResultPos[2][0], arriResultPos[2][1]);

          GlGraphics.drawTextCentered(CultivationManager.getInstance().findPlant(this.cultivationIndex).getName(), arriResultPos[3][0], arriResultPos[3][1]);
        }
      }
    }

    // State 10 keeps the main buttons visible under its notice dialog.
    switch (this.lastState)
    {
    case 0:
      drawCenterButtons();
      break;
    case 10:
      drawCenterButtons();
    }
    switch (this.lastState)
    {
    case 1:
    case 3:
    case 4:
    case 5:
    case 7:
    case 9:
    case 10:
    case 11:
    case 13:
    case 14:
      this.dialog.draw();
      break;
    // The plant model is drawn only once the camera transition has finished, which matches when
    // update starts animating it.
    case 2:
      if (!IslandStore.getStore().isTransitionActive()) {
        this.plantModel.render();
      }
      break;
    case 6:
      drawHarvestResult();
      break;
    case 8:
    case 12:
    }
  }

  /**
   * Turns touches into state changes on the main menu and on the harvest result screen. In the
   * dialog states it calls dismiss on an open dialog, and the answers are then read in update.
   */
  public final void handleInput()
  {
    int partCount;
    String partName;
    switch (this.lastState)
    {
    case 0:
      // partNames holds pairs of a part name and its touch action, so the loop steps by 2 and
      // reacts only to DOWN.
      partCount = NativeUImanager.updateTouchParts("/ui/island/island_cultivation_menu.dat");
      for (int i = 0; i < partCount; i += 2)
      {
        partName = NativeUImanager.partNames[i];
        if (NativeUImanager.partNames[(i + 1)].equals("DOWN"))
        {
          if (partName.equals("cultivation_hit0"))
          {
            ISFramework.setTouchIndex(i);
            // Watering is offered when the flag is neither 0 nor 2; otherwise a watering_no notice
            // opens in state 10.
            if ((CultivationManager.getInstance().findEntry(this.cultivationIndex).getFlag() != 0) && (CultivationManager.getInstance().findEntry(this.cultivationIndex).getFlag() != 2))
            {
              this.state = 1;
            }
            else
            {
              this.state = 10;
              this.dialog.reset();
              this.dialog.clear();
              this.dialog.show(new String[] { "", ISFramework.getString("watering_no") }, ISFramework.getString("ok"));
            }
          }
          else if (partName.equals("cultivation_hit1"))
          {
            ISFramework.setTouchIndex(i);
            // The harvest list may hold up to 28 stacks, or 27 when the plant id is 311.
            // Harvesting is allowed only when the flag is 2 or 3.
            int itemLimit = 28;

            if (CultivationManager.getInstance().findEntry(this.cultivationIndex).getPlantId() == 311)
              itemLimit = 27;
            if ((CultivationManager.getInstance().findEntry(this.cultivationIndex).getFlag() != 2) && (CultivationManager.getInstance().findEntry(this.cultivationIndex).getFlag() != 3))
            {
              this.state = 10;
              this.dialog.reset();
              this.dialog.clear();
              this.dialog.show(new String[] { "", ISFramework.getString("harvest_nothing") }, ISFramework.getString("ok"));
            }
            else if (CultivationManager.getInstance().getHarvestList().size() <= itemLimit)
            {
              this.state = 4;
            }
            else
            {
              // Over the limit, a three-line warning opens in state 14. Answering yes requests
              // phase 3 directly, so the amount dialog of state 4 is skipped.
              this.state = 14;
              this.dialog.reset();
              this.dialog.clear();
              this.dialog.show(new String[] { String.format(ISFramework.getString("harvest_list_limit1_param"), new Object[] { Integer.valueOf(itemLimit) }), ISFramework.getString("harvest_list_limit2"), ISFramework.getString("harvest_list_limit3") }, ISFramework.getString("yes"), ISFramework.getString("no"));
            }
          }
          else
          {
            if (!partName.equals("cultivation_hit2"))
              continue;
            ISFramework.setTouchIndex(i);
            this.state = 7;
          }
        }
      }
      break;
    // On the result screen, touching iw_use_hit closes the menu in the same way as the other exit
    // paths.
    case 6:
      partCount = NativeUImanager.updateTouchParts("/ui/island/island_cultivation_menu.dat");
      for (int i = 0; i < partCount; i += 2)
      {
        partName = NativeUImanager.partNames[i];
        if ((NativeUImanager.partNames[(i + 1)].equals("DOWN")) && 
          (partName.equals("iw_use_hit")))
        {
          ISFramework.setTouchIndex(i);
          IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getTargetId()).refresh();
          IslandStore.getStore().setCameraMode(6, -1);
          CultivationPlateScreen.setState(0);
        }
      }

      break;
    case 1:
    case 3:
    case 4:
    case 5:
    case 7:
    case 9:
    case 10:
    case 11:
    case 13:
    case 14:
      if (this.dialog.isOpen())
      {
        this.dialog.dismiss();
      }break;
    case 2:
    case 8:
    case 12:
     }
  }

  /**
   * Closes the menu only when it is on the main state; key triggers in any other state are
   * ignored.
   */
  public final void refreshAfterAction()
  {
    switch (this.lastState)
    {
    case 0:
      IslandManager2.getInstance().getObjectById(CultivationManager.getInstance().getTargetId()).refresh();
      IslandStore.getStore().setCameraMode(6, -1);
      CultivationPlateScreen.setState(0);
      break;
    default:
      break;
    }
  }

  /**
   * Lets callers check which state's entry actions last ran, for example to tell whether the main
   * menu is showing.
   */
  public final int getLastState()
  {
    return this.lastState;
  }
}
