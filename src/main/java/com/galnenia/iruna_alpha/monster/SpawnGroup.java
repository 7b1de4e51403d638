/*
 * Ordered list of spawn entries for one group index, holding a reference to its creating manager.
 */
package com.galnenia.iruna_alpha.monster;

import com.galnenia.iruna_alpha.skill.MonsterAttackInfo;

import java.util.ArrayList;

final class SpawnGroup extends ArrayList<MonsterAttackInfo>
{
	final MonsterManager owner;
    
    SpawnGroup(MonsterManager owner)
    {
            super();
            this.owner = owner;
    }
}
