package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.ActionType;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.RenderObject;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import java.util.Vector;

/**
 * Holds the player's battle state as one shared instance, which the static checks such as
 * hasEnoughPoints read through the instance field.
 */
public final class BattleEventHandler {
	private static BattleEventHandler instance = new BattleEventHandler();
	private int baseLevel = 0x0000;
	private int castCount = 0x0000;
	private int hitCount = 0x0000;
	private int stateValue = 0;
	private Vector<ItemData2> items = new Vector<>();
	private Vector<ItemData2> activeSkills = new Vector<>();
	private Vector<Buff> activeEffects = new Vector<>();
	private Vector<Buff> activeTimers = new Vector<>();
	private Vector<Buff> otherBuffs = new Vector<>();

	/**
	 * Drain shrinks from baseValue toward calId as the stat sum (statBase plus stat 4) rises, and
	 * never drops below calId. For example, calId 100, baseValue 356 and stat sum 128 give 356 -
	 * 128 * 1.0 = 228. A stat sum of 256 or more bottoms out at calId.
	 */
	private static int calcDrainAmount(int calId, int baseValue) {
		int drainValue = baseValue
				- (int) ((PlayerAvatar.getInstance().statBase
						+ WarpController.getInstance().getStateCopy().getStatValue(4))
						* ((baseValue - calId) / 256.0F));
		return drainValue >= calId ? drainValue : calId;
	}

	/**
	 * Same curve as calcDrainAmount, with divisor in place of 256. The float quotient is taken
	 * before the multiply, and the result is cut to int and floored at val1.
	 */
	private static int calcDrainAmountScaled(int val1, int val2, int val3, int divisor) {
		int drainValue = val2
				- (int) ((PlayerAvatar.getInstance().statBase
						+ WarpController.getInstance().getStateCopy().getStatValue(4))
						* ((float) (val2 - val1) / divisor));
		return drainValue >= val1 ? drainValue : val1;
	}

	/**
	 * Same floor-at-val1 curve over 256, but it multiplies before dividing, so less precision is
	 * lost than in calcDrainAmount.
	 */
	private static int calcCrossfireDamage(int val1, int val2) {
		return Math.max(val2
				- (int) ((float) (PlayerAvatar.getInstance().statBase
						+ WarpController.getInstance().getStateCopy().getStatValue(4)) * (val2 - val1)
						/ 256.0F), val1);
	}

	/**
	 * Result is stat 38 + baseValue + calId - statBase / 32, scaled by (stat 199 + 100)%, and
	 * never below baseValue. For example, 20 + 50 + 30 - 64 / 32 = 98, and with stat 199 at 50
	 * that gives 98 * 150 / 100 = 147.
	 */
	private static int calcHealMpAmount(int calId, int baseValue) {
		short statBase = PlayerAvatar.getInstance().statBase;
		int baseDamage = WarpController.getInstance().getStateCopy().getStatValue(38);
		int damageRate = WarpController.getInstance().getStateCopy().getStatValue(199);

		int calVal = (baseDamage + (baseValue + calId)) - statBase / 32;
		// A rate of -100 or less would make the percentage zero or negative, so a flat 10 is used
		// instead.
		if (damageRate <= -100) {
			damageRate = 10;
		} else {
			damageRate = (calVal * (damageRate + 100)) / 100;
		}

		Math.max(damageRate, 10);
		return Math.max(baseValue, damageRate);
	}

	private void setStateValue(int value) {
		stateValue = value;
	}

	/**
	 * Cost is in hundredths. For example, stat 42 at 20 and baseMP 100 give condSum 100000, so
	 * (100 - 10) * 100 = 9000. With stat 42 reduced, the cost never falls below 10 * 100. When
	 * condSum is 0, the full baseMP * 100 is charged with no floor.
	 */
	private static int calcSkillCost(int baseMP) {
		int condSum = WarpController.getInstance().getStateCopy().getStatValue(42) * baseMP * 50;
		int cost = 0;
		if (condSum == 0)
			cost = baseMP * 100;
		else {
			cost = Math.max(baseMP - condSum / 100 / 100, 10) * 100;
		}
		return cost;
	}

	/**
	 * statBase / baseDiv is integer division done before the multiply, and a baseDiv of 0 throws
	 * ArithmeticException. For example, baseValue 500, statBase 100, baseDiv 10, baseMul 3 and
	 * stat 38 at 20 give 500 - (30 - 20) = 490. A stat 199 of 0 leaves 490, and the result is
	 * floored at baseAdd.
	 */
	private static int calcPhysicalDamage(int baseValue, int baseDiv, int baseMul, int baseAdd) {
		short statBase = PlayerAvatar.getInstance().statBase;
		int baseDamage = WarpController.getInstance().getStateCopy().getStatValue(38);
		int damageRate = WarpController.getInstance().getStateCopy().getStatValue(199);
		baseValue = baseValue - (statBase / baseDiv * baseMul - baseDamage);
		if (damageRate <= -100)
			damageRate = 10;
		else {
			damageRate = baseValue * (damageRate + 100) / 100;
		}
		Math.max(damageRate, 10);
		return Math.max(damageRate, baseAdd);
	}

	/**
	 * With ignorePartyCheck false, being in one of the listed zones with warp active means false
	 * is returned for every code except 253 in a listed area, before any timer is scanned.
	 */
	private boolean hasActiveSkill(int skillCode, boolean ignorePartyCheck) {
		boolean skillFound = false;
		if (!ignorePartyCheck) {
			// In these areas only skill 253 is checked, and only where the area is listed
			if (FieldMapManager.getInstance().isMidLevelArea()
					&& WarpController.getInstance().isWarpActive()
					|| (WarpController.getInstance().isWarpActive() && WarpController.getInstance().getCeValue() == 1)) {
				boolean pi = GameSettings.isInAhList(FieldMapManager.getInstance().getAreaId());
				if (skillCode != 253 || !pi) {
					return skillFound;
				}
			}
		}
		// Only activeTimers is searched, not activeEffects, and the first match ends the scan.
		for (int i = 0; i < activeTimers.size(); ++i) {
			if (activeTimers.get(i).getType() == skillCode) {
				skillFound = true;
				break;
			}
		}
		return skillFound;
	}

	private static String formatCritDamageMessage(String targetName, int damage) {
		String message = ISFramework.getString("format_skill_give_crtdamage");
		message = String.format(message, new Object[] { Integer.valueOf(damage), targetName });
		return message;
	}

	private static String formatHealHpMessage(String targetName, int amount) {
		String message = ISFramework.getString("format_skill_heal_hp");
		message = String.format(message, new Object[] { targetName, Integer.valueOf(amount) });
		return message;
	}

	private static String formatHealMpMessage(String targetName, int amount) {
		String message = ISFramework.getString("format_skill_heal_mp");
		message = String.format(message, new Object[] { targetName, Integer.valueOf(amount) });
		return message;
	}

	private static String formatCastOnMessage(String targetName, String skillName) {
		String message = ISFramework.getString("format_skill_cast_on");
		message = String.format(message, new Object[] { skillName, targetName });
		return message;
	}

	private static String formatTargetUseMessage(String targetName, String skillName) {
		String message = ISFramework.getString("format_skill_target_use_exclamation");
		message = String.format(message, new Object[] { targetName, skillName });
		return message;
	}

	private static String formatCastHealMessage(String targetName) {
		String message = ISFramework.getString("format_skill_cast_heal_hp");
		message = String.format(message, new Object[] { targetName });
		return message;
	}

	private static String formatDrainHpMessage(String targetName) {
		String message = ISFramework.getString("format_skill_cast_drain_hp");
		message = String.format(message, new Object[] { targetName });
		return message;
	}

	private static String formatCrossfireDamageMessage(String targetName, int damage) {
		String message = ISFramework.getString("format_skill_give_crossfiredamage");
		message = String.format(message, new Object[] { Integer.valueOf(damage), targetName });
		return message;
	}

	/**
	 * Damage text uses critType 1 for a critical, 2 for a non-critical AoE, and 15 otherwise. Only
	 * the critical and AoE cases write a chat line. The method always returns false.
	 */
	private boolean applyMultiHitDamage(ItemData2 target, boolean isCritical, boolean isAoe,
			RenderObject attacker, RenderObject defender, int skillId, int attackerId, int damage,
			int hitCount, boolean showSkillFeedback, int baseCount) {
		StringBuffer msgBuffer = new StringBuffer(30);
		int critType = 15;
		if (isCritical) {
			// The hit counter is shown only for a self attack with skill 0, or for another
			// attacker with skill 1.
			if ((attackerId == 0 && skillId == 0) || (attackerId != 0 && skillId == 1))
				ChatLogView.getInstance().addMessage(10, 0, hitCount + " HIT", baseCount);
			msgBuffer.append(String.format(ISFramework.getString("format_skill_give_damage"), damage,
					defender.getName()));
			critType = 1;
			// A critical resets the combo count before the hits are displayed.
			WarpController.getInstance().getStateCopy().setComboCount(0);
		} else {
			if (isAoe) {
				showMessage(formatTargetUseMessage(attacker.getName(), target.getName()).toString(),
						baseCount, showSkillFeedback);
				msgBuffer.append(String.format(ISFramework.getString("format_skill_give_damage_to_from"),
						attacker.getName(), defender.getName(), damage));
				critType = 2;
			}
		}
		// Display is capped at 10 numbers, and the full damage is still spread over those 10.
		if (hitCount > 10)
			hitCount = 10;
		// Split the damage over the hits, showing each one 200 later than the last
		int offsetY = baseCount - 400;
		for (int i = 0; i < hitCount; ++i) {
			// Dividing by the hits left pushes the remainder to the later hits, so the shown
			// numbers always add up to damage. For example, 10 over 3 hits shows 3, 3, 4. With a
			// hitCount of 0 or less, no numbers are shown.
			int hitDamage = damage / (hitCount - i);
			DamageTextManager.addDamageWithOffset(defender.getCharacterId(), -1, hitDamage, offsetY,
					(byte) critType);
			damage -= hitDamage;
			offsetY += 200;
		}
		if (msgBuffer.length() != 0) {
			// offsetY now sits 200 past the last number, so the chat line follows the final hit.
			ChatLogView.getInstance().addMessage(10, 0, msgBuffer.toString(), offsetY);
		}
		return false;
	}

	/**
	 * Same split as applyMultiHitDamage but with no cap of 10, so every hit gets its own number.
	 * It always returns false.
	 */
	private boolean applySkillHitDamage(ItemData2 target, boolean isCritical, boolean isAoe,
			RenderObject attacker, RenderObject defender, int damage, int hitCount,
			boolean showSkillFeedback, int baseCount) {
		StringBuffer msgBuffer = new StringBuffer(30);
		int critType = 15;
		if (isCritical) {
			String hitWord;
			hitWord = hitCount > 1 ? "HITS" : "HIT";
			ChatLogView.getInstance().addMessage(10, 0, target.getName() + "!! " + hitCount
					+ hitWord, baseCount);
			msgBuffer.append(String.format(ISFramework.getString("format_skill_give_damage"), damage,
					defender.getName()));
			critType = 1;
		} else {
			if (isAoe) {
				showMessage(formatTargetUseMessage(attacker.getName(), target.getName()).toString(),
						baseCount, showSkillFeedback);
				msgBuffer.append(String.format(ISFramework.getString("format_skill_give_damage_to_from"),
						attacker.getName(), defender.getName(), damage));
				critType = 2;
			}
		}
		int offsetY = baseCount - 400;
		for (int i = 0; i < hitCount; ++i) {
			int hitDamage = damage / (hitCount - i);
			DamageTextManager.addDamageWithOffset(defender.getCharacterId(), -1, hitDamage, offsetY,
					(byte) critType);
			damage -= hitDamage;
			offsetY += 200;
		}
		if (msgBuffer.length() != 0) {
			ChatLogView.getInstance().addMessage(10, 0, msgBuffer.toString(), offsetY);
		}
		return false;
	}

	public static int getBaseSkillValue(int skillCode, int rawValue) {
		int normalized = 0;
		switch (skillCode) {
			case 7311:
			case 7354:
			case 7356:
				normalized = 6000;
				break;
			case 7314:
				normalized = 7000;
				break;
			default:
				// Rounds down to a multiple of 1000, for example 7354 becomes 7000. Because %
				// keeps the sign, a negative value rounds toward zero, for example -1500 becomes
				// -1000.
				normalized = rawValue - rawValue % 1000;
		}
		return normalized;
	}

	/**
	 * Returns 2 for the listed codes, 1 for 7249 and 0 for any other code.
	 */
	public static int getSkillTargetType(int skillCode) {
		int targetType = 0;
		switch (skillCode) {
			case 7046:
			case 7085:
			case 7099:
			case 7192:
			case 7193:
			case 7194:
			case 7195:
			case 7196:
			case 7201:
			case 7202:
			case 7203:
			case 7217:
			case 7218:
			case 7224:
			case 7227:
			case 7261:
			case 7262:
			case 7277:
			case 7279:
			case 7281:
			case 7309:
			case 9008:
			case 9014:
			case 9012:
			case 9007:
				targetType = 2;
				break;
			case 7249:
				targetType = 1;
				break;
		}
		return targetType;
	}

	/**
	 * Any code not listed returns true, and the listed codes return false. The result is never
	 * null.
	 */
	public static Boolean isNonDamagingSkill(int skillCode) {
		Boolean isNonDamaging = true;
		switch (skillCode) {
			case 7011:
			case 7019:
			case 7023:
			case 7026:
			case 7030:
			case 7033:
			case 7035:
			case 7037:
			case 7038:
			case 7041:
			case 7043:
			case 7045:
			case 7046:
			case 7055:
			case 7076:
			case 7099:
			case 7192:
			case 7193:
			case 7194:
			case 7195:
			case 7196:
			case 7199:
			case 7202:
			case 7203:
			case 7205:
			case 7217:
			case 7218:
			case 7224:
			case 7227:
			case 7260:
			case 7261:
			case 7262:
			case 7277:
			case 7279:
			case 7281:
			case 7309:
			case 7329:
			case 7342:
			case 7345:
			case 7365:
			case 9001:
			case 9003:
			case 9005:
			case 9007:
			case 9008:
			case 9010:
			case 9012:
			case 9014:
			case 5001:
			case 5002:
			case 5003:
			case 5004:
			case 5006:
			case 6003:
			case 7051:
			case 7052:
			case 7054:
			case 7057:
			case 7062:
			case 7063:
			case 7067:
			case 7072:
			case 7079:
			case 7092:
			case 7096:
			case 7103:
			case 7105:
			case 7136:
			case 7191:
			case 7197:
			case 7200:
			case 7206:
			case 7208:
			case 7209:
			case 7211:
			case 7213:
			case 7214:
			case 7216:
			case 7222:
			case 7229:
			case 7269:
			case 7272:
			case 7273:
			case 7274:
			case 7280:
			case 7312:
			case 7315:
			case 7316:
			case 7317:
			case 7319:
			case 7320:
			case 7322:
			case 7326:
			case 7327:
			case 7331:
			case 7344:
			case 7358:
				isNonDamaging = false;
		}
		return isNonDamaging;
	}

	public static Boolean isSkillCastable(int skillId) {
		Boolean castable = true;
		switch (skillId) {
			case 7081: {
				int spUse = PlayerAvatar.getInstance().getSpRegen();
				int hp = 44;
				int baseHp = PlayerAvatar.getInstance().getMaxHp();
				// HP must be strictly above SP regen + 44 + 1% of max HP. For example, with max HP
				// 5000 and regen 10, the player needs more than 104 HP.
				if (PlayerAvatar.getInstance().getHpCurrent() <= spUse + hp + baseHp / 100) {
					castable = false;
				}
				break;
			}
			case 7099: {
				// For example, max HP 5000 needs more than 350 HP.
				if (PlayerAvatar.getInstance().getHpCurrent() <= PlayerAvatar.getInstance().getMaxHp() / 20 + 100) {
					castable = false;
				}
				break;
			}
			case 7224:
			case 7261:
			case 7227:
			case 7262:
			case 7192:
			case 7193:
			case 7194:
			case 7195:
			case 7196:
			case 7202:
			case 7203: {
				if (PlayerAvatar.getInstance().getHpCurrent() <= PlayerAvatar.getInstance().getMaxHp() / 10) {
					castable = false;
				}
				break;
			}
			case 7200: {
				// The HP limit only applies when the player targets itself
				if (TargetEffect.getInstance().getTargetId() == PlayerAvatar.getInstance()
						.getAvatarUuid()) {
					if (PlayerAvatar.getInstance().getHpCurrent() <= PlayerAvatar.getInstance().getMaxHp() / 2) {
						castable = false;
					}
				}
				break;
			}
			case 7208: {
				if (PlayerAvatar.getInstance().getHpCurrent() <= PlayerAvatar.getInstance().getMaxHp() / 20) {
					castable = false;
				}
				break;
			}
		}
		return castable;
	}

	/**
	 * Returns true for every code except the listed ones.
	 */
	private static boolean isExcludedSkill(int skillID) {
		boolean bol = true;
		switch (skillID) {
			case 2003:
			case 8501:
			case 7065:
			case 8502:
			case 1003:
			case 7225:
			case 4003:
			case 7226:
			case 7363:
			case 8500:
			case 3003:
			case 7364:
			case 7097:
				bol = false;
				break;
		}
		return bol;
	}

	/**
	 * Returns the enum ordinal, so reordering ActionType changes these values.
	 */
	public static int getSkillActionType(int skillID) {
		int actionType;
		switch (skillID) {
			case 7012:
			case 7066:
			case 7087:
			case 9006:
			case 9009:
			case 7318:
			case 7259:
			case 7014:
			case 7013:
			case 7342:
			case 7074:
			case 7073:
			case 20000:
			case 7250:
			case 7252:
			case 7077:
			case 7049:
			case 7047:
			case 7039:
			case 7021:
			case 7104:
			case 7198:
			case 7058:
			case 9013:
			case 7268:
			case 9004:
			case 7271:
			case 7102:
			case 7253:
			case 7244:
			case 7264:
			case 7068:
			case 7082:
			case 7083:
			case 7081:
			case 20001:
				actionType = ActionType.CRITICAL1.ordinal();
				break;
			case 7210:
				actionType = ActionType.ATTACK.ordinal();
				break;
			default:
				actionType = ActionType.USE_SKILL.ordinal();
		}
		return actionType;
	}

	public static boolean hasEnoughPoints(int itemCode) {
		boolean enough = false;
		// For example, itemCode 3 requires 7 points, or 6 when state 252 is held.
		int required = (itemCode * 2) + 1;
		if (instance.hasState252())
			required--;
		if (WarpController.getInstance().getStateCopy().getPoints() < required)
			enough = true;
		return enough;
	}

	public final boolean hasStatus255() {
		return hasActiveSkill(255, true);
	}

	public final boolean hasStatus256() {
		return hasActiveSkill(256, true);
	}

	public final boolean hasStatus257() {
		return hasActiveSkill(257, true);
	}

	public final boolean hasStatus258() {
		return hasActiveSkill(258, true);
	}

	public final boolean hasStatus259() {
		return hasActiveSkill(259, true);
	}

	public final boolean hasStatus260() {
		return hasActiveSkill(260, true);
	}

	public final boolean hasActiveRestriction() {
		boolean restricted = false;
		// A positive stat 62 restricts on its own, without looking at the effects.
		if (WarpController.getInstance().getStateCopy().getStatValue(62) <= 0) {
			for (int i = 0; i < activeEffects.size(); ++i) {
				if (activeEffects.get(i).isEffect7011()) {
					restricted = true;
					break;
				}
				if (activeEffects.get(i).isSpecialId()) {
					restricted = true;
					break;
				}
			}
		} else {
			restricted = true;
		}
		return restricted;
	}

	public final boolean hasEffect7011() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isEffect7011()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasEffect7314() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isEffect7314()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind88Effect() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind88()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	/**
	 * Returns the live vector itself, so changes made by callers show up here.
	 */
	public final Vector<ItemData2> getPrimaryTargets() {
		return items;
	}

	/**
	 * Returns the live activeSkills vector, not a copy.
	 */
	public final Vector<ItemData2> getSecondaryTargets() {
		return activeSkills;
	}

	public final boolean hasKind45Effect() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind45()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind46Effect() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind46()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind56Effect() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind56()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind19Skill7067() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind19() && activeEffects.get(i).getBaseId() == 7067) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind54Skill7082() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind54() && activeEffects.get(i).getBaseId() == 7082) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind54Skill7078() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind54() && activeEffects.get(i).getBaseId() == 7078) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind54Skill7049() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind54() && activeEffects.get(i).getBaseId() == 7049) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind1Skill7214() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind1() && activeEffects.get(i).getBaseId() == 7214) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind58Skill7096() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind58() && activeEffects.get(i).getBaseId() == 7096) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind90Skill7320() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind90() && activeEffects.get(i).getBaseId() == 7320) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasSingBuff() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isSingBuff()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final int calcSkillDamage(int baseDamage, int hitCount) {
		return calcEffectValue(baseDamage, hitCount, false);
	}
}
