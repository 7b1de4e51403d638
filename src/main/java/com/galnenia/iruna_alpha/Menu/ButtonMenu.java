/*
 * Shows a five-button menu from a layout file, with a text label over each button, and turns taps
 * into a select-then-confirm choice. loadLayout must run before draw, because it loads the layout
 * and fills the label positions that draw reads. handleInput records the button a touch goes down
 * on. On release over that same button it either selects the button or, if the button is already
 * selected, reports a confirmation.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class ButtonMenu
{
   /**
    * Index i of buttonCenterIds, menuLabelKeys and buttonHitIds all refer to the same button, so
    * the three arrays must stay the same length.
    */
   private static final String[] buttonCenterIds = { "button_center0", "button_center1", "button_center2", "button_center3", "button_center4" };
   /**
    * Holds the texts that getText returns, resolved once when the class loads, rather than the
    * keys themselves.
    */
   private static final String[] menuLabelKeys = { ISFramework.getText("normal"), ISFramework.getText("login"), ISFramework.getText("level"), ISFramework.getText("job"), ISFramework.getText("back") };
   private static final String[] buttonHitIds = { "button_hit0", "button_hit1", "button_hit2", "button_hit3", "button_hit4" };
   /**
    * Index of the highlighted button, or -1 for none; each loadLayout sets it back to -1.
    */
   int selectedIndex;
   /**
    * Button the current touch went down on, or -1 for none; it is kept across calls, so a press
    * and its release can arrive in different calls.
    */
   private int pressedIndex;
   /**
    * One x,y pair per button: x is at index 2i and y at 2i+1.
    */
   private int[] buttonPositions;

   public ButtonMenu()
   {
      this.buttonPositions = new int[ 2 * buttonCenterIds.length ];
      this.pressedIndex = -1;
   }

   public final void loadLayout()
   {
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, GuildMenu.commandSsaFiles[0], GuildMenu.partsFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, GuildMenu.commandSsaFiles[0], GuildMenu.partsFiles[1]);
      NativeUImanager.setPosition(GuildMenu.commandSsaFiles[0], 350, 100);
      NativeUImanager.gotoFrame(GuildMenu.commandSsaFiles[0], 3);
      // The font size is set before measuring, so the widths match the size draw uses.
      GlGraphics.setFontSize(GuildMenu.buttonHeight);
      // Labels are centred horizontally on each button's centre part
      for (int i = 0; i < buttonCenterIds.length; i++)
      {
         int[] position = NativeUImanager.getPartsPosition(GuildMenu.commandSsaFiles[0], buttonCenterIds[i]);
         // For example, a centre x of 400 and a label width of 60 give a label x of 370.
         this.buttonPositions[i * 2] = (int)(position[0] - GlGraphics.measureText(menuLabelKeys[i]) / 2.0F);
         this.buttonPositions[i * 2 + 1] = position[1];
      }
      this.selectedIndex = -1;
   }

   public final void draw()
   {
      NativeUImanager.drawSsaOne(GuildMenu.commandSsaFiles[0]);
      GlGraphics.setFontSize(GuildMenu.buttonHeight);
      for (int i = 0; i < menuLabelKeys.length; i++)
      {
         // Only the selected label is drawn in colour -1; every other label uses -6515564.
         if (this.selectedIndex == i)
            GlGraphics.setDrawColor(-1);
         else
            GlGraphics.setDrawColor(-6515564);
         GlGraphics.drawText(menuLabelKeys[i], this.buttonPositions[i * 2], this.buttonPositions[i * 2 + 1]);
      }
   }

   /**
    * Returns true only when a release confirms the button that is already selected; a first
    * matching release just selects the button and the call returns false.
    */
   public final boolean handleInput()
   {
      boolean selected = false;
      int pressed = -1;
      // The returned count covers both halves of each name/event pair in partNames, so the loop
      // steps by 2.
      int count = NativeUImanager.updateTouchParts(GuildMenu.commandSsaFiles[0]);
      for (int i = 0; i < count; i += 2)
      {
         String name = NativeUImanager.partNames[i];
         // A press on a hit part stores that part's button index for the later release.
         if (NativeUImanager.partNames[i + 1].equals("DOWN"))
         {
            for (int j = 0; j < buttonHitIds.length; j++)
               if (name.equals(buttonHitIds[j]))
                  this.pressedIndex = j;
         }
         else
         {
            if (!NativeUImanager.partNames[i + 1].equals("UP"))
               continue;
            // Every part under the finger reports the same release, so the press is taken once.
            if (this.pressedIndex != -1)
            {
               pressed = this.pressedIndex;
               this.pressedIndex = -1;
            }
            for (int j = 0; j < buttonHitIds.length; j++)
            {
               if (!name.equals(buttonHitIds[j]))
                  continue;
               // Every release over a hit part is consumed, even one that does not match the
               // press.
               ISFramework.consumeTouch(i);
               // The release must be on the button where the press began. pressedIndex is
               // cleared on every release, so a press counts for one release only.
               if (pressed != j)
                  continue;
               // A second release on the already selected button confirms it
               if (this.selectedIndex == j)
               {
                  selected = true;
                  return selected;
               }
               this.selectedIndex = j;
            }
         }
      }
      return selected;
   }
}
