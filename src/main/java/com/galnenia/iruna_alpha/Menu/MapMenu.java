/*
 * Shows the field map screen: load reads the native map layout, fits a square map area into it and
 * hands that area to FieldMapManager. draw paints the map and its texts each frame, and unload
 * frees the layout and has FieldMapManager update its layout. The static toggleMapDraw switches
 * map drawing when the map button is touched and saves the choice.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.field.FieldMapManager;

public final class MapMenu extends MenuScreen {
   static final String[] mapFiles = new String[]{"/ui/map.dat"};
   static final String[] mapPartFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   int mapX;
   int mapY;
   int mapSize;
   private int currentState;
   private int nextState;
   private int[][] centerPositions;
   private int[][] strPositions;

   public static void toggleMapDraw() {
      // partNames holds name and action pairs, so count is walked in steps of 2 and the pair's
      // first index is the touch consumed.
      int count = NativeUImanager.updateTouchParts(mapFiles[0]);
      if (count != 0) {
         for (int index = 0; index < count; index += 2) {
            String part = NativeUImanager.partNames[index];
            String action = NativeUImanager.partNames[index + 1];
            if (action.equals("DOWN") && part.equals("map_hit0")) {
               ISFramework.consumeTouch(index);
               boolean enabled = !FieldMapManager.isMapDrawEnabled();
               FieldMapManager.setMapDrawEnabled(enabled);
               // Mode 0 is private. commit writes MAP_DRAW_FLAG, 1 for on and 0 for off, before
               // returning, and the loop stops after the first hit.
               SharedPreferences.Editor editor = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
               if (!enabled) {
                  editor.putInt("MAP_DRAW_FLAG", 0);
               } else {
                  editor.putInt("MAP_DRAW_FLAG", 1);
               }

               editor.commit();
               break;
            }
         }
      }
   }

   public final void load() {
      NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, mapFiles[0], mapPartFiles[0], 0.0F);
      NativeUImanager.AddBmpFile(AppConstants.externalDataDir, mapFiles[0], mapPartFiles[1]);
      this.centerPositions = new int[4][2];
      NativeUImanager.gotoFrame(mapFiles[0], 1);
      int[] sizePosition = NativeUImanager.getPartsPosition(mapFiles[0], "map_size");
      this.mapY = sizePosition[1];
      this.mapSize = sizePosition[3] - sizePosition[1];
      // The map is a square as tall as map_size and centred across its width: for 40, 30, 440, 290
      // the side is 260, mapX 110 and mapY 30.
      this.mapX = sizePosition[0] + (sizePosition[2] - sizePosition[0] - this.mapSize) / 2;
      NativeUImanager.gotoFrame(mapFiles[0], 1);

      for (int index = 0; index < 4; index++) {
         int[] position = NativeUImanager.getPartsPosition(mapFiles[0], "map_center" + index);
         // A centre reported as 0, 0 is treated as absent and the matching map_str part is used
         // instead.
         if (position[0] == 0 && position[1] == 0) {
            position = NativeUImanager.getPartsPosition(mapFiles[0], "map_str" + index);
         }

         this.centerPositions[index][0] = position[0];
         this.centerPositions[index][1] = position[1];
      }

      this.strPositions = new int[1][2];
      int[] strPosition = NativeUImanager.getPartsPosition(mapFiles[0], "map_str4");
      this.strPositions[0][0] = strPosition[0];
      this.strPositions[0][1] = strPosition[1];
      this.currentState = 1;
      this.nextState = 1;
      FieldMapManager.getInstance().layoutMarkers(this.mapX, this.mapY, this.mapSize, this.mapSize);
   }

   public final void update() {
      if (this.currentState != this.nextState) {
         this.currentState = this.nextState;
      }
   }

   public final void draw() {
      NativeUImanager.drawSsaOne(mapFiles[0]);
      FieldMapManager.getInstance().drawField();
      // Font size is one 24th of the view height, 20 for a height of 480.
      GlGraphics.setFontSize(GlGraphics.getViewHeight() / 24);
      GlGraphics.setDrawColor(-1);
      FieldMapManager.getInstance().drawMapName(this.centerPositions[0][0], this.centerPositions[0][1]);
      FieldMapManager.getInstance();
      FieldMapManager.drawPlayerPosition(this.centerPositions[1][0], this.centerPositions[1][1]);
      FieldMapManager.getInstance().drawDisplayText(this.centerPositions[2][0], this.centerPositions[2][1]);
      // With map drawing off, map_on shows in the current colour; with it on, map_off shows in
      // -6515564.
      if (!FieldMapManager.isMapDrawEnabled()) {
         GlGraphics.drawText(ISFramework.getString("map_on"), this.strPositions[0][0], this.strPositions[0][1]);
      } else {
         GlGraphics.setDrawColor(-6515564);
         GlGraphics.drawText(ISFramework.getString("map_off"), this.strPositions[0][0], this.strPositions[0][1]);
      }
   }

   @Override
   public final void unload() {
      NativeUImanager.deleteSsaFile(mapFiles[0]);
      FieldMapManager.getInstance().updateLayout();
   }
}
