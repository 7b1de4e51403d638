/*
 * Holds a list of items with a capacity limit and sorts them into six types, each defined by one
 * row of category codes in typeFilters. recount rebuilds every per-type count from scratch.
 * getCount and clampAddAmount call it first, so neither works from stale numbers. getItemsOfType
 * filters the same way, and it sorts the result with AruCristaComparator when the global sort mode
 * is 1.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.skill.Item;

import java.util.Collections;
import java.util.Vector;

//-------------------------------------------------------------------------------------------------
// アイテムコレクションクラス
//-------------------------------------------------------------------------------------------------
public final class AruCristaCollection
{
    // タイプ別のカテゴリ絞り込み（負の値は全カテゴリに該当）
    public static final int[][] typeFilters = {	
    	{ -1 },
    	{ 0 },
    	{ 1 },
    	{ 2, 7 },
    	{ 20, 132, 36, 148, 52, 19, 147, 99, 115, 83, 131 },
    	{ 5, 6, 118 }, 
    };
    
    // タイプ別のアイテム数
    // 取得のたびにrecountで再計算する
    public int[] counts;

    // コレクションのタイトル
    public String title;

    // コレクションに保持できる上限
    public int limit;

    // ロックフラグ
    public boolean isLocked;

    // アイテム格納ベクタ
    public Vector<com.galnenia.iruna_alpha.skill.Item> items;
    
    public boolean needsRecount;

    AruCristaCollection()
    {
        title = ""; 
        limit = 30;
        isLocked = false;
        items = new Vector<com.galnenia.iruna_alpha.skill.Item>();
        // Six slots, one for each row of typeFilters; recount writes each of them.
        counts = new int[6];
    }
    
    // タイトルを設定する
    public final void setTitle( String newtitle ) { title = newtitle; }
    
    public final int getCount( int type ) { recount(); return counts[type]; }

    // 加算可能な数を返す
    public final int clampAddAmount( final com.galnenia.iruna_alpha.skill.Item item, int newnum )
    {
        recount();

        // counts[0] is the total number of items, so this branch runs only when the collection is
        // full; below the limit the requested amount is returned unchanged.
        if ( counts[0] >= limit )
        {
            if ( item.isStackable() )
            {
                final int targetItemID = item.getItemId();
                // When the collection is full, the only allowed addition tops up the first stack
                // with the same ID that holds fewer than 99. For example, a stack of 95 with
                // newnum 10 gives 99 - 95 = 4, and if no such stack exists the result is 0.
                for ( final com.galnenia.iruna_alpha.skill.Item thisitem : items )
                {
                    if ( thisitem.getItemId() != targetItemID ) continue;
                    if ( thisitem.getCount() >= 99 ) continue;	// 99個以上チェック
                    
                    // 上限を超える場合は超えないように調整
                    if ( thisitem.getCount() + newnum >= 99 )
                    {
                        newnum = 99 - thisitem.getCount();
                    }
                    return newnum;
                }
                return 0;
            }
            // A full collection cannot take a non-stackable item.
            return newnum = 0;
        }
        return newnum;
    }

    // タイプによる該当数を取得
    public final void recount()
    {
        for( int t=0; t < 6; ++t )
        {
            int count=0;
            for( final Item item : items )
            {
            	boolean matches = false;
            	for( int f=0; f < typeFilters[t].length; ++f )
            	{
            		if( typeFilters[t][f] == item.getCategory() || typeFilters[t][f] < 0 )
            		{
            			matches = true;
            			break;
            		}
            	}
                if( matches )
                    count++;
            }
            counts[t] = count;
        }
    }

    // タイプに該当するアイテムだけを返す
    public final Vector<Item> getItemsOfType( int type, int sorttype )
    {
        final Vector<Item> retItems = new Vector<Item>();
        
        // A type beyond the last filter row returns an empty list.
        if( type >= counts.length ) return retItems;

        // タイプ指定したアイテムだけを戻り値へ詰める
        for ( final Item item : items )
        {
        	boolean matches = false;
        	for( int f=0; f < typeFilters[type].length; ++f )
        	{
        		if( typeFilters[type][f] == item.getCategory() || typeFilters[type][f] < 0 )
        		{
        			matches = true;
        			break;
        		}
        	}
            if( matches )
            {
        		retItems.add(item);
            }
        }

        // 設定によりソートする
        if (GameConfig.sortMode == 1)
        {
        	Collections.sort(retItems, new AruCristaComparator(this, (byte) 0));
        }
        return retItems;
    }
}
