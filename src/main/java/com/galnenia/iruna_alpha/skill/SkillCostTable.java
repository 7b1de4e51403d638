package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.Native.NativeConnection;

/** Skill costs looked up in the game database; -1 for a skill it does not know. */
public final class SkillCostTable {
  private static SkillCostTable instance;

  public static SkillCostTable getInstance() {
    if (instance == null) {
      instance = new SkillCostTable();
    }
    return instance;
  }

  public final int getCost(int skillId) {
    ItemData2 skill = NativeConnection.loadSkill(skillId, false);
    return skill == null ? -1 : skill.getCost();
  }
}
