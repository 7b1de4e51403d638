/*
 * Accumulates one damage source's hits for a battle log. Amounts are split into normal and
 * critical groups, each with a running min, max, total and count, and zero amounts count as
 * misses. buildReport renders these as an "@@"-separated tree block, preceded by a name heading
 * looked up by kind and id.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemData2;

import java.util.Vector;

final class DamageRecord {
	/**
	 * The vectors hold each amount, but the code here reads only their sizes, as hit counts.
	 */
	Vector<Integer> criticalHits, normalHits;
	int normalMax, normalMin;
	int criticalMax, criticalMin;
	/**
	 * Totals are long, so they can hold sums beyond the int range.
	 */
	long normalTotal, criticalTotal;
	int missCount;
	int id;
	DamageKind kind;
	final BalanceDebugMenu owner;

	public DamageRecord(BalanceDebugMenu owner, DamageKind kind, int damageId, boolean isCritical,
			int damageAmount) {
		this.owner = owner;

		this.normalTotal = 0;
		this.criticalTotal = 0;
		this.normalMax = 0;
		this.normalMin = 0;
		this.criticalMax = 0;
		this.criticalMin = 0;
		this.missCount = 0;

		this.normalHits = new Vector<Integer>();
		this.criticalHits = new Vector<Integer>();

		this.kind = kind;
		this.id = damageId;

		// The first hit is recorded at construction, so every record has at least one hit or miss.
		addHit(isCritical, damageAmount);
	}

	final float getNormalAverage() {
		// normalTotal is divided by the count as integers before the float cast, so hits of 100
		// and 151 give 125.0.
		return this.normalHits.size() > 0 ? (float) (this.normalTotal / this.normalHits.size()) : 0;
	}

	final void addHit(boolean isCritical, int damageAmount) {

		// a zero amount counts as a miss
		if (damageAmount == 0)
			this.missCount++;
		else {
			// Min and max are seeded from the first amount in each group, and a group is printed
			// only once it has a hit, so the zero defaults never appear in a report.
			if (!isCritical) {
				if (this.normalHits.size() == 0) {
					this.normalMin = this.normalMax = damageAmount;
				} else {
					if (damageAmount > this.normalMax)
						this.normalMax = damageAmount;
					if (damageAmount < this.normalMin)
						this.normalMin = damageAmount;
				}
				this.normalHits.add(damageAmount);
				this.normalTotal += damageAmount;
			} else {
				if (this.criticalHits.size() == 0) {
					this.criticalMin = this.criticalMax = damageAmount;
				} else {
					if (damageAmount > this.criticalMax)
						this.criticalMax = damageAmount;
					if (damageAmount < this.criticalMin)
						this.criticalMin = damageAmount;
				}

				this.criticalHits.add(damageAmount);
				this.criticalTotal += damageAmount;
			}
		}

		return;
	}

	final float getCriticalAverage() {
		return this.criticalHits.size() > 0 ? (this.criticalTotal / this.criticalHits.size()) : 0;
	}

	final String buildReport() {
		String currentString = "";

		switch (this.kind) {
		case AUTO_SKILL_DAMAGE:
			// Auto skill names come from the item table and skill names from the AP table; a null
			// lookup leaves the record without a heading.
			ItemData dat = NativeConnection.getItem(this.id);
			if (dat != null) {
				currentString += "[" + this.id + " " + dat.name + "]@@";
			}
			break;
		case SKILL_DAMAGE:
			ItemData2 dat2 = NativeConnection.getApEntry(this.id);
			if (dat2 != null) {
				currentString += "[" + this.id + " " + dat2.getName() + "]@@";
			}
			break;
		case STATUS_AILMENT_DAMAGE:
			// Ailment ids 0 to 4 map to fixed labels; any other id, and normal damage, gets no
			// heading.
			switch (this.id) {
			case 0:
				currentString += "[毒]@@";
				break;
			case 1:
				currentString += "[ドレイン]@@";
				break;
			case 2:
				currentString += "[発火]@@";
				break;
			case 3:
				currentString += "[エリアレイン]@@";
				break;
			case 4:
				currentString += "[出血]@@";
				break;
			}
			break;
		default:
			break;
		}

		if (this.normalHits.size() > 0) {
			currentString += ("\t┣ [通常]@@");
			currentString += ("\t┃   ┣\t最大: " + this.normalMax + "@@");
			currentString += ("\t┃   ┣\t最小: " + this.normalMin + "@@");
			currentString += ("\t┃   ┣\t平均: " + getNormalAverage() + "@@");
			currentString += ("\t┃   ┗\t回数: " + this.normalHits.size() + "@@");
			currentString += ("\t┃@@");
		}

		if (this.criticalHits.size() > 0) {
			currentString += ("\t┣ [クリティカル]@@");
			currentString += ("\t┃   ┣\t最大: " + this.criticalMax + "@@");
			currentString += ("\t┃   ┣\t最小: " + this.criticalMin + "@@");
			currentString += ("\t┃   ┣\t平均: " + getCriticalAverage() + "@@");
			currentString += ("\t┃   ┗\t回数: " + this.criticalHits.size() + "@@");
			currentString += ("\t┃@@");
		}

		currentString += ("\t┣ MISS: " + this.missCount + "@@");
		// The attempt count adds misses to both hit groups.
		currentString += ("\t┣ 合計攻撃回数: " + (this.normalHits.size() + this.criticalHits.size() + this.missCount) + "@@");

		// The overall average divides by all attempts, misses included, so hits of 100 and 200
		// plus one miss give 300 / 3 = 100.
		if ((this.normalHits.size() + this.criticalHits.size() + this.missCount) > 0) {
			currentString += ("\t┣ 平均ダメージ: "
					+ ((this.normalTotal + this.criticalTotal) / (this.normalHits.size() + this.criticalHits.size() + this.missCount)) + "@@");
		}
		// The doubled separator leaves an empty row between records.
		currentString += ("\t┗ 合計ダメージ: " + (this.normalTotal + this.criticalTotal) + "@@@@");

		return currentString;
	}

}
