/*
 * Collects combat statistics for a debug menu and writes them as formatted rows into the host's
 * row list. A battle begins when the first live target is registered through damage, or when MP is
 * spent while a monster is attacking. It ends when `update` or `removeTarget` finds no active
 * target left and prints the summary. Damage, recovery, item, MP, lowest-HP and death figures are
 * reset by `startBattle`. Per-target logs live in `damageTargets` until `removeTarget` drops them.
 * Most recorders also call `updateMinHp`, which keeps the lowest HP rate and re-arms death
 * counting.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.skill.ItemData2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class BattleLogger {
   private boolean inBattle;
   private long startTime;
   private long endTime;
   private Vector<ValueStats> healEvents;
   private Vector<Tally> itemEvents;
   private int deathCount;
   private Hashtable<Integer, BattleLog> damageTargets;
   private Vector<DamageRecord> abnormalStatuses;
   private int consumedMp;
   private int minHp;
   /**
    * Number of unfinished targets; it is recounted by `refreshTargets` and compared with zero to
    * decide when the summary prints.
    */
   private int activeTargetCount;
   private long totalGiven;
   private long totalReceived;
   /**
    * Set by `markDeath` and cleared only once a positive HP rate is seen, so each death is counted
    * once.
    */
   private boolean deathPending;
   /**
    * MP spent on certain skills outside combat; `startBattle` moves it into `consumedMp`, so that
    * cost still counts toward the battle.
    */
   private int pendingMp;
   final BalanceDebugMenu host;

   BattleLogger(BalanceDebugMenu host) {
      this.host = host;
      this.inBattle = false;
      this.startTime = 0L;
      this.endTime = 0L;
      this.healEvents = new Vector<ValueStats>();
      this.itemEvents = new Vector<Tally>();
      this.deathCount = 0;
      this.damageTargets = new Hashtable<Integer, BattleLog>();
      this.abnormalStatuses = new Vector<DamageRecord>();
      this.consumedMp = 0;
      this.minHp = Integer.MAX_VALUE;
      this.activeTargetCount = 0;
      this.totalGiven = 0L;
      this.totalReceived = 0L;
      this.deathPending = false;
      this.pendingMp = 0;
   }

   /**
    * `damageTargets` is not cleared here because its entries leave only through `removeTarget`.
    * `minHp` is seeded with the current HP rate rather than `MAX_VALUE`.
    */
   private void startBattle() {
      this.inBattle = true;
      this.startTime = FrameClock.getCurrentTime();
      this.endTime = this.startTime;
      this.healEvents.clear();
      this.itemEvents.clear();
      this.deathCount = 0;
      this.abnormalStatuses.clear();
      this.consumedMp = this.pendingMp;
      this.pendingMp = 0;
      this.minHp = PlayerAvatar.getInstance().getHpRate();
      this.activeTargetCount = 0;
      this.totalGiven = 0L;
      this.totalReceived = 0L;
      this.deathPending = false;
      String text = "" + "---------戦闘開始-----------";
      this.host.rows.add(ISFramework.formatText(text));
   }

   /**
    * Registers a target only if it is new and `MonsterManager` knows it. Adding the first target
    * starts the battle. Returns whether it was added, so damage callers can skip unknown monsters.
    */
   private boolean addTarget(int targetId) {
      boolean added = false;
      if (!this.damageTargets.containsKey(targetId) && MonsterManager.getInstance().getMonsterById(targetId) != null) {
         if (!this.inBattle) {
            this.startBattle();
         }

         this.damageTargets.put(targetId, new BattleLog(this.host, FrameClock.getCurrentTime(), targetId));
         ++this.activeTargetCount;
         added = true;
      }

      return added;
   }

   /**
    * Builds a single text block with "@@" between segments, then closes the battle. `minHp` is
    * refreshed first so the final HP reading counts.
    */
   private void printSummary() {
      this.updateMinHp();
      this.endTime = FrameClock.getCurrentTime();
      // Elapsed time is divided by 1000 with truncation; for example, 65400 becomes 65.
      long seconds = (this.endTime - this.startTime) / 1000L;
      String text = "" + "---------総合情報-----------@@";
      text = text + "戦闘時間: " + seconds + "秒@@";
      if (this.abnormalStatuses.size() != 0) {
         text = text + "状態異常ダメージ@@";

         for(int i = 0; i < this.abnormalStatuses.size(); ++i) {
            text += this.abnormalStatuses.get(i).buildReport();
         }
      }

      text += "与えた総ダメージ: " + this.totalGiven + "@@";
      text += "受けた総ダメージ: " + this.totalReceived + "@@";
      if (this.healEvents.size() > 0) {
         text += "---------------------------@@";
         text += "回復情報@@";
         if (this.healEvents.size() != 0) {
            for(int i = 0; i < this.healEvents.size(); ++i) {
               text += "";
               ValueStats stats = this.healEvents.get(i);
               // Skill-recovery entries fall through into `default` after printing their id and
               // name. Ailment-recovery entries print "[その他]". Any other kind prints no header
               // line.
               switch(stats.kind) {
               case SKILL_RECOVERY:
                  ItemData2 skill = NativeConnection.getApEntry(stats.id);
                  if (skill != null) {
                     text += "[" + stats.id + " " + skill.getName() + "]@@";
                  }
               default:
                  break;
               case STATUS_AILMENT_RECOVERY:
                  text += "[その他]@@";
               }

               text += "\t┃   ┣\t最大: " + stats.max + "@@";
               text += "\t┃   ┣\t最小: " + stats.min + "@@";
               if (stats.values.size() > 0) {
                  // The average is the total divided by the number of values; the guard skips it
                  // when the list is empty.
                  text += "\t┃   ┣\t平均: " + stats.total / stats.values.size() + "@@";
               }

               text += "\t┃   ┗\t回数: " + stats.values.size() + "@@";
               text += "\t┗ 合計回復量: " + stats.total + "@@@@";
            }
         } else {
            text += "なし@@";
         }

         text += "---------------------------@@";
      }

      if (this.itemEvents.size() > 0) {
         text += "---------------------------@@";
         text += "使用アイテム情報@@";
         if (this.itemEvents.size() != 0) {
            for(int i = 0; i < this.itemEvents.size(); ++i) {
               Tally tally = this.itemEvents.get(i);
               // In a `Tally`, the `total` field holds the item id and `multiplier` holds the use
               // count, as `recordItemUse` fills them.
               text += "[" + tally.total + ":" + NativeConnection.getItem(tally.total).name + "]@@";
               text += "使用個数：" + tally.multiplier + "個@@";
            }
         } else {
            text += "なし@@";
         }

         text += "---------------------------@@";
      }

      text += "消費MP:" + this.consumedMp + "@@";
      text += "最小体力: " + this.minHp + "@@";
      text += "死亡回数: " + this.deathCount + "@@";
      text += "---------------------------@@";
      this.host.rows.add(ISFramework.formatText(text));
      text = "" + "---------戦闘終了-----------";
      this.host.rows.add(ISFramework.formatText(text));
      this.inBattle = false;
   }

   /**
    * Recounts the unfinished targets. A target whose monster lookup returns null is finished on
    * the spot and left out of the count.
    */
   private void refreshTargets() {
      this.activeTargetCount = 0;
      if (this.damageTargets.size() != 0) {
         Enumeration<Integer> keys = this.damageTargets.keys();

         while(keys.hasMoreElements()) {
            Integer key = keys.nextElement();
            if (!this.damageTargets.get(key).isFinished()) {
               ++this.activeTargetCount;
               // a target whose monster has gone is closed out
               if (MonsterManager.getInstance().getMonster(key.intValue()) == null) {
                  this.damageTargets.get(key).finish();
                  --this.activeTargetCount;
               }
            }
         }
      }

   }

   /**
    * Only a positive HP rate can lower `minHp`, so a zero reading at death leaves the minimum
    * alone and keeps the next death uncounted until HP returns.
    */
   private void updateMinHp() {
      if (PlayerAvatar.getInstance().getHpRate() > 0) {
         if (this.minHp > PlayerAvatar.getInstance().getHpRate()) {
            this.minHp = PlayerAvatar.getInstance().getHpRate();
         }

         this.deathPending = false;
      }

   }

   /**
    * Checked only while no monster is attacking and some target is still active. If the refresh
    * finds none left, the battle summary is printed.
    */
   final void update() {
      if (!MonsterManager.getInstance().hasAttacking() && this.activeTargetCount != 0) {
         this.refreshTargets();
         if (this.activeTargetCount == 0) {
            this.printSummary();
         }

      }
   }

   /**
    * Counted only during a battle. Repeat uses of the same id increase one tally instead of adding
    * entries.
    */
   public final void recordItemUse(int apId) {
      if (this.inBattle) {
         int index = -1;

         for(int i = 0; i < this.itemEvents.size(); ++i) {
            if (this.itemEvents.get(i).total == apId) {
               index = i;
               break;
            }
         }

         if (index != -1) {
            ++this.itemEvents.get(index).multiplier;
         } else {
            this.itemEvents.add(new Tally(this.host, apId));
         }
      }

   }

   /**
    * While a monster is attacking, the cost is added to the battle, starting one if needed.
    * Otherwise only skills whose speed is 3 or 1 are remembered, and each one replaces the
    * previous pending cost rather than adding to it.
    */
   final void recordMpCost(int mp, int skillId) {
      if (MonsterManager.getInstance().hasAttacking()) {
         if (!this.inBattle) {
            this.startBattle();
         }

         this.consumedMp += mp;
      } else {
         ItemData2 skill = NativeConnection.getApEntry(skillId);
         if (skill.getSpeed() == 3 || skill.getSpeed() == 1) {
            this.pendingMp = mp;
         }
      }

   }

   final void recordGivenDamage(int targetId, DamageKind kind, int sourceId, boolean flag, int damage) {
      // The `||` calls `addTarget` only for unknown ids. If registration fails, the damage is
      // dropped from both the target log and the total.
      if (this.damageTargets.containsKey(targetId) || this.addTarget(targetId)) {
         this.damageTargets.get(targetId).addDealtDamage(kind, sourceId, flag, damage);
         this.totalGiven += (long)damage;
         this.updateMinHp();
      }

   }

   /**
    * Entries are grouped by kind alone, so the source id of a later hit of the same kind is not
    * kept. These hits count toward `totalReceived` even outside a battle.
    */
   final void recordAbnormalStatus(DamageKind kind, int sourceId, int damage) {
      int index = -1;

      for(int i = 0; i < this.abnormalStatuses.size(); ++i) {
         if (this.abnormalStatuses.get(i).kind == kind) {
            index = i;
            break;
         }
      }

      if (index == -1) {
         this.abnormalStatuses.add(new DamageRecord(this.host, kind, sourceId, false, damage));
      } else {
         this.abnormalStatuses.get(index).addHit(false, damage);
      }

      this.totalReceived += (long)damage;
      this.updateMinHp();
   }

   final void markDeath() {
      if (!this.deathPending) {
         ++this.deathCount;
         this.deathPending = true;
      }

   }

   final void removeTarget(int targetId) {
      // `finish()` must succeed before the report is built and the entry removed. The summary
      // prints once the last active target is gone.
      if (this.damageTargets.containsKey(targetId) && this.damageTargets.get(targetId).finish()) {
         this.damageTargets.get(targetId).buildReport();
         this.damageTargets.remove(targetId);
         this.refreshTargets();
         if (this.activeTargetCount == 0) {
            this.printSummary();
         }
      }

   }

   final void recordReceivedDamage(int targetId, DamageKind kind, int sourceId, boolean flag, int damage) {
      if (this.damageTargets.containsKey(targetId) || this.addTarget(targetId)) {
         this.damageTargets.get(targetId).addReceivedDamage(kind, sourceId, flag, damage);
         this.totalReceived += (long)damage;
         this.updateMinHp();
      }

   }

   /**
    * Recovery is grouped by kind and id, and the list stays sorted so the summary prints in a
    * fixed order.
    */
   public final void recordRecovery(DamageKind kind, int id, int amount) {
      int index = -1;

      for(int i = 0; i < this.healEvents.size(); ++i) {
         if (this.healEvents.get(i).kind == kind && this.healEvents.get(i).id == id) {
            index = i;
            break;
         }
      }

      if (index != -1) {
         this.healEvents.get(index).addValue(amount);
      } else if (this.healEvents.size() != 0) {
         ValueStats stats = new ValueStats(this.host, kind, id, amount);

         // keep the list ordered by kind, then by id
         for(int i = 0; i < this.healEvents.size(); ++i) {
            // The sort key is the kind's ordinal times 1000000 plus the id. For example, ordinal 1
            // with id 5 gives 1000005, which sorts after ordinal 0 with id 900, whose key is 900.
            if (this.healEvents.get(i).kind.ordinal() * 1000000 + this.healEvents.get(i).id > stats.kind.ordinal() * 1000000 + stats.id) {
               this.healEvents.add(i, stats);
               this.updateMinHp();
               // Returns early because the insert has already happened. `updateMinHp` runs just
               // above so this path matches the others.
               return;
            }
         }

         this.healEvents.add(stats);
      } else {
         this.healEvents.add(new ValueStats(this.host, kind, id, amount));
      }

      this.updateMinHp();
   }
}
