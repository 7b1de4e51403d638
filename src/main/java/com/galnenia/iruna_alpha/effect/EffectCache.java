/*
 * Keeps, for each key, the list of BoneEffect objects built from BoneEffectTable's (bone index,
 * variant) pairs for one avatar motion. loadEffects builds the list on the first call for a key
 * and updates every effect in it on each call. selectedIndex, -1 until set, is read by each
 * BoneEffect to override its model state while rendering.
 */
package com.galnenia.iruna_alpha.effect;

import android.util.Pair;
import android.util.SparseArray;

import com.galnenia.iruna_alpha.avatar.AvatarMotion;

import java.util.ArrayList;

public final class EffectCache
{
  AvatarMotion owner;
  private SparseArray<ArrayList<BoneEffect>> cachedLists;
  private SparseArray<ArrayList<BoneEffect>> spareLists;
  int selectedIndex;

  public EffectCache(AvatarMotion owner)
  {
    this.owner = owner;
    this.cachedLists = new SparseArray<ArrayList<BoneEffect>>();
    this.spareLists = new SparseArray<ArrayList<BoneEffect>>();
    this.selectedIndex = -1;
  }

  public final void loadEffects(int key)
  {
    // A cached list is reused, so each effect is loaded once per key and then only updated.
    ArrayList<BoneEffect> effects = this.cachedLists.get(key);
    if (effects == null)
    {
      ArrayList<Pair<Integer, Integer>> pairs = BoneEffectTable.getInstance().getEffectPairs(key);
      // A key with no pairs is not cached, so the table is asked again on every call for it.
      if (pairs == null)
        return;
      int pairCount = pairs.size();
      effects = new ArrayList();
      for (int i = 0; i < pairCount; i++)
      {
        Pair pair = pairs.get(i);
        effects.add(new BoneEffect(this, ((Integer)pair.first).intValue(), ((Integer)pair.second).intValue()));
      }
      this.cachedLists.put(key, effects);
    }
    int effectCount = effects.size();
    for (int m = 0; m < effectCount; m++)
      effects.get(m).update();
  }

  public final void setSelectedIndex(int index)
  {
    this.selectedIndex = index;
  }
}
