/*
 * Target kinds; MAX marks the count of real values and sizes MenuFlags' array.
 */
package com.galnenia.iruna_alpha.Menu;

public enum TargetType {
   PLAYER_MOVE,
   CAMERA,
   ENEMY_TARGET,
   MAX;
}
