/*
 * Bundles two lists of int arrays and two lists of Integer ids with the owning GameSettings; the
 * constructor creates each list empty, and clear() empties them in place, so code keeping these
 * list references still sees the same objects.
 */
package com.galnenia.iruna_alpha.settings;

import java.util.ArrayList;

/**
 * List data holder
 *
 * リスト用データ保持オブジェクト
 */
public final class ListHolder {
	final GameSettings settings;
	
    public ArrayList<int[]>  pairs;
    public ArrayList<Integer>  pairIds;
    public ArrayList<int[]>  extras;
    public ArrayList<Integer>  extraIds;

    public ListHolder(GameSettings settings) {
		this.settings = settings;
		pairs = null;
		pairIds = null;
		extras = null;
		extraIds = null;
		pairs = new ArrayList<int[]>();
		pairIds = new ArrayList<Integer>();
		extras = new ArrayList<int[]>();
		extraIds = new ArrayList<Integer>();
	}
    
    public final void clear() {
    	pairs.clear();
		pairIds.clear();
		extras.clear();
		extraIds.clear();
    }
}
