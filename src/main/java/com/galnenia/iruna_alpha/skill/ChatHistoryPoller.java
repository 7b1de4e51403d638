/*
 * Loads party, group and guild chat history through the native side, one request at a time, each
 * time update() is called. After reset(), states 1 to 3 request each history the player belongs
 * to. State 4 is idle: joining a party, group or guild starts a load in state 5, 6 or 7, and
 * leaving one removes its lines from ChatLogView. Each request sets waiting until the native side
 * ends it or waitMs runs out.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.effect.ChatLogView;

public final class ChatHistoryPoller {

	private static ChatHistoryPoller instance = new ChatHistoryPoller();


	public static ChatHistoryPoller getInstance() {
		return instance;
	}

	private int state;

	private int nextState;

	private boolean waiting;

	private int waitMs;

	private int cooldownMs;

	private boolean partyNotified;

	private boolean guildNotified;

	private boolean groupNotified;

	private final int loadPartyState;

	private final int loadGroupState;

	private final int loadGuildState;

	private ChatHistoryPoller() {
		loadPartyState = 5;
		loadGroupState = 6;
		loadGuildState = 7;
		waitMs = 0;
	}

	private void advanceState() {
		nextState++;
		waiting = false;
	}

	private void resetState() {
		nextState = 4;
		waiting = false;
	}

	public final void reset() {
		state = 0;
		nextState = 1;
		waiting = false;
		guildNotified = false;
		groupNotified = false;
		partyNotified = false;
		cooldownMs = 1000;
	}

	public final void update() {
		// After reset, update only counts cooldownMs down by FrameClock.getFps() until it goes
		// negative.
		if (0 <= cooldownMs) {
			cooldownMs -= FrameClock.getFps();
			return;
		}

		if (waiting) {
			switch (NativeConnection.getChatHistoryComState()) {
				case 0: {
					NativeConnection.handleChatHistory();
					// In com state 0 the result goes to handleChatHistory. A startup state then
					// moves to the next state, and a load state returns to idle 4.
					if (state < 4) {
						advanceState();
					} else {
						resetState();
					}
				} break;

				case 1: {
					// waitMs starts at 30000 for each request and drops by FrameClock.getFps() on
					// each update while the com state is 1. Reaching zero gives up and goes idle.
					if (0 >= (waitMs -= FrameClock.getFps())) {
						resetState();
						nextState = 4;
					}
				} break;

				case 2: {
					resetState();
				} break;

				default:
					break;
			}
		}

		// once idle, load the history of a newly joined party, group or guild (one per update)
		switch (state) {
			// At most one new load starts per update, because each break leaves the switch. The
			// cleared types 4, 18 and 5 match the channels ChatCommands sends party, group and
			// guild chat on.
			case 4: {
				if (PlayerData.getInstance().isInParty()) {
					if (!partyNotified) {
						partyNotified = true;
						nextState = 5;
						break;
					}
				} else {
					if (partyNotified) {
						ChatLogView.getInstance().removeExtraByType(4);
					}
					partyNotified = false;
				}
				if (0 < PlayerData.getInstance().getGroupId()) {
					if (!groupNotified) {
						groupNotified = true;
						nextState = 6;
						break;
					}
				} else {
					if (groupNotified) {
						ChatLogView.getInstance().removeExtraByType(18);
					}
					groupNotified = false;
				}
				if (0 != PlayerData.getInstance().getGuildId()) {
					if (!guildNotified) {
						guildNotified = true;
						nextState = 7;
					}
				} else {
					if (guildNotified) {
						ChatLogView.getInstance().removeExtraByType(5);
					}
					guildNotified = false;
				}

			} break;

			default:
				break;
		}

		if (state != nextState) {
			switch (nextState) {
				case 1: {
					if (PlayerData.getInstance().isInParty()) {
						partyNotified = true;
						NativeConnection.getChatLogHistory(1);
					} else {
						// A startup step with no membership is skipped: nextState moves on and the
						// next update handles it.
						advanceState();
						return;
					}
				} break;

				case 2: {
					if (0 < PlayerData.getInstance().getGroupId()) {
						groupNotified = true;
						NativeConnection.getChatLogHistory(2);
					} else {
						advanceState();
						return;
					}
				} break;

				case 3: {
					if (0 != PlayerData.getInstance().getGuildId()) {
						guildNotified = true;
						NativeConnection.getChatLogHistory(3);
					} else {
						advanceState();
						return;
					}
				} break;

				// The idle state needs no request, so it returns before waiting is set.
				case 4: {
					state = nextState;
					return;
				}

				case 5: {
					NativeConnection.getChatLogHistory(1);
				} break;

				case 6: {
					NativeConnection.getChatLogHistory(2);
				} break;

				case 7: {
					NativeConnection.getChatLogHistory(3);
				} break;

				default:
					break;
			}
			waitMs = 30000;
			waiting = true;
			state = nextState;
		}
	}
}
