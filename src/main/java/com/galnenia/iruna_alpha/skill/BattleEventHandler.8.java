package com.galnenia.iruna_alpha.skill;

import android.util.SparseArray;
import com.galnenia.iruna_alpha.ErrorHandler;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import java.util.Vector;

public final class BattleEventHandler {
	private int count = 0;
	private int baseLevel = 0;
	private int castCount = 0;
	private int hitCount = 0;
	private Vector<ItemData2> items = new Vector<>();
	private Vector<ItemData2> activeSkills = new Vector<>();
	private Vector<Buff> activeEffects = new Vector<>();
	private Vector<Buff> activeTimers = new Vector<>();
	private Vector<Buff> activeStates = new Vector<>();
	private Vector<Buff> otherBuffs = new Vector<>();
	private SparseArray<Vector3[]> effectsByKey;

	/**
	 * effectsByKey is left as is.
	 */
	public final void clearAll() {
		// 初期化
		this.count = 0;
		this.baseLevel = 0;
		this.castCount = 0;
		this.hitCount = 0;
		this.items.clear();
		this.activeSkills.clear();
		this.activeEffects.clear();
		this.activeTimers.clear();
		this.activeStates.clear();
		this.otherBuffs.clear();
	}

	public final void setLevel2(int level) {
		// 設定レベル
		this.baseLevel = level;
	}

	/**
	 * アイテムの追加
	 */
	public final void addPending(ItemData2 skillItem) {
		// Entries are keyed by item id. A second add with the same id is ignored, so the first
		// entry stays.
		boolean bItemFound = false;

		// 既に持っているアイテムがあるか検索
		if (findPending(skillItem.getItemId()) != null) {
			// 既に登録されている場合
			bItemFound = true;
		}

		if (!bItemFound) {
			// 新規の場合
			activeSkills.add(skillItem);
		}
	}

	public final int getCount() {
		return this.count;
	}

	/**
	 * 使用MPを算出
	 */
	public final int computeCost(ItemData2 skillItem, int itemType) {

		int rateMod = 1;
		int ret = 0;
		int minCost = 10;
		if (skillItem != null) {
			// 以降、キャラクターの状態を元に計算
			short skillLv = PlayerAvatar.getInstance().power;
			int into = WarpController.getInstance().getStateCopy().getValueAt(4);
			int defaultValue = skillItem.getMagic();
			int mulDefault = WarpController.getInstance().getStateCopy().getValueAt(38);
			int mulDefault2 = WarpController.getInstance().getStateCopy().getValueAt(199);

			// Each case sets defaultValue and may clear rateMod. With rateMod cleared, the case
			// has applied the state modifiers itself or skips them, and the final step only
			// multiplies by 100.
			switch (skillItem.getItemId()) {
				case 1001:
				case 1002:
				case 2002:
				case 4001:
				case 4002:
				case 5007:
				case 6002:
				case 7013:
				case 7014:
				case 7052:
				case 7058:
				case 7082:
				case 7087:
				case 7090:
				case 7094:
				case 7132:
				case 7134:
				case 7135:
				case 7246:
				case 7247:
				case 7250:
				case 7253:
				case 7264:
				case 7272:
				case 7501:
					break;
				case 2001:
					defaultValue = 13;
					break;
				case 3001:
					defaultValue = 13;
					break;
				case 3002:
					// The cost falls from 90 to a floor of 40. For example, skillLv + into = 90
					// gives 90 / 4.5 = 20, so 50 - 20 + 40 = 70. From a sum of 225 upward it stays
					// at 40.
					defaultValue = Math.max(50 - (int) ((skillLv + into) / 4.5f), 0) + 40;
					break;
				case 5001:
				case 5002:
				case 5003:
				case 5004:
				case 5006:
				case 6003:
				case 7019:
				case 7023:
				case 7025:
				case 7026:
				case 7030:
				case 7033:
				case 7035:
				case 7037:
				case 7043:
				case 7046:
				case 7051:
				case 7054:
				case 7055:
				case 7059:
				case 7076:
				case 7079:
				case 7084:
				case 7085:
				case 7099:
				case 7191:
				case 7192:
				case 7193:
				case 7194:
				case 7195:
				case 7196:
				case 7200:
				case 7202:
				case 7203:
				case 7204:
				case 7224:
				case 7227:
				case 7261:
				case 7262:
				case 9001:
				case 9005:
				case 9007:
				case 9008:
				case 9010:
				case 9012:
				case 9014:
				case 9015:
					// Integer division: skillLv + into = 95 takes off 3, on top of the fixed 10.
					defaultValue = defaultValue - 10 - ((skillLv + into) / 30);
					break;
				case 5005:
					defaultValue = defaultValue + 2;
					break;
				case 6001:
					defaultValue = defaultValue + 2;
					break;
				case 7011: {
					// This case also sets the player's SP, so calling it has a side effect. For
					// example, getMp() = 300 gives (2 + 10) * 10 = 120.
					int spMax = ((PlayerAvatar.getInstance().getMp() / 150) + 10) * 10;
					int spBase = WarpController.getInstance().getStateCopy().getValueAt(39) + spMax;
					int spMul = WarpController.getInstance().getStateCopy().getValueAt(200);
					int spRate;
					// A modifier of -100 or lower would give zero or negative, so SP is pinned to
					// 10. The next check keeps every result at 10 or above.
					if (spMul <= -100) {
						spRate = 10;
					} else {
						spMul += 100;
						spRate = spBase * spMul / 100;
					}
					if (spRate < 10) {
						spRate = 10;
					}
					PlayerAvatar.getInstance().setSp(spRate);

					// 使用MPの計算
					int mpBase = spMax + mulDefault;
					int mpCost;
					if (mulDefault2 <= -100) {
						mpCost = 10;
					} else {
						mpCost = mpBase * (mulDefault2 + 100) / 100;
					}
					// The modifiers were already applied here, so the final step must not apply
					// them again.
					rateMod = 0;
					defaultValue = mpCost >= 10 ? mpCost : minCost;
					break;
				}
				case 7012:
					defaultValue = defaultValue + itemType;
					break;
				case 7021:
					defaultValue = defaultValue + itemType;
					break;
				case 7038:
				case 7041:
				case 7044:
				case 7045:
				case 7048:
				case 7057:
				case 7062:
				case 7063:
				case 7064:
				case 7070:
				case 7072:
				case 7103:
				case 7105:
				case 7133:
				case 7136:
				case 7197:
				case 7221:
				case 7231:
				case 9002:
				case 9011:
				case 9016:
				case 9100:
					defaultValue = defaultValue + itemType;
					break;
				case 7039:
					defaultValue = defaultValue + itemType;
					break;
				case 7047:
					defaultValue = defaultValue - skillLv / 5;
					break;
				case 7049:
					defaultValue = defaultValue + itemType;
					break;
				case 7066:
					defaultValue = defaultValue + itemType;
					break;
				case 7067:
					defaultValue = defaultValue + (skillItem.getLevel() * 50);
					break;
				case 7068:
					defaultValue = itemType + 20;
					// Holding any item of type 10458 halves the cost, after the +20.
					if (ItemInventory.getInstance().getItemsByType(10458).size() > 0) {
						defaultValue = defaultValue / 2;
					}
					break;
				case 7073:
					defaultValue = defaultValue + itemType;
					break;
				case 7074:
					defaultValue = defaultValue + (itemType / 2);
					break;
				case 7075:
					defaultValue = defaultValue + (itemType / 3);
					break;
				case 7077:
					defaultValue = defaultValue + itemType -
						((PlayerAvatar.getInstance().weight * 10) / 128);
					break;
				case 7081:
					defaultValue = defaultValue + (itemType / 2);
					break;
				case 7083:
					// Only changes the attack state; the cost stays getMagic() and goes through
					// the normal modifiers.
					PlayerAvatar.getInstance().setAttackState(6);
					break;
				case 7092: {
					int mpAmount;
					int mpCost;
					// Targeting oneself uses a base of 40 plus a surcharge of 20. Any other target
					// uses 70 plus 50. Each is floored at 10 before the surcharge.
					if (TargetEffect.getInstance().getTargetId() ==
						PlayerAvatar.getInstance().getAvatarUuid()) {
						// 自分自身
						mpAmount = 40 - ((skillLv + into) * 40 / 300) + mulDefault;
						if (mulDefault2 <= -100) {
							mpCost = 10;
						} else {
							mpCost = mpAmount * (mulDefault2 + 100) / 100;
						}
						defaultValue = (mpCost >= 10 ? mpCost : minCost) + 20;
						rateMod = 0;
						break;
					}
					mpAmount = 70 - ((skillLv + into) * 70 / 300) + mulDefault;
					if (mulDefault2 <= -100) {
						mpCost = 10;
					} else {
						mpCost = mpAmount * (mulDefault2 + 100) / 100;
					}
					defaultValue = (mpCost >= 10 ? mpCost : minCost) + 50;
					rateMod = 0;
					break;
				}
				case 7096:
					rateMod = 0;
					break;
				case 7102:
					defaultValue = defaultValue + itemType;
					break;
				case 7104: {
					// 精錬値によって使用MPが減少
					ItemData itmData = ItemInventory.getInstance().findById(PlayerAvatar.getInstance().getEquipSlot2());
					// Refine tiers: below 4 the full cost, 4 to 6 half, 7 and above a quarter.
					// Each step uses integer division.
					if (itmData.getRefineLevel() < 4) {
						defaultValue = defaultValue + itemType;
						break;
					}
					if ((itmData.getRefineLevel() < 7) && (itmData.getRefineLevel() >= 4)) {
						defaultValue = (defaultValue + itemType) / 2;
						break;
					}
					defaultValue = (defaultValue + itemType) / 4;
					break;
				}
				case 7106:
					defaultValue = defaultValue + itemType;
					break;
				case 7198:
					defaultValue = WarpController.getInstance().getStateCopy().getLevel() * 10;
					break;
				case 7199:
				case 7211:
					rateMod = 0;
					defaultValue = 10;
					break;
				case 7205:
				case 7209:
				case 7213:
					defaultValue = calcCrossfireDamage(15, 30);
					break;
				case 7206:
					defaultValue = calcCrossfireDamage(20, 40);
					break;
				case 7207:
				case 7214:
					defaultValue = 100;
					rateMod = 0;
					break;
				case 7208:
					defaultValue = calcCrossfireDamage(20, 40);
					break;
				case 7210:
					defaultValue = defaultValue - ItemInventory.getInstance()
						.findById(PlayerAvatar.getInstance().getEquipSlot2()).getRefineLevel() / 2 * 10;
					break;
				case 7217:
				case 7218:
					defaultValue = calcDrainAmount(20, 40);
					break;
				case 7222: {
					// 0.0390625 is 5 / 128. A sum of 256 gives 10, so the cost is 20. Any result
					// below 10 becomes 10.
					int cost = 30 - (int) ((PlayerAvatar.getInstance().power
						+ WarpController.getInstance().getStateCopy().getValueAt(4)) * 0.0390625f);
					defaultValue = cost >= 10 ? cost : minCost;
					break;
				}
				case 7223:
					defaultValue = calcDrainAmount(60, 90);
					break;
				case 7228:
				case 7229:
				case 7260:
					rateMod = 0;
					defaultValue = 10;
					break;
				case 7244:
				case 7269:
					defaultValue = calcCrossfireDamage(10, 30);
					break;
				case 7245:
					defaultValue = calcCrossfireDamage(10, 20);
					break;
				case 7248:
				case 7249:
					defaultValue = calcCrossfireDamage(20, 30);
					break;
				case 7251:
					defaultValue = calcCrossfireDamage(10, 30);
					break;
				case 7252:
					defaultValue = calcCrossfireDamage(10, 20);
					break;
				case 7259:
					defaultValue = SkillCostTable.getInstance().getCost(skillItem.getItemId());
					// A negative table value is reported, and 1000 is used so the skill still gets
					// a cost.
					if (defaultValue < 0) {
						ErrorHandler.report();
						defaultValue = 1000;
					}
					rateMod = 0;
					break;
				case 7265:
					defaultValue = calcCrossfireDamage(10, 60);
					break;
				case 7268:
					defaultValue = calcCrossfireDamage(15, 30);
					break;
				case 7271:
					defaultValue = calcCrossfireDamage(30, 60);
					break;
				case 7273:
				case 7274:
					defaultValue = calcCrossfireDamage(10, 15);
					break;
				case 7277:
					defaultValue = calcCrossfireDamage(20, 50);
					break;
				case 7278:
					defaultValue = calcCrossfireDamage(15, 30);
					break;
				case 7279:
					defaultValue = calcCrossfireDamage(10, 20);
					break;
				case 7280:
					defaultValue = calcCrossfireDamage(20, 40);
					break;
				case 7281:
					defaultValue = calcCrossfireDamage(30, 60);
					break;
				case 7287:
					defaultValue = 10;
					break;
				case 7308:
					defaultValue = calcHealMpAmount(10, 10);
					rateMod = 0;
					break;
				case 7309:
					defaultValue = calcHealMpAmount(40, 10);
					rateMod = 0;
					break;
				case 7310:
					defaultValue = calcHealMpAmount(10, 20);
					rateMod = 0;
					break;
				case 7311:
					defaultValue = calcHealMpAmount(20, 10);
					rateMod = 0;
					break;
				case 7312:
					defaultValue = calcHealMpAmount(20, 10);
					rateMod = 0;
					break;
				case 7313:
					defaultValue = calcHealMpAmount(10, 10);
					rateMod = 0;
					break;
				case 7314:
					defaultValue = 110;
					rateMod = 0;
					break;
				case 7315:
					defaultValue = calcPhysicalDamage(35, 10, 1, 10);
					rateMod = 0;
					break;
				case 7316:
					defaultValue = 100;
					rateMod = 0;
					break;
				case 7317:
					defaultValue = calcPhysicalDamage(50, 25, 2, 10);
					rateMod = 0;
					break;
				case 7318:
					defaultValue = calcPhysicalDamage(70, 5, 1, 20);
					rateMod = 0;
					break;
				case 7319:
					rateMod = 0;
					defaultValue = 10;
					break;
				case 7320:
					defaultValue = calcPhysicalDamage(30, 25, 2, 10);
					rateMod = 0;
					break;
				case 7322:
					rateMod = 0;
					defaultValue = 30;
					break;
				case 7323:
					defaultValue = calcCrossfireDamage(20, 30);
					break;
				case 7326:
					defaultValue = calcCrossfireDamage(35, 70);
					break;
				case 7327:
					rateMod = 0;
					defaultValue = 30;
					break;
				case 7329:
					rateMod = 0;
					defaultValue = 30;
					break;
				case 7330:
					defaultValue = calcCrossfireDamage(30, 60);
					break;
				case 7331:
					defaultValue = calcCrossfireDamage(25, 50);
					break;
				case 7340:
					// Division by a negative number truncates toward zero: skillLv 25 gives -2,
					// not -3.
					defaultValue = calcDelay(30, skillLv / -10 + into / -10, 10, 1);
					rateMod = 0;
					break;
				case 7342:
					defaultValue = calcDelay(30, skillLv / -16 + into / -16, 10, 0);
					rateMod = 0;
					break;
				case 7343:
					defaultValue = calcDelay(31, skillLv / -12 + into / -12, 10, 1);
					rateMod = 0;
					break;
				case 7344:
					rateMod = 0;
					defaultValue = 10;
					break;
				case 7345:
					defaultValue = calcDelay(72, skillLv / -8 + into / -8, 10, 1);
					rateMod = 0;
					break;
				case 7353:
					defaultValue = calcHealMpAmount(10, 10);
					rateMod = 0;
					break;
				case 7354:
					defaultValue = calcHealMpAmount(10, 10);
					rateMod = 0;
					break;
				case 7356:
					defaultValue = calcHealMpAmount(10, 20);
					rateMod = 0;
					break;
				case 7357:
					defaultValue = calcHealMpAmount(30, 10);
					rateMod = 0;
					break;
				case 7358:
					rateMod = 0;
					defaultValue = 10;
					break;
				case 7365:
					defaultValue = SkillCostTable.getInstance().getCost(skillItem.getItemId());
					if (defaultValue < 0) {
						ErrorHandler.report();
						defaultValue = 1000;
					}
					rateMod = 0;
					break;
				case 9003:
					defaultValue = defaultValue + itemType;
					break;
				case 9004:
					defaultValue = defaultValue + (itemType / 2);
					break;
				case 9006: {
					// Halving happens before itemType is added, and only in avatar states 17 and
					// 25.
					boolean halve = PlayerAvatar.getInstance().state == 17;
					if (PlayerAvatar.getInstance().state == 25) {
						halve = true;
					}
					defaultValue = (halve ? defaultValue / 2 : defaultValue) + itemType;
					break;
				}
				case 9009:
					defaultValue = defaultValue + itemType;
					break;
				case 9013:
					defaultValue = defaultValue + itemType - skillItem.getLevel() * 2;
					break;
				default:
					defaultValue = 0;
					break;
			}	// switch

			// 戻り値は100倍した値
			ret = rateMod != 0
				? Math.max(1000, (defaultValue + mulDefault) * (mulDefault2 + 100))
				: defaultValue * 100;
		}

		return ret;
	}

	public final void setLimit(int count) {
		// 回数制限
		this.castCount = count;
	}

	public final int getLevel() {
		// 設定レベル
		return this.baseLevel;
	}

	/**
	 * フレーム別 動作中の情報処理
	 * @param passTime
	 */
	public final void tick(int passTime) {
		// ワープ中は処理しない
		if (!WarpController.getInstance().isWarpActive()) {

			boolean bFlagReleased = false;
			for (int idx = 0; idx < this.activeEffects.size(); idx++) {

				// 残り時間の計算
				this.activeEffects.get(idx).reduceRemaining(passTime);

				// 切れたステートの場合、状態を戻す。
				if (this.activeEffects.get(idx).remainingTime < 0L) {
					// Expired entries of this kind are not reset here. The game flag is cleared
					// once after the loop, however many of them expired.
					if (this.activeEffects.get(idx).isEffect7011()) {
						bFlagReleased = true;
					} else {
						this.activeEffects.get(idx).resetRemaining(0);
					}
				}
			}

			if (bFlagReleased) {
				WarpController.getInstance().clearGameFlag();
			}

			// タイマー系ステートに関する処理
			for (int idx = 0; idx < this.activeTimers.size(); idx++) {

				// 残り時間の計算
				this.activeTimers.get(idx).reduceRemaining(passTime);

				// 切れたステートの場合、状態を戻す。
				if (this.activeTimers.get(idx).getRemainingSeconds() < 0) {
					this.activeTimers.get(idx).resetRemaining(0);
				}

				// 3秒毎にエフェクト表示
				switch (this.activeTimers.get(idx).getType()) {
					case 252:
						// crossesBoundary is given the 3000 interval and this frame's passTime, so
						// the effect shows once per interval, not on every frame.
						if (this.activeTimers.get(idx).crossesBoundary(3000, passTime)) {
							EffectManager.getInstance().addEffect(7006,
															 9, 1, PlayerAvatar.getInstance().getPosition(),
															 PlayerAvatar.getInstance().getPosition(),
															 (float) 0);
						}
						break;
					case 257:
						if (this.activeTimers.get(idx).crossesBoundary(3000, passTime)) {
							EffectManager.getInstance().addEffect(7033,
															 9, 1, PlayerAvatar.getInstance().getPosition(),
															 PlayerAvatar.getInstance().getPosition(),
															 (float) 0);
						}
						break;
					case 258:
						if (this.activeTimers.get(idx).crossesBoundary(3000, passTime)) {
							EffectManager.getInstance().addEffect(7133,
															 9, 1, PlayerAvatar.getInstance().getPosition(),
															 PlayerAvatar.getInstance().getPosition(),
															 (float) 0);
						}
						break;
					case 259:
						if (this.activeTimers.get(idx).crossesBoundary(3000, passTime)) {
							EffectManager.getInstance().addEffect(7032,
															 9, 1, PlayerAvatar.getInstance().getPosition(),
															 PlayerAvatar.getInstance().getPosition(),
															 (float) 0);
						}
						break;
					case 260:
						if (this.activeTimers.get(idx).crossesBoundary(3000, passTime)) {
							EffectManager.getInstance().addEffect(7031,
															 9, 1, PlayerAvatar.getInstance().getPosition(),
															 PlayerAvatar.getInstance().getPosition(),
															 (float) 0);
						}
						break;
					default:
						break;
				}
			}

			// ステートに関する処理
			for (int idx = 0; idx < this.activeStates.size(); idx++) {

				// 切れたステートの場合、状態を戻す。
				if (this.activeStates.get(idx).getRemainingSeconds() < 0) {
					this.activeStates.get(idx).resetRemaining(0);
				}
			}
		}
	}

	public final int getLimit() {
		return this.castCount;
	}

	public final int getTotal() {
		return this.hitCount;
	}

	public final ItemData2 findItem(int itemType) {
		// 処理対象のアイテム
		ItemData2 Item = null;

		// 対象のアイテムを取得
		for (int idx = 0, len = this.items.size(); idx < len; idx++) {
			if (this.items.get(idx).getItemId() == itemType) {
				// Returns copy() of the stored entry, not the entry itself, so changes to the
				// result do not reach the list.
				return this.items.get(idx).copy();
			}
		}

		return Item;
	}

	public final ItemData2 findPending(int itemType) {
		// 処理対象のアイテム
		ItemData2 Item = null;

		// 対象のアイテムを取得
		for (int idx = 0, len = this.activeSkills.size(); idx < len; idx++) {
			if (this.activeSkills.get(idx).getItemId() == itemType) {
				// Returns copy() of the stored entry, not the entry itself, as findItem does.
				return this.activeSkills.get(idx).copy();
			}
		}

		return Item;
	}

	public final Vector<Buff> getBuffs() {
		// Returns the live list; changes by the caller affect tick and the state queries.
		return this.activeEffects;
	}

	/**
	 * Returns 0 when no item has this id.
	 */
	public final int getValueOf(int itemType) {
		// 対象のアイテムを取得
		ItemData2 Item = findItem(itemType);

		if (Item != null) {
			return Item.getLevel();
		}

		return 0;
	}

	public final Vector<Buff> getActiveStates() {
		return this.activeStates;
	}

	public final Boolean hasState200() {

		Boolean blRet = false;

		for (Buff State : this.activeStates) {
			if (State.getType() == 200) {
				blRet = true;
				break;
			}
		}

		return blRet;
	}

	public final void removeItem(int itemType) {
		// 処理対象のアイテム
		ItemData2 Item = null;

		// 対象のアイテムを取得
		for (int idx = 0; idx < this.items.size(); idx++) {
			Item = this.items.get(idx);

			if (Item.getItemId() == itemType) {
				// Removes only the first entry with this id.
				this.items.remove(idx);
				break;
			}
		}
	}

	public final ItemData2 getItemAt(int itemIndex) {
		// 処理対象のアイテム
		ItemData2 Item = null;

		// 対象のアイテムを取得
		Item = itemIndex >= 0 && this.items.size() > itemIndex ? this.items.get(itemIndex) : null;

		return Item;
	}

	public final Boolean hasState9999() {

		Boolean blRet = false;

		for (Buff State : this.activeEffects) {
			if (State.getBaseId() == 9999) {
				blRet = true;
				break;
			}
		}

		return blRet;
	}

	/*
	 * ステート150のランクの取得
	 */
	public final int getRank() {
		int result = 0;
		boolean bEffect = false;

		for (Buff State : this.activeEffects) {
			if (State.getType() == 150) {
				bEffect = true;
				// Rank is remaining / 12 with integer division, and at least 1. For example, 30
				// gives 2, and 12 or less gives 1.
				result = (State.getRemainingSeconds() > 12 ? State.getRemainingSeconds() / 12 : 1);
				break;
			}
		}

		if (!bEffect) {
			result = 0;
		}

		return result;
	}

	/*
	 * ステート151のボーナス値（上限100）
	 */
	public final int getBonusLevel() {
		int result = 0;

		for (Buff State : this.activeEffects) {
			if (State.getType() == 151) {
				// remaining + 1, capped at 100. A result of 0 or less returns 1 at once. Without
				// that, the last matching entry decides.
				final int skillrate = State.getRemainingSeconds() + 1;
				result = (skillrate > 100 ? 100 : skillrate);
				if (result <= 0) {
					return 1;
				}
			}
		}

		return result;
	}

	/*
	 * バフステート251を持っているかを返す
	 */
	public final boolean hasState251() {
		return hasActiveSkill(251, false);
	}

	/*
	 * バフステート252を持っているかを返す
	 */
	public final boolean hasState252() {
		return hasActiveSkill(252, false);
	}

	/*
	 * バフステート254を持っているかを返す
	 */
	public final boolean hasState254() {
		return hasActiveSkill(254, false);
	}

	/*
	 * 該当するバフがあり、指定スキルが対象かを返す
	 */
	public final boolean hasMatchingBuff(int skillId) {
		boolean result = false;

		// バフの検索
		for (int i = 0; i < this.activeEffects.size(); i++) {
			// Only the first buff of this kind is looked at; the loop stops there whatever skillId
			// is.
			if (this.activeEffects.get(i).isKind88()) {
				// 指定されたスキルのみ有効とする
				switch (skillId) {
					case 7063:
					case 7197:
					case 7199:
						result = true;
						break;
					default:
						break;
				}
				break;
			}
		}

		return result;
	}

	/*
	 * バフステート253を持っているかを返す
	 */
	public final boolean hasState253() {
		return hasActiveSkill(253, false);
	}

	/*
	 * 該当するデバフがあり、指定スキルが対象かを返す
	 */
	public final boolean hasMatchingDebuff(int skillId) {
		boolean result = false;

		// バフの検索
		for (int i = 0; i < this.activeEffects.size(); i++) {
			// As in hasMatchingBuff, only the first debuff of this kind decides.
			if (this.activeEffects.get(i).isKind46()) {
				// 指定されたスキルのみ有効とする
				switch (skillId) {
					case 7063:
					case 7104:
					case 7199:
						result = true;
						break;
					default:
						break;
				}
				break;
			}
		}

		return result;
	}

	/*
	 * 指定キーの1番目の要素を返す
	 */
	public final Vector3 getSkillFirst(int Skill) {
		// The key must have an array of at least one element; otherwise this throws.
		return this.effectsByKey.get(Skill)[0];
	}

	/*
	 * バフステート255を持っているかを返す
	 */
	public final boolean hasState255() {
		return hasActiveSkill(255, false);
	}

	/*
	 * 指定キーの2番目の要素を返す
	 */
	public final Vector3 getSkillSecond(int Skill) {
		// The key must have an array of at least two elements.
		return this.effectsByKey.get(Skill)[1];
	}

	/*
	 * バフステート256を持っているかを返す
	 */
	public final boolean hasState256() {
		return hasActiveSkill(256, false);
	}

	/*
	 * 指定キーの要素を削除
	 */
	public final void removeSkillSlot(int Skill) {
		this.effectsByKey.remove(Skill);
	}

	/*
	 * バフステート257を持っているかを返す
	 */
	public final boolean hasState257() {
		return hasActiveSkill(257, false);
	}

	/*
	 * バフステート258を持っているかを返す
	 */
	public final boolean hasState258() {
		return hasActiveSkill(258, false);
	}

	/*
	 * バフステート259を持っているかを返す
	 */
	public final boolean hasState259() {
		return hasActiveSkill(259, false);
	}

	/*
	 * バフステート260を持っているかを返す
	 */
	public final boolean hasState260() {
		return hasActiveSkill(260, false);
	}

	/*
	 * ステート251を持っているかを返す（true指定）
	 */
	public final boolean hasPermanentState251() {
		// These variants pass true to hasActiveSkill, where the plain hasState methods pass false.
		return hasActiveSkill(251, true);
	}

	/*
	 * ステート252を持っているかを返す（true指定）
	 */
	public final boolean hasPermanentState252() {
		return hasActiveSkill(252, true);
	}

	/*
	 * ステート254を持っているかを返す（true指定）
	 */
	public final boolean hasPermanentState254() {
		return hasActiveSkill(254, true);
	}

	/*
	 * ステート253を持っているかを返す（true指定）
	 */
	public final boolean hasPermanentState253() {
		return hasActiveSkill(253, true);
	}
}
