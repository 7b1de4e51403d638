/*
 * Collects per-battle damage statistics for a balance debug menu. Hits dealt and received are
 * merged into DamageRecord entries, one per kind and id, and the lists are kept sorted so the
 * report can group them. Adding damage reopens the log, and finish stamps the end time once per
 * reopening. buildReport turns both lists into one "@@"-separated text block, which it also splits
 * and appends to the owner's rows.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.monster.MonsterManager;

import java.util.Vector;

final class BattleLog {
	private long startTime;
	private long endTime;

	private boolean finished;

	private int battleId;

	private String battleName;
	private Vector<DamageRecord> receivedRecords;
	private Vector<DamageRecord> dealtRecords;

	final BalanceDebugMenu owner;

	/**
	 * The end time starts equal to the start time, so a report built before finish shows zero
	 * seconds. The battle name is looked up once, from the monster whose id equals the battle id.
	 */
	BattleLog(BalanceDebugMenu owner, long startTime, int battleId) {
		this.owner = owner;
		this.startTime = startTime;
		this.endTime = startTime;

		this.dealtRecords = new Vector<DamageRecord>();
		this.receivedRecords = new Vector<DamageRecord>();

		this.finished = false;

		this.battleId = battleId;
		this.battleName = MonsterManager.getInstance().getMonsterById(this.battleId).getName();
	}

	/**
	 * Merges the hit into the existing record with the same kind and id, or else inserts a new
	 * record at its sorted position. Any new hit clears the finished flag, so the next finish call
	 * takes a fresh end time.
	 */
	final void addDealtDamage(DamageKind kind, int damageId, boolean isCritical, int damageAmount) {

		int i = 0;
		int result = -1;
		for (i = 0; i < this.dealtRecords.size(); i++) {
			if (this.dealtRecords.get(i).kind == kind && this.dealtRecords.get(i).id == damageId) {
				result = i;
				break;
			}
		}

		if (result != -1) {
			this.dealtRecords.get(result).addHit(isCritical, damageAmount);
		} else {
			if (this.dealtRecords.size() == 0) {
				this.dealtRecords.add(new DamageRecord(owner, kind, damageId, isCritical, damageAmount));
			} else {

				DamageRecord newRec = new DamageRecord(owner, kind, damageId, isCritical, damageAmount);
				boolean added = false;
				// records stay sorted by kind, then by id
				for (i = 0; i < this.dealtRecords.size(); i++) {
					// The sort key is kind ordinal times 1,000,000 plus id. For example, ordinal 1
					// with id 5 gives 1,000,005 and lands before ordinal 2 with id 0 (2,000,000).
					// The new record goes before the first larger key, or at the end if none is
					// larger.
					if (this.dealtRecords.get(i).kind.ordinal() * 1000000 + this.dealtRecords.get(i).id > newRec.kind.ordinal()
							* 1000000 + newRec.id) {

						this.dealtRecords.add(i, newRec);
						added = true;
						break;
					}
				}
				if (!added)
					this.dealtRecords.add(newRec);
			}
		}
		this.finished = false;
	}

	final boolean isFinished() {
		return this.finished;
	}

	/**
	 * Same merge-or-insert logic as addDealtDamage, applied to the received list.
	 */
	final void addReceivedDamage(DamageKind kind, int damageId, boolean isCritical, int damageAmount) {

		int i = 0;
		int result = -1;
		for (i = 0; i < this.receivedRecords.size(); i++) {
			if (this.receivedRecords.get(i).kind == kind && this.receivedRecords.get(i).id == damageId) {
				result = i;
				break;
			}
		}

		if (result != -1) {
			this.receivedRecords.get(result).addHit(isCritical, damageAmount);
		} else {
			if (this.receivedRecords.size() == 0) {
				this.receivedRecords.add(new DamageRecord(owner, kind, damageId, isCritical, damageAmount));
			} else {

				DamageRecord newRec = new DamageRecord(owner, kind, damageId, isCritical, damageAmount);
				boolean added = false;
				// records stay sorted by kind, then by id
				for (i = 0; i < this.receivedRecords.size(); i++) {
					if (this.receivedRecords.get(i).kind.ordinal() * 1000000 + this.receivedRecords.get(i).id > newRec.kind.ordinal()
							* 1000000 + newRec.id) {

						this.receivedRecords.add(i, newRec);
						added = true;
						break;
					}
				}
				if (!added)
					this.receivedRecords.add(newRec);
			}
		}

		this.finished = false;
	}

	/**
	 * Returns true only on the first call after damage was last added; repeated calls keep the
	 * earlier end time and return false.
	 */
	final boolean finish() {
		boolean result = false;
		if (!this.finished) {
			this.finished = true;
			this.endTime = FrameClock.getCurrentTime();
			result = true;
		}
		return result;
	}

	final String buildReport() {
		String currentString = "";
		int i = 0;
		// Integer division by 1000, so a difference of 65,400 reports 65.
		long timeElapsed = (this.endTime - this.startTime) / 1000;
		// Starting at NOT_SET makes the first record's kind count as a change. Later headings
		// appear only when the kind changes, which groups correctly because the list is sorted by
		// kind.
		DamageKind currentKind = DamageKind.NOT_SET;

		currentString += "---- " + this.battleId + " " + this.battleName + " ----@@";
		currentString += "戦闘時間: " + timeElapsed + "秒@@";

		currentString += ("与えたダメージ@@");
		if (this.dealtRecords.size() != 0) {
			for (i = 0; i < this.dealtRecords.size(); i++) {
				DamageRecord currentRecord = this.dealtRecords.get(i);

				if (currentKind != currentRecord.kind) {
					switch (currentRecord.kind) {
					case NORMAL_DAMAGE:
						currentString += ("@@■通常攻撃ダメージ@@");
						break;
					case SKILL_DAMAGE:
						currentString += ("@@■スキルダメージ@@");
						break;
					case AUTO_SKILL_DAMAGE:
						currentString += ("@@■オートスキルダメージ@@");
						break;
					case STATUS_AILMENT_DAMAGE:
						currentString += ("@@■状態異常ダメージ@@");
						break;
					}
				}
				currentKind = currentRecord.kind;

				currentString += dealtRecords.get(i).buildReport();
			}
		} else {
			currentString += ("なし@@");
		}

		currentString += ("受けたダメージ@@");
		// Reset so the received section prints its own first heading even when its first kind
		// matches the last dealt kind.
		currentKind = DamageKind.NOT_SET;
		if (this.receivedRecords.size() != 0) {
			for (i = 0; i < this.receivedRecords.size(); i++) {
				DamageRecord currentRecord = this.receivedRecords.get(i);

				if (currentKind != currentRecord.kind) {
					switch (currentRecord.kind) {
					case NORMAL_DAMAGE:
						currentString += ("@@■通常攻撃ダメージ@@");
						break;
					case SKILL_DAMAGE:
						currentString += ("@@■スキルダメージ@@");
						break;
					case AUTO_SKILL_DAMAGE:
						currentString += ("@@■オートスキルダメージ@@");
						break;
					case STATUS_AILMENT_DAMAGE:
						currentString += ("@@■状態異常ダメージ@@");
						break;
					}
				}
				currentKind = currentRecord.kind;

				currentString += receivedRecords.get(i).buildReport();
			}
		} else {
			currentString += ("なし@@");
		}

		currentString += ("---------------------------");

		// Each call appends another row set to the owner, so building the report twice adds it
		// twice.
		owner.rows.add(currentString.split("@@"));

		return currentString;
	}

}
