/*
 * Orders items for sorted inventory lists. Lower item ID comes first, then more slots, higher
 * refine level, higher attack and higher defense. The last key is the lower star count, with zero
 * stars placed after all starred items.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.skill.Item;

import java.util.Comparator;

//-------------------------------------------------------------------------------------------------
// アイテムID昇順、スロット数・精錬値・攻撃・防御の降順、星の昇順（星0は最後）で比較する
//-------------------------------------------------------------------------------------------------
final class AruCristaComparator
	implements Comparator
{
	final AruCristaCollection owner;
	private AruCristaComparator(AruCristaCollection aruCristaCollection)
	{
		owner = aruCristaCollection;
	}

	/**
	 * The byte argument is never read; it only selects this package-visible constructor.
	 */
	AruCristaComparator( AruCristaCollection aruCristaCollection, byte ignored )
	{
		this( aruCristaCollection );
	}

	@Override
	public final int compare( Object left, Object right )
	{
		Item item1 = (Item)left;
		Item item2 = (Item)right;
		
		if( item1.getItemId() <= item2.getItemId() )
		{
			if( item1.getItemId() < item2.getItemId() ) return -1;

			if( item1.getSlotCount() >= item2.getSlotCount() )
			{
				if( item1.getSlotCount() > item2.getSlotCount() ) return -1;

				if( item1.getRefineLevel() >= item2.getRefineLevel() )
				{
					if( item1.getRefineLevel() > item2.getRefineLevel() ) return -1;

					if( item1.getAttack() >= item2.getAttack() )
					{
						if( item1.getAttack() > item2.getAttack() ) return -1; 

						if( item1.getDefense() >= item2.getDefense() )
						{
							if( item1.getDefense() > item2.getDefense() ) return -1;

							int i = item1.getStar();
							int j = item2.getStar();
							// 星がない場合は最後尾になるよう大きな数に
							if( i == 0 ) i += 100000;
							if( j == 0 ) j += 100000;
							
							if( i <= j )
							{
								if( i < j ) return -1;
								return 0;
							}
							else
							{
								return 1;
							}
						}
					}
				}
			}
		}
		else
		{
			return 1;
		}
		// Reached when the item IDs tie but item1 is smaller than item2 on one of the later keys,
		// so item1 sorts after item2.
		return 1;
	}
}
