/*
 * Holds one loaded skill formula: its id, three values later passed to calcDelay, and [cap, index,
 * divisor] triples.
 */
package com.galnenia.iruna_alpha.skill;

import java.util.ArrayList;
import java.util.List;

final class SkillRecord {

    final SkillManager skillManager;
    int skillId;
    int minValue;
    int multiplier;
    int limit;
    List<Integer[]> computed;

    private SkillRecord(SkillManager outer) {
        this.skillManager = outer;
        this.computed = new ArrayList();
    }

    SkillRecord(SkillManager outer, byte b2) {
        this(outer);
    }
}
