package com.galnenia.iruna_alpha.effect;

import android.util.Pair;
import android.util.SparseArray;

import com.galnenia.iruna_alpha.avatar.AvatarMotion;

import java.util.ArrayList;

/**
 * Keeps per-key lists of bone effects for one avatar motion.
 */
public final class EffectCache
{
  AvatarMotion owner;
  private SparseArray<ArrayList<BoneEffect>> cachedLists;
  private SparseArray<ArrayList<BoneEffect>> spareLists;
  int selectedIndex;

  public EffectCache(AvatarMotion paramAvatarMotion)
  {
    this.owner = paramAvatarMotion;
    this.cachedLists = new SparseArray<ArrayList<BoneEffect>>();
    this.spareLists = new SparseArray<ArrayList<BoneEffect>>();
    // -1 means effects keep their model's own index.
    this.selectedIndex = -1;
  }

  /**
   * Builds the list once per key, then updates every effect on each call. When the table has no
   * entry, nothing is cached, so the lookup repeats on the next call.
   */
  public final void loadEffects(int paramInt)
  {
    ArrayList<BoneEffect> localArrayList1 = (ArrayList<BoneEffect>)this.cachedLists.get(paramInt);
    if (localArrayList1 == null)
    {
      ArrayList<Pair<Integer, Integer>> localArrayList = BoneEffectTable.getInstance().getEffectPairs(paramInt);
      if (localArrayList == null)
        return;
      int j = localArrayList.size();
      localArrayList1 = new ArrayList();
      for (int i = 0; i < j; i++)
      {
        Pair localPair = (Pair)localArrayList.get(i);
        localArrayList1.add(new BoneEffect(this, ((Integer)localPair.first).intValue(), ((Integer)localPair.second).intValue()));
      }
      this.cachedLists.put(paramInt, localArrayList1);
    }
    int k = localArrayList1.size();
    for (int m = 0; m < k; m++)
      ((BoneEffect)localArrayList1.get(m)).update();
  }

  public final void setSelectedIndex(int paramInt)
  {
    this.selectedIndex = paramInt;
  }
}
