package com.galnenia.iruna_alpha.skill;

import android.util.SparseArray;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.gl.Vector3;
import java.util.Vector;

/**
 * Computes skill effect values from the skill ID, its sub-level and the player's current stats. It
 * also holds per-slot effect key pairs and a list of items kept unique by item ID.
 */
public final class BattleEventHandler {

    private int level = 0;
    private int count = 0;
    private SparseArray<Vector3[]> skillDamageEffectKeys;
	private Vector<ItemData2> itemList = new Vector<ItemData2>();

	//スキルの威力の計算
	public final int calcEffectValue(int skillId, int subLv, boolean checkAbsoluteHit) {
		// Cases with a bare break keep this 200. Unlisted skill IDs take the default branch and
		// get 0 instead.
		int effectValue = 200; //未指定のスキルはこの値のまま
		int result = 1;
		int effectSleepTime = 0;
		switch(skillId) {
			case 1001: effectValue = (subLv * 24 + 24); break;
			case 1002: effectValue = (subLv * 140 + 240); break;
			case 2001: effectValue = (subLv * 24 + 24); break;
			case 2002: effectValue = (subLv * 120 + 290); break;
			case 3001: effectValue = (subLv * 16 + 24); break;
			case 3002: effectValue = (subLv * 110 + 200); break;
			case 4001: effectValue = (subLv * 32 + 32); break;
			case 4002: effectValue = (subLv * 200 + 300); break;
			case 5001: effectValue = (subLv * 18); break;
			case 5002: effectValue = (subLv * 30 + 30); break;
			case 5003: effectValue = (subLv * 120 + 120); break;
			case 5004: effectValue = (subLv * 64 + 64); break;
			case 5005: effectValue = (subLv * 8 + 56); break;
			case 5006: effectValue = (subLv * 60 + 260); break;
			case 5007: effectValue = (120); break;
			case 6001: effectValue = (subLv * 36); break;
			case 6002: effectValue = (subLv * 40 + 40); break;
			case 6003: effectValue = (subLv * 64 + 64); break;
			case 7011: effectValue = (150); break;
			case 7012: effectValue = (subLv * 20 + 80); break;
			case 7013: effectValue = (subLv * 12 + 12); break;
			case 7014: effectValue = (subLv * 28 + 28); break;
			case 7019: effectValue = (subLv * 64 + 24); break;
			case 7021: effectValue = (subLv * 16 + 16); break;
			case 7023: effectValue = (subLv * 32 + 24); break;
			case 7025: effectValue = (subLv * 24 + 24); break;
			case 7026: effectValue = (subLv * 64 + 24); break;
			case 7030: effectValue = (subLv * 64 + 24); break;
			case 7033: effectValue = (subLv * 120 + 360); break;
			case 7035: effectValue = (subLv * 64 + 24); break;
			case 7037: effectValue = (subLv * 240 + 240); break;
			case 7038: effectValue = (PlayerAvatar.getInstance().getMagicAttack() * 20 / 100); break;
			case 7039: effectValue = (subLv * 42 + 42); break;
			case 7041: effectValue = (subLv * 16 + 16); break;
			// This value falls as subLv rises and goes negative from subLv 6. It then ends as 1 at
			// the final floor. The same applies to 9007 and 9014.
			case 7043: effectValue = (44 - subLv * 8); break;
			case 7044: effectValue = (subLv * 13 + 39); break;
			case 7045: effectValue = (subLv * 16 + 112); break;
			case 7046: effectValue = (subLv * 24 + 24); break;
			case 7047: effectValue = (subLv * 40 + 60); break;
			case 7048: effectValue = (subLv * 12 + 36); break;
			case 7049:
				effectValue = PlayerAvatar.getInstance().getCurrentPoint();
				if (effectValue <= 1) {
					effectValue = 1;
				}
			break;
			case 7051: effectValue = (subLv * 160 + 160); break;
			case 7052: effectValue = (744); break;
			case 7054: effectValue = (subLv * 64 + 64); break;
			case 7055: effectValue = (subLv * 128 + 128); break;
			case 7057: effectValue = (subLv * 45 + 315); break;
			case 7058: effectValue = (subLv * 20 + 30); break;
			case 7059: effectValue = (subLv * 30 + 70 + PlayerAvatar.getInstance().getMagicAttack() * 5 / 100); break;
			case 7062: effectValue = (subLv * 6 + 6); break;
			case 7063: effectValue = (subLv * 30 + 270); break;
			case 7064:
				// Any level of skill 9299 lowers this base from 100 to 1.
				if (SkillManager.getInstance().getSkillLevel(9299) > 0) {
					effectValue = 1;
				} else {
					effectValue = 100;
				}
			break;
			case 7066: effectValue = (42); break;
			case 7067: effectValue = (subLv * 40 + 60); break;
			case 7068: effectValue = (120); break;
			case 7070: effectValue = (50); break;
			case 7072: effectValue = (100); break;
			case 7073: effectValue = (1000); break;
			case 7074: effectValue = (subLv * 32 + 32); break;
			case 7075: effectValue = (160); break;
			case 7076: effectValue = (100); break;
			case 7077: effectValue = (subLv * 52 + 32); break;
			case 7079: effectValue = (subLv * 30 + 70); break;
			case 7081: effectValue = (10); break;
			case 7082: effectValue = (subLv * 50 + 50); break;
			case 7083: effectValue = 1; break;
			case 7084: effectValue = (64); break;
			case 7085: effectValue = (0); break;
			case 7087: effectValue = (subLv * 125); break;
			case 7092: {
				//対象が自分自身かどうか
				boolean isOwnTarget = TargetEffect.getCurrent() != null && PlayerAvatar.getInstance() != null
						&& TargetEffect.getCurrent().getOwnerId() == PlayerAvatar.getInstance().getCharacterId();
				// Both the absolute-hit path and the own-target path use the lower base with the
				// higher magic ratio. For example, with magic attack 500 this gives 200, and
				// otherwise 250.
				if (checkAbsoluteHit || isOwnTarget) {
					effectValue = (PlayerAvatar.getInstance().getMagicAttack() * 20 / 100 + 100);
				} else {
					effectValue = (PlayerAvatar.getInstance().getMagicAttack() * 10 / 100 + 200);
				}
			}
			break;
			case 7094: effectValue = (subLv * 128 + PlayerAvatar.getInstance().getMagicAttack() / 20); break;
			case 7096: effectValue = 1; break;
			case 7099: effectValue = (300); break;
			case 7102: effectValue = (subLv * 16 + 16); break;
			case 7103: effectValue = (subLv * 30 + 50); break;
			case 7104: effectValue = 1; break;
			case 7105: effectValue = (subLv * 16 + 48); break;
			case 7106: effectValue = (subLv * 20 + 30); break;
			case 7132: effectValue = (subLv * 16 + 16); break;
			case 7133: effectValue = (subLv * 64 + 64); break;
			case 7134: effectValue = (subLv * 32 + 32); break;
			case 7135: effectValue = (subLv * 64 + 32); break;
			case 7136: effectValue = (subLv * 12 + 12); break;
			case 7191: effectValue = (30); break;
			case 7192: break;
			case 7193: break;
			case 7194: break;
			case 7195: break;
			case 7196: break;
			case 7197: effectValue = (subLv * 80 + 80); break;
			case 7198: effectValue = (subLv * 24 + 24); break;
			case 7199: effectValue = (subLv * 32 + 192); break;
			case 7200: effectValue = (1200); break;
			case 7202: break;
			case 7203: break;
			case 7205: effectValue = (24); break;
			case 7206: effectValue = (120); break;
			case 7207: effectValue = 1; break;
			case 7208: effectValue = (50); break;
			case 7209: effectValue = (96); break;
			case 7210: effectValue = (32); break;
			case 7211: effectValue = (10); break;
			case 7212: effectValue = (0); break;
			// The base shrinks by one for each player level.
			case 7213: effectValue = (513 - PlayerAvatar.getInstance().getLevel()); break;
			case 7214: effectValue = (12); break;
			case 7217: effectValue = (subLv * 32 + 32); break;
			case 7218: effectValue = (subLv * 32 + 32); break;
			case 7222: effectValue = (300); break;
			case 7223: effectValue = (1000); break;
			case 7224: break;
			case 7227: break;
			case 7228: effectValue = (64); break;
			case 7229: effectValue = (175); break;
			case 7231: effectValue = (100); break;
			case 7244: effectValue = (12); break;
			case 7245: effectValue = (16); break;
			case 7246: effectValue = (50); break;
			case 7247: effectValue = (100); break;
			case 7248: effectValue = (82); break;
			case 7249: effectValue = (164); break;
			case 7250: effectValue = (16); break;
			case 7251: effectValue = (8); break;
			case 7252: effectValue = (72); break;
			case 7253: effectValue = (8); break;
			case 7259: effectValue = (subLv * 48 + 24); break;
			case 7260: effectValue = 1; break;
			case 7261: break;
			case 7262: break;
			case 7264: effectValue = (subLv * 25 + 75); break;
			case 7265: effectValue = (1000); break;
			case 7268: effectValue = (subLv * 8 + 16); break;
			case 7269: effectValue = (subLv * 4 + 38); break;
			case 7271: effectValue = (subLv * 48 + 48); break;
			case 7272: effectValue = subLv; break;
			case 7273: effectValue = (subLv * 15 + 15); break;
			case 7274: effectValue = (subLv * 15 + 15); break;
			case 7277: effectValue = (subLv * 32 + 32); break;
			case 7278: effectValue = (30); break;
			case 7279: effectValue = (subLv * 32 + 64); break;
			case 7280: effectValue = (100); break;
			case 7281: effectValue = (subLv * 70 + 130); break;
			case 7287: effectValue = 1; break;
			case 7308: effectValue = 1; break;
			case 7309: effectValue = 1; break;
			case 7310: effectValue = 1; break;
			case 7311: effectValue = 1; break;
			case 7312: effectValue = 1; break;
			case 7313: effectValue = 1; break;
			case 7314: effectValue = 1; break;
			case 7315: effectValue = (subLv * 56); break;
			case 7316: effectValue = (666); break;
			case 7317: effectValue = (int) (PlayerAvatar.getInstance().getMaxHp() * 0.6F); break;
			case 7318: effectValue = (subLv * 42 + 28); break;
			case 7319: effectValue = (64); break;
			case 7320: effectValue = (subLv * 25 + 50); break;
			case 7322: effectValue = (100); break;
			case 7323: effectValue = (subLv * 50 + 50); break;
			case 7326: effectValue = 1; break;
			case 7327: effectValue = (300); break;
			case 7329: effectValue = (500); break;
			case 7330: effectValue = (PlayerAvatar.getInstance().getMaxHp() * 5 / 100 + 400); break;
			case 7331: effectValue = (120); break;
			case 7340:
				// The current point value is divided by subLv + 9, and a quotient of 0 becomes 1.
				// For example, 100 points at subLv 1 gives 10.
				effectValue = PlayerAvatar.getInstance().getCurrentPoint() / (subLv + 9);
				if (effectValue <= 0) {
					effectValue = 1;
				}
			break;
			case 7342: effectValue = (subLv * 24 + 12); break;
			case 7343: effectValue = (subLv * 150 + 250); break;
			case 7344: effectValue = (subLv * 128); break;
			case 7345:
				effectValue = (int) (PlayerAvatar.getInstance().getMaxHp() * 0.25F);
				// A non-zero sleep time lets this skill pass the zero check below even when max HP
				// truncates to 0.
				effectSleepTime = 1;
			break;
			case 7350: effectValue = 1; break;
			case 7353: effectValue = (subLv * 30 + 90); break;
			case 7354: effectValue = (subLv * 20 + 20); break;
			case 7356: effectValue = 1; break;
			case 7357: effectValue = (subLv * 50 + 100); break;
			// This returns before the ability modifiers, so 10% of max HP is never scaled by them.
			case 7358: return (int) (PlayerAvatar.getInstance().getMaxHp() * 0.1F);
			case 7365: effectValue = (88); break;
			case 7501: effectValue = (subLv * 12); break;
			case 8501: effectValue = 1; break;
			case 9001: effectValue = 1; break;
			case 9002: effectValue = (subLv * 20 + 10); break;
			case 9003: effectValue = (subLv * 2 + 2); break;
			case 9004: effectValue = (subLv * 12 + 12); break;
			case 9005: effectValue = (subLv * 24 + 24); break;
			case 9006: effectValue = (subLv * 16 + 16); break;
			case 9007: effectValue = (80 - subLv * 16); break;
			case 9008: effectValue = (subLv * 64 + 64); break;
			case 9009: effectValue = (subLv * 24 + 24); break;
			case 9010: effectValue = (subLv * 32 + 32); break;
			case 9011: effectValue = (subLv * 32 + 32); break;
			case 9012: effectValue = (subLv * 32 + 64); break;
			case 9013: effectValue = (subLv * 16 + 32); break;
			case 9014: effectValue = (128 - subLv * 16); break;
			case 9016: effectValue = (PlayerAvatar.getInstance().getMagicAttack() / 10); break;
			default: effectValue = (0); break;
		}
		// Only a zero with no sleep time stops here, so 7345 carries on to its floor of 50 even
		// when its base is 0. The default branch and skills 7085 and 7212 return 0 at this point,
		// before any ability modifiers.
		if (effectValue == 0 && effectSleepTime == 0) return 0;

		//効果値の増加（％）
		int eff = WarpController.getInstance().getStatus().getAbilityValue(34);
		//効果値の減少（％）
		int effDown = WarpController.getInstance().getStatus().getAbilityValue(106);
		if (eff != 0) {
			// The increase is applied before the decrease, and both use integer percent. For
			// example, a base of 100 with a 20% increase and a 10% decrease gives 120 and then
			// 108, not 110.
			effectValue += eff * effectValue / 100;
		}
		if (effDown != 0) {
			effectValue -= effectValue * effDown / 100;
		}
		int magicAttack = PlayerAvatar.getInstance().getMagicAttack();
		switch(skillId) {
			// The ability modifiers are ignored here. The result is the raw current point value,
			// or 1 when that is 1 or less.
			case 7049: {
				int point = PlayerAvatar.getInstance().getCurrentPoint();
				if (point > 1) {
					result = point;
				}
				return result;
			}
			case 7052:
				// A non-positive modified base counts as 1 before the bonus is added.
				effectValue = (effectValue <= 0 ? 1 : effectValue) + PlayerAvatar.getInstance().getExtraPower() * subLv;
			break;
			case 7068:
				if (effectValue > 0) {
					result = effectValue;
				}
				// Halving comes after the floor of 1, so this path can return 0 when the modified
				// value is not positive.
				if (SkillManager.getInstance().getEffectList(10458).size() > 0) {
					result /= 2;
				}
				return result;
			case 7210:
				effectValue = (effectValue <= 0 ? 1 : effectValue) + magicAttack / 50;
			break;
			case 7265:
				// The cap of 100 applies only while 7265 itself is being cast and the hit is not
				// absolute.
				if (PlayerAvatar.getInstance().getCastingSkillId() == 7265 && !checkAbsoluteHit && effectValue > 100) {
					effectValue = 100;
				}
			break;
			case 7278:
				effectValue = (effectValue <= 0 ? 1 : effectValue) + magicAttack / 20;
			break;
			case 7345:
				if (effectValue < 0) {
					effectValue = 0;
				}
				// The magic-attack bonus is added after the modifiers and is not scaled by them.
				// For example, a modified base of 100 with subLv 2 and magic attack 300 gives 100
				// + 90 = 190.
				effectValue += subLv * 15 * magicAttack / 100;
				if (effectValue < 50) {
					effectValue = 50;
				}
			break;
			default:
			break;
		}
		// Any value of 0 or below becomes the minimum of 1, since result starts at 1.
		if (effectValue > 0) {
			result = effectValue;
		}

		return result;
	}

		public final void setLevel(int level) {
			this.level = level;
		}

		public final void putSlotPair(int index, Vector3 firstEffectKey, Vector3 secondEffectKey) {
			Vector3[] keys = {firstEffectKey, secondEffectKey};
			// A later call with the same index replaces the earlier pair.
			skillDamageEffectKeys.put(index, keys);
		}

	public final void addItemIfAbsent(ItemData2 item) {
		// The item must not be null. Items whose ID is already found are skipped, so the list
		// keeps at most one entry per ID.
		if (findItem(item.getItemId()) == null) {
			itemList.add(item);
		}
	}
	
}
