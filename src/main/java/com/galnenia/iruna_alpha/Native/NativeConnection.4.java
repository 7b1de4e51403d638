package com.galnenia.iruna_alpha.Native;
import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Menu.MenuHelper;
import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.Menu.ReleaseStatus;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.MonsterData;
import com.galnenia.iruna_alpha.skill.SocialEntryList;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.pet.PetManager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.ServerEnvironment;
import com.galnenia.iruna_alpha.sound.SePlayer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Decodes the batched server event buffer and turns each record into chat lines, floating damage
 * text, effects and player state changes. All members are static.
 */
public class NativeConnection {
   private static String lastMessage = "";

   /**
    * Reads records until a zero code. Each record is an int code followed by a payload whose
    * layout is fixed per case. A case must read its whole payload even when it ends up showing
    * nothing, or the next code is read from the middle of this record. Codes with no case read no
    * payload. Any exception stops the batch, logs the last code read and drops the remaining
    * records.
    */
   public static void processServerMessage() {
      // Stays -1 in the error log if the failure happens before the first code is read.
      int code = -1;
      try {
         byte[] n = getServerMessage();
         ByteArrayInputStream bais = new ByteArrayInputStream(n);
         DataInputStream dis = new DataInputStream(bais);

         while(true) {
            code = readIntValue(dis);
            // Zero is the only terminator and the only path that closes the streams.
            if (code == 0) {
               dis.close();
               bais.close();
               break;
            }

            switch(code) {
            case 1: {
               int nItemId = readIntValue(dis);
               // This byte is read only to keep the stream aligned; its value is not used.
               readByte(dis);
               ItemData mc = getItem(nItemId);
               if (mc != null) {
                  try {
                     // throws when the item has no name; such items are reported and skipped
                     mc.name.equals("未実装");
                  } catch (Exception ex) {
                     CrashReporter.reportExceptionWithNote(ex, "ierr exception");
                     // This break leaves the switch, not the loop. The record is already fully
                     // read, so parsing goes on with the next code.
                     break;
                  }

                  String exContent = String.format(ISFramework.c("format_native_get"), "<" + mc.name + ">");
                  ChatLogView.getInstance().addMessage(11, 0, exContent);
               }
               break;
            }
            case 2: {
               ItemData mc2 = getItem(readIntValue(dis));
               if (mc2 != null) {
                  String exContent = String.format(ISFramework.c("format_native_use"), "<" + mc2.name + ">");
                  ChatLogView.getInstance().addMessage(11, 0, exContent);
               }
               break;
            }
            case 3: {
               int nItemId3 = readIntValue(dis);
               ItemData mc3 = getItem(nItemId3);
               if (mc3 != null) {
                  // The check runs before removeCramByType, so the wording reflects the inventory
                  // before the removal.
                  if (ItemInventory.getInstance().isFull()) {
                     String exContent = String.format(ISFramework.c("format_native_destroy"), "<" + mc3.name + ">");
                     ChatLogView.getInstance().addMessage(11, 0, exContent);
                  } else {
                     String exContent = String.format(ISFramework.c("format_native_throw"), "<" + mc3.name + ">");
                     ChatLogView.getInstance().addMessage(11, 0, exContent);
                  }

                  ItemInventory.getInstance().removeCramByType(mc3.itemId);
               }
               break;
            }
            case 4:
               showUpgradeResult(dis);
               break;
            case 5:
               ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_get_item"));
               ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_bag_full"));
               break;
            case 6: {
               // Several bits may be set at once. Each adds its own line, in the order of the
               // checks below rather than in bit order.
               int status0 = readIntValue(dis);
               String name = PlayerAvatar.getInstance().getName();
               if ((status0 & 1) != 0) {
                  String status = name + ISFramework.c("native_state_poizen");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               if ((status0 & 2) != 0) {
                  String status = name + ISFramework.c("native_state_paralysis");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               // Stun also clears an active BattleEventHandler, and posts the extra notice only
               // when one was active.
               if ((status0 & 8) != 0) {
                  String status = name + ISFramework.c("native_state_stan");
                  ChatLogView.getInstance().addMessage(10, 0, status);
                  if (BattleEventHandler.getInstance().active) {
                     ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("format_skill_bunshin_eliminated"));
                     BattleEventHandler.getInstance().active = false;
                  }
               }

               if ((status0 & 16) != 0) {
                  String status = name + ISFramework.c("native_state_dark");
                  ChatLogView.getInstance().addMessage(10, 0, status);
                  // The extra notice needs a positive WarpController state value. The dark line
                  // itself is posted either way.
                  if (WarpController.getInstance().getStateCopy().getStateValue() > 0) {
                     ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("format_skill_too_dark_to_use_bunshin"));
                  }
               }

               // Bits 128 and 256 post fixed text without the avatar name, and 256 uses channel 8
               // instead of 10.
               if ((status0 & 128) != 0) {
                  String status = ISFramework.c("native_absorb_tiredness");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               if ((status0 & 256) != 0) {
                  String status = ISFramework.c("native_tiredness");
                  ChatLogView.getInstance().addMessage(8, 0, status);
               }

               if ((status0 & 4096) != 0) {
                  String status = name + ISFramework.c("native_state_enervation");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               if ((status0 & 8192) != 0) {
                  String status = name + ISFramework.c("native_state_dizziness");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               if ((status0 & 16384) != 0) {
                  String status = name + ISFramework.c("native_state_bleed");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               // The char literal is promoted to int and masks a single flag bit like the numeric
               // masks. The same literal is used in cases 8, 10 and 12.
               if ((status0 & '耀') != 0) {
                  String status = name + ISFramework.c("native_state_terror");
                  ChatLogView.getInstance().addMessage(10, 0, status);
               }

               if ((status0 & 32) != 0) {
                  String status = name + ISFramework.c("native_state_burned");
                  ChatLogView.getInstance().addMessage(10, 0, status);
                  // Burn and freeze also play an effect, with the avatar's position as both source
                  // and target.
                  EffectManager.getInstance().addEffect(7026, 9, 1, PlayerAvatar.getInstance().getPosition(), PlayerAvatar.getInstance().getPosition(), 0.0F);
               }

               if ((status0 & 64) != 0) {
                  String status = name + ISFramework.c("native_state_freeze");
                  ChatLogView.getInstance().addMessage(10, 0, status);
                  EffectManager.getInstance().addEffect(7015, 9, 1, PlayerAvatar.getInstance().getPosition(), PlayerAvatar.getInstance().getPosition(), 0.0F);
               }
               break;
            }
            case 7: {
               // One amount is shared by every damage bit. With poison and burn both set, both
               // lines show the same value.
               int state = readIntValue(dis);
               int value = readIntValue(dis);
               String name7 = PlayerAvatar.getInstance().getName();
               if ((state & 1) != 0) {
                  String status7 = String.format(ISFramework.c("format_native_poison_damage"), name7, value);
                  ChatLogView.getInstance().addMessage(10, 0, status7);
                  DamageTextManager.addDamageWithOffset(PlayerAvatar.getInstance().getPosition(), -1022846, value, 0, (byte)1);
                  BalanceDebugMenu.getInstance().logAttack(-1, DamageKind.STATUS_AILMENT_DAMAGE, 1, false, value);
               }

               // Paralysis carries no amount, only a chat line.
               if ((state & 2) != 0) {
                  String status7 = name7 + ISFramework.c("native_in_paralysis");
                  ChatLogView.getInstance().addMessage(10, 0, status7);
               }

               if ((state & 32) != 0) {
                  String status7 = String.format(ISFramework.c("format_native_burning_damage"), name7, value);
                  ChatLogView.getInstance().addMessage(10, 0, status7);
                  DamageTextManager.addDamageWithOffset(PlayerAvatar.getInstance().getPosition(), -52686, value, 0, (byte)1);
                  EffectManager.getInstance().addEffect(7026, 9, 1, PlayerAvatar.getInstance().getPosition(), PlayerAvatar.getInstance().getPosition(), 0.0F);
                  BalanceDebugMenu.getInstance().logAttack(-1, DamageKind.STATUS_AILMENT_DAMAGE, 32, false, value);
               }

               if ((state & 16384) != 0) {
                  String status7 = String.format(ISFramework.c("format_native_bleed_damage"), name7, value);
                  ChatLogView.getInstance().addMessage(10, 0, status7);
                  DamageTextManager.addDamageWithOffset(PlayerAvatar.getInstance().getPosition(), -7405568, value, 0, (byte)1);
                  BalanceDebugMenu.getInstance().logAttack(-1, DamageKind.STATUS_AILMENT_DAMAGE, 16384, false, value);
               }
               break;
            }
            case 8: {
               int state8 = readIntValue(dis);
               // Masked to 0..255. Zero selects the cured message for each bit, and any other
               // value selects the resisted one.
               int s8 = readByte(dis) & 255;
               String name8 = PlayerAvatar.getInstance().getName();
               if ((state8 & 1) != 0) {
                  String status8 = s8 == 0 ? name8 + ISFramework.c("native_medicine_poizen") : name8 + ISFramework.c("native_no_poizen");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 2) != 0) {
                  String status8 = s8 == 0 ? name8 + ISFramework.c("native_medicine_paralysis") : name8 + ISFramework.c("native_no_paralysis");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 8) != 0) {
                  String status8 = s8 == 0 ? name8 + ISFramework.c("native_medicine_stan") : name8 + ISFramework.c("native_no_stan");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 16) != 0) {
                  String status8 = s8 == 0 ? name8 + ISFramework.c("native_medicine_dark") : name8 + ISFramework.c("native_no_dark");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 4096) != 0) {
                  String status8 = s8 == 0 ? name8 + ISFramework.c("native_medicine_enervation") : name8 + ISFramework.c("native_no_enervation");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 8192) != 0) {
                  String status8 = s8 == 0 ? name8 + ISFramework.c("native_medicine_dizziness") : name8 + ISFramework.c("native_no_dizziness");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 16384) != 0) {
                  String status8 = s8 == 0 ? name8 + ISFramework.c("native_medicine_bleed") : name8 + ISFramework.c("native_no_bleed");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & '耀') != 0) {
                  String status8 = s8 == 0 ? name8 + ISFramework.c("native_medicine_terror") : name8 + ISFramework.c("native_no_terror");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 32) != 0) {
                  String status8 = s8 == 0 ? name8 + ISFramework.c("native_medicine_burn") : name8 + ISFramework.c("native_no_burn");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               if ((state8 & 64) != 0) {
                  String status8 = s8 == 0 ? name8 + ISFramework.c("native_medicine_freeze") : name8 + ISFramework.c("native_no_freeze");
                  ChatLogView.getInstance().addMessage(10, 0, status8);
               }

               // Bit 256 reports only in the nonzero form; there is no cured line for it.
               if ((state8 & 256) != 0 && s8 != 0) {
                  ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.c("native_immune_exhaustion"), name8));
               }
               break;
            }
            case 9: {
               int nSkillId = readIntValue(dis);
               // i9 is the level shown in results 0 and 3, and j selects the result.
               int i9 = readByte(dis) & 255;
               int j = readByte(dis) & 255;
               ItemData2 mc2 = getApEntry(nSkillId);
               if (mc2 != null) {
                  String status2 = "";
                  // 6 is used for success and 8 for the failure results.
                  int v_type = 6;
                  switch(j) {
                  case 0:
                     // skillname is scoped to the whole inner switch, so case 2 can reuse it. Case
                     // 2 assigns it before reading it, as Java requires.
                     String skillname = "<" + mc2.getName() + ">";
                     // Level 1 means newly learned; any other level reports a level-up.
                     status2 = i9 == 1 ? String.format(ISFramework.c("format_native_learn"), "<" + mc2.getName() + ">") : String.format(ISFramework.c("format_native_level_up"), "<" + mc2.getName() + ">");
                     v_type = 6;
                     break;
                  case 1:
                     status2 = ISFramework.c("native_cant_skill");
                     v_type = 8;
                     break;
                  case 2:
                     skillname = "<" + mc2.getName() + ">";
                     status2 = skillname + ISFramework.c("native_not_enough_level");
                     v_type = 8;
                     break;
                  case 3:
                     status2 = String.format(ISFramework.c("format_native_already_learn"), "<" + mc2.getName() + " Lv" + i9 + ">");
                     v_type = 8;
                     break;
                  case 4:
                     status2 = String.format(ISFramework.c("format_native_not_learn"), "<" + mc2.getName() + ">");
                     v_type = 8;
                     break;
                  case 5:
                     status2 = ISFramework.c("native_cant_learn_level");
                     v_type = 8;
                  }

                  // An unlisted j leaves the text empty and nothing is posted.
                  if (status2.length() > 0) {
                     ChatLogView.getInstance().addMessage(v_type, 0, status2);
                  }
               }
               break;
            }
            case 10: {
               int nUnitId = readIntValue(dis);
               int value1 = readIntValue(dis);
               // Falls back to loadAsset when the unit is not in MonsterManager. If both give
               // null, the record is still consumed, because every field was read above.
               BattleUnit xx = MonsterManager.getInstance().getMonster(nUnitId);
               if (xx == null) {
                  xx = loadAsset(nUnitId);
               }

               if (xx != null) {
                  String name1 = xx.getName();
                  if ((value1 & 1) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_poizen");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 2) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_paralysis");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 32) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_burned");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 8) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_stan");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 16) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_dark");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 4) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_drain");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 64) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_freeze");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 4096) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_enervation");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 8192) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_dizziness");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & 16384) != 0) {
                     String status10 = name1 + ISFramework.c("native_state_bleed");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }

                  if ((value1 & '耀') != 0) {
                     String status10 = name1 + ISFramework.c("native_state_terror");
                     ChatLogView.getInstance().addMessage(10, 0, status10);
                  }
               }
               break;
            }
            case 11: {
               int nUnitId1 = readIntValue(dis);
               int value2 = readIntValue(dis);
               // All five ints are read before the null check so the stream stays aligned when the
               // unit is unknown. Poison uses the first amount, burn the second and drain the
               // third.
               int nSourceHP1 = readIntValue(dis);
               int nSourceHP2 = readIntValue(dis);
               int nDrainHP = readIntValue(dis);
               BattleUnit x1 = MonsterManager.getInstance().getMonster(nUnitId1);
               if (x1 == null) {
                  x1 = loadAsset(nUnitId1);
               }

               if (x1 != null) {
                  String name2 = x1.getName();
                  if ((value2 & 1) != 0) {
                     String status1 = String.format(ISFramework.c("format_native_poison_damage"), name2, nSourceHP1);
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                     DamageTextManager.addDamageWithOffset(x1.getPosition(), -1022846, nSourceHP1, 0, (byte)1);
                     BalanceDebugMenu.getInstance().logEvent(nUnitId1, DamageKind.STATUS_AILMENT_DAMAGE, 1, false, nSourceHP1);
                  }

                  if ((value2 & 32) != 0) {
                     String status1 = String.format(ISFramework.c("format_native_burning_damage"), name2, nSourceHP2);
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                     DamageTextManager.addDamageWithOffset(x1.getPosition(), -52686, nSourceHP2, 0, (byte)1);
                     BalanceDebugMenu.getInstance().logEvent(nUnitId1, DamageKind.STATUS_AILMENT_DAMAGE, 32, false, nSourceHP2);
                  }

                  if ((value2 & 8) != 0) {
                     String status1 = name2 + ISFramework.c("native_in_stan");
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                  }

                  if ((value2 & 4) != 0) {
                     String status1 = String.format(ISFramework.c("format_native_drain_hp"), name2, nDrainHP);
                     // The drain number floats over the player's avatar, not over the unit.
                     DamageTextManager.addDamageWithOffset(PlayerAvatar.getInstance().getPosition(), -16711936, nDrainHP, 0, (byte)1);
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                     BalanceDebugMenu.getInstance().logEvent(nUnitId1, DamageKind.STATUS_AILMENT_DAMAGE, 4, false, nDrainHP);
                  }

                  if ((value2 & 2) != 0) {
                     String status1 = name2 + ISFramework.c("native_in_paralysis");
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                  }

                  if ((value2 & 16) != 0) {
                     String status1 = name2 + ISFramework.c("native_in_dark");
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                  }

                  if ((value2 & 64) != 0) {
                     String status1 = name2 + ISFramework.c("native_in_freeze");
                     ChatLogView.getInstance().addMessage(10, 0, status1);
                     // The freeze effect plays at the player's position even though the unit named
                     // is x1.
                     EffectManager.getInstance().addEffect(7015, 9, 1, PlayerAvatar.getInstance().getPosition(), PlayerAvatar.getInstance().getPosition(), 0.0F);
                  }
               }
               break;
            }
            case 12: {
               int nUnitId9 = readIntValue(dis);
               int value9 = readIntValue(dis);
               BattleUnit xx9 = MonsterManager.getInstance().getMonster(nUnitId9);
               if (xx9 == null) {
                  xx9 = loadAsset(nUnitId9);
               }

               if (xx9 != null) {
                  String name9 = xx9.getName();
                  if ((value9 & 1) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_poizen");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 2) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_paralysis");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 32) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_burn");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 8) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_stan");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 16) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_dark");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 4) != 0) {
                     // Drain recovery posts a fixed line on channel 8 without the unit name.
                     String status9 = ISFramework.c("native_medicine_drain");
                     ChatLogView.getInstance().addMessage(8, 0, status9);
                  }

                  if ((value9 & 64) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_freeze");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 4096) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_enervation");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 8192) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_dizziness");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & 16384) != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_bleed");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }

                  if ((value9 & '耀') != 0) {
                     String status9 = name9 + ISFramework.c("native_medicine_terror");
                     ChatLogView.getInstance().addMessage(10, 0, status9);
                  }
               }
               break;
            }
            case 13: {
               // The first value goes to addExp and the second to addJobExp, and zero or negative
               // values are ignored. Only the first one is passed to logRecovery.
               int nHp = readIntValue(dis);
               int nMp = readIntValue(dis);
               if (nHp > 0) {
                  PlayerAvatar.getInstance().addExp(nHp);
                  BalanceDebugMenu.getInstance().logRecovery(DamageKind.STATUS_AILMENT_RECOVERY, -1, nHp);
               }

               if (nMp > 0) {
                  PlayerAvatar.getInstance().addJobExp(nMp);
               }
               break;
            }
            case 14: {
               // Result 0 applies status item 2, and each listed nonzero result applies 3 and
               // posts its message. Results with no case, such as 5 to 8 or 15, call neither.
               int cmn14 = readByte(dis) & 255;
               Log.i("mytest", "itemUse result: " + cmn14);
               switch(cmn14) {
               case 0:
                  PlayerAvatar.getInstance().applyStatusItem(2);
                  break;
               case 1:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_max_hp"));
                  break;
               case 2:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_max_mp"));
                  break;
               case 3:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_max_hp_mp"));
                  break;
               case 4:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_full_item"));
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_need_space"));
                  break;
               case 9:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_learn_level"));
                  break;
               case 10:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_poizen"));
                  break;
               case 11:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_paralysys"));
                  break;
               case 12:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_dark"));
                  break;
               case 13:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_battle"));
                  break;
               case 14:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_map"));
                  break;
               case 16:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_no_ribaita"));
                  break;
               case 17:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_no_arrow"));
                  break;
               case 18:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_max"));
                  break;
               case 19:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_maintenace"));
                  break;
               case 20:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_conditions"));
                  break;
               case 21:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_destroy_tubo"));
                  break;
               // default sits among the cases, but Java takes it only when no case matches, so its
               // position changes nothing.
               default:
                  break;
               case 25:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_seald"));
                  break;
               case 26:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_no_use"));
                  break;
               case 27:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(10, 0, ISFramework.c("native_weapon_add_slot1"));
                  break;
               case 28:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(10, 0, ISFramework.c("native_weapon_add_slot2"));
                  break;
               case 29:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(10, 0, ISFramework.c("native_bougu_add_slot2"));
                  break;
               case 30:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(10, 0, ISFramework.c("native_accessory_add_slot1"));
                  break;
               case 34:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_ignition"));
                  break;
               case 35:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_frozen"));
                  break;
               case 36:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_enervation"));
                  break;
               case 37:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_dizziness"));
                  break;
               case 38:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_bleed"));
                  break;
               case 39:
                  PlayerAvatar.getInstance().applyStatusItem(3);
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_cant_use_terror"));
               }
               break;
            }
            case 15: {
               int myAvatarUuid = PlayerAvatar.getInstance().getAvatarUuid();
               SocialEntryList partyList = PlayerData.getInstance().getSocialList();
               // All fields are read before any early break, so leaving the case further down
               // keeps the stream aligned.
               int avatarUuid = readIntValue(dis);
               int nTargetId = readIntValue(dis);
               int damage = readIntValue(dis);
               int nSkillId = readIntValue(dis);
               int value = readByte(dis) & 255;
               // This case looks the unit up with getMonsterById, while the other cases use
               // getMonster.
               BattleUnit x = MonsterManager.getInstance().getMonsterById(nTargetId);
               if (x == null) {
                  x = loadAsset(nTargetId);
               }

               if (x != null) {
                  Character character = FigureManager.getInstance().getFigure(avatarUuid);
                  // Hits by another avatar with no known figure are dropped before updateFigure
                  // records them.
                  if (myAvatarUuid != avatarUuid && character == null) {
                     break;
                  }

                  boolean isParty = partyList.findById(avatarUuid) != null;
                  FigureManager.getInstance().updateFigure(avatarUuid, nTargetId, damage, value, nSkillId);
                  StringBuilder msg = new StringBuilder();
                  // Zero damage is a miss. Style 1 is used when there is no figure, which past the
                  // check above means the local avatar. Party members get style 2, and others get
                  // 15 only when getPartyOnly is true.
                  if (damage == 0) {
                     if (character == null) {
                        DamageTextManager.addText(x.getPosition(), -1, "MISS", (byte)1);
                     } else if (isParty) {
                        DamageTextManager.addText(x.getPosition(), -1, "MISS", (byte)2);
                     } else if (FigureManager.getInstance().getPartyOnly()) {
                        DamageTextManager.addText(x.getPosition(), -1, "MISS", (byte)15);
                     }

                     BalanceDebugMenu.getInstance().logEvent(x.getGauge(), DamageKind.NORMAL_DAMAGE, nSkillId, true, damage);
                  } else {
                     boolean bIsMe = myAvatarUuid == avatarUuid;
                     // Another avatar must have a non-empty name, since that name is formatted
                     // into its message below.
                     if (bIsMe || character != null && character.getName().length() > 0) {
                        int color = -1;
                        boolean bIsCrital = false;
                        // Bit 2 marks a critical and switches the colour.
                        if ((value & 2) != 0) {
                           color = -32768;
                           bIsCrital = true;
                        }

                        if (myAvatarUuid != avatarUuid) {
                           if (isParty) {
                              DamageTextManager.addDamage(x.getPosition(), color, damage, (byte)2);
                           } else if (FigureManager.getInstance().getPartyOnly()) {
                              DamageTextManager.addDamage(x.getPosition(), color, damage, (byte)15);
                           }
                        } else {
                           // The local avatar's own hits go through applyDamage with the colour,
                           // instead of DamageTextManager.
                           PlayerAvatar.getInstance().applyDamage(nSkillId, x, damage, color);
                        }

                        // Bit 4 plays the 7056 entry's effect and sound. nSkillId is replaced with
                        // that entry's item id, so the log calls below record it rather than the
                        // skill sent in the record. getApEntry(7056) has to return an entry,
                        // because a null here ends the whole batch through the outer catch.
                        if ((value & 4) != 0) {
                           ItemData2 ap = getApEntry(7056);
                           nSkillId = getApEntry(7056).getItemId();
                           if (bIsMe) {
                              ChatLogView.getInstance().addMessage(10, 0, ap.getName() + ISFramework.c("skill_bikkuri"));
                           }

                           // This break leaves case 15 entirely, so for such avatars neither the
                           // effect nor the chat line is produced.
                           if (myAvatarUuid != avatarUuid && PlayerData.getInstance().getSocialList().findById(avatarUuid) == null && !FigureManager.getInstance().getPartyOnly()) {
                              break;
                           }

                           EffectManager.getInstance().addSkillEffect(ap, x.getPosition(), x.getPosition(), 0.0F);
                           SePlayer.getInstance().play(ap, 0);
                        }

                        // Only the local avatar's hits are logged to BalanceDebugMenu.
                        if (bIsMe && bIsCrital) {
                           msg.append(String.format(ISFramework.c("format_native_me_critical_damage"), x.getName(), damage));
                           BalanceDebugMenu.getInstance().logEvent(x.getGauge(), DamageKind.NORMAL_DAMAGE, nSkillId, true, damage);
                        }

                        if (bIsMe && !bIsCrital) {
                           msg.append(String.format(ISFramework.c("format_native_me_normal_damage"), x.getName(), damage));
                           BalanceDebugMenu.getInstance().logEvent(x.getGauge(), DamageKind.NORMAL_DAMAGE, nSkillId, false, damage);
                        }

                        if (!bIsMe && bIsCrital) {
                           msg.append(String.format(ISFramework.c("format_native_other_critical_damage"), character.getName(), x.getName(), damage));
                        }

                        if (!bIsMe && !bIsCrital) {
                           msg.append(String.format(ISFramework.c("format_native_other_normal_damage"), character.getName(), x.getName(), damage));
                        }

                        // The line is built for every attacker but posted only for self and party
                        // members.
                        if (avatarUuid == myAvatarUuid || isParty) {
                           ChatLogView.getInstance().addMessage(10, 0, msg.toString(), 200);
                        }
                     }
                  }
               }
               break;
            }
            case 16:
               showAttackResult(dis);
               break;
            case 17: {
               // The third int (nItemId) is used as the unit id for the lookup and for selectEntry
               // below.
               int monsterId17 = readIntValue(dis);
               int nAvatarUid = readIntValue(dis);
               int nItemId = readIntValue(dis);
               int nGetExp1 = readIntValue(dis);
               byte data = readByte(dis);
               StringBuilder kail = new StringBuilder();
               // The defeat line is shown only for the local avatar and a nonzero unit id.
               if (nAvatarUid == PlayerAvatar.getInstance().getAvatarUuid() && nItemId != 0) {
                  BattleUnit xtxx = MonsterManager.getInstance().getMonster(nItemId);
                  if (xtxx == null) {
                     xtxx = loadAsset(nItemId);
                  }

                  if (xtxx != null) {
                     int tai = xtxx.getSkillId();
                     // The skill id packs two values: for 1234, loadMonster gets 34 and 12.
                     MonsterData trx = loadMonster(tai % 100, tai / 100);
                     if (GameConfig.splitMonsterName == 1) {
                        // With splitMonsterName set to 1, only the text before the first '#' is
                        // shown. A name without '#' is shown whole.
                        String[] names888 = trx.name.split("#");
                        kail.append(String.format(ISFramework.c("format_native_defeated"), names888[0]));
                     } else {
                        kail.append(String.format(ISFramework.c("format_native_defeated"), trx.name));
                     }

                     ChatLogView.getInstance().addMessage(6, nAvatarUid, kail.toString(), 500);
                  } else {
                     kail.append(ISFramework.c("format_native_defeated_enemy"));
                     ChatLogView.getInstance().addMessage(6, nAvatarUid, kail.toString(), 500);
                  }
               }

               BalanceDebugMenu.getInstance().logSkill(nItemId);
               if (GameConfig.showExpDetail == 1) {
                  if (nGetExp1 > 0) {
                     boolean bFlag = true;
                     boolean bFive = false;
                     int nServerId = 0;
                     // At or over this level cap bFlag starts false. The data values 2, 3, 5, 6
                     // and 99 set it back to true.
                     int nDebugLevelCap = getEnviromentValue(ServerEnvironment.ENV_LEVELCAP.ordinal());
                     if (PlayerAvatar.getInstance().getLevel() >= nDebugLevelCap) {
                        bFlag = false;
                     }

                     String base = "";
                     // data is a signed byte, and all listed cases are below 128, so they match
                     // the value as sent.
                     switch(data) {
                     case 0:
                        bFive = true;
                        break;
                     default:
                        break;
                     case 1:
                        base = ISFramework.c("quest");
                        bFive = true;
                        break;
                     case 2:
                        bFlag = true;
                        base = ISFramework.c("native_scenario");
                        break;
                     case 3:
                        bFlag = true;
                        base = ISFramework.c("add_type_every_day_login_bonus");
                        break;
                     case 5:
                        bFlag = true;
                        break;
                     case 6:
                        bFlag = true;
                        base = ISFramework.c("add_type_additional_exp");
                        nServerId = 1500;
                        break;
                     case 99:
                        bFlag = true;
                        bFive = true;
                        base = ISFramework.c("native_cheat");
                     }

                     ReleaseStatus status11 = MenuManager.getInstance().getReleaseStatus();
                     // Integer division, so a max HP of 301 gives 150.
                     int nLimitMaxHp = PlayerAvatar.getInstance().getMaxHp() / 2;
                     // Forces the full message when the level for the released status is below
                     // half of max HP.
                     if (status11.unused > 0 && status11.getLevel(status11.unused) < nLimitMaxHp) {
                        bFive = true;
                     }

                     AppConstants.getFiveValue();
                     // When neither holds, only the floating number appears, and data 1 also posts
                     // the level-max notice.
                     boolean flag = bFlag || bFive;
                     if (flag) {
                        ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.c("format_native_receive_exp"), nGetExp1, base), 500);
                        DamageTextManager.addExpText(PlayerAvatar.getInstance().getPosition(), -3966, nGetExp1, nServerId, false);
                     } else {
                        if (data == 1) {
                           ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_receive_exp_lvmax"), 500);
                           DamageTextManager.addExpText(PlayerAvatar.getInstance().getPosition(), -3966, nGetExp1, nServerId, false);
                        } else {
                           DamageTextManager.addExpText(PlayerAvatar.getInstance().getPosition(), -3966, nGetExp1, nServerId, false);
                        }
                     }
                  } else if (data == 1 || data == 2 || data == 3 || data == 6) {
                     ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_receive_exp_lvmax"), 500);
                  }
               } else if (nGetExp1 > 0) {
                  int nServerId = 0;
                  boolean bFlag = true;
                  String base = "";
                  switch(data) {
                  case 0:
                  default:
                     break;
                  case 1:
                     base = ISFramework.c("quest");
                     break;
                  case 2:
                     base = ISFramework.c("native_scenario");
                     break;
                  case 3:
                     // Login bonus exp gets a chat line but no floating number in this mode.
                     bFlag = false;
                     base = ISFramework.c("add_type_every_day_login_bonus");
                     break;
                  case 6:
                     base = ISFramework.c("add_type_additional_exp");
                     nServerId = 1500;
                     break;
                  case 99:
                     base = ISFramework.c("native_cheat");
                  }

                  AppConstants.getFiveValue();
                  ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.c("format_native_receive_exp"), nGetExp1, base), 500);
                  if (bFlag) {
                     DamageTextManager.addExpText(PlayerAvatar.getInstance().getPosition(), -3966, nGetExp1, nServerId, true);
                  }
               } else if (data == 1 || data == 2 || data == 3 || data == 6) {
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("native_receive_exp_lvmax"), 500);
               }

               // These run for every defeat record, even when it concerns another avatar.
               MenuHelper.refreshMenu();
               MenuHelper.selectEntry(nItemId);
               PlayerAvatar.getInstance().clearTarget(monsterId17);
               PetManager.getInstance().showDropMessage();
               break;
            }
            case 18:
               // With the old loader, loadSkillExercise also runs again after the batch, so it can
               // run twice for one message.
               if (GameConfig.skillExerciseNew != 0) {
                  loadSkillExerciseNew();
               } else {
                  loadSkillExercise();
               }
               break;
            case 19: {
               // The short is passed straight through as the chat channel.
               short sChannel = readShort(dis);
               String sMsg = readString(dis);
               ChatLogView.getInstance().addMessage(sChannel, 0, sMsg);
               break;
            }
            case 20:
               applyItem(dis);
               break;
            case 21:
               processSystemCommand(dis);
               break;
            case 22:
               applyAilmentEffect(dis);
               break;
            case 23:
               showSkillEffect(dis);
            }
         }
      } catch (Exception ex) {
         AppConstants.getZeroValue();
         // The code in the log is the last one read, which identifies the record that failed.
         addLog("err gsmfn: " + code + " ," + ex);
      }

      // Runs whether the batch ended at the zero code or through an exception.
      if (GameConfig.skillExerciseNew == 0) {
         loadSkillExercise();
      }
   }
}
