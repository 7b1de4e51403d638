/*
 * Pairs a WorldSelectScene with a Vector of ServerInfo entries, which starts empty and has
 * synchronized methods.
 */
package com.galnenia.iruna_alpha.Scene;

import com.galnenia.iruna_alpha.skill.ServerInfo;

import java.util.Vector;

final class SceneItemHolder {
   final WorldSelectScene scene;
   Vector<ServerInfo> items;

   public SceneItemHolder(WorldSelectScene scene) {
      this.scene = scene;
      items = new Vector<>();
   }
}
